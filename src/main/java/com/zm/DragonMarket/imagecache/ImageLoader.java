/*
 * Loads images by path for callers that name a broadcast action to hear back on. loadBitmap checks
 * the task list, then the disk cache through BitmapUtils. On a miss it records the caller's action
 * and posts a message, and LoaderHandler answers by calling startNextTask, which sends one GET
 * request through HttpWorker. busy and currentTask allow only one request at a time. A stop
 * broadcast of type 1 notifies each waiting action, drops the task and starts the next one.
 * release unregisters the receiver.
 */
package com.zm.DragonMarket.imagecache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.zm.DragonMarket.model.SelectableItem;
import com.zm.DragonMarket.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageLoader {
	/**
	 * Holds SelectableItem tasks: text is the path, image the bitmap, options the actions waiting
	 * for it, count the finished requests, and selected marks the request in flight.
	 */
	private List tasks = new ArrayList();
	private Context context = null;
	private HttpWorker httpEngine = null;
	private boolean busy = false;
	int loadMessage = 1;
	/**
	 * This is the one task in flight, and StopReceiver reads it when the request ends.
	 */
	private SelectableItem currentTask = null;
	private Handler handler;
	private StopReceiver stopReceiver;

	public ImageLoader(Context context) {
		handler = new LoaderHandler(this);
		this.context = context;
		httpEngine = new HttpWorker(this.context);
		stopReceiver = new StopReceiver();
		// The receiver registers itself when it is built, so release must be called later to
		// unregister it.
		httpEngine.setResultReceiver(stopReceiver);
	}

	public Bitmap loadBitmap(String fileName,String option) {
		Bitmap bitmap = null;
		try {
			if (tasks == null || fileName == null
					|| fileName.length() == 0 || fileName.equals("filepath")) {
				return null;
			}
			boolean flag = false;
			for (int i = 0; i < tasks.size(); i++) {
				SelectableItem task = (SelectableItem) tasks.get(i);
				if (task.getText().equals(fileName)) {
					if (task.getImage() != null) {
						// Each hit on a task that holds an image takes one from index, and the
						// task is dropped at zero or below.
						task.setIndex(task.getIndex() - 1);
						if (task.getIndex() <= 0) {
							tasks.remove(task);
						}
						return task.getImage();
					}
					// true when this option is already waiting for the image
					flag = false;
					if (task.getOptions() != null && task.getOptions().size() > 0) {
						for(int j=0;j<task.getOptions().size();j++){
							if (option.equals(task.getOptions().get(j))) {
								flag = true;
								break;
							}
						}
					}

					if (!flag) {
						bitmap = BitmapUtils.loadCachedBitmap(context,fileName, true);
						if (bitmap != null) {
							return bitmap;
						} else {
							// A miss for an option that is not already waiting adds one to index
							// and records the option, so the stop broadcast notifies it too.
							task.setIndex(task.getIndex() + 1);
							task.getOptions().add(option);
							return bitmap;
						}
					}
					// The option is already waiting, so this returns null without reading the disk
					// cache again.
					return bitmap;
				}
			}
			// 发起新的请求
			SelectableItem task = new SelectableItem();
			task.setText(fileName);
			tasks.add(task);
			// When the cache has the file, the task keeps the bitmap and stays listed, so later
			// calls are served from memory.
			bitmap = BitmapUtils.loadCachedBitmap(context,fileName, true);
			task.setImage(bitmap);
			
			if (bitmap == null) {
				// The handler runs on the looper of the thread that built the loader. A call from
				// that thread therefore adds the option before startNextTask runs.
				handler.sendEmptyMessage(loadMessage);
				task.getOptions().add(option);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}
	
	final void startNextTask() {
		// This check means only one request runs at a time.
		if (busy) {
			return;
		}
		if (tasks == null) {
			return;
		}
		int i = tasks.size() - 1;
		// The loop scans from the end, so the most recently added idle task that has no image and
		// no finished request goes first.
		for (; i >= 0; i--) {
			SelectableItem task = (SelectableItem) tasks.get(i);
			if (!task.isSelected() && task.getImage() == null
					&& task.getCount() == 0) {
				task.setSelected(true);
				busy = true;
				currentTask = task;
				Intent taskIntent = new Intent("mrh_http_task_start");

				String taskUrl = task.getText();
				if (taskUrl.equals("http://203.0.113.10/images/advImage/0_1447231994519.png")){
				}
				taskIntent.putExtra("http_url", taskUrl);
				taskIntent.putExtra("http_method", "http_get");
				taskIntent.putExtra("http_type", 1);
				taskIntent.putExtra("http_body", "".getBytes());
				taskIntent.putExtra("http_task_id",
						HttpTaskQueue.nextTaskId());

				taskIntent.putExtra("image_file_name", currentTask.getText());
				taskIntent.putExtra("http_body", "".getBytes());
				// busy stays true until a type 1 stop broadcast arrives. No other request starts
				// before then.
				httpEngine.startRequest(taskIntent);
				break;
			}
		}
	}
	
	/** 释放资源 */
    public void release(){
    	stopReceiver.unregister();
    }

	private final class StopReceiver extends BroadcastReceiver {

		public StopReceiver() {
			IntentFilter filter = new IntentFilter();
			filter.addAction("mrh_http_task_stop");
			// From API 33 a receiver must declare whether it is exported, and
			// RECEIVER_NOT_EXPORTED accepts only the app's own broadcasts.
			if (Build.VERSION.SDK_INT >= 33) {
				context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(this, filter);
			}
		}

		public void unregister() {
			context.unregisterReceiver(this);
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if ("mrh_http_task_stop".equals(action)) {

				int taskType = intent.getIntExtra("http_type", 0);

				Log.d("*******************",""+taskType);
				
				// Other types are ignored, and busy stays set.
				if (taskType == 1) {
					currentTask.setSelected(false);
					currentTask.setCount(currentTask.getCount() + 1);
					busy = false;
					for(int i=0;i<currentTask.getOptions().size();i++){
						// Each option is an action name, and every waiting caller gets a broadcast
						// whose name extra is the path.
						Intent resultIntent = new Intent((String) currentTask.getOptions().get(i));
						resultIntent.putExtra("name", currentTask.getText());
						ImageLoader.this.context.sendBroadcast(resultIntent);
					}
					currentTask.getOptions().clear();
					// Removing the task makes the next loadBitmap for this path check the disk
					// cache again.
					tasks.remove(currentTask);
					handler.sendEmptyMessage(loadMessage);
				}
			}
		}
	}
}
