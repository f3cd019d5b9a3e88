/*
 * Fetches the first-level list of illness nutrition topics from the server and shows their titles
 * in a ListView; tapping one opens NutriIllnessTwoActivity with the selected item. initData sets
 * the header from the "title" extra, sends the request only when a connection is detected, and
 * attaches the adapter. The request callback parses the response into KnowledgeTwoListBean
 * objects, appends them to illOneList and notifies the adapter. That list is the one state shared
 * by the callback, the adapter and the click listener, so a row position is also an index into it.
 */
package com.rallador.assistant.app.knowledge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.bean.KnowledgeTwoListBean;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.util.HardwareStateCheck;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.UIHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 疾病营养知识一级页面
 */
public class NutriIllnessOneActivity extends BaseActivity {

    private ListView listView_illOne;
    /**
     * Filled only by the success callback; the inner adapter and the click listener read this same
     * instance directly.
     */
    private List<KnowledgeTwoListBean> illOneList = new ArrayList<KnowledgeTwoListBean>();
    private IllOneListAdapter myListAdp;
    private String title = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nutri_illness);

        initView();
        initData();
        initListener();
    }

    private void initView() {

        listView_illOne = (ListView) findViewById(R.id.listView_illOne);


    }


    private void initData() {
        hideRightBtn();

        myListAdp = new IllOneListAdapter(this);

        title = getIntent().getStringExtra("title");
        if (title != null) {
            setHeadViewTitle(title);
        } else {
            UIHelper.toastMessage(NutriIllnessOneActivity.this, "未解析到title信息");
        }
        // With no connection no request is sent and the list stays empty; the adapter is still
        // attached below, so the screen shows no rows.
        if (HardwareStateCheck.isConect(NutriIllnessOneActivity.this))
            getIllOneList();
        else
            UIHelper.toastMessage(NutriIllnessOneActivity.this, "网络出现异常，请检查！");
        listView_illOne.setAdapter(myListAdp);
    }

    private void initListener() {

        listView_illOne.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Intent two = new Intent(NutriIllnessOneActivity.this, NutriIllnessTwoActivity.class);
                // The bean is passed whole as a Serializable extra, so the cast needs
                // KnowledgeTwoListBean to implement Serializable; the next screen reads it back
                // under "illOne" for its id, pid and title.
                two.putExtra("illOne", (Serializable) illOneList.get(position));
                startActivity(two);
            }
        });
    }

    /**
     * 获取疾病营养一级列表
     */
    private void getIllOneList() {
        // String.valueOf turns the stored user id into text, which is what the query parameter
        // carries.
        String userID = String.valueOf(AppConfig.getUserIdFromSharedPreferences(NutriIllnessOneActivity.this));//用户ID
        ProgressBarDialog.start(this);

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("user_id", userID);
        // columns_id is a fixed 8; together with user_id and device_type it forms the query of the
        // POST.
        params.addQueryStringParameter("columns_id", "8");
        params.addQueryStringParameter("device_type", "android");

        // Sets the cache expiry used for the request sent next to 3 * 1000 = 3000 ms.
        mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(3 * 1000);
        mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST, ConstantsNetwork.getURL("api/knowledge/know_food_list"),
                params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Both callbacks stop the dialog before anything else, so it closes
                        // whether the request fails or succeeds.
                        ProgressBarDialog.stop();
                        Log.i("临床检验指标失败信息：", String.valueOf(msg));
                        UIHelper.toastMessage(NutriIllnessOneActivity.this, R.string.error_connect);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> json) {
                        ProgressBarDialog.stop();
                        try {
                            JSONObject jsonObj = new JSONObject(json.result);
                            String stacode = jsonObj.getString("stacode");

                            // Any stacode other than "1000" leaves the list untouched and shows no
                            // message.
                            if (stacode.equals("1000")) {
                                JSONArray jsonArray = jsonObj.getJSONArray("data");

                                // An empty data array skips the refresh; the list has nothing new
                                // to show.
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Each element is turned back into JSON text and mapped by
                                        // Gson onto the bean; items are appended, so a repeated
                                        // call would add rows rather than replace them.
                                        KnowledgeTwoListBean mycollention = new Gson().fromJson(
                                                jsonArray.get(i).toString(), KnowledgeTwoListBean.class);
                                        illOneList.add(mycollention);
                                    }
                                    myListAdp.notifyDataSetChanged();
                                }
                            }
                        } catch (JSONException e) {
                            // A parse failure is logged and a toast is shown. The dialog is already
                            // stopped.
                            e.printStackTrace();
                            UIHelper.toastMessage(NutriIllnessOneActivity.this, R.string.error_connect);
                        }
                    }
                });
    }

    /**
     * Reads illOneList from the enclosing activity instead of holding a copy, so getCount and
     * getView reflect items appended by the callback once notifyDataSetChanged is called.
     */
    class IllOneListAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private Context con = null;

        public IllOneListAdapter(Context context) {
            this.con = context;
            inflater = LayoutInflater.from(con);
        }

        @Override
        public int getCount() {
            return illOneList.size();
        }

        @Override
        public Object getItem(int position) {
            return illOneList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            if (viewHolder == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.sonknowldg_list_layout, null);

                viewHolder.img = (ImageView) convertView.findViewById(R.id.imageView_knowldg_list_left);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_knowldg_list_name);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The left image of the shared row layout is hidden, so each row shows only the title.
            viewHolder.img.setVisibility(View.GONE);

            viewHolder.textView.setText(illOneList.get(position).getTitle());
            return convertView;
        }

        class ViewHolder {
            ImageView img;
            TextView textView;
        }

    }
}
