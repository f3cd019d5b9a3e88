/*
 * Edits one field of the stored user. The screen opens with the stored value and checks the
 * trimmed input through the subclass. It then posts the input to the server, and only after a
 * reply with status true and stacode 1000 does it write the value into the User row and close.
 * Subclasses pass the layout, title, request key and column to the constructor and supply the
 * three hooks that read, check and set the value.
 */
package com.rallador.assistant.app.personal;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.bean.User;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.util.DbHelper;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.UIHelper;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改一项资料：Entrance modify_user_info with the field's key; on success the User row's column is
 * updated too, so the profile screen shows the new value on resume. The nickname and e-mail screens
 * name the field.
 */
abstract class ChangeUserFieldActivity extends PersonalBaseActivity {

	private final int mLayout;
	private final String mTitle;
	/**
	 * Name of the request field that carries the new value; mColumn names the User column written
	 * back afterwards.
	 */
	private final String mKey;
	private final String mColumn;
	private EditText mEditText;
	private User mUser;

	ChangeUserFieldActivity(int layout, String title, String key, String column) {
		mLayout = layout;
		mTitle = title;
		mKey = key;
		mColumn = column;
	}

	/** The field's value in the stored user. */
	abstract String current(User user);

	/** The toast for a value that is not sent, or null. */
	abstract String refusal(String value);

	/**
	 * Copies an accepted value into the user object before its single column is stored.
	 */
	abstract void set(User user, String value);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mLayout);
		setHeadViewTitle(mTitle);
		setRightText("提交");
		mEditText = (EditText) findViewById(R.id.change_edit);
		try {
			mUser = DbHelper.getUserInfo(mAppContext.mDbUtils);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Returning here leaves the submit button without a listener, so with no stored user no
		// request can be sent.
		if (mUser == null) {
			UIHelper.toastMessage(this, "请重新登录");
			return;
		}
		mEditText.setText(current(mUser));
		mTxtConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String value = mEditText.getText().toString().trim();
				String refusal = refusal(value);
				if (refusal != null) {
					UIHelper.toastMessage(getActivity(), refusal);
				} else {
					updateUserInfo(value);
				}
			}
		});
	}

	private void updateUserInfo(final String value) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("function", "modify_user_info");
		map.put("device_type", "android");
		// The numeric id is sent as text, e.g. 42 becomes "42".
		map.put("user_id", mUser.getId() + "");
		map.put("login_token", AppConfig.getToken(this));
		map.put(mKey, value);
		RequestParams params = new RequestParams();
		// The whole map travels as one JSON string in the body parameter Data.
		params.addBodyParameter("Data", new Gson().toJson(map));
		ProgressBarDialog.start(this);
		// An expiry of zero keeps the reply from coming out of the HTTP cache.
		mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(0);
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST, ConstantsNetwork.SERVER_URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("zj", "onFailure  " + msg);
						ProgressBarDialog.stop();
						UIHelper.toastMessage(getActivity(), R.string.error_connect);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The dialog is stopped before any branch, so it never outlives the
						// request.
						ProgressBarDialog.stop();
						if (responseInfo == null || responseInfo.result == null) {
							UIHelper.toastMessage(getActivity(), R.string.error_connect);
							return;
						}
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							// Both conditions must hold; any other reply, and any JSON or database
							// error, falls through to the failure toast below.
							if (obj.getBoolean("status") && obj.getInt("stacode") == 1000) {
								UIHelper.toastMessage(getActivity(), "修改成功");
								set(mUser, value);
								// Only the subclass's column is written, so the row's other stored
								// fields stay as they were.
								DbHelper.updateUserInfo(mAppContext.mDbUtils, mUser, mColumn);
								finish();
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (DbException e) {
							e.printStackTrace();
						}
						UIHelper.toastMessage(getActivity(), "修改失败");
					}
				});
	}
}
