/*
 * Robolectric tests of the keyword search screen. Each test reaches it the way a user does, by
 * clicking the search tip on the main screen, typing into the input and clicking the search
 * button. It then pumps the main looper through TestSupport.waitFor until the results list
 * reflects the backend's answer. One test checks a matching shop row and its product lines, and
 * that touching a product line opens that shop's page. The other checks the blank-keyword refusal,
 * row recycling and the no-match case.
 */
package com.selmelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selmelio.Activity.MainActivity;
import com.selmelio.Activity.SearchActivity;
import com.selmelio.Activity.ShopInfoActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * The intent is the one MainActivity built, so SearchActivity starts with whatever extras the
     * main screen gives it. The assert fails early if the tip opens some other screen.
     */
    private SearchActivity openSearch() {
        TestSupport.startBackend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.searhTipView).performClick();
        Intent intent = TestSupport.nextStarted();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /**
     * The text is set before the click, so the keyword is read from the field when the button is
     * clicked. Spaces are passed as typed, and the second test shows a blank keyword is refused.
     */
    private void search(SearchActivity a, String keyword) {
        ((EditText) a.findViewById(R.id.search_input)).setText(keyword);
        a.findViewById(R.id.search_btn).performClick();
    }

    @Test
    public void keywordListsShopsWithMatchingProductsAndTapOpensShop() {
        SearchActivity a = openSearch();
        search(a, "炸酱面");
        ListView list = a.findViewById(R.id.search_list_view);
        // waitFor idles the main looper every 20 ms for up to 15 s. That lets the answer,
        // delivered on that looper, fill the list before the asserts read it.
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("老北京炸酱面", ProductListTest.text(row, R.id.shop_name));
        ListView products = row.findViewById(R.id.search_item_lv);
        assertEquals(2, products.getChildCount()); // both matches are on screen, not just the first
        View p = products.getChildAt(1);
        assertEquals("招牌炸酱面单人餐", ProductListTest.text(p, R.id.s_p_i_name));
        assertEquals("\uffe519.9", ProductListTest.text(p, R.id.s_p_i_price));
        assertTrue(ProductListTest.text(p, R.id.s_p_i_sales).startsWith("已售"));
        // the user taps the shop's product line
        float y = row.getTop() + products.getTop() + p.getTop() + 5;
        // The touch goes to the outer list at the second product line. Its y adds the tops of the
        // shop row, of the inner product list and of that line, plus 5 px into it. DOWN and UP 50
        // ms apart make a tap, not a long press.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, y, 0));
        // Idling a simulated second runs the click that the list posts after the UP event; before
        // that no activity has been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ShopInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("shopid"));
    }

    @Test
    public void emptyKeywordRefusedAndNoMatchClearsList() {
        SearchActivity a = openSearch();
        search(a, "  ");
        // Only spaces count as empty: the refusal toast is checked straight after the click, with
        // no waiting.
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        ListView list = a.findViewById(R.id.search_list_view);
        search(a, "KTV");
        // This first search only has to give the list some adapter. The 套餐 wait then checks for
        // three rows, because a non-null adapter alone would already hold.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        search(a, "套餐");
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        View fiveStars = list.getAdapter().getView(0, null, list);
        // Passing the five-star row as convertView makes the adapter reuse it. The fifth star must
        // then be R.mipmap.star again rather than the image left from the earlier row.
        View fourStars = list.getAdapter().getView(1, fiveStars, list); // a recycled row
        assertEquals(R.mipmap.star, ShopInfoTest.img(fourStars, R.id.rate_5));
        search(a, "火锅");
        TestSupport.waitFor(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
        // A search with no match must drop the previous results, leaving the list with no adapter
        // at all.
        assertNull(list.getAdapter());
    }
}
