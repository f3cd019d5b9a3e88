/*
 * Knowledge tab screen that turns each tapped image or button into an activity launch. The exam
 * list, video list, video compilation and enrollment list entries are gated on the user id stored
 * in shared preferences: an id of 0 shows a "please log in" toast instead. The knowledge, standard
 * and ranking entries all open KnowledgeFragmentActivity and differ only in the "flag" extra.
 * onCreateView reads the user record from the local database before inflating the layout, and each
 * onResume pushes customer information to the server through CustomerSaveInfo.
 */
package com.rallador.assistant.app.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.bean.User;
import com.rallador.assistant.app.constants.ConstantsInt;
import com.rallador.assistant.app.examination.ExamListActivity;
import com.rallador.assistant.app.fragment.base.BaseFragment;
import com.rallador.assistant.app.pay.EnrollmentListActivity;
import com.rallador.assistant.app.tool.CustomerSaveInfo;
import com.rallador.assistant.app.util.DbHelper;
import com.rallador.assistant.app.util.UIHelper;
import com.rallador.assistant.app.video.ExpandCourseActivity;
import com.rallador.assistant.app.video.VideoListActivity;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class New_KnowledgeFragment extends BaseFragment {

	/**
	 * xUtils ViewInject binds each of these fields to the view with the given layout id; click
	 * handling goes through the OnClick methods below, not through these fields.
	 */
	@ViewInject(R.id.iv_online_study)
	private ImageView ivVideo;
	@ViewInject(R.id.iv_video_expand_course)
	private ImageView ivExpandcourseVideo;
	@ViewInject(R.id.iv_know_examination)
	private ImageView mImgknowexamination;
	@ViewInject(R.id.iv_know_base)
	private ImageView mImgknowbase;
	@ViewInject(R.id.iv_know_standard_library)
	private ImageView mImgstandarlibrary;

	User user = null;
	/**
	 * A stored user id of 0 is the not-logged-in case for every gated entry in this class; any
	 * non-zero id passes.
	 */
	@OnClick(R.id.knowledge_examination_btn)			//考试
	public void examinationButtonClick(View v){
		if(AppConfig.getUserIdFromSharedPreferences(getActivity())==0){
			UIHelper.toastMessage(getActivity(), "请先登录");
		}else{
			//通行证登录成功
			startActivity(new Intent(getActivity(), ExamListActivity.class));
		}
	}
	@OnClick(R.id.iv_know_base)				//知识库
	public void knowledgeBtnClick(View v){
		// The three KnowledgeFragmentActivity launches differ only in the ConstantsInt value put
		// under "flag", so adding another library entry means adding a constant and a handler like
		// this one.
		startActivity(new Intent(getActivity(), KnowledgeFragmentActivity.class).putExtra("flag", ConstantsInt.JUMP_TO_KNOWLEDGE_LIB));
	}
	@OnClick(R.id.iv_know_standard_library)			//准则库
	public void standardLibsButtonClick(View v){
		startActivity(new Intent(getActivity(), KnowledgeFragmentActivity.class).putExtra("flag", ConstantsInt.JUMP_TO_STANDARD_LIB));
	}
	@OnClick(R.id.iv_know_ranking_list)		//雷锋榜
	public void leifengBtnClick(View v){
		startActivity(new Intent(getActivity(), KnowledgeFragmentActivity.class).putExtra("flag", ConstantsInt.JUMP_TO_RANKING_LIST));
	}
	/**
	 * Despite its method name, this handler opens VideoListActivity, gated on login the same way
	 * as the exam entry.
	 */
	@OnClick(R.id.iv_online_study)			//视频点播
	public void rankingListBtnClick(View v){
		if(AppConfig.getUserIdFromSharedPreferences(getActivity())==0){
			UIHelper.toastMessage(getActivity(), "请先登录");
		}else{//通行证登录成功
			startActivity(new Intent(getActivity(), VideoListActivity.class));
		}
	}
	@OnClick(R.id.iv_video_expand_course)		//视频汇编
	public void expandcoursevideoBtnClck(View v){
		if(AppConfig.getUserIdFromSharedPreferences(getActivity()) == 0){
			UIHelper.toastMessage(getActivity(), "请先登录");
		}else{//通行证登录成功
			startActivity(new Intent(getActivity(), ExpandCourseActivity.class));
		}
	}
	
	/**
	 * Enrollment list entry, gated on a non-zero stored user id like the others.
	 */
	@OnClick(R.id.iv_sign_class)
	public void signuppaymentBtnClck(View v){
		if(AppConfig.getUserIdFromSharedPreferences(getActivity())== 0){
			UIHelper.toastMessage(getActivity(), "请先登录");
		}else{
			//通行证登录成功
			startActivity(new Intent(getActivity(), EnrollmentListActivity.class));
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// A database failure is only logged: user stays null and the view is still inflated, so
		// nothing later may assume user is set.
		try {
			user = DbHelper.getUserInfo(mAppContext.mDbUtils);
		} catch (DbException e) {
			e.printStackTrace();
		}

		return inflateView(inflater, container, savedInstanceState, R.layout.new_knowledgefragment_layout);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (isLoaded()) {	
			
		}
	}
	
	@Override
	public void onResume() {
		
		// Runs on every resume, including returns from the launched activities, and before
		// super.onResume.
		uploadCustomerInfoData2Server();
		
		super.onResume();
	}
	
	private void uploadCustomerInfoData2Server(){
		// Saves the customer's basic information to the server; the meaning of the false flag
		// lives in CustomerSaveInfo.
		CustomerSaveInfo.saveNewInfo2Servier(getActivity(),false);//客户基本信息
		// Then reports the latest work, family and similar information.
		CustomerSaveInfo.updateServerData(getActivity());//上报工作、家庭等最新信息
	}
	
	
}
