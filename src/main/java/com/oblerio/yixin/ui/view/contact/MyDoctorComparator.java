/*
 * Orders doctor clinic entries by their sort letters for a grouped list. "@" goes before every
 * other value, "#" goes after every other value, and the rest follow plain String order.
 */
package com.oblerio.yixin.ui.view.contact;

import com.oblerio.yixin.core.model.DoctorClinicInfo;

import java.util.Comparator;

public class MyDoctorComparator implements Comparator<DoctorClinicInfo> {

	@Override
	public int compare(DoctorClinicInfo o1, DoctorClinicInfo o2) {
		// A null entry or null letters compares as smaller than any other; two such are equal.
		boolean n1 = o1 == null || o1.getSortLetters() == null;
		boolean n2 = o2 == null || o2.getSortLetters() == null;
		if (n1 || n2) {
			return n1 == n2 ? 0 : (n1 ? -1 : 1);
		}
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			return 0;
		}
		// Example: "@" vs "A" gives -1, "#" vs "A" gives 1, and "B" vs "A" falls through to
		// compareTo and gives a positive result.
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
