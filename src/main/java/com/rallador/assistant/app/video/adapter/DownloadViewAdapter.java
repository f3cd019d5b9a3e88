package com.rallador.assistant.app.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rallador.assistant.app.video.model.DownloadInfo;
import com.rallador.assistant.app.video.view.MyDownloadView;

import java.util.List;

/**
 * Each row is a MyDownloadView built from one DownloadInfo and tagged with that item's status.
 */
public class DownloadViewAdapter extends BaseAdapter {

	private List<DownloadInfo> downloadInfos;
	private Context context;

	public DownloadViewAdapter(Context context, List<DownloadInfo> downloadInfos) {
		super();
		this.context = context;
		this.downloadInfos = downloadInfos;
	}

	/**
	 * 获取数据数量
	 */
	@Override
	public int getCount() {
		return downloadInfos.size();
	}

	/**
	 * 获取数据
	 */
	@Override
	public Object getItem(int position) {
		return downloadInfos.get(position);
	}

	/**
	 * 获取itemId
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyDownloadView myDownloadView;
		DownloadInfo downloadInfo = downloadInfos.get(position);
		//如果当前没有缓存内容，则新建
		if (convertView == null) {
			myDownloadView = new MyDownloadView(context, downloadInfo.getTitle(), downloadInfo.getStatusInfo(),
			                                    downloadInfo.getStatus(), downloadInfo.getProgressText(), downloadInfo
					                                    .getProgress());
			convertView = myDownloadView;

			//记录标识
			myDownloadView.setTag(downloadInfo.getStatus());

		} else if (convertView instanceof MyDownloadView) {
			myDownloadView = (MyDownloadView) convertView;

			// A recycled row is kept only when its title and status match this item. Then only
			// progress and progress text are refreshed. Otherwise a new view replaces it, with the
			// icon of the new status.
			if (myDownloadView.getTitle().equals(downloadInfo.getTitle())
					&& myDownloadView.getTag().equals(downloadInfo.getStatus())) {//有缓存的情况下，判断缓存的元素是否是当前数据   由于缓存机制，缓存的元素有可能并不是当前数据
				myDownloadView.setProgress(downloadInfo.getProgress());
				myDownloadView.setProgressText(downloadInfo.getProgressText());
			} else {
				myDownloadView = new MyDownloadView(context, downloadInfo.getTitle(), downloadInfo.getStatusInfo(),
				                                    downloadInfo.getStatus(), downloadInfo.getProgressText(),
				                                    downloadInfo.getProgress());
				convertView = myDownloadView;

				//记录标识
				myDownloadView.setTag(downloadInfo.getStatus());
			}

		}
		// A convertView that is not a MyDownloadView is returned as it came.
		return convertView;
	}
}
