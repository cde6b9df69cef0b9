/*
 * Robolectric tests of the shop page, plus helpers reused by the other test classes. text and img
 * read a TextView's text or the resource an ImageView was loaded from, and started renders the
 * next started intent as short class name plus extras. host gives a bare activity for actionStart,
 * and open builds the page and waits until its xuzhi text is filled, which marks the answer as
 * applied. The tests reach the page from a home-screen row, through actionStart with a known shop,
 * and with an unknown id that should toast and close.
 */
package com.selmelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelio.Activity.MainActivity;
import com.selmelio.Activity.ShopInfoActivity;

import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopInfoTest {
    /**
     * Package-private and static so SearchTest and ShopListTest can read views with it too.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int img(Activity a, int id) {
        // Searches from the decor view so a whole activity goes through the same View overload.
        return img(a.getWindow().getDecorView(), id);
    }

    /** The resource an ImageView in v last took its image from. */
    static int img(View v, int id) {
        // getCreatedFromResId comes from Robolectric's drawable shadow. It tells which resource
        // the ImageView's current drawable was loaded from, so tests compare R.mipmap ids rather
        // than bitmaps.
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // The extras are appended through Bundle's toString, which is why the expected strings
        // read "Bundle[{productid=2}]". An intent without extras ends in "null".
        return i.getComponent().getShortClassName() + i.getExtras();
    }

    /** A plain screen to start the app's screens from through their own actionStart. */
    static Activity host() {
        // Starting screens from a plain Activity through actionStart checks that the intent
        // actionStart builds is enough to open them.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Logged in, the favourite button flips the kept state twice (200 favourited, 404 removed); its image follows, and no thread is left behind. */
    static void favTwice(Activity a, Supplier<Activity> reopen) {
        // The login is stored before the first reopen, so every page opened afterwards sees the
        // seed user as logged in.
        TestSupport.loginSeedUser();
        // The starting state is read from a freshly opened page, so the loop works whichever way
        // the shop begins. Starting unfavourited, round one expects 已收藏 with favorite and round
        // two 已取消收藏 with favorite_normal, ending where it began.
        boolean fav = img(reopen.get(), R.id.rightBtn) == R.mipmap.favorite;
        long threads = TestSupport.volleyThreads();
        for (int i = 0; i < 2; i++) {
            // The toast count is taken before the click, so the wait needs a new toast and cannot
            // be met by an older one.
            int n = ShadowToast.shownToastCount();
            a.findViewById(R.id.rightBtn).performClick();
            TestSupport.waitFor(() -> ShadowToast.shownToastCount() > n);
            fav = !fav;
            assertEquals(fav ? "已收藏" : "已取消收藏", ShadowToast.getTextOfLatestToast());
            assertEquals(fav ? R.mipmap.favorite : R.mipmap.favorite_normal, img(a, R.id.rightBtn));
            // A freshly opened page must show the same image as the clicked one, so the toggled
            // state was kept, not only drawn.
            assertEquals(img(a, R.id.rightBtn), img(reopen.get(), R.id.rightBtn));
        }
        assertEquals(threads, TestSupport.volleyThreads()); // each open and tap uses the app's one queue
    }

    static ShopInfoActivity open(Intent shop) {
        ShopInfoActivity a = Robolectric.buildActivity(ShopInfoActivity.class, shop).setup().get();
        // setup has already run the page through onResume; the wait covers the asynchronous answer
        // that fills xuzhi.
        TestSupport.waitFor(() -> text(a, R.id.xuzhi).length() > 0);
        return a;
    }

    @Test
    public void homeShopRowOpensShopPage() {
        TestSupport.startBackend();
        // The home list uses the device location, so it is fixed before MainActivity starts.
        TestSupport.setLocation(39.9087, 116.3975, "中国北京市东城区东华门街道天安门广场1号");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.list_view);
        // At least two entries are needed because entry 1 is the one tapped.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // performItemClick calls the list's item click listener directly, with no layout or touch
        // needed.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ShopInfoActivity a = open(shadowOf(main).getNextStartedActivity());

        // Joined into one string so a single failure shows all three fields.
        assertEquals("老北京炸酱面|东城区王府井大街88号|营业时间10:00-22:00，无需预约", text(a, R.id.shop_name_header)
                + "|" + text(a, R.id.shop_address) + "|" + text(a, R.id.xuzhi));
        assertEquals(R.mipmap.stared, img(a, R.id.rate_5));
        ExpandableListView elv = a.findViewById(R.id.shop_info_elv);
        elv.measure(0, 0);
        // The expandable list is measured and laid out by hand at 1000×5000 so all its rows become
        // children. Without layout getChildCount is 0 and the index lookups fail.
        elv.layout(0, 0, 1000, 5000);
        assertTrue(elv.isGroupExpanded(0) && elv.isGroupExpanded(1));
        // header, 套餐, 2 products, 评价, 2 comments, footer
        assertEquals(8, elv.getChildCount());
        // Following the order above, index 3 is the second product (header 0, 套餐 1, products 2 and
        // 3), index 5 the first comment (评价 4), and 7 the footer.
        assertEquals("招牌炸酱面单人餐", ((TextView) elv.getChildAt(3).findViewById(R.id.product_title)).getText());
        assertEquals("分量足，性价比高", ((TextView) elv.getChildAt(5).findViewById(R.id.con_comment)).getText());

        elv.performItemClick(elv.getChildAt(3), 3, 1);
        assertEquals(".Activity.ProductInfoActivityBundle[{productid=2}]", started(a));
        elv.getChildAt(7).performClick();
        assertEquals(".Activity.CommentsActivityBundle[{productid=1, type=dishes}]", started(a));
        a.findViewById(R.id.diancaiBtn).performClick();
        assertEquals(".Activity.DishesActivityBundle[{shopid=1}]", started(a));
        a.findViewById(R.id.callBtn_shop_header).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // involved.
        assertEquals(Intent.ACTION_DIAL + " tel:010-65120001", dial.getAction() + " " + dial.getDataString());
    }

    @Test
    public void favouriteAsksLoginThenTogglesKeptState() {
        TestSupport.startBackend();
        Activity host = host();
        ShopInfoActivity.actionStart(host, "3");
        // The intent is kept so that favTwice can reopen the same shop as often as it needs.
        Intent shop = shadowOf(host).getNextStartedActivity();
        ShopInfoActivity a = open(shop);
        a.findViewById(R.id.rightBtn).performClick();
        // No user is stored yet, since favTwice logs in only afterwards, so the button opens
        // LoginActivity without extras, hence "null".
        assertEquals(".Activity.LoginActivitynull", started(a));

        favTwice(a, () -> open(shop));
    }

    @Test
    public void unknownShopSaysNoDataAndCloses() {
        TestSupport.startBackend();
        Activity host = host();
        ShopInfoActivity.actionStart(host, "999");
        // Built without open, since open would wait for xuzhi text that an unknown shop never
        // gets.
        ShopInfoActivity a = Robolectric.buildActivity(ShopInfoActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The page closes itself, so the test waits on isFinishing and only then reads the toast.
        TestSupport.waitFor(a::isFinishing);
        assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
    }
}
