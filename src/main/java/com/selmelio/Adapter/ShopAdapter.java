/*
 * Binds Shop items to list rows with picture, name, comment count, a five-star rating, method and
 * district. getView inflates only when no recycled row is offered and caches the child views in a
 * ViewHolder on the view tag. Every bind rewrites each view, including all five star icons, so
 * nothing carries over from the shop the row showed before.
 */
package com.selmelio.Adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selmelio.Model.Shop;
import com.selmelio.R;

import java.util.List;

public class ShopAdapter extends ArrayAdapter<Shop> {

    private int resourceId;

    public ShopAdapter(Context context, int resources, List<Shop> objects){
        super(context,resources,objects);
        resourceId = resources;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Shop shop = getItem(position);
        View view;
        final ViewHolder viewHolder;
        // A new row gets its ten child views looked up once; a recycled row reuses the holder from
        // its tag.
        if(convertView == null){
            view = LayoutInflater.from(getContext()).inflate(resourceId,null);
            viewHolder = new ViewHolder();
            viewHolder.shopPic = (SimpleDraweeView) view.findViewById(R.id.shop_pic);
            viewHolder.shopName = (TextView) view.findViewById(R.id.shop_name);
            viewHolder.commentNum = (TextView) view.findViewById(R.id.product_info_comment_num);
            viewHolder.rate1 = (ImageView) view.findViewById(R.id.rate_1);
            viewHolder.rate2 = (ImageView) view.findViewById(R.id.rate_2);
            viewHolder.rate3 = (ImageView) view.findViewById(R.id.rate_3);
            viewHolder.rate4 = (ImageView) view.findViewById(R.id.rate_4);
            viewHolder.rate5 = (ImageView) view.findViewById(R.id.rate_5);
            viewHolder.method = (TextView) view.findViewById(R.id.localinfo);
            viewHolder.district = (TextView) view.findViewById(R.id.district);
            view.setTag(viewHolder);
        }else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        final Uri uri = Uri.parse(shop.getPic());
        // SimpleDraweeView fetches and shows the image for this URI.
        viewHolder.shopPic.setImageURI(uri);
        viewHolder.shopName.setText(shop.getShopName());
        // Comment count followed by a fixed label; 8 shows as 8评价.
        viewHolder.commentNum.setText(shop.getCommentNum()+"评价");
        // The rating is matched as an exact string from "1" to "5" and is never parsed as a
        // number.
        String rateVal = shop.getRate();
        // Reset every star to empty before filling; otherwise a recycled row that showed a
        // five-star shop would keep its filled stars.
        viewHolder.rate5.setImageResource(R.mipmap.star);
        viewHolder.rate4.setImageResource(R.mipmap.star);
        viewHolder.rate3.setImageResource(R.mipmap.star);
        viewHolder.rate2.setImageResource(R.mipmap.star);
        viewHolder.rate1.setImageResource(R.mipmap.star);
        // Each branch fills the first N stars counting from rate1, so "2" fills rate1 and rate2.
        // Values outside "1" to "5" keep all stars empty.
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
        return view;
    }

    /**
     * Holds the ten child views found at inflation so that later binds skip findViewById.
     */
    class ViewHolder{
        SimpleDraweeView shopPic;
        TextView shopName;
        TextView commentNum;
        ImageView rate1;
        ImageView rate2;
        ImageView rate3;
        ImageView rate4;
        ImageView rate5;
        TextView method;
        TextView district;
    }
}
