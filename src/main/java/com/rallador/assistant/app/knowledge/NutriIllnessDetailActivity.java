/*
 * Loads the encyclopedia item page for the name passed in the "names" extra into a WebView, with
 * all setup done in initView. A shared ProgressBarDialog is started before the load and stopped by
 * the chrome client once progress reaches 89, or by the error callback, which also shows a failure
 * toast.
 */
package com.rallador.assistant.app.knowledge;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rallador.assistant.R;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.UIHelper;

/**
 * 疾病营养知识点详细
 */
public class NutriIllnessDetailActivity extends BaseActivity {

    private WebView webView_illNessNutri_details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nutri_illness_detail);

        initView();
        initDate();
    }

    private void initView() {

        // The same "names" extra is the header title and, below, the tail of the page address; if
        // it is absent both receive null and the address ends in the text "null".
        setHeadViewTitle(getIntent().getStringExtra("names"));

        hideRightBtn();
        webView_illNessNutri_details = (WebView) findViewById(R.id.webView_illNessNutri_details);
        webView_illNessNutri_details.getSettings().setAppCacheEnabled(true);
        webView_illNessNutri_details.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView_illNessNutri_details.getSettings().setJavaScriptEnabled(true);
        webView_illNessNutri_details.getSettings().setAllowFileAccess(true);
        // ProgressBarDialog is driven through static start and stop calls, so this start relies on
        // one of the two callbacks below to close it.
        ProgressBarDialog.start(this);
        String baikeURL = "http://wapbaike.baidu.com/item/" + getIntent().getStringExtra("names");
        webView_illNessNutri_details.loadUrl(baikeURL);
        webView_illNessNutri_details.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView_illNessNutri_details.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Every progress report from 89 to 100 calls stop, so the dialog closes at the
                // first such report.
                if (newProgress >= 89)
                    ProgressBarDialog.stop();
            }
        });
        webView_illNessNutri_details.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                UIHelper.toastMessage(NutriIllnessDetailActivity.this, "加载失败");
                ProgressBarDialog.stop();
            }
        });

    }

    private void initDate() {

    }

}
