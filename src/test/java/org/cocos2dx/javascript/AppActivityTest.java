/*
 * Starts AppActivity under Robolectric and checks what onCreate leaves behind. It checks the
 * static activity references, the WeChat api and its registration broadcast, and the
 * keep-screen-on flag on the window. It also checks the AMap location service start and Map's
 * no-fix JSON.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.WindowManager;

import com.amap.api.location.APSService;
import com.daldedex.othersdk.Map;
import com.daldedex.othersdk.WXAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

/** Job 1: the launcher starts the game; run alone, this class is how the game is started here. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startSetsUpWeChatAndLocation() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertSame(activity, AppActivity.act);
        // WXAPI.Init keeps the activity as its instance and creates the api.
        assertSame(activity, WXAPI.instance);
        assertNotNull(WXAPI.api);
        // The window must carry the keep-screen-on flag by the time setup returns.
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        ShadowApplication app = shadowOf(activity.getApplication());
        boolean registered = false;
        for (Intent intent : app.getBroadcastIntents()) {
            // Registering the api with WeChat sends a broadcast with this action.
            registered |= "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(intent.getAction());
        }
        assertTrue("api registered with WeChat", registered);
        // The real AMap client starts its location service on a thread of its own.
        Intent service = null;
        // Polls up to 100 times, 100 ms apart, about 10 s. Idling the main looper runs posted work
        // before started services are checked, and if none starts, the next assertion fails on
        // null.
        for (int i = 0; i < 100 && service == null; i++) {
            Thread.sleep(100);
            shadowOf(activity.getMainLooper()).idle();
            service = app.getNextStartedService();
        }
        assertEquals(APSService.class.getName(), service.getComponent().getClassName());
        // No fix has arrived yet, so getAddrStr gives errcode -100.
        assertEquals("{\"errcode\":-100,\"errmsg\":\"没有定位信息\"}", Map.getAddrStr());
    }
}
