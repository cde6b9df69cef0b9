/*
 * Shows a list of DisheInfo rows with name, price and quantity, where price and quantity each get
 * a fixed unit suffix and there are no buttons. getView caches the three TextViews in a ViewHolder
 * on first inflation. It rebinds all of them from the item on every call, so recycled rows always
 * show their current item.
 */
package com.selmelio.Adapter;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selmelio.Model.DisheInfo;
import com.selmelio.R;

import java.util.List;

public class DishesInfoAdapter extends ArrayAdapter<DisheInfo>{

    private int resourceId;
    private LocalBroadcastManager localBroadcastManager;

    public DishesInfoAdapter(Context context, int textViewResourceId, List<DisheInfo> objects) {
        super(context, textViewResourceId, objects);
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DisheInfo dishe = getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, null);
            viewHolder = new ViewHolder();
            viewHolder.disheName = (TextView) view.findViewById(R.id.dishe_name);
            viewHolder.dishePrice = (TextView) view.findViewById(R.id.dishe_price);
            // Uses the same dishe_name, dishe_price and num_dishe ids as DishesAdapter, so the
            // layout passed in must contain those ids.
            viewHolder.numTxt = (TextView) view.findViewById(R.id.num_dishe);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.disheName.setText(dishe.getName());
        viewHolder.dishePrice.setText("\uffe5"+dishe.getPrice()+"/份");
        // The count is converted with String.valueOf before the suffix is added; passing an int
        // directly to setText would be treated as a string resource id.
        viewHolder.numTxt.setText(String.valueOf(dishe.getNum())+"份");
        return view;
    }

    class ViewHolder {
        TextView disheName;
        TextView dishePrice;
        TextView numTxt;
    }
}
