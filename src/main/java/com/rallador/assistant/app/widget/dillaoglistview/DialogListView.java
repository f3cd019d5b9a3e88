/*
 * Shows a list of strings in a dialog styled with R.style.m_dialog. The constructor inflates
 * dialog_list and stores the data and listener, then init() binds an ArrayAdapter over that same
 * List and wires the click listener. Callers that change the list afterward call
 * notifyDataSetChanged() to redraw it.
 */
package com.rallador.assistant.app.widget.dillaoglistview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rallador.assistant.R;

import java.util.List;

public class DialogListView extends Dialog {


	ArrayAdapter<String> arrayAdater;
	ListView listview;
	List<String> listDatas;
	Context context;
	AdapterView.OnItemClickListener itemclicklistener;
	View content;

	public DialogListView(Context context, List<String> listDatas,
			AdapterView.OnItemClickListener itemclicklistener) {
		super(context, R.style.m_dialog);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		content = layoutInflater.inflate(R.layout.dialog_list, null);
		// init() must run after the layout is inflated, because it looks up the list view inside
		// content.
		this.setContentView(content);
		this.listDatas = listDatas;
		this.context = context;
		this.itemclicklistener = itemclicklistener;
		init();
	}

	public void init() {
		listview = (ListView) content.findViewById(R.id.listview);
		arrayAdater = new ArrayAdapter<String>(context,
				R.layout.dialog_list_item, R.id.text, listDatas);
		listview.setAdapter(arrayAdater);
		listview.setOnItemClickListener(itemclicklistener);
	}

	public void notifyDataSetChanged() {
		if (arrayAdater != null) {
			arrayAdater.notifyDataSetChanged();
		}
	}

}
