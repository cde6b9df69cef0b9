/*
 * Shows the dishes of a single order. actionStart puts the order number into the intent, and
 * onCreate reads it back along with the stored user, wires the back button and calls initData.
 * initData posts the user id and order number through the app-wide Volley queue. On a "success"
 * reply, the response listener sets the title and total price, then hands the dishes array to
 * initListViewData, which builds DisheInfo objects and binds a fresh DishesInfoAdapter to the
 * list. Volley delivers the listeners on the main thread, so they can touch the views directly.
 */
package com.selmelio.Activity;

import android.content.Context;
import android.content.Intent;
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
import com.selmelio.Adapter.DishesInfoAdapter;
import com.selmelio.App;
import com.selmelio.Model.DisheInfo;
import com.selmelio.Model.User;
import com.selmelio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfoDishesActivity extends AppCompatActivity {
    /**
     * initListViewData replaces this list on every successful load, and the adapter it creates
     * holds that new list.
     */
    private List<DisheInfo> orderList = new ArrayList<>();
    private User userInfo;
    private String orderNumber;
    private ListView listView;
    private DishesInfoAdapter dishesInfoAdapter;
    private TextView sumPriceTxt;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info_dishes);

        // The getUserId value of this user is sent as user_id in the request.
        userInfo = new User(this);

        // Set by actionStart, read once here and later sent as order_number.
        orderNumber = getIntent().getStringExtra("orderNumber");

        ImageButton backBtn = (ImageButton) findViewById(R.id.letBtn);
        title = (TextView) findViewById(R.id.title);
        listView = (ListView) findViewById(R.id.dishe_info_lv);
        sumPriceTxt = (TextView) findViewById(R.id.sumprice_orderinfo);

        // Heading shown until a successful reply replaces it with the order's title.
        title.setText("查看菜单");

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must run after the views are looked up, because the response listener writes to title,
        // sumPriceTxt and listView.
        initData();
    }

    private void initData() {
        String url = "http://shop.example/api/v2/getDishesInfo";
        // Captured in a final local so the anonymous getParams override can read it.
        final String userID = String.valueOf(userInfo.getUserId());


        RequestQueue mQueue = App.queue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    final JSONObject reJSON = new JSONObject(s);
                    // getString throws JSONException when state is absent; the catch below then
                    // prints it and leaves the screen as it was.
                    String state = reJSON.getString("state");
                    // Only "success" fills the screen; "nothing" shows a toast, and any other
                    // state does nothing visible.
                    if (state.equals("success")) {
                        JSONArray orderList = reJSON.getJSONArray("dishes");
                        String mTitle = reJSON.getString("title");
                        String mSumPrice = reJSON.getString("sumprice");
                        // The server's text is shown unchanged after the currency sign, so "25.50"
                        // appears as "￥ 25.50".
                        sumPriceTxt.setText("￥ " + mSumPrice);
                        title.setText(mTitle);
                        initListViewData(orderList);
                    } else if (state.equals("nothing")) {
                        Toast.makeText(OrderInfoDishesActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Reached on transport failures and HTTP error statuses; the placeholder title and
                // empty list stay in place.
                Toast.makeText(OrderInfoDishesActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map as the POST body.
                Map<String, String> map = new HashMap<>();
                map.put("user_id", userID);
                map.put("order_number", orderNumber);
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    public void initListViewData(JSONArray orderArray) {
        try {
            // A fresh list on each call, so a repeated load does not append to earlier entries.
            orderList = new ArrayList<>();
            for (int i = 0; i < orderArray.length(); i++) {
                JSONObject productItem = orderArray.getJSONObject(i);
                // Each element must be a JSON object; if one is not, the exception ends the loop
                // and no adapter is set.
                DisheInfo dishe = new DisheInfo(productItem);
                orderList.add(dishe);
            }
            dishesInfoAdapter = new DishesInfoAdapter(OrderInfoDishesActivity.this, R.layout.order_dishes_info_item, orderList);
            listView.setAdapter(dishesInfoAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opening the screen through this method ensures the orderNumber extra that onCreate reads is
     * present.
     */
    public static void actionStart(Context context, String orderNumber) {
        Intent intent = new Intent(context, OrderInfoDishesActivity.class);
        intent.putExtra("orderNumber", orderNumber);
        context.startActivity(intent);
    }
}
