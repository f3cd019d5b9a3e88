/*
 * Receives broadcasts from the push SDK and acts on the "action" extra. For a pass-through payload
 * it acknowledges the message, parses the JSON and, when notifications are enabled, posts a system
 * notification whose tap opens a stack of activities. For a client id it starts MyPushService with
 * that id and the stored user id. A counter kept through SharedPreferanceUtils supplies each
 * notification's PendingIntent request code and notification id; it is read before each
 * notification and written back after it.
 */
package com.rallador.getui;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.AppContext;
import com.rallador.assistant.app.MainActivity;
import com.rallador.assistant.app.bean.Information;
import com.rallador.assistant.app.bean.MyMessageBean;
import com.rallador.assistant.app.information.NewsDetailsActivity;
import com.rallador.assistant.app.personal.MyNewsActivity;
import com.rallador.assistant.app.personal.MyNewsDetailsActivity;
import com.rallador.assistant.app.personal.MyPushService;
import com.rallador.assistant.app.util.DbHelper;
import com.rallador.assistant.app.util.SharedPreferanceUtils;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.exception.DbException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个推推送消息的接收处理
 */
public class GuoPushReceiver extends BroadcastReceiver {

	/**
	 * Working copy of the stored notification counter; each branch reloads it from preferences
	 * before use.
	 */
	private int conunt;
	private SharedPreferanceUtils TuiCountpre;

	/**
	 * Silences lint's API-level check for calls such as Notification.Builder.build() and
	 * PendingIntent.getActivities().
	 */
	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		// 获取推送信息计数
		TuiCountpre = new SharedPreferanceUtils(context);
		Bundle bundle = intent.getExtras();
		System.out.println("GetuiSdk的onReceive() action="+ bundle.getInt("action"));

		// Action 10001 builds notifications; 10002 registers the client id and user id with the server.
		switch (bundle.getInt("action")) {
		case 10001://个推返回消息
			// 透传消息的处理
			byte[] payload = bundle.getByteArray("payload");
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");
			System.out.println("透传消息 taskid："+taskid+" messageid:"+messageid);
			// 第三方回执调用接口
			boolean result = PushManager.getInstance().sendFeedbackMessage(
					context, taskid, messageid, 90001);
			System.out.println("第三方回执接口调用"
					+ (result ? "成功" : "失败"));


			// With notifications disabled or no payload, nothing is parsed, stored or shown.
			if (AppConfig.getNotificationState(context)&&payload != null) {
				String data = new String(payload);
				System.out.println("透传消息："+data);
				JSONObject jsonOBJ;
				try {
					jsonOBJ = new JSONObject(data);
					// Fetching "message" throws JSONException if the key is absent or is not an
					// object, which skips every branch and lands in the catch below.
					JSONObject jsonMsg = new JSONObject(jsonOBJ.getJSONObject("message").toString());
					String userID=String.valueOf(AppConfig.getUserIdFromSharedPreferences(context));
					// Payload kinds by app_id: 4 with sub_id 3 is a personal message, 1 is a news
					// item and 10 is an app update; any other value posts nothing.
					if(jsonOBJ.getInt("app_id")==4&&jsonOBJ.getInt("sub_id")==3){
						MyMessageBean myMessage=new MyMessageBean();
						myMessage.setIs_read("0");
						myMessage.setTitle(jsonMsg.getString("title"));
						myMessage.setContent(jsonMsg.getString("content"));
						myMessage.setSend_time(jsonMsg.getString("send_time"));
						myMessage.setUserid(userID);
						AppContext appContext=AppContext.getAppContext();
						try {
							// The message is stored before notifying, so if the save throws
							// DbException, no notification or broadcast follows.
							DbHelper.saveOrUpdateData2Db(appContext.mDbUtils, myMessage);
							// 获取系统通知栏
							NotificationManager mNotificationManager = (NotificationManager) context
									.getSystemService(Context.NOTIFICATION_SERVICE);
							// 定义通知栏展现
							Notification baseNF = new Notification();
							baseNF.icon = R.drawable.push;
							baseNF.tickerText = myMessage.getTitle();
							baseNF.defaults = Notification.DEFAULT_SOUND; // 通知音频
							baseNF.flags = Notification.FLAG_AUTO_CANCEL;					 
							
							Intent resultIntent = new Intent(context,
									 MainActivity.class);
							resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							resultIntent.putExtra("tabs", jsonOBJ.getString("app_id"));
							resultIntent.putExtra("message", myMessage);
							
							Intent MymessageIntent = new Intent(context,
									 MyNewsActivity.class);
							MymessageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							MymessageIntent.putExtra("message", myMessage);
							
							Intent messagedetailsIntent = new Intent(context,
									 MyNewsDetailsActivity.class);
							messagedetailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							messagedetailsIntent.putExtra("message", myMessage);

							// getActivities starts the last intent and places the earlier ones
							// beneath it, so backing out of the message details returns to
							// MyNewsActivity and then to MainActivity.
							Intent[] intents = { resultIntent,MymessageIntent,messagedetailsIntent };
							conunt = TuiCountpre.getShareConunt();
							// Each stored count value gives a distinct request code, so earlier
							// notifications keep their own PendingIntent and extras instead of
							// sharing one.
							PendingIntent pendingIntent = PendingIntent
									.getActivities(context, conunt,
											intents, Intent.FLAG_ACTIVITY_NEW_TASK);
							baseNF = new Notification.Builder(context).setSmallIcon(baseNF.icon).setTicker(baseNF.tickerText)
									.setDefaults(baseNF.defaults).setAutoCancel(true).setContentTitle(myMessage.getTitle())
									.setContentText(myMessage.getContent()).setContentIntent(pendingIntent).build();
							// The id is one above the request code: with a stored count of 5, the
							// PendingIntent uses request code 5, the notification id is 6, and 6
							// is saved for the next push.
							conunt=conunt+1;
							mNotificationManager.notify(conunt, baseNF);
							TuiCountpre.setShareConunt(conunt);
							
							Intent myIntent=new Intent();
							// Tells any receiver registered for this action that a new unread
							// message was stored.
							myIntent.setAction("MYNewsReadReceiver");
							context.sendBroadcast(myIntent);
						} catch (DbException e) {
							e.printStackTrace();
						}
						
					}else if(jsonOBJ.getInt("app_id")==1){
							Information information=new Information();	
							// Numeric fields arrive as strings; a value that is not an integer,
							// such as "12a", throws NumberFormatException and no notification is
							// posted.
							information.setColumn_id(Integer.valueOf(jsonMsg.getString("column_id")));
							information.setComment_number(Integer.valueOf(jsonMsg.getString("comment_number")));
							information.setIs_fav(Integer.valueOf(jsonMsg.getString("is_fav")));
							information.setPost_browse(Integer.valueOf(jsonMsg.getString("post_browse")));
							information.setPost_id(Integer.valueOf(jsonMsg.getString("post_id")));
							information.setPost_image(jsonMsg.getString("post_image"));
							information.setPost_name(jsonMsg.getString("post_name"));
							information.setPost_tag(jsonMsg.getString("post_tag"));
							information.setPost_url_cn(jsonMsg.getString("post_url_cn"));
							information.setPost_url_en(jsonMsg.getString("post_url_en"));
							information.setSeq(Integer.valueOf(jsonMsg.getString("seq")));
						
							System.out.println("推送的咨询详情："+information.toString());
							// 获取系统通知栏
							NotificationManager mNotificationManager = (NotificationManager) context
									.getSystemService(Context.NOTIFICATION_SERVICE);

							// 定义通知栏展现
							Notification baseNF = new Notification();
							baseNF.icon = R.drawable.push;
							baseNF.tickerText = information.getPost_name();
							baseNF.defaults = Notification.DEFAULT_SOUND; // 通知音频
							baseNF.flags = Notification.FLAG_AUTO_CANCEL;
							Intent resultIntent = new Intent(context,
									 MainActivity.class);
							resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							resultIntent.putExtra("tabs", jsonOBJ.getString("app_id"));
							
							Intent messagedetailsIntent = new Intent(context,
									 NewsDetailsActivity.class);
							messagedetailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							messagedetailsIntent.putExtra("information", information);
							messagedetailsIntent.putExtra("news_title", information.getPost_name());

							// Backing out of NewsDetailsActivity lands on MainActivity, which
							// receives the app_id as its "tabs" extra.
							Intent[] intents = { resultIntent,messagedetailsIntent };
							conunt = TuiCountpre.getShareConunt();
							PendingIntent pendingIntent = PendingIntent
									.getActivities(context, conunt,
											intents, Intent.FLAG_ACTIVITY_NEW_TASK);
							baseNF = new Notification.Builder(context).setSmallIcon(baseNF.icon).setTicker(baseNF.tickerText)
									.setDefaults(baseNF.defaults).setAutoCancel(true).setContentTitle(information.getPost_name())
									.setContentText(jsonMsg.getString("content")).setContentIntent(pendingIntent).build();
							conunt = conunt+1;
							mNotificationManager.notify(conunt, baseNF);
							TuiCountpre.setShareConunt(conunt);
					}else if(jsonOBJ.getInt("app_id")==10){
						JSONObject newAppOBJ=jsonOBJ.getJSONObject("message");
						// 获取系统通知栏
						NotificationManager mNotificationManager = (NotificationManager) context
								.getSystemService(Context.NOTIFICATION_SERVICE);
						// 定义通知栏展现
						Notification baseNF = new Notification();
						baseNF.icon = R.drawable.push;
						baseNF.defaults = Notification.DEFAULT_SOUND; // 通知音频
						baseNF.flags = Notification.FLAG_AUTO_CANCEL;
						
						Intent intent1 = new Intent(context,
								 MainActivity.class);
						intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// Unlike the other branches, "tabs" here carries sub_id rather than
						// app_id.
						intent1.putExtra("tabs", jsonOBJ.getString("sub_id"));
						intent1.putExtra("mes", "updateAPP");

						Intent[] intents = { intent1 };
							conunt = TuiCountpre.getShareConunt();
							PendingIntent pendingIntent = PendingIntent
									.getActivities(context, conunt,
											intents, Intent.FLAG_ACTIVITY_NEW_TASK);
							baseNF = new Notification.Builder(context).setSmallIcon(baseNF.icon).setTicker(baseNF.tickerText)
									.setDefaults(baseNF.defaults).setAutoCancel(true).setContentTitle(newAppOBJ.getString("title"))
									.setContentText(newAppOBJ.getString("content")).setContentIntent(pendingIntent).build();
							// The count is read again here, but nothing writes it after the read
							// above, so the result matches the other branches: request code n,
							// notification id n+1.
							conunt = TuiCountpre.getShareConunt();
							conunt=conunt+1;
							mNotificationManager.notify(conunt, baseNF);
							TuiCountpre.setShareConunt(conunt);
						
					}
					
				} catch (JSONException e) {
					// Parse failures are only logged, and the failing branch posts no
					// notification.
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

			break;

		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			System.out.println("个推返回的ClientID："+cid);
			// The user id is sent to the service as a string, in the same form stored as the
			// userid of saved messages.
			String userID=String.valueOf(AppConfig.getUserIdFromSharedPreferences(context));
			System.out.println("用户ID："+userID);
			// 向服务器提交ClientID与用户ID
			Intent service = new Intent(context, MyPushService.class);
			service.putExtra("ClientID", cid);
			service.putExtra("userID", userID);
			context.startService(service);
			break;
		default:
			break;
		}
	}

}
