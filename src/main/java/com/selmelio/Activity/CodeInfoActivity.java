/*
 * Shows the redemption codes for one order. actionStart passes the order number and price, and
 * onCreate sets up a list with a header and an initially empty adapter. It then calls
 * checkOrderNumber, which posts the order number, price and user id. When the server answers with
 * restate "success", the validity date, product picture and order number are filled in, and
 * initListViewData rebuilds the list from the "code" array. Any other restate leaves the screen
 * unchanged.
 */
package com.selmelio.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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

public class CodeInfoActivity extends AppCompatActivity {

    private SimpleDraweeView pic;

    private String orderNumber,
                   sumPrice;

    private User userInfo;

    private ListView listView;

    private CodeAdapter codeAdapter;

    /**
     * Starts empty so the list can be attached before the server responds; initListViewData later
     * replaces it.
     */
    private List<Code> codeList = new ArrayList<Code>();

    private TextView orderTitle, youxiaoqi, orderNumberTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_info);

        userInfo = new User(this);

        Intent intent = getIntent();
        orderNumber = intent.getStringExtra("number");
        sumPrice = intent.getStringExtra("price");

        listView = (ListView)findViewById(R.id.order_code_list);
        codeAdapter = new CodeAdapter(CodeInfoActivity.this, R.layout.code_item, codeList);
        View headerView = getLayoutInflater().inflate(R.layout.code_header, null);
        // The header is added before setAdapter, which the ListView requires on older platform
        // versions.
        listView.addHeaderView(headerView);
        listView.setAdapter(codeAdapter);

        orderNumberTxt = (TextView)findViewById(R.id.orderNumberTxt);
        pic = (SimpleDraweeView)findViewById(R.id.order_pic);
        orderTitle = (TextView)findViewById(R.id.order_title);
        youxiaoqi = (TextView)findViewById(R.id.youxiaoqi_order);

        ImageButton backBtn = (ImageButton)findViewById(R.id.letBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CodeInfoActivity.this.finish();
            }
        });


        TextView title = (TextView)findViewById(R.id.title);
        title.setText("兑换码");
        // Loads the data as soon as the views are bound.
        checkOrderNumber(orderNumber, sumPrice);
    }

    public static void actionStart(Context context, String number, String price) {
        Intent intent = new Intent(context, CodeInfoActivity.class);
        intent.putExtra("number", number);
        intent.putExtra("price", price);
        context.startActivity(intent);
    }

    /**
     * Sends the order number and price given by the caller; these are the same values onCreate
     * took from the intent.
     */
    public void checkOrderNumber(final String orderNumber, final String sumprice) {
        RequestQueue mQueue = App.queue(CodeInfoActivity.this);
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
                        Date d = null;
                        try {
                            d = sdf1.parse(deadline);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String formatDeadline = d == null ? deadline : sdf2.format(d);
                        youxiaoqi.setText("有效期：" + formatDeadline);

                        // Any image URI string the server returns is handed straight to the drawee
                        // view, which loads it.
                        String product_pic = reJSON.getString("product_pic");
                        Uri uri = Uri.parse(product_pic);
                        pic.setImageURI(uri);

                        orderNumberTxt.setText("订单编号："+orderNumber);

                        // A missing "code" key throws JSONException, which is caught below, so the
                        // list stays as it was while the fields above are already updated.
                        JSONArray codeArray = reJSON.getJSONArray("code");
                        initListViewData(codeArray);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(CodeInfoActivity.this, "网络错误：", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("order_number", orderNumber);
                map.put("sumprice", sumprice);
                map.put("uid", String.valueOf(userInfo.getUserId()));
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    /**
     * Builds one Code per element in array order and sets a new adapter, so the list shows exactly
     * this array's codes. An empty array gives an empty list under the header.
     */
    public void initListViewData(JSONArray codeArray)
    {
        try
        {
            codeList = new ArrayList<Code>();
            for (int i = 0; i < codeArray.length(); i++)
            {
                JSONObject code_json = codeArray.getJSONObject(i);
                Code code = new Code(code_json);
                codeList.add(code);
            }
            CodeAdapter codeAdapter = new CodeAdapter(CodeInfoActivity.this, R.layout.code_item, codeList);
            listView.setAdapter(codeAdapter);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
