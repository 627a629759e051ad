/*
 * Lists Shop goods with a picture, name, description, phone and buy button, reusing rows through a
 * ViewHolder. Pictures are cached in cachedPictures, keyed by the first photo's path. On a miss,
 * getView decodes the file locally at the intrinsic size of bg_default_shuiguo and caches it; if
 * the decode fails, it asks the DataStore to fetch the file. The receiver registered in the
 * constructor redraws the list when lcdj_goods_list_picture_complete arrives, and the next bind
 * tries the decode again. setMode controls how the buy button and price are shown, and onDestroy
 * must be called to unregister the receiver and clear the cache.
 */
package com.zm.DragonMarket.Adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zm.DragonMarket.PsApplication;
import com.zm.DragonMarket.R;
import com.zm.DragonMarket.model.Shop;
import com.zm.DragonMarket.model.ThumbnailItem;
import com.zm.DragonMarket.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class UserGoodsAdapter extends BaseAdapter {

	private Context context = null;
	private List items = null;
	private LayoutInflater inflater = null;
	private UserGoodsListAdapterReceiver receiver = new UserGoodsListAdapterReceiver();
	private int mode = 1;
	/**
	 * Entries are added only after a successful decode, so a hit always has a bitmap until recycle
	 * clears the list.
	 */
	private List cachedPictures = new ArrayList();

	public UserGoodsAdapter(Context context, List items,
			LayoutInflater inflater) {
		this.context = context;
		this.items = items;
		this.inflater = inflater;
		// SubGoodsAdapter registers for the same action, so each adapter also redraws on the
		// other's picture broadcasts.
		this.context.registerReceiver(this.receiver, new IntentFilter(
				"lcdj_goods_list_picture_complete"));
	}

	private long lastRefreshTime = 0;
	private Handler refreshHandler = new UserGoodsRefreshHandler(this);

	// Refreshes at most once a second; otherwise retries after a short delay.
	final void refreshThrottled() {
		// For example, with the last refresh at t=0, a call at t=400 ms posts a message to
		// refreshHandler due at t=900 ms. A call at t=1000 ms refreshes and records that time.
		if ((System.currentTimeMillis() - lastRefreshTime) >= 1000) {
			lastRefreshTime = System.currentTimeMillis();
			notifyDataSetChanged();
		} else {
			refreshHandler.sendEmptyMessageDelayed(0, 500);
		}
	}

	public void recycle() {
		// Nulls each entry's thumbnail before clearing the list. System.gc is only a request to
		// the runtime.
		for (int i = 0; i < cachedPictures.size(); i++) {
			ThumbnailItem thumbnailItem = (ThumbnailItem) cachedPictures
					.get(i);
			thumbnailItem.setThumbnail(null);
		}
		cachedPictures.clear();
		System.gc();
	}

	/**
	 * Matches on path only; the position argument plays no part. It returns null when no entry
	 * matches.
	 */
	private Bitmap findCachedBitmap(int position, String path) {
		Bitmap result = null;
		for (int i = 0; i < cachedPictures.size(); i++) {
			ThumbnailItem thumbnailItem = (ThumbnailItem) cachedPictures
					.get(i);
			if (thumbnailItem.getPath().equals(path)) {
				result = thumbnailItem.getThumbnail();
				break;
			}
		}
		return result;
	}

	private void addCachedBitmap(String path, Bitmap bitmap) {
		ThumbnailItem thumbnailItem = new ThumbnailItem();
		thumbnailItem.setPath(path);
		thumbnailItem.setThumbnail(bitmap);
		cachedPictures.add(thumbnailItem);
	}

	public void onDestroy() {
		// Call once: a second unregister throws IllegalArgumentException.
		this.context.unregisterReceiver(this.receiver);
		recycle();
	}

	/**
	 * Mode 0 hides the buy button and, for item type 2 goods, the price block.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getCount() {
		return this.items == null ? 0 : this.items.size();
	}

	public Object getItem(int position) {
		return this.items == null ? null : this.items.get(position);
	}

	public long getItemId(int position) {
		return this.items == null ? -1 : ((Shop) this.items.get(position))
				.getId();
	}

	public View getView(int position, View view, ViewGroup parent) {
		View v = null;
		ViewHolder holder = null;
		// Child views are looked up only for a new row. A recycled row reuses its ViewHolder, so
		// every view below is set again for each position.
		if (view == null) {
			v = this.inflater.inflate(R.layout.item_goods, null);
			ImageView pictureView = (ImageView) v
					.findViewById(R.id.imageView_goods_picture);
			TextView nameView = (TextView) v
					.findViewById(R.id.textView_goods_name);
			TextView descView = (TextView) v
					.findViewById(R.id.textView_goods_desc);
			TextView storeView = (TextView) v
					.findViewById(R.id.textView_store_name);
			ImageView buyView = (ImageView) v.findViewById(R.id.imageView_buy);
			holder = new ViewHolder();
			holder.pictureView = pictureView;
			holder.nameView = nameView;
			holder.descView = descView;
			holder.storeView = storeView;
			holder.buyView = buyView;

			v.setTag(holder);
		} else {
			v = view;
			holder = (ViewHolder) v.getTag();
		}
		// A null list, or a position at or past the end, produces no row.
		if ((items == null) || (position >= items.size())) {
			return null;
		}

		Shop shopItem = (Shop) items.get(position);
		// A recycled row shows the default picture until this shop's own picture is set.
		holder.pictureView.setImageResource(R.drawable.icon_default);
		if ((shopItem.getPhotos() != null)
				&& (shopItem.getPhotos().size() > 0)) {
			Bitmap thumbnail = findCachedBitmap(position,
					(String) shopItem.getPhotos().get(0));
			// Loaded only to read its intrinsic width and height, which become the decode size.
			Drawable defaultPicture = this.context.getResources()
					.getDrawable(R.drawable.bg_default_shuiguo);
			if (thumbnail == null) {
				Bitmap bitmap = BitmapUtils.loadSampledBitmap(this.context,
						(String) shopItem.getPhotos().get(
								0), defaultPicture
								.getIntrinsicWidth(),
						defaultPicture.getIntrinsicHeight());
				// A successful decode is shown and cached. A failure leaves the default icon and
				// asks the DataStore for the file; its completion broadcast redraws the list, so
				// this branch runs again.
				if (bitmap != null) {
					holder.pictureView.setImageBitmap(bitmap);
					addCachedBitmap((String) shopItem
							.getPhotos().get(0), bitmap);
				} else {
					PsApplication.instance
							.getDataStore().loadBitmap(
									(String) shopItem.getPhotos().get(0),
									"lcdj_goods_list_picture_complete");
				}
			} else {
				holder.pictureView.setImageBitmap(thumbnail);
			}
		}
		holder.nameView.setText(shopItem.getGoodsName());
		holder.descView.setText(shopItem.getGoodsDesc());
		// A null phone leaves whatever text the view already holds.
		if (shopItem.getPhone() != null) {
			holder.storeView.setText(shopItem.getPhone());
		}
		// Shown first, so a recycled row hidden for another mode or item type shows them again.
		holder.buyView.setVisibility(View.VISIBLE);
		v.findViewById(R.id.relativeLayout_money).setVisibility(View.VISIBLE);
		if (this.mode == 0) {
			holder.buyView.setVisibility(View.GONE);
			if (shopItem.getItemType() == 2) {
				// Looked up by id each time because the ViewHolder does not hold this layout.
				v.findViewById(R.id.relativeLayout_money)
						.setVisibility(View.INVISIBLE);
			}
		}
		return v;
	}

	private static class ViewHolder {
		ImageView pictureView;
		TextView nameView;
		TextView descView;
		TextView storeView;
		ImageView buyView;

		private ViewHolder() {
		}
	}

	protected class UserGoodsListAdapterReceiver extends BroadcastReceiver {
		protected UserGoodsListAdapterReceiver() {
		}

		public void onReceive(Context context, Intent intent) {
			// Redraws every row on any matching broadcast, whatever its extras.
			UserGoodsAdapter.this.notifyDataSetChanged();
		}
	}
}
