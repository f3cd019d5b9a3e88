/*
 * Lets a logged-in user replace the account's phone number in two server round trips. getAuthCode
 * asks the server for a verification code for the typed new number, and updateUserInfo submits the
 * change once the typed code matches it. The returned code is kept in mAuthCode together with the
 * number it was requested for in mAuthPhone, so a submit is refused if the new-number field has
 * changed since. A 60-second CountDownTimer keeps the get-code button disabled after each
 * successful request. The old-number field is shown only when the stored user has a phone, and the
 * old-number checks are skipped otherwise; on success the new number is written back to the local
 * user record.
 */
package com.rallador.assistant.app.personal;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rallador.assistant.R;
import com.rallador.assistant.app.bean.User;
import com.rallador.assistant.app.util.DbHelper;
import com.rallador.assistant.app.util.JacksonUtil;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.StringUtils;
import com.rallador.assistant.app.util.UIHelper;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.HashMap;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneNumActivity extends PersonalBaseActivity {

    @ViewInject(R.id.change_password_edit_old_phone_num)
    private EditText mEditOldPhone;

    @ViewInject(R.id.change_password_edit_new_phone_num)
    private EditText mEditNewPhone;

    @ViewInject(R.id.change_password_btn_get_code)
    private Button change_password_btn_get_code;

    @ViewInject(R.id.change_password_edit_code)
    private EditText mEditCode;

    /**
     * Null until a code request succeeds; on submit it is compared with the typed code, both
     * trimmed and lowercased.
     */
    private String mAuthCode;
    /**
     * The new number that mAuthCode was issued for; submit needs mNewPhone to equal it.
     */
    private String mAuthPhone;

    private CountDownTimer mTimer;
    private User mUser;
    /**
     * Refreshed from the new-number field at the start of every onClick, so each branch works with
     * the text present at that click.
     */
    private String mNewPhone;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_phone_num_layout);
        ViewUtils.inject(this);
        setHeadViewTitle("修改手机号码");
        hideRightTextView();
        try {
            mUser = DbHelper.getUserInfo(mAppContext.mDbUtils);
            // A null user or a DB error closes the screen, so the code after this point can use
            // mUser without a null check.
            if (mUser == null) {
                UIHelper.toastMessage(ChangePhoneNumActivity.this, "请重新登录");
                finish();
                return;
            }
        } catch (DbException e) {
            e.printStackTrace();
            finish();
            return;
        }
        // With no stored phone (null or empty) the old-number field is hidden, and the checks
        // below that depend on it are skipped.
        if (TextUtils.isEmpty(mUser.getPhone())) {

            mEditOldPhone.setVisibility(View.GONE);
        } else {
            mEditOldPhone.setVisibility(View.VISIBLE);
        }


        // 60000 ms in 1000 ms steps; with 42300 ms left, integer division shows 42. Only onFinish
        // enables the button again.
        mTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                change_password_btn_get_code.setText("重新发送(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {

                change_password_btn_get_code.setEnabled(true);
                change_password_btn_get_code.setText("重新获取");
            }
        };
        mEditOldPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs only when the field loses focus and a stored phone exists, and it only
                // shows a toast; submit repeats this check.
                if (!hasFocus && !TextUtils.isEmpty(mUser.getPhone())) {
                    if (!mEditOldPhone.getText().toString().trim().equals(mUser.getPhone())) {
                        UIHelper.toastMessage(ChangePhoneNumActivity.this, "原手机号码输入错误");
                    }
                }
            }
        });

    }

    @OnClick({R.id.change_password_btn_get_code, R.id.bt_submmit })
    public void onClick(View view) {
        mNewPhone = mEditNewPhone.getText().toString().trim();
        switch (view.getId()) {
        // A code is requested only for a non-empty, well-formed number that differs from the
        // stored phone.
        case R.id.change_password_btn_get_code:
            if (mEditNewPhone.getText().toString().trim().length() == 0) {
                UIHelper.toastMessage(ChangePhoneNumActivity.this, "请输入你的新号码");
            } else if (!StringUtils.isMobileNO(mEditNewPhone.getText().toString().trim())) {
                UIHelper.toastMessage(ChangePhoneNumActivity.this, "请输入正确的新手机号码");
            } else if (!TextUtils.isEmpty(mUser.getPhone()) && mUser.getPhone().equals(mNewPhone)) {
                UIHelper.toastMessage(ChangePhoneNumActivity.this, "手机号码重复");
            } else {
                try {
                    getAuthCode();
                } catch (JsonGenerationException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            break;
        case R.id.bt_submmit:
            // The first four checks cover the old number only when a stored phone exists; the rest
            // apply to every user.
            if (!TextUtils.isEmpty(mUser.getPhone()) && mEditOldPhone.getText().toString().trim().length() == 0) {
                UIHelper.toastMessage(ChangePhoneNumActivity.this, "请输入原手机号码");
            } else if (!TextUtils.isEmpty(mUser.getPhone()) && !mEditOldPhone.getText().toString().trim().equals(mUser.getPhone())) {
                UIHelper.toastMessage(ChangePhoneNumActivity.this, "原手机号码输入错误");
            } else if (mNewPhone.length() == 0) {
                UIHelper.toastMessage(ChangePhoneNumActivity.this, "请输入新号码");
            } else if (!TextUtils.isEmpty(mUser.getPhone()) && !StringUtils.isMobileNO(mEditOldPhone.getText().toString().trim())) {
                UIHelper.toastMessage(ChangePhoneNumActivity.this, "原手机号格式不正确");
            } else if (!StringUtils.isMobileNO(mNewPhone)) {
                UIHelper.toastMessage(ChangePhoneNumActivity.this, "新手机号格式不正确");
            } else if (mAuthCode == null || !mNewPhone.equals(mAuthPhone)) {
                UIHelper.toastMessage(ChangePhoneNumActivity.this, "请重新获取验证码");
            } else if (!mEditCode.getText().toString().trim().toLowerCase().equals(mAuthCode.toLowerCase())) {
                UIHelper.toastMessage(ChangePhoneNumActivity.this, "验证码输入错误");
            } else {
                try {
                    updateUserInfo();
                } catch (Exception e) {
                    ProgressBarDialog.stop();// 结束加载
                }
            }
            break;

        default:
            break;

        }
    }

    private void getAuthCode() throws JsonGenerationException, JsonMappingException, IOException {
        // Stops a running countdown before a new request; the button keeps its current state until
        // a successful reply starts the countdown again.
        if (mTimer != null) {
            mTimer.cancel();
        }
        ProgressBarDialog.start(this);// 开始加载
        RequestParams params = new RequestParams();
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("function", "get_phone_authen");
        hashMap.put("device_type", "android");
        hashMap.put("type", "3");
        // Captured when the request is sent, so a later edit of the field cannot change which
        // number the returned code is recorded for.
        final String authPhone = mEditNewPhone.getText().toString().trim();
        hashMap.put("phone", authPhone);
        params.addBodyParameter("Data", JacksonUtil.obj2Json(hashMap));
        mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(0);

        mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST,
                ConstantsNetwork.SERVER_URL, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String error) {
                Log.i("zj", "onFailure info " + error);
                ProgressBarDialog.stop();// 结束加载
                // String.valueOf turns a null message into "null", so contains() cannot throw; a
                // pool timeout gets its own toast.
                if (String.valueOf(error).contains("ConnectionPoolTimeoutException"))
                    UIHelper.toastMessage(getActivity(), "连接超时");
                else
                    UIHelper.toastMessage(getActivity(), R.string.error_connect);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ProgressBarDialog.stop();// 结束加载
                if (responseInfo == null || (responseInfo.statusCode != 200 && !responseInfo.resultFormCache)) {
                    UIHelper.toastMessage(getActivity(), R.string.error_connect);
                    return;
                }
                if (responseInfo.result == null) {
                    UIHelper.toastMessage(getActivity(), R.string.error_connect);
                    return;
                }
                // the response carries the verification code, so it is not logged
                Log.i("zj", "getAuthCode response received");
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    // On success the code and its number are stored and the countdown starts
                    // before tips is read, so a reply without tips still leaves the code usable
                    // while showing the connection-error toast.
                    if (jsonObject.getBoolean("status") && jsonObject.getInt("stacode") == 1000) {
                        JSONObject authJsonObject = jsonObject.getJSONObject("data");
                        mAuthCode = authJsonObject.getString("phone_authen");
                        mAuthPhone = authPhone;
                        countDown();
                        String tips = authJsonObject.getString("tips");
                        // A non-empty tips text is shown in a dialog; otherwise the server's
                        // message goes to a toast.
                        if(TextUtils.isEmpty(tips))
                            UIHelper.toastMessage(ChangePhoneNumActivity.this, jsonObject.getString("message"));
                        else
                        {
                            AlertDialog.Builder creatDialog = new AlertDialog.Builder(ChangePhoneNumActivity.this);
                            creatDialog.setTitle("提示");
                            creatDialog.setMessage(tips);
                            creatDialog.setIcon(R.drawable.dialog_small_icon);
                            creatDialog.setPositiveButton("确定", null);
                            creatDialog.show();
                        }

                    } else
                        UIHelper.toastMessage(ChangePhoneNumActivity.this, jsonObject.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    UIHelper.toastMessage(getActivity(), R.string.error_connect);
                }
            }
        });

    }

    private void updateUserInfo() throws JsonGenerationException, JsonMappingException, IOException {
        RequestParams params = new RequestParams();
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        // Sent even when the old-number field is hidden, in which case it carries that field's
        // trimmed text.
        hashMap.put("old_phone", mEditOldPhone.getText().toString().trim());
        hashMap.put("phone", mNewPhone);
        hashMap.put("function", "modify_user_info");
        hashMap.put("device_type", "android");
        hashMap.put("user_id", mUser.getId());

        params.addBodyParameter("Data", JacksonUtil.obj2Json(hashMap));
        // The dialog starts only after serialization here, so a serialization failure reaches the
        // catch in onClick before any dialog is shown.
        ProgressBarDialog.start(this);// 开始加载

        mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(0);
        mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST,
                ConstantsNetwork.SERVER_URL, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String info) {
                Log.i("zj", "onFailure  " + info);
                ProgressBarDialog.stop();// 结束加载
                UIHelper.toastMessage(getActivity(), R.string.error_connect);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ProgressBarDialog.stop();// 结束加载
                if (responseInfo == null || (responseInfo.statusCode != 200 && !responseInfo.resultFormCache)) {
                    UIHelper.toastMessage(getActivity(), R.string.error_connect);
                    return;
                }
                if (responseInfo.result == null) {
                    UIHelper.toastMessage(getActivity(), R.string.error_connect);
                    return;
                }
                Log.i("zj", "updateUserInfo success " + responseInfo.result);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    // 1000 with status true updates the local record and closes the screen; 9011
                    // and 9005 each get their own toast and keep the screen open.
                    if (jsonObject.getBoolean("status") && jsonObject.getInt("stacode") == 1000) {

                        UIHelper.toastMessage(getActivity(), "修改成功");
                        // Set only now: after a refusal the stored phone is still the old one.
                        mUser.setPhone(mNewPhone);
                        DbHelper.updateUserInfo(mAppContext.mDbUtils, mUser, "phone");
                        finish();
                        return;
                    } else if (jsonObject.getInt("stacode") == 9011) {
                        UIHelper.toastMessage(getActivity(), "原手机号码输入错误");
                        return;
                    } else if (jsonObject.getInt("stacode") == 9005) {
                        UIHelper.toastMessage(getActivity(), "手机号码已经被使用");
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (DbException e) {
                    e.printStackTrace();
                    finish();
                    return;
                }

                // Reached for any other stacode or for a reply that cannot be parsed.
                UIHelper.toastMessage(getActivity(), R.string.error_connect);
            }
        });
    }

    /*
     * 开始倒计时, 倒计时结束前禁用获取验证码按钮.
     */
    private void countDown() {
        // start() always begins again from the full 60 seconds.
        mTimer.start();
        change_password_btn_get_code.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the timer's ticks from updating the button after the activity is
        // destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }
}
