package com.rallador.assistant.app.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.AppContext;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.information.NewsDetailsActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * Opens the share menu for a prepared OnekeyShare. With no callback of its own, the outcome goes
 * to the context if it is a Handler.Callback (what 1 shared, 0 cancelled, -1 failed), and a
 * finished share of a logged-in user is reported to the server (ConstantsNetwork.SHARE_SUCCESS,
 * with NewsDetailsActivity.column_id) while a "MYNewsReceiver" broadcast with proType "1" / "0"
 * shows and hides the progress dialog.
 */
public class ShowShared {

	public static void showShare(final Context context, OnekeyShare oks, PlatformActionListener callback) {
		oks.setCallback(callback != null ? callback : new PlatformActionListener() {

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				report(context, 1);
				int userId = AppConfig.getUserIdFromSharedPreferences(context);
				if (userId != 0) {
					submitShare(context, userId);
				}
			}

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				report(context, -1);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				report(context, 0);
			}
		});
		oks.show(context);
	}

	private static void report(Context context, int what) {
		if (context instanceof Handler.Callback) {
			UIHandler.sendEmptyMessage(what, (Handler.Callback) context);
		}
	}

	private static void submitShare(final Context context, int userId) {
		sendProgress(context, "1");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", String.valueOf(userId));
		params.addQueryStringParameter("column_id", NewsDetailsActivity.column_id);
		params.addQueryStringParameter("login_token", AppConfig.getToken(context));
		AppContext.getAppContext().mHttpUtils.send(HttpRequest.HttpMethod.GET,
				ConstantsNetwork.getURL(ConstantsNetwork.SHARE_SUCCESS), params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						sendProgress(context, "0");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						sendProgress(context, "0");
					}
				});
	}

	private static void sendProgress(Context context, String proType) {
		context.sendBroadcast(new Intent("MYNewsReceiver").putExtra("proType", proType));
	}
}
