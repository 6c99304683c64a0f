/*
 * Robolectric tests for Map and PhoneInfo. Each test first starts AppActivity, which creates a Map
 * with a real AMap client, and then clears the static Map.locationJson. Map is then driven through
 * RecordingClient: the test calls the recorded listener itself to deliver fixes and reads the
 * result back as JSON from the static getAddrStr. PhoneInfo is checked against Robolectric's
 * shadowed connectivity, telephony and battery services, which each test sets before calling.
 */
package com.daldedex.othersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

/** Jobs 10 to 15: Map with a client that plays AMap's part, and PhoneInfo on Robolectric's device. */
@RunWith(RobolectricTestRunner.class)
public class LocationAndDeviceJobsTest {

    /** The device's location service is not here: this client records what Map asks of it. */
    static class RecordingClient extends AMapLocationClient {
        /**
         * Map registers this listener, and the test calls it directly to deliver fixes.
         */
        AMapLocationListener listener;
        /**
         * Counts startLocation calls. Creating a Map adds one, and so does each getAddrStr made
         * without a fix.
         */
        int starts;

        RecordingClient(Context context) {
            super(context);
        }

        @Override
        public void setLocationListener(AMapLocationListener listener) {
            // The listener is only recorded, not passed to the base client, so no fix reaches Map
            // except those the test sends.
            this.listener = listener;
        }

        @Override
        public void startLocation() {
            // super is not called, so no location service is started.
            starts++;
        }
    }

    private AppActivity act;

    @Before
    public void startGame() {
        // setup runs onCreate, which sets AppActivity.act and builds a Map with the real client.
        act = Robolectric.buildActivity(AppActivity.class).setup().get();
        // locationJson is static, so it is reset after AppActivity starts, so that each test
        // begins with no fix.
        Map.locationJson = null;
    }

    @Test
    public void fixesReachGetAddrStr() throws Exception {
        RecordingClient client = new RecordingClient(act);
        Map map = new Map(client);
        // Constructing a Map registers it as the listener and starts the client once.
        assertSame(map, client.listener);
        assertEquals(1, client.starts);
        // With no fix yet, getAddrStr answers errcode -100 and starts the client again, so the
        // count reaches 2.
        assertEquals(-100, new JSONObject(Map.getAddrStr()).getInt("errcode"));
        assertEquals(2, client.starts);

        AMapLocation fix = new AMapLocation("lbs");
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setAddress("北京市东城区东长安街1号");
        fix.setCity("北京市");
        fix.setDistrict("东城区");
        fix.setStreet("东长安街");
        fix.setNumber("1号");
        client.listener.onLocationChanged(fix);
        JSONObject json = new JSONObject(Map.getAddrStr());
        assertEquals(0, json.getInt("errcode"));
        assertEquals(39.9, json.getDouble("latitude"), 0);
        assertEquals(116.4, json.getDouble("longitude"), 0);
        // The five address fields are joined with spaces so one assertion checks them all.
        assertEquals("北京市东城区东长安街1号 北京市 东城区 东长安街 1号", json.getString("address") + " "
                + json.getString("city") + " " + json.getString("district") + " "
                + json.getString("street") + " " + json.getString("streetNum"));

        AMapLocation failed = new AMapLocation("lbs");
        failed.setErrorCode(12);
        failed.setErrorInfo("no permission");
        // A fix with a nonzero error code replaces the earlier good one.
        client.listener.onLocationChanged(failed);
        json = new JSONObject(Map.getAddrStr());
        assertEquals(12, json.getInt("errcode"));
        assertEquals(0, json.getString("errmsg").indexOf("no permission"));
        // After a failed fix the JSON holds only errcode and errmsg, with errmsg beginning with
        // the fix's error info.
        assertEquals(2, json.length());

        Map.startLocation();
        // The static startLocation reaches the client passed to the latest Map, giving a third
        // start.
        assertEquals(3, client.starts);
    }

    @Test
    public void distanceIsRoundedMetresOrZero() {
        // One degree of latitude is about 111 km.
        String metres = Map.getDistance("[{\"latitude\":30,\"longitude\":120},{\"latitude\":31,\"longitude\":120}]");
        // One degree of latitude at a fixed longitude is about 111.2 km, within the 500 m
        // tolerance.
        assertEquals(111000, Double.parseDouble(metres), 500);
        // The value has no fractional part, so it is rounded to whole metres before it becomes a
        // string.
        assertEquals(0, Double.parseDouble(metres) % 1, 0);
        // A list without two complete points gives "0.0" instead of a distance.
        assertEquals("0.0", Map.getDistance("[{\"latitude\":30}]"));
    }

    @Test
    public void networkStatusCodes() {
        // The shadows let each step below set which network is active and the cellular network
        // type.
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE));
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        connectivity.setActiveNetworkInfo(null);
        // With no active network the code is "0".
        assertEquals("0", PhoneInfo.getNetworkStatus());

        connectivity.setActiveNetworkInfo(wifi);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // An active, connected Wi-Fi network gives "1".
        assertEquals("1", PhoneInfo.getNetworkStatus());

        connectivity.setActiveNetworkInfo(mobile);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
        // With mobile active and Wi-Fi disconnected, the code follows the telephony network type:
        // LTE gives 2, HSPA 3, EDGE 4 and NR 5.
        int[][] types = { { TelephonyManager.NETWORK_TYPE_LTE, 2 }, { TelephonyManager.NETWORK_TYPE_HSPA, 3 },
                { TelephonyManager.NETWORK_TYPE_EDGE, 4 }, { TelephonyManager.NETWORK_TYPE_NR, 5 } };
        for (int[] type : types) {
            telephony.setNetworkType(type[0]);
            assertEquals(String.valueOf(type[1]), PhoneInfo.getNetworkStatus());
        }
    }

    @Test
    public void batteryAndDeviceId() throws Exception {
        shadowOf((BatteryManager) act.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 87);
        // A capacity of 87 is reported as the fraction 0.87. The exact string is compared, so key
        // order and number format matter.
        assertEquals("{\"battery\":0.87,\"state\":0}", PhoneInfo.getBattery());
        // getString throws if deviceId is absent, so this line checks that the key is present, not
        // its value.
        new JSONObject(PhoneInfo.getPhoneInfo()).getString("deviceId");
    }

    @Test
    public void carrierFromImsiAndLineNumber() {
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE));
        // The carrier and line-number lookups are instance methods built on the activity's
        // context.
        PhoneInfo info = new PhoneInfo(act);
        String[][] carriers = { { "460001234567890", "中国移动" }, { "460021234567890", "中国移动" },
                { "460011234567890", "中国联通" }, { "460031234567890", "中国电信" },
                { "310260000000000", null }, { null, null } };
        // IMSIs starting with 460 then 00 or 02 share one carrier name, while 01 and 03 each map
        // to another. A non-460 IMSI and a null subscriber both give null.
        for (String[] carrier : carriers) {
            telephony.setSubscriberId(carrier[0]);
            // The IMSI is the assertion message, so a failure names its case.
            assertEquals(carrier[0], carrier[1], info.getProvidersName());
        }
        telephony.setLine1Number("13800138000");
        // The line number set on the telephony shadow comes back unchanged.
        assertEquals("13800138000", info.getNativePhoneNumber());
    }
}
