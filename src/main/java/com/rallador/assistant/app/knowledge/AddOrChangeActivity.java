/*
 * Knowledge-base screen where a logged-in user proposes a correction (sign 1) or an addition (sign
 * 2) for the entry named in the launching intent, and sees rows of contributor avatars. onCreate
 * binds views, reads the column type from shared preferences and the title and sign from the
 * intent, then POSTs for contributor lists. A successful reply fills the two user lists and posts
 * a message to MyHandler, which sizes both GridViews and attaches adapters. The commit button
 * checks the text and login, then POSTs the proposal. The column type and title go to both
 * requests as column_id and recommend_content.
 */
package com.rallador.assistant.app.knowledge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.bean.UsersPicListBean;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.constants.ConstantsString;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.SharedPreferanceUtils;
import com.rallador.assistant.app.util.TokenOutDialog;
import com.rallador.assistant.app.util.UIHelper;
import com.rallador.umeng.UmengAbout;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 知识库添加与纠错Activity
 */

@SuppressWarnings("unused")
public class AddOrChangeActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView img_addOrchange_return = null;
	// 当前位置
	private TextView textView_addOrchange_title;
	private TextView tv_atColumn = null;

	// 填写内容
	private EditText editText_changeAdd_reason = null;
	// 提交按钮
	private Button btn_addOrChange_commit;
	private Intent intent = null;
	/**
	 * Mode chosen by the launching intent: 1 means correction, 2 means addition; anything else
	 * leaves 0 or the given value and only shows a toast.
	 */
	private int sign = 0;
	/**
	 * Held as text; it is "0" when no user is stored, and onClick treats that value as not logged
	 * in.
	 */
	private String userID = null;

	/**
	 * Entry name from the intent's "locationTitile" extra; shown as the current location and sent
	 * as recommend_content in both requests.
	 */
	private String title = null;
	// 用于读取知识库路径的类型（1~8）
	private SharedPreferanceUtils sharedUtils;
	// 显示此页面特定名单的文本
	private TextView tv_addOrChange_usersTitle1;
	private TextView tv_addOrChange_usersTitle2;
	// 本页面排列用户头像的对应控件选项
	private GridView gridView_one;
	private GridView gridView_two;
	/**
	 * Contributors for this entry (details_data), shown in gridView_one; filled only by
	 * getUsePicList and never cleared, so it assumes one fetch per activity.
	 */
	private List<UsersPicListBean> usersThisList = new ArrayList<UsersPicListBean>();
	/**
	 * Contributors for the whole column (column_data), shown in gridView_two.
	 */
	private List<UsersPicListBean> usersAllList = new ArrayList<UsersPicListBean>();
	// 对应适配器
	private MyGridViewListAdapter adapter_one, adapter_two;
	// 此页面对gridview的监听器
	private ItemClickEvent listener;
	/**
	 * Column type read from shared preferences; values 1 to 8 pick the thanks text, and it is sent
	 * as column_id.
	 */
	private int pathType = 0;
	private MyHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_or_change);
		// Views must be bound before initData, which writes to tv_atColumn and the title views and
		// starts the fetch.
		initView();
		initData();
		initListenner();
	}

	// 初始化控件
	private void initView() {

		tv_addOrChange_usersTitle1 = (TextView) findViewById(R.id.tv_addOrChange_usersTitle1);
		tv_addOrChange_usersTitle2 = (TextView) findViewById(R.id.tv_addOrChange_usersTitle2);
		img_addOrchange_return = (ImageView) findViewById(R.id.img_addOrchange_return);
		textView_addOrchange_title = (TextView) findViewById(R.id.textView_addOrchange_title);
		tv_atColumn = (TextView) findViewById(R.id.tv_atColumn);
		editText_changeAdd_reason = (EditText) findViewById(R.id.editText_changeAdd_reason);
		btn_addOrChange_commit = (Button) findViewById(R.id.btn_addOrChange_commit);
		// 显示之前对应的用户
		gridView_one = (GridView) findViewById(R.id.gridView_one);
		// 显示全部用户的选项
		gridView_two = (GridView) findViewById(R.id.gridView_two);
	}

	private void initData() {
		sharedUtils = new SharedPreferanceUtils(
				ConstantsString.SHARED_KNOWLEDGE_CHANGE_TYPE, this);
		// Read once here; both requests use this stored value, not one passed in the intent.
		pathType = sharedUtils.getKnowLedgeType();
		System.out.println("当前位置type值:" + pathType);
		// 获取到纠错或者查漏补缺所需请求参数
		intent = getIntent();
		if (intent != null) {
			// 显示查漏补缺与我要纠错
			title = intent.getStringExtra("locationTitile");
			tv_atColumn.setText("当前位置：" + title);
			sign = intent.getIntExtra("sign", 0);
			if (sign == 1) {
				textView_addOrchange_title.setText("我要纠错");
			} else if (sign == 2) {
				textView_addOrchange_title.setText("查漏补缺");
			} else {
				// Any sign other than 1 or 2 leaves the heading unset; releaseError then treats
				// the request as an addition (type 1).
				UIHelper.toastMessage(this, "解析sign出现问题   " + sign);
			}
		}
		// Both thanks headings stay hidden unless the contributor fetch succeeds with a non-empty
		// details_data.
		tv_addOrChange_usersTitle1.setVisibility(View.GONE);
		tv_addOrChange_usersTitle2.setVisibility(View.GONE);
		userID = String.valueOf(AppConfig.getUserIdFromSharedPreferences(this));
		// Runs after sign and title are read because the request sends title as recommend_content.
		getUsePicList();

	}

	private void initListenner() {

		btn_addOrChange_commit.setOnClickListener(this);
		img_addOrchange_return.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_addOrchange_return:
			// 返回
			finish();
			break;
		// 判断纠错输入文字不能为空
		case R.id.btn_addOrChange_commit:
			String editText_content = editText_changeAdd_reason.getText()
					.toString().trim();
			// Text is trimmed first, so input of only spaces counts as empty and is rejected.
			if (editText_content != null && !editText_content.equals("")) {

				// 提交纠错数据至服务器
				if ("0".equals(userID) || userID == null) {
					UIHelper.toastMessage(this, "您尚未登录，请登录后进行操作！");
				} else {
					releaseError();
				}

			} else {
				UIHelper.toastMessage(this, "提交内容不能为空！");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * POSTs user, token, column and entry title to the contributor endpoint and, on a reply with
	 * stacode "1000" and a non-empty details_data array, fills both lists and triggers the grid
	 * setup through MyHandler.
	 */
	private void getUsePicList() {

		ProgressBarDialog.start(this);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", userID);
		params.addQueryStringParameter("login_token",
				AppConfig.getToken(this));
		params.addQueryStringParameter("column_id",
				String.valueOf(pathType));
		params.addQueryStringParameter("recommend_content", title);
		params.addQueryStringParameter("device_type", "android");
		// Sets a 3000 ms cache expiry on the shared HttpUtils before sending.
		mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(3000L);
		mAppContext.mHttpUtils.send(
				HttpRequest.HttpMethod.POST,
				ConstantsNetwork.getURL("api/contribution/food_details_user"),
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String s) {
						ProgressBarDialog.stop();
						Log.i("获取用户头像失败信息：", String.valueOf(s));
						Log.i("LocalizedMessage：",
								String.valueOf(exception.getLocalizedMessage()));
						Log.i("Message：", String.valueOf(exception.getMessage()));
						Log.i("ExceptionCode：",
								String.valueOf(exception.getExceptionCode()));
						// The failure text is compared with the timeout exception's class name to
						// choose the timeout toast over the generic one.
						if ("java.net.SocketTimeoutException".equals(s)) {
							UIHelper.toastMessage(AddOrChangeActivity.this,
									"连接服务器超时，请重试！");
						} else {
							UIHelper.toastMessage(AddOrChangeActivity.this,
									"获取贡献用户列表失败！");
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ProgressBarDialog.stop();
						System.out.println("获取用户头像列表数据："
								+ responseInfo.result);
						try {
							JSONObject jsonOBJ = new JSONObject(
									responseInfo.result);
							if ("1000".equals(jsonOBJ.getString("stacode"))) {
								JSONObject jsonOBJ1 = new JSONObject(
										jsonOBJ.getString("data"));
								// An empty details_data skips everything, including column_data,
								// so neither grid nor heading appears even when the column has
								// contributors.
								if (jsonOBJ1 != null
										&& jsonOBJ1
												.getJSONArray("details_data")
												.length() > 0) {

									JSONArray jsonArrayAllPic = jsonOBJ1
											.getJSONArray("column_data");
									JSONArray jsonArrayThisPic = jsonOBJ1
											.getJSONArray("details_data");
									// 循环遍历当前对应的用户列表
									HashSet<UsersPicListBean> usersPicListBeanSets = new HashSet<UsersPicListBean>();
									Gson gson = new Gson();
									// Parsing into a HashSet collapses entries that
									// UsersPicListBean's equals and hashCode treat as equal, and
									// its iteration order is unspecified, so the grid order may
									// differ from the JSON order.
									usersPicListBeanSets = gson
											.fromJson(
													jsonArrayThisPic
															.toString(),
													new TypeToken<HashSet<UsersPicListBean>>() {
													}.getType());
									for (UsersPicListBean usersPicListBean : usersPicListBeanSets) {
										usersThisList.add(usersPicListBean);
									}
									// 循环遍历用户头像列表
									HashSet<UsersPicListBean> usersPicListBeanSets2 = new HashSet<UsersPicListBean>();
									usersPicListBeanSets2 = gson
											.fromJson(
													jsonArrayAllPic.toString(),
													new TypeToken<HashSet<UsersPicListBean>>() {
													}.getType());
									for (UsersPicListBean usersPicListBean : usersPicListBeanSets2) {
										usersAllList.add(usersPicListBean);
									}
									// 已经接受到数据
									tv_addOrChange_usersTitle1
											.setVisibility(View.VISIBLE);
									tv_addOrChange_usersTitle2
											.setVisibility(View.VISIBLE);
		
									// A pathType outside 1 to 8 leaves the second heading visible
									// with its layout text.
									if (pathType == 1) {
										tv_addOrChange_usersTitle2
												.setText("感谢以下营养师对中国食物成分表所做的贡献：");
									} else if (pathType == 2) {
										tv_addOrChange_usersTitle2
												.setText("感谢以下营养师对膳食营养参考摄入量所做的贡献：");
									} else if (pathType == 3) {
										tv_addOrChange_usersTitle2
												.setText("感谢以下营养师对临床检验指标所做的贡献：");
									} else if (pathType == 4) {
										tv_addOrChange_usersTitle2
												.setText("感谢以下营养师对食物交换份所做的贡献：");
									} else if (pathType == 5) {
										tv_addOrChange_usersTitle2
												.setText("感谢以下营养师对膳食宝塔所做的贡献：");
									} else if (pathType == 6) {
										tv_addOrChange_usersTitle2
												.setText("感谢以下营养师对膳食指南所做的贡献：");
									} else if (pathType == 7) {
										tv_addOrChange_usersTitle2
												.setText("感谢以下营养师对人群营养所做的贡献：");
									} else if (pathType == 8) {
										tv_addOrChange_usersTitle2
												.setText("感谢以下营养师对疾病营养所做的贡献：");
									}
									// Grid sizing and adapters are applied in handleMessage with
									// what set to 1; any other value does nothing.
									handler = new MyHandler();
									Message msg = Message.obtain();
									msg.what = 1;
									handler.sendMessage(msg);
								}
							} else {
								UIHelper.toastMessage(AddOrChangeActivity.this,
										"获取用户贡献列表失败！");
								System.out.println("错误stacode："
										+ jsonOBJ.getString("stacode"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	// 进行纠错当前内容
	private void releaseError() {
		
		ProgressBarDialog.start(this);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", userID);
		params.addQueryStringParameter("device_type", "android");
		params.addQueryStringParameter("login_token",
				AppConfig.getToken(this));

		// The analytics event is recorded before the request is sent, so it counts attempts, not
		// successful submissions.
		if (sign == 1) {
			// 我要纠错
			UmengAbout.statistics(this, "errorCorrection");
			params.addQueryStringParameter("type", String.valueOf(2));
		} else {
			// 添加
			params.addQueryStringParameter("type", String.valueOf(1));
			UmengAbout.statistics(this, "addSomething");
		}
		params.addQueryStringParameter("propose_content",
				editText_changeAdd_reason.getText().toString().trim());
		// 当前位置的旧参数具体值
		params.addQueryStringParameter("recommend_content", title);
		params.addQueryStringParameter("column_id",
				String.valueOf(pathType));
		mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(3000L);
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST,
				ConstantsNetwork.getURL("api/contribution/create_do"), params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String s) {
						ProgressBarDialog.stop();
						UIHelper.toastMessage(AddOrChangeActivity.this,
								R.string.error_connect);
						Log.i("纠错失败信息：", String.valueOf(s));
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("纠错返回数据："
								+ responseInfo.result);
						ProgressBarDialog.stop();
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							if (jsonObject.getString("stacode").equals("1000")) {
								if (sign == 1) {
									UIHelper.toastMessage(
											AddOrChangeActivity.this, "纠错成功");
								} else {
									UIHelper.toastMessage(
											AddOrChangeActivity.this, "查漏成功");
								}
								// Closing only on success keeps the typed text on screen for a
								// retry after any other reply.
								finish();
							} else if (jsonObject.getString("stacode").equals(
									ConstantsString.TOKEN_OUT)) {
								// Token-out and user-disabled codes both show the same dialog with
								// the server's message and leave the activity open.
								TokenOutDialog.showDialog(
										AddOrChangeActivity.this,
										jsonObject.getString("message"));
							} else if (jsonObject.getString("stacode").equals(
									ConstantsString.USER_DISABLE)) {
								TokenOutDialog.showDialog(
										AddOrChangeActivity.this,
										jsonObject.getString("message"));
							} else {

								if (sign == 1) {
									UIHelper.toastMessage(
											AddOrChangeActivity.this, "纠错失败，请重试");
								} else {
									UIHelper.toastMessage(
											AddOrChangeActivity.this, "查漏失败，请重试");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	// 自定义适配器
	private class MyGridViewListAdapter extends BaseAdapter {

		private List<UsersPicListBean> userList;
		private LayoutInflater mInflater;

		public MyGridViewListAdapter(Context context,
				List<UsersPicListBean> list) {
			this.userList = list;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return userList.size();
		}

		@Override
		public Object getItem(int position) {
			return userList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells reuse the ViewHolder stored as the view tag, avoiding repeated
			// findViewById calls.
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// 加载布局文件
				convertView = mInflater.inflate(
						R.layout.adp_gridview_useravatar, null);
				viewHolder.userAvatars = (ImageView) convertView
						.findViewById(R.id.imageView_usersAvatars);
				viewHolder.userName = (TextView) convertView
						.findViewById(R.id.textView_usersAvatars_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The default icon is set first so a recycled cell does not keep the previous user's
			// avatar while the new one loads.
			viewHolder.userAvatars.setImageResource(R.drawable.icon_default);
			BitmapDisplayConfig config = new BitmapDisplayConfig();
			config.setLoadingDrawable(getResources().getDrawable(
					R.drawable.icon_default));
			config.setLoadFailedDrawable(getResources().getDrawable(
					R.drawable.icon_default));
			// Decoded avatars are capped at 75 by 75, and a failed load keeps the default icon.
			config.setBitmapMaxSize(new BitmapSize(75, 75));
			// The image URL is the test server base joined with the bean's avatar_url.
			mAppContext.mBitmapUtils.display(
					viewHolder.userAvatars,
					ConstantsNetwork.SERVER_URL_TEST
							+ userList.get(position).getAvatar_url(), config);
			viewHolder.userName.setText(userList.get(position).getNickname());
			return convertView;
		}
	}

	/**
	 * Holds the two child views of one grid cell so getView can reuse them.
	 */
	private class ViewHolder {
		ImageView userAvatars;
		TextView userName;
	}

	// GridView的监听器
	private class ItemClickEvent implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}
	}

	// 接收返回消息
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
					// Width is 105 px per user so that many 100 px columns with 6 px gaps fit in
					// one row; for 3 users the grid is 315 px wide, and 3 columns plus 2 gaps need
					// 312 px.
					ViewGroup.LayoutParams paramsOne = new LinearLayout.LayoutParams(
							usersThisList.size() * 105, ViewGroup.LayoutParams.WRAP_CONTENT);
					gridView_one.setLayoutParams(paramsOne);
					gridView_one.setColumnWidth(100);// 设置gridview中的列宽
					gridView_one.setHorizontalSpacing(6);// 间隔
					gridView_one.setStretchMode(GridView.NO_STRETCH);
					// One column per user keeps every avatar on a single horizontal row instead of
					// wrapping.
					gridView_one.setNumColumns(usersThisList.size()); // 每个用户一列
					// 适配器
				
					adapter_one = new MyGridViewListAdapter(
							AddOrChangeActivity.this, usersThisList);
					listener = new ItemClickEvent();
					gridView_one.setAdapter(adapter_one);
					gridView_one.setOnItemClickListener(listener);
					// The second grid uses the same sizing rule as the first, applied to the
					// column-wide list.
					ViewGroup.LayoutParams paramsTwo = new LinearLayout.LayoutParams(
							usersAllList.size() * 105, ViewGroup.LayoutParams.WRAP_CONTENT);
					gridView_two.setLayoutParams(paramsTwo);
					gridView_two.setColumnWidth(100);
					gridView_two.setHorizontalSpacing(6);
					gridView_two.setStretchMode(GridView.NO_STRETCH);
					gridView_two.setNumColumns(usersAllList.size());
					adapter_two = new MyGridViewListAdapter(
							AddOrChangeActivity.this, usersAllList);
					gridView_two.setAdapter(adapter_two);
					// Both grids share the one listener created above.
					gridView_two.setOnItemClickListener(listener);
					
				break;

			default:
				break;
			}
		}

	}

}
