/*
 * Shows the video download screen by inflating activity_video_download and nothing else.
 */
package com.rallador.assistant.app.video;

import android.app.Activity;
import android.os.Bundle;

import com.rallador.assistant.R;

/**
 * 视频下载页面
 */
public class VideoDownloadActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_download);
	}
}
