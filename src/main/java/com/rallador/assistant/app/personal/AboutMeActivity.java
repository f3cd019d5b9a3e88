/*
 * Shows a fixed title and the installed package's versionName as "版本 <version>", with the header's
 * right-hand text hidden.
 */
package com.rallador.assistant.app.personal;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.rallador.assistant.R;

/**
 * 关于我们：应用名称与版本号。
 */
public class AboutMeActivity extends PersonalBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_me);
		setHeadViewTitle("关于我们");
		hideRightTextView();
		try {
			// The lookup throws a checked exception; if it is thrown, the version label keeps its
			// layout text.
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.about_me_txt_version)).setText("版本 " + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
