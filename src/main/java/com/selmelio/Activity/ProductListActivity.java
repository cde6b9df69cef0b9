/*
 * Paged product list for one category. The type, latitude and longitude extras are posted together
 * with an offset. Each "success" page of product_item objects either starts a fresh list (offset
 * 0) or is appended to the current one. Pull-to-refresh resets offset to 0 before fetching, while
 * load-more keeps the current offset. The offset grows by the number of items received, and
 * tapping a row opens ProductInfoActivity for that product.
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
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.selmelio.Adapter.ProductAdapter;
import com.selmelio.App;
import com.selmelio.Model.Product;
import com.selmelio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListActivity extends AppCompatActivity {
    private String type, latitude, longitude;
    private ListView listView;
    private List<Product> productList = new ArrayList<>();
    private MaterialRefreshLayout materialRefreshLayout;
    /**
     * Number of products already shown. It is sent as the start of the next page, and a value of 0
     * marks the first page.
     */
    private int offset = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);

        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        latitude = intent.getStringExtra("latitude");
        longitude = intent.getStringExtra("longitude");

        ImageButton backBtn = (ImageButton) findViewById(R.id.letBtn);
        TextView title = (TextView) findViewById(R.id.title);
        String titleStr;
        // The type extra must not be null, because a switch on a null String throws
        // NullPointerException. "1" to "3" get named titles and any other value gets 其他.
        switch (type) {
            case "1":
                titleStr = "餐饮";
                break;
            case "2":
                titleStr = "酒店";
                break;
            case "3":
                titleStr = "娱乐";
                break;
            default:
                titleStr = "其他";
                break;
        }
        title.setText(titleStr);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.product_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes productList directly. This works because the adapter is
                // built over this same list object.
                Product product = productList.get(position);
                ProductInfoActivity.actionStart(ProductListActivity.this, product.getId());
            }
        });

        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Resetting offset first makes initListViewData replace the list and adapter
                // instead of appending to them.
                offset = 0;
                initData();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                initData();
            }
        });

        initData();
    }

    private void initData() {
        RequestQueue mQueue = App.queue(this);
        String url = "http://meal-server.example/api/v2/getProductList";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject reJSON = new JSONObject(s);
                    String state = reJSON.getString("state");
                    if (state.equals("success")) {
                        initListViewData(reJSON.getJSONArray("product_item"));
                    } else if (state.equals("nothing")) {
                        // At offset 0 an empty result means the category has nothing, so the user
                        // sees a toast. At a later offset it only means the end was reached, so no
                        // toast is shown.
                        if (offset == 0) Toast.makeText(ProductListActivity.this, "没有数据", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(ProductListActivity.this, "获取失败", Toast.LENGTH_LONG).show();
                    }
                    // Both are called because the same handler serves refresh and load-more, and
                    // either indicator may be running.
                    materialRefreshLayout.finishRefresh();
                    materialRefreshLayout.finishRefreshLoadMore();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(ProductListActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                materialRefreshLayout.finishRefresh();
                materialRefreshLayout.finishRefreshLoadMore();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("type", type);
                map.put("latitude", latitude);
                map.put("longitude", longitude);
                // Read when Volley builds the body, so it carries the offset as it stands at that
                // moment.
                map.put("offset", String.valueOf(offset));
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    public void initListViewData(JSONArray productArray) {
        try {
            // The first page gets a new list so that refreshed results do not pile up behind the
            // old ones.
            if (offset == 0) {
                productList = new ArrayList<>();
            }
            for (int i = 0; i < productArray.length(); i++) {
                productList.add(new Product(productArray.getJSONObject(i)));
            }
            if (offset == 0) {
                // A new adapter is attached only for the first page. Later pages are appended to
                // the list the adapter already wraps, and the adapter is just notified.
                listView.setAdapter(new ProductAdapter(ProductListActivity.this, R.layout.product_item, productList));
            } else {
                ((ProductAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
            // For example, a first page of 10 items sets offset to 10; the next load-more sends
            // offset=10, and 5 more items raise it to 15.
            offset = offset + productArray.length();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void actionStart(Context context, String type, String latitude, String longitude) {
        Intent intent = new Intent(context, ProductListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        context.startActivity(intent);
    }
}
