/*
 * Runs one practice or exam session over a list of questions in a ViewPager, with a clock that
 * counts up in practice mode (status 1) and down in exam mode (status 2). On create it either
 * loads saved questions and a TestProgress row from the local database by exam_id, or asks the
 * server and fills the same list in the response callback. handleQuestions turns each question's
 * option fields and answer strings into AnswerBean rows for the pager adapter, and onOptionClick
 * writes the user's choices back into the question. Leaving a practice saves progress and
 * finishes. Submitting, ending an exam or running out of time hands the progress and the list to
 * TestResultActivity.
 */
package com.rallador.assistant.app.examination;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.AppContext;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.bean.AnswerBean;
import com.rallador.assistant.app.bean.CategoryThreeBean;
import com.rallador.assistant.app.bean.TestProgress;
import com.rallador.assistant.app.bean.TestQuestionBean;
import com.rallador.assistant.app.bean.User;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.constants.ConstantsString;
import com.rallador.assistant.app.examination.adapter.TestingVeiwPagerAdapter;
import com.rallador.assistant.app.util.DbHelper;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.StringUtils;
import com.rallador.assistant.app.util.ToastUtil;
import com.rallador.assistant.app.util.TokenOutDialog;
import com.rallador.assistant.app.util.UIHelper;
import com.rallador.assistant.app.widget.Anticlockwise;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for page changes, option clicks, item clicks, the submit button
 * and clock completion, so all session state lives in the fields below and is shared by those
 * callbacks.
 */
public class TestingActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        TestingVeiwPagerAdapter.OnOptionClickListener, AdapterView.OnItemClickListener, View.OnClickListener,
        Anticlockwise.OnTimeCompleteListener {

    /**
     * Read from the "exam_info" intent extra. Its id is the category sent to the server, and its
     * exam_id selects the locally saved rows.
     */
    private CategoryThreeBean categoryBean;
    /**
     * Shared by the pager adapter, the callbacks and the save code. On the server path the list is
     * created once and later filled in place with clear and addAll, so the adapter keeps the same
     * instance.
     */
    private List<TestQuestionBean> questionList;
    /**
     * Null until it is loaded from the database or parsed from a successful server reply.
     * jumpToResult does nothing while it is null.
     */
    private TestProgress testProgress;
    private ViewPager pager;
    private TestingVeiwPagerAdapter adapter;
    private TextView mTv_exam_name, mTv_total_amount, mTv_current_amount, tvListBoard;
    /**
     * Message code for the handler below, sent after a single or true/false choice to move to the
     * next page.
     */
    private final int JUMP_TO_NEXT = 111;
    /**
     * currentAmount is the 1-based number of the visible page, which is also the index of the page
     * after it. totalAmount is the question count shown after a slash.
     */
    private int totalAmount = 0, currentAmount = 1;
    /**
     * Index of the last question that has a saved answer, set by handleQuestions. It reopens an
     * unfinished session at that question and stays 0 when there is none.
     */
    private int lastTimeIndex = 0;
    /**
     * Stays -1 until a status is loaded. With -1 the clock is neither paused nor resumed, and back
     * simply finishes.
     */
    private int currentStatus = -1; // 1-练习 2-考试
    private Anticlockwise timer; // 自定义时钟控件

    /**
     * Stays null if the database read fails. In that case the server path does not set user_id on
     * the progress.
     */
    User user = null;

    /**
     * Because currentAmount is position + 1, setting the item to it opens the next page. For
     * example, answering on position 2 sets currentAmount to 3, and this message then moves to
     * position 3.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case JUMP_TO_NEXT:
                pager.setCurrentItem(currentAmount, true);
                break;
            }
        }
    };

    private void bindViews() {
        mTv_exam_name = (TextView) findViewById(R.id.tv_exam_name);
        mTv_total_amount = (TextView) findViewById(R.id.tv_total_amount);
        mTv_current_amount = (TextView) findViewById(R.id.tv_current_amount);
        tvListBoard = (TextView) findViewById(R.id.tv_test_list);
        tvListBoard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtils.d("onClick");
                // Jumps to the page at index questionList.size(), one past the last question,
                // which onPageSelected treats as the extra page. Nothing happens while the list is
                // still empty.
                if (null != questionList && questionList.size() > 0) {
                    pager.setCurrentItem(questionList.size(), true);
                }
            }
        });
        timer = (Anticlockwise) findViewById(R.id.timer);
        // Clock completion arrives in onTimeComplete.
        timer.setOnTimeCompleteListener(this);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Gives translucent status and navigation bars on API 19 and later.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_testing);
        bindViews();

        categoryBean = (CategoryThreeBean) getIntent().getSerializableExtra("exam_info");
        if (categoryBean == null) {
            // Creation stops here without the extra, because both loading paths need the category.
            throw new IllegalArgumentException("CategoryThreeBean should not be null");
        }

        try {
            // If the read fails the exception is only printed and user stays null.
            user = DbHelper.getUserInfo(mAppContext.mDbUtils);
        } catch (DbException e1) {
            e1.printStackTrace();
        }

        int exam_id = categoryBean.getExam_id();

        // exam_id==0 服务端获取
        if (exam_id == 0) {

            // The request completes later and its callback clears and fills questionList. The
            // empty list created on the next line is therefore the one the callback fills and the
            // one the adapter is built over.
            getTestList(categoryBean.getId());
            questionList = new ArrayList<TestQuestionBean>();

        } else {

            // 有exam_id的情况下 用exam_id 查询数据库获得 试题 和 答题记录
            // 如果有exam_id 但是没有试题和 答题记录，需要从服务器重新获取试题。
            try {
                // Loads the questions and progress rows that share this exam_id.
                questionList = AppContext.getAppContext().mDbUtils
                        .findAll(Selector.from(TestQuestionBean.class).where("exam_id", "=", exam_id));
                List<TestProgress> list = AppContext.getAppContext().mDbUtils
                        .findAll(Selector.from(TestProgress.class).where("exam_id", "=", exam_id));
                // If either query comes back empty, the session is fetched again exactly as when
                // there is no exam_id.
                if (null == questionList || questionList.size() == 0 || null == list || list.size() == 0) {
                    getTestList(categoryBean.getId());
                    questionList = new ArrayList<TestQuestionBean>();
                } else {
                    // Only the first progress row is used.
                    testProgress = list.get(0);
                    // This must run before the counters below, because it assigns test numbers and
                    // sets lastTimeIndex.
                    handleQuestions();
                    currentStatus = testProgress.getStatus();
                    totalAmount = questionList.size();
                    mTv_total_amount.setText("/" + String.valueOf(totalAmount));
                    mTv_current_amount.setText(questionList.get(0).getTestNumber());
                    mTv_exam_name.setText(testProgress.getTitle());

                    if (currentStatus == 1) {// 练习
                        timer.setCountDown(false);
                        // A finished practice restarts its clock at 0. An unfinished one continues
                        // from the saved answer_time, so 125 saved resumes counting at 125.
                        timer.initTime(testProgress.getIs_finish() == 1 ? 0 : testProgress.getAnswer_time());
                    } else if (currentStatus == 2) {// 考试

                        timer.setCountDown(true);
                        // An exam counts down from its full time.
                        timer.initTime(testProgress.getTime());
                    }
                }

            } catch (DbException e) {
                e.printStackTrace();
            }

        }

        pager = (ViewPager) findViewById(R.id.testint_pager);
        // On the database path the status is known here. On the server path it is still -1 and the
        // callback updates the adapter.
        adapter = new TestingVeiwPagerAdapter(this, questionList);
        adapter.setStatus(currentStatus);
        adapter.setOptionClickListener(this);
        pager.setAdapter(adapter);
        pager.canScrollHorizontally(1);
        pager.setOnPageChangeListener(this);

        if (null != testProgress) {
            // Only an unfinished session reopens at lastTimeIndex. A finished one had its answers
            // cleared by handleQuestions and stays on the first page.
            if (testProgress.getIs_finish() == 0) {
                // 切换到最后一次答题的页面
                pager.setCurrentItem(lastTimeIndex, true);
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.d("onPause");
        // The clock is only touched once a status is known.
        if (currentStatus == 1 || currentStatus == 2) {
            timer.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d("onResume");
        if (currentStatus == 1 || currentStatus == 2) {
            timer.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed on every path. Practice asks whether to save and leave, exam
        // asks whether to end, and any other status finishes.
        boolean isUsed = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (currentStatus == 1) {
                initCancelExersiceDialog();
            } else if (currentStatus == 2) {
                initCancelTestingDialog();
            } else {
                finish();
            }
        } else {
            isUsed = super.onKeyDown(keyCode, event);
        }
        return isUsed;
    }

    @Override
    public void back(View v) {
        // Routes the on-screen back control the same way as the back key.
        if (currentStatus == 1) {// 练习
            initCancelExersiceDialog();
        } else if (currentStatus == 2) {// 考试
            initCancelTestingDialog();
        } else {
            finish();
        }

    }

    @Override
    public void onPageSelected(int position) {
        // Converts to a 1-based page number. For example, position 4 gives currentAmount 5 and
        // shows that question's number.
        currentAmount = position + 1;
        // The page at the list size is the extra page: the counters are hidden there and the list
        // board is disabled, because it would only jump to the same page.
        if (position == questionList.size()) {
            mTv_total_amount.setVisibility(View.INVISIBLE);
            mTv_current_amount.setVisibility(View.INVISIBLE);
        } else {
            mTv_total_amount.setVisibility(View.VISIBLE);
            mTv_current_amount.setVisibility(View.VISIBLE);
        }
        if (questionList != null && questionList.size() == position) {

            LogUtils.d("Enabled(false)");
            tvListBoard.setEnabled(false);

        } else {

            LogUtils.d("Enabled(false)");
            tvListBoard.setEnabled(true);

            mTv_current_amount.setText(questionList.get(position).getTestNumber());
        }
    }

    /**
     * 从服务器获取该专栏的题目列表 和 练习信息
     */
    private void getTestList(int categoryId) {
        // The progress dialog is stopped in both onFailure and onSuccess.
        ProgressBarDialog.start(getActivity());
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("user_id", String.valueOf(AppConfig.getUserIdFromSharedPreferences(getActivity())));
        params.addQueryStringParameter("id", String.valueOf(categoryId));
        // POSTs the stored user id and the category id as query parameters.
        mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST, ConstantsNetwork.getURL("api/exam/index"), params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        ProgressBarDialog.stop();
                        // After a failure the list stays empty and the status stays -1.
                        UIHelper.toastMessage(getActivity(), "服务器忙,数据获取失败无法获取数据！");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        ProgressBarDialog.stop();
                        // Clearing first stops a repeated reply from doubling the questions.
                        questionList.clear();
                        try {
                            JSONObject jsonObj = new JSONObject(info.result);
                            // "1000" is the success code. The token-out and disabled-user codes
                            // open a dialog with the server's message. Any other code leaves the
                            // list empty.
                            if (jsonObj.getString("stacode").equals("1000")) {

                                // The "data" array becomes the questions. The whole reply object
                                // becomes the TestProgress, so its fields are read from the top
                                // level of the reply.
                                List<TestQuestionBean> retList = gson.fromJson(jsonObj.getJSONArray("data").toString(),
                                        new TypeToken<List<TestQuestionBean>>() {
                                        }.getType());
                                testProgress = gson.fromJson(jsonObj.toString(), TestProgress.class);
                                // An empty data array leaves the screen empty with status -1.
                                if (retList != null && retList.size() > 0) {
                                    questionList.addAll(retList);
                                    // handleQuestions reads testProgress, so the progress has to
                                    // be parsed before this call.
                                    handleQuestions();
                                    currentStatus = testProgress.getStatus();
                                    // The adapter is refreshed only after the answer rows and the
                                    // status are set.
                                    adapter.setStatus(currentStatus);
                                    adapter.notifyDataSetChanged();

                                    // Links the record to the category and, when known, to the
                                    // user before it is saved.
                                    testProgress.setCategory_id(categoryBean.getId());
                                    if (null != user)
                                        testProgress.setUser_id(user.getId());
                                    if (currentStatus == 1) {// 练习
                                        timer.setCountDown(false);
                                        timer.initTime(testProgress.getAnswer_time());
                                        // On this path the clock is started here. The database
                                        // path only initialises it.
                                        timer.start();
                                    } else if (currentStatus == 2) {// 考试
                                        timer.setCountDown(true);
                                        timer.initTime(testProgress.getTime());
                                        timer.start();
                                    }

                                    // Calling run() directly executes the save on the current
                                    // thread before the labels update. The questions carry the
                                    // exam_id set by handleQuestions, so the database path can
                                    // find them next time.
                                    new Runnable() {

                                        @Override
                                        public void run() {
                                            try {
                                                AppContext.getAppContext().mDbUtils.saveOrUpdate(testProgress);
                                                AppContext.getAppContext().mDbUtils.saveOrUpdateAll(questionList);
                                            } catch (DbException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }.run();

                                    totalAmount = questionList.size();
                                    mTv_total_amount.setText("/" + String.valueOf(totalAmount));
                                    mTv_current_amount.setText(questionList.get(0).getTestNumber());
                                    mTv_exam_name.setText(testProgress.getTitle());
                                }
                            } else if (jsonObj.getString("stacode").equals(ConstantsString.TOKEN_OUT)) {
                                TokenOutDialog.showDialog(context, jsonObj.getString("message"));
                            } else if (jsonObj.getString("stacode").equals(ConstantsString.USER_DISABLE)) {
                                TokenOutDialog.showDialog(context, jsonObj.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showToast(context, "服务器获取数据异常");
                            // A reply that is not valid JSON shows a message and ends the
                            // activity.
                            finish();
                        }
                    }
                });
    }

    /**
     * 处理题目选项，填充到选项列表
     */
    private void handleQuestions() {

        // Needs testProgress and questionList to be non-null. Every call rebuilds each question's
        // option rows from its raw fields.
        for (int i = 0; i < questionList.size(); i++) {
            TestQuestionBean question = questionList.get(i);
            question.setExam_id(testProgress.getExam_id());
            // A fresh list means a second call replaces the rows rather than adding to them.
            question.setAnswerBean(new ArrayList<AnswerBean>());
            String answers = question.getAnswer();
            String userAnswers = question.getUser_answer();

            // 保存最后一次答题的index

            if (testProgress.getIs_finish() == 1) {
                // For a finished session the saved answers are cleared so the session starts
                // blank, and lastTimeIndex is not updated.
                question.setUser_answer("");
                userAnswers = "";
            } else if (!StringUtils.isEmpty(userAnswers)) {
                lastTimeIndex = i;
            }
            // The test number is the 1-based list position.
            question.setTestNumber(String.valueOf(i + 1));
            // Options A to G become rows with ids 1 to 7, and an option with empty text is
            // skipped. The row index can therefore differ from the id: with C empty, D is at index
            // 2 with id 4. A row is correct when the answer string contains its id digit, and
            // selected when the user answer does. For example, answer "1,3" marks A and C correct,
            // and user answer "3" selects C. The answer must be non-null whenever an option
            // exists.
            if (!StringUtils.isEmpty(question.getA())) {
                AnswerBean bean = new AnswerBean();
                bean.setId(1);
                bean.setTitle(question.getA());
                bean.setType(question.getThetype());
                bean.setLabel("A");
                if (answers.contains("1")) {
                    bean.setCorrect(true);
                }
                if (!StringUtils.isEmpty(userAnswers) && userAnswers.contains("1")) {
                    bean.setSelected(true);
                }

                question.getAnswerBean().add(bean);
            }

            if (!StringUtils.isEmpty(question.getB())) {
                AnswerBean bean = new AnswerBean();
                bean.setId(2);
                bean.setTitle(question.getB());
                bean.setType(question.getThetype());
                bean.setLabel("B");
                if (answers.contains("2")) {
                    bean.setCorrect(true);
                }
                if (!StringUtils.isEmpty(userAnswers) && userAnswers.contains("2")) {
                    bean.setSelected(true);
                }

                question.getAnswerBean().add(bean);
            }
            if (!StringUtils.isEmpty(question.getC())) {
                AnswerBean bean = new AnswerBean();
                bean.setId(3);
                bean.setTitle(question.getC());
                bean.setType(question.getThetype());
                bean.setLabel("C");
                if (answers.contains("3")) {
                    bean.setCorrect(true);
                }
                if (!StringUtils.isEmpty(userAnswers) && userAnswers.contains("3")) {
                    bean.setSelected(true);
                }

                question.getAnswerBean().add(bean);
            }
            if (!StringUtils.isEmpty(question.getD())) {
                AnswerBean bean = new AnswerBean();
                bean.setId(4);
                bean.setTitle(question.getD());
                bean.setType(question.getThetype());
                bean.setLabel("D");
                if (answers.contains("4")) {
                    bean.setCorrect(true);
                }
                if (!StringUtils.isEmpty(userAnswers) && userAnswers.contains("4")) {
                    bean.setSelected(true);
                }

                question.getAnswerBean().add(bean);
            }
            if (!StringUtils.isEmpty(question.getE())) {
                AnswerBean bean = new AnswerBean();
                bean.setId(5);
                bean.setTitle(question.getE());
                bean.setType(question.getThetype());
                bean.setLabel("E");
                if (answers.contains("5")) {
                    bean.setCorrect(true);
                }
                if (!StringUtils.isEmpty(userAnswers) && userAnswers.contains("5")) {
                    bean.setSelected(true);
                }

                question.getAnswerBean().add(bean);
            }
            if (!StringUtils.isEmpty(question.getF())) {
                AnswerBean bean = new AnswerBean();
                bean.setId(6);
                bean.setTitle(question.getF());
                bean.setType(question.getThetype());
                bean.setLabel("F");
                if (answers.contains("6")) {
                    bean.setCorrect(true);
                }
                if (!StringUtils.isEmpty(userAnswers) && userAnswers.contains("6")) {
                    bean.setSelected(true);
                }

                question.getAnswerBean().add(bean);
            }
            if (!StringUtils.isEmpty(question.getG())) {
                AnswerBean bean = new AnswerBean();
                bean.setId(7);
                bean.setTitle(question.getG());
                bean.setType(question.getThetype());
                bean.setLabel("G");
                if (answers.contains("7")) {
                    bean.setCorrect(true);
                }
                if (!StringUtils.isEmpty(userAnswers) && userAnswers.contains("7")) {
                    bean.setSelected(true);
                }

                question.getAnswerBean().add(bean);
            }

        }
    }

    @Override
    public void onOptionClick(int questionPosition, int optionPosition) {
        // The type is read from the clicked row. Every row of a question gets the question's
        // thetype, so any row gives the same type.
        switch (questionList.get(questionPosition).getAnswerBean().get(optionPosition).getType()) {
        case 1:// 单选
            // Tapping an already selected single choice changes nothing and does not advance.
            if (questionList.get(questionPosition).getAnswerBean().get(optionPosition).isSelected()) {
                LogUtils.d("已经选中");
            } else {
                LogUtils.d("未选中");
                for (AnswerBean bean : questionList.get(questionPosition).getAnswerBean()) {
                    bean.setSelected(false);
                }

                questionList.get(questionPosition).getAnswerBean().get(optionPosition).setSelected(true);
                // The stored answer is the row id, not its index, matching what handleQuestions
                // reads back.
                questionList.get(questionPosition)
                        .setUser_answer(String.valueOf(questionList.get(questionPosition).getAnswerBean().get(optionPosition).getId()));
                // After a 100 ms delay the handler advances to the next page.
                handler.sendEmptyMessageDelayed(JUMP_TO_NEXT, 100);
            }

            break;
        case 2:// 多选
            // Multiple choice toggles the tapped row and rebuilds the answer from all selected
            // rows in list order. For example, A and C selected gives "1,3", and nothing selected
            // gives an empty answer. It does not advance to the next page.
            boolean isSelected = questionList.get(questionPosition).getAnswerBean().get(optionPosition).isSelected();
            questionList.get(questionPosition).getAnswerBean().get(optionPosition).setSelected(!isSelected);

            String user_answer = "";
            for (AnswerBean answer : questionList.get(questionPosition).getAnswerBean()) {
                if (answer.isSelected()) {
                    user_answer += String.valueOf(answer.getId()) + ",";
                }
            }
            // Removes the trailing comma left by the loop, so "1,3," becomes "1,3".
            if (user_answer.endsWith(",")) {
                user_answer = user_answer.substring(0, user_answer.lastIndexOf(","));
            }

            questionList.get(questionPosition).setUser_answer(user_answer);
            break;
        case 3:// 判断
            // True/false behaves like single choice: a new choice replaces the old one and
            // advances, and re-tapping does nothing.
            if (!questionList.get(questionPosition).getAnswerBean().get(optionPosition).isSelected()) {
                for (AnswerBean bean : questionList.get(questionPosition).getAnswerBean()) {
                    bean.setSelected(false);
                }

                questionList.get(questionPosition).getAnswerBean().get(optionPosition).setSelected(true);
                questionList.get(questionPosition)
                        .setUser_answer(String.valueOf(questionList.get(questionPosition).getAnswerBean().get(optionPosition).getId()));
                // 跳转到下一题
                handler.sendEmptyMessageDelayed(JUMP_TO_NEXT, 100);
            }
            break;
        }

        // The page's own option adapter may be null, so it is refreshed only when present.
        // analyzeAdapter is refreshed on every click.
        if (adapter.getAdapter(questionPosition) != null) {
            adapter.getAdapter(questionPosition).notifyDataSetChanged();
        }
        adapter.analyzeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked item position is used directly as the pager page index.
        pager.setCurrentItem(position, true);
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_submit:// 提交试卷
            // If every question has an answer, it goes straight to the result. Otherwise a dialog
            // asks for confirmation first.
            if (isComplete()) {
                jumpToResult();
            } else {
                initResultDialog();
            }
            break;
        }
    }

    private void jumpToResult() {
        if (null == testProgress) {
            // Before the progress is loaded, submitting or timing out does nothing.
            return;
        }
        // 更新答题进度
        if (currentStatus == 1) {
            // In practice the time spent is the count-up value. In an exam it is the full time
            // minus what is left, so 3600 with 600 left records 3000.
            testProgress.setAnswer_time((int) timer.getTime());
        } else if (currentStatus == 2) {
            testProgress.setAnswer_time(testProgress.getTime() - (int) timer.getTime());
        }
        testProgress.setIs_uploaded(0);
        // Marks the record as not uploaded and finished. If a finished record is loaded from the
        // database later, handleQuestions clears its answers.
        testProgress.setIs_finish(1);
        // 进入解析页面
        Intent intent = new Intent(this, TestResultActivity.class);
        intent.putExtra("test_progress", testProgress);
        // The cast needs the runtime list to be Serializable. The lists created in this class are
        // ArrayList.
        intent.putExtra("question_list", (Serializable) questionList);
        startActivity(intent);
        // Finishing removes this screen, so back from the result does not return to the questions.
        finish();
    }

    /**
     * 判断是否做完
     */
    private boolean isComplete() {

        // An empty list counts as complete.
        for (TestQuestionBean question : questionList) {
            if (StringUtils.isEmpty(question.getUser_answer())) {
                return false;
            }
        }
        return true;
    }

    private void initResultDialog() {

        final AlertDialog mExaminationDialog = new AlertDialog.Builder(this).create();
        // show() runs first so the dialog window exists before its content is replaced with the
        // custom layout.
        mExaminationDialog.show();
        mExaminationDialog.getWindow().setContentView(R.layout.activity_examination_customize_dialog); // 自定义布局

        TextView tv_message = (TextView) mExaminationDialog.getWindow().findViewById(R.id.tv_examination_dialog_title);

        tv_message.setText("您还有题目未做完,确定交卷吗?");
        Button btn_cancel = (Button) mExaminationDialog.getWindow().findViewById(R.id.btn_examination_dialog_cancel);
        btn_cancel.setText("取消");
        Button btn_ok = (Button) mExaminationDialog.getWindow().findViewById(R.id.btn_examination_dialog_ok);
        btn_ok.setText("确定");

        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mExaminationDialog.dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mExaminationDialog.dismiss();
                jumpToResult();
            }
        });
        // Tapping outside dismisses the dialog without submitting.
        mExaminationDialog.setCanceledOnTouchOutside(true);
    }

    private void initCancelExersiceDialog() {

        final AlertDialog mExaminationDialog = new AlertDialog.Builder(this).create();
        mExaminationDialog.show();
        mExaminationDialog.getWindow().setContentView(R.layout.activity_examination_customize_dialog); // 自定义布局

        TextView tv_message = (TextView) mExaminationDialog.getWindow().findViewById(R.id.tv_examination_dialog_title);

        tv_message.setText("确定取消练习?");
        Button btn_cancel = (Button) mExaminationDialog.getWindow().findViewById(R.id.btn_examination_dialog_cancel);
        btn_cancel.setText("取消");
        Button btn_ok = (Button) mExaminationDialog.getWindow().findViewById(R.id.btn_examination_dialog_ok);
        btn_ok.setText("确定");

        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mExaminationDialog.dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mExaminationDialog.dismiss();
                // 保存数据并退出
                int answerAmount = 0;
                // Counts the questions with a non-empty answer for ansnum.
                for (TestQuestionBean question : questionList) {
                    if (!StringUtils.isEmpty(question.getUser_answer())) {
                        answerAmount++;
                    }
                }
                testProgress.setAnsnum(answerAmount);
                // Leaving is_finish at 0 means the next load restores the answers and reopens at
                // lastTimeIndex. The saved clock value lets the practice clock continue from
                // there.
                testProgress.setIs_finish(0);
                testProgress.setAnswer_time((int) timer.getTime());

                // The save runs on the current thread and completes before finish.
                new Runnable() {

                    @Override
                    public void run() {
                        try {
                            AppContext.getAppContext().mDbUtils.saveOrUpdate(testProgress);

                            AppContext.getAppContext().mDbUtils.saveOrUpdateAll(questionList);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }.run();
                finish();
            }
        });
        mExaminationDialog.setCanceledOnTouchOutside(true);
    }

    private void initCancelTestingDialog() {

        final AlertDialog mExaminationDialog = new AlertDialog.Builder(this).create();
        mExaminationDialog.show();
        mExaminationDialog.getWindow().setContentView(R.layout.activity_examination_customize_dialog); // 自定义布局

        TextView tv_message = (TextView) mExaminationDialog.getWindow().findViewById(R.id.tv_examination_dialog_title);

        tv_message.setText("确定结束考试?");
        Button btn_cancel = (Button) mExaminationDialog.getWindow().findViewById(R.id.btn_examination_dialog_cancel);
        btn_cancel.setText("取消");
        Button btn_ok = (Button) mExaminationDialog.getWindow().findViewById(R.id.btn_examination_dialog_ok);
        btn_ok.setText("确定");

        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mExaminationDialog.dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mExaminationDialog.dismiss();
                // Ending an exam goes to the result the same way a submit does, even with
                // unanswered questions.
                jumpToResult();
            }
        });
        mExaminationDialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public void onTimeComplete() {
        // Built on the BaseActivity context. Confirming submits whatever answers exist at that
        // moment.
        new AlertDialog.Builder(context).setMessage("答题时间结束，请提交试卷").setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                jumpToResult();

            }
        }).show();
    }
}
