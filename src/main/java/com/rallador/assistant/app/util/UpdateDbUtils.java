/*
 * Brings the local food and food-nutrition tables up to date with changes sent by the server.
 * checkDBVersion posts the last stored data version, and on a successful reply it applies each
 * change record through operationFood and operationFoodNutrition, then stores the version the
 * server returned. The version lives in SharedPreferences under db_version, so it survives
 * restarts, and it only advances after every record in the reply has been applied.
 */
package com.rallador.assistant.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.rallador.assistant.app.AppContext;
import com.rallador.assistant.app.bean.Food;
import com.rallador.assistant.app.bean.FoodNutrition;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.util.HashMap;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDbUtils {
	/**
	 * Used both as the SharedPreferences file name and as the int key inside it.
	 */
	private static final String DB_VERSION = "db_version";

	/**
	 * 写入数据库版本号
	 * 
	 * @param context
	 * @param version
	 */
	private static void writeDBVersion(Context context, int version) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(DB_VERSION, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(DB_VERSION, version);
		editor.commit();
	}

	/**
	 * 读取数据库版本号
	 * 
	 * @param context
	 * @return
	 */
	private static int readDBVersion(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(DB_VERSION, Context.MODE_PRIVATE);
		// Falls back to 43595 when nothing has been stored yet, so a fresh install sends that
		// value as its version.
		return sharedPreferences.getInt(DB_VERSION, 43595);
	}

	/**
	 * 动态更新Food表
	 * 
	 * @throws IOException
	 * @throws JsonMappingException
	 * @throws JsonGenerationException
	 */
	public static void checkDBVersion(final Context context) throws JsonGenerationException, JsonMappingException, IOException {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("Function", "update_lore_base");
		hashMap.put("device_type", "android");
		hashMap.put("upnew", "1");
		// All values go as strings in one JSON object, which JacksonUtil serializes into the
		// single "Data" body parameter.
		hashMap.put("version", String.valueOf(readDBVersion(context)));

		RequestParams params = new RequestParams();
		params.addBodyParameter("Data", JacksonUtil.obj2Json(hashMap));
		System.out.println("--------hashMap--------->" + hashMap);
		// Sets cache expiry to 0 on the shared HttpUtils so this request is not answered from its
		// HTTP cache; the setting stays on that shared instance for later requests.
		AppContext.getAppContext().mHttpUtils.configCurrentHttpCacheExpiry(0);
		AppContext
				.getAppContext()
				.mHttpUtils
				.send(HttpRequest.HttpMethod.POST, ConstantsNetwork.SERVER_URL, params,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException exception, String msg) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> info) {
								System.out.println("--------info------->" + info.result);
								if (info.statusCode == 200) {
									try {
										JSONObject result = new JSONObject(info.result);
										// Only stacode 1000 counts as success; any other code
										// leaves both tables and the stored version untouched.
										if (result.getInt("stacode") == 1000) {
											JSONObject dataJsonObject = result.getJSONObject("data");
											int version = dataJsonObject.getInt("version");

											JSONObject listJsonObject = dataJsonObject.getJSONObject("list");

											JSONArray foodJsonArray = null;
											JSONArray foodNutritionJsonArray = null;
											// Either list may be absent or null in the reply, and
											// an empty array is skipped, so a reply with no
											// changes still advances the stored version.
											if (!listJsonObject.isNull("na_kl_food")) {
												foodJsonArray = listJsonObject.getJSONArray("na_kl_food");
											}

											if (!listJsonObject.isNull("na_kl_food_nutrition")) {
												foodNutritionJsonArray = listJsonObject.getJSONArray("na_kl_food_nutrition");
											}

											if (foodJsonArray != null && foodJsonArray.length() != 0) {
												for (int i = 0; i < foodJsonArray.length(); i++) {
													JSONObject foodJsonObject = foodJsonArray.getJSONObject(i);
													operationFood(foodJsonObject);
												}
											}

											if (foodNutritionJsonArray != null && foodNutritionJsonArray.length() != 0) {
												for (int i = 0; i < foodNutritionJsonArray.length(); i++) {
													JSONObject foodNutritionJsonObject = foodNutritionJsonArray.getJSONObject(i);
													operationFoodNutrition(foodNutritionJsonObject);
												}
											}
											// Reached only after every record is applied. A
											// JSONException or DbException from any record jumps
											// to the catch blocks, so earlier records stay
											// applied, the version is not written, and the next
											// check sends the old version again.
											writeDBVersion(context, version);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									} catch (DbException e) {
										e.printStackTrace();
									}
								}
							}
						});
	}

	public static void operationFood(JSONObject jsonObject) throws JSONException, DbException {
		// type picks the action: insert and update both map to saveOrUpdate, delete removes the
		// row, and any other type is ignored after the Food has been parsed from the "data"
		// string.
		String type = jsonObject.getString("type");
		System.out.println("---------data-------->" + jsonObject.getString("data"));
		Food food = Food.json2Food(jsonObject.getString("data"));
		System.out.println("-----food---------------->" + food);
		if (type.equals("insert") || type.equals("update")) {
			System.out.println("-----insert-or-update----------------->");
			AppContext.getAppContext().mFoodDbUtils.saveOrUpdate(food);
		} else if (type.equals("delete")) {
			System.out.println("-----delete----------------->");
			AppContext.getAppContext().mFoodDbUtils.delete(food);
		}
	}

	public static void operationFoodNutrition(JSONObject jsonObject) throws JSONException, DbException {
		String type = jsonObject.getString("type");
		// Same dispatch as operationFood, applied to FoodNutrition rows through the same
		// mFoodDbUtils handle.
		FoodNutrition foodNutrition = FoodNutrition.json2Food(jsonObject.getString("data"));
		if (type.equals("insert") || type.equals("update")) {
			AppContext.getAppContext().mFoodDbUtils.saveOrUpdate(foodNutrition);
		} else if (type.equals("delete")) {
			AppContext.getAppContext().mFoodDbUtils.delete(foodNutrition);
		}
	}

}
