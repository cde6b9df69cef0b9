/*
 * Withdrawal request form. It checks the name, bank, card number and amount locally, then posts
 * them with the user's id and phone number. The amount is checked against the balance saved in the
 * User record by CoinActivity's last successful load. toReq disables the submit button while a
 * request is in flight, and every response and error path re-enables it so the user can retry. A
 * "success" state shows the server's message and closes the form.
 */
package com.selmelio.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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

public class CoinReqActivity extends AppCompatActivity
{
    private EditText username,
                     bankCard,
                     bank,
                     jine;

    private Button subBtn;

    private User userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_req);

        userInfo = new User(this);

        ImageButton backBtn = (ImageButton)findViewById(R.id.letBtn);
        TextView title = (TextView)findViewById(R.id.title);
        username = (EditText)findViewById(R.id.name_coin);
        bankCard = (EditText)findViewById(R.id.card_coin);
        bank = (EditText)findViewById(R.id.bank_coin);
        jine = (EditText)findViewById(R.id.price_coin);
        subBtn = (Button)findViewById(R.id.sub_btn);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoinReqActivity.this.finish();
            }
        });
        title.setText("申请提现");

        subBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uname = username.getText().toString();
                String ubank = bank.getText().toString();
                String ucard = bankCard.getText().toString();
                String uprice = jine.getText().toString();
                // All four fields must be non-empty; otherwise a toast asks the user to fill them
                // in and nothing is sent.
                if (uname.isEmpty() || ubank.isEmpty() ||
                    ucard.isEmpty() || uprice.isEmpty()) {
                    Toast.makeText(CoinReqActivity.this, "请填写完整", Toast.LENGTH_LONG).show();
                } else {
                    double priceTmp;
                    try {
                        // Rejects amounts that are not numbers, such as "12a", with a toast and
                        // returns before the balance is read.
                        priceTmp = Double.parseDouble(uprice);
                    } catch (NumberFormatException e) {
                        Toast.makeText(CoinReqActivity.this, "金额有误", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The balance comes from the stored User value, not from the server. For
                    // example, with a stored "50.00", an amount of 60 is refused, 0 or 0.0 is
                    // refused, and 20 goes to toReq.
                    double nowPrice = Double.parseDouble(userInfo.getCoin());
                    if (priceTmp > nowPrice) {
                        Toast.makeText(CoinReqActivity.this, "大于账户金额", Toast.LENGTH_LONG).show();
                    } else if (priceTmp == 0) {
                        Toast.makeText(CoinReqActivity.this, "不能为0", Toast.LENGTH_LONG).show();
                    } else {
                        // Sends the amount exactly as typed, not the parsed double, so "20" is
                        // posted as "20".
                        toReq(uname, ubank, ucard, uprice);
                    }
                }
            }
        });
    }

    private void toReq(final String uname, final String ubank, final String ucard, final String uprice) {
        RequestQueue mQueue = App.queue(CoinReqActivity.this);
        // Disabled before sending so repeated taps cannot queue duplicate withdrawal requests.
        subBtn.setEnabled(false);
        String url = "https://www.shop.example/api/v3/applyCoin";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject reJSON = new JSONObject(s);
                    String state = reJSON.getString("state");
                    // optString returns an empty string when "con" is missing, so the toast can be
                    // blank. No exception is raised.
                    String con = reJSON.optString("con");
                    subBtn.setEnabled(true);
                    // A state other than "success" or "error" only re-enables the button, with no
                    // message.
                    if (state.equals("success")) {
                        Toast.makeText(CoinReqActivity.this, con, Toast.LENGTH_LONG).show();
                        CoinReqActivity.this.finish();
                    } else if (state.equals("error")) {
                        Toast.makeText(CoinReqActivity.this, con, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    subBtn.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                subBtn.setEnabled(true);
                Toast.makeText(CoinReqActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", String.valueOf(userInfo.getUserId()));
                map.put("name", uname);
                map.put("bankcard", ucard);
                map.put("bankname", ubank);
                map.put("tel", userInfo.getUserTel());
                map.put("number", uprice);
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, CoinReqActivity.class);
        context.startActivity(intent);
    }
}
