/*
 * Checks AssortPinyinList grouping and the Chinese comparator used the way PinyinAdapter uses
 * them. Keys are sorted with LanguageComparator_CN, and then each group's cards are sorted in
 * place. Cards ending in 1 go to the "!" group, which sorts first; a digit start goes to "#";
 * Latin and Chinese names share initial groups.
 */
package com.jaldevia.book;

import static org.junit.Assert.*;

import com.jaldevia.book.sort.HashList;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PinyinGroupingTest {
	@Test
	public void groupsByInitialWithRecommendedFirstAndSortsInPinyinOrder() {
		AssortPinyinList assort = new AssortPinyinList();
		HashList<String, String> groups = assort.getHashList();
		for (String card : new String[] {"洱海咖啡|美食|102|h|0", "丁香|x|6|h|0", "bar|b|1|h|0", "大理|x|2|h|0",
				"Dali Inn|x|3|h|0", "9号院|x|4|h|0", "东巴|x|5|h|1"}) {
			groups.add(card);
		}
		// as PinyinAdapter sorts them
		LanguageComparator_CN cn = new LanguageComparator_CN();
		groups.sortKeyComparator(cn);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < groups.size(); i++) {
			Collections.sort(groups.getValueListIndex(i), cn);
			// Each group is recorded as its first character plus its size. For example, "D3" means
			// 大理, Dali Inn and 丁香 all grouped under D.
			shown.add(assort.getFirstChar(groups.getValueIndex(i, 0)) + groups.getValueListIndex(i).size());
		}
		assertEquals(List.of("!1", "#1", "B1", "D3", "E1"), shown);
		assertEquals("东巴|x|5|h|1", groups.getValueIndex(0, 0));
		assertEquals("bar|b|1|h|0", groups.getValueIndex(2, 0));
		assertEquals("大理|x|2|h|0", groups.getValueIndex(3, 0));
		assertEquals("Dali Inn|x|3|h|0", groups.getValueIndex(3, 1));
		assertEquals("丁香|x|6|h|0", groups.getValueIndex(3, 2));
	}
}
