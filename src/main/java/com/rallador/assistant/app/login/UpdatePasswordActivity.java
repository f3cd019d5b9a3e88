/*
 * Lets a user set a new password. The confirm slot in the title bar runs checkData, which
 * validates the two typed entries and the network. commitData then posts the password with the
 * account id taken from the launching intent. A success reply shows a toast and posts to handler,
 * which opens LoginActivity and closes this screen. The password and id fields carry data between
 * these steps, so initData must run before any submit. modifyData sends the password through a
 * second, JSON-wrapped request shape, and its success also ends in the same handler.
 */
package com.rallador.assistant.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.rallador.assistant.R;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.util.CheckUtil;
import com.rallador.assistant.app.util.HardwareStateCheck;
import com.rallador.assistant.app.util.LogUtil;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.SharedPreferanceUtils;
import com.rallador.assistant.app.util.UIHelper;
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
 * 功能：
 * 重设密码
 */
public class UpdatePasswordActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "UpdatePasswordActivity";
    private EditText et_new_password;
    private EditText et_confirm;
    /**
     * Account name from the intent; only modifyData sends it.
     */
    private String user_account;
    /**
     * Trimmed new password, written by checkData and read by the submit methods, so it always
     * holds the value from the last confirm press.
     */
    private String password;
    private String con_password;
    /**
     * Account id from the intent extra "id", sent as a query parameter by commitData; it is null
     * if the extra is missing.
     */
    private String id;
    private int user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound before initData reads the intent, and both finish before any click can
        // reach checkData.
        setView();
        initData();
    }

    public void initData() {
        user_account = getIntent().getStringExtra("user_account");
        id = getIntent().getStringExtra("id");
        new SharedPreferanceUtils(mAppContext);
    }

    public void setView() {
        setContentView(R.layout.activity_update_password);
        AQuery aq = new AQuery(this);
        // The title bar's right-hand slot acts as the confirm button; pressing it routes through
        // onClick to checkData.
        aq.id(R.id.tv_right).text("确定");
        aq.id(R.id.tv_title_text).text("输入新密码");
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        ll_right = (LinearLayout) findViewById(R.id.ll_right);
        ll_right.setOnClickListener(this);
        et_new_password = (EditText) findViewById(R.id.et_new_password);
        et_confirm = (EditText) findViewById(R.id.et_confirm);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_right:
                // Validation comes first; a request is only sent when every check in checkData
                // passes.
                checkData();
                break;
            default:
                break;
        }
    }

    /**
     * 提交新密码
     */
    private void commitData() {
        // Every callback path below stops this dialog, including a reply that fails to parse.
        ProgressBarDialog.start(this);
        RequestParams params = new RequestParams();
        // The account id and platform go in the query string, while the password goes in the POST
        // body.
        params.addQueryStringParameter("id", id);
        params.addQueryStringParameter("device_type", "android");
        params.addBodyParameter("password", password);
        // The expiry is set on the shared client in mAppContext, not on this request alone, so
        // later requests through the same client also use it.
        mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(3L);
        mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST,
                ConstantsNetwork.getURL("api/user/update_password"),

                params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        LogUtil.i(TAG, "onFailure--- " + arg1);
                        UIHelper.toastMessage(getActivity(), R.string.error_connect);
                        ProgressBarDialog.stop();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                        ProgressBarDialog.stop();
                        try {
                            JSONObject jsonObject = new JSONObject(stringResponseInfo.result);
                            // The status is read as a string, and only the exact text "1000"
                            // counts as success; a missing key throws JSONException and lands in
                            // the catch with the failure toast.
                            String stacode = jsonObject.getString("stacode");
                            if (stacode.equals("1000")) {
                                UIHelper.toastMessage(getActivity(), R.string.reset_password_success);
                                // Navigation is handed to handler rather than done inline; it
                                // ignores the message content and opens the login screen.
                                handler.sendEmptyMessage(0);

                            } else {
                                UIHelper.toastMessage(UpdatePasswordActivity.this, "新密码设置失败，请重试！");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            UIHelper.toastMessage(UpdatePasswordActivity.this, "新密码设置失败，请重试！");
                        }

                    }
                });
    }

    /**
     * 修改用户密码
     */
    private void modifyData() {
        // Unlike commitData, the whole request is a Gson-serialised map sent as one "Data" body
        // field to the generic server URL, with the operation named by the "function" entry.
        ProgressBarDialog.start(this);
        RequestParams params = new RequestParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("function", "modify_user_info");
        map.put("device_type", device_type);
        map.put("user_account", user_account);
        map.put("password", password);
        String Data = gson.toJson(map);
        LogUtil.v(TAG, "update-------" + user_account);
        params.addBodyParameter("Data", Data);
        mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST,
                ConstantsNetwork.SERVER_URL,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        LogUtil.i(TAG, "onFailure--- " + arg1);
                        UIHelper.toastMessage(getActivity(), R.string.error_connect);
                        ProgressBarDialog.stop();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                        LogUtil.i(TAG, "onSuccess--- " + stringResponseInfo.result);
                        // Success needs HTTP 200 or a cached reply, a non-empty body, a true
                        // "status" and an integer stacode of 1000; each branch, including the
                        // exception catches, stops the progress dialog.
                        if (stringResponseInfo != null
                                && (stringResponseInfo.statusCode == 200 || stringResponseInfo.resultFormCache)) {
                            if (!TextUtils
                                    .isEmpty(stringResponseInfo.result)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(stringResponseInfo.result);
                                    if (jsonObject.getBoolean("status")) {
                                        int stacode = jsonObject.getInt("stacode");
                                        if (stacode == 1000) {
                                            UIHelper.toastMessage(getActivity(), R.string.reset_password_success);
                                            handler.sendEmptyMessage(0);

                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ProgressBarDialog.stop();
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
     * As a field initialiser it is created with the activity, so it binds to that thread's looper;
     * any message leads to the login screen and finishes this activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent(mAppContext, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    };

    private void checkData() {
        // Both entries are trimmed, so surrounding spaces are neither stored nor compared: "ab "
        // and "ab" match.
        password = et_new_password.getText().toString().trim();
        con_password = et_confirm.getText().toString().trim();
        // Checks run in a fixed order: empty, mismatch, the CheckUtil password rule, then
        // connectivity. Only the first failure is reported.
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(con_password)) {
            UIHelper.toastMessage(mAppContext, R.string.login_password_empty);
        } else {
            if (!password.equals(con_password)) {
                UIHelper.toastMessage(mAppContext, R.string.login_two_right_psw);
            } else {
                if (!CheckUtil.isRightPassword(password)) {
                    UIHelper.toastMessage(mAppContext, R.string.login_password_input);
                } else {
                    if (HardwareStateCheck.isConect(mAppContext)) {
                        commitData();
                    } else {
                        UIHelper.toastMessage(mAppContext, R.string.check_connect);
                    }
                }
            }

        }
    }
}
