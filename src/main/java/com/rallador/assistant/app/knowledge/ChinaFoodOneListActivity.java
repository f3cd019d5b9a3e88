/*
 * Lists the top-level food categories stored locally and opens the next level or a detail page for
 * the tapped entry. initData loads every Food row whose pid is 0 from mFoodDbUtils into mFoods.
 * The list adapter reads mFoods directly, so a change to mFoods only shows after a notify call. A
 * tap reuses the activity's incoming Intent, picks the target screen from the entry's is_leaf, and
 * attaches the Food as a serializable extra. A search box above the list is backed by an
 * Adp_AutoCEditText over a fixed sample list, and a "more" popup offers the same report, add and
 * like entries as the other knowledge pages.
 */
package com.rallador.assistant.app.knowledge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.bean.Food;
import com.rallador.assistant.app.constants.ConstantsString;
import com.rallador.assistant.app.util.DbHelper;
import com.rallador.assistant.app.util.PopupUtil;
import com.rallador.assistant.app.util.SharedPreferanceUtils;
import com.rallador.assistant.app.util.UIHelper;
import com.lidroid.xutils.exception.DbException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**一级目录*/
public class ChinaFoodOneListActivity extends BaseActivity {

	private ImageView mImgMore;
	private PopupWindow mPopupWindow;
	private String[] popTitles_texts;
	private int[] drowableId = new int[] {R.drawable.img_change_error, R.drawable.img_add_or_change, R.drawable.img_praise } ;

	/**
	 * Shared by the list adapter and the click handler, so a row position indexes the same Food in
	 * both.
	 */
	private List<Food> mFoods = new ArrayList<Food>();
	private int local_db_version = 0 ; //本地版本号
	private int netWork_db_version = 0 ; //网络版本号
	/**
	 * Holds the Intent that started this activity; it is reused for navigation, so its existing
	 * extras, such as "title", travel on to the next screen.
	 */
	private Intent intent = null; 
	/** 得到上级页面传来的信息*/
	private String title = null ; 
	private SharedPreferanceUtils shared = null ; 
	/**搜索框 */
	private AutoCompleteTextView editText_sonLookUp_serch = null ;
	/**列表*/
	private ListView listView_sonLookUp = null ; 
	private FoodElementTableListAdapter myListViewadapter = null ; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_china_food_list_one);
		initView(); 
		initData() ; 
		initListenner() ; 
	}
	
	private void initView() {
		// init界面
		initPopup();
		editText_sonLookUp_serch = (AutoCompleteTextView) findViewById(R.id.editText_sonLookUp_serch) ; 
		listView_sonLookUp = (ListView) findViewById(R.id.listView_sonLookUp) ; 
	}
	
	private void initData() {
		hideRightBtn() ; //影藏更多按钮 
		shared = new SharedPreferanceUtils(ConstantsString.SHARED_KNOWLEDGE_DB_VERSION,this) ; //获取自身数据库版本信息
		// Reads the stored version of the knowledge database from the preferences file named by
		// SHARED_KNOWLEDGE_DB_VERSION.
		local_db_version = shared.getKnowledgeDBVersion() ; //获取自身版本号信息 
		/** 设置列表适配器 */
		myListViewadapter = new FoodElementTableListAdapter(this) ; 
		// AutoCompleteTextView treats a threshold of zero or less as 1, so suggestions appear
		// after the first typed character.
		editText_sonLookUp_serch.setThreshold(0);
		listView_sonLookUp.setAdapter(myListViewadapter) ; 
		
		
		try {
			/*加载数据库操作*/
			List<Food> _foods = (List<Food>) DbHelper.loadListDataFromDb(mAppContext.mFoodDbUtils, Food.class, "pid","=",0) ; 
			System.out.println("----------initData---foods------->"+_foods) ; 
			// A null or empty result leaves mFoods empty and the list blank; a DbException is only
			// printed, with the same effect.
			if(_foods != null && _foods.size() != 0 ){//当本地数据有数据时
				mFoods.addAll(_foods) ; 
				myListViewadapter.notifyDataSetInvalidated() ; 
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		// These fixed strings feed the search suggestions; the adapter keeps this list and deletes
		// from it when a row's delete icon is tapped.
		ArrayList<String> list = new ArrayList<String>(); 
		list.add("abc") ; 
		list.add("b比特币") ; 
		list.add("woai中国") ; 
		list.add("c中国woaini") ; 
		list.add("zhongguo我爱ni") ; 
		list.add("lhongguo我爱ni") ; 
		list.add("ecd") ; 
		list.add("gcd") ; 
		list.add("hcd") ; 
		list.add("f") ; 
		list.add("d") ; 
		
		Adp_AutoCEditText adp_EditText = new Adp_AutoCEditText(this, list) ; 
		editText_sonLookUp_serch.setAdapter(adp_EditText); 
		
		intent = getIntent() ; 
		title = intent.getStringExtra("title") ; 
		// Without a "title" extra the header keeps its default text and a toast reports it; the
		// popup actions then pass a null title.
		if(title != null)
			setHeadViewTitle(title); 
		else {
			UIHelper.toastMessage(this, "未解析到title信息") ; 
		}
	}
	
	/**
	 * 从本地数据库拿列表数据 
	 */
	private void getLocalDBList(){
		try {
			// Runs the same pid 0 query against mDbUtils instead of mFoodDbUtils and appends to
			// mFoods without clearing it first.
			List<Food> _foods = (List<Food>) DbHelper.loadListDataFromDb(mAppContext.mDbUtils, Food.class, "pid","=",0) ; 
			if(_foods != null && _foods.size() != 0 ){//当本地数据有数据时
				mFoods.addAll(_foods) ; 
				myListViewadapter.notifyDataSetInvalidated();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	private void initListenner() {
		// 设置更多按钮监听
		mImgMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				} else {
					mPopupWindow.showAsDropDown(mImgMore);
				}
			}
		});
		/**设置输入框事件*/
		editText_sonLookUp_serch.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only a toast with the one-based position is shown; picking a suggestion opens
				// nothing.
				UIHelper.toastMessage(ChinaFoodOneListActivity.this, "点击了搜索框的第"+(position+1)+"项") ;
			}
		});
		/**设置列表具体项目监听*/
		listView_sonLookUp.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				int is_leaf = mFoods.get(position).getIs_leaf() ; 
				// An is_leaf of 0 opens the second-level list and 1 opens the detail page; any
				// other value keeps whatever class the reused intent last had.
				switch (is_leaf) {
				case 0: //分支节点 
					intent.setClass(ChinaFoodOneListActivity.this, ChinaFoodTwoListActivity.class) ; 
					break;
				case 1: //叶节点 
					intent.setClass(ChinaFoodOneListActivity.this, FoodDetailsActivity.class) ; 
					break;
				default:
					break;
				}
				Bundle bundle = new Bundle() ; 
				// The cast requires Food to implement Serializable; otherwise it fails with a
				// ClassCastException here.
				bundle.putSerializable("mFood", (Serializable) mFoods.get(position)) ; 
				// putExtras merges into the reused intent, so a later tap replaces the earlier
				// "mFood" entry under the same key.
				intent.putExtras(bundle) ; 
				startActivity(intent) ; 
			}
		});
	}

	private void initPopup() {
		// 初始化更多弹出框
		mImgMore = (ImageView) findViewById(R.id.headview_more);
		popTitles_texts = getResources().getStringArray(R.array.knowledge_popup_title);
		mPopupWindow = PopupUtil.getPopupWindow(this, drowableId, popTitles_texts, popupItemClickListener);
	}

	/**监听popupwindow 事件*/
	private  android.widget.AdapterView.OnItemClickListener popupItemClickListener = new android.widget.AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, final int position, long arg3) {
			mPopupWindow.dismiss();
			switch (position) {
			
			case 0:
				//点击跳转到更改有误界面
				Intent changeIntent = new Intent(ChinaFoodOneListActivity.this,AddOrChangeActivity.class) ; 
				changeIntent.putExtra("locationTitile", title) ; 
				changeIntent.putExtra("sign", 1) ; //1表示更改有误
				startActivity(changeIntent) ; 
				break;
			case 1:
				Intent addIntent = new Intent(ChinaFoodOneListActivity.this,AddOrChangeActivity.class) ; 
				addIntent.putExtra("locationTitile", title) ; 
				addIntent.putExtra("sign", 2) ; //2表示补充更改
				startActivity(addIntent) ;
				break;
			case 2:
				// The like entry only shows a toast here and sends no request.
				UIHelper.toastMessage(ChinaFoodOneListActivity.this, "zan") ; 
				break;
			default:
				break;
			}
		}
		
	}; 

	/**=========list适配器======*/
    class FoodElementTableListAdapter extends BaseAdapter{
    	private LayoutInflater inflater = null;
		private Context con = null ; 
    	public  FoodElementTableListAdapter(Context context) {
    		con = context ; 
    		inflater = LayoutInflater.from(this.con);
		}
    	public long getItemId(int position) {
    		return position;
    	}
    	 public Object getItem(int position) {
    		return mFoods.get(position);
    	}
    	@Override
    	public int getCount() {
    		return mFoods.size();
    	}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			/*未测试*/
			 ViewHolder viewHolder;
			 // 每次都重新加载条目视图
			 if (true) {
				// The branch is always taken, so each call inflates a new row and a recycled
				// convertView is never reused.
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.sonknowldg_list_layout, null);
				viewHolder.img = (ImageView) convertView.findViewById(R.id.imageView_knowldg_list_left);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_knowldg_list_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			System.out.println("----------mFoods------>"+mFoods) ; 
			// Rows on this level show only the title; the left icon is hidden every time.
			viewHolder.img.setVisibility(View.GONE) ; //隐藏左侧图标
			viewHolder.textView.setText(mFoods.get(position).getTitle());
			return convertView;
		}
		class ViewHolder {
			ImageView img;
			TextView textView;
		}
	}
	
}
