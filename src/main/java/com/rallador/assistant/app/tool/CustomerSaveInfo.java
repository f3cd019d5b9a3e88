/*
 * Keeps customer records in the local database and syncs them with the server. New customers are
 * saved as backup rows with status 3. saveNewInfo2Servier later posts them in one batch and
 * deletes the sent rows when the server answers stacode 1000. Edited customers with status 1 are
 * posted by updateServerData and set to 0 only if they are unchanged since sending. Both sync
 * paths turn each record into label-keyed maps through insertData2Map, then rename the labels to
 * server field names with infoKey2Field. setBMIRecord posts a BMI result only for a customer whose
 * status is not 3.
 */
package com.rallador.assistant.app.tool;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.AppContext;
import com.rallador.assistant.app.bean.CustomerInfoDetial;
import com.rallador.assistant.app.bean.CustomerInfoDetialBackup;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.util.DbHelper;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.lidroid.xutils.exception.DbException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerSaveInfo{
	/**
	 * Maps each Chinese display label to the field name the server API expects. Lookups use the
	 * map key with its first character removed, so the labels built by insertData2Map must match
	 * these entries after that character.
	 */
	private static Map<String, String> infoKey2Field = new HashMap<String, String>();
	static{
		infoKey2Field.put("文化程度", "culture");
		infoKey2Field.put("婚姻状况", "is_marriage");
		infoKey2Field.put("居住地", "residence");
		infoKey2Field.put("通讯地址", "address");
		infoKey2Field.put("联系电话", "mobile");
		infoKey2Field.put("身高", "height");
		infoKey2Field.put("民族", "nation");
		infoKey2Field.put("体重", "weight");
		infoKey2Field.put("其它检查指标", "review_target");
		infoKey2Field.put("疾病/症状", "disease");
		infoKey2Field.put("家族病史", "medical_history");
		infoKey2Field.put("饮食习惯", "dietary_habit");
		infoKey2Field.put("生活方式", "life");
		infoKey2Field.put("锻炼情况", "exercise_situation");
		infoKey2Field.put("姓名", "client_name");
		infoKey2Field.put("手机号", "client_phone");
		infoKey2Field.put("性别", "client_gender");
		infoKey2Field.put("生日", "client_birthday");
		infoKey2Field.put("城市", "client_city");
		infoKey2Field.put("备注", "client_content");
		infoKey2Field.put("编号", "number_id");
		infoKey2Field.put("职业", "career");
	}
	/**
	 * 插入新的用户数据到本地数据库的通用方法
	 * @param context
	 * @param basicInfo 
	 * @param addedInfo 
	 * @param id 若为零时，则为创建新客户
	 */
	public static void insertNewInfo2DB(final Activity context,TreeMap<String, String> basicInfo, TreeMap<String, String> addedInfo,int id) {
		CustomerInfoDetialBackup bean = new CustomerInfoDetialBackup();
		bean.MaptoData(context,basicInfo, addedInfo);
		bean.setDbStatue(3);//数据库状态设为3，即插入数据库未同步		
		// A nonzero id makes the save update that existing row; with 0 the id is left unset and a
		// new row is saved.
		if (id != 0) {
			bean.setId(id);
		}
		try {	
			DbHelper.saveOrUpdateData2Db(((AppContext)context.getApplication()).mDbUtils, bean);		
			// Only a new customer closes the screen on success; an edit saves silently and shows a
			// message only on failure.
			if (id == 0) {
				context.finish();
				Toast.makeText(context, "新建用户成功", Toast.LENGTH_SHORT).show();
			}
		} catch (DbException e) {
			if (id == 0) {
				Toast.makeText(context, "新建用户失败", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "用户信息修改失败,请重新尝试修改", Toast.LENGTH_SHORT).show();
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * 更新已有的用户数据库
	 * @param context
	 * @param bean 新的数据
	 */
	public static void updateDBData(Activity context, CustomerInfoDetial bean){
		try {	
			DbHelper.saveOrUpdateData2Db(((AppContext)context.getApplication()).mDbUtils, bean);
		} catch (DbException e) {		
			Toast.makeText(context, "用户信息修改失败,请重新尝试修改!", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 保存新建的用户信息到服务器,成功后清除本地对应的新建用户数据
	 * @param isShowDialog 是否显示弹窗
	 */
	public static void saveNewInfo2Servier(final Activity context,final boolean isShowDialog) {
		// A user id of 0 means no one is logged in, so nothing is synced.
		int userID = AppConfig.getUserIdFromSharedPreferences(context);		
		if (userID == 0) {
			return;
		}		
		final AQuery mAq = new AQuery(context);
		List<CustomerInfoDetialBackup> DBlist = null;
		try {
			// Every backup row is sent, since each one holds a customer created locally and not
			// yet accepted by the server. A load error leaves the list null, and the check below
			// then ends the method.
			DBlist = DbHelper.loadListDataFromDb(((AppContext)context.getApplication()).mDbUtils, CustomerInfoDetialBackup.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		if (DBlist == null || DBlist.size() == 0) {// 为空时不在发送网络请求
			return;
		}
		try {
			JSONArray jsonArrays = new JSONArray();
			for (int i = 0; i < DBlist.size(); i++) {
				Map<String, String> basicMap = new HashMap<String, String>();
				Map<String, String> addedMap = new HashMap<String, String>();
				DBlist.get(i).insertData2Map(context, basicMap, addedMap); // 每一个客户组成的basicMap,addedMap键值对
				Iterator<String> IbasicKey = basicMap.keySet().iterator();
				Iterator<String> IaddKey = addedMap.keySet().iterator();
				JSONObject jObj = new JSONObject();
				while (IbasicKey.hasNext()) {
					String key = IbasicKey.next();
					// substring(1) drops the first character of the map key before the lookup, so
					// a key whose remainder is 姓名 is sent as client_name.
					jObj.put(infoKey2Field.get(key.substring(1)),basicMap.get(key));
				}
				while (IaddKey.hasNext()) {
					String key = IaddKey.next();
					jObj.put(infoKey2Field.get(key.substring(1)),addedMap.get(key));
				}
				// user_id ties each customer to the logged-in user; new customers carry no
				// server_id, unlike in updateServerData.
				jObj.put("user_id", userID);	
				jsonArrays.put(i, jObj); // 生成客户jsonobject
			}
			Log.e("======IbasicKey======", jsonArrays.toString());
			if (isShowDialog) {
				ProgressBarDialog.shareStart(context);
			}
			final Map<String, Object> params = new HashMap<String, Object>();
			params.put("client_data", jsonArrays.toString()); // 生成客户数据API接口的参数格式			
			// sentList keeps the exact rows that were posted, so only those are deleted on success
			// and rows added while the request is in flight remain.
			final List<CustomerInfoDetialBackup> sentList = DBlist;
			// 发送新建客户的网络數據
			mAq.ajax(ConstantsNetwork.getURL("api/user/user_client"),
					params, JSONObject.class,
					new AjaxCallback<JSONObject>() {
						@Override
						public void callback(String url,
								JSONObject object, AjaxStatus status) {						
							Log.e("========CREAT_NEWCUSTOMER=========",
									String.valueOf(object));	
							// stop runs even when isShowDialog was false and no dialog was
							// started.
							ProgressBarDialog.stop();
							try {
								// A null response from a failed request throws here and is caught
								// below, which also skips the list refresh. Any other stacode
								// keeps the rows for the next sync.
								if (object.getInt("stacode") == 1000) {// 返回成功									
									//插入SQL服务器如果成功则删除已同步的本地客户数据
									for (CustomerInfoDetialBackup sent : sentList) {
										DbHelper.delCustomerInfoDetialBackup(((AppContext)context.getApplication()).mDbUtils, sent.getId());
									}
								}
								((CustomerListActivity)context).getDatas();								
							} catch (JSONException e) {
								e.printStackTrace();
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * 更新已有的用户信息到服务器
	 */
	public static void updateServerData(Activity context) {
		int userID = AppConfig.getUserIdFromSharedPreferences(context);		
		if (userID == 0) {
			return;// 若userID为0退出,即未登录
		}		
		final AQuery mAq = new AQuery(context);
		List<CustomerInfoDetial> DBlist = null;
		try {
			// Only rows with dbStatue 1 are loaded, that is, edited customers not yet synced.
			DBlist = DbHelper.loadListDataFromDb(
					((AppContext) context.getApplication()).mDbUtils,
					CustomerInfoDetial.class, "dbStatue", "=", "1");
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		if (DBlist == null || DBlist.size() == 0) {// 为空时不在发送网络请求
			return;
		}
		try {
			JSONArray jsonArrays = new JSONArray();
			for (int i = 0; i < DBlist.size(); i++) {				
				Map<String, String> basicMap = new HashMap<String, String>();
				Map<String, String> addedMap = new HashMap<String, String>();
				DBlist.get(i).insertData2Map(context, basicMap,addedMap); // 每一个客户组成的basicMap,addedMap键值对
				Iterator<String> IbasicKey = basicMap.keySet().iterator();
				Iterator<String> IaddKey = addedMap.keySet().iterator();
				JSONObject jObj = new JSONObject();
				while (IbasicKey.hasNext()) {
					String key = IbasicKey.next();
					jObj.put(infoKey2Field.get(key.substring(1)),
							basicMap.get(key));
				}
				while (IaddKey.hasNext()) {
					String key = IaddKey.next();
					jObj.put(infoKey2Field.get(key.substring(1)),
							addedMap.get(key));
				}
				// server_id is filled from the row's local id; new customers in
				// saveNewInfo2Servier send none.
				jObj.put("server_id", DBlist.get(i).getId());
				jObj.put("user_id", userID);
				jsonArrays.put(i, jObj); // 生成客户jsonobject
			}
			Log.e("======IbasicKey======", jsonArrays.toString());
			final Map<String, Object> params = new HashMap<String, Object>();
			params.put("client_data", jsonArrays.toString()); // 生成客户数据API接口的参数格式
			final List<CustomerInfoDetial> sentList = DBlist;
			String apiUrl = ConstantsNetwork.getURL("api/user/user_client");
			AjaxCallback<JSONObject> statusCallback =  new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url,
						JSONObject object, AjaxStatus status) {					
					Log.e("=====UPDATE_CUSTOMER========",
							String.valueOf(object));
					try {
						if (object.getInt("stacode") == 1000) {// 返回成功				
								try {
									// Rows are reloaded, and only those still as they were sent are
									// marked 0; a row edited after sending stays 1 for the next sync.
									List<CustomerInfoDetial> DBlist = DbHelper
											.loadListDataFromDb(
													((AppContext) context.getApplication()).mDbUtils,
													CustomerInfoDetial.class,
													"dbStatue", "=", "1");
									// 云端更新成功后将数据库状态改为0(已同步)
									for(CustomerInfoDetial detial : DBlist){
										for (CustomerInfoDetial sent : sentList) {
											// Rows are compared by their full Gson serialization,
											// so any field changed after sending makes them
											// differ.
											if (new Gson().toJson(sent).equals(new Gson().toJson(detial))) {
												detial.setDbStatue(0);
											}
										}
									}
									// The whole reloaded list is saved back, including rows that
									// stay at status 1.
									DbHelper.saveOrUpdateData2Db(
											((AppContext) context.getApplication()).mDbUtils, DBlist);
								} catch (DbException e) {
									e.printStackTrace();
								}
						}						
					} catch (JSONException e) {
						e.printStackTrace();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			mAq.ajax(apiUrl ,
					params, JSONObject.class, statusCallback);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 设置用户的BMI记录
	 * @param context
	 * @param bean
	 */
	public static void setBMIRecord(final Activity context,final CustomerInfoDetial bean,String result) {
		// Status 3 marks a customer inserted locally but not yet synced, so no BMI request is sent
		// for it.
		if(bean.getDbStatue() == 3){
			Toast.makeText(context, "该用户尚未添加到数据库,暂不能添加BMI记录，请退出工具栏再试！", Toast.LENGTH_SHORT).show();
			return;
		}else{		
			// Unlike the sync methods, this always shows the progress dialog, and the callback
			// stops it.
			ProgressBarDialog.start(context);			
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("user_id", AppConfig.getUserIdFromSharedPreferences(context));
			params.put("client_id", bean.getId());
			params.put("age", bean.getAge());
			params.put("height", bean.getHeight());
			params.put("body_weight", bean.getWeight());
			params.put("client_result", result);
			AQuery mAq = new AQuery(context);
			mAq.ajax(ConstantsNetwork.getURL("api/user/bmi_add_do"),
					params, JSONObject.class,
					new AjaxCallback<JSONObject>() {
						@Override
						public void callback(String url,
								JSONObject object, AjaxStatus status) {
							ProgressBarDialog.stop();
							Log.e("=====BMI_ADD========",
									String.valueOf(object));
							try {
								// Any stacode other than 1000 reports failure, and so does a null
								// or malformed response caught below.
								if (object.getInt("stacode") != 1000) {// 返回失败									
									Toast.makeText(context, "添加记录失败！",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context, "添加记录成功！",
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								Toast.makeText(context, "添加记录失败！",
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}
					});
		}
	}
}
