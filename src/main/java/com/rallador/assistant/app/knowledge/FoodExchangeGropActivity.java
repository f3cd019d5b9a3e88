/*
 * Shows one knowledge page as HTML in a WebView. The page comes from the server when the device is
 * online and from a local database cache otherwise. Online, a praise check and the page request
 * run in parallel. A successful page response is both displayed and saved under type "2" and pid
 * "4", the same keys the offline branch looks up. A header "more" button opens a popup for
 * correction, addition and praise, and initPopup rebuilds that popup whenever the shared
 * is_praised flag changes.
 */
package com.rallador.assistant.app.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.AppContext;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.bean.HTMLDatacache;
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
 * 食物交换组
 * @ClassName FoodExchangeGropActivity
 */
public class FoodExchangeGropActivity extends BaseActivity {

	private ImageView mImgMore;
	private PopupWindow mPopupWindow;
	private String title = null;
	/**
	 * Icons for the three popup entries in the order correction, addition, praise; the two arrays
	 * differ only in the last icon, which shows whether the page is already praised.
	 */
	private int[] drowableId = new int[] { R.drawable.img_change_error,R.drawable.img_add_or_change, R.drawable.img_praise};
	private int[] drowablePraised = new int[] { R.drawable.img_change_error,R.drawable.img_add_or_change, R.drawable.img_praised};
	/**
	 * Chooses which titles and icons initPopup uses; the server praise check sets it, and a
	 * successful praise commit flips it.
	 */
	private Boolean is_praised = false;
	private String[] popTitles_texts;
	private WebView webView_EquiExchGroDetail = null;
	private WebSettings mWebSettings = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_exchange_grop);
		// initView must run first because it creates the popup and WebView that initData and
		// initListener use.
		initView();
		initData();
		initListener();
	}

	private void initView() {
		// init popupwindow
		initPopup();
		// init webview
		webView_EquiExchGroDetail = (WebView) findViewById(R.id.webView_EquiExchGroDetail);
		// 禁用触感反馈
		webView_EquiExchGroDetail.setHapticFeedbackEnabled(false);
		mWebSettings = webView_EquiExchGroDetail.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setLightTouchEnabled(true);
		mWebSettings.setSupportZoom(true);
		mWebSettings.setAppCacheEnabled(true);
		// Resources come from the WebView cache when present and from the network only otherwise.
		mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	}

	private void initData() {
		// The title comes from the launching intent; without it the header keeps its default text
		// and the popup actions pass a null title on.
		title = getIntent().getStringExtra("title");
		if (title != null) {
			setHeadViewTitle(title);
		} else {
			UIHelper.toastMessage(this, "获取Title出现问题");
		}
		if (HardwareStateCheck.isConect(this)) {
			// The callback only ever sets the flag to true, so any answer other than 1 leaves the
			// not-praised popup, though it is still rebuilt.
			new NetWorkCheackPraise().isPraised(this, null,
					new NetWorkCheackPraise.IsPraiCallback() {
						@Override
						public void isPraised(int isPraised) {

							if (isPraised == 1) {
								is_praised = true;
							}
							initPopup();
						}
					});
			// 获取网络数据
			getDataFormNet();
		}else{
			// 无网络时读取本地缓存
			HTMLDatacache nutritionHTMLData = new HTMLDatacache();
			try {
				// Reads the row stored by an earlier successful online load; with no row the user
				// sees a cache warning and the WebView stays empty, and a database error is only
				// logged.
				nutritionHTMLData =mAppContext.mDbUtils.findFirst(Selector.from(HTMLDatacache.class).where("type", "=", "2").and("pid","=",4));
				if (nutritionHTMLData != null) {
					System.out.println("-----------食物交换--------->"+ nutritionHTMLData.getHtmlData());
					webView_EquiExchGroDetail.loadDataWithBaseURL(null,nutritionHTMLData.getHtmlData(), "text/html", "utf-8", null);
				}else{
					UIHelper.toastMessage(this,R.string.cache_warm);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	private void initListener() {
		this.mImgMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is offered only online and only to a logged-in user.
				if (!HardwareStateCheck.isConect(FoodExchangeGropActivity.this)) {
					UIHelper.toastMessage(FoodExchangeGropActivity.this,R.string.check_connect);
				} else {
					String user_id = String.valueOf(AppConfig.getUserIdFromSharedPreferences(FoodExchangeGropActivity.this));
					// A stored user id of 0 is treated as not logged in.
					if(user_id.equals("0")){
						UIHelper.toastMessage(FoodExchangeGropActivity.this,R.string.no_login);
					}else{
						// Tapping the button toggles the popup open and closed.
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
		// A new PopupWindow replaces the field on each call, so the item listener always dismisses
		// the current one.
		this.mPopupWindow = PopupUtil.getPopupWindow(this, drawable,
				popTitles_texts, popupItemClickListener);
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
				Intent changeIntent = new Intent(FoodExchangeGropActivity.this,
						AddOrChangeActivity.class);
				changeIntent.putExtra("locationTitile", title);
				// Both entries open the same screen; sign 1 selects correction and sign 2
				// addition.
				changeIntent.putExtra("sign", 1);
				startActivity(changeIntent);
				break;
			case 1:
				// 求添加
				Intent addIntent = new Intent(FoodExchangeGropActivity.this,
						AddOrChangeActivity.class);
				addIntent.putExtra("locationTitile", title);
				addIntent.putExtra("sign", 2);
				startActivity(addIntent);
				break;
			case 2:
				// 点赞
				new NetWorkPraise().commitPraise(FoodExchangeGropActivity.this,
						null, new NetWorkPraise.IsPraise_SuccessCallBack() {

							@Override
							public void isPraise_Succ(int success) {
								if (success == 1) {
									// Only a reported success of 1 flips the flag, so praising an
									// already praised page flips it back; the popup is rebuilt
									// either way.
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

	private void getDataFormNet() {
		// 显示进度对话框
		ProgressBarDialog.start(this);
		RequestParams rqParams = new RequestParams();
		String userID = String.valueOf(AppConfig.getUserIdFromSharedPreferences(FoodExchangeGropActivity.this));
		rqParams.addQueryStringParameter("user_id",userID);
		// Column id "4" is the same value stored as pid in the cache row.
		rqParams.addQueryStringParameter("columns_id", "4");
		rqParams.addQueryStringParameter("device_type", "android");
		// Sets the library's cache expiry for this request to 3 * 1000 milliseconds, i.e. three
		// seconds.
		mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(3 * 1000);
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST,ConstantsNetwork.getURL("api/knowledge/know_food_list"),rqParams,new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						ProgressBarDialog.stop();
						Log.i("食物交换组失败信息：", String.valueOf(msg));
						// Every failure shows the timeout toast, whatever the cause.
						UIHelper.toastMessage(FoodExchangeGropActivity.this,
								"访问服务器超时！");
					}

					@Override
					public void onSuccess(ResponseInfo<String> resultinfo) {
						System.out.println("食物交换组返回数据：" + resultinfo.result);
						ProgressBarDialog.stop();
						try {
							JSONObject jsonObj = new JSONObject(resultinfo.result);
							// Only a stacode of "1000" displays and caches the page; any other
							// code leaves the WebView unchanged without a message, and malformed
							// JSON is only logged.
							if (jsonObj.getString("stacode").equals("1000")) {
								webView_EquiExchGroDetail.loadDataWithBaseURL(
										null, jsonObj.getString("data")
												.toString(), "text/html",
										"utf-8", null);
								try {
									HTMLDatacache nutritionHTMLData = new HTMLDatacache();
									nutritionHTMLData.setType("2");
									nutritionHTMLData.setHtmlData(jsonObj.getString("data").toString());
									nutritionHTMLData.setPid("4");
									// Saves or updates the cache row so the next offline open
									// shows this HTML.
									DbHelper.saveOrUpdateData2Db(AppContext.getAppContext().mDbUtils, nutritionHTMLData);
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
