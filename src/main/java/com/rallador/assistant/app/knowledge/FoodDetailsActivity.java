/*
 * Shows one food's nutrient table and the users credited for its data, and offers correction,
 * addition and praise actions from a header popup. onCreate measures the screen, then binds views,
 * loads data and wires listeners, in that order. initData reads the food from the intent and ranks
 * each nutrient from the local database; when online it also starts the contributor request and
 * the praise-status check. Contributor results fill two user lists, which MyHandler lays out as
 * single-row grids sized from the screen metrics. The praise flag is shared by the status check,
 * the popup's praise action and initPopup, which rebuilds the popup from it after each change.
 */
package com.rallador.assistant.app.knowledge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.bean.Food;
import com.rallador.assistant.app.bean.FoodNutrition;
import com.rallador.assistant.app.bean.UsersPicListBean;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.constants.ConstantsString;
import com.rallador.assistant.app.util.DbHelper;
import com.rallador.assistant.app.util.HardwareStateCheck;
import com.rallador.assistant.app.util.PopupUtil;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.SetListViewFromScrollView;
import com.rallador.assistant.app.util.SharedPreferanceUtils;
import com.rallador.assistant.app.util.UIHelper;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodDetailsActivity extends BaseActivity  implements View.OnClickListener, AdapterView.OnItemClickListener{
	private ListView listView_standardFlour =null;
	private Button btn_see_nutritionalValue=null;
	private GridView gridView_foodDetails_one=null;
	private GridView gridView_foodDetails_two=null;
	
	WindowManager windowManager;
	/**
	 * Filled in onCreate before any grid is laid out; MyHandler divides its widthPixels by five
	 * for each avatar column.
	 */
	DisplayMetrics displayMetrics = new DisplayMetrics();
	private TextView textView_foodDetail_thanks1,textView_foodDetail_thanks2;
	private int pid;
	/**
	 * Column type read from the knowledge preferences and sent as column_id in the contributor
	 * request; it stays 0 until initData reads it.
	 */
	private int pathType=0;
	private SharedPreferanceUtils sharedUtils;
	/**
	 * Contributors to this food (details_data) and to the whole column (column_data); the request
	 * appends to them, and the grid adapters hold these same list objects.
	 */
	private List<UsersPicListBean>usersThisList=new ArrayList<UsersPicListBean>();
	private List<UsersPicListBean>usersAllList=new ArrayList<UsersPicListBean>();
	private String userID=null;
	private List<Integer> allRankList=null;
	private List<Food> sameFoodList=null;
	private List<List<Food>> sameNutriFoodLists=null;
	private String title=null;//食物名称：题目
	/**
	 * Whether the current user has praised this food; initPopup picks the popup titles and third
	 * icon from it, so set it before calling initPopup.
	 */
	private Boolean is_praised=false;
	private MylistAdpter myAdpter=null;
	private List<FoodNutrition> ingredients_list=null;
	/**
	 * Nutrients looked up for the food, in display order: initData queries each name in turn, so
	 * table rows follow this order, and a name with no row for this food is left out.
	 */
	private String [] makeupNames={"水分","能量","蛋白质","脂肪","碳水化合物","膳食纤维","胆固醇",
										"灰分","维生素A","胡萝卜素","视黄醇","维生素B1","维生素B2","烟酸","维生素C","维生素E",
										"钙","磷","钾","钠","镁","铁","锌","铜","硒","锰"};
	public static String []makeupNamesInteger={"能量","维生素A","胆固醇","胡萝卜素","视黄醇","维生素C","钙","磷","钾","镁"};
	private List<String>makeupNamesIntegerList;
	
	/**
	 * Accumulator for getSonFood, which adds to it without clearing it, so repeated calls keep
	 * earlier leaves.
	 */
	List<Food>sonFoodList=new ArrayList<Food>();
	/**
	 * Result holder for getParentID, overwritten at each level it climbs.
	 */
	int parentID=0;
	/**
	 * Metrics are read before the three init calls because the grid sizing that initData triggers
	 * depends on them; initData also needs the views bound by initView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_details);
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		initView();
		initData();
		initListener();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Run first so mImgMore and mPopupWindow exist before anything else touches the header.
		initPopup();
		listView_standardFlour=(ListView) findViewById(R.id.listView_standardFlour);
		btn_see_nutritionalValue = (Button) findViewById(R.id.btn_see_nutritionalValue);
		gridView_foodDetails_one = (GridView) findViewById(R.id.gridView_foodDetails_one);
		gridView_foodDetails_two = (GridView) findViewById(R.id.gridView_foodDetails_two);
		textView_foodDetail_thanks1 = (TextView) findViewById(R.id.textView_foodDetail_thanks1);
		textView_foodDetail_thanks2 = (TextView) findViewById(R.id.textView_foodDetail_thanks2);
		
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		 makeupNamesIntegerList=Arrays.asList(makeupNamesInteger);
		// The thank-you titles stay hidden until the contributor list arrives.
		textView_foodDetail_thanks1.setVisibility(View.GONE);
		textView_foodDetail_thanks2.setVisibility(View.GONE);
		userID = String.valueOf(AppConfig.getUserIdFromSharedPreferences(this));// 当前用户id
		// 获取Shared中知识解析的类型
		sharedUtils = new SharedPreferanceUtils(
				ConstantsString.SHARED_KNOWLEDGE_CHANGE_TYPE, this);
		pathType = sharedUtils.getKnowLedgeType();
		// 初始化变量
		sameFoodList=new ArrayList<Food>();
		sameNutriFoodLists=new ArrayList<List<Food>>();
		ingredients_list=new ArrayList<FoodNutrition>();
		allRankList=new ArrayList<Integer>();
		myAdpter=new MylistAdpter(this);
		// 设置适配器
		listView_standardFlour.setAdapter(myAdpter);
		
		// The food arrives as a Serializable extra under mFood. Without it, the nutrient table
		// stays empty, but the contributor grids are still laid out below from empty lists.
		food=(Food) getIntent().getSerializableExtra("mFood");
		System.out.println("传过来的食物详情："+food);
		if(food!=null){
			title=food.getTitle();
			
			if(title!=null){
				setHeadViewTitle(title);
			}else{
				UIHelper.toastMessage(this, "未接收到相关标题");
			}
				// Network work runs only when connected. The contributor request is sent in every
				// connected case; the praise check runs only for a logged-in user, since an id of
				// "0" is treated as not logged in.
				if (HardwareStateCheck.isConect(this)) {
					getUsePicList();
					if(!userID.equals("0")){
						//查询是否已赞
						NetWorkCheackPraise praise=new NetWorkCheackPraise();
						praise.isPraised(this, food.getId()+"", new NetWorkCheackPraise.IsPraiCallback() {
							@Override
							public void isPraised(int isPraised) {
								if(isPraised==1){
									is_praised=true;
								}
								// The check answers asynchronously, so the popup is rebuilt here
								// to swap in the praised title and icon.
								initPopup();
							}
						});
					}
				}
				
				try {
					
					// For each nutrient name, the rows for the food's category (its pid) are
					// fetched and only this food's row is kept. Its 1-based position in that
					// result becomes the rank: if this food is the third row returned for 蛋白质, its
					// rank is 3.
					for (int i = 0; i < makeupNames.length; i++) {
						List<FoodNutrition>nutritions=DbHelper.getSameCategoryFood2(mAppContext.mFoodDbUtils, food.getPid(), makeupNames[i]);
						if(nutritions!=null&&nutritions.size()!=0){
							for (int j = 0; j < nutritions.size(); j++) {
								FoodNutrition foodNutrition=nutritions.get(j);
								if(foodNutrition.getFood_id()==food.getId()){
									foodNutrition.setMakeup_name(makeupNames[i]);
									foodNutrition.setOrder_num(j+1);
									ingredients_list.add(foodNutrition);
								}
								
							}
						}
					}
					// The list sits inside a scroll view, so its height is set from its rows after
					// the data changes.
					myAdpter.notifyDataSetChanged();
					SetListViewFromScrollView.setListViewHeightBasedOnChildren(listView_standardFlour);
				} catch (DbException e) {
					e.printStackTrace();
				}
				
			if( ingredients_list.size()==0){
				UIHelper.toastMessage(this, "暂无数据");
			}
		}
		// Message 1 lays out both contributor grids now, with whatever the lists hold;
		// getUsePicList sends it again once its response has been parsed.
		handler = new MyHandler();
		Message msg=Message.obtain();
		msg.what=1;
		handler.sendMessage(msg);
	}
	/**
	 * Walks down from parentId depth-first. Rows with is_leaf 1 go into sonFoodList, and other
	 * rows are searched under their own id. The returned list is the shared field, so it includes
	 * leaves from earlier calls.
	 */
	private List<Food> getSonFood(int parentId) {
		List<Food>sonList=null;
		try {
			sonList=mAppContext.mFoodDbUtils.findAll(Selector.from(Food.class).where("pid", "=", parentId));
			if(sonList.size() > 0){
				for (int i = 0; i < sonList.size(); i++) {
					if(sonList.get(i).getIs_leaf()==1){
					sonFoodList.add(sonList.get(i));
					}else{
						getSonFood(sonList.get(i).getId());
					}
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return sonFoodList;
	}
	
	/**
	 * Climbs pid links: each step loads the row whose id equals the current pid, stores that id
	 * and recurses on the row. The result is the topmost ancestor found; for example, pid 5, then
	 * row 5 with pid 2, then row 2 with no parent row, gives 2. With no parent row at all, it
	 * returns whatever parentID already held, which is 0 at first.
	 */
	private int getParentID(Food mfood){
		List<Food>sonList=new ArrayList<Food>();
		try {
			sonList=(List<Food>) DbHelper.loadListDataFromDb(mAppContext.mFoodDbUtils, Food.class, "id", "=", mfood.getPid());
			int soniSize=sonList.size();
			if(soniSize > 0){
				parentID=sonList.get(0).getId();
				getParentID(sonList.get(0));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return parentID;
	}

	private void initListener() {
		btn_see_nutritionalValue.setOnClickListener(this);
		listView_standardFlour.setOnItemClickListener(this);
		// Rebuilds the popup; the click listener below reads mPopupWindow at tap time, so later
		// rebuilds from the praise callbacks are picked up.
		initPopup();
		// The header menu opens only when online and logged in; otherwise a toast explains why. A
		// second tap closes an open popup.
		mImgMore.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!HardwareStateCheck.isConect(FoodDetailsActivity.this)) {
					UIHelper.toastMessage(FoodDetailsActivity.this,R.string.check_connect);
					return;
				}
				if(String.valueOf(AppConfig.getUserIdFromSharedPreferences(FoodDetailsActivity.this)).equals("0")){
					UIHelper.toastMessage(FoodDetailsActivity.this,R.string.no_login);
					return;
				}
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				} else {
					mPopupWindow.showAsDropDown(mImgMore);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_see_nutritionalValue:
			// 查看营养百科
			Intent intent=new Intent(getActivity(),NutriBaikeActivity.class);
			intent.putExtra("title", title);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 点击某个item，跳转到营养详情
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
		// The tapped position indexes ingredients_list directly, because MylistAdpter shows that
		// list in order. The nutrient name, its unit, the food's category pid and sameFoodList go
		// to NutritionDetailsActivity.
		Intent intent=new Intent();
		intent.setClass(this, NutritionDetailsActivity.class);
		System.out.println("食物详情："+ingredients_list.get(position).toString());
		intent.putExtra("title", ingredients_list.get(position).getMakeup_name());
		intent.putExtra("unit", ingredients_list.get(position).getUnit());
		intent.putExtra("pid", food.getPid());
		intent.putExtra("nutriClass",(Serializable)sameFoodList);
		startActivity(intent);
		
	}
	/*
	 * 添加右上Popup界面布局
	 */
	private void initPopup() {
		// Builds a new popup on each call instead of updating the old one, and looks up the header
		// view again so mImgMore is set even before initListener runs.
		mImgMore = (ImageView) findViewById(R.id.headview_more);
		if (!is_praised) {
			popTitles_texts = getResources().getStringArray(
					R.array.knowledge_popup_title);
			mPopupWindow = PopupUtil.getPopupWindow(this, drowableId,
					popTitles_texts, popupItemClickListener);
		} else {
			popTitles_texts = getResources().getStringArray(
					R.array.knowledge_popup_praise);
			mPopupWindow = PopupUtil.getPopupWindow(this, drowablePraised,
					popTitles_texts, popupItemClickListener);
		}
		PopupUtil.notifyDataChange();
	}

	/**
	 * Icons used while not praised; position 2 lines up with the praise action in
	 * popupItemClickListener.
	 */
	private int[] drowableId = { R.drawable.img_change_error,
			R.drawable.img_add_or_change, R.drawable.img_praise };
	/**
	 * The same icons with the praised mark at position 2, used once is_praised is true.
	 */
	private int[] drowablePraised = { R.drawable.img_change_error,
			R.drawable.img_add_or_change, R.drawable.img_praised };
	private String[] popTitles_texts;
	private ImageView mImgMore;
	private PopupWindow mPopupWindow;
	private Food food=null;
	
	/**
	 * Positions follow the popup title array. Position 0 opens AddOrChangeActivity for a
	 * correction (sign 1) and position 1 opens it for an addition (sign 2), both with the food
	 * title. Position 2 sends a praise for the food id.
	 */
	private AdapterView.OnItemClickListener popupItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mPopupWindow.dismiss();
			switch (position) {
			case 0:
				// 纠错
				Intent changeIntent = new Intent(FoodDetailsActivity.this,
						AddOrChangeActivity.class);
				changeIntent.putExtra("locationTitile", title);
				changeIntent.putExtra("sign", 1);
				startActivity(changeIntent);
				break;
			case 1:
				// 添加
				Intent addIntent = new Intent(FoodDetailsActivity.this,
						AddOrChangeActivity.class);
				addIntent.putExtra("locationTitile", title);
				addIntent.putExtra("sign", 2);
				startActivity(addIntent);
				break;
			case 2:
				// 点击点赞
				NetWorkPraise netWorkPraise = new NetWorkPraise();
				netWorkPraise.commitPraise(FoodDetailsActivity.this,
						food.getId()+"",
						new NetWorkPraise.IsPraise_SuccessCallBack() {
							@Override
							public void isPraise_Succ(int integer) {
								// A result of 1 flips the local flag, so praised becomes unpraised
								// and the reverse; any other result keeps it. The popup is rebuilt
								// in both cases.
								if (integer == 1) {// 操作成功,切换点赞状态
									FoodDetailsActivity.this.is_praised = (FoodDetailsActivity.this.is_praised) ? false
											: true;
								}
								initPopup();
							}
						});
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 获取用户头像
	 */
	private void getUsePicList(){
			// Posts the food title and column type with the user's id and token; the progress
			// dialog opened here is closed in both callbacks.
			ProgressBarDialog.start(this);
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("user_id", userID);
			params.addQueryStringParameter("login_token",
					AppConfig.getToken(this));
			params.addQueryStringParameter("column_id", String.valueOf(pathType));
			params.addQueryStringParameter("recommend_content", title);
			params.addQueryStringParameter("device_type", "android");
			// 为HttpUtils设置当前缓存时间；
			mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(3*1000);
			mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST,
					ConstantsNetwork.getURL("api/contribution/food_details_user"),
					params, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception, 	String message) {
							ProgressBarDialog.stop();
							Log.i("获取用户头像失败信息：", String.valueOf(message));
							Log.i("LocalizedMessage：", String.valueOf(exception.getLocalizedMessage()));
							Log.i("Message：", String.valueOf(exception.getMessage()));
							Log.i("ExceptionCode：", exception.getExceptionCode()+"");
							// A timeout is told apart from other failures by the message text
							// naming the socket timeout exception.
							if ("java.net.SocketTimeoutException".equals(message)) {
								UIHelper.toastMessage(FoodDetailsActivity.this,"连接服务器超时，请重试！");
							}else {
								UIHelper.toastMessage(FoodDetailsActivity.this, "获取贡献用户列表失败！");
							}
						}
						@Override
						public void onSuccess(ResponseInfo<String> info) {
							ProgressBarDialog.stop();
							System.out.println("获取用户头像返回数据：" + info.result);
							JSONObject jsOBJ;
							try {
								jsOBJ = new JSONObject(info.result);
									// Only stacode "1000" counts as success; the data field is
									// read as text and parsed as JSON a second time.
									if ("1000".equals(jsOBJ.getString("stacode"))) {
										JSONObject jsonOBJ=new JSONObject(jsOBJ.getString("data"));
										// By Java precedence, the test passes when either array
										// has entries. With both empty, the method returns and the
										// grids keep their earlier layout.
										if(jsonOBJ!=null&&jsonOBJ.getJSONArray("details_data").length()>0||jsonOBJ.getJSONArray("column_data").length()>0){
											JSONArray jsonArrayAllPic=jsonOBJ.getJSONArray("column_data");
											JSONArray jsonArrayThisPic=jsonOBJ.getJSONArray("details_data");
											// Parsed users are appended to the existing lists;
											// nothing clears them first.
											for (int i = 0; i < jsonArrayThisPic.length(); i++) {
												UsersPicListBean users=new UsersPicListBean();
												users=	new Gson().fromJson(jsonArrayThisPic.get(i).toString(), UsersPicListBean.class);
												usersThisList.add(users);
											}
											System.out.println("usersThisList的长度："+usersThisList.size());
											for (int i = 0; i < jsonArrayAllPic.length(); i++) {
												UsersPicListBean users=new UsersPicListBean();
												users=new Gson().fromJson(jsonArrayAllPic.get(i).toString(), UsersPicListBean.class);
												usersAllList.add(users);
											}
										}else{
											return;
										}
										if(usersThisList.size()>0){
											//当前条目的贡献者显示
											textView_foodDetail_thanks1.setVisibility(View.VISIBLE);
										}else{
											textView_foodDetail_thanks1.setVisibility(View.GONE);
										}
										// A fresh handler is made when column contributors exist;
										// message 1 is sent either way and lays both grids out
										// again from the filled lists.
										if(usersAllList.size()>0){
											handler = new MyHandler();
										}
										Message msg=Message.obtain();
										msg.what=1;
										handler.sendMessage(msg);
									} else {
										UIHelper.toastMessage(FoodDetailsActivity.this, "获取用户贡献列表失败！");
										System.out.println("错误stacode："+jsOBJ.getString("stacode"));
									}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
	}
	
	private MyHandler handler;
	private  MyGridViewListAdapter adapter_one,adapter_two;
	private ItemClickEvent listener;
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Each grid is one row wide enough for all its users: width = count × (screen
				// width / 5 + 20 px spacing). On a 1080-pixel screen, three users give 3 × (216 +
				// 20) = 708 px, with unstretched 216-px columns. An empty list gives width 0.
				LinearLayout.LayoutParams  paramsOne=new LinearLayout.LayoutParams (usersThisList.size()*(displayMetrics.widthPixels/5+20),
						LinearLayout.LayoutParams.WRAP_CONTENT);
				
				gridView_foodDetails_one.setLayoutParams(paramsOne);// 设置GirdView布局参数
				gridView_foodDetails_one.setColumnWidth(displayMetrics.widthPixels/5);// 设置列宽
				gridView_foodDetails_one.setHorizontalSpacing(20);// 设置列间隔
				gridView_foodDetails_one.setStretchMode(GridView.NO_STRETCH);
				gridView_foodDetails_one.setNumColumns(usersThisList.size());//设置每行列数
				
				adapter_one=new MyGridViewListAdapter(FoodDetailsActivity.this, usersThisList);
				// One listener serves both grids; its onItemClick body is empty, so avatar taps
				// have no effect.
				listener=new ItemClickEvent();
				gridView_foodDetails_one.setAdapter(adapter_one);// 设置Adapter
				gridView_foodDetails_one.setOnItemClickListener(listener);
				// The second heading gets its text and becomes visible only when column
				// contributors exist; otherwise it keeps the GONE state set in initData.
				if(usersAllList.size()>0){
					textView_foodDetail_thanks2.setText("感谢以下营养师对中国食物成分表所做的贡献：");
					textView_foodDetail_thanks2.setVisibility(View.VISIBLE);
				}
				LinearLayout.LayoutParams  paramsTwo=new LinearLayout.LayoutParams (usersAllList.size()*(displayMetrics.widthPixels/5+20),
						LinearLayout.LayoutParams.WRAP_CONTENT);
				gridView_foodDetails_two.setLayoutParams(paramsTwo);
				gridView_foodDetails_two.setColumnWidth(displayMetrics.widthPixels/5);
				gridView_foodDetails_two.setHorizontalSpacing(20);
				gridView_foodDetails_two.setStretchMode(GridView.NO_STRETCH);
				gridView_foodDetails_two.setNumColumns(usersAllList.size());
				adapter_two=new MyGridViewListAdapter(FoodDetailsActivity.this, usersAllList);
				gridView_foodDetails_two.setAdapter(adapter_two);
				gridView_foodDetails_two.setOnItemClickListener(listener);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Shows avatars and nicknames from the list it was given and keeps that same list object, so
	 * entries appended later reach it.
	 */
	private class MyGridViewListAdapter extends BaseAdapter {
		 private List<UsersPicListBean>userList;
	     private LayoutInflater mInflater;  
	     public MyGridViewListAdapter(Context context,List<UsersPicListBean>userList) { 
	        this.userList = userList;  
	        mInflater = (LayoutInflater) context  
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		  }  
	      
	     @Override
	     public int getCount() {
		        return userList.size();
		    }  
		            
		    @Override  
		    public Object getItem(int position) {
		        return userList.get(position);
		    }  
		  
				    @Override  
				    public long getItemId(int position) {
				     return position;
				    }  
		  
				    @Override  
		    public View getView(int position, View convertView, ViewGroup parent) { 
		    	        ViewHolder ViewHolder;  
		            
		        // Cells are inflated once and reused through the tag-stored holder. The image is
		        // reset to the default first, so a recycled cell doesn't show the previous user's
		        // avatar while the new one loads.
		        if (convertView == null) {
		        	            ViewHolder = new ViewHolder();  
		        	  //通过LayoutInflater实例化布局  
		            convertView = mInflater.inflate(R.layout.adp_gridview_useravatar, null);
		            ViewHolder.userAvatars = (ImageView) convertView.findViewById(R.id.imageView_usersAvatars);  
		            ViewHolder.userName = (TextView) convertView.findViewById(R.id.textView_usersAvatars_name);
		            convertView.setTag(ViewHolder);
		        } else {
		        	            ViewHolder = (ViewHolder) convertView.getTag();  
		        }
		          //显示图片  
		        ViewHolder.userAvatars.setImageResource(R.drawable.icon_default);//默认头像
				BitmapDisplayConfig config=new BitmapDisplayConfig();
				config.setLoadingDrawable(getResources().getDrawable(R.drawable.icon_default));//默认图片
				config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.icon_default));
				config.setBitmapMaxSize(new BitmapSize(75, 75));//设置图片尺寸的显示大小
			// The avatar URL is the server base joined to the user's avatar_url. Loading and
			// failure both show the default icon, and bitmaps are capped at 75×75.
			mAppContext.mBitmapUtils.display(ViewHolder.userAvatars, ConstantsNetwork.SERVER_URL_TEST+userList
					.get(position).getAvatar_url() ,config);

		        ViewHolder.userName.setText(userList.get(position).getNickname());

		        return convertView;  
		    }  
		         
		               
	    }  
		/**
		 * Holder for an avatar grid cell; MylistAdpter declares its own nested ViewHolder for
		 * table rows.
		 */
		private class ViewHolder {  
		        ImageView userAvatars ;  
		        TextView userName;
		   }  
		
		private class ItemClickEvent implements AdapterView.OnItemClickListener {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//列表项事件类
				
			}
		}



		/**
		 * Feeds the nutrient table straight from ingredients_list, so changes there show after
		 * notifyDataSetChanged.
		 */
		class MylistAdpter extends BaseAdapter{
			Context con;
			LayoutInflater layoutinflat;
			private Random random;
			public MylistAdpter(Context con) {
				super();
				random = new Random();
				this.con = con;
				this.layoutinflat = LayoutInflater.from(con);
			}
			@Override
			public int getCount() {
				return ingredients_list.size();
			}
			
			@Override
			public Object getItem(int position) {
				return ingredients_list.get(position);
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			/**
			 * Inflates a new row on every call and ignores the recycled view. Each row shows "name
			 * (unit)", the value and its rank within the category.
			 */
			@Override
			public View getView(int position, View view, ViewGroup parent) {
					// 每次都重新创建条目视图
					view=layoutinflat.inflate(R.layout.list_standard_flour, null);
					ViewHolder vh=new ViewHolder();
					vh.ingredient=(TextView) view.findViewById(R.id.textView_ingredient_inList);
					vh.content=(TextView) view.findViewById(R.id.textView_content_inList);
					vh.rank=(TextView) view.findViewById(R.id.textView_ranks_inList);
					view.setTag(vh);
					FoodNutrition foodNutrition=ingredients_list.get(position);
					vh.ingredient.setText(foodNutrition.getMakeup_name()+" ("+foodNutrition.getUnit()+")");
					// Names in makeupNamesInteger have their value cast to int, which drops the
					// fraction (12.9 shows as 12); other names print the full number.
					if(makeupNamesIntegerList.contains(foodNutrition.getMakeup_name())){//显示整型数字
						vh.content.setText((int)foodNutrition.getMakeup_value()+"");
					}else{
						vh.content.setText(foodNutrition.getMakeup_value()+"");
					}
					vh.rank.setText(foodNutrition.getOrder_num()+"");
				return view;
			}

			class ViewHolder{
				TextView ingredient;
				TextView content;
				TextView rank;
			}
		}
}
