/*
 * Shows the point grades fetched from the server, one row per grade with its title and experience
 * range. onCreate binds the ListView, sends the POST request, and then attaches an adapter that
 * reads straight from integral_grade_list. When the request succeeds, the callback appends parsed
 * beans to that list and calls notifyDataSetChanged so the rows appear. The list and the adapter
 * are shared by the callback, and the callback needs myListAdp to be assigned before it runs.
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

import com.google.gson.Gson;
import com.rallador.assistant.R;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.bean.IntegralGradeExpBean;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.UIHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分等级说明
 */
public class IntegralGradeExplainActivity extends BaseActivity {
	private ListView listView_integralExplain = null;
	private IntegralGradeExListAdpter myListAdp = null;
	/**
	 * Backing data for the adapter. It starts empty, so the ListView shows no rows until the
	 * response arrives, and the code only appends to it and never clears it.
	 */
	private List<IntegralGradeExpBean> integral_grade_list = new ArrayList<IntegralGradeExpBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_grade_explain);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		listView_integralExplain = (ListView) findViewById(R.id.listView_integralExplain);
	}

	/**
	 * The request is sent before myListAdp is created, so the success path relies on the
	 * asynchronous callback arriving after this method has set the adapter.
	 */
	private void initData() {
		setHeadViewTitle("积分等级");
		hideRightBtn();
		// 获取积分等级说明数据
		getIntegralGrade();
		myListAdp = new IntegralGradeExListAdpter(IntegralGradeExplainActivity.this);
		listView_integralExplain.setAdapter(myListAdp);
	}

	private void initListener() {
		
	}
	
	/**
	 * 获取积分等级说明数据
	 */
	private void getIntegralGrade() {
		// 开启进度条
		ProgressBarDialog.start(IntegralGradeExplainActivity.this);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("device_type", "android");
		// 3 * 1000 = 3000 ms, a 3 second cache expiry set on the HttpUtils instance held by
		// mAppContext rather than on this request alone.
		mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(3 * 1000);
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST, ConstantsNetwork
				.getURL("api/user/level_list"), params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				// 关闭进度条
				ProgressBarDialog.stop();
				// 提示出错信息
				UIHelper.toastMessage(IntegralGradeExplainActivity.this, R.string.error_connect);
				System.out.println("积分等级说明访问失败信息:" + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("积分等级说明返回数据：" + responseInfo.result);
				ProgressBarDialog.stop();
				try {
					JSONObject jsonObj = new JSONObject(responseInfo.result);
					// Only a stacode of "1000" with a non-empty data array fills the list. Any
					// other code leaves it empty with no message shown, and a missing key throws
					// JSONException, which ends in the catch below.
					if (jsonObj.getString("stacode").equals("1000")) {
						JSONArray jsonArray = jsonObj.getJSONArray("data");
						if (jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								// Each array element is turned back into a JSON string and mapped
								// by Gson onto IntegralGradeExpBean.
								IntegralGradeExpBean myIntegarl = new Gson().fromJson(jsonArray.get(i).toString(), 
										IntegralGradeExpBean.class);
								integral_grade_list.add(myIntegarl);
							}
							// Called once after the whole batch has been added.
							myListAdp.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 积分等级列表适配器
	 */
	class IntegralGradeExListAdpter extends BaseAdapter {
		Context con;
		LayoutInflater layoutinflat;

		public IntegralGradeExListAdpter(Context context) {
			con = context;
			layoutinflat = LayoutInflater.from(con);
		}

		/**
		 * Row count follows integral_grade_list, so it stays zero until the callback adds entries.
		 */
		public int getCount() {
			return integral_grade_list.size();
		}

		public Object getItem(int position) {
			return integral_grade_list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Fills the row by position from integral_grade_list. The tag set here pairs the row view
		 * with its two text views.
		 */
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder viewHolder = null;
			// 每次都重新加载条目布局
			if (viewHolder == null) {
				viewHolder = new ViewHolder();
				convertView = layoutinflat.inflate(R.layout.adp_integral_explain, null);
				viewHolder.grade = (TextView) convertView.findViewById(R.id.tv_grade_name);
				viewHolder.value = (TextView) convertView.findViewById(R.id.tv_grade_value);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.grade.setText(integral_grade_list.get(position).getTitle());
			// The range is shown as exp, a dash, then exp_max, so exp 100 and exp_max 499 display
			// as "100-499".
			viewHolder.value.setText(integral_grade_list.get(position).getExp() + "-" + integral_grade_list.get(position).getExp_max());
			return convertView;
		}

		/**
		 * Holds the name and range text views of one inflated row.
		 */
		class ViewHolder {
			TextView grade;
			TextView value;
		}
	}
}
