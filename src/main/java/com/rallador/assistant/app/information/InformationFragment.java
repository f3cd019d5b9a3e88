/*
 * Builds a tab pager with one NewsFragment per Column, and keeps the column list in the local
 * database in step with the server. initTopSlidingTabs first fills the tabs from the database when
 * the device is not on Wi-Fi. It then always POSTs for the server's column list; when that list
 * differs, it replaces the stored rows and rebuilds the tabs from the database. mColumns, mTitles
 * and mSubFragments are parallel lists that feed AppFragmentPagerAdapter and are cleared and
 * refilled together. The reload view is shown whenever a request ends with no columns, and tapping
 * it runs the whole flow again.
 */
package com.rallador.assistant.app.information;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.rallador.assistant.R;
import com.rallador.assistant.app.bean.Column;
import com.rallador.assistant.app.fragment.base.BaseFragment;
import com.rallador.assistant.app.pageradapter.AppFragmentPagerAdapter;
import com.rallador.assistant.app.util.DbHelper;
import com.rallador.assistant.app.util.JacksonUtil;
import com.rallador.assistant.app.util.NetworkUtils;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.UIHelper;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InformationFragment extends BaseFragment {

	@ViewInject(R.id.information_pager)
	private ViewPager mViewPager;
	@ViewInject(R.id.information_reload)
	private View mReloadView;
	@ViewInject(R.id.button1)
	private Button mButton;

	private AppFragmentPagerAdapter mAppFragmentPagerAdapter;

	private FragmentActivity mActivity;

	/**
	 * Same index in all three lists means the same column: fragment, title and Column.
	 */
	private ArrayList<Fragment> mSubFragments = new ArrayList<Fragment>();
	private List<Column> mColumns = new ArrayList<Column>();
	private List<String> mTitles = new ArrayList<String>();

	/**
	 * Id and name of the next column added by button1; starts at 100 and rises by one after each
	 * save.
	 */
	int index = 100;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflateView(inflater, container, savedInstanceState,
				R.layout.information_layout);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Initialisation only runs when isLoaded() returns false.
		if (!isLoaded()) {
			LogUtils.i("onViewCreated");
			initVariable();
			initData();
			initListener();
		}
	}

	private void initListener() {
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Loads every stored column, appends one whose id and name are both index, and
					// saves the whole list back. For example, the first click stores id 100 named
					// "100" and the next one id 101.
					List<Column> columns = DbHelper.loadListDataFromDb(
							mAppContext.mDbUtils, Column.class);
					if (columns == null)
						columns = new ArrayList<Column>();
					Column column = new Column();
					column.setColumn_id(index);
					column.setColumn_name(String.valueOf(index));
					columns.add(column);
					DbHelper.saveOrUpdateData2Db(mAppContext.mDbUtils, columns);
					index++;

					List<Column> columns2 = DbHelper.loadListDataFromDb(
							mAppContext.mDbUtils, Column.class);
					// Rebuilds the tabs from the database in load order; this path does no
					// sorting.
					if (columns2 != null) {
						if (mColumns != null) {
							mColumns.clear();
							mTitles.clear();
							mSubFragments.clear();
						}
						mColumns.addAll(columns2);

						for (int i = 0; i < mColumns.size(); i++) {
							mSubFragments.add(NewsFragment
									.newInstance(mColumns.get(i)));
							mTitles.add(mColumns.get(i).getColumn_name());
						}

						// An adapter is created only the first time; after that the same adapter
						// is told that its lists changed.
						if (mViewPager.getAdapter() != null)
							mAppFragmentPagerAdapter.notifyDataSetChanged();
						else {
							mAppFragmentPagerAdapter = new AppFragmentPagerAdapter(
									getChildFragmentManager(), mSubFragments,
									mTitles);
							mViewPager.setAdapter(mAppFragmentPagerAdapter);
						}
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		});

		mReloadView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Retries the full load: the local database read and the server request.
				initTopSlidingTabs();
			}
		});
	}

	private void initData() {
		initTopSlidingTabs();
	}

	private void initTopSlidingTabs() {
		// Hidden at the start; the callbacks show it again only if no columns end up loaded.
		mReloadView.setVisibility(View.GONE);
		List<Column> localColumns = null;
		try {
			// 如果为wifi，点开就获取网络请求的数据
			if (!NetworkUtils.isWifiConnected(getActivity()))
				localColumns = DbHelper.loadListDataFromDb(mAppContext.mDbUtils,
						Column.class);
			// With no stored columns (or on Wi-Fi, where the database is not read), the pager
			// stays empty and a progress dialog shows until the server replies.
			if (localColumns == null || localColumns.size() == 0)
				ProgressBarDialog.start(getActivity());
			else {
				// Sorts by column_seq in descending order by subtracting; for example, seqs 1, 3,
				// 2 end up as 3, 2, 1.
				Collections.sort(localColumns, new Comparator<Column>() {

					@Override
					public int compare(Column one, Column two) {
						return two.getColumn_seq() - one.getColumn_seq();
					}
				});

				for (int i = 0; i < localColumns.size(); i++) {
					mSubFragments.add(NewsFragment.newInstance(localColumns
							.get(i)));
					mTitles.add(localColumns.get(i).getColumn_name());
				}
				// mColumns now points to the database list itself, so the server reply is compared
				// against it.
				mColumns = localColumns;
				mAppFragmentPagerAdapter = new AppFragmentPagerAdapter(
						getChildFragmentManager(), mSubFragments, mTitles);
				mViewPager.setAdapter(mAppFragmentPagerAdapter);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		RequestParams params = new RequestParams();
		// The whole request is one JSON string sent in the body field "Data".
		params.addBodyParameter("Data",
				"{\"function\":\"get_column_list\",\"device_type\":\"android\"}");
		mAppContext.mHttpUtils
				.configCurrentHttpCacheExpiry(0);
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST, ConstantsNetwork.SERVER_URL, params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						Log.i("zj", "onFailure msg " + msg);
						ProgressBarDialog.stop();
						// A failure only shows the reload view when no tabs were filled from the
						// database.
						if (mColumns == null || mColumns.size() == 0)
							mReloadView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						Log.i("zj", "onSuccess info = " + info.result);
						ProgressBarDialog.stop();
						// A non-200 status is only accepted when the reply came from the cache.
						if (info == null
								|| (info.statusCode != 200 && !info.resultFormCache))
							UIHelper.toastMessage(getActivity(),
									R.string.error_connect);
						else if (info.result == null)
							UIHelper.toastMessage(getActivity(),
									R.string.error_connect);
						else {
							try {
								JSONObject jsonObject = new JSONObject(
										info.result);
								if (jsonObject.getBoolean("status")) {
									List<Column> columns = (ArrayList) JacksonUtil
											.json2Collection(jsonObject
													.getString("data"),
													List.class, Column.class);
									// List equality compares element by element; if the lists are
									// equal, the database and tabs are left as they are.
									if (!mColumns.equals(columns)) {

										// A null server list leaves the database untouched, but
										// the tabs are still rebuilt from whatever is stored.
										if (columns != null) {
											DbHelper.deleteData(
													mAppContext.mDbUtils,
													Column.class);
											DbHelper.saveOrUpdateData2Db(
													mAppContext.mDbUtils,
													columns);
										}
										List<Column> columns2 = DbHelper
												.loadListDataFromDb(
														mAppContext.mDbUtils,
														Column.class);
										if (columns2 != null) {
											// Same descending column_seq order as the database
											// path above, so the tab order does not depend on
											// where the columns came from.
											Collections.sort(columns2,
													new Comparator<Column>() {

														@Override
														public int compare(
																Column one,
																Column two) {
															return two
																	.getColumn_seq()
																	- one.getColumn_seq();
														}
													});
											// All three lists are cleared together so that their
											// indices stay aligned when refilled.
											if (mColumns != null) {
												mColumns.clear();
												mTitles.clear();
												mSubFragments.clear();
											}
											mColumns.addAll(columns2);

											for (int i = 0; i < mColumns
													.size(); i++) {
												mSubFragments.add(NewsFragment
														.newInstance(mColumns
																.get(i)));
												mTitles.add(mColumns.get(i)
														.getColumn_name());
											}

											if (mViewPager.getAdapter() != null)
												mAppFragmentPagerAdapter
														.notifyDataSetChanged();
											else {
												mAppFragmentPagerAdapter = new AppFragmentPagerAdapter(
														getChildFragmentManager(),
														mSubFragments, mTitles);
												mViewPager
														.setAdapter(mAppFragmentPagerAdapter);
											}

										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ProgressBarDialog.stop();
							} catch (Exception e) {
								e.printStackTrace();
								ProgressBarDialog.stop();
							} finally {
								// Runs after every parse attempt, successful or not, so an empty
								// result always leaves a way to retry.
								if (mColumns == null || mColumns.size() == 0)
									mReloadView.setVisibility(View.VISIBLE);
							}
						}
					}
				});
	}

	private void initVariable() {
		mActivity = getActivity();
	}

}
