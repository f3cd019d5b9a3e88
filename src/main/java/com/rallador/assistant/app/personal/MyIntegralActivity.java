/*
 * Shows the signed-in user's point total, level title, avatar and progress through the current
 * level, fetched from the server once when the screen opens. onCreate binds the views, then
 * initData sets the header, reads the stored user id and calls getMyIntegralMessage, whose
 * asynchronous callback parses the reply into myIntegral and fills the views. Three buttons open
 * the history, rule and grade explanation screens, but only while HardwareStateCheck reports a
 * network connection. Server status codes decide between drawing the data, showing the session
 * dialog or a toast.
 */
package com.rallador.assistant.app.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.bean.MyIntegralMsgBean;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.constants.ConstantsString;
import com.rallador.assistant.app.util.HardwareStateCheck;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.TokenOutDialog;
import com.rallador.assistant.app.util.UIHelper;
import com.rallador.assistant.app.widget.CircleImageView;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MyIntegralActivity extends BaseActivity implements View.OnClickListener
{

    private TextView tv_myIntegral_howUp = null;
    private CircleImageView img_myIntegral_usersAvatars = null;
    private TextView tv_myIntegral_centent = null;
    private TextView tv_grade_content = null;
    private ProgressBar pro_myIntegral = null;
    private TextView tv_integral_start = null;
    private TextView tv_integral_end = null;
    private Button btn_integral_history = null;
    private Button btn_integral_rule = null;
    private Button btn_integral_explain = null;

    private String userID = null;
    /**
     * Starts as an empty bean and is replaced as a whole by the Gson result on a success reply;
     * nothing reads it before that.
     */
    private MyIntegralMsgBean myIntegral = new MyIntegralMsgBean();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_integral);
        // initView must run before the request starts so that the view fields the callback writes
        // to are already bound.
        initView();
        initData();
        initListener();
    }

    private void initView()
    {
        tv_myIntegral_howUp = (TextView)findViewById(R.id.tv_myIntegral_howUp);
        img_myIntegral_usersAvatars = (CircleImageView)findViewById(R.id.img_myIntegral_usersAvatars);
        tv_myIntegral_centent = (TextView)findViewById(R.id.tv_myIntegral_centent);
        tv_grade_content = (TextView)findViewById(R.id.tv_grade_content);
        pro_myIntegral = (ProgressBar)findViewById(R.id.progressBar1);
        tv_integral_start = (TextView)findViewById(R.id.tv_integral_start);
        tv_integral_end = (TextView)findViewById(R.id.tv_integral_end);
        btn_integral_history = (Button)findViewById(R.id.btn_integral_history);
        btn_integral_rule = (Button)findViewById(R.id.btn_integral_rule);
        btn_integral_explain = (Button)findViewById(R.id.btn_integral_explain);
    }

    private void initData()
    {
        setHeadViewTitle("我的积分");
        hideRightBtn();
        // The stored id is turned into text because it is only ever sent as a query string value.
        userID = String.valueOf(AppConfig.getUserIdFromSharedPreferences(this));
        getMyIntegralMessage();
    }

    private void initListener()
    {
        btn_integral_history.setOnClickListener(this);
        btn_integral_rule.setOnClickListener(this);
        btn_integral_explain.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // The connectivity check guards only navigation; with no connection none of the three
        // screens opens and a toast is shown instead.
        if (HardwareStateCheck.isConect(this))
        {
            switch (v.getId())
            {
            case R.id.btn_integral_history:

                startActivity(new Intent(this,MyIntegralHistoryActivity.class));
                break;

            case R.id.btn_integral_rule:

                startActivity(new Intent(this,IntegralRuleActivity.class));

                break;
            case R.id.btn_integral_explain:
                startActivity(new Intent(this,IntegralGradeExplainActivity.class));
                break;

            default:
                break;
            }
        }
        else
        {
            UIHelper.toastMessage(this,"网络连接失败，请检查网络连接！");
        }
    }

    /**
     * 函数功能说明 : 加载我的相关积分信息
     */
    private void getMyIntegralMessage()
    {

        // The dialog started here is stopped first thing in both onFailure and onSuccess, so every
        // outcome of the request closes it.
        ProgressBarDialog.start(this);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("user_id",userID);
        params.addQueryStringParameter("login_token",AppConfig.getToken(this));
        params.addQueryStringParameter("device_type","android");
        // This is set on the shared HttpUtils held by the app context, as a default rather than
        // for this one request.
        mAppContext.mHttpUtils.configDefaultHttpCacheExpiry(3000);
        mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST,ConstantsNetwork.getURL("api/user/my_integral"),
                params,new RequestCallBack<String>()
                {

                    @Override
                    public void onFailure(HttpException arg0,String arg1)
                    {
                        ProgressBarDialog.stop();
                        UIHelper.toastMessage(MyIntegralActivity.this,R.string.error_connect);
                        System.out.println("我的积分相关信息错误返回：" + arg1);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo)
                    {
                        ProgressBarDialog.stop();
                        System.out.println("我的积分相关信息返回：" + responseInfo.result);
                        try
                        {
                            JSONObject jsonOBJ = new JSONObject(responseInfo.result);

                            // The success code is compared as text; a reply without "stacode"
                            // makes getString throw, which the JSONException handler below
                            // reports.
                            if ("1000".equals(jsonOBJ.getString("stacode")))
                            {

                                // getString returns the "data" object as JSON text, which Gson
                                // then maps onto the bean's fields.
                                myIntegral = new Gson().fromJson(jsonOBJ.getString("data"),MyIntegralMsgBean.class);

                                // A missing or empty point total counts as a bad reply, and the
                                // views keep their layout defaults.
                                if (null == myIntegral.getIntegral() || myIntegral.getIntegral().equals(""))
                                {
                                    UIHelper.toastMessage(MyIntegralActivity.this,"服务器返回数据异常");
                                }
                                else
                                {

                                    BitmapDisplayConfig config = new BitmapDisplayConfig();
                                    config.setLoadingDrawable(getResources().getDrawable(R.drawable.icon_default));
                                    config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.icon_default));
                                    // The avatar is decoded to at most 50 by 50 pixels, with
                                    // icon_default shown while loading and if loading fails.
                                    BitmapSize size = new BitmapSize(50,50);
                                    config.setBitmapMaxSize(size);
                                    // The avatar URL from the server is appended to the
                                    // SERVER_URL_TEST base.
                                    mAppContext.mBitmapUtils.display(img_myIntegral_usersAvatars,ConstantsNetwork.SERVER_URL_TEST
                                            + myIntegral.getAvatar_url(),config);
                                    tv_myIntegral_centent.setText(myIntegral.getIntegral());
                                    tv_grade_content.setText(myIntegral.getTitle());
                                    tv_integral_start.setText(myIntegral.getExp_start());
                                    tv_integral_end.setText(myIntegral.getExp_end());
                                    // The bar spans the current level only: with exp_start 100,
                                    // exp_end 300 and integral 150, max is 200 and progress is 50.
                                    // A non-numeric value throws here, after the text fields have
                                    // already been set.
                                    pro_myIntegral.setMax(Integer.valueOf(myIntegral.getExp_end())
                                            - Integer.valueOf(myIntegral.getExp_start()));
                                    pro_myIntegral.setProgress(Integer.valueOf(myIntegral.getIntegral())
                                            - Integer.valueOf(myIntegral.getExp_start()));
                                }
                            }
                            else
                            {
                                // The token-out and user-disabled codes both show the same dialog
                                // with the server's message; any other code only shows a toast.
                                if (jsonOBJ.getString("stacode").equals(ConstantsString.TOKEN_OUT))
                                {
                                    TokenOutDialog.showDialog(MyIntegralActivity.this,jsonOBJ.getString("message"));
                                }
                                else if (jsonOBJ.getString("stacode").equals(ConstantsString.USER_DISABLE))
                                {
                                    TokenOutDialog.showDialog(MyIntegralActivity.this,jsonOBJ.getString("message"));
                                }
                                else
                                {
                                    UIHelper.toastMessage(MyIntegralActivity.this,"获取积分信息异常");
                                }

                            }

                        }
                        catch (JSONException e)
                        {
                            // Malformed JSON is logged and reported to the user; the progress dialog
                            // has already been stopped.
                            e.printStackTrace();
                            UIHelper.toastMessage(MyIntegralActivity.this,"服务器返回数据异常");
                        }
                        catch (NumberFormatException e)
                        {
                            // Reached when a level bound or the total is not an integer; the texts
                            // set above stay visible and the bar keeps its previous values.
                            e.printStackTrace();
                            UIHelper.toastMessage(MyIntegralActivity.this,"服务器返回数据异常");
                        }
                    }
                });

    }
}
