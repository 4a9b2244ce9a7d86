package cip.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates, times and durations as the phone's screens show them.
 */
public final class TimeFormat
{

    private TimeFormat()
    {
    }

    /**
     * The date, e.g. "12/17/26"; withYear4 gives the year in four digits.
     */
    public static String formatDateString(Date date, boolean withYear4)
    {
        return new SimpleDateFormat(withYear4 ? "MM/dd/yyyy" : "MM/dd/yy").format(date);
    }

    /**
     * The time of day: 24-hour ("14:05") or 12-hour ("2:05", with ampm then separator and "PM").
     */
    public static String formatTimeString(Date date, boolean hour24, boolean ampm, String separator)
    {
        if(hour24)
            return new SimpleDateFormat("HH:mm").format(date);
        return new SimpleDateFormat("h:mm").format(date) + (ampm ? separator + new SimpleDateFormat("a").format(date) : "");
    }

    /**
     * A call's duration: "m:ss", or "h:mm:ss" from an hour on (shortenAMPM: as the screens pass it, no
     * effect on a duration).
     */
    public static String formatDurationString3(long ms, boolean shortenAMPM)
    {
        long total = ms / 1000L;
        long h = total / 3600L;
        long m = (total / 60L) % 60L;
        long s = total % 60L;
        StringBuffer text = new StringBuffer();
        if(h > 0L)
            text.append(h).append(':').append(m < 10L ? "0" : "");
        text.append(m).append(':').append(s < 10L ? "0" : "").append(s);
        return text.toString();
    }

    /**
     * When something happened, said from today: the time for today, "Yesterday" for the day
     * before, else the date; withTime adds the time to a date.
     */
    public static String formatRelativeDateString(long time, boolean withTime, boolean ampm)
    {
        Date date = new Date(time);
        String timeOfDay = formatTimeString(date, false, ampm, " ");
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        int days = now.get(Calendar.YEAR) == then.get(Calendar.YEAR) ? now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR) : -1;
        if(days == 0)
            return timeOfDay;
        String day = days == 1 ? "Yesterday" : formatDateString(date, false);
        return withTime ? day + " " + timeOfDay : day;
    }
}
