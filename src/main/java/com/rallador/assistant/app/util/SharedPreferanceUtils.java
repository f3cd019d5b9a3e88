package com.rallador.assistant.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.rallador.assistant.app.bean.User;
import com.rallador.assistant.app.constants.ConstantsString;

/**
 * Small values kept in a preferences file: ConstantsString.SHARED_PREFERENCE_NAME by default, or
 * the file named in the constructor. The user is always kept in SHARED_PREFERENCE_NAME, where
 * AppConfig reads user_id and which AppConfig.exit clears.
 */
public class SharedPreferanceUtils {

	private static final String USER_ID = "user_id";
	private static final String USER_ACCOUNT = "user_account";
	private static final String SHARE_COUNT = "share_count";
	private static final String EXAM_CATEGORY_ID = "exam_category_id";

	private final SharedPreferences mPreferences;

	public SharedPreferanceUtils(Context context) {
		this(ConstantsString.SHARED_PREFERENCE_NAME, context);
	}

	public SharedPreferanceUtils(String name, Context context) {
		mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** The stored user's id (0 when nobody is logged in) and account; never null. */
	public User getUser(Context context) {
		SharedPreferences preferences = userPreferences(context);
		User user = new User();
		user.setId(preferences.getInt(USER_ID, 0));
		user.setUser_account(preferences.getString(USER_ACCOUNT, null));
		return user;
	}

	public void setUser(Context context, User user) {
		userPreferences(context).edit().putInt(USER_ID, user.getId())
				.putString(USER_ACCOUNT, user.getUser_account()).commit();
	}

	private static SharedPreferences userPreferences(Context context) {
		return context.getSharedPreferences(ConstantsString.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/** Count of push notifications shown so far. */
	public int getShareConunt() {
		return mPreferences.getInt(SHARE_COUNT, 0);
	}

	public void setShareConunt(int count) {
		mPreferences.edit().putInt(SHARE_COUNT, count).commit();
	}

	/** The exam/video category chosen last, -1 when none. */
	public int getExamCategoryId() {
		return mPreferences.getInt(EXAM_CATEGORY_ID, -1);
	}

	public void setExamCategoryId(int id) {
		mPreferences.edit().putInt(EXAM_CATEGORY_ID, id).commit();
	}

	/** The knowledge section opened last (0 all, 1..9 a section). */
	public int getKnowLedgeType() {
		return mPreferences.getInt(ConstantsString.SHARED_KNOWLEDGE_CHANGE_TYPE, 0);
	}

	public void setKnowLedgeType(int type) {
		mPreferences.edit().putInt(ConstantsString.SHARED_KNOWLEDGE_CHANGE_TYPE, type).commit();
	}

	public int getKnowledgeDBVersion() {
		return mPreferences.getInt(ConstantsString.SHARED_KNOWLEDGE_DB_VERSION, 0);
	}
}
