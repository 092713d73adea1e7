/*
 * Robolectric tests of what happens after a reboot, after the app is replaced, and when old data
 * has to be upgraded. A boot broadcast must restore reminder notifications and alarms. Data of the
 * old app, made of serialized reminder files listed in an old database plus an old lock-screen
 * preference, must be moved either by MainActivity or by the package-replaced broadcast. Databases
 * at schema versions 1 and 2 must be upgraded when first opened. Helpers write the old data
 * straight to storage by reflection and raw SQL; the tests then drive the app through AppHost and
 * read back the database, alarms and notifications.
 */
package de.pelrelor.notificationbarreminder;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;

import static de.pelrelor.notificationbarreminder.AppHost.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BootAndUpdateTest {
    /**
     * Computed once, when the class loads: a moment about a day ahead. Alarm times read back from
     * storage are compared with this exact value.
     */
    private static final long MORGEN = System.currentTimeMillis() + 24 * 3600 * 1000L;

    @Test
    public void bootCompletedShowsRemindersAndSetsAlarmsAgain() {
        // The reminder is stored directly, with no alarm and no notification yet, so everything
        // checked below must come from the boot broadcast.
        Erinnerung e = reminder("Zahnarzt", "Termin", new Erinnerungszeitpunkt(MORGEN, false, 0, 0, 0L, 0L, false, false));

        con().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();

        // Each assertion reads the first matching alarm or notification, so a missing one fails
        // with a null, not with a message.
        assertEquals(MORGEN, alarm(ActionService.ACTION_START_ALARM, e.getId()).getTriggerAtMs());
        assertEquals("Zahnarzt", title(notification(e.getId())));
        // -3 is the request code of NewDayAlarm, the alarm for the next midnight.
        assertNotNull(alarm(ActionService.ACTION_NEW_DAY, -3));
        assertNotNull(notification(-1));
    }

    /** Writes a reminder of the old app: a .ser file, listed in the old database. */
    private static void oldReminder(NotificationOpenHandler handler, String name, boolean erledigt, boolean erinnern) {
        // Sets fields by their names. The names must match Benachrichtigung's fields, or
        // ReflectionHelpers throws at run time.
        Benachrichtigung b = new Benachrichtigung();
        ReflectionHelpers.setField(b, "speicherName", name);
        ReflectionHelpers.setField(b, "titel", "Titel " + name);
        ReflectionHelpers.setField(b, "text", "Text " + name);
        ReflectionHelpers.setField(b, "erinnern", erinnern);
        ReflectionHelpers.setField(b, "erstAmEtAnzeigen", true);
        ReflectionHelpers.setField(b, "erinnernDurchTon", true);
        ((Calendar) ReflectionHelpers.getField(b, "alarmZeit")).setTimeInMillis(MORGEN);
        // Writes the .ser file. The test stops here if the write fails.
        assertTrue(new SerialisiertesObjekt(con(), b).saveObject());
        // Finished reminders go into the list of done entries, others into the path list. The
        // migration is expected to turn them into removed and current reminders.
        if (erledigt) handler.insertErledigteErinnerungen(name);
        else handler.insertPfad(name);
    }

    private static void oldInstall() throws Exception {
        NotificationOpenHandler handler = new NotificationOpenHandler(con());
        oldReminder(handler, "offen", false, true);
        oldReminder(handler, "erledigt", true, false);
        // Listed like a real reminder, but its file holds plain bytes that do not deserialize. The
        // migration is expected to skip it, which leaves exactly one current reminder.
        handler.insertPfad("kaputt");
        File kaputt = new File(con().getFilesDir(), "Notifications/kaputt/kaputt.ser");
        kaputt.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(kaputt)) {
            out.write("kein Objekt".getBytes());
        }
        handler.close();
        // The old preference for hiding reminders on the lock screen. After migration it should
        // read as VISIBILITY_SECRET.
        PreferenceManager.getDefaultSharedPreferences(con()).edit().putBoolean("aufSperrbildschirmVerstecken", true).commit();
    }

    @Test
    public void oldAppDataIsMigratedFromMainActivity() throws Exception {
        oldInstall();

        // launch also settles, so the migration's worker threads and the services it starts are
        // finished before the checks.
        launch();

        // The first dialog shown is the migration's progress dialog.
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
        List<Erinnerung> aktuell = stored(false);
        List<Erinnerung> entfernt = stored(true);
        assertEquals(1, aktuell.size());
        Erinnerung offen = aktuell.get(0);
        assertEquals("Text offen", offen.getText());
        assertEquals(MORGEN, offen.getErinnerungszeitpunkt().getAlarmZeit().getTimeInMillis());
        assertTrue(offen.getErinnerungszeitpunkt().getErstAmEtAnzeigen());
        assertTrue(offen.getUseTon());
        assertEquals(1, entfernt.size());
        assertEquals("Titel erledigt", entfernt.get(0).getTitel());
        assertEquals(android.app.Notification.VISIBILITY_SECRET, SharedPref.getLockScreenVisibility(con()));
        // The old storage folders must be gone once their contents are moved.
        assertFalse(new File(con().getFilesDir(), "Database").exists());
        assertFalse(new File(con().getFilesDir(), "Notifications").exists());
        assertNotNull(alarm(ActionService.ACTION_START_ALARM, offen.getId()));
        assertNotNull(notification(-1));
    }

    @Test
    public void packageReplacedMigratesAnOldInstallOnceAndLeavesAFreshOneAlone() throws Exception {
        // With no old data, the call reports that nothing had to be migrated and marks the app as
        // updated. BootReceiver then starts the boot routine itself.
        assertFalse(Update.updateAppIfNecessaryFromManifest(con()));
        assertTrue(SharedPref.getAppUpdated(con()));

        // Clearing the flag makes the next check look for old data again.
        SharedPref.setAppUpdated(con(), false);
        oldInstall();
        con().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        settle();

        // The migrated open reminder is expected to be the first row of the new table, so it has
        // id 1.
        assertEquals("Titel offen", load(1).getTitel());
        assertNotNull(alarm(ActionService.ACTION_START_ALARM, 1));
        // The flag was set by the migration, so a second call does nothing.
        assertFalse(Update.updateAppIfNecessaryFromManifest(con()));
    }

    /**
     * Builds the app's database at schema version 1 or 2 with raw SQL. Booleans are stored as the
     * text "true" or "false"; version 2 also has the icon and colour columns.
     */
    private static void oldDatabase(int version) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(con().getDatabasePath(DbHelper.DB_NAME), null);
        db.execSQL("CREATE TABLE erinnerungen (_id INTEGER PRIMARY KEY AUTOINCREMENT, titel TEXT NOT NULL, text TEXT NOT NULL, "
                + "erinnern TEXT NOT NULL, useTon TEXT NOT NULL, useVibration TEXT NOT NULL, useLed TEXT NOT NULL, erledigt TEXT NOT NULL, "
                + "alarmTyp TEXT, alarmZeit INTEGER, alarmTage TEXT, erstAmEtAnzeigen TEXT, schonErinnert TEXT"
                + (version == 2 ? ", notificationIcon INTEGER, notificationColor INTEGER)" : ")"));
        ContentValues alarm = new ContentValues();
        alarm.put("titel", "Zahnarzt");
        alarm.put("text", "Termin");
        alarm.put("erinnern", "true");
        alarm.put("useTon", "true");
        alarm.put("useVibration", "false");
        alarm.put("useLed", "false");
        alarm.put("erledigt", "false");
        alarm.put("alarmTyp", "ALARMTYP_EINMALIG");
        alarm.put("alarmZeit", MORGEN);
        alarm.put("alarmTage", "135");
        alarm.put("erstAmEtAnzeigen", "true");
        alarm.put("schonErinnert", "false");
        if (version == 2) {
            alarm.put("notificationIcon", 0);
            alarm.put("notificationColor", 0xFFF44336);
        }
        db.insert("erinnerungen", null, alarm);
        // A copy of the first row that is marked done and has no reminder, so the database holds
        // one current row and one removed row.
        ContentValues erledigt = new ContentValues(alarm);
        erledigt.put("erinnern", "false");
        erledigt.put("erledigt", "true");
        db.insert("erinnerungen", null, erledigt);
        // Stamps the schema version. Opening through the app then upgrades from this version and
        // must keep both rows.
        db.setVersion(version);
        db.close();
    }

    @Test
    public void olderDatabasesAreUpgradedKeepingTheirRows() {
        for (int version = 1; version <= 2; version++) {
            // Dropped on each pass, so the version 2 run starts from an empty file and not from
            // the upgraded version 1 database.
            con().deleteDatabase(DbHelper.DB_NAME);
            oldDatabase(version);

            List<Erinnerung> aktuell = stored(false);
            List<Erinnerung> entfernt = stored(true);

            assertEquals(1, aktuell.size());
            Erinnerung e = aktuell.get(0);
            assertEquals("Termin", e.getText());
            // Both versions are expected to come out with the tick icon. The stored 0, or the
            // missing column, does not survive as an icon.
            assertEquals("ic_notification_tick", e.getNotificationIcon());
            // Version 2 keeps its stored colour. Version 1 has no colour column and gets the blue
            // colour resource.
            assertEquals(version == 2 ? 0xFFF44336 : ContextCompat.getColor(con(), R.color.notification_color_blue), e.getNotificationColor());
            assertEquals(MORGEN, e.getErinnerungszeitpunkt().getAlarmZeit().getTimeInMillis());
            assertTrue(e.getErinnerungszeitpunkt().getErstAmEtAnzeigen());
            assertFalse(e.getErinnerungszeitpunkt().getRepeatAlarm());
            assertTrue(e.getUseTon());
            assertEquals(1, entfernt.size());
            assertFalse(entfernt.get(0).getErinnern());
        }
    }
}
