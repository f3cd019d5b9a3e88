/*
 * Lists the entries of one knowledge column fetched from the server and opens a detail screen for
 * the entry that is tapped. The list lives in the foodGuideList field, which the adapter and the
 * click listener share. The request callback appends each parsed entry and notifies the adapter. A
 * tap passes the entry at the same position to FoodGuideDetailsActivity as a Serializable extra.
 * Nothing is cached, so when offline or after a failure the list stays empty.
 */
package com.rallador.assistant.app.knowledge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.bean.KnowledgeTwoListBean;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.UIHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 膳食指南
 * @ClassName FoodGuideActivity
 */
public class FoodGuideActivity extends BaseActivity {

	private ListView listView_foodGuide;
	private FoodGuideListAdapter myListAdp;
	private String title = null;
	/**
	 * Backing list for the adapter; only the request callback adds to it, so ListView positions
	 * equal indexes here.
	 */
	private List<KnowledgeTwoListBean> foodGuideList = new ArrayList<KnowledgeTwoListBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_guide);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		listView_foodGuide = (ListView) findViewById(R.id.listView_foodGuide);
		// The adapter reads foodGuideList directly, so it shows nothing until the request fills
		// the list.
		myListAdp = new FoodGuideListAdapter(this);

	}

	private void initData() {
		// This screen has no popup actions, so the header's right button is hidden.
		hideRightBtn();
		// The request is asynchronous, and its callback arrives after onCreate returns, so the
		// adapter attached below is already in place for notifyDataSetChanged.
		getFoodGuideList();
		title = getIntent().getStringExtra("title");
		if(title != null){
			setHeadViewTitle(title);
		}else{
			UIHelper.toastMessage(FoodGuideActivity.this, "未解析到title信息");
		}
		this.listView_foodGuide.setAdapter(myListAdp);
	}

	private void initListener() {
		listView_foodGuide.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent foodGuideIntent = new Intent(FoodGuideActivity.this,
						FoodGuideDetailsActivity.class);
				// The detail screen reads this entry back under the same "foodGuide" key, so it
				// must be Serializable at runtime.
				foodGuideIntent.putExtra("foodGuide",(Serializable)foodGuideList.get(position));
				startActivity(foodGuideIntent);
			}
		});
	}

	class FoodGuideListAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;
		private Context con = null;

		public FoodGuideListAdapter(Context context) {
			con = context;
			inflater = LayoutInflater.from(con);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}

		@Override
		public Object getItem(int position) {
			return foodGuideList.get(position);
		}

		@Override
		public int getCount() {
			return foodGuideList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (viewHolder == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.sonknowldg_list_layout, null);
				viewHolder.img = (ImageView) convertView
						.findViewById(R.id.imageView_knowldg_list_left);
				viewHolder.textView = (TextView) convertView
						.findViewById(R.id.tv_knowldg_list_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Rows show only the title; the left image of the shared row layout is hidden.
			viewHolder.img.setVisibility(View.GONE);
			viewHolder.textView.setText(foodGuideList.get(position).getTitle());
			return convertView;
		}

		class ViewHolder {
			ImageView img;
			TextView textView;
		}

	}

	private void getFoodGuideList(){

		String user_id = String.valueOf(AppConfig.getUserIdFromSharedPreferences(FoodGuideActivity.this));
		ProgressBarDialog.start(this);
		RequestParams rqParams = new RequestParams();
		rqParams.addQueryStringParameter("user_id", user_id);
		// Column id "6" selects this list, and device_type is sent as "android".
		rqParams.addQueryStringParameter("columns_id", "6");
		rqParams.addQueryStringParameter("device_type", "android");
		mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(3 * 1000);
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST,ConstantsNetwork.getURL("api/knowledge/know_food_list"),rqParams,new RequestCallBack<String>() {
					@Override

						public void onFailure(HttpException error, String msg) {
							ProgressBarDialog.stop();
							Log.i("膳食指南失败信息：", String.valueOf(msg));
							// Only a timeout, matched by its exact message text, shows an error
							// toast; other failures are only logged.
							if("java.net.SocketTimeoutException".equals(msg)){
								UIHelper.toastMessage(FoodGuideActivity.this,
										R.string.error_connect);
							}
						}

					@Override

						public void onSuccess(ResponseInfo<String> resultinfo) {
							System.out.println("膳食指南返回数据：" + resultinfo.result);
							ProgressBarDialog.stop();

							try {
								JSONObject objcet = new JSONObject(resultinfo.result);
								if (objcet.getString("stacode").equals("1000")) {
								JSONArray dataArray = objcet.getJSONArray("data");
								// Each element is parsed on its own with Gson into a
								// KnowledgeTwoListBean and appended; an empty array leaves the
								// list and adapter untouched.
								if (dataArray.length() > 0) {
									for (int i = 0; i < dataArray.length(); i++) {
									Gson gson = new Gson();
									final KnowledgeTwoListBean mycollention = gson.fromJson(dataArray.get(i).toString(),KnowledgeTwoListBean.class);
									foodGuideList.add(mycollention);
									}
									myListAdp.notifyDataSetChanged();
								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
							// Any JSON error shows the connection error toast; entries added
							// before the error remain in the list.
							UIHelper.toastMessage(FoodGuideActivity.this, R.string.error_connect);
						}
					}
		});
	}
}
