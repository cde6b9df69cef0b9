/*
 * Builds and shows two kinds of dialog: a plain two-button message, and a summary of chosen dishes
 * with a total and an order button. Both methods show the dialog before returning it, so a caller
 * keeps the result only to dismiss it later.
 */
package com.selmelio.Util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelio.Adapter.AlertDishesAdapter;
import com.selmelio.Model.Dishe;
import com.selmelio.R;

import java.util.List;

public class MMAlert {

    /**
     * A null listener leaves that button doing nothing except closing the dialog, which
     * AlertDialog buttons do on their own.
     */
    public static Dialog showAlert(Context context, String msg, String title, String ok, String cancel,
                                   DialogInterface.OnClickListener lOk, DialogInterface.OnClickListener lCancel) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(ok, lOk)
                .setNegativeButton(cancel, lCancel)
                .create();
        dialog.show();
        return dialog;
    }

    public static Dialog showDisheList(Context context, String title, List<Dishe> dishes, String sumPrice,
                                       final View.OnClickListener orderListener) {
        // Inflated with no parent because the dialog becomes its holder; setView attaches it
        // below.
        View view = LayoutInflater.from(context).inflate(R.layout.alert_dishes, null);
        ListView listView = (ListView) view.findViewById(R.id.alert_dishes_lv);
        listView.setAdapter(new AlertDishesAdapter(context, R.layout.alert_dishe_item, dishes));
        TextView sumPriceTxt = (TextView) view.findViewById(R.id.alert_sumprice);
        // The sum is shown as given, after a currency sign and a space, so "64.0" appears as "￥
        // 64.0".
        sumPriceTxt.setText("\uffe5 " + sumPrice);
        Button orderBtn = (Button) view.findViewById(R.id.alert_order_btn);
        // Final so the button handler below can dismiss this same dialog, which must therefore
        // exist before that handler is set.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .create();
        orderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's order action runs first; the dialog closes only after it returns.
                orderListener.onClick(v);
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }
}
