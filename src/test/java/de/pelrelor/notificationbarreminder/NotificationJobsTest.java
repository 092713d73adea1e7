/*
 * Runs the notification and alarm jobs end to end under Robolectric. Reminders are seeded, the
 * service is started with its boot action, and the resulting notifications, pending intents and
 * scheduled alarms are inspected and then fired with send to see what each leads to. The helpers
 * build one-time and daily reminder times and turn a notification's actions into their titles.
 * Tests cover content and settings, swipe and tap handling, one-time, repeating and new-day
 * alarms, hiding for today, the combined notification under id -2 and the quick-add notification
 * under id -1.
 */
package de.pelrelor.notificationbarreminder;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.util.Calendar;

import static de.pelrelor.notificationbarreminder.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    /**
     * One hour in milliseconds, used both for time offsets and as the delta when alarm times are
     * compared.
     */
    private static final long STUNDE = 3600 * 1000L;

    /**
     * A one-time time with no repeat and zero interval, hide and last-alarm values; the second
     * argument goes into the erstAmEtAnzeigen slot.
     */
    private static Erinnerungszeitpunkt einmalig(long zeit, boolean erstAmEtAnzeigen) {
        return new Erinnerungszeitpunkt(zeit, false, 0, 0, 0L, 0L, erstAmEtAnzeigen, false);
    }

    /**
     * A time that repeats every 1 DAY_OF_MONTH, with nothing hidden, no last alarm and both flags
     * off.
     */
    private static Erinnerungszeitpunkt taeglich(long zeit) {
        return new Erinnerungszeitpunkt(zeit, true, 1, Calendar.DAY_OF_MONTH, 0L, 0L, false, false);
    }

    /**
     * Reads n.actions without a null check, so a notification without buttons would throw here.
     */
    private static String[] buttons(Notification n) {
        String[] texte = new String[n.actions.length];
        for (int i = 0; i < texte.length; i++) texte[i] = n.actions[i].title.toString();
        return texte;
    }

    @Test
    public void reminderNotificationShowsContentAndButtonsAndSwipingMarksDone() {
        // A one-time reminder 48 hours out and a daily one an hour out; the boot action posts a
        // notification for each, so their button sets can be compared.
        Erinnerung einmalig = reminder("Zahnarzt", "", einmalig(System.currentTimeMillis() + 48 * STUNDE, false));
        Erinnerung wiederholt = reminder("Gießen", "Balkon", taeglich(System.currentTimeMillis() + STUNDE));
        service(ActionService.ACTION_ON_BOOT, 0);

        Notification n = notification(einmalig.getId());
        assertEquals("Zahnarzt", title(n));
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Einmaliger Alarm um "));
        assertEquals(R.drawable.ic_notification_star, n.getSmallIcon().getResId());
        assertEquals(0xFF2196F3, n.color);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertArrayEquals(new String[]{"Bearbeiten", "Erledigt"}, buttons(n));
        assertEquals(BearbeitenActivity.class.getName(), shadowOf(n.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
        Notification nw = notification(wiederholt.getId());
        assertEquals("Balkon", nw.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The repeating reminder gets "Heute ausblenden" where the one-time reminder has
        // "Erledigt", and its text line shows the reminder text instead of the alarm info.
        assertArrayEquals(new String[]{"Bearbeiten", "Heute ausblenden"}, buttons(nw));

        // Sending the delete intent stands in for swiping the notification away; it marks the
        // reminder done and cancels its start alarm.
        send(n.deleteIntent);
        assertTrue(load(einmalig.getId()).getErledigt());
        assertNull(notification(einmalig.getId()));
        assertNull(alarm(ActionService.ACTION_START_ALARM, einmalig.getId()));
    }

    @Test
    public void notificationFollowsSettings() {
        // Settings are written before the boot run: not ongoing, no buttons, lock-screen code "4"
        // and high priority; the asserts below show code "4" gives VISIBILITY_SECRET.
        setPref(R.string.shared_preferences_key_ongoing_notifications, false);
        setPref(R.string.shared_preferences_key_enable_notification_buttons, false);
        setPref(R.string.shared_preferences_key_lock_screen_visibility, "4");
        setPref(R.string.shared_preferences_key_notification_priority, Notification.PRIORITY_HIGH);
        Erinnerung e = reminder("Zahnarzt", "Termin", null);
        service(ActionService.ACTION_ON_BOOT, 0);

        Notification n = notification(e.getId());
        assertEquals(0, n.flags & Notification.FLAG_ONGOING_EVENT);
        assertNull(n.actions);
        assertEquals(Notification.VISIBILITY_SECRET, n.visibility);
        assertEquals(Notification.PRIORITY_HIGH, n.priority);
    }

    @Test
    public void tapOnNotificationAsksAndRemembersTheChosenAction() {
        Erinnerung a = reminder("A", "", null);
        service(ActionService.ACTION_ON_BOOT, 0);
        // The intent saved in the content PendingIntent shows that, with no tap action chosen yet,
        // a tap opens the choice dialog.
        Intent tap = shadowOf(notification(a.getId()).contentIntent).getSavedIntent();
        assertEquals(ContentIntentDialogActivity.class.getName(), tap.getComponent().getClassName());

        ContentIntentDialogActivity dialog = Robolectric.buildActivity(ContentIntentDialogActivity.class, tap).setup().get();
        // Ticking the checkbox before pressing "done" saves that choice as the tap action for
        // later notifications.
        dialog.findViewById(R.id.checkbox_immerDieseAktion).performClick();
        dialog.findViewById(R.id.button_erledigt).performClick();
        settle();
        assertTrue(dialog.isFinishing());
        assertTrue(load(a.getId()).getErledigt());

        Erinnerung b = reminder("B", "", null);
        service(ActionService.ACTION_ON_BOOT, 0);
        // With the choice saved, sending B's content intent marks B done directly and removes its
        // notification with no dialog in between.
        send(notification(b.getId()).contentIntent);
        assertTrue(load(b.getId()).getErledigt());
        assertNull(notification(b.getId()));
    }

    @Test
    public void oneTimeAlarmFiresWithSoundVibrationAndLed() {
        Erinnerung e = reminder("Zahnarzt", "Termin", einmalig(System.currentTimeMillis() + STUNDE, false));
        service(ActionService.ACTION_ON_BOOT, 0);

        // Firing the start alarm's operation does what the alarm manager would do at the alarm
        // time: the reminder is flagged as already reminded and its notification is rebuilt with
        // the "Abgelaufen" prefix, sound, vibration, LED and maximum priority.
        send(alarm(ActionService.ACTION_START_ALARM, e.getId()).operation);

        assertTrue(load(e.getId()).getErinnerungszeitpunkt().getSchonErinnert());
        Notification n = notification(e.getId());
        assertEquals("Abgelaufen Zahnarzt", title(n));
        assertEquals(Uri.parse("content://settings/system/notification_sound"), n.sound);
        assertTrue((n.defaults & Notification.DEFAULT_VIBRATE) != 0);
        assertTrue((n.flags & Notification.FLAG_SHOW_LIGHTS) != 0);
        assertEquals(Color.BLUE, n.ledARGB);
        assertEquals(Notification.PRIORITY_MAX, n.priority);
    }

    @Test
    public void repeatingAlarmFiresAndIsSetOneIntervalOn() {
        // Starts 47 hours ago with a daily interval: now − 47h + 24h = now − 23h is still past, +
        // 48h = now + 1h is the first future time, so the next alarm is start + 48h, allowing one
        // hour of slack.
        long vorZweiTagen = System.currentTimeMillis() - 47 * STUNDE;
        Erinnerung e = reminder("Gießen", "", taeglich(vorZweiTagen));
        service(ActionService.ACTION_ON_BOOT, 0);

        send(alarm(ActionService.ACTION_REPEATING_ALARM, e.getId()).operation);

        assertEquals("Abgelaufen Gießen", title(notification(e.getId())));
        long naechster = vorZweiTagen + 48 * STUNDE;
        assertEquals(naechster, alarm(ActionService.ACTION_REPEATING_ALARM, e.getId()).getTriggerAtMs(), STUNDE);
        assertEquals(naechster, load(e.getId()).getErinnerungszeitpunkt().getAlarmZeit().getTimeInMillis(), STUNDE);
    }

    @Test
    public void hideTodayRemovesTheNotificationUntilTheNextAlarm() {
        amMittag(() -> {
            // A daily alarm half an hour ago, so the reminder is showing and its second button,
            // index 1, is "Heute ausblenden".
            Erinnerung e = reminder("Gießen", "", taeglich(System.currentTimeMillis() - STUNDE / 2));
            service(ActionService.ACTION_ON_BOOT, 0);

            // Pressing hide removes the notification, stores today as the hide day and makes
            // sollGezeigtWerden false until the next alarm.
            send(notification(e.getId()).actions[1].actionIntent);

            assertNull(notification(e.getId()));
            Erinnerung gespeichert = load(e.getId());
            assertFalse(gespeichert.sollGezeigtWerden());
            assertTrue(CalendarFeatures.istSelberTag(Calendar.getInstance(), gespeichert.getErinnerungszeitpunkt().getHideAtThatDay()));
        });
    }

    @Test
    public void newDayShowsTodaysRemindersAndSetsTheNextMidnightAlarm() {
        amMittag(() -> {
            // One flagged reminder due today at 23:59 and one flagged three days ahead; the later
            // one goes through zeige first, yet the new-day run still leaves it without a
            // notification.
            Erinnerung heute = reminder("Heute", "", einmalig(heuteUm(23, 59), true));
            Erinnerung spaeter = reminder("Später", "", einmalig(System.currentTimeMillis() + 72 * STUNDE, true));
            spaeter.zeige(con(), false);

            // Sending the NewDayAlarm pending intent stands in for the new-day alarm going off;
            // afterwards the alarm under id -3 must be set on tomorrow's date.
            send(new NewDayAlarm(con()).getPendingIntent());

            assertNotNull(notification(heute.getId()));
            assertNull(notification(spaeter.getId()));
            Calendar mitternacht = Calendar.getInstance();
            mitternacht.add(Calendar.DAY_OF_MONTH, 1);
            assertTrue(CalendarFeatures.istSelberTag(mitternacht, alarmTime(ActionService.ACTION_NEW_DAY, -3)));
        });
    }

    /**
     * Turns the trigger time of the alarm scheduled for that action and id into a Calendar for day
     * comparisons; if no such alarm is set, alarm returns nothing to read and this throws.
     */
    private static Calendar alarmTime(String action, int id) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(alarm(action, id).getTriggerAtMs());
        return c;
    }

    @Test
    public void combinedNotificationSeparatesAndCombinesOnTap() {
        // With combining on, both reminders merge into the notification under id -2, which lists
        // one line each, and no single notifications are posted.
        setPref(R.string.shared_preferences_key_combine_reminders, true);
        Erinnerung a = reminder("Milch", "", null);
        Erinnerung b = reminder("Brot", "", null);
        service(ActionService.ACTION_ON_BOOT, 0);

        Notification sammel = notification(-2);
        assertEquals("2 Erinnerungen", title(sammel));
        assertEquals(2, sammel.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
        assertNull(notification(a.getId()));

        // A tap splits the combined notification: the single notifications appear and -2 turns
        // into a prompt to combine; a second tap combines them again.
        send(sammel.contentIntent);
        assertNotNull(notification(a.getId()));
        assertNotNull(notification(b.getId()));
        assertEquals("Tippe, um die Erinnerungen zusammenzufassen", notification(-2).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        send(notification(-2).contentIntent);
        assertNull(notification(a.getId()));
        assertEquals("2 Erinnerungen", title(notification(-2)));
    }

    @Test
    public void quickAccessNotificationOpensTheAddScreen() {
        // Even with no reminders, the boot action posts the quick-add notification under id -1 at
        // minimum priority, and tapping it opens HinzufuegenActivity.
        service(ActionService.ACTION_ON_BOOT, 0);

        Notification n = notification(-1);
        assertEquals("Erinnerung hinzufügen", title(n));
        assertEquals(Notification.PRIORITY_MIN, n.priority);
        assertEquals(HinzufuegenActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
