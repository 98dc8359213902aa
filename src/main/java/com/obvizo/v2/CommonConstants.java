/*
 * Holds two shared date patterns. Each DateFormatter keeps only its pattern and builds a new
 * US-locale SimpleDateFormat on every getDateFormat call, so no two callers share one format's
 * parsing state.
 */
package com.obvizo.v2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class CommonConstants
{
    public static final DateFormatter DATE_OUTPUT_FORMATTER_yyyyMMdd_HHmm = new DateFormatter("yyyy/MM/dd HH:mm");
    public static final DateFormatter DATE_OUTPUT_FORMATTER_ddMMyy_HHmm = new DateFormatter("dd/MM/yy HH:mm");

    private CommonConstants()
    {
    }

    public static final class DateFormatter
    {
        private final String mPattern;

        private DateFormatter(String pattern)
        {
            mPattern = pattern;
        }

        /** A new format on each call, since a SimpleDateFormat is not thread-safe. */
        public DateFormat getDateFormat()
        {
            return new SimpleDateFormat(mPattern, Locale.US);
        }
    }
}
