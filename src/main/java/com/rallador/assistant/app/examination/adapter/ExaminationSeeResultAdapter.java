/*
 * Shows one numbered marker per question, colored according to the from mode given to the
 * constructor. In mode 1 a marker is filled green if the question has a user answer and hollow if
 * not. In mode 2 it is red or green depending on getIs_right. Any other from value leaves colors
 * as inflated or recycled, and each marker's text is its test number.
 */
package com.rallador.assistant.app.examination.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.bean.TestQuestionBean;
import com.rallador.assistant.app.util.StringUtils;

import java.util.List;

public class ExaminationSeeResultAdapter extends BaseAdapter{

	private List<TestQuestionBean> list;

	private Activity context;
	
	/**
	 * Starts at -1 but is always replaced by the constructor argument; only 1 and 2 change colors.
	 */
	private int from=-1; //标示是哪里跳转过来的

	public ExaminationSeeResultAdapter(List<TestQuestionBean> list,
			Activity context,int from) {
		this.list = list;
		this.context = context;
		this.from=from;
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
			convertView = context.getLayoutInflater().inflate(
					R.layout.examination_result_see_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvIcon = (TextView) convertView
					.findViewById(R.id.tv_option_icon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvIcon.setText(list.get(position).getTestNumber());
		if (from==1) {
			// An answer counts as given when StringUtils.isEmpty reports the user answer as not
			// empty. Answered questions get a green circle with white text; unanswered ones get a
			// hollow circle with main_bg text.
			if (!StringUtils.isEmpty(list.get(position).getUser_answer())) {
				viewHolder.tvIcon
						.setBackgroundResource(
								R.drawable.icon_circle_green);
				viewHolder.tvIcon
						.setTextColor(context.getResources()
								.getColor(
										R.color.white));
			} else {
				viewHolder.tvIcon
						.setBackgroundResource(
								R.drawable.icon_hollow_circle);
				viewHolder.tvIcon
						.setTextColor(context.getResources()
								.getColor(
										R.color.main_bg));
			}
		}
		if (from==2) {
			// An is_right of 1 draws red and 2 draws green, both with white text. Any other value
			// leaves the icon's background and text color unchanged.
			if (list.get(position).getIs_right()==1) {
				viewHolder.tvIcon
				.setBackgroundResource(
						R.drawable.icon_circle_red);
				viewHolder.tvIcon
				.setTextColor(context.getResources()
						.getColor(
								R.color.white));
			}else if (list.get(position).getIs_right()==2) {
				viewHolder.tvIcon
				.setBackgroundResource(
						R.drawable.icon_circle_green);
				viewHolder.tvIcon
				.setTextColor(context.getResources()
						.getColor(
								R.color.white));
			}
			
		}
		return convertView;
		
	}
	class ViewHolder{
		public TextView tvIcon;
	}

}
