/*
 * Loads and displays the details of one enrollment item and lets the user go on to buying it. The
 * id and name arrive as intent extras; initData requests api/goods/detail with a KeySortUtil key
 * over user_id and id. On stacode "1000" it maps data with Jackson into EnrolmentDetails, fills
 * the text views, loads the image and stores the price. The click handler forwards id, name and
 * that price to BuyListActivity, so it depends on the detail request having succeeded first.
 */
package com.rallador.assistant.app.pay;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.constants.ConstantsString;
import com.rallador.assistant.app.pay.bean.EnrolmentDetails;
import com.rallador.assistant.app.pay.utils.KeySortUtil;
import com.rallador.assistant.app.util.JacksonUtil;
import com.rallador.assistant.app.util.TokenOutDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报名详情
 *
 */
public class EnrollmentDetailsActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.tv_right)
	private TextView mTvright;
	@ViewInject(R.id.tv_entry_phone_number)
	private TextView mTventryphone;
	@ViewInject(R.id.iv_nutrition_level)
	private ImageView mIvnutritionlevel;
	@ViewInject(R.id.tv_entry_content_details)
	private TextView mTventrycontentdetail;
	@ViewInject(R.id.tv_entry_ours_content_details)
	private TextView mTventryoursadvantage;
	@ViewInject(R.id.rl_entry_middle_phone)
	private RelativeLayout mRlentrymiddlephone;
	@ViewInject(R.id.tv_entry_money_submit)
	private TextView mTventrymoneysubmit;
	@ViewInject(R.id.tv_entry_money1)
	private TextView mTventrymoney;
	@ViewInject(R.id.tv_entry_ours_content_request)
	private TextView mTventryourscontentrequest;
	@ViewInject(R.id.tv_entry_ours_content_qualification)
	private TextView mTventryourscontentqualification;
	@ViewInject(R.id.tv_entry_ours_content_pass)
	private TextView mTventryourscontentpass;
	@ViewInject(R.id.tv_entry_ours_content_website)
	private TextView mTventryourscontentwebsite;
	/**
	 * Filled from shared preferences in initView; String.valueOf turns whatever
	 * getUserIdFromSharedPreferences returns into the text sent as user_id.
	 */
	private String userID=null;
	
	private String Id;
	private String Name;
	/**
	 * Stays null until a detail response is applied; onClick uses it to decide whether buying is
	 * allowed.
	 */
	private String Price;
	
	private EnrolmentDetails enrolmentDetails;
	@ViewInject(R.id.tv_entry_money_submit_1)
	private TextView mtventrymoneysubmit1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entry_details);
		// Fills every @ViewInject field from the layout just set; initView dereferences mTvright
		// and mtventrymoneysubmit1, so this call has to come before it.
		ViewUtils.inject(this);
		initView();
		initData();
	}

	private void initView() {
		AQuery aQuery = new AQuery(this);
		aQuery.id(R.id.tv_title_text).text("报名详情");
		mTvright.setVisibility(View.INVISIBLE);
		userID = String.valueOf(AppConfig.getUserIdFromSharedPreferences(this));
		Intent i = getIntent();
		final Bundle extras = i.getExtras();
		Id = extras.getString("id");
		Name = extras.getString("name");
		
		// Only this view gets the click listener; mTventrymoneysubmit is injected but has no
		// handler here.
		mtventrymoneysubmit1.setOnClickListener(this);
		
		// Id "1" selects the background2 drawable for the phone row; every other id, including
		// null, selects background3.
		if ("1".equals(Id)) {
			mRlentrymiddlephone.setBackgroundResource(R.drawable.icon_entry_phone_background2); 
		}else{
			mRlentrymiddlephone.setBackgroundResource(R.drawable.icon_entry_phone_background3); 
		}
		
		Log.e("ID", "Id-------------"+Id);
	}
	
	private void initData() {
		Map<String, String> keyMap = new HashMap<String, String>();
		keyMap.put("user_id", userID);
		keyMap.put("id", Id);
		// The key is computed from user_id and id only; login_token is sent beside it and is not
		// part of the key.
		String key = KeySortUtil.sort(keyMap);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("login_token", AppConfig.getToken(this));
		params.addQueryStringParameter("key", key);
		params.addQueryStringParameter("user_id", userID);
		params.addQueryStringParameter("id", Id);
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.GET, ConstantsNetwork.getURL("api/goods/detail"), params, new RequestCallBack<String>() {
			
			// A failed request is only logged, leaving the views empty and Price null.
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				System.out.println("报名详情失败信息:" + arg1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> datas) {
				System.out.println("返回的报名详情的信息" + datas.result);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(datas.result);
						if (jsonObject.getString("stacode").equals("1000")) {
							System.out.println("数据---"+jsonObject);
							try {
								enrolmentDetails = JacksonUtil.json2Obj(jsonObject.getString("data"), EnrolmentDetails.class);
								BitmapDisplayConfig bitmapDisplayConfig = new BitmapDisplayConfig();
								// The image address is SERVER_URL_TEST followed by the relative
								// img_url from the response, so img_url "up/a.png" is fetched from
								// SERVER_URL_TEST + "up/a.png".
								String URL=ConstantsNetwork.SERVER_URL_TEST+enrolmentDetails.getImg_url();
								mAppContext.mBitmapUtils.display(mIvnutritionlevel,URL,bitmapDisplayConfig);
								mTventryphone.setText(enrolmentDetails.getTel_line().toString());//电话
								mTventrycontentdetail.setText(enrolmentDetails.getBackground().toString());//机构详情
								mTventryoursadvantage.setText(enrolmentDetails.getAdvantage().toString());//我们的优势
								mTventrymoney.setText("￥"+enrolmentDetails.getPrice().toString());//报名金额
								mTventryourscontentrequest.setText(enrolmentDetails.getClaim().toString());//要求
								mTventryourscontentqualification.setText(enrolmentDetails.getCredentials().toString());//证书
								mTventryourscontentpass.setText(enrolmentDetails.getPass().toString());//通过率
								mTventryourscontentwebsite.setText(enrolmentDetails.getWebsite().toString());//网址
								// Assigned last, after all views are filled, so an exception
								// earlier in this block leaves Price null and the buy button
								// inert.
								Price = enrolmentDetails.getPrice().toString();
								
							} catch (JsonParseException e) {
								e.printStackTrace();
							} catch (JsonMappingException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}else if(jsonObject.getString("stacode").equals(ConstantsString.TOKEN_OUT)){
							TokenOutDialog.showDialog(EnrollmentDetailsActivity.this, jsonObject.getString("message"));
						}else if(jsonObject.getString("stacode").equals(ConstantsString.USER_DISABLE)){
							TokenOutDialog.showDialog(EnrollmentDetailsActivity.this, jsonObject.getString("message"));
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}});
	} 
	
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_entry_money_submit_1:
				// A blank or missing Price, as before the detail request succeeds, makes the click
				// do nothing.
				if (Price!=null && !"".equals(Price.trim())) {
					Intent i = new Intent(EnrollmentDetailsActivity.this,BuyListActivity.class);
					i.putExtra("id", Id);
					i.putExtra("name", Name);
					i.putExtra("price", Price);
					startActivity(i);
				}
				break;
			default:
				break;
			}
		}
	
}
