/*
 * Wraps a single-choice ListView in a focusable PopupWindow a third of the screen wide. Callers
 * add item names, set a listener and show it under an anchor view. A tap dismisses the popup first
 * and then reports the position. The ListView keeps the check mark, and nothing here resets it
 * between shows.
 */
package com.rallador.assistant.app.video.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down list of choices (e.g. the video definitions) with the current one checked.
 */
public class PopMenu {

	private final PopupWindow popupWindow;
	private final ListView listView;
	private final List<String> items = new ArrayList<String>();
	private final ArrayAdapter<String> adapter;
	private OnItemClickListener listener;

	public PopMenu(Context context, int resid, int checkedPosition) {
		listView = new ListView(context);
		listView.setBackgroundResource(resid);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The adapter wraps items, so names added later appear after notifyDataSetChanged.
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, items);
		listView.setAdapter(adapter);
		listView.setItemChecked(checkedPosition, true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				// The listener is optional; without one, a tap only closes the menu.
				if (listener != null) {
					listener.onItemClick(position);
				}
			}
		});
		// The final true makes the window focusable, so it takes key events and the back key
		// closes it.
		popupWindow = new PopupWindow(listView, context.getResources().getDisplayMetrics().widthPixels / 3,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Touches outside the window close it too.
		popupWindow.setOutsideTouchable(true);
	}

	public void addItems(String[] names) {
		for (String name : names) {
			items.add(name);
		}
		adapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public void showAsDropDown(View parent) {
		popupWindow.showAsDropDown(parent);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public interface OnItemClickListener {
		void onItemClick(int position);
	}
}
