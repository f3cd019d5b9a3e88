/*
 * Base activity with a header bar. onCreate runs xUtils view injection and keeps the Application
 * cast to AppContext. setContentView looks up the header's title and right-hand text views each
 * time a layout is set, so the header helpers work only after a layout containing those ids has
 * been set. back has the View-parameter shape of an XML onClick handler, and getActivity returns
 * this activity.
 */
package com.rallador.assistant.app.personal;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppContext;
import com.lidroid.xutils.ViewUtils;

public class PersonalBaseActivity extends Activity {

	public TextView mTxtTitle;
	public TextView mTxtConfirm;
	public AppContext mAppContext ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		
		mAppContext = (AppContext) getActivity().getApplication();
		
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		
		mTxtTitle=(TextView) findViewById(R.id.headview_title);
		mTxtConfirm = (TextView) findViewById(R.id.headview_bind);
	}
	public void setHeadViewTitle(String title){
		mTxtTitle.setText(title);
	}
	

	
	public void back(View v){
		this.finish();
	}
	
	public void hideRightTextView(){
		mTxtConfirm.setVisibility(View.GONE);
	}
	
	public void setRightText(String content){
		mTxtConfirm.setText(content);
	}
	
	public void setRightText(String content,View.OnClickListener mListener){
		mTxtConfirm.setText(content);
		mTxtConfirm.setOnClickListener(mListener);
	}
	
	public Activity getActivity() {
		return this;
	}
}
