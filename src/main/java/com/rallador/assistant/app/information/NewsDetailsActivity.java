/*
 * Shows one news item passed in as a serialized "information" extra: a two-page pager holds the
 * article and its comments, a bottom bar switches pages or submits a comment, and a header popup
 * offers sharing, favouriting and font size. onCreate runs its init steps only when that extra is
 * present, so most fields stay null otherwise; the click handler and onDestroy guard for that
 * case. On open, a logged-in user's view is reported to the server. Favourite changes go to the
 * server, then update the local item, rebuild the popup and broadcast the new state with the post
 * id.
 */
package com.rallador.assistant.app.information;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.AppContext;
import com.rallador.assistant.app.bean.Information;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.constants.ConstantsString;
import com.rallador.assistant.app.login.LoginActivity;
import com.rallador.assistant.app.pageradapter.AppFragmentPagerAdapter;
import com.rallador.assistant.app.util.DialogUtil;
import com.rallador.assistant.app.util.PopupUtil;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.ShowShared;
import com.rallador.assistant.app.util.TokenOutDialog;
import com.rallador.assistant.app.util.UIHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailsActivity extends FragmentActivity implements
		Handler.Callback, View.OnClickListener {
	public static String TEST_IMAGE;
	private String[] titles;
	/**
	 * Icon sets for the three popup rows (share, favourite, font), in the same order as the popup
	 * title arrays; the two sets differ only in the favourite icon, chosen by initPopup from the
	 * item's favourite flag.
	 */
	private int[] mResId = { R.drawable.icon_share, R.drawable.icon_collect_n,
			R.drawable.icon_font };
	private int[] mResIdCollection = { R.drawable.icon_share,
			R.drawable.icon_collect_p, R.drawable.icon_font };
	/**
	 * Page 0 is the article fragment and page 1 the comment fragment; the page indexes used in
	 * onClick and the page listener depend on this order.
	 */
	private ArrayList<Fragment> mSubFragments = new ArrayList<Fragment>();
	protected ViewPager mViewPager;
	@ViewInject(R.id.headview_title)
	public TextView mTxtTitle;
	@ViewInject(R.id.information_detail_edit_content)
	protected EditText mEditContent;
	@ViewInject(R.id.information_detail_txt_submit)
	protected TextView mTxtSubmit;
	@ViewInject(R.id.information_detail_comment_wrapper)
	protected View mCommentWrapper;
	@ViewInject(R.id.information_detail_txt_commentnum)
	protected TextView mTxtCommentCount;
	/**
	 * Trimmed comment text, stored by onClick just before the comment fragment is asked to submit.
	 */
	protected String mCommentContent;
	/**
	 * Zero means no user is logged in; the comment and favourite actions check this and send the
	 * user to the login screen.
	 */
	protected int mUserID;
	protected Information mInformation;
	private AppFragmentPagerAdapter mAppFragmentPagerAdapter;
	private NewsDetailsFragment mDetailsFragment;
	private CommentFragment mCommentFragment;
	private AppContext mAppContext;
	protected String mNewsTitle;
	/**
	 * Static, so it is one value shared by every instance; the share action sets it to the shared
	 * item's column id.
	 */
	public static String column_id = "0";
	/**
	 * Stays null when the "information" extra is missing, because only initData creates and
	 * registers it.
	 */
	private BroadcastReceiver myReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);//初始化分享类库
		setContentView(R.layout.information_detail_layout);
		// Must follow setContentView so the annotated view fields can be found in the inflated
		// layout.
		ViewUtils.inject(this);
		if (getIntent().getSerializableExtra("information") == null) {
			UIHelper.toastMessage(this, "获取数据失败");
		} else {
			mInformation = (Information) getIntent().getSerializableExtra(
					"information");
			mNewsTitle = getIntent().getStringExtra("news_title");
			// 开启硬件加速
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			// Order matters: initData uses the pager from initView and the adapter and app context
			// from initVariable, and initListener needs the pager set.
			initView();
			initVariable();
			initData();
			initPopup();
			initListener();
		}
	}

	private void initListener() {
		mViewPager.setOnPageChangeListener(new ViewpagerChangeListener());
	}

	private void initData() {
		mTxtTitle.setText("资讯详情");
		mTxtCommentCount.setText(String.valueOf(mInformation
				.getComment_number()));
		// Sets the adapter built in initVariable, so page 0 (article) shows first.
		mViewPager.setAdapter(mAppFragmentPagerAdapter);
		// 获取当前用户ID
		mUserID = AppConfig.getUserIdFromSharedPreferences(this);
		// 阅读加1
		if (AppConfig.getUserIdFromSharedPreferences(this) != 0) {
			// Reports one view of this post for the logged-in user; a failed request is ignored,
			// and a reply whose stacode is the token-expired or user-disabled code opens the token
			// dialog with the server's message.
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("user_id",
					AppConfig.getUserIdFromSharedPreferences(this) + "");
			params.addQueryStringParameter("post_id",
					mInformation.getPost_id() + "");
			if (AppConfig.getUserIdFromSharedPreferences(this) != 0) {
				params.addQueryStringParameter("login_token",
						AppConfig.getToken(this));
			}
			// Expiry 0: a repeated view reaches the server instead of the HTTP cache (the expiry set
			// last by another screen stays in force otherwise).
			mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(0);
			mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.GET,
					ConstantsNetwork.getURL("api/comment/information_view_add"),
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> info) {
							if (info != null) {
								try {
									JSONObject jsonObject = new JSONObject(info.result);
									if (jsonObject.getString("stacode").equals(ConstantsString.TOKEN_OUT)) {
										TokenOutDialog.showDialog(NewsDetailsActivity.this, jsonObject.getString("message"));
									} else if (jsonObject.getString("stacode").equals(ConstantsString.USER_DISABLE)) {
										TokenOutDialog.showDialog(NewsDetailsActivity.this, jsonObject.getString("message"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
		}
		
		// 接收分享进度广播
		myReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// A "proType" of "1" shows the share progress dialog and "0" closes it; any other
				// value does nothing.
				if(intent.getStringExtra("proType").equals("1"))
				{
					ProgressBarDialog.shareStart(NewsDetailsActivity.this);
				}else if(intent.getStringExtra("proType").equals("0"))
				{
					ProgressBarDialog.stop();
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("MYNewsReceiver");
		// Registered here and released in onDestroy, which only does so when this receiver exists.
		registerReceiver(myReceiver, intentFilter);
	}

	private void initVariable() {
		mAppContext = (AppContext) getApplication();

		mDetailsFragment = new NewsDetailsFragment();
		mCommentFragment = new CommentFragment();
		mSubFragments.add(mDetailsFragment);
		mSubFragments.add(mCommentFragment);
		// The null third argument is passed on as-is to the adapter.
		mAppFragmentPagerAdapter = new AppFragmentPagerAdapter(
				getSupportFragmentManager(), mSubFragments, null);
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.information_detail_pager);
	}

	/**
	 * Each button except back is ignored while no item is loaded, since the handlers read it.
	 */
	@Override
	@OnClick({ R.id.headview_back, R.id.information_detail_submit_wrapper,
			R.id.headview_more })
	public void onClick(View v) {
		// 未获取到资讯数据时只响应返回按钮
		if (mInformation == null && v.getId() != R.id.headview_back) {
			return;
		}
		switch (v.getId()) {
		case R.id.headview_back:
			// 网页可后退则后退并重新加载资讯内容，否则关闭页面
			try {
				// If the web view has left the article, goes back and then reloads the item's
				// HTML, so the article is shown again instead of the previous page; if the
				// fragment's view is not ready, the NullPointerException closes the screen.
				if (mDetailsFragment.mWebView.canGoBack()) {
					mDetailsFragment.mWebView.goBack();
					mDetailsFragment.mWebView.loadDataWithBaseURL(null,
							mInformation.getHtmlData(), "text/html", "utf-8",
							null);
				} else {
					finish();
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				finish();
			}
			break;
		case R.id.information_detail_submit_wrapper:
			// With an empty input the bottom bar works as a page toggle: from the article it opens
			// comments and shows the submit text, from comments it returns to the article and
			// shows the comment box again.
			if (TextUtils.isEmpty(mEditContent.getText().toString().trim())) {
				if (mViewPager.getCurrentItem() == 0) {
					mViewPager.setCurrentItem(1, true);
					mCommentWrapper.setVisibility(View.INVISIBLE);
					mTxtSubmit.setVisibility(View.VISIBLE);
				} else {
					mViewPager.setCurrentItem(0, true);
					mCommentWrapper.setVisibility(View.VISIBLE);
					mTxtSubmit.setVisibility(View.GONE);
				}
			} else {
				// A guest is sent to login and this screen is closed, so the typed text is lost.
				if (mUserID == 0) {
					// 用户未登录
					startActivity(new Intent(this, LoginActivity.class));
					finish();
				} else {
					// Saved before submit so the comment fragment can use it.
					mCommentContent = mEditContent.getText().toString().trim();
					if (TextUtils.isEmpty(mCommentContent)) {
						UIHelper.toastMessage(this, "请填写评论内容");
					} else {
						mCommentFragment.submit();
					}
				}
			}
			break;
		// Toggles the popup built by initPopup, anchored under the "more" button.
		case R.id.headview_more:
			// 显示或隐藏mPopupWindow
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			} else {
				mPopupWindow.showAsDropDown(findViewById(R.id.headview_more));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Rows map by position: 0 share, 1 toggle favourite, 2 font size; the popup is dismissed
	 * before any action.
	 */
	private AdapterView.OnItemClickListener popupItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mPopupWindow.dismiss();
			switch (position) {
			case 0:
				// For post id 42 the link is the test server URL followed by
				// "api/comment/share_information/42"; the same link is used as title link, page
				// link and in the share text.
				String shareURL = ConstantsNetwork.SERVER_URL_TEST + "api/comment/share_information/"
						+ mInformation.getPost_id();
				System.out.println("分享的信息：" + mInformation.toString());
				System.out.println("分享的网址：" + shareURL);
				column_id = mInformation.getColumn_id() + "";
				OnekeyShare oks = new OnekeyShare();
				// title标题
				oks.setTitle(mInformation.getPost_name());
				// titleUrl是标题的网络链接
				oks.setTitleUrl(shareURL);
				// text是分享文本
				oks.setText("来自营养师学院APP的资讯：    "  + mInformation.getPost_name()  + " "
						+ shareURL);
				// imageUrl图片的网络路径，无资讯图片时使用默认图片
				if(mInformation.getPost_image() != null && !"".equals(mInformation.getPost_image())){
					// An empty or null item image falls back to the server's default share image.
					oks.setImageUrl(mInformation.getPost_image());
				}else{
					oks.setImageUrl(ConstantsNetwork
							.getURL("static/img/share_img.png"));
				}				
				oks.setUrl(shareURL);
				// comment是对这条分享的评论
				oks.setComment(getString(R.string.share));
				// site是分享此内容的网站名称
				oks.setSite(getString(R.string.app_name));
				// siteUrl是分享此内容的网站地址
				oks.setSiteUrl("http://www.site.example");

				 oks.setVenueName("营养师学院");
				 oks.setVenueDescription("更多的营养知识");
				// 是否直接分享
				oks.setSilent(false);
				// 关闭sso授权
				oks.disableSSOWhenAuthorize();

				ShowShared.showShare(NewsDetailsActivity.this, oks, null);

				break;
			case 1:
				// A favourite flag of 1 means favourited, so the row removes it; any other value
				// adds it.
				if (mInformation.getIs_fav() == 1) {
					cancelCollect();
				} else {
					setCollect();
				}
				break;
			case 2:
				// Preselects the saved font size index (0, 1 or 2 for small, medium, large); the
				// choice is handled by onFontChoiceListener.
				DialogUtil.showSingleChoiceDialog(NewsDetailsActivity.this,
						new CharSequence[] { "小", "中", "大" },
						AppConfig.getFontSize(NewsDetailsActivity.this),
						onFontChoiceListener);
				break;
			default:
				break;
			}
		}
	};
	private PopupWindow mPopupWindow;

	private void initPopup() {
		int[] resId;
		// A flag of 0 gets the plain titles and icons and any other value the "favourited" set;
		// called again after every favourite change so the row shows the new state.
		if (mInformation.getIs_fav() == 0) {
			titles = this.getResources().getStringArray(R.array.popup_title);
			resId = this.mResId;
		} else {
			titles = this.getResources().getStringArray(
					R.array.popup_title_collection);
			resId = this.mResIdCollection;
		}
		mPopupWindow = PopupUtil.getPopupWindow(this, resId, titles,
				popupItemClickListener);
		// Called right after the popup is built.
		PopupUtil.notifyDataChange();
	}

	/**
	 * Adds the item to the user's favourites; the progress dialog is closed in both callbacks, so
	 * a JSON parse error after success leaves the state unchanged with no message.
	 */
	private void setCollect() {
		if (mUserID == 0) {
			// 用户未登录
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		} else {
			ProgressBarDialog.start(this);
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("user_id", String.valueOf(mUserID));
			params.addQueryStringParameter("post_id",
					String.valueOf(mInformation.getPost_id()));
			// 安卓设备
			params.addQueryStringParameter("device_type", "android");
			// Expiry 0 keeps a repeated request from being answered by the HTTP cache.
			mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(0);
			mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.GET,
					ConstantsNetwork.getURL("api/comment/fav_add"), params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							ProgressBarDialog.stop();
							UIHelper.toastMessage(NewsDetailsActivity.this,
									"操作失败，请重试");
							Log.i("收藏失败信息：", String.valueOf(msg));
						}

						@Override
						public void onSuccess(ResponseInfo<String> info) {
							System.out.println("收藏咨询返回数据：" + info.result);
							ProgressBarDialog.stop();
							try {
								JSONObject jsonObject = new JSONObject(
										info.result);
								// Only stacode "1000" counts as success; any other code only shows
								// the failure toast.
								if (jsonObject.getString("stacode").equals(
										"1000")) {
									UIHelper.toastMessage(
											NewsDetailsActivity.this, "操作成功");
									// Marks the news list with the given title for refresh;
									// skipped when the screen was opened without a title.
									if (mNewsTitle != null
											&& !mNewsTitle.equals("")) {
										NewsFragment.ISREFRESH = true;
										NewsFragment.REFRESH_TITLE = mNewsTitle;
									}
									// Local state is updated before initPopup so the rebuilt popup
									// shows the favourited icon and title.
									mInformation.setIs_fav(1);
									initPopup();
									Intent intent = new Intent(
											"com.rallador.assistant.app.information.updatefavstate");
									intent.putExtra("post_id",
											mInformation.getPost_id());
									intent.putExtra("isfav", 1);
									sendBroadcast(intent);
								} else {
									UIHelper.toastMessage(
											NewsDetailsActivity.this, "操作失败，请重试");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * Mirror of setCollect: calls the cancel endpoint and on success sets the flag to 0, rebuilds
	 * the popup and broadcasts isfav 0.
	 */
	private void cancelCollect() {
		if (mUserID == 0) {
			// 用户未登录
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		} else {

			ProgressBarDialog.start(this);
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("user_id", String.valueOf(mUserID));
			params.addQueryStringParameter("post_id",
					String.valueOf(mInformation.getPost_id()));
			// 安卓设备
			params.addQueryStringParameter("device_type", "android");
			mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(0);
			mAppContext.mHttpUtils
					.send(HttpRequest.HttpMethod.GET,
							ConstantsNetwork.getURL("api/comment/fav_cancel"),
							params, new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException error,
										String msg) {
									ProgressBarDialog.stop();
									UIHelper.toastMessage(
											NewsDetailsActivity.this, "操作失败，请重试");
									Log.i("zj", "取消收藏失败信息：" + msg);
								}

								@Override
								public void onSuccess(ResponseInfo<String> info) {
									Log.i("zj", "取消收藏返回数据：" + info.result);
									ProgressBarDialog.stop();
									try {
										JSONObject jsonObject = new JSONObject(
												info.result);
										if (jsonObject.getString("stacode")
												.equals("1000")) {
											UIHelper.toastMessage(
													NewsDetailsActivity.this,
													"操作成功");
											if (mNewsTitle != null
													&& !mNewsTitle.equals("")) {
												NewsFragment.ISREFRESH = true;
												NewsFragment.REFRESH_TITLE = mNewsTitle;
											}
											mInformation.setIs_fav(0);
											initPopup();
											Intent intent = new Intent(
													"com.rallador.assistant.app.information.updatefavstate");
											intent.putExtra("post_id",
													mInformation.getPost_id());
											intent.putExtra("isfav", 0);
											sendBroadcast(intent);
										} else {
											UIHelper.toastMessage(
													NewsDetailsActivity.this,
													"操作失败，请重试");
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
		}
	}

	/**
	 * Applies the size to the article right away and saves the index, so the font dialog
	 * preselects it next time.
	 */
	private DialogInterface.OnClickListener onFontChoiceListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			mDetailsFragment.switchFontSize(which);
			dialog.dismiss();
			AppConfig.setFontSize(NewsDetailsActivity.this, which);
		}
	};

	/**
	 * Keeps the header and bottom bar in step with the visible page.
	 */
	protected class ViewpagerChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int paramInt) {
		}

		public void onPageScrolled(int paramInt1, float paramFloat,
				int paramInt2) {
		}

		/**
		 * The "more" button is shown only on the article page, so the popup is unreachable from
		 * comments.
		 */
		public void onPageSelected(int paramInt) {
			if (paramInt == 0) {
				setTitle("资讯详情");
				findViewById(R.id.headview_more).setVisibility(View.VISIBLE);
			} else {
				setTitle("最新评论");
				findViewById(R.id.headview_more).setVisibility(View.GONE);
			}
			// Empty input: the article page shows the comment box, the comment page shows a button
			// labelled to return to the article. Any typed text: both pages show a "publish"
			// button, so a tap submits instead of switching pages.
			if (NewsDetailsActivity.this.mEditContent.getText().toString()
					.trim().length() == 0) {
				if (NewsDetailsActivity.this.mViewPager.getCurrentItem() == 0) {
					NewsDetailsActivity.this.mCommentWrapper
							.setVisibility(View.VISIBLE);
					NewsDetailsActivity.this.mTxtSubmit
							.setVisibility(View.GONE);
				} else {
					NewsDetailsActivity.this.mCommentWrapper
							.setVisibility(View.INVISIBLE);
					NewsDetailsActivity.this.mTxtSubmit
							.setVisibility(View.VISIBLE);
					NewsDetailsActivity.this.mTxtSubmit.setText("原文");
				}
			} else {
				if (NewsDetailsActivity.this.mViewPager.getCurrentItem() == 0) {
					NewsDetailsActivity.this.mCommentWrapper
							.setVisibility(View.INVISIBLE);
					NewsDetailsActivity.this.mTxtSubmit
							.setVisibility(View.VISIBLE);
					NewsDetailsActivity.this.mTxtSubmit.setText("发表");
				} else {
					NewsDetailsActivity.this.mCommentWrapper
							.setVisibility(View.INVISIBLE);
					NewsDetailsActivity.this.mTxtSubmit
							.setVisibility(View.VISIBLE);
					NewsDetailsActivity.this.mTxtSubmit.setText("发表");
				}
			}
		}
	}

	/**
	 * Shows a toast for share results by message code: 1 success, 0 cancelled, -1 failed; other
	 * codes show nothing.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1: // 成功
			Toast.makeText(this, "成功分享", Toast.LENGTH_SHORT).show();
			break;
		case 0:// 取消
			Toast.makeText(this, "分享取消", Toast.LENGTH_SHORT).show();
			break;
		case -1: // 失败
			Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 未获取到资讯数据时广播接收器未注册
		if (myReceiver != null) {
			// Registered only after the item loaded, hence the null check.
			unregisterReceiver(myReceiver);
		}
		// Pairs with initSDK in onCreate.
		ShareSDK.stopSDK(this);
	}

	/**
	 * 设置标题文本
	 */
	public void setTitle(String title) {
		// An overload taking String, so string calls here reach it instead of
		// Activity.setTitle(CharSequence); it writes to the header text view, not the window
		// title.
		mTxtTitle.setText(title);
	}

	/**
	 * Handles the hardware back key like the header back button: it is consumed while the
	 * article's web view can go back, and otherwise goes to the default handling.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& mDetailsFragment != null
				&& mDetailsFragment.mWebView != null
				&& (mDetailsFragment.mWebView.canGoBack())) {
			mDetailsFragment.mWebView.goBack();
			// Reloads the item's HTML after going back so the article stays shown.
			mDetailsFragment.mWebView.loadDataWithBaseURL(null,
					mInformation.getHtmlData(), "text/html", "utf-8", null);
			flag = true;
		} else {
			flag = super.onKeyUp(keyCode, event);
		}
		return flag;
	}

}
