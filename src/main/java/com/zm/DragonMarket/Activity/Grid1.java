/*
 * Shows in a grid the icon of every installed activity that a launcher would list. AppIconAdapter
 * reads the ResolveInfo list that the package manager returns when the screen is created.
 */
package com.zm.DragonMarket.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.zm.DragonMarket.R;
import com.zm.DragonMarket.Adapter.ImageGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class Grid1 extends Activity implements View.OnClickListener {

	private List selectedPictures;
	private ImageGridAdapter adapter;
	private GridView pictureGrid;
	private EditText contentEdit;
	private Button postButton;
	private List launcherActivities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs before the grid gets its adapter, because AppIconAdapter reads launcherActivities
		// for its count and items.
		loadLauncherApps();
		
		setContentView(R.layout.activity_post_show1);
        pictureGrid = (GridView) findViewById(R.id.gridView_picture);
        contentEdit = (EditText) findViewById(R.id.editText_show_content);
        postButton = (Button) findViewById(R.id.button_post);
        pictureGrid = (GridView) findViewById(R.id.gridView_picture);

        
        postButton.setOnClickListener(this);

        selectedPictures = new ArrayList();
		adapter = new ImageGridAdapter(this, selectedPictures);
		adapter.setClickListener(this);
		pictureGrid.setAdapter(new AppIconAdapter());

	}


	private void loadLauncherApps() {
		// Matches activities that declare MAIN with the LAUNCHER category; flags 0 asks for no
		// extra data.
		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launcherActivities = getPackageManager().queryIntentActivities(mainIntent, 0);
	}

	@Override
	public void onClick(View v) {
		
	}
	
	
	
	public class AppIconAdapter extends BaseAdapter {
		public final View getView(int position, View convertView, ViewGroup parent) {
			ImageView icon;
			// Reuses a recycled view when the grid offers one, and only otherwise builds a fixed
			// 50x50 pixel view.
			if (convertView == null) {
				icon = new ImageView(Grid1.this);
				icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
				icon.setLayoutParams(new AbsListView.LayoutParams(50, 50));
			} else {
				icon = (ImageView) convertView;
			}
	
			final ResolveInfo info = (ResolveInfo) launcherActivities.get(position);
			// The icon is loaded through the package manager each time a cell is bound.
			icon.setImageDrawable(info.activityInfo.loadIcon(getPackageManager()));
	
			return icon;
		}
	
		public final int getCount() {
			return launcherActivities.size();
		}
	
		public final Object getItem(int position) {
			return launcherActivities.get(position);
		}
	
		public final long getItemId(int position) {
			// The position doubles as the id, since the list carries no stable ids.
			return position;
		}
	}
}
