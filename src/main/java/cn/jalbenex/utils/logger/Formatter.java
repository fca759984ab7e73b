/*
 * Formats nanosecond durations for log lines. Locale.ROOT keeps the grouping separator a comma
 * whatever the default locale is.
 */
package cn.jalbenex.utils.logger;

import java.util.Locale;

public class Formatter {

	/**
	 * The whole nanosecond count with its digits grouped by thousands, e.g. 2750000 gives
	 * "2,750,000".
	 */
	public static String formatNS(long ns) {
		return String.format(Locale.ROOT, "%,d", ns);
	}

}
