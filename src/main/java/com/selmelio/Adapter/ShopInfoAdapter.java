/*
 * Feeds a two-section expandable list for a shop page. Group 0 lists the shop's products and group
 * 1 lists its comments, both taken from the lists given to the constructor. In every callback the
 * group index decides which list and which row layout are used, so the two lists and the fixed
 * group count of two must stay in step. Each header and child row is inflated anew on every call
 * and filled straight from its model object. A comment's star images are set from its rate string.
 */
package com.selmelio.Adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selmelio.Model.Comment;
import com.selmelio.Model.ProductForShopInfo;
import com.selmelio.R;

import java.util.List;

public class ShopInfoAdapter extends BaseExpandableListAdapter {
    /**
     * Children of group 0, held by reference as passed and not copied; a null list makes the group
     * show no rows.
     */
    private List<ProductForShopInfo> productList;
    /**
     * Children of group 1, with the same null handling as productList.
     */
    private List<Comment> commentList;
    private Context context;

    public ShopInfoAdapter(Context context, List<ProductForShopInfo> productList, List<Comment> commentList){
        this.context = context;
        this.productList = productList;
        this.commentList = commentList;
    }

    @Override
    public int getGroupCount() {
        // There are always two groups, even when a list is null or empty; such a group renders its
        // header with zero children.
        return 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Indexes other than 0 and 1 fall through and report zero children.
        int c = 0;

        if (groupPosition == 0){
            if (productList!=null){
                c = productList.size();
            }
        }else if (groupPosition == 1){
            if (commentList!=null){
                c = commentList.size();
            }
        }

        return c;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Titles are fixed strings chosen by index, and any index other than 0 or 1 returns null.
        String s = null;

        if (groupPosition == 0){
            s = "套餐";
        }else if (groupPosition == 1){
            s = "评价";
        }
        return s;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // This is a bounds-checked lookup: a null list or a childPosition at or past the list size
        // yields null rather than an exception. For example, with three comments, getChild(1, 3)
        // returns null.
        Object o = null;

        if (groupPosition == 0){
            if (productList!=null && productList.size()>childPosition){
                o = productList.get(childPosition);
            }
        }else if (groupPosition == 1){
            if (commentList!=null && commentList.size()>childPosition){
                o = commentList.get(childPosition);
            }
        }

        return o;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return  groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only the child position is used, so the first product and the first comment both get id
        // 0; ids repeat across groups, and hasStableIds reports false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new header view is inflated on every call and convertView is not reused; its text
        // comes from getGroup for the same position.
        View view = LayoutInflater.from(context).inflate(R.layout.shopinfo_group_head, null);
        TextView title = (TextView) view.findViewById(R.id.group_title);
        title.setText(getGroup(groupPosition).toString());

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Unlike getChild, this indexes the lists directly. The group's list must be non-null and
        // hold childPosition, which holds when the list asks only for rows counted by
        // getChildrenCount.
        View view = null;
        if (groupPosition == 0){
            ProductForShopInfo p = productList.get(childPosition);

            view = LayoutInflater.from(context).inflate(R.layout.product_shopinfo_item,null);
            ProductViewHolder holder = new ProductViewHolder();
            holder.productPic = (SimpleDraweeView) view.findViewById(R.id.product_pic);
            holder.productName = (TextView) view.findViewById(R.id.product_title);
            holder.productPrice = (TextView) view.findViewById(R.id.product_price);
            holder.sales = (TextView) view.findViewById(R.id.product_sales);
            view.setTag(holder);

            Uri pic = Uri.parse(p.getPic());
            holder.productName.setText(p.getTitle());
            // The price gets a yen-sign prefix, and the sales count is wrapped in fixed label
            // text.
            holder.productPrice.setText("￥"+p.getPrice());
            holder.productPic.setImageURI(pic);
            holder.sales.setText("已售:"+p.getSales()+"份");
        }else if (groupPosition == 1){
            Comment comment = commentList.get(childPosition);
            view = LayoutInflater.from(context).inflate(R.layout.comment_item,null);
            CommentViewHolder holder = new CommentViewHolder();
            holder.touxiang = (SimpleDraweeView) view.findViewById(R.id.touxiang_comment);
            holder.name = (TextView) view.findViewById(R.id.name_comment);
            holder.time = (TextView) view.findViewById(R.id.time_comment);
            holder.con = (TextView) view.findViewById(R.id.con_comment);
            holder.rate1 = (ImageView) view.findViewById(R.id.comment_rate_1);
            holder.rate2 = (ImageView) view.findViewById(R.id.comment_rate_2);
            holder.rate3 = (ImageView) view.findViewById(R.id.comment_rate_3);
            holder.rate4 = (ImageView) view.findViewById(R.id.comment_rate_4);
            holder.rate5 = (ImageView) view.findViewById(R.id.comment_rate_5);
            view.setTag(holder);

            String rateVal = comment.getRate();
            // Stars fill from rate1 upward: a rate of "3" sets rate1 through rate3 to the filled
            // image and leaves rate4 and rate5 as the layout inflated them. Rate strings other
            // than "1" to "5" fill none. Because each row is inflated fresh, no filled stars carry
            // over from another comment.
            if (rateVal.equals("5")){
                holder.rate5.setImageResource(R.mipmap.stared);
                holder.rate4.setImageResource(R.mipmap.stared);
                holder.rate3.setImageResource(R.mipmap.stared);
                holder.rate2.setImageResource(R.mipmap.stared);
                holder.rate1.setImageResource(R.mipmap.stared);
            }else if (rateVal.equals("4")){
                holder.rate4.setImageResource(R.mipmap.stared);
                holder.rate3.setImageResource(R.mipmap.stared);
                holder.rate2.setImageResource(R.mipmap.stared);
                holder.rate1.setImageResource(R.mipmap.stared);
            }else if (rateVal.equals("3")){
                holder.rate3.setImageResource(R.mipmap.stared);
                holder.rate2.setImageResource(R.mipmap.stared);
                holder.rate1.setImageResource(R.mipmap.stared);
            }else if (rateVal.equals("2")){
                holder.rate2.setImageResource(R.mipmap.stared);
                holder.rate1.setImageResource(R.mipmap.stared);
            }else if (rateVal.equals("1")){
                holder.rate1.setImageResource(R.mipmap.stared);
            }

            // The avatar string is parsed as a URI and handed to the drawee view to load the
            // image.
            Uri pic = Uri.parse(comment.getTouxiang());
            holder.touxiang.setImageURI(pic);
            holder.name.setText(comment.getUsername());
            holder.time.setText(comment.getTime());
            holder.con.setText(comment.getContent());
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row, product or comment, reports itself as selectable, so child click
        // listeners on the list receive both kinds.
        return true;
    }

    /**
     * Groups the four views of a product row.
     */
    class ProductViewHolder{
        SimpleDraweeView productPic;
        TextView productName;
        TextView productPrice;
        TextView sales;
    }

    /**
     * Groups the views of a comment row; rate1 to rate5 are the five star images, filled from
     * rate1 upward.
     */
    class CommentViewHolder{
        SimpleDraweeView touxiang;
        TextView name;
        TextView con;
        TextView time;
        ImageView rate1;
        ImageView rate2;
        ImageView rate3;
        ImageView rate4;
        ImageView rate5;
    }
}
