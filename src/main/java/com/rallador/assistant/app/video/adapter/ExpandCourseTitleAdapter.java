/*
 * Supplies a strip of cells, one per VideoExpandCourseBean in the given list. Each cell shows only
 * that bean's title, and recycled cells are reused with the text rewritten.
 */
package com.rallador.assistant.app.video.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.video.bean.VideoExpandCourseBean;

import java.util.List;

/**
 * The category strip of the expanded courses; ExpandCourseActivity highlights a cell through its rl_item.
 */
public class ExpandCourseTitleAdapter extends BaseAdapter {

	private Activity context;
	private List<VideoExpandCourseBean> list;

	public ExpandCourseTitleAdapter(Activity context, List<VideoExpandCourseBean> list) {
		this.context = context;
		// The list is kept, not copied, so the owner's changes appear after notifyDataSetChanged.
		this.list = list;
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
		// The position doubles as the id, so ids follow the list order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against parent without attaching it, so the layout params resolve while the
			// list does the adding.
			convertView = context.getLayoutInflater().inflate(R.layout.item_expand_course_title, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_expand_course_title)).setText(list.get(position).getTitle());
		return convertView;
	}
}
