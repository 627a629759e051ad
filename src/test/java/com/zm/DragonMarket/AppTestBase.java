/*
 * A base class for the Robolectric app tests. Before each test it starts ShopServer and resets the
 * static login fields of AppConfig, and after each test it stops the server. Robolectric only
 * records the activities and services the app asks for, so the helpers here act in Android's
 * place. launch builds the activity an intent names, next launches the next one a screen started,
 * and startServices creates each requested service once and delivers its start commands. waitFor
 * and settle run the main looper and sleep between passes, so replies that other threads post to
 * the main thread get handled.
 */
package com.zm.DragonMarket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.zm.DragonMarket.Activity.MainActivity;
import com.zm.DragonMarket.Activity.WelcomeActivity;
import com.zm.DragonMarket.util.AppConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import shopserver.ShopServer;

/** Starts the replacement server, then the app from its launcher, as Android would; Android's part is played here. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Keyed by class name, so a service that is started again gets the controller already running
	 * instead of a second instance. One map is kept per test instance.
	 */
	private Map<String, ServiceController> services = new HashMap<String, ServiceController>();

	@Before
	public void startServer() throws Exception {
		ShopServer.start();
		// These are static fields, reset here so a test does not begin with a user id or account
		// name left by an earlier test.
		AppConfig.userId = -1;
		AppConfig.accountName = "";
	}

	@After
	public void stopServer() {
		ShopServer.stop();
	}

	/** The launcher, the services it starts, then the screen it moves on to. */
	protected MainActivity startApp() throws Exception {
		// setup() runs the launcher through create, start and resume, which is where it asks for
		// its services and schedules its move to the next screen.
		final Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The services must run before waiting, because the launcher's next step may depend on
		// work they do.
		startServices();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(welcome).peekNextStartedActivity() != null;
			}
		});
		// getNextStartedActivity removes the intent that peekNextStartedActivity only looked at,
		// so a later next(welcome) would not find it again.
		return (MainActivity) launch(shadowOf(welcome).getNextStartedActivity());
	}

	/** Creates the services the app asked for, as Android would: each once, later starts reach the running one. */
	protected void startServices() throws Exception {
		Intent intent;
		// getNextStartedService removes each intent it returns, so the loop ends once every
		// pending start request has been handled.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			if (!services.containsKey(name)) {
				services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create());
			}
			// Every start, first or repeated, is delivered with flags 0 and start id 1.
			services.get(name).startCommand(0, 1);
		}
	}

	/** Logs in from My Market's login button, as a user does. */
	protected void logIn(MainActivity main, String phone, String password) throws Exception {
		// The login button is on the My Market tab, so that tab is opened first.
		AccountTest.click(main, R.id.relativeLayout_my_market);
		Activity login = next(AccountTest.click(main, R.id.button_login));
		AccountTest.type(login, R.id.editText_mobile_number, phone);
		AccountTest.type(login, R.id.editText_input_password, password);
		AccountTest.click(login, R.id.button_login);
		// The login screen closing is the sign that the login succeeded; a failed login times out
		// here.
		waitFor(AccountTest.finished(login));
	}

	/** Opens the activity an intent names, as Android would. */
	protected Activity launch(Intent intent) throws Exception {
		Class cls = Class.forName(intent.getComponent().getClassName());
		return (Activity) Robolectric.buildActivity((Class<? extends Activity>) cls, intent).setup().get();
	}

	/** Opens the next activity the given one started. */
	protected Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Returns null when nothing was started, and callers that use the result then fail with a
		// NullPointerException.
		return intent == null ? null : launch(intent);
	}

	/** Destroys a screen, as Android does once it is closed. */
	protected static void destroy(Activity screen) {
		((ActivityController) ReflectionHelpers.getField(shadowOf(screen), "controller")).destroy();
	}

	/** Whether a receiver still listens for the action. */
	protected static boolean listening(String action) {
		// Used after a screen is destroyed to check that it unregistered its broadcast receivers.
		return shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(action));
	}

	/** Runs the main looper until the condition holds, failing after 15 s. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is tested only after the condition, so a condition that holds on the last
		// pass still succeeds.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// The pause lets background threads, such as network replies from the server, make
			// progress between looper passes.
			Thread.sleep(20);
		}
	}

	/** Lets the replies in flight arrive. */
	protected static void settle(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		// Unlike waitFor, this has no condition: it always runs for the full time and then
		// returns.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
