/*
 * Robolectric tests of the shop tab on the main screen. openShopTab starts the backend, fixes the
 * device location, clicks the tab, waits for the second fragment and its list adapter, and keeps
 * main, page and list in fields. The helpers tapShop and shopName rely on those fields, so they
 * need openShopTab to have run first. The tests cover the address label, filtering by category
 * through a dialog, an answer that arrives after the fragment is gone, and paging with load-more
 * and refresh.
 */
package com.selmelio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.selmelio.Activity.MainActivity;
import com.selmelio.Activity.ShopInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopListTest {
    /**
     * main, page and list are set by openShopTab; the second test sets only main and uses neither
     * helper.
     */
    private MainActivity main;
    private View page;
    private ListView list;

    private void openShopTab() {
        TestSupport.startBackend();
        TestSupport.setLocation(39.9087, 116.3975, "中国北京市东城区东华门街道天安门广场1号");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_shop).performClick();
        // Clicking the tab adds the shop fragment as the second one in the manager, after the home
        // fragment.
        TestSupport.waitFor(() -> main.getSupportFragmentManager().getFragments().size() == 2);
        page = main.getSupportFragmentManager().getFragments().get(1).getView();
        list = page.findViewById(R.id.shop_list_view);
        TestSupport.waitFor(() -> list.getAdapter() != null);
    }

    /**
     * Returns the shopid extra of the shop page that opens, and fails if any other screen starts.
     */
    private String tapShop(int i) {
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopInfoActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("shopid");
    }

    private String shopName(int i) {
        // Builds a fresh row for entry i on each call, so it reads the adapter's current data
        // rather than what is on screen.
        return ProductListTest.text(list.getAdapter().getView(i, null, list), R.id.shop_name);
    }

    @Test
    public void categoryFiltersNearbyShopsAndShopOpens() {
        openShopTab();
        // The label drops the first nine characters of the address: of the 20 set, the last 11
        // remain. The six-character address in the second test is shorter than that and is shown
        // whole.
        assertEquals("华门街道天安门广场1号", ((TextView) page.findViewById(R.id.method)).getText().toString());
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("老北京炸酱面", shopName(0));
        // Entry 4 gets the five-star row of entry 0 as convertView. Its rate_4 must then go back
        // to the empty star rather than keep the old image.
        View threeStars = list.getAdapter().getView(4, list.getAdapter().getView(0, null, list), list); // a five-star row recycled
        assertEquals(R.mipmap.star, ShopInfoTest.img(threeStars, R.id.rate_4));
        Button fenlei = page.findViewById(R.id.letBtn);
        fenlei.performClick();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.gridView) != null);
        GridView grid = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.gridView);
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("全部", ((TextView) grid.getAdapter().getView(0, null, grid)).getText().toString());
        // Entry 0 is 全部 and entry 2 is 酒店; choosing it also renames the category button.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        assertEquals("酒店", fenlei.getText().toString());
        // Just after choosing, the old list is still shown, so entry 0 is still shop "1". Only
        // after the filtered answer does the list shrink to one hotel, shop "4".
        assertEquals("1", tapShop(0)); // until the answer the shown shops stay tappable
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("如家快捷酒店", shopName(0));
        assertEquals("4", tapShop(0));
    }

    @Test
    public void shortAddressShownWholeAndAnAnswerAfterLeavingIsDropped() {
        TestSupport.startBackend();
        TestSupport.setLocation(31.2304, 121.4737, "上海人民广场"); // shorter than the dropped prefix, no shop near
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_shop).performClick();
        TestSupport.waitFor(() -> main.getSupportFragmentManager().getFragments().size() == 2);
        Fragment shops = main.getSupportFragmentManager().getFragments().get(1);
        TextView method = shops.getView().findViewById(R.id.method);
        TestSupport.waitFor(() -> "上海人民广场".equals(method.getText().toString()));
        main.getSupportFragmentManager().beginTransaction().remove(shops).commitNow(); // left before the answer
        long end = System.currentTimeMillis() + 1000;
        // waitFor serves as a one-second pause that keeps pumping the main looper. A late answer
        // is thus delivered after the fragment is removed, and the test passes only if handling it
        // throws nothing.
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void loadMoreAppendsUntilTheEndAndRefreshStartsOver() {
        openShopTab();
        MaterialRefreshLayout refresh = page.findViewById(R.id.refresh);
        // The first adapter is kept so the test can check later that load-more appends to it
        // rather than replacing it.
        ListAdapter shown = list.getAdapter();
        refresh.autoRefreshLoadMore();
        // Five rows plus two more from the second page make seven.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 7);
        refresh.autoRefreshLoadMore();
        TestSupport.waitFor(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(7, list.getAdapter().getCount());
        // With no further rows, load-more shows the no-data toast and leaves both the count and
        // the adapter object unchanged.
        assertEquals(shown, list.getAdapter());
        refresh.autoRefresh();
        // Refresh replaces the adapter and starts again from the first page of five.
        TestSupport.waitFor(() -> list.getAdapter() != shown);
        assertEquals(5, list.getAdapter().getCount());
        // The only toast of the whole test is the empty load-more, so neither the first load nor
        // the refresh toasted.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
