/*
 * Shows a pull-to-refresh list of recommended apps, fetched from the server ten at a time, and
 * opens a detail page for a tapped entry. onCreate finds the views, then builds the adapter and
 * sends the first request, then attaches listeners, so the list already has an adapter before any
 * refresh can fire. Every fetch goes through getTOPTENList, which reads the shared offset field:
 * on success, zero replaces topTenList and a positive value appends to it. The adapter reads
 * topTenList directly, and each change to that list in the success path is followed by
 * notifyDataSetChanged.
 */
package com.rallador.assistant.app.personal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rallador.assistant.R;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.bean.TopTenAllBean;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.util.AsyncImageLoader;
import com.rallador.assistant.app.util.ProgressBarDialog;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * TopTenActivity应用推荐排名列表类
 *
 */
public class TopTenActivity extends BaseActivity {
	private WindowManager wm;
	private AsyncImageLoader asyncImageLoader = null;
	
	private PullToRefreshListView lv_top_ten = null;
	private MyTOPTENListAdpter myListAdp = null;
	/**
	 * Backing data for the adapter. A pull-down that returns rows replaces it, and each pull-up
	 * that returns rows adds one more page.
	 */
	private List<TopTenAllBean> topTenList = new ArrayList<TopTenAllBean>();
	
	// 分页偏移量，每次上拉加10
	private int offset = 0;
	// 应用推荐图片
	private ImageView imgApp;
    // 没有读到信息时候提示
	private TextView tv_topTen_noMsg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because findViewById searches it.
		setContentView(R.layout.activity_top_ten);
		initView();
		initData();
		initListener();
	}
	
	/**
	 * initView初始化控件方法
	 */
	private void initView() {
		lv_top_ten = (PullToRefreshListView) findViewById(R.id.lv_top_ten);
		tv_topTen_noMsg=(TextView)findViewById(R.id.tv_topTen_noMsg);
	}
	
	/**
	 * initData初始化数据方法
	 */
	private void initData() {
		setHeadViewTitle("应用推荐");
		hideRightBtn();
		// The image loader has to exist before the adapter's first getView, which reaches it
		// through setUserAvatar.
		asyncImageLoader = new AsyncImageLoader(this);
		wm = getWindowManager();
		myListAdp = new MyTOPTENListAdpter(this);
		lv_top_ten.setAdapter(myListAdp);
		// The progress dialog opens before the first request, and both callbacks in getTOPTENList
		// close it whatever the result.
		ProgressBarDialog.start(this);
		// Get the top ten recommended
		getTOPTENList();
	}
	
	/**
	 * initListener初始化监听事件方法
	 */
	private void initListener() {
		// Click to enter the details page
		lv_top_ten.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adp, View v, int position,long id) {
				// The clicked position is one ahead of its index in topTenList, so one is
				// subtracted; the detail page receives the entry's app URL under the APPURL key.
				startActivity(new Intent(TopTenActivity.this,TopTenDetailActivity.class).putExtra("APPURL",topTenList.get(position-1).getApp_url()));
			}
		});
		
		// Pull down to refresh the listening etc.
		lv_top_ten.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Resetting to zero makes the next successful response clear topTenList before
				// adding rows, so the list restarts from the first page.
				offset = 0;
				String label = DateUtils.formatDateTime(getActivity(),System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getTOPTENList();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Moves forward by one page of 10 before asking. After the first page, the request
				// asks from item 10; if the server returns nothing, onSuccess shows the
				// no-more-data toast.
				offset += 10;
				getTOPTENList();
			}
		});
		
	}
	
	/**
	 * getTOPTENList获取应用推荐列表方法
	 */
	private void getTOPTENList() {
		// 连接参数集合
		RequestParams params = new RequestParams();
		// The server pages by item offset, not by page number. per_page is fixed at 10 to match
		// the step used on pull-up and in the onFailure rollback.
		params.addQueryStringParameter("offset",String.valueOf(offset));
		params.addQueryStringParameter("per_page",String.valueOf(10));
		params.addQueryStringParameter("device_type","android");
		
		// Sets a three-second cache expiry on the shared HttpUtils before this request, so a
		// repeat pull within that window can be answered from cache.
		mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(3 * 1000L);
		// 发送请求
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST, ConstantsNetwork.getURL("api/user/apply_recommend"),params,new RequestCallBack<String>() {
			// 连接网络失败
			@Override
			public void onFailure(HttpException error, String msg) {
				ProgressBarDialog.stop();// 进度条消失
				// Ends the pull animation so the list accepts another pull after a failure.
				lv_top_ten.onRefreshComplete();
				System.out.println("获取应用推荐列表错误信息："+ msg);
				// Rolls offset back to the start of the last page actually loaded, so a retried
				// pull-up asks for the same page again. Example: 20 items and a failed pull-up to
				// 20 gives (20 - 1) / 10 * 10 = 10; an empty list gives 0.
				offset = topTenList.isEmpty() ? 0 : (topTenList.size() - 1) / 10 * 10;
				UIHelper.toastMessage(TopTenActivity.this,R.string.error_connect);
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				lv_top_ten.onRefreshComplete();
				ProgressBarDialog.stop();
				System.out.println("获取应用推荐列表返回信息："+ info.result);
				try {
					JSONObject jonOBJ=new JSONObject(info.result);
					// Only the string "1000" counts as success. Any other code goes to
					// showLoadError, and so does a missing key, which throws JSONException.
					if (jonOBJ.getString("stacode").equals("1000")) {
						JSONArray jsonArray=jonOBJ.getJSONArray("data");
						// The old list is cleared only when new rows arrive, so an empty pull-down
						// leaves the current entries on screen.
						if (jsonArray.length()>0) {
							tv_topTen_noMsg.setVisibility(View.INVISIBLE);
							// 下拉刷新信息移除
							if (offset == 0) {
								topTenList.clear();
							}
							for (int i = 0; i < jsonArray.length(); i++) {
								// Each array element is turned back into its JSON text and mapped
								// onto TopTenAllBean with a new Gson instance.
								TopTenAllBean topTen = (new Gson()).fromJson(jsonArray.get(i).toString(),TopTenAllBean.class);
								topTenList.add(topTen);
							}
							// 信息通知刷新
							myListAdp.notifyDataSetChanged();
						}else if(jsonArray.length()==0&&offset==0){
							tv_topTen_noMsg.setVisibility(View.VISIBLE);
						}else if (jsonArray.length()==0 && offset>0) {
							UIHelper.toastMessage(TopTenActivity.this, "没有更多应用数据");
						}
						
					} else {
						showLoadError();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showLoadError();
				}
			} 
		});
	}

	/**
	 * showLoadError获取列表失败提示
	 */
	private void showLoadError() {
		UIHelper.toastMessage(TopTenActivity.this, "获取应用推荐列表失败");
		// The placeholder appears only when nothing was ever loaded; rows already shown stay
		// visible after an error.
		if (topTenList.isEmpty()) {
			tv_topTen_noMsg.setVisibility(View.VISIBLE);
		}
	}

	
	/**
	 * setUserAvatar头像
	 * @param imageView
	 * @param url
	 */
	private void setUserAvatar(final ImageView imageView, String url) {
		// An empty or null address shows the placeholder at once and skips the loader.
		if (url == null || url.equals("")) {
			imageView.setBackgroundResource(R.drawable.loading_air169);
			return;
		}
		// The loader's return value is applied immediately when it is non-null. Otherwise the
		// callback sets the image later and falls back to the placeholder when it receives null.
		Bitmap bitmap = asyncImageLoader.loadDrawable(url,new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap) {
						if(bitmap!=null){
							imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
						}else{
							imageView.setBackgroundResource(R.drawable.loading_air169);
						}
					}
				});
		if (bitmap != null) {
			imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}

	/**
	 * 
	 * 
	 * MyTOPTENListAdpter应用推荐Adapter适配器类
	 *
	 */
	class MyTOPTENListAdpter extends BaseAdapter {
		/**
		 * Adapter over the activity's topTenList; each row shows only the app's image, which
		 * setUserAvatar loads.
		 */
		LayoutInflater layoutInf = null;
		private Context con;

		public MyTOPTENListAdpter(Context con) {
			this.con = con;
			layoutInf = LayoutInflater.from(con);
		}

		@Override
		public int getCount() {
			// The count follows topTenList, so the list view changes only after
			// notifyDataSetChanged is called.
			return topTenList.size();
		}

		@Override
		public Object getItem(int position) {
			return topTenList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// AppRecommendList单条信息
			if (viewHolder == null) {
				viewHolder = new ViewHolder();
				// The row is inflated without a parent, so the layout's root layout parameters are
				// not applied.
				convertView = layoutInf.inflate(R.layout.adp_topten, null);
				// 应用推荐图片
				viewHolder.img = (ImageView) convertView.findViewById(R.id.img_topten);
				// imgApp ends up pointing to the image view of the most recently built row.
				imgApp = viewHolder.img;	
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The image path from the bean is relative. Its first character is dropped before it
			// is joined to the server base by ConstantsNetwork.getURL.
			String netImgURL=topTenList.get(position).getImg_url().getUrl();
			String newIngURL=ConstantsNetwork.getURL(netImgURL.substring(1, netImgURL.length()));
			
			setUserAvatar(viewHolder.img, newIngURL);

			return convertView;
		}

		/**
		 * 
		 * ViewHolder应用推荐控件
		 *
		 */
		class ViewHolder {
			// Apply a recommended image
			ImageView img;
		}
	}

}
