package com.oblerio.yixin.ui.view.contact;

import com.oblerio.yixin.core.model.MinUserInfo;

import java.util.Comparator;

/**
 * '@' entries sort first, '#' entries last, and all others by plain string order of the sort
 * letters.
 */
public class PinyinComparator implements Comparator<MinUserInfo> {

	@Override
	public int compare(MinUserInfo o1, MinUserInfo o2) {
		// A null user or null letters compares as smaller on either side.
		if (o1 == null || o2 == null || o1.getSortLetters() == null
				|| o2.getSortLetters() == null) {
			return -1;
		}
		if (o1.getSortLetters().equals("@") || o2.getSortLetters().equals("#")) {
			return -1;
		} else if (o1.getSortLetters().equals("#")
				|| o2.getSortLetters().equals("@")) {
			return 1;
		} else {
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}

}
