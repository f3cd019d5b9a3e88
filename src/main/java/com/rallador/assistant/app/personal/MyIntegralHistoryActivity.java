/*
 * Lists the user's point records in a pull-to-refresh list, ten records per request. The offset
 * field is the shared paging cursor: pulling down resets it to 0, pulling up adds 10 before the
 * request, and a failed or unparsable request takes the 10 back. getMyIntegralList sends the
 * offset and user id, and its callback either replaces or extends myInteaList, which the inner
 * adapter reads directly, then notifies the adapter. The column header row and the empty hint swap
 * visibility depending on whether the first page held any records.
 */
package com.rallador.assistant.app.personal;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.bean.MyIntegralListBean;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.constants.ConstantsString;
import com.rallador.assistant.app.util.TokenOutDialog;
import com.rallador.assistant.app.util.UIHelper;
import com.rallador.assistant.app.widget.pull2refreshlistview.PullToRefreshBase;
import com.rallador.assistant.app.widget.pull2refreshlistview.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyIntegralHistoryActivity extends BaseActivity
{

    private PullToRefreshListView listView_myintegralHistory = null;
    private MylistAdpter myListadpter = null;
    private TextView tv_myIntegralHis_hint = null;

    /**
     * Header row above the list; kept invisible until a page with at least one record arrives.
     */
    private RelativeLayout relative_myIntegralHis_listTitle;
    /**
     * Count of records already requested, moved in steps of 10 to match the per_page value sent to
     * the server.
     */
    private int offset = 0;
    private String userID = null;// 用户ID;

    /**
     * Backing data shared with MylistAdpter; it is changed only in the request callback, and each
     * change is followed by notifyDataSetChanged.
     */
    private List<MyIntegralListBean> myInteaList = new ArrayList<MyIntegralListBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_integral_history);
        initView();
        initData();
        initListener();
    }

    private void initView()
    {
        tv_myIntegralHis_hint = (TextView)findViewById(R.id.tv_myIntegralHis_hint);
        listView_myintegralHistory = (PullToRefreshListView)findViewById(R.id.listView_myintegralHistory);
        relative_myIntegralHis_listTitle = (RelativeLayout)findViewById(R.id.relative_myIntegralHis_listTitle);
    }

    private void initData()
    {
        setHeadViewTitle("积分记录");
        hideRightBtn();
        userID = String.valueOf(AppConfig.getUserIdFromSharedPreferences(this));
        relative_myIntegralHis_listTitle.setVisibility(View.INVISIBLE);
        // The request is asynchronous, so the adapter created just below is in place before the
        // callback calls notifyDataSetChanged.
        getMyIntegralList();
        myListadpter = new MylistAdpter(this);
        listView_myintegralHistory.setAdapter(myListadpter);
    }

    private void initListener()
    { listView_myintegralHistory
            .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
            {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
                {
                    // Back to the first page, so the success callback clears the list instead of
                    // appending to it.
                    offset = 0; 
                    String label = DateUtils.formatDateTime(getActivity(),System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    getMyIntegralList();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
                {
                    String label = DateUtils.formatDateTime(getActivity(),System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    // The cursor advances before sending; after two pull-ups offset is 20, asking
                    // for the records after the first 20.
                    offset += 10;
                    getMyIntegralList();
                }
            });
    }

    private void getMyIntegralList()
    {

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("user_id",userID);
        params.addQueryStringParameter("offset",String.valueOf(offset));
        params.addQueryStringParameter("per_page","10");

        params.addQueryStringParameter("login_token",AppConfig.getToken(this));
        params.addQueryStringParameter("device_type","android");
        // Applies a 3000 ms cache expiry to the request sent next.
        mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(3000);
        mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST,ConstantsNetwork.getURL("api/user/integral_list"),params,
                new RequestCallBack<String>()
                {

                    @Override
                    public void onFailure(HttpException arg0,String arg1)
                    {
                        // Both callbacks end the refresh so the pull indicator stops whatever the
                        // outcome.
                        listView_myintegralHistory.onRefreshComplete();
                        // Undoes a pull-up advance so the next pull-up asks for the same page
                        // again; the guard keeps offset from dropping below 0.
                        if (offset > 0)
                        {
                            offset -= 10;
                        }
                        UIHelper.toastMessage(MyIntegralHistoryActivity.this,R.string.error_connect);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo)
                    {
                        listView_myintegralHistory.onRefreshComplete();
                        try
                        {
                            JSONObject jsonObj = new JSONObject(responseInfo.result);

                            // A reply without "stacode" makes getString throw, which lands in the
                            // JSONException handler below.
                            if (jsonObj.getString("stacode").equals("1000"))
                            {
                                JSONArray jsonArray = jsonObj.getJSONArray("data");
                                if (jsonArray.length() > 0)
                                {
                                    relative_myIntegralHis_listTitle.setVisibility(View.VISIBLE);
                                    tv_myIntegralHis_hint.setVisibility(View.GONE);

                                    // Offset 0 means a first load or a pull-down, so old records
                                    // are replaced; any other offset appends the new page.
                                    if (offset == 0)
                                    {
                                        myInteaList.clear();
                                    }

                                    for (int i = 0; i < jsonArray.length(); i++)
                                    {
                                        // Each array element is turned back into JSON text and
                                        // mapped by Gson onto a MyIntegralListBean.
                                        MyIntegralListBean myIntegarl = new Gson().fromJson(jsonArray.get(i)
                                                .toString(),MyIntegralListBean.class);
                                        myInteaList.add(myIntegarl);
                                    }
                                    myListadpter.notifyDataSetChanged();
                                }

                                else if (jsonArray.length() == 0 && offset == 0)
                                {
                                    myInteaList.clear();
                                    myListadpter.notifyDataSetChanged();
                                    relative_myIntegralHis_listTitle.setVisibility(View.INVISIBLE);
                                    tv_myIntegralHis_hint.setVisibility(View.VISIBLE);
                                }
                                else if (jsonArray.length() == 0)
                                {
                                    UIHelper.toastMessage(MyIntegralHistoryActivity.this,"没有更多数据");
                                }

                            }
                            else
                            {
                                // Only the token-out and user-disabled codes show a dialog; any
                                // other code leaves the list unchanged without a message.
                                if (jsonObj.getString("stacode").equals(ConstantsString.TOKEN_OUT))
                                {
                                    TokenOutDialog.showDialog(MyIntegralHistoryActivity.this,
                                            jsonObj.getString("message"));
                                }
                                else if (jsonObj.getString("stacode").equals(ConstantsString.USER_DISABLE))
                                {
                                    TokenOutDialog.showDialog(MyIntegralHistoryActivity.this,
                                            jsonObj.getString("message"));
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            // Malformed JSON is logged and the offset is taken back; the list
                            // keeps its previous contents.
                            e.printStackTrace();
                            if (offset > 0)
                            {
                                offset -= 10;
                            }
                        }
                    }
                });
    }

    /**
     * Reads the enclosing activity's myInteaList directly, so row positions follow the order in
     * which records were added.
     */
    class MylistAdpter extends BaseAdapter
    {

        Context con;
        LayoutInflater layoutinflat;
        Random random = new Random();

        public MylistAdpter(Context context)
        {
            con = context;
            layoutinflat = LayoutInflater.from(con);
        }

        @Override
        public int getCount()
        {
            return myInteaList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return myInteaList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The row position doubles as the item id, so ids are not stable across a pull-down
            // reload.
            return position;
        }

        @SuppressWarnings("null")
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // the holder is never taken from convertView, so every row is inflated anew
            ViewHolder viewHolder = null;
            if (viewHolder == null)
            {
                viewHolder = new ViewHolder();
                convertView = layoutinflat.inflate(R.layout.list_standard_flour,null);
                viewHolder.detail = (TextView)convertView.findViewById(R.id.textView_ingredient_inList);
                viewHolder.integrals = (TextView)convertView.findViewById(R.id.textView_content_inList);
                viewHolder.time = (TextView)convertView.findViewById(R.id.textView_ranks_inList);

                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder)convertView.getTag();

            }
            viewHolder.detail.setText(myInteaList.get(position).getLevel_title());
            // The score gets a leading plus sign, for example a score of 5 is shown as "+5", in
            // red.
            viewHolder.integrals.setText("+" + myInteaList.get(position).getScore());
            viewHolder.integrals.setTextColor(getResources().getColor(R.color.red));
            viewHolder.time.setText(myInteaList.get(position).getCreate_time());
            viewHolder.time.setTextColor(getResources().getColor(R.color.gray_1));
            return convertView;
        }

        /**
         * Holds the three text views of one row so they are looked up only once, when the row is
         * inflated.
         */
        class ViewHolder
        {

            TextView detail;
            TextView integrals;
            TextView time;

        }

    }

}
