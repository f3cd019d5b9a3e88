package com.rallador.assistant.app.widget.dillaoglistview;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.bean.Food;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog that lists foods to tick. A tap toggles the food's select flag; the OK button hands over
 * to the caller's listener, which reads the flags and dismisses the dialog.
 */
public class DialogListView2 extends Dialog {

	public DialogListView2(Activity context, final List<Food> foods, View.OnClickListener onOk) {
		super(context, R.style.m_dialog);
		View content = LayoutInflater.from(context).inflate(R.layout.dialog_list_view2, null);
		setContentView(content);
		List<String> titles = new ArrayList<String>();
		for (Food food : foods) {
			titles.add(food.getTitle());
		}
		final ListView listview = (ListView) content.findViewById(R.id.dialog_list_view2_list);
		listview.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_multiple_choice, titles));
		for (int i = 0; i < foods.size(); i++) {
			listview.setItemChecked(i, foods.get(i).isSelect());
		}
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				foods.get(position).setSelect(listview.isItemChecked(position));
			}
		});
		content.findViewById(R.id.dialog_list_view2_ok).setOnClickListener(onOk);
	}
}
