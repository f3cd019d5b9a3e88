package com.rallador.assistant.app.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The drop-down menu of a screen's "more" button: one row per title with its icon; a row click
 * reports the row's position to the listener. notifyDataChange redraws the menu built last.
 */
public class PopupUtil {

	private static BaseAdapter sAdapter;

	public static PopupWindow getPopupWindow(Context context, final int[] iconResIds, String[] titles,
			AdapterView.OnItemClickListener listener) {
		ListView listView = new ListView(context);
		listView.setBackgroundColor(Color.WHITE);
		final int padding = DisplayUtil.dip2px(context, 8);
		sAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, titles) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				row.setTextColor(Color.BLACK);
				row.setCompoundDrawablePadding(padding);
				row.setCompoundDrawablesWithIntrinsicBounds(iconResIds[position], 0, 0, 0);
				return row;
			}
		};
		listView.setAdapter(sAdapter);
		listView.setOnItemClickListener(listener);
		PopupWindow popupWindow = new PopupWindow(listView, DisplayUtil.dip2px(context, 160),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the menu close it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setOutsideTouchable(true);
		return popupWindow;
	}

	public static void notifyDataChange() {
		if (sAdapter != null) {
			sAdapter.notifyDataSetChanged();
		}
	}
}
