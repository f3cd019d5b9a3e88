/*
 * Shows the current user's stored messages in a list, unread ones first, and keeps each message's
 * read flag in the local database. On creation it marks any message passed in the "message" extra
 * as read and saves it, then attaches the adapter and fills messagesList from the database.
 * onResume, each tap and each confirmed delete reload that list. The inner adapter reads the outer
 * messagesList field on every call, so a reload only has to refill it and call
 * notifyDataSetChanged.
 */
package com.rallador.assistant.app.personal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.bean.MyMessageBean;
import com.rallador.assistant.app.util.DbHelper;
import com.lidroid.xutils.exception.DbException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyNewsActivity extends BaseActivity {

	private MyNewsListAdpter myNewsListAdp = null;

	/**
	 * Shared by the activity, its click handlers and the adapter. Click positions index straight
	 * into it, so its order must match what the ListView shows.
	 */
	private List<MyMessageBean> messagesList;

	private TextView tv_myNews_hint = null;
	private ListView lv_myNews;
	private MyMessageBean myMessage;
	/**
	 * Converted to text once in initData and used as the userid filter on every reload.
	 */
	private String userID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_news);
		initView();
		initData();
		initListener();
	}

	// 初始化布局
	void initView() {
		tv_myNews_hint = (TextView) findViewById(R.id.tv_myNews_hint);
		lv_myNews = (ListView) findViewById(R.id.lv_myNews);
	}

	// 初始化数据
	private void initData() {

		userID = AppConfig.getUserIdFromSharedPreferences(this) + "";
		messagesList = new ArrayList<MyMessageBean>();

		setHeadViewTitle("我的消息");
		hideRightBtn();

		// Present only when this screen is opened with a message. That message is marked read and
		// saved before the list is loaded, so it lands in the read group.
		myMessage = ((MyMessageBean) getIntent().getSerializableExtra("message"));

		if (myMessage != null) {

			System.out.println("接受的消息信息：" + myMessage.toString());

			myMessage.setIs_read("1");

			try {
				DbHelper.saveOrUpdateData2Db(mAppContext.mDbUtils, myMessage);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}

		// The adapter must exist before getMessageListFromDB runs, because that method calls
		// notifyDataSetChanged on it.
		myNewsListAdp = new MyNewsListAdpter(this);
		lv_myNews.setAdapter(myNewsListAdp);
		getMessageListFromDB();

	}

	// 初始化监听器
	private void initListener() {

		lv_myNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				MyMessageBean my_news_detailsBean = new MyMessageBean();
				// The tapped entry is marked read and saved before the detail screen opens, so the
				// reload below moves it into the read group.
				MyMessageBean myMSG = messagesList.get(position);
				myMSG.setIs_read("1");

				try {
					DbHelper.saveOrUpdateData2Db(mAppContext.mDbUtils, myMSG);
					Intent my_news_details_Intent = new Intent();
					my_news_details_Intent.setClass(MyNewsActivity.this,
							MyNewsDetailsActivity.class);
					my_news_details_Intent.putExtra("message",
							(Serializable) messagesList.get(position));
					startActivity(my_news_details_Intent);
					// Reloading here reorders the list at once, and onResume reloads again when
					// the user comes back from the detail screen.
					getMessageListFromDB();
				} catch (DbException e) {
					e.printStackTrace();
				}

			}
		});

		lv_myNews.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						MyNewsActivity.this);
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setTitle("您确定删除该条消息吗");
				builder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								try {
									// Deletes by the message's id. position was fixed when the
									// long press happened, so it refers to the list as it stood
									// then.
									DbHelper.deleteDataByCondition(
											mAppContext.mDbUtils,
											MyMessageBean.class, "id", "=",
											messagesList.get(position).getId());
									getMessageListFromDB();
								} catch (DbException e) {
									e.printStackTrace();
								}

							}
						});

				builder.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						});

				builder.create().show();

				// Returning true consumes the long press, so the ordinary item click does not also
				// fire.
				return true;
			}
		});

	}

	/**
	 * Rebuilds messagesList in two passes, is_read "0" and then is_read "1", each filtered by
	 * userid and ordered by id. Unread messages therefore always precede read ones, and a row
	 * whose flag is neither "0" nor "1" is never shown. If the loader throws, the list has already
	 * been cleared and the adapter is not notified in this call.
	 */
	private void getMessageListFromDB() {

		try {
			
			messagesList.clear();
			
			// 先加载未读消息，再加载已读消息
			for (int i = 0; i < 2; i++) {

				List<MyMessageBean> dBMessageList = new ArrayList<MyMessageBean>();
				dBMessageList = DbHelper.loadListDataFromDB(
						mAppContext.mDbUtils, MyMessageBean.class, "is_read",
						"=", i + "", "userid", "=", userID, "id", true);

				if (dBMessageList != null) {
					messagesList.addAll(dBMessageList);
				}
			}

			// INVISIBLE keeps the hint's space in the layout, unlike GONE.
			if (messagesList.size() == 0) {

				tv_myNews_hint.setVisibility(View.VISIBLE);

			} else {

				tv_myNews_hint.setVisibility(View.INVISIBLE);

			}
			myNewsListAdp.notifyDataSetChanged();

		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so read flags changed elsewhere show up.
		getMessageListFromDB();
	}

	/**
	 * The item id reported for each row is simply its position.
	 */
	class MyNewsListAdpter extends BaseAdapter {

		private LayoutInflater layoutInf = null;

		@SuppressWarnings("unused")
		private Context con;

		public MyNewsListAdpter(Context con) {

			layoutInf = LayoutInflater.from(con);
			this.con = con;

		}

		@Override
		public int getCount() {
			return messagesList.size();
		}

		@Override
		public Object getItem(int position) {
			return messagesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;

			if (viewHolder == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInf.inflate(R.layout.adp_list_my_news, null);
				viewHolder.news_name = (TextView) convertView
						.findViewById(R.id.tv_myNews_name);
				viewHolder.yiweidu_sign = (ImageView) convertView
						.findViewById(R.id.im_yiduOrweidu_sign);
				viewHolder.news_time = (TextView) convertView
						.findViewById(R.id.tv_my_news_time);
				convertView.setTag(viewHolder);
			} else {

				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.news_name.setText(messagesList.get(position).getTitle());
			viewHolder.news_time.setText(messagesList.get(position).getSend_time());

			// Flags come only from rows selected with is_read "0" or "1". "1" hides the unread
			// marker and greys the title, and anything else gets a bold title.
			if (messagesList.get(position).getIs_read().equals("1")) {

				viewHolder.yiweidu_sign.setVisibility(View.INVISIBLE);
				viewHolder.news_name.setTextColor(getResources().getColor(
						R.color.gray_3));

			} else {

				viewHolder.news_name.setTypeface(Typeface
						.defaultFromStyle(Typeface.BOLD));
			}

			return convertView;
		}

		class ViewHolder {
			TextView news_name;
			TextView news_time;
			ImageView yiweidu_sign;
		}
	}

}
