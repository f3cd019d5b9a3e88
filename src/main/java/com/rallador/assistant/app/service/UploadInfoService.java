/*
 * When the service is created, it queries the local database for TestProgress rows marked finished
 * but not yet uploaded. It loads each row's answer records by exam_id and builds a JSON payload
 * from the progress fields plus a "data" array of answers. It then POSTs that payload with the
 * login token as one asynchronous request per progress. A reply whose "stacode" is "1000" marks
 * the progress uploaded and saves it, so later starts skip it. onBind returns null, so the service
 * cannot be bound.
 */
package com.rallador.assistant.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.Gson;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.AppContext;
import com.rallador.assistant.app.bean.TestProgress;
import com.rallador.assistant.app.bean.TestQuestionBean;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传数据服务，在每次启动的时候查看未上传的数据，并上传至服务器
 */
public class UploadInfoService extends Service {

	/**
	 * Created in onCreate before any upload starts; getUploadJson relies on it being non-null.
	 */
	Gson gson = null;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		gson = new Gson();
		// A finished progress that has no answer records is never sent and keeps is_uploaded 0, so
		// it is picked up again on every start.
		try {
			// 查找出所有未上传的数据
			List<TestProgress> list = AppContext.getAppContext().mDbUtils
					.findAll(Selector.from(TestProgress.class)
							.where("is_finish", "=", 1).and("is_uploaded", "=", 0));
			// 当查询到数据之后，逐条上传
			if (list != null && list.size() > 0) {
				for (TestProgress progress : list) {
					getQuestionList(progress);
				}
			}
			
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 第一步：查找出该次考试的所有答题记录
	 * @param progress
	 */
	private void getQuestionList(TestProgress progress) {
		try {
			List<TestQuestionBean> questionList = AppContext.getAppContext().mDbUtils
					.findAll(Selector.from(TestQuestionBean.class)
							.where("exam_id", "=", progress.getExam_id()));
			if (questionList != null && questionList.size() > 0) {
				upLoadQuestionInfo(progress, questionList);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 第二步：将本地数据组装为json
	 * @param progress
	 * @param questionList
	 * @return
	 */
	private String getUploadJson(TestProgress progress,List<TestQuestionBean> questionList) {
		JSONObject obj = null;
		try {
			// Gson turns the progress object's fields into the top-level keys; with two answer
			// records, "data" becomes an array of two objects, each holding log_id, subject_score,
			// is_right and user_answer.
			obj = new JSONObject(gson.toJson(progress));
			JSONArray array=new JSONArray();
			for (TestQuestionBean question : questionList) {
				JSONObject que=new JSONObject();
				que.put("log_id", question.getLog_id());
				que.put("subject_score", question.getSubject_score());
				que.put("is_right", question.getIs_right());
				que.put("user_answer", question.getUser_answer());
				array.put(que);
			}
			obj.put("data", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	private void upLoadQuestionInfo(final TestProgress progress,
			List<TestQuestionBean> questionList) {
		RequestParams params = new RequestParams();
		//各项参数+答题记录
		String json = getUploadJson(progress, questionList);
		// The whole JSON document travels as the single "exam_data" parameter, next to the stored
		// login token.
		params.addQueryStringParameter("exam_data", json);
		params.addQueryStringParameter("login_token", AppConfig.getToken(this));
		// 第三步请求网络上传数据
		AppContext.getAppContext().mHttpUtils.send(HttpRequest.HttpMethod.POST,
				ConstantsNetwork.getURL("api/exam/exam_answer"), params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						try {
							// On network failure the progress is saved with is_uploaded still 0,
							// so the next start retries it.
							AppContext.getAppContext().mDbUtils
									.saveOrUpdate(progress);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						try {
							JSONObject object = new JSONObject(info.result);
							//上传成功后改写本地状态
							if (object.getString("stacode").equals("1000")) {
								progress.setIs_uploaded(1);
								try {
									AppContext.getAppContext().mDbUtils
											.saveOrUpdate(progress);
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

}
