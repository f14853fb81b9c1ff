/*
 * Groups values by the key KeySort computes for each one. map holds one list per key, and keyArr
 * records each key once, at its first add, which gives the groups an index order. Sorting reorders
 * only keyArr, so index lookups follow the new key order while each group's list keeps insertion
 * order.
 */
package com.jaldevia.book.sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 按KeySort给出的键分组的列表：组按加入顺序（或sortKeyComparator之后的顺序）排列
 */
public class HashList<K, V> {
	private KeySort<K, V> keySort;
	private List<K> keyArr = new ArrayList<K>();
	private HashMap<K, List<V>> map = new HashMap<K, List<V>>();

	public HashList(KeySort<K, V> keySort) {
		this.keySort = keySort;
	}

	// 加入值，放进其键所在的组
	public void add(V value) {
		K key = keySort.getKey(value);
		List<V> list = map.get(key);
		if (list == null) {
			list = new ArrayList<V>();
			map.put(key, list);
			keyArr.add(key);
		}
		list.add(value);
	}

	// 组数
	public int size() {
		return keyArr.size();
	}

	// 第index组的值列表
	public List<V> getValueListIndex(int index) {
		return map.get(keyArr.get(index));
	}

	// 第key组的第value个值
	public V getValueIndex(int key, int value) {
		return getValueListIndex(key).get(value);
	}

	// 按键排序各组
	public void sortKeyComparator(Comparator<K> comparator) {
		Collections.sort(keyArr, comparator);
	}
}
