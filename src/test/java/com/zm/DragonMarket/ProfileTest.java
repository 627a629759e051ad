/*
 * Checks the personal info screen opened from Settings: its gender popup, its birthday popup with
 * a typed year, month and day, and its avatar picker. It also checks that saving sends these to
 * ShopServer and to the local account. personalInfo logs in and walks through two screens, and
 * birthday and popup drive the popups through Robolectric's latest popup window. Each test saves
 * by tapping button_logout, then waits for the screen to finish.
 */
package com.zm.DragonMarket;

import static com.zm.DragonMarket.AccountTest.assertToast;
import static com.zm.DragonMarket.AccountTest.click;
import static com.zm.DragonMarket.AccountTest.finished;
import static com.zm.DragonMarket.AccountTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.zm.DragonMarket.Activity.MainActivity;
import com.zm.DragonMarket.database.DaoFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import shopserver.ShopServer;

/** Job 9: personal info (gender, birthday, avatar) from Settings. */
public class ProfileTest extends AppTestBase {

	@Test
	public void updateGenderBirthdayAndAvatar() throws Exception {
		Activity info = personalInfo();
		click(info, R.id.relativeLayout_gender);
		// On the server, textView_female maps to gender 0.
		popup().findViewById(R.id.textView_female).performClick();
		birthday(info, "1990", "7", "15");
		// The screen shows the date unpadded, while the server stores it zero-padded: 1990-7-15
		// becomes 1990-07-15.
		assertEquals("1990-7-15", text(info, R.id.textView_birthday));
		click(info, R.id.relativeLayout_head_photo);
		((ViewGroup) popup()).getChildAt(1).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		// button_logout on this screen saves the info and closes it.
		click(info, R.id.button_logout);
		waitFor(finished(info));
		assertToast(info, R.string.update_user_info_success);
		org.json.JSONObject user = ShopServer.findUser("13900000002");
		assertEquals(0, user.getInt("gender"));
		assertEquals("1990-07-15", user.getString("birthday"));
		assertTrue(user.getString("photoUrl").startsWith(ShopServer.base + "/img/up"));
		// The local account read through DaoFactory must hold the same uploaded avatar URL as the
		// server.
		assertEquals(user.getString("photoUrl"), DaoFactory.createRepository(info).loadAccount().getIconUrl());
	}

	@Test
	public void savingWithoutNewPhotoKeepsAvatar() throws Exception {
		// Points the avatar at a file the server already holds, so the test can tell the URL was
		// kept rather than replaced.
		String url = ShopServer.base + "/img/" + ShopServer.files.keySet().iterator().next();
		ShopServer.findUser("13900000002").put("photoUrl", url);
		Activity info = personalInfo();
		click(info, R.id.relativeLayout_gender);
		popup().findViewById(R.id.textView_female).performClick();
		click(info, R.id.button_logout);
		waitFor(finished(info));
		assertEquals(0, ShopServer.findUser("13900000002").getInt("gender"));
		assertEquals(url, ShopServer.findUser("13900000002").getString("photoUrl"));
	}

	@Test
	public void impossibleBirthdaysAreRefused() throws Exception {
		Activity info = personalInfo();
		// Refused in order: a three-digit year, the year 0999, month 0, April 31, February 30,
		// February 29 in the non-leap 1900, and an empty day.
		String[][] bad = { { "199", "7", "1" }, { "0999", "7", "1" }, { "1990", "0", "1" }, { "1990", "4", "31" },
				{ "1990", "2", "30" }, { "1900", "2", "29" }, { "1990", "7", "" } };
		for (int i = 0; i < bad.length; i++) {
			birthday(info, bad[i][0], bad[i][1], bad[i][2]);
			assertToast(info, R.string.input_error);
		}
		// Year 2016, month 13, day 32 is not refused but is shown as 2015-12-31.
		birthday(info, "2016", "13", "32");
		assertEquals("2015-12-31", text(info, R.id.textView_birthday));
		// 2000 is a leap year, so February 29 is accepted.
		birthday(info, "2000", "2", "29");
		assertEquals("2000-2-29", text(info, R.id.textView_birthday));
	}

	/** Types a date into the birthday popup and confirms it. */
	private void birthday(Activity info, String year, String month, String day) {
		click(info, R.id.relativeLayout_birthday);
		View date = popup();
		((EditText) date.findViewById(R.id.editText_year)).setText(year);
		((EditText) date.findViewById(R.id.editText_month)).setText(month);
		((EditText) date.findViewById(R.id.editText_day)).setText(day);
		date.findViewById(R.id.linearLayout_confirm).performClick();
	}

	private static View popup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup.getContentView();
	}

	/** Logs the seed account in from My Market, then opens Settings and its personal info row. */
	private Activity personalInfo() throws Exception {
		MainActivity main = startApp();
		logIn(main, AccountTest.SELLER, "seller123");
		// next takes the activity each click started: first Settings, then personal info.
		return next(click(next(click(main, R.id.relativeLayout_setting)), R.id.relativeLayout_personal_info));
	}
}
