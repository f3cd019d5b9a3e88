/*
 * Shows a row of course categories above a grid of videos for the chosen category, with the videos
 * loaded page by page from the server. onCreate fetches the categories, and the first entry's
 * videos are then loaded automatically. Tapping a category clears the grid, resets offset and
 * loads that category, while a footer pull appends the next page after a one-second delay. Each
 * video request takes a number from requestSeq, and a response whose number is no longer the
 * latest is dropped, so a slow reply for an old category or page cannot land in the current list.
 * Vertical swipes on the video grid hide or bring back the category grid.
 */
package com.rallador.assistant.app.video;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.video.adapter.ExpandCourseTitleAdapter;
import com.rallador.assistant.app.video.adapter.ExpandVideoListAdapter;
import com.rallador.assistant.app.video.bean.ExpandVideoBean;
import com.rallador.assistant.app.video.bean.VideoExpandCourseBean;
import com.rallador.assistant.app.video.view.PullToRefreshView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @detail 扩展课程
 * @package com.rallador.assistant.app.video
 */
public class ExpandCourseActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener {

	private GridView titleGridView, contentGridView;
	private RelativeLayout relativelayout;
	PullToRefreshView mPullToRefreshView;
	private ExpandCourseTitleAdapter mexpandcoursetitleadapter;
	private ExpandVideoListAdapter expandVideoListAdapter;
	/**
	 * Categories in the order the server returned them; click positions in the title grid index
	 * this list directly.
	 */
	private List<VideoExpandCourseBean> mvideoexpandcourseList = new ArrayList<VideoExpandCourseBean>();
	/**
	 * Videos shown in the content grid; this list is only appended to, and it is cleared when a
	 * new category is picked.
	 */
	private List<ExpandVideoBean> videoList = new ArrayList<ExpandVideoBean>();
	private Animation myAnimation_Translate;
	/**
	 * Number of videos already loaded for the current category, sent as the paging offset and
	 * advanced by the size of each page received.
	 */
	private int offset = 0;
	/**
	 * True while the content grid holds more items than it shows at once; swipes only toggle the
	 * category grid when this is set.
	 */
	private boolean isCanMove = false;
	/**
	 * Last touch phase seen on the content grid: 1 after down, 2 after move, 3 after up, and -1
	 * before any touch.
	 */
	private int sign = -1;
	private String currentCategoryId, currentCategory;
	/**
	 * Incremented by every video request; callbacks compare their own number against it to discard
	 * superseded responses.
	 */
	private int requestSeq = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expand_course);
		initView();
		initCourseCategoryData();
	}

	private void initView() {
		relativelayout = (RelativeLayout) findViewById(R.id.rl_video_title);
		titleGridView = (GridView) findViewById(R.id.gv_video_expand_course_title);
		contentGridView = (GridView) findViewById(R.id.gv_video_expand_course_details);

		mexpandcoursetitleadapter = new ExpandCourseTitleAdapter(ExpandCourseActivity.this, mvideoexpandcourseList);
		titleGridView.setAdapter(mexpandcoursetitleadapter);

		expandVideoListAdapter = new ExpandVideoListAdapter(ExpandCourseActivity.this, videoList);
		contentGridView.setAdapter(expandVideoListAdapter);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		titleGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String categoryId = (mvideoexpandcourseList.get(position)).getId();
				// Highlights the tapped item, then the loop clears the highlight on each other
				// child view whose category id differs.
				view.findViewById(R.id.rl_item).setBackground(getResources().getDrawable(R.drawable.background_video_expand_course_textview));

				for (int i = 0; i < parent.getChildCount(); i++) {
					VideoExpandCourseBean bean = mvideoexpandcourseList.get(i);
					if (bean != null && !bean.getId().equals(categoryId)) {
						View ohterView = parent.getChildAt(i);
						ohterView.findViewById(R.id.rl_item).setBackground(null);
					}
				}

				// Empties the grid before the request so the new category starts from an empty
				// list at offset 0 instead of appending to the old category's videos.
				videoList.clear();
				offset = 0; // 重置偏移量
				currentCategoryId = categoryId;
				currentCategory = mvideoexpandcourseList.get(position).getTitle();
				expandVideoListAdapter.notifyDataSetChanged();
				ProgressBarDialog.start(ExpandCourseActivity.this);
				initVideoListData(categoryId);
			}
		});

		contentGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				System.out.println("---------isCanMove--------totalItemCount------>" + totalItemCount);
				System.out.println("---------isCanMove--------visibleItemCount------>" + visibleItemCount);

				// Example: 12 loaded videos with 6 visible gives true; 4 loaded with 6 visible
				// gives false, so swipes leave the category grid alone.
				if (totalItemCount > visibleItemCount) {
					System.out.println("-------isCanMove = true------->");
					isCanMove = true;
				} else {
					System.out.println("-------isCanMove = false------->");
					isCanMove = false;
				}
			}
		});

		contentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ExpandCourseActivity.this, ExpandCourseVideoActivity.class);
				intent.putExtra("title", currentCategory);
				// The cast selects the Serializable putExtra overload; the next screen receives
				// the current category title together with the tapped video.
				intent.putExtra("data", (Serializable) videoList.get(position));
				startActivity(intent);
			}
		});

		contentGridView.setOnTouchListener(new View.OnTouchListener() {

			private float startY, startX, offsetX, offsetY;

			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					System.out.println("-----isCanMove-------ACTION_DOWN-------->");

					startX = event.getX();
					startY = event.getY();

					// A down re-shows the hidden category grid only when the previous recorded
					// phase was also a down, the grid can scroll, and its first item is at the
					// top.
					if (sign == 1 && isCanMove && titleGridView.getVisibility() == View.GONE && contentGridView.getFirstVisiblePosition() == 0) {
						titleGridView.setVisibility(View.VISIBLE);
						myAnimation_Translate = AnimationUtils.loadAnimation(ExpandCourseActivity.this, R.anim.slide_in_from_top);
						titleGridView.startAnimation(myAnimation_Translate);
					}
					sign = 1;
					break;
				case MotionEvent.ACTION_MOVE:
					System.out.println("-----isCanMove-------ACTION_MOVE-------->");
					sign = 2;
					break;

				case MotionEvent.ACTION_UP:
					sign = 3;
					System.out.println("-----isCanMove-------ACTION_UP-------->");

					// Example: a swipe from (100, 500) to (110, 420) gives offsetX 10 and offsetY
					// -80. The movement is mostly vertical and offsetY is below -1, so a visible
					// category grid is hidden. A downward swipe with offsetY above 2 shows it
					// again, and movements between -1 and 2 change nothing.
					offsetX = event.getX() - startX;
					offsetY = event.getY() - startY;

					if (Math.abs(offsetX) < Math.abs(offsetY) && isCanMove) {
						if (offsetY < -1) {
							if (titleGridView.getVisibility() == View.VISIBLE) {
								titleGridView.setVisibility(View.GONE);

								myAnimation_Translate = AnimationUtils.loadAnimation(ExpandCourseActivity.this, R.anim.slide_in_from_bottom);
								titleGridView.startAnimation(myAnimation_Translate);
							}
						} else if (offsetY > 2) {
							if (titleGridView.getVisibility() == View.GONE) {
								titleGridView.setVisibility(View.VISIBLE);
								myAnimation_Translate = AnimationUtils.loadAnimation(ExpandCourseActivity.this, R.anim.slide_in_from_top);
								titleGridView.startAnimation(myAnimation_Translate);
							}
						}
					}

					break;
				default:
					break;
				}
				// Returning false leaves the event to the GridView, so scrolling and item clicks
				// still work.
				return false;
			}
		});

	}

	private void initCourseCategoryData() {
		ProgressBarDialog.start(ExpandCourseActivity.this);
		RequestParams params = new RequestParams();
		// Categories are appended to mvideoexpandcourseList without clearing it; this request runs
		// once, from onCreate.
		params.addQueryStringParameter("login_token", AppConfig.getToken(context));
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST, ConstantsNetwork.getURL("api/video/expand_category"), params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				System.out.println("--------arg0-------->" + exception);
				ProgressBarDialog.stop();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				// The dialog is stopped here and started again below if a first category exists,
				// so it stays up while that category's videos load.
				ProgressBarDialog.stop();

				try {
					JSONObject jsonObj = new JSONObject(info.result);
					System.out.println("--------jsonObj-------->" + jsonObj);
					String stacode = jsonObj.getString("stacode");
					if (stacode.equals("1000")) {
						JSONArray jsonArray = jsonObj.getJSONArray("data");

						for (int i = 0; i < jsonArray.length(); i++) {
							VideoExpandCourseBean expandCourseTitlelistbean = new Gson().fromJson(jsonArray.get(i).toString(),
									VideoExpandCourseBean.class);
							System.out.println("---------VideoExpandCourseBean----------" + expandCourseTitlelistbean);
							mvideoexpandcourseList.add(expandCourseTitlelistbean);
						}

						mexpandcoursetitleadapter.notifyDataSetChanged();

						// With no categories, nothing more is requested and currentCategoryId
						// stays unset.
						if (mvideoexpandcourseList != null && mvideoexpandcourseList.size() > 0) {
							currentCategoryId = mvideoexpandcourseList.get(0).getId();
							currentCategory = mvideoexpandcourseList.get(0).getTitle();
							ProgressBarDialog.start(ExpandCourseActivity.this);
							initVideoListData(mvideoexpandcourseList.get(0).getId());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initVideoListData(String categoryId) {
		// Taken before sending; only the callback whose seq still equals requestSeq may touch the
		// dialog, the footer or the list.
		final int seq = ++requestSeq;
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", String.valueOf(AppConfig.getUserIdFromSharedPreferences(this)));
		params.addQueryStringParameter("id", "" + categoryId);
		params.addQueryStringParameter("offset", String.valueOf(offset));
		// Asks for 10 items starting at the current offset.
		params.addQueryStringParameter("per_page", "10");
		params.addQueryStringParameter("login_token", AppConfig.getToken(context));

		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST, ConstantsNetwork.getURL("api/video/expand"), params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				// A newer request has started, so this stale result is dropped; the newer
				// request's callback stops the dialog and the footer.
				if (seq != requestSeq) {
					return;
				}
				ProgressBarDialog.stop();
				mPullToRefreshView.onFooterRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				if (seq != requestSeq) {
					return;
				}
				ProgressBarDialog.stop();
				mPullToRefreshView.onFooterRefreshComplete();
				try {
					JSONObject jsonObj = new JSONObject(info.result);
					String stacode = jsonObj.getString("stacode");

					if (stacode.equals("1000")) {
						JSONArray jsonArray = jsonObj.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							ExpandVideoBean videoBean = new Gson().fromJson(jsonArray.get(i).toString(), ExpandVideoBean.class);
							System.out.println("---------ExpandVideoBean----------" + videoBean);
							videoList.add(videoBean);
						}
						// Example: pages of 10 and then 4 items move offset from 0 to 10 to 14. An
						// empty page leaves it unchanged, so pulling again repeats the same
						// request.
						offset += jsonArray.length();
						expandVideoListAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// 上拉加载更多
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				System.out.println("上拉加载");
				initVideoListData(currentCategoryId);
			}
		}, 1000);

	}
}
