/*
 * Shows one knowledge entry as a web page and offers a "more" popup for correcting, supplementing
 * or praising it. The entry arrives as a Serializable KnowledgeTwoListBean under the "personNutri"
 * extra. Its title sets the header, its id drives the praise check and the praise request, and its
 * url is appended to the server base to load the page. The is_praised flag chooses the title and
 * icon arrays the popup is built from, and initPopup rebuilds the popup whenever that flag may
 * have changed. initData must run before initListener, because initPopup is what looks up
 * mImgMore.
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
import com.rallador.assistant.app.bean.KnowledgeTwoListBean;
import com.rallador.assistant.app.util.HardwareStateCheck;
import com.rallador.assistant.app.util.PopupUtil;
import com.rallador.assistant.app.util.UIHelper;
import com.rallador.assistant.app.constants.ConstantsNetwork;

/**
 * @todo 人群营养详情界面
 */
public class NutriPersonDetailsActivity extends BaseActivity {

	/**
	 * @Fields progressbar_wrapper : TODO(加载框)
	 */
	private View progressbar_wrapper = null;
	/**
	 * @Fields webView_pensonNutri : TODO(WebView)
	 */
	private WebView webView_pensonNutri = null;
	/**
	 * @Fields personNutri : TODO(Bean对象)
	 */
	private KnowledgeTwoListBean personNutri;

	/**
	 * @Fields mWebSettings : TODO(webView设置)
	 */
	private WebSettings mWebSettings;
	/**
	 * @Fields mPopupWindow : TODO(更多菜单栏中的控件定义Start)
	 */
	private PopupWindow mPopupWindow;
	/**
	 * @Fields mImgMore : TODO(更多菜单栏中的控件定义Start)
	 */
	private ImageView mImgMore;
	/**
	 * @Fields popTitles_texts : TODO(更多菜单栏Item标题集合)
	 */
	private String[] popTitles_texts;
	/**
	 * @Fields drowableId : TODO(更多菜单栏Item图标集合)
	 */
	private int[] drowableId = new int[] { R.drawable.img_change_error,
			R.drawable.img_add_or_change, R.drawable.img_praise, };
	
	/**
	 * Same as drowableId except the third icon, which shows the praised state. Position 2 of the
	 * popup is the praise item with either array.
	 */
	private int[] drowablePraised = new int[] { R.drawable.img_change_error,
			R.drawable.img_add_or_change, R.drawable.img_praised, };
	/**
	 * @Fields is_praised : 是否点过赞
	 */
	private Boolean is_praised = false;
	
	private String title = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_nutri_person_details);
		
		initView();
		initData();
        initListener();
		
	}


	private void initView() {
		progressbar_wrapper = findViewById(R.id.progressbar_wrapper);
		webView_pensonNutri = (WebView) findViewById(R.id.webView_pensonNutri);
		
		webView_pensonNutri.setHapticFeedbackEnabled(false);
		mWebSettings = webView_pensonNutri.getSettings();
		// JavaScript is enabled so that scripts in the loaded article page run.
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setLightTouchEnabled(true);//设置用鼠标激活被选项
		mWebSettings.setSupportZoom(true);//设置可以支持缩放
		mWebSettings.setAppCacheEnabled(true);//设置算用应用缓存
		// A cached copy of the page is used when one exists, and the network is used only when it
		// doesn't.
		mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		
	}


	private void initData() {
		// Built before the praise check answers, so the popup exists with the unpraised items
		// while offline or while waiting.
		initPopup();
		personNutri = new KnowledgeTwoListBean();
		personNutri = (KnowledgeTwoListBean)getIntent().getSerializableExtra("personNutri");
		title = personNutri.getTitle();
		if (title!=null) {
			setHeadViewTitle(title);
		}else {
			UIHelper.toastMessage(this, "未解析到title信息");
		}
		
		// 联网检查是点过赞
		if (HardwareStateCheck.isConect(this)) {
			new NetWorkCheackPraise().isPraised(this, personNutri.getId(), new NetWorkCheackPraise.IsPraiCallback() {
				@Override
				public void isPraised(int isPraised) {
					// Any value other than 1 keeps the flag false. The popup is rebuilt in both
					// cases so it matches the flag.
					if (isPraised == 1) {
						is_praised = true;
					}
					// 刷新
					initPopup();
				}
			});
		}
		
		//设置为可在webview中打开地址
		webView_pensonNutri.setWebViewClient(new WebViewClient() {
			// Every link is loaded inside this WebView, so navigation stays on this screen and is
			// not handed to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) // 覆盖shouldOverrideUrlLoading方法
			{
				view.loadUrl(url);
				return true;
			}
		});
		//进度条设置
		webView_pensonNutri.setWebChromeClient(new WebChromeClient() { //加载进度改变用的回调
			public void onProgressChanged(WebView view, int progress) {
				// The loading wrapper is hidden only at full progress, 100; partial progress
				// leaves it visible.
				if (progress == 100) {
					//隐藏进度条
					progressbar_wrapper.setVisibility(android.view.View.GONE);
				}
			}
		});
		webView_pensonNutri.setWebViewClient(new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				// A failed load also hides the wrapper, so it does not stay on screen after an
				// error.
				progressbar_wrapper.setVisibility(android.view.View.GONE);
			}
		});
		
		// The bean's url is appended directly to SERVER_URL_TEST, with nothing inserted between
		// them.
		webView_pensonNutri.loadUrl(ConstantsNetwork.SERVER_URL_TEST+personNutri.getUrl());
	}

	private void initListener() {
		mImgMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (HardwareStateCheck.isConect(NutriPersonDetailsActivity.this)) {
					// A stored user id of 0 is treated as not logged in, and the popup is not
					// shown.
					if (String.valueOf(AppConfig.getUserIdFromSharedPreferences(NutriPersonDetailsActivity.this)).equals("0")) {
						UIHelper.toastMessage(NutriPersonDetailsActivity.this, R.string.no_login);
					} else {
						// A tap while the popup is open closes it, so the button toggles the
						// popup.
						if (mPopupWindow.isShowing()) {
							mPopupWindow.dismiss();
						} else {
							mPopupWindow.showAsDropDown(mImgMore);
						}
					}
				} else {
					UIHelper.toastMessage(NutriPersonDetailsActivity.this, R.string.check_connect);
				}
			}
		});
	}
	
	
	private AdapterView.OnItemClickListener popupItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// Dismissed first, so the popup closes whichever item was chosen.
			mPopupWindow.dismiss();

			switch (position) {
			case 0:
				// 我要纠错
				Intent changeIntent = new Intent(NutriPersonDetailsActivity.this, AddOrChangeActivity.class);
				changeIntent.putExtra("locationTitile", title);
				// AddOrChangeActivity gets the entry title plus sign 1 for the correction item;
				// the supplement item below sends sign 2.
				changeIntent.putExtra("sign", 1);
				startActivity(changeIntent);
				break;
			case 1:
				// 我要补充
				Intent addIntent = new Intent(NutriPersonDetailsActivity.this, AddOrChangeActivity.class);
				addIntent.putExtra("locationTitile", title);
				addIntent.putExtra("sign", 2);
				startActivity(addIntent);
				break;
			case 2:
				// 我要点赞
				new NetWorkPraise().commitPraise(NutriPersonDetailsActivity.this, personNutri.getId(), new NetWorkPraise.IsPraise_SuccessCallBack() {
					
					@Override
					public void isPraise_Succ(int success) {
						// Only a reported 1 flips the flag; for example, a praised entry with
						// is_praised true becomes false. The popup is rebuilt either way so its
						// text and icons follow the flag.
						if (success == 1) { // 成功反转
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
	
	private void initPopup() {
		
		// Also assigns mImgMore, which initListener needs before it can attach its click listener.
		mImgMore = (ImageView) findViewById(R.id.headview_more);
		int[] drawable;
		if (!is_praised) {
			popTitles_texts = getResources().getStringArray(R.array.knowledge_popup_title);
			drawable = drowableId;
		}else {
			popTitles_texts = getResources().getStringArray(R.array.knowledge_popup_praise);
			drawable = drowablePraised;
		}
		// Each call builds a new PopupWindow from the current flag. mPopupWindow is only assigned
		// here, so it always refers to the latest popup.
		mPopupWindow = PopupUtil.getPopupWindow(this, drawable, popTitles_texts,popupItemClickListener);
		PopupUtil.notifyDataChange();
		
	}
}
