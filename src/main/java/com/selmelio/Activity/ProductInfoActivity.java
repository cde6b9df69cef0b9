/*
 * Shows one product's details and lets a signed-in user order it, mark it as a favorite, read its
 * comments or dial the shop. onCreate reads the product id, binds the views, wires the click
 * handlers in initEvent and then fetches the product in initData. The reply fills the views and
 * stores tel, priceDouble and mFavState for the handlers to use later. Buying and favoriting check
 * the login state on each click and open the login screen when the user is not signed in. Both
 * requests post the product id and the user id as form fields.
 */
package com.selmelio.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.selmelio.App;
import com.selmelio.Model.User;
import com.selmelio.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductInfoActivity extends AppCompatActivity {
    /**
     * Product id taken from the intent. It is sent with both requests and passed to the comments
     * and order screens.
     */
    private String pidString;
    private User userInfo;
    private String tel;
    /**
     * Set only by a successful product reply, then handed to the order screen as the price.
     */
    private Double priceDouble;
    private TextView salesTxt;
    private TextView rateTxt;
    private TextView commentNumTxt;
    private TextView shopNameTxt;
    private TextView addressTxt;
    private TextView localTxt;
    private ImageButton callBtn;
    private ImageView rate1;
    private ImageView rate2;
    private ImageView rate3;
    private ImageView rate4;
    private ImageView rate5;
    private SimpleDraweeView productPic;
    private TextView productPrice;
    private TextView shopName;
    private ImageButton backBtn;
    private TextView productName;
    private WebView webView;
    private Button buy;
    private ImageButton favBtn;
    /**
     * Holds true or false as text. It is set from fav_state on load and rewritten by each
     * recognized favorite reply, together with the icon.
     */
    private String mFavState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pidString = getIntent().getStringExtra("productid");
        userInfo = new User(ProductInfoActivity.this);

        setContentView(R.layout.activity_product_info);
        this.backBtn = (ImageButton) findViewById(R.id.letBtn);
        TextView title = (TextView) findViewById(R.id.title);
        this.favBtn = (ImageButton) findViewById(R.id.rightBtn);
        this.salesTxt = (TextView) findViewById(R.id.product_info_sales);
        this.rateTxt = (TextView) findViewById(R.id.rateTxt);
        this.commentNumTxt = (TextView) findViewById(R.id.product_info_comment_num);
        this.shopNameTxt = (TextView) findViewById(R.id.shopname_product_info);
        this.addressTxt = (TextView) findViewById(R.id.address_product_info);
        this.localTxt = (TextView) findViewById(R.id.local_product_info);
        this.callBtn = (ImageButton) findViewById(R.id.callBtn);
        this.rate1 = (ImageView) findViewById(R.id.rate_1);
        this.rate2 = (ImageView) findViewById(R.id.rate_2);
        this.rate3 = (ImageView) findViewById(R.id.rate_3);
        this.rate4 = (ImageView) findViewById(R.id.rate_4);
        this.rate5 = (ImageView) findViewById(R.id.rate_5);
        this.productPic = (SimpleDraweeView) findViewById(R.id.product_pic);
        this.productPrice = (TextView) findViewById(R.id.product_price);
        this.shopName = (TextView) findViewById(R.id.shop_name);
        this.productName = (TextView) findViewById(R.id.product_name);
        this.buy = (Button) findViewById(R.id.buy);
        webView = (WebView) findViewById(R.id.webview);
        // Starts as not favorited. initData changes the icon only when fav_state is true.
        this.favBtn.setImageResource(R.mipmap.favorite_normal);
        title.setText("商品详情");

        // The comment row and the comment count text both open the comment list for this product.
        LinearLayout commentLayout = (LinearLayout) findViewById(R.id.line_comment);
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentsActivity.actionStart(ProductInfoActivity.this, "product", pidString);
            }
        });
        // Handlers are wired before loading, so taps that come before the reply see tel and
        // priceDouble still unset.
        initEvent();
        initData();
    }

    public void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked at click time, so signing in through LoginActivity and
                // returning enables buying without a reload.
                if (userInfo.isLogin()) {
                    addOrder();
                } else {
                    LoginActivity.actionStart(ProductInfoActivity.this);
                }
            }
        });
        this.favBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userInfo.isLogin()) {
                    goFav();
                } else {
                    LoginActivity.actionStart(ProductInfoActivity.this);
                }
            }
        });
        this.commentNumTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentsActivity.actionStart(ProductInfoActivity.this, "product", pidString);
            }
        });
        this.callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tel stays null until the product data has loaded
                if (tel != null && !tel.isEmpty()) {
                    Uri telUri = Uri.parse("tel:" + tel);
                    Intent intent = new Intent(Intent.ACTION_DIAL, telUri);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Posts product_id and uid, and the reply's state sets the icon. 404 means the product is no
     * longer a favorite, 200 means it now is, and anything else only shows a failure toast. The
     * current mFavState is not sent with the request.
     */
    private void goFav() {
        RequestQueue mQueue = App.queue(ProductInfoActivity.this);
        String url = "http://shop.example/api/favProduct";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject reJSON = new JSONObject(s);
                    String state = reJSON.getString("state");
                    if (state.equals("404")) {
                        Toast.makeText(ProductInfoActivity.this, "已取消收藏", Toast.LENGTH_LONG).show();
                        favBtn.setImageResource(R.mipmap.favorite_normal);
                        mFavState = "false";
                    } else if (state.equals("200")) {
                        favBtn.setImageResource(R.mipmap.favorite);
                        mFavState = "true";
                        Toast.makeText(ProductInfoActivity.this, "已收藏", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(ProductInfoActivity.this, "获取失败", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // A reply that is not JSON or lacks state is only logged, and the icon stays
                    // as it was.
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure leaves the icon and mFavState unchanged.
                Toast.makeText(ProductInfoActivity.this, "网络错误", Toast.LENGTH_LONG).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("product_id", pidString);
                map.put("uid", String.valueOf(userInfo.getUserId()));
                return map;
            }
        };
        mQueue.add(stringRequest);

    }

    private void addOrder() {
        // Takes the name and shop name from the views, not from fields, so they hold whatever the
        // last product reply wrote there.
        AddOrderActivity.actionStart(ProductInfoActivity.this, pidString, String.valueOf(productName.getText()), priceDouble, shopName.getText().toString());

    }

    /**
     * Callers pass the product id under the key that onCreate reads.
     */
    public static void actionStart(Context context, String productid) {
        Intent intent = new Intent(context, ProductInfoActivity.class);
        intent.putExtra("productid", productid);
        context.startActivity(intent);

    }

    /**
     * Posts id and uid. A success reply must carry every field read below, because all reads
     * happen before the first view is touched. If one is missing, the JSONException skips every
     * view update.
     */
    private void initData() {
        RequestQueue mQueue = App.queue(ProductInfoActivity.this);
        String url = "http://shop.example/api/getProduct";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject reJSON = new JSONObject(s);
                    String state = reJSON.getString("state");
                    if (state.equals("success")) {
                        String mShopName = reJSON.getString("shop_name");
                        mFavState = reJSON.getString("fav_state");
                        String mShopTel = reJSON.getString("shop_tel");
                        String mShopAddress = reJSON.getString("shop_address");
                        String mName = reJSON.getString("name");
                        Uri uri = Uri.parse(reJSON.getString("pic"));
                        Double price = reJSON.getDouble("price");
                        int sales = reJSON.getInt("sales");
                        int rate = reJSON.getInt("rate");
                        String mDescription = reJSON.getString("description");
                        int commentNum = reJSON.getInt("comment_num");
                        // read only to require the fields; the values are not used
                        reJSON.getString("shop_method_longitude");
                        reJSON.getString("shop_method_latitude");
                        String methodString = reJSON.getString("shop_method_string");
                        // Only the text true changes the icon. Any other value keeps the default
                        // set in onCreate.
                        if (mFavState.equals("true"))
                            favBtn.setImageResource(R.mipmap.favorite);
                        // Stars fill from the first upward and are never cleared, so the count is
                        // min(rate, 5) when rate is 1 or more. For example, rate 3 fails the >4
                        // and >3 tests, passes >2 and fills stars 1 to 3. Zero or less fills none
                        // and leaves the layout's own images.
                        if (rate > 4) {
                            rate5.setImageResource(R.mipmap.stared);
                            rate4.setImageResource(R.mipmap.stared);
                            rate3.setImageResource(R.mipmap.stared);
                            rate2.setImageResource(R.mipmap.stared);
                            rate1.setImageResource(R.mipmap.stared);
                        } else if (rate > 3) {
                            rate4.setImageResource(R.mipmap.stared);
                            rate3.setImageResource(R.mipmap.stared);
                            rate2.setImageResource(R.mipmap.stared);
                            rate1.setImageResource(R.mipmap.stared);
                        } else if (rate > 2) {
                            rate3.setImageResource(R.mipmap.stared);
                            rate2.setImageResource(R.mipmap.stared);
                            rate1.setImageResource(R.mipmap.stared);
                        } else if (rate > 1) {
                            rate2.setImageResource(R.mipmap.stared);
                            rate1.setImageResource(R.mipmap.stared);
                        } else if (rate > 0)
                            rate1.setImageResource(R.mipmap.stared);
                        // The counts are shown as raw integers, so sales of 12 becomes 已售12份.
                        salesTxt.setText("已售" + String.valueOf(sales) + "份");
                        rateTxt.setText(String.valueOf(rate) + "分");
                        commentNumTxt.setText(String.valueOf(commentNum) + "人评价 >");
                        productPic.setImageURI(uri);
                        shopName.setText(mShopName);
                        shopNameTxt.setText(mShopName);
                        addressTxt.setText(mShopAddress);
                        localTxt.setText(methodString);
                        // From this point the call button dials the shop number.
                        tel = mShopTel;
                        productName.setText(mName);
                        priceDouble = price;
                        // String.valueOf on the Double gives Java's default form, so a price of 5
                        // shows as 5.0.
                        productPrice.setText("￥ " + String.valueOf(price));

                        // The description is loaded as an HTML string rather than fetched, and the
                        // base URL argument is the text null, not a null reference.
                        webView.loadDataWithBaseURL("null", mDescription, "text/html", "utf-8", "");

                    } else if (state.equals("nothing")) {
                        Toast.makeText(ProductInfoActivity.this, "没有更多", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing field is only logged, so the screen keeps its
                    // layout defaults.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure only shows a toast, and tel and priceDouble stay unset.
                Toast.makeText(ProductInfoActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", pidString);
                map.put("uid", String.valueOf(userInfo.getUserId()));
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

}
