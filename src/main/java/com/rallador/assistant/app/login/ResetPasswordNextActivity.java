/*
 * Runs the first step of a password reset: the user enters a phone number and requests an SMS
 * verification code. The code and an id come back in the server's reply. getPhoneCode stores both
 * and starts a 60-second countdown that locks the resend button. toNextPage compares the typed
 * code with the stored one locally and, on a match, opens ResetPasswordFinishActivity with the id.
 * onCreate must build the views before initVariable creates the timer, because the timer writes to
 * tv_code, and countDown and onDestroy both use mTimer.
 */
package com.rallador.assistant.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.rallador.assistant.R;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.bean.ResultBean;
import com.rallador.assistant.app.bean.User;
import com.rallador.assistant.app.util.CheckUtil;
import com.rallador.assistant.app.util.JacksonUtil;
import com.rallador.assistant.app.util.LogUtil;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.ToastUtil;
import com.rallador.assistant.app.util.UIHelper;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordNextActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "ResetPasswordNextActivity";
    private EditText et_phone;
    private EditText et_code;
    private TextView tv_code;
    private Button bt_reset_next;
    private String phone;
    private String code;
    private User user;

    //倒计时
    private CountDownTimer mTimer;
    /**
     * Verification code returned by the server for the last successful request. It stays null
     * until a request succeeds, and toNextPage compares the typed code with it case-insensitively.
     */
    private String phone_authen;
    /**
     * Server-side id from the same response, passed on to ResetPasswordFinishActivity as the "id"
     * extra.
     */
    private String id;
    private String userID;

    /**
     * Handles the three views registered in setView. The phone is checked for emptiness first and
     * then for format, so only a well-formed number reaches getPhoneCode.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_reset_get_code:
                phone = et_phone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    UIHelper.toastMessage(mAppContext, R.string.login_phone_empty);
                } else if (!CheckUtil.isPhoneNumber(phone)) {
                    UIHelper.toastMessage(mAppContext, R.string.login_phone_input);
                } else {
                    getPhoneCode();
                }
                break;
            case R.id.bt_reset_next:
                toNextPage();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs first and initVariable runs last: the timer's callbacks touch tv_code,
        // which setView assigns, and later calls to countDown and onDestroy expect mTimer to
        // exist.
        initData();
        setView();
        initVariable();
    }

    private void setView() {
        setContentView(R.layout.activity_reset_password_next);

        tv_title = (TextView) findViewById(R.id.tv_title_text);
        tv_title.setText("重置密码");
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        ll_right = (LinearLayout) findViewById(R.id.ll_right);
        ll_right.setVisibility(View.GONE);

        et_phone = (EditText) findViewById(R.id.et_reset_account_phone);
        et_code = (EditText) findViewById(R.id.et_reset_verification_code);
        tv_code = (TextView) findViewById(R.id.tv_reset_get_code);
        tv_code.setOnClickListener(this);
        bt_reset_next = (Button) findViewById(R.id.bt_reset_next);
        bt_reset_next.setOnClickListener(this);
    }

    private void initData() {
        user = new User();
        ShareSDK.initSDK(this);
        // Timeouts are in milliseconds: 5 s to connect and 10 s to read.
        ShareSDK.setConnTimeout(5000);
        ShareSDK.setReadTimeout(10000);
    }

    /**
     * Posts a get_phone_authen request with every parameter packed by gson into one JSON string in
     * the "Data" body field. The progress dialog started here is stopped on every response path,
     * either in finally or in the explicit else branches.
     */
    private void getPhoneCode() {
        // Cancelling does not call onFinish, so the label and enabled state stay as they are until
        // countDown restarts the timer from the full 60 s.
        if (mTimer != null) {
            mTimer.cancel();
        }
        ProgressBarDialog.start(this);
        RequestParams params = new RequestParams();
        Map<String, String> map = new HashMap<>();
        map.put("function", "get_phone_authen");
        map.put("device_type", device_type);
        map.put("phone", phone);
        map.put("type", "2");
        String Data = gson.toJson(map);
        LogUtil.v(TAG, "-------++++++++++++++***************---------------");
        params.addBodyParameter("Data", Data);
        mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST,
                ConstantsNetwork.SERVER_URL, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                LogUtil.i(TAG, "onFailure--******-" + s);
                UIHelper.toastMessage(getActivity(), R.string.error_connect);
                ProgressBarDialog.stop();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // the response carries the verification code, so it is not logged
                LogUtil.i(TAG, "onSuccess---*******--");
                // A cached result is accepted as well as a live 200 response.
                if (responseInfo != null && (responseInfo.statusCode == 200
                        || responseInfo.resultFormCache)) {
                    if (!TextUtils.isEmpty(responseInfo.result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            boolean result;
                            result = jsonObject.getBoolean("status");
                            // Success needs both status true and stacode 1000. Any other
                            // combination shows the server's message instead.
                            if (result && jsonObject.getInt("stacode") == 1000) {
                                ResultBean resultBean = JacksonUtil.json2Obj(jsonObject.getString("data"), ResultBean.class);
                                phone_authen = resultBean.phone_authen;
                                id = resultBean.id;
                                // The countdown starts only after the code and id are stored, so
                                // the resend button is locked only when a code was actually
                                // issued.
                                countDown();
                                ToastUtil.showToast(context, "验证码发送成功！");
                            } else {
                                String message = jsonObject.getString("message");
                                if (message != null) {
                                    UIHelper.toastMessage(ResetPasswordNextActivity.this, message);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            UIHelper.toastMessage(getActivity(), R.string.error_connect);
                        } catch (Exception e) {
                            e.printStackTrace();
                            UIHelper.toastMessage(getActivity(), R.string.error_connect);
                        } finally {
                            ProgressBarDialog.stop();
                        }
                    } else {
                        UIHelper.toastMessage(getActivity(), R.string.error_connect);
                        ProgressBarDialog.stop();
                    }
                } else {
                    UIHelper.toastMessage(getActivity(), R.string.error_connect);
                    ProgressBarDialog.stop();
                }
            }
        });
    }


    /**
     * Checks run in order: phone empty, phone format, then code. An empty phone_authen (no code
     * requested yet) and a mismatch give the same login_code_input toast. On a match the id from
     * getPhoneCode goes to the next screen, and this one finishes so that back does not return
     * here.
     */
    private void toNextPage() {
        phone = et_phone.getText().toString().trim();
        code = et_code.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            UIHelper.toastMessage(mAppContext, R.string.login_phone_empty);
        } else if (!CheckUtil.isPhoneNumber(phone)) {
            UIHelper.toastMessage(mAppContext, R.string.login_phone_input);
        } else if (TextUtils.isEmpty(phone_authen) || !phone_authen.toLowerCase().equals(code.toLowerCase())) {
            UIHelper.toastMessage(mAppContext, R.string.login_code_input);
        } else if (code.equalsIgnoreCase(phone_authen)) {
            Intent intent = new Intent(mAppContext, ResetPasswordFinishActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
            finish();
        } else {
            UIHelper.toastMessage(mAppContext, "输入验证码错误,请重新输入!");
        }
    }

    // 验证码规则
    private void initVariable() {
        // Counts 60000 ms with a tick every 1000 ms. Integer division sets the label, so 42500 ms
        // left shows 42. onFinish re-enables the button that countDown disabled.
        mTimer = new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
                tv_code.setText("重新发送(" + millisUntilFinished / 1000 + ")");
            }

            public void onFinish() {
                tv_code.setEnabled(true);
                tv_code.setText("重新获取");
            }
        };
    }

    /**
     * Disables tv_code while the timer runs, so no second request can be made until onFinish.
     */
    private void countDown() {
        mTimer.start();
        tv_code.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so they cannot update tv_code after the activity is destroyed.
        mTimer.cancel();
    }
}
