/*
 * Shows a list of knowledge entries fetched from the server and opens a detail screen for the
 * entry the user taps. onCreate runs initView, initData and initListener in that order. initData
 * sets the header from the "title" extra, starts the POST request and attaches the adapter. The
 * response callback parses each element of the "data" array into a KnowledgeTwoListBean and
 * appends it to personNutriList. Both the adapter and the click listener read that list by
 * position.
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
 * 
 * @todo 人群营养
 */

public class NutriPersonActivity extends BaseActivity {

	private ListView listView_persionNutri;
	
	private PersonNutriListAdapter myListAdp;
	
	/**
	 * Shared by the adapter and the item click listener. It is only appended to in onSuccess, so a
	 * position reported by the ListView indexes straight into it.
	 */
	private List<KnowledgeTwoListBean> personNutriList = new ArrayList<KnowledgeTwoListBean>();
	/**
	 * @Fields title : TODO(标题名称)
	 */
	private String title = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_nutri_person);
		
		initView();
		initData();
        initListener();
	}

	
	private void initView() {
		listView_persionNutri = (ListView) findViewById(R.id.listView_persionNutri);
	}

	
	private void initData() {
		hideRightBtn();
		//获取传递过来标题信息
		title = getIntent().getStringExtra("title");
		// A missing "title" extra keeps the default header and only shows a toast; loading goes on
		// either way.
		if (title!=null) {
			setHeadViewTitle(title);
		}else {
			UIHelper.toastMessage(this, "未解析到title信息");
		}
		//请求网络信息
		getPersonNutriList();
		// The request above answers through its callback, and onSuccess calls notifyDataSetChanged
		// on the adapter assigned here.
		myListAdp = new PersonNutriListAdapter(this);
		listView_persionNutri.setAdapter(myListAdp);
	}

	private void initListener() {
		listView_persionNutri.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(NutriPersonActivity.this, NutriPersonDetailsActivity.class);
				// The whole bean is passed as a Serializable extra under "personNutri".
				// NutriPersonDetailsActivity reads that same key and takes its title, id and url
				// from it.
				intent.putExtra("personNutri", (Serializable)personNutriList.get(position));
				System.out.println("Person_Nutri:"+personNutriList.get(position).toString());
				startActivity(intent);
			}
		});
	}
	
	/**
	 * @Title: getPersonNutriList 
	 * @todo   获取人群营养数据
	 */
	private void getPersonNutriList() {
		// 获取下用户user_id
		String userID = String.valueOf(AppConfig.getUserIdFromSharedPreferences(this));
		// The dialog started here is stopped in both onFailure and onSuccess, so each outcome of
		// the request closes it.
		ProgressBarDialog.start(this);
		// request请求
		RequestParams params = new RequestParams();
		// The stored user id is sent as text, for example "42".
		params.addQueryStringParameter("user_id", userID);
		params.addQueryStringParameter("columns_id", "7");
		params.addQueryStringParameter("device_type", "android");
		// 缓存时间设置
		mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(3000);
		// 进行联网请求
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST,ConstantsNetwork.getURL("api/knowledge/know_food_list"),params,new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						ProgressBarDialog.stop();
						Log.i("人群营养失败信息：", String.valueOf(msg));
						UIHelper.toastMessage(NutriPersonActivity.this, R.string.error_connect);
					}
					// 请求成功
					@Override
					public void onSuccess(ResponseInfo<String> info) {
						System.out.println("人群营养List返回数据："+ info.result);
						ProgressBarDialog.stop();
						
						try {
							JSONObject jsonObj = new JSONObject(info.result);

							// Entries are parsed only when stacode is "1000". Any other code, or
							// an empty data array, leaves the list unchanged and shows no message.
							if (jsonObj.getString("stacode").equals("1000")) {

								JSONArray jsonArray = jsonObj.getJSONArray("data");

								if (jsonArray.length() > 0) {
									
									for (int i = 0; i < jsonArray.length(); i++) {
										// Each array element is turned back into JSON text and
										// mapped by Gson onto the bean's fields.
										KnowledgeTwoListBean mycollention = new Gson().fromJson(jsonArray.get(i).toString(),KnowledgeTwoListBean.class);
										personNutriList.add(mycollention);
									}
									
									// Called once after the whole batch is appended, so the list
									// redraws a single time.
									myListAdp.notifyDataSetChanged();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							UIHelper.toastMessage(NutriPersonActivity.this, R.string.error_connect);
						}
					}
				});
	}
	
	/**
	 * TODO（人群营养列表Adp）
	 */
	class PersonNutriListAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;
		@SuppressWarnings("unused")
		private Context con = null;

		public PersonNutriListAdapter(Context context) {
			con = context;
			inflater = LayoutInflater.from(con);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id, matching the index into personNutriList.
			return position;
		}

		@Override
		public Object getItem(int position) {
			return personNutriList.get(position);
		}

		@Override
		public int getCount() {
			return personNutriList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (viewHolder == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.sonknowldg_list_layout, null);
				viewHolder.img = (ImageView) convertView.findViewById(R.id.imageView_knowldg_list_left);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_knowldg_list_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// The row layout has a leading image, which is hidden here so only the title text
			// shows.
			viewHolder.img.setVisibility(View.GONE);
			viewHolder.textView.setText(personNutriList.get(position).getTitle());

			return convertView;
		}
		
		class ViewHolder {
			TextView textView;
			ImageView img;
		}
	}

}
