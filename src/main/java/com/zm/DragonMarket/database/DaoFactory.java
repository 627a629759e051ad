/*
 * Returns a new LocalStore on every call; the caller owns it and closes it.
 */
package com.zm.DragonMarket.database;

import android.content.Context;

public class DaoFactory {

	public static DataStore createRepository(Context context) {
		return new LocalStore(context);
	}
}
