/*
 * Compares strings alphabetically, ignoring case; for example, "apple" against "Banana" gives a
 * negative result.
 */
package com.jaldevia.book;

import java.util.Comparator;

public class LanguageComparator_EN implements Comparator<String> {
	//排序规则，按照字符串顺序排序（忽略大小写）
	/*
	 * (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(String ostr1, String ostr2) {
		return ostr1.compareToIgnoreCase(ostr2);
	}   
}
