/*
 * Runs HTTP requests one at a time from in-app broadcasts. A start broadcast appends its intent to
 * pendingTasks and, if nothing is running, makes it currentTask and hands it to HttpWorker; the
 * worker's stop broadcast removes the finished entry, is rebroadcast as a completion, and the next
 * pending intent is dispatched. pendingTasks and currentTask are changed only under lock, and a
 * timer runs HeartbeatTask until stop().
 */
package com.zm.DragonMarket.imagecache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HttpTaskQueue {
	private List pendingTasks;
	private HttpWorker httpEngine;
	private Object lock;
	private static int taskCounter = 0;
	private Context context;
	private Timer timer = new Timer();

	private Intent currentTask;
	private int retryCount = 0;
	private int maxRetries = 0;
	private ActionReceiver actionReceiver;

	private long intervalMs = 60000;
	private long retryIntervalMs = 10000;
	private TimerTask heartbeatTask = null;
	private HttpTaskSender taskSender = null;
	private long shortTimeoutMs = 60;
	private long mediumTimeoutMs = 120;
	private long longTimeoutMs = 1800;
	private long lastSentMs = 0;
	private long lastReceivedMs = 0;
	private long lastSyncMs = 0;
	private String lastAction = "";

	public HttpTaskQueue(Context context) {
		this.context = context;
		pendingTasks = new ArrayList();
		httpEngine = new HttpWorker(this.context);
		lock = new Object();
		actionReceiver = new ActionReceiver();
		taskSender = new HttpTaskSender(context);
		scheduleHeartbeat();
		// scheduleHeartbeat must run first because timer.schedule throws on a null task; the first
		// run is after 60000 ms, then every 60000 ms.
		timer.schedule(heartbeatTask, this.intervalMs, this.intervalMs);
	}

	public void scheduleHeartbeat() {
		heartbeatTask = new HeartbeatTask(this);
	}

	private final class ActionReceiver extends BroadcastReceiver {
		public ActionReceiver() {
			IntentFilter filter = new IntentFilter();
			filter.addAction("mrh_http_task_start");
			filter.addAction("mrh_http_task_stop");
			filter.addAction("lcdj_start_talk");
			filter.addAction("lcdj_stop_talk");
			// On API 33 and later the receiver is registered as not exported, so only broadcasts
			// from this app reach it.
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
		public void onReceive(Context context2, Intent intent) {
			try {
				if ("mrh_http_task_start".equals(intent.getAction())) {
					enqueue(intent);
				} else if ("mrh_http_task_stop".equals(intent.getAction())) {
					int type = intent.getIntExtra("http_type", 0);
					Log.d("mrh", type + ";stop");
					// Stops with http_type 1 return here, leaving pendingTasks and currentTask
					// unchanged.
					if (type == 1) {
						return;
					}
					Log.d("***onReceive***", intent.getAction() +  "   "+type );
					onTaskStopped(intent);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Unregisters the receiver added in the constructor; the cancelled Timer cannot schedule
	 * again.
	 */
	public void stop() {
		this.actionReceiver.unregister();
		timer.cancel();
	}

	private void enqueue(Intent intent) {
		synchronized (lock) {
			pendingTasks.add(intent);
			// Only an idle queue dispatches at once; otherwise the intent waits for earlier ones
			// to stop.
			if (currentTask == null) {
				currentTask = intent;
				dispatchCurrent();
			}
		}
	}

	private void onTaskStopped(Intent msg) {
		synchronized (lock) {
			// Removes the first pending intent whose http_type equals currentTask's, matching by
			// type, not task id. Example: pending [A type 5 (current), B type 7]; a stop removes A
			// and B becomes current.
			for (int i = 0; i < pendingTasks.size(); i++) {
				Intent request = (Intent) pendingTasks.get(i);
				int type = request.getIntExtra("http_type", 0);
				int currentType = currentTask
						.getIntExtra("http_type", 0);
				if (type == currentType) {
					pendingTasks.remove(i);
					break;
				}
			}
			int msgType = msg.getIntExtra("http_type", 0);
			if (msgType == 111) {
				try {
					byte[] body = msg.getByteArrayExtra("http_body");
					Log.d("mrh", "111;" + new String(body));
				} catch (Exception ex) {
				}
			}

			currentTask = null;
			if (pendingTasks.size() > 0) {
				currentTask = (Intent) pendingTasks.get(0);
			}
		}
		Log.d("***stopHttpTask***", String.valueOf(msg.getAction()));

		// The same intent, with its result extras, is rebroadcast as completion before the next
		// request starts.
		msg.setAction("mrh_http_task_complete");
		context.sendBroadcast(msg);

		dispatchCurrent();
	}

	private void dispatchCurrent() {
		if (currentTask != null) {
			this.httpEngine.startRequest(currentTask);
		}
	}

	/**
	 * Static and synchronized, so ids are unique across all queues in the process, starting at 1.
	 */
	public static synchronized int nextTaskId() {
		taskCounter++;
		return taskCounter;
	}
}
