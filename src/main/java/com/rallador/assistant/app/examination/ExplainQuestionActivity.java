/*
 * Pages through the answer explanations of a finished exam, using the question list and
 * TestProgress passed in the starting Intent. The header shows the exam title, the current
 * question number and the total from the total_amount extra. The current number comes from each
 * question's testNumber, and a page change updates it.
 */
package com.rallador.assistant.app.examination;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.bean.TestProgress;
import com.rallador.assistant.app.bean.TestQuestionBean;
import com.rallador.assistant.app.examination.adapter.ExplainVeiwPagerAdapter;

import java.util.List;

/**
 * 考试答案解析
 */
public class ExplainQuestionActivity extends BaseActivity implements ViewPager.OnPageChangeListener{

    private ViewPager pager;
    private ExplainVeiwPagerAdapter adapter;
    private int totalAmount = 0;
    private int currentAmount = 1;
    private List<TestQuestionBean> questionList;
    private TestProgress testProgress;

    private TextView mTv_exam_name;
    private TextView mTv_total_amount;
    private TextView mTv_current_amount;

    private void bindViews() {
        mTv_exam_name = (TextView) findViewById(R.id.tv_exam_name);
        mTv_total_amount = (TextView) findViewById(R.id.tv_total_amount);
        mTv_current_amount = (TextView) findViewById(R.id.tv_current_amount);
    }

    @TargetApi(19)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 19 and higher the status and navigation bars are made translucent, which is why
        // the method carries @TargetApi(19).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 透明导航栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        }
        setContentView(R.layout.activity_explain_question);
        hideRightBtn();
        bindViews();
        setHeadViewTitle("答案解析");
        // Both extras are required: onCreate throws IllegalArgumentException if either is absent.
        questionList = (List<TestQuestionBean>) getIntent().getSerializableExtra("question_list");
        testProgress = (TestProgress) getIntent().getSerializableExtra("test_progress");
        if (questionList == null || testProgress == null) {
            throw new IllegalArgumentException("can't get questionList or testProgress ");
        }
        // Without total_amount the header reads "/-1", because the total is taken from the Intent
        // and not from the size of questionList.
        totalAmount = getIntent().getIntExtra("total_amount",-1);

        mTv_total_amount.setText("/"+String.valueOf(totalAmount));
        // This reads the first question, so the list must hold at least one. Its number is shown
        // before any page change occurs.
        mTv_current_amount.setText(questionList.get(0).getTestNumber());
        mTv_exam_name.setText(testProgress.getTitle());

        pager = (ViewPager) findViewById(R.id.testint_pager);
        adapter = new ExplainVeiwPagerAdapter(ExplainQuestionActivity.this, questionList);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
    }

    /**
     * 当新的页面被选中时调用
     */
    @Override
    public void onPageSelected(int position) {
        // currentAmount is 1-based: page 0 gives 1.
        currentAmount = position + 1;
        // Pages come from an adapter over questionList, so this guard only skips a position equal
        // to the list size, which get() would reject.
        if (questionList.size() != position) {
            mTv_current_amount.setText(questionList.get(position).getTestNumber());
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }
}
