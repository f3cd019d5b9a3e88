/*
 * Shows one news column as a pull-to-refresh list topped by an auto-scrolling banner pager. The
 * column arrives as a fragment argument. While isLoaded() is false, view setup builds the banner
 * header, requests the banners, and loads the first list page from the server, or reads cached
 * rows for the column from the database when offline. Pull-down resets to page 1 and reloads both;
 * pull-up asks for the next page, and successful responses replace or extend mInformations and the
 * database cache. A single-thread scheduled executor ticks every two seconds and posts to handler,
 * which moves the pager one page on, while a broadcast receiver and an event-bus subscriber patch
 * favourite state and HTML data in the loaded items.
 */
package com.rallador.assistant.app.information;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.bean.Banner;
import com.rallador.assistant.app.bean.Column;
import com.rallador.assistant.app.bean.Information;
import com.rallador.assistant.app.constants.ConstantsString;
import com.rallador.assistant.app.fragment.base.BaseFragment;
import com.rallador.assistant.app.util.DbHelper;
import com.rallador.assistant.app.util.DisplayUtil;
import com.rallador.assistant.app.util.JacksonUtil;
import com.rallador.assistant.app.util.NetworkUtils;
import com.rallador.assistant.app.util.TokenOutDialog;
import com.rallador.assistant.app.util.UIHelper;
import com.rallador.assistant.app.widget.pull2refreshlistview.PullToRefreshBase;
import com.rallador.assistant.app.widget.pull2refreshlistview.PullToRefreshListView;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.umeng.UmengAbout;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the list items, banners and paging state for a single Column; the static refresh flag pair
 * is shared by every instance.
 */
public class NewsFragment extends BaseFragment {
	@ViewInject(R.id.top_news_listview)
	private PullToRefreshListView mListView;

	@ViewInject(R.id.top_news_title)
	private TextView mTitle;

	@ViewInject(R.id.iv_click_to_top)
	private ImageView mIvToTop;

	private LayoutInflater mInflater;

	private ViewPager mBannerView;

	private View mFooterView;

	private View mHeadView;

	private FragmentActivity mActivity;

	private BitmapDisplayConfig mBitmapDisplayConfig;

	private LinearLayout mBannerIndicatorWrapper;

	private NewsListAdapter mListViewAdapter;

	/**
	 * One-based page number sent as Page; a page holds 10 rows, so the offline query skips (mPage
	 * - 1) * 10 rows, e.g. page 3 skips 20.
	 */
	private int mPage = 1;

	/**
	 * Column read from the arguments; its id keys every server request, database query and cache
	 * deletion here.
	 */
	private Column mColumn;

	/**
	 * Filled by setBannerData with one view per banner; the pager adapter and page listener read
	 * only its size, as the banner count used to map pager positions.
	 */
	private ArrayList<View> mImgSwitchs = new ArrayList<View>();

	private List<Banner> mBanners = new ArrayList<Banner>();

	/**
	 * One dot per banner, index-aligned with mBanners; the selected banner's dot gets
	 * banner_indicator_p, all others banner_indicator_n.
	 */
	private ArrayList<ImageView> mIndicators = new ArrayList<ImageView>();

	/**
	 * Backing list of the NewsListAdapter; cleared only when page 1 returns changed data,
	 * otherwise appended to.
	 */
	private List<Information> mInformations = new ArrayList<Information>();

	private SwitchPagerAdapter mSwitchPagerAdapter;

	/**
	 * Last position handed to instantiateItem or onPageSelected.
	 */
	private int curPosition = 0;

	protected static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			Color.TRANSPARENT);

	private String title;
	/**
	 * Public and static, so shared by every instance; onResume refreshes only the fragment whose
	 * title equals REFRESH_TITLE, and any finished list request resets both.
	 */
	public static boolean ISREFRESH = false;
	public static String REFRESH_TITLE = "";
	/**
	 * Drives banner auto-scroll; the old one is shut down and a new one created each time
	 * setBannerData runs.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	private int currentItem;
	/**
	 * Registered on the activity in registerUpdateFavStateReceiver and unregistered in onDestroy.
	 */
	private UpdateFavStateReceiver mReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflateView(inflater, container, savedInstanceState,
				R.layout.top_news_layout);
	}

	public void onViewCreated(android.view.View view,
			android.os.Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Setup runs only while isLoaded() from BaseFragment reports false, so the header,
		// listeners and receiver are not set up again on a recreated view.
		if (!isLoaded()) {
			// The column is required: newInstance stores it under "column", and the title and
			// every request below read it.
			mColumn = getArguments().getParcelable("column");
			title = mColumn.getColumn_name();
			Log.i("zj", "TopNewsFragment onViewCreated column name = "
					+ mColumn.getColumn_name());
			mTitle.setText(mColumn.getColumn_name() + "");
			LogUtils.i("onViewCreated");
			// initVariable must run first because the later steps use mActivity and mInflater;
			// initSwitchView must precede initListener, which attaches a listener to mBannerView.
			initVariable();
			initSwitchView();
			initListView();
			initListener();
			registerUpdateFavStateReceiver();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Only the fragment whose column title matches REFRESH_TITLE starts refreshing when
		// ISREFRESH is set.
		if (ISREFRESH && title.equals(REFRESH_TITLE)) {
			mListView.setRefreshing();
			Log.i("zj", title + "newsFragment refresh");
		}
	}

	/**
	 * Binds the adapter to mInformations, then loads the current page from the server when online,
	 * or from the database cache otherwise.
	 */
	private void initListView() {
		mListViewAdapter = new NewsListAdapter(getActivity(), mInformations);
		mListView.setAdapter(mListViewAdapter);

		try {
			if (NetworkUtils.isNetworkConnected(mActivity)) {
				loadListViewDataFromNet();
			} else {
				// Offline: reads up to 10 cached rows of this column ordered by seq, offset by the
				// page; with mPage 1 that is rows 0 to 9.
				List<Information> infos = mAppContext.mDbUtils
						.findAll(Selector
								.from(Information.class)
								.where("column_id", "==",
										mColumn.getColumn_id())
								.limit(10)
								.offset((mPage - 1) * 10)
								.orderBy("seq"));
				// An empty cache leaves the list empty and shows no message.
				if (infos == null || infos.size() == 0) {
					return;
				} else {
					mInformations.addAll(infos);
					mListViewAdapter.notifyDataSetChanged();
				}
			}
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void initVariable() {
		mActivity = getActivity();
		mInflater = LayoutInflater.from(getActivity());
		mBitmapDisplayConfig = new BitmapDisplayConfig();
	}

	/**
	 * Rebuilds the banner views and indicator dots from mBanners, reattaches the pager adapter and
	 * restarts the auto-scroll timer; called after a changed banner list arrives.
	 */
	private void setBannerData() {
		// Clearing first keeps the lists and the dot row index-aligned with mBanners on each
		// rebuild.
		mImgSwitchs.clear();
		mIndicators.clear();
		mBannerIndicatorWrapper.removeAllViews();
		for (int i = 0; i < mBanners.size(); i++) {
			View inflaterView = mInflater.inflate(R.layout.top_news_banner,
					null);
			ImageView img = (ImageView) inflaterView
					.findViewById(R.id.top_news_banner_img);
			TextView txt = (TextView) inflaterView
					.findViewById(R.id.top_news_banner_txt);
			ViewGroup.LayoutParams para;
			para = img.getLayoutParams();
			// Fixed image height of 256, in pixels as LayoutParams heights are.
			para.height = 256;
			img.setLayoutParams(para);
			txt.setText(i + "");
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			mAppContext.mBitmapUtils.display(img,
					mBanners.get(i).getPost_browse_image(),
					mBitmapDisplayConfig);
			mImgSwitchs.add(inflaterView);

			ImageView imageView = new ImageView(mActivity);
			// 1 dp of horizontal padding on each side of a dot, converted to pixels for this
			// screen.
			int padding = DisplayUtil.dip2px(mActivity, 1);
			imageView.setPadding(padding, 0, padding, 0);
			if (i == 0) {
				imageView.setImageResource(R.drawable.banner_indicator_p);
			} else {
				imageView.setImageResource(R.drawable.banner_indicator_n);
			}
			mIndicators.add(imageView);
			mBannerIndicatorWrapper.addView(imageView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Reattached after the loop so the adapter sees the new mImgSwitchs size when it
		// instantiates pages.
		mBannerView.setAdapter(mSwitchPagerAdapter);
		currentItem = mImgSwitchs.size() * 1000 + mImgSwitchs.size();
		System.out.println("-------------setBannerData--->" + currentItem);
		// Shutting the previous executor down keeps a single timer, so repeated banner updates do
		// not stack scroll ticks.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdownNow();
		}
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// First tick after 1 second, then every 2 seconds; each tick advances the pager one page.
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 2,
				TimeUnit.SECONDS);
	}

	/*
	 * 更新内容
	 */
	void loadListViewDataFromNet() throws JsonGenerationException,
			JsonMappingException, IOException {
		// Sends the list request for mPage: the arguments are serialized to JSON by JacksonUtil
		// and posted as the single body field Data.
		RequestParams params = new RequestParams();
		HashMap<String, Object> params2 = new HashMap<String, Object>();
		params2.put("function", "get_column_post_list");
		params2.put("device_type", "android");
		params2.put("column_id", mColumn.getColumn_id());
		// Row and Page together ask for 10 items of the given page; Row goes into the JSON as a
		// string, Page as a number.
		params2.put("Row", "10");
		params2.put("Page", mPage);
		int userID = AppConfig
				.getUserIdFromSharedPreferences(getActivity());
		// A user id of 0 means no stored user, so user_id and token are sent only for a signed-in
		// user.
		if (userID != 0) {
			params2.put("user_id", userID);
			params2.put("token", AppConfig.getToken(mActivity));
		}
		params.addBodyParameter("Data",
				JacksonUtil.obj2Json(params2));
		// This request's responses may be served from the HTTP cache for up to 10 seconds.
		mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(10 * 1000);
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST,
				ConstantsNetwork.SERVER_URL,
				params,new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						// Clearing the refresh flags here and in onSuccess stops onResume from
						// re-triggering a refresh once a request completes.
						ISREFRESH = false;
						REFRESH_TITLE = "";
						// The next pull-up asks for the same page again.
						if (mPage > 1) {
							mPage--;
						}
						// Ends the pull animation so the list can be pulled again.
						mListView.onRefreshComplete();
						mListViewAdapter.notifyDataSetChanged();
						Log.i("zj", "onFailure msg " + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						ISREFRESH = false;
						REFRESH_TITLE = "";
						// The pull animation ends before the body is checked, so every outcome
						// below leaves the list idle.
						mListView.onRefreshComplete();
						// A result served from cache counts as success even without a 200 status.
						if (info != null
								&& (info.statusCode == 200 || info.resultFormCache)) {
							if (info.result == null) {
								mListViewAdapter.notifyDataSetChanged();
								UIHelper.toastMessage(mActivity,
										R.string.error_connect);
							} else {
								try {
									JSONObject jsonObject = new JSONObject(
											info.result);
									// Only status true with stacode 1000 carries list data; any
									// other response falls through to the stacode string checks.
									if (jsonObject.getBoolean("status")
											&& jsonObject.getInt("stacode") == 1000) {
										List<Information> infos = Information
												.json2List2(jsonObject
														.getString("data"));
										if (infos == null
												|| infos.size() == 0) {
											// An empty first page shows nothing; an empty later
											// page tells the user there is no more data.
											if (mPage > 1) {
												UIHelper.toastMessage(
														NewsFragment.this
																.getActivity(),
														R.string.no_more_data);
											}
										} else {
											// 为infos条目设置column_id(便于以后根据column_id进项查询缓存)
											for (int i = 0; i < infos.size(); i++) {
												infos.get(i)
														.setColumn_id(mColumn.getColumn_id());
											}
											// 检查新的数据有没有更新,没有则不刷新数据
											if (mInformations.equals(infos)) {
												// The check uses List.equals against the whole
												// loaded list, so a page 1 reload identical to what
												// is shown leaves list and database untouched; with
												// pages 1 and 2 shown (20 items) a 10-item page
												// never matches.
												return;
											}
											// 如果新数据不为空且为第一页,清空数据库和List集合
											if (mPage == 1) {
												mInformations.clear();
												// 删除mColumn_id对应cacheDatas缓存
												DbHelper.deleteInformation(
														mAppContext.mDbUtils,
														mColumn.getColumn_id());
											}
											// Saves this page, carrying the column id just set, so
											// the offline branch of initListView can find it.
											DbHelper.saveOrUpdateData2Db(
													mAppContext.mDbUtils,
													infos);
											// 数据放入list并更新
											mInformations.addAll(infos);
											mListViewAdapter
													.notifyDataSetChanged();
										}
									} else {
										// Here stacode is read as a string and matched against two
										// constants; both show the server's message in
										// TokenOutDialog, and other codes get no message.
										if (ConstantsString.TOKEN_OUT.equals(jsonObject.getString("stacode"))) {
											TokenOutDialog.showDialog(
													mActivity,
													jsonObject
															.getString("message"));
										} else if(ConstantsString.USER_DISABLE.equals(jsonObject.getString("stacode"))){
											TokenOutDialog.showDialog(mActivity,
													jsonObject.getString("message"));
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							// Non-200, uncached response: the list keeps its items and the user
							// sees a connection error.
							mListViewAdapter.notifyDataSetChanged();
							UIHelper.toastMessage(mActivity,
									R.string.error_connect);
						}
					}
				});
	}

	/*
	 * 更新轮播图片
	 */
	void loadBannerDataFromNet() throws JsonGenerationException,
			JsonMappingException, IOException {
		// Requests this column's banners; unlike the list request it sends no token.
		RequestParams params = new RequestParams();
		HashMap<String, Object> params2 = new HashMap<String, Object>();
		params2.put("function", "get_column_ad_list");
		params2.put("device_type", "android");
		params2.put("column_id", mColumn.getColumn_id());
		int userID = AppConfig.getUserIdFromSharedPreferences(getActivity());
		if (userID != 0) {
			params2.put("user_id", userID);
		}
		params.addBodyParameter("Data", JacksonUtil.obj2Json(params2));
		// 设置有效时间为0，则忽略缓存
		mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(0);
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST,
				ConstantsNetwork.SERVER_URL,
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						Log.i("zj", "onFailure msg " + msg);
						// The header is removed only when no banners are shown yet, so an earlier
						// banner set stays visible after a failure.
						if (mBanners != null && mBanners.size() == 0) {
							removeHeadView();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						Log.i("zj", "广告onSuccess info = " + info.result);
						if (info != null
								&& (info.statusCode == 200 || info.resultFormCache)) {
							if (info.result == null) {
								UIHelper.toastMessage(mActivity,
										R.string.error_connect);
								if (mBanners != null && mBanners.size() == 0) {
									removeHeadView();
								}
							} else {
								try {
									JSONObject jsonObject = new JSONObject(
											info.result);
									if (jsonObject.getBoolean("status")
											&& jsonObject.getInt("stacode") == 1000) {
										ArrayList<Banner> list = (ArrayList<Banner>) Banner
												.json2List2(jsonObject
														.getString("data"));
										// An empty banner list clears this column's cached banners
										// and removes the header.
										if (list == null || list.size() == 0) {
											DbHelper.deleteBanner(
													mAppContext.mDbUtils,
													mColumn.getColumn_id());
											removeHeadView();
										} else {
											if (mBanners.equals(list)) {
												// 新的数据和原数据相同,不刷新
												return;
											}
											// A changed list replaces the column's cached banners,
											// then mBanners in place, and setBannerData rebuilds
											// the pager from it.
											DbHelper.deleteBanner(
													mAppContext.mDbUtils,
													mColumn.getColumn_id());
											mAppContext.mDbUtils
													.saveOrUpdateAll(list);
											mBanners.clear();
											mBanners.addAll(list);
											setBannerData();
										}
									} else {
										// Any response without status true and stacode 1000 also
										// drops the cached banners and the header.
										DbHelper.deleteBanner(
												mAppContext.mDbUtils,
												mColumn.getColumn_id());
										removeHeadView();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							UIHelper.toastMessage(mActivity,
									R.string.error_connect);
							if (mBanners != null && mBanners.size() == 0) {
								removeHeadView();
							}
						}
					}
				});
	}

	/**
	 * Inflates the banner header, adds it to the list and starts the banner request; mBannerView
	 * must exist before initListener attaches its page listener.
	 */
	private void initSwitchView() {
		mHeadView = mInflater.inflate(R.layout.top_news_headview, null);
		mBannerView = (ViewPager) mHeadView.findViewById(R.id.top_news_viewPage);
		mBannerIndicatorWrapper = (LinearLayout) mHeadView
				.findViewById(R.id.top_news_banner_indicator);
		mSwitchPagerAdapter = new SwitchPagerAdapter();
		mFooterView = LayoutInflater.from(mActivity).inflate(
				R.layout.list_footerview, null);
		// 向listview添加headview
		if (mListView.getRefreshableView().getHeaderViewsCount() == 1) {
			// Added only while the list reports exactly one header view, so the banner header is
			// not added a second time.
			mListView.getRefreshableView().addHeaderView(mHeadView);
		}
		Log.i("zj", "headview count = "
				+ mListView.getRefreshableView().getHeaderViewsCount());

		try {
			loadBannerDataFromNet();
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Presents the banners as an endless pager: getCount reports Integer.MAX_VALUE and each
	 * position maps to a banner by position modulo the banner count.
	 */
	private class SwitchPagerAdapter extends PagerAdapter {

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public Object instantiateItem(View view, final int position) {
			curPosition = position;
			// E.g. with 3 banners, positions 7 and 3004 both map to banner 1.
			final int realPos = position % mImgSwitchs.size();// 获取该图片的真实位置
			// A fresh view is inflated for every position rather than reusing the views held in
			// mImgSwitchs.
			View inflaterView = mInflater.inflate(R.layout.top_news_banner,
					null);
			final ImageView img = (ImageView) inflaterView
					.findViewById(R.id.top_news_banner_img);
			TextView txt = (TextView) inflaterView
					.findViewById(R.id.top_news_banner_txt);
			txt.setText(mBanners.get(realPos).getPost_name() + "");
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			mAppContext.mBitmapUtils.display(img,
					mBanners.get(realPos).getPost_browse_image(),
					new BitmapLoadCallBack<ImageView>() {
						@Override
						public void onLoading(ImageView container, String uri,
								BitmapDisplayConfig config, long total,
								long current) {
							super.onLoading(container, uri, config, total,
									current);
						}

						@Override
						public void onLoadCompleted(ImageView container,
								String uri, Bitmap bitmap,
								BitmapDisplayConfig config, BitmapLoadFrom from) {
							// Loaded bitmaps fade in; a null bitmap or a failed load shows
							// icon_default.
							if (bitmap != null) {
								container.setScaleType(ImageView.ScaleType.FIT_XY);
								fadeInDisplay(container, bitmap);
							} else {
								img.setImageResource(R.drawable.icon_default);
							}
						}

						@Override
						public void onLoadFailed(ImageView container,
								String uri, Drawable drawable) {
							img.setImageResource(R.drawable.icon_default);
						}
					});
			inflaterView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Builds an Information from the banner's fields so the banner opens in the
					// same details screen as a list item, then records an ad_click statistic.
					Banner banner = mBanners.get(realPos);
					Information information = new Information();
					information.setPost_id(banner.getPost_id());
					information.setComment_number(banner.getComment_number());
					information.setIs_fav(banner.getIs_fav());
					information.setPost_url_cn(banner.getPost_url_cn());
					information.setPost_name(banner.getPost_name());
					information.setPost_image(banner.getPost_browse_image());
					UIHelper.startNewsDetails(mActivity, information,title);
					UmengAbout.statistics(mActivity, "ad_click");
				}
			});
			((ViewPager) view).addView(inflaterView, 0);
			return inflaterView;
		}

		/**
		 * Removes the page view that instantiateItem returned for this position.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			// Effectively unbounded, which lets manual swipes and auto-scroll keep moving forward.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null keeps no pager state across saves.
			return null;
		}

	}

	/**
	 * Wires the back-to-top button, list item clicks, banner page changes and the pull-down and
	 * pull-up handlers.
	 */
	private void initListener() {

		// 点击图片置顶
		mIvToTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListView.getRefreshableView().setSelection(0);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are offset by the header views: with 2 header views, list position 2 opens
				// item 0 of mInformations.
				Information information = mInformations.get(position
						- mListView.getRefreshableView()
								.getHeaderViewsCount());
				UIHelper.startNewsDetails(mActivity, information, title);
			}

		});

		// 轮播图片翻页监听
		mBannerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				curPosition = position;
				// 得到轮播图片相对于所有图片的位置
				position = position % mImgSwitchs.size();
				// 更改指示器状态
				for (int i = 0; i < mIndicators.size(); i++) {
					mIndicators.get(i).setImageResource(
							R.drawable.banner_indicator_n);
				}
				mIndicators.get(position).setImageResource(
						R.drawable.banner_indicator_p);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down restarts paging at page 1, so a successful changed response
						// replaces the list and its cache.
						mPage = 1;
						// The last-updated label shows the current date and time in abbreviated
						// form.
						String label = DateUtils.formatDateTime(
								getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						mListView.setRefreshing();
						try {
							loadListViewDataFromNet();
							// The banner request is sent right after the first-page list request.
							loadBannerDataFromNet();
						} catch (JsonGenerationException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Pull-up moves to the next page before the request; a failure steps it
						// back.
						mPage += 1;
						try {
							loadListViewDataFromNet();
						} catch (JsonGenerationException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				});
	}

	/**
	 * Runs on the executor thread and only posts an empty message, leaving the pager move to
	 * handler.
	 */
	private class ScrollTask implements Runnable {

		public void run() {
			handler.obtainMessage().sendToTarget();
		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Advances one page from the pager's current item; with getCount unbounded, no wrap to
			// 0 is needed.
			currentItem = mBannerView.getCurrentItem() + 1;
			mBannerView.setCurrentItem(currentItem);
		}
	};

	/**
	 * Drops the banner header and refreshes the list so its rows shift up.
	 */
	private void removeHeadView() {
		mListView.getRefreshableView().removeHeaderView(mHeadView);
		mListViewAdapter.notifyDataSetChanged();
	}

	/**
	 * 淡入式显示图片
	 * 
	 * @param imageView
	 * @param bitmap
	 */
	public void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		// Cross-fades from transparent to the bitmap over 500 ms, so the image appears gradually.
		final TransitionDrawable transitionDrawable = new TransitionDrawable(
				new Drawable[] {
						TRANSPARENT_DRAWABLE,
						new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(transitionDrawable);
		transitionDrawable.startTransition(500);
	}

	/**
	 * Registered on the hosting activity with an action-only filter; onDestroy unregisters it.
	 */
	private void registerUpdateFavStateReceiver() {
		mReceiver = new UpdateFavStateReceiver();
		IntentFilter filter = new IntentFilter("com.rallador.assistant.app.information.updatefavstate");
		mActivity.registerReceiver(mReceiver, filter);
	}

	private class UpdateFavStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.rallador.assistant.app.information.updatefavstate")) {
				int postId = intent.getIntExtra("post_id", 0);
				int isFav = intent.getIntExtra("isfav", 0);
				// post_id defaults to 0 when absent, and such intents are ignored.
				if (postId == 0) {
					return;
				}
				Log.i("zj",title+" UpdateFavStaReceiver  onReceive postId="+postId+", isFav="+isFav);
				int count=mInformations.size();
				// Sets is_fav on the first item with that post id and stops searching.
				for(int i=0;i<count;i++){
					if(mInformations.get(i).getPost_id()!=postId){
						continue;
					}else{
						mInformations.get(i).setIs_fav(isFav);
						return;
					}
				}
			}
		}
	}

	/**
	 * Stores the column as a Parcelable argument under "column", which onViewCreated reads back.
	 */
	public static NewsFragment newInstance(Column column) {
		NewsFragment f = new NewsFragment();

		Bundle b = new Bundle();
		b.putParcelable("column", column);
		f.setArguments(b);

		return f;
	}

	public void onDetach() {
		super.onDetach();
		BusProvider.getInstance().unregister(this);
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registering on attach and unregistering on detach limits bus events to the attached
		// period.
		BusProvider.getInstance().register(this);
	}

	@Subscribe
	public void update(InformationUpdateEvent event) {
		// Every item with the event's id gets its HTML data, not just the first.
		for (Information information : mInformations) {
			if (information.getPost_id() == event.id) {
				information.setHtmlData(event.data);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timer, drops pending scroll messages and unregisters the favourite receiver,
		// so queued scroll steps are not delivered after destruction.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdownNow();
		}
		handler.removeCallbacksAndMessages(null);
		getActivity().unregisterReceiver(mReceiver);
	}
}
