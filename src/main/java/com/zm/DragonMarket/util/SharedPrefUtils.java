/*
 * Thin wrappers over one private SharedPreferences file chosen by name. Each write opens an
 * editor, changes one key and commits it at once.
 */
package com.zm.DragonMarket.util;

import android.content.Context;

/**
 * Reads and writes values in a named preferences file.
 */
public class SharedPrefUtils {

	public static String getString(Context context, String prefName, String key, String defValue) {
		return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static void putString(Context context, String prefName, String key, String value) {
		// commit writes synchronously, so the value is stored when the call returns. Its success
		// flag is dropped.
		context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static void putBoolean(Context context, String prefName, String key, boolean value) {
		context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	public static void removeValue(Context context, String prefName, String key) {
		context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().remove(key).commit();
	}
}
