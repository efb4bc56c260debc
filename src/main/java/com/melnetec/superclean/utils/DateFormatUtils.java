/*
 * Builds a new SimpleDateFormat in the default locale on every call, so no formatter instance is
 * shared between callers.
 */
package com.melnetec.superclean.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting.
 */
public class DateFormatUtils {
    /** A calendar day, for example 2024-05-31. */
    public static final String PATTERN_DATE = "yyyy-MM-dd";

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
