// Stand-in for the Bokecc video SDK's DWMediaPlayer: an android.media.MediaPlayer that plays a video
// by its id from the server replacement. After setVideoPlayInfo, prepareAsync() sets the data
// source to System.getProperty("server.url", "https://api.nutrition.example/") +
// "api/video/file?videoid=" + the id (again after each reset). The server keeps one file per video,
// so there is a single definition.
package com.bokecc.sdk.mobile.play;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

public class DWMediaPlayer extends MediaPlayer {
	public static final int NORMAL_DEFINITION = 10;

	private String videoId;

	public void setVideoPlayInfo(String videoId, String userId, String apiKey, Context context) {
		this.videoId = videoId;
	}

	public void setDefaultDefinition(int definition) {
	}

	public Map<String, Integer> getDefinitions() {
		return Collections.singletonMap("normal", NORMAL_DEFINITION);
	}

	public void setDefinition(Context context, int definition) throws IOException {
		prepareAsync();
	}

	@Override
	public void prepareAsync() throws IllegalStateException {
		if (videoId != null) {
			try {
				setDataSource(System.getProperty("server.url", "https://api.nutrition.example/")
						+ "api/video/file?videoid=" + videoId);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		super.prepareAsync();
	}
}
