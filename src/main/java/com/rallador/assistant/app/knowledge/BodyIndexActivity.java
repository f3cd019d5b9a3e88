/*
 * Shows a body-index page in a WebView and offers a "more" popup for reporting errors, adding
 * content, or toggling a like. The praise state starts false. If the device is online it is
 * fetched from NetWorkCheackPraise, and it is flipped after each successful NetWorkPraise commit.
 * Every such change calls initPopup again, which rebuilds mPopupWindow with the matching titles
 * and icons. The more button always shows whichever popup instance is current. It opens the popup
 * only when the device is online and a user is logged in.
 */
package com.rallador.assistant.app.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.util.HardwareStateCheck;
import com.rallador.assistant.app.util.PopupUtil;
import com.rallador.assistant.app.util.UIHelper;
import com.rallador.assistant.app.constants.ConstantsNetwork;

public class BodyIndexActivity extends BaseActivity {

	private ImageView mImgMore;
	private PopupWindow mPopupWindow;
	private WebSettings mWebSettings;
	/** 显示正在加载进度条 */
	private LinearLayout progressbar_wrapper = null;	
	/** webview*/
	private WebView webView = null;	
	private String[] popTitles_texts;
	/** 得到上级页面传来的信息*/
	private String title ; 
	/**
	 * The two icon sets differ only in the third entry, the like icon, and must line up with the
	 * title arrays chosen in initPopup.
	 */
	private int[] drowableId = new int[] {R.drawable.img_change_error, R.drawable.img_add_or_change, R.drawable.img_praise } ;
	private int[] drowablePraised = new int[] {R.drawable.img_change_error, R.drawable.img_add_or_change, R.drawable.img_praised } ; 
	private Boolean is_praised = false ; //false 为  未赞 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_body_index);
		// initView runs first because its initPopup call looks up mImgMore, which initListener
		// needs to attach its click handler.
		initView(); 
		initData() ; 
		initListener() ;
	}
	
	private void initView() {
		// init界面
		initPopup();
		progressbar_wrapper = (LinearLayout) findViewById(R.id.progressbar_wrapper) ;
		webView = (WebView) findViewById(R.id.webView_bodyIndex);
		webView.setHapticFeedbackEnabled(false);
		mWebSettings = webView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setLightTouchEnabled(true);
		mWebSettings.setSupportZoom(true);
		mWebSettings.setAppCacheEnabled(true);
		// Serves the cached copy of the page whenever one exists, and uses the network only when
		// nothing is cached.
		mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The loading overlay is hidden only at full progress; a page that never reaches
				// 100 leaves it showing.
				if (progress == 100) {
					progressbar_wrapper.setVisibility(View.GONE);
				}
			}
		});
		webView.loadUrl(ConstantsNetwork.SERVER_URL_TEST + "static/html/bmi.html");
	}
	
	private void initData() {
		//拿到传来的title 
		title = getIntent().getStringExtra("title") ; 
		setHeadViewTitle(title); 
		
		/** 判断网络后获取赞状态 */
		if(HardwareStateCheck.isConect(this)){
			// Only a result of 1 marks the page as liked; the popup is rebuilt in every case so it
			// matches the state.
			new NetWorkCheackPraise().isPraised(this, null, new NetWorkCheackPraise.IsPraiCallback() {
				@Override
				public void isPraised(int isPraiseSuc) {
					/** 若已赞 确保弹出框正确显示 */
					if(isPraiseSuc == 1)
					is_praised = true ; 
					initPopup() ; 
				}
			});
		}
	}
	
	private void initListener() {
		// 设置更多按钮监听
		mImgMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!HardwareStateCheck.isConect(BodyIndexActivity.this)) {
					UIHelper.toastMessage(BodyIndexActivity.this, R.string.check_connect);
				}  else if (String.valueOf(AppConfig.getUserIdFromSharedPreferences(BodyIndexActivity.this)).equals("0")) {
					UIHelper.toastMessage(BodyIndexActivity.this, R.string.no_login);
				}else{
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					} else {
						mPopupWindow.showAsDropDown(mImgMore);
					}
				}
				
			}
		});
	}

	/**
	 * 根据赞状态初始化更多弹出框
	 */
	private void initPopup() {
		// 初始化更多弹出框
		mImgMore = (ImageView) findViewById(R.id.headview_more);
		int[] drawable ; 
		// Picks titles and icons as a pair so the popup rows match the like state.
		if(!is_praised){//若未赞
			popTitles_texts = getResources().getStringArray(R.array.knowledge_popup_title);
			drawable = drowableId ; 
		}else{
			popTitles_texts = getResources().getStringArray(R.array.knowledge_popup_praise);
			drawable = drowablePraised ;
		}
		// Replaces the previous popup instance; the more button's listener reads the field, so it
		// opens the newest one.
		mPopupWindow = PopupUtil
				.getPopupWindow(this, drawable, popTitles_texts, popupItemClickListener);
		PopupUtil.notifyDataChange() ; 
	}

	private  android.widget.AdapterView.OnItemClickListener popupItemClickListener = new android.widget.AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, final int position, long arg3) {
			mPopupWindow.dismiss();
			switch (position) {
			
			case 0:
				//点击跳转到更改有误界面
				Intent changeIntent = new Intent(BodyIndexActivity.this,AddOrChangeActivity.class) ; 
				// Passes the page title under "locationTitile"; the "sign" extra tells
				// AddOrChangeActivity which kind of edit is meant.
				changeIntent.putExtra("locationTitile", title) ; 
				changeIntent.putExtra("sign", 1) ; //1表示更改有误
				startActivity(changeIntent) ; 
				break;
			case 1:
				Intent addIntent = new Intent(BodyIndexActivity.this,AddOrChangeActivity.class) ; 
				addIntent.putExtra("locationTitile", title) ; 
				addIntent.putExtra("sign", 2) ; //2表示补充更改
				startActivity(addIntent) ;
				break;
			case 2:
				new NetWorkPraise().commitPraise(BodyIndexActivity.this, null, new NetWorkPraise.IsPraise_SuccessCallBack() {
					
					@Override
					public void isPraise_Succ(int isPraiseSuc) {
						if(isPraiseSuc == 1){
							/*赞或者是取消赞成功 就改变显示 P.S：=1表示赞或取消赞成功*/
							is_praised = is_praised  == true? false : true ; 
						}
						// The popup is rebuilt even after a failure, which leaves it consistent
						// with the unchanged flag.
						initPopup() ;  
					}
				});	
				break;
			default:
				break;
			}
		}
		
	}; 
}
