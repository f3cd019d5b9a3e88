/*
 * Base activity whose onCreate calls initData and then setView, both empty hooks for subclasses to
 * override; it holds public title-bar view fields that subclasses assign.
 */
package com.rallador.assistant.app.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MyBaseActivity extends Activity {
	public LinearLayout ll_back;
	public LinearLayout ll_right;
	public TextView tv_title;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		setView();
	}

	public void initData() {

	}

	public void setView() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
