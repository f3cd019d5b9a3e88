/*
 * Lets the user submit a video consultation question made up of a name, a phone number, the
 * question text and a question type picked from a server-supplied list. onCreate injects the
 * annotated views, reads the stored user id, builds the type-picker popup once and then requests
 * the type list. That request fills the same list the popup's adapter holds and preselects its
 * first entry. Tapping a type stores it in mvideoaskbean and askId, and ask_commit checks the form
 * fields in order before askCommit posts them. Both requests show a progress dialog, close it in
 * either callback, and treat a stacode of 1000 as success.
 */
package com.rallador.assistant.app.video;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.StringUtils;
import com.rallador.assistant.app.util.ToastUtil;
import com.rallador.assistant.app.util.UIHelper;
import com.rallador.assistant.app.video.bean.VideoAskBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频咨询
 */
public class VideoConsultationActivity extends BaseActivity {

	@ViewInject(R.id.et_ask)
	private EditText mEtask;// 问题
	@ViewInject(R.id.et_ask_name)
	private EditText mEtaskname;// 姓名
	@ViewInject(R.id.et_ask_phone)
	private EditText mEtaskphone;// 电话
	private ListView mLvasktype;// 问题类型
	@ViewInject(R.id.tv_ask_typename)
	private TextView mTvasktypename;// 问题类型
	private PopupWindow mPopupWindow = null;
	private RelativeLayout mRlasktypebackground;

	private String writeContent;// 写的内容
	private List<VideoAskBean> mtypeVideoAskBean;// 问题类型
	private String userName;// 姓名
	private String userPhone;// 电话
	private AskTypeAdapter asktypeadapter;
	private String userID = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_consultation);
		// Injection must come before any use of the annotated fields, such as mTvasktypename in
		// the type callbacks.
		ViewUtils.inject(this);
		initView();
		// The popup is built before the type request, so mPopupWindow and its adapter exist when
		// chooseAsktype or a list click needs them; the request then adds to the list the adapter
		// already holds.
		showPopWindow();
		getAskTypeData();
	}

	private void initView() {
		// Appending an empty string turns the stored id into the String form the request
		// parameters take.
		userID = AppConfig.getUserIdFromSharedPreferences(this) + "";
		mtypeVideoAskBean = new ArrayList<VideoAskBean>();

	}

	/**
	 * 关闭问题类型弹窗
	 */
	public void asktype_remove(View v) {
		// Relies on showPopWindow having run, which onCreate guarantees.
		mPopupWindow.dismiss();
	}

	/**
	 * 加载popwindow
	 */
	private void showPopWindow() {
		// Builds the popup only once; repeated calls keep the existing window and adapter.
		if (mPopupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.popwindow_asktype_list,
					null);
			mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT, true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			// A non-null background lets this focusable, outside-touchable popup be dismissed by
			// touches outside it.
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mLvasktype = (ListView) layout.findViewById(R.id.lv_asktype);

			// The adapter keeps a reference to mtypeVideoAskBean itself rather than a copy, so it
			// reads whatever getAskTypeData has appended.
			asktypeadapter = new AskTypeAdapter(mtypeVideoAskBean);
			asktypeadapter.notifyDataSetChanged();
			mLvasktype.setAdapter(asktypeadapter);

			mLvasktype.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				//获取点击的数据
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The clicked type becomes the current selection: its bean, its type_id for
					// the submit request and its name in the header text.
					mvideoaskbean = mtypeVideoAskBean.get(position);
					//获取点击的type_id值
					askId = mtypeVideoAskBean.get(position).getType_id();
					Log.e("typeid", "type_id----------" + askId);
					mPopupWindow.dismiss();

					mTvasktypename.setText(mvideoaskbean.getType_name());
				}
			});
		}
	}

	/**
	 * Current question type, set to the first loaded type by getAskTypeData and replaced on each
	 * list click; askId stays null until one of those runs.
	 */
	private VideoAskBean mvideoaskbean;
	private String askId;

	/**
	 * 选择类型
	 */
	public void chooseAsktype(View v) {

		// With no types loaded the tap does nothing, so an empty popup never opens.
		if (mtypeVideoAskBean != null && mtypeVideoAskBean.size() > 0)
			mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

	}

	/**
	 * 提交
	 */
	public void ask_commit(View v) {
		// 判断姓名不能为空
		if (mEtaskname.getText().toString().trim().length() == 0) {
			// Checks run in order and stop at the first failure: empty name, empty phone, a phone
			// failing StringUtils.isMobileNO, then an empty question. Only when all of them pass
			// are the trimmed values stored and askCommit called.
			ToastUtil.showToast(this, "填写姓名");
		} else {
			userName = mEtaskname.getText().toString().trim();
			Log.e("Name", "UserName------" + userName);
			// 判断电话不能为空
			if (mEtaskphone.getText().toString().trim().length() == 0) {
				ToastUtil.showToast(this, "填写手机号");
			} else if (StringUtils.isMobileNO(mEtaskphone.getText().toString()
					.trim())) {
				userPhone = mEtaskphone.getText().toString().trim();
				Log.e("userPhone", "userPhone------" + userPhone);
				if (mEtask.getText().toString().trim().length() == 0) {
					ToastUtil.showToast(this, "提问不能为空");
				} else {
					writeContent = mEtask.getText().toString().trim();
					Log.e("writeContent", "writeContent------" + writeContent);

					// askCommit sends the values stored just above together with askId from the
					// type selection.
					askCommit();
				}

			} else {
				UIHelper.toastMessage(this, "手机号格式不正确");
			}
		}
	}

	/**
	 * 在线提问
	 */
	private void askCommit() {
		ProgressBarDialog.start(this);// 加载进度条
		RequestParams params = new RequestParams();
		// All five values go as query-string parameters even though the method is POST.
		params.addQueryStringParameter("user_id", userID);// 用户id
		params.addQueryStringParameter("user_name", userName);// 姓名
		params.addQueryStringParameter("mobile", userPhone);// 电话
		params.addQueryStringParameter("content", writeContent);// 内容
		params.addQueryStringParameter("type_id", askId);// 问题类型id

		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST,
				ConstantsNetwork
						.getURL("api/video/add_question_do"),
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure closes the progress dialog and shows the library's
						// error message; the form is left as filled for another try.
						ProgressBarDialog.stop();// 关闭进度条
						ToastUtil.showToast(VideoConsultationActivity.this, msg);

					}

					@Override
					public void onSuccess(ResponseInfo<String> resultInfo) {
						ProgressBarDialog.stop();// 关闭进度条
						try {
							JSONObject jsonObj = new JSONObject(resultInfo.result);
							// 返回码
							if (jsonObj.getString("stacode").equals("1000")) {
								Log.e("data", "stacode---" + jsonObj);
								finish();
								ToastUtil.showToast(
										VideoConsultationActivity.this,
										"提交成功");
							} else {
								ToastUtil.showToast(
										VideoConsultationActivity.this,
										jsonObj.getString("message"));
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 请求问题类型接口
	 */
	private void getAskTypeData() {
		ProgressBarDialog.start(this);// 加载进度条
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", userID);
		mAppContext.mHttpUtils
				.send(HttpRequest.HttpMethod.GET,
						ConstantsNetwork
								.getURL("api/video/question_type"),
						params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error,
									String msg) {
								ProgressBarDialog.stop();// 关闭进度条
								ToastUtil.showToast(
										VideoConsultationActivity.this, msg);

							}

							@Override
							public void onSuccess(
									ResponseInfo<String> resultInfo) {
								ProgressBarDialog.stop();// 关闭进度条
								try {
									JSONObject jsonObj = new JSONObject(
											resultInfo.result);
									if (jsonObj.getString("stacode").equals(
											"1000")) {// 返回码
										// 返回数据
										JSONArray jsonArray = jsonObj
												.getJSONArray("data");

										// Each array element is parsed into a VideoAskBean with
										// Gson and appended in server order.
										for (int i = 0; i < jsonArray.length(); i++) {
											VideoAskBean videoAskBean = new Gson()
													.fromJson(jsonArray.get(i)
															.toString(),
															VideoAskBean.class);
											mtypeVideoAskBean
													.add(videoAskBean);

											// After every append the first list entry is made the
											// default selection, shown in mTvasktypename and kept
											// in askId, so a user who never opens the popup still
											// submits a type.
											if (mtypeVideoAskBean != null&& mtypeVideoAskBean.size() > 0) {// 获取第一个的数据赋给上面Text

												mvideoaskbean = mtypeVideoAskBean.get(0);
												mTvasktypename.setText(mvideoaskbean.getType_name());

												askId = mvideoaskbean.getType_id();
											}

										}

									} else {
										ToastUtil.showToast(
												VideoConsultationActivity.this,
												jsonObj.getString("message"));
									}
								} catch (Exception e) {
									// A parsing error keeps any types appended before it in the
									// list and shows a generic failure toast.
									e.printStackTrace();
									ToastUtil.showToast(
											VideoConsultationActivity.this,
											"获取问题类型失败");
								}
							}
						});
	}

	private class AskTypeAdapter extends BaseAdapter {
		private List<VideoAskBean> list;

		public AskTypeAdapter(List<VideoAskBean> list) {
			super();
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is just the row position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			// Row recycling: a fresh row inflates the layout and stores a ViewHolder in its tag,
			// while a recycled row reuses the holder from its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						VideoConsultationActivity.this).inflate(
						R.layout.item_video_asktype, null);
				viewHolder = new ViewHolder();
				// 获取控件
				viewHolder.masktypename = (TextView) convertView
						.findViewById(R.id.tv_video_asktype_name);

				// 设置缓存
				convertView.setTag(viewHolder);
			} else {
				// 取出缓存
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Concatenating with an empty string below shows a null type name as the text null
			// instead of throwing.
			System.out.println("--------getView---->"+list.get(position).getType_name());
			// 绑定数据
			viewHolder.masktypename
					.setText(list.get(position).getType_name() + "");
			return convertView;
		}

		private class ViewHolder {

			TextView masktypename;

		}
	}
}
