/*
 * Grades a finished test passed in through the intent and shows its result: each question is
 * checked against its answer, sorted by type into answer-card grids, and summed into score,
 * correct count, rate and a star rating. onCreate drives the flow: it reads the extras, lets
 * calculateScore fill the lists and update testProgress, builds the grids and labels, and uploads
 * only when testProgress is not yet marked uploaded. The upload sends the progress plus
 * per-question results as JSON, then stores both locally with the upload flag set by outcome, and
 * on success opens a dialog for each achievement the server returns. The explain buttons pass all
 * questions or only the wrong ones to ExplainQuestionActivity, and isFinished, set in onDestroy,
 * keeps late network callbacks from opening dialogs.
 */
package com.rallador.assistant.app.examination;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.AppContext;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.bean.TestProgress;
import com.rallador.assistant.app.bean.TestQuestionBean;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.constants.ConstantsString;
import com.rallador.assistant.app.examination.adapter.ExaminationSeeResultAdapter;
import com.rallador.assistant.app.examination.bean.ExaminationAchievementBean;
import com.rallador.assistant.app.personal.PersonalAchievementActivity;
import com.rallador.assistant.app.util.TokenOutDialog;
import com.rallador.assistant.app.widget.Anticlockwise;
import com.rallador.assistant.app.widget.MyCurveRatingBar;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the activity to show test's achievements.
 * 
 */
public class TestResultActivity extends BaseActivity {

    /** whether the activity is finished */
    private boolean isFinished = false;
    /** questionList passed in by the starting activity */
    private List<TestQuestionBean> questionList;
    /** testProgress passed in by the starting activity */
    private TestProgress testProgress;
    /** singleAdapter be used to show detail */
    private ExaminationSeeResultAdapter singleAdapter;
    /** multiAdapter be used to show detail */
    private ExaminationSeeResultAdapter multiAdapter;
    /** judgeAdapter be used to show detail */
    private ExaminationSeeResultAdapter judgeAdapter;

    /**
     * Summary labels filled in onCreate from the values that calculateScore writes into
     * testProgress and the counters below.
     */
    private TextView mTv_exam_score;
    private TextView mTv_statistics;
    private TextView mTv_singleTitle;

    /**
     * Each question type has a container layout and a grid inside it; the container is hidden when
     * that type has no questions, or in the combined answer-card mode.
     */
    private LinearLayout mLayout_single_choice;
    private GridView mGv_single_choice;
    private LinearLayout mLayout_multi_choice;
    private GridView mGv_multi_choice;
    private LinearLayout mLayout_judge_choice;
    private GridView mGv_judge_choice;

    /**
     * Counters filled by calculateScore; totalAmount is set in onCreate from questionList before
     * that call, and both the rate and the star value divide by it.
     */
    private int totalAmount;
    private int totalScore;
    private int correctAmount;
    private int score;

    /** used to auto set star's degree */
    Handler handler = new Handler() {
        // Reacts to any message regardless of its what code; onResume posts the one that triggers
        // it.
        @Override
        public void handleMessage(Message msg) {
            // Converts the correct ratio to a five-star scale, e.g. 8 of 10 correct gives 8 / 10 *
            // 5 = 4.0 stars; the float cast avoids integer division, which would yield 0 for any
            // score below full marks.
            ratingBar.drawStar((float) correctAmount / totalAmount * 5);
            ratingBar.invalidate();
        }
    };

    /**
     * Assigned in bindViews and released in onDestroy through its onDestory call.
     */
    private MyCurveRatingBar ratingBar;
    /** shows answer_time */
    private Anticlockwise tvUseTime;

    /** answer count achievement */
    private ExaminationAchievementBean countAchieve;
    /** score achievement */
    private ExaminationAchievementBean scoreAchieve;
    /** certificate achievement */
    private ExaminationAchievementBean certificateAchieve;

    /** singleChoiceList is used to show detail */
    private List<TestQuestionBean> singleChoiceList = new ArrayList<TestQuestionBean>();
    /** multiChoiceList is used to show detail */
    private List<TestQuestionBean> multiChoiceList = new ArrayList<TestQuestionBean>();
    /** trueOrFalseList is used to show detail */
    private List<TestQuestionBean> trueOrFalseList = new ArrayList<TestQuestionBean>();
    /** wrongList is used to explain */
    private List<TestQuestionBean> wrongList = new ArrayList<TestQuestionBean>();

    /**
     * bind views and set their initial visibility
     */
    private void bindViews() {

        // Must run after setContentView, since findViewById searches the layout that call
        // inflated.
        mTv_exam_score = (TextView) findViewById(R.id.tv_exam_score);
        mTv_statistics = (TextView) findViewById(R.id.tv_statistics);
        mTv_singleTitle = (TextView) findViewById(R.id.tv_single_choice_title);
        ratingBar = (MyCurveRatingBar) findViewById(R.id.my_rating_bar);
        tvUseTime = (Anticlockwise) findViewById(R.id.tv_exam_time);

        mLayout_single_choice = (LinearLayout) findViewById(R.id.layout_single_choice);
        mGv_single_choice = (GridView) findViewById(R.id.gv_single_choice);
        mLayout_multi_choice = (LinearLayout) findViewById(R.id.layout_multi_choice);
        mGv_multi_choice = (GridView) findViewById(R.id.gv_multi_choice);
        mLayout_judge_choice = (LinearLayout) findViewById(R.id.layout_judge_choice);
        mGv_judge_choice = (GridView) findViewById(R.id.gv_judge_choice);

        // The layout is shared with other test screens, so the countdown-style timer and the
        // used-time title are shown while the question counters are hidden.
        tvUseTime.setVisibility(View.VISIBLE);
        findViewById(R.id.tv_total_amount).setVisibility(View.GONE);
        findViewById(R.id.tv_current_amount).setVisibility(View.GONE);
        findViewById(R.id.tv_use_time_title).setVisibility(View.VISIBLE);
    }

    /**
     * The annotation lets the KitKat window flags compile; the runtime check below keeps them off
     * older devices.
     */
    @TargetApi(19)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        setContentView(R.layout.activity_test_result);

        hideRightBtn();
        bindViews();
        setHeadViewTitle("考试成绩");

        // Both extras are required; the unchecked cast assumes the starter put a serializable List
        // of TestQuestionBean under this key.
        questionList = (List<TestQuestionBean>) getIntent().getSerializableExtra("question_list");
        testProgress = (TestProgress) getIntent().getSerializableExtra("test_progress");

        // Failing fast here keeps calculateScore, the labels and the upload from working on null
        // data.
        if (questionList == null || testProgress == null) {
            throw new IllegalArgumentException("can't get questionList or testProgress ");
        }
        // Displays the time taken as recorded in the progress object rather than measuring it on
        // this screen.
        tvUseTime.initTime(testProgress.getAnswer_time());

        // Must be set before calculateScore, which divides by it to get the rate.
        totalAmount = questionList.size();
        // calculate score and get all choice lists
        calculateScore();

        // get grid view's info
        if (testProgress.getStatus() == 2) {
            // Status 2 splits the answer card into separate single, multi and true/false grids;
            // any other status shows every question in one grid under a retitled first section.
            showGridView();
        } else {
            mTv_singleTitle.setText("答题卡");
            singleAdapter = new ExaminationSeeResultAdapter(questionList, context, 2);
            mGv_single_choice.setAdapter(singleAdapter);
            mLayout_multi_choice.setVisibility(View.GONE);
            mLayout_judge_choice.setVisibility(View.GONE);
        }

        // The score and rate shown here are the values calculateScore has just written into
        // testProgress, not values from the starting screen.
        mTv_exam_score.setText(testProgress.getScore() + "分");
        // 共100题，答对80题，正确率80%
        mTv_statistics.setText("共" + totalAmount + "题，" + "答对" + correctAmount + "题，" + "正确率"
                + testProgress.getRate() + "%");

        // upload answer
        if (testProgress.getIs_uploaded() == 0) {
            // Runs only for results not yet sent; a failed upload leaves the flag at 0 in the
            // stored copy.
            upLoadQuestionInfo();
        }
    }

    /**
     * set gridView's info
     */
    private void showGridView() {
        // An adapter is created only for a non-empty list; an empty type hides its whole section
        // instead of showing an empty grid.
        if (singleChoiceList.size() > 0) {
            singleAdapter = new ExaminationSeeResultAdapter(singleChoiceList, context, 2);
            mGv_single_choice.setAdapter(singleAdapter);
        } else {
            mLayout_single_choice.setVisibility(View.GONE);
        }

        if (multiChoiceList.size() > 0) {
            multiAdapter = new ExaminationSeeResultAdapter(multiChoiceList, context, 2);
            mGv_multi_choice.setAdapter(multiAdapter);
        } else {
            mLayout_multi_choice.setVisibility(View.GONE);
        }

        if (trueOrFalseList.size() > 0) {
            judgeAdapter = new ExaminationSeeResultAdapter(trueOrFalseList, context, 2);
            mGv_judge_choice.setAdapter(judgeAdapter);
        } else {
            mLayout_judge_choice.setVisibility(View.GONE);
        }
    }

    /**
     * calculate score and get all choice lists
     */
    private void calculateScore() {
        // Marks each question right (2) or wrong (1) by comparing trimmed answers, so leading or
        // trailing spaces do not count as a mismatch; e.g. answer "A" and user answer " A " is
        // right.
        for (TestQuestionBean question : questionList) {
            // The null check comes first so a skipped question is never trimmed; a skipped
            // question counts as wrong.
            if (question.getUser_answer() != null
                    && question.getAnswer().trim().equals(question.getUser_answer().trim())) {
                // correct answer
                question.setIs_right(2);
                correctAmount++;
                score += question.getSubject_score();
            } else {
                // wrong or missing answer
                question.setIs_right(1);
                // Wrong and unanswered questions are collected here for btnExplainWrong.
                wrongList.add(question);
                if (question.getUser_answer() == null) {
                    // Replaces a missing answer with an empty string, so later screens and the
                    // upload JSON carry "" instead of null.
                    question.setUser_answer("");
                }
            }
            // Adds every question's points, right or wrong, so totalScore is the maximum
            // reachable.
            totalScore += question.getSubject_score();

            // Types other than 1, 2 or 3 are graded and counted but appear in no type grid.
            switch (question.getThetype()) {
            // single choice
                case 1:
                    singleChoiceList.add(question);
                    break;
                // multi choice
                case 2:
                    multiChoiceList.add(question);
                    break;
                // true or false
                case 3:
                    trueOrFalseList.add(question);
                    break;

                default:
                    break;
            }
        }
        // For status 1 the summed question points are multiplied by ten before being stored; e.g.
        // 7 points become a score of 70. The rate then set is truncated to an int percentage, e.g.
        // 2 of 3 correct gives 66.
        if (testProgress.getStatus() == 1) {
            testProgress.setScore(score * 10);
        } else {
            testProgress.setScore(score);
        }
        // set rate and rightNum
        testProgress.setRate((int) ((float) correctAmount / totalAmount * 100));

        // Together with score and rate this is serialized into the upload JSON through
        // testProgress.
        testProgress.setRightnum(correctAmount);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The 500 ms delay lets the rating bar be laid out before it is drawn; the star value is
        // recomputed on every resume.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                handler.sendEmptyMessage(1111);
            }
        }, 500);

    }

    /**
     * Passes the full list, and its size as total_amount, to the explanation screen.
     */
    public void btnExplainAll(View v) {
        Intent intent = new Intent(this, ExplainQuestionActivity.class);
        intent.putExtra("test_progress", testProgress);
        intent.putExtra("question_list", (Serializable) questionList);
        intent.putExtra("total_amount", questionList.size());
        startActivity(intent);
    }

    /**
     * Passes only wrong or unanswered questions, but total_amount stays the full count so the
     * explanation screen still knows the test's size.
     */
    public void btnExplainWrong(View v) {
        // With nothing wrong there is nothing to explain, so the tap is ignored.
        if (wrongList.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, ExplainQuestionActivity.class);
        intent.putExtra("test_progress", testProgress);
        intent.putExtra("question_list", (Serializable) wrongList);
        intent.putExtra("total_amount", questionList.size());
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checked by the upload callback, which can arrive after the activity is gone, before any
        // dialog is opened.
        isFinished = true;
        if (ratingBar != null) {
            ratingBar.onDestory();
        }
    }

    /**
     * Shows one achievement with its image and its text, with the short title coloured red inside
     * the full content.
     */
    private void initMedalAchievementDialog(ExaminationAchievementBean achievement) {
        final AlertDialog mMedalAchievementDialog = new AlertDialog.Builder(this).create();

        // show() comes before setContentView because the dialog window is only set up once shown;
        // the custom layout replaces the default dialog content.
        mMedalAchievementDialog.show();
        mMedalAchievementDialog.getWindow().setContentView(
                R.layout.activity_examination_customize_medal_achievement_dialog);

        // highlight the short title in red
        TextView tv_examination_medal_achievement_level =
                (TextView) mMedalAchievementDialog.getWindow().findViewById(
                        R.id.tv_examination_medal_achievement_level);
        String content = achievement.getContent();
        String short_title = achievement.getShort_title();

        // The span covers the first occurrence of the short title in the content, e.g. content
        // "Earned Gold badge" with short title "Gold" colours characters 7 to 11.
        SpannableString tSS = new SpannableString(content);
        tSS.setSpan(new ForegroundColorSpan(Color.RED), content.indexOf(short_title),
                content.indexOf(short_title) + short_title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ImageView ivPic =
                (ImageView) mMedalAchievementDialog.getWindow().findViewById(
                        R.id.iv_examination_medal_achievement_level);
        // The image address is the server base URL joined with the relative path from the
        // achievement.
        AppContext.getAppContext().mBitmapUtils.display(ivPic, ConstantsNetwork.SERVER_URL_TEST + achievement.getImg_url());
        tv_examination_medal_achievement_level.setText(tSS);

        // set close button listener
        mMedalAchievementDialog.getWindow()
                .findViewById(R.id.ib_examination_medal_achievement_close)
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Only closes this dialog; others opened by the same upload stay on
                        // screen.
                        mMedalAchievementDialog.dismiss();
                    }
                });

        // set see button listener
        mMedalAchievementDialog.getWindow().findViewById(R.id.btn_examination_medal_achievement_see)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(TestResultActivity.this, "查看成就", Toast.LENGTH_SHORT).show();
                        // Opens the achievement list while leaving this dialog open.
                        startActivity(new Intent(getActivity(), PersonalAchievementActivity.class));
                    }
                });
    }

    /**
     * 
     * upload questionInfo,if success,set is_uploaded = 1
     */
    private void upLoadQuestionInfo() {
        // The exam JSON and the login token are sent as query parameters on a POST request.
        RequestParams params = new RequestParams();
        String json = getUploadJson();
        params.addQueryStringParameter("exam_data", json);
        params.addQueryStringParameter("login_token", AppConfig.getToken(context));

        mAppContext.mHttpUtils.send(HttpMethod.POST, ConstantsNetwork.getURL("api/exam/exam_answer"), params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // Keeps the result marked as not uploaded so the stored copy shows it
                        // still needs sending.
                        testProgress.setIs_uploaded(0);

                        // save or update
                        new Runnable() {
                            @Override
                            public void run() {
                                // The Runnable is run directly, so both writes happen on the
                                // callback's thread before onFailure returns.
                                try {
                                    AppContext.getAppContext().mDbUtils.saveOrUpdate(testProgress);
                                    AppContext.getAppContext().mDbUtils.saveOrUpdateAll(questionList);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.run();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        try {
                            // Any parse error is caught below and only logged, so the upload flag
                            // stays unchanged and nothing is stored.
                            JSONObject jsonObj = new JSONObject(info.result);
                            // 1000 is handled as success; the token-expired and user-disabled
                            // codes each open the token dialog; any other code is ignored.
                            if (jsonObj.getString("stacode").equals("1000")) {
                                JSONObject dataJson = jsonObj.optJSONObject("data");
                                // success.notify achievement

                                if (dataJson.optString("answer_num") != null) {
                                    // Each of the three data keys is parsed into its own field;
                                    // each one that ends up non-null opens a dialog below.
                                    countAchieve =
                                            gson.fromJson(dataJson.optString("answer_num"),
                                                    ExaminationAchievementBean.class);
                                }
                                if (dataJson.optString("answer_score") != null) {
                                    scoreAchieve =
                                            gson.fromJson(dataJson.optString("answer_score"),
                                                    ExaminationAchievementBean.class);
                                }
                                if (dataJson.optString("achieve") != null) {
                                    certificateAchieve =
                                            gson.fromJson(dataJson.optString("achieve"),
                                                    ExaminationAchievementBean.class);

                                }
                                // Set before saving so the stored progress records that the result
                                // reached the server.
                                testProgress.setIs_uploaded(1);

                                // save or update
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Saves the progress and all questions with their
                                            // is_right and user_answer values set by
                                            // calculateScore.
                                            AppContext.getAppContext().mDbUtils.saveOrUpdate(testProgress);
                                            AppContext.getAppContext().mDbUtils.saveOrUpdateAll(questionList);
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }.run();

                                // The inner checks repeat the outer one; up to three dialogs open
                                // one after another, each shown over the last.
                                if (!isFinished) {
                                    if (countAchieve != null && !isFinished) {
                                        initMedalAchievementDialog(countAchieve);
                                    }
                                    if (scoreAchieve != null && !isFinished) {
                                        initMedalAchievementDialog(scoreAchieve);
                                    }
                                    if (certificateAchieve != null && !isFinished) {
                                        initMedalAchievementDialog(certificateAchieve);
                                    }

                                }
                            } else if (jsonObj.getString("stacode").equals(ConstantsString.TOKEN_OUT)) {
                                // The message text shown comes from the server response.
                                if (!isFinished) {
                                    TokenOutDialog.showDialog(context, jsonObj.getString("message"));
                                }
                            } else if (jsonObj.getString("stacode").equals(ConstantsString.USER_DISABLE)) {
                                if (!isFinished) {
                                    TokenOutDialog.showDialog(context, jsonObj.getString("message"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 
     * change two object to json
     * 
     * @return json
     */
    private String getUploadJson() {
        // Builds the payload from the serialized progress object, with a data array holding one
        // entry per question.
        JSONObject obj = null;
        try {
            // gson turns testProgress into JSON text, which is parsed back into a JSONObject so
            // the array can be added.
            obj = new JSONObject(gson.toJson(testProgress));
            // json add questionArray
            JSONArray array = new JSONArray();
            // Only id, points, correctness flag and given answer are sent per question, in
            // questionList order.
            for (TestQuestionBean question : questionList) {
                JSONObject que = new JSONObject();
                que.put("log_id", question.getLog_id());
                que.put("subject_score", question.getSubject_score());
                que.put("is_right", question.getIs_right());
                que.put("user_answer", question.getUser_answer());
                array.put(que);
            }
            // The key data sits beside the progress fields in the same object.
            obj.put("data", array);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The returned string becomes the exam_data parameter in upLoadQuestionInfo.
        return obj.toString();
    }
}
