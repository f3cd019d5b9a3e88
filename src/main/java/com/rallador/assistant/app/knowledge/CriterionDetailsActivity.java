/*
 * Shows the HTML detail of one standard item passed in as a CriterionOneListBean under
 * "criterionSmall". initData reads that bean, puts its title in the header and posts its id to the
 * standard details endpoint. When the stacode is "1000", the response's data string is rendered in
 * the WebView as an HTML page.
 */
package com.rallador.assistant.app.knowledge;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.bean.CriterionOneListBean;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.UIHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 临床检验标准详情界面
 */
public class CriterionDetailsActivity extends BaseActivity {

	/**
	 * Must be present: initData calls getTitle and getId on it with no null check, so the
	 * launching screen has to supply the extra.
	 */
	private CriterionOneListBean criterion;
	private WebView webView_criterionDetail;

	private WebSettings mWebSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_criterion_details);
		initView();
		initData();
		initListener();
	}

	private void initView()
	{
		webView_criterionDetail = (WebView) findViewById(R.id.webView_criterionDetail);

		// init setting
		webView_criterionDetail.setHapticFeedbackEnabled(false);
		mWebSettings = webView_criterionDetail.getSettings();
		// Scripts inside the returned HTML run only because this is on.
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setLightTouchEnabled(true);
		mWebSettings.setSupportZoom(true);
		mWebSettings.setAppCacheEnabled(true);
		// Resources use any cached copy, even an expired one, and go to the network only when no
		// copy exists.
		mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	}

	private void initData()
	{
		// get params
		criterion = (CriterionOneListBean) getIntent().getSerializableExtra("criterionSmall");

		hideRightBtn();

		setHeadViewTitle(criterion.getTitle());
		getCriterionDetail();
	}

	private void initListener()
	{

	}

	/***********************************************************************/
	// 获得标准库详情数据
	private void getCriterionDetail() {
		ProgressBarDialog.start(CriterionDetailsActivity.this);

		RequestParams param = new RequestParams();
		param.addQueryStringParameter("id", criterion.getId());
		param.addQueryStringParameter("device_type", "android");
		mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(3000);
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST, ConstantsNetwork.getURL("api/knowledge/get_standard_details"), param,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String strMsg) {
						// Stopped in both callbacks so the dialog never stays open.
						ProgressBarDialog.stop();

						Log.i("临床检验指标详情失败信息：", String.valueOf(strMsg));
						UIHelper.toastMessage(CriterionDetailsActivity.this, R.string.error_connect);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						System.out.println("临床检验指标详情返回数据：" + info.result);

						ProgressBarDialog.stop();
						JSONObject jsonObj;
						try {
							jsonObj = new JSONObject(info.result);
							if (jsonObj.getString("stacode").equals("1000")) {
								// With a null base URL, relative links in the HTML resolve against
								// about:blank; the data string is inserted exactly as the server
								// sent it.
								webView_criterionDetail.loadDataWithBaseURL(null, jsonObj.getString("data").toString(), "text/html", "utf-8",
										null);
							}
						} catch (JSONException e) {
							// A parse failure, like a stacode other than "1000", leaves the
							// WebView blank with no toast.
							e.printStackTrace();
						}
					}
				});
	}
}
