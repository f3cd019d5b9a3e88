/*
 * A translucent screen that takes a search keyword and hands it to KnowledgeSearchActivity through
 * the "search_content" extra, then finishes itself so Back from the results does not return here.
 * Both the button and the keyboard search action go through search(). A touch that reaches the
 * activity below the container's height closes the screen, and the keyboard is hidden on pause.
 */
package com.rallador.assistant.app.knowledge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.util.InputMethodUtils;

/***
 * 点击搜索按钮 跳出的页面
 */
public class KnowledgeSearchTranslucentActivity extends Activity {

    private View   mContainView;
    private EditText mEditText;
    private Button mButton;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.translucent_search_layout);
        mContainView = findViewById(R.id.search_container);
        mEditText = (EditText) findViewById(R.id.editText_nutriDiction_serch);
        mButton = (Button) findViewById(R.id.btn_search);

        mButton.setOnClickListener(searchListener);
        mEditText.setOnEditorActionListener(actionListener);
    }

    private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_NULL) {// search提交表单
                // Returns true for the search and Enter actions even when check() rejects blank
                // text, so the key is consumed either way.
                search();
                return true;
            }
            return false;
        }
    };

    private View.OnClickListener searchListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            search();
        }
    };

    private void search() {
        // Blank or whitespace-only input is ignored silently, and the screen stays open.
        if(check()) {
            Intent intent = new Intent(KnowledgeSearchTranslucentActivity.this, KnowledgeSearchActivity.class);
            // The trimmed text is sent. For example, "  apple " arrives as "apple".
            intent.putExtra("search_content", mEditText.getText().toString().trim());
            startActivity(intent);
            finish();
        }
    }

    private boolean check() {
        if (TextUtils.isEmpty(mEditText.getText().toString().trim())) {
            return false;
        } else {
            return true;
        }
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        // getRawY is in screen coordinates while getHeight is the container's own height. For
        // example, with a 200 px container, a touch at raw y 350 finishes the activity. Only
        // touches not consumed by child views reach this method.
        if (event.getRawY() > mContainView.getHeight()) {
            //点击搜索区域以外时关闭 activity
            finish();
        }
        return super.onTouchEvent(event);
    }

    @Override protected void onPause() {
        super.onPause();
        // The keyboard is also closed when the screen pauses after finish() hands off to the
        // results screen.
        InputMethodUtils.closeInputMethod(mEditText, KnowledgeSearchTranslucentActivity.this);
    }
}
