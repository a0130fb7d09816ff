/*
 * Converts Chinese text to pinyin through one shared, pre-configured pinyin4j output format. Both
 * public methods walk the string one char at a time through getCharSpelling: getSpelling joins
 * whole readings, and getNameCapitalLetterSpelling keeps the first letter of each.
 */
package com.galberel.zealer.contacts;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音(pinyin4j)：小写、不带声调、ü写作v，多音字取第一个读音；非汉字原样保留。
 * 拼音音节之间不加分隔符，如"张三"为"zhangsan"。
 */
public class ChineseSpelling {

	/**
	 * Created eagerly when the class loads, so every caller shares one instance and one format.
	 */
	private static ChineseSpelling instance = new ChineseSpelling();

	private HanyuPinyinOutputFormat format;

	/**
	 * Private, so getInstance is the only way to reach the converter.
	 */
	private ChineseSpelling() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static ChineseSpelling getInstance() {
		return instance;
	}

	/**
	 * 获取字符串的拼音
	 * @param chs
	 * @return 每个汉字的拼音依次相连，其他字符不变
	 */
	public String getSpelling(String chs) {
		StringBuilder spelling = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			spelling.append(getCharSpelling(chs.charAt(i)));
		}
		return spelling.toString();
	}

	/**
	 * 获取字符串的拼音首字母
	 * @param chs
	 * @return 每个字符拼音的第一个字母
	 */
	public String getNameCapitalLetterSpelling(String chs) {
		StringBuilder letters = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			// One letter per char, for example "张三" gives "zs". A non-Chinese char falls back to
			// itself, so "A1" stays "A1".
			letters.append(getCharSpelling(chs.charAt(i)).charAt(0));
		}
		return letters.toString();
	}

	//单个字符的拼音，非汉字返回字符本身
	private String getCharSpelling(char c) {
		try {
			// Returns every reading of a polyphonic character, and the first one is kept. A format
			// error is logged, and the char itself is used.
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			// 非汉字得到null或空数组
			if (pinyins != null && pinyins.length > 0) {
				return pinyins[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return String.valueOf(c);
	}
}
