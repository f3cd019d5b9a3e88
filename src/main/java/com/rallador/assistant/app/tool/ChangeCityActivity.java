/*
 * Lets the user pick a city and returns its id and name to the caller as RESULT_OK with a
 * two-element "data" array. onCreate injects the views, wires up the sidebar, search box and list,
 * and then parses the city array on a worker thread. Each entry is split into name and id, given
 * uppercase spellings, and sorted; then the handler builds the adapter on the main thread and
 * closes the progress dialog. At the same time a location client is started. The first
 * network-type fix shows the detected city, and back_button returns that city if its name exactly
 * matches a list entry.
 */
package com.rallador.assistant.app.tool;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.rallador.assistant.R;
import com.rallador.assistant.app.bean.User;
import com.rallador.assistant.app.personal.PersonalBaseActivity;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.UIHelper;
import com.rallador.assistant.app.widget.sortlistview.CharacterParser;
import com.rallador.assistant.app.widget.sortlistview.GB2Alpha;
import com.rallador.assistant.app.widget.sortlistview.PinyinComparator;
import com.rallador.assistant.app.widget.sortlistview.SideBar;
import com.rallador.assistant.app.widget.sortlistview.SortAdapter;
import com.rallador.assistant.app.widget.sortlistview.SortModel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择城市界面
 */
public class ChangeCityActivity extends PersonalBaseActivity implements
		BDLocationListener {

	/**
	 * Created only in the handler once the data has loaded; the sidebar, search and click
	 * listeners all go through it.
	 */
	private SortAdapter adapter;
	private CharacterParser characterParser;
	/**
	 * The full sorted list, assigned by the worker thread before it posts to the handler.
	 * Filtering and back_button both read it.
	 */
	private List<SortModel> mSourceDateList;
	private PinyinComparator pinyinComparator;
	@ViewInject(R.id.change_city_sidrbar)
	private SideBar sideBar;
	@ViewInject(R.id.dialog)
	private TextView dialog;
	@ViewInject(R.id.change_city_listview)
	private ListView sortListView;
	@ViewInject(R.id.change_city_edit_search)
	private EditText mEditText;
	@ViewInject(R.id.change_city_location_city)
	private TextView mTxtLocation;
	@ViewInject(R.id.change_city_progressbar)
	private ProgressBar mProgressBar;

	private User mUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_city_layout);
		ViewUtils.inject(this);
		setHeadViewTitle("选择城市");
		hideRightTextView();
		initVariable();
		initView();
		initData();

		// Runs alongside the background list load, so the located city may appear before or after
		// the list.
		location();
	}

	private void initData() {
		// Parsing and sorting happen off the main thread; the result comes back through the
		// handler.
		new Thread(fillDataRunnable).start();
	}

	private void initVariable() {
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

	}

	private void initView() {
		// Stopped in the handler once the adapter has been set.
		ProgressBarDialog.start(getActivity());
		sideBar.setTextView(dialog);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});

		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each edit filters again from the full source list, not from the previous result.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SortModel sortModel = adapter
						.getItem(position);
				Intent intent = new Intent();
				// The result is {cityId, name}, the same shape that onClick sends.
				intent.putExtra("data", new String[] { sortModel.getCityId(),
						sortModel.getName() });
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		if (TextUtils.isEmpty(filterStr)) {
			// The source list itself is reused rather than copied, so the sort below reorders it
			// in place.
			filterDateList = mSourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : mSourceDateList) {
				String name = sortModel.getName();
				String fillSpell = sortModel.getFullSpell();
				String firstSpell = sortModel.getFirstSpell();
				// An entry matches if its name contains the text as typed, or if its full or
				// initials spelling starts with the uppercased text. For example, "sh" matches
				// entries whose initials spelling begins with "SH".
				if (name.indexOf(filterStr.toString()) != -1
						|| fillSpell.startsWith(filterStr.toUpperCase())
						|| firstSpell.startsWith(filterStr.toUpperCase())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	private void location() {
		// The listener is registered before start so the first fix reaches onReceiveLocation.
		// requestLocation is called only if the client reports that it has started.
		mAppContext.mLocationClient.registerLocationListener(this);
		mAppContext.mLocationClient.start();
		if (mAppContext.mLocationClient.isStarted())
			mAppContext.mLocationClient.requestLocation();
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param date
	 * @return
	 */
	private List<SortModel> filledData(String[] date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.length; i++) {
			SortModel sortModel = new SortModel();
			// Entries have the form name|id, with an optional leading '*' that replace strips
			// (every '*' is removed). Each entry must contain '|', or splits[1] throws.
			if (date[i].startsWith("*")) {

				String[] splits = date[i].replace("*", "").split("\\|");
				sortModel.setName(splits[0]);
				sortModel.setCityId(splits[1]);
			} else {
				String[] splits = date[i].split("\\|");
				sortModel.setName(splits[0]);
				sortModel.setCityId(splits[1]);

			}

			// Both spellings are uppercased so they compare directly with the uppercased search
			// text in filterData.
			sortModel.setFirstSpell(GB2Alpha.getInstance()
					.String2Alpha(sortModel.getName()).toUpperCase());
			sortModel.setFullSpell(characterParser.getSelling(
					sortModel.getName()).toUpperCase());

			// The letter comes from the spelling of the raw entry, not the parsed name. Any entry
			// whose first spelled character is not A–Z goes into the fixed non-letter group.
			String pinyin = characterParser.getSelling(date[i]);
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("热门");
			}
			mSortList.add(sortModel);
		}

		return mSortList;

	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			Log.i("zj", "locType = " + location.getLocType());
			// Only network-type fixes are used; other types are ignored and the client keeps
			// running.
			if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				mTxtLocation.setText(location.getAddrStr());

				// Stops the client after the first usable fix.
				if (mAppContext.mLocationClient.isStarted())
					mAppContext.mLocationClient.stop();
				mProgressBar.setVisibility(View.GONE);
				// Replaces the address with the city name. A null city shows as the text "null".
				mTxtLocation.setText(location.getCity() + "");
				Log.i("zj", "city = " + location.getCity());
				// Built only for logging.
				StringBuffer sb = new StringBuffer(256);
				sb.append("time : ");
				sb.append(location.getTime());
				sb.append("\nerror code : ");
				sb.append(location.getLocType());
				sb.append("\nlatitude : ");
				sb.append(location.getLatitude());
				sb.append("\nlontitude : ");
				sb.append(location.getLongitude());
				sb.append("\nradius : ");
				sb.append(location.getRadius());
				if (location.getLocType() == BDLocation.TypeGpsLocation) {
					sb.append("\nspeed : ");
					sb.append(location.getSpeed());
					sb.append("\nsatellite : ");
					sb.append(location.getSatelliteNumber());
				} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
					sb.append("\naddr : ");
					sb.append(location.getAddrStr());
				}
				Log.i("zj", "-->" + sb.toString());
			}
		}
	}

	@Override
	public void onReceivePoi(BDLocation arg0) {
	}

	@Override
	protected void onDestroy() {
		// Unregisters before stopping so no further callback reaches the finishing activity.
		if (mAppContext.mLocationClient != null)
			mAppContext.mLocationClient.unRegisterLocationListener(this);
		if (mAppContext.mLocationClient != null
				&& mAppContext.mLocationClient.isStarted())
			mAppContext.mLocationClient.stop();
		super.onDestroy();
	}

	@OnClick(R.id.back_button)
	public void onClick(View v) {
		// Empty text is treated as location still pending; otherwise the text must equal a city
		// name exactly.
		String locationCity = mTxtLocation.getText().toString();
		if (!locationCity.equals("")) {
			for (int i = 0; i < mSourceDateList.size(); i++) {
				SortModel sortModel = mSourceDateList.get(i);
				String cityname = sortModel.getName();
				if (locationCity.equals(cityname)) {
					Intent intent = new Intent();
					intent.putExtra("data", new String[] {
							sortModel.getCityId(),
							sortModel.getName() });
					setResult(RESULT_OK, intent);
					finish();
					return;
				}
			}
			// Reached only when the loop found no exact name match.
			UIHelper.toastMessage(this, "查无此城市,请点击下方列表选择一个");
		} else {
			UIHelper.toastMessage(this, "请等待定位完成");
		}
	}

	/**
	 * Created on the main thread, so the adapter is built and attached there after the worker
	 * finishes.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adapter = new SortAdapter(ChangeCityActivity.this, mSourceDateList);
			sortListView.setAdapter(adapter);
			ProgressBarDialog.stop();

		};
	};

	private Runnable fillDataRunnable = new Runnable() {

		@Override
		public void run() {
			// Assigned and sorted before the message is sent, so the handler always sees the full
			// sorted list.
			mSourceDateList = filledData(getResources()
					.getStringArray(R.array.citys));

			// 根据a-z进行排序源数据
			Collections.sort(mSourceDateList, pinyinComparator);
			handler.sendEmptyMessage(0);
		}
	};

}
