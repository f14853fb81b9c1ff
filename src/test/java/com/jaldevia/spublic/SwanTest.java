/*
 * Tests swan's static helpers. These are the mobile, email and ID card format checks, reading text
 * between two tags, and finding the first web address in a message. Also covered are the MD5 hex
 * digest, byte counts with unit suffixes, a seconds timestamp formatted as a date, and photo names
 * that differ between calls.
 */
package com.jaldevia.spublic;

import static org.junit.Assert.*;

import org.junit.Test;

public class SwanTest {
	@Test
	public void checksMobileEmailAndIdCard() {
		// An 11-digit number starting with 13 passes, while a 12 prefix, 10 digits or 12 digits
		// are each refused.
		assertTrue(swan.isMobileNO("13800000001"));
		assertFalse(swan.isMobileNO("12800000001"));
		assertFalse(swan.isMobileNO("1380000000"));
		assertFalse(swan.isMobileNO("138000000012"));
		assertTrue(swan.isEmail("xiaoyun@dali.example.cn"));
		assertFalse(swan.isEmail("xiaoyun@dali"));
		assertFalse(swan.isEmail("xiao yun@dali.cn"));
		// An 18-character card with a digit or X last passes, and so does a 15-digit card; 16
		// characters or a Y last fail.
		assertTrue(swan.isCardid("532901199001010028"));
		assertTrue(swan.isCardid("53290119900101002X"));
		assertTrue(swan.isCardid("532901900101002"));
		assertFalse(swan.isCardid("5329011990010100"));
		assertFalse(swan.isCardid("53290119900101002Y"));
	}

	@Test
	public void readsTaggedTextAndTheFirstWebAddress() {
		String msg = "<text>0872-2660001</text><size>18</size>";
		assertEquals("0872-2660001", swan.sgetStr(msg, "<text>", "</text>"));
		assertEquals("18", swan.sgetStr(msg, "<size>", "</size>"));
		// An unclosed or absent tag gives the empty string, not null.
		assertEquals("", swan.sgetStr("<text>unclosed", "<text>", "</text>"));
		assertEquals("", swan.sgetStr(msg, "<color>", "</color>"));
		assertEquals("http://www.cardbook.example/vb.php?vid=101", swan.GetWeburl("看看 http://www.cardbook.example/vb.php?vid=101 吧"));
		assertEquals("www.dali.example", swan.GetWeburl("见www.dali.example，欢迎"));
		// web.java tells HTML from an address with ==""
		assertSame("", swan.GetWeburl("<p>欢迎来到大理</p>"));
	}

	@Test
	public void digestsSizesDatesAndPhotoNames() {
		assertEquals("202cb962ac59075b964b07152d234b70", swan.MD5("123"));
		assertEquals("512B", swan.FormetFileSize(512));
		assertEquals("1.50KB", swan.FormetFileSize(1536));
		assertEquals("2.00MB", swan.FormetFileSize(2 * 1048576));
		assertEquals("1.00GB", swan.FormetFileSize(1073741824L));
		assertTrue(swan.Sdate("1404172800", 0).matches("2014-07-0[01] \\d\\d:00:00"));
		assertNotEquals("two pictures saved at once get two names", swan.getPhotoID(), swan.getPhotoID());
	}
}
