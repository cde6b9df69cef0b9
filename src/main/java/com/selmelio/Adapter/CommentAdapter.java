/*
 * Fills comment rows from each Comment: avatar, user name, time, text and a star rating. getView
 * reuses recycled rows through a ViewHolder stored as the view's tag. On every bind it sets all
 * fields again, resets all five stars to empty, then fills stars according to the rate string. The
 * row layout id comes in through the constructor and is inflated only for new rows.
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
import com.selmelio.Model.Comment;
import com.selmelio.R;

import java.util.List;

public class CommentAdapter extends ArrayAdapter<Comment> {
    private int resourceId;

    public CommentAdapter(Context context, int textViewResourceId, List<Comment> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Comment comment = getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, null);
            viewHolder = new ViewHolder();
            viewHolder.touxiang = (SimpleDraweeView) view.findViewById(R.id.touxiang_comment);
            viewHolder.name = (TextView) view.findViewById(R.id.name_comment);
            viewHolder.time = (TextView) view.findViewById(R.id.time_comment);
            viewHolder.content = (TextView) view.findViewById(R.id.con_comment);
            viewHolder.rate1 = (ImageView) view.findViewById(R.id.comment_rate_1);
            viewHolder.rate2 = (ImageView) view.findViewById(R.id.comment_rate_2);
            viewHolder.rate3 = (ImageView) view.findViewById(R.id.comment_rate_3);
            viewHolder.rate4 = (ImageView) view.findViewById(R.id.comment_rate_4);
            viewHolder.rate5 = (ImageView) view.findViewById(R.id.comment_rate_5);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // The avatar string is parsed into a Uri and given to the SimpleDraweeView, which handles
        // the actual image loading.
        viewHolder.touxiang.setImageURI(Uri.parse(comment.getTouxiang()));
        viewHolder.name.setText(comment.getUsername());
        viewHolder.time.setText(comment.getTime());
        viewHolder.content.setText(comment.getContent());
        // Clear stars left over from a recycled row
        viewHolder.rate1.setImageResource(R.mipmap.star);
        viewHolder.rate2.setImageResource(R.mipmap.star);
        viewHolder.rate3.setImageResource(R.mipmap.star);
        viewHolder.rate4.setImageResource(R.mipmap.star);
        viewHolder.rate5.setImageResource(R.mipmap.star);
        // The rate is compared as a string. Exactly "1" to "5" fill that many stars, counting from
        // the first. Any other value, such as "0", "" or "4.5", matches no branch and leaves all
        // five stars empty from the reset above.
        String rateVal = comment.getRate();
        if (rateVal.equals("5")) {
            // Each branch only sets filled images, which is why the reset must run first. Without
            // it, a row recycled from a 5-star comment and then bound to a "2" would keep stars 3
            // to 5 filled.
            viewHolder.rate5.setImageResource(R.mipmap.stared);
            viewHolder.rate4.setImageResource(R.mipmap.stared);
            viewHolder.rate3.setImageResource(R.mipmap.stared);
            viewHolder.rate2.setImageResource(R.mipmap.stared);
            viewHolder.rate1.setImageResource(R.mipmap.stared);
        } else if (rateVal.equals("4")) {
            viewHolder.rate4.setImageResource(R.mipmap.stared);
            viewHolder.rate3.setImageResource(R.mipmap.stared);
            viewHolder.rate2.setImageResource(R.mipmap.stared);
            viewHolder.rate1.setImageResource(R.mipmap.stared);
        } else if (rateVal.equals("3")) {
            viewHolder.rate3.setImageResource(R.mipmap.stared);
            viewHolder.rate2.setImageResource(R.mipmap.stared);
            viewHolder.rate1.setImageResource(R.mipmap.stared);
        } else if (rateVal.equals("2")) {
            viewHolder.rate2.setImageResource(R.mipmap.stared);
            viewHolder.rate1.setImageResource(R.mipmap.stared);
        } else if (rateVal.equals("1")) {
            viewHolder.rate1.setImageResource(R.mipmap.stared);
        }
        return view;
    }

    /**
     * Holds the row's views, looked up once at inflation, so rebinding a recycled row needs no
     * findViewById calls.
     */
    class ViewHolder {
        SimpleDraweeView touxiang;
        TextView name;
        TextView time;
        TextView content;
        ImageView rate1;
        ImageView rate2;
        ImageView rate3;
        ImageView rate4;
        ImageView rate5;
    }
}
