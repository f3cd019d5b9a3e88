/*
 * Second-level list of standard items. It receives a parent CriterionOneListBean under
 * "criterionClass", requests that parent's children by id, and shows each child's title. Children
 * parsed from the response's data array are appended to namesInList, which the inner adapter reads
 * directly. Tapping a row opens CriterionDetailsActivity with that child under "criterionSmall",
 * the key that screen reads. With no connection only a toast is shown and the list stays empty,
 * because nothing is cached here.
 */
package com.rallador.assistant.app.knowledge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rallador.assistant.R;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.bean.CriterionOneListBean;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.util.HardwareStateCheck;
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

public class CriterionListTwoActivity extends BaseActivity {

	/**
	 * Required extra: getTitle and getId are called on it unguarded.
	 */
	private CriterionOneListBean criterionBean;
	private ListView listView_criterion_list_two;
	// 声明适配器对象
	private CriterionListTwoAdapter myListAdpter;
	// 声明列表集合对象
	List<CriterionOneListBean> namesInList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_criterion_list_two);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		listView_criterion_list_two = (ListView) findViewById(R.id.listView_criterion_list_two);
	}

	/**
	 * namesInList is created here before the adapter is attached, since getCount reads it;
	 * attaching the adapter after the request starts still works because the callback only appends
	 * and then notifies.
	 */
	private void initData() {

		// 实例化对象
		myListAdpter = new CriterionListTwoAdapter(this);
		/* 创建集合对象 */
		namesInList = new ArrayList<CriterionOneListBean>();

		hideRightBtn();

		// get params
		criterionBean = (CriterionOneListBean) getIntent().getSerializableExtra("criterionClass");
		setHeadViewTitle(criterionBean.getTitle());
		// Offline there is no fallback, so the list stays empty after the toast.
		if (HardwareStateCheck.isConect(this)) {
			getCriterionTwoList();
		} else {
			Toast.makeText(this, R.string.check_connect, Toast.LENGTH_SHORT).show();
		}
		// 设置适配器
		listView_criterion_list_two.setAdapter(myListAdpter);
	}

	private void initListener() {
		listView_criterion_list_two.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes namesInList directly; the click handler does not go through the
				// adapter's getItem.
				startActivity(new Intent(CriterionListTwoActivity.this, CriterionDetailsActivity.class).putExtra("criterionSmall", namesInList.get(position)));

			}
		});
	}

	/***********************************************************************/
	// 获得标准库二级列表数据
	private void getCriterionTwoList() {
		ProgressBarDialog.start(CriterionListTwoActivity.this);

		RequestParams param = new RequestParams();
		param.addQueryStringParameter("id", criterionBean.getId());
		param.addQueryStringParameter("device_type", "android");
		// Sets a 3000 ms cache expiry on the HttpUtils instance held by the app context, as the
		// other list screen does.
		mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(3000);
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST, ConstantsNetwork.getURL("api/knowledge/get_standard_small_list"), param,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String strMsg) {
						// Stopped in both callbacks.
						ProgressBarDialog.stop();

						System.out.println("标准库二级目录失败返回数据：" + strMsg);
						UIHelper.toastMessage(CriterionListTwoActivity.this.getActivity(), R.string.error_connect);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						// Logs the whole response body before parsing.
						System.out.println("标准库二级目录失败返回数据：" + info.result);

						ProgressBarDialog.stop();

						JSONObject jsonObj;
						try {
							jsonObj = new JSONObject(info.result);
							// A stacode other than "1000" or an empty data array leaves the list
							// empty and shows no message.
							if (jsonObj.getString("stacode").equals("1000")) {
								JSONArray jsonArray = jsonObj.getJSONArray("data");
								if (jsonArray.length() > 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										// 用对象转化解析
										CriterionOneListBean mycollention = new Gson().fromJson(jsonArray.get(i).toString(), CriterionOneListBean.class);

										namesInList.add(mycollention);
									}
									// A single refresh after all children have been appended.
									myListAdpter.notifyDataSetChanged();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed body or a missing "stacode" or "data" key ends here with
							// the connection error toast.
							UIHelper.toastMessage(CriterionListTwoActivity.this.getActivity(), R.string.error_connect);
						}
					}
				});
	}

	// 创建适配器
	class CriterionListTwoAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;
		private Context con = null;

		public CriterionListTwoAdapter(Context context) {
			con = context;
			inflater = LayoutInflater.from(con);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports ID 0; the click listener uses only the position.
			return 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for every position; the click listener reads namesInList itself
			// instead.
			return null;
		}

		@Override
		public int getCount() {
			// Count comes from the shared list, so it grows as the response is appended.
			return namesInList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			/* 声明一个ViewHolder类对象 */
			ViewHolder viewHolder = null;
			if (viewHolder == null) {
				/* 实例化viewHolder对象 */
				viewHolder = new ViewHolder();
				/* 通过布局加载器由R文件初始化Layout布局文件 */
				convertView = inflater.inflate(R.layout.sonknowldg_list_layout, null);

				viewHolder.img = (ImageView) convertView.findViewById(R.id.imageView_knowldg_list_left);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_knowldg_list_name);

				convertView.setTag(viewHolder); // 注册数据
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The left icon is hidden on every row; only the child's title is shown.
			viewHolder.img.setVisibility(View.GONE);
			viewHolder.textView.setText(namesInList.get(position).getTitle());

			return convertView;
		}

		/* 声明一个ViewHolder类存储控件 */
		class ViewHolder {
			ImageView img;
			TextView textView;
		}

	}
}
