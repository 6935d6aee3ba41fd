/*
 * Checks StringUtil and LRSGUtil text helpers with fixed inputs and expected strings. Each case is
 * a worked example of a rule the screens depend on, so a change to any helper shows up as a
 * mismatch. The date checks depend on the default time zone. That test sets GMT+8 and restores the
 * previous zone in finally, so later tests are not affected.
 */
package com.valmetor.game.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.SpannableStringBuilder;

import com.valmetor.game.uc.LRSGUtil;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The text rules the screens rest on: countdowns, dates, chapter numbers, and the measured length
 * (a Hanzi counts 2) that cuts names, breaks mail lines and limits the nickname input.
 * Robolectric for the Editable of the nickname input.
 */
@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

	@Test
	public void countdownsAndDates() {
		// 3725 s is 1 h 2 min 5 s. Hours are not folded into days, so 259200 s, three days, prints
		// as 72:00:00.
		assertEquals("01:02:05", StringUtil.convertTime(3725));
		assertEquals("72:00:00", StringUtil.convertTime(259200L));
		// convertTime2 splits days out: 90061 = 86400 + 3661 gives 1天01:01:01, and under a day it
		// still prints 0天.
		assertEquals("1天01:01:01", StringUtil.convertTime2(90061L));
		assertEquals("0天00:00:59", StringUtil.convertTime2(59));
		assertEquals("05:00:00", StringUtil.convertCountDownTime(18000));
		// convertCountDownTime2 prints minutes and seconds only: 899 = 14 × 60 + 59.
		assertEquals("14:59", StringUtil.convertCountDownTime2(899));
		assertEquals("00:00", StringUtil.convertCountDownTime2(0));

		TimeZone zone = TimeZone.getDefault();
		// The expected strings hold only in GMT+8, so the zone is swapped for this block alone.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
		try {
			assertEquals("03月07日 09:05", StringUtil.getFormatTime(1362618300));
			// parseTime takes milliseconds while getFormatTime takes seconds. The long multiplier
			// keeps 1362618300 × 1000 from overflowing int.
			assertEquals("2013.03.07 09:05", StringUtil.parseTime(1362618300 * 1000L));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void chapterNumbersInChinese() {
		assertEquals("第一章", "第" + StringUtil.getChineseNumFromInt(1) + "章");
		// Tens follow the spoken form: 10 is 十 with no leading 一, 12 is 十二, 20 is 二十 and 35 is
		// 三十五.
		assertEquals("十", StringUtil.getChineseNumFromInt(10));
		assertEquals("十二", StringUtil.getChineseNumFromInt(12));
		assertEquals("二十", StringUtil.getChineseNumFromInt(20));
		assertEquals("三十五", StringUtil.getChineseNumFromInt(35));
	}

	@Test
	public void namesAreMeasuredAndCutWithHanziCountingTwo() {
		// 张三丰ab measures 3 × 2 + 2 = 8, and a诸葛孔明 measures 1 + 4 × 2 = 9.
		assertEquals(8, StringUtil.getStringLength("张三丰ab"));
		assertEquals(9, StringUtil.getStringLength("a诸葛孔明"));
		// A name over 8 is cut to 6 units; a Hanzi that would straddle the cut is left out.
		assertEquals("诸葛孔", StringUtil.getStringFromHanziString("诸葛孔明先生", 0, 6));
		// a诸葛 measures 1 + 2 + 2 = 5. 孔 would end at 7, past 6, so it is left out.
		assertEquals("a诸葛", StringUtil.getStringFromHanziString("a诸葛孔明", 0, 6));
		assertEquals("abcdefgh", StringUtil.getStringFromHanziString("abcdefghij", 0, 8));
		// With limit 3, the longer name keeps 2 chars and gets ...; 关羽, only 2 chars, comes back
		// whole.
		assertEquals("诸葛...", LRSGUtil.getLimitLengthString("诸葛孔明先生", 3));
		assertEquals("关羽", LRSGUtil.getLimitLengthString("关羽", 3));

		// A mail line breaks at measured place 30: 15 Hanzi, or 30 Latin letters.
		String mail = "你的好友请求已经被对方接受了现在可以一起玩";
		int index = StringUtil.getIndexFromChineseIndex(30, mail);
		assertEquals(15, index);
		assertEquals(30, StringUtil.getIndexFromChineseIndex(30, "x".repeat(40)));
		// The 15-char prefix measures exactly 30, so the returned index is the cut point counted
		// in chars.
		assertEquals(30, StringUtil.getStringLength(mail.substring(0, index)));
	}

	@Test
	public void nicknameInputRules() {
		// Only Hanzi, Latin letters and digits pass: a space, an underscore or a full-width ！
		// makes the check fail.
		assertTrue(StringUtil.isChineseLetterAndNum("赵云Zy123"));
		assertFalse(StringUtil.isChineseLetterAndNum("赵 云"));
		assertFalse(StringUtil.isChineseLetterAndNum("a_b"));
		assertFalse(StringUtil.isChineseLetterAndNum("赵云！"));

		// 16 units: eight Hanzi fit, a ninth is cut at char 8; with no difference 16 chars fit.
		assertTrue(StringUtil.isEditableTextExceedsMax(new SpannableStringBuilder("一二三四五六七八"), 16, false) <= 0);
		// The result is the char index to cut at: nine Hanzi measure 18, over 16, so the cut is at
		// char 8.
		assertEquals(8, StringUtil.isEditableTextExceedsMax(new SpannableStringBuilder("一二三四五六七八九"), 16, false));
		// 9 letters + 3 Hanzi = 15 fits, and a fourth Hanzi would make 17, so the cut is at char
		// 12.
		assertEquals(12, StringUtil.isEditableTextExceedsMax(new SpannableStringBuilder("abcdefghi一二三四"), 16, false));
		assertTrue(StringUtil.isEditableTextExceedsMax(new SpannableStringBuilder("一二三四五六七八九"), 16, true) <= 0);
	}
}
