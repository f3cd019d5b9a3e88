/*
 * Drives the personal-center tab from the user id stored in shared preferences. Each resume
 * rereads that id, switches between the logged-out and logged-in views and recounts unread
 * messages from the database. Name and avatar come from the single stored User row when its id
 * matches, otherwise from a get_user_info request whose reply replaces the row. An avatar change
 * saves the cropped bitmap as a PNG named by account, uploads it on a worker thread and posts the
 * outcome back through a Handler, which then reloads the profile.
 */
package com.rallador.assistant.app.personal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.bean.MyMessageBean;
import com.rallador.assistant.app.bean.User;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.constants.ConstantsString;
import com.rallador.assistant.app.fragment.base.BaseFragment;
import com.rallador.assistant.app.util.CameraPhoto;
import com.rallador.assistant.app.util.DbHelper;
import com.rallador.assistant.app.util.UIHelper;
import com.rallador.assistant.app.video.MyCacheActivity;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人中心，MainActivity 的第四个选项卡。
 * Logged out it offers login and registration. Logged in it shows the stored User row's avatar and
 * name, fetching the profile (Entrance get_user_info) and saving it as that row when none of the
 * logged-in id is stored, and it opens the profile and the personal screens. It refreshes on every
 * resume, so a logout in the profile or settings screen shows here on return. Tapping the avatar
 * changes it: a photo from the camera or the gallery, cropped (CameraPhoto; the results come through
 * MainActivity), is uploaded (Network_UserAccount, Entrance modify_user_avater).
 */
public class PersonalCenterFragment extends BaseFragment {

	/** 头像缓存目录：<account>.png，登录页按账号显示，退出登录或登录过期时删除 */
	public static String FILE_SAVEPATH = ConstantsString.APP_IN_SD_PATH + "portrait" + File.separator;

	@ViewInject(R.id.personal_center_img_avatar)
	private ImageView mImgAvatar;

	@ViewInject(R.id.personal_center_txt_name)
	private TextView mTxtName;

	/**
	 * Holds the login and registration buttons, shown only while no user id is stored.
	 */
	@ViewInject(R.id.personal_center_login_wrapper)
	private View mLoginWrapper;

	/** 未读消息数 */
	@ViewInject(R.id.personal_center_txt_news_count)
	private TextView mTxtNewsCount;

	/** 0: 未登录 */
	private int mUserId;

	/**
	 * Created anew each time the avatar dialog opens and null until then, which onActivityResult
	 * checks.
	 */
	private CameraPhoto mCameraPhoto;

	/**
	 * Bound to the looper of the thread that constructs the fragment; the upload thread posts
	 * through it so the toast and the reload run there.
	 */
	private Handler mHandler = new Handler();

	/** GuoPushReceiver sends this after it has stored a pushed message. */
	private BroadcastReceiver mNewsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showUnreadCount();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflateView(inflater, container, savedInstanceState,
				R.layout.personal_center_layout);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The receiver lives only between resume and pause, so broadcasts sent while paused are
		// missed; the refresh below recounts unread messages anyway.
		getActivity().registerReceiver(mNewsReceiver, new IntentFilter("MYNewsReadReceiver"));
		refresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		// This removes the registration made in onResume; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		getActivity().unregisterReceiver(mNewsReceiver);
	}

	@OnClick({ R.id.personal_center_user_wrapper, R.id.personal_center_img_avatar, R.id.personal_center_btn_login,
			R.id.personal_center_btn_register, R.id.personal_center_collection,
			R.id.personal_center_news, R.id.personal_center_integral,
			R.id.personal_center_achievement, R.id.personal_center_go_home,
			R.id.personal_center_orders, R.id.personal_center_top_ten,
			R.id.personal_center_settings, R.id.personal_center_cache })
	public void onClick(View v) {
		Activity activity = getActivity();
		// This first switch handles the entries open to everyone and returns; any other id, the
		// login button included, falls through to the login check.
		switch (v.getId()) {
		case R.id.personal_center_btn_register:
			UIHelper.showRegister(activity);
			return;
		case R.id.personal_center_top_ten:
			startActivity(new Intent(activity, TopTenActivity.class));
			return;
		case R.id.personal_center_settings:
			UIHelper.startSettings(activity);
			return;
		case R.id.personal_center_cache:// the downloaded videos (VideoSetDownloadActivity's "个人中心我的缓存")
			startActivity(new Intent(activity, MyCacheActivity.class));
			return;
		}
		// The other entries need a login; logged out (and on the login button) they open it.
		if (mUserId == 0) {
			UIHelper.showLogin(activity);
			return;
		}
		switch (v.getId()) {
		case R.id.personal_center_user_wrapper:
			UIHelper.showPersonalInfo(activity);
			break;
		case R.id.personal_center_img_avatar:
			showAvatarDialog();
			break;
		case R.id.personal_center_collection:
			startActivity(new Intent(activity, MyCollectionActivity.class));
			break;
		case R.id.personal_center_news:
			startActivity(new Intent(activity, MyNewsActivity.class));
			break;
		case R.id.personal_center_integral:
			startActivity(new Intent(activity, MyIntegralActivity.class));
			break;
		case R.id.personal_center_achievement:
			startActivity(new Intent(activity, PersonalAchievementActivity.class));
			break;
		case R.id.personal_center_go_home:
			startActivity(new Intent(activity, GoHomePageActivity.class));
			break;
		case R.id.personal_center_orders:
			UIHelper.startOrders(activity);
			break;
		}
	}

	private void refresh() {
		// Zero means logged out; the id is cached for the click handler, the unread count and the
		// avatar flow.
		mUserId = AppConfig.getUserIdFromSharedPreferences(getActivity());
		mLoginWrapper.setVisibility(mUserId == 0 ? View.VISIBLE : View.GONE);
		// Setting the placeholder first keeps a previous user's picture from showing while the new
		// one loads, or when there is no avatar.
		mImgAvatar.setImageResource(R.drawable.img_useravatars_loading);
		if (mUserId == 0) {
			mTxtName.setText("未登录");
			mTxtNewsCount.setVisibility(View.GONE);
			return;
		}
		showUnreadCount();
		User user = null;
		try {
			user = DbHelper.getUserInfo(mAppContext.mDbUtils);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// The stored row is used only when it belongs to the current id; a row left by another
		// account causes a fresh fetch instead.
		if (user != null && user.getId() == mUserId) {
			showUser(user);
		} else {
			// The name is blanked so that no stale name shows while the request runs.
			mTxtName.setText("");
			loadUserInfo(mUserId);
		}
	}

	private void showUser(User user) {
		String name = user.getUser_name();
		if (TextUtils.isEmpty(name)) {
			// Fallback order is nickname, then account, then phone; e.g. an empty nickname with
			// account "abc123" shows "abc123".
			name = TextUtils.isEmpty(user.getUser_account()) ? user.getPhone() : user.getUser_account();
		}
		mTxtName.setText(name);
		// With no avatar address, the placeholder set by refresh stays.
		if (TextUtils.isEmpty(user.getAvatar())) {
			return;
		}
		// Captured as final for the callback, which caches the loaded bitmap under this account.
		final String account = user.getUser_account();
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadingDrawable(mAppContext.getResources().getDrawable(R.drawable.img_useravatars_loading));
		// The same placeholder shows while loading and after a failure.
		config.setLoadFailedDrawable(mAppContext.getResources().getDrawable(R.drawable.img_useravatars_loading));
		mAppContext.mBitmapUtils.display(mImgAvatar, user.getAvatar(), config, new BitmapLoadCallBack<View>() {
			@Override
			public void onLoadCompleted(View container, String uri, Bitmap bitmap,
					BitmapDisplayConfig config, BitmapLoadFrom from) {
				if (bitmap != null) {
					mImgAvatar.setImageBitmap(bitmap);
					// Each successful display rewrites the cached file, so the login screen's copy
					// follows the latest avatar.
					saveAvatar(bitmap, account);
				}
			}

			@Override
			public void onLoadFailed(View container, String uri, Drawable failedDrawable) {
				mImgAvatar.setImageDrawable(failedDrawable);
			}
		});
	}

	/** 缓存头像，供登录页按账号显示；返回保存的文件，失败时 null */
	private File saveAvatar(Bitmap bitmap, String account) {
		// Without an account there is no file name, so nothing is saved and null is returned.
		if (TextUtils.isEmpty(account)) {
			return null;
		}
		// The result of mkdirs is not checked; if the folder is missing, opening the file below
		// throws an IOException, which is caught.
		new File(FILE_SAVEPATH).mkdirs();
		File file = new File(FILE_SAVEPATH + account + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the encoder ignores the quality argument 100.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 更换头像：拍照或从相册选择，裁剪后上传 */
	private void showAvatarDialog() {
		// A new helper per dialog, so onActivityResult works with the helper that started the
		// current capture.
		mCameraPhoto = new CameraPhoto(getActivity());
		new AlertDialog.Builder(getActivity()).setTitle("更换头像")
				.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the item index: 0 is the camera and 1 is the gallery.
						if (which == 0) {
							mCameraPhoto.getPhotoFromCamera();
						} else {
							mCameraPhoto.getPhotoFromGallery();
						}
					}
				}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Before any dialog has opened there is no helper and the result is ignored; a null bitmap
		// also ends the handling.
		Bitmap bitmap = mCameraPhoto == null ? null
				: mCameraPhoto.ActivityResult(requestCode, resultCode, data, false);
		if (bitmap != null) {
			User user = null;
			try {
				user = DbHelper.getUserInfo(mAppContext.mDbUtils);
			} catch (DbException e) {
				e.printStackTrace();
			}
			// The file is named by account when one is stored, else by the numeric id; e.g. user
			// 42 with no account gives 42.png.
			String account = user == null || TextUtils.isEmpty(user.getUser_account()) ? String.valueOf(mUserId)
					: user.getUser_account();
			File file = saveAvatar(bitmap, account);
			// Upload and preview happen only when the bitmap was written, because the upload sends
			// that file's path.
			if (file != null) {
				mImgAvatar.setImageBitmap(bitmap);
				uploadAvatar(mUserId, file.getPath());
			}
		}
	}

	/** 上传头像，成功后重新获取用户信息（新的头像地址） */
	private void uploadAvatar(final int userId, final String path) {
		// iconUpdate returns its result directly, so it runs off the UI thread; userId and path
		// are fixed as final parameters, so a later refresh cannot change them.
		new Thread() {
			@Override
			public void run() {
				final Map<String, String> result = new Network_UserAccount(mAppContext).iconUpdate(userId + "",
						path, "android");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A null map means no reply. Otherwise success is the text "true", and any
						// other reply shows the server's message.
						if (result == null) {
							UIHelper.toastMessage(mAppContext, R.string.error_connect);
						} else if ("true".equals(result.get("success"))) {
							UIHelper.toastMessage(mAppContext, "头像修改成功");
							// Reloading fetches the new avatar address and replaces the stored
							// row.
							loadUserInfo(userId);
						} else {
							UIHelper.toastMessage(mAppContext, result.get("message"));
						}
					}
				});
			}
		}.start();
	}

	private void showUnreadCount() {
		List<MyMessageBean> unread = null;
		try {
			// Selects the stored messages with is_read "0" that belong to this user id.
			unread = DbHelper.loadListDataFromDB(mAppContext.mDbUtils, MyMessageBean.class,
					"is_read", "=", "0", "userid", "=", mUserId + "", "id", true);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Being logged out, a database error or an empty list all hide the badge; otherwise it
		// shows the count, e.g. 3.
		boolean hasUnread = mUserId != 0 && unread != null && unread.size() > 0;
		mTxtNewsCount.setVisibility(hasUnread ? View.VISIBLE : View.GONE);
		if (hasUnread) {
			mTxtNewsCount.setText(String.valueOf(unread.size()));
		}
	}

	/**
	 * 获取用户信息并保存为唯一的 User 行
	 */
	private void loadUserInfo(final int userId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("function", "get_user_info");
		map.put("device_type", "android");
		map.put("user_id", userId + "");
		RequestParams params = new RequestParams();
		params.addBodyParameter("Data", new Gson().toJson(map));
		// An expiry of zero forces a live request, so a changed avatar address is seen.
		mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(0L);
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST, ConstantsNetwork.SERVER_URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						UIHelper.toastMessage(mAppContext, R.string.error_connect);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						// A reply that comes after a logout or a change of user is dropped.
						if (info == null || info.result == null
								|| AppConfig.getUserIdFromSharedPreferences(mAppContext) != userId) {
							return;
						}
						try {
							JSONObject obj = new JSONObject(info.result);
							if (obj.getBoolean("status") && obj.getInt("stacode") == 1000) {
								User user = User.json2Obj(obj.getString("data"));
								// The requested id is set on the parsed user, so the saved row
								// passes the id check in refresh.
								user.setId(userId);
								// Deleting before saving leaves only this row, which getUserInfo
								// then returns.
								DbHelper.deleteUserInfo(mAppContext.mDbUtils);
								DbHelper.saveOrUpdateData2Db(mAppContext.mDbUtils, user);
								showUser(user);
							} else {
								// The server's own message is shown when status or stacode does
								// not match.
								UIHelper.toastMessage(mAppContext, obj.getString("message"));
							}
						} catch (Exception e) {
							// Any parse or database failure is only logged, and the name stays
							// blank.
							e.printStackTrace();
						}
					}
				});
	}
}
