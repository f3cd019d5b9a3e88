/*
 * Shows a list of clinical test indicator entries, filled from the server when the device reports
 * a connection and from rows cached in the local database otherwise. onCreate runs initView,
 * initData and initListener in that order, because initData binds the adapter to the list view
 * found in initView. Every loaded item is appended to clinicIndexList, which the inner adapter
 * reads directly. Each fetched item is also saved as a KnowledgeCache row tagged with type "2",
 * the same tag the offline path queries, so a later offline launch shows what the last online one
 * received. Tapping a row passes the matching list entry to ClinicDetailsActivity.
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
import android.widget.AutoCompleteTextView;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 临床检验指标列表
 */
public class ClinicIndexActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Read from the "title" intent extra; when it is absent a toast is shown and setHeadViewTitle
	 * is never called.
	 */
	private String title = null;

	private AutoCompleteTextView editText_clinicIndex_serch = null;
	private ListView listView_clinicIndex = null;
	private MyClinicIndexListAdpter myListAdpter = null;

	/**
	 * The numeric ID from shared preferences, turned into a string for the request's user_id
	 * parameter.
	 */
	private String userID = null;

	/**
	 * Backing list shared with the adapter; both load paths only append to it, so row order
	 * follows the server array order or the database load order.
	 */
	private List<KnowledgeTwoListBean> clinicIndexList = new ArrayList<KnowledgeTwoListBean>();
	/**
	 * Replaced wholesale by the offline database query result, which is checked for null before
	 * use.
	 */
	private List<KnowledgeCache> cacheList = new ArrayList<KnowledgeCache>();

	/********************************************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clinic_index);
		initView();
		initData();
		initListener();
	}

	private void initView()
	{
		editText_clinicIndex_serch = (AutoCompleteTextView) findViewById(R.id.editText_clinicIndex_serch);
		listView_clinicIndex = (ListView) findViewById(R.id.listView_clinicIndex);
	}

	private void initData()
	{
		myListAdpter = new MyClinicIndexListAdpter(this);
		// Bound while the list is still empty; each load path calls notifyDataSetChanged once its
		// items have been appended.
		listView_clinicIndex.setAdapter(myListAdpter);

		hideRightBtn();
		userID = String.valueOf(AppConfig.getUserIdFromSharedPreferences(this));
		// get parames(title)
		title = getIntent().getStringExtra("title");
		if (title != null) {
			setHeadViewTitle(title);
		} else {
			UIHelper.toastMessage(this, "获取title信息失败");
		}
		// The connection check picks the only data source: online never reads the cache, only
		// writes it, and offline never contacts the server.
		if (HardwareStateCheck.isConect(this)) {
			getClinicIndexList();
		} else {
			try {
				// 离线时从缓存加载 type 为 "2" 的数据
				cacheList = DbHelper.loadListDataFromDb(mAppContext.mDbUtils, KnowledgeCache.class, "type", "=", "2");
				// A null or empty result means nothing was cached yet, for example a first launch
				// without network, which shows the cache warning over an empty list.
				if ((cacheList != null) && (cacheList.size() > 0)) {
					for (int i = 0; i < cacheList.size(); i++) {
						KnowledgeCache cache = new KnowledgeCache();
						cache = cacheList.get(i);
						// Copies the seven fields the bean carries from the cache row, leaving out
						// the type tag used only for the query.
						KnowledgeTwoListBean know = new KnowledgeTwoListBean();
						know.setDate_create_time(cache.getDate_create_time());
						know.setDepth(cache.getDepth());
						know.setId(cache.getId());
						know.setIs_leaf(cache.getIs_leaf());
						know.setPid(cache.getPid());
						know.setTitle(cache.getTitle());
						know.setUrl(cache.getUrl());
						clinicIndexList.add(know);
					}
					myListAdpter.notifyDataSetChanged();
				}else {
					UIHelper.toastMessage(this, R.string.cache_warm);
				}
			} catch (DbException e) {
				// A database failure is only logged, leaving the list empty with no toast.
				e.printStackTrace();
			}
		}
	}

	private void initListener()
	{
		listView_clinicIndex.setOnItemClickListener(this);
	}

	/********************************************************************/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes clinicIndexList directly, matching the adapter, which reads the same
		// list; putExtra accepts the bean only because it is Serializable or Parcelable.
		Intent intent = new Intent(ClinicIndexActivity.this, ClinicDetailsActivity.class);
		// 传递数据
		intent.putExtra("clinicClass", clinicIndexList.get(position));
		// 启动意图
		startActivity(intent);
	}

	/********************************************************************/
	private void getClinicIndexList() {
		// Stopped again in both the failure and success callbacks.
		ProgressBarDialog.start(ClinicIndexActivity.this);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", userID);
		params.addQueryStringParameter("columns_id", "3");
		params.addQueryStringParameter("device_type", "android");

		// Sets a 3000 ms cache expiry on the HttpUtils instance held by the app context.
		mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(3000);

		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST, ConstantsNetwork.getURL("api/knowledge/know_food_list"), params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String strMsg) {
						ProgressBarDialog.stop();

						// String.valueOf keeps a null message from failing the log call; it prints
						// "null" instead.
						Log.i("临床检验指标失败信息：", String.valueOf(strMsg));
						UIHelper.toastMessage(ClinicIndexActivity.this, R.string.error_connect);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						ProgressBarDialog.stop();
						try {
							// A malformed body or a missing "stacode" or "data" key throws
							// JSONException and ends in the catch, which shows the connection
							// error toast.
							JSONObject jsonObj = new JSONObject(info.result);

							// 查询结果标识-stacode==1000成功
							if (jsonObj.getString("stacode").equals("1000")) {
								// data
								JSONArray jsonArray = jsonObj.getJSONArray("data");
								// array的长度大于0
								if (jsonArray.length() > 0) {
									// A stacode other than "1000" or an empty data array leaves
									// the list unchanged and shows no message.
									for (int i = 0; i < jsonArray.length(); i++) {
										// 用对象转化解析
										KnowledgeTwoListBean mycollention = new Gson().fromJson(jsonArray.get(i).toString(),
												KnowledgeTwoListBean.class);
										// Added before the database save, so an item still appears
										// even when caching it fails.
										clinicIndexList.add(mycollention);
										try {
											// save to db
											KnowledgeCache cache = new KnowledgeCache();
											cache.setType("2");
											cache.setDate_create_time(mycollention.getDate_create_time());
											cache.setDepth(mycollention.getDepth());
											cache.setId(mycollention.getId());
											cache.setIs_leaf(mycollention.getIs_leaf());
											cache.setPid(mycollention.getPid());
											cache.setTitle(mycollention.getTitle());
											cache.setUrl(mycollention.getUrl());
											// Uses the app-wide database handle; a failure for one
											// item is logged and the loop goes on with the rest.
											DbHelper.saveOrUpdateData2Db(AppContext.getAppContext().mDbUtils, cache);
										} catch (DbException e) {
											e.printStackTrace();
										}
									}
									// A single refresh after the whole array has been appended.
									myListAdpter.notifyDataSetChanged();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							UIHelper.toastMessage(ClinicIndexActivity.this, R.string.error_connect);
						}
					}
				});
	}

	/**
	 * 列表加载适配器
	 * 
	 */
	class MyClinicIndexListAdpter extends BaseAdapter {
		LayoutInflater layoutInflater = null;
		Context con = null;

		public MyClinicIndexListAdpter(Context con) {
			this.con = con;
			layoutInflater = LayoutInflater.from(con);
		}

		@Override
		public int getCount() {
			// Count comes from the shared list, so it grows as either load path appends.
			return clinicIndexList.size();
		}

		@Override
		public Object getItem(int position) {
			return clinicIndexList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the item ID.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (viewHolder == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.sonknowldg_list_layout, null);

				// 添加控件初始化
				viewHolder.img = (ImageView) convertView.findViewById(R.id.imageView_knowldg_list_left);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_knowldg_list_name);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The left icon is hidden on every row; only the title text is shown.
			viewHolder.img.setVisibility(View.GONE);
			viewHolder.textView.setText(clinicIndexList.get(position).getTitle());

			return convertView;
		}

		class ViewHolder {
			ImageView img;
			TextView textView;
		}
	}
}
