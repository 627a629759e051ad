/*
 * Lets a signed-in user change their password. A confirm tap checks the three fields, shows a
 * progress dialog and hands the old and new password to the application's session. The outcome
 * comes back later as a broadcast with the action lcdj_update_password_complete. The receiver is
 * registered for that action while the views are set up and unregistered in onDestroy, so the
 * result is handled only while this screen exists. The broadcast handler dismisses the progress
 * dialog, decodes the status packet and either closes the screen or reports the failure.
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
import com.zm.DragonMarket.model.ApiResult;
import com.zm.DragonMarket.parser.PacketFactory;
import com.zm.DragonMarket.util.CommonUtils;
import com.zm.DragonMarket.util.AppConfig.ResultKeys;
import com.zm.DragonMarket.util.DialogHelper;

public class UpdatePasswordActivity extends BaseActivity {
	private ImageView backImage;
	private EditText oldPasswordInput;
	private EditText newPasswordInput;
	private EditText confirmPasswordInput;
	private Button confirmButton;
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_update_password);
		backImage=(ImageView)findViewById(R.id.imageView_back);
		confirmButton=(Button)findViewById(R.id.button_confirm_update);
		oldPasswordInput=(EditText)findViewById(R.id.editText_old_password);
		newPasswordInput=(EditText)findViewById(R.id.editText_new_password);
		confirmPasswordInput=(EditText)findViewById(R.id.editText_confirm_password);
		backImage.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		// The filter is registered before any change request can be sent; the progress dialog is
		// dismissed only in handleBroadcast, so a missed completion broadcast would leave it open.
		IntentFilter filter=new IntentFilter("lcdj_update_password_complete");
		registerReceiver(receiver, filter);
	}
	@Override
	protected void onDestroy()
	{
	    super.onDestroy();
	    // Pairs with the registration in initViews; a receiver left registered after the activity
	    // is destroyed is leaked.
	    unregisterReceiver(receiver);
	}
	/**
	 * Checks the old password's length, then the new one's, then that the confirmation matches,
	 * stopping at the first failure so only one toast shows. For example, a valid old password
	 * with a new one rejected by isPasswordLength shows new_password_error and never reaches the
	 * match check.
	 */
	private boolean validateInputs()
	{
		boolean valid=false;
		String oldPassword=oldPasswordInput.getText().toString();
		String newPassword=newPasswordInput.getText().toString();
		String confirmPassword=confirmPasswordInput.getText().toString();
		if(!CommonUtils.isPasswordLength(oldPassword))
		{
			DialogHelper.showToast(this, R.string.password_error);
		} else if(!CommonUtils.isPasswordLength(newPassword))
		{
			DialogHelper.showToast(this, R.string.new_password_error);
		} else if(!newPassword.equals(confirmPassword))
		{
			DialogHelper.showToast(this, R.string.confirm_password_error);
		}else{
			valid=true;
		}
		return valid;
	}
	@Override
	protected void onClickView(View v) {
		if(v.getId()==R.id.imageView_back)
		{
			finish();
		}else if(v.getId()==R.id.button_confirm_update){
			if(validateInputs())
			{
				// The fields are read again after validation; the confirmation is not sent because
				// it only had to equal the new password.
				String oldPassword=oldPasswordInput.getText().toString();
				String newPassword=newPasswordInput.getText().toString();
				DialogHelper.showProgress(this, R.string.waiting);
				PsApplication.instance.getSession().changePassword(oldPassword, newPassword);
			}
		}
	}
	@Override
	protected void handleBroadcast(Context context, Intent intent) {
		if("lcdj_update_password_complete".equals(intent.getAction())){
			DialogHelper.dismissProgress();
			// Code 200 closes the screen; otherwise a non-empty server message is shown, and the
			// generic failure text appears only when there is no message or the decode returned
			// null.
			byte[] data=intent.getByteArrayExtra(ResultKeys.resultKey);
			ApiResult responseObj=PacketFactory.newResponseDecoder().parseStatus(data);
			if(responseObj!=null && responseObj.getCode()==200)
			{
				DialogHelper.showToast(this, R.string.update_password_success);
				finish();
			}else if(responseObj!=null && responseObj.getMessage()!=null && responseObj.getMessage().length()>0){
				DialogHelper.showCustomToast(this, responseObj.getMessage());
			}else{
				DialogHelper.showToast(this, R.string.update_password_failed);
			}
		}
	}
}
