/*
 * Shows a two-row menu for food exchange topics; tapping a row opens the matching screen. Row 0
 * opens FoodExchangeGropActivity and row 1 opens FoodEquiExchangeTabActivity. Each receives its
 * row label as the "title" extra, which those screens show as their header title.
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
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.activity.base.BaseActivity;

/***
 * 类名：FoodExchangeActivity
 * 描述：有关食物交换表的显示
 */
public class FoodExchangeActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
	private String title = null;
	private ListView listView_foodExchange = null;		//显示列表
	private MyFoodExchangeListAdpter myListAdpter = null;	//列表适配器
	/**
	 * Row labels; the index doubles as the position handled in onItemClick, and the label becomes
	 * the next screen's title.
	 */
	private String[] listStrings={"食物交换组营养价值","等值食物交换表"};
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_exchange);
		initView();
		initData();
	}

	private void initView(){
		listView_foodExchange = (ListView) findViewById(R.id.listView_foodExchange);
	}

	private void initData()
	{
		hideRightBtn();
		title = getIntent().getStringExtra("title");
		if(title!=(null))
		{
			setHeadViewTitle(title);
		}
		myListAdpter = new MyFoodExchangeListAdpter(this);
		listView_foodExchange.setAdapter(myListAdpter);
		// The activity itself handles clicks through onItemClick below.
		listView_foodExchange.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id)
	{
		// The adapter reports listStrings.length = 2 rows, so position is 0 or 1 and one of the
		// two branches always sets a target class.
		Intent intent = new Intent();
		if(position == 0){
			intent.setClass(FoodExchangeActivity.this, FoodExchangeGropActivity.class);
			intent.putExtra("title", listStrings[position]);
		}else if(position == 1){
			intent.setClass(FoodExchangeActivity.this, FoodEquiExchangeTabActivity.class);
			intent.putExtra("title", listStrings[position]);
		}
		startActivity(intent);
	}

	/***
	 * 类名：MyFoodExchangeListAdpter
	 * 描述：自定义列表适配器，适用于显示食物交换表的详细信息
	 */
	class MyFoodExchangeListAdpter extends BaseAdapter 
	{
		LayoutInflater layoutInflater = null;
		Context con;
		
		public MyFoodExchangeListAdpter(Context con)
		{
			this.con = con;
			layoutInflater = LayoutInflater.from(this.con);
		}
		
		@Override
		public int getCount()
		{
			return listStrings.length;
		}

		@Override
		public Object getItem(int position)
		{
			// Returns null because onItemClick works from position alone and never reads the item
			// or its id.
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)		
		{
			ViewHolder viewHolder = null;
			if(null == viewHolder)
			{
				viewHolder = new ViewHolder();
				// Each call inflates a new row and keeps its ViewHolder as the view's tag.
				convertView = layoutInflater.inflate(R.layout.sonknowldg_list_layout, null);
				viewHolder.img = (ImageView) convertView.findViewById(R.id.imageView_knowldg_list_left);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_knowldg_list_name);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			// The left image is hidden on every row, so only the label text shows.
			viewHolder.img.setVisibility(View.GONE);
			viewHolder.textView.setText(listStrings[position]);
			return convertView;
		}
		
		class ViewHolder{
			ImageView img;
			TextView textView;
		}
		
	}

}
