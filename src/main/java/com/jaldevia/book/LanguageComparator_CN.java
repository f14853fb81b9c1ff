/*
 * Orders strings by their pinyin spelling, ignoring case, with each Han character replaced by its
 * first pinyin reading and other characters kept as they are. Ties fall back to plain String
 * order, so two distinct strings never compare equal.
 */
package com.jaldevia.book;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.Comparator;

/**
 * 中文按拼音排序：汉字换成拼音后比较（忽略大小写），拼音相同时按原文
 */
public class LanguageComparator_CN implements Comparator<String> {
	@Override
	public int compare(String ostr1, String ostr2) {
		int rs = toPinyin(ostr1).compareToIgnoreCase(toPinyin(ostr2));
		return rs != 0 ? rs : ostr1.compareTo(ostr2);
	}

	private static String toPinyin(String str) {
		StringBuilder sb = new StringBuilder();
		for (char c : str.toCharArray()) {
			String[] py = PinyinHelper.toHanyuPinyinStringArray(c);
			if (py == null || py.length == 0) {
				sb.append(c);
			} else {
				sb.append(py[0]);
			}
		}
		return sb.toString();
	}
}
