/*
 * Shows a ranked, paged list of users next to the signed-in user's own summary, with pull-down to
 * reload and pull-up to fetch more. onViewCreated reads the stored user id; an id of "0" only
 * fills the header with placeholders, while any other id sends a request through getUsersList. The
 * reply replaces myMsg and refreshes the header through setMyMessage, then appends rows to
 * list_users, which the inner adapter reads directly. The offset field is shared by the pull
 * listeners and the callbacks: it moves forward in steps of 10 before a load and moves back when
 * that page fails or comes back empty.
 */
package com.rallador.assistant.app.knowledge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.bean.LeiFengMyMsg;
import com.rallador.assistant.app.bean.LeiFengUsersListBean;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.constants.ConstantsString;
import com.rallador.assistant.app.fragment.base.BaseFragment;
import com.rallador.assistant.app.util.HardwareStateCheck;
import com.rallador.assistant.app.util.TokenOutDialog;
import com.rallador.assistant.app.util.UIHelper;
import com.rallador.assistant.app.widget.CircleImageView;
import com.rallador.assistant.app.widget.pull2refreshlistview.PullToRefreshBase;
import com.rallador.assistant.app.widget.pull2refreshlistview.PullToRefreshListView;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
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

public class SonLeiFengNoticeFragment extends BaseFragment {
    private View mNoLoginView;

    /**
     * Header views for the signed-in user's own rank, counts, name and avatar; setMyMessage fills
     * them.
     */
    private TextView textView_sonleifeng_myRank = null;
    private TextView textView_adopted = null;
    private TextView textView_noadopt = null;
    private TextView textView_leifengFragement_userName = null;
    private CircleImageView imageView_leifengFragement_userImg = null;
    /**
     * Stays null when the stored user id is "0", because initData only creates it on the signed-in
     * branch.
     */
    private LeifengNoticeListadp usersListAdpter = null;

    private RelativeLayout relayout_leifeng_myMessage = null;

    private PullToRefreshListView listView_leifeng_users = null;

    private String userID = null;
    /**
     * Backing store for usersListAdpter and for row lookups in the item click listener. Only
     * onSuccess changes it: it clears the list when offset is 0 and otherwise appends.
     */
    private List<LeiFengUsersListBean> list_users = new ArrayList<LeiFengUsersListBean>();
    /**
     * Paging cursor sent to the server. Pull-up adds 10 before requesting, and every failure path
     * below takes 10 back (never below 0), so a retry asks for the same page. Example: offset 20,
     * pull-up makes it 30, an empty reply sets it back to 20.
     */
    private int offset = 0;
    /**
     * Own-user summary shown in the header and passed to MyContributionActivity. It starts as
     * placeholders and is replaced by each successful reply.
     */
    private LeiFengMyMsg myMsg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflateView(inflater, container, savedInstanceState, R.layout.sonleifeng_notice_layout);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i("zj", "leifeng onViewCreated");
        // Reset on every view creation so the first request asks for the first page and onSuccess
        // clears any rows kept from an earlier view.
        offset = 0;
        userID = String.valueOf(AppConfig.getUserIdFromSharedPreferences(getActivity()));
        // initView must run first: initData and initListenner both use the views it looks up.
        initView(view);
        initData();
        initListenner();
    }


    @Override
    public void onResume() {
        super.onResume();


    }

    private void initView(View v) {
        mNoLoginView = v.findViewById(R.id.leifeng_no_login);
        textView_sonleifeng_myRank = (TextView) v.findViewById(R.id.textView_sonleifeng_myRank);
        textView_adopted = (TextView) v.findViewById(R.id.textView_adopted);
        textView_noadopt = (TextView) v.findViewById(R.id.textView_noadopt);
        textView_noadopt = (TextView) v.findViewById(R.id.textView_noadopt);
        textView_leifengFragement_userName = (TextView) v.findViewById(R.id.textView_leifengFragement_userName);
        imageView_leifengFragement_userImg = (CircleImageView) v.findViewById(R.id.imageView_leifengFragement_userImg);
        listView_leifeng_users = (PullToRefreshListView) v.findViewById(R.id.listView_leifeng_users);
        relayout_leifeng_myMessage = (RelativeLayout) v.findViewById(R.id.relayout_leifeng_myMessage);
    }

    private void initData() {

        myMsg = new LeiFengMyMsg();
        // A stored id of "0" takes the placeholder path: no request is sent and no adapter is set,
        // so the list stays empty.
        if (userID.equals("0")) {
            mNoLoginView.setVisibility(View.VISIBLE);
            myMsg.setAccount("--");
            // An empty avatar path makes setMyMessage request the bare server base URL; the
            // failure drawable covers the miss.
            myMsg.setAvatar_url("");
            myMsg.setNickname("--");
            myMsg.setWealth("--");
            myMsg.setWealth_no("--");
            myMsg.setOrder_name("--");
            setMyMessage(myMsg);
        } else {
            mNoLoginView.setVisibility(View.GONE);

            // 取得用户排名列表
            getUsersList();
            usersListAdpter = new LeifengNoticeListadp(getActivity());
            listView_leifeng_users.setAdapter(usersListAdpter);
            // Lets the shared BitmapUtils pause image loading during a fling (the third argument),
            // but not during an ordinary touch scroll.
            listView_leifeng_users.setOnScrollListener(new PauseOnScrollListener(mAppContext.mBitmapUtils, false, true));
        }

    }

    private void initListenner() {

        listView_leifeng_users.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Back to the first page, so onSuccess clears list_users and the reply replaces
                // the rows instead of adding to them.
                offset = 0;
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                getUsersList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Advances by the page size of 10 used in getUsersList; the callbacks undo this if
                // the page fails or is empty.
                offset += 10;
                getUsersList();

            }
        });

        relayout_leifeng_myMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyContributionActivity.class);
                Bundle bundle = new Bundle();
                // Sends the most recent header data, which is the placeholder object when the user
                // id is "0".
                bundle.putSerializable("myMsg", myMsg);
                intent.putExtras(bundle);
                intent.putExtra("type", "me");
                startActivity(intent);
            }
        });

        listView_leifeng_users.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(getActivity(), MyContributionActivity.class);
                Bundle bundle = new Bundle();
                // position 0 is the pull-to-refresh header
                if (list_users.get(position - 1).getOrder_name().equals(myMsg.getOrder_name())) {

                    bundle.putSerializable("myMsg", myMsg);
                    intent.putExtras(bundle);
                    intent.putExtra("type", "me");
                } else {
                    bundle.putSerializable("users", (Serializable) list_users.get(position - 1));
                    intent.putExtra("type", "other");
                    intent.putExtras(bundle);
                }

                startActivity(intent);

            }
        });

    }

    /**
     * Requests one page of 10 ranked users starting at offset, sent as query parameters on a POST.
     * The same reply also carries the caller's own summary under user_info.
     */
    private void getUsersList() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("user_id", userID);
        params.addQueryStringParameter("offset", String.valueOf(offset));
        params.addQueryStringParameter("per_page", String.valueOf(10));
        params.addQueryStringParameter("device_type", "android");
        params.addQueryStringParameter("login_token", AppConfig.getToken(getActivity()));

        // Sets the expiry for cached responses on the shared HttpUtils to 3000 ms before every
        // send.
        mAppContext.mHttpUtils.configCurrentHttpCacheExpiry((long) (3 * 1000));
        mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST,
                ConstantsNetwork.getURL("api/contribution/index"),
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String message) {
                        // A screen left before the reply has nothing to show it on.
                        if (!isAdded()) {
                            return;
                        }
                        // Stops the pull-to-refresh spinner whatever the outcome; onSuccess does
                        // the same.
                        listView_leifeng_users.onRefreshComplete();
                        if (offset > 0) {
                            offset -= 10;
                        }
                        // A connectivity check chooses between a network-problem toast and a
                        // generic load-failure toast.
                        if (!HardwareStateCheck.isConect(getActivity())) {
                            UIHelper.toastMessage(getActivity(), "网络连接异常");
                        } else {
                            UIHelper.toastMessage(getActivity(), "获取用户排名失败");
                        }
                        Log.i("用户排名列表获取失败信息：", String.valueOf(message));

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        if (!isAdded()) {
                            return;
                        }
                        listView_leifeng_users.onRefreshComplete();
                        System.out.println("获取用户列表返回数据：" + info.result);
                        try {
                            JSONObject jsonObject = new JSONObject(info.result);
                            // "1000" is the only status treated as success. Every other status
                            // goes to the token-out, user-disabled or generic-failure branches.
                            if (jsonObject.getString("stacode").equals("1000")) {
                                // Replaces the placeholder or the previous summary, so the header
                                // and later clicks use this reply's values.
                                myMsg = new Gson().fromJson(jsonObject.getString("user_info"), LeiFengMyMsg.class);
                                System.out.println("Account:" + myMsg.getOrder_name());
                                // A rank of "0" is swapped for a display label before it reaches
                                // the header.
                                if ("0".equals(myMsg.getOrder_name())) {
                                    myMsg.setOrder_name("暂无");
                                }

                                setMyMessage(myMsg);

                                JSONArray commentJsonArray = jsonObject.getJSONArray("data");
                                // Rows are parsed into a separate list first, so the page's size
                                // can be checked for emptiness after it is appended.
                                List<LeiFengUsersListBean> list_users_new = new ArrayList<>();
                                if (offset == 0) {
                                    list_users.clear();
                                }
                                for (int i = 0; i < commentJsonArray.length(); i++) {

                                    LeiFengUsersListBean user = new Gson().fromJson(commentJsonArray.get(i).toString(), LeiFengUsersListBean.class);
                                    list_users_new.add(user);

                                }
                                list_users.addAll(list_users_new);
                                // Required because the adapter reads list_users directly and
                                // caches nothing.
                                usersListAdpter.notifyDataSetChanged();
                                // An empty page after a pull-up means there is no more data;
                                // rolling the offset back keeps the next pull-up on the same
                                // position instead of skipping further.
                                if (list_users_new.isEmpty() && offset > 0) {
                                    offset -= 10;
                                }

                            } else {
                                // Token-out and disabled-user replies both open TokenOutDialog
                                // with the server's message. These two branches leave offset
                                // unchanged.
                                if (jsonObject.getString("stacode").equals(ConstantsString.TOKEN_OUT)) {
                                    TokenOutDialog.showDialog(getActivity(), jsonObject.getString("message"));
                                } else if (jsonObject.getString("stacode").equals(ConstantsString.USER_DISABLE)) {
                                    TokenOutDialog.showDialog(getActivity(), jsonObject.getString("message"));
                                } else {
                                    if (offset > 0) {
                                        offset -= 10;
                                    }
                                    UIHelper.toastMessage(getActivity(), "获取用户列表失败");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (offset > 0) {
                                offset -= 10;
                            }
                            UIHelper.toastMessage(getActivity(), "获取用户列表失败");
                        }
                    }
                }

        );

    }

    private void setMyMessage(LeiFengMyMsg myMessage) {

        // The avatar URL is SERVER_URL_TEST followed by the returned path. Images are capped at
        // 75x75, and icon_default shows while loading and on failure.
        String myIcon = ConstantsNetwork.SERVER_URL_TEST + myMessage.getAvatar_url();
        String myNickName = myMessage.getNickname();
        String myUserName = myMessage.getAccount();
        String myRanking = myMessage.getOrder_name();
        String myWealth = myMessage.getWealth();
        String myWealth_no = myMessage.getWealth_no();

        BitmapDisplayConfig config = new BitmapDisplayConfig();

        config.setLoadingDrawable(getResources().getDrawable(R.drawable.icon_default));
        config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.icon_default));
        config.setBitmapMaxSize(new BitmapSize(75, 75));

        mAppContext.mBitmapUtils.display(imageView_leifengFragement_userImg, myIcon, config);
        // The nickname is preferred and the account name is the fallback. If both are null or
        // empty the view keeps its old text and a toast is shown.
        if (myNickName != null && !"".equals(myNickName)) {
            textView_leifengFragement_userName.setText(myNickName);
        } else if (myUserName != null && !"".equals(myUserName)) {
            textView_leifengFragement_userName.setText(myUserName);
        } else {
            UIHelper.toastMessage(getActivity(), "没有得到用户名信息");
        }
        // Each remaining field follows the same rule: a non-empty value is shown, and a missing
        // one leaves the previous text and shows a toast.
        if (myRanking != null && !"".equals(myRanking)) {
            textView_sonleifeng_myRank.setText(Html.fromHtml("<font color=#000000>我的排名     </font><font color=#FF6600>" + myRanking + "</font>"));
        } else {
            UIHelper.toastMessage(getActivity(), "没有得到我的排名信息");
        }
        if (myWealth != null && !"".equals(myWealth)) {
            textView_adopted.setText(myWealth);
        } else {
            UIHelper.toastMessage(getActivity(), "没有得到我的已采纳条数");
        }
        if (myWealth_no != null && !"".equals(myWealth_no)) {
            textView_noadopt.setText(myWealth_no);
        } else {
            UIHelper.toastMessage(getActivity(), "没有得到我的未采纳条数");
        }
    }

    /**
     * Draws rows from the outer list_users, so it always reflects that list's current contents.
     */
    class LeifengNoticeListadp extends BaseAdapter {
        Context con;
        LayoutInflater layoutinflat;

        public LeifengNoticeListadp(Context context) {
            con = context;
            layoutinflat = LayoutInflater.from(con);
        }

        @Override
        public int getCount() {

            return list_users.size();
        }

        @Override
        public Object getItem(int position) {

            return list_users.get(position);
        }

        @Override
        public long getItemId(int position) {

            // The row index is the id; the click listener works from position and does not use it.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            LeiFengUsersListBean userThis = new LeiFengUsersListBean();
            userThis = list_users.get(position);

            if (viewHolder == null) {

                viewHolder = new ViewHolder();
                convertView = layoutinflat.inflate(R.layout.list_leifengnotice, null);

                viewHolder.userAvatar = (ImageView) convertView.findViewById(R.id.imageView_leifengFragementList_userImg);
                viewHolder.username = (TextView) convertView.findViewById(R.id.textView_leifengNotice_username);
                viewHolder.textleft = (TextView) convertView.findViewById(R.id.textView_leifeng_usersLeft);
                viewHolder.textright = (TextView) convertView.findViewById(R.id.textView_leifeng_usersRight);
                viewHolder.rank = (TextView) convertView.findViewById(R.id.textView_usersRanking);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            BitmapDisplayConfig config = new BitmapDisplayConfig();
            config.setLoadingDrawable(getResources().getDrawable(R.drawable.icon_default));
            config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.icon_default));
            config.setBitmapMaxSize(new BitmapSize(50, 50));

            // Each row's avatar uses the same base-URL prefix as the header, but at a 50x50
            // maximum.
            mAppContext.mBitmapUtils.display(viewHolder.userAvatar,
                    ConstantsNetwork.SERVER_URL_TEST + userThis.getAvatar_url(), config);

            viewHolder.username.setText(userThis.getUser_name());
            viewHolder.textleft.setText(userThis.getWealth());
            viewHolder.textright.setText(userThis.getWealth_no());

            // The first three list positions get red rank text.
            if (position == 0 || position == 1 || position == 2) {
                viewHolder.rank.setTextColor(getResources().getColor(R.color.red));
            }
            viewHolder.rank.setText(userThis.getOrder_name());
            return convertView;
        }

        class ViewHolder {

            ImageView userAvatar;
            TextView username;
            TextView textleft;
            TextView textright;
            TextView rank;
        }

    }
}
