/*
 * Fills a grid with one cell per VideoDownloadBean episode, each showing an episode label and a
 * state icon. The state comes from the bean's type: 1 uses the not-selected icon, 2 the selected
 * icon with a highlighted label colour, and 3 the downloaded icon. Cells are reused through a
 * ViewHolder stored in the view's tag.
 */
package com.rallador.assistant.app.video.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.video.bean.VideoDownloadBean;

import java.util.List;

/**
 * Gridview适配器
 * 
 */
public class VideoGridviewDownloadAdapter extends BaseAdapter {

	private final String Tag = "VideoGridviewDownloadAdapter";
	private LayoutInflater inflater;
	private List<VideoDownloadBean> downloadset;
	private Activity context;

	public VideoGridviewDownloadAdapter(Activity context, List<VideoDownloadBean> mdownloadset) {
		super();
		this.context = context;
		this.downloadset = mdownloadset;
		inflater  = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero cells, so the grid never calls getView or getItem for it.
		return downloadset!=null? downloadset.size():0;
	}
	@Override
	public Object getItem(int position) {
		return downloadset.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println("--------getView-------->");
		ViewHolder viewHolder;
		if(convertView==null){

			convertView = inflater.inflate(R.layout.item_video_download_gridview, null);

			viewHolder = new ViewHolder();

			viewHolder.set_Number = (TextView) convertView.findViewById(R.id.tv_video_the_first_set);
			viewHolder.check_state = (ImageView) convertView.findViewById(R.id.iv_video_selected);


			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The index starts at 0 and is shown starting at 1. For example index 0 becomes "第1集" and
		// index 4 becomes "第5集".
		viewHolder.set_Number.setText("第"+ (downloadset.get(position).getIndex()+1)+"集");
		// Only types 1, 2 and 3 are handled. A cell with any other type keeps the icon and colour
		// left from its recycled view.
		if(downloadset.get(position).getType()==1){
			viewHolder.check_state.setImageResource(R.drawable.iv_video_no_selected);
			viewHolder.set_Number.setTextColor(Color.parseColor("#333333"));

		}else if(downloadset.get(position).getType()==2){
			viewHolder.check_state.setImageResource(R.drawable.iv_video_selected);
			viewHolder.set_Number.setTextColor(Color.parseColor("#96c241"));

		}else if(downloadset.get(position).getType() ==3){
			viewHolder.check_state.setImageResource(R.drawable.iv_video_downloaded);
			viewHolder.set_Number.setTextColor(Color.parseColor("#333333"));


		}
		return convertView;
	} 
	class ViewHolder{
		public TextView set_Number;//第一集
		public ImageView check_state;//选中状态
	}
}
