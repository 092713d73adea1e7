package de.pelrelor.notificationbarreminder;

import android.content.Context;

import java.util.Calendar;

/**
 * The alarm that starts ActionService with ACTION_NEW_DAY at the next midnight, so reminders that
 * depend on the day are shown or removed.
 */
public class NewDayAlarm extends Alarm {
    /**
     * Request code of the PendingIntent; reminder ids start at 1, and the action differs anyway.
     */
    private static final int ID = -3;

    public NewDayAlarm(Context con) {
        super(con, ActionService.ACTION_NEW_DAY, ID, naechsteMitternacht());
    }

    private static long naechsteMitternacht() {
        Calendar mitternacht = Calendar.getInstance();
        mitternacht.add(Calendar.DAY_OF_MONTH, 1);
        mitternacht.set(Calendar.HOUR_OF_DAY, 0);
        mitternacht.set(Calendar.MINUTE, 0);
        mitternacht.set(Calendar.SECOND, 0);
        mitternacht.set(Calendar.MILLISECOND, 0);
        return mitternacht.getTimeInMillis();
    }
}
