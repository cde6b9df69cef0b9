/*
 * Shows Dishe items with plus and minus buttons that change each dish's count in place and
 * announce every change as a local broadcast. getView binds the name, price and current count. It
 * then attaches fresh click handlers that capture this call's dish, position and holder, so a
 * recycled row acts on the item it now shows. The count is stored on the Dishe objects in the
 * adapter's list. Each broadcast carries the row position and the new count as extras.
 */
package com.selmelio.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selmelio.Model.Dishe;
import com.selmelio.R;

import java.util.List;

public class DishesAdapter extends ArrayAdapter<Dishe> {

    private int resourceId;
    private LocalBroadcastManager localBroadcastManager;

    public DishesAdapter(Context context, int textViewResourceId, List<Dishe> objects) {
        super(context, textViewResourceId, objects);
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Dishe dishe = getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, null);
            viewHolder = new ViewHolder();
            viewHolder.disheName = (TextView) view.findViewById(R.id.dishe_name);
            viewHolder.dishePrice = (TextView) view.findViewById(R.id.dishe_price);
            viewHolder.jiaBtn = (Button) view.findViewById(R.id.jia_dishe);
            viewHolder.jianBtn = (Button) view.findViewById(R.id.jian_dishe);
            viewHolder.numTxt = (TextView) view.findViewById(R.id.num_dishe);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.disheName.setText(dishe.getName());
        viewHolder.dishePrice.setText("\uffe5"+dishe.getPrice());
        // The count is read from the model on every bind, so the number shown stays correct after
        // scrolling and recycling.
        viewHolder.numTxt.setText(String.valueOf(dishe.getNum()));
        final ViewHolder holder = viewHolder;
        // Listeners are replaced on every bind rather than set once at inflation. If they were set
        // only once, a recycled row would keep changing the dish it was first built for.
        viewHolder.jiaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tempNum = dishe.getNum();
                // Counts are capped at 10. At 9, a tap sets 10 and broadcasts num "10". At 10,
                // only a toast shows and no broadcast is sent.
                if (tempNum < 10) {
                    dishe.setNum(tempNum + 1);
                    Intent intent = new Intent("com.selmelio.LOCAL_BROADCAST");
                    intent.putExtra("position", position);
                    // num is sent as a String, not an int, so a receiver has to read it with
                    // getStringExtra.
                    intent.putExtra("num", String.valueOf(dishe.getNum()));
                    localBroadcastManager.sendBroadcast(intent);
                    holder.numTxt.setText(String.valueOf(dishe.getNum()));
                } else {
                    Toast.makeText(getContext(), "最多只能订10份", Toast.LENGTH_SHORT).show();
                }
            }
        });
        viewHolder.jianBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tempNum = dishe.getNum();
                // The count never drops below 0. A tap at 0 sends no broadcast and only redraws
                // the unchanged 0.
                if (tempNum > 0) {
                    dishe.setNum(tempNum - 1);
                    Intent intent = new Intent("com.selmelio.LOCAL_BROADCAST");
                    intent.putExtra("position", position);
                    intent.putExtra("num", String.valueOf(dishe.getNum()));
                    localBroadcastManager.sendBroadcast(intent);
                }
                holder.numTxt.setText(String.valueOf(dishe.getNum()));
            }
        });
        return view;
    }
    class ViewHolder {
         TextView disheName;
         TextView dishePrice;
         Button jiaBtn;
         Button jianBtn;
         TextView numTxt;
    }
}
