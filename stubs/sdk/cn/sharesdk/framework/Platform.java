// Stand-in for ShareSDK's Platform (third-party sign-in). No platform is reached: showUser signs in
// with the account set in the system property "sharesdk.<getName()>" as "userId,userName,iconUrl",
// fills getDb() with it and calls the listener's onComplete; with none set it calls onError.
// Results are posted to the main thread, after the caller has returned.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	public Platform(Context context) {
	}

	public abstract String getName();

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disable) {
	}

	public void removeAccount() {
		db.userId = db.userName = db.userIcon = null;
	}

	/** What onError reports when no account is set. */
	protected Throwable noAccountError() {
		return new IllegalStateException("no account set in sharesdk." + getName());
	}

	public void showUser(String account) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				String value = System.getProperty("sharesdk." + getName(), "");
				if (value.isEmpty()) {
					listener.onError(Platform.this, ACTION_USER_INFOR, noAccountError());
					return;
				}
				String[] parts = value.split(",", 3);
				db.userId = parts[0];
				db.userName = parts.length > 1 ? parts[1] : "";
				db.userIcon = parts.length > 2 ? parts[2] : "";
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("id", db.userId);
				res.put("nickname", db.userName);
				res.put("icon", db.userIcon);
				listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
			}
		});
	}
}
