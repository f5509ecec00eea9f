/* Stand-in for the Smaato SDK's VAST time helpers: "HH:MM:SS[.mmm]" and "n%" offsets to milliseconds,
   -1 when absent or unreadable. */
package com.smaato.sdk.video.vast.utils;

import com.smaato.sdk.core.log.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VastTimeUtils {
    private static final Pattern TIME = Pattern.compile("(\\d+):(\\d{1,2}):(\\d{1,2})(?:\\.(\\d{1,3}))?");

    private VastTimeUtils() {
    }

    public static long parseDuration(String time, Logger logger) {
        if (time == null) {
            return -1;
        }
        final Matcher matcher = TIME.matcher(time.trim());
        if (!matcher.matches()) {
            logger.warning("Unreadable VAST time: " + time);
            return -1;
        }
        final long seconds = (Long.parseLong(matcher.group(1)) * 60 + Long.parseLong(matcher.group(2))) * 60
                + Long.parseLong(matcher.group(3));
        final String millis = matcher.group(4) == null ? "0" : (matcher.group(4) + "00").substring(0, 3);
        return seconds * 1000 + Long.parseLong(millis);
    }

    public static long parseOffset(String offset, long duration, Logger logger) {
        if (offset == null || !offset.trim().endsWith("%")) {
            return parseDuration(offset, logger);
        }
        final String percent = offset.trim().substring(0, offset.trim().length() - 1);
        if (duration < 0 || !percent.matches("\\d+(\\.\\d+)?")) {
            logger.warning("Unusable VAST offset: " + offset);
            return -1;
        }
        return Math.round(duration * Double.parseDouble(percent) / 100);
    }
}
