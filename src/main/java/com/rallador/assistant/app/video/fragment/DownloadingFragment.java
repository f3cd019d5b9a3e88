/*
 * Shows every download-list entry not yet FINISH, rebuilt from NewDataSet on each DownloadService
 * broadcast while resumed and after each tap. A tap sends a start command: with pause for a
 * downloading entry, or after saving the entry as WAIT so the service starts or queues it. Each
 * refresh also updates the host MyCacheActivity's size display and its DownloadedFragment, so a
 * finished video moves from this page to that one.
 */
package com.rallador.assistant.app.video.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bokecc.sdk.mobile.download.Downloader;
import com.rallador.assistant.app.fragment.base.BaseFragment;
import com.rallador.assistant.app.video.MyCacheActivity;
import com.rallador.assistant.app.video.adapter.DownloadViewAdapter;
import com.rallador.assistant.app.video.model.DownloadInfo;
import com.rallador.assistant.app.video.util.NewDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * My cache, first page: the videos not yet downloaded, with their progress as DownloadService reports
 * it. Tapping one pauses it while it downloads, or puts it back in the queue.
 */
public class DownloadingFragment extends BaseFragment {

	/**
	 * The adapter reads this list, and refresh refills it in place.
	 */
	private final List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
	private DownloadViewAdapter adapter;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		adapter = new DownloadViewAdapter(getActivity(), infos);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DownloadInfo info = infos.get(position);
				Intent intent = new Intent(getActivity(), DownloadService.class).putExtra("videoId", info.getVideoId());
				// Decides from the last saved status; a paused or waiting entry is saved as WAIT
				// first, so an idle service starts it and a busy one finds it later in startNext.
				if (info.getStatus() == Downloader.DOWNLOAD) {
					intent.putExtra("pause", true);
				} else {
					info.setStatus(Downloader.WAIT);
					NewDataSet.updateDownloadInfo(info);
				}
				getActivity().startService(intent);
				refresh();
			}
		});
		refresh();
		return listView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The receiver is registered only while resumed; broadcasts missed meanwhile are covered
		// by the refresh below.
		getActivity().registerReceiver(receiver, new IntentFilter(DownloadService.ACTION_DOWNLOADING));
		refresh();
	}

	@Override
	public void onPause() {
		getActivity().unregisterReceiver(receiver);
		super.onPause();
	}

	private void refresh() {
		infos.clear();
		for (DownloadInfo info : NewDataSet.getDownloadInfos()) {
			if (info.getStatus() != Downloader.FINISH) {
				infos.add(info);
			}
		}
		adapter.notifyDataSetChanged();
		// The host must be a MyCacheActivity; getActivity is null once detached, hence the check.
		MyCacheActivity activity = (MyCacheActivity) getActivity();
		if (activity != null) {
			activity.updateSizeUI();
			// This is a no-op until that page has built its view.
			activity.downloadedFragment.refresh();
		}
	}
}
