/*
 * Shows a server-hosted web page in a WebView, with a header popup menu for submitting a
 * correction, adding or changing an entry, and praising. onCreate runs initView (WebView settings
 * and cache mode), then initData (title, praise state, clients, page load), then initListener (the
 * header "more" button). initPopup rebuilds the popup from is_praised. initData calls it once up
 * front, and the praise callbacks call it again later. Because initListener uses mImgMore and
 * mPopupWindow, initData must run before it.
 */
package com.rallador.assistant.app.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.util.HardwareStateCheck;
import com.rallador.assistant.app.util.PopupUtil;
import com.rallador.assistant.app.util.UIHelper;
import com.rallador.assistant.app.constants.ConstantsNetwork;

import java.io.File;

public class FoodPagodaActivity extends BaseActivity {
	
	private View progressbar_wrapper = null;
	private WebView webView_foodPagoda = null;
	
	private String[] popTitles_texts;
	private ImageView mImgMore;
	private PopupWindow mPopupWindow; // 弹出菜单控件
	private WebSettings mWebSettings; // 网页属性
	
	/**
	 * Parallel to the popup rows: index 0 is correction, 1 is add/change, 2 is praise. The praised
	 * set differs only in the third icon.
	 */
	private int[] drowableId = {R.drawable.img_change_error, R.drawable.img_add_or_change, R.drawable.img_praise};
	private int[] drowablePraised = {R.drawable.img_change_error, R.drawable.img_add_or_change, R.drawable.img_praised};
	private Boolean is_praised = false;// 是否点赞
	private String title = null;// 标题
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_pagoda);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		progressbar_wrapper = findViewById(R.id.progressbar_wrapper);
		webView_foodPagoda = (WebView)findViewById(R.id.webView_foodPagoda);
		
		//关闭webView中长按操作  
		webView_foodPagoda.setHapticFeedbackEnabled(false);
		
		mWebSettings = webView_foodPagoda.getSettings(); // 得到WebView属性
		mWebSettings.setBuiltInZoomControls(true); // 显示缩放按钮
		mWebSettings.setLightTouchEnabled(true); // 动画
		mWebSettings.setSupportZoom(true);
		mWebSettings.setJavaScriptEnabled(true);
		//开启缓存机制
		File webDBFile = getDatabasePath("webview.db");
		// The cache mode depends only on whether the app already has a database file named
		// webview.db. If it exists, cached content is preferred; otherwise every load goes to the
		// network.
		if(webDBFile.exists()){	// 缓存过
			// 先读缓存，没有再加载网络
			mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			webView_foodPagoda.getSettings().setAppCacheEnabled(true);
		}else{	// 不使用缓存
			mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView_foodPagoda.getSettings().setAppCacheEnabled(false);
		}
	}

	private void initData() {
		// Called before the praise check so that mImgMore and mPopupWindow exist when initListener
		// attaches its click listener, even if the network check never returns.
		initPopup();
		title = getIntent().getStringExtra("title");
		if(title != null){
			setHeadViewTitle(title);
		}else{
			UIHelper.toastMessage(FoodPagodaActivity.this, "未解析到title信息");
		}
		
		
		if(HardwareStateCheck.isConect(FoodPagodaActivity.this)){// 网络是否可连接			
			new NetWorkCheackPraise().isPraised(FoodPagodaActivity.this, null, new NetWorkCheackPraise.IsPraiCallback() {
				
				@Override
				public void isPraised(int isPraised) {
					// Any value other than 1 leaves is_praised as it was, which is false on a
					// fresh screen. The popup is rebuilt either way.
					if(isPraised == 1){
						is_praised = true;
					}
					initPopup();
				}
			});
		}
		
		webView_foodPagoda.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view_foodPagoda, String url) {
				view_foodPagoda.loadUrl(url);
				return true;
			}
		});
		webView_foodPagoda.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The progress overlay is hidden only once loading reaches 100. The
				// onReceivedError handler below also hides it, so a failed load does not leave it
				// spinning.
				if(newProgress == 100){
					progressbar_wrapper.setVisibility(View.GONE);
				}
			}
		});// 设置加载进度显示
		webView_foodPagoda.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				progressbar_wrapper.setVisibility(View.GONE);
			}
		});
		// 加载网页
		webView_foodPagoda.loadUrl(ConstantsNetwork.SERVER_URL_TEST + "static/html/eattower.html");
	}

	private void initListener() {
		mImgMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!HardwareStateCheck.isConect(FoodPagodaActivity.this)){						// 联网检查
					UIHelper.toastMessage(FoodPagodaActivity.this, R.string.check_connect);
				}else{
					// A stored user id of 0 means no one is logged in. The checks run in order:
					// connectivity, then login, then show or hide the popup.
					if(String.valueOf(AppConfig.getUserIdFromSharedPreferences(FoodPagodaActivity.this)).equals("0")){ // 检测登录
						UIHelper.toastMessage(FoodPagodaActivity.this,R.string.no_login);
					}else if(mPopupWindow.isShowing()){
						mPopupWindow.dismiss();
					}else{
						mPopupWindow.showAsDropDown(mImgMore);
					}
				}
			}
		});
	}
	
	/******************************************************************
	 * 初始化弹出菜单
	 *****************************************************************/
	private void initPopup() {
		mImgMore = (ImageView)findViewById(R.id.headview_more);
		int[] drawable;
		if(!is_praised){
			this.popTitles_texts = (this.getResources()).getStringArray(R.array.knowledge_popup_title);
			drawable = drowableId;
		}else{
			this.popTitles_texts = (this.getResources()).getStringArray(R.array.knowledge_popup_praise);
			drawable = drowablePraised;
		}
		
		// A new PopupWindow replaces the previous one on each call. Its rows take their labels
		// from the titles array and their icons from the chosen drawable array, in matching order.
		mPopupWindow = PopupUtil.getPopupWindow(FoodPagodaActivity.this, drawable, popTitles_texts, popupItemClickListener);// 申请弹出菜单控件
		PopupUtil.notifyDataChange();// 弹出菜单数据适配		
	}

	// popup.itemOnClick()
	private AdapterView.OnItemClickListener popupItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mPopupWindow.dismiss();
			// The position matches the index in the titles and drawable arrays, so reordering
			// those resources changes which action runs.
			switch(position){
			case 0: // 纠错
				Intent intentError = new Intent(FoodPagodaActivity.this, AddOrChangeActivity.class);
				// The extra keys are read by AddOrChangeActivity exactly as spelled here. "sign"
				// is 1 for a correction and 2 for add/change.
				intentError.putExtra("locationTitile", title);
				intentError.putExtra("sign", 1);
				startActivity(intentError);
				break;
			case 1: // 新增-修改
				Intent intentChange = new Intent(FoodPagodaActivity.this, AddOrChangeActivity.class);
				intentChange.putExtra("locationTitile", title);
				intentChange.putExtra("sign", 2);
				startActivity(intentChange);
				break;
			case 2: // 点赞
				new NetWorkPraise().commitPraise(FoodPagodaActivity.this, null, new NetWorkPraise.IsPraise_SuccessCallBack() {
					
					@Override
					public void isPraise_Succ(int success) {
						// Only a success value of 1 flips the state: false becomes true and true
						// becomes false. The popup is rebuilt so its third label and icon match
						// the new state.
						if(success == 1){
							is_praised = is_praised ? false : true;
						}
						initPopup();
					}
				});
				break;
			}
			
		}
	};
}
