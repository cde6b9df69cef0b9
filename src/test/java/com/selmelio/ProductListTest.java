/*
 * Tests ProductListActivity, which takes `type`, `latitude` and `longitude` as string extras. One
 * test reaches it from the home screen's hotel header, after setting a location, and opens a
 * product from it. Another pages with MaterialRefreshLayout: load-more appends rows and refresh
 * returns to the first page. A location with no products gives the no-data toast and leaves the
 * list without an adapter.
 */
package com.selmelio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.selmelio.Activity.MainActivity;
import com.selmelio.Activity.ProductInfoActivity;
import com.selmelio.Activity.ProductListActivity;
import com.selmelio.Model.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductListTest {
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void hotelButtonListsNearbyHotelProductsAndOpensOne() {
        TestSupport.startBackend();
        // Set before MainActivity is built, so the header button's intent carries these
        // coordinates.
        TestSupport.setLocation(39.9087, 116.3975, "中国北京市东城区东华门街道天安门广场1号");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView home = main.findViewById(R.id.list_view);
        // The home list must be loaded before the header button is used.
        TestSupport.waitFor(() -> home.getAdapter() != null);
        main.findViewById(R.id.list_header_jiudian).performClick();
        Intent intent = TestSupport.nextStarted();
        // The hotel header passes type "2" and the stored latitude as strings.
        assertEquals("2", intent.getStringExtra("type"));
        assertEquals("39.9087", intent.getStringExtra("latitude"));
        ProductListActivity a = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
        ListView list = a.findViewById(R.id.product_list_view);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals("酒店", ((TextView) a.findViewById(R.id.title)).getText().toString());
        // Two hotel products lie near this point; row 0 is shown below.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("标准间一晚", text(row, R.id.product_item_title));
        assertEquals("如家快捷酒店", text(row, R.id.product_item_shop));
        assertEquals("\uffe5199", text(row, R.id.product_item_price));
        assertEquals("地铁4号线魏公村站", text(row, R.id.product_item_method));
        // Clicking row 0 starts ProductInfoActivity for product 7.
        list.performItemClick(row, 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7", next.getStringExtra("productid"));
    }

    @Test
    public void loadMoreReachesEveryNearProductOfTheType() {
        TestSupport.startBackend();
        Intent intent = new Intent(TestSupport.app(), ProductListActivity.class)
                .putExtra("type", "1").putExtra("latitude", "39.9087").putExtra("longitude", "116.3975");
        ProductListActivity a = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
        ListView list = a.findViewById(R.id.product_list_view);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // The first page holds 5 products of type 1.
        assertEquals(5, list.getAdapter().getCount());
        MaterialRefreshLayout refresh = a.findViewById(R.id.refresh);
        refresh.autoRefreshLoadMore();
        // Load-more appends the remaining 2, making 7, and the last one is checked.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 7);
        assertEquals("江南家宴四人餐", ((Product) list.getAdapter().getItem(6)).getTitle());
        refresh.autoRefresh();
        // Refresh reloads only the first page, back to 5 rows.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 5);
    }

    @Test
    public void noProductsNearSaysNoData() {
        TestSupport.startBackend();
        // No products lie near these coordinates.
        Intent intent = new Intent(TestSupport.app(), ProductListActivity.class)
                .putExtra("type", "1").putExtra("latitude", "31.23").putExtra("longitude", "121.47");
        ProductListActivity a = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
        // With no data, the adapter is never set.
        assertEquals(null, ((ListView) a.findViewById(R.id.product_list_view)).getAdapter());
    }
}
