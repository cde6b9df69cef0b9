/*
 * Checks the favourites screen end to end against the stub backend. A new user is registered and
 * given one favourite product and one favourite shop through direct HTTP posts. The screen is then
 * reached from the mine tab, and each tab's list and item tap are checked. The second test opens
 * the screen with no user and expects the no-data toast and an empty product list.
 */
package com.selmelio;

import static com.selmelio.LoginTest.*;
import static org.junit.Assert.*;

import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.selmelio.Activity.FavActivity;
import com.selmelio.Activity.MainActivity;
import com.selmelio.Activity.ProductInfoActivity;
import com.selmelio.Activity.ShopInfoActivity;
import com.selmelio.Model.Product;
import com.selmelio.Model.Shop;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Favourites (from 我的 我的收藏): tabs 商品 and 商家 list the user's favourites; a tap opens it. */
@RunWith(RobolectricTestRunner.class)
public class FavTest {
    /**
     * setDoOutput makes HttpURLConnection send the form body as a POST; the whole reply is parsed
     * as one JSON object.
     */
    private static JSONObject post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://backend.example/api/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static ListView list(FavActivity fav, int page) {
        ViewPager pager = fav.findViewById(R.id.viewpager);
        // The list lives in the page fragment's own view, so the pager must already have created
        // that page.
        ListView list = ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(page).getView().findViewById(R.id.fav_list_view);
        // The adapter is set only when the backend reply arrives.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void favouritesFromMine() throws Exception {
        TestSupport.startBackend();
        long n = System.nanoTime();
        // nanoTime makes the phone number and name unique on each run, so registration does not
        // clash with an earlier user. The reply's id is the new user's id.
        int uid = post("reg", "tel=" + n + "&name=fav" + n + "&pwd=x").getInt("id");
        post("favProduct", "uid=" + uid + "&product_id=9");
        post("favShop", "uid=" + uid + "&shop_id=4");
        // Writing userid into the default preferences makes the app treat this user as logged in.
        PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit().putInt("userid", uid).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tab_mine);
        click(main, R.id.mine_fav);
        FavActivity fav = open(FavActivity.class, main);
        ViewPager pager = fav.findViewById(R.id.viewpager);
        assertEquals("商品", pager.getAdapter().getPageTitle(0));
        ListView products = list(fav, 0);
        assertEquals("KTV小包欢唱3小时", ((Product) products.getAdapter().getItem(0)).getTitle());
        // Tapping row 0 opens the product screen with that product's id as the "productid" extra.
        products.performItemClick(products.getAdapter().getView(0, null, products), 0, 0);
        assertEquals("9", open(ProductInfoActivity.class, fav).getIntent().getStringExtra("productid"));
        ((SmartTabLayout) fav.findViewById(R.id.viewpagertab)).getTabAt(1).performClick();
        assertEquals("商家", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        ListView shops = list(fav, 1);
        // Only the one favourited shop is listed.
        assertEquals(1, shops.getCount());
        assertEquals("如家快捷酒店", ((Shop) shops.getAdapter().getItem(0)).getShopName());
        shops.performItemClick(shops.getAdapter().getView(0, null, shops), 0, 0);
        assertEquals("4", open(ShopInfoActivity.class, fav).getIntent().getStringExtra("shopid"));
    }

    @Test
    public void noFavouritesIsTold() {
        TestSupport.startBackend();
        FavActivity fav = Robolectric.buildActivity(FavActivity.class).setup().get();
        // The toast comes from FavProductFragment's non-success branch. The product list is left
        // with no rows.
        TestSupport.waitFor(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) ((FragmentPagerItemAdapter) ((ViewPager) fav.findViewById(R.id.viewpager)).getAdapter()).getPage(0).getView().findViewById(R.id.fav_list_view)).getCount());
    }
}
