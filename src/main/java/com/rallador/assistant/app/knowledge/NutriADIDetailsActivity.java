/*
 * Detail screen for one knowledge entry passed as the "nutriADI" extra: shows its title and loads
 * its url, prefixed by the test server address, into a JavaScript-enabled WebView that prefers
 * cached content. A header "more" button opens a three-item popup built by initPopup from one of
 * two title and icon sets chosen by is_praised. The first two items open AddOrChangeActivity with
 * sign 1 or 2 and the third submits a praise. When online, the praise state is fetched first and
 * the popup rebuilt when it arrives; a successful praise flips the flag and rebuilds it again.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.bean.KnowledgeTwoListBean;
import com.rallador.assistant.app.util.HardwareStateCheck;
import com.rallador.assistant.app.util.PopupUtil;
import com.rallador.assistant.app.util.UIHelper;
import com.rallador.assistant.app.constants.ConstantsNetwork;

public class NutriADIDetailsActivity extends BaseActivity {
	private WebView webView_ADIDetail = null;
	private ImageView img_headview_more,img_back;
	private WebSettings mWebSettings = null;
	private TextView tv_nutri_title = null;
	private PopupWindow mPopupWindow;
	private String[] popTitles_texts;
	/**
	 * Both icon sets differ only in the third icon, which shows whether the entry is already
	 * praised.
	 */
	private int[] drowableId = { R.drawable.img_change_error, R.drawable.img_add_or_change,
			R.drawable.img_praise };
	private int[] drowablePraised = { R.drawable.img_change_error, R.drawable.img_add_or_change,
			R.drawable.img_praised };
	/**
	 * Starts false; set true by the praise check and flipped by each successful praise, and read
	 * by initPopup.
	 */
	private Boolean is_praised = false;
	
	

	private KnowledgeTwoListBean adiBean = null;
	
	private LinearLayout progressbar_wrapper = null;//加载进度条包裹的linerlayout
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nutri__adidetails);
		// initView must run first: it calls initPopup, which assigns img_headview_more and
		// mPopupWindow, both used by initListener.
		initView();
		initData();
		initListener();
	}

	private void initView() {
		initPopup();
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_nutri_title = (TextView) findViewById(R.id.tv_nutri_title);
		progressbar_wrapper = (LinearLayout) findViewById(R.id.progressbar_wrapper);
		webView_ADIDetail = (WebView) findViewById(R.id.webView_ADIDetail);
		// 关闭触感反馈
		webView_ADIDetail.setHapticFeedbackEnabled(false);
		mWebSettings = webView_ADIDetail.getSettings();
		mWebSettings.setJavaScriptEnabled(true);//打开支持javascript
		// 以下代码是用于设置webView缩放属性
		// 启用内置缩放控件
		mWebSettings.setBuiltInZoomControls(true);
		// 是否使用触动模式
		mWebSettings.setLightTouchEnabled(true);
		// 支持缩放
		mWebSettings.setSupportZoom(true);
		// 启用应用缓存
		mWebSettings.setAppCacheEnabled(true);
		// 优先使用缓存
		mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		
	}

	private void initData() {
		// The extra is required: adiBean is dereferenced below without a null check, so a missing
		// extra throws.
		adiBean = (KnowledgeTwoListBean) getIntent()
				.getSerializableExtra("nutriADI");
		if(HardwareStateCheck.isConect(NutriADIDetailsActivity.this)){
			NetWorkCheackPraise nwcp = new NetWorkCheackPraise();
			// The praise check is skipped when offline, so is_praised stays false and the default
			// popup remains.
			nwcp.isPraised(NutriADIDetailsActivity.this, adiBean.getId()+"", new NetWorkCheackPraise.IsPraiCallback() {
				
				@Override
				public void isPraised(int isPraised) {
					// Only a result of 1 marks the entry as praised; any other value leaves the
					// flag as it was.
					if (isPraised == 1) {
						is_praised = true;
					}
					// Rebuilds the popup so its titles and icons match the new state.
					initPopup();
				}
			});
		}
		tv_nutri_title.setText(adiBean.getTitle());
		webView_ADIDetail.setWebViewClient(new WebViewClient(){
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				view.loadUrl(url);
				return true;
			}
		});
		webView_ADIDetail.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The progress wrapper is hidden once loading reports 100 percent.
				if (progress == 100) {
					progressbar_wrapper.setVisibility(View.GONE);
				}
			}
		});
		webView_ADIDetail.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				UIHelper.toastMessage(getActivity(), "加载失败");
				// Also hides the progress wrapper so it does not stay visible after a failed load.
				progressbar_wrapper.setVisibility(View.GONE);
			}
		});
		// The page address is the test server base plus the entry's relative url.
		webView_ADIDetail.loadUrl(ConstantsNetwork.SERVER_URL_TEST+adiBean.getUrl());
	}

	private void initListener() {
		img_headview_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!HardwareStateCheck.isConect(NutriADIDetailsActivity.this)){
					UIHelper.toastMessage(NutriADIDetailsActivity.this, R.string.check_connect);
				}else 	if(String.valueOf(AppConfig.getUserIdFromSharedPreferences(NutriADIDetailsActivity.this)).equals("0")){
					UIHelper.toastMessage(NutriADIDetailsActivity.this, R.string.no_login);
				}else {
					
					// The more button toggles the popup, showing it below the button or closing
					// it.
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					} else {
						mPopupWindow.showAsDropDown(img_headview_more);
					}
					
				}
				
			}
		});
		
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Back first closes an open popup; only a second press finishes the activity.
				 if (mPopupWindow.isShowing()) {
					 mPopupWindow.dismiss();
				} else {
					finish();
				}
			}
		});

	}

	// 初始化popuwindow
	private void initPopup() {

		// Looked up again on each rebuild; the popup is anchored to this button when shown.
		img_headview_more = (ImageView) findViewById(R.id.img_headview_more);
		int[] drawable;
		if (!is_praised) {
			popTitles_texts = getResources().getStringArray(
					R.array.knowledge_popup_title);
			drawable = drowableId;
		} else {
			popTitles_texts = getResources().getStringArray(
					R.array.knowledge_popup_praise);
			drawable = drowablePraised;
		}

		// Each call builds a new popup and replaces mPopupWindow, so the listeners always act on
		// the latest one.
		mPopupWindow = PopupUtil.getPopupWindow(this, drawable,
				popTitles_texts, popupItemClickListener);
		PopupUtil.notifyDataChange();

	}

	private AdapterView.OnItemClickListener popupItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long arg3) {
			// The popup is closed before any item action runs.
			mPopupWindow.dismiss();
			switch (position) {
			case 0:
				Intent changeIntent = new Intent(NutriADIDetailsActivity.this,
						AddOrChangeActivity.class);
				changeIntent.putExtra("locationTitile", adiBean.getTitle());
				changeIntent.putExtra("sign", 1);
				startActivity(changeIntent);
				break;
			case 1:
				Intent addIntent = new Intent(NutriADIDetailsActivity.this,
						AddOrChangeActivity.class);
				addIntent.putExtra("locationTitile", adiBean.getTitle());
				addIntent.putExtra("sign", 2);
				startActivity(addIntent);
				break;
			case 2:
				NetWorkPraise netWorkPraise = new NetWorkPraise();
				netWorkPraise.commitPraise(NutriADIDetailsActivity.this, adiBean.getId(), new NetWorkPraise.IsPraise_SuccessCallBack(){

					@Override
					public void isPraise_Succ(int success) {
						if (success == 1) {
							// A success code of 1 flips the flag, so praising an already praised
							// entry switches the popup back to the unpraised set.
							is_praised = is_praised?false:true;
						}
						
						initPopup();
						return;
					}
				});
				break;
			default:
				break;
			}
		}
	};
}
