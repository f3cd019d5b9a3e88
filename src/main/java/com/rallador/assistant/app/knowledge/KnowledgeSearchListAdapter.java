/*
 * Shows search results as rows of the knowledge list layout. Each row's views are kept in a
 * ViewHolder tag, so a recycled row skips findViewById.
 */
package com.rallador.assistant.app.knowledge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.bean.SearchResult;

import java.util.ArrayList;

/**
 * 知识搜索结果列表：每条结果一行，显示其标题
 */
public class KnowledgeSearchListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<SearchResult> results;

	/**
	 * results is kept by reference, so adding to it and refreshing the adapter shows new hits; a
	 * null list fails in getCount.
	 */
	public KnowledgeSearchListAdapter(Context context, ArrayList<SearchResult> results) {
		this.inflater = LayoutInflater.from(context);
		this.results = results;
	}

	@Override
	public int getCount() {
		return results.size();
	}

	/**
	 * getItem returns SearchResult, so a click listener gets the hit without a cast.
	 */
	@Override
	public SearchResult getItem(int position) {
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// The row is inflated without a parent, so the layout params of the root in
			// sonknowldg_list_layout are not applied.
			convertView = inflater.inflate(R.layout.sonknowldg_list_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.img = (ImageView) convertView.findViewById(R.id.imageView_knowldg_list_left);
			viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_knowldg_list_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The left image of the shared layout is hidden on every bind, since nothing here sets an
		// image for it.
		viewHolder.img.setVisibility(View.GONE);
		viewHolder.textView.setText(results.get(position).getTitle());
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView textView;
	}
}
