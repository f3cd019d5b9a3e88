/*
 * Sends a user's new avatar to the server. iconUpdate passes user_id and device_type as text
 * fields and the file at icon_url under the field "avater" to HttpUtils.uploadTextAndFile, then
 * turns the JSON reply into a map of its success and message strings. It returns null when the
 * upload throws or yields no reply. A missing success key yields an empty map, and a missing
 * message key yields a map holding only success.
 */
package com.rallador.assistant.app.personal;

import android.content.Context;
import android.util.Log;

import com.rallador.assistant.app.util.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Network_UserAccount {
	private static String TAG = "UserAccount";
	Context context = null;
	HttpUtils httpUtils = null;

	String resultString = null;
	HttpClient client = null;
	HttpGet request = null;
	HttpResponse response = null;

	public Network_UserAccount(Context context) {
		httpUtils = new HttpUtils();
		this.context = context;
	}

	@SuppressWarnings("unchecked")
	public Map<String, String> iconUpdate(String uid, String icon_url,
			String device_type) {
		JSONTokener jsonTokener = null;
		Map<String, String> idMap = new HashMap<String, String>();
		Map<String, File> fileMap = new HashMap<String, File>();

		idMap.put("user_id", uid);
		idMap.put("device_type", device_type);
		File image = new File(icon_url);
		fileMap.put("avater", image);
		// Reset so that a failed call never returns the previous call's reply.
		resultString = null;
		try {
			resultString = HttpUtils.uploadTextAndFile("modify_user_avater",
					idMap, fileMap);
			System.out.println("修改用户头像返回数据：" + resultString);

		} catch (IOException e) {
			Log.e(TAG, "iconUpdate-----" + e.getMessage());
			e.printStackTrace();

		}

		if (resultString != null) {
			jsonTokener = new JSONTokener(resultString);

			Map<String, String> resultMap = new HashMap<String, String>();
			try {
				// The reply's first JSON value is taken as an object; getString throws on a
				// missing key, which stops filling the map at that point.
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

				resultMap.put("success", jsonObject.getString("success"));

				resultMap.put("message", jsonObject.getString("message"));

			} catch (JSONException e) {
				Log.e(TAG, "iconUpdate-----" + e.toString());
			}

			return resultMap;
		} else {
			return null;
		}

	}
}
