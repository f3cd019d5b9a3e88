/*
 * Lists SortModel entries in list order and shows a row's sortLetters as a heading when that row
 * is the first whose heading starts with the same character. getView asks getSectionForPosition
 * for the row's first character, then getPositionForSection for the first index holding it. When
 * that index is the row itself, the row opens a group. A heading appears once per group only if
 * equal headings are adjacent in the list.
 */
package com.rallador.assistant.app.widget.sortlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallador.assistant.R;

import java.util.List;

/**
 * City list of ChangeCityActivity. The first row of each letter shows the letter as a heading.
 */
public class SortAdapter extends BaseAdapter {

	private List<SortModel> list;
	private Context mContext;

	public SortAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		// The list is held, not copied; edits to it are shown after notifyDataSetChanged or
		// updateListView.
		this.list = list;
	}

	/**
	 * 数据变化时调用此方法来更新ListView
	 */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SortModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows keep their old views, so every field below is set again each time,
			// including hiding the heading.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sort_adapter_item, null);
		}
		SortModel model = list.get(position);
		TextView catalog = (TextView) convertView.findViewById(R.id.sort_adapter_catalog);
		if (position == getPositionForSection(getSectionForPosition(position))) {
			catalog.setVisibility(View.VISIBLE);
			catalog.setText(model.getSortLetters());
		} else {
			catalog.setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.sort_adapter_title)).setText(model.getName());
		return convertView;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的char值
	 */
	public int getSectionForPosition(int position) {
		// Returns the character code of the heading's first character, e.g. 66 for "B". A null or
		// empty sortLetters throws here.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的char值获取其第一次出现该首字母的位置，没有则返回-1
	 */
	public int getPositionForSection(int section) {
		// A linear scan from the top, so each getView costs a pass over the rows before it.
		for (int i = 0; i < getCount(); i++) {
			char firstChar = list.get(i).getSortLetters().toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}
}
