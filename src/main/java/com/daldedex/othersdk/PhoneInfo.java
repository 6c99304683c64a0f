/*
 * Reports device and network details to callers as strings: network type codes, battery level
 * JSON, carrier name and phone number. The static methods read system services through
 * AppActivity.act. The instance methods use the TelephonyManager captured by the constructor,
 * which also stores the context in the static ctx field. Network status comes back as one of the
 * numeric string codes declared below, not as an enum.
 */
package com.daldedex.othersdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneInfo {

	private TelephonyManager telephonemanager;
	private String IMSI;
	public static Context ctx;
	/**
	 * Codes returned by getNetworkStatus; NETWORK_MOBILE covers any mobile type the switch does
	 * not list.
	 */
	public static final String NETWORK_NONE = "0";
	public static final String NETWORK_WIFI = "1";
	public static final String NETWORK_4G = "2";
	public static final String NETWORK_3G = "3";
	public static final String NETWORK_2G = "4";
	public static final String NETWORK_MOBILE = "5";

	public PhoneInfo(Context context) {
		ctx = context;
		telephonemanager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public String getNativePhoneNumber() {

		return telephonemanager.getLine1Number();
	}

	public String getProvidersName() {
		String ProvidersName = null;
		try {
			// A null IMSI, or a SecurityException from this call, is caught below and leaves the
			// name null; an IMSI with any other prefix also yields null.
			IMSI = telephonemanager.getSubscriberId();
			System.out.print("IMSI是：" + IMSI);
			// IMSI号前面3位460是国家，紧接着后面2位00 02是中国移动，01是中国联通，03是中国电信。
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
				ProvidersName = "中国移动";
			} else if (IMSI.startsWith("46001")) {
				ProvidersName = "中国联通";
			} else if (IMSI.startsWith("46003")) {
				ProvidersName = "中国电信";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ProvidersName;
	}

	public static String getPhoneInfo() {
		TelephonyManager tm = (TelephonyManager) AppActivity.act
				.getSystemService(Context.TELEPHONY_SERVICE);
		JSONObject json = new JSONObject();
		try {
			// deviceId is the current time in milliseconds as a string, so it differs on every
			// call.
			json.put("deviceId", "" + System.currentTimeMillis());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("THB", json.toString());
		return json.toString();
	}

	public static String getNetworkStatus() {
		ConnectivityManager connectivityManager = (ConnectivityManager) AppActivity.act.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return NETWORK_NONE;
		}

		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// No active network, or one that is not available, counts as no connection before any type
		// is checked.
		if (info == null || !info.isAvailable()) {
			return NETWORK_NONE;
		}
		// Wifi
		NetworkInfo nwInfoWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Wi-Fi wins when it is connected or still connecting, even if the mobile radio also
		// reports a type.
		if (nwInfoWifi != null) {
			NetworkInfo.State state = nwInfoWifi.getState();
			if (state != null
					&& (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
				return NETWORK_WIFI;
			}
		}
		TelephonyManager telephonyManager = (TelephonyManager) AppActivity.act.getSystemService(Context.TELEPHONY_SERVICE);
		// Without a Wi-Fi link the radio type decides; for example NETWORK_TYPE_LTE returns "2"
		// and NETWORK_TYPE_EDGE returns "4".
		switch (telephonyManager.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			// 3G
			return NETWORK_3G;
		case TelephonyManager.NETWORK_TYPE_LTE:
		// 4G
			return NETWORK_4G;
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			// 2G
			return NETWORK_2G;
		}
		return NETWORK_MOBILE;
	}
	
	public static String getBattery() {
		String strJson = "";
		BatteryManager bm = (BatteryManager) AppActivity.act.getSystemService(Context.BATTERY_SERVICE);
		// getIntProperty with BATTERY_PROPERTY_CAPACITY needs API 21, so older devices always
		// report a full battery. Example: a capacity of 87 gives {"battery":0.87,"state":0}; state
		// is always 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int bat = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
			strJson = "{\"battery\":" + bat / 100.0 + ",\"state\":" + 0 + "}";
		} else {
			strJson = "{\"battery\":" + 1 + ",\"state\":" + 0 + "}";
		}
		return strJson;
	}
}
