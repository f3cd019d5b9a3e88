/*
 * Converts Chinese text to toneless lower-case pinyin through one shared pinyin4j format. The
 * private constructor sets that format once, and convertAll looks up each character and joins the
 * results with no separator.
 */
package com.rallador.assistant.app.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of Chinese text, by pinyin4j.
 */
public class Trans2PinYin {

	private static final Trans2PinYin INSTANCE = new Trans2PinYin();

	private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

	private Trans2PinYin() {
		mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so 绿 gives lv.
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static Trans2PinYin getInstance() {
		return INSTANCE;
	}

	/** Each Chinese character replaced by its (first) pinyin, e.g. "鸡蛋" gives "jidan"; other characters stay. */
	public String convertAll(String text) {
		StringBuilder result = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// Characters pinyin4j cannot map, such as letters, digits and punctuation, give null
			// and are kept as they are. For a character with several readings, only the first is
			// used.
			result.append(pinyins != null && pinyins.length > 0 ? pinyins[0] : String.valueOf(c));
		}
		return result.toString();
	}
}
