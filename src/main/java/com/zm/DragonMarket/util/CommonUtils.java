/*
 * Stateless helpers used across the app: request fields, DES encryption, money rounding with
 * BigDecimal, date labels, phone-number checks and masking, cache-file cleanup, and turning a
 * picked image's Uri into a file path. Each method stands alone, and none keeps state between
 * calls.
 */
package com.zm.DragonMarket.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

	/** adds the fields that describe this device to a request */
	public static void putDeviceInfo(JSONObject obj) throws JSONException {
		obj.put("deviceType", "android");
		obj.put("deviceModel", Build.MODEL);
		obj.put("osVersion", Build.VERSION.RELEASE);
		// appVersion is AppConfig.versionCode, so it stays 0 until something sets that field.
		obj.put("appVersion", AppConfig.versionCode);
	}

	/** DES/ECB/PKCS5Padding over the UTF-8 bytes of the text */
	public static byte[] desEncrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec("zmDragon".getBytes("US-ASCII"))));
			return cipher.doFinal(text.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure in the algorithm, key or encoding is printed and returned as null, so
			// callers must check for null.
			return null;
		}
	}

	/** null for a null text */
	public static String[] splitString(String src, String separator) {
		if (src == null) {
			return null;
		}
		// Pattern.quote makes the separator literal, so "a|b" split on "|" gives ["a", "b"]. As
		// with String.split, trailing empty pieces are dropped.
		return src.split(Pattern.quote(separator));
	}

	public static String createBoundary() {
		// The boundary is four hyphens followed by the current milliseconds in hex, so two
		// boundaries made in the same millisecond are equal.
		return "----" + Long.toHexString(System.currentTimeMillis());
	}

	public static String getPicDirPath(Context context) {
		File dir = new File(context.getCacheDir(), "pic");
		dir.mkdirs();
		return dir.getPath();
	}

	public static boolean clearCache(String dir) {
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return false;
		}
		boolean success = true;
		for (int i = 0; i < files.length; i++) {
			// The non-short-circuit &= still calls delete on every file after a failure. A
			// non-empty subdirectory cannot be deleted, and it makes the result false.
			success &= files[i].delete();
		}
		return success;
	}

	public static String getCurrentDateString() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	public static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static boolean isMobileLength(String text) {
		// Checks only the length; isMobileNumber also requires a leading 1 and digits only.
		return text.length() == 11;
	}

	public static boolean isPasswordLength(String text) {
		return text.length() >= 6;
	}

	public static boolean isMobileNumber(String text) {
		return text != null && text.matches("1\\d{10}");
	}

	/** 13812345678 gives 138****5678 */
	public static String maskPhoneNumber(String text) {
		// Needs at least 7 characters; shorter text throws StringIndexOutOfBoundsException.
		return text.substring(0, 3) + "****" + text.substring(7);
	}

	/** price times count, rounded to cents */
	public static double roundScaled(double price, int count) {
		// Going through Double.toString keeps the decimal as printed: 0.1 times 3 gives 0.3, where
		// double math gives 0.30000000000000004.
		return new BigDecimal(Double.toString(price)).multiply(new BigDecimal(count))
				.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public static String formatMoney(double money) {
		// Rounds HALF_UP on the printed decimal: 1.005 gives "1.01" and 2.5 gives "2.50".
		return new BigDecimal(Double.toString(money)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	public static String formatScaled(double price, int count) {
		return formatMoney(roundScaled(price, count));
	}

	public static String formatDateLabel(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	public static String formatTimeLabel(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	/** the file path of the picture an activity result points to */
	public static String getPathFromIntent(Context context, Intent intent) {
		Uri uri = intent.getData();
		if (uri == null || "file".equals(uri.getScheme())) {
			// A file Uri already holds the path, and a null Uri gives null.
			return uri == null ? null : uri.getPath();
		}
		String path = null;
		// Other Uris are looked up in MediaStore's DATA column. If there is no cursor or no row,
		// the result stays null.
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/** the text between the first pair of quotes, or the whole text when it has none */
	public static String extractQuoted(String text) {
		int start = text.indexOf('\'');
		if (start < 0) {
			start = text.indexOf('"');
		}
		if (start < 0) {
			return text;
		}
		// Looks for the same quote character that opened the text. A single quote is preferred
		// even when a double quote comes first. With no closing quote the rest of the text is
		// returned, so "a 'b" gives "b".
		int end = text.indexOf(text.charAt(start), start + 1);
		return end < 0 ? text.substring(start + 1) : text.substring(start + 1, end);
	}
}
