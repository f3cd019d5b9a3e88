/*
 * Shows the page for one entry passed in by FoodGuideActivity, loading its URL from the server
 * into a WebView. It offers the same three-entry popup (correction, addition, praise) as the other
 * knowledge screens. The entry arrives as a Serializable extra and supplies the header title, the
 * page URL, the id used for the praise check and commit, and the title handed to
 * AddOrChangeActivity. initPopup builds the popup from the shared is_praised flag and runs again
 * whenever a praise check or commit returns. A progress overlay is hidden once the page reaches
 * full progress or a load error occurs.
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

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.bean.KnowledgeTwoListBean;
import com.rallador.assistant.app.util.HardwareStateCheck;
import com.rallador.assistant.app.util.PopupUtil;
import com.rallador.assistant.app.util.UIHelper;
import com.rallador.assistant.app.constants.ConstantsNetwork;

/**
 * 膳食指南-详细
 * @ClassName FoodGuideDetailsActivity
 */
public class FoodGuideDetailsActivity extends BaseActivity {

	/**
	 * Overlay shown while the page loads; it is hidden at 100 percent progress or on a load error.
	 */
	private LinearLayout progressbar_wrapper = null;
	private WebView webView_foodGuideDetail = null;
	private WebSettings mWebSettings = null;
	private KnowledgeTwoListBean foodGuide = null;
	private ImageView mImgMore;
	private PopupWindow mPopupWindow;
	private int[] drowableId = new int[] { R.drawable.img_change_error,R.drawable.img_add_or_change, R.drawable.img_praise};
	private int[] drowablePraised = new int[] { R.drawable.img_change_error,R.drawable.img_add_or_change, R.drawable.img_praised};
	private Boolean is_praised = false;
	private String[] popTitles_texts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_guide_details);
		initView();
		initData();
		initListener();

	}

	private void initView() {
		// Built first in the not-praised state so mImgMore exists when initListener attaches its
		// handler.
		initPopup();
		progressbar_wrapper = (LinearLayout) findViewById(R.id.progressbar_wrapper);
		webView_foodGuideDetail = (WebView) findViewById(R.id.webView_foodGuideDetail);
		// 禁用触感反馈
		webView_foodGuideDetail.setHapticFeedbackEnabled(false);
		mWebSettings = webView_foodGuideDetail.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setLightTouchEnabled(true);
		mWebSettings.setSupportZoom(true);
		mWebSettings.setAppCacheEnabled(true);
		mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	}

	private void initData() {
		// initData and the popup actions all dereference this entry, so the activity needs the
		// "foodGuide" extra; without it the title call below throws.
		foodGuide = (KnowledgeTwoListBean) getIntent().getSerializableExtra(
				"foodGuide");
		setHeadViewTitle(foodGuide.getTitle());
		if (HardwareStateCheck.isConect(this)) {
			// The id is converted to a String for the check, while commitPraise below receives it
			// as is.
			new NetWorkCheackPraise().isPraised(this, foodGuide.getId()+"",
					new NetWorkCheackPraise.IsPraiCallback() {
						@Override
						public void isPraised(int isPraised) {

							if (isPraised == 1) {
								is_praised = true;
							}
							initPopup();
						}
					});
		}

		webView_foodGuideDetail.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true; // 返回true
			}
		});
		/*设置进度条, 或者做其他操作*/
		webView_foodGuideDetail.setWebChromeClient(new WebChromeClient() {
		    public void onProgressChanged(WebView view, int progress)
		    {
				// Progress runs from 0 to 100, and the overlay stays until the page reports 100.
				if (progress == 100) {
					progressbar_wrapper.setVisibility(View.GONE);
				}
		    }
		});
		webView_foodGuideDetail.setWebViewClient(new WebViewClient(){
			@Override
		    public void onReceivedError(WebView view,
		            int errorCode, String description, String failingUrl){
				// On a load error the user gets a toast and the overlay is removed so it does not
				// cover the failed page.
				UIHelper.toastMessage(FoodGuideDetailsActivity.this.getActivity(),
						"加载失败");
				progressbar_wrapper.setVisibility(View.GONE);
			}
		});
		// The entry's url is appended to the server base, so it must be a path relative to
		// SERVER_URL_TEST.
		webView_foodGuideDetail
				.loadUrl(ConstantsNetwork.SERVER_URL_TEST + foodGuide.getUrl());
	}

	private void initListener() {
			this.mImgMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!HardwareStateCheck.isConect(FoodGuideDetailsActivity.this)) {
					UIHelper.toastMessage(FoodGuideDetailsActivity.this,
							R.string.check_connect);
				} else {
					String user_id = String.valueOf(AppConfig.getUserIdFromSharedPreferences(FoodGuideDetailsActivity.this));
					// The same gate as the other knowledge screens: the device must be online and
					// the stored user id must not be 0 before the popup opens.
					if(user_id.equals("0")){
						UIHelper.toastMessage(FoodGuideDetailsActivity.this,R.string.no_login);
					}else{
						if (mPopupWindow.isShowing()) {
							mPopupWindow.dismiss();
						} else {
							mPopupWindow.showAsDropDown(mImgMore);
						}
					}
				}
			}
		});
	}
	private void initPopup() {
		this.mImgMore = (ImageView) findViewById(R.id.headview_more);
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
		// Replaces mPopupWindow on every call, and the item listener dismisses whichever popup is
		// current.
		this.mPopupWindow = PopupUtil.getPopupWindow(
				FoodGuideDetailsActivity.this, drawable, popTitles_texts,
				popupItemClickListener);
		PopupUtil.notifyDataChange();
	}
	private AdapterView.OnItemClickListener popupItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			mPopupWindow.dismiss();
			switch (position) {
			case 0:
				// 纠错
				Intent changeIntent = new Intent(FoodGuideDetailsActivity.this,
						AddOrChangeActivity.class);
				// Both entries pass the entry title; sign 1 marks correction and sign 2 addition.
				changeIntent.putExtra("locationTitile", foodGuide.getTitle());
				changeIntent.putExtra("sign", 1);
				startActivity(changeIntent);
				break;
			case 1:
				// 求添加
				Intent addIntent = new Intent(FoodGuideDetailsActivity.this,
						AddOrChangeActivity.class);
				addIntent.putExtra("locationTitile", foodGuide.getTitle());
				addIntent.putExtra("sign", 2);
				startActivity(addIntent);
				break;
			case 2:
				// 点赞
				new NetWorkPraise().commitPraise(FoodGuideDetailsActivity.this,
						foodGuide.getId(), new NetWorkPraise.IsPraise_SuccessCallBack() {

							@Override
							public void isPraise_Succ(int success) {
								if (success == 1) {
									// The flag flips only when the server reports 1; the popup is
									// rebuilt either way so it matches the current flag.
									is_praised = is_praised ? false : true;
								}
								initPopup();

							}
						});
				break;
			default:
				break;
			}
		}
	};
}
