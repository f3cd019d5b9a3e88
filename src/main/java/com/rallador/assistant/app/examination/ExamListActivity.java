/*
 * Shows exam categories in a right-side drawer and, for the chosen category, its second-level
 * groups with their third-level exams in an expandable list. The chosen category id is kept in
 * SharedPreferanceUtils, where -1 means none has been chosen yet. In that state the drawer stays
 * locked open until the user picks one. onResume and pull-to-refresh both reload the category list
 * and, when an id is stored, its child groups. The child-group response is merged with locally
 * stored TestProgress rows to show how many questions have been answered so far. Starting a test
 * passes the chosen exam bean to TestingActivity.
 */
package com.rallador.assistant.app.examination;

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
import com.rallador.assistant.app.bean.CategoryThreeBean;
import com.rallador.assistant.app.bean.CategoryTwoBean;
import com.rallador.assistant.app.bean.TestProgress;
import com.rallador.assistant.app.bean.TestQuestionBean;
import com.rallador.assistant.app.constants.ConstantsInt;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.constants.ConstantsString;
import com.rallador.assistant.app.examination.adapter.CategoryListAdapter;
import com.rallador.assistant.app.examination.adapter.CourseListAdapter;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.SharedPreferanceUtils;
import com.rallador.assistant.app.util.ToastUtil;
import com.rallador.assistant.app.util.TokenOutDialog;
import com.rallador.assistant.app.util.UIHelper;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, CourseListAdapter.OnStartTestListener, SwipeRefreshLayout.OnRefreshListener {
	
	private String TAG = ExamListActivity.class.getSimpleName();

	private DrawerLayout drawer;

	private ImageView ivMenu;
	
	private ListView categoryListView;
	
	private ExpandableListView courseListView;
		
	private CategoryListAdapter categoryAdapter;
	
	/**
	 * Assigned once in initView and handed to CategoryListAdapter. It is cleared and refilled in
	 * place so the adapter keeps seeing the same list.
	 */
	private List<CategoryBean> categoryList;
	
	private CourseListAdapter courseAdapter;
		
	/**
	 * Shared with CourseListAdapter. handleJson clears and refills this same instance; replacing
	 * it would leave the adapter showing the old list.
	 */
	private List<CategoryTwoBean> courseList = new ArrayList<CategoryTwoBean>();
		
	private List<TestQuestionBean> questionList = new ArrayList<TestQuestionBean>();
		
	private SharedPreferanceUtils spUtil;
	
	private SwipeRefreshLayout swipeLayout;

	/**
	 * 测验题插入数据库完成后跳转到考试页面
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only code 101 is handled. It closes the progress dialog and opens TestingActivity
			// without the exam_info extra that onStartTest supplies.
			if (msg.what == ConstantsInt.MSG_TEST_INSERT_COMPLETE) {
				ProgressBarDialog.stop();
				startActivity(new Intent(context, TestingActivity.class));
			}
		}
	};

	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent status and navigation flags are only available from API 19 on, so older
		// devices keep the default window.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		setContentView(R.layout.activity_exam_list);
		initView();
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		swipeLayout.setOnRefreshListener(this);
		// The refresh spinner cycles through these four colours while a pull-to-refresh request is
		// running.
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright, 
		        android.R.color.holo_green_light, 
		        android.R.color.holo_orange_light, 
		        android.R.color.holo_red_light);
		// Must come after initView, because the lock below uses the drawer found there. With no
		// stored category, the drawer is locked open so the user has to choose one first.
		spUtil = new SharedPreferanceUtils(this);
		if (spUtil.getExamCategoryId() == -1) {
			drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each return to this screen, for example after TestingActivity. This reloads the
		// answered counts from the database as well as the server lists.
		getCategoryList();
		if (spUtil.getExamCategoryId() != -1) {
			getChildCategoryList(spUtil.getExamCategoryId());
		}
	}
	
	/**
	 * 初始化UI
	 */
	private void initView() {
		ivMenu = (ImageView) findViewById(R.id.headview_more);
		ivMenu.setImageResource(R.drawable.icon_category_menu);
		ivMenu.setOnClickListener(this);
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				 // While the drawer is locked open it cannot be closed, so releasing the back key
				 // leaves the screen instead. Returning true only in that case lets every other
				 // key keep its default handling.
				 if (drawer.getDrawerLockMode(Gravity.RIGHT) == DrawerLayout.LOCK_MODE_LOCKED_OPEN && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					 finish();
					 LogUtils.d("onKey");
					 return true;
				 }
				return false;
			}
		});
		categoryListView = (ListView) findViewById(R.id.left_drawer);
		courseListView = (ExpandableListView) findViewById(R.id.list);
		categoryList = new ArrayList<CategoryBean>();
		// Both adapters are bound to the field lists, so the network callbacks only need to change
		// those lists and call notifyDataSetChanged.
		categoryAdapter = new CategoryListAdapter(categoryList, this);
		categoryListView.setAdapter(categoryAdapter);
		categoryListView.setOnItemClickListener(this);
		courseAdapter = new CourseListAdapter(this, courseList);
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
		if (v.getId() == R.id.headview_more) {
			drawer.openDrawer(Gravity.RIGHT);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Guards against a position outside the current list, for example a tap arriving after a
		// refresh has just emptied it.
		if (categoryList.size() > position) {
			// Clears every flag before marking the tapped row, so only one category is shown as
			// selected. The id is saved before the children are loaded, so onResume and onRefresh
			// reload the same category. Unlocking the drawer here ends the forced choice set up in
			// onCreate.
			for (CategoryBean category : categoryList) {
				category.setSelected(false);
			}
			spUtil.setExamCategoryId(categoryList.get(position).getId());
			setHeadViewTitle(categoryList.get(position).getTitle());
			categoryList.get(position).setSelected(true);
			categoryAdapter.notifyDataSetChanged();
			drawer.closeDrawer(Gravity.RIGHT);
			drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			getChildCategoryList(categoryList.get(position).getId());

		}
	}
	
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Returning false lets the list expand and collapse groups by its default behaviour.
		return false;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Returning false leaves child taps unhandled. Tests are started from the adapter's
		// callback, onStartTest.
		return false;
	}

	/**
	 * 获取考试分类列表
	 */
	private void getCategoryList() {
		RequestParams params = new RequestParams();
		// The token goes in the query string even though the request is a POST.
		params.addQueryStringParameter("login_token", AppConfig.getToken(context));
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST, ConstantsNetwork.getURL(ConstantsNetwork.GET_TEST_CATEGORY), params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String message) {
						// When isFinished is set, UI work is skipped.
						if (!isFinished)
							UIHelper.toastMessage(getActivity(),"服务器忙,数据获取失败无法获取数据！");
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (!isFinished) {

							try {
								JSONObject jsonObj = new JSONObject(info.result);
								// 1000 is the success code. 9036 (token expired) and 9037 (user
								// disabled) show the server's message in a dialog. Any other code
								// is ignored without feedback.
								if (jsonObj.getString("stacode").equals("1000")) {
									// Cleared before filling, so an empty data array leaves the
									// drawer empty and shows a toast instead of old entries.
									categoryList.clear();
									List<CategoryBean> retList = (List<CategoryBean>) gson.fromJson(jsonObj.getJSONArray("data").toString(),
											new TypeToken<List<CategoryBean>>() {
											}.getType());
									if (retList != null && retList.size() > 0) {
										categoryList.addAll(retList);
									} else {
										ToastUtil.showToast(context, "暂无数据");
									}
									// Marks the stored category again and sets the title from it.
									// If the stored id is not in the new list, nothing is marked
									// and the title is left unchanged.
									int catId = spUtil.getExamCategoryId();
									for (CategoryBean bean : categoryList) {
										if (catId == bean.getId()) {
											bean.setSelected(true);
											setHeadViewTitle(bean.getTitle());
										}
									}
									categoryAdapter.notifyDataSetChanged();
								}else{
									if (jsonObj.getString("stacode").equals(ConstantsString.TOKEN_OUT)) {
										TokenOutDialog.showDialog(context,jsonObj.getString("message"));
									}else if (jsonObj.getString("stacode").equals(ConstantsString.USER_DISABLE)) {
										TokenOutDialog.showDialog(context,jsonObj.getString("message"));
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								UIHelper.toastMessage(getActivity(),"服务器忙,数据获取失败无法获取数据！");

							}

						}
					}
				});
	}
	
	/**
	 * 根据一级分类id获取下面的其他分类
	 * @param categoryId
	 */
	private void getChildCategoryList(int categoryId) {
		// The dialog is started on each call. Both callbacks stop it and end the swipe spinner
		// before the isFinished check, so neither stays on screen after the request ends.
		ProgressBarDialog.start(getActivity());
		RequestParams params = new RequestParams();
		// Sends the user id, the first-level category id and the token. The user id is needed
		// because the response carries progress for each user.
		params.addQueryStringParameter("user_id", String.valueOf(AppConfig.getUserIdFromSharedPreferences(getActivity())));
		params.addQueryStringParameter("id", String.valueOf(categoryId));
		params.addQueryStringParameter("login_token", AppConfig.getToken(context));
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST, ConstantsNetwork.getURL(ConstantsNetwork.GET_TEST_CHILD_CATEGORY), params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String message) {
						ProgressBarDialog.stop();
						swipeLayout.setRefreshing(false);
						if (!isFinished)
							UIHelper.toastMessage(getActivity(),"服务器忙,数据获取失败无法获取数据！");
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						ProgressBarDialog.stop();
						swipeLayout.setRefreshing(false);
						if (!isFinished) {

							try {
								JSONObject jsonObj = new JSONObject(info.result);
								if (jsonObj.getString("stacode").equals("1000")) {
									handleJson(jsonObj);
								}else{
									if (jsonObj.getString("stacode").equals(ConstantsString.TOKEN_OUT)) {
										TokenOutDialog.showDialog(context,jsonObj.getString("message"));
									}else if (jsonObj.getString("stacode").equals(ConstantsString.USER_DISABLE)) {
										TokenOutDialog.showDialog(context,jsonObj.getString("message"));
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								UIHelper.toastMessage(getActivity(),"服务器忙,数据获取失败无法获取数据！");

							}

						}
					}
				});
	}
	
	/**
	 * 解析二级分类，并用本地未完成的答题进度更新已答题数
	 */
	private void handleJson(JSONObject jsonObj) {
		
		// Cleared first, so if parsing or the database read throws, the list is left empty and the
		// adapter shows nothing rather than old groups.
		courseList.clear();
		List<CategoryTwoBean> retList = null;
		try {
			retList = (List<CategoryTwoBean>) gson.fromJson(jsonObj.getJSONArray("data").toString(),
					new TypeToken<List<CategoryTwoBean>>() {}.getType());
			// Loads every stored progress row. Only rows with status 1 and is_finish 0 are
			// applied, matched to an exam by exam_id. For example, a row with exam_id 7 and ansnum
			// 5 sets ansnum 5 on the exam with id 7. If several rows match, the last one wins.
			List<TestProgress> list = AppContext.getAppContext().mDbUtils.findAll(Selector.from(TestProgress.class));
			if (retList != null && retList.size() > 0 ) {
					if (list != null && list.size() > 0) {
						for (CategoryTwoBean two : retList) {
							for (CategoryThreeBean three : two.getThree_list()) {
								for (TestProgress progress : list) {
									if (progress.getStatus() == 1 && progress.getIs_finish() == 0) {
										if (three.getExam_id() == progress.getExam_id()) {
											three.setAnsnum(progress.getAnsnum());
										}
									}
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
		// The list is filled only after the merge, so the adapter shows the updated answered
		// counts at once.
		if (retList != null && retList.size() > 0) {
			courseList.addAll(retList);
		}
		courseAdapter.notifyDataSetChanged();
	}

	@Override
	public void onStartTest(int groupPosition, int childPosition) {
		// The positions come from the adapter and index the same courseList it displays. The
		// third-level bean is cast to Serializable and sent under the key exam_info.
		startActivity(new Intent(context, TestingActivity.class).putExtra("exam_info", (Serializable) courseList.get(groupPosition).getThree_list().get(childPosition)));
	}
	
	@Override
	public void onRefresh() {
		// Performs the same reload as onResume. The second request turns off the swipe spinner
		// when it ends.
		getCategoryList();
		if (spUtil.getExamCategoryId() != -1) {
			getChildCategoryList(spUtil.getExamCategoryId());
		}
	}
}
