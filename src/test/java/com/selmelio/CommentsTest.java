/*
 * Opens the comment list for a product or for a shop's dishes and reads each row back as a compact
 * string. open starts CommentsActivity from a host through its actionStart intent. It then waits
 * until either an adapter is set or a toast appears, since the no-data case sets no adapter.
 */
package com.selmelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selmelio.Activity.CommentsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    static ListView open(String type, String id) {
        Activity host = ShopInfoTest.host();
        CommentsActivity.actionStart(host, type, id);
        // Building the activity with the captured intent gives it the type and id extras that
        // actionStart put there.
        CommentsActivity a = Robolectric.buildActivity(CommentsActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ListView list = a.findViewById(R.id.comment_list_view);
        TestSupport.waitFor(() -> list.getAdapter() != null || ShadowToast.getTextOfLatestToast() != null);
        return list;
    }

    /** name|time|text|stars, and whether the avatar got its image. */
    static String row(ListView list, int pos) {
        View v = list.getAdapter().getView(pos, null, list);
        // hasController is true once the adapter has given the avatar view an image to load.
        String s = ((SimpleDraweeView) v.findViewById(R.id.touxiang_comment)).hasController() + "|";
        for (int id : new int[]{R.id.name_comment, R.id.time_comment, R.id.con_comment})
            s += ((TextView) v.findViewById(id)).getText() + "|";
        for (int id : new int[]{R.id.comment_rate_1, R.id.comment_rate_2, R.id.comment_rate_3, R.id.comment_rate_4, R.id.comment_rate_5})
            s += ShopInfoTest.img(v, id) == R.mipmap.stared ? "*" : ".";
        return s;
    }

    @Test
    public void commentsOfProductAndOfShop() {
        TestSupport.startBackend();
        ListView product = open("product", "5");
        assertEquals(1, product.getAdapter().getCount());
        assertEquals("true|小王|2024-04-26 09:15|虾饺皮薄馅大|*****", row(product, 0));
        // Type "dishes" with id 2 lists the shop's comments, newest first.
        ListView shop = open("dishes", "2");
        assertEquals(2, shop.getAdapter().getCount());
        assertEquals("true|tester|2024-04-25 12:10|手机点餐很方便，上菜快|*****", row(shop, 0));
        assertEquals("true|tester|2024-04-23 19:40|鱼很新鲜，就是有点辣|****.", row(shop, 1));
    }

    @Test
    public void noCommentsSaysNoData() {
        TestSupport.startBackend();
        // Product 6 has no comments, so the adapter stays null and a no-data toast is shown.
        assertNull(open("product", "6").getAdapter());
        assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
    }
}
