/*
 * Lets the user change their stored occupation. onCreate loads the local User record and wires the
 * header's confirm text. The click handler checks the trimmed input and passes a parameter map to
 * updateUserInfo, which posts it as JSON. On a successful reply it writes the occupation column
 * back to the local database and closes the screen. mUser is shared between the click handler and
 * the network callback, so it must be loaded before any submit.
 */
package com.rallador.assistant.app.personal;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.rallador.assistant.R;
import com.rallador.assistant.app.bean.User;
import com.rallador.assistant.app.util.DbHelper;
import com.rallador.assistant.app.util.JacksonUtil;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.UIHelper;
import com.rallador.assistant.app.constants.ConstantsNetwork;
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

public class ChangeProfessionActivity extends PersonalBaseActivity{

	private EditText mEditText;
	private User mUser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.change_profession_layout);
		setHeadViewTitle("修改职业");
		setRightText("提交");
		mEditText = (EditText) findViewById(R.id.change_edit);
		try {
			// If no user is stored or the read fails, onCreate returns before the click listener
			// is attached, so the confirm text then does nothing.
			mUser = DbHelper.getUserInfo(mAppContext.mDbUtils);
			if (mUser == null) {
				return;
			}
		} catch (DbException e) {
			e.printStackTrace();
			return;
		}
		mTxtConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mEditText.getText().toString().trim().length() == 0){
					UIHelper.toastMessage(ChangeProfessionActivity.this, "请填写你的职业");
				}else{
					try {
						// The new value is put on mUser before the request is sent, because the
						// success callback saves mUser as it stands at that point.
						mUser.setOccupation(mEditText.getText().toString().trim());
						updateUserInfo(generateParams("occupation", mEditText.getText().toString().trim()));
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
	
	
	/**
	 * Builds the request map from fixed function and device fields plus one changed field. Both
	 * the user id and the value become strings by concatenation, so generateParams("occupation",
	 * "Teacher") puts occupation "Teacher" beside the user id text.
	 */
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
		// The whole map travels as one JSON string in the "Data" body field, not as separate form
		// fields.
		params.addBodyParameter("Data", JacksonUtil.obj2Json(hashMap));
		ProgressBarDialog.start(this);
		mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(0);
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST, ConstantsNetwork.SERVER_URL, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("zj", "onFailure  " + msg);
				ProgressBarDialog.stop();
				UIHelper.toastMessage(getActivity(), R.string.error_connect);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ProgressBarDialog.stop();
				// A non-200 status is accepted only when the result came from cache. A null
				// responseInfo or a null body both end in the generic connection error toast.
				if(responseInfo == null || (responseInfo.statusCode != 200 && !responseInfo.resultFormCache)){
					UIHelper.toastMessage(getActivity(), R.string.error_connect);
				}else if(responseInfo.result == null){
					UIHelper.toastMessage(getActivity(), R.string.error_connect);
				}else{
					Log.i("zj", "updateUserInfo success " + responseInfo.result);
					try {
						JSONObject obj = new JSONObject(responseInfo.result);
						// Success needs both status true and stacode 1000. Any other reply, a
						// missing key or a database error falls through to the error toast below.
						if(obj.getBoolean("status") && obj.getInt("stacode") == 1000){
							UIHelper.toastMessage(getActivity(), "修改成功");
							// Only the occupation column is written, and the return after finish()
							// skips the trailing error toast.
							DbHelper.updateUserInfo(mAppContext.mDbUtils, mUser, "occupation");
							getActivity().finish();
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (DbException e) {
						e.printStackTrace();
					}
					UIHelper.toastMessage(getActivity(), R.string.error_connect);
				}
			}
		});
	}
}
