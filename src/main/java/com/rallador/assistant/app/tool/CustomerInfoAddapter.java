/*
 * Turns a list of customer records into list rows, each showing an avatar picked by gender code,
 * the name, and an age worked out from the birthday's year. Rendering a row also writes that age
 * back into the record through setAge, so the caller's list objects change as rows are drawn.
 * getPositionForSection lets a letter index jump to the first record with a matching initial, and
 * updateListView swaps the backing list without notifying observers.
 */
package com.rallador.assistant.app.tool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.rallador.assistant.R;
import com.rallador.assistant.app.bean.CustomerInfoDetial;

import java.util.Date;
import java.util.List;

public class CustomerInfoAddapter extends BaseAdapter {

	private List<CustomerInfoDetial> customerList;
	private Context mcontext;

	CustomerInfoAddapter(Context mcontext, List<CustomerInfoDetial> customerList) {
		this.mcontext = mcontext;
		this.customerList = customerList;

	}

	@Override
	public int getCount() {
		return customerList.size();
	}

	@Override
	public Object getItem(int position) {
		return customerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.customerinfolist_layout_item, null);
		}
		CustomerInfoDetial bean = customerList.get(position);
		AQuery mAq = new AQuery(convertView);
		// A gender code of "0" gets the girl avatar; every other code gets the boy avatar.
		if (bean.getClient_gender().equals("0")) {
			mAq.id(R.id.customerinfo_item_avartor).image(R.drawable.customer_girl);
		} else {
			mAq.id(R.id.customerinfo_item_avartor).image(R.drawable.customer_boy);
		}
		mAq.id(R.id.customerinfo_item_name).text(bean.getClient_name());
		String age = "";
		try {
			// Only the text before the first '-' is read as the birth year, so the age ignores
			// month and day.
			String birthyear = bean.getClient_birthday().split("-")[0];
			Date date = new Date(System.currentTimeMillis());
			int Year = Integer.valueOf(birthyear);
			// Date.getYear counts from 1900, hence the +1900; with getYear 124 and a birth year of
			// 1990, the age is 124 + 1900 - 1990 = 34.
			age = (date.getYear() + 1900 - Year) + "";
			mAq.id(R.id.customerinfo_item_age).text(age + "岁");
		} catch (NumberFormatException e) {
			// A non-numeric year lands here with age still "", and the row's age text is cleared.
			bean.setAge("");
			mAq.id(R.id.customerinfo_item_age).text("");
		}
		// Runs on both paths, so the record always ends up holding the bare number without the
		// suffix, or "" on failure.
		bean.setAge(age);
		return convertView;
	}

	/**
	 * 返回首字母(大写)与section的Char ascii值相同的第一项位置加一，没有则返回-1
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = customerList.get(i).getInitialLetter();
			if (sortStr != null) {
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					// Returns the index plus one, not the index; records with a null initial
					// letter are skipped.
					return i + 1;
				}
			}
		}
		return -1;
	}

	/**
	 * 提供给Activity获取数据
	 */
	public List<CustomerInfoDetial> getListData() {
		return customerList;
	}

	/**
	 * 提供给Activity刷新数据
	 * 
	 * @param ListData
	 */
	public void updateListView(List<CustomerInfoDetial> ListData) {
		// Only the reference is replaced; the list is not redrawn until notifyDataSetChanged is
		// called.
		this.customerList = ListData;
	}
}
