/*
 * Lists the user's orders for a single state. actionStart passes a state id, and onCreate maps it
 * to a screen title, binds an adapter over the empty list and calls initData. initData posts the
 * user id and state through the app-wide Volley queue. A "success" reply passes its item array to
 * initListViewData, which builds Order objects and binds a new adapter. A "nothing" reply, any
 * other state and any network error each show a long toast instead. The offset field decides
 * whether initListViewData rebuilds the list or appends to it.
 */
package com.selmelio.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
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
import com.selmelio.Adapter.OrderAdapter;
import com.selmelio.App;
import com.selmelio.Model.Order;
import com.selmelio.Model.User;
import com.selmelio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends AppCompatActivity {
    private User userInfo;
    /**
     * Holds the stateID extra; it picks the title and is also sent as the state request parameter.
     */
    private String mState;
    private ListView listView;
    /**
     * Zero makes initListViewData start from an empty list; any other value makes it append to the
     * orders already held.
     */
    private int offset = 0;
    private List<Order> orderList = new ArrayList<>();
    private OrderAdapter orderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);

        mState = getIntent().getStringExtra("stateID");
        userInfo = new User(this);
        ImageButton backbtn = (ImageButton) findViewById(R.id.letBtn);
        TextView title = (TextView) findViewById(R.id.title);
        String titleStr;
        // A switch on a String throws NullPointerException when the extra is missing, so the
        // activity must be started with a stateID extra, as actionStart supplies.
        switch (mState) {
            case "0":
                titleStr = "待付款";
                break;
            case "1":
                titleStr = "待使用";
                break;
            case "2":
                titleStr = "待评价";
                break;
            case "3":
                titleStr = "退款/售后";
                break;
            // Any id other than "0" to "2", such as "5", gets the same heading as "3".
            default:
                titleStr = "退款/售后";
                break;
        }
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText(titleStr);
        listView = (ListView) findViewById(R.id.order_list);
        // Binding the still-empty list gives the ListView an adapter before the reply arrives.
        orderAdapter = new OrderAdapter(OrderListActivity.this, R.layout.order_item, orderList);
        listView.setAdapter(orderAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Order order = orderList.get(position);
            }
        });

        // Runs after mState and listView are set, since the request parameters and the response
        // listener use them.
        initData();
    }

    private void initData() {
        RequestQueue mQueue = App.queue(this);
        String url = "http://shop.example/api/getOrderList";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    final JSONObject reJSON = new JSONObject(s);
                    // A missing state key throws JSONException, which is printed in the catch and
                    // shows no toast.
                    String state = reJSON.getString("state");
                    if (state.equals("success")) {
                        JSONArray orderList = reJSON.getJSONArray("item");
                        initListViewData(orderList);
                    } else if (state.equals("nothing")) {
                        Toast.makeText(OrderListActivity.this, "没有数据", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(OrderListActivity.this, "获取失败", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(OrderListActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // String.valueOf turns the getUserId result into form text; getParams is read when
                // Volley builds the request body.
                map.put("uid", String.valueOf(userInfo.getUserId()));
                map.put("state", mState);
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    public void initListViewData(JSONArray orderArray) {
        try {
            // With offset at 0, as on the first load, the old list is dropped so results do not
            // pile up.
            if (offset == 0) {
                orderList = new ArrayList<>();
            }
            // Each element must be a JSON object; a failure stops the loop, and the list keeps
            // only the orders added before it.
            for (int i = 0; i < orderArray.length(); i++) {
                JSONObject productItem = orderArray.getJSONObject(i);
                Order order = new Order(productItem);
                orderList.add(order);
            }
            // Binds a new adapter over the current list after each load; the orderAdapter field
            // created in onCreate is left as it was.
            OrderAdapter orderAdapter = new OrderAdapter(OrderListActivity.this, R.layout.order_item, orderList);
            listView.setAdapter(orderAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opening the screen through this method supplies the stateID extra that onCreate switches on.
     */
    public static void actionStart(Context context, String stateID) {
        Intent intent = new Intent(context, OrderListActivity.class);
        intent.putExtra("stateID", stateID);
        context.startActivity(intent);
    }
}
