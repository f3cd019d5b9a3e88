package com.rallador.assistant.app.widget.sortlistview;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		// Hot cities (热门) come first, in the order given; the others by letter.
		if (o1.getSortLetters().equals("热门") ||o2.getSortLetters().equals("热门")) {
			return Boolean.compare(o2.getSortLetters().equals("热门"), o1.getSortLetters().equals("热门"));
		}else{
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}

}
