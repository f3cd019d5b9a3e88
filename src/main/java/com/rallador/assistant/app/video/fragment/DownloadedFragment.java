/*
 * Lists the download-list entries whose status is FINISH in a ListView built in code. A tap opens
 * MediaPlayActivity with the entry's id and title, and there the finished status and existing file
 * choose local playback. refresh rebuilds the list from a fresh NewDataSet copy.
 * DownloadingFragment calls it on every broadcast, so this page has no receiver of its own.
 */
package com.rallador.assistant.app.video.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.bokecc.sdk.mobile.download.Downloader;
import com.rallador.assistant.app.fragment.base.BaseFragment;
import com.rallador.assistant.app.video.MediaPlayActivity;
import com.rallador.assistant.app.video.model.DownloadInfo;
import com.rallador.assistant.app.video.util.NewDataSet;
import com.rallador.assistant.app.video.view.MyVideoListView;

import java.util.ArrayList;
import java.util.List;

/**
 * My cache, second page: the downloaded videos; tapping one plays its file.
 */
public class DownloadedFragment extends BaseFragment {

	/**
	 * The adapter reads this list, and refresh refills it in place.
	 */
	private final List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
	private BaseAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return infos.size();
			}

			@Override
			public Object getItem(int position) {
				return infos.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				DownloadInfo info = infos.get(position);
				// Builds a new row view on every call; convertView is not used.
				return new MyVideoListView(getActivity(), info.getTitle(), info.getContent(), info.getStatus(),
						Formatter.formatFileSize(getActivity(), info.getSize()));
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(getActivity(), MediaPlayActivity.class)
						.putExtra("videoId", infos.get(position).getVideoId())
						.putExtra("title", infos.get(position).getTitle()));
			}
		});
		refresh();
		return listView;
	}

	/** Reloads the finished videos; nothing until the page has been shown. */
	public void refresh() {
		// adapter is set in onCreateView, so earlier calls do nothing, and onCreateView's own
		// refresh loads the list.
		if (adapter == null) {
			return;
		}
		infos.clear();
		for (DownloadInfo info : NewDataSet.getDownloadInfos()) {
			if (info.getStatus() == Downloader.FINISH) {
				infos.add(info);
			}
		}
		adapter.notifyDataSetChanged();
	}
}
