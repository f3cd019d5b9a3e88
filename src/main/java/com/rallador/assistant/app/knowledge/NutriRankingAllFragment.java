/*
 * Lists every food ranked by one nutrient, read from the local food database. The nutrient name
 * and its unit come from the hosting activity's "title" and "unit" extras. Rows are shown in the
 * order DbHelper.getAllFoodRanking returns them and are numbered from 1. The host must be a
 * NutritionDetailsActivity, whose makeupnameIntegerStrings and title decide whether values are
 * shown as whole numbers.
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
 * @todo 全部营养排行
 */

public class NutriRankingAllFragment extends BaseFragment {
	/**
	 * @Fields listView_nutriRankAllFragment : TODO(listView控件定义)
	 */
	private ListView listView_nutriRankAllFragment = null;
	/**
	 * @Fields nutriName : TODO(营养排行名称)
	 */
	private String nutriName = null;
	
	/**
	 * Read from the "unit" extra and shown in the column header, so "mg" gives 含量(mg).
	 */
	private String unit = null;
	/**
	 * @Fields myListAdpter : TODO(自定义Adp)
	 */
	private MyNutriRankAllListAdpter myListAdpter = null;
	/**
	 * @Fields mFoodNutrition : TODO(营养数据集合)
	 */
	private List<FoodNutrition> mFoodNutritions;
	/**
	 * @Fields mActivity : TODO(Activity对象)
	 */
	private NutritionDetailsActivity mActivity;
	
	private TextView tv_unit;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflateView(inflater, container, savedInstanceState, R.layout.activity_nutri_rank_all);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// View setup and the database query run only while isLoaded() returns false.
		if (!isLoaded()) {
			initView(view);
			initData();
			initListenner();
		}
	}

	private void initView(View view) {
		listView_nutriRankAllFragment = (ListView) view.findViewById(R.id.listView_nutriRankAllFragment);
		
		tv_unit = (TextView) view.findViewById(R.id.tv_unit);
		
	}

	private void initData() {

		// The cast requires the host to be a NutritionDetailsActivity; the adapter reads its
		// fields when drawing rows.
		mActivity = (NutritionDetailsActivity) getActivity();
		mFoodNutritions = new ArrayList<FoodNutrition>();
		
		myListAdpter = new MyNutriRankAllListAdpter(getActivity());//新建Adp
		// The adapter reads mFoodNutritions directly, so it starts out empty and shows rows once
		// the query result is added below.
		listView_nutriRankAllFragment.setAdapter(myListAdpter);//设置Adp
		//拿到营养名称
		nutriName = getActivity().getIntent().getStringExtra("title");
		unit = getActivity().getIntent().getStringExtra("unit");
		tv_unit.setText("含量("+unit+")");
		//数据库中查询
		try {
			// A null result leaves the list empty. A DbException is only printed, which also
			// leaves the list empty.
			List<FoodNutrition> foodNutritions = DbHelper.getAllFoodRanking(mAppContext.mFoodDbUtils, nutriName);
			if (foodNutritions != null) {
				mFoodNutritions.addAll(foodNutritions);
				myListAdpter.notifyDataSetChanged();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

	}
	
	private void initListenner() {
	}
	
	
	
	/**
	 * 
	 * @todo 人自定义所有营库排行榜Adp
	 */
	class MyNutriRankAllListAdpter extends BaseAdapter {

		private LayoutInflater layInflater = null;
		Context con;
		Random random = new Random();

		public MyNutriRankAllListAdpter(Context con) {
			this.con = con;
			layInflater = LayoutInflater.from(con);
		}

		@Override
		public int getCount() {
			// The count follows mFoodNutritions, which initData fills only once.
			return mFoodNutritions.size();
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
			viewHolder.things.setText(mFoodNutritions.get(position).getTitle());
			// When the activity's title is in makeupnameIntegerStrings, the value is cast to int,
			// so 12.7 shows as 12. Otherwise it is printed as returned.
			if(mActivity.makeupnameIntegerStrings.contains(((NutritionDetailsActivity)getActivity()).title)){
				viewHolder.mgs.setText((int)mFoodNutritions.get(position).getMakeup_value()+"");
			}else{
				viewHolder.mgs.setText(mFoodNutritions.get(position).getMakeup_value()+"");
			}
			// The rank is the position plus one, so the first row shows 1.
			viewHolder.rank.setText(String.valueOf(position + 1));

			return convertView;

		}

		class ViewHolder {
			TextView things;
			TextView mgs;
			TextView rank;
		}

	}

}
