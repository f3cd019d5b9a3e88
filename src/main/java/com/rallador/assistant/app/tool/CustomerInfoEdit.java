/*
 * Edits one customer field and hands the value back to the caller through setResult under the
 * extra "data". The "statue" extra picks the mode. With 0, the default, one free-text box is
 * validated and returned as a String. Otherwise the user first picks a field name from the
 * "extradata" list in a dialog, then types or picks its value, and a String[] of {field, value} is
 * returned, with the marriage values turned into codes. Keywords in the title or in the chosen
 * field name switch the input type, hint and behaviour of the box.
 */
package com.rallador.assistant.app.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.rallador.assistant.R;
import com.rallador.assistant.app.personal.PersonalBaseActivity;
import com.rallador.assistant.app.util.CheckUtil;
import com.rallador.assistant.app.widget.dillaoglistview.DialogListView;

import java.util.List;

public class CustomerInfoEdit extends PersonalBaseActivity {
	private EditText editV;
	private AQuery mAq;
	DialogListView mDListview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_tool_customerinfo_edit);
		super.onCreate(savedInstanceState);
		mAq = new AQuery(getActivity());
		setRightText("提交");
		// The caller must supply a "title" extra, because contains is called on it right away.
		title = getIntent().getStringExtra("title");
		if (title.contains("电话") || title.contains("身高") || title.contains("体重") || title.contains("电话") || title.contains("号")) {
			// Phone, height, weight and number titles get the phone keypad on the single-value
			// box.
			mAq.id(R.id.customerinfo_edit).getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
		}
		setHeadViewTitle(title);
		initWidget();
	}

	String title;
	List<String> extraDataList;

	private void initWidget() {
		editV = (EditText) findViewById(R.id.customerinfo_edit);
		if (getIntent().getIntExtra("statue", 0) == 0) {
			if (title.contains("身高")) {
				editV.setHint("请填写" + title + "  (cm)");
			} else if (title.contains("体重")) {
				editV.setHint("请填写" + title + "  (kg)");
			} else {
				editV.setHint("请填写" + title);
			}
			mTxtConfirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Empty input is refused with a toast, and titles containing "手机" must also
					// pass CheckUtil.isPhoneNumber before the activity finishes.
					if (editV.getText().toString().equals("")) {
						Toast.makeText(getActivity(), "请填写数据再提交", Toast.LENGTH_SHORT).show();
					} else if (title.contains("手机") && (!CheckUtil.isPhoneNumber(editV.getText().toString()))) {
						Toast.makeText(getActivity(), "请填写正确的手机号", Toast.LENGTH_SHORT).show();
					} else {
						intent.putExtra("data", editV.getText().toString());
						setResult(RESULT_OK, intent);
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						finish();
					}
				}
			});
		} else {
			extraDataList = getIntent().getStringArrayListExtra("extradata");
			// The layout's original hint is saved so each new field choice can put it back before
			// any unit hint is set.
			final CharSequence contentHint = mAq.id(R.id.customerinfo_content).getEditText().getHint();
			mDListview = new DialogListView(getActivity(), extraDataList, new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String text = extraDataList.get(position);
					mAq.id(R.id.customerinfo_field).text(text);
					mDListview.dismiss();
					// These resets undo a previous "婚姻" choice, which made the box read-only with
					// a click handler, so picking another field makes it typeable again.
					mAq.id(R.id.customerinfo_content).getEditText().setFocusable(true); // 设置可以获取焦点
					mAq.id(R.id.customerinfo_content).getEditText().setCursorVisible(true);
					mAq.id(R.id.customerinfo_content).getEditText().setFocusableInTouchMode(true);
					mAq.id(R.id.customerinfo_content).clicked(null);
					mAq.id(R.id.customerinfo_content).getEditText().setHint(contentHint);
					if (text.contains("编号") || text.contains("电话")) {
						mAq.id(R.id.customerinfo_content).getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
					} else if (text.contains("身高")) {
						mAq.id(R.id.customerinfo_content).getEditText().setHint("单位(cm)");
						mAq.id(R.id.customerinfo_content).getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
					} else if (text.contains("体重")) {
						mAq.id(R.id.customerinfo_content).getEditText().setHint("单位(kg)");
						mAq.id(R.id.customerinfo_content).getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
					} else if (text.contains("婚姻")) {
						// For marriage the box cannot be typed in, and a tap opens a two-choice
						// dialog that fills the text instead.
						mAq.id(R.id.customerinfo_content).getEditText().setFocusable(false); // 设置不能获取焦点
						mAq.id(R.id.customerinfo_content).getEditText().setCursorVisible(false);
						mAq.id(R.id.customerinfo_content).getEditText().setFocusableInTouchMode(false);
						mAq.id(R.id.customerinfo_content).clicked(new OnClickListener() {

							@Override
							public void onClick(View v) {
								showChangemarriageDialog();
							}
						});
					} else {
						mAq.id(R.id.customerinfo_content).getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
					}
				}
			});
			// Tapping the field label reopens the list of field names.
			mAq.id(R.id.customerinfo_field).clicked(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDListview.show();
				}
			});
			// Hides the single-value box and shows the field/value pair layout instead.
			editV.setVisibility(View.GONE);
			mAq.id(R.id.customerinfo_addlay).visibility(View.VISIBLE);
			mTxtConfirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] datas = { mAq.id(R.id.customerinfo_field).getText().toString(),
							mAq.id(R.id.customerinfo_content).getText().toString() };
					// If the field or the value is blank, nothing happens, with no message, and
					// the activity stays open.
					if(datas[0].equals("")||datas[1].equals("")){
						
					}else{
						// Marriage text is turned into codes, "未婚" to "1" and "已婚" to "2"; any
						// other value is sent as typed.
						if(datas[1].equals("未婚")){
							datas[1]="1";
						}else if(datas[1].equals("已婚")){
							datas[1]="2";
						}
					Intent intent = new Intent();
					// This mode puts a String[] under "data", while mode 0 puts a String, so the
					// receiver must know which mode it started.
					intent.putExtra("data", datas);
					setResult(RESULT_OK, intent);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					finish();
				}}
			});
		}
	}

	private void showChangemarriageDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("婚姻状况");
		CharSequence[] items = new CharSequence[] { "未婚", "已婚" };
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which 0 is the first item, so the text shown matches the item order, and the
				// submit handler later turns it into a code.
				mAq.id(R.id.customerinfo_content).text(which == 0 ? "未婚" : "已婚");
			}
		});
		builder.show();
	}
}
