package com.rallador.assistant.app.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppContext;
import com.rallador.assistant.app.bean.PersonalAchievementGradePicture;

import java.util.List;

/**
 * 我的成就勋章表格的适配器：每格一张勋章图片和名称。
 */
public class PersonalAchievementAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<PersonalAchievementGradePicture> mList;

	/** The list is kept, not copied: the activity refills it and calls notifyDataSetChanged. */
	public PersonalAchievementAdapter(Context context, List<PersonalAchievementGradePicture> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public PersonalAchievementGradePicture getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adp_personal_achievement, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.personal_achievement_img);
			holder.title = (TextView) convertView.findViewById(R.id.personal_achievement_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PersonalAchievementGradePicture picture = getItem(position);
		holder.title.setText(picture.getTitle());
		// 勋章图片与考试结果页的勋章同在资源服务器上
		AppContext.getAppContext().mBitmapUtils.display(holder.image, "http://assets.example/" + picture.getImg_url());
		return convertView;
	}
}
