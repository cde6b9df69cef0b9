/*
 * Wallet screen that loads the user's balance and its log from the server and offers a withdrawal
 * button. onCreate binds the views and requests the data only for a logged-in user; otherwise it
 * opens the login screen and loads nothing, since initData is called only from onCreate. A
 * successful response stores the balance in coinVal and in the User record through setCoin.
 * CoinReqActivity later checks its amounts against that stored balance.
 */
package com.selmelio.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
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
import com.selmelio.App;
import com.selmelio.Model.User;
import com.selmelio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoinActivity extends AppCompatActivity
{

    private TextView coinTxt;

    /**
     * Starts as the empty literal and is replaced by the server's value; the withdrawal button
     * checks it to tell whether a balance has arrived.
     */
    private String coinVal = "";

    private User userInfo;

    private ListView listView;

    private Button tixianBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin);

        ImageButton backBtn = (ImageButton)findViewById(R.id.letBtn);
        TextView title = (TextView)findViewById(R.id.title);
        coinTxt = (TextView)findViewById(R.id.coinVal);
        tixianBtn = (Button)findViewById(R.id.tixian_btn);
        listView = (ListView)findViewById(R.id.listview_coin);

        tixianBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until a successful response has replaced coinVal, so a withdrawal
                // cannot start before the balance CoinReqActivity depends on has been saved.
                if (coinVal != "") {
                    CoinReqActivity.actionStart(CoinActivity.this);
                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoinActivity.this.finish();
            }
        });
        title.setText("钱包");

        userInfo = new User(this);
        if (userInfo.isLogin()) {
            initData();
        } else {
            LoginActivity.actionStart(this);
        }
    }

    private void initData() {
        RequestQueue mQueue = App.queue(CoinActivity.this);
        String url = "http://shop.example/api/getCoin";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject reJSON = new JSONObject(s);
                    String state = reJSON.getString("state");
                    if (state.equals("success")) {
                        coinVal = reJSON.getString("coin");
                        // Saves the balance in the user record so CoinReqActivity can compare
                        // requested amounts against it.
                        userInfo.setCoin(coinVal);

                        coinTxt.setText("￥" + coinVal);

                        // getString turns any value into text, so the list is skipped only when
                        // the server sends an empty string. The next line then requires an actual
                        // array.
                        if (! reJSON.getString("logitem").equals("")) {
                            JSONArray coinLog = reJSON.getJSONArray("logitem");
                            List<String> list = new ArrayList<String>();
                            for (int i=0; i<coinLog.length(); i++) {
                                JSONObject ts = coinLog.getJSONObject(i);
                                // Shows only each entry's "Log" text, one row per entry in server
                                // order.
                                list.add(ts.getString("Log"));
                            }

                            String[] array = list.toArray(new String[list.size()]);
                            ArrayAdapter<String> st_array = new ArrayAdapter<String>(CoinActivity.this,
                                    android.R.layout.simple_list_item_1, array);
                            listView.setAdapter(st_array);
                        }

                    } else if (state.equals("nothing")) {
                        Toast.makeText(CoinActivity.this, "没有数据", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(CoinActivity.this, "获取失败", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(CoinActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", String.valueOf(userInfo.getUserId()));
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, CoinActivity.class);
        context.startActivity(intent);
    }
}
