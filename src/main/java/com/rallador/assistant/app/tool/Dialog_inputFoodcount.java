package com.rallador.assistant.app.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.androidquery.AQuery;
import com.rallador.assistant.R;

/**
 * Dialog-style activity that reads a whole number and returns it as an int extra named "data" with
 * RESULT_OK. The "title" extra labels the value, and an "inputActs" extra of 1 switches the prompt
 * to activity minutes.
 */
public class Dialog_inputFoodcount extends Activity {
	AQuery mAq=new AQuery(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tool_nutrianasis_analysis_dialog1);
		mAq.id(R.id.dialog_key).text(getIntent().getStringExtra("title"));
		if (getIntent().getIntExtra("inputActs", 0) == 1) {//若输入活动时间
			mAq.id(R.id.dialog_title).text("请输入活动时间");
			mAq.id(R.id.dialog_unit).text("分钟");
		}
	}
	

	public void onclick(View v){
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard before either button closes the activity.
		imm.hideSoftInputFromWindow(mAq.id(R.id.dialog_value).getView().getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.dialog_cancel:{
			finish();
		}break;
		case R.id.dialog_ok:{			
			String textValue = mAq.id(R.id.dialog_value).getText().toString();
			// An empty field closes with no result set, so the caller receives RESULT_CANCELED.
			if(textValue.equals("")){
				finish();
			}else{
			// Text that is not a number, or is out of int range, is rejected and the dialog
			// stays open.
			int value;
			try {
				value = Integer.valueOf(textValue);
			} catch (NumberFormatException e) {
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("data",value);
			setResult(RESULT_OK, intent);
			finish();
			}
		}break;
		}
	}
}
