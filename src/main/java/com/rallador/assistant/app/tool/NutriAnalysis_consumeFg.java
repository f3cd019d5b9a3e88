/*
 * A fragment that estimates a day's calorie burn. initParms reads height, weight and sex from edit
 * fields in the host activity. onViewCreated turns these and the host's age into a daily basal
 * value, `metabolic`. initData loads the activity rows. initWidget builds a strip of categories
 * from `map`. Tapping a category fills `selcetedActList` and the inner adapter shows it. Editing a
 * row's value goes out through startActivityForResult, with the row's list position as the request
 * code, and comes back in onActivityResult. calculateResult sums the rows and shows the total next
 * to the host's energy figures.
 */
package com.rallador.assistant.app.tool;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.rallador.assistant.R;
import com.rallador.assistant.app.bean.Tool_Calorie;
import com.rallador.assistant.app.fragment.base.BaseFragment;
import com.rallador.assistant.app.util.UIHelper;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class NutriAnalysis_consumeFg extends BaseFragment implements
		View.OnClickListener {
	@ViewInject(R.id.analysis_listv)
	ListView mLvact;
	@ViewInject(R.id.consume_activies_lay)
	RelativeLayout mRlay;
	@ViewInject(R.id.consume_selsectedactivies_lay)
	LinearLayout mLLayActivities;
	@ViewInject(R.id.analysis_bt_analysis)
	Button mBtAnalysis;
	@ViewInject(R.id.lay_result)
	LinearLayout lay_result;
	@ViewInject(R.id.analysis_bt_onfold)
	View resultOnfold;
	@ViewInject(R.id.consume_activies_lay_img)
	ImageView activitesImg;
	LinearLayout headView;
	AQuery mAq;

	/**
	 * Maps each category label to {icon resource, category id}. TreeMap keeps the keys sorted by
	 * char value, so the "a" and "b" prefixed keys come before the Chinese labels. The prefix is
	 * stripped when the label is shown.
	 */
	TreeMap<String, int[]> map = new TreeMap<String, int[]>();

	/**
	 * Whole kcal per day, truncated from the float formula in onViewCreated. It stays 0 until sex
	 * is known.
	 */
	private int metabolic;// 代谢值
	/**
	 * 2 means "not entered yet"; calculateResult refuses to run while it holds.
	 */
	private int sex = 2;
	private int height, weight;

	List<Tool_Calorie> actsList;
	List<Tool_Calorie> selcetedActList = new ArrayList<Tool_Calorie>();

	ListBaseAdapter listAdp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflateView(inflater, container, savedInstanceState,
				R.layout.activity_tool_nutrianasis_consume);
		mAq = new AQuery(v);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initParms();
		// On a reload the data and widgets already exist, so only the basal value is recomputed
		// from the freshly read parameters. If sex is still 2, neither branch runs and `metabolic`
		// keeps its old value.
		if (isLoaded()) {
			float calories = NutriAnalysisConstant.getMetabolicRate(
					((NutriAnalysisMainFrag) getActivity()).getAge(), sex);
			if (sex == 0) {
				// Example: height 170 and weight 60 give 0.9656 + 0.756 − 0.0461 = 1.6755. That is
				// multiplied by the age rate and by 24, then truncated.
				metabolic = (int) ((0.00568f * height + 0.0126f * weight - 0.0461f)
						* calories * 24);
			}
			// 男士
			else if (sex == 1) {
				metabolic = (int) ((0.00607f * height + 0.0127f * weight - 0.0698f)
						* calories * 24);
			}
		} else {
			initData();
			initWidget();
			float calories = NutriAnalysisConstant.getMetabolicRate(
					((NutriAnalysisMainFrag) getActivity()).getAge(), sex);
			if (sex == 0) {
				metabolic = (int) ((0.00568f * height + 0.0126f * weight - 0.0461f)
						* calories * 24);
			}
			// 男士
			else if (sex == 1) {
				metabolic = (int) ((0.00607f * height + 0.0127f * weight - 0.0698f)
						* calories * 24);
			}
		}

	}

	private void initWidget() {
		LayoutInflater inf = LayoutInflater.from(getActivity());
		// 添加所有的子菜单
		Set<String> keys = map.keySet();
		for (Iterator<String> it = keys.iterator(); it.hasNext();) {
			final String key = it.next();
			final int[] value = map.get(key);
			View view = inf.inflate(
					R.layout.activity_tool_nutrianasis_consume_acitem, null);
			AQuery localAq = new AQuery(view);
			// Only the selected-items key contains "a", so it starts highlighted as the initially
			// chosen category.
			if (key.contains("a")) {
				view.setBackgroundResource(R.drawable.gray_bg);
				localAq.id(R.id.acts_txt).text(key.substring(1));
			} else if (key.startsWith("b")) {
				localAq.id(R.id.acts_txt).text(key.substring(1));
			} else {
				localAq.id(R.id.acts_txt).text(key);
			}
			localAq.id(R.id.acts_img).image(value[0]);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setselectItemBg(v);
					activitesImg.setImageResource(value[0]);
					// Category 1000 (base calories) lists energy values; every other category
					// lists minutes, so the header label follows.
					if (value[1] == 1000) {
						AQuery qu = new AQuery(headView);
						qu.id(R.id.txt_value).text("能量(kcal)");
					} else {
						AQuery qu = new AQuery(headView);
						qu.id(R.id.txt_value).text("时间(分钟)");
					}
					showSelectedActs(value[1]);
				}
			});
			mLLayActivities.addView(view);

		}
		// headView is created after the loop. The click handlers above read it only when tapped,
		// by which point it exists.
		headView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.activity_tool_nutrianasis_consume_item, null);
		headView.setBackgroundColor(Color.parseColor("#d2b58f"));
		AQuery qu = new AQuery(headView);
		qu.id(R.id.txt_title).textColor(getResources().getColor(R.color.white));
		qu.id(R.id.txt_value).textColor(getResources().getColor(R.color.white));
		// The header goes in before any adapter; the adapter is only set on the first category tap
		// in showSelectedActs.
		mLvact.addHeaderView(headView);
		mBtAnalysis.setOnClickListener(this);
		mRlay.setOnClickListener(this);
		resultOnfold.setOnClickListener(this);
	}

	// 设置子菜单背景色
	private void setselectItemBg(View view) {
		// Clears the background of every category, then highlights the tapped one, so exactly one
		// stays highlighted.
		for (int i = 0; i < mLLayActivities.getChildCount(); i++) {
			mLLayActivities.getChildAt(i).setBackgroundResource(0);
			view.setBackgroundResource(R.drawable.gray_bg);
		}
	}

	@Override
	public void onClick(View v) {
		UIHelper.BtnLoseEfficacy(v);
		// Toggles the category panel and swaps the arrow icon to match.
		if (mRlay == v) {
			if (mAq.id(R.id.consume_selsectedactivies_lay_).getView()
					.getVisibility() == View.VISIBLE) {
				mAq.id(R.id.consume_selsectedactivies_lay_)
						.visibility(View.GONE);
				mAq.id(R.id.consume_activies_lay_arraw)
						.image(R.drawable.array_bottom);
			} else {
				mAq.id(R.id.consume_selsectedactivies_lay_)
						.visibility(View.VISIBLE);
				mAq.id(R.id.consume_activies_lay_arraw)
						.image(R.drawable.array_top);
			}
		} else if (v == mBtAnalysis) {
			calculateResult();
		} else if (resultOnfold == v) {
			Animation animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.slide_out_to_bottom);
			animation.setDuration(100);
			lay_result.startAnimation(animation);
			lay_result.setVisibility(View.GONE);
		}

	}

	private void initParms() {
		// 取得各项基础值
		if (getActivity() != null) {
			AQuery aq = new AQuery(getActivity());
			String height_str = aq.id(R.id.nutrianalsis_edt_height).getText()
					.toString();
			String weight_str = aq.id(R.id.nutrianalsis_edt_weight).getText()
					.toString();
			String age_str = aq.id(R.id.nutrianalsis_edt_age).getText()
					.toString();
			String sex_str = aq.id(R.id.nutrianalsis_edt_sex).getText()
					.toString();
			// All four fields must be non-empty, or the previous values (initially 0, 0 and 2)
			// remain. Any sex text other than "男" becomes 0.
			if (!height_str.equals("") && !weight_str.equals("")
					&& !age_str.equals("") && !sex_str.equals("")) {
				height = Integer.valueOf(height_str);
				weight = Integer.valueOf(weight_str);
				sex = sex_str.equals("男") ? 1 : 0;
			}
		}

	}

	private void calculateResult() {
		if (height == 0 || weight == 0 || sex == 2) {
			Toast.makeText(getActivity(), "请完善基本信息", Toast.LENGTH_SHORT).show();
			return;
		}
		float result = 0;
		// Ordinary rows add value × weight × minutes. For example, "0.05" × 60 kg × 30 min = 90
		// kcal. A value that does not parse is skipped. Rows in category 1000 count only when
		// selected: id 1001 adds the full basal value, and 1002 adds 10% of it.
		for (Tool_Calorie bean : actsList) {
			if (bean.getFather_id() != 1000) {
				try {
					float calorie = Float.valueOf(bean.getValue());
					result += calorie * weight * bean.getTimeValue();
				} catch (Exception e) {
				}
			} else {
				if (bean.isSelect()) {
					if (bean.getId() == 1001) {
						// 基础代谢消耗
						result += metabolic;
					} else {
						result += metabolic * 0.1f;
					}
				}
			}
		}

		String[] energys = ((NutriAnalysisMainFrag) getActivity()).getEnergy();
		mAq.id(R.id.result_total).text((int) result + "kcal");
		// "-" from the host is shown as 0.
		mAq.id(R.id.result_total1).text((energys[0]
				.equals("-") ? "0" : energys[0]) + "kcal");
		mAq.id(R.id.result_total2).text(energys[1] + "kcal");

		// 显示Result
		lay_result.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_in_from_bottom);
		animation.setDuration(100);
		lay_result.startAnimation(animation);

	}

	/**
	 * Category 0 ("all") collects rows that have minutes entered or are selected. Any other id
	 * collects rows whose parent id equals it. The adapter is built lazily on the first call and
	 * refreshed afterwards.
	 */
	private void showSelectedActs(int actID) {
		selcetedActList.clear();
		if (actsList != null) {
			for (Tool_Calorie bean : actsList) {
				if (actID == 0) {
					// 显示全部
					if (bean.getTimeValue() != 0 || bean.isSelect()) {
						selcetedActList.add(bean);
					}
				} else {
					if (actID == bean.getFather_id()) {
						selcetedActList.add(bean);
					}
				}
			}
		}
		if (listAdp != null) {
			listAdp.setActID(actID);
			listAdp.notifyDataSetChanged();
		} else {
			listAdp = new ListBaseAdapter();
			listAdp.setActID(actID);
			mLvact.setAdapter(listAdp);

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		getActivity();

		if (resultCode == Activity.RESULT_OK) {
			// The request code is the row's position in `selcetedActList` when the dialog opened.
			// This relies on the list not changing while the dialog is up. A missing "data" extra
			// sets 0 minutes.
			selcetedActList.get(requestCode).setTimeValue(
					data.getIntExtra("data", 0));
			listAdp.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Renders `selcetedActList`. `actID` decides which per-row controls appear.
	 */
	class ListBaseAdapter extends BaseAdapter {

		int actID;

		public void setActID(int actId) {
			this.actID = actId;
		}

		@Override
		public Object getItem(int position) {
			return selcetedActList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			return selcetedActList.size();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// 根据不同分级展示不同的样式
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.activity_tool_nutrianasis_consume_item, null);
			}
			final Tool_Calorie bean = selcetedActList.get(position);
			AQuery aq = new AQuery(convertView);
			final String title = bean.getActivity();
			// In the "all" view the delete icon clears the row's selection (base rows) or its
			// minutes. It then drops the row from the filtered list only, so the row remains in
			// `actsList` but no longer counts.
			if (actID == 0) {
				// 全部
				aq.id(R.id.img_delete).visibility(View.VISIBLE);
				aq.id(R.id.img_delete).image(R.drawable.nutranalysis_delete);
				aq.id(R.id.img_delete)
						.clicked(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (title.equals("基础代谢消耗")
										|| title.equals("食物热效应")) {
									selcetedActList.get(position).setSelect(
											false);
									selcetedActList.remove(position);
									ListBaseAdapter.this.notifyDataSetChanged();
								} else {
									selcetedActList.get(position).setTimeValue(
											0);
									selcetedActList.remove(position);
									ListBaseAdapter.this.notifyDataSetChanged();
								}
							}
						});
			} else if (actID == 1000) {
				aq.id(R.id.img_delete).visibility(View.VISIBLE);
				if (bean.isSelect()) {
					aq.id(R.id.img_delete).visibility(View.VISIBLE);
					aq.id(R.id.img_delete).image(R.drawable.set_on);
				} else {
					aq.id(R.id.img_delete).visibility(View.GONE);
				}
			} else {
				aq.id(R.id.img_delete).visibility(View.GONE);
			}
			aq.id(R.id.txt_title).text(title);
			// Base rows show derived numbers rather than minutes. The food-heat row uses integer
			// division, so with metabolic 1500 it shows 150, matching the 10% added in
			// calculateResult.
			if (title.contains("基础代谢消耗")) {
				aq.id(R.id.txt_value).text(metabolic + "");
			} else if (title.contains("食物热效应")) {
				aq.id(R.id.txt_value).text(metabolic / 10 + "");
			} else {
				aq.id(R.id.txt_value).text(bean.getTimeValue() + "");
			}
			aq.id(R.id.txt_value).background(R.drawable.edit_bg);
			aq.id(R.id.txt_value).clicked(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Base rows toggle selection instead of opening the input dialog, but not in
					// the "all" view.
					if (title.contains("基础代谢消耗")
							|| title.contains("食物热效应")) {
						if (actID != 0) {
							selcetedActList.get(position).setSelect(
									!selcetedActList.get(position).isSelect());
							ListBaseAdapter.this.notifyDataSetChanged();
						}
						return;
					}
					Intent i = new Intent();
					i.putExtra("title", title);
					// 消耗时间
					i.putExtra("inputActs", 1);
					i.setClass(getActivity(), Dialog_inputFoodcount.class);
					// The position is passed as the request code so onActivityResult can find the
					// row.
					startActivityForResult(i, position);
				}
			});

			return convertView;
		}
	}

	private void initData() {
		// A null load aborts: a toast is shown and the host activity finishes.
		actsList = NutriAnalysisGetDatas.getCalorie(getActivity());
		if (actsList != null) {
			// 将数据转换为Treemap的格式
			int[] selectedIcons = new int[] { R.drawable.nutranalysis_select, 0 };
			map.put("a已选项目", selectedIcons);

			int[] staticIcons = new int[] { R.drawable.nutranalysis_coffee, 0 };
			map.put("静态", staticIcons);

			int[] houseWorkIcons = new int[] { R.drawable.nutranalysis_broom,
					0 };
			map.put("家务活动", houseWorkIcons);

			int[] relaxIcons = new int[] { R.drawable.nutranalysis_play, 0 };
			map.put("休闲活动", relaxIcons);

			int[] sportIcons = new int[] { R.drawable.nutranalysis_run, 0 };
			map.put("运动", sportIcons);

			int[] workIcons = new int[] { R.drawable.nutranalysis_car, 0 };
			map.put("体力劳动", workIcons);

			// Top-level rows (parent id 0) whose name matches a category key supply that
			// category's id. Unmatched keys, including the selected-items key, keep id 0.
			for (Tool_Calorie bean : actsList) {
				if (bean.getFather_id() == 0) {
					int[] icons = map.get(bean.getActivity());
					if (icons != null) {
						icons[1] = bean.getId();
					}
				}
			}
			// 基础热量
			int[] base = new int[] { R.drawable.nutranalysis_base, 1000 };

			// 自定义基础热量代谢
			Tool_Calorie bean1 = new Tool_Calorie();
			bean1.setFather_id(1000);
			bean1.setId(1001);
			bean1.setActivity("基础代谢消耗");

			// 自定义基食物热效应
			Tool_Calorie bean2 = new Tool_Calorie();
			bean2.setFather_id(1000);
			bean2.setId(1002);
			bean2.setActivity("食物热效应");
			actsList.add(bean1);
			actsList.add(bean2);

			map.put("b基础热量", base);

		} else {
			Toast.makeText(getActivity(),
					"数据加载失败!不能进行卡路里消耗计算！", Toast.LENGTH_SHORT).show();
			getActivity().finish();
		}

	}

	// 获取计算结果
	public String getResult() {
		String result = "";
		// Before the view exists `mAq` is null; the exception is caught and "" is returned.
		try {
			result = mAq.id(R.id.result_total).getText().toString();
		} catch (NullPointerException e) {
		}
		return result;
	}

	// 消失结果
	public void dimissResult() {
		// Hides the result panel and clears the total, so getResult then returns "".
		if (lay_result != null) {
			lay_result.setVisibility(View.GONE);
			mAq.id(R.id.result_total).text("");
		}
	}

}
