/*
 * Lists the drawer's top-level categories, one text row each, using the platform's
 * simple_list_item_1 layout. The selected row gets green text on a light background, and every
 * other row dark text on a transparent one.
 */
package com.rallador.assistant.app.examination.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallador.assistant.app.bean.CategoryBean;

import java.util.List;

/**
 * The top-level categories in the drawer; the selected one is highlighted.
 */
public class CategoryListAdapter extends BaseAdapter {

	/**
	 * The list is kept by reference, so selected flags changed on these items show after the next
	 * refresh.
	 */
	private List<CategoryBean> list;
	private Activity context;

	public CategoryListAdapter(List<CategoryBean> list, Activity context) {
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
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		TextView tvTitle = (TextView) convertView.findViewById(android.R.id.text1);
		CategoryBean category = list.get(position);
		tvTitle.setText(category.getTitle());
		// Both branches set the colour and the background, because a recycled row may still carry
		// the highlight of the row it showed before.
		if (category.isSelected()) {
			tvTitle.setTextColor(Color.parseColor("#2E9E5B"));
			convertView.setBackgroundColor(Color.parseColor("#E3F4EA"));
		} else {
			tvTitle.setTextColor(Color.parseColor("#333333"));
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}
}
