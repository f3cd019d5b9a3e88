/*
 * Shows the encyclopedia item page for the host activity's "title" extra inside a fragment, plus a
 * button that opens the same title in NutriBaikeActivity. Setup runs from onViewCreated only when
 * isLoaded() is false: views are looked up, the WebView is configured and loaded, and the button
 * listener is set. title and baikeURL are filled in initData and read later by onClick. A progress
 * overlay from the layout is hidden once loading reaches 89 or fails.
 */
package com.rallador.assistant.app.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.bean.FoodNutrition;
import com.rallador.assistant.app.fragment.base.BaseFragment;
import com.rallador.assistant.app.util.UIHelper;

/**
 * 百科介绍类Fragment
 */
public class NutriIntroduceFragment extends BaseFragment implements View.OnClickListener {

    private Button btn_baike = null;//营养百科
    private FoodNutrition foodNutri = null;//某食物的营养信息
    private WebView webView_introduce_details = null;
    private TextView textView_nutriNoContent = null;
    private String baikeURL = null;
    private String title = null;
    private View mProgressBarWrapper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflateView(inflater, container, savedInstanceState,
                R.layout.nutri_introduce_layout);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // When isLoaded() returns true none of the three init methods runs, so no views are looked
        // up, nothing is loaded and no listener is set.
        if (!isLoaded()) {
            initView(view);
            initData();
            initListenner();
        }
    }

    private void initView(View view) {
        btn_baike = (Button) view.findViewById(R.id.btn_baike);
        textView_nutriNoContent = (TextView) view
                .findViewById(R.id.textView_nutriNoContent);
        webView_introduce_details = (WebView) view
                .findViewById(R.id.webView_introduce_details);
        mProgressBarWrapper = view.findViewById(R.id.progressbar_wrapper);
    }

    private void initData() {

        // The title comes from the hosting activity's intent, so that activity must be started
        // with a "title" extra; a missing one gives null and an address ending in the text "null".
        title = getActivity().getIntent().getStringExtra("title");

        webView_introduce_details.getSettings().setAppCacheEnabled(true);
        webView_introduce_details.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView_introduce_details.getSettings().setJavaScriptEnabled(true);
        webView_introduce_details.getSettings().setAllowFileAccess(true);
        // Kept in a field so onClick can check it and pass it on.
        baikeURL = "http://wapbaike.baidu.com/item/" + title;
        webView_introduce_details.loadUrl(baikeURL);
        webView_introduce_details.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView_introduce_details.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The overlay is hidden only here and in onReceivedError; its starting visibility
                // comes from the layout.
                if (newProgress >= 89)
                    mProgressBarWrapper.setVisibility(View.GONE);
            }
        });
        webView_introduce_details.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                UIHelper.toastMessage(getActivity(), "加载失败");
                mProgressBarWrapper.setVisibility(View.GONE);
            }
        });

    }

    private void initListenner() {

        btn_baike.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_baike:
                // baikeURL is assigned only in initData, so null here means initData has not run
                // for this instance.
                if (baikeURL == null || "".equals(baikeURL)) {
                    UIHelper.toastMessage(getActivity(), "没有相关信息");
                } else {
                    Intent baikeIntent = new Intent(getActivity(), NutriBaikeActivity.class);
                    // NutriBaikeActivity builds its address from the "title" extra; "baikeURL" is
                    // sent alongside it.
                    baikeIntent.putExtra("title", title);
                    baikeIntent.putExtra("baikeURL", baikeURL);
                    startActivity(baikeIntent);
                }
                break;
            default:
                break;
        }
    }
}
