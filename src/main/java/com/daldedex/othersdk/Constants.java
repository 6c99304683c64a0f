/*
 * Shared static WeChat app and payment IDs, readable and reassignable from any code.
 */
package com.daldedex.othersdk;

public class Constants {

    public static String APP_ID = "YOUR_WECHAT_APP_ID";
	public static String APP_PAY_ID = "YOUR_WECHAT_APP_ID";

}
