/*
 * Lets a logged-in user change the account password. onCreate loads the user record from the local
 * database, and the confirm button's listener then checks the three text fields in a fixed order.
 * Only when every check passes does updateUserInfo post the request. The request is one JSON
 * string in the Data body parameter, carrying user_id from the loaded record. The reply is judged
 * by its status and stacode fields, and both callbacks close the progress dialog before doing
 * anything else.
 */
package com.rallador.assistant.app.personal;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.bean.User;
import com.rallador.assistant.app.util.CheckUtil;
import com.rallador.assistant.app.util.DbHelper;
import com.rallador.assistant.app.util.JacksonUtil;
import com.rallador.assistant.app.util.ProgressBarDialog;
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

import java.io.IOException;
import java.util.HashMap;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends PersonalBaseActivity {

    @ViewInject(R.id.change_password_edit_old_phone_num)
    private TextView mTxtOldPhoneNum;

    @ViewInject(R.id.change_password_edit_new_phone_num)
    private TextView mTxtNewPhoneNum;

    /**
     * Bound to the change_password_edit_code view but read below as the repeated new password,
     * which must equal mTxtNewPhoneNum.
     */
    @ViewInject(R.id.change_password_edit_code)
    private TextView mTxtNewAgainPhoneNum;
    /**
     * Set once in onCreate and read only for its id when the request is built.
     */
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_layout);
        ViewUtils.inject(this);
        setHeadViewTitle("修改密码");
        setRightText("提交");
        try {
            mUser = DbHelper.getUserInfo(mAppContext.mDbUtils);
            // A null user or a DB error returns before the click listener is attached, so the
            // confirm text then does nothing when tapped.
            if (mUser == null) {

                return;
            }
        } catch (DbException e) {
            e.printStackTrace();
            return;
        }
        mTxtConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order and only the first failing one shows a toast; trimming makes
                // a field of spaces count as empty.
                if (mTxtOldPhoneNum.getText().toString().trim().length() == 0) {
                    UIHelper.toastMessage(ChangePasswordActivity.this, "请填写你当前的密码");
                } else if (mTxtNewPhoneNum.getText().toString().trim().length() == 0) {
                    UIHelper.toastMessage(ChangePasswordActivity.this, "请填写你的新密码");
                } else if (!mTxtNewPhoneNum.getText().toString().equals(mTxtNewAgainPhoneNum.getText().toString())) {
                    UIHelper.toastMessage(ChangePasswordActivity.this, "两次输入的密码不一致");
                } else if (!CheckUtil.isRightPassword(mTxtNewPhoneNum.getText().toString().trim())) {
                    UIHelper.toastMessage(ChangePasswordActivity.this, R.string.login_password_input);
                } else {

                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("function", "modify_user_password");
                    params.put("device_type", "android");
                    // Concatenation with an empty string sends the id as a string value.
                    params.put("user_id", mUser.getId() + "");
                    params.put("old_password", mTxtOldPhoneNum.getText().toString().trim());
                    params.put("password", mTxtNewPhoneNum.getText().toString().trim());
                    try {
                        updateUserInfo(params);
                    } catch (JsonGenerationException e) {
                        e.printStackTrace();
                    } catch (JsonMappingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

    }

    private void updateUserInfo(HashMap<String, Object> hashMap) throws JsonGenerationException, JsonMappingException, IOException {
        ProgressBarDialog.start(this);// 开始加载
        RequestParams params = new RequestParams();
        // The whole map becomes a single form field named Data; the server reads function, user_id
        // and both passwords out of it.
        params.addBodyParameter("Data", JacksonUtil.obj2Json(hashMap));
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
                // A reply served from cache is accepted whatever its status code; a fresh reply
                // must be 200.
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
                    // Success needs status true and stacode 1000 together; a missing key throws
                    // JSONException and ends at the failure toast below.
                    if (jsonObject.getBoolean("status") && jsonObject.getInt("stacode") == 1000) {

                        UIHelper.toastMessage(getActivity(), "修改成功");
                        finish();
                        return;
                    } else if (jsonObject.getInt("stacode") == 9013) {
                        UIHelper.toastMessage(getActivity(), "原始密码错误");
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Shown for any other stacode and for a reply that is not valid JSON or lacks the
                // keys read above.
                UIHelper.toastMessage(getActivity(), "修改失败");
            }
        });

    }
}
