/*
 * Lets a user give an ordered product a rating of one to five stars and a written text, then posts
 * both to the server. actionStart puts the product id and order number into the Intent. onCreate
 * reads them back and wires the back button, the five star images and the submit button. The
 * submit handler calls subPingjia only after the rating and the text pass their checks. The star
 * handlers, the submit handler and subPingjia share rateVal and con as fields, not as arguments.
 */
package com.selmelio.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selmelio.App;
import com.selmelio.Model.User;
import com.selmelio.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ToPingjiaActivity extends AppCompatActivity {

    private User userInfo;
    /**
     * productId and orderNumber come from the launching Intent. con is filled only when submit is
     * pressed, and getParams in subPingjia reads it from there.
     */
    private String productId, con, orderNumber;
    private TextView content;
    private Button subBtn;
    /**
     * Starts at 0 and stays there until a star is tapped. The submit handler treats 0 as "no
     * rating", so nothing is sent without a rating. Star taps set it to a value from 1 to 5.
     */
    private int rateVal=0;
    private ImageView rate1, rate2, rate3, rate4, rate5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_pingjia);
        userInfo = new User(ToPingjiaActivity.this);
        Intent intent = getIntent();
        // getStringExtra returns null when a key is absent. actionStart always sets both keys.
        productId = intent.getStringExtra("productid");
        orderNumber = intent.getStringExtra("orderNumber");
        ((TextView) findViewById(R.id.title)).setText("评价订单");
        ImageButton back = (ImageButton) findViewById(R.id.letBtn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without sending anything. Any rating or text entered so far is
                // dropped.
                finish();
            }
        });
        content = (TextView) findViewById(R.id.con_pingjia);
        subBtn = (Button) findViewById(R.id.save_pingj_btn);
        rate1 = (ImageView) findViewById(R.id.rate_1_pingjia);
        rate2 = (ImageView) findViewById(R.id.rate_2_pingjia);
        rate3 = (ImageView) findViewById(R.id.rate_3_pingjia);
        rate4 = (ImageView) findViewById(R.id.rate_4_pingjia);
        rate5 = (ImageView) findViewById(R.id.rate_5_pingjia);
        subBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rating is checked before the text, so with neither filled in only the rating
                // toast shows. Whitespace-only text passes TextUtils.isEmpty and is submitted as
                // it is.
                if (rateVal > 0) {
                    con = content.getText().toString();
                    if (!TextUtils.isEmpty(con)) {
                        subPingjia();
                    } else {
                        Toast.makeText(ToPingjiaActivity.this, "亲，写个评价吧", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ToPingjiaActivity.this, "亲，评个分吧", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Each star handler rewrites all five images, not just its own, so tapping a lower star
        // after a higher one clears the stars above it. For example, tapping star 4 after star 5
        // puts rate5 back to the empty image and changes rateVal from 5 to 4.
        rate5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rate1.setImageResource(R.mipmap.stared);
                rate2.setImageResource(R.mipmap.stared);
                rate3.setImageResource(R.mipmap.stared);
                rate4.setImageResource(R.mipmap.stared);
                rate5.setImageResource(R.mipmap.stared);
                rateVal = 5;
            }
        });
        rate4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rate1.setImageResource(R.mipmap.stared);
                rate2.setImageResource(R.mipmap.stared);
                rate3.setImageResource(R.mipmap.stared);
                rate4.setImageResource(R.mipmap.stared);
                rate5.setImageResource(R.mipmap.star);
                rateVal = 4;
            }
        });
        rate3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rate1.setImageResource(R.mipmap.stared);
                rate2.setImageResource(R.mipmap.stared);
                rate3.setImageResource(R.mipmap.stared);
                rate4.setImageResource(R.mipmap.star);
                rate5.setImageResource(R.mipmap.star);
                rateVal = 3;
            }
        });
        rate2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rate1.setImageResource(R.mipmap.stared);
                rate2.setImageResource(R.mipmap.stared);
                rate3.setImageResource(R.mipmap.star);
                rate4.setImageResource(R.mipmap.star);
                rate5.setImageResource(R.mipmap.star);
                rateVal = 2;
            }
        });
        rate1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rate1.setImageResource(R.mipmap.stared);
                rate2.setImageResource(R.mipmap.star);
                rate3.setImageResource(R.mipmap.star);
                rate4.setImageResource(R.mipmap.star);
                rate5.setImageResource(R.mipmap.star);
                rateVal = 1;
            }
        });
    }

    /**
     * Posts the review as form fields through the app's one RequestQueue. Volley
     * delivers both callbacks on the main thread, so the Toast calls and finish() run there.
     */
    private void subPingjia() {
        //取应用的RequestQueue对象
        RequestQueue mQueue = App.queue(ToPingjiaActivity.this);
        //服务器api地址
        String url = "http://api.example/api/addComment";
        //实例化StringRequest对象
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject json = new JSONObject(s);
                            // Only a state of exactly "success" closes the screen. Any other value
                            // keeps the form open so the user can try again. getString throws
                            // JSONException when the key is missing, and that case goes to the
                            // catch below.
                            if (json.getString("state").equals("success")) {
                                Toast.makeText(ToPingjiaActivity.this, "评价成功", Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                Toast.makeText(ToPingjiaActivity.this, "评价失败", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON, or has no state key, is only logged. The
                            // user sees no toast and the screen stays open.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Volley routes transport failures and non-2xx status codes here. The form
                        // keeps its input for another attempt.
                        Toast.makeText(ToPingjiaActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                    }
                }) {
            //在这里设置需要post的参数
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The values are read from the fields when Volley calls getParams, not copied when
                // subPingjia ran. rateVal goes out as its decimal text, so 4 is sent as "4".
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", String.valueOf(userInfo.getUserId()));
                params.put("product_id", productId);
                params.put("content", con);
                params.put("rate", String.valueOf(rateVal));
                params.put("order_number", orderNumber);
                params.put("os", "android");
                params.put("v", "1.0.3");
                return params;
            }
        };
        //将StringRequest对象添加进RequestQueue请求队列
        mQueue.add(stringRequest);
    }

    //启动本Activity
    public static void actionStart(Context context, String pid, String orderNumber) {
        // These keys must match the ones onCreate reads; a mismatch leaves productId or
        // orderNumber null.
        Intent intent = new Intent(context, ToPingjiaActivity.class);
        intent.putExtra("productid", pid);
        intent.putExtra("orderNumber", orderNumber);
        context.startActivity(intent);
    }
}
