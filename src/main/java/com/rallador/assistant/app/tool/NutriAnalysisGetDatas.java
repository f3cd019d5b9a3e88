package com.rallador.assistant.app.tool;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.rallador.assistant.app.bean.Tool_Calorie;
import com.rallador.assistant.app.bean.Tool_Nutris;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.util.JacksonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Caches two option lists from the server in the private SharedPreferences file
 * "NutriAnalysisOPT": nutrient data and calorie-expenditure types, each stored as the raw "data"
 * JSON string. saveNetData fires both requests asynchronously, and getNutris and getCalorie parse
 * the cached strings into bean lists. When a cache is empty the getters start a fetch and return
 * null at once. A caller therefore gets data only on a later call, after the response has been
 * saved.
 */
public class NutriAnalysisGetDatas {
	private static String SH_NAME = "NutriAnalysisOPT";
	/**
	 * Both stored keys begin with a space; reads and writes use these same fields, so they must
	 * stay identical.
	 */
	private static String nutrition = " nutrition";
	private static String kll = " kll";
	/**
	 * 从网络获取数据并保存到本地
	 * @param act
	 */
	public static void saveNetData(final Activity act) {
		final AQuery mAq = new AQuery(act);
		// The two requests are independent, so one can succeed and be cached while the other
		// fails.
		mAq.ajax(ConstantsNetwork.getURL("api/options/index"),
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						Log.e("=====getNutriAnalysisOPT========",
								String.valueOf(object));
						try {
							// A null response throws and is caught, which leaves the earlier
							// cached value untouched; only stacode 1000 overwrites it.
							if (object.getInt("stacode") == 1000) {
								//保存数据
								SharedPreferences sh = act.getSharedPreferences(
										SH_NAME, Context.MODE_PRIVATE);
								SharedPreferences.Editor ed = sh.edit();
								ed.putString(nutrition, object.getString("data"));
								ed.commit();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				});		

		mAq.ajax(ConstantsNetwork.getURL("api/options/get_calorie_expend"),
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						Log.e("=====getNutriAnalysisKLL========",
								String.valueOf(object));
						try {
							if (object.getInt("stacode") == 1000) {
								//保存数据
								SharedPreferences sh = act.getSharedPreferences(
										SH_NAME, Context.MODE_PRIVATE);
								SharedPreferences.Editor ed = sh.edit();
								ed.putString(kll, object.getString("data"));
								ed.commit();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**获取本地存储的营养素数据,为空时从网络获取*/
	public static List<Tool_Nutris> getNutris(Activity act) {
		List<Tool_Nutris>  list = null;
		SharedPreferences sh = act.getSharedPreferences(SH_NAME, Context.MODE_PRIVATE);
		String datas = sh.getString(nutrition, null);
		// Only a missing key triggers a fetch; a stored string that fails to parse returns null
		// below without refetching.
		if (datas == null ) {//若本地数据为空,尝试网络获取
			saveNetData(act);
			Toast.makeText(act, "营养元素获取失败，请重新尝试", Toast.LENGTH_SHORT).show();
		} else {
			try {
				// Jackson parses the cached JSON array into a List of Tool_Nutris.
				list = JacksonUtil.json2Collection(datas, List.class, Tool_Nutris.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Null means either that nothing is cached yet or that parsing failed, so callers must
		// handle it.
		return list;
	}
	
	/**获取本地存储的卡路里类型数据,为空时从网络获取*/
	public static List<Tool_Calorie> getCalorie(Activity act) {
		List<Tool_Calorie>  list = null;
		SharedPreferences sh = act.getSharedPreferences(SH_NAME, Context.MODE_PRIVATE);
		String datas = sh.getString(kll, null);
		if (datas == null) {//若本地数据为空,尝试网络获取
			saveNetData(act);
			Toast.makeText(act, "卡路里消耗类型获取失败,请重新尝试", Toast.LENGTH_SHORT).show();
		} else {
			try {
				// The same rules as getNutris apply: a parse failure leaves list null and starts
				// no fetch.
				list = JacksonUtil.json2Collection(datas, List.class, Tool_Calorie.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return list;
	} 
	
}
