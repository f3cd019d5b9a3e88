/*
 * Shows the signed-in user's past practice exams in a list and, on a tap, opens the result screen
 * for the chosen exam. onCreate fills the list by posting to api/achieve/history and parsing the
 * data array with gson into the same list the adapter holds. A tap first looks up that exam's
 * questions and TestProgress in the local database. Only when these are missing does it post to
 * api/achieve/exam_history and save the reply locally. Both paths run handleQuestions to build
 * each question's option beans, then send a message to the handler, which starts
 * TestResultActivity with the shared questionList and testProgress fields.
 */
package com.rallador.assistant.app.examination;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.common.reflect.TypeToken;
import com.google.gson.JsonSyntaxException;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.AppContext;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.bean.AnswerBean;
import com.rallador.assistant.app.bean.TestProgress;
import com.rallador.assistant.app.bean.TestQuestionBean;
import com.rallador.assistant.app.bean.User;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.constants.ConstantsString;
import com.rallador.assistant.app.examination.adapter.ExaminationPracticeHistoryAdapter;
import com.rallador.assistant.app.examination.bean.ExaminationPracticeHistoryBean;
import com.rallador.assistant.app.util.DbHelper;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.StringUtils;
import com.rallador.assistant.app.util.ToastUtil;
import com.rallador.assistant.app.util.TokenOutDialog;
import com.rallador.assistant.app.util.UIHelper;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模拟考试 -- 练习历史
 */
public class ExaminationPracticeHistoryActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private ExaminationPracticeHistoryAdapter madpter;
    /**
     * initData replaces this list before the adapter is built. After that it is only cleared and
     * refilled, never reassigned, so the adapter and the click handler keep reading the same list.
     */
    private ArrayList<ExaminationPracticeHistoryBean> mexprhibean = new ArrayList<ExaminationPracticeHistoryBean>();
    /**
     * Loaded from the local database in onCreate. It stays null if that read throws, and
     * getHistoryTestList then sends no user_id.
     */
    User user = null;
    /**
     * Shared by the click handler, the exam_history callback and the handler: both result paths
     * set questionList and testProgress before sending the message that reads them.
     */
    private List<TestQuestionBean> questionList;
    private TestProgress testProgress;

    /**
     * The message contents are ignored, so any message, such as the 111 sent here, opens
     * TestResultActivity with the current questionList and testProgress. questionList is cast to
     * Serializable, so the stored List must be serializable or the cast throws ClassCastException.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent i = new Intent(context, TestResultActivity.class);
            i.putExtra("test_progress", testProgress);
            i.putExtra("question_list", (Serializable) questionList);
            startActivity(i);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_examination_practice_history);

        // initView must run first, because initData attaches the adapter to the listView that
        // initView looks up.
        initView();
        initData();
        // The history request takes the user id from shared preferences, so it does not depend on
        // the database user read just below.
        getExaminationPracticeHistoryList();
        try {
            user = DbHelper.getUserInfo(mAppContext.mDbUtils);
        } catch (DbException e1) {
            e1.printStackTrace();
        }
    }

    private void initView() {
        setHeadViewTitle("练习历史");
        hideRightBtn();
        listView = (ListView) findViewById(R.id.lv_examination_practice_history);
        listView.setOnItemClickListener(this);
    }

    private void initData() {
        this.mexprhibean = new ArrayList<ExaminationPracticeHistoryBean>();
        madpter = new ExaminationPracticeHistoryAdapter(this, mexprhibean);
        listView.setAdapter(madpter);
    }

    /**
     * 加载历史记录
     */
    private void getExaminationPracticeHistoryList() {
        // The progress dialog is stopped in both callbacks, so it closes whether the request fails
        // or returns.
        ProgressBarDialog.start(getActivity());

        RequestParams params=new RequestParams();
        params.addQueryStringParameter("user_id", String.valueOf(AppConfig.getUserIdFromSharedPreferences(getActivity())));
        params.addQueryStringParameter("login_token", AppConfig.getToken(context));
        mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST, ConstantsNetwork.getURL("api/achieve/history"), params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String message) {
                ProgressBarDialog.stop();
                UIHelper.toastMessage(getActivity(), "服务器忙,数据获取失败无法获取数据！");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ProgressBarDialog.stop();
                try {
                    JSONObject jsonObj = new JSONObject(responseInfo.result);
                    // Only stacode 1000 fills the list. The token-out and disabled-user codes show
                    // the server message in TokenOutDialog, and any other code is silently
                    // ignored. A reply without stacode throws JSONException and shows the failure
                    // toast.
                    if(jsonObj.getString("stacode").equals("1000")){
                        handleJson(jsonObj);
                    }else if(jsonObj.getString("stacode").equals(ConstantsString.TOKEN_OUT)){
                        TokenOutDialog.showDialog(context, jsonObj.getString("message"));
                    }else if(jsonObj.getString("stacode").equals(ConstantsString.USER_DISABLE)){
                        TokenOutDialog.showDialog(context, jsonObj.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(context, "获取数据失败");
                }
            }
        });
    }

    public void handleJson(JSONObject jsonObj) {

        // The list is replaced rather than added to. A missing data key or malformed JSON is only
        // logged: the list then stays empty, the "暂无数据" toast shows, and notifyDataSetChanged
        // still runs, so the list redraws empty.
        mexprhibean.clear();
        List<ExaminationPracticeHistoryBean> mexprhibeanList = null;
        try {
            mexprhibeanList = (List<ExaminationPracticeHistoryBean>) gson.fromJson(jsonObj.getJSONArray("data").toString(), new TypeToken<List<ExaminationPracticeHistoryBean>>() {
            }.getType());
        } catch (JsonSyntaxException e1) {
            e1.printStackTrace();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        if(mexprhibeanList !=null   &&mexprhibeanList.size()>0){
            mexprhibean.addAll(mexprhibeanList);
        }else{
            ToastUtil.showToast(context, "暂无数据");
        }

        madpter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position indexes mexprhibean directly, which matches the adapter's rows because both use
        // one list.
        ExaminationPracticeHistoryBean mExaminationPracticeHistoryBean = mexprhibean.get(position);
        final int exam_id = mExaminationPracticeHistoryBean.getExam_id();
        // run() is called directly, so the database lookup runs on the calling thread before
        // onItemClick returns.
        new Runnable() {//先试用本地的数据显示考试结果界面，如果没有本地的原始数据就远程请求

            public void run() {
                try {
                    questionList = AppContext.getAppContext().mDbUtils.findAll(Selector
                            .from(TestQuestionBean.class)
                            .where("exam_id", "=", exam_id));
                    List<TestProgress> list = AppContext.getAppContext().mDbUtils.findAll(Selector.from(TestProgress.class).where("exam_id", "=", exam_id));
                    // Falls back to the server when the question query yields null or no
                    // TestProgress row exists. An empty question list with a saved progress row
                    // still counts as local data.
                    if (questionList == null || list== null || list.size()==0) {

                        getHistoryTestList(exam_id);
                        // This is assigned right after the request is sent. The success callback
                        // clears and refills this list, so it must be non-null by the time that
                        // callback runs.
                        questionList = new ArrayList<TestQuestionBean>();
                        return;
                    }
                    // If several progress rows share this exam_id, the first one returned is used.
                    testProgress = list.get(0);
                    // handleQuestions copies exam_id from testProgress, so testProgress must be
                    // set before it is called.
                    handleQuestions();
                    handler.sendEmptyMessage(111);
                } catch (DbException e) {
                    e.printStackTrace();
                }

            }
        }.run();
    }

    private void getHistoryTestList(int exam_id) {
        ProgressBarDialog.start(getActivity());
        RequestParams post = new RequestParams();
        // Without a user from the database, the request is sent without user_id.
        if (user != null) {
            post.addQueryStringParameter("user_id", String.valueOf(user.getId()));
        }
        post.addQueryStringParameter("exam_id", String.valueOf(exam_id));
        post.addQueryStringParameter("login_token", AppConfig.getToken(context));
        mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST, ConstantsNetwork.getURL("api/achieve/exam_history"), post, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String message) {
                ProgressBarDialog.stop();
                UIHelper.toastMessage(getActivity(), "服务器忙,数据获取失败无法获取数据！");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ProgressBarDialog.stop();
                // The list is cleared before parsing, so a rejected or unparsable reply leaves it
                // empty rather than holding questions from an earlier tap.
                questionList.clear();
                try {
                    JSONObject jsonObj = new JSONObject(responseInfo.result);
                    if (jsonObj.getString("stacode").equals("1000")) {
                        List<TestQuestionBean> retList = (List<TestQuestionBean>) gson.fromJson(jsonObj
                                        .getJSONObject("data").getJSONArray("exam_log").toString(),
                                new TypeToken<List<TestQuestionBean>>() {
                                }.getType());

                        // The answer field is itself a JSON string parsed into TestProgress.
                        // optString returns an empty string when the field is absent, gson then
                        // yields null, and the check below rejects it.
                        testProgress = gson.fromJson(jsonObj.getJSONObject("data").optString("answer"), TestProgress.class);
                        if (retList != null && retList.size()>0 && testProgress != null) {
                            questionList.addAll(retList);
                            handleQuestions();
                            // The saved progress row carries is_uploaded 1.
                            testProgress.setIs_uploaded(1);
                            new Runnable() {
                                public void run() {
                                    try {
                                        // Both saves make the next tap on this exam take the local
                                        // path. The result screen opens only if both saves
                                        // succeed, because a DbException skips the message.
                                        AppContext.getAppContext().mDbUtils.saveOrUpdate(testProgress);
                                        AppContext.getAppContext().mDbUtils.saveOrUpdateAll(questionList);
                                        handler.sendEmptyMessage(111);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.run();

                        } else {
                            ToastUtil.showToast(context, "获取数据失败");
                        }
                    } else if (jsonObj.getString("stacode").equals(ConstantsString.TOKEN_OUT)) {
                        TokenOutDialog.showDialog(context, jsonObj.getString("message"));
                    } else if (jsonObj.getString("stacode").equals(ConstantsString.USER_DISABLE)) {
                        TokenOutDialog.showDialog(context, jsonObj.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(context, "获取数据失败");
                }
            }
        });
    }

    /**
     * 处理获取的题和答案信息
     */
    private void handleQuestions() {
        // For each question, sets exam_id from testProgress, numbers the question from 1 in list
        // order and rebuilds its options from the non-empty letter fields A to G. Option ids 1 to
        // 7 follow the letter, not the position, so a question without C still gives D the id 4.
        // Whether an option is correct or selected depends on whether answer or user_answer
        // contains its digit: answer "13" with user_answer "3" marks A and C correct and only C
        // selected.
        for (int i = 0; i < questionList.size(); i++) {
            TestQuestionBean question = questionList.get(i);
            question.setExam_id(testProgress.getExam_id());
            // A fresh option list is built each time, so running this again on the same questions
            // does not duplicate options.
            question.setAnswerBean(new ArrayList<AnswerBean>());
            String answers = question.getAnswer();
            question.setTestNumber(String.valueOf(i + 1));
            String userAnswers = question.getUser_answer();
            // answer must be non-null whenever any option has text, because contains is called on
            // it. A blank user_answer leaves every option unselected.
            if (!StringUtils.isEmpty(question.getA())) {
                AnswerBean beanA = new AnswerBean();
                beanA.setId(1);
                beanA.setTitle(question.getA());
                beanA.setType(question.getThetype());
                beanA.setLabel("A");
                if (answers.contains("1")) {
                    beanA.setCorrect(true);
                }
                if (!StringUtils.isEmpty(userAnswers) && userAnswers.contains("1")) {
                    beanA.setSelected(true);
                }
                question.getAnswerBean().add(beanA);
            }
            if (!StringUtils.isEmpty(question.getB())) {
                AnswerBean beanB = new AnswerBean();
                beanB.setId(2);
                beanB.setTitle(question.getB());
                beanB.setType(question.getThetype());
                beanB.setLabel("B");
                if (answers.contains("2")) {
                    beanB.setCorrect(true);
                }
                if (!StringUtils.isEmpty(userAnswers) && userAnswers.contains("2")) {
                    beanB.setSelected(true);
                }
                question.getAnswerBean().add(beanB);
            }
            if (!StringUtils.isEmpty(question.getC())) {
                AnswerBean beanC = new AnswerBean();
                beanC.setId(3);
                beanC.setTitle(question.getC());
                beanC.setType(question.getThetype());
                beanC.setLabel("C");
                if (answers.contains("3")) {
                    beanC.setCorrect(true);
                }
                if (!StringUtils.isEmpty(userAnswers) && userAnswers.contains("3")) {
                    beanC.setSelected(true);
                }
                question.getAnswerBean().add(beanC);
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
}
