/*
 * Shows the signed-in user's customers as a letter-indexed list. Rows come from local records not
 * yet uploaded (CustomerInfoDetialBackup) and cached uploaded ones (CustomerInfoDetial), are
 * sorted by the first pinyin letter of the name, and are then refreshed from the server.
 * ListDatasAll is the list the adapter is bound to. getDatas, updateListData, filterData and the
 * delete handlers all change it and then notify the adapter. Local rows are always added before
 * uploaded rows, and the stable sort keeps that order within each letter. A search header filters
 * the rows, the side bar jumps to a letter, a tap opens or returns a customer, and a long press
 * deletes one.
 */
package com.rallador.assistant.app.tool;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.AppContext;
import com.rallador.assistant.app.bean.CustomerInfoDetial;
import com.rallador.assistant.app.bean.CustomerInfoDetialBackup;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.constants.ConstantsString;
import com.rallador.assistant.app.login.LoginActivity;
import com.rallador.assistant.app.personal.PersonalBaseActivity;
import com.rallador.assistant.app.util.DbHelper;
import com.rallador.assistant.app.util.JacksonUtil;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.TokenOutDialog;
import com.rallador.assistant.app.widget.sortlistview.CharacterParser;
import com.rallador.assistant.app.widget.sortlistview.ClearEditText;
import com.rallador.assistant.app.widget.sortlistview.GB2Alpha;
import com.rallador.assistant.app.widget.sortlistview.SideBar;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerListActivity extends PersonalBaseActivity {

	@ViewInject(R.id.customerinfo_listview)
	ListView mFreshListview; // 客户信息表
	@ViewInject(R.id.customerinfo_slidrbar)
	SideBar mSlideBar; // 右侧字母索引
	@ViewInject(R.id.customerinfo_dialog)
	TextView mTvDialg; // 中间显示索引的控件

	CustomerInfoAddapter mAdapter;
	private final int ENTERINFODETIAL = 100; // 进入详细信息
	/**
	 * Backing list for mAdapter, holding local rows first and uploaded rows after them; the
	 * adapter may be pointed at a filtered subset of it instead.
	 */
	private List<CustomerInfoDetial> ListDatasAll = new ArrayList<CustomerInfoDetial>();
	/**
	 * Cached server records; getDatas compares its size with the server's row count to decide
	 * whether to replace it.
	 */
	private List<CustomerInfoDetial> ListDatasUploaded = new ArrayList<CustomerInfoDetial>(); // 已上传的数据
	private List<CustomerInfoDetialBackup> ListDatasDBcake; // 保存到本地的数据
	AQuery mAq = new AQuery(getActivity());
	/**
	 * Set by the add button and cleared by item clicks, so onResume and onActivityResult can tell
	 * which screen the user is coming back from.
	 */
	boolean isNewCustomer = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.customerinfolist_layout);
		super.onCreate(savedInstanceState);
		setHeadViewTitle("我的客户");
		initWidget();
		// A stored user id of 0 sends the user to login, so getDatas never sends a request without
		// a user.
		if (AppConfig.getUserIdFromSharedPreferences(getActivity()) == 0) {// 未登录
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			getDatas();
		}
	}

	private void initWidget() {
		mSlideBar.setTextView(mTvDialg);
		SideBar.b[0] = "#";
		mFreshListview.addHeaderView(getlistviewheadview());
		mSlideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = mAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					mFreshListview.setSelection(position);
				}
			}
		});
		mFreshListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the search header row has no customer behind it
				if (position == 0) {
					return;
				}
				isNewCustomer = false;
				Intent intent = new Intent(getActivity(),
						CustomerDetialInfoActivity.class);
				// The ListView's own adapter is used rather than mAdapter, because with a header
				// added it wraps mAdapter and maps the tapped position, header row included, to
				// the right customer.
				intent.putExtra("InfoBean",
						(CustomerInfoDetial) mFreshListview.getAdapter()
								.getItem(position));
				// In select mode the tapped customer goes back to the caller as the result, and no
				// detail screen is opened.
				if (!getIntent().getBooleanExtra("isSelectCostomer", false)) {// 获取客户信息
					startActivityForResult(intent, ENTERINFODETIAL);
				} else {// 选择客户
					setResult(RESULT_OK, intent);
					finish();
				}

			}
		});
		mFreshListview
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						if (position == 0) {
							return false;
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());

						builder.setTitle("删除用户");
						builder.setMessage("确定删除该用户信息？");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										final CustomerInfoDetial bean = (CustomerInfoDetial) mFreshListview
												.getAdapter().getItem(position);
										// A status of 3 marks a row saved only in the local backup
										// table, so only that table is changed and no server call
										// is made.
										if (bean.getDbStatue() == 3) {
											// 只保存在本地数据库中的数据
											try {
												DbHelper.delCustomerInfoDetialBackup(
														((AppContext) getApplication()).mDbUtils,
														bean.getId());
											} catch (DbException e) {
												e.printStackTrace();
											}
											ListDatasAll.remove(bean);
											mAdapter.notifyDataSetChanged();
											return;
										}
										ProgressBarDialog.start(getActivity());
										Map<String, Object> params = new HashMap<String, Object>();
										params.put(
												"user_id",
												AppConfig
														.getUserIdFromSharedPreferences(getActivity()));
										params.put("id", bean.getId());
										// Asks the server to delete the customer by user id and
										// customer id; the cached row and the list entry are
										// removed only if the server confirms.
										mAq.ajax(
												ConstantsNetwork
														.getURL("api/user/del_client"),
												params, JSONObject.class,
												new AjaxCallback<JSONObject>() {

													@Override
													public void callback(
															String url,
															JSONObject json,
															AjaxStatus status) {
														ProgressBarDialog.stop();
														Log.e("=====DELETE_NEWCUSTOMER========",
																String.valueOf(json));
														try {
															// A null response or any stacode other than 1000
															// leaves both the list and the cache unchanged.
															if (json == null || json.getInt("stacode") != 1000) {
																Toast.makeText(
																		getActivity(),
																		"网络请求失败，请稍后再试",
																		Toast.LENGTH_SHORT)
																		.show();
															} else {
																DbHelper.deleteDataByCondition(
																		((AppContext) getApplication()).mDbUtils,
																		CustomerInfoDetial.class,
																		"id",
																		"=",
																		bean.getId());
																ListDatasAll
																		.remove(bean);
																mAdapter.notifyDataSetChanged();
															}
														} catch (JSONException e) {
															e.printStackTrace();
														} catch (Exception e) {
															e.printStackTrace();
														}

													}
												});
									}

								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {

									}
								});
						builder.show();
						return true;
					}
				});
		// Opened with startActivity rather than for a result, so the refresh after adding happens
		// in onResume, driven by isNewCustomer.
		setRightText("添加", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isNewCustomer = true;
				Intent intent = new Intent();
				intent.setClass(getActivity(), CustomerDetialInfoActivity.class);
				startActivity(intent);
			}
		});
		mAdapter = new CustomerInfoAddapter(getActivity(), ListDatasAll);
		mFreshListview.setAdapter(mAdapter);
	}

	private void sortListDatas() { // 给集合排序

		// Works out each name's full spelling, first spelling and initial letter; these are used
		// for sorting, for the side bar and for the search in filterData.
		for (int i = 0; i < ListDatasAll.size(); i++) { // 获取名字首字母并进行赋值
			CustomerInfoDetial bean = ListDatasAll.get(i);
			// 汉字转换成拼音
			String pinyin = CharacterParser.getInstance().getSelling(bean.getClient_name());
			String sortString = pinyin.substring(0, 1).toUpperCase();
			String firstSpell = GB2Alpha.getInstance().String2Alpha(
					bean.getClient_name());
			bean.setFirstSpell(firstSpell.toUpperCase());
			bean.setFullSpell(pinyin.toUpperCase());
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				bean.setInitialLetter(sortString.toUpperCase());

			} else {
				bean.setInitialLetter("#");
			}

		}
		// Collections.sort is stable, so rows with equal initial letters keep the order they were
		// added in, which puts local rows ahead of uploaded ones.
		Collections.sort(ListDatasAll,
				new Comparator<CustomerInfoDetial>() {

					@Override
					public int compare(CustomerInfoDetial object1,
							CustomerInfoDetial object2) {
						// Returning 0 for equal letters is what lets the stable sort keep that
						// order, and it also stops two "#" rows from falling into the branches
						// below.
						if (object1.getInitialLetter().equals(
								object2.getInitialLetter())) {
							return 0;
						}
						// Sends "#" to the end. For "B" against "#", object2 is "#", so the result
						// is -1. For "#" against "B", object1 is "#", so the result is 1. Other
						// pairs compare alphabetically, and "@" would sort first, though this
						// method never assigns it.
						if (!object1.getInitialLetter().equals("@")
								&& !object2.getInitialLetter().equals("#")) {
							if (!object1.getInitialLetter().equals("#")
									&& !object2.getInitialLetter().equals("@")) {
								return object1.getInitialLetter().compareTo(
										object2.getInitialLetter());
							} else {
								return 1;
							}
						} else {
							return -1;
						}
					}
				});

	}

	/**
	 * 模糊查询（根据客户名称、首字母或者全拼）
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<CustomerInfoDetial> filterDateList = new ArrayList<CustomerInfoDetial>();
		// Empty input shows the whole ListDatasAll again, which undoes any earlier filter.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = ListDatasAll;
		} else {
			filterDateList.clear();
			for (CustomerInfoDetial sortModel : ListDatasAll) {
				String name = sortModel.getClient_name();
				String fillSpell = sortModel.getFullSpell();
				String firstSpell = sortModel.getFirstSpell();
				// Names match on a substring exactly as typed, while the spellings match on a
				// prefix of the upper-cased input. For example, "zh" becomes "ZH" and matches a
				// full spelling that starts with "ZH".
				if (name.indexOf(filterStr.toString()) != -1
						|| fillSpell.startsWith(filterStr.toUpperCase())
						|| firstSpell.startsWith(filterStr.toUpperCase())) {
					filterDateList.add(sortModel);
				}
			}
		}
		mAdapter.updateListView(filterDateList);
		mAdapter.notifyDataSetChanged();
	}

	private View getlistviewheadview() { // 构造输入框headView
		ClearEditText headview = new ClearEditText(getActivity());
		int margin = getResources().getDimensionPixelSize(
				R.dimen.customerInfo_SerchViewMargin); // 边距
		headview.setTextSize(14);
		headview.setBackgroundResource(R.drawable.edit_bg);
		headview.setTextColor(getResources().getColor(R.color.gray_1));
		headview.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.icon_search_gray, 0, 0, 0);
		headview.setHint("请输入搜索条件");
		headview.setPadding(margin, margin, margin, margin);
		headview.setCompoundDrawablePadding(margin);
		headview.setSingleLine(); // 单行显示
		// 给编辑框添加文本改变监听器
		headview.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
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
		LinearLayout.LayoutParams layP;
		// The search box is wrapped in a LinearLayout so that the margins and fixed height in layP
		// apply inside the list header.
		LinearLayout mLayout = new LinearLayout(getActivity());
		layP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.customerInfo_SerchViewheight));
		layP.setMargins(margin, margin, margin, margin);
		mLayout.addView(headview, layP);
		return mLayout;
	}

	public void getDatas() {
		// Clearing first lets this method be called again without doubling the rows.
		ListDatasAll.clear();
		ProgressBarDialog.start(getActivity());// 启动缓冲条
		// 将本地数据保存到一个总集合中
		loadDBcakeData2TotalData();
		// 获取数据库中的数据
		try {
			ListDatasUploaded = (List<CustomerInfoDetial>) DbHelper
					.loadListDataFromDb(
							((AppContext) getApplication()).mDbUtils,
							CustomerInfoDetial.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (ListDatasUploaded != null && ListDatasUploaded.size() > 0) {
			ListDatasAll.addAll(ListDatasUploaded);
		}
		// 判断数据是否为空
		if (ListDatasAll.size() > 0) { // 数据不为空(若已经添加或倒入过数据，则数据库里面会有数据)
			ProgressBarDialog.stop(); // 停止动画
			mAq.id(R.id.dialog_bg).visibility(View.GONE); // 隐藏提示图片
		}
		sortListDatas();
		mAdapter.notifyDataSetChanged();

		// 获取服务器数据
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id",
				AppConfig.getUserIdFromSharedPreferences(getActivity()));
		params.put("login_token", AppConfig.getToken(getActivity()));
		// The request carries the login token; the reply may report an expired token or a disabled
		// account, and both show a dialog.
		mAq.ajax(ConstantsNetwork.getURL("api/user/index"),
				params, JSONObject.class, new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						ProgressBarDialog.stop(); // 停止动画
						Log.e("=====GET_MYCUSTOMER========", String.valueOf(json));
						if (json == null) {
							Toast.makeText(getActivity(), "网络请求失败，请稍后再试",
									Toast.LENGTH_SHORT).show();
							return;
						}
						try {
							// Any non-1000 code shows the failure toast, even after the token or
							// disabled-account dialog has been shown.
							if (json.getInt("stacode") != 1000) {
								if (json.getString("stacode").equals(
										ConstantsString.TOKEN_OUT)) { // token过期
									TokenOutDialog.showDialog(getActivity(),
											json.getString("message"));
								} else if (json.getString("stacode").equals(
										ConstantsString.USER_DISABLE)) { // 该账号已被禁用
									TokenOutDialog.showDialog(getActivity(),
											json.getString("message"));
								}
								Toast.makeText(getActivity(), "网络请求失败，请稍后再试",
										Toast.LENGTH_SHORT).show();
							} else {// 服务器获取数据成功
								List<CustomerInfoDetial> bean = (List<CustomerInfoDetial>) JacksonUtil
										.json2Collection(json.getString("data"),
												List.class,
												CustomerInfoDetial.class);
								// The cache is replaced only when there is no cache yet or the
								// server returns more rows. For example, 5 cached rows and 7 from
								// the server trigger a replace, while 5 and 5 keep the cache as it
								// is, even if the contents differ.
								if (ListDatasUploaded == null
										|| (bean != null && bean.size() > ListDatasUploaded
												.size())) {
									if (ListDatasUploaded != null) // null: no cached table yet
										ListDatasAll.removeAll(ListDatasUploaded); // 在总集合中删除已经上传的数据
									ListDatasUploaded = bean;
									for (CustomerInfoDetial info : ListDatasUploaded) {
										// Server rows get status 0, which separates them from
										// local-only rows (status 3) when a row is deleted.
										info.setDbStatue(0); // 将上传的信息（即从服务器获取的信息）的标志位改为0
									}
									// 保存服务器数据
									DbHelper.saveOrUpdateData2Db(
											((AppContext) getApplication()).mDbUtils,
											ListDatasUploaded);
									ListDatasAll.addAll(ListDatasUploaded);

									sortListDatas();
									mAdapter.notifyDataSetChanged();
									if (ListDatasAll.size() > 0) { // 数据不为空
										mAq.id(R.id.dialog_bg).visibility(
												View.GONE);
									} else {
										mAq.id(R.id.dialog_bg).text("尚未添加用户信息");
									}

								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the detail screen opened by a tap refreshes here; additions are handled in
		// onResume.
		if (requestCode == ENTERINFODETIAL) {
			if (!isNewCustomer) {
				updateListData();
			}
		}
	}
	
	@Override
	protected void onResume() {
		// The flag is cleared first so the refresh or upload runs once per add and not on every
		// later resume.
		if (isNewCustomer) {
			isNewCustomer = false;
			if (getIntent().getBooleanExtra("isSelectCostomer", false)) {
				// 将新添加的客户上传至服务器
				CustomerSaveInfo.saveNewInfo2Servier(getActivity(), true);
			} else { // 添加完成后直接跳转至客户信息列表
				updateListData();
			}
		}
		super.onResume();
	}

	/**
	 * 从数据库重新加载并更新客户列表
	 */
	private void updateListData() {
		// Rebuilds the list from the two local tables only, without calling the server.
		ListDatasAll.clear();
		loadDBcakeData2TotalData(); // 将本地未上传的数据加载进集合(切记，保证本地数据添加在上传数据之前)
		try {
			ListDatasUploaded = (List<CustomerInfoDetial>) DbHelper.loadListDataFromDb(((AppContext)getApplication()).mDbUtils, CustomerInfoDetial.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (ListDatasUploaded != null && ListDatasUploaded.size() > 0) {
			ListDatasAll.addAll(ListDatasUploaded); // 将本地已上传的添加至集合
		}
		// With one row or none, a fresh adapter is bound to ListDatasAll, which also drops any
		// filtered list held by the old adapter.
		sortListDatas();
		if (ListDatasAll.size() > 1) {
			// updateListView points the existing adapter back at the full list, which also drops
			// any search filter.
			mAdapter.updateListView(ListDatasAll);
			mAdapter.notifyDataSetChanged();
		} else {
			mAq.id(R.id.dialog_bg).visibility(View.GONE); // 隐藏提示信息
			mAdapter = new CustomerInfoAddapter(getActivity(), ListDatasAll);
			mFreshListview.setAdapter(mAdapter);
		}
	}

	/**
	 * 将本地数据加载到总数据集合中（添加到总集合的顺序必须在服务器数据之前）
	 */
	private void loadDBcakeData2TotalData() {
		// 获取数据库中保存的本地数据
		ListDatasDBcake = getDBcakeData();
		// A null result, as getDBcakeData returns after a database error, leaves ListDatasAll as
		// it is.
		if (ListDatasDBcake != null) {
			for (CustomerInfoDetialBackup cakeBean : ListDatasDBcake) {
				ListDatasAll.add(cakeBean);
			}
		} else {
			return; // 未保存本地数据
		}

	}

	/**
	 * 从本地数据库中获取数据
	 */
	private List<CustomerInfoDetialBackup> getDBcakeData() {
		List<CustomerInfoDetialBackup> DBlist = null;
		// 获取数据库中的数据
		try {
			// A DbException is only printed, so the caller gets null and continues with uploaded
			// rows alone.
			DBlist = (List<CustomerInfoDetialBackup>) DbHelper
					.loadListDataFromDb(
							((AppContext) getApplication()).mDbUtils,
							CustomerInfoDetialBackup.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return DBlist;
	}
}
