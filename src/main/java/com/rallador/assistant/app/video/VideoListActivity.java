/*
 * Shows video courses for one category, which the user picks from a right-hand drawer, and opens
 * TestVideoActivity for a chosen course group or chapter. onResume and pull-to-refresh both
 * request the top-level category list and, when a category id is stored in spUtil, the second and
 * third-level list for that id. The drawer click handler writes that stored id, and the refresh
 * paths read it. Responses refill categoryList and courseList in place and notify their adapters.
 * Before display, unfinished answer progress from the local database is copied into matching
 * third-level entries.
 */
package com.rallador.assistant.app.video;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.AppContext;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.bean.CategoryBean;
import com.rallador.assistant.app.bean.TestProgress;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.constants.ConstantsString;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.SharedPreferanceUtils;
import com.rallador.assistant.app.util.ToastUtil;
import com.rallador.assistant.app.util.TokenOutDialog;
import com.rallador.assistant.app.examination.adapter.CategoryListAdapter;
import com.rallador.assistant.app.video.adapter.OnLineVideoCourseListAdapter;
import com.rallador.assistant.app.video.bean.VideoCategoryThreeBean;
import com.rallador.assistant.app.video.bean.VideoCategoryTwoBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
		OnLineVideoCourseListAdapter.OnStartTestListener, SwipeRefreshLayout.OnRefreshListener {

	private String TAG = "VideoListActivity";
	private ImageView ivMenu;

	private DrawerLayout drawer;

	private ListView categoryListView;
	private ExpandableListView courseListView;

	private List<CategoryBean> categoryList;
	/**
	 * The adapter created in initView keeps a reference to this same list, so the list is only
	 * ever cleared and refilled, never reassigned.
	 */
	private List<VideoCategoryTwoBean> courseList = new ArrayList<VideoCategoryTwoBean>();

	private CategoryListAdapter categoryAdapter;
	private OnLineVideoCourseListAdapter courseAdapter;

	private SwipeRefreshLayout swipeLayout;

	private SharedPreferanceUtils spUtil;

	/**
	 * Closes the progress dialog when a message whose what is 101 arrives; every other message is
	 * ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 101) {
				ProgressBarDialog.stop();
			}
		};
	};

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The translucent-bar flags exist only from API 19, so the runtime check keeps older
		// devices from reaching them.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		setContentView(R.layout.activity_video_list);

		// initView has to run before the check below, because it assigns drawer, which the lock
		// call uses.
		initView();

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);

		// A file of its own: the same key in the default file holds the exam list's category.
		spUtil = new SharedPreferanceUtils("video_category", VideoListActivity.this);
		// The code treats -1 as no category stored yet, so on a first visit the drawer stays
		// locked open until onItemClick records a choice and unlocks it.
		if (spUtil.getExamCategoryId() == -1) {
			// 尚未选择分类时，保持菜单打开
			drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The two requests run independently, and the child list is fetched only when a category
		// is stored, so on a first visit the course list stays empty until a drawer pick.
		getCategoryList();
		if (spUtil.getExamCategoryId() != -1) {
			getChildCategoryList(spUtil.getExamCategoryId());
		}
	}

	private void initView() {
		ivMenu = (ImageView) findViewById(R.id.headview_more);
		ivMenu.setImageResource(R.drawable.icon_category_menu);
		ivMenu.setOnClickListener(this);

		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Returns true, consuming the key, only when Back is released while the right drawer is
		// locked open; in every other case it returns false so normal key handling continues.
		drawer.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isLeftmenuVisible = false;
				// 菜单被锁定打开时，返回键直接关闭页面
				if (drawer.getDrawerLockMode(Gravity.RIGHT) == DrawerLayout.LOCK_MODE_LOCKED_OPEN && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					finish();
					isLeftmenuVisible = true;
					LogUtils.d("onKey");
				} else {
					isLeftmenuVisible = false;
				}
				return isLeftmenuVisible;
			}
		});

		categoryListView = (ListView) findViewById(R.id.left_drawer);
		courseListView = (ExpandableListView) findViewById(R.id.list);

		categoryList = new ArrayList<CategoryBean>();
		categoryAdapter = new CategoryListAdapter(categoryList, this);
		categoryListView.setAdapter(categoryAdapter);
		categoryListView.setOnItemClickListener(this);

		// This activity is registered as the adapter's listener, so the adapter's buttons arrive
		// in onStartTest and onStartPlayByGroupPosition.
		courseAdapter = new OnLineVideoCourseListAdapter(this, courseList);
		courseAdapter.setOnStartTestListener(this);
		courseListView.setAdapter(courseAdapter);
		courseListView.setOnChildClickListener(this);
		courseListView.setOnGroupClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headview_more:
			// The drawer is attached to the right edge, which matches the Gravity.RIGHT checks
			// elsewhere.
			drawer.openDrawer(Gravity.RIGHT);
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A position past the end of categoryList is ignored.
		if (categoryList.size() > position) {
			// All flags are cleared first so that exactly one item ends up selected. The id is
			// stored before loading, so later onResume and onRefresh calls reload the same
			// category.
			for (CategoryBean category : categoryList) {
				category.setSelected(false);
			}
			spUtil.setExamCategoryId(categoryList.get(position).getId());
			setHeadViewTitle(categoryList.get(position).getTitle());
			categoryList.get(position).setSelected(true);
			categoryAdapter.notifyDataSetChanged();
			drawer.closeDrawer(Gravity.RIGHT);
			// After the first pick the drawer no longer needs to stay locked open, so the user can
			// close it normally.
			drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			getChildCategoryList(categoryList.get(position).getId());
		}
	}

	/**
	 * Returning false lets ExpandableListView apply its default group handling; course actions
	 * come through the adapter callbacks instead.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		return false;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		return false;
	}

	/**
	 * 
	 * 获取各个等级列表
	 * 
	 */
	private void getCategoryList() {
		// Posts the login token with thetype 2. A stacode of "1000" replaces the drawer contents,
		// and the token-out and user-disabled codes show a dialog. Any other code, or a network
		// failure, changes nothing visible.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("login_token", AppConfig.getToken(context));
		params.addQueryStringParameter("thetype", "2");
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST, ConstantsNetwork.getURL("api/category/index"), params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// isFinished comes from BaseActivity; once it is set, the response is dropped so
				// no views of a closing activity are touched.
				if (isFinished)
					return;
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				if (isFinished)
					return;

				try {
					JSONObject jsonObj = new JSONObject(info.result);
					if (jsonObj.getString("stacode").equals("1000")) {
						// The list is cleared before parsing, so an empty or null data array
						// leaves the drawer empty and shows a toast.
						categoryList.clear();
						List<CategoryBean> retList = gson.fromJson(jsonObj.getJSONArray("data").toString(), new TypeToken<List<CategoryBean>>() {
						}.getType());
						if (null != retList && retList.size() > 0) {
							categoryList.addAll(retList);
						} else {
							ToastUtil.showToast(context, "暂无数据");
						}
						// Re-marks the stored choice after each reload. For example, a stored id
						// of 5 selects the entry whose id is 5 and puts its title in the header. A
						// stored id that is absent from the new list selects nothing and leaves
						// the title unchanged.
						int catId = spUtil.getExamCategoryId();
						for(CategoryBean bean : categoryList) {
							if(catId == bean.getId()){
								bean.setSelected(true);
								setHeadViewTitle(bean.getTitle());
							}
						}
						categoryAdapter.notifyDataSetChanged();
					} else if (jsonObj.getString("stacode").equals(ConstantsString.TOKEN_OUT)) {
						TokenOutDialog.showDialog(context, jsonObj.getString("message"));
					} else if (jsonObj.getString("stacode").equals(ConstantsString.USER_DISABLE)) {
						TokenOutDialog.showDialog(context, jsonObj.getString("message"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 
	 * 分类ID入参 获取2,3级列表
	 * 
	 */
	private void getChildCategoryList(int categoryId) {
		// The dialog is stopped in both callbacks before the isFinished check, so it never
		// outlives the request. The same callbacks also end the pull-to-refresh spinner.
		ProgressBarDialog.start(getActivity());
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", String.valueOf(AppConfig.getUserIdFromSharedPreferences(getActivity())));
		params.addQueryStringParameter("id", String.valueOf(categoryId));
		params.addQueryStringParameter("login_token", AppConfig.getToken(context));
		params.addQueryStringParameter("thetype", "2");
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST, ConstantsNetwork.getURL("api/category/category_two"), params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ProgressBarDialog.stop();
				swipeLayout.setRefreshing(false);
				if (isFinished)
					return;
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				ProgressBarDialog.stop();
				swipeLayout.setRefreshing(false);
				System.out.println("-----获取2,3级列表-------->" + info.result);
				if (isFinished)
					return;

				try {
					JSONObject jsonObj = new JSONObject(info.result);
					if (jsonObj.getString("stacode").equals("1000")) {
						handleJson(jsonObj);
					} else if (jsonObj.getString("stacode").equals(ConstantsString.TOKEN_OUT)) {
						TokenOutDialog.showDialog(context, jsonObj.getString("message"));
					} else if (jsonObj.getString("stacode").equals(ConstantsString.USER_DISABLE)) {
						TokenOutDialog.showDialog(context, jsonObj.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});

	}

	/**
	 * Rebuilds courseList from the response's data array. If getJSONArray throws, retList stays
	 * null and the list is shown empty. If the database read throws after parsing, the parsed
	 * groups are still shown, but without restored progress.
	 */
	private void handleJson(JSONObject jsonObj) {
		courseList.clear();
		List<VideoCategoryTwoBean> retList = null;
		try {
			retList = gson.fromJson(jsonObj.getJSONArray("data").toString(), new TypeToken<List<VideoCategoryTwoBean>>() {
			}.getType());

			List<TestProgress> list = AppContext.getAppContext().mDbUtils.findAll(Selector.from(TestProgress.class));
			// The merge is skipped when either the server list or the stored progress list is
			// empty.
			if (null != retList && retList.size() > 0 && null != list && list.size() > 0) {
				for (VideoCategoryTwoBean two : retList) {
					for (VideoCategoryThreeBean three : two.getThree_list()) {
						// Every progress record is checked against every third-level entry, so
						// when several records match one exam id, the last match in database order
						// sets ansnum.
						for (TestProgress progress : list) {
							// 状态为1、未完成且试卷ID一致时，恢复已答题数
							if (progress.getStatus() == 1 && progress.getIs_finish() == 0 && three.getExam_id() == progress.getExam_id()) {
								three.setAnsnum(progress.getAnsnum());
							}
						}
					}
				}
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (DbException e) {
			e.printStackTrace();
		}

		// Groups are added only when some were parsed. The adapter is notified in every case, so a
		// failed load still shows the cleared list.
		if (null != retList && retList.size() > 0) {
			courseList.addAll(retList);
		}
		courseAdapter.notifyDataSetChanged();
	}

	@Override
	public void onStartTest(int groupPosition, int childPosition) {
		// Opens a third-level entry with level 3. It passes the entry's id and title, the parent
		// group's type, and the whole entry serialized under "examBean" inside a bundle. For
		// example, groupPosition 0 and childPosition 2 select the third chapter of the first
		// group.
		Intent intent = new Intent(this, TestVideoActivity.class);
		intent.putExtra("id", courseList.get(groupPosition).getThree_list().get(childPosition).getId());
		intent.putExtra("title", courseList.get(groupPosition).getThree_list().get(childPosition).getTitle());
		intent.putExtra("type", courseList.get(groupPosition).getThetype());

		Bundle bundle = new Bundle();
		bundle.putSerializable("examBean", courseList.get(groupPosition).getThree_list().get(childPosition));
		intent.putExtra("bundle", bundle);
		intent.putExtra("level", 3);
		startActivity(intent);
		System.out.println("id=========++++--------------++++++++++" + courseList.get(groupPosition).getThree_list().get(childPosition).getId());
	}

	@Override
	public void onRefresh() {
		// Repeats the onResume loading, so a pull also refreshes the drawer categories.
		getCategoryList();
		if (spUtil.getExamCategoryId() != -1) {
			getChildCategoryList(spUtil.getExamCategoryId());
		}
	}

	@Override
	public void onStartPlayByGroupPosition(int groupPosition) {
		// Opens a whole second-level group with level 2, passing that group's id, title and type
		// and no bundle.
		Intent intent = new Intent(this, TestVideoActivity.class);
		intent.putExtra("id", courseList.get(groupPosition).getId());
		intent.putExtra("level", 2);
		intent.putExtra("title", courseList.get(groupPosition).getTitle());
		intent.putExtra("type", courseList.get(groupPosition).getThetype());
		startActivity(intent);
		System.out.println("--------------groupPosition     ID ------------>" + courseList.get(groupPosition).getId());
	}

}
