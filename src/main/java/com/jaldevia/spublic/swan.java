/*
 * Static helpers for toasts, string extraction, hashing, validation and formatting, used across
 * screens. The only state is the photo counter, which getPhotoID updates under the class lock.
 */
package com.jaldevia.spublic;

import android.content.Context;
import android.widget.Toast;

import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 常用函数
 */
public class swan {
	private static int photoSeq = 0;

	// 提示信息
	public static void Show_Toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	// 取start与其后第一个end之间的文字，没有时返回""
	public static String sgetStr(String src, String start, String end) {
		// Only the first occurrence of start counts, and end is searched for after it:
		// ("resultStatus={9000};", "resultStatus={", "}") gives "9000".
		int s = src.indexOf(start);
		if (s < 0) {
			return "";
		}
		s = s + start.length();
		int e = src.indexOf(end, s);
		if (e < 0) {
			return "";
		}
		return src.substring(s, e);
	}

	// MD5（小写十六进制）
	public static String MD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking keeps each byte in 0-255, giving two hex digits per byte and 32 digits
				// for the 16-byte digest.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	// 文字中的第一个网址，没有时返回""
	public static String GetWeburl(String str) {
		// The match runs over URL characters only, so it stops at a space or at non-ASCII text.
		Matcher m = Pattern.compile("((https?|ftp)://|www\\.)[A-Za-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+").matcher(str);
		if (m.find()) {
			return m.group();
		}
		return "";
	}

	// 图片文件名：时间加序号，同一毫秒内也不重复
	public static synchronized String getPhotoID() {
		// The counter never resets, so two calls in the same millisecond still differ by their
		// suffix.
		photoSeq++;
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + "_" + photoSeq;
	}

	// 文件大小
	public static String FormetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// The steps are powers of 1024, so 1536 gives 1.50KB; below 1024 the plain byte count is
		// shown.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			return df.format((double) size / 1024) + "KB";
		} else if (size < 1073741824) {
			return df.format((double) size / 1048576) + "MB";
		}
		return df.format((double) size / 1073741824) + "GB";
	}

	// 手机号码
	public static boolean isMobileNO(String mobiles) {
		return Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	// 邮箱
	public static boolean isEmail(String email) {
		return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	// 身份证号：15位数字，或17位数字加数字/X
	public static boolean isCardid(String cardid) {
		// Only the length and the digit positions are checked, not the value of the check
		// character.
		return Pattern.matches("^(\\d{15}|\\d{17}[\\dXx])$", cardid);
	}

	// 时间戳（秒）转日期：0 年月日时分秒，其他 年月日
	public static String Sdate(String time, int type) {
		try {
			Date date = new Date(Long.parseLong(time) * 1000);
			return new SimpleDateFormat(type == 0 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").format(date);
		} catch (NumberFormatException e) {
			// Non-numeric input comes back unchanged; numbers are read as seconds in the default
			// time zone.
			return time;
		}
	}
}
