/*
 * Resets a forgotten password in three hops: the SMS SDK sends a code to the entered phone, the
 * SDK then checks the code the user types, and only when that check succeeds is the new password
 * sent through the app session, whose reply arrives as a broadcast. SmsEventHandler forwards SDK
 * events onto a Handler so that handleMessage runs on the thread that created it, where views may
 * be touched. verifyStep records which SDK request is pending so that a failure is reported
 * correctly. A second Handler runs a once-per-second countdown that keeps the get-code button
 * disabled until the cool-down ends.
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

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.zm.DragonMarket.PsApplication;
import com.zm.DragonMarket.R;
import com.zm.DragonMarket.model.ApiResult;
import com.zm.DragonMarket.parser.PacketFactory;
import com.zm.DragonMarket.util.AppConfig;
import com.zm.DragonMarket.util.CommonUtils;
import com.zm.DragonMarket.util.DialogHelper;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;

/**
 * 找回密码界面
 */
public class ForgetPasswordActivity extends BaseActivity implements
        Handler.Callback {

    private ImageView imageBack;
    private EditText mobileNumberEdit;
    private EditText smsCodeEdit;
    private EditText passwordEdit;
    private Button buttonUpdate;
    Button buttonGetVerifyCode;

    /**
     * Values for verifyStep; they are only read to choose the error toast when the SDK reports a
     * failure.
     */
    private final int stepIdle = 0;
    private final int stepRequestCode = 1;
    private final int stepSubmitCode = 2;
    private int verifyStep;
    /**
     * Set by initSmsSdk so that onDestroy unregisters SDK handlers only after they were
     * registered.
     */
    private boolean smsSdkInitialized;

    /**
     * Number a code was last requested for. It starts empty, so Update is refused until Get code
     * has been pressed for the same number.
     */
    private String lastPhoneNumber = "";
    /**
     * Time of the last code request, read by CountdownCallback to work out how many seconds
     * remain.
     */
    long lastCodeSentTime;
    Handler countdownHandler = new Handler(new CountdownCallback(this));

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_find_password);

        // The session's reply to forgetPassword arrives as this broadcast and is handled in
        // handleBroadcast; the receiver is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("lcdj_forget_password_complete");
        registerReceiver(receiver, intentFilter);

        this.bindViews();

        initSmsSdk();

        verifyStep = stepIdle;
    }

    @Override
    protected void onDestroy() {
        if (smsSdkInitialized) {
            SMSSDK.unregisterAllEventHandler();
        }

        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private void bindViews() {
        buttonUpdate = ((Button) findViewById(R.id.button_update));
        buttonGetVerifyCode = (Button) findViewById(R.id.button_get_verify_code);
        imageBack = (ImageView) findViewById(R.id.imageView_back);
        mobileNumberEdit = (EditText) findViewById(R.id.editText_mobile_number);
        smsCodeEdit = (EditText) findViewById(R.id.editText_sms_verify_code);
        passwordEdit = (EditText) findViewById(R.id.editText_set_password);

        buttonUpdate.setOnClickListener(this);
        buttonGetVerifyCode.setOnClickListener(this);
        imageBack.setOnClickListener(this);

        if (AppConfig.fillTestData) {
            mobileNumberEdit.setText("13800000000");
            smsCodeEdit.setText("111111");
            passwordEdit.setText("111111");
        }
    }

    @Override
    protected void onClickView(View v) {
        if (v.getId() == R.id.button_update) {
            String mobileNumber = mobileNumberEdit.getText().toString();
            String verifyCode = smsCodeEdit.getText().toString();
            String password = passwordEdit.getText().toString();

            // The checks run in order and only the first failing one is shown; the password needs
            // at least 6 characters.
            if (mobileNumber == null || !CommonUtils.isMobileLength(mobileNumber))
                DialogHelper.showToast(this, R.string.pls_input_phonenumber);
            else if (verifyCode == null || verifyCode.length() == 0)
                DialogHelper.showToast(this, R.string.pls_input_verify_code);
            else if (password == null || password.length() < 6)
                DialogHelper.showToast(this, R.string.pls_input_password);
            else {
                // If the number was edited after a code was requested, the typed code belongs to
                // another number. For example, a code is requested for A and the field is then
                // changed to B: A does not equal B, so the code is cleared and nothing is
                // submitted.
                if (!lastPhoneNumber.equals(mobileNumber)) {
                    DialogHelper.showToast(this, R.string.pls_request_verify_code);
                    smsCodeEdit.setText("");
                    return;
                }
                // The dialog stays up through the SDK check and the server call. handleMessage
                // dismisses it on an SDK failure, and handleBroadcast dismisses it when the server
                // replies.
                DialogHelper.showProgress(this, R.string.waiting);
                submitVerifyCode();

            }
        } else if (v.getId() == R.id.button_get_verify_code) {
            String mobileNumber = mobileNumberEdit.getText().toString();
            if (!CommonUtils.isMobileLength(mobileNumber))
                DialogHelper.showToast(this, R.string.pls_input_phonenumber);
            else {
                lastPhoneNumber = mobileNumber;
                sendVerifyCode(mobileNumber);
            }
        } else if (v.getId() == R.id.imageView_back) {
            this.finish();
        }
    }

    @Override
    protected void handleBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("lcdj_forget_password_complete")) {
            // Dismissed first so that every outcome below leaves no spinner behind.
            DialogHelper.dismissProgress();
            byte[] data = intent
                    .getByteArrayExtra(AppConfig.ResultKeys.resultKey);
            ApiResult result = PacketFactory.newResponseDecoder()
                    .parseStatus(data);
            // Only code 200 counts as success. Otherwise the server's message is shown if it is
            // non-empty, or else a generic failure string.
            if (result != null && result.getCode() == 200) {
                DialogHelper.showToast(this, R.string.update_password_success);
                this.finish();
            } else if (result != null && result.getMessage() != null
                    && result.getMessage().length() > 0) {
                DialogHelper.showCustomToast(this, result.getMessage());
            } else {
                DialogHelper.showToast(this, R.string.update_password_failed);
            }
        }
    }

    private void initSmsSdk() {
        SMSSDK.initSDK(this, AppConfig.appKey, AppConfig.appSecret, true);
        // Bound to handleMessage and to the calling thread's looper, so SDK callbacks are handled
        // on that thread.
        final Handler handler = new Handler(this);
        EventHandler eventHandler = new SmsEventHandler(this, handler);
        SMSSDK.registerEventHandler(eventHandler);
        smsSdkInitialized = true;
    }

    private void sendVerifyCode(String phoneNumber) {
        // Set before the SDK call so that a failure callback is reported as a network error.
        verifyStep = stepRequestCode;
        SMSSDK.getVerificationCode("86", phoneNumber);

        lastCodeSentTime = System.currentTimeMillis();
        // The button is disabled and the first tick is scheduled one second later;
        // CountdownCallback re-enables the button when time runs out.
        buttonGetVerifyCode.setEnabled(false);
        countdownHandler.sendEmptyMessageDelayed(0, 1000);
    }

    private void submitVerifyCode() {
        // Marks the pending request so that a failure reads as a wrong code. The number and code
        // are read from the fields at this moment.
        verifyStep = stepSubmitCode;
        SMSSDK.submitVerificationCode("86", mobileNumberEdit.getText()
                .toString(), smsCodeEdit.getText().toString());
    }

    @Override
    public boolean handleMessage(Message msg) {
        // arg1 holds the SDK event and arg2 its result, as packed by SmsEventHandler. A completed
        // get-code event needs no action; only a completed code check goes on to the server
        // request.
        if (msg.arg2 == SMSSDK.RESULT_COMPLETE) {
            if (msg.arg1 == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                // 提交验证成功，向服务器请求验证
                String mobileNumber = mobileNumberEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                PsApplication.instance.getSession().forgetPassword(
                        mobileNumber, password);
            }
        } else {
            // On failure, the toast depends on the pending step. The progress dialog exists only
            // for the submit step.
            if (verifyStep == stepSubmitCode) {
                DialogHelper.dismissProgress();
                DialogHelper.showToast(this, R.string.verify_code_error);
            } else if (verifyStep == stepRequestCode) {
                DialogHelper.showToast(this, R.string.network_error);
            }

            ((Throwable) msg.obj).printStackTrace();
        }

        return false;
    }

    /**
     * 处理短信相关事件
     */
    static class SmsEventHandler extends EventHandler {
        private Handler handler;

        public SmsEventHandler(Context context, Handler handler) {
            this.handler = handler;
        }

        @Override
        public void afterEvent(int event, int result, Object data) {
            // Packs the event, result and payload into a Message so that they can be decoded on
            // the Handler's thread.
            Message msg = new Message();
            msg.arg1 = event;
            msg.arg2 = result;
            msg.obj = data;
            handler.sendMessage(msg);
        }
    }

    /**
     * 处理短信界面的倒记时
     */
    static class CountdownCallback implements Handler.Callback {
        /**
         * Weak, so that pending delayed messages do not keep a finished activity alive; once it is
         * collected, the next tick returns and the countdown stops.
         */
        private WeakReference<ForgetPasswordActivity> activity;

        public CountdownCallback(ForgetPasswordActivity activity) {
            this.activity = new WeakReference<ForgetPasswordActivity>(activity);
        }

        @Override
        public boolean handleMessage(Message msg) {
            ForgetPasswordActivity activity = this.activity.get();
            if (activity == null)
                return false;

            // Whole seconds left. The cast binds to the elapsed milliseconds before the integer
            // division. For example, if SMS_VERIFY_CODE_COOL_DELTA were 60 and 2500 ms had passed,
            // delta = 60 - 2 = 58.
            int delta = AppConfig.SMS_VERIFY_CODE_COOL_DELTA
                    - (int) (System.currentTimeMillis() - activity.lastCodeSentTime)
                    / 1000;

            // At zero or below, the label is restored, the button is re-enabled and no further
            // tick is posted.
            if (delta <= 0) {
                activity.buttonGetVerifyCode.setText(R.string.get_verify_code);
                activity.buttonGetVerifyCode.setEnabled(true);
            } else {
                String text = activity.getResources().getString(R.string.last_get_code_string);
                text = MessageFormat.format(text, delta);

                activity.buttonGetVerifyCode.setText(text);
                // Reposts the same what value one second later to continue the countdown.
                activity.countdownHandler.sendEmptyMessageDelayed(msg.what, 1000);
            }

            return false;
        }
    }
}
