/*
 * Gets a single high-accuracy fix from the AMap location SDK and keeps the latest result in static
 * fields for static query methods. The constructor stores the client in a static field, configures
 * a one-shot fix with address lookup and starts it. onLocationChanged then rebuilds locationJson
 * from each result, with coordinates and address on success or the error code and message on
 * failure. getAddrStr hands that JSON out, and getDistance measures the straight line between two
 * points given as JSON. The static methods need the constructor to have run first, because they
 * use the client it stores.
 */
package com.daldedex.othersdk;

import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Map implements AMapLocationListener {

	public AMapLocationClientOption mLocationOption = null;
	static AMapLocationClient locationClient;
	static String addrStr = "";
	static JSONObject locationJson;
	static double latitude;
	static double longitude;

	public Map(AMapLocationClient client) {
		locationClient = client;
		mLocationOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
		mLocationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// In one-shot mode a fresh fix needs another startLocation call, which the static methods
		// below make.
		mLocationOption.setOnceLocation(true);
		mLocationOption.setOnceLocationLatest(true);
		// 设置是否返回地址信息
		mLocationOption.setNeedAddress(true);
		locationClient.setLocationOption(mLocationOption);
		locationClient.setLocationListener(this);
		locationClient.startLocation();
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
			// A new object replaces the old one on every callback, so a failed fix overwrites an
			// earlier successful result.
			locationJson = new JSONObject();
			if (amapLocation.getErrorCode() == 0) {
				StringBuffer sb = new StringBuffer();
				sb.append("定位类型：" + amapLocation.getLocationType());
				sb.append("\n纬度：" + amapLocation.getLatitude());
				sb.append("\n经度：" + amapLocation.getLongitude());
				sb.append("\n精度：" + amapLocation.getAccuracy());
				sb.append("\n地址：" + amapLocation.getAddress());
				sb.append("\n国家：" + amapLocation.getCountry());
				sb.append("\n省：" + amapLocation.getProvince());
				sb.append("\n市：" + amapLocation.getCity());
				sb.append("\n区县：" + amapLocation.getDistrict());
				sb.append("\n街道：" + amapLocation.getStreet());
				sb.append("\n门牌号：" + amapLocation.getStreetNum());
				Log.i("mapInfo", sb.toString());
				// addrStr and the coordinates change only on success and keep their older values
				// after an error.
				addrStr = amapLocation.getCity() + amapLocation.getDistrict()
						+ amapLocation.getStreet();
				latitude = amapLocation.getLatitude();
				longitude = amapLocation.getLongitude();
				try {
					locationJson.put("errcode", 0);
					locationJson.put("latitude", amapLocation.getLatitude());
					locationJson.put("longitude", amapLocation.getLongitude());
					locationJson.put("accuracy", amapLocation.getAccuracy());
					locationJson.put("address", amapLocation.getAddress());
					locationJson.put("country", amapLocation.getCountry());
					locationJson.put("province", amapLocation.getProvince());
					locationJson.put("city", amapLocation.getCity());
					locationJson.put("district", amapLocation.getDistrict());
					locationJson.put("street", amapLocation.getStreet());
					locationJson.put("streetNum", amapLocation.getStreetNum());
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				try {
					locationJson.put("errcode", amapLocation.getErrorCode());
					locationJson.put("errmsg", amapLocation.getErrorInfo());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// 定位失败，loc为空时，不要调用loc.getAddress()
				Log.e("AmapError", "location Error, ErrCode:"
						+ amapLocation.getErrorCode() + ", errInfo:"
						+ amapLocation.getErrorInfo());
			}
		}

	}

	public static void startLocation() {
		locationClient.startLocation();
	}

	public static String getAddrStr() {
		if (locationJson == null) {
			// With no result yet, a fix is requested and the fixed errcode -100 JSON is returned;
			// a later call can return the real result once a callback has arrived.
			locationClient.startLocation();
		} else {
			return locationJson.toString();
		}
		return "{\"errcode\":-100,\"errmsg\":\"没有定位信息\"}";
	}

	public static String getDistance(String jsonLatLng) {
		double distance = 0;
		try {
			JSONArray jsonArr = new JSONArray(jsonLatLng);
			JSONObject start = jsonArr.getJSONObject(0);
			JSONObject end = jsonArr.getJSONObject(1);

			// Expects an array of two objects, each with latitude and longitude fields; malformed
			// input is logged and leaves the distance at 0.
			distance = CoordinateConverter.calculateLineDistance(new DPoint(
					start.getDouble("latitude"), start.getDouble("longitude")),
					new DPoint(end.getDouble("latitude"), end
							.getDouble("longitude")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 四舍五入取整
		return "" + Math.rint(distance);
	}
}
