/*
 * Adapter that fills each enrollment row with an image loaded from the server, keeping one
 * ViewHolder per recycled row. Image paths arrive relative, are prefixed with
 * ConstantsNetwork.SERVER_URL_TEST and are then loaded through the hosting activity's BitmapUtils.
 */
package com.rallador.assistant.app.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.pay.EnrollmentListActivity;
import com.rallador.assistant.app.pay.bean.EnrollmentInfo;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

public class EnrollmentInfoAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<EnrollmentInfo> list;
	private Context context;

	public EnrollmentInfoAdapter(Context context, List<EnrollmentInfo> list) {
		layoutInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Only new rows are inflated and have their image view looked up; recycled rows reuse the
		// holder stored in the tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_enrollment_list,null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_pay_entry_level);
			convertView.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		String picUrl = list.get(position).getImg_url();
		// A null or empty path starts no image load.
		if (picUrl != null && !picUrl.equals("")) {

			// The same placeholder drawable is shown while loading and when loading fails.
			BitmapDisplayConfig config = new BitmapDisplayConfig();
			config.setLoadingDrawable(context.getResources().getDrawable(R.drawable.icon_nutrition_level));
			config.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.icon_nutrition_level));
			// The relative img_url is joined to the server base. The display call that follows
			// casts context to EnrollmentListActivity, so the adapter must be built with that
			// activity as its context.
			String url = ConstantsNetwork.SERVER_URL_TEST + list.get(position).getImg_url();
			System.out.println("--------------->" + url);
			((EnrollmentListActivity) context).mAppContext.mBitmapUtils.display(viewHolder.imageView, url,config);
		} 
		return convertView;
	}

	private class ViewHolder {
		ImageView imageView;
	}

}
