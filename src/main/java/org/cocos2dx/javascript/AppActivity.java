/*
 * The game's launcher activity. It keeps itself in act for the static SDK bridges, sets up the
 * WeChat api and starts the first location fix; the Cocos engine's own activity is not part of
 * this project.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;

import com.amap.api.location.AMapLocationClient;
import com.daldedex.othersdk.Map;
import com.daldedex.othersdk.WXAPI;

public class AppActivity extends Activity {

    public static AppActivity act;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;
        WXAPI.Init(this);
        new Map(new AMapLocationClient(getApplicationContext()));
        requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO }, 1);
    }
}
