/*
 * Shows a list of shops loaded page by page from a server, filtered by a category id and by the
 * device's location. onCreateView binds the views and calls initMap, whose listener stores the
 * first good location fix, shows the address, stops locating and calls initData for the first
 * page. initData posts offset, colid and the coordinates, and the response goes to
 * initListViewData, which either replaces or extends shopList and then advances offset.
 * Pull-to-refresh resets offset, while load-more keeps it. The category button calls reColData,
 * and initCol shows the categories in a dialog grid. Picking one sets colid, resets offset and
 * reloads.
 */
package com.selmelio.Fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.selmelio.Activity.ShopInfoActivity;
import com.selmelio.Adapter.ColAdapter;
import com.selmelio.Adapter.ShopAdapter;
import com.selmelio.App;
import com.selmelio.Model.Col;
import com.selmelio.Model.Shop;
import com.selmelio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopFragment extends Fragment{
    private TextView title;
    private TextView method;
    private Button fenleiBtn;
    private MaterialRefreshLayout materialRefreshLayout;
    private ListView listView;
    private ShopAdapter shopAdapter;
    /**
     * Count of shops already shown. It is sent as the paging offset, and 0 means the next response
     * replaces the list instead of extending it.
     */
    private int offset=0;
    /**
     * "0" is also the id of the first grid entry built in initCol, so choosing that entry sends
     * the same colid as the first load.
     */
    private String colid = "0";
    /**
     * The list is replaced rather than cleared on a fresh page, so an adapter is built over each
     * new instance. The item-click handler reads whichever instance is current.
     */
    private List<Shop> shopList = new ArrayList<Shop>();
    private GridView colListView;
    private List<Col> colList = new ArrayList<Col>();
    private View colView;
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Null until mLocationListener gets a fix with error code 0. It is then sent with every shop
     * request.
     */
    private Double latitude;
    private Double longitude;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop,container,false);
        title = (TextView) view.findViewById(R.id.title);
        title.setText("商家");
        fenleiBtn=(Button) view.findViewById(R.id.letBtn);
        method=(TextView) view.findViewById(R.id.method);
        materialRefreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.refresh);
        listView = (ListView) view.findViewById(R.id.shop_list_view);

        fenleiBtn.setText("分类");

        shopList = new ArrayList<Shop>();

        // No shop request is made here. The first page is requested from mLocationListener once
        // locating succeeds.
        initMap();
        initEvent();
        return view;
    }

    private void initEvent(){
        fenleiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reColData();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes shopList directly, which holds only because each adapter is
                // built over the current shopList instance.
                Shop shop = shopList.get(position);

                ShopInfoActivity.actionStart(getActivity(),shop.getId());
            }
        });
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // With offset 0 the response handler builds a new list and adapter instead of
                // appending.
                offset=0;
                initData();
            }
            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Offset is kept, so the request asks for shops after those already shown.
                initData();
            }
        });
    }

    /**
     * Queues a POST for shops at the current offset, colid and location. A "success" state hands
     * the items to initListViewData, and any other state shows a toast, also emptying the list
     * when offset is 0.
     */
    private void initData(){
        //取应用的volley请求队列
        RequestQueue mQueue = App.queue(getActivity());
        //请求连接
        String url = "http://takeout-api.example/api/getShopList";
        //创建一个请求
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The fragment can be detached before the response arrives, and the toasts
                        // and getContext below need an attached activity.
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            JSONObject reJSON = new JSONObject(response);

                            if(reJSON.getString("state").equals("success")){
                                JSONArray shopArray = reJSON.getJSONArray("shop_item");
                                initListViewData(shopArray);
                            }else if(offset == 0){
                                shopList = new ArrayList<Shop>();
                                shopAdapter = new ShopAdapter(
                                        getContext(), R.layout.shop_item, shopList);

                                listView.setAdapter(shopAdapter);
                                Toast.makeText(getActivity(), "没有数据", Toast.LENGTH_LONG).show();
                            }else{
                                Toast.makeText(getActivity(), "没有数据", Toast.LENGTH_LONG).show();
                            }

                            // A JSON or network error stops the indicators in its own handler.
                            materialRefreshLayout.finishRefresh();
                            // One handler serves the first load, pull-to-refresh and load-more, so
                            // both indicators are stopped whichever one started it.
                            materialRefreshLayout.finishRefreshLoadMore();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            materialRefreshLayout.finishRefresh();
                            materialRefreshLayout.finishRefreshLoadMore();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_LONG).show();
                        materialRefreshLayout.finishRefresh();
                        materialRefreshLayout.finishRefreshLoadMore();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // 提交参数
                map.put("offset", String.valueOf(offset));
                // Offset goes as a decimal string. For example, after a first page of 10 shops the
                // next load-more sends "10".
                map.put("colid", colid);
                map.put("latitude", String.valueOf(latitude));
                map.put("longitude", String.valueOf(longitude));

                return map;
            }
        };

        mQueue.add(stringRequest);
    }

    /**
     * At offset 0 builds a new list and adapter, otherwise appends and notifies the existing
     * adapter. Offset then grows by the item count: 0 with 10 items gives 10, and a load-more of 7
     * gives 17.
     */
    public void initListViewData(JSONArray shopArray){

        try {
            if(offset==0)
                shopList = new ArrayList<Shop>();
            for(int i=0;i<shopArray.length();i++){
                JSONObject shopItem = shopArray.getJSONObject(i);
                Shop shop = new Shop(shopItem);
                shopList.add(shop);
            }
            //写list
            if(offset==0) {
                shopAdapter = new ShopAdapter(
                        getContext(), R.layout.shop_item, shopList);

                listView.setAdapter(shopAdapter);
            }else{
                // Relies on shopAdapter having been built by an earlier offset-0 call over this
                // same shopList.
                shopAdapter.notifyDataSetChanged();
            }
            // An exception while parsing skips this step, so offset stays the same and the same
            // page is asked for again.
            offset+=shopArray.length();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a GET for the category list and passes a "success" array to initCol, which opens the
     * picker. No refresh indicators are involved.
     */
    public void reColData(){
        //取应用的volley请求队列
        RequestQueue mQueue = App.queue(getActivity());
        //请求连接
        String url = "http://takeout-api.example/api/getCols";
        //创建一个请求
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            JSONObject reJSON = new JSONObject(response);

                            if(reJSON.getString("state").equals("success")){
                                // Categories are read from the key "shop_item", the same key the
                                // shop list uses.
                                JSONArray colArray = reJSON.getJSONArray("shop_item");
                                initCol(colArray);
                            }else{
                                Toast.makeText(getActivity(), "没有数据", Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_LONG).show();
                    }
                }
        );

        mQueue.add(stringRequest);
    }

    /**
     * Opens a dialog whose window content is set to the grid layout and fills the grid with a
     * leading entry of id "0" and one entry per JSON item. A tap applies that category and reloads
     * from the first page.
     */
    public void initCol(JSONArray colArray){
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        colView = inflater.inflate(R.layout.fragment_col,null);
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        // The window content is set only after show(), because showing an AlertDialog installs its
        // own layout, which would replace an earlier setContentView.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.fragment_col);

        // The grid is looked up in the dialog's window, not in colView.
        colListView = (GridView) window.findViewById(R.id.gridView);

        colList = new ArrayList<Col>();

        try {
            // This entry's id matches colid's initial "0", so picking it gives the same request as
            // the first load.
            Col col = new Col("0","全部");
            colList.add(col);
            for(int i=0;i<colArray.length();i++){
                JSONObject colItem = colArray.getJSONObject(i);
                colList.add(new Col(colItem));
            }
            ColAdapter colAdapter = new ColAdapter(
                    getActivity(), R.layout.col_item, colList);

            colListView.setAdapter(colAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        colListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid position 0 is the "0" entry, and position i above 0 is JSON item i-1,
                // because colList was built in that order.
                Col col = colList.get(position);
                colid = col.getId();
                // Resetting offset makes the next response replace the shown shops with the first
                // page of the chosen category.
                offset=0;
                fenleiBtn.setText(col.getName());
                initData();
                // Each tap on the button builds a new dialog, so this one is dismissed.
                alertDialog.dismiss();
            }
        });

    }

    @Override
    public void onResume(){
        super.onResume();

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Covers the case where no fix with error code 0 ever arrived. After such a fix the
        // listener has already stopped locating.
        mLocationClient.stopLocation();
    }

    /**
     * Creates the location client with the application context, registers mLocationListener,
     * selects high-accuracy mode and starts locating. Results arrive in the listener.
     */
    protected void initMap(){
        //声明mLocationClient对象
        mLocationClient = new AMapLocationClient(getActivity().getApplicationContext());
        //声明定位回调监听器
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }
    //声明定位回调监听器
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                // Error code 0 is treated as success. Any other code is only logged, and
                // stopLocation is not called on that path.
                if (amapLocation.getErrorCode() == 0) {
                    //可在其中解析amapLocation获取相应内容。
                    latitude = amapLocation.getLatitude();
                    longitude = amapLocation.getLongitude();
                    // Drops the first nine characters before display. An address shorter than nine
                    // characters is shown whole.
                    final String address = amapLocation.getAddress().length() < 9 ? amapLocation.getAddress() : amapLocation.getAddress().substring(9);
                    method.setText(address);
                    method.setTextSize(16);
                    // Stopping after the first good fix means initData runs once from here, and
                    // later requests reuse these coordinates.
                    mLocationClient.stopLocation();

                    // Offset is still 0 at this point, so the first page builds a new list and
                    // adapter.
                    initData();
                }else {
                    //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息。
                    Log.e("AmapError","location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
        }
    };
}
