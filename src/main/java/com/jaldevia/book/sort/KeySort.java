/*
 * Lets a caller derive a grouping key from each value, as AssortPinyinList does for HashList.
 */
package com.jaldevia.book.sort;

/**
 * 让用户自定义<Value>中与<Key>相关的数据。如：
 * Person(name,ZC,age...),key=Person.name.substring(0,1)
 */
public abstract interface KeySort<K, V> {
    public abstract K getKey(V value);
}
