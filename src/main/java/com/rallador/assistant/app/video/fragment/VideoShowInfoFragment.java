/*
 * Shows the title, lecturer, duration and description of one playlist entry in the
 * layout_videoplay_info layout. When the view is created it fills the fields from the host
 * activity's list at the saved index. The catalog fragment later calls showById through the
 * activity whenever a row is tapped. The host must be a TestVideoActivity for the casts to work.
 */
package com.rallador.assistant.app.video.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.fragment.base.BaseFragment;
import com.rallador.assistant.app.video.TestVideoActivity;
import com.rallador.assistant.app.video.bean.VideoPlayListBean;
import com.rallador.assistant.app.video.util.ParamsUtil;

import java.util.List;

/**
 * The views are set only in onCreateView; showById does nothing until then.
 */
public class VideoShowInfoFragment extends BaseFragment implements VideoShowCatalogFragment.ShowVideoPlayListBean{
	private FragmentActivity activity;
	private Context context;
	//文字信息
	TextView title ;
	TextView teacher ;
	TextView time ;
	TextView content ;
	private List<VideoPlayListBean> list;
	private int position;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.activity = getActivity();
		this.context = activity.getApplicationContext();
         View view = inflater.inflate(R.layout.layout_videoplay_info, null);
        title = (TextView) view.findViewById(R.id.tv_title);
        teacher = (TextView) view.findViewById(R.id.tv_teacher);
        time = (TextView) view.findViewById(R.id.tv_time);
        content = (TextView) view.findViewById(R.id.tv_content);
        list = ((TestVideoActivity)activity).getData();
        // The list and position are read only once, when the view is created: the entry playing then is shown.
        position = ((TestVideoActivity)activity).getCurrentListId();
        // Skips the first fill when the saved index is past the end, for example when the list is
        // empty.
        if (position < list.size()) {
            showById(list.get(position));
        }
		return view;
	}
	//更新点击播放时基本信息
	@Override
	public void showById(VideoPlayListBean mData) {
		// A null entry, or a call made before the view exists (title still null), leaves the text
		// unchanged.
		if(mData!=null&&title!=null){
			title.setText(mData.getTitle());
			teacher.setText("讲师："+mData.getLecturer());
			// The duration is cast to int before ParamsUtil formats it.
			time.setText("时长："+ParamsUtil.millsecondsToStr2((int)(mData.getTime_long())));
			content.setText("简介："+mData.getDescription());			
		}
	}

	
}
