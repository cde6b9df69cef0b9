/*
 * Lists the signed-in user's favourite products and opens one on tap. onCreateView wires the
 * list's click handler and then calls initData, which POSTs the user id to url on the shared
 * Volley queue. When the reply's state is "success" it goes to show, which rebuilds the list and
 * its adapter, and a tap calls open with the row position. A subclass can override show, open and
 * url to list another kind of favourite through the same request and error handling.
 */
package com.selmelio.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selmelio.Activity.ProductInfoActivity;
import com.selmelio.Adapter.ProductAdapter;
import com.selmelio.App;
import com.selmelio.Model.Product;
import com.selmelio.Model.User;
import com.selmelio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏的商品；FavShopFragment 换成商家的地址、列表和详情
 */
public class FavProductFragment extends Fragment {
    /**
     * Set in onCreateView before the request is queued, so show can reach it when the reply
     * arrives.
     */
    protected ListView listView;
    /**
     * Protected so a subclass constructor can replace it; initData reads it only after
     * construction.
     */
    protected String url = "http://shop.example/api/getFavProduct";
    /**
     * Replaced as a whole by show. open indexes it by list position, so it must hold the same rows
     * the adapter shows.
     */
    private List<Product> productList = new ArrayList<Product>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fav_list, container, false);
        listView = (ListView) view.findViewById(R.id.fav_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(position);
            }
        });
        // Runs on each view creation, so coming back to the fragment fetches the list again.
        initData();
        return view;
    }

    private void initData() {
        // Read once and captured as final so getParams, which Volley calls later, can send it.
        final String uid = String.valueOf(new User(getActivity()).getUserId());
        RequestQueue mQueue = App.queue(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The reply can arrive after the fragment has left its activity. With no activity
                // there is no context for a toast or an adapter, so the reply is dropped.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject reJSON = new JSONObject(s);
                    // A missing "state" key throws JSONException and lands in the catch below, so
                    // nothing is shown.
                    if (reJSON.getString("state").equals("success")) {
                        show(reJSON);
                    } else {
                        Toast.makeText(getActivity(), "没有数据", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged; the list keeps whatever adapter it had.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // Sent as a form field in the POST body.
                map.put("uid", uid);
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    protected void show(JSONObject reJSON) throws JSONException {
        JSONArray productArray = reJSON.getJSONArray("product_item");
        // A fresh list, so a repeat load replaces the rows rather than appending to them.
        productList = new ArrayList<Product>();
        for (int i = 0; i < productArray.length(); i++) {
            productList.add(new Product(productArray.getJSONObject(i)));
        }
        // For example, a reply with two entries under "product_item" yields two rows, and tapping
        // row 1 makes open use productList.get(1).
        listView.setAdapter(new ProductAdapter(getActivity(), R.layout.product_item, productList));
    }

    protected void open(int position) {
        ProductInfoActivity.actionStart(getActivity(), productList.get(position).getId());
    }
}
