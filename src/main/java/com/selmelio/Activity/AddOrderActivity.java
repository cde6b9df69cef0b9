/*
 * Shows an order form for one product and sends the order to the server, then hands the result to
 * a payment screen. actionStart packs the id, name, price and shop into the intent that onCreate
 * reads. onCreate sets num to 1 and sumPrice before initView runs, because initView displays both.
 * The plus and minus listeners keep sumPrice equal to unit price times num, and submit posts those
 * values. A successful response opens PayActivity for result, and onActivityResult closes the
 * screen once payment reports success and the "order" preferences are cleared.
 */
package com.selmelio.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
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

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the quantity and running total as mutable fields shared by the click listeners and the
 * request body.
 */
public class AddOrderActivity extends AppCompatActivity {

    private TextView title,
                     nameTxt,
                     priceTxt,
                     sumPriceTxt,
                     telTxt,
                     numTxt;
    private Button subBtn,
                   delBtn,
                   addBtn;
    private ImageButton backBtn;
    private String productid,
                   productName,
                   shopName;
    private int num;
    /**
     * Total shown and sent as "sumprice"; it is kept as a BigDecimal so repeated recalculation
     * does not pick up binary rounding noise.
     */
    private BigDecimal sumPrice;
    private Double productPrice;
    private User userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_order);

        Intent intent = getIntent();

        productid = intent.getStringExtra("productid");
        productName = intent.getStringExtra("productName");
        // Falls back to 0 when the extra is absent, so the totals then show zero.
        productPrice = intent.getDoubleExtra("productPrice", 0);
        shopName = intent.getStringExtra("productShop");
        num = 1;
        // Double.toString gives BigDecimal the short decimal text instead of the double's full
        // binary expansion; num is widened, so 1 becomes "1.0". For a price of 12.5 this gives
        // 12.5 × 1.0 = 12.50, with scale 1 + 1 = 2.
        BigDecimal bigDePrice = new BigDecimal(Double.toString(productPrice));
        BigDecimal bigDenum = new BigDecimal(Double.toString(num));
        sumPrice = bigDePrice.multiply(bigDenum);
        userInfo = new User(this);

        initView();
        initEvent();
    }

    private void initView() {
        title = (TextView)findViewById(R.id.title);
        backBtn = (ImageButton)findViewById(R.id.letBtn);
        nameTxt = (TextView)findViewById(R.id.name_txt);
        priceTxt = (TextView)findViewById(R.id.price_txt);
        sumPriceTxt = (TextView)findViewById(R.id.sumprice_txt);
        telTxt = (TextView)findViewById(R.id.tel_txt);
        subBtn = (Button)findViewById(R.id.submit_order_btn);
        delBtn = (Button)findViewById(R.id.delBtn);
        addBtn = (Button)findViewById(R.id.addBtn);
        numTxt = (TextView)findViewById(R.id.numTxt);

        nameTxt.setText(productName);
        // Multiplies by num, which is still 1 here, so this shows the unit price with one extra
        // decimal place, for example 12.5 shown as "12.50".
        BigDecimal bigDePrice = new BigDecimal(Double.toString(productPrice));
        BigDecimal bigDenum = new BigDecimal(Double.toString(num));
        BigDecimal bigPrice = bigDePrice.multiply(bigDenum);
        priceTxt.setText(String.valueOf(bigPrice));
        sumPriceTxt.setText(String.valueOf(sumPrice));
        telTxt.setText(userInfo.getUserTel());
        title.setText("订单详情");
        numTxt.setText(String.valueOf(num));
    }
    private void initEvent() {
        subBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a logged-in user can submit, since the request sends the user id. Otherwise
                // the login screen opens and nothing is sent.
                if (userInfo.isLogin()) {
                    submit();
                } else {
                    LoginActivity.actionStart(AddOrderActivity.this);
                }
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddOrderActivity.this.finish();
            }
        });
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recomputes the total from the unit price on every press rather than adding to
                // it. For a price of 12.5 and num 3 this is 12.5 × 3.0 = 37.50.
                num ++ ;
                BigDecimal bigDePrice = new BigDecimal(Double.toString(productPrice));
                BigDecimal bigDenum = new BigDecimal(Double.toString(num));
                sumPrice = bigDePrice.multiply(bigDenum);
                sumPriceTxt.setText(String.valueOf(sumPrice));
                numTxt.setText(String.valueOf(num));
            }
        });
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the quantity at 1 or more; a press at 1 is ignored.
                if (num > 1) {
                    num -- ;
                    BigDecimal bigDePrice = new BigDecimal(Double.toString(productPrice));
                    BigDecimal bigDenum = new BigDecimal(Double.toString(num));
                    sumPrice = bigDePrice.multiply(bigDenum);
                    sumPriceTxt.setText(String.valueOf(sumPrice));
                    numTxt.setText(String.valueOf(num));
                }
            }
        });
    }
    /**
     * Posts the order and shows a cancelable progress dialog. Every response and error path
     * dismisses the dialog.
     */
    private void submit() {
        RequestQueue mQueue = App.queue(AddOrderActivity.this);
        String url = "http://shop.example/api/addOrder";
        final ProgressDialog progressDialog = new ProgressDialog(AddOrderActivity.this);
        progressDialog.setTitle("订单");
        progressDialog.setMessage("正在生成订单...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject reJSON = new JSONObject(s);
                    String state = reJSON.getString("state");
                    // "success" carries order_number, which is passed to PayActivity with the
                    // total as a double. The shop name goes in productName and the product name in
                    // productDes. "nothing" shows a retry toast, while any other state or
                    // unparsable body only dismisses the dialog.
                    if (state.equals("success")) {
                        Intent intent = new Intent(AddOrderActivity.this, PayActivity.class);
                        intent.putExtra("orderNumber", reJSON.getString("order_number"));
                        intent.putExtra("productName", shopName);
                        intent.putExtra("productDes", productName);
                        intent.putExtra("totalPrice", sumPrice.doubleValue());
                        progressDialog.dismiss();
                        // Request code 1 is the case onActivityResult handles.
                        startActivityForResult(intent, 1);
                    } else if (state.equals("nothing")) {
                        progressDialog.dismiss();
                        Toast.makeText(AddOrderActivity.this, "网络错误，请重新下单", Toast.LENGTH_LONG).show();
                    } else {
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                Toast.makeText(AddOrderActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("product_id", productid);
                map.put("uid", String.valueOf(userInfo.getUserId()));
                map.put("num", String.valueOf(num));
                map.put("sumprice", String.valueOf(sumPrice));
                map.put("os", "android");
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    public static void actionStart(Context context, String productid, String productName, Double productPrice, String productShop) {
        Intent intent = new Intent(context, AddOrderActivity.class);

        intent.putExtra("productid", productid);
        intent.putExtra("productName", productName);
        intent.putExtra("productPrice", productPrice);
        intent.putExtra("productShop", productShop);

        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled. It acts when PayActivity returns "SUCCESS" in
        // "data_return" and the stored orderNumber passes the check. It then clears the "order"
        // preferences with a synchronous commit and finishes only if that write succeeds.
        switch (requestCode) {
            case 1:
                String returnData = data.getStringExtra("data_return");
                Log.d("CODE", returnData);
                if (returnData.equals("SUCCESS")) {
                    SharedPreferences pref = getSharedPreferences("order", MODE_PRIVATE);
                    if (pref.getString("orderNumber", "") != "") {
                        SharedPreferences.Editor edit = pref.edit();
                        edit.clear();
                        if (edit.commit()) {
                            finish();
                        }
                    }
                }
                break;
            default:
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
