/*
 * Shows one shop's detail page: a header with picture, name, address, notes and a five-star
 * rating, then an expandable list of products and comments, then a footer that leads to all
 * comments. onCreate wires the views and click handlers, attaches an empty ShopInfoAdapter, and
 * calls initData. initData posts the shop id and user id to getShop. Its reply fills the header,
 * stores the phone number used by the call button and the favourite state, and passes the product
 * and comment arrays to initListViewData, which rebuilds the adapter and expands every group.
 * goFav posts the same two ids to favShop and sets the icon and mFavState from the state the
 * server returns.
 */
package com.selmelio.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.selmelio.Adapter.ShopInfoAdapter;
import com.selmelio.App;
import com.selmelio.Model.Comment;
import com.selmelio.Model.ProductForShopInfo;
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
 * 商家信息界面
 */
public class ShopInfoActivity extends AppCompatActivity {

    private ExpandableListView listView;

    private ImageButton callBtn,favBtn;
    private Button diancaiBtn;
    private TextView addressTxt,shopname,xuzhi;
    private ImageView rate1,rate2,rate3,rate4,rate5;
    private SimpleDraweeView shopPic;
    /**
     * tel stays null until initData's reply arrives. shopid comes from the intent extra and is
     * sent with every request and screen launch.
     */
    private String tel,shopid;

    /**
     * Holds the string "true" or "false": first from the server's fav_state, then updated by
     * goFav.
     */
    private String mFavState;
    /**
     * Shared by reference with ShopInfoAdapter; initListViewData appends the parsed items to these
     * lists.
     */
    private List<ProductForShopInfo> productList = new ArrayList<>();
    private List<Comment> commentList = new ArrayList<>();

    private ShopInfoAdapter shopInfoAdapter;

    private User userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_info);

        userInfo = new User(this);
        //初始化view
        ImageButton backBtn = (ImageButton)findViewById(R.id.letBtn);//返回按钮
        TextView title = (TextView)findViewById(R.id.title);//标题
        listView = (ExpandableListView)findViewById(R.id.shop_info_elv);//listview
        //给listview添加头
        View headerView = getLayoutInflater().inflate(R.layout.shop_header,null);//设置listview头部
        listView.addHeaderView(headerView);
        //给listview添加底部
        View footerView = getLayoutInflater().inflate(R.layout.shop_footer,null);
        listView.addFooterView(footerView);
        //去掉默认箭头
        listView.setGroupIndicator(null);
        //初始化头部的view
        shopPic = (SimpleDraweeView)findViewById(R.id.shop_pic);//商家照片
        shopname = (TextView)findViewById(R.id.shop_name_header);//商家名字
        rate1 = (ImageView)findViewById(R.id.rate_1);
        rate2 = (ImageView)findViewById(R.id.rate_2);
        rate3 = (ImageView)findViewById(R.id.rate_3);
        rate4 = (ImageView)findViewById(R.id.rate_4);
        rate5 = (ImageView)findViewById(R.id.rate_5);
        addressTxt = (TextView)findViewById(R.id.shop_address);//商家地址
        xuzhi = (TextView)findViewById(R.id.xuzhi);//注意事项
        callBtn = (ImageButton)findViewById(R.id.callBtn_shop_header);//打电话按钮
        favBtn = (ImageButton)findViewById(R.id.rightBtn);//收藏按钮
        // Starts as the not-favourited icon. It switches only after the reply reports fav_state
        // "true".
        favBtn.setImageResource(R.mipmap.favorite_normal);
        diancaiBtn = (Button)findViewById(R.id.diancaiBtn);//点餐按钮

        title.setText("商家详情");//设置标题
        shopid = getIntent().getStringExtra("shopid");//得到shopid

        //返回按钮事件
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopInfoActivity.this.finish();//关闭当前activity
            }
        });

        //打电话按钮事件
        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //电话在数据加载完成前为空
                if (tel != null && !tel.isEmpty()){
                    //拨号
                    Uri telUri = Uri.parse("tel:"+tel);
                    Intent intent = new Intent(Intent.ACTION_DIAL,telUri);//ACTION_DIAL 拨号的页面
                    startActivity(intent);
                }
            }
        });

        //店菜按钮事件
        diancaiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到点餐页面
                DishesActivity.actionStart(ShopInfoActivity.this,shopid);
            }
        });

        //listview item点击事件
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Group 0 holds the products, and childPosition indexes productList directly, so
                // the adapter must keep products as group 0 in list order. Returning true consumes
                // the click; taps in other groups return false and are not handled here.
                if (groupPosition == 0){
                    //点击的商品跳转到商品详情界面
                    ProductForShopInfo product = productList.get(childPosition);
                    ProductInfoActivity.actionStart(ShopInfoActivity.this,product.getId());
                    return true;
                }
                return false;
            }
        });

        //listview底部点击事件，查看全部评论
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到评论界面
                CommentsActivity.actionStart(ShopInfoActivity.this,"dishes",shopid);
            }
        });

        //收藏按钮事件
        favBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the user is not logged in, no favourite request is sent and the login screen
                // opens instead.
                if (userInfo.isLogin()){
                    //已经登录，收藏或者取消收藏
                    goFav();
                }else {
                    //没有登录，跳转到登录界面
                    LoginActivity.actionStart(ShopInfoActivity.this);
                }
            }
        });

        // The empty adapter lets the header and footer show before data arrives. initListViewData
        // replaces it.
        shopInfoAdapter = new ShopInfoAdapter(this,productList,commentList);
        listView.setAdapter(shopInfoAdapter);

        initData();
    }

    /**
     * 收藏与取消收藏
     */
    private void goFav(){
        RequestQueue mQueue = App.queue(this);
        // A single endpoint toggles the favourite. The reply's state tells whether the shop is now
        // favourited or not.
        String url = "http://shop.example/api/favShop";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject reJSON = new JSONObject(s);
                            String state = reJSON.getString("state");
                            // "404" and "200" are string values of the JSON state field, not HTTP
                            // status codes. Any other value leaves the icon and mFavState
                            // unchanged.
                            if (state.equals("404")){
                                //已经取消收藏
                                Toast.makeText(ShopInfoActivity.this,"已取消收藏",Toast.LENGTH_SHORT).show();
                                favBtn.setImageResource(R.mipmap.favorite_normal);
                                mFavState = "false";
                            }else if(state.equals("200")){
                                favBtn.setImageResource(R.mipmap.favorite);
                                mFavState = "true";
                                Toast.makeText(ShopInfoActivity.this,"已收藏",Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(ShopInfoActivity.this,"获取失败",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(ShopInfoActivity.this,"网络错误",Toast.LENGTH_SHORT).show();
            }
        }){
            //传参部分
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                map.put("shop_id",ShopInfoActivity.this.shopid);
                // The user id is sent as text via String.valueOf, the same way initData sends it.
                map.put("uid", String.valueOf(userInfo.getUserId()));
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    /**
     * 初始化数据
     */
    private void initData(){
        RequestQueue mQueue = App.queue(this);
        String url = "http://shop.example/api/getShop";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject reJSON = new JSONObject(s);
                            String state = reJSON.getString("state");
                            Log.d("hh",reJSON.toString());
                            // Any state other than "nothing" counts as a found shop. A missing
                            // state key throws JSONException, which only prints a stack trace and
                            // leaves the header empty.
                            if (!state.equals("nothing")) {
                                //有结果
                                mFavState = reJSON.getString("fav_state");
                                String shop_pic = reJSON.getString("shop_pic");
                                String shop_name = reJSON.getString("shop_name");
                                String shop_tel = reJSON.getString("shop_tel");
                                String shop_address = reJSON.getString("shop_address");
                                reJSON.getString("comment_num");
                                int shop_rate = reJSON.getInt("shop_rate");
                                String mXuzhi = reJSON.getString("xuzhi");

                                xuzhi.setText(mXuzhi);

                                Uri uriShopPic = Uri.parse(shop_pic);//转为uri
                                tel = shop_tel;

                                // Only the exact string "true" changes the icon. Any other value
                                // keeps the default icon set in onCreate.
                                if (mFavState.equals("true")){
                                    //已经收藏
                                    favBtn.setImageResource(R.mipmap.favorite);
                                }
                                shopname.setText(shop_name);//商家名字
                                addressTxt.setText(shop_address);//商家地址
                                shopPic.setImageURI(uriShopPic);//商家logo

                                //评分
                                if (shop_rate > 4){
                                    rate5.setImageResource(R.mipmap.stared);
                                    rate4.setImageResource(R.mipmap.stared);
                                    rate3.setImageResource(R.mipmap.stared);
                                    rate2.setImageResource(R.mipmap.stared);
                                    rate1.setImageResource(R.mipmap.stared);
                                }else if (shop_rate > 3){
                                    rate4.setImageResource(R.mipmap.stared);
                                    rate3.setImageResource(R.mipmap.stared);
                                    rate2.setImageResource(R.mipmap.stared);
                                    rate1.setImageResource(R.mipmap.stared);
                                }
                                else if (shop_rate > 2){
                                    rate3.setImageResource(R.mipmap.stared);
                                    rate2.setImageResource(R.mipmap.stared);
                                    rate1.setImageResource(R.mipmap.stared);
                                }
                                else if (shop_rate > 1){
                                    rate2.setImageResource(R.mipmap.stared);
                                    rate1.setImageResource(R.mipmap.stared);
                                }
                                else if (shop_rate > 0){
                                    rate1.setImageResource(R.mipmap.stared);
                                }
                                // Products are parsed only when state is "have_product"; otherwise
                                // null is passed and initListViewData skips them. optJSONArray
                                // returns null instead of throwing when "comment_item" is missing
                                // or not an array.
                                JSONArray product_jsonArray = null;
                                if (state.equals("have_product")){
                                    //有商品
                                    product_jsonArray = reJSON.getJSONArray("product_item");
                                }
                                //评论
                                JSONArray comment_jsonArray = reJSON.optJSONArray("comment_item");
                                initListViewData(product_jsonArray,comment_jsonArray);
                            }else if (state.equals("nothing")){
                                //没有结果
                                Toast.makeText(ShopInfoActivity.this,"没有数据",Toast.LENGTH_LONG).show();
                                ShopInfoActivity.this.finish();//关闭
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(ShopInfoActivity.this,"网络错误",Toast.LENGTH_LONG).show();
            }
        }){
            //传参数
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                map.put("id",ShopInfoActivity.this.shopid);
                // The uid is sent whatever the login state, as the value getUserId returns at that
                // moment.
                map.put("uid",String.valueOf(userInfo.getUserId()));
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    /**
     * 初始化listview数据
     */
    public void initListViewData(JSONArray jsonArrayProduct,JSONArray jsonArrayComment){
        // The broad catch means a malformed item stops parsing at that point. Items already added
        // stay in the lists, but the adapter is not rebuilt.
        try {
            if (jsonArrayProduct != null){
                for (int i=0;i<jsonArrayProduct.length();i++){
                    JSONObject productItem = jsonArrayProduct.getJSONObject(i);//取出jsonarrary里面元素
                    ProductForShopInfo productForShopInfo = new ProductForShopInfo(productItem);//解析为bean
                    productList.add(productForShopInfo);
                }
            }
            if (jsonArrayComment != null && jsonArrayComment.length()>0){
                for (int c=0;c<jsonArrayComment.length();c++){
                    JSONObject commentItem = jsonArrayComment.getJSONObject(c);//得到评论
                    Comment comment = new Comment(commentItem);
                    commentList.add(comment);
                }
            }
            // A new adapter is set rather than notifying the existing one, so any group expansion
            // is reset and then reapplied below.
            shopInfoAdapter = new ShopInfoAdapter(this,productList,commentList);//初始化adapter
            listView.setAdapter(shopInfoAdapter);

            //默认展开listview
            for (int i=0;i<shopInfoAdapter.getGroupCount();i++){
                listView.expandGroup(i);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 活动跳转
     * @param context 上下文
     * @param shopID shopid
     */
    public static void actionStart(Context context,String shopID){
        Intent intent = new Intent(context,ShopInfoActivity.class);
        intent.putExtra("shopid",shopID);
        context.startActivity(intent);
    }
}
