/*
 * Shows the reviews of either a product or a shop in a list. actionStart packs a type and an ID
 * into the intent, and onCreate reads them back, picks the endpoint from the type and calls
 * initData. initData POSTs the ID, and on a "success" reply it hands the "comment_item" array to
 * initListViewData, which builds Comment rows and binds a CommentAdapter. The type and productID
 * fields are shared between onCreate and the request's getParams, which reads them later, when
 * Volley builds the request body.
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
import com.selmelio.Adapter.CommentAdapter;
import com.selmelio.App;
import com.selmelio.Model.Comment;
import com.selmelio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsActivity extends AppCompatActivity {
    /**
     * Either "product" or "dishes". Any other value sends no request, and a null value makes the
     * equals calls in onCreate throw.
     */
    private String type;
    /**
     * Holds a product ID when type is "product" and a shop ID when type is "dishes"; getParams
     * picks the form key from type.
     */
    private String productID;

    private ListView listView;

    private CommentAdapter commentAdapter;

    /**
     * Backs the adapter; initListViewData only appends to it and never clears it.
     */
    private List<Comment> commentList = new ArrayList<Comment>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        productID = intent.getStringExtra("productid");

        ImageButton backBtn = (ImageButton) findViewById(R.id.letBtn);
        TextView title = (TextView) findViewById(R.id.title);

        title.setText("评价");
        listView = (ListView) findViewById(R.id.comment_list_view);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both branches go through initData. The same type test is repeated in getParams to choose
        // the parameter name that carries productID.
        if (type.equals("product")){
            String url = "http://food-orders.example/api/loadComment";
            initData(url);
        }else if (type.equals("dishes")){
            String url = "http://food-orders.example/api/loadCommentForShop";
            initData(url);
        }
    }


    private void initData(String url){
        RequestQueue mQueue = App.queue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject reJSON = new JSONObject(s);
                            String state = reJSON.getString("state");
                            if (state.equals("success")){
                                // This local JSONArray shares its name with the commentList field
                                // but is a separate object; only the field of Comment objects
                                // backs the adapter.
                                JSONArray commentList = reJSON.getJSONArray("comment_item");
                                initListViewData(commentList);
                            }else if (state.equals("nothing")){
                                Toast.makeText(CommentsActivity.this,"没有数据",Toast.LENGTH_LONG).show();
                            }else {
                                Toast.makeText(CommentsActivity.this,"获取失败",Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(CommentsActivity.this,"联网错误",Toast.LENGTH_LONG).show();
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // Example: type "dishes" with ID 7 sends shop_id=7, and an unknown type sends an
                // empty form.
                if (CommentsActivity.this.type.equals("product")){
                    map.put("product_id",CommentsActivity.this.productID);
                }else if (CommentsActivity.this.type.equals("dishes")){
                    map.put("shop_id",CommentsActivity.this.productID);
                }
                return map;
            }
        };
        mQueue.add(stringRequest);
    }
    /**
     * Converts each JSON object to a Comment in array order and appends it, then makes a fresh
     * adapter over the whole list, so a second call would show old and new rows together. If an
     * element fails to parse, the ones before it stay in the list but no adapter is set for that
     * call.
     */
    public void initListViewData(JSONArray commentsArray){
        try {
            for (int i = 0; i < commentsArray.length(); i++) {
                JSONObject commentItem = commentsArray.getJSONObject(i);
                Comment comment = new Comment(commentItem);
                commentList.add(comment);
            }
            commentAdapter = new CommentAdapter(CommentsActivity.this,R.layout.comment_item,commentList);
            listView.setAdapter(commentAdapter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 启动Activity
     * @param context
     */
    public static void actionStart(Context context,String type,String productID){
        Intent intent = new Intent(context,CommentsActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("productid",productID);
        context.startActivity(intent);
    }
}
