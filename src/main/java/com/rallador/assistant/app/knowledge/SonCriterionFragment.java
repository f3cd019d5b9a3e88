/*
 * Lists the top-level standard categories fetched from the server, and a tap opens
 * CriterionListTwoActivity with the chosen category bean. View setup runs once, guarded by
 * isLoaded, while the fetch runs on every onResume when a connection exists; otherwise a hint text
 * is shown. The response is parsed into namesInList, which the inner adapter reads directly, so
 * the list and adapter share that state and the adapter is notified after each refill. A helper
 * also builds and creates a folder path on external storage.
 */
package com.rallador.assistant.app.knowledge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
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
import com.rallador.assistant.app.bean.CriterionOneListBean;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.fragment.base.BaseFragment;
import com.rallador.assistant.app.util.HardwareStateCheck;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.UIHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标准库页面一级列表
 */
public class SonCriterionFragment extends BaseFragment {

	private SonCriterionListAdapter listAdapter;
	private ListView lv_sonCriterionFrag;
	private TextView tishi;
	/**
	 * Shared with the adapter. It is cleared and refilled only when the server answers with
	 * stacode "1000", so a failed refresh keeps the previous rows.
	 */
	private List<CriterionOneListBean> namesInList = null;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//获取fragment布局文件
		return inflateView(inflater,container,savedInstanceState,R.layout.soncriterionfrag_layout);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view,savedInstanceState);
		// Skipped when BaseFragment reports the view as already loaded, so adapter and listener
		// are set up only once.
		if(!isLoaded()){
			initView(view);
			initData();
			initListenner();
		}
	}
	
	private void initView(View view) {
		lv_sonCriterionFrag = (ListView) view.findViewById(R.id.lv_sonCriterionFrag);
		tishi = (TextView) view.findViewById(R.id.tishi);

	}
	
	private void initData() {
		namesInList = new ArrayList<CriterionOneListBean>();
		//设置适配器
		listAdapter = new SonCriterionListAdapter(getActivity());
		lv_sonCriterionFrag.setAdapter(listAdapter);

	}
	
	private void initListenner() {
		//监听子菜单
		lv_sonCriterionFrag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), CriterionListTwoActivity.class);
				// position indexes namesInList directly, matching the row order built in getView.
				intent.putExtra("criterionClass",(Serializable) namesInList.get(position));
				startActivity(intent);
			}
		});
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on each resume, so coming back from the second-level screen fetches the list again.
		if(HardwareStateCheck.isConect(getActivity()) ){
			tishi.setVisibility(View.INVISIBLE);
			getCriterionOneList();			
		}else{
			tishi.setVisibility(View.VISIBLE);
		}
	}
	
	private void getCriterionOneList() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("device_type", "android");
		mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(3000);
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST,
				ConstantsNetwork.getURL("api/knowledge/get_standard_big_list"),
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						// The progress dialog is stopped on both failure and success before
						// anything else.
						ProgressBarDialog.stop();
						UIHelper.toastMessage(getActivity(), "服务器忙,标准库无法获取数据！");
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						ProgressBarDialog.stop();
						try {
							JSONObject jsonObj = new JSONObject(info.result);
							// Any other stacode leaves the list unchanged and shows no message.
							if (jsonObj.getString("stacode").equals("1000")) {
								namesInList.clear();
								JSONArray jsonArray = jsonObj
										.getJSONArray("data");
								// Each array element is turned back into text and parsed by Gson
								// into one bean, so 3 elements give 3 rows. An empty array leaves
								// the cleared list empty.
								if (jsonArray.length() > 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										CriterionOneListBean mycollention = new Gson()
												.fromJson(
														jsonArray.get(i)
																.toString(),
														CriterionOneListBean.class);
										namesInList.add(mycollention);
									}
								}
								listAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Parse failure still refreshes the list; if it happens mid-loop, only
							// the beans parsed so far are shown.
							listAdapter.notifyDataSetChanged();
							UIHelper.toastMessage(getActivity(), "服务器忙,标准库无法获取数据！");
						}

					}
				});
	}
	
	/**
	 * Returns external storage root plus "示例应用_TEMP" plus fileDir, creating the folders if absent;
	 * for fileDir "img" that is root/示例应用_TEMP/img. Returns null when storage isn't mounted or an
	 * exception occurs.
	 */
	public String getSdcard_path(String fileDir) {
		String sdStateString = Environment.getExternalStorageState();
		String sdcard_path = null;
		if (sdStateString.equals(Environment.MEDIA_MOUNTED)) { // 判断sd卡是否存在
			try {
				/* 第一步	：获得一个表示sd卡的File型变量 */
				File SDFile = Environment.getExternalStorageDirectory();
				/* 第二步	：路径拼写 */
				sdcard_path = SDFile.getAbsolutePath() + File.separator+ "示例应用_TEMP" + File.separator + fileDir;
				// 第三步 ：判断文件夹是否存在,如果不存在则创建文件夹
				File fileDir_ = new File(sdcard_path);
				if (!fileDir_.exists()) {
					fileDir_.mkdirs(); // 目录不存则创建该目录
				}
			} catch (Exception e) {
				Log.e("Sdard_error", e.toString());
				sdcard_path = null;
			}
		}
		return sdcard_path;
	}
	
	// *********************** adapter ********************************
	class SonCriterionListAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private Context con = null;

		public SonCriterionListAdapter(Context context) {
			con = context;
			inflater = LayoutInflater.from(con);

		}

		public long getItemId(int position) {
			return 0;
		}

		public Object getItem(int position) {
			return null;
		}

		public int getCount() {
			return namesInList.size();
		}

		/**
		 * Each call inflates a fresh row, hides its icon and shows the title of the bean at
		 * position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// 每次都重新创建列表项视图
			if (viewHolder == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.sonknowldg_list_layout, null);
				viewHolder.img = (ImageView) convertView.findViewById(R.id.imageView_knowldg_list_left);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_knowldg_list_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.img.setVisibility(View.GONE);
			viewHolder.textView.setText(namesInList.get(position).getTitle());

			return convertView;
		}

		class ViewHolder {
			ImageView img;
			TextView textView;
		}

	}

}
