/*
 * Lists Shop goods with a thumbnail, name, description, price and an add button; a click on that
 * button reports the row position to a ResultListener. Thumbnails are cached in cachedPictures by
 * path. On a miss, getView starts an ImageLoadTask that, off the UI thread, tries
 * loadSampledBitmap. If that fails, the task records a null entry and asks the DataStore to fetch
 * the file under the lcdj_goods_list_picture_complete action. The receiver registered in the
 * constructor then fills the pending entry and asks for a throttled refresh. onDestroy must be
 * called to unregister that receiver and drop the cache.
 */
package com.zm.DragonMarket.Adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zm.DragonMarket.PsApplication;
import com.zm.DragonMarket.R;
import com.zm.DragonMarket.callback.ResultListener;
import com.zm.DragonMarket.model.Shop;
import com.zm.DragonMarket.model.ThumbnailItem;
import com.zm.DragonMarket.util.AppConfig;
import com.zm.DragonMarket.util.BitmapUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubGoodsAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context = null;
	private List items = null;
	private LayoutInflater inflater = null;
	/**
	 * Created with the adapter and registered in the constructor; onDestroy unregisters it.
	 */
	private GoodsListAdapterReceiver receiver = new GoodsListAdapterReceiver();
	private ResultListener clickListener = null;
	private int mode = 1;
	/**
	 * Thumbnail side length is a third of AppConfig.screenWidth minus a tenth of that third, using
	 * integer division. For example, 1080 gives 360 - 36 = 324.
	 */
	private int imageSize = AppConfig.screenWidth / 3
			- AppConfig.screenWidth / 3 / 10;
	/**
	 * This list is synchronized because ImageLoadTask adds entries from its background thread
	 * while getView and the receiver read them on the main thread. An entry may hold a null
	 * thumbnail while its download is pending.
	 */
	private List cachedPictures = Collections.synchronizedList(new ArrayList());

	public SubGoodsAdapter(Context context, List items,
			LayoutInflater inflater) {
		this.context = context;
		this.items = items;
		this.inflater = inflater;
		this.context.registerReceiver(this.receiver, new IntentFilter(
				"lcdj_goods_list_picture_complete"));
		// This initial task is replaced before use. getView creates a new task for each miss,
		// because an AsyncTask can be executed only once.
		loadTask = new ImageLoadTask();
	}

	/**
	 * Time of the last notifyDataSetChanged made by refreshThrottled. Starting at 0 lets the first
	 * call refresh at once.
	 */
	private long lastRefreshTime = 0;
	private Handler refreshHandler = new SubGoodsRefreshHandler(this);

	// Refreshes at most once a second; otherwise retries after a short delay.
	final void refreshThrottled() {
		// For example, with the last refresh at t=0, a call at t=400 ms posts a message to
		// refreshHandler due at t=900 ms instead of refreshing. A call at t=1000 ms refreshes and
		// records that time.
		if ((System.currentTimeMillis() - lastRefreshTime) >= 1000) {
			lastRefreshTime = System.currentTimeMillis();
			notifyDataSetChanged();
		} else {
			refreshHandler.sendEmptyMessageDelayed(0, 500);
		}
	}

	public void recycle() {
		// Nulls each entry's view and thumbnail before clearing the list. System.gc is only a
		// request to the runtime.
		for (int i = 0; i < cachedPictures.size(); i++) {
			ThumbnailItem thumbnailItem = (ThumbnailItem) cachedPictures
					.get(i);
			thumbnailItem.getThumbnail();
			thumbnailItem.setView(null);
			thumbnailItem.setThumbnail(null);
		}
		cachedPictures.clear();
		System.gc();
	}

	/**
	 * A linear scan that matches on path only; the position argument plays no part. It returns the
	 * first match's thumbnail, which is null for a pending download, or null if no entry matches.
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

	/**
	 * Appends without checking for an existing entry, so a path can be cached more than once.
	 * findCachedBitmap returns the first such entry.
	 */
	private void addCachedBitmap(String path, Bitmap bitmap) {
		ThumbnailItem thumbnailItem = new ThumbnailItem();
		thumbnailItem.setPath(path);
		thumbnailItem.setThumbnail(bitmap);
		cachedPictures.add(thumbnailItem);
	}

	public void onDestroy() {
		// Call this once, since unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		this.context.unregisterReceiver(this.receiver);
		recycle();
	}

	public void setClickListener(ResultListener listener) {
		clickListener = listener;
	}

	public int getCount() {
		return this.items == null ? 0 : this.items.size();
	}

	public Object getItem(int position) {
		return this.items == null ? null : this.items.get(position);
	}

	public long getItemId(int position) {
		// The id is the Shop id, so elements must be Shop objects; a null list gives -1.
		return this.items == null ? -1 : ((Shop) this.items.get(position))
				.getId();
	}

	public View getView(final int position, View view, ViewGroup parent) {
		View v = null;
		ViewHolder viewHolder = null;
		// A recycled row brings back its ViewHolder, so every view below is set again for each
		// position.
		if (view != null) {
			v = view;
			viewHolder = (ViewHolder) view.getTag();
		} else {
			viewHolder = new ViewHolder();
			v = this.inflater.inflate(R.layout.item_sub_goods, null);
			ImageView pictureView = (ImageView) v
					.findViewById(R.id.imageView_goods_picture);
			TextView nameView = (TextView) v
					.findViewById(R.id.textView_goods_name);
			TextView descView = (TextView) v
					.findViewById(R.id.textView_goods_desc);
			TextView priceView = (TextView) v.findViewById(R.id.textView_money);
			ImageView addView = (ImageView) v.findViewById(R.id.imageView_add);
			RelativeLayout moneyLayout = (RelativeLayout) v
					.findViewById(R.id.relativeLayout_money);
			viewHolder.pictureView = pictureView;
			viewHolder.nameView = nameView;
			viewHolder.descView = descView;
			viewHolder.priceView = priceView;
			viewHolder.addView = addView;
			viewHolder.moneyLayout = moneyLayout;
			v.setTag(viewHolder);
		}
		// A null list, or a position at or past the end, produces no row.
		if ((items == null) || (position >= items.size())) {
			return null;
		}

		Shop shopItem = (Shop) this.items.get(position);
		// CENTER shows the bitmap at its own size without scaling it to the view.
		viewHolder.pictureView.setScaleType(ImageView.ScaleType.CENTER);
		if ((shopItem.getPhotos() != null)
				&& (shopItem.getPhotos().size() > 0)) {
			// The cache key is the thumbnail path built from the first photo and
			// AppConfig.thumbnailWidth. The same string is passed to the DataStore and compared
			// with the broadcast's name extra.
			String thumbnailPath = BitmapUtils.getThumbnailPath(
					(String) shopItem.getPhotos().get(0),
					AppConfig.thumbnailWidth);
			Bitmap thumbnail = findCachedBitmap(position, thumbnailPath);
			// A miss, or an entry whose download is still pending (null thumbnail), clears the
			// picture and starts a new ImageLoadTask. Clearing it keeps a recycled row from
			// showing the previous shop's image.
			if (thumbnail == null) {
				viewHolder.pictureView.setImageBitmap(null);
				loadTask = new ImageLoadTask();
				loadTask.execute(thumbnailPath);
			} else {
				viewHolder.pictureView.setImageBitmap(thumbnail);
			}
		} else {
			viewHolder.pictureView.setImageResource(R.drawable.icon_default);
		}
		if (shopItem.getPresales() == 1) {
			viewHolder.nameView.setText(this.context
					.getString(R.string.presales) + shopItem.getGoodsName());
		} else {
			viewHolder.nameView.setText(shopItem.getGoodsName());
		}
		viewHolder.descView.setText(shopItem.getGoodsDesc());
		viewHolder.priceView.setText(String.valueOf(shopItem.getPrice()));
		// The position travels in the tag so the shared onClick can report which row was tapped.
		// It is rewritten on every bind because rows are recycled.
		viewHolder.addView.setTag(Integer.valueOf(position));
		viewHolder.addView.setOnClickListener(this);
		// Mode 0 hides the add button (GONE) and, for item type 2, the price block (INVISIBLE).
		// Nothing here makes them visible again on a recycled row.
		if (this.mode == 0) {
			viewHolder.addView.setVisibility(View.GONE);
			if (shopItem.getItemType() == 2) {
				viewHolder.moneyLayout.setVisibility(View.INVISIBLE);
			}
		}
		return v;
	}

	public void onClick(View v) {
		if (clickListener != null) {
			// Reads the Integer that getView put in the tag. Clicks made before a listener is set
			// are ignored.
			clickListener.onAction(((Integer) v.getTag()).intValue());
		}
	}

	/**
	 * Holds the child views found once at inflation, so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		ImageView pictureView;
		TextView nameView;
		TextView descView;
		TextView priceView;
		ImageView addView;
		RelativeLayout moneyLayout;

		private ViewHolder() {
		}
	}

	protected class GoodsListAdapterReceiver extends BroadcastReceiver {
		protected GoodsListAdapterReceiver() {
		}

		public void onReceive(Context context, Intent intent) {
			// The name extra is the path that was passed to loadBitmap. Only the first entry with
			// that path and a null thumbnail is filled, and then one throttled refresh is
			// requested.
			String path = intent.getStringExtra("name");
			boolean needRefresh = false;
			for (int i = 0; i < cachedPictures.size(); i++) {
				ThumbnailItem thumbnailItem = (ThumbnailItem) cachedPictures
						.get(i);
				if ((thumbnailItem.getThumbnail() == null)
						&& (path != null) && path.equals(thumbnailItem.getPath())) {
					// Decoded on the receiver's thread, with imageSize passed as both width and
					// height.
					Bitmap bitmap = BitmapUtils.loadSampledBitmap(
							SubGoodsAdapter.this.context,
							thumbnailItem.getPath(),
							SubGoodsAdapter.this.imageSize,
							SubGoodsAdapter.this.imageSize);
					thumbnailItem.setThumbnail(bitmap);
					needRefresh = true;
					break;
				}
			}
			if (needRefresh) {
				refreshThrottled();
			}
		}
	}

	// On a miss the picture is requested; the receiver loads it once the broadcast arrives.
	private void downloadPicture(String path) {
		// Runs on the ImageLoadTask's background thread. A successful local decode is cached, and
		// a message is posted to refreshHandler.
		Bitmap bitmap = BitmapUtils.loadSampledBitmap(this.context, path,
				this.imageSize, this.imageSize);
		if (bitmap != null) {
			addCachedBitmap(path, bitmap);
			this.refreshHandler.sendEmptyMessage(0);
		} else {
			// The null entry must exist before the fetch, because the receiver fills only entries
			// already in the list.
			addCachedBitmap(path, null);
			PsApplication.instance.getDataStore().loadBitmap(
					path, "lcdj_goods_list_picture_complete");
		}
	}

	/**
	 * Holds only the most recently started task.
	 */
	private ImageLoadTask loadTask = null;

	private class ImageLoadTask extends AsyncTask<String, Integer, String> {

		protected void onPreExecute() {
		}

		/**
		 * Runs off the UI thread. Only params[0] is used, and the result is always "ok".
		 */
		protected String doInBackground(String... params) {
			return loadPicture(params);
		}

		protected void onProgressUpdate(Integer... progress) {
			onProgress(progress);
		}

		protected String loadPicture(String... params) {
			 downloadPicture(params[0]);
			return "ok";
		}

		protected void onProgress(Integer... progress) {
		}

		protected void onPictureLoaded(String result) {
		}

		protected void onPostExecute(String result) {
			onPictureLoaded(result);
		}

		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
