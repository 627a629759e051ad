/*
 * Stand-in for the SMS verification SDK (cn.smssdk.SMSSDK). No SMS is sent: getVerificationCode
 * makes a random six-digit code for the phone, writes it to the log (tag "SMSSDK") as the SMS
 * would carry it and keeps it; submitVerificationCode checks a code against it. Both report to
 * the registered EventHandlers: RESULT_COMPLETE, or RESULT_ERROR with a Throwable as data.
 * A test reads the code as a user reads the SMS with getCode(phone).
 */
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SMSSDK {
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;
	public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	private static List<EventHandler> handlers = new ArrayList<EventHandler>();
	private static Map<String, String> codes = new HashMap<String, String>();
	private static Random random = new Random();

	/**
	 * Does nothing: appKey and appSecret are ignored.
	 */
	public static void initSDK(Context context, String appKey, String appSecret, boolean readContacts) {
	}

	public static void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static void unregisterAllEventHandler() {
		handlers.clear();
	}

	public static void getVerificationCode(String country, String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		Log.i("SMSSDK", "SMS to +" + country + " " + phone + ": your verification code is " + code);
		// Handlers run on the caller's thread before this returns, while the SDK reports only
		// after a network round trip.
		afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, phone);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		if (code.equals(codes.get(phone))) {
			// The code stays stored, so the same code is accepted again.
			afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, phone);
		} else {
			afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("wrong verification code for " + phone));
		}
	}

	/** The last code sent to phone, or null: what the user reads in the SMS. */
	public static String getCode(String phone) {
		return codes.get(phone);
	}

	private static void afterEvent(int event, int result, Object data) {
		for (EventHandler handler : new ArrayList<EventHandler>(handlers)) {
			handler.afterEvent(event, result, data);
		}
	}
}
