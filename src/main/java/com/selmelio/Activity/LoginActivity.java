/*
 * Login screen: checks that both phone and password are filled, posts them to the login endpoint
 * through the shared Volley queue and, when the reply's state is "success", hands the whole reply
 * JSON to User.setVal and closes itself. The register button does not contact the server; it
 * passes the typed phone number to RegSecondActivity. Callers open it through actionStart, and
 * MainActivity redraws its 我的 header in onResume after this screen finishes.
 */
package com.selmelio.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
 * 登录
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Kept as fields because both click listeners read them after onCreate has returned.
     */
    private EditText telTxt, pwdTxt;//手机号，密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ImageButton backBtn = (ImageButton) findViewById(R.id.letBtn);
        TextView title = (TextView) findViewById(R.id.title);
        telTxt = (EditText) findViewById(R.id.login_tel);
        pwdTxt = (EditText) findViewById(R.id.login_pwd);
        Button loginBtn = (Button) findViewById(R.id.login_btn);
        Button regBtn = (Button) findViewById(R.id.reg_btn);

        title.setText("登录");

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.finish();
            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tel = telTxt.getText().toString();
                String pwd = pwdTxt.getText().toString();
                // If either field is empty, the user gets a toast and no request is sent. Input is
                // not trimmed, so a field holding only spaces still counts as filled.
                if (!TextUtils.isEmpty(tel) && !TextUtils.isEmpty(pwd)) {
                    login(tel, pwd);
                } else {
                    Toast.makeText(LoginActivity.this, "请填写完整", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //注册：带上手机号进入注册第二步
        regBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tel = telTxt.getText().toString();
                // The register path checks only the phone number; the password field plays no part
                // in it.
                if (TextUtils.isEmpty(tel)) {
                    Toast.makeText(LoginActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else {
                    RegSecondActivity.actionStart(LoginActivity.this, tel);
                }
            }
        });
    }

    /**
     * 提交登录信息
     * @param tel 电话
     * @param pwd 密码
     */
    private void login(final String tel, final String pwd) {
        // App.queue creates one queue per application on first use and returns that same queue
        // afterwards, so every screen's requests share its worker threads.
        RequestQueue mQueue = App.queue(this);
        String url = "https://backend.example/api/login";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject reJSON = new JSONObject(s);
                    // Any state other than "success" is shown as a wrong phone or password. A
                    // reply with no "state" key throws JSONException, which is only logged, and
                    // the screen stays open with no message.
                    if (reJSON.getString("state").equals("success")) {
                        //保存用户信息
                        new User(LoginActivity.this).setVal(reJSON);
                        Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                        // Finishing returns to the screen that started this one; MainActivity
                        // picks up the new login state in its onResume.
                        LoginActivity.this.finish();
                    } else {
                        Toast.makeText(LoginActivity.this, "手机号或密码错误", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Volley sends every failure here, such as no connection, a timeout or a non-2xx
                // status, and each one gets the same toast.
                Toast.makeText(LoginActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("tel", tel);
                map.put("pwd", pwd);
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }
}
