/*
 * Feeds a two-level expandable list in which each group is a VideoCategoryTwoBean and its children
 * are the VideoCategoryThreeBean entries of that group's three_list. The group status decides the
 * behaviour: status 1 makes the group's play area tappable and starts playback for the whole
 * group, while status 2 leaves taps to the list so the group expands and shows a plus or minus
 * icon. Tapping a child's play area reports its group and child positions. Both taps go to the
 * OnStartTestListener given through setOnStartTestListener. Before they do, each checks that the
 * video count string parses to more than zero, and otherwise shows a toast.
 */
package com.rallador.assistant.app.video.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.util.ToastUtil;
import com.rallador.assistant.app.video.bean.VideoCategoryThreeBean;
import com.rallador.assistant.app.video.bean.VideoCategoryTwoBean;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

public class OnLineVideoCourseListAdapter extends BaseExpandableListAdapter {



	private List<VideoCategoryTwoBean> courseList;
	private Activity context;

	public OnLineVideoCourseListAdapter(Activity context, List<VideoCategoryTwoBean> courseList) {
		this.context = context;
		this.courseList = courseList;
	}


	//分组数量
	@Override
	public int getGroupCount() {
		return courseList.size();
	}

	//子项数量
	@Override
	public int getChildrenCount(int groupPosition) {

		// The child count is the size of the group's three_list, so a group is only expandable as
		// far as that list has entries.
		return courseList.get(groupPosition).getThree_list().size();
	}

	//分组对象
	@Override
	public Object getGroup(int groupPosition) {
		return courseList.get(groupPosition);
	}

	//获取子项位置信息
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return courseList.get(groupPosition).getThree_list().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every group and child reports id 0, and hasStableIds returns false, so the list cannot
		// tell rows apart by id.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	//分组显示
	// 自定义分组显示
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
	                         ViewGroup parent) {
		GroupViewHolder groupViewHolder;
		if (convertView == null) {
			// The view is inflated with no parent, so the root attributes of the layout are not
			// resolved against the list.
			convertView = context.getLayoutInflater().inflate(R.layout.item_video_list_group, null);

			groupViewHolder = new GroupViewHolder();

			groupViewHolder.mTv_plus = (TextView) convertView.findViewById(R.id.tv_plus);

			groupViewHolder.mll_video_play = (RelativeLayout) convertView.findViewById(R.id.ll_video_play);

			groupViewHolder.mTv_course_name = (TextView) convertView.findViewById(R.id.tv_course_name);

			groupViewHolder.viewBottom = convertView.findViewById(R.id.line_bottom);

			groupViewHolder.mTv_several_allsets = (TextView) convertView.findViewById(R.id.tv_several_sets);

			groupViewHolder.mIvPlay = (ImageView) convertView.findViewById(R.id.iv_play_state);

			// Gravity is set once when the view is created, and recycled views keep it.
			groupViewHolder.mTv_plus.setGravity(Gravity.CENTER);

			convertView.setTag(groupViewHolder);
		} else {
			groupViewHolder = (GroupViewHolder) convertView.getTag();
		}

		groupViewHolder.mTv_course_name.setText(courseList.get(groupPosition).getTitle());
		
		groupViewHolder.mTv_several_allsets.setText("共" + courseList.get(groupPosition).getVideo_num() + "集");
		// Status 1 or 2 picks the branch. Any other value runs neither, so a recycled view keeps
		// the listener and icons it had before.
		if (courseList.get(groupPosition).getStatus() == 1) {
			System.out.println("-----------无三级列表----groupPosition->" + groupPosition);
			// A new listener is attached on every bind, so a recycled view always refers to the
			// group it currently shows and never to the one it showed earlier.
			groupViewHolder.mll_video_play.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The count is parsed when the user taps. For example "3" starts playback and
					// "0" shows the toast, while a non-numeric string throws
					// NumberFormatException.
					if (Integer.parseInt(courseList.get(groupPosition).getVideo_num()) > 0) {

						if (listener != null) {
							listener.onStartPlayByGroupPosition(groupPosition);
						}

					} else {
						ToastUtil.showToast(context, "当前章节视频未开放");
					}
				}
			});

			groupViewHolder.mTv_plus.setBackgroundResource(R.drawable.icon_book_green);
			groupViewHolder.viewBottom.setVisibility(View.INVISIBLE);
		} else if (courseList.get(groupPosition).getStatus() == 2) {//有三级连表
			// setOnClickListener marks a view clickable, so clickable is reset explicitly. That
			// lets the tap reach the ExpandableListView, which expands or collapses the group.
			groupViewHolder.mll_video_play.setOnClickListener(null);
			groupViewHolder.mll_video_play.setClickable(false);
			// An expanded group shows the minus icon and its bottom line, and a collapsed one
			// shows the plus icon with the line hidden.
			if (isExpanded) {

				groupViewHolder.mTv_plus.setBackgroundResource(R.drawable.icon_category_minus);
				groupViewHolder.viewBottom.setVisibility(View.VISIBLE);
			} else {
				groupViewHolder.mTv_plus.setBackgroundResource(R.drawable.icon_category_plus);
				groupViewHolder.viewBottom.setVisibility(View.INVISIBLE);
			}

		}


		return convertView;
	}

	class GroupViewHolder {
		public TextView mTv_course_name;//课程名称
		public RelativeLayout mll_video_play;
		public ImageView mIvPlay;
		public TextView mTv_plus;//按钮标示
		public TextView mTv_several_allsets;//多少集数
		public View viewBottom;//底边
	}

	class ChildViewHolder {
		public LinearLayout mLl_circle;
		public TextView mTv_chapter_name;//章节名称
		public RelativeLayout mll_video_play; //播放按钮
		public ImageView mIv_start;
		public TextView mTv_several_sets;//多少集
		public View mView_bottom;//底边
		public View line;//底边
	}


	// 子项显示
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
	                         View convertView, ViewGroup parent) {

		ChildViewHolder childViewHolder;
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(R.layout.item_video_list_child, null);


			childViewHolder = new ChildViewHolder();
			childViewHolder.mLl_circle = (LinearLayout) convertView.findViewById(R.id.ll_circle);

			childViewHolder.mll_video_play = (RelativeLayout) convertView.findViewById(R.id.ll_video_play);


			childViewHolder.mView_bottom = convertView.findViewById(R.id.view_bottom);
			childViewHolder.mTv_chapter_name = (TextView) convertView.findViewById(R.id.tv_chapter_name);

			childViewHolder.mIv_start = (ImageView) convertView.findViewById(R.id.iv_play_state);

			childViewHolder.mTv_several_sets = (TextView) convertView.findViewById(R.id.tv_several_sets);
			childViewHolder.line = convertView.findViewById(R.id.line_bottom);

			convertView.setTag(childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}


		// The three-list elements are read as VideoCategoryThreeBean, so any other element type
		// throws here.
		final VideoCategoryThreeBean three = courseList.get
				                                                                              (groupPosition).getThree_list().get(childPosition);


		// Only the last child shows the full bottom line and hides its inner divider, which
		// visually closes off the group's block.
		if (isLastChild) {
			childViewHolder.mView_bottom.setVisibility(View.INVISIBLE);
			childViewHolder.line.setVisibility(View.VISIBLE);
		} else {
			childViewHolder.mView_bottom.setVisibility(View.VISIBLE);
			childViewHolder.line.setVisibility(View.INVISIBLE);
		}
		childViewHolder.mTv_chapter_name.setText(three.getTitle());

		childViewHolder.mTv_several_sets.setText("共" + three.getVideo_num() + "集");
		LogUtils.d("getRate------" + three.getRate());
		// As with groups, the listener is rebuilt on every bind, and its final positions match the
		// row being shown.
		childViewHolder.mll_video_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Integer.parseInt(three.getVideo_num()) > 0) {

					if (listener != null) {
						listener.onStartTest(groupPosition, childPosition);
					}

				} else {
					ToastUtil.showToast(context, "当前章节视频未开放");
				}

			}
		});


		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets the list deliver child click events at all.
		return true;
	}

	/**
	 * These are the callbacks for the two kinds of play tap: a child inside an expanded group, or
	 * a status-1 group as a whole.
	 */
	public interface OnStartTestListener {
		void onStartTest(int groupPosition, int childPosition);

		void onStartPlayByGroupPosition(int groupPosition);

	}

	/**
	 * While this is null, taps that pass the video-count check do nothing.
	 */
	private OnStartTestListener listener;

	public void setOnStartTestListener(OnStartTestListener listener) {


		this.listener = listener;


	}

}
