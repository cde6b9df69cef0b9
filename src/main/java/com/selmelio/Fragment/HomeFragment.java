/*
 * Builds the home screen: a header of four category buttons above a pull-to-refresh list of shops,
 * plus a looping image banner. On startup it shows a progress dialog and requests a device
 * location through the AMap client. Once a fix arrives, the address goes into the title and
 * initData posts offset, latitude and longitude to the home endpoint with Volley. The first
 * successful reply fills the banner, and each successful reply appends shops to the list and
 * advances offset by the number received. Pull-to-refresh and title taps reset offset to 0 so the
 * list is rebuilt, while category buttons and list rows open other activities with the stored
 * coordinates or a shop id.
 */
package com.selmelio.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lightsky.infiniteindicator.InfiniteIndicator;
import cn.lightsky.infiniteindicator.page.OnPageClickListener;
import cn.lightsky.infiniteindicator.page.Page;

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
import com.facebook.drawee.view.SimpleDraweeView;
import com.selmelio.Activity.ProductListActivity;
import com.selmelio.Activity.SearchActivity;
import com.selmelio.Activity.ShopInfoActivity;
import com.selmelio.Adapter.ShopAdapter;
import com.selmelio.App;
import com.selmelio.Model.Shop;
import com.selmelio.R;
import com.selmelio.Util.UILoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the banner's page listeners so the indicator can report page changes and clicks here;
 * those callbacks below are empty.
 */
public class HomeFragment extends Fragment implements ViewPager.OnPageChangeListener, OnPageClickListener {
    /**
     * Counts the shops already loaded. It is sent as the paging offset and reset to 0 whenever the
     * list must be rebuilt from the first page.
     */
    private int offset = 0;
    private SimpleDraweeView bannerPic;
    private TextView title;
    /**
     * Backs shopAdapter and item clicks. It is replaced with a new list when offset is 0 and
     * appended to otherwise.
     */
    private List<Shop> shopList = new ArrayList<>();
    /**
     * Stays null until the first successful reply, which is the only time the banner is built.
     */
    private JSONArray bannerList;
    private ListView listView;
    private ShopAdapter shopAdapter;
    private MaterialRefreshLayout materialRefreshLayout;
    private ImageButton canyinBtn;
    private ImageButton jiudianBtn;
    private ImageButton yuleBtn;
    private ImageButton otherBtn;
    private InfiniteIndicator mDefaultIndicator;
    private ArrayList<Page> pageViews;
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    private ProgressDialog progressDialog  = null;
    /**
     * Null until the first successful location fix; String.valueOf turns a null into the text
     * "null" wherever these values are sent.
     */
    private Double latitude;
    private Double longitude;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header is inflated with no parent and then attached through addHeaderView, so it
        // scrolls with the list and takes list position 0.
        LayoutInflater lif = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_home,container,false);
        View headerView = lif.inflate(R.layout.home_list_header,null,false);
        canyinBtn  = (ImageButton) headerView.findViewById(R.id.list_header_canyin);
        jiudianBtn = (ImageButton) headerView.findViewById(R.id.list_header_jiudian);
        yuleBtn = (ImageButton) headerView.findViewById(R.id.list_header_yule);
        otherBtn = (ImageButton) headerView.findViewById(R.id.list_header_other);
        title = (TextView) view.findViewById(R.id.title);
        listView = (ListView)view.findViewById(R.id.list_view);
        materialRefreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.refresh);

        // Every response and error branch in initData dismisses this dialog. It is cancelable, so
        // back can still close it when location fails and initData is never called.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle("霸王餐");
        progressDialog.setMessage("加载中...");
        progressDialog.setCancelable(true);
        progressDialog.show();

        title.setText("正在定位");
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                title.setText("重新定位中");
                // Resetting offset makes the initData call that follows the new fix replace the
                // list instead of appending to it.
                offset = 0;
                mLocationClient.startLocation();
            }
        });

        listView.addHeaderView(headerView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the list header
                if (position < 1) {
                    return;
                }
                // Subtracting 1 maps a list position past the header to a shopList index; for
                // example, position 3 opens the shop at index 2.
                Shop s = shopList.get(position - 1);
                ShopInfoActivity.actionStart(getActivity(),s.getId());
            }
        });

        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // A pull-down refresh restarts from the first page with the last known
                // coordinates, while load-more keeps offset so the next page is appended.
                offset = 0;
                initData();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                initData();
            }
        });

        mDefaultIndicator = (InfiniteIndicator) view.findViewById(R.id.indicator_default_circle);
        // The indicator loads page images through UILoader and calls this fragment's page-change
        // callbacks.
        mDefaultIndicator.setImageLoader(new UILoader());
        mDefaultIndicator.setPosition(InfiniteIndicator.IndicatorPosition.Center_Bottom);
        mDefaultIndicator.setOnPageChangeListener(this);

        //searchTip的点击事件
        TextView searchTip = (TextView) view.findViewById(R.id.searhTipView);
        searchTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.actionStart(getActivity());
            }
        });

        // Location is requested only after every view the listener touches exists, because the
        // listener writes the title and then calls initData.
        initMap();
        return view;
    }

    protected void initMap(){
        mLocationClient = new AMapLocationClient(getActivity().getApplicationContext());
        mLocationClient.setLocationListener(mLocationListener);

        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        mLocationClient.setLocationOption(mLocationOption);
        // High-accuracy mode is set before startLocation so the first request uses it; the client
        // is stopped again after a good fix and in onDestroy.
        mLocationClient.startLocation();
    }

    /**
     * Handles each fix. Error code 0 counts as success; any other code is only logged, which
     * leaves the title text and the progress dialog as they were.
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {

            if (aMapLocation != null) {

                if (aMapLocation.getErrorCode() == 0) {
                    latitude = aMapLocation.getLatitude();//获取纬度
                    longitude = aMapLocation.getLongitude();//获取经度
                    // Addresses of nine or more characters lose their first nine, so a
                    // 20-character address shows its last 11; shorter ones are shown whole.
                    String address = aMapLocation.getAddress().length() < 9 ? aMapLocation.getAddress() : aMapLocation.getAddress().substring(9);
                    title.setText(address);
                    title.setTextSize(16);
                    // Stopping after the first good fix means initData runs once per location
                    // request rather than on every update; a title tap starts a new request.
                    mLocationClient.stopLocation();
                    HomeFragment.this.initData();
                } else {
                    //定位失败
                    Log.e("AmapError", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());

                }
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // the location arrives later, so it is read when a button is clicked
        canyinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button passes its category code, "1" to "4" in header order. Before the
                // first fix, both coordinates go out as the text "null".
                ProductListActivity.actionStart(getActivity(),"1",String.valueOf(latitude),String.valueOf(longitude));
            }
        });

        jiudianBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductListActivity.actionStart(getActivity(),"2",String.valueOf(latitude),String.valueOf(longitude));
            }
        });

        yuleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductListActivity.actionStart(getActivity(),"3",String.valueOf(latitude),String.valueOf(longitude));
            }
        });

        otherBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductListActivity.actionStart(getActivity(),"4",String.valueOf(latitude),String.valueOf(longitude));
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void initData() {
        // The request queue is obtained from App; each call to initData adds one POST to it.
        RequestQueue mQueue = App.queue(getActivity());

        String url = "http://meal-server.example/api/v2/getHome";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject reJSON = new JSONObject(s);
                            String state = reJSON.getString("state");

                            if (state.equals("success")) {
                                // The banner is filled only on the first successful reply; later
                                // refreshes and pages leave it as it is.
                                if (bannerList==null){
                                    bannerList = reJSON.getJSONArray("banner");
                                    initBanner(bannerList);
                                }

                                // This local variable shadows the shopList field; it holds the raw
                                // JSON page that initListViewData turns into Shop objects.
                                JSONArray shopList = reJSON.getJSONArray("product_item");
                                initListViewData(shopList);
                            } else if (state.equals("nothing")) {

                            }

                            progressDialog.dismiss();
                            materialRefreshLayout.finishRefresh();
                            materialRefreshLayout.finishRefreshLoadMore();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            materialRefreshLayout.finishRefresh();
                            materialRefreshLayout.finishRefreshLoadMore();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.dismiss();
                        // The fragment may be detached by the time the error arrives, so the toast
                        // is shown only while an activity is present.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_LONG).show();
                        }
                        materialRefreshLayout.finishRefresh();
                        materialRefreshLayout.finishRefreshLoadMore();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // Volley calls getParams when it builds the request body, so offset and the
                // coordinates are read at send time rather than when initData was called.
                map.put("offset", String.valueOf(offset));

                map.put("latitude", String.valueOf(latitude));
                map.put("longitude", String.valueOf(longitude));
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    public void initBanner(JSONArray banner) {
        // Builds one Page per banner entry from its title and pic fields, with this fragment as
        // the click listener. An entry missing either field throws inside the loop, so the catch
        // is reached before addPages and the indicator gets no pages.
        pageViews = new ArrayList<Page>();

        try {
            for (int i = 0; i < banner.length(); i++) {
                JSONObject bannerItem = banner.getJSONObject(i);

                String title = bannerItem.getString("title");
                String pic_url = bannerItem.getString("pic");

                pageViews.add(new Page(title,pic_url,this));
            }

            Log.d("hhssd",pageViews.toString());
            // Infinite mode loops from the last page back to the first, and start begins the page
            // rotation that onPause stops and onResume restarts.
            mDefaultIndicator.setInfinite(true);
            mDefaultIndicator.addPages(pageViews);
            mDefaultIndicator.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initListViewData(JSONArray shopArray) {
        try {
            // Offset 0 means a fresh first page: the old list is dropped and a new adapter is set.
            // Later pages append to the same list and only notify the adapter.
            if (offset == 0) {
                shopList =  new ArrayList<>();
            }

            for (int i = 0; i < shopArray.length(); i++) {
                JSONObject shopItem = shopArray.getJSONObject(i);
                Shop shop = new Shop(shopItem);
                shopList.add(shop);
            }

            if (offset == 0) {
                shopAdapter = new ShopAdapter(getActivity(), R.layout.shop_item, shopList);
                listView.setAdapter(shopAdapter);
            } else {
                shopAdapter.notifyDataSetChanged();
            }

            // Offset advances by the number of items actually received: 10 shops and then 8 give
            // offsets 10 and 18. An empty page leaves offset unchanged.
            offset = offset + shopArray.length();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Banner clicks and page changes reach these callbacks but are not acted on.
     */
    @Override
    public void onPageClick(int position, Page page) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing stops the banner rotation.
        mDefaultIndicator.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        mDefaultIndicator.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any location request still running, for example one started by a title tap that
        // never got a fix.
        mLocationClient.stopLocation();
    }
}
