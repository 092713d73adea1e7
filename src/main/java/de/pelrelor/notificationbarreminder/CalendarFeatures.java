package de.pelrelor.notificationbarreminder;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Contains Methods which are related to Calendar Features needed in
 * this Application
 */
public class CalendarFeatures
{

    /**
     * @return the time of c, formatted according to the device's time format
     */
    public static String getUhrzeitString(Context con, Calendar c)
    {
        String result;
        // The date format follows the 24-hour setting, not the locale's date order. 24-hour mode
        // gives dd.MM.yy, 12-hour mode gives yyyy-MM-dd.
        if(DateFormat.is24HourFormat(con))
        {
            // 13:37
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            result = sdf.format(c.getTime());
        }
        else
        {
            // 01:37 PM
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            result = sdf.format(c.getTime());
        }
        return result;
    }

    /**
     * @return the date of c, formatted according to the device's time format
     */
    public static String getDatumString(Context con, Calendar c)
    {
        String result;
        if(DateFormat.is24HourFormat(con))
        {
            // 20.09.15
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy", Locale.getDefault());
            result = sdf.format(c.getTime());
        }
        else
        {
            // 2015-09-20
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            result = sdf.format(c.getTime());
        }
        return result;
    }

    /**
     * @return an info String about the alarm; the date is left out when the alarm is today
     */
    public static String getAlarmInfoString(Context con, Erinnerungszeitpunkt alarm)
    {
        Calendar alarmZeit = alarm.getAlarmZeit();
        String result;
        // Einmaliger Alarm um 13:37 Uhr am 06.01.16
        if(!alarm.getRepeatAlarm())
        {
            result = con.getString(R.string.einmaligerAlarm);
        }
        else
        {
            result = con.getString(R.string.wiederholenderAlarm);
        }
        Calendar jetzt = Calendar.getInstance();
        // Day, month and year are compared with now. An alarm today at 13:37 yields the time and
        // "uhr" without a date.
        if(alarmZeit.get(Calendar.DAY_OF_MONTH) == jetzt.get(Calendar.DAY_OF_MONTH)
                && alarmZeit.get(Calendar.MONTH) == jetzt.get(Calendar.MONTH)
                && alarmZeit.get(Calendar.YEAR) == jetzt.get(Calendar.YEAR))
            result = result + " " + con.getString(R.string.um) + " "
                    + getUhrzeitString(con, alarmZeit) + " " + con.getString(R.string.uhr);
        else
            result = result + " " + con.getString(R.string.um) + " "
                    + getUhrzeitString(con, alarmZeit) + " " + con.getString(R.string.uhr)
                    + " " + con.getString(R.string.am) + " " + getDatumString(con, alarmZeit);
        return result;
    }

    /**
     * @return an info String about the Erinnerungszeitpunkt, always including the date
     */
    public static String getErinnerungszeitpunktInfoString(Context con, Erinnerungszeitpunkt erinnerungszeitpunkt)
    {
        Calendar alarmZeit = erinnerungszeitpunkt.getAlarmZeit();
        String result;
        // Einmaliger Alarm um 13:37 am 06.01.16
        if(!erinnerungszeitpunkt.getRepeatAlarm())
        {
            result = con.getString(R.string.einmaligerAlarm);
        }
        else
        {
            result = con.getString(R.string.wiederholenderAlarm);
        }
        // Unlike getAlarmInfoString, the date is always appended and the "uhr" string is left out.
        result = result + " " + con.getString(R.string.um)
                + " " + getUhrzeitString(con, alarmZeit)
                + " " + con.getString(R.string.am)
                + " " + getDatumString(con, alarmZeit);
        return result;
    }

    /**
     * YEAR plus DAY_OF_YEAR identify a calendar day, so the time of day is ignored. Each Calendar
     * is read in its own time zone.
     */
    public static boolean istSelberTag(Calendar c1, Calendar c2)
    {
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
