/*
 * Robolectric tests of the screens that create and change reminders: the add screen, the edit
 * screen and the reminder time screen that both start for a result. They cover input checks,
 * rotation, the choice of icon and colour, and restoring removed reminders. Each activity is built
 * on its own from the intent recorded by its caller's shadow. After the time screen saves or
 * cancels, returnResult hands its result back by hand, so the order is always open, pick, save or
 * cancel, then return. AppHost.settle runs started services and worker threads wherever a check
 * depends on them.
 */
package de.pelrelor.notificationbarreminder;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static de.pelrelor.notificationbarreminder.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditJobsTest {

    /**
     * Runs the tasks posted to the main thread, so dialogs, results and list updates caused by a
     * click are in place before the next step.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * No idle is needed here; setText takes effect at once.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens the reminder time screen that the caller started and picks the time in its dialogs. */
    private static ErinnerungszeitpunktActivity openTimeScreen(Activity caller, Calendar zeit) {
        // Peeks rather than takes the recorded start, so returnResult can still take it afterwards
        // and pair it with the screen's result.
        Intent intent = shadowOf(caller).peekNextStartedActivityForResult().intent;
        assertEquals(ErinnerungszeitpunktActivity.class.getName(), intent.getComponent().getClassName());
        ErinnerungszeitpunktActivity screen = Robolectric.buildActivity(ErinnerungszeitpunktActivity.class, intent).setup().get();
        pickTime(screen, zeit);
        return screen;
    }

    /**
     * The time screen opens its time picker as soon as it is set up, so the latest dialog is the
     * time picker. The date picker only appears after the date button is pressed. Both dialogs are
     * confirmed with their positive button.
     */
    private static void pickTime(ErinnerungszeitpunktActivity screen, Calendar zeit) {
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(zeit.get(Calendar.HOUR_OF_DAY), zeit.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(screen, R.id.button_datumWaehlen);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(zeit.get(Calendar.YEAR), zeit.get(Calendar.MONTH), zeit.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Hands the result of the reminder time screen back to the screen that started it. */
    private static void returnResult(Activity caller, Activity screen) {
        // Takes the start recorded by the caller and delivers the screen's result code and data to
        // the caller's onActivityResult.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * Tomorrow at hour:30, with seconds and milliseconds cleared. For example, morgenUm(9) is
     * tomorrow at 09:30:00.000. The pickers only set date, hour and minute, so the chosen time can
     * equal this value to the millisecond.
     */
    private static Calendar morgenUm(int stunde) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, stunde);
        c.set(Calendar.MINUTE, 30);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static RecyclerView list(MainActivity main, int id) {
        return main.findViewById(id);
    }

    @Test
    public void addScreenSavesReminderWithChosenTimeShowsItAndSetsItsAlarm() {
        // The controller is kept so the main screen can be paused and resumed at the end.
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        MainActivity main = mainController.get();
        click(main, R.id.fab_add);
        HinzufuegenActivity add = Robolectric.buildActivity(HinzufuegenActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        type(add, R.id.edittext_titel, "Zahnarzt");
        type(add, R.id.edittext_text, "Termin");

        // Checking the box starts the time screen for a result. openTimeScreen reads that start.
        click(add, R.id.checkbox_erinnerungszeitpunktAktivieren);
        Calendar zeit = morgenUm(9);
        ErinnerungszeitpunktActivity screen = openTimeScreen(add, zeit);
        click(screen, R.id.button_speichern);
        // Saving a valid time finishes the time screen, and only then is its result handed back.
        assertTrue(screen.isFinishing());
        returnResult(add, screen);
        click(add, R.id.fab_save);
        settle();

        assertTrue(add.isFinishing());
        Erinnerung e = stored(false).get(0);
        assertEquals("Termin", e.getText());
        assertEquals(zeit.getTimeInMillis(), e.getErinnerungszeitpunkt().getAlarmZeit().getTimeInMillis());
        assertEquals("Zahnarzt", title(notification(e.getId())));
        assertEquals(zeit.getTimeInMillis(), alarm(ActionService.ACTION_START_ALARM, e.getId()).getTriggerAtMs());

        // Pausing and resuming reloads the list, which must now show the new reminder.
        mainController.pause().resume();
        settle();
        assertEquals(1, list(main, R.id.recyclerview_aktuelleErinnerungen).getChildCount());
    }

    @Test
    public void reminderTimeScreenReturnsARepeatingTimeShownFromItsDay() {
        HinzufuegenActivity add = Robolectric.buildActivity(HinzufuegenActivity.class).setup().get();
        click(add, R.id.checkbox_erinnerungszeitpunktAktivieren);
        Calendar zeit = morgenUm(8);
        ErinnerungszeitpunktActivity screen = openTimeScreen(add, zeit);

        click(screen, R.id.checkbox_repeatAlarm);
        type(screen, R.id.edittext_repeatingAlarmInterval, "2");
        ((Spinner) screen.findViewById(R.id.spinner_repeatingAlarmInterval)).setSelection(2);
        click(screen, R.id.checkbox_erstAmEtAnzeigen);
        click(screen, R.id.button_speichern);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(zeit.getTimeInMillis(), result.getLongExtra(ErinnerungszeitpunktActivity.EXTRA_ALARM_ZEIT, 0));
        assertTrue(result.getBooleanExtra(ErinnerungszeitpunktActivity.EXTRA_REPEAT_ALARM, false));
        assertEquals(2, result.getIntExtra(ErinnerungszeitpunktActivity.EXTRA_WIEDERHOLUNGSINTERVALL_WERT, 0));
        assertEquals(Calendar.DAY_OF_MONTH, result.getIntExtra(ErinnerungszeitpunktActivity.EXTRA_WIEDERHOLUNGSINTERVALL_ZEITRAUM, 0));
        assertTrue(result.getBooleanExtra(ErinnerungszeitpunktActivity.EXTRA_ERST_AM_ET_ANZEIGEN, false));
    }

    @Test
    public void reminderTimeScreenRefusesPastTimeAndEmptyOrZeroIntervalAndCancelUnchecks() {
        HinzufuegenActivity add = Robolectric.buildActivity(HinzufuegenActivity.class).setup().get();
        click(add, R.id.checkbox_erinnerungszeitpunktAktivieren);
        // Tomorrow at 08:30 minus two days is yesterday at 08:30, a time already past.
        Calendar gestern = morgenUm(8);
        gestern.add(Calendar.DAY_OF_MONTH, -2);
        ErinnerungszeitpunktActivity screen = openTimeScreen(add, gestern);

        click(screen, R.id.button_speichern);
        // A past time is refused with a dialog, and the screen stays open.
        assertEquals(screen.getString(R.string.zeitpunktInDerVergangenheit), dialogMessage());
        assertFalse(screen.isFinishing());

        click(screen, R.id.button_datumWaehlen);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Day 1 a year later lies in the future, so the refusals that follow come from the
        // interval alone.
        date.updateDate(gestern.get(Calendar.YEAR) + 1, gestern.get(Calendar.MONTH), 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(screen, R.id.checkbox_repeatAlarm);
        for (String interval : new String[]{"", "0"}) {
            // Clears the recorded dialogs, so dialogMessage reads the dialog of this round and not
            // the one left from the last.
            ShadowDialog.reset();
            type(screen, R.id.edittext_repeatingAlarmInterval, interval);
            click(screen, R.id.button_speichern);
            assertEquals(screen.getString(R.string.wrongInterval), dialogMessage());
            assertNotNull(((EditText) screen.findViewById(R.id.edittext_repeatingAlarmInterval)).getError());
            assertFalse(screen.isFinishing());
        }

        // Cancel returns RESULT_CANCELED, and the add screen then unchecks its box.
        click(screen, R.id.button_abbrechen);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        returnResult(add, screen);
        assertFalse(((CheckBox) add.findViewById(R.id.checkbox_erinnerungszeitpunktAktivieren)).isChecked());
    }

    @Test
    public void rotatingKeepsTheChosenTimeOnTheTimeScreenAndOnTheAddAndEditScreensAfterIt() {
        // Controllers are kept here so that each screen can be recreated as if the device were
        // rotated.
        ActivityController<HinzufuegenActivity> addController = Robolectric.buildActivity(HinzufuegenActivity.class).setup();
        type(addController.get(), R.id.edittext_titel, "Zahnarzt");
        click(addController.get(), R.id.checkbox_erinnerungszeitpunktAktivieren);
        ActivityController<ErinnerungszeitpunktActivity> timeController = Robolectric.buildActivity(ErinnerungszeitpunktActivity.class,
                shadowOf(addController.get()).peekNextStartedActivityForResult().intent).setup();
        Calendar zeit = morgenUm(7);
        pickTime(timeController.get(), zeit);
        click(timeController.get(), R.id.checkbox_repeatAlarm);
        type(timeController.get(), R.id.edittext_repeatingAlarmInterval, "3");
        // The chosen time and repeat settings must survive the recreation. The interval field is
        // still visible afterwards, and saving stores the interval 3.
        timeController.recreate();
        ErinnerungszeitpunktActivity screen = timeController.get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.edittext_repeatingAlarmInterval).getVisibility());
        click(screen, R.id.button_speichern);
        returnResult(addController.get(), screen);
        // Recreated after the result came back. The sound box is visible, so the returned time was
        // kept.
        addController.recreate();
        assertEquals(View.VISIBLE, addController.get().findViewById(R.id.checkbox_ton).getVisibility());
        click(addController.get(), R.id.fab_save);

        Erinnerungszeitpunkt neu = stored(false).get(0).getErinnerungszeitpunkt();
        assertEquals(zeit.getTimeInMillis(), neu.getAlarmZeit().getTimeInMillis());
        assertEquals(3, neu.getWiederholungsIntervallWert());

        // A stored reminder without a time, for the edit screen's version of the same check.
        Erinnerung ohneZeit = reminder("Altpapier", "", null);
        ActivityController<BearbeitenActivity> editController = Robolectric.buildActivity(BearbeitenActivity.class,
                new Intent(con(), BearbeitenActivity.class).putExtra(BearbeitenActivity.EXTRA_ID, ohneZeit.getId())).setup();
        click(editController.get(), R.id.checkbox_erinnerungszeitpunktAktivieren);
        screen = openTimeScreen(editController.get(), zeit);
        click(screen, R.id.button_speichern);
        returnResult(editController.get(), screen);
        // After the recreation, the button for changing the time is still shown, and saving stores
        // the time picked before.
        editController.recreate();
        assertEquals(View.VISIBLE, editController.get().findViewById(R.id.button_erinnerungszeitpunktAendern).getVisibility());
        click(editController.get(), R.id.fab_save);

        assertEquals(zeit.getTimeInMillis(), load(ohneZeit.getId()).getErinnerungszeitpunkt().getAlarmZeit().getTimeInMillis());
    }

    @Test
    public void iconAndColourChoiceIsSavedAndCanBecomeTheDefault() {
        // The boot routine posts the notification with id -1. Its small icon is checked after the
        // default icon changes.
        service(ActionService.ACTION_ON_BOOT, 0);
        HinzufuegenActivity add = Robolectric.buildActivity(HinzufuegenActivity.class).setup().get();
        type(add, R.id.edittext_titel, "Zahnarzt");

        click(add, R.id.imagebutton_notification_icon);
        android.app.Dialog icons = ShadowDialog.getLatestDialog();
        assertNotNull(icons.findViewById(R.id.imagebutton_notification_icon_24));
        // The default box is ticked before an icon is chosen, because choosing an icon closes the
        // dialog.
        icons.findViewById(R.id.checkbox_alsStandardSetzen).performClick();
        icons.findViewById(R.id.imagebutton_notification_icon_3).performClick();
        idle();
        assertFalse(icons.isShowing());
        assertEquals(R.drawable.ic_notification_star, shadowOf(((ImageButton) add.findViewById(R.id.imagebutton_notification_icon)).getDrawable()).getCreatedFromResId());
        assertEquals("ic_notification_star", SharedPref.getDefaultNotificationIcon(add));
        // Making the icon the default also updates the small icon of notification -1.
        assertEquals(R.drawable.ic_notification_star, notification(-1).getSmallIcon().getResId());

        click(add, R.id.imagebutton_notification_colour);
        android.app.Dialog colours = ShadowDialog.getLatestDialog();
        assertNotNull(colours.findViewById(R.id.imagebutton_notification_color_12));
        // Picked without the default box, so the reminder is saved in red but the default colour
        // stays as it was.
        colours.findViewById(R.id.imagebutton_notification_color_2).performClick();
        idle();
        click(add, R.id.fab_save);

        Erinnerung e = stored(false).get(0);
        assertEquals("ic_notification_star", e.getNotificationIcon());
        int rot = ContextCompat.getColor(add, R.color.notification_color_red);
        assertEquals(rot, e.getNotificationColor());
        assertEquals(rot, notification(e.getId()).color);
        assertNotEquals(rot, SharedPref.getDefaultNotificationColor(add));
    }

    @Test
    public void infoIconOpensTheSettingsFromItsDialog() {
        HinzufuegenActivity add = Robolectric.buildActivity(HinzufuegenActivity.class).setup().get();

        // The info item shows a dialog pointing to the settings; its negative button opens them.
        shadowOf(add).clickMenuItem(R.id.action_infoIcon);
        assertEquals(add.getString(R.string.mehrFunktionenInDenEinstellungen), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);

        assertEquals(EinstellungenActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editScreenIsPrefilledAndSavesChangesShowingTheReminderAgain() {
        Calendar zeit = morgenUm(10);
        Erinnerung e = reminder("Zahnarzt", "Termin", new Erinnerungszeitpunkt(zeit.getTimeInMillis(), false, 0, 0, 0L, 0L, false, false));
        MainActivity main = launch();
        // Tapping a current reminder opens the edit screen with that reminder's id.
        list(main, R.id.recyclerview_aktuelleErinnerungen).getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(e.getId(), intent.getIntExtra(BearbeitenActivity.EXTRA_ID, 0));

        BearbeitenActivity edit = Robolectric.buildActivity(BearbeitenActivity.class, intent).setup().get();
        assertEquals("Zahnarzt", ((EditText) edit.findViewById(R.id.edittext_titel)).getText().toString());
        assertTrue(((CheckBox) edit.findViewById(R.id.checkbox_erinnerungszeitpunktAktivieren)).isChecked());
        assertTrue(((CheckBox) edit.findViewById(R.id.checkbox_ton)).isChecked());
        // The box is already checked for a timed reminder. Unchecking it and checking it again is
        // what starts the time screen here.
        click(edit, R.id.checkbox_erinnerungszeitpunktAktivieren);
        click(edit, R.id.checkbox_erinnerungszeitpunktAktivieren);
        zeit = morgenUm(11);
        ErinnerungszeitpunktActivity screen = openTimeScreen(edit, zeit);
        click(screen, R.id.button_speichern);
        returnResult(edit, screen);
        TextView info = edit.findViewById(R.id.textview_infoErinnerungszeitpunkt);
        assertEquals(View.VISIBLE, info.getVisibility());
        // After the result comes back, the info line shows the new time, and the change button
        // appears.
        assertTrue(info.getText().toString().contains(CalendarFeatures.getUhrzeitString(edit, zeit)));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.button_erinnerungszeitpunktAendern).getVisibility());
        type(edit, R.id.edittext_text, "Um zehn");
        // Unticks vibration, which the stored reminder had on; sound stays on.
        click(edit, R.id.checkbox_vibration);
        click(edit, R.id.fab_save);

        assertTrue(edit.isFinishing());
        Erinnerung gespeichert = load(e.getId());
        assertEquals("Um zehn", gespeichert.getText());
        assertFalse(gespeichert.getUseVibration());
        assertTrue(gespeichert.getUseTon());
        assertEquals("Um zehn", notification(e.getId()).extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
        assertEquals(zeit.getTimeInMillis(), alarm(ActionService.ACTION_START_ALARM, e.getId()).getTriggerAtMs());

        // The edit action of ActionService opens the edit screen for the given id.
        service(ActionService.ACTION_EDIT_REMINDER, e.getId());
        assertEquals(e.getId(), shadowOf(con()).getNextStartedActivity().getIntExtra(BearbeitenActivity.EXTRA_ID, 0));
    }

    @Test
    public void editScreenWithoutIdOrWithUnknownIdShowsAnErrorThatClosesIt() {
        // Without an id the screen shows an error dialog, and its positive button closes the
        // screen.
        BearbeitenActivity ohneId = Robolectric.buildActivity(BearbeitenActivity.class).setup().get();
        assertTrue(dialogMessage().endsWith(ohneId.getString(R.string.fehlermeldungKeineId)));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ohneId.isFinishing());

        // No reminder is stored in this test, so id 99 finds nothing.
        Intent unbekannt = new Intent(con(), BearbeitenActivity.class).putExtra(BearbeitenActivity.EXTRA_ID, 99);
        BearbeitenActivity falscheId = Robolectric.buildActivity(BearbeitenActivity.class, unbekannt).setup().get();
        assertTrue(dialogMessage().endsWith(falscheId.getString(R.string.fehlermeldungErinnerungNull)));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(falscheId.isFinishing());
    }

    @Test
    public void restoringARemovedReminderMakesItCurrentAgain() {
        Erinnerung e = removed("Altpapier");
        MainActivity main = launch();

        // Tapping a removed reminder opens the same edit screen. Saving there makes the reminder
        // current and shows its notification again.
        list(main, R.id.recyclerview_geloeschteErinnerungen).getChildAt(0).performClick();
        BearbeitenActivity edit = Robolectric.buildActivity(BearbeitenActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        click(edit, R.id.fab_save);

        assertFalse(load(e.getId()).getErledigt());
        assertEquals("Altpapier", title(notification(e.getId())));
    }
}
