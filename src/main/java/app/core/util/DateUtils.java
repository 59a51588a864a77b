/*
 * Date helpers for display: a same-day check, and relative or absolute formatting of one date.
 */
package app.core.util;

import android.content.Context;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
	/** Whether both dates fall on the same day. */
	public static boolean isToday(Date date, Date now) {
		// Both calendars use the default time zone, so the day boundaries are local ones.
		Calendar a = Calendar.getInstance();
		a.setTime(date);
		Calendar b = Calendar.getInstance();
		b.setTime(now);
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	/** "5 minutes ago". */
	public static String formatRelative(Context context, Date date, TimeZone timeZone) {
		// The span is measured against the current system time and worded in the device's locale.
		return android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime()).toString();
	}

	/** Date and time in the given zone. */
	public static String formatAbsolute(Context context, Date date, TimeZone timeZone) {
		// Medium date with short time in the default locale. The zone is set before formatting, so
		// the shown hour follows timeZone.
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
		format.setTimeZone(timeZone);
		return format.format(date);
	}
}
