package com.rallador.assistant.app.video.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rallador.assistant.app.video.model.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The download list: every DownloadInfo, kept in memory and saved as JSON in shared preferences so it
 * survives a restart. AppContext calls init once at start.
 */
public class NewDataSet {

	private static final String KEY = "download_infos";
	private static SharedPreferences preferences;
	private static List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
	private static Gson gson = new Gson();

	public static synchronized void init(Context context) {
		preferences = context.getSharedPreferences("video_download", Context.MODE_PRIVATE);
		String json = preferences.getString(KEY, null);
		infos = new ArrayList<DownloadInfo>();
		if (json != null) {
			List<DownloadInfo> saved = gson.fromJson(json, new TypeToken<List<DownloadInfo>>() {
			}.getType());
			if (saved != null) {
				infos.addAll(saved);
			}
		}
	}

	public static synchronized boolean hasDownloadInfo(String videoId) {
		return getDownloadInfo(videoId) != null;
	}

	public static synchronized DownloadInfo getDownloadInfo(String videoId) {
		for (DownloadInfo info : infos) {
			if (info.getVideoId() != null && info.getVideoId().equals(videoId)) {
				return info;
			}
		}
		return null;
	}

	/** A copy in the order the videos were added. */
	public static synchronized List<DownloadInfo> getDownloadInfos() {
		return new ArrayList<DownloadInfo>(infos);
	}

	public static synchronized void addDownloadInfo(DownloadInfo info) {
		infos.add(info);
		save();
	}

	/** Replaces the entry with the same video id. */
	public static synchronized void updateDownloadInfo(DownloadInfo info) {
		for (int i = 0; i < infos.size(); i++) {
			if (infos.get(i).getVideoId().equals(info.getVideoId())) {
				infos.set(i, info);
			}
		}
		save();
	}

	private static void save() {
		if (preferences != null) {
			preferences.edit().putString(KEY, gson.toJson(infos)).apply();
		}
	}
}
