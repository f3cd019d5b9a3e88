/*
 * Shows a fixed five-row table of food names and weights, plus a header "more" popup with
 * correction, addition and praise actions. onCreate runs initView, initData and initListener in
 * that order. initView builds the popup and finds the list, initData sets the title and adapter,
 * and initListener wires the header image, which initPopup must already have assigned. The flag
 * is_praised picks which string array and icon array the popup is built from. A successful praise
 * callback flips the flag, and the popup is rebuilt after every praise response.
 */
package com.rallador.assistant.app.knowledge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.util.PopupUtil;
import com.rallador.assistant.app.util.UIHelper;

/***
 * 类名：FoodEquiExDetailsActivity
 * 描述：等值食物交换表详细信息图表的显示页
 */

public class FoodEquiExDetailsActivity extends BaseActivity
{
	private ListView listView_foodEquiExDetails = null; 
	private String[] popTitles_texts;	//弹出窗口文字
	/**
	 * foodNames and foodweights are parallel arrays, so row i shows foodNames[i] beside
	 * foodweights[i]. Both must keep the same length because getCount reads only foodNames.
	 */
	private String[] foodNames = {"大米","玉米渣","玉米面","混合面","莜麦面"};		//食物名称
	private String[] foodweights = {"23","67","9","43","59"};	//食物重量
	
	private ImageView mImgMore;
	private PopupWindow mPopupWindow;
	private String title = null;
	
	/**
	 * Icons for the popup rows in the order correction, addition, praise; onItemClick dispatches
	 * on this same position order.
	 */
	private int[] drowableId=
	{
			R.drawable.img_change_error,
			R.drawable.img_add_or_change,
			R.drawable.img_praise
	};
	/**
	 * Same order as drowableId, with only the third icon changed for the praised state.
	 */
	private int[] drowablePraised={
			R.drawable.img_change_error,
			R.drawable.img_add_or_change,
			R.drawable.img_praised
	};
	/**
	 * Read only by initPopup to choose between the two icon arrays and the two string arrays;
	 * changed only in the praise callback.
	 */
	private Boolean is_praised=false;			//是否被赞，默认为false

	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_equi_ex_details);
		initView();
		initData();
		initListener();
	}

	private void initView(){
		// Runs first because it assigns mImgMore, which initListener dereferences.
		initPopup();
		listView_foodEquiExDetails = (ListView) findViewById(R.id.listView_foodEquiExDetails);
	}

	private void initData()
	{
		// If the "title" extra is missing, the header title stays unset, a toast is shown, and
		// title stays null for the extras passed to AddOrChangeActivity.
		title=getIntent().getStringExtra("title");
		if(title != null){
			setHeadViewTitle(title);
		}else{
			UIHelper.toastMessage(this, "解析标题信息失败");
		}
		listView_foodEquiExDetails.setAdapter(new FoodEquiExDetailsAdapter(this));
	}
	
	private void initListener()
	{
		mImgMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A second tap on the header image closes the popup it opened.
					if(mPopupWindow.isShowing())
						mPopupWindow.dismiss();
					else
						mPopupWindow.showAsDropDown(mImgMore);
				}
			});
		
	}
	//绑定popupWindow item监听
	private AdapterView.OnItemClickListener popupItemClickListener=new AdapterView.OnItemClickListener()
	{
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id)
		{
			// The popup is closed before dispatching, so it is not left open over the next screen
			// or while the praise request runs.
			mPopupWindow.dismiss();	
			// Positions follow the drowableId order: 0 correction, 1 addition, 2 praise.
			switch (position)
			{
			case 0:	//我要纠错
				Intent changeIntent=new Intent(FoodEquiExDetailsActivity.this, AddOrChangeActivity.class);
				changeIntent.putExtra("locationTitile", title);
				// AddOrChangeActivity receives sign 1 from the correction item and sign 2 from the
				// addition item, each with the current title.
				changeIntent.putExtra("sign", 1);
				startActivity(changeIntent);
				break;

			case 1:	//我要添加
				Intent addIntent=new Intent(FoodEquiExDetailsActivity.this, AddOrChangeActivity.class);
				addIntent.putExtra("locationTitile", title);
				addIntent.putExtra("sign", 2);
				startActivity(addIntent);
				break;
				
			case 2://点赞
				NetWorkPraise getBody=new NetWorkPraise();
				getBody.commitPraise(FoodEquiExDetailsActivity.this, null, new NetWorkPraise.IsPraise_SuccessCallBack()
				{
					@Override
					public void isPraise_Succ(int success)
					{
						if(success==1)
						{
							// Toggles the flag, so two successful praise responses return it to
							// false (false -> true -> false).
							is_praised=is_praised?false:true;
						}
						// Rebuilds the popup even when success is not 1; the click listener reads
						// mPopupWindow at tap time, so it picks up the new window.
						initPopup();
					}
				});
				
				break;
				default:
					break;
			}
		}
	};
	
	private void initPopup()// 初始化弹出窗体
	{
		mImgMore=(ImageView) findViewById(R.id.headview_more);
		// The flag picks the strings here and the icons in the next statement, so both arrays must
		// stay aligned with the same three positions.
		popTitles_texts=getResources().getStringArray(is_praised?R.array.knowledge_popup_praise:R.array.knowledge_popup_title);
		mPopupWindow = PopupUtil.getPopupWindow(this,is_praised?drowablePraised:drowableId, 
				popTitles_texts, popupItemClickListener);//设置适配列表，设置 ItemClick 事件
	}	
	
	/***
	 * 类名：FoodEquiExDetailsAdapter
	 * 描述：等值食物交换详细信息图标列表显示适配器
	 */
	class FoodEquiExDetailsAdapter extends BaseAdapter
	{
		private LayoutInflater inflater = null;
		private Context con = null;
		
		/**
		 * 构造方法：FoodEquiExDetailsAdapter
		 * 描述：等值食物详细信息图表列表适配器构造函数
		 * @param con
		 */
		public FoodEquiExDetailsAdapter(Context con)
		{
			this.con = con;
			inflater = LayoutInflater.from(this.con);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public Object getItem(int position)
		{
			// Returns only the name; getView reads weights directly from foodweights by position.
			return foodNames[position];
		}

		@Override
		public int getCount()
		{
			return foodNames.length;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder = null;
			
			if(null == viewHolder)
			{
				viewHolder = new ViewHolder();
				// Each call inflates a new row and stores its ViewHolder as the view's tag.
				convertView = inflater.inflate(R.layout.adp_list_food_equiex_details, null);
				viewHolder.foodName = (TextView)convertView.findViewById(R.id.tv_foodEquiexD_foodName);
				viewHolder.foodWeight = (TextView)convertView.findViewById(R.id.tv_foodEquiexD_foodWeight);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.foodName.setText(foodNames[position]);
			viewHolder.foodWeight.setText(foodweights[position]);
			return convertView;
		}

		
		class ViewHolder
		{
			TextView foodName;
			TextView foodWeight;
		}
	}
	
}
