/*
 * Binds ProductForShopInfo items to recycled list rows that show the picture, title, price with a
 * currency sign, and sales count. getView inflates the caller's layout only when no row is offered
 * for reuse, and it caches the four child views in a ViewHolder stored as the view tag. Every bind
 * overwrites all four views, so no value carries over from the item a recycled row showed before.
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
import com.selmelio.Model.ProductForShopInfo;
import com.selmelio.R;

import java.util.List;

public class ProductForShopInfoAdapter extends ArrayAdapter<ProductForShopInfo> {

    private int resourceId;

    public ProductForShopInfoAdapter(Context context, int resources, List<ProductForShopInfo> objects){
        super(context,resources,objects);
        resourceId = resources;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductForShopInfo productForShopInfo = getItem(position);

        View view;
        ViewHolder viewHolder;
        // On the reuse path the tag is cast straight to this adapter's ViewHolder, so convertView
        // must be a row this adapter inflated.
        if(convertView == null){
            view = LayoutInflater.from(getContext()).inflate(resourceId,null);
            viewHolder = new ViewHolder();
            viewHolder.productPic = (SimpleDraweeView) view.findViewById(R.id.product_pic);
            viewHolder.productName = (TextView) view.findViewById(R.id.product_title);
            viewHolder.productPrice = (TextView) view.findViewById(R.id.product_price);
            viewHolder.sales = (TextView) view.findViewById(R.id.product_sales);
            view.setTag(viewHolder);
        }else{
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        Uri uri = Uri.parse(productForShopInfo.getPic());

        viewHolder.productName.setText(productForShopInfo.getTitle());
        viewHolder.productPrice.setText("￥"+productForShopInfo.getPrice());
        // SimpleDraweeView fetches and shows the image for this URI.
        viewHolder.productPic.setImageURI(uri);
        // Sales count inside fixed text; a count of 12 shows as 已售:12份.
        viewHolder.sales.setText("已售:"+productForShopInfo.getSales()+"份");

        return view;
    }

    class ViewHolder{
        TextView productName;
        TextView productPrice;
        SimpleDraweeView productPic;
        TextView sales;
    }
}
