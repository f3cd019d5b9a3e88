/*
 * Lists past practice records, each row showing the category title, the date it was created and a
 * star rating. Rows are inflated from the activity's inflater and reused through a ViewHolder kept
 * in the view's tag. The list is held by reference, and a null list counts as empty.
 */
package com.rallador.assistant.app.examination.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.examination.ExaminationPracticeHistoryActivity;
import com.rallador.assistant.app.examination.bean.ExaminationPracticeHistoryBean;
import com.rallador.assistant.app.util.DateTools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExaminationPracticeHistoryAdapter extends BaseAdapter {
	private List<ExaminationPracticeHistoryBean> mExaminationpracticehistory;
	/**
	 * Used only for getLayoutInflater in getView.
	 */
	private Activity context;
	private LayoutInflater inflater;

	public ExaminationPracticeHistoryAdapter(
			ExaminationPracticeHistoryActivity context,ArrayList<ExaminationPracticeHistoryBean> examinationPracticeHistoryList) {
		this.context = context;
		this.mExaminationpracticehistory = examinationPracticeHistoryList;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list never asks getItem or getView for a position.
		return mExaminationpracticehistory == null ? 0 : mExaminationpracticehistory.size();
	}

	@Override
	public Object getItem(int position) {
		return mExaminationpracticehistory.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(R.layout.examination_practice_history_item, null);
			viewHolder = new ViewHolder();
			
			viewHolder.tv_examination_practice_chapter = (TextView) convertView.findViewById(R.id.tv_examination_practice_chapter);
			viewHolder.tv_examination_practice_chapter_time = (TextView) convertView.findViewById(R.id.tv_examination_practice_chapter_time);
			viewHolder.rb_examination_practice_stars = (RatingBar) convertView .findViewById(R.id.rb_examination_practice_stars);
			convertView.setTag(viewHolder);
		} else {
			// The recycled row's holder already points at its three views; every field is
			// overwritten below.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_examination_practice_chapter.setText(mExaminationpracticehistory.get(position).getCate_title().toString());
		// Createtime is in seconds. Multiplying by 1000L makes the product a long in milliseconds,
		// so a value such as 1500000000 becomes 1500000000000 without int overflow.
		long t=mExaminationpracticehistory.get(position).getCreatetime()*1000L;
		// The pattern prints year, month and day with Chinese unit characters between them.
		viewHolder.tv_examination_practice_chapter_time.setText(DateTools.getFormatDateTime(new Date(t),"yyyy年MM月dd日"));
		// The rate from 0 to 100 is divided by 20 for a five-star bar, so 80 shows 4 stars.
		viewHolder.rb_examination_practice_stars.setRating(mExaminationpracticehistory.get(position).getRate()/20f);
		return convertView;
	}
	class ViewHolder {
		public TextView tv_examination_practice_chapter,tv_examination_practice_chapter_time;
		public RatingBar rb_examination_practice_stars;
		
	}
}
