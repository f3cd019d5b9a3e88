/*
 * Shows the point-earning rules fetched from the server, one row per rule with its title and
 * score. onCreate binds the ListView, sends the POST request, attaches an adapter that reads
 * integralRuleList, and sizes the ListView through SetListViewFromScrollView. When the request
 * succeeds, the callback appends one map per rule, notifies the adapter and sizes the ListView
 * again. integralRuleList is shared by the callback and the adapter, and the callback needs
 * myListAdp to be assigned before it runs.
 */
package com.rallador.assistant.app.personal;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.SetListViewFromScrollView;
import com.rallador.assistant.app.util.UIHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分规则
 */
public class IntegralRuleActivity extends BaseActivity {
	private ListView listView_integralRule = null;
	private IntegralRuleListAdpter myListAdp = null;
	/**
	 * Each entry is a map with the two string keys "title" and "score", which are all the adapter
	 * reads.
	 */
	private List<HashMap<String, String>> integralRuleList = new ArrayList<HashMap<String, String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_rule);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		listView_integralRule = (ListView) findViewById(R.id.listView_integralRule);
	}

	/**
	 * The request is sent before myListAdp exists, so the success path relies on the asynchronous
	 * callback arriving after this method has set the adapter. The first sizing call here runs
	 * while the list is still empty.
	 */
	private void initData() {
		setHeadViewTitle("积分规则");
		hideRightBtn();
		// 获取积分规则数据
		getIntegralRuleList();
		myListAdp = new IntegralRuleListAdpter(IntegralRuleActivity.this);
		listView_integralRule.setAdapter(myListAdp);
		// 设置listView自适应高度
		SetListViewFromScrollView.setListViewHeightBasedOnChildren(listView_integralRule);
	}

	private void initListener() {
		
	}
	
	/**
	 * 获取积分规则数据
	 */
	private void getIntegralRuleList() {
		// 开启进度条
		ProgressBarDialog.start(IntegralRuleActivity.this);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("device_type", "android");
		// 3 * 1000 = 3000 ms, a 3 second cache expiry set on the HttpUtils instance held by
		// mAppContext rather than on this request alone.
		mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(3 * 1000);
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST, ConstantsNetwork
				.getURL("api/user/score_rule"), params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				// 关闭进度条
				ProgressBarDialog.stop();
				// 提示出错信息
				UIHelper.toastMessage(IntegralRuleActivity.this, R.string.error_connect);
				System.out.println("积分规则说明访问失败信息:" + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("积分规则说明返回数据：" + responseInfo.result);
				ProgressBarDialog.stop();
				try {
					JSONObject jsonObj = new JSONObject(responseInfo.result);
					// Only a stacode of "1000" with a non-empty data array updates the list, and
					// other codes are ignored without a message. A missing "stacode", "data",
					// "title" or "score" key throws JSONException, which is caught below.
					if (jsonObj.getString("stacode").equals("1000")) {
						JSONArray jsonArray = jsonObj.getJSONArray("data");
						if (jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								// Each element is copied into a fresh JSONObject by reparsing its
								// string form before its two fields are read.
								JSONObject jsonObj1 = new JSONObject(jsonArray.getJSONObject(i).toString());
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("title", jsonObj1.getString("title"));
								// A plus sign is prepended to the score as text, so a score of 5
								// is stored and shown as "+5".
								map.put("score", "+" + jsonObj1.getString("score"));
								integralRuleList.add(map);
							}
							// The rows are refreshed first and the height is computed after, so
							// the sizing sees the filled list rather than the empty one measured
							// in initData.
							myListAdp.notifyDataSetChanged();
							// 设置listView自适应高度
							SetListViewFromScrollView.setListViewHeightBasedOnChildren(listView_integralRule);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 积分规则列表适配器
	 */
	class IntegralRuleListAdpter extends BaseAdapter {
		Context con;
		LayoutInflater layoutinflat;

		public IntegralRuleListAdpter(Context context) {
			con = context;
			layoutinflat = LayoutInflater.from(con);
		}

		/**
		 * Row count follows integralRuleList, so it stays zero until the callback adds entries.
		 */
		public int getCount() {
			return integralRuleList.size();
		}

		public Object getItem(int position) {
			return integralRuleList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the grade list's row layout: the rule title goes into tv_grade_name and the
		 * "+score" text into tv_grade_value.
		 */
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder viewHolder = null;
			// 每次都重新加载条目布局
			if (viewHolder == null) {
				viewHolder = new ViewHolder();
				convertView = layoutinflat.inflate(R.layout.adp_integral_explain, null);
				viewHolder.title = (TextView) convertView.findViewById(R.id.tv_grade_name);
				viewHolder.score = (TextView) convertView.findViewById(R.id.tv_grade_value);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.title.setText(integralRuleList.get(position).get("title"));
			viewHolder.score.setText(integralRuleList.get(position).get("score"));
			return convertView;
		}

		/**
		 * Holds the title and score text views of one inflated row.
		 */
		class ViewHolder {
			TextView title;
			TextView score;
		}
	}
}
