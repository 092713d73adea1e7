package de.pelrelor.notificationbarreminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Wraps one AlarmManager alarm that starts ActionService with a given action and reminder id.
 */
public class Alarm {
    private PendingIntent pendingIntent;
    private AlarmManager alarmManager;
    private long alarmZeit;

    /**
     * liefert ein objekt zur weiteren Steuerung des Alarms
     * @param con Context
     * @param serviceAction die im ActionService ankommende und gewünschte Action, also z.B. ActionService.ACTION_REPEATING_ALARM
     * @param id request code, welches für die pendingIntent benötigt wird
     * @param alarmZeit zum Auslösezeitpunkt gehörender long-Wert
     */
    public Alarm(Context con, String serviceAction, int id, long alarmZeit) {
        Intent intent = new Intent(con, ActionService.class);
        intent.setAction(serviceAction);
        intent.putExtra(ActionService.EXTRA_ID, id);
        // PendingIntents match on action, component and request code, but not on extras. So two
        // Alarm objects with the same action and id share one PendingIntent, and abbrechen on a
        // new object cancels an alarm set earlier.
        pendingIntent = PendingIntent.getService(con, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager = (AlarmManager) con.getSystemService(Context.ALARM_SERVICE);

        this.alarmZeit = alarmZeit;
    }

    public void setzen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, set() may be delayed by batching, so setExact keeps the exact time.
            // RTC_WAKEUP reads alarmZeit as wall-clock ms since the epoch and wakes the device.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmZeit, pendingIntent);

        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmZeit, pendingIntent);
        }
    }

    public void abbrechen() {
        alarmManager.cancel(pendingIntent);
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    /**
     * Replacing it changes what both setzen and abbrechen act on.
     */
    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public long getAlarmZeit() {
        return alarmZeit;
    }

    public AlarmManager getAlarmManager() {
        return alarmManager;
    }

    public void setAlarmZeit(long alarmZeit) {
        this.alarmZeit = alarmZeit;
    }
}
