/*
 * Shows the redemption codes of a paid order. On creation it shows a loading dialog, sets up a
 * list with a header and posts the order number and user id to the order-info endpoint. A
 * successful reply fills the validity date, the product picture, the order number and the code
 * list, and sets returnData to SUCCESS. Every handled reply and error path dismisses the dialog.
 * The close button and the back key both finish with result code 1 and returnData under the key
 * data_return.
 */
package com.selmelio.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.selmelio.Adapter.CodeAdapter;
import com.selmelio.App;
import com.selmelio.Model.Code;
import com.selmelio.Model.User;
import com.selmelio.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayOrderSuccessActivity extends AppCompatActivity {
    private String orderNumber;
    private String totalPrice;
    private String from;
    private  TextView youxiaoqi;

    private ListView listView;
    private SimpleDraweeView pic;
    private TextView orderTitle;
    /**
     * Reported to the caller under data_return when the screen closes. It stays FAIL unless a
     * reply with restate success parses up to and including the code array.
     */
    private String returnData="FAIL";
    private User userInfo;
    private CodeAdapter codeAdapter;
    /**
     * Backs the adapter created in onCreate. initListViewData points this field at a fresh list
     * and binds a new adapter to it instead of filling this one.
     */
    private List<Code> codeList=new ArrayList<Code>();
    ProgressDialog progressDialog;
    private TextView orderNumberTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_order_success);
        userInfo =new User(PayOrderSuccessActivity.this);
        orderNumber=getIntent().getStringExtra("orderNumber");
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("订单");
        progressDialog.setMessage("正在加载...");
        progressDialog.setCancelable(true);
        // Shown before the request is queued and dismissed in each branch of checkOrderNumber's
        // listeners. It is cancelable, so the user can close it if no reply arrives.
        progressDialog.show();
        listView = (ListView) findViewById(R.id.order_success_list);
        this.codeAdapter = new CodeAdapter(PayOrderSuccessActivity.this, R.layout.code_item, codeList);
        // The header is inflated without a parent and added before the first setAdapter call,
        // which older ListView versions require, so it sits above the code rows.
        View headerView = getLayoutInflater().inflate(R.layout.code_header, null);
        this.listView.addHeaderView(headerView);
        this.listView.setAdapter(this.codeAdapter);
        orderNumberTxt=(TextView)findViewById(R.id.orderNumberTxt);
        pic=(SimpleDraweeView)findViewById(R.id.order_pic);
        orderTitle=(TextView)findViewById(R.id.order_title);
        youxiaoqi =(TextView)findViewById(R.id.youxiaoqi_order);
        ImageButton backBtn=(ImageButton)findViewById(R.id.letBtn);
        backBtn.setImageResource(R.mipmap.close);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.putExtra("data_return",returnData);
                // Result code 1 is used for both outcomes, so the caller must read data_return to
                // tell SUCCESS from FAIL.
                setResult(1,intent);
                finish();
            }
        });
        TextView title=(TextView) findViewById(R.id.title);
        title.setText("兑换码");
        // Loading starts last, after every view the reply writes to has been bound.
        checkOrderNumber(orderNumber);
    }

    /**
     * Packs the extras under the keys onCreate reads, with the order number under orderNumber.
     */
    public  static void actionStart(Context context,String orderNumber,String totalPrice,String from){
        Intent intent=new Intent(context,PayOrderSuccessActivity.class);
        intent.putExtra("orderNumber",orderNumber);
        intent.putExtra("totalPrice",totalPrice);
        intent.putExtra("from",from);
        context.startActivity(intent);
    }

    /**
     * Posts order_number and uid as form fields. Volley delivers the reply on the main thread, so
     * the listeners update views directly. The reply must hold restate, and on success also
     * deadline, product_pic and the code array. A missing field raises JSONException, which only
     * dismisses the dialog.
     */
    public void checkOrderNumber(final String orderNumber){
        RequestQueue mQueue = App.queue(PayOrderSuccessActivity.this);
        String url = "http://shop.example/api/getOrderInfo";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject reJSON = new JSONObject(s);
                    String restate = reJSON.getString("restate");
                    if (restate.equals("success")) {
                        String deadline = reJSON.getString("deadline");
                        String pat1 = "yyyy-MM-dd HH:mm:ss";
                        String pat2 = "yyyy年MM月dd日";

                        SimpleDateFormat sdf1 = new SimpleDateFormat(pat1);
                        SimpleDateFormat sdf2 = new SimpleDateFormat(pat2);

                        // d stays null when deadline does not match the full date-time pattern,
                        // and the raw string is shown instead.
                        Date d = null;
                        try {
                            d = sdf1.parse(deadline);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A deadline in yyyy-MM-dd HH:mm:ss form loses its time part and is
                        // rewritten with year, month and day markers. Any other text passes
                        // through unchanged.
                        String formatDeadline = d == null ? deadline : sdf2.format(d);
                        youxiaoqi.setText("有效期："+formatDeadline);
                        String product_pic=reJSON.getString("product_pic");
                        Uri uri=Uri.parse(product_pic);
                        pic.setImageURI(uri);
                        orderNumberTxt.setText("订单编号："+orderNumber);
                        JSONArray codeArray=reJSON.getJSONArray("code");
                        initListViewData(codeArray);
                        // Set only after the code array has been read, so a reply without it
                        // leaves FAIL. Errors inside initListViewData are caught there and do not
                        // prevent this.
                        returnData="SUCCESS";
                        progressDialog.dismiss();
                    } else {
                        // Any restate other than success closes the dialog silently and leaves the
                        // list empty under its header.
                        progressDialog.dismiss();
                    }

                } catch (JSONException e) {
                    Log.d("SS","啥");
                    progressDialog.dismiss();
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or HTTP failures end loading with a toast, and returnData stays FAIL.
                progressDialog.dismiss();
                Toast.makeText(PayOrderSuccessActivity.this, "网络错误", Toast.LENGTH_LONG).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("order_number", orderNumber);
                map.put("uid", String.valueOf(userInfo.getUserId()));
                return map;
            }
        };
        mQueue.add(stringRequest);
    }
    /**
     * Builds one Code per array element, in order, and only then swaps a new adapter onto the
     * list. An empty array gives an empty list under the header. A bad element stops the loop
     * before any adapter is set, so the items parsed before it are not shown either.
     */
    public void initListViewData(JSONArray codeArray){
        try {
            codeList = new ArrayList<Code>();
            for (int i = 0; i < codeArray.length(); i++) {
                JSONObject codeItem = codeArray.getJSONObject(i);
                Code code = new Code(codeItem);
                codeList.add(code);
            }
            CodeAdapter codeAdapter = new CodeAdapter(PayOrderSuccessActivity.this, R.layout.code_item, codeList);
            listView.setAdapter(codeAdapter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent=new Intent();
        intent.putExtra("data_return",returnData);
        setResult(1,intent);
        finish();
    }
}
