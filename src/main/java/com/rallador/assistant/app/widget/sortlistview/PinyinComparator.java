package com.rallador.assistant.app.widget.sortlistview;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		// When either side's sort letters equal this tag the result is 1, whatever the order of
		// arguments.
		if (o1.getSortLetters().equals("热门") ||o2.getSortLetters().equals("热门")) {
			return 1;
		}else{
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}

}
