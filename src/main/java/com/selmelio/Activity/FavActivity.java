/*
 * Shows the user's favourites as two swipeable tabs, one holding FavProductFragment and the other
 * FavShopFragment. onCreate sets the title and the back button, then setupTabView builds a
 * FragmentPagerItemAdapter, attaches it to the ViewPager and links the SmartTabLayout to that
 * pager.
 */
package com.selmelio.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeFrameLayout;

import com.selmelio.Fragment.FavProductFragment;
import com.selmelio.Fragment.FavShopFragment;
import com.selmelio.Model.User;
import com.selmelio.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class FavActivity extends AppCompatActivity {
    private SmartTabLayout viewpagerTab;
    private ViewPager viewPager;
    private BGABadgeFrameLayout meIconView;

    private User userInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav);
        userInfo = new User(this);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewpagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);
        TextView title = (TextView) findViewById(R.id.title);
        ImageButton backBtn = (ImageButton) findViewById(R.id.letBtn);

        title.setText("我的收藏");

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setupTabView();
    }

    protected void setupTabView(){
        // Tab titles and fragment classes are listed in display order, and the adapter creates the
        // fragments through the support fragment manager.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(),
                FragmentPagerItems.with(this)
                        .add("商品",FavProductFragment.class)
                        .add("商家",FavShopFragment.class)
                        .create());
        // Looks up the same views that the fields already hold; the locals here shadow those
        // fields.
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);

        // SmartTabLayout builds its tabs from the pager's adapter, so the adapter has to be set on
        // the pager first.
        SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);
        viewPagerTab.setViewPager(viewPager);
    }


    /**
     * Takes no extras, since the screen needs nothing from its caller.
     */
    public static void actionStart(Context context){
        Intent intent = new Intent(context,FavActivity.class);
        context.startActivity(intent);
    }
}
