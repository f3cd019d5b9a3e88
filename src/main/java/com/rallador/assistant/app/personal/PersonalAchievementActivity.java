/*
 * Loads the user's achievements from the server and shows them in a grid. onCreate reads the
 * stored user from the database, binds the grid to an adapter over mpersonachievementgradepicture,
 * and then posts user_id and login_token to api/achieve/index through the app's shared HTTP
 * utility. When the reply's stacode is "1000", handleJson refills the list from the reply's data
 * array and refreshes the grid. The token-out and user-disabled codes show a dialog with the
 * server's message, and a failed request shows a toast.
 */
package com.rallador.assistant.app.personal;

import android.os.Bundle;
import android.widget.GridView;

import com.google.common.reflect.TypeToken;
import com.google.gson.JsonSyntaxException;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.bean.PersonalAchievementGradePicture;
import com.rallador.assistant.app.bean.User;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.constants.ConstantsString;
import com.rallador.assistant.app.util.DbHelper;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.TokenOutDialog;
import com.rallador.assistant.app.util.UIHelper;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalAchievementActivity extends BaseActivity {

	private GridView gridView;
	private PersonalAchievementAdapter mpersonachievementadapter;
	
	/**
	 * Stays null when the database read fails, and the request is then sent without user_id.
	 */
	User user = null;
	
	/** 个人成就数据  */
	private List<PersonalAchievementGradePicture> mpersonachievementgradepicture = new ArrayList<PersonalAchievementGradePicture>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center_achievement_gridview);
		
		try {
			user = DbHelper.getUserInfo(mAppContext.mDbUtils);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		initView();
		initData();
		
		// Runs after initData, so the adapter already exists when handleJson calls
		// notifyDataSetChanged.
		getPersonalAchievementGradePictureList();
	}

	private void initView() {
		gridView = (GridView)findViewById(R.id.gv_personal_center_achievement);
	}

	private void initData() {
		
		setHeadViewTitle("我的成就");
		hideRightBtn();

		mpersonachievementgradepicture = new ArrayList<PersonalAchievementGradePicture>();
		mpersonachievementadapter = new PersonalAchievementAdapter(this, mpersonachievementgradepicture);
		gridView.setAdapter(mpersonachievementadapter);
	}

	/**
	 * 获取成就的异步http方法
	 * 
	 */
	private void getPersonalAchievementGradePictureList() {
		
		/** 显示进度条 **/
		ProgressBarDialog.start(getActivity());
		RequestParams params = new RequestParams();
		// Only the next statement is guarded, and login_token is always sent.
		if (user != null) 
			params.addQueryStringParameter("user_id", String.valueOf(user.getId()));
		params.addQueryStringParameter("login_token", AppConfig.getToken(context));
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST, ConstantsNetwork.getURL("api/achieve/index"), params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						
						// The progress dialog started above is stopped first on both the failure
						// and the success path.
						ProgressBarDialog.stop();
						UIHelper.toastMessage(
								getActivity(),
								"服务器忙,数据获取失败无法获取数据！");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						
						ProgressBarDialog.stop();
						
						JSONObject jsonObj;
						try {

							jsonObj = new JSONObject(responseInfo.result);

							// 判断HTTP请求是否成功
							if (jsonObj.getString("stacode").equals("1000")) {
								 handleJson(jsonObj);
							} else if (ConstantsString.TOKEN_OUT.equals(jsonObj.getString("stacode"))) {
								TokenOutDialog.showDialog(context,
										jsonObj.getString("message"));
							} else if (ConstantsString.USER_DISABLE.equals(jsonObj.getString("stacode"))) {
								TokenOutDialog.showDialog(context,
										jsonObj.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}	
	
	public void handleJson(JSONObject jsonObj){
		// Cleared first, so a reply whose data cannot be parsed leaves the grid empty rather than
		// stale.
		mpersonachievementgradepicture.clear();
		List<PersonalAchievementGradePicture> personachievementList = null;
		try {
			// The TypeToken subclass supplies the generic List element type that Gson needs to
			// build PersonalAchievementGradePicture objects.
			personachievementList = gson.fromJson(
						jsonObj.getJSONArray("data").toString(),
						new TypeToken<List<PersonalAchievementGradePicture>>() {
						}.getType()); 
		} catch (JsonSyntaxException e1) {
			e1.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (personachievementList != null && personachievementList.size() >0 ) {
			mpersonachievementgradepicture.addAll(personachievementList);
		}

		mpersonachievementadapter.notifyDataSetChanged();
	}
}
