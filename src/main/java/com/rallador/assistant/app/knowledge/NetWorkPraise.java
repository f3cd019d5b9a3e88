/*
 * Sends a praise for one knowledge item and reports the result through IsPraise_SuccessCallBack.
 * commitPraise shows a progress dialog, stops at once with a toast when no user is stored, and
 * otherwise POSTs the user, token, item id, stored column and device type. The callback gets 1 on
 * a success stacode and 0 on network failure, an unknown stacode or an unparseable body. The
 * token-out and user-disabled stacodes only open a dialog and do not call it.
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
import com.rallador.umeng.UmengAbout;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkPraise {



	public void commitPraise(final Context con, String id, final IsPraise_SuccessCallBack is_suCallBack) {
		AppContext appContext = AppContext.getAppContext();

		// The dialog is stopped on every path: the not-logged-in branch and both request handlers.
		ProgressBarDialog.start(con);
		String userID = String
				.valueOf(AppConfig.getUserIdFromSharedPreferences(con));//登录账号
		SharedPreferanceUtils sharedType = new SharedPreferanceUtils(
				ConstantsString.SHARED_KNOWLEDGE_CHANGE_TYPE, con);
		// A stored id of "0" is treated as not logged in, so no request is sent and the callback
		// is not called.
		if (userID.equals("0")) {
			UIHelper
					.toastMessage(con, "您尚未登录或登录超时，不能操作");
			ProgressBarDialog.stop();
		}else {
			RequestParams params = new RequestParams();

			params.addQueryStringParameter("user_id", userID);
			params.addQueryStringParameter("login_token",AppConfig.getToken(con));
			if (id != null) {
				params.addQueryStringParameter("id", id);
			}
			// The column comes from the knowledge type saved under SHARED_KNOWLEDGE_CHANGE_TYPE,
			// so the praise goes to the column the user last chose.
			params.addQueryStringParameter("column_id",
					String.valueOf(sharedType.getKnowLedgeType()));
			params.addQueryStringParameter("device_type", "android");

			appContext.mHttpUtils.configCurrentHttpCacheExpiry(3000);
			appContext.mHttpUtils.send(HttpRequest.HttpMethod.POST, ConstantsNetwork
					.getURL("api/knowledge/commend_do"), params,
					new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String message) {
					ProgressBarDialog.stop();
					System.out.println("赞出问题：" + message);
					UIHelper.toastMessage(con, R.string.error_connect);
					
					
					// A network failure reports 0, so the caller can treat it like a rejected
					// praise.
					is_suCallBack.isPraise_Succ(0);
				}

				@Override
				public void onSuccess(ResponseInfo<String> info) {
					ProgressBarDialog.stop();
					System.out.println("赞返回信息：" + info.result);
					try {
						JSONObject jsonOBJ = new JSONObject(info.result);
						if (jsonOBJ.getString("stacode").equals("1000")) {
							UIHelper.toastMessage(con, "操作成功");
							
							// Success reports 1 and also records a "praise" statistics event
							// through UmengAbout.
							is_suCallBack.isPraise_Succ(1);
							
							UmengAbout.statistics(con, "praise");
						} 
						
						else if (jsonOBJ.getString("stacode").equals(
								ConstantsString.TOKEN_OUT)) {
							// The token-out branch opens the token dialog and skips the callback,
							// so the caller gets neither 1 nor 0.
							TokenOutDialog.showDialog(con, jsonOBJ
									.getString("message"));
						}
						else if (jsonOBJ.getString("stacode").equals(
								ConstantsString.USER_DISABLE)) {
							TokenOutDialog.showDialog(con, jsonOBJ
									.getString("message"));
						}						
						else {
							// Any other stacode shows the server's message and reports 0.
							UIHelper
							.toastMessage(con, jsonOBJ.getString("message"));
							
							is_suCallBack.isPraise_Succ(0);
						}
					} catch (JSONException e) {
						// A malformed body reports 0, like a network failure.
						e.printStackTrace();
						is_suCallBack.isPraise_Succ(0);
					}
				}
			});
		}
	}
	
	/**
	 * 赞接口成功回调
	 */
	public interface IsPraise_SuccessCallBack{
		/**
		 * 参数不为0：成功
		 * 参数为0：失败
		 */
		void isPraise_Succ(int success);
	}
	
}
