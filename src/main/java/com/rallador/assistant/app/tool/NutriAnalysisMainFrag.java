/*
 * Hosts the nutrition screen: a header that shows the chosen client, and two tabs that swap an
 * analysis fragment and a calorie fragment in one container. Both fragments are created in
 * onCreate. Users without a stored user id are sent to login and this activity finishes. Otherwise
 * the header is filled from the client passed in the intent, and network data is fetched. Picking
 * a client returns through request 101, which refreshes the header and forces the analysis tab.
 * addRecord posts both fragments' results with the header fields; for a client with id 0 it first
 * opens a customer picker, whose result sets the id and calls addRecord again.
 */
package com.rallador.assistant.app.tool;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.bean.CustomerInfoDetial;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.login.LoginActivity;
import com.rallador.assistant.app.util.ProgressBarDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 营养分析 主界面
 *
 */
public class NutriAnalysisMainFrag extends FragmentActivity {
	/**
	 * Every header, button and tab-colour lookup in this class goes through this AQuery by view
	 * id.
	 */
	AQuery mAq;
	/**
	 * Request code for the customer picker that addRecord opens; its result sets the client id and
	 * runs addRecord again. It is kept apart from the literal 101 used for the client-selection
	 * screen.
	 */
	private final int ADD_NUTRIRECORED_CODE=100;
	/**
	 * addRecord, getEnergy and onActivityResult always cast this to NutriAnalysis_AnalysisFg, so
	 * it must hold that type, including after a restore replaces it.
	 */
	Fragment analysis;
	Fragment consume;
	/**
	 * Null until the launching intent or the selection screen supplies a client; addRecord refuses
	 * to post while it is null.
	 */
	CustomerInfoDetial currentbean=null;//用户信息
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAq=new AQuery(this);//initAq
		setContentView(R.layout.activity_tool_nutrianasis_main);//innitview
		//initdata
		analysis=new NutriAnalysis_AnalysisFg(this);
		consume=new NutriAnalysis_consumeFg();
		//init默认显示 营养分析界面
		FragmentManager fragmentManager =getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// The analysis fragment is added before the login check, so it is committed even when the
		// activity finishes straight away. A restored fragment is reused instead of adding another.
		if(savedInstanceState==null){
			fragmentTransaction.add(R.id.nutrianalsis_lay_fragcontent, analysis);
			fragmentTransaction.commit();
		}else{
			// Only the fragment that sits in the container is recovered; the other tab keeps the
			// fresh instance made above.
			Fragment restored=fragmentManager.findFragmentById(R.id.nutrianalsis_lay_fragcontent);
			if(restored instanceof NutriAnalysis_AnalysisFg){
				analysis=restored;
			}else if(restored instanceof NutriAnalysis_consumeFg){
				consume=restored;
			}
		}
		// A stored user id of 0 counts as not logged in, so the login screen opens and no header
		// or network setup runs here.
		if(AppConfig.getUserIdFromSharedPreferences(this)==0){//未登录
			//调转登录界面
			 Intent intent=new Intent(this,LoginActivity.class);
			 startActivity(intent);
			 finish();
		}else{
			//已登录 initdata
			currentbean=(CustomerInfoDetial)getIntent().getSerializableExtra("CustomerInfoDetial");
			// Without a client extra the header keeps its layout defaults; energy and pregnancy
			// status start empty.
			if(currentbean!=null)
			initHeadView(currentbean,"","");
			//获取服务器端数据
			NutriAnalysisGetDatas.saveNetData(this);
		}
	}
	//切换Tab页面 显示指定Fragment
	private void ChangeTab(Fragment fragment){
		FragmentManager fragmentManager =getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(android.R.anim.fade_in,android.R.anim.fade_out);
		fragmentTransaction.replace(R.id.nutrianalsis_lay_fragcontent,fragment);
		// commitAllowingStateLoss lets the swap go through even after state has been saved, for
		// example when it is reached from onActivityResult, where a plain commit can throw
		// IllegalStateException.
		fragmentTransaction.commitAllowingStateLoss();
	}
	//按钮监听
	public void onclick(View v){
		switch (v.getId()) {
		case R.id.headview_back://左返回
			finish();
			break;
		case R.id.headview_addrecode:
			addRecord();
			break;
		case R.id.headinfo_lay://选择人员---》》跳转选择人员界面
			Intent intent=new Intent();
			// The client and the two header texts are passed only when a client exists, so the
			// selection screen can prefill them.
			if(currentbean!=null){
				intent.putExtra("CustomerInfoDetial",currentbean);
				intent.putExtra("gravidastatue", mAq.id(R.id.nutrianalsis_edt_gravidastatue).getText().toString());
				intent.putExtra("energy", mAq.id(R.id.nutrianalsis_edt_energy).getText().toString());
			}
			intent.setClass(this,NutriAnalysisSelectPeopleAct.class);
			startActivityForResult(intent, 101);
			break;
		case R.id.nutrianalsis_bt_analsis://营养分析按钮  显示营养分析Fragment
			// The chosen tab button gets the main background and white text, and the other gets a
			// light background and grey text.
			mAq.id(R.id.nutrianalsis_bt_analsis).backgroundColor(getResources().getColor(R.color.main_bg));
			mAq.id(R.id.nutrianalsis_bt_analsis).textColor(getResources().getColor(R.color.white));
			mAq.id(R.id.nutrianalsis_bt_consume).textColor(getResources().getColor(R.color.gray_3));
			mAq.id(R.id.nutrianalsis_bt_consume).backgroundColor(Color.parseColor("#fafaf9"));
			ChangeTab(analysis);
			break;
		case R.id.nutrianalsis_bt_consume://营养计算按钮  显示营养计算Fragment
			mAq.id(R.id.nutrianalsis_bt_consume).backgroundColor(getResources().getColor(R.color.main_bg));
			mAq.id(R.id.nutrianalsis_bt_analsis).backgroundColor(Color.parseColor("#fafaf9"));
			mAq.id(R.id.nutrianalsis_bt_consume).textColor(getResources().getColor(R.color.white));
			mAq.id(R.id.nutrianalsis_bt_analsis).textColor(getResources().getColor(R.color.gray_3));
			ChangeTab(consume);
			break;
		}

	}

	/**
	 * 添加计算记录
	 * 1.当前客户信息及计算结果---》》被选客户编号
	 * 2.调用接口 提交到服务器
	 */
	public void addRecord(){
		List<NutriAnalysis_AnalysisFg.ResultBean> NutrisReslut=((NutriAnalysis_AnalysisFg)analysis).getResult();
		String ComsumeReslut="";
		if(consume!=null){
			ComsumeReslut=((NutriAnalysis_consumeFg)consume).getResult();
		}
		// Posting needs a client and at least one result: an analysis row or a non-empty calorie
		// string is enough. A client with id 0 falls through to the picker branch instead of
		// posting.
		if(currentbean==null||(NutrisReslut.size()==0&&ComsumeReslut.equals(""))){//无计算结果
			Toast.makeText(this, "无计算结果!", Toast.LENGTH_SHORT).show();
		}else if(currentbean.getId()!=0){//已选择客户
		
		//调用接口 写入网络 
				JSONArray  jsonArr=new JSONArray();
				int i=0;
				JSONObject jObj=null;
				// Null ratio or reference values are sent as empty strings. If a put throws, that
				// row is dropped and i is not advanced, so the array indices stay contiguous.
				for(NutriAnalysis_AnalysisFg.ResultBean bean : NutrisReslut){
					jObj=new JSONObject();
					try {
						jObj.put("ratio", bean.getRatio()==null?"":bean.getRatio());
						jObj.put("name", bean.getName());
						jObj.put("actualValue", bean.getActualValue());
						jObj.put("referencesValue", bean.getReferencesValue()==null?"":bean.getReferencesValue());
						jsonArr.put(i++, jObj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Client details come from currentbean, but pregnancy status and activity energy
				// are read from the header text, so whatever those views show right now is what
				// gets sent.
				JSONObject UserInfo=new JSONObject();
				try {
					UserInfo.put("client_name", currentbean.getClient_name());
					UserInfo.put("client_gender",currentbean.getClient_gender());
					UserInfo.put("age", currentbean.getAge());
					UserInfo.put("height", currentbean.getHeight());
					UserInfo.put("weight",currentbean.getWeight());
					UserInfo.put("gravidastatue",mAq.id(R.id.nutrianalsis_edt_gravidastatue).getText().toString());
					UserInfo.put("activeValue", mAq.id(R.id.nutrianalsis_edt_energy).getText().toString());

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				// The progress dialog is stopped first thing in the callback, whether the request
				// succeeded or failed.
				ProgressBarDialog.start(this);
				Map<String,Object> params=new HashMap<String, Object>();
				params.put("user_id",AppConfig.getUserIdFromSharedPreferences(this));
				params.put("client_id", currentbean.getId());
				params.put("client_info",UserInfo.toString());
				params.put("nourishment", jsonArr.toString());
				// The calorie fragment's result string is sent unchanged, and it may be empty.
				params.put("calories",ComsumeReslut);
				// AQuery posts the params map and parses the reply as a JSONObject before calling
				// back.
				mAq.ajax(ConstantsNetwork.getURL("api/knowledge/nutritional_results"),params, JSONObject.class, new AjaxCallback<JSONObject>(){
		
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {

						ProgressBarDialog.stop();
						Log.e("=====addNutriAnalysisRecord========", String.valueOf(object));
						try {
							// Only stacode 1000 gives success feedback. If the request fails, object
							// is null and a failure message shows.
							if(object==null){
								Toast.makeText(NutriAnalysisMainFrag.this, "添加记录失败", Toast.LENGTH_SHORT).show();
								return;
							}
							// Any other stacode ends with no message. A reply without stacode
							// throws JSONException, which is only logged.
							if(object.getInt("stacode")==1000){
								Toast.makeText(NutriAnalysisMainFrag.this, "添加记录成功", Toast.LENGTH_SHORT).show();

							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				});
			
			
		}else{
			//****未选择用户****//
			Intent intentselect=new Intent();
			intentselect.setClass(this,CustomerListActivity.class);
			intentselect.putExtra("isSelectCostomer", true);

			startActivityForResult(intentselect, ADD_NUTRIRECORED_CODE);
		}
	}
	//返回
	@Override
	protected  void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK){
			if(requestCode==101){
				CustomerInfoDetial bean=(CustomerInfoDetial)data.getSerializableExtra("CustomerInfoDetial");
				String energy=data.getStringExtra("energy");
				String gravidastatue=data.getStringExtra("gravidastatue");
				// A returned client without a name takes the previous client's name and id.
				// Example: the current client is A with id 7 and the returned bean has an empty
				// name, so the new bean becomes A with id 7.
				if((bean.getClient_name()==null||bean.getClient_name().equals(""))&&currentbean!=null){
					bean.setClient_name(currentbean.getClient_name());
					bean.setId(currentbean.getId());
				}
				currentbean=bean;

				initHeadView(bean,energy,gravidastatue);
				//刷新营养分析结果
				mAq.id(R.id.nutrianalsis_bt_analsis).backgroundColor(getResources().getColor(R.color.main_bg));
				mAq.id(R.id.nutrianalsis_bt_analsis).textColor(getResources().getColor(R.color.white));
				mAq.id(R.id.nutrianalsis_bt_consume).textColor(getResources().getColor(R.color.gray_3));
				mAq.id(R.id.nutrianalsis_bt_consume).backgroundColor(Color.parseColor("#fafaf9"));
				// Inside, the container gets the analysis fragment, which is told to show its
				// results, while the calorie fragment hides its own.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						ChangeTab(analysis);//营养分析 显示结果
						((NutriAnalysis_AnalysisFg)analysis).showResult();
						((NutriAnalysis_consumeFg)consume).dimissResult();
					}
				});

			}

			else if(requestCode==ADD_NUTRIRECORED_CODE){//已选择客户 重新添加记录
				// Only the picked customer's id is copied into the current client. Calling
				// addRecord again then posts, provided that id is non-zero.
				CustomerInfoDetial bean=(CustomerInfoDetial)data.getSerializableExtra("InfoBean");
				currentbean.setId(bean.getId());
				addRecord();
			}
		}



		// super runs for every request and result code, after the handling above.
		super.onActivityResult(requestCode, resultCode, data);
	}
	////**更新头部布局 入参:客户信息、活动能量、孕期状态***///
	private void initHeadView(CustomerInfoDetial bean,String energy,String gravidastatue){
		mAq.id(R.id.nutrianalsis_edt_gravidastatue).text(gravidastatue);
		// A height or weight that is null or "0" is shown blank rather than as 0.
		mAq.id(R.id.nutrianalsis_edt_height).text((bean.getHeight()!=null&&!bean.getHeight().equals("0"))?bean.getHeight():"");
		mAq.id(R.id.nutrianalsis_edt_weight).text((bean.getWeight()!=null&&!bean.getWeight().equals("0"))?bean.getWeight():"");
		mAq.id(R.id.nutrianalsis_edt_age).text(bean.getAge());
		// Gender "0" selects the female avatar and label; any other value selects male.
		if(bean.getClient_gender().equals("0")){
			mAq.id(R.id.nutrianalsis_img_avator).image(R.drawable.customer_girl);
			mAq.id(R.id.nutrianalsis_edt_sex).text("女");
		}else{
			mAq.id(R.id.nutrianalsis_img_avator).image(R.drawable.customer_boy);
			mAq.id(R.id.nutrianalsis_edt_sex).text("男");
		}
		mAq.id(R.id.nutrianalsis_edt_energy).text(energy);
		mAq.id(R.id.nutrianalsis_img_name).text(bean.getClient_name());
	}
	//获取当前年龄 adfa(30)的情况 保留括号前的部分 解析失败返回10
	public float getAge(){
		// With no client this returns 0, unlike the 10 returned for unparsable text. Example:
		// "28(30)" is cut to "28" and returns 28.0.
		if(currentbean==null){
			return 0;
		}else{
			String age=currentbean.getAge();
			if(age.contains("("))
			age=age.substring(0, age.indexOf("("));
			try{
				return Float.valueOf(age);
			}catch(Exception e){
				return 10;
			}
		}
	}
	//返回能量的actualValue、referencesValue
	public String[] getEnergy(){
		List<NutriAnalysis_AnalysisFg.ResultBean> NutrisReslut=((NutriAnalysis_AnalysisFg)analysis).getResult();
		// Both entries stay "-----" when no row name contains 能量. The loop has no break, so with
		// several matches the last one wins.
		String[] energy={"-----","-----"};
		for(NutriAnalysis_AnalysisFg.ResultBean bean : NutrisReslut){
			if(bean.getName().contains("能量")){
				energy[0]=bean.getActualValue();
				energy[1]=bean.getReferencesValue();

			}
		}
		return energy;
	}

}
