/*
 * A tools tab that opens the app's tool screens. Three image buttons share one Listener, which
 * starts the nutrition analysis, BMI or customer list screen and records a statistics event named
 * after it. The header search and the two library entries are bound through xUtils @OnClick
 * methods. Each resume also pushes customer info to the server.
 */
package com.rallador.assistant.app.tool;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.constants.ConstantsInt;
import com.rallador.assistant.app.fragment.base.BaseFragment;
import com.rallador.assistant.app.knowledge.KnowledgeFragmentActivity;
import com.rallador.assistant.app.knowledge.KnowledgeSearchTranslucentActivity;
import com.rallador.umeng.UmengAbout;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ToolFragment extends BaseFragment {

	@ViewInject(R.id.tool_nutri_analyze)
	private ImageView mImgNutri;

	@ViewInject(R.id.tool_bmi)
	private ImageView mImgBmi;

	@ViewInject(R.id.tool_customer)
	private ImageView mImgCustomer;

	@OnClick(R.id.head_right)
	public void search(View v) {
		startActivity(new Intent(getActivity(), KnowledgeSearchTranslucentActivity.class));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflateView(inflater, container, savedInstanceState,
				R.layout.tool_layout);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// On a reload the listeners are already attached, so they are set only on first creation.
		if (!isLoaded()) {
			initListener();
		}
	}

	private void initListener() {
		Listener listener = new Listener();
		mImgNutri.setOnClickListener(listener);
		mImgBmi.setOnClickListener(listener);
		mImgCustomer.setOnClickListener(listener);
	}

	@Override
	public void onResume() {
		// The upload runs before super.onResume, on every return to this tab.
		uploadCustomerInfoData2Server();
		super.onResume();
	}

	private void uploadCustomerInfoData2Server() {
		CustomerSaveInfo.saveNewInfo2Servier(getActivity(), false);
		CustomerSaveInfo.updateServerData(getActivity());
	}

	@OnClick(R.id.home_knowledge)
	public void knowledgeBtnClick(View v) {
		// KnowledgeFragmentActivity chooses its content from the "flag" extra: the knowledge library
		// here, the standard library in standardLibsButtonClick.
		startActivity(new Intent(getActivity(), KnowledgeFragmentActivity.class)
			.putExtra("flag", ConstantsInt.JUMP_TO_KNOWLEDGE_LIB));
	}
	
	@OnClick(R.id.home_standard)
	public void standardLibsButtonClick(View v){
		startActivity(new Intent(getActivity(), KnowledgeFragmentActivity.class)
		.putExtra("flag", ConstantsInt.JUMP_TO_STANDARD_LIB));
	}

	class Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Views are matched by identity against the injected fields; any other view does
			// nothing.
			if (v == mImgNutri) {
				intent.setClass(getActivity(), NutriAnalysisMainFrag.class);
				startActivity(intent);
				UmengAbout.statistics(getActivity(), "nutriAnalysis");
			} else if (v == mImgBmi) {
				intent.setClass(getActivity(), BmpActiivty.class);
				startActivity(intent);
				UmengAbout.statistics(getActivity(), "bmi");
			} else if (v == mImgCustomer) {
				intent.setClass(getActivity(), CustomerListActivity.class);
				startActivity(intent);
				UmengAbout.statistics(getActivity(), "myCustomer");
			}
		}
	}

}
