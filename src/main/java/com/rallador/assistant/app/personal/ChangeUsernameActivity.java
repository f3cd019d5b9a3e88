/*
 * Lets the user change their account name. onCreate reads the local User, wraps it in a Guava
 * Optional and attaches the confirm handler only when it is present. The handler stores the
 * trimmed text in mNickname and starts updateUserInfo, which posts the user id and that name as
 * form fields. The server's stacode then decides the outcome: save the new account name locally
 * and close, report a taken name, or show a generic failure. The callback reads mNickname later,
 * so it holds the value from the most recent tap.
 */
package com.rallador.assistant.app.personal;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.google.common.base.Optional;
import com.rallador.assistant.R;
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

import java.io.IOException;
import java.util.HashMap;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户名 
 */
public class ChangeUsernameActivity extends PersonalBaseActivity{

	private EditText mEditText;
	private String mNickname;
	private Optional<?> mOptional;
	private User mUser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.change_username_layout);
		setHeadViewTitle("修改用户名");
		setRightText("提交");
		mEditText = (EditText) findViewById(R.id.change_edit);
		
		try {
			mUser = DbHelper.getUserInfo(mAppContext.mDbUtils);
			// fromNullable accepts a null user, so isPresent is the check that keeps the listener
			// from being attached when no user is stored.
			mOptional = Optional.fromNullable(mUser);
			if (!mOptional.isPresent()) {
				return;
			}
		} catch (DbException e) {
			e.printStackTrace();
			return;
		}
		
		mTxtConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Kept in a field rather than a local, because the asynchronous success callback
				// reads it after onClick has returned.
				mNickname = mEditText.getText().toString().trim();
				if(mNickname.length() == 0){
					UIHelper.toastMessage(ChangeUsernameActivity.this, "请填写用户名");
				}else{
					try {
						updateUserInfo(generateParams("name", mNickname));
					} catch (JsonGenerationException e) {
						e.printStackTrace();
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	private HashMap<String, Object> generateParams(String key,Object value){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("function", "modify_user_info");
		params.put("device_type", "android");
		params.put("user_id", mUser.getId()+"");
		params.put(key, value+"");
		return params;
	}
	
	private void updateUserInfo(HashMap<String, Object> hashMap) throws JsonGenerationException,
	JsonMappingException, IOException {
		RequestParams params = new RequestParams();
		// Sends id and account as separate body fields to the update_userinfo path.
		params.addBodyParameter("id", mUser.getId()+"");
		params.addBodyParameter("account", mNickname);
		ProgressBarDialog.start(this);
		mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(0);
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST, ConstantsNetwork.getURL("/api/user/update_userinfo"), params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("zj", "onFailure  " + msg);
				ProgressBarDialog.stop();
				UIHelper.toastMessage(getActivity(), R.string.error_connect);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ProgressBarDialog.stop();
				// A non-200 status passes only for a cached result. A null responseInfo or a null
				// body gives the connection error toast.
				if(responseInfo == null || (responseInfo.statusCode != 200 && !responseInfo.resultFormCache)){
					UIHelper.toastMessage(getActivity(), R.string.error_connect);
				}else if(responseInfo.result == null){
					UIHelper.toastMessage(getActivity(), R.string.error_connect);
				}else{
					Log.i("zj", "updateUserInfo success " + responseInfo.result);
					try {
						JSONObject obj = new JSONObject(responseInfo.result);
						// Only stacode is checked here. 1000 saves and closes, 9041 shows the
						// name-taken toast, and any other value shows a plain failure.
						if(obj.getInt("stacode") == 1000){
							UIHelper.toastMessage(getActivity(), "修改成功");
							// mUser changes only after the server accepts the name, and then only
							// the user_account column is saved.
							mUser.setUser_account(mNickname);
							DbHelper.updateUserInfo(mAppContext.mDbUtils, mUser, "user_account");
							getActivity().finish();
						  }else if(obj.getInt("stacode") == 9041){
							  UIHelper.toastMessage(getActivity(), "该用户名已存在");
						  }else{
							  UIHelper.toastMessage(getActivity(), "修改失败");
						  }
					} catch (JSONException e) {
						// A reply that can't be parsed, or one with no stacode, counts as a
						// failure.
						e.printStackTrace();
						UIHelper.toastMessage(getActivity(), "修改失败");
					} catch (DbException e) {
						// A database failure comes after the success toast but before finish(), so
						// the screen stays open with the in-memory name already changed.
						e.printStackTrace();
					}
				}
			}
		});
	}
}
