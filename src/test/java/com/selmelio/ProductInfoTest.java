/*
 * Tests the product detail page in one test, opening it through `ProductInfoActivity.actionStart`
 * from ShopInfoTest's host activity. It checks the displayed fields joined with "|", the star
 * images, the description loaded into the WebView, and the intents started by the comment row,
 * call, buy and favourite buttons. As the expected strings show, ShopInfoTest's `started(a)`
 * renders an intent as short class name followed by its extras. Buy and favourite start
 * LoginActivity until `favTwice` has run, and after that buy reaches AddOrderActivity with the
 * product's details.
 */
package com.selmelio;

import static com.selmelio.ShopInfoTest.img;
import static com.selmelio.ShopInfoTest.started;
import static com.selmelio.ShopInfoTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.selmelio.Activity.ProductInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductInfoTest {
    /**
     * `actionStart` records its intent on the host, and that intent is built straight into the
     * activity.
     */
    static ProductInfoActivity open(String id) {
        Activity host = ShopInfoTest.host();
        ProductInfoActivity.actionStart(host, id);
        ProductInfoActivity a = Robolectric.buildActivity(ProductInfoActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // A non-empty product name marks the product as loaded.
        TestSupport.waitFor(() -> text(a, R.id.product_name).length() > 0);
        return a;
    }

    @Test
    public void productPageFavouriteAndBuyAfterLogin() {
        TestSupport.startBackend();
        ProductInfoActivity a = open("6");
        assertEquals("菠萝包下午茶|￥ 25.0|已售98份|4分|0人评价 >|粤式茶餐厅|粤式茶餐厅|朝阳区朝阳门外大街6号|地铁6号线朝阳门站",
                String.join("|", text(a, R.id.product_name), text(a, R.id.product_price), text(a, R.id.product_info_sales),
                        text(a, R.id.rateTxt), text(a, R.id.product_info_comment_num), text(a, R.id.shop_name),
                        text(a, R.id.shopname_product_info), text(a, R.id.address_product_info), text(a, R.id.local_product_info)));
        // A rating of 4 lights stars 1 to 4 and leaves star 5 off.
        assertEquals(R.mipmap.stared, img(a, R.id.rate_4));
        assertEquals(R.mipmap.star, img(a, R.id.rate_5));
        assertEquals("<p>菠萝包2个，奶茶1杯</p>",
                shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);

        a.findViewById(R.id.line_comment).performClick();
        assertEquals(".Activity.CommentsActivityBundle[{productid=6, type=product}]", started(a));
        a.findViewById(R.id.callBtn).performClick();
        assertEquals("tel:010-85230003", shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.buy).performClick();
        // Without a user, both buy and `rightBtn` start LoginActivity with no extras.
        assertEquals(".Activity.LoginActivitynull", started(a));
        a.findViewById(R.id.rightBtn).performClick();
        assertEquals(".Activity.LoginActivitynull", started(a));
        // ShopInfoTest.favTwice is given a way to reopen product 6; the following buy shows that a
        // user is logged in afterwards.
        ShopInfoTest.favTwice(a, () -> open("6"));
        a.findViewById(R.id.buy).performClick();
        assertEquals(".Activity.AddOrderActivityBundle[{productName=菠萝包下午茶, productShop=粤式茶餐厅, productid=6, productPrice=25.0}]",
                started(a));
    }
}
