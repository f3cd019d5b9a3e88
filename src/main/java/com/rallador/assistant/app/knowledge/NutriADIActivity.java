/*
 * Shows a list of knowledge entries requested from the server under columns_id 2, titled by the
 * "title" intent extra. With a network connection it posts to know_food_list, appends each parsed
 * item to nutriADIList and writes a copy as a KnowledgeCache row with type "1"; without one it
 * rebuilds the list from those cached rows. The inner adapter reads nutriADIList directly, so each
 * change to that list has to be followed by notifyDataSetChanged. Tapping a row sends the matching
 * bean, serialized, to NutriADIDetailsActivity.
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
import com.rallador.assistant.app.AppContext;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.bean.KnowledgeCache;
import com.rallador.assistant.app.bean.KnowledgeTwoListBean;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.util.DbHelper;
import com.rallador.assistant.app.util.HardwareStateCheck;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.UIHelper;
import com.lidroid.xutils.exception.DbException;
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

public class NutriADIActivity  extends BaseActivity {

	private String title = null;
	private ListView listView_nutriADI = null;
	private MyNutriADIListAdpter myListAdpter = null;
	
	
	/**
	 * Single backing list for the adapter and the click listener, so a ListView position is also
	 * the index into this list.
	 */
	private List<KnowledgeTwoListBean> nutriADIList = new ArrayList<KnowledgeTwoListBean>();
	/**
	 * Rows loaded from the local database when offline; only used to rebuild nutriADIList.
	 */
	private List<KnowledgeCache> cacheList = new ArrayList<KnowledgeCache>();//缓存集合
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nutri_adi);
		// Order matters: initView must find the ListView before initData attaches the adapter to
		// it.
		initView();
		initData();
		initListener();
	}
	private void initView() {
		listView_nutriADI = (ListView) findViewById(R.id.listView_nutriADI);
	}
	private void initData() {
		hideRightBtn();//隐藏右侧控件
		myListAdpter = new MyNutriADIListAdpter(this);
		listView_nutriADI.setAdapter(myListAdpter);
		// Online path fetches from the server and refreshes the cache; the offline branch below
		// reads only what an earlier online load saved.
		if(HardwareStateCheck.isConect(NutriADIActivity.this)){
			//有网络才执行
			getADIAgeList();
		}else{
			try {
				// Selects rows whose type column is "1", the marker the online path writes for
				// this list.
				cacheList = DbHelper.loadListDataFromDb(mAppContext.mDbUtils, KnowledgeCache.class, "type", "=", "1");
				if(cacheList!=null && cacheList.size()>0){
					// Copies each cached row field by field into a list bean, the reverse of the
					// copy done when saving.
					for (int i = 0; i < cacheList.size(); i++) {
						KnowledgeCache cache = new KnowledgeCache();
						cache = cacheList.get(i);
						KnowledgeTwoListBean know = new KnowledgeTwoListBean();
						know.setDate_create_time(cache.getDate_create_time());
						know.setDepth(cache.getDepth());
						know.setId(cache.getId());
						know.setIs_leaf(cache.getIs_leaf());
						know.setPid(cache.getPid());
						know.setTitle(cache.getTitle());
						know.setUrl(cache.getUrl());
						nutriADIList.add(know);
					}
					
					// Refreshes only when at least one cached row was found.
					myListAdpter.notifyDataSetChanged();
				}else{
					// A null or empty cache result shows the "no cache" toast and leaves the list
					// empty.
					UIHelper.toastMessage(NutriADIActivity.this, R.string.cache_warm);//提醒没有缓存信息
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		// The title is read after the data load starts; a missing extra only shows a toast and the
		// list still loads.
		title = getIntent().getStringExtra("title");
		if(title !=null){
			setHeadViewTitle(title);
		}else{
			UIHelper.toastMessage(this, "title未传值");
		}
		
	}
	private void initListener() {
		listView_nutriADI.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(NutriADIActivity.this, NutriADIDetailsActivity.class);
				// The cast requires KnowledgeTwoListBean to implement Serializable, otherwise the
				// tap throws ClassCastException.
				intent.putExtra("nutriADI", (Serializable)nutriADIList.get(arg2));
				startActivity(intent);
			}
		});
	}
	
	
	private void getADIAgeList(){
		// The stored user id is sent in its string form, so a logged-out user sends "0".
		String userID = String.valueOf(AppConfig.getUserIdFromSharedPreferences(NutriADIActivity.this));
		ProgressBarDialog.start(NutriADIActivity.this);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", userID);
		params.addQueryStringParameter("columns_id", "2");
		params.addQueryStringParameter("device_type", "android");
		// Sets the response cache expiry to 1000 * 3 = 3000 ms on the application-wide HttpUtils
		// instance before sending.
		mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(1000 * 3);
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST,
				ConstantsNetwork.getURL("api/knowledge/know_food_list"), params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// The progress dialog is stopped in both callbacks, so every request
						// started here closes it.
						ProgressBarDialog.stop();
						
						Log.i("临床检验指标失败信息：", String.valueOf(arg1));
						
						UIHelper.toastMessage(NutriADIActivity.this, R.string.error_connect);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("膳食营养返回数据：" + arg0.result);
						ProgressBarDialog.stop();
						try {
							JSONObject jsonObj = new JSONObject(
									arg0.result);
							// Only a stacode of "1000" is treated as success; any other code
							// leaves the list unchanged and shows no message.
							if (jsonObj.getString("stacode").equals("1000")) {
								// org.json getJSONArray throws when "data" is absent or not an
								// array, which lands in the catch below and shows the
								// connection-error toast.
								if (null != jsonObj.getJSONArray("data")) {
									JSONArray jsonArray = jsonObj
											.getJSONArray("data");
									if (jsonArray.length() > 0) {
										for (int i = 0; i < jsonArray.length(); i++) {
											KnowledgeTwoListBean mycollention = new KnowledgeTwoListBean();
											// Each array element is turned back into a JSON string
											// and parsed by Gson into a bean.
											mycollention = new Gson().fromJson(
													jsonArray.get(i).toString(),
													KnowledgeTwoListBean.class);
											// Items are appended to whatever the list already
											// holds, not replacing it.
											nutriADIList.add(mycollention);
											// Each item is cached separately; a database error
											// only skips caching that one item and the loop goes
											// on.
											try {
												KnowledgeCache cache = new KnowledgeCache();
												// Type "1" is the key the offline branch queries on.
												cache.setType("1");
												cache.setDate_create_time(mycollention.getDate_create_time());
												cache.setDepth(mycollention.getDepth());
												cache.setId(mycollention.getId());
												cache.setIs_leaf(mycollention.getIs_leaf());
												cache.setPid(mycollention.getPid());
												cache.setTitle(mycollention.getTitle());
												cache.setUrl(mycollention.getUrl());
												DbHelper.saveOrUpdateData2Db(AppContext.getAppContext().mDbUtils, cache);
											} catch (DbException e) {
												e.printStackTrace();
											}
										}
										// The adapter is notified only when the array held at
										// least one element.
										myListAdpter.notifyDataSetChanged();
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							UIHelper.toastMessage(NutriADIActivity.this, R.string.error_connect);
						}
					}

				});
	}
	
	/**
	 * Adapter over the outer nutriADIList; count, item and row text all come from that list.
	 */
	class MyNutriADIListAdpter extends BaseAdapter{
		Context con;
		LayoutInflater laInflater;
		
		public MyNutriADIListAdpter(Context con){
			this.con = con;
			laInflater = LayoutInflater.from(con);
		}

		@Override
		public int getCount() {
			return nutriADIList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return nutriADIList.get(arg0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;  
			if(viewHolder == null){
				viewHolder = new ViewHolder();
				convertView = laInflater.inflate(R.layout.sonknowldg_list_layout, null);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView_knowldg_list_left);
				viewHolder.ages = (TextView) convertView.findViewById(R.id.tv_knowldg_list_name);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The left-hand image of the shared row layout is hidden, so rows show only the entry
			// title.
			viewHolder.imageView.setVisibility(View.GONE);
			viewHolder.ages.setText(nutriADIList.get(position).getTitle());
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the item id.
			return position;
		}
		
		class ViewHolder{
			ImageView imageView;
			TextView ages;
		}
		
	}
	
	
	
	
}
