/*
 * Registers a new account in three stages: SMSSDK sends a verification code, SMSSDK checks the
 * code the user typed, and then the session sends the actual register request. A click in
 * onClickView validates input and calls sendVerifyCode or submitVerifyCode. SMSSDK results come
 * back through SmsEventForwarder to handleMessage, and a correct code there triggers the register
 * call. The server reply arrives as the "lcdj_register_complete" broadcast, which handleBroadcast
 * parses, stores and announces. verifyStep and lastPhoneNumber are shared between these callbacks
 * to pick error messages and to tie the code to the number it was sent to.
 */
package com.zm.DragonMarket.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.smssdk.SMSSDK;

import com.zm.DragonMarket.PsApplication;
import com.zm.DragonMarket.R;
import com.zm.DragonMarket.database.DaoFactory;
import com.zm.DragonMarket.database.DataStore;
import com.zm.DragonMarket.model.ApiResult;
import com.zm.DragonMarket.model.Coupon;
import com.zm.DragonMarket.parser.PacketFactory;
import com.zm.DragonMarket.util.AppConfig;
import com.zm.DragonMarket.util.CommonUtils;
import com.zm.DragonMarket.util.DialogHelper;

public class RegisterActivity extends BaseActivity implements Handler.Callback {

	private Button registerButton;
	private ImageView backImage;
	private EditText mobileNumberEdit;
	private EditText verifyCodeEdit;
	private EditText passwordEdit;
	private EditText inviteNumberEdit;
	long lastCodeSentTime;
	Button verifyCodeButton;
	/**
	 * Clicking for a code posts message 0 here one second later, and CountdownHandlerCallback gets
	 * this activity. lastCodeSentTime and verifyCodeButton above are set at that moment.
	 */
	Handler handler = new Handler(new CountdownHandlerCallback(this));

	/**
	 * Set only after initSmsSdk registers its handler, so onDestroy unregisters SMSSDK handlers
	 * only when there is something registered.
	 */
	private boolean smsSdkRegistered;

	/**
	 * Records which SMSSDK request is in flight. The failure branch of handleMessage has only this
	 * to choose between a network error and a wrong-code message.
	 */
	private int verifyStep;
	private final int stepIdle = 0;
	private final int stepSendingCode = 1;
	private final int stepSubmittingCode = 2;

	/** 最近一次请求验证码的手机号 **/
	private String lastPhoneNumber = "";

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register);

		// 注册广播接收者
		IntentFilter filter = new IntentFilter();
		filter.addAction("lcdj_register_complete");
		// Must be balanced by the unregisterReceiver in onDestroy, or the receiver leaks when the
		// activity is destroyed.
		registerReceiver(receiver, filter);

		findViews();
		// Registers the SMS callback before any button can be clicked, so no SMSSDK result arrives
		// with no handler.
		initSmsSdk();
		verifyStep = stepIdle;
	}

	@Override
	protected void onDestroy() {
		// 不使用短信验证服务时，需在此销毁资源
		if (smsSdkRegistered) {
			SMSSDK.unregisterAllEventHandler();
		}
		super.onDestroy();

		// 注销广播接收者
		unregisterReceiver(receiver);
	}

	/**
	 * 初始化控件及监听器
	 */
	private void findViews() {
		registerButton = (Button) findViewById(R.id.button_register);
		verifyCodeButton = (Button) findViewById(R.id.button_get_verify_code);
		backImage = (ImageView) findViewById(R.id.imageView_back);
		mobileNumberEdit = (EditText) findViewById(R.id.editText_mobile_number);
		verifyCodeEdit = (EditText) findViewById(R.id.editText_sms_verify_code);
		passwordEdit = (EditText) findViewById(R.id.editText_set_password);
		inviteNumberEdit = (EditText) findViewById(R.id.editText_invite_number);
		registerButton.setOnClickListener(this);
		verifyCodeButton.setOnClickListener(this);
		backImage.setOnClickListener(this);
		// With the test flag on, the fields are prefilled so the form passes the length and
		// six-character checks without typing.
		if (AppConfig.fillTestData) {
			mobileNumberEdit.setText("13000000000");
			verifyCodeEdit.setText("111111");
			passwordEdit.setText("111111");
		}
	}

	@Override
	protected void onClickView(View v) {
		if (v.getId() == R.id.button_register) {
			String mobileNumber = mobileNumberEdit.getText().toString();
			String verifyCode = verifyCodeEdit.getText().toString();
			String password = passwordEdit.getText().toString();

			// Checks run in order and only the first failure is shown. For example, a valid
			// number, a code and password "12345" (5 chars) toast pls_input_password.
			if (mobileNumber == null
					|| !CommonUtils.isMobileLength(mobileNumber)) {
				DialogHelper.showToast(this, R.string.pls_input_phonenumber);
			} else if (verifyCode == null || verifyCode.length() == 0) {
				DialogHelper.showToast(this, R.string.pls_input_verify_code);
			} else if (password == null || password.length() < 6) {
				DialogHelper.showToast(this, R.string.pls_input_password);
			} else if (!lastPhoneNumber.equals(mobileNumber)) {
				DialogHelper.showToast(this, R.string.pls_request_verify_code);
				verifyCodeEdit.setText("");
			} else {
				// This progress dialog is dismissed either in handleMessage when verification
				// fails or in handleBroadcast when the server answers.
				DialogHelper.showProgress(this, R.string.waiting);
				// 提交短信验证码
				submitVerifyCode();
			}
		} else if (v.getId() == R.id.button_get_verify_code) {
			String mobileNumber = mobileNumberEdit.getText().toString();

			if (!CommonUtils.isMobileLength(mobileNumber)) {
				DialogHelper.showToast(this, R.string.pls_input_phonenumber);
			} else {
				lastPhoneNumber = mobileNumber;
				// 发送短信验证码到手机
				sendVerifyCode(mobileNumber);
			}
		} else if (v.getId() == R.id.imageView_back) {
			finish();
		}
	}

	@Override
	protected void handleBroadcast(Context context, Intent intent) {
		if (intent.getAction().equals("lcdj_register_complete")) {
			DialogHelper.dismissProgress();
			byte[] packetData = intent
					.getByteArrayExtra(AppConfig.ResultKeys.resultKey);
			// The register reply uses the same decoder as login, and code 200 means success with
			// the account object in getData.
			ApiResult apiResult = PacketFactory.newResponseDecoder().parseLoginAccount(packetData);

			if (apiResult != null && apiResult.getCode() == 200) {
				Coupon user = (Coupon) apiResult.getData();
				// State 1 marks the stored account as logged in; the settings screen's logout
				// writes 0 back.
				user.setState(1);// 表示已登录
				DataStore dataStore = DaoFactory.createRepository(this);
				dataStore.saveAccount(user);
				dataStore.close();
				// Global login state read elsewhere, such as the userId <= 0 checks in the
				// settings screen.
				AppConfig.userId = user.getId();
				AppConfig.accountName = user.getAccountName();
				// 通知账号发生变化
				sendBroadcast(new Intent("lcdj_account_changed"));
				// 通知登录界面退出
				sendBroadcast(new Intent("lcdj_close_login_activity"));
				finish();
			} else if (apiResult != null && apiResult.getMessage() != null
					&& apiResult.getMessage().length() > 0) {
				// A non-empty server message is shown as is; otherwise the generic register_failed
				// text is used.
				DialogHelper.showCustomToast(this, apiResult.getMessage());
			} else {
				DialogHelper.showToast(this, R.string.register_failed);
			}
		}
	}

	/**
	 * 初始化短信验证SDK
	 */
	private void initSmsSdk() {
		// 初始化短信验证SDK
		SMSSDK.initSDK(this, AppConfig.appKey, AppConfig.appSecret, true);
		// A local handler whose callback is this activity, so forwarded SMSSDK events reach
		// handleMessage. The field handler is a separate object.
		Handler handler = new Handler(this);
		// 注册短信回调
		SMSSDK.registerEventHandler(new SmsEventForwarder(this, handler));
		smsSdkRegistered = true;
	}

	/**
	 * 发送短信验证码
	 */
	private void sendVerifyCode(String mobileNumber) {
		// Set before the request so that a failure reported later is attributed to sending.
		verifyStep = stepSendingCode;
		// 86表示中国手机
		SMSSDK.getVerificationCode("86", mobileNumber);
		// 开始计时
		lastCodeSentTime = System.currentTimeMillis();
		// The button is disabled as soon as a code is requested, and the delayed message below
		// starts the one-second ticks.
		verifyCodeButton.setEnabled(false);
		handler.sendEmptyMessageDelayed(0, 1000);
	}

	/**
	 * 提交短信验证码
	 */
	private void submitVerifyCode() {
		// Set before submitting so that a failure shows verify_code_error and dismisses the
		// progress dialog.
		verifyStep = stepSubmittingCode;
		SMSSDK.submitVerificationCode("86", mobileNumberEdit.getText()
				.toString(), verifyCodeEdit.getText().toString());
	}

	@Override
	public boolean handleMessage(Message msg) {
		// arg1 carries the SMSSDK event and arg2 its result; only RESULT_COMPLETE counts as
		// success.
		if (msg.arg2 == SMSSDK.RESULT_COMPLETE) {
			if (msg.arg1 == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
				// 验证码正确
				String mobileNumber = mobileNumberEdit.getText().toString();
				// The register request sends the same field values that were just verified; its
				// outcome comes back as the broadcast handled above.
				String verifyCode = verifyCodeEdit.getText().toString();
				String password = passwordEdit.getText().toString();
				String inviteNumber = inviteNumberEdit.getText().toString();
				// 发送用户注册请求
				PsApplication.instance.getSession().register(mobileNumber, verifyCode, password, inviteNumber);
			} else if (msg.arg1 == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
				// 验证码已发送
			} else if (msg.arg1 == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
				// 获取的国家列表
			}
		} else {
			// With stepIdle nothing is shown. Only the submit step dismisses progress, because
			// only register clicks showed it.
			if (verifyStep == stepSubmittingCode) {
				DialogHelper.dismissProgress();
				DialogHelper.showToast(this, R.string.verify_code_error);
			} else if (verifyStep == stepSendingCode) {
				DialogHelper.showToast(this, R.string.network_error);
			}
			((Throwable) msg.obj).printStackTrace();
		}
		// Returning false leaves the message unconsumed, so the Handler's own handleMessage also
		// runs.
		return false;
	}
}
