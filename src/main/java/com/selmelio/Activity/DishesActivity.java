/*
 * Lets a user pick quantities of a shop's dishes, keeps a running total and places an order.
 * initData POSTs the shop ID, and initListViewData fills disheList and binds a DishesAdapter.
 * Quantity changes arrive as local broadcasts that carry a list position and a count;
 * LocalReceiver writes the count into the matching Dishe, then recomputes sumPrice and the total
 * label. Before an order, checkList is rebuilt from the dishes whose count is above zero. toOrder
 * sends that list as Gson JSON along with the user, the shop and the total, and on success opens
 * PayActivity with the returned order number.
 */
package com.selmelio.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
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
import com.google.gson.Gson;
import com.selmelio.Adapter.DishesAdapter;
import com.selmelio.App;
import com.selmelio.Model.Dishe;
import com.selmelio.Model.User;
import com.selmelio.R;
import com.selmelio.Util.MMAlert;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DishesActivity extends AppCompatActivity {

    private IntentFilter intentFilter;
    private LocalReceiver localReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private String shopID;
    /**
     * Number of dishes loaded so far. initListViewData treats 0 as "start a fresh list" and
     * advances it by each batch size.
     */
    private int offset = 0;
    private ListView listView;
    private TextView sumPriceTxt;

    private User userInfo;

    private DishesAdapter dishesAdapter;
    /**
     * Indexed by the position carried in broadcasts, so the positions sent must follow this list's
     * order.
     */
    private List<Dishe> disheList = new ArrayList<Dishe>();
    /**
     * Holds only dishes whose count is above zero. It is rebuilt before each order or preview and
     * is serialized by toOrder.
     */
    private List<Dishe> checkList = new ArrayList<Dishe>();
    private final Gson gson = new Gson();

    /**
     * Sum of price times count over disheList, recomputed by LocalReceiver. It starts at zero, so
     * the total reads 0 until the first quantity change.
     */
    BigDecimal sumPrice = new BigDecimal(0);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        shopID = intent.getStringExtra("shopid");

        // Listens for the action that the quantity broadcasts use. This registration is paired
        // with unregisterReceiver in onDestroy, so the manager stops holding the receiver once the
        // screen is destroyed.
        localBroadcastManager = LocalBroadcastManager.getInstance(DishesActivity.this);
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.selmelio.LOCAL_BROADCAST");
        localReceiver = new LocalReceiver();
        localBroadcastManager.registerReceiver(localReceiver,intentFilter);

        // Used to check login before ordering and to supply the user ID in the order request.
        userInfo = new User(this);
        setContentView(R.layout.activity_dishes);
        TextView title = (TextView) findViewById(R.id.title);
        ImageButton backBtn = (ImageButton) findViewById(R.id.letBtn);
        sumPriceTxt = (TextView) findViewById(R.id.sumprice_txt_dishes);
        ImageButton pingLunBtn = (ImageButton) findViewById(R.id.rightBtn);
        pingLunBtn.setImageResource(R.mipmap.speech);
        pingLunBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toPingLun();
            }
        });
        listView = (ListView) findViewById(R.id.dishe_lv);
        Button goOrder = (Button) findViewById(R.id.goOrder_btn_dishes);

        goOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toOrder();
            }
        });


        title.setText("选购");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A View keeps one click listener, so this one replaces the listener set above and is the
        // one that runs. It requires login, collects the dishes with counts above zero, and orders
        // only when at least one is chosen; with none chosen it does nothing.
        goOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userInfo.isLogin()){
                    checkList = new ArrayList<Dishe>();
                    for (int i = 0; i < disheList.size(); i++) {
                        Dishe disheitem = disheList.get(i);
                        int tmpNum = disheitem.getNum();
                        if (tmpNum > 0){
                            checkList.add(disheitem);
                        }
                    }
                    if (checkList.size() > 0){
                        toOrder();
                    }
                }else {
                    // When not logged in, the login screen opens instead of an order being placed.
                    LoginActivity.actionStart(DishesActivity.this);
                }

            }
        });
        // Tapping the total shows the current selection and total in a dialog. The dialog's
        // confirm handler rebuilds checkList again and repeats the same login and non-empty checks
        // before ordering.
        sumPriceTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkList = new ArrayList<Dishe>();
                for (int i = 0; i < disheList.size(); i++) {
                    Dishe disheitem = disheList.get(i);
                    int tmpNum = disheitem.getNum();
                    if (tmpNum > 0){
                        checkList.add(disheitem);
                    }
                }
                // The total is passed as doubleValue text. For example, 2 × 12.5 plus 1 × 8 is
                // shown as 33.0.
                MMAlert.showDisheList(DishesActivity.this, "点餐", checkList, String.valueOf( sumPrice.doubleValue()), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (userInfo.isLogin()){
                                    checkList = new ArrayList<Dishe>();
                                    for (int i = 0; i < disheList.size(); i++) {
                                        Dishe disheitem = disheList.get(i);
                                        int tmpNum = disheitem.getNum();
                                        if (tmpNum > 0){
                                            checkList.add(disheitem);
                                        }
                                    }
                                    if (checkList.size() > 0){
                                        toOrder();
                                    }
                                }else {
                                    LoginActivity.actionStart(DishesActivity.this);
                                }
                            }
                        });
            }
        });

        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        localBroadcastManager.unregisterReceiver(localReceiver);
    }

    private void toPingLun(){
        // The type "dishes" makes CommentsActivity load shop reviews, sending shopID as shop_id.
        CommentsActivity.actionStart(DishesActivity.this,"dishes",shopID);
    }
    private void toOrder(){
        // Serialized at this call, so the dishes sent are those in checkList now, while sumPrice
        // is read only later, when getParams runs.
        final String strJSON = gson.toJson(checkList);
        RequestQueue mQueue = App.queue(this);
        String url = "http://food-orders.example/api/v2/addOrderForDishes";
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject reJSON = new JSONObject(s);
                            if (reJSON.getString("state").equals("success")) {
                                String orderNumber = reJSON.getString("order_number");
                                // Passes the order number from the reply, plus the total as a
                                // double.
                                PayActivity.actionStart(DishesActivity.this,orderNumber,"点餐","点餐",sumPrice.doubleValue());
                            }else {
                                // Any state other than "success" gets a generic error toast; a
                                // reply that is not JSON only prints a stack trace.
                                Toast.makeText(DishesActivity.this,"错误", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(DishesActivity.this,"网络错误", Toast.LENGTH_SHORT).show();
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("user_id",String.valueOf(userInfo.getUserId()));
                map.put("shop_id",shopID);
                // Uses BigDecimal's toString, not the doubleValue text used on screen and for
                // PayActivity.
                map.put("sumprice",String.valueOf(sumPrice));
                map.put("dishes",strJSON);
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    private void initData(){
        RequestQueue mQueue = App.queue(this);
        String url = "http://food-orders.example/api/v2/getDishes";
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject reJSON = new JSONObject(s);
                            String state = reJSON.getString("state");
                            // Only "success" fills the list and only "nothing" shows a toast; any
                            // other state is ignored silently.
                            if (state.equals("success")) {
                                JSONArray dishesList = reJSON.getJSONArray("dishes_item");
                                initListViewData(dishesList);
                            }else if (state.equals("nothing")){
                                Toast.makeText(DishesActivity.this,"没有数据", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(DishesActivity.this,"网络错误", Toast.LENGTH_SHORT).show();
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("shop_id",shopID);
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    public void initListViewData(JSONArray dishesArray){
        try {
            // An offset of 0 marks a first load, so a new list replaces the old one, and the
            // receiver and the order checks then read the new list.
            if (offset == 0){
                disheList = new ArrayList<Dishe>();
            }
            for (int i = 0; i < dishesArray.length(); i++) {
                JSONObject disheItem = dishesArray.getJSONObject(i);
                Dishe dishe = new Dishe(disheItem);
                disheList.add(dishe);
            }
            dishesAdapter = new DishesAdapter(DishesActivity.this,R.layout.dishes_item,disheList);

            listView.setAdapter(dishesAdapter);
            // Example: a first batch of 10 selects row 0 and sets offset to 10. A next batch of 5
            // appends to give 15 rows, selects row 10, scrolls, and sets offset to 15.
            listView.setSelection(offset);
            if (offset>0){
                listView.smoothScrollByOffset(offset);
            }
            // Advanced only after the adapter is set, so an exception earlier in the method leaves
            // offset unchanged.
            offset += dishesArray.length();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The shop ID feeds the dishes query, the order request and the comments screen.
     */
    public static void actionStart(Context context,String shopID){
        Intent intent = new Intent(context,DishesActivity.class);
        intent.putExtra("shopid",shopID);
        context.startActivity(intent);
    }

    /**
     * Applies one quantity change, then recomputes the whole total from every dish instead of
     * adjusting by a difference. The total therefore always equals the sum of price × count,
     * however many changes arrive.
     */
    private class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing position defaults to 0. An index outside disheList throws, and so does a
            // missing or non-numeric num in Integer.valueOf.
            int position = intent.getIntExtra("position",0);
            String num = intent.getStringExtra("num");
            Dishe dishe = disheList.get(position);
            dishe.setNum(Integer.valueOf(num));
            BigDecimal tempSumPrice = new BigDecimal(0);
            for (int i = 0; i < disheList.size(); i++) {
                Dishe disheitem = disheList.get(i);
                // The count goes through its text form into a BigDecimal, so multiplying and
                // adding happen in BigDecimal rather than double. For example, a price of 12.5 and
                // a count of 2 give 25.0.
                BigDecimal mNum = new BigDecimal(String.valueOf(disheitem.getNum()));
                BigDecimal mPrice = new BigDecimal(disheitem.getPrice());
                BigDecimal mSumPrice = mPrice.multiply(mNum);
                tempSumPrice = tempSumPrice.add(mSumPrice);
            }
            sumPrice = tempSumPrice;
            // The label shows the doubleValue form of the total, for example 33.0.
            sumPriceTxt.setText("￥ "+String.valueOf(sumPrice.doubleValue()));
        }
    }
}
