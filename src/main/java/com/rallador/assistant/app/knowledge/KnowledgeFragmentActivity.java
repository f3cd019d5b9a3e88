/*
 * Hosts a single knowledge fragment chosen by the "flag" intent extra and sets the header title to
 * match. A missing or unrecognised flag falls back to -1, so no fragment is added and the title is
 * left unchanged.
 */
package com.rallador.assistant.app.knowledge;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.constants.ConstantsInt;

/**
 * 跳转知识库碎片
 * <p>
 * 接收跳转的类别int值<br>
 * 1:跳转国博士法则碎片<br>
 * 2:跳转雷锋公约碎片<br>
 * 3:跳转诊所碎片<br>
 */
public class KnowledgeFragmentActivity extends FragmentActivity {
	/** 控件-标题*/
	private TextView tvTitle;

	/** 标识 <br>1:跳转国博士法则碎片<br>2:跳转雷锋公约碎片<br>3:跳转诊所碎片<br>*/
	private int flag = -1;
	
	private Fragment currentFragment;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_knowledge_fragment);
		flag = getIntent().getIntExtra("flag", -1); 
		
		findViewById(R.id.headview_more).setVisibility(View.GONE); // 隐藏头部的More
		tvTitle = (TextView)findViewById(R.id.headview_title); // 标题
		
		if(flag == ConstantsInt.JUMP_TO_STANDARD_LIB){
			currentFragment = new SonCriterionFragment();
			tvTitle.setText(getResources().getString(R.string.standard_lib));
		}else if(flag == ConstantsInt.JUMP_TO_RANKING_LIST){
			currentFragment = new SonLeiFengNoticeFragment();
			tvTitle.setText(getResources().getString(R.string.ranking_list));
		}else if(flag == ConstantsInt.JUMP_TO_KNOWLEDGE_LIB){
			currentFragment = new SonLookUpFragment();
			tvTitle.setText(getResources().getString(R.string.knowledge_lib));
		}
		
		// When the activity is recreated, bundle is non-null and the fragment manager restores the
		// fragment added earlier. Adding it again would stack a second copy in fl_content.
		if(currentFragment != null && bundle == null){
			getSupportFragmentManager().beginTransaction().add(R.id.fl_content, currentFragment).commit();
		}
	}
	
	/**
	 *  复用键—返回
	 */
	public void back(View v) {
		// Its public signature taking a View is the form that a layout's onClick attribute can
		// call.
		finish();
	}

}
