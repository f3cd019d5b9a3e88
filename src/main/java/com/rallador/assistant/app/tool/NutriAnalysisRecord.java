/*
 * Shows one saved nutrition record, passed as a JSON string in the JSONObjectStr extra. onCreate
 * parses it once, lists its nourishment rows under a styled header row, and remembers the first
 * energy row. It also fills the client header from the nested client_info string. The analysis
 * button lists the rows again. The calorie button works only when the record has a calories value,
 * and then shows that text with the remembered energies.
 */
package com.rallador.assistant.app.tool;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.rallador.assistant.R;
import com.rallador.assistant.app.personal.PersonalBaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 营养分析 查看记录
 *
 */
public class NutriAnalysisRecord extends PersonalBaseActivity {
	AQuery mAq;
	ListView mLvResult;
	/**
	 * Shared by onCreate and onclick. Its nourishment and client_info values are JSON strings that
	 * are parsed again at each use.
	 */
	JSONObject JSONData;
	/**
	 * These feed the calorie view and stay "-----" when no row name contains 能量.
	 */
	String actualenergy="-----";
	String referenceenergy="-----";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAq=new AQuery(this);
		setContentView(R.layout.activity_tool_nutrianasis_record);
		LinearLayout headViewresult=(LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.activity_tool_nutrianasis_analysis_resultitem, null);
		headViewresult.setBackgroundColor(Color.parseColor("#d2b58f"));
		// Each direct child is cast to TextView, so this item layout may contain only TextViews.
		for(int i=0;i<headViewresult.getChildCount();i++){
			TextView tv=(TextView)headViewresult.getChildAt(i);
			tv.setTextColor(getResources().getColor(R.color.white));
		}
		try {
			JSONData=new JSONObject(getIntent().getStringExtra("JSONObjectStr"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mLvResult=((ListView)findViewById(R.id.nutrianalsis_lv_list));
		// The header is added before the first setAdapter call, the order older ListView versions
		// require. Adapters set later keep it.
		mLvResult.addHeaderView(headViewresult);
		JSONArray jarray;
		try {
			jarray = new JSONArray(JSONData.optString("nourishment"));
			 for (int i = 0; i < jarray.length(); i++) {
  			JSONObject Jbean = jarray.getJSONObject(i);
			 	// The loop breaks on the first match, so later rows with 能量 in their name are
			 	// ignored.
			 	if(Jbean.optString("name").contains("能量")){
			 		actualenergy=Jbean.optString("actualValue");
			 		referenceenergy=Jbean.optString("referencesValue");
			 		break;
			 	}
			 }
			setNutriOPTResult(jarray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			initHeadView(new JSONObject(JSONData.optString("client_info")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onclick(View v){
		switch (v.getId()) {
		case R.id.headview_back://左返回
			finish();
			break;
		case R.id.nutrianalsis_bt_analsis://营养分析按钮  显示营养分析结果列表
			mAq.id(R.id.nutrianalsis_bt_analsis).backgroundColor(getResources().getColor(R.color.main_bg));
			mAq.id(R.id.nutrianalsis_bt_analsis).textColor(getResources().getColor(R.color.white));
			mAq.id(R.id.nutrianalsis_bt_consume).textColor(getResources().getColor(R.color.gray_3));
			mAq.id(R.id.nutrianalsis_bt_consume).backgroundColor(Color.parseColor("#fafaf9"));
			try {
				// A new adapter is built from the stored string, which brings the list back after
				// the calorie view.
				setNutriOPTResult(new JSONArray(JSONData.optString("nourishment")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mAq.id(R.id.kll_lay).visibility(View.GONE);
			break;
		case R.id.nutrianalsis_bt_consume://营养计算按钮  显示热量计算结果
			// optString gives an empty string for a missing key, so a record without calories
			// leaves the button state and the screen unchanged.
			if(!JSONData.optString("calories").equals("")){
				mAq.id(R.id.nutrianalsis_bt_consume).backgroundColor(getResources().getColor(R.color.main_bg));
				mAq.id(R.id.nutrianalsis_bt_analsis).backgroundColor(Color.parseColor("#fafaf9"));
				mAq.id(R.id.nutrianalsis_bt_consume).textColor(getResources().getColor(R.color.white));
				mAq.id(R.id.nutrianalsis_bt_analsis).textColor(getResources().getColor(R.color.gray_3));
				mAq.id(R.id.kll_lay).visibility(View.VISIBLE);
				try {
					setKLLResult(JSONData.getString("calories"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			break;
		}
		
	}
	////**更新头部布局 入参:记录中的客户信息***///
	private void initHeadView(JSONObject JSONData){
		if(JSONData!=null){
			mAq.id(R.id.nutrianalsis_edt_gravidastatue).text(JSONData.optString("gravidastatue"));
			// optInt accepts numbers and numeric strings and drops any fraction, so "165.5" shows
			// as 165. A missing or non-numeric value shows as 0.
			mAq.id(R.id.nutrianalsis_edt_height).text(new StringBuilder().append(JSONData.optInt("height")).toString());
			mAq.id(R.id.nutrianalsis_edt_weight).text(new StringBuilder().append(JSONData.optInt("weight")).toString());
			mAq.id(R.id.nutrianalsis_edt_age).text(new StringBuilder().append(JSONData.optString("age")).toString());
			// Gender "0" means female; every other value, including a missing one, shows male.
			if(JSONData.optString("client_gender").equals("0")){
				mAq.id(R.id.nutrianalsis_img_avator).image(R.drawable.customer_girl);
				mAq.id(R.id.nutrianalsis_edt_sex).text("女");
			}else{
				mAq.id(R.id.nutrianalsis_img_avator).image(R.drawable.customer_boy);
				mAq.id(R.id.nutrianalsis_edt_sex).text("男");
			}
			mAq.id(R.id.nutrianalsis_edt_energy).text(JSONData.optString("activeValue"));
			mAq.id(R.id.nutrianalsis_img_name).text(JSONData.optString("client_name"));
		}
	}
	private void setNutriOPTResult(final JSONArray NutriOPT){
		if(NutriOPT!=null){
			BaseAdapter listAdp=new BaseAdapter() {
				@Override
				public long getItemId(int position) {
					// Item ids are not used here, so every row returns 0.
					return 0;
				}
				@Override
				public JSONObject getItem(int position) {
					JSONObject job=null;
					try {
						// getItem returns null when the element at this position is not a JSON
						// object.
						job=NutriOPT.getJSONObject(position);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return job;
				}
				@Override
				public int getCount() {
					return NutriOPT.length();
				}
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					if(convertView==null){
						// Recycled rows are reused as they are; all four texts are overwritten
						// below, so no old value remains.
						convertView=LayoutInflater.from(getActivity()).inflate(R.layout.activity_tool_nutrianasis_analysis_resultitem, null);
					}
					////**赋值**//////
					JSONObject Jbean=getItem(position);
					AQuery aq=new AQuery(convertView);
					aq.id(R.id.txt_title).text(Jbean.optString("name"));
					aq.id(R.id.txt_actualValue).text(Jbean.optString("actualValue"));
					aq.id(R.id.txt_referencesValue).text(Jbean.optString("referencesValue"));
					aq.id(R.id.txt_ratio).text(Jbean.optString("ratio"));
					return convertView;
				}
			};
			mLvResult.setAdapter(listAdp);
		}
	}
	//显示热量计算结果 及实际能量、参考能量
	private void setKLLResult(String calories){
		mAq.id(R.id.result_total).text(calories);
		// Example: an actual energy of "1800" shows as "1800kcal", and with no energy row the text
		// is "-----kcal".
		mAq.id(R.id.result_total1).text(new StringBuilder().append(actualenergy).append("kcal").toString());
		mAq.id(R.id.result_total2).text(new StringBuilder().append(referenceenergy).append("kcal").toString());
	}
}
