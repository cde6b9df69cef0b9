/*
 * Binds a list of Dishe items to rows showing each dish's name and price, with no per-row
 * controls. getView inflates the row layout passed to the constructor only when no recycled row is
 * given. It caches the two TextViews in a ViewHolder stored as the view's tag and reuses that
 * holder when the list hands back a recycled row.
 */
package com.selmelio.Adapter;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selmelio.Model.Dishe;
import com.selmelio.R;

import java.util.List;

public class AlertDishesAdapter extends ArrayAdapter<Dishe>{

    private int resourceId;
    private LocalBroadcastManager localBroadcastManager;

    public AlertDishesAdapter(Context context, int textViewResourceId, List<Dishe> objects) {
        super(context, textViewResourceId, objects);
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Dishe dishe = getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            // With a null parent, the root layout_ parameters of the row layout are ignored.
            view = LayoutInflater.from(getContext()).inflate(resourceId, null);
            viewHolder = new ViewHolder();
            viewHolder.disheName = (TextView) view.findViewById(R.id.alert_dishe_name);
            viewHolder.dishePrice = (TextView) view.findViewById(R.id.alert_dishe_price);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.disheName.setText(dishe.getName());
        // The price is concatenated after a fixed leading character, so it appears exactly as
        // getPrice returns it, with no formatting or rounding.
        viewHolder.dishePrice.setText("\uffe5"+dishe.getPrice());
        return view;
    }

    class ViewHolder {
        TextView disheName;
        TextView dishePrice;
    }
}
