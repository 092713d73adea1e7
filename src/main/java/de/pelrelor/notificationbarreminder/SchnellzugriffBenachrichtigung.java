/*
 * Builds a minimum-priority notification with the fixed add-reminder title and text plus the
 * default icon and color; tapping it opens HinzufuegenActivity, and zeige displays it through the
 * superclass.
 */
package de.pelrelor.notificationbarreminder;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class SchnellzugriffBenachrichtigung extends BenachrichtigungNeu {

    public SchnellzugriffBenachrichtigung(Context con) {
        super(con, -1, con.getString(R.string.erinnerungHinzufuegen), con.getString(R.string.tippemUmErinnerungHinzuzufuegen),
                true, SharedPref.getDefaultNotificationIcon(con), SharedPref.getDefaultNotificationColor(con));
        setPriority(Notification.PRIORITY_MIN);

        Intent intent = new Intent(con, HinzufuegenActivity.class);

        // The request code is whatever getId() returns after the superclass was built with -1.
        PendingIntent pendingIntent = PendingIntent.getActivity(con, this.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        setContentIntent(pendingIntent);
    }

    public void zeige(Context con) {
        zeigeBenachrichtigung(con, false, null);
    }
}
