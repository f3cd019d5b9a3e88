/*
 * Shows one web page in a WebView under a title bar, with the title and address taken from the
 * launching intent's "title" and "url" extras. A progress overlay stays up until a page finishes
 * loading or an error is reported.
 */
package com.rallador.assistant.app.knowledge;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rallador.assistant.R;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.util.UIHelper;

/**
 * 搜索结果的网页展示：标题为 "title"，WebView 打开完整地址 "url"
 */
public class KnowledgeSearchWebActivity extends BaseActivity {

	private WebView mWebView;
	private View mProgressBarWrapper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same screen as the encyclopedia page: a title bar over a web page.
		setContentView(R.layout.activity_nutri_baike);
		setHeadViewTitle(getIntent().getStringExtra("title"));
		hideRightBtn();

		mProgressBarWrapper = findViewById(R.id.progressbar_wrapper);
		mWebView = (WebView) findViewById(R.id.webView_nutri_baike);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps every tapped link inside this
				// WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mProgressBarWrapper.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// An error also removes the overlay, so the screen does not stay in its loading
				// state.
				UIHelper.toastMessage(KnowledgeSearchWebActivity.this, "加载失败");
				mProgressBarWrapper.setVisibility(View.GONE);
			}
		});
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}
}
