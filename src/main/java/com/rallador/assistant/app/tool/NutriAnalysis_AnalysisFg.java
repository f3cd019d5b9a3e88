/*
 * Lets the user pick foods and compares their summed nutrients with daily reference intakes worked
 * out from body data in the host activity. A search in onClick opens a selection dialog, and
 * updateLvData appends the picks to selectFoods and shows them in the food list. Each food row can
 * have its amount edited through a dialog activity, which answers through onActivityResult, or be
 * removed. The analysis button or showResult runs calculateResult, which fills totalDatas and the
 * sorted results list, then setResult, which adds ratios and binds results to the result list.
 * setResult depends on calculateResult having run first, since it only reads results and
 * isAddFoods.
 */
package com.rallador.assistant.app.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppContext;
import com.rallador.assistant.app.bean.Food;
import com.rallador.assistant.app.bean.FoodNutrition;
import com.rallador.assistant.app.bean.Tool_Nutris;
import com.rallador.assistant.app.fragment.base.BaseFragment;
import com.rallador.assistant.app.util.DbHelper;
import com.rallador.assistant.app.widget.dillaoglistview.DialogListView2;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the host activity in fatherContext, which onAttach refreshes, so both constructors end up
 * with a usable context once the fragment is attached.
 */
@SuppressLint("ValidFragment")
public class NutriAnalysis_AnalysisFg extends BaseFragment implements
		View.OnClickListener {

	@ViewInject(R.id.analysis_listv_result)
	ListView mLvResult;
	@ViewInject(R.id.analysis_bt_onfold)
	View resultOnfold;
	@ViewInject(R.id.lay_result)
	LinearLayout lay_result;
	@ViewInject(R.id.analysis_listv)
	ListView mLvFood;

	@ViewInject(R.id.analysis_bt_analysis)
	Button mBtAnalysis;
	@ViewInject(R.id.analysis_bt_serch)
	Button mBtSerch;
	@ViewInject(R.id.analysis_edt_serch)
	EditText mEditSerch;

	/**
	 * Adapter for the selected-food list; it is created on the first updateLvData call and reused
	 * after that, so later changes only need notifyDataSetChanged.
	 */
	BaseAdapter listAdp;
	DialogListView2 dialog;
	/**
	 * 基本参考数据
	 */
	List<Tool_Nutris> nutris;

	/**
	 * Sum per nutrient keyed by "name(unit)" from the food database; it is rebuilt from empty on
	 * each calculateResult.
	 */
	Map<String, Float> totalDatas = new HashMap<String, Float>();
	/**
	 * Foods picked so far, in pick order; the same food picked twice appears twice. Indices here
	 * double as request codes for the amount editor.
	 */
	List<Food> selectFoods = new ArrayList<Food>();
	/**
	 * Rows for the result list; calculateResult replaces them with only the ordered, sorted rows.
	 */
	List<ResultBean> results = new ArrayList<NutriAnalysis_AnalysisFg.ResultBean>();
	/**
	 * 是否添加了食材
	 */
	boolean isAddFoods = false;

	/**
	 * Used for inflating, toasts and database access, and for reading the body-data fields, which
	 * live in the activity's view tree, not this fragment's.
	 */
	Activity fatherContext;

	@SuppressLint("ValidFragment")
	public NutriAnalysis_AnalysisFg(Activity context) {
		fatherContext = context;
	}

	public NutriAnalysis_AnalysisFg() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		fatherContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflateView(inflater, container, savedInstanceState,
				R.layout.activity_tool_nutrianasis_analysis);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initWidget adds a header row to each list, so running it again on the same views would
		// stack a second header.
		if (!isLoaded()) {
			initWidget();
		}
	}

	private void initWidget() {

		// The search button is visible only while the field holds text, so it can be tapped only
		// with a non-empty query.
		mEditSerch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().equals("")) {
					mBtSerch.setVisibility(View.GONE);
				} else {
					mBtSerch.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		LinearLayout headView = (LinearLayout) LayoutInflater.from(
				fatherContext).inflate(
				R.layout.activity_tool_nutrianasis_analysis_item, null);
		headView.setBackgroundColor(Color.parseColor("#d2b58f"));
		AQuery aq = new AQuery(headView);
		aq.id(R.id.txt_title).textColor(getResources().getColor(R.color.white));
		aq.id(R.id.txt_value).textColor(getResources().getColor(R.color.white));

		LinearLayout headViewresult = (LinearLayout) LayoutInflater.from(
				fatherContext).inflate(
				R.layout.activity_tool_nutrianasis_analysis_resultitem, null);
		headViewresult.setBackgroundColor(Color.parseColor("#d2b58f"));
		// Every child of the result header layout is cast to TextView; a child of any other type
		// would throw ClassCastException.
		for (int i = 0; i < headViewresult.getChildCount(); i++) {
			TextView tv = (TextView) headViewresult.getChildAt(i);
			tv.setTextColor(getResources().getColor(R.color.white));
		}
		mLvResult.addHeaderView(headViewresult);
		mLvFood.addHeaderView(headView);
		mBtAnalysis.setOnClickListener(this);
		mBtSerch.setOnClickListener(this);
		resultOnfold.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (mBtSerch == v) {

			try {
				// Search results come from the food database held on the application object; a
				// DbException is only logged.
				final List<Food> foods = DbHelper.searchFoodNoRanking(
						((AppContext) fatherContext.getApplication())
								.mFoodDbUtils, mEditSerch.getText()
								.toString());
				if (foods != null && foods.size() != 0) {
					dialog = new DialogListView2(fatherContext, foods,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Collects the foods ticked in the dialog; when none are
									// ticked the selection is left as it was.
									List<Food> selectData = new ArrayList<Food>();
									dialog.dismiss();
									for (Food food : foods) {
										if (food.isSelect()) {
											selectData.add(food);
										}
									}
									if (selectData.size() > 0) {
										updateLvData(selectData);
									}

								}
							});
					dialog.show();
				} else {
					Toast.makeText(fatherContext, "没有查询到相关数据",
							Toast.LENGTH_SHORT).show();
				}

			} catch (DbException e) {
				e.printStackTrace();
			}
		} else if (v == mBtAnalysis) {

			calculateResult();
			setResult();
		} else if (resultOnfold == v) {
			// Collapses the result panel with a 100 ms slide-out; the computed results stay in
			// memory.
			Animation translateAnimation = AnimationUtils.loadAnimation(
					fatherContext, R.anim.slide_out_to_bottom);
			translateAnimation.setDuration(100);
			lay_result.startAnimation(translateAnimation);
			lay_result.setVisibility(View.GONE);
		}

	}

	private void calculateResult() {

		// Requires the attached activity, because everything below reads views and resources from
		// it.
		if (fatherContext == null) {
			return;
		}
		// The reference table is loaded once and cached; if loading fails, the host activity is
		// closed, not just this screen.
		if (nutris == null) {
			nutris = NutriAnalysisGetDatas.getNutris(fatherContext);
		}
		if (nutris == null) {
			Toast.makeText(fatherContext, "获取基本数据失败,请稍后再试",
					Toast.LENGTH_SHORT).show();
			fatherContext.finish();
			return;
		}

		AQuery aq = new AQuery(fatherContext);
		String height = aq.id(R.id.nutrianalsis_edt_height).getText()
				.toString();
		String weight = aq.id(R.id.nutrianalsis_edt_weight).getText()
				.toString();
		String age = aq.id(R.id.nutrianalsis_edt_age).getText().toString();
		String sex = aq.id(R.id.nutrianalsis_edt_sex).getText().toString();
		String gravidastatue = aq.id(R.id.nutrianalsis_edt_gravidastatue)
				.getText().toString();
		String energy = aq.id(R.id.nutrianalsis_edt_energy).getText()
				.toString();

		// Every body field except gravidastatue must be filled; an empty gravidastatue means no
		// pregnancy adjustment applies.
		if (height.equals("") || weight.equals("") || age.equals("")
				|| sex.equals("") || energy.equals("")) {
			Toast.makeText(fatherContext, "请完善基本信息",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Ages are truncated to whole years except exactly 0.5, so "3.7" becomes 3 while "0.5"
		// stays 0.5.
		float startAge = Float.valueOf(age);
		if (startAge != 0.5) {
			startAge = (int) (startAge);
		}
		Tool_Nutris currentBean = null;
		// Each table row's age text is an inclusive range split on the full-width "～". The loop
		// does not stop at a match, so the last matching row wins, and a row whose age starts with
		// "80" matches anyone 80 or older. A row whose bounds fail to parse resets the match to
		// null, so only a match found after that row survives.
		for (Tool_Nutris bean : nutris) {
			try {
				String[] ageStrings = bean.getAge().split("～");
				if (ageStrings.length == 2) {
					if (startAge >= Float.valueOf(ageStrings[0])
							&& startAge <= Float.valueOf(ageStrings[1])) {
						currentBean = bean;
					}
				}
			} catch (Exception e) {
				currentBean = null;
			}

			if (bean.getAge().startsWith("80") && startAge >= 80) {
				currentBean = bean;

			}
		}
		if (currentBean == null) {
			Toast.makeText(fatherContext, "年龄匹配失败,请稍后再试",
					Toast.LENGTH_SHORT).show();
			fatherContext.finish();
			return;
		}

		// Height and weight must be whole numbers here, and energy a decimal, or valueOf throws.
		int h = Integer.valueOf(height);
		int w = Integer.valueOf(weight);
		int s;
		if (sex.equals("男")) {
			s = 1;
		} else {

			s = 0;
		}
		float e = Float.valueOf(energy);

		// The age for the rate comes from the host activity, not from the field read above, so the
		// host must be a NutriAnalysisMainFrag.
		float ag = ((NutriAnalysisMainFrag) fatherContext).getAge();
		float metabolicRate = NutriAnalysisConstant.getMetabolicRate(ag, s);
		float metabolic;
		// The daily metabolic value is (a·height + b·weight − c) × rate × 24, with one coefficient
		// set for s=0 and another for s=1. For s=0 with height 160 and weight 55: 0.9088 + 0.693 −
		// 0.0461 = 1.5557, which is then multiplied by the rate and by 24.
		if (s == 0) {
			metabolic = (0.00568f * h + 0.0126f * w - 0.0461f) * metabolicRate
					* 24;
		} else {
			metabolic = (0.00607f * h + 0.0127f * w - 0.0698f) * metabolicRate
					* 24;

		}

		Log.i("==h  w  s  e   metabolic=======", h + "   " + w + "  " + s
				+ "  " + e + "    " + metabolic);

		float Energy = 0;
		float protein = 0;

		// A zero metabolic value falls back to fixed infant formulas at ages 0 and 0.5 (90 and 80
		// per unit of weight). Any other age uses the table row, choosing light, amid or heavy
		// energy by e: up to 2.5, up to 3.9, or above 3.9.
		if (metabolic == 0) {

			if (startAge == 0) {
				Energy = 90 * w;
				protein = 9;
				float fatGrams = Energy * 48 / 100 / 9;
				float carbGrams = (0.52f * Energy - 36) / 4;
			} else if (startAge == 0.5) {
				Energy = 80 * w;
				protein = 20;
				float fatGrams = Energy * 40 / 100 / 9;
				float carbGrams = (0.6f * Energy - 80) / 4;
			} else {

				if (s == 1) {
					if (e <= 2.5) {
						Energy = Float.valueOf(currentBean
								.getEnergy_light_boy());
					} else if (e > 2.5 && e <= 3.9) {
						Energy = Float.valueOf(currentBean.getEnergy_amid_boy());
					} else if (e > 3.9) {
						Energy = Float
								.valueOf(currentBean.getEnergy_heavy_boy());
					}
					protein = Float.valueOf(currentBean.getProtein_boy());
				} else {
					if (e <= 2.5) {
						Energy = Float.valueOf(currentBean
								.getEnergy_light_girl());
					} else if (e > 2.5 && e <= 3.9) {
						Energy = Float
								.valueOf(currentBean.getEnergy_amid_girl());
					} else if (e > 3.9) {
						Energy = Float.valueOf(currentBean
								.getEnergy_heavy_girl());
					}
					protein = Float.valueOf(currentBean.getProtein_girl());
				}
			}

		} else {
			// Otherwise energy scales the metabolic value by e, and protein is 3.25% of that
			// energy: 2000 gives 65.
			Energy = metabolic * e;
			protein = Energy * 0.0325f;
		}

		float fat;
		// Ages 1 to 3 get 35% of energy divided by 9 (2000 gives 77.8); every other age gets 3% of
		// energy (2000 gives 60).
		if (startAge >= 1 && startAge <= 3) {
			fat = Energy * 0.35f / 9;
		} else {
			fat = Energy * 0.03f;
		}

		float compounds;
		// Exact whole-year matches pick the offset. Ages 12, 13 and from 15 up, as well as 0 and
		// 0.5, fall to 15% of energy (2000 gives 300).
		if (startAge == 1) {
			compounds = 0.65f * Energy - 100;
		} else if (startAge >= 2 && startAge <= 3) {
			compounds = 0.65f * Energy - 120;
		} else if (startAge >= 4 && startAge <= 5) {
			compounds = 0.73f * Energy - 120;
		} else if (startAge == 6) {
			compounds = 0.73f * Energy - 140;
		} else if (startAge >= 7 && startAge <= 8) {
			compounds = 0.73f * Energy - 160;
		} else if (startAge == 9) {
			compounds = 0.73f * Energy - 180;
		} else if (startAge == 10) {
			compounds = 0.73f * Energy - 200;
		} else if (startAge == 11) {
			if (s == 0) {
				compounds = 0.73f * Energy - 220;
			} else {
				compounds = 0.73f * Energy - 240;
			}
		} else if (startAge == 14) {
			if (s == 0) {
				compounds = 0.73f * Energy - 240;
			} else {
				compounds = 0.73f * Energy - 300;
			}
		} else {
			compounds = 0.15f * Energy;
		}
		// The checks run in the order 早, 中, 晚, 乳, so only the first character found applies. In
		// the later three branches, protein is taken from the energy before the increase: 2000
		// with 中 gives protein 80, energy 2300, fat 69 and compounds 419.75 − 80 = 339.75. 早
		// changes only compounds: 365 − 65 = 300.
		if (gravidastatue.contains("早")) {
			compounds = 0.1825f * Energy - protein;
		} else if (gravidastatue.contains("中")) {
			protein = 0.0325f * Energy + 15;
			Energy += 300;
			fat = Energy * 0.03f;
			compounds = 0.1825f * Energy - protein;
		} else if (gravidastatue.contains("晚")) {
			protein = 0.0325f * Energy + 30;
			Energy += 450;
			fat = Energy * 0.03f;
			compounds = 0.1825f * Energy - protein;
		} else if (gravidastatue.contains("乳")) {
			protein = 0.0325f * Energy + 25;
			Energy += 500;
			fat = Energy * 0.03f;
			compounds = 0.1825f * Energy - protein;
		}

		// When gravidastatue is set, micronutrient references come from the table row whose age
		// label holds the same character, replacing the age-matched row; if no row does, the
		// age-matched row stays.
		if (!gravidastatue.equals("")) {
			for (Tool_Nutris bean : nutris) {
				if (bean.getAge().contains("早") && gravidastatue.contains("早")) {
					currentBean = bean;
				} else if (bean.getAge().contains("中")
						&& gravidastatue.contains("中")) {
					currentBean = bean;
				} else if (bean.getAge().contains("晚")
						&& gravidastatue.contains("晚")) {
					currentBean = bean;
				} else if (bean.getAge().contains("乳")
						&& gravidastatue.contains("乳")) {
					currentBean = bean;
				}
			}
		}
		results.clear();
		totalDatas.clear();
		// With no foods chosen, nutrient names are taken from food id 35 and every total is 0, so
		// the table still lists each nutrient with its reference.
		if (selectFoods.size() == 0) {
			isAddFoods = false;
			try {
				List<FoodNutrition> foodNutrition = DbHelper
						.getFoodNutritions(AppContext.getAppContext()
								.mFoodDbUtils, 35);
				// 未添加食材时只取营养素名称，数值均为0
				if (foodNutrition != null && foodNutrition.size() > 0) {
					for (FoodNutrition foodbean : foodNutrition) {
						double value = foodbean.getMakeup_value();
						String key = foodbean.getMakeup_name() + "("
								+ foodbean.getUnit() + ")";
						float total;
						if (totalDatas.get(key) == null) {
							total = 0;
						} else {
							total = totalDatas.get(key);
						}
						total = (float) (total + 0 * value / 100);
						totalDatas.put(key, total);
					}
				}
			} catch (DbException e1) {
				e1.printStackTrace();
			}
		} else {
			isAddFoods = true;
			// 计算添加的内容
			for (Food bean : selectFoods) {
				try {
					List<FoodNutrition> foodNutrition = DbHelper
							.getFoodNutritions(
									((AppContext) fatherContext
											.getApplication()).mFoodDbUtils,
									bean.getId());
					if (foodNutrition != null && foodNutrition.size() > 0) {

						for (FoodNutrition foodbean : foodNutrition) {
							double value = foodbean.getMakeup_value();
							String key = foodbean.getMakeup_name() + "("
									+ foodbean.getUnit() + ")";
							float total;
							if (totalDatas.get(key) == null) {
								total = 0;
							} else {
								total = totalDatas.get(key);
							}
							total = (float) (total + bean
									.getNutriAnalysisAcount() * value / 100);
							totalDatas.put(key, total);
						}
					}
				} catch (DbException e1) {
					e1.printStackTrace();
				}
			}
		}

		Set<String> mSet = totalDatas.keySet();
		Iterator<String> mIter = mSet.iterator();
		while (mIter.hasNext()) {
			String key = mIter.next();
			ResultBean bean = new ResultBean();
			results.add(bean);
			bean.setName(key);
			// The "0" pattern rounds to a whole number; without foods, the actual column shows
			// "-".
			DecimalFormat decimalFormat = new DecimalFormat("0");
			if (isAddFoods) {
				bean.setActualValue(decimalFormat.format(totalDatas.get(key)));
			} else {
				bean.setActualValue("-");
			}
			// Energy, protein, fat and carbohydrate references come from the figures computed
			// above, cut to whole numbers by the int cast. All other references are table strings,
			// picked by sex where the table splits them.
			if (key.contains("能量")) {

				bean.setReferencesValue((int) Energy + "");
				bean.setOrder('a');
			} else if (key.contains("蛋白质")) {

				bean.setReferencesValue((int) protein + "");
				bean.setOrder('b');
			} else if (key.contains("脂肪")) {

				bean.setReferencesValue((int) fat + "");
				bean.setOrder('c');
			} else if (key.contains("碳水化合物")) {

				bean.setReferencesValue((int) compounds + "");
				bean.setOrder('d');
			}

			if (s == 1) {
				if (key.contains("维生素A")) {

					bean.setReferencesValue(currentBean.getVitamin_a_boy());
					bean.setOrder('e');
				} else if (key.contains("维生素E")) {

					bean.setReferencesValue(currentBean.getVitamin_e());
					bean.setOrder('f');
				} else if (key.contains("维生素C")) {

					bean.setReferencesValue(currentBean.getVitamin_c());
					bean.setOrder('g');
				} else if (key.contains("维生素B1")) {
					// B1, B2, iron and zinc are shown with one decimal, and this overwrites "-"
					// even when no foods were added.
					DecimalFormat decimalFormat1 = new DecimalFormat("0.0");
					bean.setActualValue(decimalFormat1.format(totalDatas
							.get(key)));
					bean.setReferencesValue(currentBean.getVitamin_b1_boy());
					bean.setOrder('h');
				} else if (key.contains("维生素B2")) {
					DecimalFormat decimalFormat1 = new DecimalFormat("0.0");
					bean.setActualValue(decimalFormat1.format(totalDatas
							.get(key)));
					bean.setReferencesValue(currentBean.getVitamin_b2_boy());
					bean.setOrder('i');
				} else if (key.contains("烟酸")) {

					bean.setReferencesValue(currentBean.getNitrate_boy());
					bean.setOrder('j');
				} else if (key.contains("钙")) {

					bean.setReferencesValue(currentBean.getCa());
					bean.setOrder('k');
				} else if (key.contains("磷")) {

					bean.setReferencesValue(currentBean.getP());
					bean.setOrder('l');
				} else if (key.contains("钾")) {

					bean.setReferencesValue(currentBean.getK());
					bean.setOrder('m');
				} else if (key.contains("钠")) {

					bean.setReferencesValue(currentBean.getNa());
					bean.setOrder('n');
				} else if (key.contains("镁")) {

					bean.setReferencesValue(currentBean.getMg());
					bean.setOrder('o');
				} else if (key.contains("铁")) {
					DecimalFormat decimalFormat1 = new DecimalFormat("0.0");
					bean.setActualValue(decimalFormat1.format(totalDatas
							.get(key)));
					bean.setReferencesValue(currentBean.getFe_boy());
					bean.setOrder('p');
				} else if (key.contains("锌")) {
					DecimalFormat decimalFormat1 = new DecimalFormat("0.0");
					bean.setActualValue(decimalFormat1.format(totalDatas
							.get(key)));
					// The zinc reference is reformatted to one decimal when it parses as a number;
					// otherwise it is shown as stored.
					try {
						float zn = Float.valueOf(currentBean.getZn_boy());

						bean.setReferencesValue(decimalFormat1.format(zn));
					} catch (Exception e1) {
						bean.setReferencesValue(currentBean.getZn_boy());
					}

					bean.setOrder('q');
				} else if (key.contains("硒")) {

					bean.setReferencesValue(currentBean.getSe());
					bean.setOrder('r');
				}
			} else {
				if (key.contains("维生素A")) {

					bean.setReferencesValue(currentBean.getVitamin_a_girl());
					bean.setOrder('e');
				} else if (key.contains("维生素E")) {

					bean.setReferencesValue(currentBean.getVitamin_e());
					bean.setOrder('f');
				} else if (key.contains("维生素C")) {

					bean.setReferencesValue(currentBean.getVitamin_c());
					bean.setOrder('g');
				} else if (key.contains("维生素B1")) {
					DecimalFormat decimalFormat1 = new DecimalFormat("0.0");
					bean.setActualValue(decimalFormat1.format(totalDatas
							.get(key)));
					bean.setReferencesValue(currentBean.getVitamin_b1_girl());
					bean.setOrder('h');
				} else if (key.contains("维生素B2")) {
					DecimalFormat decimalFormat1 = new DecimalFormat("0.0");
					bean.setActualValue(decimalFormat1.format(totalDatas
							.get(key)));
					bean.setReferencesValue(currentBean.getVitamin_b2_girl());
					bean.setOrder('i');
				} else if (key.contains("烟酸")) {

					bean.setReferencesValue(currentBean.getNitrate_girl());
					bean.setOrder('j');
				} else if (key.contains("钙")) {

					bean.setReferencesValue(currentBean.getCa());
					bean.setOrder('k');
				} else if (key.contains("磷")) {

					bean.setReferencesValue(currentBean.getP());
					bean.setOrder('l');
				} else if (key.contains("钾")) {

					bean.setReferencesValue(currentBean.getK());
					bean.setOrder('m');
				} else if (key.contains("钠")) {

					bean.setReferencesValue(currentBean.getNa());
					bean.setOrder('n');
				} else if (key.contains("镁")) {

					bean.setReferencesValue(currentBean.getMg());
					bean.setOrder('o');
				} else if (key.contains("铁")) {
					DecimalFormat decimalFormat1 = new DecimalFormat("0.0");
					bean.setActualValue(decimalFormat1.format(totalDatas
							.get(key)));
					bean.setReferencesValue(currentBean.getFe_girl());
					bean.setOrder('p');
				} else if (key.contains("锌")) {
					DecimalFormat decimalFormat1 = new DecimalFormat("0.0");
					bean.setActualValue(decimalFormat1.format(totalDatas
							.get(key)));

					try {
						float zn = Float.valueOf(currentBean.getZn_girl());
						bean.setReferencesValue(decimalFormat1.format(zn));
					} catch (Exception e1) {
						bean.setReferencesValue(currentBean.getZn_girl());
					}

					bean.setOrder('q');
				} else if (key.contains("硒")) {

					bean.setReferencesValue(currentBean.getSe());
					bean.setOrder('r');
				}
			}

		}

		// Only rows that got an order letter survive, sorted a to r. Nutrients not named above
		// never reach the table, and the row order stays fixed whatever the map's iteration order.
		List<ResultBean> listCake = new ArrayList<ResultBean>();
		for (ResultBean cake : results) {
			if (cake.getOrder() != null) {
				listCake.add(cake);
			}
		}
		ComparatorResultBean comparator = new ComparatorResultBean();
		Collections.sort(listCake, comparator);
		results.clear();
		results.addAll(listCake);
		// Shows the result panel with a 100 ms slide-in, the reverse of the collapse in onClick.
		Animation translateAnimation = AnimationUtils.loadAnimation(
				fatherContext, R.anim.slide_in_from_bottom);
		translateAnimation.setDuration(100);
		lay_result.startAnimation(translateAnimation);
		lay_result.setVisibility(View.VISIBLE);
	}

	class ComparatorResultBean implements Comparator {

		@Override
		public int compare(Object arg0, Object arg1) {
			ResultBean user0 = (ResultBean) arg0;
			ResultBean user1 = (ResultBean) arg1;
			// Compares the one-letter order strings; both rows must have an order set, which
			// calculateResult ensures by filtering before sorting.
			int flag = user0.getOrder().compareTo(user1.getOrder());
			return flag;
		}

	}

	private void updateLvData(final List<Food> selectData2) {
		// Appends rather than replaces, so repeated searches build up the selection.
		selectFoods.addAll(selectData2);

		mLvFood.setVisibility(View.VISIBLE);

		if (listAdp != null) {
			listAdp.notifyDataSetChanged();
		} else {
			listAdp = new BaseAdapter() {

				@Override
				public long getItemId(int arg0) {
					return 0;
				}

				@Override
				public Object getItem(int arg0) {
					return selectFoods.get(arg0);
				}

				@Override
				public int getCount() {
					return selectFoods.size();
				}

				@Override
				public View getView(final int position, View convertView,
						ViewGroup arg2) {
					if (convertView == null) {
						convertView = LayoutInflater
								.from(fatherContext)
								.inflate(
										R.layout.activity_tool_nutrianasis_analysis_item,
										null);
					}

					Food bean = selectFoods.get(position);
					AQuery aq = new AQuery(convertView);
					aq.id(R.id.img_edit).visibility(View.VISIBLE);
					aq.id(R.id.img_delete).visibility(View.VISIBLE);
					final String title = bean.getTitle();
					aq.id(R.id.txt_title).text(title);
					aq.id(R.id.txt_value).text(bean
							.getNutriAnalysisAcount() + "");

					aq.id(R.id.img_edit)
							.clicked(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent();
									intent.putExtra("title", title);

									intent.setClass(fatherContext,
											Dialog_inputFoodcount.class);
									// The row position is the request code, which onActivityResult
									// uses as the index into selectFoods.
									startActivityForResult(intent, position);

								}
							});
					aq.id(R.id.img_delete)
							.clicked(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Removes by the position captured when the row was bound;
									// notifyDataSetChanged rebinds the rows, so later positions
									// are captured again.
									selectFoods.remove(position);
									notifyDataSetChanged();
								}
							});
					return convertView;
				}
			};
			mLvFood.setAdapter(listAdp);
		}

	}

	/**
	 * One result row. order stays null until a known nutrient sets it, and ratio is filled in by
	 * setResult.
	 */
	class ResultBean {

		String name = "";
		String actualValue = "";
		String referencesValue = "";
		String ratio = "";
		/**
		 * Null until setOrder runs; calculateResult drops rows that keep null.
		 */
		String order;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getActualValue() {
			return actualValue;
		}

		public void setActualValue(String actualValue) {
			this.actualValue = actualValue;
		}

		public String getReferencesValue() {
			return referencesValue;
		}

		public void setReferencesValue(String referencesValue) {
			this.referencesValue = referencesValue;
		}

		public String getRatio() {
			return ratio;
		}

		public void setRatio(String ratio) {
			this.ratio = ratio;
		}

		public String getOrder() {
			return order;
		}

		public void setOrder(char order) {
			this.order = order + "";
		}

	}

	private void setResult() {
		// Ratio is actual over reference times 100, truncated: 45 against 60 gives 75. It is
		// worked out for every row here, not only for the rows drawn, as addRecord uploads them all.
		for (ResultBean bean : results) {
			// A missing or empty reference, or an actual value of "-", leaves the ratio at 0; a
			// non-numeric value also gives 0.
			int ratior = 0;
			if (bean.getReferencesValue() != null
					&& !bean.getReferencesValue().equals("")
					&& !bean.getActualValue().equals("-")) {
				try {
					ratior = (int) (Float.valueOf(bean.getActualValue())
							/ Float.valueOf(bean.getReferencesValue()) * 100);
				} catch (NumberFormatException e) {
					ratior = 0;
				}
			}
			// Without added foods every ratio reads "-", even where the actual column shows 0.0.
			bean.setRatio(isAddFoods ? ratior + "" : "-");
		}
		// A fresh adapter over results is set on each call; this local variable shadows the
		// food-list field listAdp.
		BaseAdapter listAdp = new BaseAdapter() {

			@Override
			public long getItemId(int arg0) {
				return 0;
			}

			@Override
			public Object getItem(int arg0) {
				return results.get(arg0);
			}

			@Override
			public int getCount() {
				return results.size();
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup arg2) {
				if (convertView == null) {
					convertView = LayoutInflater
							.from(fatherContext)
							.inflate(
									R.layout.activity_tool_nutrianasis_analysis_resultitem,
									null);
				}
				ResultBean bean = results.get(position);
				AQuery aq = new AQuery(convertView);
				aq.id(R.id.txt_title).text(bean.getName());
				aq.id(R.id.txt_referencesValue).text(bean
						.getReferencesValue() + "");
				aq.id(R.id.txt_actualValue).text(bean
						.getActualValue());
				aq.id(R.id.txt_ratio).text(bean.getRatio());

				return convertView;
			}
		};
		mLvResult.setAdapter(listAdp);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results apply. The amount read from the "data" extra defaults to 0, and
		// requestCode must still be a valid index into selectFoods.
		if (resultCode == Activity.RESULT_OK) {
			// 通过requestCode获取选择到的列表项的值

			selectFoods.get(requestCode).setNutriAnalysisAcount(
					data.getIntExtra("data", 0));

			listAdp.notifyDataSetChanged();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns the live list, which the next calculateResult clears and refills.
	 */
	public List<ResultBean> getResult() {
		return results;
	}

	/**
	 * Runs the same steps as the analysis button, in the same order.
	 */
	public void showResult() {
		calculateResult();
		setResult();
	}
}
