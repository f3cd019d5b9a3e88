/*
 * Shows the host activity's playlist as a white, full-size list and, when a row is tapped, drives
 * playback through the TestVideoActivity host: it records play time, sets the next video id, saves
 * the current id and row index, resets the play position, starts the video and passes the entry to
 * the info fragment. The highlight lives in each entry's play-selected status, 0 for the chosen
 * row and 1 for every other, which the tap handler and setItemColorAndImage rewrite before
 * refreshing the adapter. The host must be a TestVideoActivity, or the casts throw.
 */
package com.rallador.assistant.app.video.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.rallador.assistant.app.fragment.base.BaseFragment;
import com.rallador.assistant.app.video.TestVideoActivity;
import com.rallador.assistant.app.video.adapter.VideoShowCatalogAdapter;
import com.rallador.assistant.app.video.bean.VideoPlayListBean;

import java.util.ArrayList;
import java.util.List;

public class VideoShowCatalogFragment extends BaseFragment {
	private FragmentActivity activity;
	private Context context;
	//listview
	private ListView videoListView;
	private RelativeLayout downloadLayout;
	/**
	 * Replaced in onCreateView by the list the activity returns from getData, which the adapter
	 * then shows.
	 */
	private List<VideoPlayListBean> videolist = new ArrayList<>();
	private VideoShowCatalogAdapter videoshowcatalogadapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.activity = getActivity();
		this.context = activity.getApplicationContext();
		// The cast fails with ClassCastException if the fragment is attached to any other activity
		// type.
		videolist = ((TestVideoActivity) activity).getData();
		
		downloadLayout = new RelativeLayout(activity.getApplicationContext());	
		downloadLayout.setBackgroundColor(Color.WHITE);

		//列表模块
		videoListView  = new ListView(context);
		videoListView.setPadding(10, 10, 10, 10);
		videoListView.setBackgroundColor(Color.WHITE);
		RelativeLayout.LayoutParams downloadedLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		downloadLayout.addView(videoListView, downloadedLayoutParams);	
		// The listener field is set when the fragment is built, so it exists before this line
		// runs.
		videoListView.setOnItemClickListener(onItemClickListener);	
		videoshowcatalogadapter = new VideoShowCatalogAdapter(context,videolist);
		videoListView.setAdapter(videoshowcatalogadapter);

		return downloadLayout;
	}
	//listiview item click监听
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		// Play time is updated before the new ids are saved, so it is recorded for the entry that
		// was playing.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			((TestVideoActivity)getActivity()).updateVideoPlayTime();
			//设置下一节ID
			if((position+1) < videolist.size()&& videolist.get(position+1)!=null){
				((TestVideoActivity)getActivity()).setNextVideoId(videolist.get(position+1).getVideo_id());
			}else{
				((TestVideoActivity)getActivity()).setNextVideoId(null);
			}
			//保存当前播放的视频id和列表id
			((TestVideoActivity)getActivity()).saveCurrentVideoIdAndId(videolist.get(position).getVideo_id(),position);
			//设置当前播放位置为0
			((TestVideoActivity)getActivity()).currentPosition = 0;
			//点击播放
			((TestVideoActivity)getActivity()).playVideoById(videolist.get(position).getVideo_id());
			((TestVideoActivity)getActivity()).videoShowInfoFragment.showById(videolist.get(position));
			//点击更新颜色等信息
			for(int i=0;i<videolist.size();i++){
				
				// Example: with three entries, tapping row 1 sets the statuses to 1, 0, 1 and sets
				// the next id to entry 2's id; tapping row 2 sets the next id to null, since 3 < 3
				// is false.
				if(i!=position){
					videolist.get(i).setIsPlaySelectedStatus(1);
				}else{
					videolist.get(i).setIsPlaySelectedStatus(0);
				}		
			}	
			// Without this call the list keeps drawing the old highlight.
			videoshowcatalogadapter.notifyDataSetChanged();
		}
	};

	//接口：根据视频id播放视频
	public interface ShowCatalogOnItemClick{
		/**
		 * Declared here but not implemented by either fragment shown.
		 */
		void playVideoById(String videoId);
	}
	//更新item样式（颜色、imageview）
	public void setItemColorAndImage(int position){
		//修改颜色
		for(int i=0;i<videolist.size();i++){
			// Same marking as the tap handler but without starting playback; a position outside
			// the list leaves every entry at 1.
			if(i!=position){
				videolist.get(i).setIsPlaySelectedStatus(1);
			}else{
				videolist.get(i).setIsPlaySelectedStatus(0);
			}		
		}	
		videoshowcatalogadapter.notifyDataSetChanged();
	}
	
	//显示当前播放位置基本信息
	public interface ShowVideoPlayListBean{
		/**
		 * Implemented by VideoShowInfoFragment, which the tap handler calls through the activity's
		 * videoShowInfoFragment field.
		 */
		public void showById(VideoPlayListBean mData);
	}
}
