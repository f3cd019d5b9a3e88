/*
 * Lets the user pick a stored customer, or type one in, and returns height, weight, age, sex,
 * energy and, for women, a pregnancy or nursing status to the calling activity. Customers are
 * first loaded from two local database tables, sorted by the first letter of their pinyin and
 * shown in a list with a search header and a letter side bar. A server request then replaces the
 * cached uploaded customers when the server returns more of them than are cached. The adapter is
 * created in initWidget, which has to run before getDatas, because getDatas notifies that adapter.
 */
package com.rallador.assistant.app.tool;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.rallador.assistant.app.widget.dillaoglistview.DialogListView;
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

public class NutriAnalysisSelectPeopleAct extends PersonalBaseActivity {

	@ViewInject(R.id.customerinfo_listview)
	ListView mFreshListview;

	@ViewInject(R.id.customerinfo_slidrbar)
	SideBar mSlideBar;

	@ViewInject(R.id.customerinfo_dialog)
	TextView mTvDialg;

	/**
	 * Backing list handed to the adapter: backup rows are added first and uploaded rows after
	 * them, and the whole list is re-sorted after every change.
	 */
	private List<CustomerInfoDetial> ListDatasAll = new ArrayList<CustomerInfoDetial>();

	/*
	 * 有效数据，保存在DB中的用户数据
	 */
	private List<CustomerInfoDetial> ListDatasUploaded = new ArrayList<CustomerInfoDetial>();

	AQuery mAq = new AQuery(getActivity());
	CustomerInfoAddapter mAdapter;

	/**
	 * Rows from the backup table; CustomerInfoDetialBackup must be a subtype of
	 * CustomerInfoDetial, since its rows are added to ListDatasAll.
	 */
	private List<CustomerInfoDetialBackup> ListDatasDBcake;

	private DialogListView mDListview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_tool_nutrianasis_selectpeople);

		super.onCreate(savedInstanceState);

		// A stored user id of 0 sends the user to the login screen before any data is loaded.
		if (AppConfig.getUserIdFromSharedPreferences(getActivity()) == 0) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			finish();
		}

		// The caller can pass back a previous result under the same extra keys this activity
		// returns, so the form reopens already filled in.
		currentselectBean = (CustomerInfoDetial) getIntent().getSerializableExtra("CustomerInfoDetial");
		if (currentselectBean != null) {
			setSelectCustomerInfo(currentselectBean);
			mAq.id(R.id.nutrianalsis_edt_energy).text(getIntent().getStringExtra("energy"));
		}
		// Fills the status options that initWidget passes to the DialogListView.
		initAges();
		setHeadViewTitle("膳食营养分析");
		initWidget();
		getDatas();
	}

	/**
	 * Customer being edited; it stays null until a row is tapped or a customer is passed in, and
	 * the confirm button then builds a new one.
	 */
	CustomerInfoDetial currentselectBean;

	private void initWidget() {

		if (getIntent().getStringExtra("gravidastatue") != null
				&& !getIntent().getStringExtra("gravidastatue").equals("")) {
			mAq.id(R.id.pregnant_woman).text(getIntent().getStringExtra("gravidastatue"));
		}
		// The confirm button checks the form, copies age, height and weight onto the selected
		// customer and returns it together with the energy text.
		setRightText("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String height = mAq.id(R.id.nutrianalsis_edt_height).getText().toString();
				String weight = mAq.id(R.id.nutrianalsis_edt_weight).getText().toString();
				String age = mAq.id(R.id.nutrianalsis_edt_age).getText().toString();
				String pregnant = mAq.id(R.id.pregnant_woman).getText().toString();
				String energy = mAq.id(R.id.nutrianalsis_edt_energy).getText().toString();

				// The pregnancy field is not checked, because it only applies to women.
				if (height.equals("") || weight.equals("") || age.equals("") || energy.equals("")) {
					Toast.makeText(getActivity(), "请完善数据项", Toast.LENGTH_SHORT).show();
					return;
				}
				// With no selected customer, the gender comes from the sex dialog choice, which
				// defaults to 0 (female).
				if (currentselectBean == null) {
					currentselectBean = new CustomerInfoDetial();
					currentselectBean.setClient_gender(sex + "");

				}
				currentselectBean.setAge(age);
				currentselectBean.setHeight(height);
				currentselectBean.setWeight(weight);

				Intent intent = new Intent();

				intent.putExtra("CustomerInfoDetial", currentselectBean);
				intent.putExtra("energy", energy);
				
				// Gender "0" means female, so the pregnancy status is only returned for women.
				if (currentselectBean.getClient_gender().equals("0")) {
					intent.putExtra("gravidastatue", pregnant);
				}

				setResult(RESULT_OK, intent);
				finish();
			}
		});

		mSlideBar.setTextView(mTvDialg);
		// List 字母表头
		SideBar.b[0] = "#";
		// The search box is added as a list header, so list position 0 is the header and not a
		// customer.
		mFreshListview.addHeaderView(getlistviewheadview());
		// Jumps the list to the first customer filed under the touched letter; -1 means no
		// customer has that letter.
		mSlideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				int position = mAdapter.getPositionForSection(s.charAt(0));

				if (position != -1) {
					mFreshListview.setSelection(position);
				}
			}
		});
		mFreshListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CustomerInfoDetial tmp = (CustomerInfoDetial) mFreshListview.getAdapter().getItem(position);
				// the search header row has no customer behind it
				if (tmp == null) {
					return;
				}
				setSelectCustomerInfo(tmp);
			}
		});

		// Tapping a status writes the option at that index into the pregnancy field.
		mDListview = new DialogListView(getActivity(), pregnantwoman, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				mAq.id(R.id.pregnant_woman).text(pregnantwoman.get(position));
				mDListview.dismiss();
			}
		});
		mAdapter = new CustomerInfoAddapter(getActivity(), ListDatasAll);
		mFreshListview.setAdapter(mAdapter);

	}

	/**
	 * Gender code picked in the sex dialog while no customer is selected: 0 is female and 1 is
	 * male, matching the dialog's item indexes.
	 */
	private int sex = 0;

	/**
	 * Shared click handler for the sex, pregnancy status and energy fields.
	 */
	public void onclick(View view) {
		switch (view.getId()) {
		case R.id.nutrianalsis_edt_sex:

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("选择性别");

			// 指定下拉列表的显示数据
			final String[] sexs = { "女", "男" };
			// 为下拉列表定义一个监听器
			builder.setItems(sexs, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Index 0 is "女". For example, choosing "男" gives which = 1, stored as gender
					// "1", and hides the pregnancy row.
					if (which == 0) {
						mAq.id(R.id.nutrianalsis_edt_sex).text("女");
						mAq.id(R.id.pregnant_woman_lay).visibility(View.VISIBLE);

						mAq.id(R.id.nutrianalsis_img_avator).image(R.drawable.customer_girl);
					} else {
						mAq.id(R.id.nutrianalsis_img_avator).image(R.drawable.customer_boy);
						mAq.id(R.id.nutrianalsis_edt_sex).text("男");
						mAq.id(R.id.pregnant_woman_lay).visibility(View.GONE);
					}
					// A selected customer takes the new gender directly; otherwise it is kept in
					// sex until the confirm button creates a customer.
					if (currentselectBean == null) {
						sex = which;
					} else {
						currentselectBean.setClient_gender(which + "");
					}
				}
			});
			builder.show();

			break;
		case R.id.pregnant_woman:
			mDListview.show();
			break;

		// Opens the energy input screen with request code 100, and onActivityResult writes back
		// its answer.
		case R.id.nutrianalsis_edt_energy:
			Intent data = new Intent();
			data.setClass(getActivity(), Dialog_inputPhysical.class);
			startActivityForResult(data, 100);
			break;
		}
	}

	/**
	 * Only the result code is checked, so any OK result copies its "data" extra into the energy
	 * field.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			mAq.id(R.id.nutrianalsis_edt_energy).text(data.getStringExtra("data"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Makes bean the current customer and shows its values in the form, including the sex icons
	 * and the pregnancy row.
	 */
	private void setSelectCustomerInfo(CustomerInfoDetial bean) {
		currentselectBean = bean;
		// A height or weight of "0" is shown as an empty field, so the confirm check makes the
		// user enter a real value.
		mAq.id(R.id.nutrianalsis_edt_height)
				.text((bean.getHeight() != null && !bean.getHeight().equals("0")) ? bean.getHeight() : "");
		mAq.id(R.id.nutrianalsis_edt_weight)
				.text((bean.getWeight() != null && !bean.getWeight().equals("0")) ? bean.getWeight() : "");
		// The same gender encoding as the sex dialog: "0" female, anything else male.
		if (bean.getClient_gender().equals("0")) {
			mAq.id(R.id.nutrianalsis_img_avator).image(R.drawable.customer_girl);
			mAq.id(R.id.nutrianalsis_edt_sex).text("女");
			mAq.id(R.id.bmi_img_sex_m).image(R.drawable.sex_m);
			mAq.id(R.id.bmi_img_sex_g).image(R.drawable.sex_g_p);
			mAq.id(R.id.pregnant_woman_lay).visibility(View.VISIBLE);

		} else {
			mAq.id(R.id.nutrianalsis_img_avator).image(R.drawable.customer_boy);
			mAq.id(R.id.nutrianalsis_edt_sex).text("男");
			mAq.id(R.id.bmi_img_sex_m).image(R.drawable.sex_m_p);
			mAq.id(R.id.bmi_img_sex_g).image(R.drawable.sex_g);
			mAq.id(R.id.pregnant_woman_lay).visibility(View.GONE);
		}

		mAq.id(R.id.nutrianalsis_img_name).text(bean.getClient_name());

		mAq.id(R.id.nutrianalsis_edt_age).text(bean.getAge());
	}

	/**
	 * Gives each customer its pinyin spellings and index letter, then sorts ListDatasAll in place
	 * by that letter.
	 */
	private void sortListDatas() {
		// 1、为每个数据排序
		for (int i = 0; i < ListDatasAll.size(); i++) {
			CustomerInfoDetial bean = ListDatasAll.get(i);
			String pinyin = CharacterParser.getInstance().getSelling(bean.getClient_name());
			// The first pinyin character, upper-cased, becomes the index letter; anything other
			// than A–Z is filed under "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();
			bean.setFirstSpell(GB2Alpha.getInstance().String2Alpha(bean.getClient_name()).toUpperCase());
			bean.setFullSpell(pinyin.toUpperCase());
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				bean.setInitialLetter(sortString.toUpperCase());
			} else {
				bean.setInitialLetter("#");
			}
		}
		// 2、根据首字母排序
		Collections.sort(ListDatasAll, new Comparator<CustomerInfoDetial>() {
			@Override
			public int compare(CustomerInfoDetial lhs, CustomerInfoDetial rhs) {
				// Equal letters compare as 0, and Collections.sort is stable, so customers under
				// the same letter keep their load order.
				if (lhs.getInitialLetter().equals(rhs.getInitialLetter())) {
					return 0;
				} else if (lhs.getInitialLetter().equals("@") || rhs.getInitialLetter().equals("#")) {
					return -1;
				} else if (lhs.getInitialLetter().equals("#") || rhs.getInitialLetter().equals("@")) {
					return 1;
				} else {
					return lhs.getInitialLetter().compareTo(rhs.getInitialLetter());
				}
			}
		});
	}

	/**
	 * Narrows the adapter to customers matching the search text and refreshes the list.
	 */
	private void filterData(String filterStr) {
		List<CustomerInfoDetial> filterDateList = new ArrayList<CustomerInfoDetial>();

		// An empty search shows ListDatasAll itself, not a copy.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = ListDatasAll;
		} else {
			filterDateList.clear();
			for (CustomerInfoDetial bean : ListDatasAll) {
				String name = bean.getClient_name();
				String fillSpell = bean.getFullSpell();
				String firstSpell = bean.getFirstSpell();

				// The name is matched anywhere and is case-sensitive. The full and first spellings
				// are matched only as a prefix, with the search text upper-cased, so typing "zh"
				// matches a stored spelling starting with "ZH".
				if (name.indexOf(filterStr.toString()) != -1 || fillSpell.startsWith(filterStr.toUpperCase())
						|| firstSpell.startsWith(filterStr.toUpperCase())) {
					filterDateList.add(bean);
				}
			}
		}

		mAdapter.updateListView(filterDateList);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds the search header: a ClearEditText wrapped in a LinearLayout so that the margins and
	 * fixed height set in its layout params take effect.
	 */
	private View getlistviewheadview() {
		ClearEditText headview = new ClearEditText(getActivity());
		int margin = getResources().getDimensionPixelSize(R.dimen.customerInfo_SerchViewMargin);
		headview.setTextSize(14f);
		headview.setBackgroundResource(R.drawable.edit_bg);
		headview.setTextColor(getResources().getColor(R.color.gray_1));
		headview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_search_gray, 0, 0, 0);
		headview.setHint("请输入搜索条件");
		headview.setPadding(margin, margin, margin, margin);
		headview.setCompoundDrawablePadding(margin);
		headview.setSingleLine();
		// Each text change runs filterData on the whole current text.
		headview.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		LinearLayout layout = new LinearLayout(getActivity());
		LinearLayout.LayoutParams layP = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.customerInfo_SerchViewheight));

		layP.setMargins(margin, margin, margin, margin);

		layout.addView(headview, layP);

		return layout;
	}

	/**
	 * Shows cached customers straight away, then asks the server for the user's customer list.
	 */
	private void getDatas() {
		ProgressBarDialog.start(getActivity());
		/*
		 * 1、先从DB中获取离线的信息
		 */

		// 离线用户
		loadDBcakeData2TotalData();

		// 成长用户
		try {
			ListDatasUploaded = DbHelper.loadListDataFromDb(((AppContext) getApplication()).mDbUtils,
					CustomerInfoDetial.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// When loading fails, ListDatasUploaded keeps its previous value, which starts as an empty
		// list.
		if (ListDatasUploaded != null && ListDatasUploaded.size() > 0) {
			ListDatasAll.addAll(ListDatasUploaded);
		}

		// With cached data to show, the progress dialog and the dialog_bg overlay are closed
		// before the network reply comes back.
		if (ListDatasAll.size() > 0) {
			ProgressBarDialog.stop();
			mAq.id(R.id.dialog_bg).visibility(View.GONE);
		}

		sortListDatas();
		mAdapter.notifyDataSetChanged();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", AppConfig.getUserIdFromSharedPreferences(getActivity()));
		params.put("login_token", AppConfig.getToken(getActivity()));
		// The request carries the user id and login token read from shared preferences.
		mAq.ajax(ConstantsNetwork.getURL("api/user/index"), params, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object, AjaxStatus status) {
						// Stopped before parsing, so a null or malformed reply still closes the
						// dialog.
						ProgressBarDialog.stop();
						if (object == null) {
							Toast.makeText(getActivity(), "网络请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
							return;
						}
						try {
							// Stacode 1000 marks success, and the "data" field then holds the
							// customer list.
							if (object.getInt("stacode") == 1000) {

								List<CustomerInfoDetial> customers = JacksonUtil.json2Collection(
										object.getString("data"), List.class, CustomerInfoDetial.class);

								// The cache is kept unless the server has more customers. For
								// example, 5 cached and 5 returned keeps the cache; 6 returned
								// replaces it.
								if (ListDatasUploaded != null
										&& (customers == null || customers.size() <= ListDatasUploaded.size())) {
									return;
								}

								// 去掉原先的数据
								if (ListDatasUploaded != null) // null: no cached table yet
									ListDatasAll.removeAll(ListDatasUploaded);
								// 重新给数据
								ListDatasUploaded = customers;

								// Marks each downloaded customer with db status 0 before it is
								// saved to the database.
								for (CustomerInfoDetial detial : ListDatasUploaded) {
									detial.setDbStatue(0);
								}

								// 重新将数据保存在数据库
								DbHelper.saveOrUpdateData2Db(((AppContext) getApplication()).mDbUtils,
										ListDatasUploaded);

								// Uploaded customers are added after the backup rows and the list
								// is re-sorted; an empty result replaces the overlay text with a
								// "no customers" message.
								ListDatasAll.addAll(ListDatasUploaded);
								sortListDatas();
								mAdapter.notifyDataSetChanged();
								if (ListDatasAll.size() > 0) {
									mAq.id(R.id.dialog_bg).visibility(View.GONE);
								} else {
									mAq.id(R.id.dialog_bg).text("尚未添加用户信息");
								}
							} else {
								Toast.makeText(getActivity(), "网络请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
								// A token-expired or user-disabled code shows the server's message
								// in a TokenOutDialog, on top of the failure toast.
								if (object.getString("stacode").equals(ConstantsString.TOKEN_OUT)) {
									TokenOutDialog.showDialog(getActivity(), object.getString("message"));
								} else if (object.getString("stacode").equals(ConstantsString.USER_DISABLE)) {
									TokenOutDialog.showDialog(getActivity(), object.getString("message"));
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

	/*
	 * 
	 * 获取易保存的离线用户中的数据
	 */
	private void loadDBcakeData2TotalData() {
		// Backup-table customers go into ListDatasAll first; a failed load leaves the list
		// untouched.
		ListDatasDBcake = getDBcakeData();

		if (ListDatasDBcake == null) {
			return;
		}
		for (CustomerInfoDetialBackup cakeBean : ListDatasDBcake) {
			ListDatasAll.add(cakeBean);
		}

	}

	/**
	 * Returns the backup-table rows, or null when DbHelper throws a DbException.
	 */
	private List<CustomerInfoDetialBackup> getDBcakeData() {
		List<CustomerInfoDetialBackup> DBlist = null;

		try {
			DBlist = DbHelper.loadListDataFromDb(((AppContext) getApplication()).mDbUtils,
					CustomerInfoDetialBackup.class);
		} catch (DbException e) {
			e.printStackTrace();
		}

		return DBlist;
	}

	/**
	 * Status options for women; the index tapped in the dialog maps directly to the text shown.
	 */
	private List<String> pregnantwoman = new ArrayList<String>();

	private void initAges() {
		pregnantwoman.add("正常");
		pregnantwoman.add("孕妇-早");
		pregnantwoman.add("孕妇-中");
		pregnantwoman.add("孕妇-晚");
		pregnantwoman.add("乳母");
	}

}
