/*
 * Edits the stored account's gender, birthday and head photo and sends the result to the server.
 * Values start from the account loaded from the local repository. They are kept in fields (gender,
 * year, month, day, avatarUrl) while the user works through the gender popup, the date popup and
 * the photo picker. When a new photo was picked, saving runs in two steps: the bitmap is uploaded
 * first and its returned path becomes avatarUrl, then saveProfile sends the update. Server replies
 * arrive as broadcasts handled in handleBroadcast. A successful update is copied into the local
 * account, announced with lcdj_account_changed, and closes the screen.
 */
package com.zm.DragonMarket.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zm.DragonMarket.PsApplication;
import com.zm.DragonMarket.R;
import com.zm.DragonMarket.database.DaoFactory;
import com.zm.DragonMarket.database.DataStore;
import com.zm.DragonMarket.model.ApiResult;
import com.zm.DragonMarket.model.Coupon;
import com.zm.DragonMarket.model.ThumbnailItem;
import com.zm.DragonMarket.parser.PacketFactory;
import com.zm.DragonMarket.util.BitmapUtils;
import com.zm.DragonMarket.util.CommonUtils;
import com.zm.DragonMarket.util.AppConfig.ResultKeys;
import com.zm.DragonMarket.util.DialogHelper;
import com.zm.DragonMarket.util.PhotoPicker;

import java.io.File;
import java.util.Date;

public class UpdatePersonalInfoActivity extends BaseActivity implements DatePicker.OnDateChangedListener {
	private ImageView backImage;
	private RelativeLayout headPhotoLayout;
	private ImageView headPhoto;
	private RelativeLayout genderLayout;
	private RelativeLayout birthdayLayout;
	private RelativeLayout addressLayout;
	private Button saveButton;
	private TextView memberNumberText;
	TextView genderText;
	private TextView birthdayText;
	private LinearLayout confirmLayout;
	PopupWindow genderPopup;
	private PopupWindow datePopup;
	private PhotoPicker photoPicker;
	/**
	 * Epoch milliseconds of the birthday, recomputed from year, month and day when the profile is
	 * saved or the date picker changes; saveProfile sends this value.
	 */
	private long birthdayMillis;
	private Bitmap selectedPhoto;
	/**
	 * Gender code stored in the account: 1 is shown as male, any other value as female.
	 */
	int gender = 1;
	private String avatarUrl = "";
	private String photoPath = "";
	/**
	 * Birthday parts with month counted from 1 to 12, unlike java.util.Date and DatePicker, which
	 * count months from 0. When an account is stored, initViews overwrites these defaults from its
	 * birthday or from the current time.
	 */
	private int year = 2015;
	private int month = 7;
	private int day = 1;
	/**
	 * Created together with the date popup, so they stay null until showDatePopup has run once;
	 * that is also the only place the confirm view handled in onClickView gets its listener.
	 */
	EditText yearInput = null;
	EditText monthInput = null;
	EditText dayInput = null;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_personal_info);
		backImage = (ImageView) findViewById(R.id.imageView_back);
		headPhoto = (ImageView) findViewById(R.id.imageView_head_photo);
		saveButton = (Button) findViewById(R.id.button_logout);
		memberNumberText = (TextView) findViewById(R.id.textView_member_number);
		headPhotoLayout = (RelativeLayout) findViewById(R.id.relativeLayout_head_photo);
		genderLayout = (RelativeLayout) findViewById(R.id.relativeLayout_gender);
		birthdayLayout = (RelativeLayout) findViewById(R.id.relativeLayout_birthday);
		addressLayout = (RelativeLayout) findViewById(R.id.relativeLayout_address_manager);
		genderText = (TextView) findViewById(R.id.textView_gender);
		birthdayText = (TextView) findViewById(R.id.textView_birthday);
		backImage.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		headPhotoLayout.setOnClickListener(this);
		genderLayout.setOnClickListener(this);
		birthdayLayout.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		// One receiver covers the avatar download, the profile update and the upload results;
		// onDestroy unregisters it.
		IntentFilter filter = new IntentFilter(
				"lcdj_get_user_info_image_complete");
		filter.addAction("lcdj_update_user_info_complete");
		filter.addAction("lcdj_upload_evaluate_image_complete");
		filter.addAction("lcdj_upload_user_header_complete");
		
		registerReceiver(receiver, filter);
		// The repository is closed right after reading, and each later use opens a fresh one.
		DataStore repository = DaoFactory.createRepository(this);
		final Coupon coupon = repository.loadAccount();
		repository.close();
		if (coupon != null) {
			memberNumberText.setText(coupon.getAccountName());
			gender = coupon.getGender();
			if (coupon.getGender() == 1)
				genderText.setText(R.string.male);
			else
				genderText.setText(R.string.female);

			// When no birthday is stored (zero or negative), the fields default to today's date.
			long millis = System.currentTimeMillis();
			if (coupon.getBirthday() > 0)
				millis = coupon.getBirthday();
			if (millis > 0) {
				try {
					Date date = new Date(millis);
					// Date.getYear counts from 1900 and getMonth from 0, so a stored 15 March 1990
					// gives 90 and 2 and is shown as 1990-3-15.
					year = date.getYear() + 1900;
					month = date.getMonth() + 1;
					day = date.getDate();
					birthdayText.setText(year+"-"+month+"-"+day);
					birthdayMillis = date.getTime();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The avatar is decoded locally at 128 by 128 when possible. Otherwise the data store
			// is asked to load it under the lcdj_get_user_info_image_complete action, and the
			// resulting broadcast repeats this same check in handleBroadcast.
			if (coupon.getIconUrl() != null && coupon.getIconUrl().length() > 0) {
				avatarUrl = coupon.getIconUrl();
				Bitmap bitmap = BitmapUtils.loadSampledBitmap(
						this, coupon.getIconUrl(), 128, 128);
				if (bitmap != null) {
					headPhoto.setImageBitmap(bitmap);
				} else {
					PsApplication.instance.getDataStore().loadBitmap(
							coupon.getIconUrl(),
							"lcdj_get_user_info_image_complete");
				}
			}
		}
	}

	/**
	 * Reloads the account from storage rather than reusing the one read in initViews. It then
	 * applies the edited gender, the birthday built from year, month and day, and avatarUrl, and
	 * hands the account to the session. Nothing is sent if no account is stored.
	 */
	private void saveProfile() {
		DataStore repository = DaoFactory.createRepository(this);
		final Coupon coupon = repository.loadAccount();
		repository.close();

		if (coupon != null) {
			// The day is set to 1 before the year and month change so the current day cannot roll
			// the date over. On the 31st, setting April directly would otherwise move the date to
			// 1 May before the chosen day is applied.
			Date date = new Date();
			date.setDate(1);
			date.setYear(year - 1900);
			date.setMonth(month - 1);
			date.setDate(day);
			// Noon puts the stored instant in the middle of the chosen day instead of at midnight.
			date.setHours(12);
			birthdayMillis = date.getTime();
			coupon.setGender(gender);
			coupon.setBirthday(birthdayMillis);
			coupon.setIconUrl(avatarUrl);
			PsApplication.instance.getSession().updateUserInfo(coupon);
		}
	}

	@Override
	protected void onClickView(View v) {
		if (v.getId() == R.id.imageView_back) {
			finish();
		} else if (v.getId() == R.id.button_logout) {
			// a new photo is uploaded first; the profile is saved once the upload completes
			if (selectedPhoto != null) {
				DialogHelper.showProgress(this, R.string.waiting);
				// photoPath is filled only when the crop result had no inline bitmap, so it may
				// still be empty here; the bitmap itself is passed as well.
				PsApplication.instance.getSession().uploadFile(photoPath, selectedPhoto,0,156);
			} else {
				DialogHelper.showProgress(this, R.string.waiting);
				saveProfile();
			}
		} else if (v.getId() == R.id.relativeLayout_head_photo) {
			showPhotoPicker(headPhoto);
		} else if (v.getId() == R.id.relativeLayout_gender) {
			showGenderPopup(v);
		} else if (v.getId() == R.id.relativeLayout_address_manager) {
			Intent intent = new Intent(this, AddressManagerActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.relativeLayout_birthday) {
			showDatePopup(v);
		} else if (v.getId() == R.id.linearLayout_confirm) {
			// Confirm area of the date popup. Every failed check shows input_error and keeps the
			// popup open, and only a fully valid date replaces year, month and day.
			String yearString = yearInput.getText().toString();
			String monthString = monthInput.getText().toString();
			String dayString = dayInput.getText().toString();
			// The year must be exactly four characters long; month and day only have to be
			// non-empty.
			if(yearString == null || yearString.length() != 4
					|| monthString == null || dayString == null
					|| monthString.length() == 0 || dayString.length() == 0){
				DialogHelper.showToast(this, R.string.input_error);
				return;
			}
			
			int yearInt = Integer.parseInt(yearString);
			int monthInt = Integer.parseInt(monthString);
			int dayInt = Integer.parseInt(dayString);
			// Years outside 1000 to 2015 are refused even when they have four digits.
			if(!(yearInt >= 1000 && yearInt <= 2015)){
				DialogHelper.showToast(this, R.string.input_error);
				return;
			}
			
			if(!(monthInt >= 1 && monthInt <=12)){
				DialogHelper.showToast(this, R.string.input_error);
				return;
			}
			
			if(!(dayInt >= 1 && dayInt <=31)){
				DialogHelper.showToast(this, R.string.input_error);
				return;
			}
			
			// only these months have a 31st day
			if(!(monthInt == 1 || monthInt == 3 || monthInt == 5 || monthInt == 7 || monthInt == 8
					|| monthInt == 10 || monthInt == 12)){
				if(dayInt ==31){
					DialogHelper.showToast(this, R.string.input_error);
					return;
				}
			}
			
			// February allows at most 29 days. 2000 is a leap year because it is divisible by 400,
			// while 1900 is not (divisible by 100 but not by 400), so 1900-2-29 is refused.
			if(monthInt == 2){
				if(dayInt >= 30){
					DialogHelper.showToast(this, R.string.input_error);
					return;
				}
				// February 29th exists only in leap years
				if(!((yearInt % 4 == 0 && yearInt % 100!=0) || (yearInt % 400 == 0))){
					if(dayInt ==29){
						DialogHelper.showToast(this, R.string.input_error);
						return;
					}
				}
			}
			
			// The accepted date only updates the fields and the label; it reaches the server
			// through birthdayMillis when saveProfile runs.
			year = yearInt;
			month = monthInt;
			day = dayInt;
			birthdayText.setText(year+"-"+month+"-"+day);
			datePopup.dismiss();
		}
	}

	@Override
	protected void handleBroadcast(Context context, Intent intent) {
		// The avatar load finished: the icon URL is read from storage again and decoded, and it is
		// requested again if decoding still fails.
		if ("lcdj_get_user_info_image_complete".equals(intent
				.getAction())) {
			DataStore repository = DaoFactory.createRepository(this);
			final Coupon coupon = repository.loadAccount();
			repository.close();
			if (coupon != null && coupon.getIconUrl() != null
					&& coupon.getIconUrl().length() > 0) {
				Bitmap bitmap = BitmapUtils.loadSampledBitmap(
						this, coupon.getIconUrl(), 128, 128);
				if (bitmap != null) {
					headPhoto.setImageBitmap(bitmap);
				} else {
					PsApplication.instance.getDataStore().loadBitmap(
							coupon.getIconUrl(),
							"lcdj_get_user_info_image_complete");
				}
			}
		} else if ("lcdj_update_user_info_complete".equals(intent
				.getAction())) {
			DialogHelper.dismissProgress();
			byte[] data = intent
					.getByteArrayExtra(ResultKeys.resultKey);
			ApiResult responseObj = PacketFactory
					.newResponseDecoder().parseUpdatedUserInfo(data);
			// On code 200 the reply's data is the updated account. Only its birthday, icon URL and
			// gender are copied onto the stored account, so the other stored fields keep their
			// values.
			if (responseObj != null && responseObj.getCode() == 200) {
				DialogHelper.showToast(this,
						R.string.update_user_info_success);
				
				Coupon loadedAccount = (Coupon) responseObj.getData();
				DataStore dataStore = DaoFactory
						.createRepository(this);
				
				Coupon account = dataStore.loadAccount();
				if (account != null) {
					account.setBirthday(loadedAccount.getBirthday());
					account.setIconUrl(loadedAccount.getIconUrl());
					account.setGender(loadedAccount.getGender());
					
					dataStore.saveAccount(account);
				}
				dataStore.close();
				
				// Tells other screens that the stored account changed before this one closes.
				sendBroadcast(new Intent(
						"lcdj_account_changed"));

				finish();
			} else if (responseObj != null
					&& responseObj.getMessage() != null
					&& responseObj.getMessage().length() > 0) {
				DialogHelper.showCustomToast(this,
						responseObj.getMessage());
			} else {
				DialogHelper.showToast(this,
						R.string.update_user_info_failed);
			}
		}else if("lcdj_upload_user_header_complete".equals(intent.getAction())){
			// Photo upload finished. On success the progress dialog stays up, because saveProfile
			// starts the profile update whose broadcast dismisses it; on failure it is dismissed
			// here.
			byte[] data=intent.getByteArrayExtra(ResultKeys.resultKey);
			ApiResult responseObj=PacketFactory.newResponseDecoder().parseUploadedImage(data);
			if(responseObj!=null && responseObj.getCode()==200)
			{
				ThumbnailItem picture=(ThumbnailItem)responseObj.getData();
				avatarUrl=picture.getPath();
				saveProfile();
			}else{
				DialogHelper.dismissProgress();
				if(responseObj!=null && responseObj.getMessage()!=null && responseObj.getMessage().length()>0){
					DialogHelper.showCustomToast(MainActivity.instance, responseObj.getMessage());
				}else{
					DialogHelper.showToast(MainActivity.instance, R.string.upload_picture_failed);
				}
			}
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void showGenderPopup(View anchor) {
		if (genderPopup == null) {
			LayoutInflater inflater = this.getLayoutInflater();
			View menuView = inflater.inflate(
					R.layout.dialog_gender_select, null);
			genderPopup = new PopupWindow(
					menuView, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, false);
			genderPopup.setOutsideTouchable(true);
			// A background drawable is set so that outside-touch and back-key dismissal of the
			// PopupWindow take effect.
			genderPopup.setBackgroundDrawable(new BitmapDrawable());
			genderPopup.setFocusable(true);
			TextView male = (TextView) menuView
					.findViewById(R.id.textView_male);
			TextView female = (TextView) menuView
					.findViewById(R.id.textView_female);
			male.setOnClickListener(new MaleSelectListener(this));
			female.setOnClickListener(new FemaleSelectListener(this));
		}
		// The popup is created once and reused; if it is already visible it is dismissed, then
		// shown again below the gender text rather than below the tapped row.
		if (genderPopup.isShowing()) {
			genderPopup.dismiss();
		}
		genderPopup.showAsDropDown(genderText);
	}

	private void showDatePopup(View anchor) {
		if (datePopup == null) {
			LayoutInflater inflater = this.getLayoutInflater();
			View menuView = inflater
					.inflate(R.layout.dialog_date_select, null);
			datePopup = new PopupWindow(menuView,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					false);
			datePopup.setOutsideTouchable(true);
			datePopup.setBackgroundDrawable(new BitmapDrawable());
			datePopup.setFocusable(true);
			
			confirmLayout = (LinearLayout) menuView
					.findViewById(R.id.linearLayout_confirm);
			
			yearInput = (EditText) menuView
					.findViewById(R.id.editText_year);
			monthInput = (EditText) menuView
					.findViewById(R.id.editText_month);
			dayInput = (EditText) menuView
					.findViewById(R.id.editText_day);
			
			confirmLayout.setOnClickListener(this);
			yearInput.addTextChangedListener(new YearWatcher(this));
			monthInput.addTextChangedListener(new MonthWatcher(this));
			dayInput.addTextChangedListener(new DayWatcher(this));
		}
		if (datePopup.isShowing()) {
			datePopup.dismiss();
		}
		datePopup.showAsDropDown(birthdayText);
		// The inputs are refilled on every opening, so edits left in a closed popup are replaced
		// by the last accepted date.
		yearInput.setText(year+"");
		monthInput.setText(month+"");
		dayInput.setText(day+"");
	}




	private void showPhotoPicker(View anchor) {
		if (photoPicker == null) {
			photoPicker = new PhotoPicker(this, this);
		}
		photoPicker.setAnchorView(anchor);
		// The picker is built once and re-anchored on each use; onActivityResult handles its
		// camera result (3023) through photoPicker.photoFile.
		photoPicker.show2();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, leaving the shown photo and selectedPhoto
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// result of the crop activity
			case 3021:
				// The crop asks for return-data, so the bitmap normally comes in the data extra.
				// If it is absent, the image's path is read from the intent, kept in photoPath for
				// the upload, and decoded.
				Bitmap bitmap = data.getParcelableExtra("data");
				if (bitmap == null) {
					String path = CommonUtils.getPathFromIntent(this, data);
					photoPath = path;
					bitmap = BitmapFactory.decodeFile(path);
				}
				
				System.out.println(bitmap);
				System.out.println("set new photo");
				ThumbnailItem picture=new ThumbnailItem();
				picture.setThumbnail(bitmap);
				headPhoto.setImageBitmap(bitmap);
				// A non-null selectedPhoto makes the save button upload the photo before saving
				// the profile.
				selectedPhoto = bitmap;
				break;
			// photo taken with the camera, crop it next
			case 3023:
				// The camera photo is passed on to cropping, whose result returns here as 3021.
				cropImage(photoPicker.photoFile);
				break;
			}
		}
	}

	/**
	 * If no activity can handle the crop action, startActivityForResult throws and a toast is
	 * shown instead.
	 */
	public void cropImage(File file) {
		try {
			Intent intent = buildCropIntent(Uri.fromFile(file));
			startActivityForResult(intent,
					3021);
		} catch (Exception e) {
			Toast.makeText(this, R.string.photoPickerNotFoundText,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds a square (1:1) crop request for an 80 by 80 result that is returned inline as a
	 * bitmap rather than written to a file.
	 */
	public static Intent buildCropIntent(Uri photoUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 80);
		intent.putExtra("outputY", 80);
		intent.putExtra("return-data", true);
		return intent;
	}

	@Override
	public void onDateChanged(DatePicker picker, int selectedYear, int selectedMonth, int selectedDay) {
		year = selectedYear;
		// DatePicker months count from 0, so March arrives as 2 and is stored as 3.
		month = selectedMonth + 1;
		day = selectedDay;
		birthdayText.setText(year+"-"+month+"-"+day);
		Date date = new Date();
		// Uses the same day-first construction as saveProfile, so birthdayMillis matches the
		// chosen day at once.
		date.setDate(1);
		date.setYear(year - 1900);
		date.setMonth(month - 1);
		date.setDate(day);
		date.setHours(12);
		birthdayMillis = date.getTime();
	}
}
