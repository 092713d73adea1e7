/*
 * Migrates reminders and settings from the old storage layout into the current database once, then
 * removes the old directories. Both entry points set the app-updated flag first. They start the
 * migration only when the old first-start key is true or the old Database directory exists. A
 * background thread runs reminders, settings and deletion in that order, then starts ActionService
 * with ACTION_ON_BOOT.
 */
package de.pelrelor.notificationbarreminder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * Diese Klasse enthält alle Methoden, die dafür zuständig sind, dass einmalig Änderungen nach einem
 * App-Update vorgenommen werden sollen.
 */
public class Update {

    /**
     * Die Verzeichnispfade für die verschiedenen Speicherverzeichnisse in der alten App-Version.
     */
    private static final String OLD_NOTIFICATION_STORAGE_DIRECTORY_END_PATH = "/Notifications";
    /**
     * If this directory exists under getFilesDir(), the install still holds data in the old
     * layout.
     */
    private static final String OLD_DATABASE_DIRECTORY_END_PATH = "/Database";
    private static final String OLD_CACHE_END_PATH = "/Cache";

    /**
     * Die Namen für die verschiedenen SharedPreferences-Werte, um eine Abwärtskompatibilität zu besitzen.
     */
    private static final String SP_KEY_FIRST_START_DIALOG = "dialogKey";
    /**
     * Old boolean preference; einstellungenUmschreiben turns a true value into the current
     * lock-screen visibility setting.
     */
    private static final String SP_KEY_HIDE_ON_LOCK_SCREEN = "aufSperrbildschirmVerstecken";

    /**
     * Returns true only when a migration thread was started, so the work is still running; returns
     * false when the flag was already set or no old data was found.
     */
    public static boolean updateAppIfNecessaryFromMainActivity(final MainActivity mainActivity) {
        boolean appWirdAktualisiert = false;
        if (!SharedPref.getAppUpdated(mainActivity)) {
            // The flag is stored before the migration runs, so a crash or kill mid-migration is
            // not retried on the next start.
            SharedPref.setAppUpdated(mainActivity, true);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mainActivity);
            if (sharedPreferences.getBoolean(SP_KEY_FIRST_START_DIALOG, false) ||
                    new File(mainActivity.getFilesDir().toString() + OLD_DATABASE_DIRECTORY_END_PATH).exists()) {
                final ProgressDialog progressDialog = ProgressDialog.show(mainActivity, null, mainActivity.getString(R.string.appUpdateWirdDurchgefuehrt));
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        erinnerungenUmschreiben(mainActivity);
                        einstellungenUmschreiben(mainActivity);
                        alteDatenLoeschen(mainActivity);
                        // Dismissing the dialog and resumeFragments are posted to the UI thread
                        // because they touch views; the service starts only after the new data is
                        // written.
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                mainActivity.resumeFragments();
                                Intent serviceIntent = new Intent(mainActivity, ActionService.class);
                                serviceIntent.setAction(ActionService.ACTION_ON_BOOT);
                                mainActivity.startService(serviceIntent);
                            }
                        });
                    }
                });
                thread.start();
                appWirdAktualisiert = true;
            }
        }
        return appWirdAktualisiert;
    }

    /**
     * Same checks and steps as the MainActivity variant, for callers with only a Context: there is
     * no progress dialog, and the service is started directly from the worker thread.
     */
    public static boolean updateAppIfNecessaryFromManifest(final Context con) {
        boolean appWirdAktualisiert = false;
        if (!SharedPref.getAppUpdated(con)) {
            SharedPref.setAppUpdated(con, true);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con);
            if (sharedPreferences.getBoolean(SP_KEY_FIRST_START_DIALOG, false) ||
                    new File(con.getFilesDir().toString() + OLD_DATABASE_DIRECTORY_END_PATH).exists()) {
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        erinnerungenUmschreiben(con);
                        einstellungenUmschreiben(con);
                        alteDatenLoeschen(con);
                        Intent serviceIntent = new Intent(con, ActionService.class);
                        serviceIntent.setAction(ActionService.ACTION_ON_BOOT);
                        con.startService(serviceIntent);
                    }
                });
                thread.start();
                appWirdAktualisiert = true;
            }
        }
        return appWirdAktualisiert;
    }

    /**
     * Reads the names of open and of done reminders from the old database, deserializes each from
     * Notifications/<name>/<name>.ser and saves it through DbDataSource; entries that fail to read
     * or yield null are skipped, and alteDatenLoeschen later deletes their files.
     */
    private static void erinnerungenUmschreiben(Context con) {
        NotificationOpenHandler notificationOpenHandler = new NotificationOpenHandler(con);
        String[] notificationInDatabase = notificationOpenHandler.pfadAuslesen();
        String[] erledigteErinnerungen = notificationOpenHandler.erledigteErinnerungAuslesen();
        // The old handler is closed before the new data source is opened, so both databases are
        // never open together.
        notificationOpenHandler.close();

        // Read once, so every migrated reminder gets the current default icon and color;
        // getDefaultNotificationIcon also rewrites an old value such as "2" into
        // "ic_notification_small_tick".
        String icon = SharedPref.getDefaultNotificationIcon(con);
        int color = SharedPref.getDefaultNotificationColor(con);

        DbDataSource dataSource = new DbDataSource(con);
        dataSource.open();
        for (int i = 0; i < notificationInDatabase.length; i++) {
            SerialisiertesObjekt serialisiertesObjekt = new SerialisiertesObjekt(con, notificationInDatabase[i]);
            if (serialisiertesObjekt.readObject()) {
                Benachrichtigung benachrichtigung = serialisiertesObjekt.getBenachrichtigung();
                if (benachrichtigung != null) {
                    benachrichtigung.setContext(con);
                    if (benachrichtigung.getErinnern()) {
                        // A reminder with an alarm keeps its alarm time in milliseconds plus the
                        // values of getErstAmEtAnzeigen and getSchonErinnert; the other
                        // Erinnerungszeitpunkt arguments are zero or false.
                        dataSource.createAndSaveReminder(con, benachrichtigung.getTitel(), benachrichtigung.getText(), icon, color, true,
                                new Erinnerungszeitpunkt(benachrichtigung.getAlarmZeit().getTimeInMillis(), false, 0, 0, 0L, 0L,
                                        benachrichtigung.getErstAmEtAnzeigen(), benachrichtigung.getSchonErinnert()), benachrichtigung.getErinnernDurchTon(),
                                benachrichtigung.getErinnernDurchVibration(), benachrichtigung.getErinnernDurchLed(), false);
                    } else {
                        // Without an alarm, no time point is stored, and sound, vibration and LED
                        // are all false.
                        dataSource.createAndSaveReminder(con, benachrichtigung.getTitel(), benachrichtigung.getText(), icon, color, false, null,
                                false, false, false, false);
                    }
                }
            }
        }
        // Same conversion as the loop above, except that the last createAndSaveReminder argument
        // is true for these done reminders instead of false.
        for (int i = 0; i < erledigteErinnerungen.length; i++) {
            SerialisiertesObjekt serialisiertesObjekt = new SerialisiertesObjekt(con, erledigteErinnerungen[i]);
            if (serialisiertesObjekt.readObject()) {
                Benachrichtigung benachrichtigung = serialisiertesObjekt.getBenachrichtigung();
                if (benachrichtigung != null) {
                    benachrichtigung.setContext(con);
                    if (benachrichtigung.getErinnern()) {
                        dataSource.createAndSaveReminder(con, benachrichtigung.getTitel(), benachrichtigung.getText(), icon, color, true,
                                new Erinnerungszeitpunkt(benachrichtigung.getAlarmZeit().getTimeInMillis(), false, 0, 0, 0L, 0L,
                                        benachrichtigung.getErstAmEtAnzeigen(), benachrichtigung.getSchonErinnert()), benachrichtigung.getErinnernDurchTon(),
                                benachrichtigung.getErinnernDurchVibration(), benachrichtigung.getErinnernDurchLed(), true);
                    } else {
                        dataSource.createAndSaveReminder(con, benachrichtigung.getTitel(), benachrichtigung.getText(), icon, color, false, null,
                                false, false, false, true);
                    }
                }
            }
        }
        dataSource.close();
    }

    /**
     * Example: if the old key is true, "4" is stored; getLockScreenVisibility parses 4, matches
     * none of 1 to 3 and returns Notification.VISIBILITY_SECRET. If the key is false or absent,
     * the current setting stays unchanged.
     */
    private static void einstellungenUmschreiben(Context con) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con);
        if (sharedPreferences.getBoolean(SP_KEY_HIDE_ON_LOCK_SCREEN, false)) {
            SharedPref.setLockScreenVisibilityValue(con, "4");
        }
    }

    /**
     * Runs last, because erinnerungenUmschreiben reads the Database and Notifications directories
     * that are passed to Delete.del here.
     */
    private static void alteDatenLoeschen(Context con) {
        Delete.del(new File(con.getFilesDir().toString() + OLD_DATABASE_DIRECTORY_END_PATH));
        Delete.del(new File(con.getFilesDir().toString() + OLD_NOTIFICATION_STORAGE_DIRECTORY_END_PATH));
        Delete.del(new File(con.getFilesDir().toString() + OLD_CACHE_END_PATH));
    }
}
