/*
 * Completes registration for a user who arrived with an external account identity, passed in the
 * "userMsg" intent extra. The form requires a phone number and makes the account name and password
 * optional. onClick validates the input and checks connectivity, then register posts a
 * user_register request combining the form fields with the external identity. On success the login
 * token, user id and account are saved, the local TestProgress and TestQuestionBean tables are
 * dropped, and MainActivity opens. Two failure codes, for a taken account name and a duplicate
 * phone, get specific messages.
 */
package com.rallador.assistant.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.AppContext;
import com.rallador.assistant.app.MainActivity;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.bean.ResultBean;
import com.rallador.assistant.app.bean.TestProgress;
import com.rallador.assistant.app.bean.TestQuestionBean;
import com.rallador.assistant.app.bean.User;
import com.rallador.assistant.app.bean.UserThreeLogin;
import com.rallador.assistant.app.util.CheckUtil;
import com.rallador.assistant.app.util.HardwareStateCheck;
import com.rallador.assistant.app.util.JacksonUtil;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.SharedPreferanceUtils;
import com.rallador.assistant.app.util.UIHelper;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThreeLoginRegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_three_register_phone;
    private EditText et_three_register_name;
    private EditText et_three_register_password;
    private Button bt_three_bind_register;
    /**
     * External identity read from the "userMsg" extra. register calls its getters without a null
     * check, so the extra must be present.
     */
    private UserThreeLogin userThreeLogin;
    private String phoneNum;
    private String userAccount;
    private String password;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_three_login_register);

        initView();
        initData();
        initListener();
    }

    private void initView() {
        et_three_register_phone = (EditText) findViewById(R.id.et_three_register_phone);
        et_three_register_name = (EditText) findViewById(R.id.et_three_register_name);
        et_three_register_password = (EditText) findViewById(R.id.et_three_register_password);
        bt_three_bind_register = (Button) findViewById(R.id.bt_three_bind_register);
    }

    private void initData() {
        userThreeLogin = (UserThreeLogin) getIntent().getSerializableExtra("userMsg");
        user = new User();
        hideRightBtn();
        setHeadViewTitle("三方登陆注册");
    }

    private void initListener() {
        bt_three_bind_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_three_bind_register:
                phoneNum = et_three_register_phone.getText().toString().trim();
                userAccount = et_three_register_name.getText().toString().trim();
                password = et_three_register_password.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum)) {
                    UIHelper.toastMessage(mAppContext, R.string.login_phone_empty);
                    break;
                }
                if (!CheckUtil.isPhoneNumber(phoneNum)) {
                    UIHelper.toastMessage(mAppContext, R.string.login_phone_input);
                    break;
                }
                if (!("").equals(userAccount) && !CheckUtil.checkName(userAccount)) {
                    UIHelper.toastMessage(mAppContext, R.string.login_name_input);
                    break;
                }
                if (!("").equals(password) && !CheckUtil.isRightPassword(password)) {
                    UIHelper.toastMessage(mAppContext, R.string.login_password_input);
                    break;
                }
                // Connectivity is checked up front, so an offline tap shows check_connect rather
                // than a connection error from the request.
                if (HardwareStateCheck.isConect(mAppContext)) {
                    register();
                } else {
                    UIHelper.toastMessage(mAppContext, R.string.check_connect);
                }
                break;
        }
    }

    /**
     * Sends user_register with the phone, the optional account and password, and the open_id,
     * open_type, open_user_name and avatar_url values from userThreeLogin, all serialized into one
     * "Data" body field. The dialog started here is stopped on every callback path.
     */
    private void register() {
        ProgressBarDialog.start(this);
        RequestParams params = new RequestParams();
        Map<String, String> map = new HashMap<>();
        map.put("function", "user_register");
        map.put("device_type", device_type);
        map.put("phone", phoneNum);
        if (!("").equals(userAccount)) {
            map.put("user_account", userAccount);
        }
        if (!("").equals(password)) {
            map.put("password", password);
        }
        map.put("open_id", userThreeLogin.getUserID());
        map.put("open_type", userThreeLogin.getPlatform());
        map.put("open_user_name", userThreeLogin.getNickname());
        map.put("avatar_url", userThreeLogin.getAvatar_url());
        String Data = gson.toJson(map);
        params.addBodyParameter("Data", Data);
        mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST,
                ConstantsNetwork.SERVER_URL, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String error) {
                UIHelper.toastMessage(getActivity(), R.string.error_connect);
                ProgressBarDialog.stop();
                System.out.println("三方登陆注册失败：" + error);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println("三方登陆注册返回数据：" + responseInfo.result);
                // Accepts a live 200 response or a cached result. An empty body or any other
                // status shows error_connect.
                if (responseInfo != null && (responseInfo.statusCode == 200
                        || responseInfo.resultFormCache)) {
                    if (!TextUtils.isEmpty(responseInfo.result)) {
                        ResultBean resultBean;
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            boolean result;
                            int statusCode;
                            result = jsonObject.getBoolean("status");
                            // Only status true with stacode 1000 logs the user in. Status true
                            // with any other stacode just closes the dialog in finally.
                            if (result) {
                                statusCode = jsonObject.getInt("stacode");
                                if (statusCode == 1000) {
                                    new TypeToken<List<ResultBean>>() {
                                    }.getType();
                                    resultBean = JacksonUtil.json2Obj(jsonObject.getString("data"), ResultBean.class);
                                    user.setId(resultBean.user_id);
                                    // The token goes to AppConfig, and the id and account go into
                                    // shared preferences, all before MainActivity starts, so the
                                    // next screen can read the logged-in user.
                                    AppConfig.setToken(ThreeLoginRegisterActivity.this, resultBean.login_token);
                                    user.setUser_account(resultBean.user_account);
                                    SharedPreferanceUtils sUtils = new SharedPreferanceUtils(mAppContext);
                                    sUtils.setUser(mAppContext, user);
                                    UIHelper.toastMessage(getActivity(), R.string.register_success);
                                    // Drops the locally stored TestProgress and TestQuestionBean
                                    // tables, so no earlier local test progress or questions
                                    // remain for the newly registered account.
                                    AppContext.getAppContext().mDbUtils.dropTable(TestProgress.class);
                                    AppContext.getAppContext().mDbUtils.dropTable(TestQuestionBean.class);
                                    Intent intent = new Intent(mAppContext, MainActivity.class);
                                    startActivity(intent);
                                    // Finishing removes the registration screen, so back from
                                    // MainActivity does not return to it.
                                    finish();
                                }
                            } else {
                                // When status is false, only 9020 (account name taken) and 9005
                                // (phone used by another user) produce a message. Any other code
                                // just closes the dialog.
                                statusCode = jsonObject.getInt("stacode");
                                if (statusCode == 9020) {
                                    UIHelper.toastMessage(getActivity(), "该用户名已经被注册，请重新输入！");
                                } else if (statusCode == 9005) {
                                    UIHelper.toastMessage(getActivity(), "您输入的手机号与其它用户重复！");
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
}
