/*
 * Sorts MinUserInfo entries by sort letters. "@" comes first, "#" comes last, and all other values
 * use String.compareTo.
 */
package com.oblerio.yixin.ui.view.contact;

import com.oblerio.yixin.core.model.MinUserInfo;

import java.util.Comparator;

public class PinyinComparator implements Comparator<MinUserInfo> {

	@Override
	public int compare(MinUserInfo o1, MinUserInfo o2) {
		// A null user or null letters sorts before any other entry.
		String s1 = o1 == null ? null : o1.getSortLetters();
		String s2 = o2 == null ? null : o2.getSortLetters();
		if (s1 == null || s2 == null) {
			return s1 == null ? (s2 == null ? 0 : -1) : 1;
		}
		if (s1.equals(s2)) {
			return 0;
		}
		// Equal letters returned above, so "@" against "@" never reaches here. This keeps the two
		// marker rules from contradicting each other.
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
