/*
 * Bottom-tab shell. The home fragment is added once in onCreate, the shop fragment is added the
 * first time its tab is chosen, and the 我的 page is a plain view in the activity layout shown or
 * hidden by visibility. Every tab and 我的-page button goes through the single onClick. The 我的
 * header follows User.isLogin and is redrawn in onResume, so coming back from LoginActivity
 * updates it.
 */
package com.selmelio.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selmelio.Fragment.HomeFragment;
import com.selmelio.Fragment.ShopFragment;
import com.selmelio.Model.User;
import com.selmelio.R;

/**
 * Start screen: 首页 (HomeFragment), 商家 (ShopFragment) and the 我的 page, switched by the bottom tabs.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private Fragment homeFragment;
    private Fragment shopFragment;
    private View minePage;
    private TextView userNameTxt;
    private Button loginBtn;
    /**
     * Created once in onCreate and asked for login state on every onResume and on each
     * login-button click.
     */
    private User userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        userInfo = new User(this);

        homeFragment = new HomeFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.main_content, homeFragment).commit();

        minePage = findViewById(R.id.mine_page);
        userNameTxt = (TextView) findViewById(R.id.mine_name);
        loginBtn = (Button) findViewById(R.id.mine_login_btn);

        // Each id here must exist in activity_main, because a null from findViewById would throw
        // on setOnClickListener. Any id not matched by the earlier branches of onClick falls
        // through to the order-list branch.
        int[] ids = {R.id.tab_home, R.id.tab_shop, R.id.tab_mine, R.id.mine_login_btn, R.id.mine_fav, R.id.mine_coin,
                R.id.mine_order_0, R.id.mine_order_1, R.id.mine_order_2, R.id.mine_order_3};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (userInfo.isLogin()) {
            userNameTxt.setText(userInfo.getUserName());
            loginBtn.setText("退出登录");
        } else {
            userNameTxt.setText("未登录");
            loginBtn.setText("登录");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tab_home || id == R.id.tab_shop || id == R.id.tab_mine) {
            showTab(id);
        } else if (id == R.id.mine_login_btn) {
            if (userInfo.isLogin()) {
                userInfo.logout();
                // Calling onResume directly redraws the header as logged out at once, without
                // waiting for a lifecycle event.
                onResume();
            } else {
                LoginActivity.actionStart(this);
            }
        } else if (id == R.id.mine_fav) {
            FavActivity.actionStart(this);
        } else if (id == R.id.mine_coin) {
            CoinActivity.actionStart(this);
        } else {
            // The four mine_order_* views land here. Each view's tag is passed as text to
            // OrderListActivity, and a view with no tag sends the string "null".
            OrderListActivity.actionStart(this, String.valueOf(v.getTag()));
        }
    }

    private void showTab(int id) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // ShopFragment is created and added only on its first selection; later selections reuse
        // that same instance.
        if (id == R.id.tab_shop && shopFragment == null) {
            shopFragment = new ShopFragment();
            transaction.add(R.id.main_content, shopFragment);
        }
        // Both fragments are hidden first and at most one is shown again, so choosing tab_mine
        // leaves both hidden and makes only minePage visible.
        transaction.hide(homeFragment);
        if (shopFragment != null) {
            transaction.hide(shopFragment);
        }
        if (id == R.id.tab_home) {
            transaction.show(homeFragment);
        } else if (id == R.id.tab_shop) {
            transaction.show(shopFragment);
        }
        transaction.commit();
        minePage.setVisibility(id == R.id.tab_mine ? View.VISIBLE : View.GONE);
    }
}
