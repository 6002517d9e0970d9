/*
 * Parses and formats millisecond values for display: safe parsing, date text, minute and second
 * labels rounded to the nearest tenth of a second, and a table that maps a time onto a shorter
 * stepped value. Every formatter uses the default locale.
 */
package com.lorvevex.videoeditor.videomaker.helper;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeUtils {

    /**
     * Returns 0 both for null and for text Long.parseLong rejects, so a real zero cannot be told
     * apart from bad input; parse failures are logged.
     */
    public static long parseLongSafe(String s) {
        long ret = 0;
        if (s == null) return 0;
        try {
            ret = Long.parseLong(s);
        } catch (Exception e) {
            Log.e("ttt", "Exception: ", e);
        }
        return ret;
    }

    public static String formatDateTime(long timeMs) {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(timeMs);
        // hh is the hour on a 12-hour clock, and the pattern has no AM/PM marker.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm", Locale.getDefault());
        return dateFormat.format(mCalendar.getTime());
    }

    public static String formatMinutesSeconds(long timeMs) {
        // Rounds to the nearest 100 ms before splitting, e.g. 59950 becomes 60000 and prints 01:00
        // rather than 00:59.
        long rounded = Math.round(timeMs / 100.0f) * 100L;

        return String.format(
                Locale.getDefault(),
                "%02d:%02d",
                (rounded / 1000) / 60,
                (rounded / 1000) % 60
        );
    }

    public static String formatMinutesSecondsTenths(long timeMs) {
        // Example: 65432 gives 654.32, rounded to 654, so 65400, printed as 01:05.4.
        long rounded = Math.round(timeMs / 100.0f) * 100L;

        return String.format(
                Locale.getDefault(),
                "%02d:%02d.%1d",
                (rounded / 1000) / 60,
                (rounded / 1000) % 60,
                (rounded % 1000) / 100
        );
    }

    public static String formatSecondsDecimal(long timeMs) {
        // Example: 1250 becomes 1300 and prints 1.3s; the default locale decides the decimal
        // separator.
        long rounded = Math.round(timeMs / 100.0f) * 100L;

        return String.format(
                Locale.getDefault(),
                "%.1fs",
                (rounded / 1000f)
        );
    }

    public static long asMillis(long millis) {
        return millis;
    }

    public static String formatDuration(long durationMs) {
        // Under one minute after rounding prints whole seconds, e.g. 45000 gives "45 s"; 59950
        // rounds to 60000 and takes the minutes branch as 01:00.
        long rounded = Math.round(durationMs / 100.0f) * 100L;
        long totalSeconds = rounded / 1000;

        if (totalSeconds / 60 == 0) {
            return String.format(Locale.getDefault(), "%d s", totalSeconds);
        } else {
            return formatMinutesSeconds(rounded);
        }
    }

    public static long snapToStep(long timeMs) {
        // Inputs up to 1400 map to 300, then each 200 ms step up to 4800 adds 100, e.g. 2500 falls
        // in (2400, 2600] and gives 900; (4800, 5000) gives 2100 and 5000 or more gives 2200.
        long out = asMillis(2200); // fallback mặc định 2.2s

        if (timeMs <= 1200) {
            out = asMillis(300); // snap về 0.3s nếu nhỏ hơn bước
        } else if (timeMs > 1200 && timeMs <= 1400) {
            out = asMillis(300);
        } else if (timeMs > 1400 && timeMs <= 1600) {
            out = asMillis(400);
        } else if (timeMs > 1600 && timeMs <= 1800) {
            out = asMillis(500);
        } else if (timeMs > 1800 && timeMs <= 2000) {
            out = asMillis(600);
        } else if (timeMs > 2000 && timeMs <= 2200) {
            out = asMillis(700);
        } else if (timeMs > 2200 && timeMs <= 2400) {
            out = asMillis(800);
        } else if (timeMs > 2400 && timeMs <= 2600) {
            out = asMillis(900);
        } else if (timeMs > 2600 && timeMs <= 2800) {
            out = asMillis(1000);
        } else if (timeMs > 2800 && timeMs <= 3000) {
            out = asMillis(1100);
        } else if (timeMs > 3000 && timeMs <= 3200) {
            out = asMillis(1200);
        } else if (timeMs > 3200 && timeMs <= 3400) {
            out = asMillis(1300);
        } else if (timeMs > 3400 && timeMs <= 3600) {
            out = asMillis(1400);
        } else if (timeMs > 3600 && timeMs <= 3800) {
            out = asMillis(1500);
        } else if (timeMs > 3800 && timeMs <= 4000) {
            out = asMillis(1600);
        } else if (timeMs > 4000 && timeMs <= 4200) {
            out = asMillis(1700);
        } else if (timeMs > 4200 && timeMs <= 4400) {
            out = asMillis(1800);
        } else if (timeMs > 3800 && timeMs <= 4600) {
            out = asMillis(1900);
        } else if (timeMs > 3800 && timeMs <= 4800) {
            out = asMillis(2000);
        } else if (timeMs > 3800 && timeMs < 5000) {
            out = asMillis(2100);
        } else if (timeMs <= 3800 || timeMs >= 5000) {
            out = asMillis(2200); // mặc định
        }

        return out;
    }



}
