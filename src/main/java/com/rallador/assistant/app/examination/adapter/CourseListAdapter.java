/*
 * Feeds a two-level expandable list of practice categories. Each CategoryTwoBean in courseList is
 * a group row showing its title and a plus or minus marker, and each CategoryThreeBean from its
 * getThree_list() is a child row showing a title, a star rating, an answered/total progress bar
 * and a start button. Both view methods reuse recycled rows through holders stored as view tags.
 * Tapping a child's start button passes the group and child positions to the listener given to
 * setOnStartTestListener; with no listener set, the tap does nothing.
 */
package com.rallador.assistant.app.examination.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.bean.CategoryThreeBean;
import com.rallador.assistant.app.bean.CategoryTwoBean;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

public class CourseListAdapter extends BaseExpandableListAdapter {
	/**
	 * Used only for its layout inflater, which both view methods call when no recycled row is
	 * available.
	 */
	private Activity context;
	/**
	 * Held by reference, not copied, and read on every call, so changes to the caller's list
	 * appear on the next refresh.
	 */
	private List<CategoryTwoBean> courseList;
	/**
	 * Stays null until setOnStartTestListener is called; the click handler checks for null before
	 * calling it.
	 */
	private OnStartTestListener listener;
	public CourseListAdapter(Activity context, List<CategoryTwoBean> courseList) {
		this.context = context;
		this.courseList = courseList;
	}

	@Override
	public int getGroupCount() {

		return courseList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// Assumes every group's getThree_list() is non-null, since its size is read directly.
		return courseList.get(groupPosition).getThree_list().size();

	}

	@Override
	public Object getGroup(int groupPosition) {

		return courseList.get(groupPosition);

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		return courseList.get(groupPosition).getThree_list().get(childPosition);

	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, so child ids repeat from group to group; hasStableIds returning
		// false tells the list not to rely on them across data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	class GroupViewHolder {
		public TextView mTv_plus;
		public TextView mTv_course_name;
		public View viewBottom;
	}

	class ChildViewHolder {
		public LinearLayout mLl_circle;
		public View mView_bottom;
		public TextView mTv_chapter_name;
		public RatingBar mRatingbar;
		public ProgressBar mProgress_horizontal;
		public TextView mTv_start, mTv_progress;
		public View line;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder viewHolder;
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(
					R.layout.item_exam_list_group, null);
			viewHolder = new GroupViewHolder();
			viewHolder.mTv_plus = (TextView) convertView
					.findViewById(R.id.tv_plus);
			viewHolder.mTv_course_name = (TextView) convertView
					.findViewById(R.id.tv_course_name);
			viewHolder.viewBottom = convertView
					.findViewById(R.id.line_bottom);
			viewHolder.mTv_plus.setGravity(Gravity.CENTER);
			// Storing the holder as the tag lets a recycled row skip the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (GroupViewHolder) convertView.getTag();
		}
		viewHolder.mTv_course_name.setText(courseList.get(groupPosition).getTitle());
		// Recycled rows keep whatever icon and line visibility they had, so each branch sets both.
		// Expanded shows the minus icon and the bottom line; collapsed shows the plus icon and
		// hides the line while keeping its space.
		if (isExpanded) {
			viewHolder.mTv_plus
					.setBackgroundResource(R.drawable.icon_category_minus);
			viewHolder.viewBottom.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mTv_plus
					.setBackgroundResource(R.drawable.icon_category_plus);
			viewHolder.viewBottom.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ChildViewHolder viewHolder;
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(
					R.layout.item_exam_list_child, null);
			viewHolder = new ChildViewHolder();
			viewHolder.mLl_circle = (LinearLayout) convertView
					.findViewById(R.id.ll_circle);
			viewHolder.mView_bottom = convertView.findViewById(R.id.view_bottom);
			viewHolder.mTv_chapter_name = (TextView) convertView
					.findViewById(R.id.tv_chapter_name);
			viewHolder.mRatingbar = (RatingBar) convertView
					.findViewById(R.id.ratingbar);
			viewHolder.mProgress_horizontal = (ProgressBar) convertView
					.findViewById(R.id.progress_horizontal);
			viewHolder.mTv_start = (TextView) convertView
					.findViewById(R.id.tv_start);
			viewHolder.mTv_progress = (TextView) convertView
					.findViewById(R.id.tv_chapter_progress);
			viewHolder.line=convertView.findViewById(R.id.line_bottom);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ChildViewHolder) convertView.getTag();
		}
		final CategoryThreeBean three = courseList.get(groupPosition).getThree_list().get(childPosition);
		// The last child hides mView_bottom and shows the line below it, and other children do the
		// reverse; both branches set both views for the same reason as the group rows.
		if (isLastChild) {
			viewHolder.mView_bottom.setVisibility(View.INVISIBLE);
			viewHolder.line.setVisibility(View.VISIBLE);
		}else{
			viewHolder.mView_bottom.setVisibility(View.VISIBLE);
			viewHolder.line.setVisibility(View.INVISIBLE);
		}
		viewHolder.mTv_chapter_name.setText(three.getTitle());
		//五星星级0-100
		viewHolder.mRatingbar.setRating(three.getRate()/20f);
		LogUtils.d("getRate------"+three.getRate());
		//获取数字并显示
		viewHolder.mProgress_horizontal.setMax(three.getSubjectnum());
		viewHolder.mProgress_horizontal.setProgress(three.getAnsnum());
		// Builds the answered/total text, for example ansnum 12 and subjectnum 30 give "12/30".
		viewHolder.mTv_progress.setText(new StringBuilder(String.valueOf(three.getAnsnum())).append("/").append(three.getSubjectnum()).toString());
		//开始练习
		viewHolder.mTv_start.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener!=null) {
					listener.onStartTest(groupPosition, childPosition);
				}
			}
		});
		return convertView;
	}


	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	public void setOnStartTestListener(OnStartTestListener listener){
		this.listener=listener;
	}
	/**
	 * The first argument is the group index into courseList and the second is the child index
	 * within that group's getThree_list(); a receiver can look up the bean with getChild.
	 */
	public interface OnStartTestListener{
		public void onStartTest(int catagoryTowPos,int catagoryThreePos);
	}
}
