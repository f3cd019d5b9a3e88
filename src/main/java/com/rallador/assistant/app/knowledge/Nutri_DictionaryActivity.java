/*
 * Shows a search box whose suggestions are the nutrient names stored in the local food database,
 * and a WebView that loads an online encyclopedia page for the typed term when the search button
 * is pressed. onCreate runs initView, initData and initListener in that order: the later two use
 * the views and the popup that initView creates. The progress wrapper is shown when a search
 * starts and hidden at 89 percent progress or on a load error. The header's more button toggles a
 * popup menu, and every item in it only shows a coming-soon toast.
 */
package com.rallador.assistant.app.knowledge;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.rallador.assistant.R;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.bean.FoodNutritionExplant;
import com.rallador.assistant.app.util.DbHelper;
import com.rallador.assistant.app.util.PopupUtil;
import com.rallador.assistant.app.util.UIHelper;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 营养百科
 * 
 */
public class Nutri_DictionaryActivity extends BaseActivity {

	private AutoCompleteTextView editText_nutriDiction_serch = null;	//搜索框
	/** 加载进度条 */
	private View mProgressBarWrapper;
	private WebView mWebView;
	private Button mBtnSearch;
	private String title = null;
	private List<FoodNutritionExplant> foodNutExpList = null;
	private ArrayList<String> foodExpListName = null;
	
	/**
	 * Icons for the popup menu, paired by index with the strings from knowledge_popup_title;
	 * PopupUtil receives both arrays together.
	 */
	private int[] drowableId = { R.drawable.img_change_error,
			R.drawable.img_add_or_change, R.drawable.img_praise };
	private ImageView mImgMore;
	private PopupWindow mPopupWindow;
	private String[] popTitles_texts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nutri__dictionary);
		
		initView();
		initData();
		initListener();
	}
	
	private void initView() {
		mProgressBarWrapper = findViewById(R.id.progressbar_wrapper);
		mWebView = (WebView) findViewById(R.id.webView);
		mBtnSearch = (Button) findViewById(R.id.btn_search);
		initPopup();
		editText_nutriDiction_serch = (AutoCompleteTextView)findViewById(R.id.editText_nutriDiction_serch);
		//*******************    Web  ***************************
		mWebView.getSettings().setAppCacheEnabled(true);
		// Serves a cached copy even if it is stale and goes to the network only when nothing is
		// cached, so a term searched before can load offline.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);	//优先缓存机制
		mWebView.getSettings().setJavaScriptEnabled(true);	//能够执行javascript脚本
		mWebView.getSettings().setAllowFileAccess(true);
		// 设置网页加载后直接显示在当前WebView组件中,不需要跳转到其他浏览器或者应用来显示该网页.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// 根据进度隐藏ProgressBar
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Progress runs from 0 to 100, so hiding at 89 removes the spinner before the last
				// resources finish.
				if (progress >= 89) {
					mProgressBarWrapper.setVisibility(View.GONE);
				}
			}
		});
		//WebView加载错误
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl)
			{
				UIHelper.toastMessage(getActivity(), "加载失败");
				mProgressBarWrapper.setVisibility(View.GONE);
			}
		});
	}
	
	private void initData() {
		hideRightBtn();
		// AutoCompleteTextView treats a threshold of 0 as 1, so suggestions start after the first
		// typed character.
		editText_nutriDiction_serch.setThreshold(0); //输入一个字母就开始搜索
		//************搜索自动匹配*************
		foodNutExpList = new ArrayList<FoodNutritionExplant>();
		foodExpListName = new ArrayList<String>();
		//**********加载数据库*****************
		try {
			// The query result replaces the empty list. A null or empty result, or a DbException,
			// leaves foodExpListName empty, so the adapter offers no suggestions but the screen
			// still works.
			foodNutExpList = (List<FoodNutritionExplant>) DbHelper
					.loadListDataFromDb(mAppContext.mFoodDbUtils,
							FoodNutritionExplant.class);
			if(foodNutExpList != null && foodNutExpList.size() > 0){
				for(int i=0; i < foodNutExpList.size() ; i++){
					foodExpListName.add( foodNutExpList.get(i).getNutrition_makeup_name());
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		Adp_AutoCEditText adp_EditText = new Adp_AutoCEditText(this, foodExpListName );
		editText_nutriDiction_serch.setAdapter(adp_EditText);
		// Title comes from the launching Intent's "title" extra; without it the header keeps its
		// layout default and a toast reports it.
		title = getIntent().getStringExtra("title");
		if(title !=null){
			setHeadViewTitle(title);
		}else{
			UIHelper.toastMessage(this, "未解析到title信息");
		}

	}
	
	private void initListener() {
		mImgMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				} else {
					mPopupWindow.showAsDropDown(mImgMore);
				}
			}
		});
		editText_nutriDiction_serch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
				// position is zero-based, so the first suggestion is reported as item 1.
				UIHelper.toastMessage(Nutri_DictionaryActivity.this , "点击了搜索框的第"+(position+1)+"项");
			}
		});
		mBtnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming makes input of only spaces count as empty.
				if(editText_nutriDiction_serch.getText().toString().trim() == null ||
						editText_nutriDiction_serch.getText().toString().trim().equals("")){
					UIHelper.toastMessage(Nutri_DictionaryActivity.this , "请输入搜索内容！");
				} else {
					// The untrimmed text is appended to the item path, so typing "egg" loads the
					// page ending in /item/egg; the spinner is shown again for each new search.
					mWebView.loadUrl("http://wapbaike.baidu.com/item/"+editText_nutriDiction_serch.getText().toString());
					mProgressBarWrapper.setVisibility(View.VISIBLE);
				}
			}
		});
		
	}
	
	private void initPopup() {
		mImgMore = (ImageView) findViewById(R.id.headview_more);
		popTitles_texts = getResources().getStringArray(
				R.array.knowledge_popup_title);
		mPopupWindow = PopupUtil.getPopupWindow(this, drowableId,
				popTitles_texts, popupItemClickListener);
	}
	// ************************* PopupWindow中Item监听方法 ******************************
	private AdapterView.OnItemClickListener popupItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// The menu is closed first, then the same toast appears for any position.
			mPopupWindow.dismiss();
			 UIHelper.toastMessage(Nutri_DictionaryActivity.this, "即将推出，敬请期待！");

		}
	};
	
}
