/*
 * Base activity that, on creation, keeps itself as context, runs xUtils view injection and stores
 * the application cast to AppContext in a static field. It also builds a Gson that handles only
 * @Expose fields. Pause and resume are reported to the analytics agent, and the overridden
 * setContentView looks up the header's title and "more" views. Subclasses must call setContentView
 * before setHeadViewTitle or hideRightBtn.
 */
package com.rallador.assistant.app.activity.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppContext;
import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 基类
 */
public class BaseActivity extends Activity {
    protected Activity context;
    public Gson gson;
    public LinearLayout ll_back, ll_right;
    /**
     * Static, so every instance shares it, and each onCreate overwrites it with the same
     * application object.
     */
    public static AppContext mAppContext;
    public TextView tv_title;
    /**
     * Set in onDestroy, so code running after destruction can check it before touching views.
     */
    public boolean isFinished = false;
    public String device_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // 注入控件
        ViewUtils.inject(this);
        // The application class must be AppContext, or this cast throws ClassCastException.
        mAppContext = ((AppContext) this.getActivity().getApplication());
        initPublicData();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // 统计时长
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 统计时长
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isFinished = true;
    }

    public TextView mTxtTitle;
    public ImageView mImgMore;

    @Override
    public void setContentView(int layoutResID) {
        // If the layout lacks headview_title or headview_more, these fields stay null and
        // setHeadViewTitle or hideRightBtn throws NullPointerException.
        super.setContentView(layoutResID);
        mTxtTitle = (TextView) findViewById(R.id.headview_title);
        mImgMore = (ImageView) findViewById(R.id.headview_more);
    }

    public void setHeadViewTitle(String title) {
        mTxtTitle.setText(title);
    }

    /**
     * The View parameter lets layouts bind this method through android:onClick.
     */
    public void back(View v) {
        finish();
    }

    public void hideRightBtn() {
        mImgMore.setVisibility(View.GONE);
    }

    public Activity getActivity() {
        return this;
    }
    public void initPublicData() {
        // Only fields annotated with @Expose are serialized or deserialized by this instance.
        gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation().create();
        device_type="android";
    }

}
