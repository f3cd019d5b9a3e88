/*
 * Shows the signed-in user's orders in a pull-to-refresh list and loads them ten at a time from
 * api/goods/order_list. onCreate injects the views, then initView wires up the list, the adapter
 * and the refresh listener, and then initData sends the first request with offset 0. Both refresh
 * gestures only change the shared offset field and call initData again. The success callback
 * either replaces the list (offset 0) or adds a page to the same orderList the adapter holds, then
 * notifies the adapter. Failures and empty later pages move offset back one page, so the next
 * pull-up asks for that page again.
 */
package com.rallador.assistant.app.pay;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.constants.ConstantsString;
import com.rallador.assistant.app.information.NewsFragment;
import com.rallador.assistant.app.pay.adapter.OrderListAdapter;
import com.rallador.assistant.app.pay.bean.OrderBean;
import com.rallador.assistant.app.pay.utils.KeySortUtil;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.TokenOutDialog;
import com.rallador.assistant.app.util.UIHelper;
import com.rallador.assistant.app.widget.pull2refreshlistview.PullToRefreshBase;
import com.rallador.assistant.app.widget.pull2refreshlistview.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单列表
 */

public class MyOrderListActivity extends BaseActivity{

	private OrderListAdapter adapter;
	private PullToRefreshListView lv_orderList=null;
	/**
	 * Starting row of the page to request. It moves in steps of 10 to match per_page, e.g. 0, 10,
	 * 20.
	 */
	private int offset=0;
	private String userID=null;
	/**
	 * The same list instance is handed to OrderListAdapter, so changes made here appear after
	 * notifyDataSetChanged.
	 */
	private List<OrderBean> orderList=new ArrayList<OrderBean>();
	@ViewInject(R.id.headview_more)
	private ImageView mHeadviewmore;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_list);
		// Must run before initView, which uses the injected mHeadviewmore.
		ViewUtils.inject(this);
		initView();
		initData();
	}
	
	
	private void initData(){
		// Only user_id, offset and per_page go into the sorted key; login_token is sent alongside
		// but is not part of it.
		Map<String, String> paramsKey=new HashMap<String, String>();
		paramsKey.put("user_id", userID);
		paramsKey.put("offset", String.valueOf(offset));
		paramsKey.put("per_page", String.valueOf(10));
		String key=KeySortUtil.sort(paramsKey);
		
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("user_id", userID);
		params.addQueryStringParameter("login_token", AppConfig.getToken(this));
		params.addQueryStringParameter("key", key);
		params.addQueryStringParameter("offset", String.valueOf(offset));
		params.addQueryStringParameter("per_page", String.valueOf(10));
		// Sets the cache expiry for this request to 3 * 1000 (3000) before sending.
		mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(3 * 1000);
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.GET,ConstantsNetwork.getURL("api/goods/order_list"),
				params,new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						lv_orderList.onRefreshComplete();
						ProgressBarDialog.stop();
						NewsFragment.ISREFRESH = false;
						NewsFragment.REFRESH_TITLE = "";
						// Undoes the pull-up increment so the failed page is requested again next
						// time; at offset 0 there is nothing to undo.
						if(offset!=0){
							offset-=10;
						}
						System.out.println("订单列表失败信息:" + arg1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						lv_orderList.onRefreshComplete();
						System.out.println("订单列表返回数据："+response.result);
						ProgressBarDialog.stop();
						NewsFragment.ISREFRESH=false;
						NewsFragment.REFRESH_TITLE="";
						
						try {
							JSONObject jsonObj=new JSONObject(response.result);
							// "1000" means success. The token-expired and user-disabled codes both
							// show the server's message in TokenOutDialog, and any other code
							// leaves the screen unchanged.
							if(jsonObj.getString("stacode").equals("1000")){
								JSONArray jsonArray=jsonObj.getJSONArray("data");
								// A first page, whether at start or after pull-down, replaces the
								// list instead of being added to it.
								if(offset==0){
									orderList.clear();
									adapter.notifyDataSetChanged();
								}
								if(jsonArray.length()>0){
									for(int i=0;i<jsonArray.length();i++){
										OrderBean order=new Gson().fromJson(jsonArray.get(i).toString(),OrderBean.class);
										orderList.add(order);
									}
									adapter.notifyDataSetChanged();
								}else if(jsonArray.length()==0&&offset!=0){
									offset-=10;
									UIHelper.toastMessage(MyOrderListActivity.this, "没有更多数据");
								}
							}else if(jsonObj.getString("stacode").equals(ConstantsString.TOKEN_OUT)){
				    			TokenOutDialog.showDialog(MyOrderListActivity.this,jsonObj.getString("message"));
				    		}else if(jsonObj.getString("stacode").equals(ConstantsString.USER_DISABLE)){
				    			TokenOutDialog.showDialog(MyOrderListActivity.this,jsonObj.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
				});
		}

	

	private void initView() {
		AQuery aq=new AQuery(this);
		aq.id(R.id.headview_title).text("订单列表");
		mHeadviewmore.setVisibility(View.INVISIBLE);
		// Read once here, before the first initData, which sends it as user_id.
		userID = String.valueOf(AppConfig.getUserIdFromSharedPreferences(this));
		lv_orderList= (PullToRefreshListView) findViewById(R.id.lv_order_list);
		adapter=new OrderListAdapter(this,orderList);
		adapter.notifyDataSetChanged();
		lv_orderList.setAdapter(adapter);
		lv_orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				
			}
		});
		lv_orderList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Goes back to the first page so that onSuccess clears the list before adding
				// rows.
				offset=0;
				String label = DateUtils.formatDateTime(
						getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(
						getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Advances before the request; onFailure or an empty page rolls this back.
				offset+=10;
				initData();
			}
		});


}

}
