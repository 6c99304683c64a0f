/*
 * Robolectric tests of WXAPI's outgoing requests and of WXEntryActivity.onResp. Setup starts
 * AppActivity, which initialises WXAPI, and then replaces WXAPI.api with a dynamic proxy. The
 * proxy records every sendReq argument in sent and answers true to each boolean method. Replies
 * are fed in by calling entry.onResp with hand-built responses. What the game would receive
 * appears as scripts logged by Cocos2dxJavascriptJavaBridge.evalString, which logged searches, or
 * as toasts read through ShadowToast.
 */
package com.obredex.niubiplus.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.daldedex.othersdk.Constants;
import com.daldedex.othersdk.ImageFactory;
import com.daldedex.othersdk.ImageFactoryTest;
import com.daldedex.othersdk.WXAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Jobs 2 to 9: WXAPI's requests, and WeChat's replies at WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WeChatJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The requests in the order they were sent. JUnit makes a new instance for each test, so the
     * list starts empty.
     */
    private final List<BaseReq> sent = new ArrayList<BaseReq>();
    private WXEntryActivity entry;

    @Before
    public void startGameWithRecordingApi() {
        // AppActivity starts first so that WXAPI.Init runs before the proxy is installed, and the
        // proxy then stays in place for the test.
        Robolectric.buildActivity(AppActivity.class).setup();
        // WeChat is not on this phone: the api records what the game sends it.
        WXAPI.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[] { IWXAPI.class }, (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add((BaseReq) args[0]);
                    }
                    // Returning null for a primitive boolean would throw on unboxing, so boolean
                    // methods get TRUE, which also makes isWXAppInstalled report true.
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // The log is cleared after setup, so logged only sees this test's scripts.
        ShadowLog.clear();
    }

    private boolean logged(String script) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only a whole message equal to the script counts, not one that contains it.
            if (script.equals(item.msg)) return true;
        }
        return false;
    }

    @Test
    public void loginPassesTheCodeToTheGame() {
        WXAPI.Login();
        SendAuth.Req req = (SendAuth.Req) sent.get(0);
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("carjob_wx_login", req.state);
        // Sending the login request marks a login as pending.
        assertTrue(WXAPI.isLogin);

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "abc";
        entry.onResp(resp);
        // A successful reply passes the code to the game as a quoted script argument, clears
        // isLogin and finishes the entry.
        assertTrue(logged("window.wxApi.onLoginResp('abc')"));
        assertFalse(WXAPI.isLogin);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void loginReplyWithoutCodeShowsToast() {
        WXAPI.Login();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        entry.onResp(resp);
        // A successful login reply that carries no code shows this toast and no script.
        assertEquals("获取信息失败2", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareLinkSendsWebpageAndItsReplyIsNoLogin() {
        // Login first, so that isLogin is true and the share reply must still not be taken for a
        // login.
        WXAPI.Login();
        WXAPI.Share("http://example.invalid/p", "title", "desc");
        // Index 1, because Login's auth request is index 0.
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(1);
        assertEquals("http://example.invalid/p", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("title", req.message.title);
        assertEquals("desc", req.message.description);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        entry.onResp(resp);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg.contains("onLoginResp"));
        }
        assertTrue(entry.isFinishing());
    }

    @Test
    public void shareImageSendsCompressedImageAndThumbnail() throws Exception {
        File file = tmp.newFile("shot.jpg");
        ImageFactory.storeImage(ImageFactoryTest.noise(800, 600), file.getPath());
        // The source must be over the 150 KB image limit so that compression is needed.
        assertTrue(file.length() > 150 * 1024);

        WXAPI.ShareIMG("{\"fullPath\":\"" + file.getPath() + "\",\"scene\":1}");
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(1, req.scene);
        // Sizes count in whole kilobytes, as ImageFactory counts them.
        int image = ((WXImageObject) req.message.mediaObject).imageData.length / 1024;
        // The image data must stay within 150 KB and the thumbnail within 32 KB.
        assertTrue("image " + image, image > 0 && image <= 150);
        assertTrue("thumb " + req.message.thumbData.length, req.message.thumbData.length / 1024 <= 32);

        WXAPI.ShareIMG("{\"fullPath\":\"" + file.getPath() + ".none\",\"scene\":1}");
        // A path with no file sends nothing, so the count stays at 1.
        assertEquals(1, sent.size());
    }

    @Test
    public void payFillsPayReqFromEveryKey() {
        WXAPI.wxPay("{\"appid\":\"a\",\"partnerid\":\"p\",\"prepayid\":\"r\",\"noncestr\":\"n\","
                + "\"timestamp\":\"1\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"}");
        PayReq req = (PayReq) sent.get(0);
        assertEquals("a p r n 1 Sign=WXPay s", req.appId + " " + req.partnerId + " " + req.prepayId + " "
                + req.nonceStr + " " + req.timeStamp + " " + req.packageValue + " " + req.sign);

        WXAPI.wxPay("{\"appid\":\"a\",\"partnerid\":\"p\",\"prepayid\":\"r\",\"noncestr\":\"n\","
                + "\"timestamp\":\"1\",\"package\":\"Sign=WXPay\"}");
        // Without the sign key no PayReq is sent.
        assertEquals(1, sent.size());
    }

    @Test
    public void buyOpensMiniProgramAndItsReplyReopensTheGame() {
        // The pay id is static, so it is set only for this call and restored to APP_ID for the
        // other tests.
        Constants.APP_PAY_ID = "PAY_APP_ID";
        WXAPI.wxBuy("T1");
        Constants.APP_PAY_ID = Constants.APP_ID;
        // wxBuy sends through an api of its own, which the real SDK refuses here, without WeChat.
        assertTrue(sent.isEmpty());
        // These SDK log lines show that wxBuy created its own api with the pay id and that its
        // send was refused.
        assertTrue(logged("<init>, appId = PAY_APP_ID, checkSignature = true, launchMode = 2"));
        assertTrue(logged("sendReq failed for wechat app signature check failed"));

        entry.onResp(new WXLaunchMiniProgram.Resp());
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        // A mini-program reply starts AppActivity instead of finishing the entry.
        assertFalse(entry.isFinishing());
    }

    @Test
    public void installedAndToast() {
        assertTrue(WXAPI.isWXAppInstalled());
        WXAPI.toast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatCanOpenTheEntry() throws Exception {
        // WeChat can only deliver replies if the manifest exports the entry and opens it as single
        // top.
        ActivityInfo info = entry.getPackageManager().getActivityInfo(entry.getComponentName(), 0);
        assertTrue(info.exported);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
    }

    @Test
    public void errorRepliesFinishAndOnlyUnknownOnesToast() {
        WXAPI.Login();
        BaseResp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(resp);
        resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        entry.onResp(resp);
        // Cancelled and denied replies finish the entry without a toast.
        assertNull(ShadowToast.getLatestToast());
        assertTrue(entry.isFinishing());
        // After a cancelled login, an image share's reply is no login.
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        entry.onResp(shared);

        resp.errCode = BaseResp.ErrCode.ERR_UNSUPPORT;
        entry.onResp(resp);
        // An unsupported reply, code -5, shows a toast with its code.
        assertEquals("code: -5; 请检查签名和包名是否与当前appKey对应", ShadowToast.getTextOfLatestToast());
    }
}
