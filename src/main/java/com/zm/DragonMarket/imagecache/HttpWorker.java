/*
 * Executes one HTTP request described by Intent extras and reports the outcome as a broadcast.
 * startRequest copies the extras into fields and starts a RequestTask, whose background thread
 * calls runTask; runTask sends a POST or GET through one shared client, then either writes an
 * image response to the cache directory or attaches the response text, and sends a
 * mrh_http_task_stop intent. The request lives in fields, so callers start a new one only after
 * the previous stop broadcast, as HttpTaskQueue does.
 */
package com.zm.DragonMarket.imagecache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.zm.DragonMarket.PsApplication;
import com.zm.DragonMarket.util.AppConfig;
import com.zm.DragonMarket.util.BitmapUtils;
import com.zm.DragonMarket.util.CommonUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpWorker {
	private String url = "";

	private boolean isPost = true;
	private byte[] body = null;

	private int taskId = 0;

	private int type = 0;

	private String boundary = "";
	private HttpClient httpClient = null;
	private HttpPost postRequest = null;
	private HttpGet getRequest = null;
	private HttpResponse response = null;
	private Intent intent;
	/**
	 * Created on the thread that builds this worker, so results posted through it run on that
	 * thread's looper.
	 */
	private Handler handler = new EngineHandler(this);
	private BroadcastReceiver resultReceiver;
	
	private Context context;

	public HttpWorker(Context context) {
		this.context = context;
		createHttpClient();
	}

	public void startRequest(Intent intent) {
		this.intent = intent;
		this.url = intent.getStringExtra("http_url");
		this.isPost = true;
		// Only an absent method or the value http_post selects POST; any other value selects GET,
		// and then the body is not read.
		String method = intent.getStringExtra("http_method");
		if (method != null) {
			this.isPost = method.equals("http_post");
		}
		if (this.isPost) {
			this.body = intent.getByteArrayExtra("http_body");
		}

		this.taskId = intent.getIntExtra("http_task_id", 0);
		this.type = intent.getIntExtra("http_type", 0);
		this.boundary = intent
				.getStringExtra("http_boundary");
		Log.d("mrh",  type	+  ";" + url );
		RequestTask task = new RequestTask();
		// The String array becomes the varargs array itself, which is why doInBackground can cast
		// params to String[]; its content is not used.
		task.execute(new String[] { "" });
	}

	private class RequestTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object... params) {
			return runInBackground((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onFinished((String) result);
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			onProgress((Integer[]) values);
		}

		/**
		 * Runs on the AsyncTask worker thread; the returned text only reaches onFinished.
		 */
		protected String runInBackground(String... params) {
			runTask();
			return "ok";
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onFinished(String result) {
		}

		@Override
		protected void onPreExecute() {
		}

		protected void onProgress(Integer... values) {
		}
	}

	/**
	 * Both timeouts are 2 * 60 * 1000 = 120000 ms; redirects are followed and the socket buffer is
	 * 8192 bytes.
	 */
	public void createHttpClient() {
		// Create and initialize HTTP parameters
		int ConnectionTimeOutInMs = 2 * 60 * 1000;
		int SocketTimeOutInMs = 2 * 60 * 1000;
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				ConnectionTimeOutInMs);
		HttpConnectionParams.setSoTimeout(httpParameters, SocketTimeOutInMs);
		HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
		HttpClientParams.setRedirecting(httpParameters, true);
		HttpProtocolParams.setUserAgent(httpParameters, "Zm Android 1.0");

		// Create an HTTP client
		this.httpClient = new DefaultHttpClient(httpParameters);
	}

	/**
	 * The entity is built from the body field, so postRequest must exist before this is called, as
	 * executePost arranges.
	 */
	public void setBody(InputStream entity, int length) {
		ByteArrayEntity bae = new ByteArrayEntity(body);
		postRequest.setEntity(bae);
	}

	/**
	 * Method to execute the POST request.
	 * 
	 * @return <code>Integer</code> the response code.
	 */
	public int executePost() {
		// Stays 0 when any step throws, including a null body, so 0 means no HTTP response rather
		// than a status code.
		int response_code = 0;
		try {
			// Send data
			Log.d("httpEngine : ", this.url);
			response = null;
			postRequest = new HttpPost(this.url);
			InputStream inputStream = new ByteArrayInputStream(body);
			setBody(inputStream, inputStream.available());
			// These five types add type and userId headers and a boundary parameter in
			// Content-Type. Example: type 129 sends header type "129" and Content-Type
			// "application/json;boundary=" followed by the boundary extra.
			if (type == 120
					|| type == 129
					|| type == 138
					|| type == 131
					|| type == 156) {
				postRequest.setHeader("type", "" + type);
				postRequest.setHeader("userId", ""+AppConfig.userId);
				postRequest.setHeader("Content-Type", "application/json;boundary="+boundary);				
			}else {
				postRequest.setHeader("Content-Type", "application/json");
			}
			response = httpClient.execute(postRequest);
			response_code = response.getStatusLine().getStatusCode();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return response_code;
	}

	public int executeGet() {
		// As in executePost, 0 means no response arrived.
		int response_code = 0;
		try {
			response = null;
			// Send data
			getRequest = new HttpGet(this.url);
			Log.d("tag", this.url);
			response = httpClient.execute(getRequest);
			response_code = response.getStatusLine().getStatusCode();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return response_code;
	}

	private void runTask() {
		int resultCode = 0;
		if (this.isPost) {
			resultCode = executePost();
		} else {
			resultCode = executeGet();
		}
		final Intent resultIntent = new Intent();
		// setPackage keeps the broadcast inside this app; http_result carries the status code or
		// 0.
		resultIntent.setAction("mrh_http_task_stop");
		resultIntent.setPackage(context.getPackageName());
		resultIntent.putExtra("http_task_id", taskId);
		resultIntent.putExtra("http_type", type);
		resultIntent.putExtra("http_result", resultCode);

		// Only status 200 reads the response; any other code is broadcast with no http_body.
		if (resultCode == 200) {
			response.getEntity();
			try {
				if (type == 1) {
					
					try {
						try {
							String imageFileName = intent
									.getStringExtra("image_file_name");
							InputStream inputStream = response.getEntity()
									.getContent();
							String strCacheFileName = BitmapUtils
									.getCacheFileName(imageFileName);
							File tempDir = new File(AppConfig.cacheDir);
							// When the cache directory is missing, AppConfig.cacheDir is replaced
							// by the path from getPicDirPath; no directory is created here.
							if (!tempDir.exists()) {
								
								String pic = CommonUtils
										.getPicDirPath(PsApplication.instance
												.getApplicationContext());
								AppConfig.cacheDir = pic;
							}
							RandomAccessFile raFile = null;
							try {
								File outFile = new File(AppConfig.cacheDir,
										strCacheFileName);
								outFile.createNewFile();
								raFile = new RandomAccessFile(
										outFile, "rw");
								// The file may already hold an older image; truncating it stops a
								// shorter download from leaving old bytes at the end.
								if (raFile.length() > 0) {
									raFile.setLength(0);
								}
								int iBytes = 0;
								// Copies in 50 * 1024 = 51200-byte chunks until read returns -1.
								byte[] b = new byte[50 * 1024];
								while ((iBytes = inputStream.read(b)) != -1) {
									raFile.write(b, 0, iBytes);
								}
								raFile.close();
							} catch (Exception ex) {
								ex.printStackTrace();
								try {
									if (raFile != null) {
										raFile.close();
									}
								} catch (Exception e) {
								}
								// A failed copy deletes the partial file so a broken image is not
								// left in the cache.
								new File(AppConfig.cacheDir, strCacheFileName).delete();
							}
							inputStream.close();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					// With a receiver set, the result goes to it on the handler's thread and the
					// return skips the broadcast; otherwise type 1 falls through to the broadcast,
					// which HttpTaskQueue ignores for this type.
					if (resultReceiver != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								resultReceiver.onReceive(context, resultIntent);
							}
						});
						return;
					}
				} else {
					try {
						try {
							InputStream inputStream = response.getEntity()
									.getContent();
							BufferedReader reader = new BufferedReader(
									new InputStreamReader(inputStream));
							String line = "";
							StringBuffer responseText = new StringBuffer();
							// readLine drops line terminators, so the lines are joined with no
							// separators.
							while ((line = reader.readLine()) != null) {
								responseText.append(line);
							}
							
							Log.d("mrh", "taskType:" + type + ";" + responseText.toString());
							
							// Stored as bytes in the platform default charset; if reading fails
							// the intent goes out without http_body.
							resultIntent.putExtra("http_body",
									responseText.toString().getBytes());
						} catch (Exception ex) {
							
						}
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Reached on every path except the type 1 receiver case, so the queue gets a stop for all
		// other requests, failed ones included.
		context.sendBroadcast(resultIntent);
	}

	public void setResultReceiver(BroadcastReceiver resultReceiver) {
		this.resultReceiver = resultReceiver;
	}
}
