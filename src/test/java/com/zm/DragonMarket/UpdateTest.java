/*
 * Checks the app's version check by running MainActivity under Robolectric against the in-memory
 * ShopServer. Each test sets the server's version record with setVersion before startApp, then
 * reads the dialog the app raises through ShadowAlertDialog. The "soft" shared-preferences "date"
 * entry records the day's check. The tests wait for that entry to appear or change before
 * asserting that no dialog is shown, and back-date it to force a new check.
 * ShadowAlertDialog.reset is needed between starts, since getLatestAlertDialog would otherwise
 * keep returning the earlier dialog.
 */
package com.zm.DragonMarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zm.DragonMarket.Activity.MainActivity;
import com.zm.DragonMarket.util.CommonUtils;
import com.zm.DragonMarket.util.SharedPrefUtils;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import shopserver.ShopServer;

/** Job 3: the once-a-day version check and its optional or forced dialog, at start and in Settings. */
public class UpdateTest extends AppTestBase {

	/**
	 * Polls through waitFor until any dialog has been shown and returns the newest one; it does
	 * not check which dialog, so a dialog left from an earlier start would satisfy it at once.
	 */
	private static AlertDialog awaitDialog() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Draining the main looper runs what the click posted (dismissing, starting the download,
		// finishing) before the caller asserts on it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertOpensDownload(Activity from) throws Exception {
		Intent view = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// load prefixed the seed url with base, so the intent must carry the full URL, not the
		// seed's path.
		assertEquals(ShopServer.version.getString("url"), view.getDataString());
	}

	@Test
	public void newerOptionalVersionShowsDialogWithServerText() throws Exception {
		// versionNumber 2 is newer than the running app (Settings shows it as "1.0"), and flag 1
		// asks for an optional update.
		ShopServer.setVersion(2, "2.0", 1);
		ShopServer.version.put("versionDesc", "faster checkout");
		MainActivity main = startApp();
		AlertDialog dialog = awaitDialog();
		String text = message(dialog);
		assertTrue(text.startsWith(main.getString(R.string.optional_update_alert)));
		assertTrue(text.contains(main.getString(R.string.version_code) + "2.0"));
		assertTrue(text.contains("faster checkout"));
		// The check stores today's date once it has run; this entry is what limits the check to
		// once a day.
		assertEquals(CommonUtils.getCurrentDateString(), SharedPrefUtils.getString(main, "soft", "date", null));

		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertOpensDownload(main);
		assertFalse(main.isFinishing());
	}

	@Test
	public void forcedUpdateBlocksThisAndTheNextStartFromTheCache() throws Exception {
		ShopServer.setVersion(2, "2.0", 2);
		MainActivity main = startApp();
		AlertDialog dialog = awaitDialog();
		assertTrue(message(dialog).startsWith(main.getString(R.string.force_update_alert)));
		// With flag 2 the dialog cannot be cancelled, so Back cannot dismiss it; its negative
		// button finishes MainActivity.
		assertFalse(shadowOf(dialog).isCancelable());
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());

		// the server no longer asks, but the cached reply still blocks today's next start
		ShopServer.setVersion(1, "1.0", 0);
		ShadowAlertDialog.reset();
		main = startApp();
		// There is no waiting here: the dialog has to be up as startApp returns, because it comes
		// from the cached record, not from a server reply.
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(message(dialog).startsWith(main.getString(R.string.force_update_alert)));
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertOpensDownload(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void noDialogWithoutANewerVersionAndOneCheckADay() throws Exception {
		ShopServer.setVersion(2, "2.0", 0);
		MainActivity main = startApp();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SharedPrefUtils.getString(PsApplication.instance, "soft", "date", null) != null;
			}
		});
		// The date can be stored before a dialog would show, so settle leaves time for a late
		// dialog before asserting that there is none.
		settle(300);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// same day: no new check, so the optional update is not seen
		ShopServer.setVersion(2, "2.0", 1);
		startApp();
		settle(1000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// the next day it is; a flagged record that is not newer shows nothing
		SharedPrefUtils.putString(main, "soft", "date", "2000-01-01");
		startApp();
		assertTrue(message(awaitDialog()).startsWith(main.getString(R.string.optional_update_alert)));
		ShadowAlertDialog.reset();
		// versionNumber 1 is not newer than the app, so flag 1 alone must not raise a dialog.
		ShopServer.setVersion(1, "1.0", 1);
		SharedPrefUtils.putString(main, "soft", "date", "2000-01-01");
		startApp();
		// Waits until the stored date moves off the back-dated value, that is, until the new check
		// has run.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !"2000-01-01".equals(SharedPrefUtils.getString(PsApplication.instance, "soft", "date", null));
			}
		});
		settle(300);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void settingsVersionRowShowsTheCachedRecord() throws Exception {
		ShopServer.setVersion(2, "2.0", 1);
		MainActivity main = startApp();
		click(awaitDialog(), AlertDialog.BUTTON_NEGATIVE);
		ShadowAlertDialog.reset();

		main.findViewById(R.id.relativeLayout_my_market).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.relativeLayout_setting).performClick();
		Activity settings = next(main);
		assertEquals("1.0", ((TextView) settings.findViewById(R.id.textView_version)).getText().toString());
		// The marker shows because the cached record is newer, even though the dialog at start was
		// dismissed with its negative button.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.imageView_new_version).getVisibility());
		settings.findViewById(R.id.relativeLayout_version_info).performClick();
		AlertDialog dialog = awaitDialog();
		assertTrue(message(dialog).startsWith(main.getString(R.string.optional_update_alert)));
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertOpensDownload(settings);
	}
}
