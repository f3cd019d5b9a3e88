/*
 * Registers a push client id for a user with the server by posting cid, device_type and user_id as
 * a URL-encoded form from a background AsyncTask. onStartCommand copies both ids from the intent
 * extras into fields and starts the task. onPostExecute runs on the main thread, parses the reply
 * as JSON and stops the service when stacode equals "1000". A null or empty reply starts a fresh
 * task with the same fields, so sending repeats until some reply arrives; another stacode or
 * unparsable JSON leaves the service running.
 */
package com.rallador.assistant.app.personal;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.rallador.assistant.app.constants.ConstantsNetwork;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started service that sends the push client id and user id to the server. It stops itself after
 * the server answers with stacode "1000", or at once when restarted without an intent.
 */
public class MyPushService extends Service {

	/**
	 * Set by each start command and read by every task, retries included.
	 */
	private String ClientID;
	private String userID;
	private String code = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent == null) {
			stopSelf(startId);
			// Returns the base Service's default restart mode, the same value the normal path
			// returns.
			return super.onStartCommand(intent, flags, startId);
		}
		ClientID = intent.getStringExtra("ClientID");
		userID = intent.getStringExtra("userID");

		System.out.println("channel_id:" + ClientID + ",userID:" + userID);

		new PushAsyncTask().execute();

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 异步处理
	 * 
	 */
	class PushAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {

			System.out.println("PushAsyncTask-doInBackground");

			String result = null;

			HttpClient httpclient = new DefaultHttpClient();

			HttpPost httpPost = new HttpPost(ConstantsNetwork.getURL("api/user/get_clientid"));

			// Both the connect and the read timeout are 10 seconds, set on this request's own
			// params.
			HttpConnectionParams.setConnectionTimeout(httpPost.getParams(), 10000);
			HttpConnectionParams.setSoTimeout(httpPost.getParams(), 10000);

			try {
				List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
				parameters.add(new BasicNameValuePair("cid", ClientID));
				parameters.add(new BasicNameValuePair("device_type", "android"));
				parameters.add(new BasicNameValuePair("user_id", userID));
				httpPost.setEntity(new UrlEncodedFormEntity(parameters));
				HttpResponse response = httpclient.execute(httpPost);
				result = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null || "".equals(result)) {
				System.out.println("在次开新异步提交数据。。");
				new PushAsyncTask().execute();

			} else {

				JSONObject obj;

				try {
					obj = new JSONObject(result);

					if (obj.getString("stacode").equals("1000")) {

						System.out.println("提交数据成功:" + result);
						
						// stopSelf with no start id stops the service even if newer start requests
						// have arrived.
						stopSelf();

					} else {

						System.out.println("返回数据异常:" + result);

					}
				} catch (JSONException e) {

					e.printStackTrace();
				}

			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("MyPushService onDestroy()");
	}
}
