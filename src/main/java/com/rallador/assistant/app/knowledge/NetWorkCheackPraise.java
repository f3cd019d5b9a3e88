/*
 * Asks the knowledge API whether the logged-in user has already praised a knowledge item in the
 * column stored in shared preferences. isPraised sends an asynchronous POST and returns at once,
 * while the success handler stores a positive result in is_praised and passes it to
 * IsPraiCallback. Error stacodes open the token dialog or show the server message.
 */
package com.rallador.assistant.app.knowledge;

import android.content.Context;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.AppContext;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.constants.ConstantsString;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.SharedPreferanceUtils;
import com.rallador.assistant.app.util.TokenOutDialog;
import com.rallador.assistant.app.util.UIHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查知识百科列表是否已经被赞过
 */
public class NetWorkCheackPraise {

	/**
	 * Instance state set only to true, and only inside the success handler; nothing resets it to
	 * false.
	 */
	private Boolean is_praised = false;

	public boolean isPraised(final Context con, String id, final IsPraiCallback callback) {
		AppContext appContext = AppContext.getAppContext();
		String userID = String
				.valueOf(AppConfig.getUserIdFromSharedPreferences(con));//登录账号
		System.out.println("检查是否赞过userID：" + userID);
		SharedPreferanceUtils sharedType = new SharedPreferanceUtils(
				ConstantsString.SHARED_KNOWLEDGE_CHANGE_TYPE, con);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", userID);
		params.addQueryStringParameter("login_token",AppConfig.getToken(con));
		// A null id simply omits the parameter; the request is still sent.
		if (id != null) {
			params.addQueryStringParameter("id", id);
		}
		// The column comes from the knowledge type saved under SHARED_KNOWLEDGE_CHANGE_TYPE, so it
		// follows whichever column the user last chose.
		params.addQueryStringParameter("column_id",
				String.valueOf(sharedType.getKnowLedgeType()));
		appContext.mHttpUtils.configCurrentHttpCacheExpiry(3000);
		appContext.mHttpUtils.send(HttpRequest.HttpMethod.POST, ConstantsNetwork
				.getURL("api/knowledge/get_is_commend"), params,
				new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String message) {
				ProgressBarDialog.stop();
				System.out.println("判断是否赞过出问题：" + message);
				UIHelper.toastMessage(con, R.string.error_connect);
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				ProgressBarDialog.stop();
				System.out.println("判断是否赞过返回信息：" + info.result);
				try {
					JSONObject jsonOBJ = new JSONObject(info.result);
					if (jsonOBJ.getString("stacode").equals("1000")) {
						JSONObject jsonOBJ1 = new JSONObject(jsonOBJ
								.getString("data"));
						// The callback runs only when is_commend is 1; a value of 0 triggers no
						// callback at all.
						if (jsonOBJ1.getInt("is_commend") == 1) {
							is_praised = true;
							callback.isPraised(jsonOBJ1.getInt("is_commend"));
						}
					} 
					else if (jsonOBJ.getString("stacode").equals(
							ConstantsString.TOKEN_OUT)) {
						TokenOutDialog.showDialog(con, jsonOBJ
								.getString("message"));
					}
					else if (jsonOBJ.getString("stacode").equals(
							ConstantsString.USER_DISABLE)) {
						TokenOutDialog.showDialog(con, jsonOBJ
								.getString("message"));
					}					
					else {
						UIHelper
								.toastMessage(con, jsonOBJ.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// Returns the field as it stands when send returns; the handlers above set it later, when
		// the response arrives.
		return is_praised;
	}

	public interface IsPraiCallback {
		/**
		 *当isPraised为0时，表示没被赞过
		 *当isPraised为1时，表示被赞过
		 */
		void isPraised(int isPraised);
	}
}
