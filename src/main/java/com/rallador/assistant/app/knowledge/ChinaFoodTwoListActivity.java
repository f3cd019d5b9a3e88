/*
 * Lists the child entries of the Food passed in as "mFood" and shows their titles, reading from
 * the food database every row whose "pid" equals that Food's id. onCreate runs initView, then
 * initData, then initlistenner: views and the popup must exist before data is bound and listeners
 * are attached. The adapter and the row click listener both read the shared cerealsAct_list by
 * position. Tapping an entry with is_leaf 0 opens this same screen one level deeper, and is_leaf 1
 * opens the detail screen, so each screen walks down one level of the hierarchy. The search box is
 * fed a fixed list of sample strings.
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
import com.rallador.assistant.app.util.DbHelper;
import com.rallador.assistant.app.util.PopupUtil;
import com.rallador.assistant.app.util.UIHelper;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 中国食物成分表第二层列表
 */
public class ChinaFoodTwoListActivity extends BaseActivity {
	private ImageView mImgMore;
	private PopupWindow mPopupWindow;
	/**
	 * 弹出框图片id
	 */
	private int[] drowableId = new int[] {
			R.drawable.img_change_error, 
			R.drawable.img_add_or_change,
			R.drawable.img_praise, };
	private String title = null;
	/**
	 * Parent id held as a string so it can be passed as the value in the "pid" = id query.
	 */
	private String id = null;
	private AutoCompleteTextView editText_cerealsAct_serch = null;
	/**
	 * 右上角更多弹出层每个菜单项的文字
	 */
	private String[] popTitles;
	private Food food = null;
	private ListView listView_cerealsAct = null;
	private CerealsListAdapter myListAdpter = null;
	/**
	 * Filled once in initData and never cleared; a row's index in the ListView is its index here,
	 * which is why the click listener can call get(position).
	 */
	private List<Food> cerealsAct_list = new ArrayList<Food>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_china_food_list_two);

		// initView must come first: initData calls setAdapter on the ListView it finds, and
		// initlistenner uses mImgMore and mPopupWindow.
		initView();
		initData();
		initlistenner();
	}

	private void initView() {
		// Builds mPopupWindow before any click on the more button can reach it.
		initPopup();
		mImgMore = (ImageView) findViewById(R.id.headview_more);
		editText_cerealsAct_serch = (AutoCompleteTextView) findViewById(R.id.editText_cerealsAct_serch);
		listView_cerealsAct = (ListView) findViewById(R.id.listView_cerealsAct);
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		hideRightBtn();
		myListAdpter = new CerealsListAdapter(this);

		// 获取食物标题
		food = (Food) getIntent().getSerializableExtra("mFood");
		// Without the extra, nothing is loaded and the adapter reports zero rows.
		if (food != null) {
			title = food.getTitle();
			
			// 获取二级分类对应id
			id = String.valueOf(food.getId());
			
			if (title != null) {
				setHeadViewTitle(title);
			} else {
				UIHelper.toastMessage(this, "title为空");
			}
			if (id != null) {
				// 取出数据库数据并展示
				try {
					// Selects the children of the current entry; for example, a parent with id 5
					// yields every Food row whose pid is "5". A DbException is only printed, which
					// leaves the list empty.
					List<Food> foods = (List<Food>) DbHelper .loadListDataFromDb(mAppContext.mFoodDbUtils,
							Food.class, "pid", "=",id);

					if (foods != null) {
						cerealsAct_list.addAll(foods);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}

		// Set after the list is filled, so the first layout pass already sees the loaded rows.
		listView_cerealsAct.setAdapter(myListAdpter);

		// test start
		ArrayList<String> array = new ArrayList<String>();
		array.add("abc");
		array.add("b比特币");
		array.add("woai中国");
		array.add("c中国woaini");
		array.add("zhongguo我爱ni");
		array.add("lhongguo我爱ni");
		array.add("ecd");
		array.add("gcd");
		array.add("hcd");
		array.add("f");
		array.add("d");
		Adp_AutoCEditText adp_EditText = new Adp_AutoCEditText(this, array);
		// AutoCompleteTextView applies a threshold of 1 to any value of 0 or less, so suggestions
		// appear after the first typed character.
		editText_cerealsAct_serch.setThreshold(0);
		editText_cerealsAct_serch.setAdapter(adp_EditText);
		// test end
	}

	private void initlistenner() {
		mImgMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { //展示弹出层
				// The same button both opens and closes the popup.
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				} else {
					mPopupWindow.showAsDropDown(mImgMore);
				}
			}
		});
		
		//跳转至下一级列表或详情
		listView_cerealsAct
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent();
						// Each entry's is_leaf flag picks where the next screen goes.
						int is_leaf = cerealsAct_list.get(position).getIs_leaf();
						switch (is_leaf) {
						case 0: // 对应二级菜单下面的列表界面
							intent.setClass(ChinaFoodTwoListActivity.this,
									ChinaFoodTwoListActivity.class);
							break;
						case 1: // 对应二级菜单下面的具体食物详情界面
							intent.setClass(ChinaFoodTwoListActivity.this,FoodDetailsActivity.class);
							break;
						default:
							break;
						}
						Bundle bundle = new Bundle();
						// Uses the same "mFood" key that initData reads, so the opened screen
						// lists or shows the tapped entry.
						bundle.putSerializable("mFood", cerealsAct_list.get(position));
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});

		// 监听搜索框
		editText_cerealsAct_serch
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Adds 1 to the zero-based position so the message counts from 1.
						UIHelper.toastMessage(ChinaFoodTwoListActivity.this, "点击了搜索框的第"+(position+1)+"项");
					}
				});
	}
	
	/**
	 * Positions 0 to 2 follow the order of the popup's three menu items.
	 */
	private AdapterView.OnItemClickListener popupItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mPopupWindow.dismiss();
			switch (position) {
			case 0: //纠错
				Intent changeIntent = new Intent(ChinaFoodTwoListActivity.this,AddOrChangeActivity.class);
				// Both edit actions pass the current title under "locationTitile" and differ only
				// in "sign": 1 for correction, 2 for add or modify.
				changeIntent.putExtra("locationTitile",title);
				changeIntent.putExtra("sign",1);
				startActivity(changeIntent);
				break;
			case 1: //新增或修改
				Intent addIntent = new Intent(ChinaFoodTwoListActivity.this,AddOrChangeActivity.class);
				addIntent.putExtra("locationTitile", title);
				addIntent.putExtra("sign", 2);
				startActivity(addIntent);
				break;
			case 2: //赞
				UIHelper.toastMessage(ChinaFoodTwoListActivity.this, "zan");
				break;
			}
		}
	};
	
	/** 初始化弹出框菜单内容 */
	private void initPopup() {
		popTitles = getResources()
				.getStringArray(R.array.knowledge_popup_title);
		// The three icons in drowableId go in together with the titles from the string array.
		mPopupWindow = PopupUtil.getPopupWindow(this, drowableId, popTitles,
				popupItemClickListener);
	}

	/**
	 * getItem returns null and getItemId returns 0, so code that needs a row's data reads
	 * cerealsAct_list by position instead.
	 */
	class CerealsListAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private Context con = null;

		public CerealsListAdapter(Context context) {
			this.con = context;
			inflater = LayoutInflater.from(con);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return cerealsAct_list.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// 每次都重新加载条目布局，不复用convertView
			if (true) {
				viewHolder = new ViewHolder();
				final View view = inflater.inflate(R.layout.sonknowldg_list_layout, null); //自定义样式

				viewHolder.img = (ImageView) view.findViewById(R.id.imageView_knowldg_list_left);
				viewHolder.textView = (TextView) view.findViewById(R.id.tv_knowldg_list_name);
				convertView = view;
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// 暂时ImageView隐藏
			viewHolder.img.setVisibility(View.GONE);

			// The row shows only the entry's title.
			viewHolder.textView.setText(cerealsAct_list.get(position).getTitle());// 列表标题
			return convertView;
		}

		class ViewHolder {
			ImageView img;
			TextView textView;
		}
	}
}
