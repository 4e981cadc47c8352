/*
 * Formats how long ago a date was, and checks the shape of a phone number. Both helpers are
 * stateless and static, and the private constructor means the class is never instantiated.
 */
package com.talvetro.gc;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 游戏中心界面共用的小工具
 */
public final class DGCUtils {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/** 11 位，以 1 开头的手机号码 */
	private static final Pattern CELLPHONE = Pattern.compile("^1\\d{10}$");

	private DGCUtils() {
	}

	/**
	 * 距今多久的描述：一分钟内为"刚刚"，一小时内为"n分钟前"，一天内为"n小时前"，
	 * 一周内为"n天前"，更早（或在将来）为日期"yyyy-MM-dd"。null 返回空串。
	 */
	public static String getHowLongStr(Date date) {
		if (date == null) {
			return "";
		}
		// Elapsed milliseconds. Every branch also needs diff >= 0, so a future date skips them all
		// and falls through to the date format. For example, 90 minutes gives 5,400,000 ms, which
		// is below DAY, and 5,400,000 / HOUR yields "1小时前" (integer division truncates, it does
		// not round).
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff >= 0 && diff < MINUTE) {
			return "刚刚";
		} else if (diff >= 0 && diff < HOUR) {
			return (diff / MINUTE) + "分钟前";
		} else if (diff >= 0 && diff < DAY) {
			return (diff / HOUR) + "小时前";
		} else if (diff >= 0 && diff < 7 * DAY) {
			return (diff / DAY) + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * @return 是否为 11 位、以 1 开头的手机号码
	 */
	public static boolean checkCellphone(String cellphone) {
		return cellphone != null && CELLPHONE.matcher(cellphone).matches();
	}
}
