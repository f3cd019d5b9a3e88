/*
 * Ranks the foods of one category by one nutrient, read from the local food database.
 * onViewCreated reads the nutrient name from the hosting activity's "title" extra and the category
 * id from its "pid" extra. Only when both are present does it build the views, attach the adapter
 * and run DbHelper.getSameCategoryFood. The adapter lists the results in query order with ranks
 * from 1. It formats values using the host NutritionDetailsActivity's makeupnameIntegerStrings and
 * title.
 */
package com.rallador.assistant.app.knowledge;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.bean.FoodNutrition;
import com.rallador.assistant.app.fragment.base.BaseFragment;
import com.rallador.assistant.app.util.DbHelper;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 
 * @todo 营养排行
 */

public class NutriRankingFragment extends BaseFragment {

	/** 
	 * @Fields nutriName : TODO(营养排行名称)
	 */
	private String nutriName = null;
	/** 
	 * @Fields pid : TODO(营养ID)
	 */
	private int pid;
	private String unit = null;
	/** 
	 * @Fields listView_nutriRankFragment : TODO(listView控件定义)
	 */
	private ListView listView_nutriRankFragment = null;
	/** 
	 * @Fields myListAdpter : TODO(自定义List_Adp)
	 */
	private MyNutriRankListAdpter myListAdpter = null;
	/** 
	 * @Fields foodNutritions : TODO(营养数据集合)
	 */
	private List<FoodNutrition> foodNutritions;
	/**
	 * @Fields mActivity : TODO(Activity对象)
	 */
	private NutritionDetailsActivity mActivity;
	
	private TextView tv_nutriRank_unit = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflateView(inflater, container, savedInstanceState, R.layout.nutri_rankfrag_layout);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (!isLoaded()) {
			// 必须传入营养名称和营养id
			
			nutriName = getActivity().getIntent().getStringExtra("title");
			// A missing "pid" extra yields the default 0, which the check below treats as absent.
			pid = getActivity().getIntent().getIntExtra("pid", 0);
			// If either value is missing, nothing is set up: the ListView gets no adapter and the
			// unit label keeps its layout text.
			if (nutriName != null && pid != 0) {
				
				initView(view);
				initData();
				initListenner();
				
			}
		}
	}

	private void initView(View view) {

		listView_nutriRankFragment = (ListView) view.findViewById(R.id.listView_nutriRankFragment);
		
		tv_nutriRank_unit = (TextView) view.findViewById(R.id.tv_nutriRank_unit);
		
		// The unit is read here, so "mg" makes the label 含量(mg).
		unit = getActivity().getIntent().getStringExtra("unit");
		tv_nutriRank_unit.setText("含量("+unit+")");
	}
	private void initData() {

		//获取Activity对象
		mActivity = (NutritionDetailsActivity) getActivity();
		//排行榜数据
		foodNutritions = new ArrayList<FoodNutrition>();
		//设置Adp
		myListAdpter = new MyNutriRankListAdpter(getActivity());
		listView_nutriRankFragment.setAdapter(myListAdpter);
		//数据库查询
			try {
				
				// The query is filtered by both the category id and the nutrient name.
				List<FoodNutrition> nutritions = DbHelper.getSameCategoryFood(mAppContext.mFoodDbUtils, pid, nutriName);
				
				// A null or empty result leaves the list empty. A DbException below is only
				// printed, with the same result.
				if (nutritions != null && nutritions.size() != 0) {
					foodNutritions.addAll(nutritions);
					myListAdpter.notifyDataSetChanged();
				}
				
			} catch (DbException e) {
				e.printStackTrace();
			}
		
	}

	private void initListenner() {

	}

	/**
	 * 营养排行Adp
	 */
	class MyNutriRankListAdpter extends BaseAdapter {

		private LayoutInflater layInflater = null;
		Context con;
		Random random = new Random();

		public MyNutriRankListAdpter(Context con) {
			this.con = con;
			layInflater = LayoutInflater.from(con);
		}

		@Override
		public int getCount() {
			// The count follows foodNutritions, which initData fills once.
			return foodNutritions.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (viewHolder == null) {
				viewHolder = new ViewHolder();
				convertView = layInflater.inflate(R.layout.list_nutri_rank, null);
				viewHolder.things = (TextView) convertView.findViewById(R.id.textView_things_inList);
				viewHolder.mgs = (TextView) convertView.findViewById(R.id.textView_mgs_inList);
				viewHolder.rank = (TextView) convertView.findViewById(R.id.textView_ranks_inList);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Appending "" turns the title into a String for setText.
			viewHolder.things.setText(foodNutritions.get(position).getTitle()+"");
			// When the activity's title is in makeupnameIntegerStrings, the value is cast to int,
			// so 3.9 shows as 3. Otherwise it is printed as returned.
			if(mActivity.makeupnameIntegerStrings.contains(((NutritionDetailsActivity)getActivity()).title)){
				viewHolder.mgs.setText((int)foodNutritions.get(position).getMakeup_value()+"");
			}else{
				viewHolder.mgs.setText(foodNutritions.get(position).getMakeup_value()+"");
			}
			
			// The rank is the position plus one, so the list starts at 1.
			viewHolder.rank.setText(String.valueOf(position + 1));

			return convertView;
		}

		class ViewHolder {
			TextView things;
			TextView mgs;
			TextView rank;
		}
	}

	class FoodValue {
		String name;
		Double value;
	}
}
