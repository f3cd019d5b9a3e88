/*
 * onCreate builds the popup and WebView, then initData branches on connectivity: when online it
 * asks the server whether this user praised the item and POSTs for the HTML, and when offline it
 * reads an HTMLDatacache row. The shared is_praised flag chooses which icon and title set
 * initPopup uses. The praise-status callback and the praise-toggle callback each update the flag
 * and then rebuild the popup. A page is cached only when the server answers with stacode "1000".
 * The more button opens the popup only when the device is online and the stored user id is not
 * "0".
 */
package com.rallador.assistant.app.knowledge;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.AppContext;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.bean.HTMLDatacache;
import com.rallador.assistant.app.bean.KnowledgeTwoListBean;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.util.DbHelper;
import com.rallador.assistant.app.util.HardwareStateCheck;
import com.rallador.assistant.app.util.PopupUtil;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.UIHelper;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the HTML detail page of the item passed as "clinicClass". When online it fetches the page
 * and caches it; when offline it shows the cached copy looked up by the item's id.
 */
public class ClinicDetailsActivity extends BaseActivity{
	private ImageView mImgMore;
	private PopupWindow mPopupWindow;

	//controls
	private LinearLayout progressbar_wrapper;
	/**
	 * Receives HTML either from the server response or from the cache; it never loads a URL
	 * directly.
	 */
	private WebView webView_clinicDetail;

	//webSettings
	private WebSettings mWebSettings;

	//controlData
	private String userID = null;
	private int[] drowableId = new int[] {R.drawable.img_change_error, R.drawable.img_add_or_change,R.drawable.img_praise, };
	/**
	 * Same as drowableId except the last icon, which marks the item as already praised.
	 */
	private int[] drowablePraised = new int[] {R.drawable.img_change_error,R.drawable.img_add_or_change,R.drawable.img_praised};
	/**
	 * Set to true only when the server reports a praise or a successful toggle flips it; initPopup
	 * reads it to pick the menu variant.
	 */
	private Boolean is_praised = false;
	/**
	 * Item from the "clinicClass" extra; its id keys the HTTP request, the cache row and both
	 * praise calls.
	 */
	private KnowledgeTwoListBean clinicIndex = null;
	private String[] popTitles_texts; //弹出层文字数组
	
	/**
	 * The lint suppression covers the setJavaScriptEnabled call made in initView.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedData) {
		super.onCreate(savedData);
		setContentView(R.layout.activity_clinic_details);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		// Must run before initListener, which attaches a click listener to the mImgMore that
		// initPopup finds.
		initPopup();
		
		progressbar_wrapper = (LinearLayout) findViewById(R.id.progressbar_wrapper);
		webView_clinicDetail = (WebView) findViewById(R.id.webView_clinicDetail);
		webView_clinicDetail.setHapticFeedbackEnabled(false);
		//主设
		mWebSettings = webView_clinicDetail.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setLightTouchEnabled(true);
		mWebSettings.setSupportZoom(true);
		mWebSettings.setAppCacheEnabled(true);
		// When a cached copy of a resource exists, the WebView uses it even if expired, and goes
		// to the network only when none is cached.
		mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	}

	/**
	 * 加载用户相关信息
	 */
	private void initData() {
		// 取得UserID
		userID = String.valueOf(AppConfig.getUserIdFromSharedPreferences(this));
		clinicIndex = (KnowledgeTwoListBean) getIntent().getSerializableExtra("clinicClass"); //取出二级目录名称
		if (clinicIndex != null) {
			setHeadViewTitle(clinicIndex.getTitle());
			// Online: both calls below run, and the praise result can rebuild the popup
			// independently of the page load.
			if (HardwareStateCheck.isConect(ClinicDetailsActivity.this)) {
				final String id = String.valueOf(clinicIndex.getId());
				// Any result other than 1 leaves is_praised false; the popup is rebuilt either
				// way.
				new NetWorkCheackPraise().isPraised(ClinicDetailsActivity.this, id,
						new NetWorkCheackPraise.IsPraiCallback() {
							@Override
							public void isPraised(int isPraised) {
								if (isPraised == 1) { // 已点赞
                                    is_praised = true;
								}
                                initPopup();
							}
						});
				getClinicDetail();
			} else {
				//缓存
				HTMLDatacache data = new HTMLDatacache();
				try {
					// The lookup uses type "1" and the item's id, the same keys written after a
					// successful fetch in getClinicDetail.
					data = mAppContext.mDbUtils.findFirst(Selector.from(HTMLDatacache.class)
							.where("type", "=", "1").and("pid", "=", clinicIndex.getId()));
					// findFirst returns null when nothing was cached for this item, which leads to
					// a warning instead of a blank page.
					if (data != null) {
						webView_clinicDetail.loadDataWithBaseURL(null, data.getHtmlData(), "text/html", "utf-8", null);
					} else {
						UIHelper.toastMessage(ClinicDetailsActivity.this, R.string.cache_warm);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		} else {
			UIHelper.toastMessage(ClinicDetailsActivity.this, "获取标题内容失败！");
		}	
	}
	
	private void initListener() {
		mImgMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Connectivity is checked before login, so an offline user sees the connection
				// message even when not logged in.
				if (!HardwareStateCheck.isConect(ClinicDetailsActivity.this)) {
					UIHelper.toastMessage(ClinicDetailsActivity.this,R.string.check_connect);
				} else if ((String.valueOf(AppConfig.getUserIdFromSharedPreferences(ClinicDetailsActivity.this)).equals("0"))) {
					UIHelper.toastMessage(ClinicDetailsActivity.this,R.string.no_login);
				} else { // 网络正常且用户已登录
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					} else {
						mPopupWindow.showAsDropDown(mImgMore);
					}
				}
			}
		});
	}
	

	/** 初始化标题栏及弹出框菜单内容 */
	private void initPopup(){
		// Each rebuild replaces mPopupWindow, and the click listener reads the field at click
		// time, so it always toggles the newest popup.
		mImgMore = (ImageView)findViewById(R.id.headview_more);
		if (!is_praised) {
			popTitles_texts = getResources().getStringArray(R.array.knowledge_popup_title);
			mPopupWindow = PopupUtil.getPopupWindow(ClinicDetailsActivity.this, drowableId, popTitles_texts,popupItemClickListener);
		} else {
			popTitles_texts = getResources().getStringArray(R.array.knowledge_popup_praise);
			mPopupWindow = PopupUtil.getPopupWindow(ClinicDetailsActivity.this, drowablePraised, popTitles_texts,popupItemClickListener);
		}
		PopupUtil.notifyDataChange();
	}
	
	private AdapterView.OnItemClickListener popupItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			mPopupWindow.dismiss();
			// Positions 0 to 2 follow the order of the three menu items in both popup variants.
			switch (position) {
			case 0:
				//改错
				Intent changeIntent = new Intent(ClinicDetailsActivity.this,AddOrChangeActivity.class);
				// "sign" 1 marks a correction and 2 an add or modify; both pass the item title
				// under "locationTitile".
				changeIntent.putExtra("locationTitile",clinicIndex.getTitle());
				changeIntent.putExtra("sign",1);
				startActivity(changeIntent);
				break;
			case 1:
				//新增或修改
				Intent addIntent = new Intent(ClinicDetailsActivity.this,AddOrChangeActivity.class);
				addIntent.putExtra("locationTitile", clinicIndex.getTitle());
				addIntent.putExtra("sign", 2);
				startActivity(addIntent);
				break;
			case 2:
				// 点赞或取消赞
				new NetWorkPraise().commitPraise(ClinicDetailsActivity.this, clinicIndex.getId(),
					    new NetWorkPraise.IsPraise_SuccessCallBack() {
							@Override
							public void isPraise_Succ(int success) {
								// Only success 1 flips the flag, so a failed toggle keeps the
								// current state; the popup is still rebuilt.
								if (success == 1) {
									is_praised = !is_praised;
								}
								initPopup();
							}
				    });
				break;
		  }
	   }
    };
	
	/**
	 * 获取临床检验指标详情
	 */
	private void getClinicDetail() {
		//弹出dialog提示
		ProgressBarDialog.start(ClinicDetailsActivity.this);
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", userID);
		params.addQueryStringParameter("id", clinicIndex.getId());
		params.addQueryStringParameter("pid", clinicIndex.getPid());
		params.addQueryStringParameter("device_type", "android");

		// Set on the shared mAppContext.mHttpUtils, so the 3000 ms expiry stays in effect for its
		// later requests too.
		mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(3000L); // 缓存3秒
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST, ConstantsNetwork.getURL("api/knowledge/get_default_html"), params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String info) {
				// The progress dialog started above is stopped on both the failure path and the
				// success path.
				ProgressBarDialog.stop();
				Log.i("临床检验指标详情失败信息：", String.valueOf(info));
				UIHelper.toastMessage(ClinicDetailsActivity.this, R.string.error_connect);
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				System.out.println("临床检验指标详情返回数据：" + info.result);
				final JSONObject jsonObj;
				// Stopped before parsing, so a JSONException still leaves the dialog closed.
				ProgressBarDialog.stop();
				try {
					jsonObj = new JSONObject(info.result);
					
					// Only stacode "1000" counts as success; any other code leaves the page empty
					// with no message.
					if (jsonObj.getString("stacode").equals("1000")) {
						webView_clinicDetail.loadDataWithBaseURL(null, jsonObj.getString("data").toString(), "text/html", "utf-8", null);
						try {
							HTMLDatacache data = new HTMLDatacache();
							// Stored with the same type "1" and item id that the offline branch in
							// initData queries.
							data.setType("1");
							data.setHtmlData(jsonObj.getString("data")
									.toString());
							data.setPid(clinicIndex.getId());
							DbHelper.saveOrUpdateData2Db(AppContext.getAppContext().mDbUtils, data);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
