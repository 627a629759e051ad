/*
 * Robolectric tests that drive the account screens by clicking views and typing into fields. They
 * then check the screens, the toasts, AppConfig.userId and the user records of the in-process
 * ShopServer. SMS codes come from SMSSDK.getCode for the number asked, so a test can type the
 * right code or a deliberately wrong one. The click helper runs the main looper after each click,
 * so work posted by the screens has run before the next assertion.
 */
package com.zm.DragonMarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.zm.DragonMarket.Activity.AddressManagerActivity;
import com.zm.DragonMarket.Activity.LoginActivity;
import com.zm.DragonMarket.Activity.MainActivity;
import com.zm.DragonMarket.Activity.MyOrderActivity;
import com.zm.DragonMarket.Activity.PostedGoodsActivity;
import com.zm.DragonMarket.Activity.RechargeActivity;
import com.zm.DragonMarket.Activity.SettingActivity;
import com.zm.DragonMarket.database.DaoFactory;
import com.zm.DragonMarket.service.NotificationService;
import com.zm.DragonMarket.util.AppConfig;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Jobs 4-8 and the My Market tab: register, log in, reset and change password, log out. */
public class AccountTest extends AppTestBase {

	/**
	 * Phone number of the existing account that the tests log in with, using seller123, which
	 * makes AppConfig.userId 2.
	 */
	static final String SELLER = "13900000002";

	@Test
	public void registerFromMyMarketLogsInAndShowsAccount() throws Exception {
		// The app starts logged out, so My Market shows its login button.
		MainActivity main = myMarket();
		assertEquals(View.VISIBLE, main.findViewById(R.id.button_login).getVisibility());
		Activity login = next(click(main, R.id.button_login));
		Activity register = next(click(login, R.id.button_register));
		type(register, R.id.editText_mobile_number, "13700000007");
		click(register, R.id.button_get_verify_code);
		// The code typed is the one issued for this number by the get-code click.
		type(register, R.id.editText_sms_verify_code, SMSSDK.getCode("13700000007"));
		type(register, R.id.editText_set_password, "secret7");
		click(register, R.id.button_register);
		waitFor(finished(register));
		// A successful register also finishes the login screen under it and leaves the new user
		// logged in on MainActivity.
		assertTrue(login.isFinishing());
		assertEquals("secret7", ShopServer.findUser("13700000007").getString("password"));
		assertEquals("13700000007", text(main, R.id.textView_name));
		// A new account starts with a score of 500.
		assertEquals("500", text(main, R.id.textView_score));
		assertEquals(View.GONE, main.findViewById(R.id.button_login).getVisibility());
	}

	@Test
	public void loginFromMyMarketStartsPushAndOpensEntries() throws Exception {
		MainActivity main = login(SELLER, "seller123");
		assertEquals("老王", text(main, R.id.textView_name));
		assertEquals(2, AppConfig.userId);
		// Logging in starts NotificationService as the next started service.
		assertEquals(NotificationService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		int[] rows = { R.id.relativeLayout_address_manager, R.id.relativeLayout_my_order,
				R.id.relativeLayout_posted_goods, R.id.relativeLayout_recharge, R.id.relativeLayout_setting };
		Class[] screens = { AddressManagerActivity.class, MyOrderActivity.class, PostedGoodsActivity.class,
				RechargeActivity.class, SettingActivity.class };
		// While logged in, each row of My Market must start its own screen; the two arrays pair
		// each row with its screen by index.
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void forgottenPasswordIsResetBySms() throws Exception {
		// Opens My Market, then the login screen, then the find-password screen.
		Activity forget = next(click(next(click(myMarket(), R.id.button_login)), R.id.button_find_password));
		type(forget, R.id.editText_mobile_number, SELLER);
		click(forget, R.id.button_get_verify_code);
		type(forget, R.id.editText_sms_verify_code, SMSSDK.getCode(SELLER));
		type(forget, R.id.editText_set_password, "newpass1");
		click(forget, R.id.button_update);
		waitFor(finished(forget));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update_password_success),
				ShadowToast.getTextOfLatestToast());
		// The reset is checked on the server record, not only by the toast.
		assertEquals("newpass1", ShopServer.findUser(SELLER).getString("password"));
	}

	@Test
	public void changePasswordFromSettings() throws Exception {
		MainActivity main = login(SELLER, "seller123");
		Activity update = next(click(next(click(main, R.id.relativeLayout_setting)), R.id.relativeLayout_update_password));
		type(update, R.id.editText_old_password, "seller123");
		type(update, R.id.editText_new_password, "better99");
		type(update, R.id.editText_confirm_password, "better99");
		click(update, R.id.button_confirm_update);
		waitFor(finished(update));
		assertEquals("better99", ShopServer.findUser(SELLER).getString("password"));
	}

	@Test
	public void logoutFromSettingsShowsLoginAgain() throws Exception {
		MainActivity main = login(SELLER, "seller123");
		Activity settings = next(click(main, R.id.relativeLayout_setting));
		click(settings, R.id.button_logout);
		waitFor(finished(settings));
		assertEquals(-1, AppConfig.userId);
		assertEquals(0, DaoFactory.createRepository(main).loadAccount().getState());
		assertEquals(View.VISIBLE, main.findViewById(R.id.button_login).getVisibility());
		// Once logged out, the order list and the password change open LoginActivity instead. The
		// settings screen still answers the click although it is finishing.
		assertEquals(LoginActivity.class.getName(),
				next(click(main, R.id.relativeLayout_my_order)).getClass().getName());
		assertEquals(LoginActivity.class.getName(),
				next(click(settings, R.id.relativeLayout_update_password)).getClass().getName());
	}

	@Test
	public void registerInputChecksAndWrongCode() throws Exception {
		Activity register = next(click(next(click(myMarket(), R.id.button_login)), R.id.button_register));
		// Seven digits fail the length check for both buttons before anything else is checked.
		type(register, R.id.editText_mobile_number, "1370000");
		assertToast(click(register, R.id.button_get_verify_code), R.string.pls_input_phonenumber);
		assertToast(click(register, R.id.button_register), R.string.pls_input_phonenumber);
		type(register, R.id.editText_mobile_number, "13700000007");
		// Register checks its input in this order: the number, then a code being present, then a
		// password of at least 6 characters, then whether a code was requested.
		assertToast(click(register, R.id.button_register), R.string.pls_input_verify_code);
		type(register, R.id.editText_sms_verify_code, "123");
		type(register, R.id.editText_set_password, "12345");
		assertToast(click(register, R.id.button_register), R.string.pls_input_password);
		type(register, R.id.editText_set_password, "123456");
		// Registering before asking for a code is refused, and the refusal also clears the code
		// field.
		assertToast(click(register, R.id.button_register), R.string.pls_request_verify_code);
		assertEquals("", text(register, R.id.editText_sms_verify_code));
		click(register, R.id.button_get_verify_code);
		// The "x" prefix makes the code wrong for sure. The refusal must leave no user on the
		// server and the screen open.
		type(register, R.id.editText_sms_verify_code, "x" + SMSSDK.getCode("13700000007"));
		click(register, R.id.button_register);
		settle(50);
		assertToast(register, R.string.verify_code_error);
		assertNull(ShopServer.findUser("13700000007"));
		assertTrue(!register.isFinishing());
	}

	@Test
	public void loginRefusesShortInputAndWrongPassword() throws Exception {
		Activity login = next(click(myMarket(), R.id.button_login));
		type(login, R.id.editText_mobile_number, SELLER);
		// Five characters are below the 6-character minimum. The click is ignored silently, as the
		// null toast after settle(300) shows.
		type(login, R.id.editText_input_password, "12345");
		click(login, R.id.button_login);
		settle(300);
		assertNull(ShadowToast.getLatestToast());
		type(login, R.id.editText_input_password, "seller12");
		click(login, R.id.button_login);
		// The server's own message is shown as the toast text.
		waitFor(toastIs("wrong password"));
		assertEquals(-1, AppConfig.userId);
		assertTrue(!login.isFinishing());
	}

	@Test
	public void passwordChecksAndServerRefusals() throws Exception {
		Activity forget = next(click(next(click(myMarket(), R.id.button_login)), R.id.button_find_password));
		// A number with no account still gets a code, so the server's refusal can be reached once
		// the right code is typed.
		type(forget, R.id.editText_mobile_number, "13700000008");
		click(forget, R.id.button_get_verify_code);
		type(forget, R.id.editText_sms_verify_code, "x");
		type(forget, R.id.editText_set_password, "newpass1");
		click(forget, R.id.button_update);
		settle(50);
		assertToast(forget, R.string.verify_code_error);
		type(forget, R.id.editText_sms_verify_code, SMSSDK.getCode("13700000008"));
		click(forget, R.id.button_update);
		waitFor(toastIs("this phone number is not registered"));

		MainActivity main = login(SELLER, "seller123");
		Activity update = next(click(next(click(main, R.id.relativeLayout_setting)), R.id.relativeLayout_update_password));
		// The change-password checks run in order: old password length, then the new password,
		// then the confirmation being equal, and only then the server, which refuses a wrong old
		// password.
		type(update, R.id.editText_old_password, "12345");
		assertToast(click(update, R.id.button_confirm_update), R.string.password_error);
		type(update, R.id.editText_old_password, "wrong12");
		assertToast(click(update, R.id.button_confirm_update), R.string.new_password_error);
		type(update, R.id.editText_new_password, "better99");
		type(update, R.id.editText_confirm_password, "better98");
		assertToast(click(update, R.id.button_confirm_update), R.string.confirm_password_error);
		type(update, R.id.editText_confirm_password, "better99");
		click(update, R.id.button_confirm_update);
		waitFor(toastIs("wrong old password"));
		// A refused change leaves the stored password as it was.
		assertEquals("seller123", ShopServer.findUser(SELLER).getString("password"));
	}

	@After
	public void dropSmsHandlers() {
		// screens left open by a test are never destroyed, so their SMS handlers are dropped here
		SMSSDK.unregisterAllEventHandler();
	}

	// ---- helpers ----

	private MainActivity myMarket() throws Exception {
		// Starts the app and opens the My Market tab, where a logged-out user sees the login
		// button.
		MainActivity main = startApp();
		main.findViewById(R.id.relativeLayout_my_market).performClick();
		settle(50);
		return main;
	}

	/** Logs in through My Market's login button. */
	private MainActivity login(String phone, String password) throws Exception {
		MainActivity main = startApp();
		logIn(main, phone, password);
		return main;
	}

	/** Clicks a view of the screen; returns the screen. */
	static Activity click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling the main looper finishes work the click posted, such as toasts and started
		// activities, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
		// Returning the screen lets a call be passed straight to next or assertToast.
		return a;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void assertToast(Activity a, int resId) {
		// Compares against the latest toast only, so an earlier toast with the same text would
		// also pass.
		assertEquals(a.getString(resId), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A condition for waitFor that holds once the latest toast shows exactly this text, such as a
	 * server message.
	 */
	static Callable<Boolean> toastIs(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/**
	 * A condition for waitFor that holds once the screen has called finish.
	 */
	static Callable<Boolean> finished(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}
}
