/*
 * Checks the rules that the jobs depend on directly on the model and helper classes. It covers
 * when a reminder time counts as visible, how repeating alarms are rolled forward or hidden for a
 * day, and how stored preference codes map to icons, LED colours, lock-screen visibility and tap
 * actions. It also covers how days are compared and times formatted, how DbDataSource stores and
 * sorts reminders, and how the combined notification behaves with none or one visible reminder.
 * Times are built relative to the current clock with the hour and day constants, and zeitpunkt
 * fixes a repeat interval of one day.
 */
package de.pelrelor.notificationbarreminder;

import android.app.Notification;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static de.pelrelor.notificationbarreminder.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private static final long STUNDE = 3600 * 1000L;
    private static final long TAG = 24 * STUNDE;

    private static long jetzt() {
        return System.currentTimeMillis();
    }

    /**
     * The constructor's order, as the database round trip below confirms getter by getter: alarm
     * time, repeat flag, interval value and Calendar field, hide day, last alarm time,
     * erstAmEtAnzeigen and the already-reminded flag.
     */
    private static Erinnerungszeitpunkt zeitpunkt(long alarm, boolean repeat, long hide, long lastAlarm, boolean erstAmEt) {
        return new Erinnerungszeitpunkt(alarm, repeat, 1, Calendar.DAY_OF_MONTH, hide, lastAlarm, erstAmEt, false);
    }

    @Test
    public void sollGezeigtWerdenForOneTimeAndRepeatingReminders() {
        // One-time: a time three days ahead is visible unless erstAmEtAnzeigen is set, and with it
        // set a time three days back is visible.
        assertTrue(zeitpunkt(jetzt() + 3 * TAG, false, 0, 0, false).sollGezeigtWerden());
        assertFalse(zeitpunkt(jetzt() + 3 * TAG, false, 0, 0, true).sollGezeigtWerden());
        assertTrue(zeitpunkt(jetzt() - 3 * TAG, false, 0, 0, true).sollGezeigtWerden());

        // Repeating: a hide day three days back does not hide; a hide day of now after the last
        // alarm hides; a hide day 1000 ms before a last alarm at now no longer hides.
        assertTrue(zeitpunkt(jetzt() + STUNDE, true, jetzt() - 3 * TAG, 0, false).sollGezeigtWerden());
        assertFalse(zeitpunkt(jetzt() + STUNDE, true, jetzt(), jetzt() - 3 * TAG, false).sollGezeigtWerden());
        assertTrue(zeitpunkt(jetzt() + STUNDE, true, jetzt() - 1000, jetzt(), false).sollGezeigtWerden());

        // With erstAmEtAnzeigen, repeating times follow the same future-or-past rule, and a hide
        // of today still wins over a past alarm.
        assertFalse(zeitpunkt(jetzt() + 3 * TAG, true, 0, 0, true).sollGezeigtWerden());
        assertTrue(zeitpunkt(jetzt() - 3 * TAG, true, 0, 0, true).sollGezeigtWerden());
        assertFalse(zeitpunkt(jetzt() - 3 * TAG, true, jetzt(), jetzt() - 3 * TAG, true).sollGezeigtWerden());
    }

    @Test
    public void alarmSetzenRollsARemindedRepeatingAlarmPastNow() {
        // Every 2 hours, starting five hours ago and already reminded: alarmSetzen steps −5h → −3h
        // → −1h → +1h, so the trigger is start + 6h. The old time becomes the last alarm time, and
        // the reminded flag is cleared.
        long vorFuenfStunden = jetzt() - 5 * STUNDE;
        Erinnerungszeitpunkt stuendlich = new Erinnerungszeitpunkt(vorFuenfStunden, true, 2, Calendar.HOUR_OF_DAY, 0L, 0L, false, true);
        stuendlich.alarmSetzen(con(), 7);
        assertEquals(vorFuenfStunden + 6 * STUNDE, alarm(ActionService.ACTION_REPEATING_ALARM, 7).getTriggerAtMs());
        assertEquals(vorFuenfStunden, stuendlich.getLastAlarmTimeLong());
        assertFalse(stuendlich.getSchonErinnert());

        // Not yet reminded: the past time is scheduled unchanged.
        Erinnerungszeitpunkt nochNichtErinnert = new Erinnerungszeitpunkt(vorFuenfStunden, true, 2, Calendar.HOUR_OF_DAY, 0L, 0L, false, false);
        nochNichtErinnert.alarmSetzen(con(), 8);
        assertEquals(vorFuenfStunden, alarm(ActionService.ACTION_REPEATING_ALARM, 8).getTriggerAtMs());

        // A one-time time already flagged as reminded gets no start alarm.
        new Erinnerungszeitpunkt(jetzt() + STUNDE, false, 0, 0, 0L, 0L, false, true).alarmSetzen(con(), 9);
        assertNull(alarm(ActionService.ACTION_START_ALARM, 9));
    }

    @Test
    public void hideActionSkipsTheRestOfTodaysAlarm() {
        amMittag(() -> {
            // Daily at 23:59 today: hiding moves the alarm one day on (within an hour) and
            // schedules the repeating alarm at that time. An alarm already due tomorrow stays as
            // it is, and nothing is scheduled for id 5.
            long alarm = heuteUm(23, 59);
            Erinnerungszeitpunkt heute = new Erinnerungszeitpunkt(alarm, true, 1, Calendar.DAY_OF_MONTH, 0L, 0L, false, false);
            heute.hideActionPerformed(con(), 4);
            assertEquals(alarm + TAG, heute.getAlarmZeit().getTimeInMillis(), STUNDE);
            assertEquals(heute.getAlarmZeit().getTimeInMillis(), alarm(ActionService.ACTION_REPEATING_ALARM, 4).getTriggerAtMs());
            assertFalse(heute.sollGezeigtWerden());

            Erinnerungszeitpunkt morgen = new Erinnerungszeitpunkt(alarm + TAG, true, 1, Calendar.DAY_OF_MONTH, 0L, 0L, false, false);
            morgen.hideActionPerformed(con(), 5);
            assertEquals(alarm + TAG, morgen.getAlarmZeit().getTimeInMillis());
            assertNull(alarm(ActionService.ACTION_REPEATING_ALARM, 5));
        });
    }

    @Test
    public void sharedPrefConvertsStoredCodes() {
        // Codes "1" to "4" map to these drawable names in order; reading twice shows the lookup
        // gives the same name again. Any other stored string comes back unchanged as the icon
        // name.
        String[] icons = {"ic_notification_tick", "ic_notification_small_tick", "ic_notification_star", "ic_notification_pin"};
        for (int code = 1; code <= 4; code++) {
            setPref(R.string.shared_preferences_key_notification_icon, String.valueOf(code));
            assertEquals(icons[code - 1], SharedPref.getDefaultNotificationIcon(con()));
            assertEquals(icons[code - 1], SharedPref.getDefaultNotificationIcon(con()));
        }
        setPref(R.string.shared_preferences_key_notification_icon, "ic_cake_white_24dp");
        assertEquals("ic_cake_white_24dp", SharedPref.getDefaultNotificationIcon(con()));

        // Indexed by stored LED code, so codes 0 and 8 both give gray.
        int[] led = {Color.GRAY, Color.BLUE, Color.RED, Color.GREEN, Color.YELLOW, 0xFFFFA500, 0xFF9B30FF, Color.WHITE, Color.GRAY};
        for (int code = 0; code < led.length; code++) {
            SharedPref.setLedColorValue(con(), code);
            assertEquals(led[code], SharedPref.getLedColor(con()));
        }

        // Values "1" to "5" map in order; "1" gives BenachrichtigungNeu.INT_NULL, and "4" and "5"
        // both give secret.
        int[] sichtbarkeit = {BenachrichtigungNeu.INT_NULL, Notification.VISIBILITY_PUBLIC, Notification.VISIBILITY_PRIVATE,
                Notification.VISIBILITY_SECRET, Notification.VISIBILITY_SECRET};
        for (int wert = 1; wert <= 5; wert++) {
            SharedPref.setLockScreenVisibilityValue(con(), String.valueOf(wert));
            assertEquals(sichtbarkeit[wert - 1], SharedPref.getLockScreenVisibility(con()));
        }
    }

    @Test
    public void contentIntentFollowsTheTapActionSetting() {
        // With no tap action set, the intent opens the dialog; "2" opens BearbeitenActivity with
        // the id in EXTRA_ID; "3" is a service intent carrying ACTION_REMINDER_DONE.
        assertEquals(ContentIntentDialogActivity.class.getName(),
                shadowOf(SharedPref.getContentIntent(con(), 3)).getSavedIntent().getComponent().getClassName());
        SharedPref.setContentIntentValue(con(), "2");
        assertEquals(BearbeitenActivity.class.getName(),
                shadowOf(SharedPref.getContentIntent(con(), 3)).getSavedIntent().getComponent().getClassName());
        assertEquals(3, shadowOf(SharedPref.getContentIntent(con(), 3)).getSavedIntent().getIntExtra(ActionService.EXTRA_ID, 0));
        SharedPref.setContentIntentValue(con(), "3");
        assertTrue(shadowOf(SharedPref.getContentIntent(con(), 3)).isService());
        assertEquals(ActionService.ACTION_REMINDER_DONE, shadowOf(SharedPref.getContentIntent(con(), 3)).getSavedIntent().getAction());
    }

    @Test
    public void calendarFeaturesComparesDaysAndFormatsByTheClockSetting() {
        Calendar morgens = Calendar.getInstance();
        morgens.set(Calendar.HOUR_OF_DAY, 1);
        Calendar abends = Calendar.getInstance();
        abends.set(Calendar.HOUR_OF_DAY, 23);
        // Hours don't matter for the same day, and the same date a year later differs, so the year
        // is part of the comparison.
        assertTrue(CalendarFeatures.istSelberTag(morgens, abends));
        Calendar naechstesJahr = (Calendar) morgens.clone();
        naechstesJahr.add(Calendar.YEAR, 1);
        assertFalse(CalendarFeatures.istSelberTag(morgens, naechstesJahr));

        Calendar c = Calendar.getInstance();
        c.set(2015, Calendar.SEPTEMBER, 20, 13, 37);
        // With the 24-hour setting on, time reads HH:mm and the date dd.MM.yy; with it off, the
        // time follows "hh:mm a" for the default locale and the date becomes yyyy-MM-dd.
        ShadowSettings.set24HourTimeFormat(true);
        assertEquals("13:37", CalendarFeatures.getUhrzeitString(con(), c));
        assertEquals("20.09.15", CalendarFeatures.getDatumString(con(), c));
        assertEquals("Wiederholender Alarm um 13:37 Uhr am 20.09.15",
                CalendarFeatures.getAlarmInfoString(con(), new Erinnerungszeitpunkt(c.getTimeInMillis(), true, 1, Calendar.DAY_OF_MONTH, 0L, 0L, false, false)));
        ShadowSettings.set24HourTimeFormat(false);
        assertEquals(new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(c.getTime()), CalendarFeatures.getUhrzeitString(con(), c));
        assertEquals("2015-09-20", CalendarFeatures.getDatumString(con(), c));

        ShadowSettings.set24HourTimeFormat(true);
        // A one-time alarm today prints only its time, while the repeating alarm on another day
        // adds "am" and the date.
        Erinnerungszeitpunkt heute = new Erinnerungszeitpunkt(abends.getTimeInMillis(), false, 0, 0, 0L, 0L, false, false);
        assertEquals("Einmaliger Alarm um " + CalendarFeatures.getUhrzeitString(con(), abends) + " Uhr",
                CalendarFeatures.getAlarmInfoString(con(), heute));
    }

    @Test
    public void dbDataSourceStoresAndQueriesReminders() {
        // Every field is given a non-default value so that each getter can check the round trip
        // through the database.
        Erinnerungszeitpunkt zeit = new Erinnerungszeitpunkt(jetzt() + TAG, true, 3, Calendar.HOUR_OF_DAY, 11L, 22L, true, true);
        Erinnerung mitZeit = reminder("Mit Zeit", "Text", zeit);
        Erinnerung ohneZeit = reminder("Ohne Zeit", "", null);
        Erinnerung einmalig = reminder("Einmalig", "", new Erinnerungszeitpunkt(jetzt() + TAG, false, 0, 0, 0L, 0L, false, false));
        DbDataSource db = new DbDataSource(con());
        db.open();
        // Rewrites the one-time reminder with the final flag true, which is what puts it in the
        // removed list below.
        db.updateReminder(con(), einmalig.getId(), "Einmalig", "", "ic_notification_tick", 5, true,
                einmalig.getErinnerungszeitpunkt(), false, false, false, true);

        Erinnerung gelesen = db.getErinnerung(con(), mitZeit.getId());
        assertEquals("Text", gelesen.getText());
        assertEquals(0xFF2196F3, gelesen.getNotificationColor());
        assertTrue(gelesen.getUseTon() && gelesen.getUseVibration() && gelesen.getUseLed() && !gelesen.getErledigt());
        Erinnerungszeitpunkt z = gelesen.getErinnerungszeitpunkt();
        assertEquals(zeit.getAlarmZeit().getTimeInMillis(), z.getAlarmZeit().getTimeInMillis());
        assertTrue(z.getRepeatAlarm() && z.getErstAmEtAnzeigen() && z.getSchonErinnert());
        assertEquals(3, z.getWiederholungsIntervallWert());
        assertEquals(Calendar.HOUR_OF_DAY, z.getWiederholungsIntervallZeitraum());
        assertEquals(11L, z.getHideAtThatDayLong());
        assertEquals(22L, z.getLastAlarmTimeLong());
        // A reminder stored without a time reads back with a null time, and an unknown id gives
        // null.
        assertNull(db.getErinnerung(con(), ohneZeit.getId()).getErinnerungszeitpunkt());
        assertNull(db.getErinnerung(con(), 999));

        // The current list holds both undone reminders in insertion order; the new-day list holds
        // only the undone one whose time has erstAmEtAnzeigen set.
        assertEquals(List.of("Mit Zeit", "Ohne Zeit"), titel(db.getAktuelleErinnerungen(con())));
        assertEquals(List.of("Einmalig"), titel(db.getEntfernteErinnerungen(con())));
        assertEquals(List.of("Mit Zeit"), titel(db.getNeuerTagErinnerungen(con())));
        db.close();

        // Opens the table directly to show the two flags are stored as the text "false".
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(con().getDatabasePath(DbHelper.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = raw.rawQuery("SELECT erinnern, erledigt FROM erinnerungen WHERE _id = ?", new String[]{String.valueOf(ohneZeit.getId())});
        cursor.moveToFirst();
        assertEquals("false", cursor.getString(0));
        assertEquals("false", cursor.getString(1));
        cursor.close();
        raw.close();
    }

    /**
     * Keeps list order, so the equality checks also check the order.
     */
    private static List<String> titel(List<Erinnerung> erinnerungen) {
        return erinnerungen.stream().map(Erinnerung::getTitel).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void sammelbenachrichtigungWithNoneOrOneVisibleReminder() {
        // With no reminders, update posts no combined notification. With one visible reminder and
        // one hidden until three days ahead, it still posts none, and the visible reminder keeps
        // its own notification.
        Sammelbenachrichtigung sammel = new Sammelbenachrichtigung(con());
        sammel.update(con(), true);
        assertNull(notification(-2));

        Erinnerung e = reminder("Milch", "", null);
        reminder("Später", "", new Erinnerungszeitpunkt(jetzt() + 3 * TAG, false, 0, 0, 0L, 0L, true, false));
        sammel.update(con(), true);
        assertNull(notification(-2));
        assertEquals("Milch", title(notification(e.getId())));
    }
}
