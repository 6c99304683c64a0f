/*
 * Static bridge from the game to the WeChat Open SDK for login, link and image sharing, payment
 * and opening a mini program. Init must run first: it stores the activity and creates and
 * registers the shared api that every other method except wxBuy sends through. Each action only
 * builds a request and calls sendReq, and the result arrives later in WXEntryActivity rather than
 * here. The shared isLogin flag lets that callback tell an auth reply from a share reply.
 */
package com.daldedex.othersdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class WXAPI {

    /**
     * Activity stored by Init, used as the context for toast and for the IWXAPI that wxBuy
     * creates.
     */
    public static Activity instance;
    public static IWXAPI api;
    /**
     * Login sets this to true and Share sets it to false; WXEntryActivity reads and clears it to
     * decide whether an ERR_OK reply carries an auth code.
     */
    public static boolean isLogin = false;

    /**
     * Must run before Login, Share, wxPay, ShareIMG or isWXAppInstalled, which all dereference
     * api; it also keeps the screen on for this activity's window.
     */
    public static void Init(Activity act)
    {
        instance =act;
        api = WXAPIFactory.createWXAPI(instance, Constants.APP_ID, false);
        api.registerApp(Constants.APP_ID);
        instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Appends the current milliseconds to type, e.g. "webpage" at 12345 ms gives "webpage12345"; a
     * null type yields only the digits.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Builds its own IWXAPI from the pay app id instead of the shared api, and opens the release
     * mini program with token_id appended to the page query.
     */
    public static void wxBuy(String token_id)
    {
        IWXAPI api = WXAPIFactory.createWXAPI(instance, Constants.APP_PAY_ID);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINIPROGRAM_USERNAME";
        req.path = "/pages/init/init?token_id="+token_id;    //拉起小程序页面的可带参路径
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 正式版
        api.sendReq(req);
    }

    public static void Login() {
        Log.e("Login TAG", "Login: " );
        // Set before sending so the ERR_OK branch in WXEntryActivity casts the reply to
        // SendAuth.Resp and forwards its code.
        isLogin = true;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "carjob_wx_login";
        api.sendReq(req);
    }

    public static void Share(String Url,String title,String desc) {
        try {
            // Clearing the flag keeps the reply to this share from being handled as a login reply.
            isLogin = false;
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = Url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = desc;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            // Always sends to a chat session, whereas ShareIMG reads its scene from the JSON.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
        }catch (Exception e){
             e.printStackTrace();
        }

    }

    public static boolean isWXAppInstalled() {
        return api.isWXAppInstalled();
    }

    /**
     * Expects a JSON object with appid, partnerid, prepayid, noncestr, timestamp, package and
     * sign; any missing key throws JSONException, which is only printed, and no request is sent.
     */
    public static void wxPay(final String json) {

        Log.e("wxPay", json);

        try {
            JSONObject result = new JSONObject(json);
            String appId = result.getString("appid");
            PayReq request = new PayReq();
            request.appId = appId;
            request.partnerId = result.getString("partnerid");
            request.prepayId = result.getString("prepayid");
            request.nonceStr = result.getString("noncestr");
            request.timeStamp = result.getString("timestamp");
            request.packageValue = result.getString("package");
            request.sign = result.getString("sign");
            api.sendReq(request);
            Log.e("wxPay", result.getString("appid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects JSON with a fullPath string and an int scene; returns silently when the file is
     * missing, and any exception is only printed.
     */
    public static void ShareIMG(String json) {
        try {
            JSONObject result = new JSONObject(json);
            final String fullpath = result.getString("fullPath");
            final File file = new File(fullpath);

            if (!file.exists()) {
                return;
            }

            Bitmap img = ImageFactory.getBitmap(fullpath);
            // The image is re-encoded through compressAndGenImage, and those bytes are shared, not
            // the file as read.
            byte[] bytes = ImageFactory.compressAndGenImage(img, 150);
            // Logs whole kilobytes by integer division, e.g. 153600 bytes logs 150.
            Log.i("thb", "图片大小：" + (bytes.length / 1024));
            //初始化WXImgObject,设置原始大图
            WXImageObject imageObject = new WXImageObject(bytes);

            //初始化WXMediaMessage,由它发送的是WXImageObject
            final WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imageObject;

            //设置缩略图
            Bitmap thumb = ImageFactory.ratio(fullpath, 256, 144);//256*144比例，并进行压缩
            msg.thumbData = ImageFactory.compressAndGenImage(thumb, 32);

            Log.i("thb", (msg.thumbData.length / 1024) + ": 略缩图大小,字节长度");

            //构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");//transaction字段用于唯一标识一个请求
            req.message = msg;
            req.scene = result.getInt("scene");
            api.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses the activity from Init as context, so Init must have run.
     */
    public static void toast(String s) {
        Toast.makeText(instance, s, Toast.LENGTH_LONG).show();
    }
}
