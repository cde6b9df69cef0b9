/*
 * Drives the wallet and withdrawal screens against the stub backend, which is started before each
 * test. The helpers wait for the balance text to load, fetch the log list's adapter and parse the
 * shown balance. The tests cover opening the wallet from the mine tab, the logged-out path, a
 * recorded withdrawal and the checks that refuse one.
 */
package com.selmelio;

import static com.selmelio.LoginTest.*;
import static org.junit.Assert.*;

import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selmelio.Activity.CoinActivity;
import com.selmelio.Activity.CoinReqActivity;
import com.selmelio.Activity.LoginActivity;
import com.selmelio.Activity.MainActivity;
import com.selmelio.Model.User;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The wallet (from 我的 钱包) and a withdrawal (its 提现). */
@RunWith(RobolectricTestRunner.class)
public class CoinTest {
    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    /**
     * The balance text stays empty until the backend answers, so a non-empty value marks the load
     * as done.
     */
    private static CoinActivity loaded(CoinActivity coin) {
        TestSupport.waitFor(() -> text(coin, R.id.coinVal).length() > 0);
        return coin;
    }

    private static ListAdapter log(CoinActivity coin) {
        return ((ListView) coin.findViewById(R.id.listview_coin)).getAdapter();
    }

    private static BigDecimal balance(CoinActivity coin) {
        // Drops the leading currency sign. BigDecimal keeps a value such as "12.50" exact for the
        // before-and-after subtraction.
        return new BigDecimal(text(coin, R.id.coinVal).substring(1));
    }

    @Test
    public void walletFromMine() {
        TestSupport.loginSeedUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tab_mine);
        click(main, R.id.mine_coin);
        CoinActivity coin = loaded(open(CoinActivity.class, main));
        // The shown balance has two decimals and equals the coin value that User reports.
        assertTrue(text(coin, R.id.coinVal).matches("￥\\d+\\.\\d\\d"));
        assertEquals(text(coin, R.id.coinVal), "￥" + new User(coin).getCoin());
        // The oldest entry is last; withdrawIsRecorded finds the newest one at index 0.
        assertEquals("2024-04-10 评价返现 +10.00元", log(coin).getItem(log(coin).getCount() - 1));
        click(coin, R.id.tixian_btn);
        open(CoinReqActivity.class, coin);
    }

    @Test
    public void walletLoggedOutOpensLoginAndEmptyLog() {
        // With no stored user id, the wallet sends the user to login first.
        open(LoginActivity.class, Robolectric.buildActivity(CoinActivity.class).setup().get());
        // A user id written straight into the default preferences counts as logged in. User 2 has
        // no balance and no log entries, so the list gets no adapter.
        PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit().putInt("userid", 2).commit();
        CoinActivity coin = loaded(Robolectric.buildActivity(CoinActivity.class).setup().get());
        assertEquals("￥0.00", text(coin, R.id.coinVal));
        assertNull(log(coin));
    }

    @Test
    public void withdrawIsRecorded() {
        TestSupport.loginSeedUser();
        CoinActivity coin = loaded(Robolectric.buildActivity(CoinActivity.class).setup().get());
        click(coin, R.id.tixian_btn);
        CoinReqActivity req = open(CoinReqActivity.class, coin);
        type(req, R.id.name_coin, "张三");
        type(req, R.id.bank_coin, "工商银行");
        type(req, R.id.card_coin, "6222001234");
        type(req, R.id.price_coin, "1");
        click(req, R.id.sub_btn);
        TestSupport.waitFor(req::isFinishing);
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
        CoinActivity after = loaded(Robolectric.buildActivity(CoinActivity.class).setup().get());
        // A withdrawal of 1 lowers the balance by exactly 1.00.
        assertEquals(balance(coin).subtract(BigDecimal.ONE), balance(after));
        // The card 6222001234 appears only by its last four digits, 1234.
        assertTrue(((String) log(after).getItem(0)).endsWith(" 提现 -1.00元 工商银行(尾号1234)"));
    }

    @Test
    public void withdrawRefusalsAndErrorAnswer() {
        TestSupport.loginSeedUser();
        // Raises only the locally cached balance, so that 99999 passes the screen's own check and
        // reaches the backend.
        new User(TestSupport.app()).setCoin("100000");
        CoinReqActivity req = Robolectric.buildActivity(CoinReqActivity.class).setup().get();
        // Empty fields are refused before any amount check.
        click(req, R.id.sub_btn);
        assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());
        type(req, R.id.name_coin, "张三");
        type(req, R.id.bank_coin, "工商银行");
        type(req, R.id.card_coin, "6222001234");
        // 100001 exceeds the cached 100000.
        type(req, R.id.price_coin, "100001");
        click(req, R.id.sub_btn);
        assertEquals("大于账户金额", ShadowToast.getTextOfLatestToast());
        type(req, R.id.price_coin, "0");
        click(req, R.id.sub_btn);
        assertEquals("不能为0", ShadowToast.getTextOfLatestToast());
        // A lone "." is not a number and is refused as a bad amount.
        type(req, R.id.price_coin, ".");
        click(req, R.id.sub_btn);
        assertEquals("金额有误", ShadowToast.getTextOfLatestToast());
        type(req, R.id.price_coin, "99999");
        click(req, R.id.sub_btn);
        assertFalse(req.findViewById(R.id.sub_btn).isEnabled()); // no second request while this one is pending
        // The backend refuses 99999 as more than the real balance. The screen stays open and the
        // button is enabled again for another try.
        waitToast("余额不足");
        assertFalse(req.isFinishing());
        assertTrue(req.findViewById(R.id.sub_btn).isEnabled());
    }
}
