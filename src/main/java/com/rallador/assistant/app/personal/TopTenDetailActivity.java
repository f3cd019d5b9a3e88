/*
 * Displays one recommended app's detail page in a WebView; the page address arrives in the APPURL
 * extra sent by the recommendation list. initView must run before initData, because initData uses
 * the WebView and the progress wrapper that initView looks up. The progress wrapper is hidden once
 * loading reaches 100 or an error is reported.
 */
package com.rallador.assistant.app.personal;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rallador.assistant.R;
import com.rallador.assistant.app.activity.base.BaseActivity;

/**
 * 
 *
 * TopTenDetailActivity应用推荐详情界面类
 */
public class TopTenDetailActivity extends BaseActivity {
	
	private WebView webView_topTenDetail;
    
	private View progressbar_wrapper = null;
	private WebSettings mWebSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_top_ten_detail);
		initView();
		initData();
	}

	/**
	 * initView初始化控件方法
	 */
	private void initView() {
		hideRightBtn();
		setHeadViewTitle("应用详情");
		
		webView_topTenDetail=(WebView)findViewById(R.id.webView_topTenDetail);
		progressbar_wrapper = findViewById(R.id.progressbar_wrapper);
		
		mWebSettings = webView_topTenDetail.getSettings();
        // JavaScript is on so that script-driven detail pages render; zoom controls and light
        // touch help with wide pages.
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setLightTouchEnabled(true);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setAppCacheEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK uses any cached copy, even an expired one, and goes to the
        // network only when no copy exists.
        mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

	}
	
	/**
	 * initData初始化数据方法
	 */
	private void initData() {
		// getStringExtra returns null when the intent carries no APPURL extra.
		String appURL=this.getIntent().getStringExtra("APPURL");
		System.out.println("appURL接受:"+appURL);
		
		webView_topTenDetail.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL keeps links inside this WebView rather than
                // handing them to another app.
                view.loadUrl(url);
                return true;
            }
        });
        webView_topTenDetail.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // The wrapper is hidden only at exactly 100, so a page that stalls earlier keeps
                // the spinner showing.
                if (progress == 100) {
                    progressbar_wrapper.setVisibility(View.GONE);
                }
            }
        });
        webView_topTenDetail.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                progressbar_wrapper.setVisibility(View.GONE);
            }
        });
        
        webView_topTenDetail.loadUrl(appURL);

	}

}
