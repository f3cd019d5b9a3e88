/*
 * Shows a grid of exam answers and, when the result button is tapped, a custom dialog asking
 * whether to hand in with questions still unanswered. Confirming opens TestResultActivity. Taps on
 * grid cells go to a listener with an empty body, so they have no effect here.
 */
package com.rallador.assistant.app.examination;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.rallador.assistant.R;
import com.rallador.assistant.app.activity.base.BaseActivity;

/**
 * 模考 -- 查看结果界面
 */
public class ExaminationSeeResultActivity extends BaseActivity {

    private Context context;
    private int images[] = {R.drawable.examination1, R.drawable.examination2, R.drawable.examination3, R.drawable.examination4
            , R.drawable.examination5, R.drawable.examination6, R.drawable.examination7, R.drawable.examination8
            , R.drawable.examination9, R.drawable.examination10};
    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examination_result_see);
        gridView = (GridView) findViewById(R.id.gv_examination_answer);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        initView();
    }

    private void initView() {
        ImageButton examination_see_result = (ImageButton) findViewById(R.id.ib_examination_see_result);
        examination_see_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initResultDialog();
            }
        });
    }

    /**
     * 查看结果提示dialog
     */
    private void initResultDialog() {
        //创建对话框
        final AlertDialog mExaminationDialog = new AlertDialog.Builder(this).create();
        // show() comes before setting the window content because AlertDialog installs its own
        // layout when first shown, which would replace any layout set earlier.
        mExaminationDialog.show();
        //设置对话框的内容布局文件
        mExaminationDialog.getWindow().setContentView(R.layout.activity_examination_customize_dialog);
        TextView tv_examination_dialog_title = (TextView) mExaminationDialog.getWindow().findViewById(R.id.tv_examination_dialog_title);
        // The title and button texts are set in code, overriding whatever the layout file holds.
        tv_examination_dialog_title.setText("您还有题目未做完,确定交卷吗?");
        Button btn_examination_dialog_cancel = (Button) mExaminationDialog.getWindow().findViewById(R.id.btn_examination_dialog_cancel);
        btn_examination_dialog_cancel.setText("取消");
        Button btn_examination_dialog_ok = (Button) mExaminationDialog.getWindow().findViewById(R.id.btn_examination_dialog_ok);
        btn_examination_dialog_ok.setText("确定");
        // The listeners go on the views found again by id, which are the same buttons whose texts
        // were set just above.
        mExaminationDialog.getWindow().findViewById(R.id.btn_examination_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ExaminationSeeResultActivity.this, "取消", Toast.LENGTH_SHORT).show();
                mExaminationDialog.dismiss();
            }
        });
        mExaminationDialog.getWindow().findViewById(R.id.btn_examination_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ExaminationSeeResultActivity.this, "确定", Toast.LENGTH_SHORT).show();
                // TestResultActivity is started with no test_progress or question_list extras, and
                // this handler does not dismiss the dialog.
                startActivity(new Intent(getActivity(), TestResultActivity.class));
            }
        });
        // Touching outside the dialog closes it too, in addition to the cancel button.
        mExaminationDialog.setCanceledOnTouchOutside(true);
    }
}
