/*
 * Shows a customer's saved dietary nutrition analysis records from the server, opens one record on
 * tap and deletes one after confirmation on long press. initData sends the user id and the
 * customer id from the launching intent to the list endpoint, then passes the returned JSON array
 * to setAdapter, which shows each entry's creation date. A tapped row's raw JSON text goes to
 * NutriAnalysisRecord as an intent extra. A successful delete, or any return from the analysis
 * entry screen started with request code 100, runs initData again so the list matches the server.
 */
package com.rallador.assistant.app.tool;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.bean.CustomerInfoDetial;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.personal.PersonalBaseActivity;
import com.rallador.assistant.app.util.DisplayUtil;
import com.rallador.assistant.app.util.ProgressBarDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NutriAnalysisRecordList extends PersonalBaseActivity {

	AQuery mAq;
	ListView mLvResult;
	
	/**
	 * Read from the "CustomerInfoDetial" extra; initData dereferences it for client_id, so the
	 * activity must be launched with that extra.
	 */
	CustomerInfoDetial bean;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		mAq = new AQuery(this);
		setContentView(R.layout.activity_tool_nutrianasis_recordlist);
		setHeadViewTitle("膳食营养分析记录");
		hideRightTextView();
		
		bean = (CustomerInfoDetial)getIntent().getSerializableExtra("CustomerInfoDetial");
		
		// The request is asynchronous, so mLvResult, which setAdapter needs, is assigned on the
		// next line before the response is handled.
		initData();
		mLvResult = (ListView) findViewById(R.id.bmirecord_lv_list);
		mLvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// getItem returns the whole record as JSON text, so the detail screen gets every
				// field, not just the date shown in the row.
				String JobStr = mLvResult.getAdapter().getItem(position)
						.toString();
				
	            Intent intent = new Intent();
	            intent.putExtra("JSONObjectStr", JobStr);
	            intent.setClass(getActivity(), NutriAnalysisRecord.class);
	            startActivity(intent);

			}
		});

		mLvResult.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("删除记录");
				builder.setMessage("确定删除该条记录？");
				
				// If the row can't be parsed or has no "id", recordId stays empty and the delete
				// request is still sent with that empty id.
				String recordId = "";
				try {
					JSONObject jj = new JSONObject(mLvResult.getAdapter().getItem(position)
							.toString());
					recordId = jj.getString("id");
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				
				// Copied into a final local so the dialog's anonymous listener can capture it.
				final String recoredid = recordId;
				
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ProgressBarDialog.start(getActivity());
						
						Map<String,Object> params = new HashMap<String,Object>();
						params.put("user_id", AppConfig.getUserIdFromSharedPreferences(getActivity()));
						params.put("id", recoredid);
				
						//delete 
						mAq.ajax(ConstantsNetwork.getURL("api/knowledge/del_nutritional_log"), params, JSONObject.class, new AjaxCallback<JSONObject>(){

							@Override
							public void callback(String url, JSONObject object,
									AjaxStatus status) {
								Log.e("=====BMI_DELETE========", String.valueOf(object));
								ProgressBarDialog.stop();
								try {
									// A stacode of 1000 means success and reloads the list. A null
									// response or any other code only shows the failure toast, and
									// the row stays.
									if(object == null || object.getInt("stacode") != 1000){
										Toast.makeText(getActivity(), "网络请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
									}else{
										initData();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							
						});
						
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.show();

				return true;
			}
		});
	}

	public void onClick(View v) {
		if (v.getId() == R.id.bmi_bt_2nutrianasis) {

			Intent intent = new Intent();
			intent.putExtra("CustomerInfoDetial", bean);
			intent.setClass(getActivity(), NutriAnalysisMainFrag.class);
			// Request code 100 is the value onActivityResult checks before reloading.
			startActivityForResult(intent, 100);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, so backing out of the entry screen without saving also
		// reloads the list.
		if(requestCode == 100){
			initData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initData() {

		ProgressBarDialog.start(getActivity());	
		
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("user_id", AppConfig.getUserIdFromSharedPreferences(this));
		params.put("client_id", bean.getId());
		// Asks for up to 100000 records on one page, so the list does no paging.
		params.put("per_page", 100000);
		
		mAq.ajax(ConstantsNetwork.getURL("api/knowledge/get_nutritional_list"), params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				ProgressBarDialog.stop();
				Log.e("=====getNutriAnalysisRecord========", String.valueOf(object));

				try {
					// A null object means the request itself failed. A non-1000 stacode falls
					// through silently, leaving the previous rows and the dialog_bg view as they
					// were.
					if (object == null) {
						Toast.makeText(getActivity(), "网络请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
					} else if (object.getInt("stacode") == 1000) {
						JSONArray jArrays = object.getJSONArray("data");

						mAq.id(R.id.dialog_bg).visibility(View.GONE);
						setAdapter(jArrays);
						
						// The adapter is still replaced for an empty array, which clears old rows
						// before the toast appears.
						if(jArrays.length() == 0){
							Toast.makeText(getActivity(), "暂无添加记录", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
		
	}

	/**
	 * The adapter reads NutriOPT directly, so each reload swaps in a new adapter rather than
	 * changing the data of the old one.
	 */
	private void setAdapter(final JSONArray NutriOPT) {
		
		BaseAdapter adp = new BaseAdapter(){

			@Override
			public int getCount() {
				return NutriOPT.length();
			}

			@Override
			public String getItem(int position) {
				String jobstr = null;
				try {
					// Returns null if the element can't be read as a string.
					jobstr = NutriOPT.getString(position);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return jobstr;
			}

			@Override
			public long getItemId(int position) {
				// Every row has id 0, so the listeners rely on position instead.
				return 0;
			}

			@SuppressLint("ResourceAsColor")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled rows keep their padding and style, and only their text is set again
				// below.
				if(convertView==null){
					TextView mTv = new TextView(getActivity());
					// One dp is converted to pixels first and then multiplied by 15, so any
					// rounding in that conversion is also scaled by 15.
					int padingPx = DisplayUtil.dip2px(getActivity(), 1.0F) * 15;
					mTv.setPadding(padingPx, padingPx, padingPx, padingPx);


					mTv.setTextSize(16);
					mTv.setTextColor(getResources().getColor(R.color.gray_1));
					convertView = mTv;
				}
				
				try {
					JSONObject job = new JSONObject(getItem(position));
					((TextView)convertView).setText(job.getString("date_create_time"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				return convertView;
			}

		};
		
		mLvResult.setAdapter(adp);
	}
}
