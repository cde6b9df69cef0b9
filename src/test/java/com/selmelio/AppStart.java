package com.selmelio;

import android.widget.ListView;
import android.widget.TextView;

import com.selmelio.Activity.MainActivity;
import com.selmelio.Model.Shop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.lightsky.infiniteindicator.InfiniteIndicator;
import cn.lightsky.infiniteindicator.page.Page;

/**
 * The start: the stub backend, a device location, then MainActivity under Robolectric as its host; prints what the
 * first screen shows. Run it with the README's start command (it is not one of the tests).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        TestSupport.startBackend();
        TestSupport.setLocation(39.9087, 116.3975, "中国北京市东城区东华门街道天安门广场1号");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.list_view);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);

        System.out.println("== 首页 ==");
        System.out.println("title: " + ((TextView) activity.findViewById(R.id.title)).getText());
        InfiniteIndicator banner = activity.findViewById(R.id.indicator_default_circle);
        for (Page page : banner.getPages()) {
            System.out.println("banner: " + page.data);
        }
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            Shop shop = (Shop) list.getAdapter().getItem(i);
            System.out.println("shop: " + shop.getShopName() + " | 评分 " + shop.getRate() + " | 评论 "
                    + shop.getCommentNum() + " | " + shop.getDistrict() + " | " + shop.getMethod());
        }
    }
}
