/*
 * Binds SearchProduct items to plain text rows of title, price and sales count; SearchShopAdapter
 * uses it for the nested product list under each shop. Child views are found once per inflated row
 * and cached in the tag, and all three are rewritten on every bind.
 */
package com.selmelio.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selmelio.Model.SearchProduct;
import com.selmelio.R;

import java.util.List;

public class SearchProductItemAdapter extends ArrayAdapter<SearchProduct> {

    private int resourceId;

    public SearchProductItemAdapter(Context context, int resources, List<SearchProduct> objects){
        super(context,resources,objects);
        resourceId = resources;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchProduct searchProduct = getItem(position);

        View view;
        ViewHolder viewHolder;
        // Inflate and look up views only for a new row; a recycled row brings its holder in the
        // tag.
        if(convertView == null){
            view = LayoutInflater.from(getContext()).inflate(resourceId,null);
            viewHolder = new ViewHolder();
            viewHolder.price = (TextView) view.findViewById(R.id.s_p_i_price);
            viewHolder.title = (TextView) view.findViewById(R.id.s_p_i_name);
            viewHolder.sales = (TextView) view.findViewById(R.id.s_p_i_sales);
            view.setTag(viewHolder);
        }else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.title.setText(searchProduct.getTitle());
        viewHolder.price.setText("\uffe5"+searchProduct.getPrice());
        // Sales follow a fixed label with no unit; a count of 30 shows as 已售30.
        viewHolder.sales.setText("已售"+searchProduct.getSales());
        return view;
    }

    class ViewHolder{
        TextView price;
        TextView title;
        TextView sales;
    }
}
