/*
 * Tests placing and paying orders. The product page's buy button leads to AddOrderActivity,
 * submitting starts PayActivity, and results are handed back with `receiveResult` using a
 * `data_return` extra of "SUCCESS" or "FAIL". `started` waits for TestSupport's next started
 * intent, and `open` builds an activity from an intent, checking its class only when the intent
 * names one; OrderListTest imports these helpers. `WXAPIFactory.answerPaidForTest` controls
 * whether payment reports as paid, and it is reset in a finally block so later tests see unpaid.
 */
package com.selmelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelio.Activity.AddOrderActivity;
import com.selmelio.Activity.LoginActivity;
import com.selmelio.Activity.PayActivity;
import com.selmelio.Activity.PayOrderSuccessActivity;
import com.selmelio.Activity.ProductInfoActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Placing an order, paying it and the paid order. */
@RunWith(RobolectricTestRunner.class)
public class OrderPayTest {
    @Before
    public void setUp() {
        TestSupport.startBackend();
        TestSupport.loginSeedUser();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Intent started() {
        // A one-element array, because the lambda cannot assign a local. It stores each polled
        // intent, and the wait ends on the first non-null one.
        Intent[] i = new Intent[1];
        TestSupport.waitFor(() -> (i[0] = TestSupport.nextStarted()) != null);
        return i[0];
    }

    /** Launches the screen an Intent names (checking it names c). */
    static <T extends Activity> T open(Class<T> c, Intent i) {
        // Intents built here with `new Intent()` have no component, so only intents started by an
        // activity get the class check.
        if (i.getComponent() != null) {
            assertEquals(c.getName(), i.getComponent().getClassName());
        }
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * The price goes in as a double extra; the name and shop are fixed.
     */
    static AddOrderActivity addOrder(String productId, double price) {
        return open(AddOrderActivity.class, new Intent().putExtra("productid", productId).putExtra("productName", "套餐")
                .putExtra("productPrice", price).putExtra("productShop", "店"));
    }

    @Test
    public void placeOrderFromProductPage() {
        ProductInfoActivity product = open(ProductInfoActivity.class, new Intent().putExtra("productid", "2"));
        TestSupport.waitFor(() -> text(product, R.id.product_price).length() > 0);
        product.findViewById(R.id.buy).performClick();
        AddOrderActivity add = open(AddOrderActivity.class, started());
        add.findViewById(R.id.addBtn).performClick();
        add.findViewById(R.id.addBtn).performClick();
        add.findViewById(R.id.delBtn).performClick();
        assertEquals("2", text(add, R.id.numTxt));
        // Count goes 1 → 2 → 3 → 2, and the sum shows two decimals: 2 × 19.90 = 39.80. The pay
        // screen shows "￥ 39.8".
        assertEquals("39.80", text(add, R.id.sumprice_txt));
        add.findViewById(R.id.submit_order_btn).performClick();
        Intent payIntent = started();
        PayActivity pay = open(PayActivity.class, payIntent);
        assertEquals("老北京炸酱面", text(pay, R.id.pay_product_name));
        assertEquals("招牌炸酱面单人餐", text(pay, R.id.pay_product_des));
        assertEquals("￥ 39.8", text(pay, R.id.pay_total_price));
        // A FAIL result, with request code 1, leaves AddOrderActivity open. The pending order
        // number stays in the "order" preferences and equals the one on the pay screen.
        shadowOf(add).receiveResult(payIntent, 1, new Intent().putExtra("data_return", "FAIL"));
        assertFalse(add.isFinishing());
        assertEquals(text(pay, R.id.pay_order_number), add.getSharedPreferences("order", 0).getString("orderNumber", ""));
        // SUCCESS finishes AddOrderActivity and empties those preferences.
        shadowOf(add).receiveResult(payIntent, 1, new Intent().putExtra("data_return", "SUCCESS"));
        assertTrue(add.isFinishing());
        assertTrue(add.getSharedPreferences("order", 0).getAll().isEmpty());
    }

    @Test
    public void addOrderRefusals() {
        AddOrderActivity add = addOrder("1", 39.9);
        // Tapping minus at a count of 1 keeps it at 1.
        add.findViewById(R.id.delBtn).performClick();
        assertEquals("1", text(add, R.id.numTxt));
        assertEquals("39.90", text(add, R.id.sumprice_txt));
        // Product 999 makes submission fail with the network-error toast.
        addOrder("999", 1).findViewById(R.id.submit_order_btn).performClick();
        TestSupport.waitFor(() -> "网络错误，请重新下单".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the default shared preferences leaves no login, and submitting then starts
        // LoginActivity instead of ordering.
        PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit().clear().commit();
        addOrder("1", 39.9).findViewById(R.id.submit_order_btn).performClick();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void payPaidReachesCaller() {
        AddOrderActivity add = addOrder("1", 39.9);
        add.findViewById(R.id.submit_order_btn).performClick();
        Intent payIntent = started();
        PayActivity pay = open(PayActivity.class, payIntent);
        WXAPIFactory.answerPaidForTest(true);
        // The finally block resets the paid answer even when an assertion inside fails.
        try {
            pay.findViewById(R.id.pay_btn).performClick();
            Intent okIntent = started();
            PayOrderSuccessActivity ok = open(PayOrderSuccessActivity.class, okIntent);
            ListView codes = ok.findViewById(R.id.order_success_list);
            TestSupport.waitFor(() -> codes.getAdapter().getCount() == 2);
            ok.findViewById(R.id.letBtn).performClick();
            // Each activity here was built on its own, so the success screen's result is passed to
            // PayActivity by hand; PayActivity then finishes.
            shadowOf(pay).receiveResult(okIntent, shadowOf(ok).getResultCode(), shadowOf(ok).getResultIntent());
        } finally {
            WXAPIFactory.answerPaidForTest(false);
        }
        assertTrue(pay.isFinishing());
        // PayActivity's own result, passed on the same way, finishes AddOrderActivity.
        shadowOf(add).receiveResult(payIntent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertTrue(add.isFinishing());
    }

    @Test
    public void payUnpaidOrLeftGivesFail() {
        AddOrderActivity add = addOrder("1", 39.9);
        add.findViewById(R.id.submit_order_btn).performClick();
        Intent payIntent = started();
        PayActivity pay = open(PayActivity.class, payIntent);
        // While payment is not reported as paid, the pay button finishes PayActivity with the
        // toast, and its result leaves AddOrderActivity open.
        pay.findViewById(R.id.pay_btn).performClick();
        TestSupport.waitFor(pay::isFinishing);
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        shadowOf(add).receiveResult(payIntent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertFalse(add.isFinishing());
        PayActivity left = open(PayActivity.class, payIntent);
        // Leaving PayActivity with back, without paying, also returns "FAIL".
        left.onBackPressed();
        assertEquals("FAIL", shadowOf(left).getResultIntent().getStringExtra("data_return"));
    }

    @Test
    public void paidOrderShowsDeadlineAndCodes() {
        PayOrderSuccessActivity unpaid = open(PayOrderSuccessActivity.class, new Intent().putExtra("orderNumber", "2024050100000001"));
        // Waits for the latest dialog to close, meaning this order's load is over; for an unpaid
        // order, letBtn returns "FAIL".
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        unpaid.findViewById(R.id.letBtn).performClick();
        assertEquals("FAIL", shadowOf(unpaid).getResultIntent().getStringExtra("data_return"));
        // Starts the success screen from `unpaid` with number, price and "pay"; `started` picks up
        // that intent.
        PayOrderSuccessActivity.actionStart(unpaid, "2024050200000002", "88", "pay");
        PayOrderSuccessActivity ok = open(PayOrderSuccessActivity.class, started());
        ListView codes = ok.findViewById(R.id.order_success_list);
        TestSupport.waitFor(() -> codes.getAdapter().getCount() == 2);
        assertEquals("有效期：2030年12月31日", text(ok, R.id.youxiaoqi_order));
        assertEquals("订单编号：2024050200000002", text(ok, R.id.orderNumberTxt));
        assertEquals("837261940512", ((TextView) codes.getAdapter().getView(1, null, codes).findViewById(R.id.code_txt)).getText());
        ok.onBackPressed();
        // For this paid order, going back returns "SUCCESS".
        assertEquals("SUCCESS", shadowOf(ok).getResultIntent().getStringExtra("data_return"));
        PayOrderSuccessActivity dateOnly = open(PayOrderSuccessActivity.class, new Intent().putExtra("orderNumber", "2024050600000006"));
        // Order 2024050600000006's deadline appears as "2030-12-31", unlike the form above.
        TestSupport.waitFor(() -> "有效期：2030-12-31".equals(text(dateOnly, R.id.youxiaoqi_order)));
    }
}
