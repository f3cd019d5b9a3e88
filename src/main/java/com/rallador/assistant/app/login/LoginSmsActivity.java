/*
 * Runs a sign-in screen that uses a phone number and an SMS code. Tapping the code link checks the
 * phone number and posts a get_phone_authen request. On success the code and id from the reply are
 * kept in fields, and a 60-second countdown disables the link. Tapping login compares the typed
 * code with that stored code, ignoring case, then posts phone, code and id to the SMS login path.
 * A successful login saves the user id, account and token, drops two local test tables, and posts
 * message 0 to the handler, which opens the main screen and finishes this one.
 */
package com.rallador.assistant.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.AppContext;
import com.rallador.assistant.app.MainActivity;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.bean.ResultBean;
import com.rallador.assistant.app.bean.TestProgress;
import com.rallador.assistant.app.bean.TestQuestionBean;
import com.rallador.assistant.app.bean.User;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.util.CheckUtil;
import com.rallador.assistant.app.util.HardwareStateCheck;
import com.rallador.assistant.app.util.JacksonUtil;
import com.rallador.assistant.app.util.LogUtil;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.SharedPreferanceUtils;
import com.rallador.assistant.app.util.UIHelper;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码登录
 */
public class LoginSmsActivity extends BaseActivity implements View.OnClickListener {

    private Button bt_sms_login;
    /**
     * Trimmed phone text, read again by both checkData and checkAuthenData before each request, so
     * the number sent is whatever is typed at that moment.
     */
    private String phone;
    /**
     * Trimmed code the user typed; it is only compared against phone_authen in checkData and is
     * never sent.
     */
    private String code;
    private TextView tv_code;
    /**
     * Code returned by the code request; null until a request succeeds, so checkData rejects every
     * login attempt before then, and each later successful request replaces it.
     */
    private String phone_authen;
    /**
     * Id returned with phone_authen and sent back unchanged with the login request; null until a
     * code request succeeds.
     */
    private String id;
    private EditText et_phone;
    private EditText et_code;
    /**
     * Created in initData; filled with id and account after a successful login and then saved
     * through SharedPreferanceUtils.
     */
    private User user;
    /**
     * Built once in initVariable and reused: getPhoneCode cancels it before each request and
     * countDown starts it again.
     */
    private CountDownTimer mTimer;
    public static final String TAG = "LoginSmsActivity";
    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * its messages are handled on the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Posted after a successful login; opens the main screen and finishes this one, so
                // Back does not return here.
                case 0:
                    Intent intent = new Intent(mAppContext,
                            MainActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 1:
                    if (!TextUtils.isEmpty(phone_authen)) {
                        phone_authen.length();

                    }
                    break;
            }

        }

    };

    @Override
    public void onClick(View v) {
        // The code link and the login button both pass through validation first, and neither sends
        // a request when a check fails.
        switch (v.getId()) {
            case R.id.tv_get_smscode:
                checkAuthenData();
                break;
            case R.id.bt_verify_login:
                checkData();
                break;
            case R.id.ll_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order: initData creates the user and starts ShareSDK, setView inflates the layout and
        // binds listeners, then initVariable builds the countdown timer whose callbacks rewrite
        // tv_code.
        initData();
        setView();
        initVariable();

    }

    private void setView() {
        this.setContentView(R.layout.activity_sms_login);
        // Title bar views come from the layout; the right-side slot is hidden on this screen.
        tv_title=(TextView) findViewById(R.id.tv_title_text);
        tv_title.setText("短信登录");
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        ll_right = (LinearLayout) findViewById(R.id.ll_right);
        ll_right.setVisibility(View.GONE);
        et_phone = (EditText) findViewById(R.id.et_account_phone);
        et_code = (EditText) findViewById(R.id.et_verification_code);
        tv_code = (TextView) findViewById(R.id.tv_get_smscode);
        tv_code.setOnClickListener(this);
        bt_sms_login = (Button) findViewById(R.id.bt_verify_login);
        bt_sms_login.setOnClickListener(this);
    }

    private void initData() {
        user = new User();
        // ShareSDK is started here and stopped in onDestroy; its connect and read timeouts are set
        // right after it starts.
        ShareSDK.initSDK(this);
        ShareSDK.setConnTimeout(5000);
        ShareSDK.setReadTimeout(10000);
    }

    /**
     * Checks in order: empty phone, phone format, then code match, and only the first failure is
     * shown. The match needs a stored phone_authen and ignores case, so a stored "Ab12" accepts a
     * typed "aB12". Any input typed before a code was fetched falls through to the code-error
     * toast. loginSms runs only when every check passes and a network is present.
     */
    private void checkData() {
        this.phone = et_phone.getText().toString()
                .trim();
        this.code = et_code.getText().toString()
                .trim();

        if (TextUtils.isEmpty(phone)) {
            UIHelper.toastMessage(mAppContext, R.string.login_phone_empty);
        } else if (!CheckUtil.isPhoneNumber(this.phone)) {

            UIHelper.toastMessage(mAppContext, R.string.login_phone_input);
        } else if (!TextUtils.isEmpty(phone_authen)
                && (phone_authen.toLowerCase()
                .equals(code.toLowerCase()))) {
            if (HardwareStateCheck.isConect(mAppContext)) {
                loginSms();
            } else {
                UIHelper.toastMessage(mAppContext,
                        R.string.check_connect);
            }

        } else {
            UIHelper.toastMessage(mAppContext, R.string.login_code_input);
        }
    }

    /**
     * Shows the progress dialog, then posts phone, phone_authen and id as plain form fields to the
     * SMS login path; every callback path stops the dialog.
     */
    private void loginSms() {
        ProgressBarDialog.start(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone", this.phone);
        // The server-issued phone_authen is sent rather than the typed code; once checkData
        // passes, the two are equal ignoring case.
        params.addBodyParameter("phone_authen", phone_authen);
        params.addBodyParameter("id", id);
        mAppContext.mHttpUtils.send(
                HttpRequest.HttpMethod.POST,
                ConstantsNetwork.getURL("api/accout/sms_login"), params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        UIHelper.toastMessage(getActivity(),
                                R.string.error_connect);
                        LogUtil.i(TAG,
                                "onFailure---------++++++++" + msg);
                        ProgressBarDialog.stop();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        // the response carries the login token, so its body is not logged
                        LogUtil.i(TAG,
                                "onSuccess-------++++++++++");
                        // A 200 status or a cached result is parsed; any other response, or a null
                        // info, shows the connection error.
                        if (info != null
                                && (info.statusCode == 200 || info
                                .resultFormCache)) {
                            if (!TextUtils.isEmpty(info.result)) {
                                try {
                                    try {
                                        JSONObject jsonObject = new JSONObject(
                                                info.result);
                                        // stacode 1000 means success. getInt throws JSONException
                                        // when the key is absent, which lands in the catch below
                                        // and shows the connection error.
                                        if (jsonObject.getInt("stacode") == 1000) {
                                            String data = jsonObject.getString("data");
                                            ResultBean resultBean = JacksonUtil.json2Obj(
                                                    data,
                                                    ResultBean.class);
                                            LogUtil.v(TAG,
                                                    "userid=====" + resultBean.user_id);
                                            user.setId(resultBean.user_id);
                                            // The token is stored through AppConfig, apart from
                                            // the user object saved below.
                                            AppConfig.setToken(LoginSmsActivity.this, resultBean.login_token);
                                            user.setUser_account(resultBean.user_account);

                                            SharedPreferanceUtils sUtils = new SharedPreferanceUtils(
                                                    mAppContext);
                                            sUtils.setUser(mAppContext, user);

                                            // Drops the stored test progress and question tables
                                            // on every successful login, so no rows from an
                                            // earlier session remain.
                                            AppContext.getAppContext().mDbUtils.dropTable(TestProgress.class);
                                            AppContext.getAppContext().mDbUtils.dropTable(TestQuestionBean.class);

                                            UIHelper.toastMessage(
                                                    mAppContext,
                                                    R.string.login_success);
                                            // Navigation happens through the handler's case 0.
                                            // Push setup is given the application context, which
                                            // outlives this activity once the message finishes it.
                                            handler.sendEmptyMessage(0);
                                            PushManager.getInstance().initialize(
                                                    LoginSmsActivity.this.getApplicationContext());

                                        } else if (!jsonObject
                                                .getBoolean("status")
                                                && jsonObject
                                                .getInt("stacode") == 9007) {
                                            // stacode 9007 with status false shows a fixed
                                            // wrong-credentials message.
                                            UIHelper.toastMessage(mAppContext, "用户名或密码填写错误");
                                        } else if (!jsonObject
                                                .getBoolean("status")
                                                && jsonObject
                                                .getInt("stacode") == 9037) {
                                            // stacode 9037 with status false shows the server's
                                            // own message; any other code shows nothing, though
                                            // the dialog still closes.
                                            UIHelper.toastMessage(
                                                    mAppContext,
                                                    jsonObject.getString("message"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        UIHelper.toastMessage(getActivity(),
                                                R.string.error_connect);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        UIHelper.toastMessage(getActivity(),
                                                R.string.error_connect);
                                    }
                                } catch (Throwable e) {

                                }
                                // Reached after every parse outcome, so the dialog closes whatever
                                // happened inside the try block.
                                ProgressBarDialog.stop();
                            } else {
                                UIHelper.toastMessage(getActivity(),
                                        R.string.error_connect);
                                ProgressBarDialog.stop();
                            }
                        } else {
                            UIHelper.toastMessage(getActivity(),
                                    R.string.error_connect);
                            ProgressBarDialog.stop();
                        }
                    }
                });

    }

    /**
     * Runs the same phone checks as checkData but has no code check, because this step requests
     * the code; with a network present it calls getPhoneCode.
     */
    private void checkAuthenData() {
        this.phone = et_phone.getText().toString()
                .trim();
        if (TextUtils.isEmpty(phone)) {
            UIHelper.toastMessage(mAppContext, R.string.login_phone_empty);

        } else if (!CheckUtil.isPhoneNumber(this.phone)) {

            UIHelper.toastMessage(mAppContext, R.string.login_phone_input);
        } else {
            if (HardwareStateCheck.isConect(mAppContext)) {
                getPhoneCode();
            } else {
                UIHelper.toastMessage(mAppContext,
                        R.string.check_connect);
            }

        }
    }


    /**
     * Cancels any earlier countdown before the request. CountDownTimer.cancel does not call
     * onFinish, so the label keeps its last text until countDown starts the timer again.
     */
    private void getPhoneCode() {
        if(mTimer != null){
            mTimer.cancel();
        }
        ProgressBarDialog.start(this);
        RequestParams params = new RequestParams();
        // Request fields are packed into one JSON object with gson and sent as the single form
        // field Data to SERVER_URL, unlike loginSms, which posts plain fields to its own path.
        Map<String, String> map = new HashMap<>();
        map.put("function", "get_phone_authen");
        map.put("device_type", device_type);
        map.put("phone", phone);
        map.put("type", "4");

        String Data = gson.toJson(map);
        LogUtil.v(TAG, "-------++++++++++++++++++++--**********--------" + Data);

        params.addBodyParameter("Data", Data);

        mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST,
                ConstantsNetwork.SERVER_URL, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        LogUtil.i(TAG, "onFailure---" + msg);
                        UIHelper.toastMessage(getActivity(),
                                R.string.error_connect);
                        ProgressBarDialog.stop();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        // the response carries the verification code, so its body is not logged
                        LogUtil.i(TAG,
                                "onSuccess---");
                        if (info != null
                                && (info.statusCode == 200 || info
                                .resultFormCache)) {
                            if (!TextUtils.isEmpty(info.result)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(
                                            info.result);
                                    // Success needs both status true and stacode 1000; the
                                    // returned code and id then replace the stored ones and the
                                    // countdown starts. Any other reply shows the server's message
                                    // field.
                                    if (jsonObject
                                            .getBoolean("status")
                                            && jsonObject
                                            .getInt("stacode") == 1000) {
                                        String data = jsonObject
                                                .getString("data");
                                        ResultBean resultBean = JacksonUtil
                                                .json2Obj(data,
                                                        ResultBean.class);
                                        phone_authen = resultBean.phone_authen;
                                        id = resultBean.id;
                                        countDown();

                                    } else {
                                        String message = jsonObject
                                                .getString("message");
                                        if (message != null) {
                                            UIHelper.toastMessage(
                                                    LoginSmsActivity.this,
                                                    message);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    UIHelper.toastMessage(getActivity(),
                                            R.string.error_connect);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    UIHelper.toastMessage(getActivity(),
                                            R.string.error_connect);
                                } finally {
                                    // finally stops the dialog on every parse path, including both
                                    // catch branches above.
                                    ProgressBarDialog.stop();
                                }
                            } else {
                                UIHelper.toastMessage(getActivity(),
                                        R.string.error_connect);
                                ProgressBarDialog.stop();
                            }
                        } else {
                            UIHelper.toastMessage(getActivity(),
                                    R.string.error_connect);
                            ProgressBarDialog.stop();
                        }
                    }
                });
    }

    private void initVariable() {
        // 60000 ms in total with a 1000 ms tick. onTick shows whole seconds left through integer
        // division, so 45300 ms remaining shows 45.
        mTimer = new CountDownTimer(60000, 1000) {//默认60秒

            @Override
            public void onTick(long millisUntilFinished) {
                tv_code.setText("重新发送" + "("
                        + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                // Re-enables the link that countDown disabled and changes its label, so a new code
                // can be requested.
                tv_code.setEnabled(true);
                tv_code.setText("重新获取");
            }

        };
    }

    private void countDown() {
        // Starts the timer and disables the link, so no second code request can be sent until
        // onFinish runs.
        mTimer.start();
        tv_code.setEnabled(false);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);
        // Cancels the timer so its callbacks do not write to this activity's views after it is
        // destroyed.
        mTimer.cancel();
    }
}
