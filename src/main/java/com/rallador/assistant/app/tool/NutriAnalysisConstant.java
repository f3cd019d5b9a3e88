package com.rallador.assistant.app.tool;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds basal metabolic rate tables by age range for men and women, and picks the rate for a given
 * age and sex.
 */
public class NutriAnalysisConstant {
	
	/**
	 * 用户基础代谢率表, 男和女
	 */
	public static Map<String,Float> metabolicRate_b = new HashMap<String, Float>();
	/**
	 * Keys are inclusive "low-high" age ranges, and the upper bound 1000 leaves the last range
	 * open-ended. The ranges do not overlap, so the HashMap iteration order does not change the
	 * result.
	 */
	public static Map<String,Float> metabolicRate_g = new HashMap<String, Float>();
	static {
		metabolicRate_b.put("11-15",46.7f);
		metabolicRate_b.put("16-17",46.2f);
		metabolicRate_b.put("18-19",39.7f);
		metabolicRate_b.put("20-30",37.7f);
		metabolicRate_b.put("31-40",37.9f);
		metabolicRate_b.put("41-50",36.8f);
		metabolicRate_b.put("51-1000",35.6f);
		metabolicRate_g.put("11-15",41.2f);
		metabolicRate_g.put("16-17",43.4f);
		metabolicRate_g.put("18-19",36.8f);
		metabolicRate_g.put("20-30",35.0f);
		metabolicRate_g.put("31-40",35.0f);
		metabolicRate_g.put("41-50",34.0f);
		metabolicRate_g.put("51-1000",33.1f);
	}
	
	/**
	 * 计算基础代谢率
	 */
	public static float getMetabolicRate(float age, int sex) {
		Map<String,Float> metabolicRate;
		// Sex 0 selects the female table and any other value the male one.
		if (sex == 0) {//女
			metabolicRate = metabolicRate_g;
		} else {
			metabolicRate = metabolicRate_b;
		}
		Iterator<String> iterator = metabolicRate.keySet().iterator();
		// Stays 0 when no range contains the age, for example age 10. An age counts by its whole years,
		// so 30.5 is in 20-30.
		float metabolicValue = 0.0f;
		while(iterator.hasNext()) {
			String key = iterator.next();
			String[] ages = key.split("-");
			// Both bounds are inclusive: age 35 with sex 1 falls in "31-40" and returns 37.9, and
			// age 40 still matches "31-40".
			if ((int) age >= Integer.valueOf(ages[0]) && (int) age <= Integer.valueOf(ages[1])) {
				metabolicValue = metabolicRate.get(key);
				break;
			}
		}
		Log.e("========metabolicValue=====", metabolicValue+"");
		return metabolicValue;
	}
	
}
