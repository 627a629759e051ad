/*
 * Stand-in for the sharing SDK's resource finder (com.mob.tools.utils.R): the id of the app's
 * string of that name, 0 when absent.
 */
package com.mob.tools.utils;

import android.content.Context;

public class R {

	public static int getStringRes(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
