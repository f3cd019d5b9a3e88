/*
 * Shows a user's contribution history: a header with avatar, name, rank and two wealth counts, and
 * below it a pull-to-refresh list loaded ten rows at a time from the contribution API. onCreate
 * runs initView, initData and initListenner in that order. initData chooses between the signed-in
 * user ("me") and another user ("other") from the Intent, fills the header through setMyMsg and
 * fires the first request. getMyContributionList and the refresh listeners share the offset field
 * and myContriList, which the inner adapter reads directly. A failed or empty response moves
 * offset back, so a page that did not arrive is requested again on the next pull-up.
 */
package com.rallador.assistant.app.knowledge;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.bean.LeiFengMyMsg;
import com.rallador.assistant.app.bean.LeiFengUsersListBean;
import com.rallador.assistant.app.bean.LeifengMyContributionBean;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.constants.ConstantsString;
import com.rallador.assistant.app.util.HardwareStateCheck;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.TokenOutDialog;
import com.rallador.assistant.app.util.UIHelper;
import com.rallador.assistant.app.widget.CircleImageView;
import com.rallador.assistant.app.widget.pull2refreshlistview.PullToRefreshBase;
import com.rallador.assistant.app.widget.pull2refreshlistview.PullToRefreshBase.OnRefreshListener2;
import com.rallador.assistant.app.widget.pull2refreshlistview.PullToRefreshListView;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的贡献或者他人的贡献
 */
public class MyContributionActivity extends BaseActivity {
	private CircleImageView imageView_mycontribution_userImg = null;
	private TextView textView_mycontribution_userName = null;
	private TextView textView_mycontribution_myRank = null;
	private TextView textView_mycontribution_adopted = null;
	private TextView textView_mycontribution_noadopt = null;
	private TextView tv_mycontri_noMsg = null;
	private PullToRefreshListView listView_mycontribution = null;
	private MyContributionListAdpter listAdpter = null;
	/**
	 * Starts as the logged-in user's id from preferences; for type "other" it is replaced by the
	 * viewed user's id, and it is the user_id sent with every list request.
	 */
	private String userID = null;
	/**
	 * 代表将要取出的条目的偏移量
	 */
	private int offset = 0;
	private LeiFengMyMsg myMsg;
	private LeiFengUsersListBean otherUserMsg;
	/**
	 * Backing list read directly by the adapter; it is cleared only when a non-empty page arrives
	 * while offset is 0, so a pull-down keeps the old rows until new ones come in.
	 */
	private List<LeifengMyContributionBean> myContriList = new ArrayList<LeifengMyContributionBean>();
	/**
	 * Taken from the Intent extra "type"; only "me" and "other" are handled, and any other value
	 * leaves the title and header unset and sends no request.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mycontribution);
		// initView must run first, because initData and setMyMsg write into the views it looks up.
		initView();
		initData();
		initListenner();
	}

	/**
	 * 获取中央界面所要显示的视图
	 */
	private void initView() {
		hideRightBtn();
		tv_mycontri_noMsg = (TextView) findViewById(R.id.tv_mycontri_noMsg);

		imageView_mycontribution_userImg = (CircleImageView) this
				.findViewById(R.id.imageView_mycontribution_userImg);
		textView_mycontribution_userName = (TextView) this
				.findViewById(R.id.textView_mycontribution_userName);
		textView_mycontribution_myRank = (TextView) this
				.findViewById(R.id.textView_mycontribution_myRank);
		textView_mycontribution_adopted = (TextView) this
				.findViewById(R.id.textView_mycontribution_adopted);
		textView_mycontribution_noadopt = (TextView) this
				.findViewById(R.id.textView_mycontribution_noadopt);
		listView_mycontribution = (PullToRefreshListView) this
				.findViewById(R.id.listView_mycontribution);
	}

	private void initData() {
		userID = String
				.valueOf(AppConfig.getUserIdFromSharedPreferences(getActivity()));
		// A stored id of "0" is treated as not logged in: only a toast is shown, no request is
		// sent and no adapter is attached.
		if (userID.equals("0")) {
			UIHelper.toastMessage(getActivity(), "您尚未登录或登录超时，请重新登录");
		} else {
			type = getIntent().getStringExtra("type");
			if ("me".equals(type)) {
				setHeadViewTitle("我的奉献");
				myMsg = new LeiFengMyMsg();
				// The instance built on the line above is replaced at once by the serialized extra
				// "myMsg", which setMyMsg then reads.
				myMsg = (LeiFengMyMsg) getIntent().getSerializableExtra(
						"myMsg");
				setMyMsg();
				ProgressBarDialog.start(MyContributionActivity.this);
				getMyContributionList();

			} else if ("other".equals(type)) {
				setHeadViewTitle("Ta的贡献");
				otherUserMsg = new LeiFengUsersListBean();
				otherUserMsg = (LeiFengUsersListBean) getIntent()
						.getSerializableExtra("users");
				// From here on, list requests ask for the other user's contributions instead of
				// the signed-in user's.
				userID = otherUserMsg.getUser_id();
				setMyMsg();
				ProgressBarDialog.start(MyContributionActivity.this);
				getMyContributionList();
			}

			// The adapter is attached after the first request has been sent; the success handler
			// calls notifyDataSetChanged on it.
			listAdpter = new MyContributionListAdpter(this);
			listView_mycontribution.setAdapter(listAdpter);
		}
	}

	/**
	 * 根据被点击人信息显示信息控件及提供访问网络地址信息
	 */
	private void setMyMsg() {
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadingDrawable(getResources().getDrawable(
				R.drawable.icon_default));
		config.setLoadFailedDrawable(getResources().getDrawable(
				R.drawable.icon_default));
		// Limits the decoded avatar to 75x75; the default icon shows while loading and if loading
		// fails.
		config.setBitmapMaxSize(new BitmapSize(75, 75));
		if ("me".equals(type)) {
			// The avatar URL is the server prefix followed by the relative avatar path from the
			// bean.
			mAppContext.mBitmapUtils.display(imageView_mycontribution_userImg,
					ConstantsNetwork.SERVER_URL_TEST + myMsg.getAvatar_url(),
					config);
			textView_mycontribution_myRank
					.setText(Html
							.fromHtml("<font color=#000000>我的排名     </font><font color=#FF6600>"
									+ myMsg.getOrder_name() + "</font>"));
			String myNickName = myMsg.getNickname();
			String myUserName = myMsg.getAccount();
			// The name falls back from nickname to account; if both are null or empty the name
			// view is left unchanged and a toast reports the missing name.
			if (myNickName != null && !"".equals(myNickName)) {
				textView_mycontribution_userName.setText(myNickName);
			} else if (myUserName != null && !"".equals(myUserName)) {
				textView_mycontribution_userName.setText(myUserName);
			} else {
				UIHelper.toastMessage(MyContributionActivity.this, "没有得到用户名信息");
			}
			textView_mycontribution_adopted.setText(myMsg.getWealth());
			textView_mycontribution_noadopt.setText(myMsg.getWealth_no());
		} else if ("other".equals(type)) {
			mAppContext.mBitmapUtils.display(imageView_mycontribution_userImg,
					ConstantsNetwork.SERVER_URL_TEST + otherUserMsg.getAvatar_url(),
					config);
			textView_mycontribution_myRank
					.setText(Html
							.fromHtml("<font color=#000000>Ta的排名     </font><font color=#FF6600>"
									+ otherUserMsg.getOrder_name() + "</font>"));
			textView_mycontribution_userName.setText(otherUserMsg.getUser_name());
			textView_mycontribution_adopted.setText(otherUserMsg.getWealth());
			textView_mycontribution_noadopt.setText(otherUserMsg.getWealth_no());
		}
	}

	/**
	 * 下拉刷新及上拉加载监听。
	 */
	private void initListenner() {
		listView_mycontribution
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down restarts at the first page; the success handler then clears
						// the list before adding rows.
						offset = 0;
						String label = DateUtils.formatDateTime(
								getActivity(), System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						getMyContributionList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getActivity(), System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Pull-up moves forward by the page size of 10 before sending. For
						// example, at offset 10 a pull-up asks for offset 20; if that fails or
						// comes back empty, offset returns to 10, so the next pull-up asks for 20
						// again.
						offset = offset + 10;
						getMyContributionList();
					}
				});
	}

	private void getMyContributionList() {

		RequestParams params = new RequestParams();

		params.addQueryStringParameter("user_id", userID);
		params.addQueryStringParameter("offset", String.valueOf(offset));
		params.addQueryStringParameter("per_page", String.valueOf(10));
		params.addQueryStringParameter("device_type", "android");
		params.addQueryStringParameter("login_token",AppConfig.getToken(getActivity()));
		
		// Sets the xUtils HTTP cache expiry to 3000 ms on the shared HttpUtils before this send.
		mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(3000);
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST,
				ConstantsNetwork.getURL("api/contribution/my_contribution"),
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String message) {
						ProgressBarDialog.stop();
						listView_mycontribution.onRefreshComplete();
						// Takes back the pull-up step but never goes below 0, so a failed first
						// page stays at offset 0.
						if (offset > 0) {
							offset = offset - 10;
						}
						if (!HardwareStateCheck.isConect(getActivity())) {
							UIHelper.toastMessage(getActivity(), "网络连接异常,获取我的贡献列表失败!");
						} else {
							UIHelper.toastMessage(getActivity(), "获取我的贡献列表失败");
						}
						Log.i("我等贡献列表获取失败信息：", String.valueOf(message));
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						listView_mycontribution.onRefreshComplete();
						ProgressBarDialog.stop();
						try {
							JSONObject jsonObject = new JSONObject(info.result);
							// A stacode of "1000" is the only branch that reads "data"; getString
							// throws if stacode is absent, which lands in the catch below.
							if (jsonObject.getString("stacode").equals("1000")) {
								// 未出现异常的情况
								JSONArray myConJsonArray = jsonObject
										.getJSONArray("data");
								if (myConJsonArray.length() > 0) {
									tv_mycontri_noMsg.setVisibility(View.INVISIBLE);
									List<LeifengMyContributionBean> list_myContri_new = new ArrayList<LeifengMyContributionBean>();
									// Only the first page replaces the list; later pages are
									// appended, so rows stay in server order page after page.
									if (offset == 0) {
										myContriList.clear();
									}
									for (int i = 0; i < myConJsonArray.length(); i++) {
										Gson gson = new Gson();
										LeifengMyContributionBean myContri = gson
												.fromJson(myConJsonArray.get(i)
														.toString(),
														LeifengMyContributionBean.class);
										list_myContri_new.add(myContri);
									}
									myContriList.addAll(list_myContri_new);
									listAdpter.notifyDataSetChanged();
								} else if (myConJsonArray.length() == 0) {
									// An empty first page shows the "no contributions" text. An
									// empty later page shows a toast and takes its offset back, so
									// the next pull-up asks for it again.
									if (myConJsonArray.length() == 0
											&& offset == 0) {
										tv_mycontri_noMsg.setVisibility(View.VISIBLE);
									} else if (myConJsonArray.length() == 0
											&& offset > 0) {
										UIHelper.toastMessage(getActivity(),
												"没有更多贡献数据");
									}
									if (offset > 0) {
										offset = offset - 10;
									}
								}
							}
							else if (jsonObject.getString("stacode").equals(
									ConstantsString.TOKEN_OUT)) {
								TokenOutDialog.showDialog(
										MyContributionActivity.this,
										jsonObject.getString("message"));
							} 
							else {
								// Any other stacode counts as a failure: offset is moved back and
								// a generic toast is shown.
								if (offset > 0) {
									offset = offset - 10;
								}
								UIHelper.toastMessage(getActivity(),
										"获取我的贡献列表失败");
							}
						} catch (JSONException e) {
							// 出现异常情况
							e.printStackTrace();
							if (offset > 0) {
								offset = offset - 10;
							}
							UIHelper.toastMessage(getActivity(),
									"获取我的贡献列表失败");
						}
					}
				});
	}

	/**
	 * Inner adapter with no list of its own; getCount and getView read the activity's
	 * myContriList, so each change to that list must be followed by notifyDataSetChanged.
	 */
	class MyContributionListAdpter extends BaseAdapter {
		LayoutInflater layoutInfalter = null;
		Context con;

		public MyContributionListAdpter(Context con) {
			this.con = con;
			layoutInfalter = LayoutInflater.from(con);
		}

		@Override
		public int getCount() {
			return myContriList.size();
		}

		@Override
		public Object getItem(int position) {
			return myContriList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id; nothing stable is kept per contribution.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			// 每次都重新加载条目布局
			if (viewHolder == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInfalter.inflate(
						R.layout.list_mycontribution, null);
				viewHolder.path = (TextView) convertView
						.findViewById(R.id.textView_path);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.textView_mycontri_time);
				viewHolder.state = (TextView) convertView
						.findViewById(R.id.mycontri_state);
				viewHolder.details = (TextView) convertView
						.findViewById(R.id.textView_myContribution_details);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Contribution type "3" shows a fixed feedback label; every other type shows the
			// bean's recommend content.
			if ("3".equals(myContriList.get(position).getContribution_type())) {
				viewHolder.path.setText("意见反馈");
			} else {
				viewHolder.path.setText(myContriList.get(position).getRecommend_content());
			}
			viewHolder.time.setText(myContriList.get(position)
					.getDate_create_time());

			String state = myContriList.get(position).getIs_check();
			// is_check is compared as a string: "0" gets gray text, "1" green, "2" only a label.
			// Any other value leaves the freshly inflated layout's text and color, and a null
			// value throws a NullPointerException because equals is called on it.
			if (state.equals("0")) {
				viewHolder.state.setText("未采纳");
				viewHolder.state.setTextColor(getResources().getColor(
						R.color.gray_5));
			} else if (state.equals("1")) {
				viewHolder.state.setText("已采纳");
				viewHolder.state.setTextColor(Color.parseColor("#B5D476"));
			} else if (state.equals("2")) {
				viewHolder.state.setText("被拒绝");
			}
			viewHolder.details.setText(myContriList.get(position)
					.getPropose_content());
			return convertView;
		}

		class ViewHolder {
			TextView path;
			TextView time;
			TextView state;
			TextView details;

		}

	}

}
