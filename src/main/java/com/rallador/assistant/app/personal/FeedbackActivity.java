/*
 * Collects feedback text and sends it to the server. After setContentView, ViewUtils.inject fills
 * the annotated EditText and binds the two click ids to onClick, which runs checkForm and calls
 * submit when it passes. submit sends the user id, login token, a fixed type and the trimmed text
 * as query parameters of a GET request. The reply's stacode and data fields then decide between a
 * thank-you toast that closes the screen and a retry toast.
 */
package com.rallador.assistant.app.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.AppContext;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.UIHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends PersonalBaseActivity {

	@ViewInject(R.id.feedback_edit)
	private EditText mEditText;
	/**
	 * Set in initVariable from the Application object during onCreate, before any click can reach
	 * submit, which depends on it.
	 */
	private AppContext mAppContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.feedback_layout);
		// Must follow setContentView, because injection looks up R.id.feedback_edit in the
		// inflated layout.
		ViewUtils.inject(this);

		initView();
		initVariable();
	}

	/**
	 * 初始化变量
	 */
	private void initVariable() {
		mAppContext = (AppContext) getApplication();
	}

	/**
	 * 初始化头部
	 */
	private void initView() {
		setHeadViewTitle("意见反馈");
		setRightText("提交");
	}
	
	/**
	 * The back-button id and the header id both route here, so either one triggers validation and
	 * submission.
	 */
	@OnClick({ R.id.btn_back_information_info, R.id.headview_bind })
	private void onClick(View v) {
		if(checkForm()){
			submit();
		}
	}

	/* 提交反馈 */
	private void submit() {
		ProgressBarDialog.start(this);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", AppConfig.getUserIdFromSharedPreferences(this) + "");
		params.addQueryStringParameter("login_token", AppConfig.getToken(this));
		// The type parameter is always "3" for this screen.
		params.addQueryStringParameter("type", "3");
		params.addQueryStringParameter("propose_content", mEditText.getText().toString().trim());
		mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(0);
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.GET, ConstantsNetwork.getURL("api/contribution/create_do"), params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("zj", "feedback result = " + msg);
						ProgressBarDialog.stop();
						UIHelper.toastMessage(getActivity(), R.string.error_connect);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ProgressBarDialog.stop();
						if(responseInfo.statusCode != 200){
							UIHelper.toastMessage(getActivity(), R.string.error_connect);
						}else if (responseInfo.result == null) {
							UIHelper.toastMessage(getActivity(), R.string.error_connect);
						} else {
							Log.i("zj", "feedback result = " + responseInfo.result);
							try {
								JSONObject jsonObj = new JSONObject(responseInfo.result);
								// Both fields are read as strings, so success needs stacode "1000"
								// and data exactly "success". Any other pair shows the retry
								// toast, and so does a parse error.
								if (jsonObj.getString("stacode").equals("1000") && jsonObj.getString("data").equals("success")) {
									UIHelper.toastMessage(getActivity(), "提交成功, 谢谢您的宝贵意见");
									finish();
								} else {
									UIHelper.toastMessage(getActivity(), "提交失败, 请稍后重试");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								UIHelper.toastMessage(getActivity(), "提交失败, 请稍后重试");
							}
						}
					}
				});
	}
	
	/**
	 * 检查表单提交的有效性
	 */
	private boolean checkForm(){
		boolean isVaild = true;
		// Trimming first means input made only of spaces counts as empty and blocks submission.
		if(TextUtils.isEmpty(mEditText.getText().toString().trim())){
			UIHelper.toastMessage(this, "请填写反馈内容");
			isVaild = false;
		}
		return isVaild;
	}

}
