/*
 * Shows a paged, pull-to-refresh list of enrollment items and opens the detail screen for a tapped
 * row. The offset field is the shared paging cursor: pulling down resets it to 0, pulling up
 * advances it by 10, and initData requests api/goods/index with that offset and a page size of 10.
 * The response handler replaces the list when offset is 0 and appends otherwise. Both the failure
 * path and an empty later page step offset back, so the next pull up asks for the same page again.
 */
package com.rallador.assistant.app.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.constants.ConstantsString;
import com.rallador.assistant.app.information.NewsFragment;
import com.rallador.assistant.app.pay.adapter.EnrollmentInfoAdapter;
import com.rallador.assistant.app.pay.bean.EnrollmentInfo;
import com.rallador.assistant.app.pay.utils.KeySortUtil;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.TokenOutDialog;
import com.rallador.assistant.app.util.UIHelper;
import com.rallador.assistant.app.widget.pull2refreshlistview.PullToRefreshBase;
import com.rallador.assistant.app.widget.pull2refreshlistview.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报名列表
 */
public class EnrollmentListActivity extends BaseActivity {
	@ViewInject(R.id.headview_more)
	private ImageView mHeadviewmore;

	private PullToRefreshListView lv_enrollmentList = null;
	private EnrollmentInfoAdapter adapter;

	/**
	 * Start index of the next page; it starts at 0 and only moves in steps of 10, and each step
	 * back is guarded, so it stays a non-negative multiple of 10.
	 */
	private int offset = 0;
	private String userID=null;

	private List<EnrollmentInfo> enrollmentInfoList = new ArrayList<EnrollmentInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enrollment_list);
		ViewUtils.inject(this);
		initView();
		initData();
	}

	private void initView() {
		AQuery aQuery = new AQuery(this);
		aQuery.id(R.id.headview_title).text("报名列表");
		mHeadviewmore.setVisibility(View.INVISIBLE);
		userID = String.valueOf(AppConfig.getUserIdFromSharedPreferences(this));
		lv_enrollmentList = (PullToRefreshListView) findViewById(R.id.lv_enrollment_list);

		// The adapter is built on enrollmentInfoList, and every change to that list below is
		// followed by notifyDataSetChanged.
		adapter = new EnrollmentInfoAdapter(EnrollmentListActivity.this, enrollmentInfoList);
		adapter.notifyDataSetChanged();
		lv_enrollmentList.setAdapter(adapter);

		lv_enrollmentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(EnrollmentListActivity.this,EnrollmentDetailsActivity.class);
				// The clicked position is reduced by one before indexing, so position 1 opens the
				// first entry.
				intent.putExtra("id", enrollmentInfoList.get(position-1).getId());
				intent.putExtra("name", enrollmentInfoList.get(position-1).getName());
				startActivity(intent);
			}
		});

		lv_enrollmentList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				offset = 0;
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Advanced before the request is sent; if the request fails or the page comes back
				// empty, the callback subtracts 10 again, so 20 becomes 30 and then returns to 20.
				offset = offset + 10;
				initData();
				
			}
		});
	}

	/**
	 * 获取数据
	 */
	private void initData() {
		Map<String, String> keyMap = new HashMap<String, String>();
		keyMap.put("user_id", userID);
		keyMap.put("offset", String.valueOf(offset));
		// per_page is fixed at 10, matching the step used for offset; changing one without the
		// other would skip or repeat rows.
		keyMap.put("per_page", String.valueOf(10));

		String key = KeySortUtil.sort(keyMap);

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", userID);
		params.addQueryStringParameter("login_token", AppConfig.getToken(this));
		params.addQueryStringParameter("key", key);
		params.addQueryStringParameter("offset", String.valueOf(offset));
		params.addQueryStringParameter("per_page", String.valueOf(10));

		// Sets a cache expiry of 3000 on the shared HTTP client before this request is sent.
		mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(3000);
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.GET, ConstantsNetwork.getURL("api/goods/index"), params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Failure ends the refresh animation and undoes a pull-up increment; at offset 0
				// there is nothing to undo.
				lv_enrollmentList.onRefreshComplete();
				if (offset > 0) {
					offset = offset - 10;
				}
				ProgressBarDialog.stop();
				// NewsFragment's static refresh flag and title are reset here and again on
				// success, so they are cleared whatever the outcome.
				NewsFragment.ISREFRESH = false;
				NewsFragment.REFRESH_TITLE = ""; // 刷新结束，新闻fragment的刷新标题变更
				System.out.println("报名列表失败信息:" + arg1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> datas) {
				lv_enrollmentList.onRefreshComplete();
				System.out.println("报名列表返回数据：" + datas.result);
				ProgressBarDialog.stop();
				NewsFragment.ISREFRESH = false;
				NewsFragment.REFRESH_TITLE = ""; // 刷新结束，新闻fragment的刷新标题变更
				final JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(datas.result);
					if (jsonObj.getString("stacode").equals("1000")) {
						final JSONArray data = jsonObj.getJSONArray("data");
						// The list is cleared only after a successful first-page response, so a
						// failed pull down keeps the old rows visible.
						if (offset == 0) {
							enrollmentInfoList.clear();
							adapter.notifyDataSetChanged();
						}
						if (data.length() > 0) {
							for (int i = 0; i < data.length(); i++) {
								EnrollmentInfo enrollmentInfo = new Gson().fromJson(data.get(i).toString(), EnrollmentInfo.class);
								enrollmentInfoList.add(enrollmentInfo);
							}
							adapter.notifyDataSetChanged();
						} else {
							// An empty later page means the end was reached: the user is told
							// there is no more data and offset is stepped back, so offset 30 with
							// no rows returns to 20. An empty first page just leaves the list
							// cleared.
							if (data.length() == 0 && offset != 0) {
								 UIHelper.toastMessage(EnrollmentListActivity.this, "没有更多数据");
								 offset = offset - 10;
							}
						}
					}else if(jsonObj.getString("stacode").equals(ConstantsString.TOKEN_OUT)){
						TokenOutDialog.showDialog(EnrollmentListActivity.this, jsonObj.getString("message"));
					}else if(jsonObj.getString("stacode").equals(ConstantsString.USER_DISABLE)){
						TokenOutDialog.showDialog(EnrollmentListActivity.this, jsonObj.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
