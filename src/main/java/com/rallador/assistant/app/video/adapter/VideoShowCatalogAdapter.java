/*
 * Shows a video catalogue of VideoPlayListBean entries, each with its title, a watch-status label
 * and a play-state icon. The label is chosen from is_view values 0, 1 and 2. An entry whose
 * isPlaySelectedStatus is 0 gets the highlighted icon and title colour, and every other value gets
 * the plain style. Rows are reused through a ViewHolder kept in the tag.
 */
package com.rallador.assistant.app.video.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.video.bean.VideoPlayListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示视频目录
 * 
 */
public class VideoShowCatalogAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this empty list with the list passed in, and all counts and lookups
	 * use that passed list.
	 */
	private List<VideoPlayListBean> list = new ArrayList<>();

	private Context context;


	public VideoShowCatalogAdapter(Context context,
                                   List<VideoPlayListBean> videolist) {
		this.list = videolist;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_video_see_catalog, null);
			viewHolder.titleView = (TextView) convertView
					.findViewById(R.id.tv_video_the_first_sets);
			viewHolder.statusView = (TextView) convertView
					.findViewById(R.id.tv_video_see_state);
			viewHolder.imageview = (ImageView) convertView.findViewById(R.id.iv_video_demand_state);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.titleView.setText(list.get(position).getTitle());

		// Only is_view values 0, 1 and 2 set the label. Any other value leaves whatever text a
		// recycled row held.
		if (list.get(position).getIs_view() == 0) {
			viewHolder.statusView.setText("未观看");
		} else if (list.get(position).getIs_view() == 1) {
			viewHolder.statusView.setText("已观看");
		} else if (list.get(position).getIs_view() == 2) {
			viewHolder.statusView.setText("观看完");
		}

		// Both branches set the icon and the title colour, so a recycled row never keeps the
		// previous item's highlight.
		if (list.get(position).getIsPlaySelectedStatus() == 0) {
			viewHolder.imageview.setImageResource(R.drawable.iv_video_demand_state);
			viewHolder.titleView.setTextColor(Color.parseColor("#63cbb9"));

		} else {
			viewHolder.imageview.setImageResource(R.drawable.iv_video_demand_state_no);
			viewHolder.titleView.setTextColor(Color.parseColor("#333333"));
		}
		return convertView;
	}

	private class ViewHolder {
		TextView titleView; //标题
		TextView statusView;//观看状态
		ImageView imageview; //听课状态

	}

}
