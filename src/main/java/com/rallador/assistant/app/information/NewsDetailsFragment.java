/*
 * Shows the HTML body of the article held by the host NewsDetailsActivity in a WebView. When the
 * device is online, or the article has no stored HTML, it fetches the HTML from the server, loads
 * it, writes it to the article's database row and posts an update event on the bus; otherwise it
 * loads the stored HTML. Either path hides the progress overlay when it finishes, and so does a
 * failed request. Setup order in onViewCreated matters: initVariable sets mAppContext, initWebView
 * finds the views and applies the stored font size, and only then does initData use both.
 */
package com.rallador.assistant.app.information;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.AppContext;
import com.rallador.assistant.app.bean.Banner;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.constants.ConstantsString;
import com.rallador.assistant.app.constants.HtmlFontSize;
import com.rallador.assistant.app.fragment.base.BaseFragment;
import com.rallador.assistant.app.login.LoginActivity;
import com.rallador.assistant.app.util.DbHelper;
import com.rallador.assistant.app.util.HardwareStateCheck;
import com.rallador.assistant.app.util.NetworkUtils;
import com.rallador.assistant.app.util.UIHelper;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.otto.Produce;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class NewsDetailsFragment extends BaseFragment {

	/**
	 * Inflated in onCreateView; initWebView finds the progress wrapper and the WebView inside it.
	 */
	private View mRootView;
	// H5加载进度布局
	private View mProgressBarWrapper;
	/**
	 * Set only in initWebView, so it stays null when onViewCreated returns early;
	 * callHiddenWebViewMethod checks for null because onResume and onPause still run in that case.
	 */
	public  WebView mWebView;
	private WebSettings mSettings;
	/**
	 * Cast from the host in onViewCreated; its mInformation is the article shown, and onSuccess
	 * updates it in place with the fetched HTML.
	 */
	private NewsDetailsActivity mActivity;
	private AppContext mAppContext;
	private Banner mBanner;
	private String userID=null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the container's layout params are not applied to the root.
		mRootView = inflater.inflate(R.layout.top_news_details_layout, null);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Throws ClassCastException if the fragment is hosted by any other activity.
		mActivity = (NewsDetailsActivity) getActivity();
		// With no article there is nothing to load, and mAppContext and the WebView are left
		// unset.
		if (mActivity.mInformation == null) {
			return;
		}
		try {
			if(mActivity.mInformation==null){
			mBanner = DbHelper.getBannerByPostId(mAppContext.mDbUtils,
			mActivity.mInformation.getPost_id());
			if (mBanner == null) {
				return;
			}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Only warns; initData still runs and either sends the request or uses stored HTML.
		if(!HardwareStateCheck.isConect(getActivity())){
			UIHelper.toastMessage(getActivity(), "请连接您的网络");
		}
		// initVariable must come first, because initData uses mAppContext.mHttpUtils and the
		// callbacks use the views found by initWebView.
		initVariable();
		initWebView();
		initData();
		initListener();
	}

	/**
	 * 加载详情数据（无网络且有缓存时使用缓存）
	 */
	private void initData() {
		// Stored HTML is used only when offline and the HTML is non-null and non-empty; offline
		// with nothing stored still sends the request. Example: offline with stored "<p>x</p>"
		// takes the else branch.
		if (NetworkUtils.isNetworkConnected(mActivity) || mActivity.mInformation.getHtmlData() == null
				|| mActivity.mInformation.getHtmlData().equals("")) {
			
			
			//调用异步线程得到数据
			RequestParams _Params = new RequestParams();
			_Params.addQueryStringParameter("post_id", mActivity.mInformation.getPost_id()+"");
			_Params.addQueryStringParameter("thetype","1");
			// A stored user id of 0 means no login, as getUserID also treats "0", so the token and
			// user id are sent only for a logged-in user.
			if (AppConfig.getUserIdFromSharedPreferences(getActivity()) != 0 ) {
				_Params.addQueryStringParameter("login_token", AppConfig.getToken(mActivity));
				_Params.addQueryStringParameter("user_id",
						AppConfig.getUserIdFromSharedPreferences(getActivity())+"");
			}
			mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.GET,
					ConstantsNetwork.getURL("api/comment/get_information_html"), _Params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception, String msg) {
							// On failure only the overlay is hidden, so the WebView stays blank.
							mProgressBarWrapper.setVisibility(View.GONE);
						}

						@Override
						public void onSuccess(ResponseInfo<String> info) {
							Log.i("zj","info.result="+info.result);
							mProgressBarWrapper.setVisibility(View.GONE);

							if (info != null) {
								try {
									JSONObject json = new JSONObject(info.result);
									// Only a stacode of "1000" leads to loading and storing the
									// data field.
									if (json.getString("stacode").equals("1000")) {
										String data=json.getString("data");
										URLEncoder.encode(data,"utf-8");
										//加载H5
										mWebView.loadDataWithBaseURL(null,  data, "text/html",
												"utf-8", null);
										//更新数据库
										mActivity.mInformation.setHtmlData(data);
										// Store the HTML in the article's stored row so a later offline
										// visit can show it from initData's cache branch; only that
										// column, as an article opened from a banner carries few fields.
										AppContext.getAppContext().mDbUtils.update(
												mActivity.mInformation, "htmlData");
										// update() reads the post id and the HTML from
										// mInformation, so setHtmlData must run before this line
										// for the event to carry the new HTML.
										BusProvider.getInstance().post(update());
										
									} else if (json.getString("stacode").equals(
											ConstantsString.TOKEN_OUT)) {

									}
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								} catch (DbException e) {
									e.printStackTrace();
								}

							}
						}
					});
			
			
		} else {
			// Stored HTML is loaded with no base URL, as on the network path.
			mWebView.loadDataWithBaseURL(null, mActivity.mInformation.getHtmlData(), "text/html",
					"utf-8", null);
			mProgressBarWrapper.setVisibility(View.GONE);
		}
	}

	private void initVariable() {
		mAppContext = AppContext.getAppContext();
	}

	private void initWebView() {
		mProgressBarWrapper =  mRootView.findViewById(R.id.progressbar_wrapper);
		mWebView = (WebView) mRootView.findViewById(R.id.top_news_details_webview);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		// switchFontSize writes through mSettings, so it must be assigned before that call.
		mSettings = mWebView.getSettings();
		mSettings.setJavaScriptEnabled(true);
		// 设置Web视图
		mWebView.setWebChromeClient(new WebChromeClient());
		// Applies the stored font-size choice before any content loads.
		switchFontSize(AppConfig.getFontSize(getActivity()));

		// Links load inside this same WebView; returning true tells the WebView the load has been
		// handled here.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	private void initListener() {
	}
	/**
	 * Maps the stored choice to a zoom percent: small 80, medium 100, large 120; any other value
	 * leaves the settings unchanged.
	 */
	protected void switchFontSize(int selectItem) {
		switch (selectItem) {
		case HtmlFontSize.FONT_SMALL:
			setHtmlFontSize(80, WebSettings.TextSize.SMALLER);
			break;
		case HtmlFontSize.FONT_MEDIUM:
			setHtmlFontSize(100, WebSettings.TextSize.NORMAL);
			break;
		case HtmlFontSize.FONT_LARGE:
			setHtmlFontSize(120, WebSettings.TextSize.LARGER);
			break;
		}
	}
	@SuppressLint("NewApi")
	private void setHtmlFontSize(int fontSize, WebSettings.TextSize textSize) {
		// setTextZoom takes a percent on API 14 and later; older versions only take the coarse
		// TextSize steps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mSettings.setTextZoom(fontSize);
		} else {
			mSettings.setTextSize(textSize);
		}
	}

	private void getUserID(){
		userID=String.valueOf(AppConfig.getUserIdFromSharedPreferences(getActivity()));
		if(userID.equals("0")){
			UIHelper.toastMessage(getActivity(), "您尚未登录或登录超时，请重新登录");
			startActivity(new Intent(getActivity(),LoginActivity.class));
			 mActivity.finish();
		}
	}
	
	
	/**
	 * Builds the event from the article's post id and current HTML; onSuccess calls it directly,
	 * and the Otto annotation also marks it as the producer for this event type.
	 */
	@Produce
	public InformationUpdateEvent update(){
		return new InformationUpdateEvent( mActivity.mInformation.getPost_id(),mActivity.mInformation.getHtmlData());
	}
	

	
	@Override
	public void onResume() {
		super.onResume();
		// Forwards the lifecycle call to the WebView's public no-argument method of the same name.
		callHiddenWebViewMethod("onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		callHiddenWebViewMethod("onPause");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Blanks the page and clears the WebView cache, including files on disk, because the
		// argument is true.
		mWebView.loadData("", "text/html; charset=UTF-8", null);  
		     mWebView.clearCache(true);  
	}
	
/**
 * Looks up a public no-argument WebView method by name and invokes it; a missing method or a
 * failed call is only logged.
 */
private void callHiddenWebViewMethod(String name) {
	if(mWebView != null) {
		try {
			Method method = WebView.class.getMethod(name);
			method.invoke(mWebView);
		} catch (NoSuchMethodException e) {
			Log.i("No such method: " + name, e.toString());
		} catch (IllegalAccessException e) {
			Log.i("Illegal Access: " + name, e.toString());
		} catch (InvocationTargetException e) {
			Log.d("Invocation Target Exception: " + name, e.toString());
		}
	}
}
	

}
