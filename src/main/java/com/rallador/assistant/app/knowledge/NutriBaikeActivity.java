/*
 * Shows the encyclopedia item page for a food title in a WebView and offers a drop-down menu for
 * reporting or adding content about it. onCreate fixes the order: initView (which also builds the
 * popup), then initData, which reads the "title" extra, configures the WebView and starts the
 * load, then initListener, which wires the header button to the popup. The title is shared by the
 * page address and by the menu actions, which forward it to AddOrChangeActivity. A progress
 * overlay is shown just before loading and hidden by the chrome client at progress 89 or by the
 * error callback.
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
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.util.HardwareStateCheck;
import com.rallador.assistant.app.util.PopupUtil;
import com.rallador.assistant.app.util.UIHelper;

/**
 * 营养百科页面
 */
public class NutriBaikeActivity extends BaseActivity {

    private ImageView mImgMore;
    private PopupWindow mPopupWindow;
    private WebView webView_nutri_baike = null;//显示百度营养百科内容
    private View mProgressBarWrapper;
    private String title = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nutri_baike);

        // initView must run first: initData uses the WebView and overlay it looks up, and
        // initListener uses mImgMore, which initPopup assigns.
        initView();
        initData();
        initListener();

    }

    private void initView() {

        initPopup();
        webView_nutri_baike = (WebView) findViewById(R.id.webView_nutri_baike);
        mProgressBarWrapper = findViewById(R.id.progressbar_wrapper);

    }

    private void initData() {
        hideRightBtn();

        // If the extra is missing, title stays null, the header is given null, and the
        // concatenation below appends the text "null" to the address.
        title = getIntent().getStringExtra("title");
        setHeadViewTitle(title);

        webView_nutri_baike.getSettings().setAppCacheEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK serves a cached copy whenever one exists, even a stale one, and
        // goes to the network only otherwise.
        webView_nutri_baike.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView_nutri_baike.getSettings().setJavaScriptEnabled(true);
        webView_nutri_baike.getSettings().setAllowFileAccess(true);
        webView_nutri_baike.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView_nutri_baike.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100; the overlay is dropped as soon as a report of 89 or
                // more arrives rather than at 100.
                if (newProgress >= 89)
                    mProgressBarWrapper.setVisibility(View.GONE);
            }
        });
        webView_nutri_baike.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The toast text depends on connectivity at the moment of failure; either way the
                // overlay is hidden so it does not stay over a failed page.
                if (!HardwareStateCheck.isConect(NutriBaikeActivity.this)) {

                    UIHelper.toastMessage(NutriBaikeActivity.this.getActivity(), "网络连接异常，加载失败！");
                } else {
                    UIHelper.toastMessage(NutriBaikeActivity.this.getActivity(), "加载失败");
                }
                mProgressBarWrapper.setVisibility(View.GONE);
            }
        });

        // Made visible right before loadUrl so it covers the whole load; only the two callbacks
        // above hide it again.
        mProgressBarWrapper.setVisibility(View.VISIBLE);
        // The address is a fixed item-page prefix followed by the raw title.
        String baikeURL = "http://wapbaike.baidu.com/item/" + title;
        webView_nutri_baike.loadUrl(baikeURL);
    }

    private void initListener() {

        mImgMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The header button toggles: a visible popup is dismissed, otherwise the popup
                // opens anchored below the button.
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                } else {
                    mPopupWindow.showAsDropDown(mImgMore);
                }
            }
        });
    }

    // -----------------------------编辑弹出菜单---------------------------//
    private String[] popTitles_texts = null;
    /**
     * Icons for the popup rows, paired by index with the knowledge_popup_title string array, so
     * positions 0 to 2 in the click listener match these entries in order.
     */
    private int[] drowableId = {
            R.drawable.img_change_error,
            R.drawable.img_add_or_change,
            R.drawable.img_praise,
    };

    private void initPopup() {
        mImgMore = (ImageView) findViewById(R.id.headview_more);

        popTitles_texts = getResources().getStringArray(R.array.knowledge_popup_title);

        // popupItemClickListener is a field initializer, so it is already assigned when onCreate
        // reaches this call and is not null when handed to the popup.
        mPopupWindow = PopupUtil.getPopupWindow(this, drowableId, popTitles_texts, popupItemClickListener);
    }

    private AdapterView.OnItemClickListener popupItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Dismissed first so the popup is not left open over the started screen or the toast.
            mPopupWindow.dismiss();

            switch (position) {
                // Positions 0 and 1 open the same screen and differ only in the "sign" extra, 1 or
                // 2; the title travels under the key "locationTitile" exactly as spelled.
                case 0://内容有误
                    Intent changeIntent = new Intent(NutriBaikeActivity.this, AddOrChangeActivity.class);
                    changeIntent.putExtra("locationTitile", title);
                    changeIntent.putExtra("sign", 1);
                    startActivity(changeIntent);
                    break;
                case 1://内容补充
                    Intent addIntent = new Intent(NutriBaikeActivity.this, AddOrChangeActivity.class);
                    addIntent.putExtra("locationTitile", title);
                    addIntent.putExtra("sign", 2);
                    startActivity(addIntent);
                    break;
                case 2://赞一个
                    UIHelper.toastMessage(NutriBaikeActivity.this, "zan");
                    break;
                default:
                    break;
            }
        }
    };

}
