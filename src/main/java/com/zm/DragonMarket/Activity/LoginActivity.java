/*
 * Signs the user in: it checks the phone and password, passes them to the app session, and waits
 * for the session's broadcast carrying the server reply. On success it stores the returned account
 * in the local database, copies it into AppConfig's user fields, announces the change with a
 * broadcast and starts the notification service before closing. A second broadcast lets other
 * screens close this one, and buttons lead to password recovery and registration.
 */
package com.zm.DragonMarket.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zm.DragonMarket.PsApplication;
import com.zm.DragonMarket.R;
import com.zm.DragonMarket.database.DaoFactory;
import com.zm.DragonMarket.database.DataStore;
import com.zm.DragonMarket.model.ApiResult;
import com.zm.DragonMarket.model.Coupon;
import com.zm.DragonMarket.parser.PacketFactory;
import com.zm.DragonMarket.service.NotificationService;
import com.zm.DragonMarket.util.AppConfig;
import com.zm.DragonMarket.util.CommonUtils;
import com.zm.DragonMarket.util.DialogHelper;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseActivity {
    private EditText phoneEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private Button findPasswordButton;
    private Button registerButton;
    private ImageView backImageView;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);

        // Both actions go to one receiver, and handleBroadcast tells them apart; onDestroy
        // unregisters it.
        IntentFilter intentFilter = new IntentFilter("lcdj_login_complete");
        intentFilter.addAction("lcdj_close_login_activity");
        registerReceiver(receiver, intentFilter);

        this.bindViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private void bindViews() {
        loginButton = (Button) findViewById(R.id.button_login);
        findPasswordButton = (Button) findViewById(R.id.button_find_password);
        registerButton = (Button) findViewById(R.id.button_register);
        backImageView = (ImageView) findViewById(R.id.imageView_back);
        phoneEdit = (EditText) findViewById(R.id.editText_mobile_number);
        passwordEdit = (EditText) findViewById(R.id.editText_input_password);

        loginButton.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        findPasswordButton.setOnClickListener(this);

        if (AppConfig.fillTestData) {
            phoneEdit.setText("13800000001");
            passwordEdit.setText("111111");
        }
    }

    @Override
    protected void onClickView(View v) {
        if (v.getId() == R.id.button_login) {
            String phone = phoneEdit.getText().toString();
            String password = passwordEdit.getText().toString();
            // Needs a valid mobile length and a password of at least 6 characters. If either
            // fails, nothing is sent and no message is shown.
            if (phone != null && CommonUtils.isMobileLength(phone)
                    && password != null && password.length() >= 6) {
                // The dialog stays up until the login-complete broadcast arrives.
                DialogHelper.showProgress(this, R.string.waiting);
                PsApplication.instance.getSession().login(
                        phone, password);
            }
        } else if (v.getId() == R.id.imageView_back) {
            finish();
        } else if (v.getId() == R.id.button_find_password) {
            startActivity(new Intent(this, ForgetPasswordActivity.class));
        } else if (v.getId() == R.id.button_register) {
            startActivity(new Intent(this, RegisterActivity.class));
        }
    }

    @Override
    protected void handleBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        // Lets another screen close this one by broadcast.
        if ("lcdj_close_login_activity".equals(action)) {
            finish();
        } else if (action.equals("lcdj_login_complete")) {
            // Dismissed before parsing so that every outcome removes the spinner.
            DialogHelper.dismissProgress();
            byte[] data = intent.getByteArrayExtra(AppConfig.ResultKeys.resultKey);
            ApiResult result = PacketFactory
                    .newResponseDecoder().parseLoginAccount(data);
            if (result != null && result.getCode() == 200) {
                // The decoder returns the account as the result's data, typed Coupon here; its
                // state is set to 1 before it is stored.
                Coupon account = (Coupon) result.getData();
                account.setState(1);

                // 添加用户信息
                DataStore dao = DaoFactory.createRepository(this);
                dao.saveAccount(account);
                dao.close();

                // The globals are set before the broadcast so that receivers of
                // lcdj_account_changed see the new user.
                AppConfig.userId = account.getId();
                AppConfig.accountName = account.getAccountName();
                sendBroadcast(new Intent("lcdj_account_changed"));
                // The service is started only after a successful login.
                startService(new Intent(this, NotificationService.class));
                finish();
            } else if (result != null && result.getMessage() != null
                    && result.getMessage().length() > 0) {
                DialogHelper.showCustomToast(this, result.getMessage());
            } else {
                DialogHelper.showToast(this, R.string.login_failed);
            }
        }
    }
}
