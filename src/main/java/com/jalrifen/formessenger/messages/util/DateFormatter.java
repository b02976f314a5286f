/*
 * Builds short display strings for message timestamps and decides how close a timestamp is to the
 * current time. Each isSame...AsNow check formats both the timestamp and the current time with one
 * pattern and compares the text, so it follows the default time zone and locale. formatSmsTime
 * runs these checks from the finest to the coarsest to choose a pattern. Only its recent same-day
 * case goes through adjustFor24Hour, so that case follows the device's 12/24-hour setting.
 */
package com.jalrifen.formessenger.messages.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;

import kotlin.jvm.internal.Intrinsics;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint({"SimpleDateFormat"})
public final class DateFormatter {

    public static final DateFormatter.Companion companion = new DateFormatter.Companion((byte) 0);

    public static final class Companion {
        /**
         * Only a lowercase "hh" is converted, so "h:mm a" becomes "h:mm" and stays a 12-hour
         * field. A new format object is built and returned; the input object is not changed.
         */
        public static SimpleDateFormat adjustFor24Hour(Context context, SimpleDateFormat input) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(input, "input");
            // On a 24-hour device the " a" marker is stripped and the hour is the 24-hour one, so
            // "hh:mm a" becomes "HH:mm".
            // Otherwise input is returned unchanged.
            if (DateFormat.is24HourFormat(context)) {
                String pattern = input.toPattern();
                Intrinsics.checkExpressionValueIsNotNull(pattern, "input.toPattern()");
                CharSequence sequence = pattern.trim();
                // drop the AM/PM marker from the pattern
                input = new SimpleDateFormat(new kotlin.text.Regex(" a").replace(sequence, "").replace("hh", "HH"));
            }
            return input;
        }

        public static boolean isSameMonthAsNow(long date) {
            // The month name and the year must both match, so the same month of an earlier year
            // does not count as this month.
            SimpleDateFormat format = new SimpleDateFormat("MMM yyyy");
            return Intrinsics.areEqual(format.format(date), format.format(System.currentTimeMillis()));
        }

        public static boolean isSameDayAsNow(long date) {
            // D is the day of the year, so together with the year the text matches only on the
            // same calendar day.
            SimpleDateFormat format = new SimpleDateFormat("D, y");
            return Intrinsics.areEqual(format.format(date), format.format(System.currentTimeMillis()));
        }

        public static boolean isSameWeekAsNow(long date) {
            // w is the week number within the year, paired with the year in the same way as the
            // other checks.
            SimpleDateFormat format = new SimpleDateFormat("w, y");
            return Intrinsics.areEqual(format.format(date), format.format(System.currentTimeMillis()));
        }

        public static String formatSmsTime(Context context, long date) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Calendar smsTime = Calendar.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(smsTime, "smsTime");
            smsTime.setTimeInMillis(date);
            Calendar now = Calendar.getInstance();
            String result;
            if (isSameDayAsNow(date)) {
                // Only whole hours are compared. Sent at 09:50 with now 21:10 gives 21 - 9 = 12,
                // so the result is "Today ". Sent at 10:05 with now 21:59 gives 11, so the time is
                // shown.
                if (now.get(Calendar.HOUR_OF_DAY) - smsTime.get(Calendar.HOUR_OF_DAY) < 12) {
                    SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
                    result = adjustFor24Hour(context, timeFormat).format(date);
                } else {
                    result = "Today ";
                }

                Intrinsics.checkExpressionValueIsNotNull(result, "if (now.get(Calendar.HOU\u2026Today \"\n                }");
            } else if (isSameWeekAsNow(date)) {
                result = DateFormat.format("EEE dd 'at' hh:mm a", smsTime).toString();
            } else if (isSameMonthAsNow(date)) {
                result = DateFormat.format("MMM dd 'at' hh:mm a", smsTime).toString();
            } else {
                result = DateFormat.format("MMM dd,yyyy 'at' hh:mm a", smsTime).toString();
            }

            return result;
        }

        public static String formatMonthDayTime(long date) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd 'at' hh:mm a");
            String formatted = dateFormat.format(date);
            Intrinsics.checkExpressionValueIsNotNull(formatted, "dateFormat1.format(date)");
            return formatted;
        }

        private Companion() {

        }

        public Companion(byte marker) {
            this();
        }
    }
}
