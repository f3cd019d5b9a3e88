/*
 * Shows one customer's record as two lists of label/value rows, or a blank form when the intent
 * carries no "InfoBean". The data lives in two TreeMaps whose keys start with a one-letter prefix
 * that sets the row order and is cut off for display. Rows are built from the maps, and edits come
 * back into the maps from the row views (found by tag), from dialogs and from activity results.
 * CustomerSaveInfo stores the maps when a new record is submitted, or in onPause for an existing
 * record once isUpdateData is set.
 */
package com.rallador.assistant.app.tool;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.rallador.assistant.R;
import com.rallador.assistant.app.bean.CustomerInfoDetial;
import com.rallador.assistant.app.personal.PersonalBaseActivity;
import com.rallador.assistant.app.util.DisplayUtil;
import com.rallador.assistant.app.util.UIHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public class CustomerDetialInfoActivity extends PersonalBaseActivity {
	private AQuery mAq;
	private LinearLayout mLay_BasicInfo, mLay_AddedInfo; // 两个情况下的布局
	/**
	 * Request codes that onActivityResult uses to tell apart edit, add-basic, add-extra and city
	 * results.
	 */
	private int requestCode_basicEdit = 0, requestCode_basicadd = 1,
			requestCode_addedadd = 3, requestCode_cityUpdate = 4; // 基本编辑的标识码
	CustomerInfoDetial bean;
	/**
	 * Keys are a prefix letter plus a field name, for example "b姓名". TreeMap sorts them by that
	 * letter, which gives the row order. The value is the stored form, not the shown text: gender
	 * is "0"/"1" and marriage is "1"/"2".
	 */
	private TreeMap<String, String> basicInfo = new TreeMap<String, String>(),
			addedInfo = new TreeMap<String, String>();
	
	/**
	 * Field names offered by CustomerInfoEdit when the user adds a basic or extra field.
	 */
	private ArrayList<String> extraBasicDataList = new ArrayList<String>();
	private ArrayList<String> extraAddedDataList = new ArrayList<String>();

	/**
	 * The basic row tapped last. Dialog callbacks and onActivityResult arrive later and use it to
	 * find which row's label and value to update.
	 */
	private View currentEditView = null;// 正在编辑的对象
	/**
	 * Gate for the save in onPause. It is set by activity results, by an extra row entering edit
	 * mode, and by dialog picks that differ from the bean.
	 */
	private boolean isUpdateData = false;// 更新数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_tool_customerinfo_detial);
		super.onCreate(savedInstanceState);
		bean = (CustomerInfoDetial) getIntent().getSerializableExtra(
				"InfoBean");
		mAq = new AQuery(getActivity());
		initWidget();
		// initField2Key runs last. For a new record it fills the default keys, which the submit
		// listener set up in initWidget reads later.
		initExtraData();
		initField2Key();
	}

	private void initWidget() {
		mLay_BasicInfo = (LinearLayout) findViewById(R.id.customerinfo_detial_binfo_lay);
		mLay_AddedInfo = (LinearLayout) findViewById(R.id.customerinfo_detial_binfo_lay_d);
		((TextView) findViewById(R.id.customerinfo_detial_item1_lay_food)
				.findViewById(R.id.customerinfo_detial_item1_txt_l))
				.setText("膳食营养分析记录");
		findViewById(R.id.customerinfo_detial_item1_lay_food)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (bean != null) {
							Intent intent = new Intent();
							intent.setClass(getActivity(),
									NutriAnalysisRecordList.class);
							intent.putExtra("CustomerInfoDetial", bean);
							startActivity(intent);
						}
					}
				});
		findViewById(R.id.customerinfo_detial_item1_lay_bmi)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (bean != null) {
							Intent intent = new Intent();
							intent.setClass(getActivity(),
									BMIRecord_Activtiy.class);
							intent.putExtra("CustomerInfoDetial", bean);
							startActivity(intent);
						}
					}
				});
		// No bean means creating a record: the confirm button submits. With a bean, the stored
		// data is loaded, the extra section is shown and the confirm button is hidden.
		if (bean == null) {
			setHeadViewTitle("新建客户资料");
			mTxtConfirm.setText("提交");
			mTxtConfirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Copies the typed text into the maps before checking the name. "b姓名" is
					// always present here because initField2Key adds it for new records.
					setEditText2Map();
					if (basicInfo.get("b姓名").equals("")) {
						Toast.makeText(getActivity(), "请填写姓名！", Toast.LENGTH_SHORT).show();
					} else {
						// The last argument is 0 here. onPause passes the bean's id when it
						// re-inserts a record.
						CustomerSaveInfo.insertNewInfo2DB(getActivity(),
								basicInfo, addedInfo, 0);
						finish();
					}
				}
			});
		} else {
			setHeadViewTitle("客户详情");
			// AQuery visibility 0 is View.VISIBLE.
			mAq.id(R.id.customerinfo_detial_extralay).visibility(0);
			setCustomerInfo();
			hideRightTextView();
		}
	}

	/*
	 * 点击事件
	 */
	public void onclick(View v) {
		Intent intent = new Intent();
		UIHelper.BtnLoseEfficacy(v);
		switch (v.getId()) {
		// Both add buttons open CustomerInfoEdit with statue 1 and a list of field names. The
		// screen returns a [name, value] string array that onActivityResult merges into the
		// matching map.
		case R.id.customerinfo_detial_baddnew:
			intent.setClass(getActivity(), CustomerInfoEdit.class);
			intent.putExtra("title", "添加基本信息");
			intent.putExtra("statue", 1);
			intent.putStringArrayListExtra("extradata", extraBasicDataList);
			startActivityForResult(intent, requestCode_basicadd);
			break;
		case R.id.customerinfo_detial_baddnew_d:
			intent.setClass(getActivity(), CustomerInfoEdit.class);
			intent.putExtra("title", "添加附加信息");
			intent.putExtra("statue", 1);
			intent.putStringArrayListExtra("extradata", extraAddedDataList);
			startActivityForResult(intent, requestCode_addedadd);
			break;

		default:
			break;
		}
	}

	// 初始化基本信息
	@SuppressWarnings("deprecation")
	private void setBasicInfo() {
		Set<String> keys = basicInfo.keySet();
		Iterator<String> iterator = keys.iterator();// 基础信息Iterator
		// Rows are 45dp high, with a 1dp divider placed above each row and one more after the
		// last.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				DisplayUtil.dip2px(getActivity(), 45)), lp_line = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DisplayUtil.dip2px(getActivity(), 1));// 行局长
		while (iterator.hasNext()) {
			final String key = iterator.next();// 获取key
			View v = LayoutInflater.from(getActivity()).inflate(
					R.layout.activity_tool_customerinfo_detial_item1, null);// 加载item布局
			TextView mTvKye = (TextView) v
					.findViewById(R.id.customerinfo_detial_item1_txt_l), mTvValue = (TextView) v
					.findViewById(R.id.customerinfo_detial_item1_txt_r);// 键值
			mTvValue.setVisibility(View.VISIBLE);
			mTvKye.setText(key.substring(1));// 显示key
			// The full prefixed key is the tag, so setEditText2Map can find this value view with
			// findViewWithTag.
			mTvValue.setTag(key);
			// Marriage is shown as 未婚 only for "1". Any other value, including "2" from
			// showChangemarriageDialog, shows 已婚.
			if (key.contains("婚姻状况")) {// 1 - 未婚；2 - 已婚
				if (basicInfo.get(key).equals("1"))
					mTvValue.setText("未婚 ");
				else
					mTvValue.setText("已婚 ");
			} else if (key.contains("城市")) {
				mTvValue.setText(basicInfo.get(key));
			} else if (key.contains("性别")) {// 0 - 女；其它 - 男
				String value = basicInfo.get(key);
				if (value.equals("0"))
					value = "女";
				else if (value.equals("1"))
					value = "男";
				else
					value = "男";
				mTvValue.setText(value);
			} else {
				mTvValue.setText(basicInfo.get(key));// 显示value
			}
			// Phone numbers can be dialed only for a saved record. In the new-record form these
			// rows are still being filled in.
			if ((key.contains("手机") || key.contains("电话")) && bean != null) {
				mTvValue.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TextView tv = (TextView) v;
						if (!TextUtils.isEmpty(tv.getText())) {

							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_DIAL);
							intent.setData(Uri.parse("tel:"
									+ tv.getText().toString().trim()));
							startActivity(intent);
						}
					}
				});
			}
			ImageView mIvLine = new ImageView(getActivity());
			mIvLine.setBackgroundColor(getResources().getColor(R.color.gray_4));
			mLay_BasicInfo.addView(mIvLine, lp_line);
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stored before branching because every branch finishes asynchronously and has
					// to find this row again.
					currentEditView = v;
					UIHelper.BtnLoseEfficacy(v);
					if (key.contains("性别")) {
						showChangeSexDialog();
					} else if (key.contains("生日")) {
						showBirthDayDialog();
					} else if (key.contains("城市")) {
						Intent intent = new Intent(getActivity(),
								ChangeCityActivity.class);
						startActivityForResult(intent, requestCode_cityUpdate);
					} else if (key.contains("婚姻状况")) {
						showChangemarriageDialog();
					}else {
						Intent intent = new Intent(getActivity(),
								CustomerInfoEdit.class);
						intent.putExtra("title", key.substring(1));
						startActivityForResult(intent, requestCode_basicEdit);
					}
				}
			});
			mLay_BasicInfo.addView(v, lp);
		}
		ImageView mIvLine = new ImageView(getActivity());
		mIvLine.setBackgroundColor(getResources().getColor(R.color.gray_4));
		mLay_BasicInfo.addView(mIvLine, lp_line);
	}

	// 设置附加属性
	private void setAddedInfo() {
		Set<String> keys = addedInfo.keySet();
		Iterator<String> iterator = keys.iterator();// 附加信息Iterator
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Extra rows wrap their height, unlike the fixed 45dp basic rows, because the value is a
		// multi-line EditText.
		lp.leftMargin = DisplayUtil.dip2px(getActivity(), 5);
		lp.bottomMargin = DisplayUtil.dip2px(getActivity(), 10);
		while (iterator.hasNext()) {
			final String key = iterator.next();// 获取key
			View v = LayoutInflater.from(getActivity()).inflate(
					R.layout.activity_tool_customerinfo_detial_item, null);// 添加附加布局item
			EditText mTvKye = (EditText) v
					.findViewById(R.id.customerinfo_detial_item_editxt_l), mTvValue = (EditText) v
					.findViewById(R.id.customerinfo_detial_item_edttxt_remark);// 键值
			mTvKye.setText(key.substring(1));// 显示key
			mTvValue.setText(addedInfo.get(key));
			mTvValue.setTag(key);
			final TextView editButton=(TextView)v.findViewById(R.id.customerinfo_detial_item_txt_r);
			// In the new-record form the value can be edited directly and there is no edit/save
			// toggle. For a saved record the EditText stays as the layout defines it until 编辑 is
			// tapped.
			if (bean == null){
				mTvValue.setEnabled(true);
				editButton.setVisibility(View.GONE);
			}
			editButton.setTag(1);
			editButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UIHelper.BtnLoseEfficacy(v);
					TextView editButton=(TextView)v;
					// The EditText is found through the button's grandparent view, so this depends
					// on how the item layout nests the views.
					View parent=(View)v.getParent();
					EditText mTvValue = (EditText) ((View) parent.getParent()).findViewById(R.id.customerinfo_detial_item_edttxt_remark);
					// Switching to 保存 only unlocks the field and sets isUpdateData. The text
					// reaches the map later, through setEditText2Map in onPause or
					// onActivityResult.
					if(editButton.getText().toString().equals("编辑")){
						editButton.setTextColor(getResources().getColor(R.color.red));
						editButton.setText("保存");
						isUpdateData=true;
						mTvValue.setEnabled(true);
					}else {
						editButton.setTextColor(getResources().getColor(R.color.gray_3));
						editButton.setText("编辑");
						mTvValue.setEnabled(false);
					}
				}
			});
			mLay_AddedInfo.addView(v, lp);
		}
	}

	// 设置额外的 EditText 值到 Map
	private void setEditText2Map() {
		Set<String> keys_b = basicInfo.keySet(), keys_a = addedInfo.keySet();
		Iterator<String> iType = keys_b.iterator(), iValue = keys_a.iterator();// 基础信息Iterator
		while (iType.hasNext()) {
			final String key = iType.next();
			// These rows show display text (for example 女) while the map holds a code, so copying
			// the TextView would overwrite the code. Their map values are set only by the dialogs
			// and the city result.
			if (key.contains("性别") || key.contains("婚姻") || key.contains("城市"))
				continue;
			TextView editTv = (TextView) mLay_BasicInfo.findViewWithTag(key);
			if (editTv != null) {
				// Only keys that already exist are replaced, so the TreeMap's structure does not
				// change while its key set is being iterated.
				basicInfo.put(key, editTv.getText().toString().trim());
			}
		}
		while (iValue.hasNext()) {
			final String key = iValue.next();
			EditText editTv = (EditText) mLay_AddedInfo.findViewWithTag(key);
			if (editTv != null) {
				addedInfo.put(key, editTv.getText().toString().trim());
			}
		}
	}

	@Override
	protected void onPause() {
		// Flushes the views into the maps and then writes them out. A record with dbStatue 3 is
		// re-inserted under the bean's id. Any other record is marked status 1, copied into the
		// bean and updated.
		if (bean!=null&&isUpdateData) {
			setEditText2Map();
			if(bean.getDbStatue()==3){
				CustomerSaveInfo.insertNewInfo2DB(getActivity(), basicInfo, addedInfo, bean.getId());
			}else {
				bean.setDbStatue(1);
				bean.MaptoData(getActivity(), basicInfo, addedInfo);
				CustomerSaveInfo.updateDBData(getActivity(), bean);
			}
		}
		super.onPause();
	}

	// 添加更新值
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			isUpdateData = true;
			// Saves the current text first because the add branches rebuild the rows from the
			// maps, and typed text that is not yet in a map would be lost.
			setEditText2Map();
			if (requestCode == requestCode_basicEdit) {
				AQuery aq = new AQuery(currentEditView);
				String content = data.getStringExtra("data");
				// The key is rebuilt by trying each prefix letter with the row label. For example,
				// label 手机号 matches at i=4 as "e手机号". The first match gets the new text, and the
				// row view is updated directly without a rebuild.
				for (int i = 0; i < basicInfo.size(); i++) {
					final String key = String.valueOf((char) ('a' + i))
							+ aq.id(R.id.customerinfo_detial_item1_txt_l)
									.getText().toString().trim();
					if (basicInfo.containsKey(key)) {
						basicInfo.put(key, content);
						break;
					}
				}
				aq.id(R.id.customerinfo_detial_item1_txt_r).text(content);
			} else if (requestCode == requestCode_basicadd) {
				String[] content = data.getStringArrayExtra("data");
				boolean isContainsKey = false;
				// If content[0] already exists under some prefix, its value is replaced. Otherwise
				// the new key takes the letter 'a'+size. For example, with the six default keys
				// a–f, adding 民族 creates "g民族", which sorts last.
				for (int i = 0; i <= basicInfo.size() + 1; i++) {
					final String key = String.valueOf((char) ('a' + i))
							+ content[0];
					if (basicInfo.containsKey(key)) {
						basicInfo.put(key, content[1]);
						isContainsKey = true;
						break;
					}
				}
				if (!isContainsKey) {
					final String key = String
							.valueOf((char) ('a' + basicInfo.size()))
							+ content[0];
					basicInfo.put(key, content[1]);
				}
				mLay_BasicInfo.removeAllViews();
				setBasicInfo();
			} else if (requestCode == requestCode_addedadd) {
				String[] content = data.getStringArrayExtra("data");
				boolean isContainsKey = false;
				// The search starts at 'b'. A new key is given 'a'+size, so with only "a备注"
				// present, 家族病史 becomes "b家族病史".
				for (int i = 1; i <= addedInfo.size(); i++) {
					final String key = String.valueOf((char) ('a' + i))
							+ content[0];
					if (addedInfo.containsKey(key)) {
						addedInfo.put(key, content[1]);
						isContainsKey = true;
						break;
					}
				}
				if (!isContainsKey) {
					final String key = String
							.valueOf((char) ('a' + addedInfo.size()))
							+ content[0];
					addedInfo.put(key, content[1]);
				}
				mLay_AddedInfo.removeAllViews();
				setAddedInfo();
			} else if (requestCode_cityUpdate == requestCode) {
				AQuery aq = new AQuery(currentEditView);
				// Only element 1 of the returned array, the city name, is stored and shown.
				String[] city = data.getStringArrayExtra("data");
				for (int i = 0; i < basicInfo.size(); i++) {
					final String key = String.valueOf((char) ('a' + i))
							+ aq.id(R.id.customerinfo_detial_item1_txt_l)
									.getText().toString().trim();
					if (basicInfo.containsKey(key)) {
						basicInfo.put(key, city[1]);
						break;
					}
				}
				aq.id(R.id.customerinfo_detial_item1_txt_r).text(city[1]);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 设置性别弹窗
	private void showChangeSexDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择性别");
		builder.setItems(new CharSequence[] { "女", "男" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AQuery aq = new AQuery(currentEditView);
						// The map stores the chosen index as "0" (女) or "1" (男), the same codes
						// setBasicInfo uses for display.
						aq.id(R.id.customerinfo_detial_item1_txt_r).text(
								which == 0 ? "女" : "男");
						String key = "";
						for (int i = 0; i < basicInfo.size(); i++) {
							key = String.valueOf((char) ('a' + i))
									+ aq.id(R.id.customerinfo_detial_item1_txt_l)
											.getText().toString().trim();
							if (basicInfo.containsKey(key)) {
								basicInfo.put(key, String.valueOf(which));
								break;
							}
						}
						// The save flag is set only if the picked code differs from the bean's
						// stored gender.
						if(bean!=null&&!basicInfo.get(key).equals(bean.getClient_gender()))
							isUpdateData = true;
					}
				});
		builder.show();
	}
	
	// 设置婚姻状况弹窗
		private void showChangemarriageDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("婚姻状况");
			builder.setItems(new CharSequence[] { "未婚", "已婚" },
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AQuery aq = new AQuery(currentEditView);
							aq.id(R.id.customerinfo_detial_item1_txt_r).text(
									which == 0 ? "未婚" : "已婚");
							String key = "";
							for (int i = 0; i < basicInfo.size(); i++) {
								key = String.valueOf((char) ('a' + i))
										+ aq.id(R.id.customerinfo_detial_item1_txt_l)
												.getText().toString().trim();
								if (basicInfo.containsKey(key)) {
									// Stored as which+1, so "1" is 未婚 and "2" is 已婚, matching the
									// "1" check in setBasicInfo.
									basicInfo.put(key, String.valueOf(which+1));
									break;
								}
							}
							if(bean!=null&&!basicInfo.get(key).equals(bean.getIs_marriage()))
								isUpdateData = true;
						}
					});
			builder.show();
		}

	// 生日弹窗
	private void showBirthDayDialog() {
		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						StringBuilder sb = new StringBuilder();
						sb.append(year);
						sb.append("-");
						// DatePicker months start at 0, hence +1. Parts are not zero-padded, so 5
						// March 2000 becomes "2000-3-5".
						sb.append(monthOfYear + 1);
						sb.append("-");
						sb.append(dayOfMonth);
						AQuery aq = new AQuery(currentEditView);
						aq.id(R.id.customerinfo_detial_item1_txt_r).text(
								sb.toString());
						String key = "";
						for (int i = 0; i < basicInfo.size(); i++) {
							key = String.valueOf((char) ('a' + i))
									+ aq.id(R.id.customerinfo_detial_item1_txt_l)
											.getText().toString().trim();
							if (basicInfo.containsKey(key)) {
								basicInfo.put(key, sb.toString());
								break;
							}
						}
						if(bean!=null&&!basicInfo.get(key).equals(bean.getClient_birthday()))
							isUpdateData = true;
					}
				}, 1990, 1, 1);
		datePickerDialog.setTitle("选择生日");
		datePickerDialog.show();
	}

	// 设置客户信息
	private void setCustomerInfo() {
		// Both layouts are cleared first so that rows are not added twice. The bean then fills
		// both maps before the rows are built from them.
		mLay_BasicInfo.removeAllViews();
		mLay_AddedInfo.removeAllViews();
		bean.insertData2Map(getActivity(), basicInfo, addedInfo);
		setBasicInfo();
		setAddedInfo();
	}

	// 初始化字段 - key 集合
	private void initField2Key() {
		if (bean == null) {
			mAq.id(R.id.dialgo_bg).visibility(View.GONE);
			// The prefix letters a–f fix the display order. The submit listener later reads "b姓名"
			// to check the name.
			basicInfo.put("a编号", "");
			basicInfo.put("b姓名", "");
			basicInfo.put("c性别", "");
			basicInfo.put("d生日", "");
			basicInfo.put("e手机号", "");
			basicInfo.put("f城市", "");
			addedInfo.put("a备注", "");
			setBasicInfo();
			setAddedInfo();
		}
	}
	
	//	初始化额外数据
	private void initExtraData() {
		extraBasicDataList.add("民族");
		extraBasicDataList.add("身高");
		extraBasicDataList.add("职业");
		extraBasicDataList.add("体重");
		extraBasicDataList.add("居住地");
		extraBasicDataList.add("文化程度");
		extraBasicDataList.add("婚姻状况");
		extraBasicDataList.add("联系电话");
		extraBasicDataList.add("通讯地址");
		
		// Fields offered when adding an extra (free-text) entry.
		extraAddedDataList.add("疾病/症状");
		extraAddedDataList.add("家族病史");
		extraAddedDataList.add("饮食习惯");
		extraAddedDataList.add("生活方式");
		extraAddedDataList.add("锻炼情况");
		extraAddedDataList.add("其它检查指标");
	}
}
