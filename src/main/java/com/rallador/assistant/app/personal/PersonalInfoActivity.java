/*
 * Shows the logged-in user's profile, read from the local database, and lets the user edit each
 * row. Sex and birthday are picked in dialogs on this screen, and the city comes back through
 * onActivityResult. Those three edits go through generateParams and updateUserInfo, which post a
 * JSON "Data" body to the server; when the server accepts the change, the edited column is written
 * back to the stored user. Other rows open their own screens through UIHelper. initData runs in
 * onCreate and again in onResume, so changes made on those screens appear on return. Logout clears
 * the config, the stored user and customer rows, and the cached avatar image.
 */
package com.rallador.assistant.app.personal;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.bean.User;
import com.rallador.assistant.app.constants.ConstantsString;
import com.rallador.assistant.app.util.DbHelper;
import com.rallador.assistant.app.util.JacksonUtil;
import com.rallador.assistant.app.util.TokenOutDialog;
import com.rallador.assistant.app.util.UIHelper;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息Activity
 */
public class PersonalInfoActivity extends BaseActivity {

	/** 用户名箭头 */
	@ViewInject(R.id.personal_info_arrow)
	private ImageView ivUserArrow;

	/** 用户名 */
	@ViewInject(R.id.personal_info_username_value)
	private TextView mTxtUsername;
	
	@ViewInject(R.id.personal_info_nickname_value)
	private TextView mTxtNickname;
	
	/** 手机号码 */
	@ViewInject(R.id.personal_info_phone_value)
	private TextView mTxtPhoneNum;

	/** 性别 */
	/** 0:女, 1:男 */
	@ViewInject(R.id.personal_info_sex_value)
	private TextView mTxtSex;

	/** 出生年月 */
	@ViewInject(R.id.personal_info_birthday_value)
	private TextView mTxtBirthday;

	/** 城市 */
	@ViewInject(R.id.personal_info_city_value)
	private TextView mTxtCity;

	/** E-mail */
	@ViewInject(R.id.personal_info_email_value)
	private TextView mTxtEmail;

	/** 职业 */
	@ViewInject(R.id.personal_info_profession_value)
	private TextView mTxtProfession;

	@ViewInject(R.id.personal_info_phone_wrapper)
	private View mPhoneNumWrapper;
	
	@ViewInject(R.id.personal_info_nickname_wrapper)
	private View mNicknameWrapper;

	@ViewInject(R.id.personal_info_password_wrapper)
	private View mPasswordWrapper;

	/** 显示修改用户名 */
	@ViewInject(R.id.personal_info_username_wrapper)
	private RelativeLayout rlUsername;
	
	@ViewInject(R.id.personal_info_sex_wrapper)
	private View mSexWrapper;

	@ViewInject(R.id.personal_info_city_wrapper)
	private View mCityWrapper;

	@ViewInject(R.id.personal_info_email_wrapper)
	private View mEmailWrapper;

	@ViewInject(R.id.personal_info_birthday_wrapper)
	private View mBirthdayWrapper;

	/** 职业 */
	@ViewInject(R.id.personal_info_profession_wrapper)
	private View mProfessionWrapper;

	/**
	 * User loaded from the database by initData and replaced on every initData call; it may be
	 * null, which is why initData wraps it in Optional before reading fields.
	 */
	private User mUser;

	/**
	 * Holds mUser only so initData can test whether a stored user exists.
	 */
	private Optional<?> mOptional;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must come before ViewUtils.inject so that the @ViewInject fields resolve
		// to views of this layout; inject also wires the @OnClick handler.
		setContentView(R.layout.personal_info_layout);
		ViewUtils.inject(this);

		initView();
		initData();
	}

	

	private void initView() {
		hideRightBtn();
		setHeadViewTitle("个人资料");
	}

	@OnClick(value = { R.id.personal_info_sex_wrapper,
			R.id.personal_info_phone_wrapper,
			R.id.personal_info_nickname_wrapper,
			R.id.personal_info_birthday_wrapper,
			R.id.personal_info_username_wrapper,
			R.id.personal_info_password_wrapper,
			R.id.personal_info_city_wrapper, R.id.personal_info_email_wrapper,
			R.id.personal_info_profession_wrapper,
			R.id.personal_info_bind_wrapper, R.id.personal_info_btn_exit })
	public void onClick(View v) throws DbException {
		switch (v.getId()) {
		// 修改手机号码
		case R.id.personal_info_phone_wrapper:
			UIHelper.showChangePhoneNum(this);
			break;
		case R.id.personal_info_nickname_wrapper:
			UIHelper.showNickname(this);
			break;
		// 修改性别
		case R.id.personal_info_sex_wrapper:
			showChangeSexDialog();
			break;
		// 日历选择生日
		case R.id.personal_info_birthday_wrapper:
			showBirthDayDialog();
			break;
		// 修改城市
		case R.id.personal_info_city_wrapper:
			UIHelper.showChangeCity(this);
			break;
		// 修改邮箱
		case R.id.personal_info_email_wrapper:
			UIHelper.showChangeEmail(this);
			break;
		// 修改职业
		case R.id.personal_info_profession_wrapper:
			UIHelper.showChangeProfession(this);
			break;

		// 修改用户名
		case R.id.personal_info_username_wrapper:
			// The username screen opens only while the account is empty; once an account is set,
			// the row does nothing, matching the hidden arrow in initData.
			if (mUser.getUser_account()==null||mUser.getUser_account().equals("")||mUser.getUser_account()=="") {
				UIHelper.setUsername(this);
			}
			break;

		// 跳转修改密码
		case R.id.personal_info_password_wrapper:
			UIHelper.showChangePassword(this);
			break;
			//第三方绑定
		case R.id.personal_info_bind_wrapper:
			startActivity(new Intent(this,AccountBindActivity.class));
			break;
		case R.id.personal_info_btn_exit: {
			// The avatar path is built from mUser's account, which is still in memory after the
			// database rows are deleted; for account "abc" it is FILE_SAVEPATH + "abc.png".
			AppConfig.exit(getActivity());
			DbHelper.deleteUserInfo(mAppContext.mDbUtils);
			DbHelper.deleteCustomerInfo(mAppContext.mDbUtils);
			File file = new File(PersonalCenterFragment.FILE_SAVEPATH
					+ mUser.getUser_account() + ".png");
			if (file.exists() && file.isFile()) {
				file.delete();
			}
			finish();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 修改性别
	 */
	private void showChangeSexDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择性别");
		CharSequence[] items = { "女", "男" };
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item index 0 is "女" and 1 is "男", the same 0/1 code sent as gender; the label
				// changes at once, before the server answers.
				mTxtSex.setText(which == 0 ? "女" : "男");
				try {
					// mUser is updated first so that the database write for column 0 in
					// updateUserInfo stores the new value.
					mUser.setGender(String.valueOf(which));
					updateUserInfo(generateParams("gender", which),0);
				} catch (JsonGenerationException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		builder.show();
	}

	/**
	 * Builds the request map shared by every profile edit and stores the value as a string;
	 * generateParams("gender", 1) yields function, device_type, user_id, login_token and gender
	 * "1".
	 */
	private HashMap<String, Object> generateParams(String key, Object value) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("function", "modify_user_info");
		params.put("device_type", "android");
		params.put("user_id", mUser.getId() + "");
		params.put("login_token", AppConfig.getToken(this));
		params.put(key, String.valueOf(value));

		return params;
	}

	/**
	 * 更新用户信息
	 * 
	 * @param hashMap
	 *            请求参数
	 * @param columName
	 *            0:性别, 1:日期, 2:城市
	 * @throws JsonMappingException 
	 * @throws JsonGenerationException 
	 */
	private void updateUserInfo(final HashMap<String, Object> hashMap,final int columName) throws JsonGenerationException, JsonMappingException, IOException {
		RequestParams params = new RequestParams();
		// The whole map is serialized to JSON and sent as the single form field "Data".
		params.addBodyParameter("Data", JacksonUtil.obj2Json(hashMap));

		// Sets a zero cache lifetime before sending this POST.
		mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(0L);
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST,
				ConstantsNetwork.SERVER_URL,
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String errorMsg) {
						Log.i("zj", "onFailure  " + errorMsg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A response counts as received if it has status 200 or was served from
						// cache; anything else shows the connection error toast.
						if (responseInfo != null
								&& (responseInfo.statusCode == 200 || responseInfo
										.resultFormCache)) {
							if (responseInfo.result != null) {
								Log.i("zj",
										"updateUserInfo success " + responseInfo.result);
								try {
									JSONObject obj = new JSONObject(responseInfo.result);
									// The change is accepted only when status is true and stacode
									// is 1000. The same stacode is then read as a string to
									// compare with the token-expired and user-disabled codes, both
									// of which show the server's message in TokenOutDialog.
									if (obj.getBoolean("status")
											&& obj.getInt("stacode") == 1000) {
										UIHelper.toastMessage(getActivity(),"修改成功");
										// columName selects the column to persist. Cases 0 and 1
										// rely on the caller having already set mUser. Case 2
										// takes the city from the request map itself, because the
										// city path never touches mUser before sending.
										switch (columName) {
										case 0://性别
											DbHelper.updateUserInfo(
													mAppContext.mDbUtils, mUser,
													"gender");
											break;
										case 1://生日
											DbHelper.updateUserInfo(
													mAppContext.mDbUtils, mUser,
													"birthday");
											break;
										case 2://城市 (mUser may have been reloaded on resume)
											mUser.setCity((String) hashMap.get("city"));
											mTxtCity.setText(mUser.getCity());
											DbHelper.updateUserInfo(
													mAppContext.mDbUtils, mUser,
													"city");
											break;
										default:
											break;
										}
									} else if (ConstantsString.TOKEN_OUT.equals(obj.getString("stacode"))) {
										TokenOutDialog.showDialog(PersonalInfoActivity.this, obj.getString("message"));
									} else if (ConstantsString.USER_DISABLE.equals(obj.getString("stacode"))) {
										TokenOutDialog.showDialog(PersonalInfoActivity.this, obj.getString("message"));
									}
								} catch (JSONException e) {
									// Parse and database errors are only logged; the success toast
									// may already have been shown.
									e.printStackTrace();
								} catch (DbException e) {
									e.printStackTrace();
								}

							} else {
								UIHelper.toastMessage(getActivity(),
										R.string.error_connect);
							}
						} else {
							UIHelper.toastMessage(getActivity(),
									R.string.error_connect);
						}

					}
				});
	}

	/**
	 * 日历选择出生日期
	 */
	@SuppressWarnings("deprecation")
	private void showBirthDayDialog() {
		 // The picker opens at 1990, month index 1 (February, since DatePicker months are
		 // 0-based), day 1.
		 DatePickerDialog datePickerDialog = new DatePickerDialog(this,
		 new DatePickerDialog.OnDateSetListener() {
		 @Override
		 public void onDateSet(DatePicker view, int year,
		 int monthOfYear, int dayOfMonth) {
		 // Builds an unpadded year-month-day string and adds 1 to the 0-based month; picking 5
		 // March 1995 gives "1995-3-5".
		 StringBuilder sb = new StringBuilder();
		 sb.append(year);
		 sb.append("-");
		 sb.append(monthOfYear + 1);
		 sb.append("-");
		 sb.append(dayOfMonth);
		 mTxtBirthday.setText(sb.toString());
		 try {
			// mUser gets the new birthday before sending, so that column 1's database write on
			// success stores it.
			mUser.setBirthday(String.valueOf(sb.toString()));
			updateUserInfo(generateParams("birthday", sb.toString()),1);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		 }
		 }, 1990, 1, 1);
		 datePickerDialog.setCanceledOnTouchOutside(true);
		 datePickerDialog.setTitle("选择生日");
		 datePickerDialog.show();
	}

	/** The city picked in tool.ChangeCityActivity ("data" = {cityId, name}) is saved as the user's city. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result of RESULT_OK with an Intent sends a change; the city name is element 1 of
		// the "data" string array.
		if (resultCode == RESULT_OK && data != null) {
			try {
				// Catching IOException also covers the Jackson generation and mapping exceptions,
				// since both extend it.
				updateUserInfo(generateParams("city", data.getStringArrayExtra("data")[1]), 2);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void initData() {
		try {
			mUser = DbHelper.getUserInfo(mAppContext.mDbUtils);
			mOptional = Optional.fromNullable(mUser);
			if (mOptional.isPresent()) {
				// An empty account shows the arrow to mark the username as settable; otherwise the
				// arrow is hidden and the account is shown.
				if (mUser.getUser_account()==null||mUser.getUser_account().equals("")||mUser.getUser_account()=="") {
					ivUserArrow.setVisibility(View.VISIBLE);
				}else{
					ivUserArrow.setVisibility(View.INVISIBLE);
					mTxtUsername.setText("" + mUser.getUser_account());
				}
				
				String phone = mUser.getPhone();
				// Only 11-character phones are masked, keeping the first 3 and last 4 characters:
				// "13812345678" becomes "138****5678". Any other length, or null, shows blank.
				if (phone!=null&&phone.length()==11) {
					mTxtPhoneNum.setText(phone.substring(0, 3)+"****"+phone.substring(7, 11));
				}else{
					mTxtPhoneNum.setText("");
				}
				mTxtNickname.setText(Objects.equal(mUser.getUser_name(), null) ? "" : mUser.getUser_name());
				if (!Objects.equal(mUser.getGender(), null)) {
					// Gender is stored as a numeric string; "0" shows "女" and any other number
					// shows "男".
					mTxtSex.setText(Integer.valueOf(mUser.getGender()) == 0 ? "女" : "男");
				}
				mTxtBirthday.setText(Objects.equal(mUser.getBirthday(), null) ? "" : mUser.getBirthday());
				mTxtCity.setText(Objects.equal(mUser.getCity(), null) ? "" : mUser.getCity());
				mTxtEmail.setText(Objects.equal(mUser.getEmail(), null) ? "" : mUser.getEmail());
				mTxtProfession.setText(Objects.equal(mUser.getOccupation(), null) ? "" : mUser.getOccupation());
			}
			
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads from the database so that edits saved on the screens opened from this one show
		// when the user returns.
		initData();
	}
}
