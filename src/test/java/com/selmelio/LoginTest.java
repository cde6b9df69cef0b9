/*
 * Drives login, registration and logout through real activities under Robolectric, each test
 * starting the backend first. The static helpers read, type into and click views by id, and `open`
 * launches whatever activity the previous screen started, after asserting its class. The `main`
 * field keeps the MainActivity controller, so a test can pause and resume that same instance and
 * make it show the stored user. Registration that must succeed uses a phone number built from
 * `System.nanoTime`, because 13800000000 and "tester" already belong to an existing account.
 */
package com.selmelio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.selmelio.Activity.LoginActivity;
import com.selmelio.Activity.MainActivity;
import com.selmelio.Activity.RegSecondActivity;
import com.selmelio.Model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Login, register and log out: from MainActivity's 我的 page. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Set by `loginFromMine` and `logoutOffersLoginAgain`; kept as a controller rather than an
     * activity so its lifecycle can be driven after login.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        // Runs before every test, so each one talks to a backend started by TestSupport.
        TestSupport.startBackend();
    }

    static String text(Activity a, int id) {
        // The id must name a TextView or a subclass, or the cast throws ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events, which is enough for the activities to read it on
     * click.
     */
    static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * If `from` started nothing, `i` is null and `getComponent` throws. A mismatched class fails
     * the assert before any build. `setup()` takes the new activity to the resumed state.
     */
    static <T extends Activity> T open(Class<T> c, Activity from) {
        // Consumes the intent, so the next call sees the one started after it.
        android.content.Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static void waitToast(String s) {
        // Used where the toast appears only after the backend answers, so the latest toast is
        // polled rather than read once.
        TestSupport.waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Leaves `main` pointing at the MainActivity the login screen was started from.
     */
    private LoginActivity loginFromMine() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get(), R.id.tab_mine);
        click(main.get(), R.id.mine_login_btn);
        return open(LoginActivity.class, main.get());
    }

    @Test
    public void loginFromMineShowsUser() {
        LoginActivity login = loginFromMine();
        type(login, R.id.login_tel, "13800000000");
        type(login, R.id.login_pwd, "123456");
        click(login, R.id.login_btn);
        // Finishing is the success signal; by then the stored User is the existing account with id
        // 1.
        TestSupport.waitFor(login::isFinishing);
        assertEquals(1, new User(login).getUserId());
        // Pause and resume make MainActivity redraw the 我的 page from the stored user, giving its
        // name and "退出登录".
        main.pause().resume();
        assertEquals("tester", text(main.get(), R.id.mine_name));
        assertEquals("退出登录", text(main.get(), R.id.mine_login_btn));
    }

    @Test
    public void loginRefusesEmptyAndWrongPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_tel, "13800000000");
        click(login, R.id.login_btn);
        // With the password empty, the toast is asserted at once without waiting, so this refusal
        // happens on the click itself, before any request.
        assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_pwd, "654321");
        click(login, R.id.login_btn);
        waitToast("手机号或密码错误");
        // After a wrong password the screen stays open and no user is stored.
        assertFalse(login.isFinishing() || new User(login).isLogin());
    }

    @Test
    public void registerFromLoginThenLogin() {
        // Yields "136" plus 0..99999999. The first modulo can be negative, the added 100000000
        // makes it positive, and the second modulo brings it back below 100000000. For example,
        // nanoTime 123456789012 gives 56789012, then 156789012, then 56789012, so the number is
        // "13656789012".
        String tel = "136" + (System.nanoTime() % 100000000 + 100000000L) % 100000000;
        LoginActivity login = loginFromMine();
        type(login, R.id.login_tel, tel);
        click(login, R.id.reg_btn);
        // The register button passes on to RegSecondActivity the number typed on the login screen.
        RegSecondActivity reg = open(RegSecondActivity.class, login);
        type(reg, R.id.name_input_regSecond, "用户" + tel);
        type(reg, R.id.pwd_input_regSecond, "pw");
        type(reg, R.id.repwd_input_regSecond, "pw");
        click(reg, R.id.submit_btn_regSecond);
        TestSupport.waitFor(reg::isFinishing);
        // Successful registration also logs the new user in, storing the entered name and the
        // phone number.
        User user = new User(reg);
        assertTrue(user.isLogin());
        assertEquals("用户" + tel, user.getUserName());
        assertEquals(tel, user.getUserTel());
        // The login screen is still open under the finished registration and logs in with the new
        // account.
        type(login, R.id.login_pwd, "pw");
        click(login, R.id.login_btn);
        TestSupport.waitFor(login::isFinishing);
    }

    @Test
    public void registerRefusals() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With no phone number, the register button only shows a toast and starts nothing, so
        // nothing is opened here.
        click(login, R.id.reg_btn);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_tel, "13800000000");
        click(login, R.id.reg_btn);
        RegSecondActivity reg = open(RegSecondActivity.class, login);
        click(reg, R.id.submit_btn_regSecond);
        assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.name_input_regSecond, "tester");
        type(reg, R.id.pwd_input_regSecond, "a");
        type(reg, R.id.repwd_input_regSecond, "b");
        click(reg, R.id.submit_btn_regSecond);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.repwd_input_regSecond, "a");
        click(reg, R.id.submit_btn_regSecond);
        // Both "tester" and 13800000000 are taken here, yet the name error comes back, so the name
        // is checked before the phone number.
        waitToast("用户名已被占用");
        type(reg, R.id.name_input_regSecond, "新名字" + System.nanoTime());
        click(reg, R.id.submit_btn_regSecond);
        waitToast("电话已被占用");
        assertFalse(reg.isFinishing() || new User(reg).isLogin());
    }

    @Test
    public void logoutOffersLoginAgain() {
        // Starts logged in, so the first tap on mine_login_btn logs out and the second opens
        // LoginActivity.
        TestSupport.loginSeedUser();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = main.get();
        click(m, R.id.tab_mine);
        click(m, R.id.mine_login_btn);
        assertFalse(new User(m).isLogin());
        assertEquals("未登录", text(m, R.id.mine_name));
        assertEquals("登录", text(m, R.id.mine_login_btn));
        click(m, R.id.mine_login_btn);
        open(LoginActivity.class, m);
    }
}
