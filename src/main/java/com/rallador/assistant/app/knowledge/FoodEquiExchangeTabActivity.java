/*
 * Shows the food exchange table as server-provided HTML in a WebView, and keeps the last good page
 * in the local database for offline use. When connected, initData requests the page and, for a
 * stored user id other than "0", also asks whether the item is already praised. When offline, it
 * loads the row that onSuccess saved under type "3" and pid "1397". The header popup works as on
 * the detail screen, but it opens only when connected and the stored user id is not "0". The field
 * is_praised is shared by the praise check, the praise callback and initPopup.
 */
package com.rallador.assistant.app.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.AppContext;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.bean.HTMLDatacache;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.util.DbHelper;
import com.rallador.assistant.app.util.HardwareStateCheck;
import com.rallador.assistant.app.util.PopupUtil;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.UIHelper;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 类名：FoodEquiExchangeTabActivity
 * 描述：食物交换表：显示各种食物可以相互替换的详细信息
 */
public class FoodEquiExchangeTabActivity extends BaseActivity
{
	private ImageView mImgMore;
	private PopupWindow mPopupWindow;
	private String[] popTitles_texts;			//要显示的title文件
	private WebView webView_EquiExchDetail;		//WebView
	private WebSettings mWebSettings;			//WebView的属性
	private String title = null;
	private String userID=null;
	
	/**
	 * Icon order matches the popup positions that onItemClick handles: correction, addition,
	 * praise.
	 */
	private int[] drowableId=
		{
				R.drawable.img_change_error,
				R.drawable.img_add_or_change,
				R.drawable.img_praise
		};
	private int[] drowablePraised={
			R.drawable.img_change_error,
			R.drawable.img_add_or_change,
			R.drawable.img_praised
	};
	/**
	 * Set true by the praise check in initData, flipped by the praise callback, and read by
	 * initPopup.
	 */
	private Boolean is_praised=false;			//是否被赞，默认为false

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_equi_exchange);
		initView();
		initData();
		initListener();
	}

	private void initView(){
		webView_EquiExchDetail = (WebView) findViewById(R.id.webView_EquiExchDetail);
		webView_EquiExchDetail.setHapticFeedbackEnabled(false);		//禁用长按
		mWebSettings = webView_EquiExchDetail.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setLightTouchEnabled(true);
		mWebSettings.setSupportZoom(true);
		//设置html缓存
		mWebSettings.setAppCacheEnabled(true);
		mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// Called last so mImgMore is assigned before initListener attaches its click handler.
		initPopup();
	}

	private void initData()
	{
		//设置标题
		title = getIntent().getStringExtra("title");
		if(title!=(null))
		{
			setHeadViewTitle(title);
		}
		// The stored id as a string; "0" skips the praise check here and blocks the popup in
		// initListener.
		userID=String.valueOf(AppConfig.getUserIdFromSharedPreferences(this));
		
		//网络环境监测
		if(HardwareStateCheck.isConect(this))
		{
			if(!userID.equals("0"))			//如果已经登录成功，登录与未登录wifi断开后无法检测是否被赞
			{	//判断是否被赞
				NetWorkCheackPraise getBody =new NetWorkCheackPraise();
				// The answer arrives later, so the popup first shows the unpraised state and is
				// rebuilt when the callback runs.
				getBody.isPraised(this,"1397",new NetWorkCheackPraise.IsPraiCallback()
				{
					@Override
					public void isPraised(int isPraised) {
						if(isPraised==1){
							is_praised=true;
						}
						initPopup();
					}
				});
			}
			// The HTML is requested whenever a connection exists, logged in or not.
			getEquiExChangeDetail();
		}
		else{
			//取缓存
			HTMLDatacache  htmlDatacache=new HTMLDatacache();
			try 
			{
				// Queries the same type and pid keys that onSuccess writes; a null result means
				// nothing has been cached yet, which shows the cache_warm toast.
				htmlDatacache=mAppContext.mDbUtils.findFirst(Selector.from(HTMLDatacache.class).where("type","=","3")
						.and("pid","=","1397"));
				if(htmlDatacache!=null){
					webView_EquiExchDetail.loadDataWithBaseURL(null, htmlDatacache.getHtmlData(), "text/html", "utf-8", null);
				}else {
					UIHelper.toastMessage(this, R.string.cache_warm);
				}
			} catch (DbException e) {
				// A database error is only printed, leaving the page blank with no toast.
				e.printStackTrace();
			}
		}
	}

	private void initListener()
	{
		mImgMore.setOnClickListener(new View.OnClickListener() {
			@Override
			//如果没有联网则弹出toast提示
			public void onClick(View v)
			{
				// Connection and login are checked again on each tap, not taken from the state
				// seen in initData.
				if(!HardwareStateCheck.isConect(FoodEquiExchangeTabActivity.this)){
					UIHelper.toastMessage(FoodEquiExchangeTabActivity.this, R.string.check_connect);
				}else {
					if(String.valueOf(AppConfig.getUserIdFromSharedPreferences(FoodEquiExchangeTabActivity.this)).equals("0"))
						UIHelper.toastMessage(FoodEquiExchangeTabActivity.this, R.string.no_login);
					else{
						if(mPopupWindow.isShowing()){
							mPopupWindow.dismiss();
						}else{
							mPopupWindow.showAsDropDown(mImgMore);}
					}
						
				}
			}
		});
	}
	// 初始化弹出窗体
	private void initPopup()
	{
		mImgMore=(ImageView) findViewById(R.id.headview_more);
		int[] tmp_drowableId=null;
		// Chooses strings and icons together, so the popup's text and images always come from the
		// same state.
		if(!is_praised)			//未被赞
		{
			popTitles_texts=getResources().getStringArray(R.array.knowledge_popup_title);
			tmp_drowableId=drowableId;
		}else{						//已被赞
			popTitles_texts=getResources().getStringArray(R.array.knowledge_popup_praise);
			tmp_drowableId=drowablePraised;
		}
		mPopupWindow = PopupUtil.getPopupWindow(this,tmp_drowableId, 
				popTitles_texts, popupItemClickListener);//设置适配列表，设置 ItemClick 事件
		PopupUtil.notifyDataChange();
	}	


	//绑定popupWindow item监听
	private AdapterView.OnItemClickListener popupItemClickListener=new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id)
		{
			// Closed before dispatch so it does not stay open over AddOrChangeActivity or during
			// the praise request.
			mPopupWindow.dismiss();	
			switch (position)
			{
			case 0:	//我要纠错
				Intent changeIntent=new Intent(FoodEquiExchangeTabActivity.this, AddOrChangeActivity.class);
				changeIntent.putExtra("locationTitile", title);
				// sign 1 marks the correction item and sign 2 the addition item; both pass the
				// current title.
				changeIntent.putExtra("sign", 1);
				startActivity(changeIntent);
				break;

			case 1:	//我要添加
				Intent addIntent=new Intent(FoodEquiExchangeTabActivity.this, AddOrChangeActivity.class);
				addIntent.putExtra("locationTitile", title);
				addIntent.putExtra("sign", 2);
				startActivity(addIntent);
				break;

			case 2://点赞
				NetWorkPraise getBody=new NetWorkPraise();
				getBody.commitPraise(FoodEquiExchangeTabActivity.this, "1397", new NetWorkPraise.IsPraise_SuccessCallBack()
				{
					@Override
					public void isPraise_Succ(int success)
					{
						if(success==1)
						{
							// Toggles on each successful response, so two successes return the
							// flag to false.
							is_praised=is_praised?false:true;
						}
						// Rebuilds the popup whatever the result, replacing mPopupWindow, which
						// the header listener reads at tap time.
						initPopup();
					}
				});

				break;
			default:
				break;
			}
		}
	};
	/**
	 * 方法：getEquiExChangeDetail
	 * 描述：获取食物交换
	 * 返回类型：void
	 */
	private void getEquiExChangeDetail()
	{
		// A local copy that hides the field, re-read so the request uses the currently stored id.
		String userID=String.valueOf(AppConfig.getUserIdFromSharedPreferences(this));
		// Stopped in both callbacks; onSuccess stops it before parsing, so a JSON error still
		// closes it.
		ProgressBarDialog.start(this);
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("user_id", userID);
		params.addQueryStringParameter("id", "1397");
		params.addQueryStringParameter("pid", "4");
		params.addQueryStringParameter("device_type", "android");
		// Sets the xUtils HTTP cache expiry to 3L*1000 = 3000 ms before sending.
		mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(3L*1000);
		// Sent as a POST with user_id, id "1397", pid "4" and device_type as query parameters.
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST, ConstantsNetwork.getURL("api/knowledge/get_default_html"), params,
				new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException error, String msg)
			{
				ProgressBarDialog.stop();
				Log.i("食物交换表失败信息：", String.valueOf(msg));
				UIHelper.toastMessage(FoodEquiExchangeTabActivity.this, R.string.error_connect);

			}

			@Override
			public void onSuccess(ResponseInfo<String> info)
			{

				System.out.println("食物交换表返回数据："+info.result);
				ProgressBarDialog.stop();
				try
				{
					JSONObject jsonObj = new JSONObject(info.result);
					// Only stacode "1000" loads and caches the page; other codes do nothing
					// visible, and a missing key throws JSONException, which is caught below.
					if(jsonObj.getString("stacode").equals("1000"))
					{
						webView_EquiExchDetail.loadDataWithBaseURL(null, jsonObj.getString("data").toString(), "text/html", "utf-8", null);
						try {
							// Saved with the same type "3" and pid "1397" that the offline branch
							// queries, so offline use shows the last page loaded here.
							HTMLDatacache htmlDatacache=new HTMLDatacache();
							htmlDatacache.setType("3");
							htmlDatacache.setHtmlData(jsonObj.getString("data").toString());
							htmlDatacache.setPid("1397");
							DbHelper.saveOrUpdateData2Db(AppContext.getAppContext().mDbUtils, htmlDatacache);
						} catch (DbException e) {
							e.printStackTrace();
						}
						
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
	}
	
	
}
