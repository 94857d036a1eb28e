package com.oblerio.yixin.ui.view.contact;

import com.oblerio.yixin.core.model.DoctorClinicInfo;

import java.util.Comparator;

/**
 * '@' entries sort first, '#' entries last, and all others by their letters.
 */
public class MyDoctorComparator implements Comparator<DoctorClinicInfo> {

	@Override
	public int compare(DoctorClinicInfo o1, DoctorClinicInfo o2) {
		// A null entry or null letters compares as smaller, whichever side it is on.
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
