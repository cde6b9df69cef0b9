/*
 * Exercises the dish menu of shop 1: choosing dishes with + and -, the running total, the summary
 * dialog, ordering through to payment and the stored order, and the limits. open starts
 * DishesActivity through its actionStart intent and waits for the menu adapter. tap clicks a row's
 * button and then idles the main looper, so that the total, which is updated through a local
 * broadcast, is current.
 */
package com.selmelio;

import static com.selmelio.ShopInfoTest.started;
import static com.selmelio.ShopInfoTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelio.Activity.DishesActivity;
import com.selmelio.Activity.OrderInfoDishesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DishesTest {
    static DishesActivity open() {
        Activity host = ShopInfoTest.host();
        DishesActivity.actionStart(host, "1");
        // Reuses the intent that actionStart produced, so the shop id extra reaches the activity.
        DishesActivity a = Robolectric.buildActivity(DishesActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ListView list = a.findViewById(R.id.dishe_lv);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        return a;
    }

    /** Taps + or - on a dish row times times; the total follows through the local broadcast. */
    static View tap(DishesActivity a, int pos, int button, int times) {
        ListView list = a.findViewById(R.id.dishe_lv);
        // A row built with no recycled view is bound to the dish at pos, so its clicks change that
        // dish's count.
        View row = list.getAdapter().getView(pos, null, list);
        for (int i = 0; i < times; i++) row.findViewById(button).performClick();
        // Idling delivers the queued broadcast before the caller reads the total.
        shadowOf(Looper.getMainLooper()).idle();
        return row;
    }

    @Test
    public void chosenDishesAreOrderedAndPaid() {
        TestSupport.startBackend();
        TestSupport.loginSeedUser();
        DishesActivity a = open();
        // Three adds and one remove leave two of dish 0; adding one of dish 2 brings the total to
        // 64.0.
        tap(a, 0, R.id.jia_dishe, 3);
        tap(a, 0, R.id.jian_dishe, 1);
        tap(a, 2, R.id.jia_dishe, 1);
        assertEquals("￥ 64.0", text(a, R.id.sumprice_txt_dishes));

        // Tapping the total opens the dialog of chosen dishes.
        a.findViewById(R.id.sumprice_txt_dishes).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView chosen = d.findViewById(R.id.alert_dishes_lv);
        // Only dishes with a count above zero are listed, here dish 0 and dish 2, so there are two
        // rows.
        assertEquals(2, chosen.getAdapter().getCount());
        View row = chosen.getAdapter().getView(1, null, chosen);
        assertEquals("卤煮￥28", ((TextView) row.findViewById(R.id.alert_dishe_name)).getText()
                + "" + ((TextView) row.findViewById(R.id.alert_dishe_price)).getText());
        assertEquals("￥ 64.0", ((TextView) d.findViewById(R.id.alert_sumprice)).getText().toString());
        // Ordering closes the dialog and, once the backend answers, starts payment with the
        // order's total as a double extra.
        d.findViewById(R.id.alert_order_btn).performClick();
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(".Activity.PayActivity 64.0", pay.getComponent().getShortClassName() + " " + pay.getDoubleExtra("totalPrice", 0));

        // the backend keeps the dish order: its menu lists what was chosen
        OrderInfoDishesActivity.actionStart(a, pay.getStringExtra("orderNumber"));
        OrderInfoDishesActivity info = Robolectric.buildActivity(OrderInfoDishesActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        // The sum text stays empty until the order details arrive.
        TestSupport.waitFor(() -> text(info, R.id.sumprice_orderinfo).length() > 0);
        // The order screen shows the total without decimals and lists both chosen dishes.
        assertEquals("￥ 64|2", text(info, R.id.sumprice_orderinfo) + "|"
                + ((ListView) info.findViewById(R.id.dishe_info_lv)).getAdapter().getCount());
    }

    @Test
    public void limitsLoginFirstAndEmptyOrder() {
        TestSupport.startBackend();
        DishesActivity a = open();
        View order = a.findViewById(R.id.goOrder_btn_dishes);
        tap(a, 1, R.id.jia_dishe, 1);
        // Ordering while logged out starts login with no extras.
        order.performClick();
        assertEquals(".Activity.LoginActivitynull", started(a));
        // Resets the count to zero, so the logged-in order below has nothing chosen.
        tap(a, 1, R.id.jian_dishe, 1);

        TestSupport.loginSeedUser();
        order.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With nothing chosen, ordering starts no screen.
        assertNull(shadowOf(a).getNextStartedActivity());
        // A remove at zero keeps the count at 0.
        assertEquals("0", ((TextView) tap(a, 1, R.id.jian_dishe, 1).findViewById(R.id.num_dishe)).getText());
        // Eleven adds stop at 10 and show a toast. The total is then 10 times dish 1's price of
        // 5.0, which is 50.0.
        assertEquals("10", ((TextView) tap(a, 1, R.id.jia_dishe, 11).findViewById(R.id.num_dishe)).getText());
        assertEquals("最多只能订10份", ShadowToast.getTextOfLatestToast());
        assertEquals("￥ 50.0", text(a, R.id.sumprice_txt_dishes));

        a.findViewById(R.id.rightBtn).performClick();
        // The shop's comments open with the shop id passed as productid and the type "dishes".
        assertEquals(".Activity.CommentsActivityBundle[{productid=1, type=dishes}]", started(a));
    }
}
