/*
 * A ViewPager adapter with one explanation page per question. Each page shows the question title
 * with its type, the correct and chosen answer labels, the explanation text and a list of options
 * sized to its full height and colored by selection and correctness. Pages that destroyItem
 * removes are pooled in mViewList and handed back by instantiateItem before anything new is
 * inflated. Option adapters are cached per question position in adapterSet, so a revisited page
 * gets the same adapter.
 */
package com.rallador.assistant.app.examination.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.bean.AnswerBean;
import com.rallador.assistant.app.bean.TestQuestionBean;
import com.rallador.assistant.app.examination.ExplainQuestionActivity;
import com.rallador.assistant.app.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

public class ExplainVeiwPagerAdapter extends PagerAdapter{
	List<TestQuestionBean> questionList;
	List<View> mViewList = new ArrayList<View>();
	ExplainQuestionActivity context;
	
	public ExplainVeiwPagerAdapter(Activity context,List<TestQuestionBean> questionList){
		this.questionList=questionList;
		// The cast throws ClassCastException unless the activity is an ExplainQuestionActivity.
		this.context=(ExplainQuestionActivity) context;
	}
	@Override
	public int getCount() {
		return questionList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself as the key, so identity comparison matches
		// a page to its key.
		return arg0 == arg1;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		View view = (View) object;
		((ViewPager) container).removeView(view);
		// A removed page is pooled only if its position is still within the list, so it can be
		// reused for another question.
		if(position<questionList.size())
			mViewList.add(view);
	}
	@Override
	public Object instantiateItem(View container, int position) {
		View testView;
		// A pooled view is reused in preference to inflating; initializeView then rewrites its
		// content for the new position.
		if(mViewList.isEmpty()){
			testView=context.getLayoutInflater().inflate(R.layout.item_testing, null);
		}else{
			testView=mViewList.remove(0);
		}
		initializeView(testView,position);
        ((ViewPager) container).addView(testView,0);
		return testView;
	}
	private void initializeView(View v,int position){
		TextView mTv_question_name=(TextView) v.findViewById(R.id.tv_question_name);
		LinearLayout mLayout_explain_area=(LinearLayout) v.findViewById(R.id.layout_explain_area);
		final LinearLayout layout=(LinearLayout) v.findViewById(R.id.layout_explain_answer_area);
		final TextView mTv_correct_answer=(TextView) v.findViewById(R.id.tv_correct_answer);
		final TextView mTv_your_answer=(TextView) v.findViewById(R.id.tv_your_answer);
		//解析标题
		TextView view =(TextView) v.findViewById(R.id.tv_explain_title);
		//解析内容
		final TextView mTv_explain_content=(TextView) v.findViewById(R.id.tv_explain_content);
		
		TestQuestionBean question =questionList.get(position);
		//设置标题文字
		switch (questionList.get(position).getThetype()) {
			// Types 1, 2 and 3 append single-choice, multiple-choice and true/false suffixes to
			// the title; any other type sets no title text.
			case 1:
				mTv_question_name.setText(new StringBuilder(String.valueOf(question.getTitle())).append("（单选）").toString());
				 break;
			case 2:
				mTv_question_name.setText(new StringBuilder(String.valueOf(question.getTitle())).append("（多选）").toString());
				 break;
			case 3:
				mTv_question_name.setText(new StringBuilder(String.valueOf(question.getTitle())).append("（判断）").toString());
				 break;
			default:
				 break;
		}
		
		mLayout_explain_area.setVisibility(View.VISIBLE);
		//解析正确答案和用户选择答案
		String rightAnswer="";
		String userAnswer="";
		// Collects the labels of correct options and of selected options, each followed by a
		// comma. For example, with A and C correct, rightAnswer becomes "A,C," before trimming.
		for (AnswerBean answer : question.getAnswerBean()) {
			if (answer.isCorrect()) {
				rightAnswer=new StringBuilder(rightAnswer).append(String.valueOf(answer.getLabel())).append(",").toString();
			}
			if (answer.isSelected()) {
				userAnswer=new StringBuilder(userAnswer).append(String.valueOf(answer.getLabel())).append(",").toString();
			}
		}
		// Drops only the final comma, so "A,C," becomes "A,C"; empty strings are left empty.
		if(rightAnswer.endsWith(","))
			rightAnswer=rightAnswer.substring(0, rightAnswer.lastIndexOf(","));
		if(userAnswer.endsWith(","))
			userAnswer=userAnswer.substring(0, userAnswer.lastIndexOf(","));
		mTv_correct_answer.setText(rightAnswer);
		mTv_your_answer.setText(userAnswer);
		//解析内容
		if (question.getContent()!=null) {
			mTv_explain_content.setText(question.getContent());
		} else {
			mTv_explain_content.setText("");
		}
		
		final NoScrollListView lvOption = (NoScrollListView) v.findViewById(R.id.lv_test_option);
		lvOption.setAdapter(getAdapter(position));
		// The height is fixed after setAdapter because fixListViewHeight measures the rows of
		// whatever adapter is set.
		fixListViewHeight(lvOption);
	}
	/**
	 * Sets the list's height to fit every row at once: it adds the measured heights of all rows
	 * and a divider between each pair of rows. For example, 4 rows of 60px with a 2px divider give
	 * 240 + 3*2 = 246px.
	 */
	public void fixListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int len = listAdapter.getCount();
        int totalHeight = 0;
        for (int index = 0; index < len; index++) {
            View listViewItem = listAdapter.getView(index, null, listView);
            // Passing 0 for both specs is MeasureSpec.UNSPECIFIED, so each row reports its natural
            // height.
            listViewItem.measure(0, 0);
            totalHeight += listViewItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
	/**
	 * Keyed by question position and filled lazily by getAdapter; entries are never removed.
	 */
	private SparseArray<BaseAdapter> adapterSet = new SparseArray<BaseAdapter>();
	
	public ListView currentListView;
	/**
	 * Returns the cached OptionAdapter for a question, creating it on first use over that
	 * question's answer list.
	 */
	public BaseAdapter getAdapter(int position) {
        BaseAdapter adapter = adapterSet.get(position);
        if (adapter == null) {
            adapter = new OptionAdapter(
            		questionList.get(position).getAnswerBean(),position);
            adapterSet.put(position, adapter);
        }
        return adapter;
    }
	/**
	 * Colors each option of one question's answer list by whether it was selected and whether it
	 * is correct.
	 */
	class OptionAdapter extends BaseAdapter{

		private List<AnswerBean> list;
		
		private int questionPos;

		public OptionAdapter(List<AnswerBean> list,int questionPos) {
			this.list = list;
			this.questionPos=questionPos;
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
						R.layout.item_test_option, null);
				viewHolder = new ViewHolder();
				viewHolder.tvIcon = (TextView) convertView
						.findViewById(R.id.tv_option_icon);
				viewHolder.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_option_title);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tvIcon.setText(list.get(position).getLabel());
			viewHolder.tvTitle.setText(list.get(position).getTitle());
			// The order of checks matters. Selected and correct is green, selected only is red,
			// correct only is green, and neither is hollow. Testing selected alone first would
			// paint a correct choice red.
			if (list.get(position).isSelected()&& list.get(position).isCorrect()) {
				viewHolder.tvIcon
						.setBackgroundResource(
								R.drawable.icon_circle_green);
				viewHolder.tvIcon
						.setTextColor(context.getResources()
								.getColor(
										R.color.white));	
			} else if (list.get(position).isSelected()) {
				viewHolder.tvIcon
						.setBackgroundResource(
								R.drawable.icon_circle_red);
				viewHolder.tvIcon
						.setTextColor(context.getResources()
								.getColor(
										R.color.white));
			} else if (list.get(position).isCorrect()) {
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
			return convertView;
			

		}
		
		class ViewHolder{
			public TextView tvIcon,tvTitle;
		}
	}
	
	
}
