/*
 * Checks the home screen against the stub backend. Once a location fix and an address are set, the
 * screen shows part of the address as its title, a banner and the nearest shops. The test also
 * covers paging, refresh, a tap into a shop and locating again on a title tap. Without an address
 * the list never loads and a location error is logged.
 */
package com.selmelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.selmelio.Activity.MainActivity;
import com.selmelio.Activity.ShopInfoActivity;
import com.selmelio.Model.Shop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import cn.lightsky.infiniteindicator.InfiniteIndicator;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    private static int shops(ListView list) {
        // Header views count toward the adapter, so they are subtracted; no adapter yet means zero
        // shops.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    @Test
    public void homeShowsAddressBannerAndNearShopsWithPaging() {
        TestSupport.setLocation(39.9087, 116.3975, "中国北京市东城区东华门街道天安门广场1号");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.list_view);
        TestSupport.waitFor(() -> shops(list) > 0);

        TextView title = activity.findViewById(R.id.title);
        // The title drops the first nine characters of the address, so "中国北京市东城区东华门街道天安门广场1号"
        // becomes "华门街道天安门广场1号".
        assertEquals("华门街道天安门广场1号", title.getText().toString());
        InfiniteIndicator banner = activity.findViewById(R.id.indicator_default_circle);
        assertEquals("周末霸王餐", banner.getPages().get(1).data);
        assertEquals(5, shops(list));
        // Position 0 is the header, so position 1 holds the nearest shop.
        Shop nearest = (Shop) list.getAdapter().getItem(1);
        assertEquals("老北京炸酱面", nearest.getShopName());

        MaterialRefreshLayout refresh = activity.findViewById(R.id.refresh);
        // Loading more appends a page of 2 shops to the first 5; a refresh goes back to the first
        // 5.
        refresh.autoRefreshLoadMore();
        TestSupport.waitFor(() -> shops(list) == 7);
        refresh.autoRefresh();
        TestSupport.waitFor(() -> shops(list) == 5);

        // Positions count the header, so position 2 is the second shop, and its id is passed as
        // "shopid".
        list.performItemClick(null, 2, 0);
        Intent started = TestSupport.nextStarted();
        assertEquals(ShopInfoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(((Shop) list.getAdapter().getItem(2)).getId(), started.getStringExtra("shopid"));

        TestSupport.setLocation(39.9219, 116.4436, "中国北京市朝阳区朝阳门外大街6号粤式茶餐厅");
        // Tapping the title locates again; the new address and the shop nearest the new fix
        // replace the old ones.
        title.performClick();
        TestSupport.waitFor(() -> title.getText().toString().equals("阳门外大街6号粤式茶餐厅"));
        TestSupport.waitFor(() -> "粤式茶餐厅".equals(((Shop) list.getAdapter().getItem(1)).getShopName()));
        assertEquals(5, shops(list));

        TestSupport.setLocation(39.9087, 116.3975, "天安门广场"); // shorter than the dropped prefix
        title.performClick();
        TestSupport.waitFor(() -> "天安门广场".equals(title.getText().toString()));
    }

    @Test
    public void withoutLocationFixNothingLoadsAndTheErrorIsLogged() {
        // A null address makes locating fail. The title keeps its initial text and the list gets
        // no adapter.
        TestSupport.setLocation(39.9087, 116.3975, null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("AmapError").size() > 0);
        assertNull(((ListView) activity.findViewById(R.id.list_view)).getAdapter());
        assertEquals("正在定位", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertTrue(ShadowLog.getLogsForTag("AmapError").get(0).msg.contains("ErrCode"));
    }
}
