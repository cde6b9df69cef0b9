/*
 * Second registration step: takes the phone number passed in the launching intent, collects a user
 * name and a password typed twice, and posts all three to a registration endpoint through the
 * app's shared Volley queue. The submit handler checks the input locally first. Only when every
 * field is non-empty and both passwords match does it call submitReg, which shows a progress
 * dialog until the server's JSON reply arrives. On a "success" state, the returned id and avatar
 * URL, the typed name and the phone number are written into a User and saved before the screen
 * closes. Other states map to toast messages.
 */
package com.selmelio.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册Second
 */
public class RegSecondActivity extends AppCompatActivity{

    private ImageButton backBtn;//返回按钮
    private EditText nameTxt,pwdTxt,repwdTxt;//用户名，密码，重复密码
    /**
     * Snapshot of the three fields, taken again on each submit click. The response handler reads
     * userNameString, so it always sees the name from the latest click.
     */
    private String userNameString,pwdString,rePwdString;
    private Button submitBtn;//提交按钮
    /**
     * Phone number from the "telphone" extra that actionStart sets. It is null if the activity was
     * started without that extra.
     */
    private String telString;//电话

    /**
     * Created in initView and filled only when the server answers "success".
     */
    private User userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_second);

        initView();
    }

    protected void initView(){
        backBtn = (ImageButton)findViewById(R.id.letBtn);//返回按钮
        nameTxt = (EditText)findViewById(R.id.name_input_regSecond);//用户名
        pwdTxt = (EditText)findViewById(R.id.pwd_input_regSecond);//密码
        repwdTxt = (EditText)findViewById(R.id.repwd_input_regSecond);//重复密码
        submitBtn = (Button)findViewById(R.id.submit_btn_regSecond);//提交按钮

        TextView titleTxt = (TextView)findViewById(R.id.title);//标题
        titleTxt.setText("注册2/2");

        // The key must match the one written in actionStart.
        telString= getIntent().getStringExtra("telphone");//得到手机号

        userInfo = new User(this);

        nameTxt.setInputType(InputType.TYPE_CLASS_TEXT);

        //返回按钮事件
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegSecondActivity.this.finish();
            }
        });

        //点击注册按钮事件
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //得到输入的用户名和密码
                userNameString = nameTxt.getText().toString();
                pwdString = pwdTxt.getText().toString();
                rePwdString = repwdTxt.getText().toString();
                //判断信息是否完整
                if (!TextUtils.isEmpty(userNameString) && !TextUtils.isEmpty(pwdString) && !TextUtils.isEmpty(rePwdString)){
                    //判断密码输入是否一致
                    if (pwdString.equals(rePwdString)){
                        //提交注册
                        submitReg(telString,userNameString,pwdString);
                    }else {
                        //密码不一致显示
                        Toast.makeText(RegSecondActivity.this,"两次输入的密码不一致",Toast.LENGTH_LONG).show();
                    }
                }else {
                    //请填写完整信息
                    Toast.makeText(RegSecondActivity.this,"请填写完整",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 提交注册信息
     * @param tel 电话
     * @param name 用户名
     * @param pwd 密码
     */
    private void submitReg(final String tel, final String name, final String pwd){
        RequestQueue mQueue = App.queue(this);

        //提示框
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("注册");
        progressDialog.setMessage("注册中");
        // Cancelling only closes the dialog. The queued request is not cancelled here, so its
        // listener still runs later and may finish the screen.
        progressDialog.setCancelable(true);
        progressDialog.show();

        String url = "https://backend.example/api/reg";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            // The reply must be a JSON object with a "state" key. Non-JSON text or
                            // a missing key throws JSONException, which the catch below handles by
                            // dismissing the dialog with no message.
                            JSONObject reJSON = new JSONObject(s);
                            String state = reJSON.getString("state");
                            if (state.equals("success")){
                                //注册成功
                                userInfo.setUserId(reJSON.getInt("id"));
                                userInfo.setTouxiangUrl(reJSON.getString("touxiang"));
                                userInfo.setUserName(userNameString);
                                userInfo.setUserTel(telString);
                                //保存用户信息
                                if (userInfo.save()){
                                    Toast.makeText(RegSecondActivity.this,"注册成功",Toast.LENGTH_LONG).show();
                                    progressDialog.dismiss();
                                    RegSecondActivity.this.finish();
                                }
                            }else if (state.equals("havename")){
                                Toast.makeText(RegSecondActivity.this,"用户名已被占用",Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                            }else if (state.equals("havetel")){
                                Toast.makeText(RegSecondActivity.this,"电话已被占用",Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            }else {
                                Toast.makeText(RegSecondActivity.this,"请重新注册",Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            // Volley calls this for connection failures and error HTTP statuses. The dialog is
            // dismissed before the toast appears.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                //网络错误
                progressDialog.dismiss();
                Toast.makeText(RegSecondActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }
        }){
            //传参部分
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it sends the request and form-encodes the map as the
                // POST body. The values come from submitReg's final parameters, and "os" is fixed
                // to "android".
                Map<String, String> map = new HashMap<>();
                map.put("tel",tel);
                map.put("name",name);
                map.put("pwd",pwd);
                map.put("os","android");
                return map;
            }
        };

        // Queuing is asynchronous, so submitReg returns at once and one of the listeners runs
        // later on the main thread.
        mQueue.add(stringRequest);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Entry point from the previous step; it passes the phone number under the key that initView
     * reads.
     */
    public static void actionStart(Context context,String tel){
        Intent intent = new Intent(context,RegSecondActivity.class);
        intent.putExtra("telphone",tel);
        context.startActivity(intent);
    }
}
