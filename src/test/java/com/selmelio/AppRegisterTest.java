/*
 * Sends the refresh action to the application and checks both steps. It first confirms that an
 * AppRegister receiver is listed for that intent. It then checks that the factory's registered ids
 * hold the expected id.
 */
package com.selmelio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** WeChat's refresh broadcast reaches AppRegister through the manifest; it registers the app id. */
@RunWith(RobolectricTestRunner.class)
public class AppRegisterTest {
    @Test
    public void refreshBroadcastRegistersApp() {
        Application app = (Application) TestSupport.app();
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        assertTrue(shadowOf(app).getReceiversForIntent(refresh).stream().anyMatch(r -> r instanceof AppRegister));
        app.sendBroadcast(refresh);
        // The broadcast is queued on the main looper; without idling it, the assertion below would
        // run before the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WXAPIFactory.registeredAppIds().contains("YOUR_WX_APP_ID"));
    }
}
