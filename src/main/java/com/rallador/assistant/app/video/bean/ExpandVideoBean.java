package com.rallador.assistant.app.video.bean;

import java.io.Serializable;

/**
 * A video of an expanded-course category (api/video/expand): title, number of viewers, cover image
 * path on the video host, and the video id its player plays.
 */
public class ExpandVideoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;

	private String view_num;

	private String image;

	private String video_id;

	public String getTitle() {
		return title;
	}

	public String getView_num() {
		return view_num;
	}

	public String getImage() {
		return image;
	}

	public String getVideo_id() {
		return video_id;
	}
}
