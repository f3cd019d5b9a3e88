/*
 * Shows one message passed in the "message" extra: the title goes into the header, and the content
 * and send time go into two text views. initView must run before initData, which writes to the
 * views it looks up, and the activity expects the extra to be present.
 */
package com.rallador.assistant.app.personal;

import android.os.Bundle;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.bean.MyMessageBean;

public class MyNewsDetailsActivity extends BaseActivity {

	private MyMessageBean messageBean;
	private TextView tv_news_title, tv_news_content, tv_news_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_news_details);
		initView();
		initData();
	}

	private void initView() {

		hideRightBtn();

		tv_news_content = (TextView) findViewById(R.id.tv_news_content);

		tv_news_time = (TextView) findViewById(R.id.tv_news_time);

	}

	private void initData() {

		messageBean = (MyMessageBean) getIntent().getSerializableExtra(
				"message");

		setHeadViewTitle(messageBean.getTitle());

		// The content is prefixed with an indent before display.
		tv_news_content.setText("　　" + messageBean.getContent());

		tv_news_time.setText(messageBean.getSend_time());

	}

}
