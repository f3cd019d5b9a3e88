package com.rallador.assistant.app.video.bean;

import com.google.gson.annotations.Expose;
import com.rallador.assistant.app.bean.CategoryThreeBean;

/**
 * A video chapter: an exam chapter (its exam_id 0: no attempt yet) with its video count.
 */
public class VideoCategoryThreeBean extends CategoryThreeBean {

	private static final long serialVersionUID = 1L;

	@Expose
	private String video_num;

	public String getVideo_num() {
		return video_num;
	}
}
