package com.rallador.assistant.app.video;

import com.rallador.assistant.app.video.bean.ExpandVideoBean;

/**
 * Plays a video of the expanded courses. Extras: data, the ExpandVideoBean; title, its category.
 */
public class ExpandCourseVideoActivity extends MediaPlayActivity {

	private ExpandVideoBean getVideo() {
		return (ExpandVideoBean) getIntent().getSerializableExtra("data");
	}

	@Override
	protected String getVideoId() {
		return getVideo().getVideo_id();
	}

	@Override
	protected String getVideoTitle() {
		return getVideo().getTitle();
	}
}
