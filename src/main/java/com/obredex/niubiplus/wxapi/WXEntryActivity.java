/*
 * Receives WeChat SDK results: WeChat starts this activity, which passes its intent to a new
 * IWXAPI that calls back onReq or onResp. A mini program reply sends the user back to the game's
 * AppActivity. An ERR_OK auth reply while WXAPI.isLogin is set is treated as a login, and its auth
 * code is passed into the JavaScript layer on the GL thread. Other outcomes are logged or shown as
 * toasts, and the activity then finishes itself.
 */
package com.obredex.niubiplus.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.daldedex.othersdk.Constants;
import com.daldedex.othersdk.WXAPI;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI _api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e("WXEntry", "onCreate = "+Constants.APP_ID);
        _api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, false);
            _api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest delivery before it is handled.
        setIntent(intent);
        _api.handleIntent(intent, this);

        Log.e("WXEntry", "onNewIntent");
    }

    @Override
    public void onReq(BaseReq req) {
        Log.i("thb", req.toString());
        // Incoming requests are only logged, and the activity closes at once.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {

            Log.e("WXEntry", "resp.errCode: " +resp.errCode);

        // Checked before errCode, so every mini program reply, successful or not, reopens
        // AppActivity and returns before finish is called.
        if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM){
            Intent intent=new Intent(this,AppActivity.class);
            startActivity(intent);
            return;
        }
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.i("thb", "用户拒绝授权");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.i("thb", "用户取消");
                break;
            case BaseResp.ErrCode.ERR_OK:
                // 授权后获取用户信息，分享的时候返回的也是这个。。。
                if(resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
                    break;
                }
                // The flag is cleared before use, so only one reply per Login call is forwarded;
                // share replies also arrive as ERR_OK and are never taken for an auth reply.
                if (WXAPI.isLogin && resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    WXAPI.isLogin = false;
                    final SendAuth.Resp authResp = (SendAuth.Resp) resp;
                    if (authResp != null && authResp.code != null) {
                        // evalString has to run on the Cocos GL thread; the code is placed between
                        // single quotes, e.g. code abc gives window.wxApi.onLoginResp('abc').
                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("window.wxApi.onLoginResp('"+authResp.code + "')");
                            }
                        });
                    } else {
                        if (authResp == null) {
                            // The toast uses AppActivity.act as its context rather than this
                            // activity, which finishes right after.
                            Toast.makeText(AppActivity.act, "获取信息失败", Toast.LENGTH_LONG).show();
                            Log.e("thb", "获取用户信息失败，authResp对象为null");
                        } else {

                            Toast.makeText(AppActivity.act, "获取信息失败2", Toast.LENGTH_LONG).show();
                            Log.e("thb", "authResp.code = null,无法请求用户信息");
                        }
                    }
                }
                break;
            // Any other error code is shown in a toast and logged before the activity finishes.
            default:

                Toast.makeText(this, "code: " + resp.errCode + "; 请检查签名和包名是否与当前appKey对应", Toast.LENGTH_SHORT).show();
                Log.i("thb", "code: " + resp.errCode + "; 请检查签名和包名是否与当前appKey对应");
                break;
        }

        finish();
    }

    }
