/*
 * Shows the signed-in user's favourited videos as a paged pull-to-refresh list, and lets the user
 * open one in the player or remove it from favourites. Each page is fetched with a POST to the
 * favourites endpoint. The callback parses the JSON, fills myCollentionList and has the inner
 * adapter redraw from that same list. The offset field is shared by the refresh listeners, the
 * load callback and the removal flow, and it decides whether a response replaces or extends the
 * list. Removal runs from a long press to a confirmation dialog to the cancel request, which
 * reloads the first page and broadcasts the change.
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
import com.rallador.assistant.app.bean.CollectionVideoInformation;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.constants.ConstantsString;
import com.rallador.assistant.app.fragment.base.BaseFragment;
import com.rallador.assistant.app.information.NewsFragment;
import com.rallador.assistant.app.login.LoginActivity;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.TokenOutDialog;
import com.rallador.assistant.app.util.UIHelper;
import com.rallador.assistant.app.video.MediaPlayActivity;
import com.rallador.assistant.app.widget.pull2refreshlistview.PullToRefreshBase;
import com.rallador.assistant.app.widget.pull2refreshlistview.PullToRefreshListView;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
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

public class MyCollectionVideoFragment extends BaseFragment {
    private LinearLayout linear_my_collection_content;

    private Context context;
    private FragmentActivity activity;

    private PullToRefreshListView lv_myCollection = null;
    /**
     * Index of the first entry to request. Pull-down sets it to 0, pull-up adds 10 to match
     * per_page, and a failed load takes 10 back. For example, after pages at 0 and 10, a failed
     * third load at offset 20 returns it to 10.
     */
    private int offset = 0;

    private String userID = null;
    private MyCollentionListAdpter myListAdpter;
    private TextView tv_myCollect_hint = null;
    /**
     * Post id of the row last long-pressed, kept as a string. The dialog's OK handler calls
     * setDeleteCollection with no arguments, so the request and its broadcast read the id from
     * here.
     */
    private String post_id = null;

    /**
     * Backs both the adapter and the click handlers. A load at offset 0 that returns rows clears
     * it first; later pages append to it.
     */
    private List<CollectionVideoInformation> myCollentionList = new ArrayList<CollectionVideoInformation>();// 我的收藏列表

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses getActivity() directly, so this must run while the fragment is attached. The layout
        // is inflated with a null root, so the XML root's layout params are not resolved against
        // container.
        activity = getActivity();
        context = activity.getApplicationContext();
        View view = inflater.inflate(
                R.layout.fragment_mycollection_list, null);
        initView(view);
        initData();
        initListener();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // initData also runs from onCreateView, so the first display sends two list requests. Back
        // from the player the list is read again from its first page.
        offset = 0;
        initData();
    }

    private void initView(View view) {
        linear_my_collection_content = (LinearLayout) view.findViewById(R.id.linear_my_collection_content);
        lv_myCollection = (PullToRefreshListView) view.findViewById(R.id.lv_myCollection);
        tv_myCollect_hint = (TextView) view.findViewById(R.id.tv_myCollect_hint);
    }

    private void initData() {
        // A stored id of 0 becomes the string "0" and is treated as not logged in. The login
        // screen opens, the host activity finishes, and no request is sent and no adapter is set.
        userID = String.valueOf(AppConfig.getUserIdFromSharedPreferences(activity));
        if (userID.equals("0")) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
            activity.finish();
        } else {
            getMyCollectionList();// 获取 我的收藏列表
            // Every call builds a fresh adapter over the same shared list and sets it on the list
            // view, so each onResume replaces the adapter as well.
            myListAdpter = new MyCollentionListAdpter(activity);
            lv_myCollection.setAdapter(myListAdpter);
        }
    }

    private void initListener() {

        lv_myCollection.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions from the list view run one ahead of myCollentionList, hence
                // position - 1: the first data row arrives as position 1 and reads element 0.
                // is_fav is always sent as 1 because every row here is a favourite.
                Intent intent = new Intent(activity, MediaPlayActivity.class);
                System.out.println("传递到横屏播放的信息：" + myCollentionList.get(position - 1).toString());
                intent.putExtra("videoId", myCollentionList.get(position - 1).getVideo_id());// 视频ID 必传
                intent.putExtra("title", myCollentionList.get(position - 1).getTitle());
                intent.putExtra("is_fav", 1);
                intent.putExtra("post_id", myCollentionList.get(position - 1).getPost_id());
                intent.putExtra("form", 1);
                startActivity(intent);
            }
        });
        lv_myCollection.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting offset first makes the success callback clear the list and show page
                // one again.
                offset = 0;
                String label = DateUtils.formatDateTime(
                        getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                getMyCollectionList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Advances before the request so getMyCollectionList asks for the next page; from
                // 10 it requests the ten entries starting at 20.
                offset += 10;
                getMyCollectionList();
            }
        });
        lv_myCollection.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same one-row shift. Returning true consumes the long press, so no item
                // click fires for it.
                post_id = String.valueOf(myCollentionList.get(position - 1).getPost_id());
                confirmDeleteDialog();
                return true;
            }
        });
    }

    /**
     * Sends user_id, login_token, offset, per_page 10 and thetype 2, then handles the reply
     * asynchronously. Nothing is returned; the result is written into myCollentionList and the
     * visible views.
     */
    private void getMyCollectionList() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("user_id", userID);
        params.addQueryStringParameter("login_token", AppConfig.getToken(activity));
        params.addQueryStringParameter("offset", String.valueOf(offset));
        params.addQueryStringParameter("per_page", "10");
        params.addQueryStringParameter("thetype", "2");
        mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(3 * 1000);// 设置缓存
        mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST,
                ConstantsNetwork.getURL("api/comment/fav_list_new"),
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Both outcomes end the pull animation, close the progress dialog and
                        // reset NewsFragment's static refresh flag and title.
                        lv_myCollection.onRefreshComplete();
                        ProgressBarDialog.stop();
                        NewsFragment.ISREFRESH = false;
                        NewsFragment.REFRESH_TITLE = "";
                        System.out.println("我的视频收藏列表失败信息:" + msg);
                        // Undoes the pull-up step so the same page is requested next time. At 0
                        // nothing is subtracted, so this path never makes offset negative.
                        if (offset > 0) {
                            offset -= 10;
                        }
                        UIHelper.toastMessage(activity, "访问服务器超时！");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        lv_myCollection.onRefreshComplete();
                        System.out.println("我的视频收藏列表返回数据：" + responseInfo.result);
                        ProgressBarDialog.stop();
                        NewsFragment.ISREFRESH = false;
                        NewsFragment.REFRESH_TITLE = "";
                        try {
                            JSONObject jsonObj = new JSONObject(responseInfo.result);
                            // Only stacode 1000 carries data. The token-expired and user-disabled
                            // codes show the server's message in TokenOutDialog. Any other code,
                            // or a JSON parse error, leaves the list as it was beyond the refresh
                            // state already reset above.
                            if (jsonObj.getString("stacode").equals("1000")) {
                                JSONArray jsonArray = jsonObj.getJSONArray("data");
                                if (jsonArray.length() > 0) {
                                    linear_my_collection_content.setVisibility(View.VISIBLE);
                                    tv_myCollect_hint.setVisibility(View.GONE);
                                    // Clearing only here, after rows have arrived, keeps the old
                                    // list on screen when a first-page reload fails or returns a
                                    // non-1000 code.
                                    if (offset == 0) {
                                        myCollentionList.clear();
                                    }
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        CollectionVideoInformation mycollention = new Gson().fromJson(jsonArray.get(i)
                                                                                                               .toString(),
                                                                                                      CollectionVideoInformation.class);
                                        // Each image value from the server is prefixed with
                                        // SERVER_CC_IMAGE_URL here, once per parsed item, so the
                                        // adapter loads the combined string as it is.
                                        mycollention.setImage(ConstantsNetwork.SERVER_CC_IMAGE_URL + mycollention.getImage());
                                        System.out.println("---------baseurl-1---->" + ConstantsNetwork.SERVER_CC_IMAGE_URL);
                                        System.out.println("---------baseurl-2---->" + mycollention.getImage());
                                        myCollentionList.add(mycollention);
                                    }
                                    myListAdpter.notifyDataSetChanged();

                                } else if (jsonArray.length() == 0 && offset == 0) {// 没有数据，offet==0即为第一次
                                                                                    // ，设置页面显示没有新数据
                                    linear_my_collection_content.setVisibility(View.GONE);
                                    tv_myCollect_hint.setVisibility(View.VISIBLE);
                                } else if (jsonArray.length() == 0 && offset != 0) {// 加载完毕
                                    // An empty later page only shows a toast; offset keeps its
                                    // advanced value.
                                    UIHelper.toastMessage(activity, "没有更多数据");
                                }
                            } else if (jsonObj.getString("stacode").equals(ConstantsString.TOKEN_OUT)) {
                                TokenOutDialog.showDialog(activity, jsonObj.getString("message"));
                            } else if (jsonObj.getString("stacode").equals(ConstantsString.USER_DISABLE)) {
                                TokenOutDialog.showDialog(activity, jsonObj.getString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    // fav_cancel取消收藏接口
    private void setDeleteCollection() {
        // Shows a progress dialog that both callbacks stop. The request uses the post_id saved by
        // the last long press and thetype 2, the same type the list request asks for.
        ProgressBarDialog.start(activity);

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("user_id", userID);
        params.addQueryStringParameter("post_id", post_id);
        params.addQueryStringParameter("login_token", AppConfig.getToken(activity));
        params.addQueryStringParameter("device_type", "android");
        params.addQueryStringParameter("thetype", "2");// 2、视频
        mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(3 * 1000);// 设置缓存
        mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST,
                ConstantsNetwork.getURL("api/comment/fav_cancel"),
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A network failure only closes the progress dialog. The list and the
                        // post_id field stay as they were, and no message is shown.
                        ProgressBarDialog.stop();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        ProgressBarDialog.stop();
                        try {
                            JSONObject jsonObj = new JSONObject(responseInfo.result);
                            if (jsonObj.getString("stacode").equals("1000")) {
                                UIHelper.toastMessage(activity, "取消收藏成功");
                                // The list is emptied and redrawn at once and then page one is
                                // reloaded, so the removed video disappears before the new reply
                                // arrives.
                                offset = 0;
                                myCollentionList.clear();
                                myListAdpter.notifyDataSetChanged();
                                getMyCollectionList();

                                // Broadcasts this action with the post_id and isfav 0, so any
                                // receiver registered for it learns that the post is no longer a
                                // favourite.
                                Intent intent = new Intent("com.rallador.assistant.app.information.updatefavstate");
                                intent.putExtra("post_id", post_id);
                                intent.putExtra("isfav", 0);
                                activity.sendBroadcast(intent);

                            } else if (jsonObj.getString("stacode").equals("8005")) {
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

    private void confirmDeleteDialog() {
        // show() comes before setContentView because AlertDialog installs its own layout when it
        // is first shown, which would replace a content view set earlier.
        final AlertDialog mExaminationDialog = new AlertDialog.Builder(activity).create();
        mExaminationDialog.show();
        mExaminationDialog.getWindow().setContentView(R.layout.activity_examination_customize_dialog);
        ((TextView) mExaminationDialog.getWindow().findViewById(R.id.tv_examination_dialog_title)).setText("您确定取消收藏吗？");
        ((Button) mExaminationDialog.getWindow().findViewById(R.id.btn_examination_dialog_cancel)).setText("取消");
        ((Button) mExaminationDialog.getWindow().findViewById(R.id.btn_examination_dialog_ok)).setText("确定");
        // Both buttons dismiss the dialog, but only OK goes on to send the removal request.
        // Tapping outside the dialog also cancels it without a request.
        mExaminationDialog.getWindow().findViewById(R.id.btn_examination_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mExaminationDialog.dismiss();
            }
        });
        mExaminationDialog.getWindow().findViewById(R.id.btn_examination_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mExaminationDialog.dismiss();
                setDeleteCollection();// 取消视频收藏接口
            }
        });
        mExaminationDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Reads myCollentionList from the enclosing fragment on every call and keeps no data of its
     * own. Calling notifyDataSetChanged after the list changes is what redraws it.
     */
    class MyCollentionListAdpter extends BaseAdapter {
        private Context con;
        private LayoutInflater layoutIn;

        public MyCollentionListAdpter(Context con) {
            this.con = con;
            layoutIn = LayoutInflater.from(con);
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
            // The row index doubles as the id; the click handlers above do not use the id
            // argument.
            return position;
        }

        class ViewHolder {
            TextView title, classes, looksCount;
            ImageView pic;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // 每次都重新创建条目视图，不复用convertView
            ViewHolder viewHolder =null;
            if (true) {
                viewHolder=new ViewHolder();
                convertView = layoutIn.inflate(R.layout.information_top_news_list_item, null);

                viewHolder.title = (TextView) convertView.findViewById(R.id.top_news_list_item_title);
                viewHolder.classes = (TextView) convertView.findViewById(R.id.top_news_list_item_tag);
                viewHolder.looksCount = (TextView) convertView.findViewById(R.id.top_news_list_item_viewnum);
                viewHolder.pic = (ImageView) convertView.findViewById(R.id.top_news_list_item_img);


                convertView.setTag(viewHolder);
            }else{
                viewHolder=(ViewHolder) convertView.getTag();
            }

            viewHolder.title.setText(myCollentionList.get(position).getTitle());
            viewHolder.looksCount.setText(String.valueOf(myCollentionList.get(position).getView_num()));

            String picURL = myCollentionList.get(position).getImage();
            System.out.println("---------picURL------>" + picURL);
            // Rows with a null or empty image string hide the thumbnail instead of loading one.
            if (picURL != null && !"".equals(picURL)) {

                // The same drawable serves as the placeholder while loading and after a failed
                // load. Bitmaps are decoded at most 75 by 75 pixels.
                BitmapDisplayConfig config = new BitmapDisplayConfig();
                config.setLoadingDrawable(getResources().getDrawable(R.drawable.loading_air169));
                config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.loading_air169));
                config.setBitmapMaxSize(new BitmapSize(75, 75));

                mAppContext.mBitmapUtils.display(viewHolder.pic, myCollentionList.get(position).getImage(), config);
            } else {
                // Because a new row is inflated on every call, a GONE set here or on the tag never
                // carries over to another row while scrolling.
                viewHolder.pic.setVisibility(View.GONE);
            }
            viewHolder.classes.setText(myCollentionList.get(position).getTag());
            // Three tag texts get their own background colour. Any other tag, including null,
            // hides the tag view.
            if ("专题".equals(myCollentionList.get(position).getTag())) {
                viewHolder.classes.setBackgroundColor(Color.parseColor("#ed8294"));
            } else if ("关注".equals(myCollentionList.get(position).getTag())) {
                viewHolder.classes.setBackgroundColor(Color.parseColor("#a0d336"));
            } else if ("活动".equals(myCollentionList.get(position).getTag())) {
                viewHolder.classes.setBackgroundColor(Color.parseColor("#81d8c8"));
            } else {
                viewHolder.classes.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
