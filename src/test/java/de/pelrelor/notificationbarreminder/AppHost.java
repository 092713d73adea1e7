package de.pelrelor.notificationbarreminder;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPendingIntent;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part for the tests: starts the services the app asks for and lets the app's
 * worker threads finish and hand their results to the main thread.
 */
public class AppHost {

    public static Application con() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a current reminder the way the add screen does; zeitpunkt null means no alarm. */
    public static Erinnerung reminder(String titel, String text, Erinnerungszeitpunkt zeitpunkt) {
        DbDataSource db = new DbDataSource(con());
        db.open();
        boolean erinnern = zeitpunkt != null;
        Erinnerung e = db.createAndSaveReminder(con(), titel, text, "ic_notification_star", 0xFF2196F3,
                erinnern, zeitpunkt, erinnern, erinnern, erinnern, false);
        db.close();
        return e;
    }

    /** Stores a reminder without alarm that was removed (marked done). */
    public static Erinnerung removed(String titel) {
        Erinnerung e = reminder(titel, "", null);
        DbDataSource db = new DbDataSource(con());
        db.open();
        db.updateReminder(con(), e.getId(), titel, "", e.getNotificationIcon(), e.getNotificationColor(), false, null, false, false, false, true);
        db.close();
        return e;
    }

    /** Starts ActionService with an action, as the app, an alarm or a notification does. */
    public static void service(String action, int id) {
        con().startService(new Intent(con(), ActionService.class).setAction(action).putExtra(ActionService.EXTRA_ID, id));
        settle();
    }

    /** Sends a PendingIntent, as the system does when it fires or is tapped. */
    public static void send(PendingIntent pendingIntent) {
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        settle();
    }

    public static void setPref(int key, Object value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(con()).edit();
        String name = con().getString(key);
        if (value instanceof Boolean) editor.putBoolean(name, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(name, (Integer) value);
        else if (value instanceof Long) editor.putLong(name, (Long) value);
        else editor.putString(name, (String) value);
        editor.commit();
    }

    /** The current reminders (erledigt false), or the removed ones. */
    public static List<Erinnerung> stored(boolean erledigt) {
        DbDataSource db = new DbDataSource(con());
        db.open();
        List<Erinnerung> liste = erledigt ? db.getEntfernteErinnerungen(con()) : db.getAktuelleErinnerungen(con());
        db.close();
        return liste;
    }

    public static Erinnerung load(int id) {
        DbDataSource db = new DbDataSource(con());
        db.open();
        Erinnerung e = db.getErinnerung(con(), id);
        db.close();
        return e;
    }

    public static NotificationManager notificationManager() {
        return (NotificationManager) con().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static Notification notification(int id) {
        return shadowOf(notificationManager()).getNotification(id);
    }

    public static String title(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /** The alarm set for the given ActionService action and request code, or null. */
    public static ShadowAlarmManager.ScheduledAlarm alarm(String action, int id) {
        AlarmManager am = (AlarmManager) con().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            ShadowPendingIntent pi = shadowOf(alarm.operation);
            if (action.equals(pi.getSavedIntent().getAction()) && pi.getRequestCode() == id) return alarm;
        }
        return null;
    }

    /** The message of the dialog shown last, or null when none is showing. */
    public static String dialogMessage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** Clicks a button (DialogInterface.BUTTON_*) of the AlertDialog shown last. */
    public static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs a test in a time zone whose clock shows about noon now, far from midnight. */
    public static void amMittag(Runnable test) {
        TimeZone vorher = TimeZone.getDefault();
        long utcTageszeit = System.currentTimeMillis() % (24 * 3600 * 1000L);
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * 3600 * 1000L - utcTageszeit), "Mittag"));
        try {
            test.run();
        } finally {
            TimeZone.setDefault(vorher);
        }
    }

    /** Today at the given hour and minute, in milliseconds. */
    public static long heuteUm(int stunde, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, stunde);
        c.set(Calendar.MINUTE, minute);
        return c.getTimeInMillis();
    }

    public static MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /**
     * Runs every started service and the main looper until the app's worker threads are done.
     */
    public static void settle() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        int ruhig = 0;
        for (int i = 0; i < 500 && ruhig < 3; i++) {
            boolean etwasGetan = false;
            Intent service;
            while ((service = shadowApp.getNextStartedService()) != null) {
                Robolectric.buildService(ActionService.class, service).create().startCommand(0, 1);
                etwasGetan = true;
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (appThreadRunning()) etwasGetan = true;
            ruhig = etwasGetan ? 0 : ruhig + 1;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Whether a thread other than this one is still running the app's code. */
    private static boolean appThreadRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith(AppHost.class.getPackage().getName())) return true;
            }
        }
        return false;
    }
}
