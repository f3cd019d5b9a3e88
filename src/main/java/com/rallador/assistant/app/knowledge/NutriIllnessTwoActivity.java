/*
 * Shows the second-level list for one illness topic: the topic bean arrives from
 * NutriIllnessOneActivity under "illOne", its id and pid select the entries on the server, and
 * each entry's makeup_name becomes a row. The adapter is attached empty in initData, the request
 * is sent at once, and the success callback fills namesList and refreshes the adapter. Tapping a
 * row opens NutriIllnessDetailActivity with that name under "names", which that screen uses as
 * header and page address.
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

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.bean.KnowledgeTwoListBean;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.UIHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 疾病营养知识二级页面
 */
public class NutriIllnessTwoActivity extends BaseActivity {

    /**
     * Row data shared by the callback, the adapter and the click listener; row n in the list view
     * shows namesList.get(n).
     */
    private List<String> namesList = new ArrayList<String>();
    private IllTwoListAdapter myIllTwoAdp;
    private ListView listView_illTwo;
    private KnowledgeTwoListBean illOneBean = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nutri_illness_two);

        initView();
        initData();
        initListener();
    }

    private void initView() {
        listView_illTwo = (ListView) findViewById(R.id.listView_illTwo);
    }

    private void initData() {
        myIllTwoAdp = new IllTwoListAdapter(this);
        listView_illTwo.setAdapter(myIllTwoAdp);

        hideRightBtn();

        // The header is set only when the bean is present, but getADIDetail below reads its id and
        // pid unconditionally, so this screen must be started with the "illOne" extra.
        illOneBean = (KnowledgeTwoListBean) getIntent().getSerializableExtra("illOne");

        if(illOneBean!=null){
            setHeadViewTitle(illOneBean.getTitle());
        }

        getADIDetail();
    }

    private void initListener() {

        listView_illTwo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The chosen name is the only data passed; for example, tapping the third row
                // sends namesList.get(2).
                startActivity(new Intent(NutriIllnessTwoActivity.this, NutriIllnessDetailActivity.class).
                        putExtra("names", namesList.get(position)));
            }
        });
    }

    private void getADIDetail() {
        String userID = String.valueOf(AppConfig.getUserIdFromSharedPreferences(this));//用户ID

        // Started before the request and stopped first thing in either callback.
        ProgressBarDialog.start(this);

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("user_id", userID);
        // The id and pid of the topic chosen on the first-level screen tell the server which
        // entries to return.
        params.addQueryStringParameter("id", illOneBean.getId());
        params.addQueryStringParameter("pid", illOneBean.getPid());
        params.addQueryStringParameter("device_type", "android");

        // Cache expiry for this request is 3 * 1000 = 3000 ms.
        mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(3 * 1000);

        mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST, ConstantsNetwork.getURL("api/knowledge/get_default_html"),
                params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ProgressBarDialog.stop();
                        Log.i("疾病营养二级目录失败信息：", String.valueOf(msg));
                        // Only a failure whose message equals exactly this exception name gets a
                        // toast; any other failure is just logged.
                        if ("java.net.SocketTimeoutException".equals(msg)) {
                            UIHelper.toastMessage(NutriIllnessTwoActivity.this, R.string.error_connect);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> json) {
                        ProgressBarDialog.stop();
                        try {
                            JSONObject jsonObj = new JSONObject(json.result);
                            String stacode = jsonObj.getString("stacode");

                            if (stacode.equals("1000")) {
                                // Reading data with getString and parsing it again accepts either
                                // an array value or a string holding array text, since org.json
                                // getString returns the JSON text of a non-string value.
                                JSONArray jsonArray = new JSONArray(jsonObj.getString("data"));
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each element must be an object with "makeup_name". If one
                                    // lacks it, JSONException stops the loop: earlier names stay
                                    // in namesList and the catch below refreshes the adapter.
                                    JSONObject jsonObj1 = (JSONObject) jsonArray.get(i);
                                    namesList.add(jsonObj1.getString("makeup_name"));
                                }
                                // Names are appended in the server's order; a stacode other than
                                // "1000" leaves the list empty with no message.
                                myIllTwoAdp.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            myIllTwoAdp.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Same row layout as the first-level adapter, but backed by the plain strings in namesList,
     * with the image hidden.
     */
    class IllTwoListAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private Context con = null;

        public IllTwoListAdapter(Context context) {
            this.con = context;
            inflater = LayoutInflater.from(con);
        }

        @Override
        public int getCount() {
            return namesList.size();
        }

        @Override
        public Object getItem(int position) {
            return namesList.get(position);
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

            viewHolder.img.setVisibility(View.GONE);
            viewHolder.textView.setText(namesList.get(position));

            return convertView;
        }

        class ViewHolder {
            ImageView img;
            TextView textView;
        }

    }

}
