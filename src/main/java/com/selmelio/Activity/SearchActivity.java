/*
 * Keyword shop search. The search button trims the input and, when it is not empty, posts it to
 * the search endpoint. A "success" reply rebuilds shopList and a new adapter from shop_item, and
 * "nothing" clears the list and detaches the adapter. Tapping a row opens ShopInfoActivity with
 * that shop's id. Each search replaces the previous results; there is no paging.
 */
package com.selmelio.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selmelio.Adapter.SearchShopAdapter;
import com.selmelio.App;
import com.selmelio.Model.SearchShop;
import com.selmelio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {
    private EditText searchInput;
    private ListView listView;
    /**
     * Set by the search button and read later in getParams, so the request carries the keyword
     * from the latest click.
     */
    private String keyword;
    /**
     * Replaced rather than cleared for each result. It is always the list the current adapter
     * wraps, so click positions index it directly.
     */
    private List<SearchShop> shopList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        ImageButton backBtn = (ImageButton) findViewById(R.id.letBtn);
        searchInput = (EditText) findViewById(R.id.search_input);
        Button searchBtn = (Button) findViewById(R.id.search_btn);
        listView = (ListView) findViewById(R.id.search_list_view);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyword = searchInput.getText().toString().trim();
                // Input that is only spaces trims to empty and is rejected here, and no request is
                // sent.
                if (keyword.equals("")) {
                    Toast.makeText(SearchActivity.this, "请输入关键字", Toast.LENGTH_SHORT).show();
                } else {
                    initData();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchShop shop = shopList.get(position);
                ShopInfoActivity.actionStart(SearchActivity.this, shop.getId());
            }
        });
    }

    private void initData() {
        RequestQueue mQueue = App.queue(this);
        String url = "http://meal-server.example/api/v2/search";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject reJSON = new JSONObject(s);
                    String state = reJSON.getString("state");
                    if (state.equals("success")) {
                        initListViewData(reJSON.getJSONArray("shop_item"));
                    } else if (state.equals("nothing")) {
                        // Detaching the adapter empties the view, and the new empty list keeps
                        // shopList in step with what is shown.
                        shopList = new ArrayList<>();
                        listView.setAdapter(null);
                        Toast.makeText(SearchActivity.this, "没有数据", Toast.LENGTH_LONG).show();
                    } else {
                        // For any other state, the previous results stay on screen.
                        Toast.makeText(SearchActivity.this, "获取失败", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network errors also leave the previous results in place.
                Toast.makeText(SearchActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("keyword", keyword);
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    public void initListViewData(JSONArray shopArray) {
        try {
            // Results are never merged: every call starts a new list and installs a new adapter
            // over it.
            shopList = new ArrayList<>();
            for (int i = 0; i < shopArray.length(); i++) {
                shopList.add(new SearchShop(shopArray.getJSONObject(i)));
            }
            listView.setAdapter(new SearchShopAdapter(SearchActivity.this, R.layout.search_shop_item, shopList));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }
}
