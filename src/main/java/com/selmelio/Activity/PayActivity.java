/*
 * Payment screen. It shows the order passed in by actionStart, sends a pay request through the
 * WeChat SDK's IWXAPI, and gets the outcome back in onResp. After a successful payment, payOrder
 * confirms it with the server and opens PayOrderSuccessActivity for a result. That result, or
 * "FAIL" on back, cancel or an SDK error, goes into the data_return extra through back, and then
 * the screen closes. The order number is also written to the "order" preferences file.
 */
package com.selmelio.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付：通过微信支付订单，结果以 data_return ("SUCCESS"/"FAIL") 交回调用者
 */
public class PayActivity extends AppCompatActivity implements IWXAPIEventHandler {

    /**
     * Used both to create and register the IWXAPI and as the appId of every PayReq.
     */
    public static final String APP_ID = "YOUR_WX_APP_ID";

    private IWXAPI api;
    private String orderNumber;
    /**
     * Defaults to 0 when the extra is missing. It is shown on screen and forwarded to the success
     * screen; payOrder does not send it to the server.
     */
    private double totalPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        Intent intent = getIntent();
        orderNumber = intent.getStringExtra("orderNumber");
        totalPrice = intent.getDoubleExtra("totalPrice", 0);

        //保存订单号
        SharedPreferences.Editor edit = getSharedPreferences("order", MODE_PRIVATE).edit();
        edit.putString("orderNumber", orderNumber);
        edit.commit();

        ImageButton backBtn = (ImageButton) findViewById(R.id.letBtn);
        TextView title = (TextView) findViewById(R.id.title);
        TextView nameTxt = (TextView) findViewById(R.id.pay_product_name);
        TextView desTxt = (TextView) findViewById(R.id.pay_product_des);
        TextView numberTxt = (TextView) findViewById(R.id.pay_order_number);
        TextView priceTxt = (TextView) findViewById(R.id.pay_total_price);
        Button payBtn = (Button) findViewById(R.id.pay_btn);

        title.setText("支付");
        nameTxt.setText(intent.getStringExtra("productName"));
        desTxt.setText(intent.getStringExtra("productDes"));
        numberTxt.setText(orderNumber);
        // This is plain double concatenation, so 12.5 shows as "￥ 12.5" and 12 shows as "￥ 12.0".
        priceTxt.setText("￥ " + totalPrice);

        api = WXAPIFactory.createWXAPI(this, APP_ID);
        api.registerApp(APP_ID);
        // Lets the SDK inspect the launching intent and, if it carries an SDK message, call onReq
        // or onResp on this activity.
        api.handleIntent(getIntent(), this);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back("FAIL");
            }
        });

        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayReq req = new PayReq();
                req.appId = APP_ID;
                req.partnerId = "1900000109";
                // The order number is sent as the prepay id.
                req.prepayId = orderNumber;
                // nonceStr is the nanoTime reading as decimal text. timeStamp is whole seconds
                // from currentTimeMillis; for example, 1234567 ms becomes "1234".
                req.nonceStr = String.valueOf(System.nanoTime());
                req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
                req.packageValue = "Sign=WXPay";
                req.sign = "sign";
                api.sendReq(req);
            }
        });
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other type are ignored and the screen stays open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Only ERR_OK goes on to confirm with the server. Any other code, such as a user
            // cancel, shows a toast and closes with "FAIL".
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                payOrder();
            } else {
                Toast.makeText(this, "支付未完成", Toast.LENGTH_LONG).show();
                back("FAIL");
            }
        }
    }

    /**
     * 通知服务器订单已支付
     */
    private void payOrder() {
        RequestQueue mQueue = App.queue(this);
        String url = "http://shop.example/api/payOrder";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject reJSON = new JSONObject(s);
                    // On "success" this screen does not finish; it waits for
                    // PayOrderSuccessActivity to return, so that screen's data_return decides what
                    // is reported. Any other state, a JSON error or a network error leaves this
                    // screen open.
                    if (reJSON.getString("state").equals("success")) {
                        Intent intent = new Intent(PayActivity.this, PayOrderSuccessActivity.class);
                        intent.putExtra("orderNumber", orderNumber);
                        // Sent as a String extra, unlike the double this screen itself received.
                        intent.putExtra("totalPrice", String.valueOf(totalPrice));
                        intent.putExtra("from", "pay");
                        startActivityForResult(intent, 1);
                    } else {
                        Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(PayActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("order_number", orderNumber);
                // The user id comes from a new User, read at the moment Volley builds the body.
                map.put("uid", String.valueOf(new User(PayActivity.this).getUserId()));
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the startActivityForResult call in payOrder. A null result intent
        // is reported as "FAIL".
        if (requestCode == 1) {
            back(data == null ? "FAIL" : data.getStringExtra("data_return"));
        }
    }

    @Override
    public void onBackPressed() {
        // System back reports "FAIL" through the same path as the toolbar back button, instead of
        // closing without a result.
        back("FAIL");
    }

    /**
     * 把支付结果交回调用者并关闭
     */
    private void back(String returnData) {
        Intent intent = new Intent();
        intent.putExtra("data_return", returnData);
        // Result code 1 is used for every outcome, so the caller must read data_return to tell
        // success from failure.
        setResult(1, intent);
        finish();
    }

    public static void actionStart(Context context, String orderNumber, String productName, String productDes, double totalPrice) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("orderNumber", orderNumber);
        intent.putExtra("productName", productName);
        intent.putExtra("productDes", productDes);
        intent.putExtra("totalPrice", totalPrice);
        context.startActivity(intent);
    }
}
