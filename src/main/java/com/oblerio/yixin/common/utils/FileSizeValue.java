/*
 * Holds a byte count together with a scaled value and a KB, MB or GB label, and formats them with
 * DecimalFormat. One constructor picks the largest unit that keeps the value at least 1, with KB
 * as the floor; the other forces a given unit. The getters and toString overloads read the stored
 * value and unit.
 */
package com.oblerio.yixin.common.utils;

import java.text.DecimalFormat;

public class FileSizeValue {
	private static final String TAG = "FileSizeValue";
	private static final String DECIMAL_FORMAT = "#.#";

	public static final int OUT_UNIT_KB = 1;
	public static final int OUT_UNIT_MB = 2;
	public static final int OUT_UNIT_GB = 3;

	public static final String UNIT_KB = "KB";
	public static final String UNIT_MB = "MB";
	public static final String UNIT_GB = "GB";

	public static final long ONE_KB = 1024;
	public static final long ONE_MB = ONE_KB * 1024;
	public static final long ONE_GB = ONE_MB * 1024;

	private String mUnit;
	private float mValue;
	private long mValueOrg;

	public FileSizeValue(final long traffic) {
		LogUtil.d(TAG, "FileSizeValue traffic = " + traffic);
		this.mValueOrg = traffic;

		// 从KB开始计算
		float valueKB = (float) traffic / ONE_KB;
		// For example, 1,536 bytes is 1.5 KB and stays in KB; 3,145,728 bytes is 3 MB but about
		// 0.003 GB, so MB is kept. Below one KB the value is a fraction of a KB.
		float valueMB = (float) traffic / ONE_MB;
		if (valueMB < 1) {
			mValue = valueKB;
			mUnit = UNIT_KB;
		} else {
			// valueKB is reused here to hold the MB figure.
			valueKB = valueMB;
			valueMB = (float) traffic / ONE_GB;
			if (valueMB < 1) {
				mValue = valueKB;
				mUnit = UNIT_MB;
			} else {
				mValue = valueMB;
				mUnit = UNIT_GB;
			}
		}
	}

	public FileSizeValue(final long traffic, final int unit) {
		this.mValueOrg = traffic;
		switch (unit) {
		case OUT_UNIT_KB:
			mValue = (float) ((float) traffic / ((float) ONE_KB));
			mUnit = UNIT_KB;
			break;
		case OUT_UNIT_MB:
			mValue = (float) ((float) traffic / ((float) ONE_MB));
			mUnit = UNIT_MB;
			break;
		case OUT_UNIT_GB:
			mValue = (float) ((float) traffic / ((float) ONE_GB));
			mUnit = UNIT_GB;
			break;
		default:
			// Any other unit code leaves mValue at 0 and mUnit unset.
			break;
		}
	}

	@Override
	public String toString() {
		// #.##GB will show xx.xxGB
		return this.toString(DECIMAL_FORMAT);
	}

	public String getValue() {
		return this.getValue(DECIMAL_FORMAT);
	}

	public String getValue(final String format) {
		final DecimalFormat df = new DecimalFormat(format);
		return df.format(mValue);
	}

	public float getValueBeforeFormat() {
		return mValue;
	}

	public String toString(final String formater) {
		// The unit is appended to the pattern as a literal suffix, so 1.5 with #.# gives 1.5KB and
		// 2.0 gives 2KB.
		final DecimalFormat df = new DecimalFormat(formater + mUnit);
		return df.format(mValue);
	}

	public String getUnit() {
		return mUnit;
	}

	public boolean isUnitOverM() {
		return mUnit.equalsIgnoreCase(FileSizeValue.UNIT_MB) || mUnit.equalsIgnoreCase(FileSizeValue.UNIT_GB);
	}

	public long getValueOrg() {
		return mValueOrg;
	}
}
