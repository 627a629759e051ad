/*
 * Process-wide static settings and session state that other classes read and write directly.
 * Nothing here is saved, so every value starts from the defaults below each time the process
 * starts. AccountTest expects userId to be 2 after logging in as its seller and -1 after logging
 * out. The nested classes only group constant keys and request codes that several screens share.
 */
package com.zm.DragonMarket.util;

/**
 * Application-wide settings and state.
 */
public class AppConfig {
	/** id of the logged-in user; <= 0 when nobody is logged in */
	public static int userId = 0;
	/** account name of the logged-in user */
	public static String accountName = "";
	/**
	 * Sent as appVersion in every request that CommonUtils.putDeviceInfo fills.
	 */
	public static int versionCode = 0;
	public static String versionName = "";
	/** screen width in pixels */
	public static int screenWidth = 480;
	/** image cache directory */
	public static String cacheDir = "";
	/** fills the forms with test data */
	public static boolean fillTestData = false;
	/** lets the buyer choose the delivery time */
	public static boolean chooseDeliverTime = true;
	/** thumbnail width asked for in BitmapUtils.getThumbnailPath */
	public static int thumbnailWidth = 200;
	public static String appKey = "YOUR_SMS_APP_KEY";
	public static String appSecret = "YOUR_SMS_APP_SECRET";
	public static String defaultTitle = "";
	/** seconds before another SMS code may be asked for */
	public static int SMS_VERIFY_CODE_COOL_DELTA = 60;

	/** the extra holding the reply body on the lcdj_*_complete broadcasts */
	public static class ResultKeys {
		public static final String RESULT = "result";
		/**
		 * resultKey and RESULT_KEY are aliases of RESULT, so an extra written under one name can
		 * be read under any of the three.
		 */
		public static final String resultKey = RESULT;
		public static final String RESULT_KEY = RESULT;
	}

	public static class PrefKeys {
		public static final String systemPrefName = "system";
		public static final String homepageKey = "homepage";
		public static final String advKey = "adv";
		public static final String guideShownKey = "guide_shown";
	}

	/** request codes of PostOrderActivity: pay type, address, coupon */
	public static class TypeCode {
		public static final int selectPayType = 1;
		public static final int selectAddress = 2;
		public static final int selectCoupon = 3;
	}

	/** the last known location */
	public static class LocationInfo {
		public static double latitude;
		public static double longitude;
		public static long timestamp;
	}
}
