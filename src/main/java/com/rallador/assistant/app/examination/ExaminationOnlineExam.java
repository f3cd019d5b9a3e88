/*
 * A start screen for the exam whose header image opens the results screen,
 * ExaminationSeeResultActivity.
 */
package com.rallador.assistant.app.examination;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.activity.base.BaseActivity;

/**
 * 考试首页
 */
public class ExaminationOnlineExam extends BaseActivity {
	/**
	 * 查看成绩
	 */
	private ImageView mImgExaminationResultSee;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_examinatin_online_exam);
		initView();
	}

	private void initView() {
		mImgExaminationResultSee = (ImageView) findViewById(R.id.iv_headview_result);
		mImgExaminationResultSee.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// This listener is attached to the result image alone, so the check always matches
				// here.
				if (v == mImgExaminationResultSee) {
					intent.setClass(ExaminationOnlineExam.this,
							ExaminationSeeResultActivity.class);
					startActivity(intent);
				}

			}
		});
	}
}
