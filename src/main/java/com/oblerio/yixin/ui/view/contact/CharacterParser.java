/*
 * Converts Chinese text to toneless lowercase pinyin so contact names can be sorted and grouped by
 * letter. One shared instance holds a single output format that is configured once in the
 * constructor. getSelling walks the string character by character and looks up only characters
 * above 127.
 */
package com.oblerio.yixin.ui.view.contact;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音，用于联系人列表按 A-Z 分组。
 */
public class CharacterParser {
	/**
	 * Created lazily by getInstance and reused for every call.
	 */
	private static CharacterParser instance;

	/** 小写、不带声调，ü 写作 v */
	private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * Synchronized so that two threads making the first call at the same moment still share one
	 * instance.
	 */
	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/**
	 * 返回字符串的拼音，例如 "张三" 得到 "zhangsan"。
	 * 汉字取第一个读音；不是汉字的字符（字母、数字、符号等）原样保留，
	 * 所以非空的输入总是得到非空的结果。null 得到空串。
	 */
	public String getSelling(String chs) {
		if (chs == null) {
			return "";
		}
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String[] pinyins = null;
			// ASCII characters skip the lookup. Anything the library gives no reading for is
			// appended unchanged, so "A张" gives "Azhang".
			if (c > 127) {
				try {
					pinyins = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					pinyins = null;
				}
			}
			// For characters with several readings, only the first one returned is used.
			if (pinyins != null && pinyins.length > 0 && pinyins[0].length() > 0) {
				buffer.append(pinyins[0]);
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
