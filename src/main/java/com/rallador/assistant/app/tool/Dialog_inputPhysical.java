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
 * Dialog-style activity that returns whatever text was typed as a String extra named "data" with
 * RESULT_OK, or closes with no result on cancel.
 */
public class Dialog_inputPhysical extends Activity {
	AQuery mAq=new AQuery(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tool_nutrianasis_analysis_dialog2);
	}
	
	//取消或确定按钮监听事件处理方法
	public void onclick(View v){
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mAq.id(R.id.dialog_value).getView().getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.dialog_cancel:{
			finish();
		}break;
		case R.id.dialog_ok:{
			// The text is not checked, so an empty field comes back as an empty string with
			// RESULT_OK.
			String textValue = mAq.id(R.id.dialog_value).getText().toString();	
			Intent intent = new Intent();
			intent.putExtra("data",textValue);
			setResult(RESULT_OK, intent);
			finish();
		}break;
		}
	}
}
