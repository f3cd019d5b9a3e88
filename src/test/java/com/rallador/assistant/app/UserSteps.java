package com.rallador.assistant.app;

import static com.rallador.assistant.app.AppTestRunner.idleUntil;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** What a user does on the way to a screen: log in, open the app on a tab, tap a labelled view. */
public final class UserSteps {
	private UserSteps() {
	}

	/** Logs the seed user nutri01 in through the app's LoginActivity; returns the stored user id. */
	public static int login() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_account)).setText("nutri01");
		((EditText) login.findViewById(R.id.et_password)).setText("abc12345");
		login.findViewById(R.id.bt_login).performClick();
		idleUntil(login::isFinishing);
		return AppConfig.getUserIdFromSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Starts the app's main screen and taps the tab at index (1 knowledge, 3 personal). */
	public static MainActivity openTab(int index) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index).performClick();
		ShadowLooper.idleMainLooper();
		return main;
	}

	/** Taps the view showing this text (a button the code binds by its android:onClick). */
	public static void tap(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			throw new AssertionError("nothing shows " + text);
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
