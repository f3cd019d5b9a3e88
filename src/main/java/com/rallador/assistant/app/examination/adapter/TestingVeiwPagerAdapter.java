/*
 * Pages a ViewPager through a list of questions plus one trailing page that holds a grid over all
 * questions and a submit control. Question pages are inflated once. When paged out they are kept
 * in mViewList, and instantiateItem refills them for the new position through initializeView. The
 * trailing page is one view built in the constructor and re-added each time it is needed. Each
 * question's option list gets an OptionAdapter that is cached per position and reports icon taps
 * to the registered OnOptionClickListener. The status is read each time a page is built, so call
 * setStatus before the pages it should affect are instantiated.
 */
package com.rallador.assistant.app.examination.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.bean.AnswerBean;
import com.rallador.assistant.app.bean.TestQuestionBean;
import com.rallador.assistant.app.examination.TestingActivity;

import java.util.ArrayList;
import java.util.List;

public class TestingVeiwPagerAdapter extends PagerAdapter {
	TestingActivity context;
	/**
	 * Recycled question-page views. Only positions below the question count are added, so the
	 * shared analyze view never enters this pool.
	 */
	List<View> mViewList = new ArrayList<View>();
	List<TestQuestionBean> questionList;
	/**
	 * Option adapters keyed by question position. Each is created on first use and then reused for
	 * every later rebuild of that page.
	 */
	private SparseArray<BaseAdapter> adapterSet = new SparseArray<BaseAdapter>();
	private OnOptionClickListener listener; //监听器
	private View analyzeView; //解析部分
	public ListView currentListView;
	public ExaminationSeeResultAdapter analyzeAdapter;
	/**
	 * 1 and 2 hide the explanation area and 3 shows it. The value is read in initializeView, not
	 * when it is set.
	 */
	int status; //标识当前测试的状态

	/**
	 * 构造
	 * @param context
	 * @param questionList 问题的数据
	 */
	public TestingVeiwPagerAdapter(Activity context,
			List<TestQuestionBean> questionList) {
		super();
		this.questionList = questionList;
		// The activity must be a TestingActivity or this cast throws. It also serves as the grid's
		// item-click listener and the submit click listener.
		this.context = (TestingActivity) context;

		analyzeView = context.getLayoutInflater().inflate(
				R.layout.item_test_result_gridview, null);
		initAnalyzeView();
	}
	
	/**
	 * Binds the grid to an ExaminationSeeResultAdapter over the same question list, and sends grid
	 * item clicks and submit taps to the activity. Calling it again replaces analyzeAdapter with a
	 * new instance.
	 */
	public void initAnalyzeView() {
		GridView gvAnalyze = (GridView) analyzeView.findViewById(R.id.gv_examination_analyze); //问题列表的gridView
		TextView tvSubmit = (TextView) analyzeView.findViewById(R.id.tv_submit); //提交练习
        
        analyzeAdapter = new ExaminationSeeResultAdapter(questionList, context, 1);
		gvAnalyze.setAdapter(analyzeAdapter);
		gvAnalyze.setOnItemClickListener(context);
		tvSubmit.setOnClickListener(context);
	}
	
	/**
	 * 设置当前viewpager展示的状态，练习，模拟或者解析
	 * @param status
	 */
	public void setStatus(int status) {
		this.status = status;
	}


	@Override
	public int getCount() {
		// One extra page holds the analyze view, so 10 questions give 11 pages. An empty list
		// gives 0 pages, so the analyze page is never shown on its own.
		return questionList.size() == 0 ? 0 : questionList.size() + 1;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself as its key, so identity comparison is
		// enough here.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		// The analyze page at position questionList.size() is only removed, not pooled, because
		// instantiateItem re-adds that same single instance.
		View view = (View) object;
		((ViewPager) container).removeView(view);
		//将当前切出去的viewpager缓存
		if (position < questionList.size()) {
			mViewList.add(view);
		}
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View parent;
		//position等于size说明是最后一页，此时应该返回解析内容
		if (position > 0 && position == questionList.size()) {
			((ViewPager) container).addView(analyzeView, 0);
			parent = analyzeView; //返回解析部分
		} else {
			
			// A pooled view keeps its old contents until initializeView rebinds it for this
			// position.
			if (mViewList.isEmpty()) {
				//如果测试界面缓存为空，则直接添加试题内容，否则从缓存拿取数据
				parent = context.getLayoutInflater().inflate(
						R.layout.item_testing, null);
			} else {
				parent = mViewList.remove(0);
			}
			initializeView(parent, position);
			((ViewPager) container).addView(parent, 0);
		}
		return parent;
	}
	
	/**
	 * Sets the title with a type suffix, sets the explanation area by status, and attaches the
	 * cached option adapter for this position. The position must be a valid question index.
	 */
	private void initializeView(View v, int position) {
		TextView mTv_question_name = (TextView) v.findViewById(R.id.tv_question_name);//题目
		
		LinearLayout mLayout_explain_area = (LinearLayout) v.findViewById(R.id.layout_explain_area);
		LinearLayout layoutExplainAnswerArea = (LinearLayout)v.findViewById(R.id.layout_explain_answer_area);
		TextView tvCorrectAnswer = (TextView) v.findViewById(R.id.tv_correct_answer);//正确答案
		TextView tvYourAnswer = (TextView) v.findViewById(R.id.tv_your_answer);//你的答案
		TextView tvExplainTitle = (TextView) v.findViewById(R.id.tv_explain_title);//解析标题
		TextView tvExplainContent = (TextView) v.findViewById(R.id.tv_explain_content);//解析内容
		TestQuestionBean question = questionList.get(position);
		
		// A type other than 1, 2 or 3 sets no title, so a recycled view keeps the previous
		// question's title.
		switch (questionList.get(position).getThetype()) {
			case 1: //单选
				mTv_question_name.setText(question.getTitle() + "（单选）");
				break;
			case 2: //多选
				mTv_question_name.setText(question.getTitle() + "（多选）");
				break;
			case 3: //判断
				mTv_question_name.setText(question.getTitle() + "（判断）");
				break;
		}
		
		// Only status 3 shows the explanation area, filled with the correct and the chosen labels
		// ("A,C") and the explanation; any status other than 1, 2 or 3 leaves it as the layout or
		// recycled view had it.
		switch (status) {
		case 1:
			mLayout_explain_area.setVisibility(View.GONE);
        	break;
		case 2:
			mLayout_explain_area.setVisibility(View.GONE);
			break;
		case 3:
			mLayout_explain_area.setVisibility(View.VISIBLE);
			String rightAnswer = "";
			String userAnswer = "";
			// For example, if A is correct and selected and B is only selected, rightAnswer is "A"
			// and userAnswer is "A,B". With nothing selected, the user's answer is an empty
			// string.
			for (AnswerBean answer : question.getAnswerBean()) {
				if (answer.isCorrect()) {
					rightAnswer += (rightAnswer.isEmpty() ? "" : ",") + answer.getLabel();
				}
				if (answer.isSelected()) {
					userAnswer += (userAnswer.isEmpty() ? "" : ",") + answer.getLabel();
				}
			}
			tvCorrectAnswer.setText(rightAnswer);
			tvYourAnswer.setText(userAnswer);
			// A null explanation is shown as empty text instead of keeping a recycled page's old
			// text.
			tvExplainContent.setText(question.getContent() != null ? question.getContent() : "");
			break;
		}
		if (questionList.size() > 0) { //为ListView设置adapter
			ListView lvOption = (ListView) v.findViewById(R.id.lv_test_option);
			// getAdapter returns the same adapter each time this page is rebuilt, so the list
			// keeps showing the same AnswerBean list.
			lvOption.setAdapter(getAdapter(position));
		}
	}
	
	/**
	 * Creates the adapter lazily on the first request for a position and returns the cached one
	 * after that. A position outside the question list throws from questionList.get.
	 */
	public BaseAdapter getAdapter(int position) {
		BaseAdapter adapter = adapterSet.get(position);
		if (adapter != null) {
			return adapter;
		} else {
			adapter = new OptionAdapter(
					questionList.get(position).getAnswerBean(), position);
			adapterSet.put(position, adapter);
		}
		return adapter;
	}
	
	/**
	 * Shows one question's options. isSelected is read on every getView, so a redraw reflects the
	 * beans' current state.
	 */
	class OptionAdapter extends BaseAdapter {
		private List<AnswerBean> list; //选项集合
		private int questionPos; //问题的位置标记
		
 		public OptionAdapter(List<AnswerBean> list, int questionPos) {
			super();
			this.list = list;
			this.questionPos = questionPos;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Row views are reused through the holder stored as the view's tag, so findViewById
			// runs only when a row is first inflated.
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(R.layout.item_test_option, null);
				viewHolder = new ViewHolder();
				viewHolder.tvIcon = (TextView) convertView.findViewById(R.id.tv_option_icon);
				viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_option_title);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tvIcon.setText(list.get(position).getLabel());
			viewHolder.tvTitle.setText(list.get(position).getTitle());
			// Selected options get a green filled circle with white text, and the others get a
			// hollow circle.
			if (list.get(position).isSelected()) {
				viewHolder.tvIcon.setBackgroundResource(R.drawable.icon_circle_green);
				viewHolder.tvIcon.setTextColor(context.getResources().getColor(R.color.white));
			} else {
				viewHolder.tvIcon.setBackgroundResource(R.drawable.icon_hollow_circle);
				viewHolder.tvIcon.setTextColor(context.getResources().getColor(R.color.main_bg));
			}
			// Only the icon is clickable, not the whole row. The listener is looked up at click
			// time, so one set later still gets taps, and with no listener the tap is ignored.
			viewHolder.tvIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						//触发设置选项状态事件
						listener.onOptionClick(questionPos, position);
					}
				}
			});
			return convertView;
		}
		
		class ViewHolder{
			public TextView tvIcon;
			public TextView tvTitle;
		}
		
	}
	
	/**
	 * Only one listener is held, so a later call replaces the earlier one.
	 */
	public void setOptionClickListener(OnOptionClickListener listener) {
		this.listener = listener;
	}
	
	public interface OnOptionClickListener{
		/**
		 * 选项单击事件处理
		 * @param questionPos 问题的集合中的位置
		 * @param optionPos 选项的位置
		 */
		public void onOptionClick(int questionPos, int optionPos);
	}
	
}
