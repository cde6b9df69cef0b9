/*
 * Fills each product row with its picture, title, shop name, price, sales count and method text. A
 * row is inflated only when no recycled view is offered, and its six child views are kept in a
 * ViewHolder.
 */
package com.selmelio.Adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selmelio.Model.Product;
import com.selmelio.R;

import java.util.List;

public class ProductAdapter extends ArrayAdapter<Product> {

    private int resourceId;

    public ProductAdapter(Context context, int resources, List<Product> objects){
        super(context,resources,objects);
        resourceId = resources;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Product product = getItem(position);
        View view;
        ViewHolder viewHolder;
        if(convertView == null){
            view = LayoutInflater.from(getContext()).inflate(resourceId,null);
            viewHolder = new ViewHolder();
            viewHolder.pic = (SimpleDraweeView) view.findViewById(R.id.product_item_pic);
            viewHolder.title = (TextView) view.findViewById(R.id.product_item_title);
            viewHolder.shopName = (TextView) view.findViewById(R.id.product_item_shop);
            viewHolder.price = (TextView) view.findViewById(R.id.product_item_price);
            viewHolder.sales = (TextView) view.findViewById(R.id.product_item_sales);
            viewHolder.method = (TextView) view.findViewById(R.id.product_item_method);
            view.setTag(viewHolder);
        }else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // The picture string is parsed into a Uri for the SimpleDraweeView, which loads it through
        // Fresco; Fresco is started in App.onCreate.
        viewHolder.pic.setImageURI(Uri.parse(product.getPic()));
        viewHolder.title.setText(product.getTitle());
        viewHolder.shopName.setText(product.getShopName());
        viewHolder.price.setText("\uffe5"+product.getPrice());
        // 已售 is placed directly before the sales count.
        viewHolder.sales.setText("已售"+product.getSales());
        // getMethodString supplies the display text for the method; this adapter does no mapping
        // of its own.
        viewHolder.method.setText(product.getMethodString());
        return view;
    }

    class ViewHolder{
        SimpleDraweeView pic;
        TextView title;
        TextView shopName;
        TextView price;
        TextView sales;
        TextView method;
    }
}
