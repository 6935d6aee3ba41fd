/*
 * Formats second and millisecond counts as clock and date texts, and writes 0 to 99 in Chinese
 * numerals. It also measures and cuts text by display width. The width helpers share charLength,
 * and fittingChars serves both getIndexFromChineseIndex and isEditableTextExceedsMax. Each date
 * helper builds a new SimpleDateFormat per call, in the default time zone and locale.
 */
package com.valmetor.game.util;

import android.text.Editable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Time texts and length rules for Chinese text. In the measured length a character above 0xFF
 * (a Hanzi or a full-width sign) counts 2 and any other counts 1, so 8 is four Hanzi.
 */
public class StringUtil {
	private static final String[] CHINESE_DIGITS = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" };
	private static final Pattern CHINESE_LETTER_AND_NUM = Pattern.compile("^[\\u4e00-\\u9fa5a-zA-Z0-9]+$");
	private static final Pattern DATE_MILLIS = Pattern.compile("(-?\\d+)");

	/**
	 * Seconds as HH:MM:SS, hours not wrapped at 24: 3725 gives "01:02:05", 90000 "25:00:00".
	 */
	public static String convertTime(long leftTime) {
		long hour = leftTime / 3600;
		long minute = leftTime % 3600 / 60;
		long second = leftTime % 60;
		return twoDigits(hour) + ":" + twoDigits(minute) + ":" + twoDigits(second);
	}

	/**
	 * Seconds as D天HH:MM:SS: 90061 gives "1天01:01:01".
	 */
	public static String convertTime2(long leftTime) {
		// A day is 86400 seconds, and days are not padded: 864000 gives "10天00:00:00".
		long day = leftTime / (24 * 3600);
		long hour = leftTime % (24 * 3600) / 3600;
		long minute = leftTime % 3600 / 60;
		long second = leftTime % 60;
		return day + "天" + twoDigits(hour) + ":" + twoDigits(minute) + ":" + twoDigits(second);
	}

	/**
	 * Seconds as HH:MM:SS, like convertTime.
	 */
	public static String convertCountDownTime(int leftTime) {
		return convertTime(leftTime);
	}

	/**
	 * Seconds as MM:SS, minutes not wrapped: 125 gives "02:05".
	 */
	public static String convertCountDownTime2(int leftTime) {
		return twoDigits(leftTime / 60) + ":" + twoDigits(leftTime % 60);
	}

	/**
	 * Seconds since 1970 as a local date and time, e.g. "03月07日 09:05".
	 */
	public static String getFormatTime(int time) {
		// time * 1000L widens to long before multiplying, so second counts above about 2.1 million
		// do not overflow int.
		return new SimpleDateFormat("MM月dd日 HH:mm").format(new Date(time * 1000L));
	}

	/**
	 * Milliseconds since 1970 as a local date and time, e.g. "2013.03.07 09:05".
	 */
	public static String parseTime(long time) {
		return new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date(time));
	}

	/**
	 * A date given as milliseconds in text, such as "/Date(1362618300000)/", as "yyyy-MM-dd
	 * HH:mm:ss"; text without a number is returned as it is.
	 */
	public static String getDateTimeString(String date) {
		// find, not matches: the first run of digits, with an optional minus, is taken wherever it
		// sits in the text. A run too long for a long makes parseLong throw NumberFormatException.
		Matcher matcher = DATE_MILLIS.matcher(date);
		if (!matcher.find()) {
			return date;
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(matcher.group(1))));
	}

	/**
	 * 0 to 99 in Chinese numerals: 3 gives "三", 10 "十", 12 "十二", 20 "二十", 35 "三十五".
	 */
	public static String getChineseNumFromInt(int num) {
		// Values outside 0 to 99 come back as Arabic digits: -1 gives "-1" and 100 gives "100".
		if (num < 0 || num > 99) {
			return String.valueOf(num);
		}
		if (num < 10) {
			return CHINESE_DIGITS[num];
		}
		int tens = num / 10;
		int ones = num % 10;
		// Example: 10 gives tens 1 and ones 0, so neither a digit before 十 nor after it, leaving
		// "十". 21 gives "二" + "十" + "一".
		return (tens > 1 ? CHINESE_DIGITS[tens] : "") + "十" + (ones > 0 ? CHINESE_DIGITS[ones] : "");
	}

	public static int getStringLength(String s) {
		int length = 0;
		for (int i = 0; i < s.length(); i++) {
			// Example: "ab赵" measures 1 + 1 + 2 = 4.
			length += charLength(s.charAt(i));
		}
		return length;
	}

	/**
	 * The characters whose measured place lies within start to start+len; a Hanzi that would
	 * straddle the end is left out.
	 */
	public static String getStringFromHanziString(String s, int start, int len) {
		StringBuilder sb = new StringBuilder();
		int pos = 0;
		for (int i = 0; i < s.length(); i++) {
			int l = charLength(s.charAt(i));
			// Example: "赵a钱" with start 1 and len 2. 赵 occupies 0 to 2 and begins before start, so
			// it is dropped. a at 2 to 3 is kept. 钱 at 3 to 5 passes 3 and is dropped, giving "a".
			if (pos >= start && pos + l <= start + len) {
				sb.append(s.charAt(i));
			}
			pos += l;
		}
		return sb.toString();
	}

	/**
	 * The char index where the measured length first passes the given one, i.e. the number of
	 * characters that fit in it.
	 */
	public static int getIndexFromChineseIndex(int index, String s) {
		return fittingChars(s, index, false);
	}

	/**
	 * Only Hanzi, Latin letters and digits, at least one.
	 */
	public static boolean isChineseLetterAndNum(String s) {
		return CHINESE_LETTER_AND_NUM.matcher(s).matches();
	}

	/**
	 * When the text is longer than max, returns the char index to cut at; otherwise -1. With
	 * noDiff every character counts 1, else a Hanzi counts 2.
	 */
	public static int isEditableTextExceedsMax(Editable content, int max, boolean noDiff) {
		String s = content.toString();
		int end = fittingChars(s, max, noDiff);
		// fittingChars returns s.length() only when the whole text fits. Example: "赵钱孙" with max 4
		// counts 2, 4, then 6, stops at index 2 and returns 2.
		return end < s.length() ? end : -1;
	}

	/**
	 * Returns the index of the first char whose width pushes the total past max, or s.length()
	 * when none does. Example: "赵钱a" with max 3 reaches 2, then 4 at index 1, so it returns 1.
	 */
	private static int fittingChars(String s, int max, boolean noDiff) {
		int pos = 0;
		for (int i = 0; i < s.length(); i++) {
			pos += noDiff ? 1 : charLength(s.charAt(i));
			if (pos > max) {
				return i;
			}
		}
		return s.length();
	}

	private static int charLength(char c) {
		// Counts UTF-16 chars, so a character outside the Basic Multilingual Plane is two
		// surrogate chars and measures 4.
		return c > 0xFF ? 2 : 1;
	}

	private static String twoDigits(long value) {
		// Only values below 10 get a leading 0; 100 or more keeps all its digits.
		return value < 10 ? "0" + value : "" + value;
	}
}
