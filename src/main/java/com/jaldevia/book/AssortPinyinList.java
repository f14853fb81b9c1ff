/*
 * Sorts book records into lettered buckets. The constructor gives a HashList a key function that
 * calls getFirstChar, so each record added through getHashList() is filed under that method's key.
 * Records flagged recommended get "!". Others get an uppercase initial (from the first pinyin
 * reading if the first character is Chinese) or "#".
 */
package com.jaldevia.book;

import com.jaldevia.book.sort.HashList;
import com.jaldevia.book.sort.KeySort;

import net.sourceforge.pinyin4j.PinyinHelper;

public class AssortPinyinList {
	/*
	 * @comment 分类容器
	 */
	private HashList<String, String> hashList;

	/*
	 * 构造函数，按首字母分类
	 */
	public AssortPinyinList() {
		hashList = new HashList<String, String>(new KeySort<String, String>() {
			@Override
			public String getKey(String value) {
				return getFirstChar(value);
			}
		});
	}

	/**
	 * 按照Key获取首字母（英语、汉字、默认为#），推荐图书为!
	 * @param	str	以|分隔的图书数据，第5段为推荐标记
	 * @return	分类首字母
	 */
	public String getFirstChar(String str) {
		// An empty string throws here, before any field is read.
		char ctmp = str.charAt(0);
		String[] tarr = PinyinHelper.toHanyuPinyinStringArray(ctmp);

		String tmpkey="?";
		String []tbook=str.split("\\|");
		// The record needs at least five |-separated fields, or this indexing throws; only "1" in
		// the fifth field counts as recommended.
		if(tbook[4].equals("1")){//标记为推荐图书
			tmpkey="!";
		}else{
			if (tarr == null) {//不是中文
				if (ctmp >= 'a' && ctmp <= 'z') {//是英文小写开头
					ctmp -= 32;
				}
				if (ctmp >= 'A' && ctmp <= 'Z') {//是英文大写开头
					tmpkey=String.valueOf(ctmp);
				}else{//其他无法识别的
					tmpkey="#";
				}
			}else{//取中文拼音首字母
				// Pinyin readings start with a lowercase letter, so subtracting 32 turns, for
				// example, 'z' into 'Z'.
				tmpkey = String.valueOf((char) (tarr[0].charAt(0) - 32));
			}
			if (tmpkey == null) {
				tmpkey = "?";
			}
		}
		return tmpkey;
	}

	/**
	 * 获取分类容器
	 * @return
	 */
	public HashList<String, String> getHashList(){
		return hashList;
	}

}
