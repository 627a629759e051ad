/*
 * Service that runs a ConnectionManager connection on one background thread. The constructor
 * builds the receivers, a single-thread executor and its helper objects. onCreate loads
 * preferences, creates the ConnectionManager and queues StartRunnable, which registers the
 * receivers and connects. connect and disconnect are queued the same way, so connection work runs
 * in submission order, and onDestroy undoes it all and shuts the executor down.
 */
package com.zm.DragonMarket.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 通知服务
 */
public class NotificationService extends Service {

	/**
	 * Locks on the service's own counter instance, so all callers share one lock whichever
	 * TaskCounter they hold.
	 */
	public class TaskCounter {

		final NotificationService service;
		public int count;

		public TaskCounter(NotificationService service) {
			this.service = service;
			this.count = 0;
		}

		public void increment() {
			synchronized (service.getTaskCounter()) {
				service.getTaskCounter().count += 1;
				Log.d(TAG, "Incremented task count to " + count);
			}
		}

		public void decrement() {
			synchronized (service.getTaskCounter()) {
				service.getTaskCounter().count -= 1;
				Log.d(TAG, "Decremented task count to " + count);
			}
		}

	}

	/**
	 * Guards submit so that a null task or a shut-down executor yields null instead of an
	 * exception such as RejectedExecutionException.
	 */
	public class TaskScheduler {
		final NotificationService service;

		public TaskScheduler(NotificationService service) {
			this.service = service;
		}

		public Future submit(Runnable task) {
			if (service.getExecutor().isTerminated() || service.getExecutor().isShutdown() || task == null)
				return null;

			return service.getExecutor().submit(task);
		}
	}

	/**
	 * toString of a Class gives "class " plus the full name, which serves as the log tag.
	 */
	private static final String TAG = NotificationService.class.toString();

	private ExecutorService executor;
	private ConnectionManager connectionManager;
	private BroadcastReceiver notificationReceiver;
	private BroadcastReceiver connectivityReceiver;
	private PowerManager.WakeLock wakeLock;
	private SharedPreferences preferences;
	private TaskScheduler taskScheduler;
	private TaskCounter taskCounter;

	/**
	 * 构造函数
	 */
	public NotificationService() {
		this.notificationReceiver = new NotificationReceiver(this);
		this.connectivityReceiver = new ConnectivityReceiver(this);
		// One thread means start, connect and disconnect tasks never overlap and run in the order
		// queued.
		this.executor = Executors.newSingleThreadExecutor();
		this.taskScheduler = new TaskScheduler(this);
		this.taskCounter = new TaskCounter(this);
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate()...");

		preferences = getSharedPreferences("client_preferences", MODE_PRIVATE);
		// Created before StartRunnable is queued, because start calls connectionManager.connect.
		connectionManager = new ConnectionManager(this);

		/* 启动服务 */
		taskScheduler.submit(new StartRunnable(this));
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.d(TAG, "onStart()...");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d(TAG, "onDestroy()...");

		/* 停止服务 */
		this.stop();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind()...");

		return null;
	}

	@Override
	public void onRebind(Intent intent) {
		Log.d(TAG, "onRebind()...");
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.d(TAG, "onUnbind()...");

		// Returning true makes the system call onRebind when clients bind again.
		return true;
	}

	/**
	 * Clears the field after release, so calling this twice is harmless.
	 */
	private final void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	public ExecutorService getExecutor() {
		return executor;
	}

	public TaskScheduler getTaskScheduler() {
		return taskScheduler;
	}

	public TaskCounter getTaskCounter() {
		return taskCounter;
	}

	public ConnectionManager getConnectionManager() {
		return this.connectionManager;
	}

	public SharedPreferences getPreferences() {
		return preferences;
	}

	public void connect() {
		Log.d(TAG, "connect()...");
		// Queued rather than run here, so it waits behind start or an earlier disconnect.
		taskScheduler.submit(new ConnectRunnable(this));
	}

	public void disconnect() {
		Log.d(TAG, "disconnect()...");
		taskScheduler.submit(new DisconnectRunnable(this));
	}

	private void registerNotificationReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.hdnav.mobile.notify.SHOW_NOTIFICATION");
		intentFilter.addAction("com.hdnav.mobile.notify.NOTIFICATION_CLICKED");
		intentFilter.addAction("com.hdnav.mobile.notify.NOTIFICATION_CLEARED");
		registerReceiver(notificationReceiver, intentFilter);
	}

	private void unregisterNotificationReceiver() {
		try {
			// Catches the exception thrown when the receiver was never registered, for example
			// when onDestroy comes before StartRunnable ran.
			unregisterReceiver(notificationReceiver);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void registerConnectivityReceiver() {
		Log.d(TAG, "registerConnectivityReceiver()...");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, intentFilter);
	}

	private void unregisterConnectivityReceiver() {
		Log.d(TAG, "unregisterConnectivityReceiver()...");
		try {
			unregisterReceiver(connectivityReceiver);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/* start the service */
	final void start() {
		// Runs on the executor thread through StartRunnable, so it calls connect directly instead
		// of queuing another task.
		Log.d(TAG, "start()...");

		registerNotificationReceiver();
		registerConnectivityReceiver();

		connectionManager.connect();
	}

	/* stop the service */
	private void stop() {
		// Called from onDestroy on the main thread: disconnect runs at once here, and shutdown
		// lets already queued tasks finish but refuses new ones.
		Log.d(TAG, "stop()...");

		unregisterNotificationReceiver();
		unregisterConnectivityReceiver();

		connectionManager.disconnect();
		executor.shutdown();
		releaseWakeLock();
	}

}
