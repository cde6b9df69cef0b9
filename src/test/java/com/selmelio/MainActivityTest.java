/*
 * Walks MainActivity's tabs in one test. It checks that the 我的 page starts hidden on the home tab,
 * that the shop tab adds a second fragment which must be a ShopFragment, and that the 我的 tab shows
 * the logged-out state with a login button that starts LoginActivity.
 */
package com.selmelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selmelio.Activity.LoginActivity;
import com.selmelio.Activity.MainActivity;
import com.selmelio.Fragment.ShopFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsOnHomeAndSwitchesToShopsAndMine() {
        TestSupport.startBackend();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View mine = activity.findViewById(R.id.mine_page);
        assertEquals(View.GONE, mine.getVisibility());

        activity.findViewById(R.id.tab_shop).performClick();
        // Waited for rather than read at once; index 1 is the fragment added by the shop tab.
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().getFragments().size() == 2);
        assertTrue(activity.getSupportFragmentManager().getFragments().get(1) instanceof ShopFragment);

        activity.findViewById(R.id.tab_mine).performClick();
        assertEquals(View.VISIBLE, mine.getVisibility());
        assertEquals("未登录", ((TextView) activity.findViewById(R.id.mine_name)).getText().toString());
        Button login = activity.findViewById(R.id.mine_login_btn);
        assertEquals("登录", login.getText().toString());
        login.performClick();
        // The started intent is taken through TestSupport, not from this activity's shadow.
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }
}
