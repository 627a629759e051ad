/*
 * Builds the two-button popup once in the constructor; show or show2 displays it. A click closes
 * the popup and starts the chosen Intent through the fragment if one was given, otherwise through
 * the activity. photoFile is the only state left for the caller to read after a camera result.
 */
package com.zm.DragonMarket.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zm.DragonMarket.R;

import java.io.File;

/**
 * A popup offering the camera or the gallery. A camera photo is written to photoFile and comes
 * back under request 3023; a gallery picture comes back cropped under request 3021. The results
 * go to the fragment when one is given, else to the activity.
 */
public class PhotoPicker implements View.OnClickListener {
	/**
	 * Set anew on every camera click before the Intent starts, so it always names the file of the
	 * latest camera request.
	 */
	public File photoFile;
	private Fragment fragment;
	private Activity activity;
	private View anchorView;
	private ImageButton cameraButton;
	private PopupWindow popupWindow;

	public PhotoPicker(Activity activity, Context context) {
		this(null, activity, context);
	}

	public PhotoPicker(Fragment fragment, Activity activity, Context context) {
		this.fragment = fragment;
		this.activity = activity;
		LinearLayout layout = new LinearLayout(context);
		cameraButton = new ImageButton(context);
		cameraButton.setImageResource(android.R.drawable.ic_menu_camera);
		cameraButton.setOnClickListener(this);
		// A weight of 1 with zero width splits the row evenly between the two buttons.
		layout.addView(cameraButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		ImageButton galleryButton = new ImageButton(context);
		galleryButton.setImageResource(android.R.drawable.ic_menu_gallery);
		galleryButton.setOnClickListener(this);
		layout.addView(galleryButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		// The last argument makes the popup focusable, so it takes touches and key presses while
		// shown.
		popupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void setAnchorView(View view) {
		anchorView = view;
	}

	/** at the bottom of the screen */
	public void show() {
		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	/** below the anchor view */
	public void show2() {
		// Needs setAnchorView to have been called first.
		popupWindow.showAsDropDown(anchorView);
	}

	@Override
	public void onClick(View v) {
		popupWindow.dismiss();
		Intent intent;
		int requestCode;
		// Only the camera button is compared, so any other clicked view starts the gallery.
		if (v == cameraButton) {
			// The file is named by the current milliseconds inside the pic cache directory, which
			// getPicDirPath creates if needed.
			photoFile = new File(CommonUtils.getPicDirPath(activity), System.currentTimeMillis() + ".jpg");
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			requestCode = 3023;
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			// These extras ask the picker to crop a square 80x80 picture and return the bitmap
			// itself in the result.
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 80);
			intent.putExtra("outputY", 80);
			intent.putExtra("return-data", true);
			requestCode = 3021;
		}
		try {
			if (fragment != null) {
				fragment.startActivityForResult(intent, requestCode);
			} else {
				activity.startActivityForResult(intent, requestCode);
			}
		} catch (Exception e) {
			// Any failure to start, such as no app handling the Intent, shows a long toast instead
			// of a result.
			Toast.makeText(activity, R.string.photoPickerNotFoundText, Toast.LENGTH_LONG).show();
		}
	}
}
