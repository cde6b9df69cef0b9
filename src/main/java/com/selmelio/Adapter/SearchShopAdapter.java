/*
 * Binds SearchShop results to rows that show the shop's picture, name, a five-star rating, method
 * and district, plus a nested ListView of that shop's products. Each bind rebuilds the product
 * list from the shop's JSON entries and installs a new SearchProductItemAdapter on the nested
 * list. That keeps the nested rows tied to the current shop even when the outer row is recycled.
 * Star icons are reset to empty before the rating fills them.
 */
package com.selmelio.Adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selmelio.Model.SearchProduct;
import com.selmelio.Model.SearchShop;
import com.selmelio.R;

import java.util.ArrayList;
import java.util.List;

public class SearchShopAdapter extends ArrayAdapter<SearchShop> {

    private int resourceId;

    public SearchShopAdapter(Context context, int resources, List<SearchShop> objects){
        super(context,resources,objects);
        resourceId = resources;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SearchShop shop = getItem(position);
        View view;
        final ViewHolder viewHolder;
        // Inflate and look up the ten child views only for a new row; recycled rows bring their
        // ViewHolder in the tag.
        if(convertView == null){
            view = LayoutInflater.from(getContext()).inflate(resourceId,null);
            viewHolder = new ViewHolder();
            viewHolder.shopPic = (SimpleDraweeView) view.findViewById(R.id.shop_pic);
            viewHolder.shopName = (TextView) view.findViewById(R.id.shop_name);
            viewHolder.rate1 = (ImageView) view.findViewById(R.id.rate_1);
            viewHolder.rate2 = (ImageView) view.findViewById(R.id.rate_2);
            viewHolder.rate3 = (ImageView) view.findViewById(R.id.rate_3);
            viewHolder.rate4 = (ImageView) view.findViewById(R.id.rate_4);
            viewHolder.rate5 = (ImageView) view.findViewById(R.id.rate_5);
            viewHolder.method = (TextView) view.findViewById(R.id.localinfo);
            viewHolder.district = (TextView) view.findViewById(R.id.district);
            viewHolder.listView = (ListView) view.findViewById(R.id.search_item_lv);
            view.setTag(viewHolder);
        }else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        final Uri uri = Uri.parse(shop.getPic());
        viewHolder.shopPic.setImageURI(uri);
        viewHolder.shopName.setText(shop.getShopName());
        // The rating is compared as text, so only the exact strings "1" to "5" fill any stars.
        String rateVal = shop.getRate();
        // All five stars go back to the empty icon first, since a recycled row may still show the
        // previous shop's filled stars.
        viewHolder.rate5.setImageResource(R.mipmap.star);
        viewHolder.rate4.setImageResource(R.mipmap.star);
        viewHolder.rate3.setImageResource(R.mipmap.star);
        viewHolder.rate2.setImageResource(R.mipmap.star);
        viewHolder.rate1.setImageResource(R.mipmap.star);
        // Stars are filled from rate1 upward. A rating of "3" fills rate1 to rate3 and leaves
        // rate4 and rate5 empty. Any other value, such as "0" or "4.5", leaves all five empty.
        if(rateVal.equals("5")){
            viewHolder.rate5.setImageResource(R.mipmap.stared);
            viewHolder.rate4.setImageResource(R.mipmap.stared);
            viewHolder.rate3.setImageResource(R.mipmap.stared);
            viewHolder.rate2.setImageResource(R.mipmap.stared);
            viewHolder.rate1.setImageResource(R.mipmap.stared);
        }else if(rateVal.equals("4")){
            viewHolder.rate4.setImageResource(R.mipmap.stared);
            viewHolder.rate3.setImageResource(R.mipmap.stared);
            viewHolder.rate2.setImageResource(R.mipmap.stared);
            viewHolder.rate1.setImageResource(R.mipmap.stared);
        }else if(rateVal.equals("3")){
            viewHolder.rate3.setImageResource(R.mipmap.stared);
            viewHolder.rate2.setImageResource(R.mipmap.stared);
            viewHolder.rate1.setImageResource(R.mipmap.stared);
        }else if(rateVal.equals("2")){
            viewHolder.rate2.setImageResource(R.mipmap.stared);
            viewHolder.rate1.setImageResource(R.mipmap.stared);
        }else if(rateVal.equals("1")){
            viewHolder.rate1.setImageResource(R.mipmap.stared);
        }
        viewHolder.method.setText(shop.getMethod());
        viewHolder.district.setText(shop.getDistrict());
        // Built fresh on each bind. A null product JSON, or one with zero entries, gives an empty
        // list and so an empty nested ListView.
        List<SearchProduct> productList = new ArrayList<SearchProduct>();
        for (int i = 0; shop.getProductJSON() != null && i < shop.getProductJSON().length(); i++) {
            // optJSONObject returns null for an entry that is not a JSON object, and that null is
            // passed to the SearchProduct constructor as it is.
            productList.add(new SearchProduct(shop.getProductJSON().optJSONObject(i)));
        }
        // A new adapter on each bind replaces the one a recycled row carried. The nested rows use
        // the search_product_item layout, which must contain the three ids
        // SearchProductItemAdapter looks up.
        viewHolder.listView.setAdapter(new SearchProductItemAdapter(getContext(), R.layout.search_product_item, productList));
        return view;
    }

    class ViewHolder{
        SimpleDraweeView shopPic;
        TextView shopName;
        ImageView rate1;
        ImageView rate2;
        ImageView rate3;
        ImageView rate4;
        ImageView rate5;
        TextView method;
        TextView district;
        ListView listView;
    }
}
