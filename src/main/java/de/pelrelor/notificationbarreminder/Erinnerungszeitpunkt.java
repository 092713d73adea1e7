/*
 * Holds the timing of one reminder: an alarm time, whether it repeats, a step made of a Calendar
 * field and an amount, the moment it was last hidden and the last fired time. alarmSetzen and
 * alarmAbbrechen turn this into an Alarm with a start or repeating action keyed by the reminder
 * id. Before scheduling, alarmSetzen rolls an elapsed, already-fired repeating time forward past
 * now. sollGezeigtWerden compares now with these times, and hideActionPerformed records a hide and
 * may push the alarm on. The getters hand out the live Calendar objects, so changes through them
 * alter this object.
 */
package de.pelrelor.notificationbarreminder;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;
import java.util.Calendar;

/**
 * bildet den Erinnerungszeitpunkt einer Erinnerung ab
 */
public class Erinnerungszeitpunkt implements Serializable {
    private final String LOG_TAG = Erinnerungszeitpunkt.class.getSimpleName();

    private Calendar alarmZeit = Calendar.getInstance();
    private boolean repeatAlarm;
    private int wiederholungsIntervallWert;
    /**
     * Used as a Calendar field index in get/set, while wiederholungsIntervallWert is the amount
     * added per step.
     */
    private int wiederholungsIntervallZeitraum;
    private Calendar hideAtThatDay;
    private Calendar lastAlarmTime;
    private boolean erstAmEtAnzeigen;
    private boolean schonErinnert;

    public Erinnerungszeitpunkt(long alarmZeit, boolean repeatAlarm, int wiederholungsIntervallWert,
                                int wiederholungsIntervallZeitraum, long hideAtThatDay,
                                long lastAlarmTime, boolean erstAmEtAnzeigen, boolean schonErinnert) {
        this.alarmZeit.setTimeInMillis(alarmZeit);

        this.repeatAlarm = repeatAlarm;
        this.wiederholungsIntervallWert = wiederholungsIntervallWert;
        this.wiederholungsIntervallZeitraum = wiederholungsIntervallZeitraum;
        this.hideAtThatDay = Calendar.getInstance();
        this.hideAtThatDay.setTimeInMillis(hideAtThatDay);
        this.lastAlarmTime = Calendar.getInstance();
        this.lastAlarmTime.setTimeInMillis(lastAlarmTime);
        this.erstAmEtAnzeigen = erstAmEtAnzeigen;
        this.schonErinnert = schonErinnert;
    }

    public void alarmSetzen(Context con, int id) {
        Alarm alarm;

        // A one-shot alarm is scheduled only while it has not fired; afterwards this does nothing.
        if (!repeatAlarm) {
            if (!schonErinnert) {
                alarm = new Alarm(con, ActionService.ACTION_START_ALARM, id, alarmZeit.getTimeInMillis());
                alarm.setzen();
            }
        } else {
            Calendar jetzt = Calendar.getInstance();
            if (jetzt.after(alarmZeit)) {
                // Only an elapsed alarm that already fired is advanced. Example: a daily step (day
                // field, 1) at 08:00 three days ago, with now at 10:00, steps forward until
                // tomorrow 08:00. Lenient Calendar rolls overflow, so day 31 plus 1 becomes the
                // 1st of the next month.
                if (schonErinnert) {
                    // wenn schonErinnert == true
                    // dann Last Alarm Time = alarmZeit setzen
                    lastAlarmTime.setTimeInMillis(alarmZeit.getTimeInMillis());

                    do {
                        alarmZeit.set(wiederholungsIntervallZeitraum, alarmZeit.get(wiederholungsIntervallZeitraum) + wiederholungsIntervallWert);
                    } while (jetzt.after(alarmZeit));
                    schonErinnert = false;
                }
            }
            // A repeating alarm is always scheduled, whether or not it was moved.
            alarm = new Alarm(con, ActionService.ACTION_REPEATING_ALARM, id, alarmZeit.getTimeInMillis());
            alarm.setzen();
        }
    }

    public void alarmAbbrechen(Context con, int id) {
        Alarm alarm;
        Log.d(LOG_TAG, "Methode alarmAbbrechen aufgerufen");
        // Builds the same action and time as alarmSetzen, so the cancel matches what was set; an
        // already-fired one-shot has nothing to cancel.
        if (!repeatAlarm) {
            if (!schonErinnert) {
                alarm = new Alarm(con, ActionService.ACTION_START_ALARM, id, alarmZeit.getTimeInMillis());
                alarm.abbrechen();
            }
        } else {
            alarm = new Alarm(con, ActionService.ACTION_REPEATING_ALARM, id, alarmZeit.getTimeInMillis());
            alarm.abbrechen();
        }
    }

    public boolean sollGezeigtWerden() {
        boolean sollGezeigtWerden = true;
        if (!repeatAlarm) {
            // A one-shot with erstAmEtAnzeigen shows from the alarm's day onward; without it, it
            // always shows.
            if (erstAmEtAnzeigen) {
                Calendar heute = Calendar.getInstance();
                sollGezeigtWerden = CalendarFeatures.istSelberTag(heute, alarmZeit) || heute.after(alarmZeit);
            }
        } else {
            Calendar jetzt = Calendar.getInstance();
            if (!erstAmEtAnzeigen) {
                // Hidden only when the hide happened today and no alarm fired since then.
                if (hideAtThatDay.before(lastAlarmTime) || !CalendarFeatures.istSelberTag(jetzt, hideAtThatDay)) {
                    sollGezeigtWerden = true;
                } else {
                    sollGezeigtWerden = false;
                }
            } else {
                // A firing after the hide shows it again; otherwise it stays hidden on the hide
                // day, and else shows from the alarm's day on.
                if (hideAtThatDay.before(lastAlarmTime)) {
                    sollGezeigtWerden = true;
                } else if (CalendarFeatures.istSelberTag(jetzt, hideAtThatDay)) {
                    sollGezeigtWerden = false;
                } else if (CalendarFeatures.istSelberTag(jetzt, alarmZeit) || jetzt.after(alarmZeit)) {
                    sollGezeigtWerden = true;
                } else {
                    sollGezeigtWerden = false;
                }
            }
        }
        return sollGezeigtWerden;
    }

    public void hideActionPerformed(Context con, int id) {
        System.out.println("-------HIDE ACTION PERFORMED-------");
        Calendar jetzt = Calendar.getInstance();
        // The full timestamp is stored; other code compares it by day only.
        hideAtThatDay.setTimeInMillis(jetzt.getTimeInMillis());

        // Alarm neu stellen
        if (jetzt.before(alarmZeit) && CalendarFeatures.istSelberTag(jetzt, alarmZeit)) {
            alarmZeit.set(wiederholungsIntervallZeitraum, alarmZeit.get(wiederholungsIntervallZeitraum) + wiederholungsIntervallWert);
            schonErinnert = false;
            // Code kopiert aus Methode alarmSetzen
            Alarm alarm = new Alarm(con, ActionService.ACTION_REPEATING_ALARM, id, alarmZeit.getTimeInMillis());
            alarm.setzen();
        }
    }

    public String getLogString() {
        String s;
        if (!repeatAlarm) {
            Log.d(LOG_TAG, "einmaligerAlarm");
            s = "alarmZeit: " + alarmZeit.getTimeInMillis() + " repeatAlarm: false " +
                    " erstAmEtAnzeigen: " + erstAmEtAnzeigen + " schonErinnert: " + schonErinnert;
        } else {
            Log.d(LOG_TAG, "wiederholenderAlarm");
            s = "alarmZeit: " + alarmZeit.getTimeInMillis() + " repeatAlarm: true " +
                    " wiederholungsIntervallWert: " + wiederholungsIntervallWert +
                    "wiederholungsIntervallZeitraum : " + wiederholungsIntervallZeitraum +
                    " hideAtThatDay: " + hideAtThatDay.getTimeInMillis() +
                    " erstAmEtAnzeigen: " + erstAmEtAnzeigen + " schonErinnert: " + schonErinnert;
        }
        return s;
    }

    // Getter und Setter

    public Calendar getAlarmZeit() {
        return alarmZeit;
    }

    public boolean getRepeatAlarm() {
        return repeatAlarm;
    }

    public void setAlarmZeit(long alarmZeit) {
        this.alarmZeit.setTimeInMillis(alarmZeit);
    }

    public void setHideAtThatDay(long hideAtThatDay) {
        this.hideAtThatDay.setTimeInMillis(hideAtThatDay);
    }

    public void setLastAlarmTime(long lastAlarmTime) {
        this.lastAlarmTime.setTimeInMillis(lastAlarmTime);
    }

    public int getWiederholungsIntervallZeitraum() {
        return wiederholungsIntervallZeitraum;
    }

    public int getWiederholungsIntervallWert() {
        return wiederholungsIntervallWert;
    }

    public Calendar getHideAtThatDay() {
        return hideAtThatDay;
    }

    public long getHideAtThatDayLong() {
        // Epoch milliseconds, or 0 when the Calendar is null.
        return hideAtThatDay == null ? 0 : hideAtThatDay.getTimeInMillis();
    }

    public Calendar getLastAlarmTime() {
        return lastAlarmTime;
    }

    public long getLastAlarmTimeLong() {
        return lastAlarmTime == null ? 0 : lastAlarmTime.getTimeInMillis();
    }

    public boolean getErstAmEtAnzeigen() {
        return erstAmEtAnzeigen;
    }

    public void setErstAmEtAnzeigen(boolean erstAmEtAnzeigen) {
        this.erstAmEtAnzeigen = erstAmEtAnzeigen;
    }

    public boolean getSchonErinnert() {
        return schonErinnert;
    }

    public void setSchonErinnert(boolean schonErinnert) {
        this.schonErinnert = schonErinnert;
    }
}
