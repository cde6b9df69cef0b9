/*
 * Tests the order screens reached from 我的, with the backend started and an existing user logged in
 * before each test. `list` opens an OrderListActivity from one of 我的's order buttons and waits
 * until it has rows or the no-data toast shows. `row`, `t` and `states` then draw adapter views
 * directly to read state and action labels. Tests follow an order's action button into payment,
 * redemption codes, dishes and review, reusing OrderPayTest's `open`, `started` and `text` and
 * ShopInfoTest's `img`. The assertions depend on the states of particular orders the backend
 * holds, named by their order numbers.
 */
package com.selmelio;

import static com.selmelio.OrderPayTest.open;
import static com.selmelio.OrderPayTest.started;
import static com.selmelio.OrderPayTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelio.Activity.CodeInfoActivity;
import com.selmelio.Activity.CommentsActivity;
import com.selmelio.Activity.MainActivity;
import com.selmelio.Activity.OrderInfoDishesActivity;
import com.selmelio.Activity.OrderListActivity;
import com.selmelio.Activity.PayActivity;
import com.selmelio.Activity.ToPingjiaActivity;
import com.selmelio.Model.Comment;
import com.selmelio.Model.Order;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Order lists from 我的, an order's codes, its dishes and its review. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {
    /**
     * Order lists need a logged-in user, so login runs before every test.
     */
    @Before
    public void setUp() {
        TestSupport.startBackend();
        TestSupport.loginSeedUser();
    }

    /** 我的, then one of its order buttons: the loaded list. */
    static ListView list(int button) {
        // A fresh MainActivity on every call means each `list` call loads the list again from the
        // backend; refundAskedThenConfirmed relies on this.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        main.findViewById(button).performClick();
        ListView lv = open(OrderListActivity.class, started()).findViewById(R.id.order_list);
        // Also accepts an empty list: the loop ends when the adapter has a row or when the latest
        // toast is the no-data message.
        TestSupport.waitFor(() -> lv.getAdapter().getCount() > 0 || "没有数据".equals(ShadowToast.getTextOfLatestToast()));
        return lv;
    }

    /** The row of the order with that number, as the list draws it; null when not listed. */
    static View row(ListView lv, String number) {
        return row(lv, number, null);
    }

    /** The same, drawn into a recycled row. */
    static View row(ListView lv, String number, View recycled) {
        // Linear scan by order number. The match is drawn with `recycled` as the convertView, so
        // the adapter may bind into that existing view and return it.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (((Order) lv.getAdapter().getItem(i)).getOrderNumber().equals(number)) {
                return lv.getAdapter().getView(i, recycled, lv);
            }
        }
        return null;
    }

    static String t(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * A set drops duplicates, so comparing with a one-element set checks that every row shows that
     * one state.
     */
    static Set<String> states(ListView lv) {
        Set<String> s = new HashSet<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            s.add(t(lv.getAdapter().getView(i, null, lv), R.id.order_state_txt));
        }
        return s;
    }

    @Test
    public void listsFromMineShowStatesAndActions() {
        ListView unpaid = list(R.id.mine_order_0);
        assertEquals(Set.of("待付款"), states(unpaid));
        View first = row(unpaid, "2024050100000001");
        assertEquals("去付款", t(first, R.id.order_actionBtn));
        // On an unpaid order the action button starts PayActivity, carrying the order number it
        // shows.
        first.findViewById(R.id.order_actionBtn).performClick();
        assertEquals("2024050100000001", text(open(PayActivity.class, started()), R.id.pay_order_number));
        assertEquals(Set.of("待使用"), states(list(R.id.mine_order_1)));
        ListView refundList = list(R.id.mine_order_3);
        Set<String> refunds = states(refundList);
        // The refund list must hold at least one finished refund, and no state outside the three
        // refund states.
        assertTrue(refunds.contains("退款成功") && Arrays.asList("可以退款", "退款中", "退款成功").containsAll(refunds));
        assertEquals("有效期至：2030-12-31", t(row(refundList, "2024050600000006"), R.id.youxiaoqi_order)); // no time part
    }

    @Test
    public void refundAskedThenConfirmed() {
        ListView lv = list(R.id.mine_order_3);
        View r = row(lv, "2024050500000005");
        assertEquals("申请退款", t(r, R.id.order_actionBtn));
        r.findViewById(R.id.order_actionBtn).performClick();
        // The negative button cancels, and the row still shows the refundable state.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("可以退款", t(r, R.id.order_state_txt));
        r.findViewById(R.id.order_actionBtn).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要申请退款吗？", shadowOf(ask).getMessage());
        // Confirming sends the request; the toast arrives after the backend replies, hence the
        // wait.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> "申请成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("退款中", t(row(lv, "2024050500000005"), R.id.order_state_txt)); // the order itself, not one drawn row
        // A freshly loaded list shows that the backend kept the new state.
        assertEquals("退款中", t(row(list(R.id.mine_order_3), "2024050500000005"), R.id.order_state_txt));
    }

    @Test
    public void codesOfPaidOrder() {
        View r = row(list(R.id.mine_order_1), "2024050200000002");
        r.findViewById(R.id.order_actionBtn).performClick();
        CodeInfoActivity info = open(CodeInfoActivity.class, started());
        ListView codes = info.findViewById(R.id.order_code_list);
        // This order has two codes; index 1 below is the second one.
        TestSupport.waitFor(() -> codes.getAdapter().getCount() == 2);
        assertEquals("有效期：2030年12月31日", text(info, R.id.youxiaoqi_order));
        assertEquals("订单编号：2024050200000002", text(info, R.id.orderNumberTxt));
        View code = codes.getAdapter().getView(1, null, codes);
        assertEquals("837261940512 未使用", t(code, R.id.code_txt) + " " + t(code, R.id.code_state_txt));
        // Opened directly with `number` and `price` extras. For this order the deadline appears as
        // "2030-12-31", not in the form order 2024050200000002 gets above.
        CodeInfoActivity dateOnly = open(CodeInfoActivity.class, new Intent().putExtra("number", "2024050600000006").putExtra("price", "199"));
        TestSupport.waitFor(() -> "有效期：2030-12-31".equals(text(dateOnly, R.id.youxiaoqi_order)));
    }

    @Test
    public void dishesOfDishOrder() {
        ListView lv = list(R.id.mine_order_1);
        View dishOrder = row(lv, "2024050300000003");
        // Draws the plain order 2024050200000002 into the dish order's view. Its dish icon is then
        // fully transparent.
        assertEquals(0f, row(lv, "2024050200000002", dishOrder).findViewById(R.id.dieshe_order).getAlpha(), 0);
        dishOrder.findViewById(R.id.dieshe_order).performClick();
        assertNull(TestSupport.nextStarted()); // the recycled row of a plain order opens no dishes
        // Drawn again as the dish order, the same view's icon starts OrderInfoDishesActivity.
        row(lv, "2024050300000003", dishOrder).findViewById(R.id.dieshe_order).performClick();
        OrderInfoDishesActivity info = open(OrderInfoDishesActivity.class, started());
        ListView dishes = info.findViewById(R.id.dishe_info_lv);
        TestSupport.waitFor(() -> dishes.getAdapter() != null);
        // The shop title and the order sum are read together.
        assertEquals("川味小馆 ￥ 112", text(info, R.id.title) + " " + text(info, R.id.sumprice_orderinfo));
        View d = dishes.getAdapter().getView(1, null, dishes);
        // The second dish row gives name, unit price and quantity.
        assertEquals("麻婆豆腐 ￥22/份 2份", t(d, R.id.dishe_name) + " " + t(d, R.id.dishe_price) + " " + t(d, R.id.num_dishe));
    }

    static String firstComment(String type, String id) {
        // Builds CommentsActivity from `type` and `productid` extras and returns the content of
        // item 0. Callers expect a review they have just saved to be that item.
        ListView lv = open(CommentsActivity.class, new Intent().putExtra("type", type).putExtra("productid", id))
                .findViewById(R.id.comment_list_view);
        TestSupport.waitFor(() -> lv.getAdapter() != null);
        return ((Comment) lv.getAdapter().getItem(0)).getContent();
    }

    @Test
    public void reviewFromToReviewList() {
        // Order 2024050400000004 is waiting for a review, and its action button opens
        // ToPingjiaActivity.
        row(list(R.id.mine_order_2), "2024050400000004").findViewById(R.id.order_actionBtn).performClick();
        ToPingjiaActivity review = open(ToPingjiaActivity.class, started());
        review.findViewById(R.id.rate_5_pingjia).performClick();
        ((TextView) review.findViewById(R.id.con_pingjia)).setText("包间干净，音效好");
        review.findViewById(R.id.save_pingj_btn).performClick();
        TestSupport.waitFor(review::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        // The one saved review is listed for product 9 and under dishes 5. Afterwards the order
        // has left the to-review list.
        assertEquals("包间干净，音效好", firstComment("product", "9"));
        assertEquals("包间干净，音效好", firstComment("dishes", "5"));
        assertEquals(null, row(list(R.id.mine_order_2), "2024050400000004"));
    }

    static int[] stars(ToPingjiaActivity a) {
        // Star views in order 1 to 5, so `res[i]` is star i+1's image resource.
        int[] ids = {R.id.rate_1_pingjia, R.id.rate_2_pingjia, R.id.rate_3_pingjia, R.id.rate_4_pingjia, R.id.rate_5_pingjia};
        int[] res = new int[5];
        for (int i = 0; i < 5; i++) {
            res[i] = ShopInfoTest.img(a, ids[i]);
        }
        return res;
    }

    @Test
    public void reviewRefusalsAndStars() {
        // Built directly with extras for product 3 and order 2024050700000007, so no list is
        // loaded.
        ToPingjiaActivity review = open(ToPingjiaActivity.class,
                new Intent().putExtra("productid", "3").putExtra("orderNumber", "2024050700000007"));
        review.findViewById(R.id.save_pingj_btn).performClick();
        // Saving with no rating is refused before the text is checked.
        assertEquals("亲，评个分吧", ShadowToast.getTextOfLatestToast());
        review.findViewById(R.id.rate_4_pingjia).performClick();
        // Tapping star 4 and then star 2 leaves only the first two lit, so the last tap sets the
        // rating; it does not add to it.
        review.findViewById(R.id.rate_2_pingjia).performClick();
        int on = R.mipmap.stared, off = R.mipmap.star;
        assertTrue(Arrays.equals(new int[]{on, on, off, off, off}, stars(review)));
        review.findViewById(R.id.save_pingj_btn).performClick();
        assertEquals("亲，写个评价吧", ShadowToast.getTextOfLatestToast());
        ((TextView) review.findViewById(R.id.con_pingjia)).setText("好");
        review.findViewById(R.id.save_pingj_btn).performClick();
        // With a rating and text given, the backend refuses this save; the screen stays open.
        TestSupport.waitFor(() -> "评价失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(review.isFinishing());
    }
}
