/*
 * Binds Col items to rows that show only their name. It uses the same recycling as the other
 * adapters: inflate once and keep the ViewHolder in the view's tag.
 */
package com.selmelio.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selmelio.Model.Col;
import com.selmelio.R;

import java.util.List;

public class ColAdapter extends ArrayAdapter<Col> {

    private int resourceId;

    public ColAdapter(Context context, int resources, List<Col> objects){
        super(context,resources,objects);
        resourceId = resources;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Col col = getItem(position);
        View view;
        ViewHolder viewHolder;
        // convertView is null only when there is no row to recycle; otherwise its tag already
        // holds the ViewHolder created when it was inflated.
        if(convertView == null){
            view = LayoutInflater.from(getContext()).inflate(resourceId,null);
            viewHolder = new ViewHolder();
            viewHolder.colName = (TextView) view.findViewById(R.id.col_name);
            view.setTag(viewHolder);
        }else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.colName.setText(col.getName());
        return view;
    }

    class ViewHolder{
        TextView colName;
    }
}
