/*
 * Settings screen that shows and changes preferences kept in AppConfig (notification switch, font
 * size, cache size), opens the about, feedback and app-store rating screens, checks for a new
 * version and logs out. A version check shows a progress dialog and starts DownloadService.
 * CheckVersionReceiver, registered in initData and unregistered in onDestroy, stops that dialog
 * when it gets a CHECK_VERSION_INTENT broadcast and toasts the "message" extra. Logout repeats the
 * profile screen's steps.
 */
package com.rallador.assistant.app.personal;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.bean.User;
import com.rallador.assistant.app.constants.HtmlFontSize;
import com.rallador.assistant.app.service.DownloadService;
import com.rallador.assistant.app.util.DbHelper;
import com.rallador.assistant.app.util.DialogUtil;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.UIHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;

/**
 * 设置
 */
public class SettingsActivity extends PersonalBaseActivity {

	/**
	 * Broadcast action that CheckVersionReceiver is registered for; the version check result must
	 * be sent with this action to stop the progress dialog.
	 */
	public static final String CHECK_VERSION_INTENT = "android.intent.action.checkversion";

	@ViewInject(R.id.settings_txt_cachesize)
	private TextView mTxtCacheSize;

	@ViewInject(R.id.settings_notification_img_switch)
	private ImageView mImgNotificationSwitch;

	/** 字体大小 */
	@ViewInject(R.id.settings_fontsize_txt)
	private TextView mTxtFontsize;

	private User mUser;

	private CheckVersionReceiver mReceiver = new CheckVersionReceiver();

	@OnClick(value = { R.id.settings_clearcache_wrapper,
			R.id.settings_notification_wrapper, R.id.settings_fontsize_wrapper,
			R.id.settings_feedback_wrapper, R.id.settings_about_me,
			R.id.personal_info_birthday_wrapper,
			R.id.personal_info_btn_exit, R.id.settings_check_version,R.id.settings_grade_add})
	private void onClick(View view) throws DbException {
		switch (view.getId()) {
		case R.id.settings_fontsize_wrapper:
			// The stored font size is passed as the checked item; onFontChoiceListener stores the
			// chosen index directly and compares it with the HtmlFontSize constants.
			DialogUtil.showSingleChoiceDialog(this, new CharSequence[] { "小", "中",
					"大" }, AppConfig.getFontSize(this), onFontChoiceListener);
			break;
		case R.id.settings_notification_wrapper:
			// The icon is set to the opposite of the old state, then the opposite state is saved,
			// so the icon and the stored flag stay in step.
			boolean state = AppConfig.getNotificationState(this);
			if (state) {
				mImgNotificationSwitch.setImageResource(R.drawable.icon_switch_off);
			} else {
				mImgNotificationSwitch.setImageResource(R.drawable.icon_switch_on);
			}
			AppConfig.setNotificationState(this, state ? false : true);
			break;
		case R.id.settings_clearcache_wrapper:
			DialogUtil.showConfirmDialog(this, "是否要清除缓存数据?", clearCacheListener);
			break;
		// 关于
		case R.id.settings_about_me:
			UIHelper.showAboutMe(this);
			break;
		case R.id.settings_feedback_wrapper:
			UIHelper.showFeedback(this);
			break;
		case R.id.settings_check_version:
			checkVersion();
			break;
			//给应用打分
		case R.id.settings_grade_add: {
             // A market: URI asks an installed store app to open this package's page; if no app
             // can handle it, the exception is only logged.
             Uri uri = Uri.parse("market://details?id=" + getPackageName());  
             Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
             intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
             try {
                 startActivity(intent);
             } catch (ActivityNotFoundException e) {
                 e.printStackTrace();
             }
        break;}
		case R.id.personal_info_btn_exit: 
			 {
				// The same logout steps as the profile screen. mUser comes from initData and is
				// null when no one is logged in (settings open without a login).
				AppConfig.exit(getActivity());
				DbHelper.deleteUserInfo(mAppContext.mDbUtils);
				DbHelper.deleteCustomerInfo(mAppContext.mDbUtils);
				File file = new File(PersonalCenterFragment.FILE_SAVEPATH
						+ (mUser == null ? "" : mUser.getUser_account()) + ".png");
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

	private void checkVersion() {
		// The progress dialog stays up until CheckVersionReceiver gets a broadcast and calls
		// ProgressBarDialog.stop.
		ProgressBarDialog.start(this);

		Intent intent = new Intent(this, DownloadService.class);

		startService(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_layout);
		ViewUtils.inject(this);

		initView();
		initVariable();
		initData();
	}

	private void initData() {
		try {
			mUser = DbHelper.getUserInfo(mAppContext.mDbUtils);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		IntentFilter filter = new IntentFilter(CHECK_VERSION_INTENT);
		// initData runs once, from onCreate, so this registration pairs with the single unregister
		// in onDestroy.
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	private void initVariable() {

	}

	private void initView() {
		setHeadViewTitle("设置");
		hideRightTextView();
		mTxtCacheSize.setText(AppConfig.getCacheSize(this));
		if (AppConfig.getNotificationState(this)) {
			mImgNotificationSwitch.setImageResource(R.drawable.icon_switch_on);
		} else {
			mImgNotificationSwitch.setImageResource(R.drawable.icon_switch_off);
		}

		int fontsize = AppConfig.getFontSize(this);
		// There is no default case, so a stored value that matches no constant leaves the label
		// from the layout.
		switch (fontsize) {
		case HtmlFontSize.FONT_SMALL:
			mTxtFontsize.setText("小号字");
			break;
		case HtmlFontSize.FONT_MEDIUM:
			mTxtFontsize.setText("中号字");
			break;
		case HtmlFontSize.FONT_LARGE:
			mTxtFontsize.setText("大号字");
			break;
		}
	}

	private DialogInterface.OnClickListener clearCacheListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Runs only after the user confirms; the size is read again so the label shows the
			// cleared amount.
			AppConfig.clearCache(SettingsActivity.this);
			mTxtCacheSize.setText(AppConfig.getCacheSize(SettingsActivity.this));
		}
	};

	/** 字体大小选择 */
	private DialogInterface.OnClickListener onFontChoiceListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			dialog.dismiss();
			// The chosen index is saved before the label is updated, so initView shows the same
			// label the next time the screen opens.
			AppConfig.setFontSize(SettingsActivity.this, which);
			switch (which) {
			case HtmlFontSize.FONT_SMALL:
				mTxtFontsize.setText("小号字");
				break;
			case HtmlFontSize.FONT_MEDIUM:
				mTxtFontsize.setText("中号字");
				break;
			case HtmlFontSize.FONT_LARGE:
				mTxtFontsize.setText("大号字");
				break;
			}
		}
	};

	public class CheckVersionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// 停止转动
			ProgressBarDialog.stop();

			String action = intent.getAction();
			if (action.equals(CHECK_VERSION_INTENT)) {

				// 状态
				String message = intent.getStringExtra("message");
				// A broadcast without a "message" extra only stops the dialog.
				if (message != null) {
					UIHelper.toastMessage(SettingsActivity.this, message);
				}
			}
		}
	}
}
