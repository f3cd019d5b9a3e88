/*
 * Shows the signed-in user's saved articles in a pull-to-refresh list, fetched from the server ten
 * at a time, and lets the user open or remove one. onCreateView finds the views, then initData
 * either sends the user to login or starts the first page request, and initListener binds taps,
 * pulls and long presses. Every path shares the offset field and myCollentionList: the request
 * callback replaces or appends entries and the inner adapter draws them. A long press stores
 * post_id, the confirm dialog then calls setDeleteCollection, and when the server answers stacode
 * "1000" the list reloads from offset 0 and a broadcast reports the item as no longer a favourite.
 */
package com.rallador.assistant.app.personal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.bean.Information;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.constants.ConstantsString;
import com.rallador.assistant.app.fragment.base.BaseFragment;
import com.rallador.assistant.app.information.NewsDetailsActivity;
import com.rallador.assistant.app.information.NewsFragment;
import com.rallador.assistant.app.login.LoginActivity;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.TokenOutDialog;
import com.rallador.assistant.app.util.UIHelper;
import com.rallador.assistant.app.widget.pull2refreshlistview.PullToRefreshBase;
import com.rallador.assistant.app.widget.pull2refreshlistview.PullToRefreshBase.OnRefreshListener2;
import com.rallador.assistant.app.widget.pull2refreshlistview.PullToRefreshListView;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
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
 * @Description 我的收藏Fragment
 */
public class MyCollectionWebPageFragment extends BaseFragment {

    private FragmentActivity activity;
    private Context context;

    private PullToRefreshListView lv_myCollection = null;
    private MyCollentionListAdpter myListAdpter;
    /**
     * Start index sent with the next page request; it moves in steps of 10 to match per_page and
     * goes back to 0 whenever the list is rebuilt from the first page.
     */
    private int offset = 0;

    /**
     * String form of the stored user id; initData treats the value "0" as not logged in.
     */
    private String userID = null;

    private TextView tv_myCollect_hint = null;

    /**
     * Id of the item chosen by the last long press, kept in a field because the delete request is
     * only sent later from the dialog's confirm button.
     */
    private String post_id = null;

    private LinearLayout linear_my_collection_content;

    /**
     * Backing data read directly by the adapter; the fav_list callback fills it, and a first-page
     * reply or a successful delete empties it.
     */
    private List<Information> myCollentionList = new ArrayList<Information>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();
        context = activity.getApplicationContext();
        View view = inflater.inflate(R.layout.fragment_mycollection_list, null);
        initView(view);
        initData();
        initListener();
        return view;
    }

    /**
     * @Method initView
     * @Description 初始化View
     */
    private void initView(View view) {
        linear_my_collection_content = (LinearLayout) view.findViewById(R.id.linear_my_collection_content);
        lv_myCollection = (PullToRefreshListView) view.findViewById(R.id.lv_myCollection);
        tv_myCollect_hint = (TextView) view.findViewById(R.id.tv_myCollect_hint);
    }

    /**
     * @Method initData
     * @Description 初始化数据
     */
    private void initData() {
        //判断用户是否登录
        userID = String.valueOf(AppConfig.getUserIdFromSharedPreferences(activity));
        // With no stored user the login screen is opened and the host activity finished, so no
        // request is sent and no adapter is attached.
        if (userID.equals("0")) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
            activity.finish();
        } else {
            // The progress dialog started here is stopped in both callbacks of
            // getMyCollectionList.
            ProgressBarDialog.start(activity);
            getMyCollectionList();//获取收藏列表
            myListAdpter = new MyCollentionListAdpter(activity);
            lv_myCollection.setAdapter(myListAdpter);
        }
    }

    /**
     * @Method initListener
     * @Description 初始化事件
     */
    private void initListener() {
        lv_myCollection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, NewsDetailsActivity.class);
                // The list reports positions one higher than the index in myCollentionList, so
                // position 1 maps to entry 0; the long-press handler uses the same shift.
                System.out.println("传递到详情页的咨询信息：" + myCollentionList.get(position - 1).toString());
                // The whole Information object is passed, including the post_url_cn that the fetch
                // callback already prefixed with the server base.
                intent.putExtra("information", (Serializable) myCollentionList.get(position - 1));
                intent.putExtra("news_title", myCollentionList.get(position - 1).getPost_name());
                startActivity(intent);
            }
        });

        lv_myCollection.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 收藏列表下拉刷新
                offset = 0;
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // With offset back at 0, the success callback clears the list before adding, so
                // this page replaces the data instead of extending it.
                getMyCollectionList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 收藏列表上拉加载更多
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Advanced before the request: from 10 to 20 asks for items 20 onward, and if the
                // request fails onFailure steps it back to 10 so the next pull asks for the same
                // page again.
                offset = offset + 10;
                getMyCollectionList();
            }

        });

        /*
         * 绑定长按删除事件
         */
        lv_myCollection.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the id as a string because it is later sent as a query parameter and
                // parsed back to int for the broadcast.
                post_id = String.valueOf(myCollentionList.get(position - 1).getPost_id());
                confirmDeleteDialog();
                // Returning true consumes the long press so the normal item click is not also
                // handled.
                return true;
            }
        });

    }

    /**
     * Holds no copy of the data: every call reads the fragment's myCollentionList, so changes to
     * that list appear after notifyDataSetChanged.
     */
    class MyCollentionListAdpter extends BaseAdapter {

        private LayoutInflater layoutIn;
        private Context con;

        public MyCollentionListAdpter(Context con) {
            this.con = con;
            this.layoutIn = LayoutInflater.from(con);
        }

        @Override
        public int getCount() {
            return myCollentionList.size();
        }

        @Override
        public Object getItem(int position) {
            return myCollentionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position; nothing here maps it to a post id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (null == viewHolder) {
                viewHolder = new ViewHolder();
                convertView = layoutIn.inflate(R.layout.information_top_news_list_item, null);
                viewHolder.title = (TextView) convertView.findViewById(R.id.top_news_list_item_title);
                viewHolder.classes = (TextView) convertView.findViewById(R.id.top_news_list_item_tag);
                viewHolder.looksCount = (TextView) convertView.findViewById(R.id.top_news_list_item_viewnum);
                viewHolder.pic = (ImageView) convertView.findViewById(R.id.top_news_list_item_img);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.title.setText(myCollentionList.get(position).getPost_name());//标题
            viewHolder.looksCount.setText(String.valueOf(myCollentionList.get(position).getPost_browse())); //浏览量

            String picURL = myCollentionList.get(position).getPost_image();//图片
            // Only a non-empty path is loaded; ConstantsNetwork.getURL turns it into a full
            // address, the bitmap is capped at 75 by 75, and the same placeholder shows while
            // loading and on failure.
            if (picURL != null && !"".equals(picURL)) {
                BitmapDisplayConfig config = new BitmapDisplayConfig();//显示图片
                config.setLoadingDrawable(getResources().getDrawable(R.drawable.loading_air169));
                config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.loading_air169));
                config.setBitmapMaxSize(new BitmapSize(75, 75));
                mAppContext.mBitmapUtils.display(viewHolder.pic, ConstantsNetwork.getURL(myCollentionList.get(position).getPost_image()), config);
            } else {
                viewHolder.pic.setVisibility(View.GONE);
            }

            viewHolder.classes.setText(myCollentionList.get(position).getPost_tag());
            // Three known tags each get their own background colour; any other tag, including
            // null, hides the label view.
            if ("专题".equals(myCollentionList.get(position).getPost_tag())) {
                viewHolder.classes.setBackgroundColor(Color.parseColor("#ed8294"));
            } else if ("关注".equals(myCollentionList.get(position).getPost_tag())) {
                viewHolder.classes.setBackgroundColor(Color.parseColor("#a0d336"));
            } else if ("活动".equals(myCollentionList.get(position).getPost_tag())) {
                viewHolder.classes.setBackgroundColor(Color.parseColor("#81d8c8"));
            } else {
                viewHolder.classes.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            TextView title, classes, looksCount;
            ImageView pic;
        }

    }

    /*
     * 我的收藏列表的数据
     */
    private void getMyCollectionList() {
        // 设置请求参数
        RequestParams params = new RequestParams();
        // Paging is offset plus a fixed page size of 10, the same step used by the pull-up handler
        // and by the rollback in onFailure.
        params.addQueryStringParameter("user_id", userID);
        params.addQueryStringParameter("login_token", AppConfig.getToken(activity));
        params.addQueryStringParameter("offset", String.valueOf(offset));
        params.addQueryStringParameter("per_page", "10");
        // 设置当前http缓存过期时间
        mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(3000);
        // 发起请求 参数1请求方式 参数2请求地址 参数3请求参数对象 参数4请求回调对象
        mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST,
                ConstantsNetwork.getURL("api/comment/fav_list"),
                params, new RequestCallBack<String>() {

                    // Does the same cleanup as onSuccess (ends the refresh animation, stops the
                    // progress dialog, resets the shared NewsFragment fields) and also undoes the
                    // pull-up step; offset 0 is left alone, so it never goes below zero.
                    @Override
                    public void onFailure(HttpException arg0, String message) {
                        lv_myCollection.onRefreshComplete();
                        ProgressBarDialog.stop();
                        // These static fields belong to NewsFragment and are reset on every reply,
                        // success or failure, so that screen sees the same state either way.
                        NewsFragment.ISREFRESH = false;
                        NewsFragment.REFRESH_TITLE = "";
                        if (offset > 0) {
                            offset = offset - 10;
                        }
                        System.out.println("我的收藏列表失败信息:" + message);
                        UIHelper.toastMessage(activity, "访问服务器超时！");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        lv_myCollection.onRefreshComplete();
                        System.out.println("我的收藏列表返回数据：" + responseInfo.result);
                        ProgressBarDialog.stop();
                        NewsFragment.ISREFRESH = false;
                        NewsFragment.REFRESH_TITLE = "";
                        try {
                            JSONObject jsonObj = new JSONObject(responseInfo.result);
                            // Only stacode "1000" leads to parsing the data array; the
                            // token-expired and disabled-user codes show the server's message in
                            // TokenOutDialog, and any other code gets no feedback.
                            if (jsonObj.getString("stacode").equals("1000")) {
                                JSONArray jsonArray = jsonObj.getJSONArray("data");
                                if (jsonArray.length() > 0) {
                                    linear_my_collection_content.setVisibility(View.VISIBLE);
                                    tv_myCollect_hint.setVisibility(View.GONE);
                                    // A first-page reply replaces the old entries; replies for
                                    // later offsets are appended after them.
                                    if (offset == 0) {
                                        myCollentionList.clear();// 先将原始数据清空
                                    }
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Each array element is mapped to Information by Gson from
                                        // its JSON text, so field names in the reply must match
                                        // the bean's fields.
                                        Information mycollention = new Gson().fromJson(jsonArray.get(i).toString(), Information.class);
                                        //为链接地址添加域名
                                        String temp = ConstantsNetwork.SERVER_URL_TEST;
                                        // The SERVER_URL_TEST base is prepended to post_url_cn
                                        // before the item is kept, so the detail screen gets a
                                        // full link.
                                        mycollention.setPost_url_cn(temp + mycollention.getPost_url_cn());
                                        myCollentionList.add(mycollention);
                                    }
                                    myListAdpter.notifyDataSetChanged();
                                } else if (jsonArray.length() == 0 && offset == 0) {
                                    linear_my_collection_content.setVisibility(View.GONE);
                                    tv_myCollect_hint.setVisibility(View.VISIBLE);
                                } else if (jsonArray.length() == 0 && offset != 0) {
                                    UIHelper.toastMessage(activity, "没有更多数据");
                                }

                            } else if (jsonObj.getString("stacode").equals(ConstantsString.TOKEN_OUT)) {
                                TokenOutDialog.showDialog(activity, jsonObj.getString("message"));
                            } else if (jsonObj.getString("stacode").equals(ConstantsString.USER_DISABLE)) {
                                TokenOutDialog.showDialog(activity, jsonObj.getString("message"));
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only printed; the list and views stay as they
                            // were, apart from the cleanup already done above.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /*
     * 删除收藏
     */
    private void setDeleteCollection() {
        // Sends the post_id stored by the last long press; the progress dialog is stopped in both
        // callbacks below.
        ProgressBarDialog.start(activity);
        // 设置请求参数
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("user_id", userID);
        params.addQueryStringParameter("post_id", post_id);
        params.addQueryStringParameter("login_token", AppConfig.getToken(activity));
        params.addQueryStringParameter("device_type", "android");
        // 设置当前http缓存过期时间
        mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(3000);
        // 发起请求 参数1请求方式 参数2请求地址 参数3请求参数对象 参数4请求回调对象
        mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST,
                ConstantsNetwork.getURL("api/comment/fav_cancel"),
                params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String message) {
                        // A failed request only stops the progress dialog; no message is shown and
                        // the list is left unchanged.
                        ProgressBarDialog.stop();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        ProgressBarDialog.stop();
                        try {
                            JSONObject jsonObj = new JSONObject(responseInfo.result);
                            if (jsonObj.getString("stacode").equals("1000")) {
                                UIHelper.toastMessage(activity, "取消收藏成功");
                                // Reloads from the first page: the list is emptied and redrawn at
                                // once, then refilled when getMyCollectionList replies.
                                offset = 0;
                                myCollentionList.clear();
                                myListAdpter.notifyDataSetChanged();
                                getMyCollectionList();//获取收藏列表
                                //取消收藏成功之后通知信息列表界面刷新收藏按钮的状态
                                Intent intent = new Intent("com.rallador.assistant.app.information.updatefavstate");
                                // Receivers of this broadcast action get the post id as an int and
                                // isfav 0, so any list showing that article can update its
                                // favourite button.
                                intent.putExtra("post_id", Integer.parseInt(post_id));
                                intent.putExtra("isfav", 0);
                                activity.sendBroadcast(intent);
                            } else if (jsonObj.getString("stacode").equals("8005")) {
                                // stacode "8005" shows the same failure toast as other codes and
                                // only adds this log line.
                                System.out.println("咨询ID为空");
                                UIHelper.toastMessage(activity, "取消收藏失败，请重试");
                            } else {
                                UIHelper.toastMessage(activity, "取消收藏失败，请重试");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //确认是否删除收藏
    private void confirmDeleteDialog() {
        final AlertDialog mExaminationDialog = new AlertDialog.Builder(activity).create();
        // The dialog is shown before its window content is replaced, so the dialog's own layout,
        // set up when it is shown, does not override the custom one.
        mExaminationDialog.show();
        //给AlertDialog设置自定义Layout
        mExaminationDialog.getWindow().setContentView(R.layout.activity_examination_customize_dialog);

        TextView title = (TextView) mExaminationDialog.getWindow().findViewById(R.id.tv_examination_dialog_title);
        title.setText("您确定取消收藏吗？");

        Button button1 = (Button) mExaminationDialog.getWindow().findViewById(R.id.btn_examination_dialog_cancel);
        button1.setText("取消");

        Button button2 = (Button) mExaminationDialog.getWindow().findViewById(R.id.btn_examination_dialog_ok);
        button2.setText("确定");
        //button1的操作
        mExaminationDialog.getWindow().findViewById(R.id.btn_examination_dialog_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The cancel button only closes the dialog; post_id stays set until the next long
                // press.
                mExaminationDialog.dismiss();
            }
        });
        //button2的操作
        mExaminationDialog.getWindow().findViewById(R.id.btn_examination_dialog_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mExaminationDialog.dismiss();
                // The delete request starts only after the user confirms here.
                setDeleteCollection();
            }
        });
        // Touching outside closes the dialog without deleting, the same as the cancel button.
        mExaminationDialog.setCanceledOnTouchOutside(true);
    }

}
