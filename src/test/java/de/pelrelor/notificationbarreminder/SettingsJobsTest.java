/*
 * Drives the settings screens under Robolectric by calling each preference's click or change
 * listener directly, then checking the side effect: a dialog, a started service action, a launched
 * activity, stored preferences or posted notifications. The checkEveryEntry walk takes a lookup
 * function, so the fragment-based screen and the screen for older Android are held to the same
 * expectations. Robolectric queues started activities and services, and the helpers pop them one
 * at a time, so each assertion reads the intent produced by the step just before it.
 */
package de.pelrelor.notificationbarreminder;

import android.app.Activity;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.function.Function;

import static de.pelrelor.notificationbarreminder.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Builds the settings activity through its whole lifecycle and returns the fragment in its
     * container; the cast fails if a different fragment sits there.
     */
    private static EinstellungenFragment openSettings() {
        EinstellungenActivity activity = Robolectric.buildActivity(EinstellungenActivity.class).setup().get();
        return (EinstellungenFragment) activity.getFragmentManager().findFragmentById(R.id.einstellungen_container);
    }

    /**
     * Looks a preference up by the string behind a resource key and fails with that string as the
     * message when the screen lacks it, so a missing entry names itself instead of causing a null
     * pointer later.
     */
    private static Preference entry(Function<String, Preference> find, int key) {
        Preference preference = find.apply(con().getString(key));
        assertNotNull(con().getString(key), preference);
        return preference;
    }

    private static void click(Function<String, Preference> find, int key) {
        Preference preference = entry(find, key);
        // Calls the click listener straight away rather than through a view; the listener must
        // exist and must report the click as handled by returning true.
        assertTrue(preference.getOnPreferenceClickListener().onPreferenceClick(preference));
    }

    private static void change(Function<String, Preference> find, int key, Object value) {
        Preference preference = entry(find, key);
        // The change listener must return true, meaning the new value is accepted; false fails
        // here.
        assertTrue(preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value));
    }

    private static Intent nextActivity() {
        // Each call removes the oldest started activity from the shadow's queue, so calls must
        // follow the clicks in the same order.
        return shadowOf(con()).getNextStartedActivity();
    }

    private static String nextServiceAction() {
        Intent service = shadowOf(con()).getNextStartedService();
        // Returns null rather than throwing when no service was started, so a missing start shows
        // up as a failed equality.
        return service == null ? null : service.getAction();
    }

    /** Every entry of the settings screen, acting as the screen says. */
    private static void checkEveryEntry(Function<String, Preference> find, String mail) {
        change(find, R.string.shared_preferences_key_dark_theme, true);
        assertEquals(con().getString(R.string.dialogThemeGeaendert), dialogMessage());

        // Runs the boot action before toggling the switch; turning it off must then remove the
        // notification under id -1, and turning it on must post it again.
        service(ActionService.ACTION_ON_BOOT, 0);
        change(find, R.string.shared_preferences_key_show_fast_access_notification, false);
        assertNull(notification(-1));
        change(find, R.string.shared_preferences_key_show_fast_access_notification, true);
        assertNotNull(notification(-1));

        // Each of these switches, set to false, must restart the service with the boot action; the
        // queued start is consumed right after each change, so the next check sees only its own.
        for (int key : new int[]{R.string.shared_preferences_key_combine_reminders, R.string.shared_preferences_key_ongoing_notifications,
                R.string.shared_preferences_key_enable_notification_buttons}) {
            change(find, key, false);
            assertEquals(ActionService.ACTION_ON_BOOT, nextServiceAction());
        }
        // List preferences take their values as strings, here "2".
        for (int key : new int[]{R.string.shared_preferences_key_notification_action, R.string.shared_preferences_key_alarm_sound}) {
            change(find, key, "2");
            assertEquals(ActionService.ACTION_ON_BOOT, nextServiceAction());
        }
        change(find, R.string.shared_preferences_key_lock_screen_visibility, "3");
        assertEquals(ActionService.ACTION_ON_BOOT, nextServiceAction());
        // The lock screen choice both restarts the service and opens an information dialog.
        assertEquals(con().getString(R.string.lockScreenVisibilityInfoDialog), dialogMessage());

        click(find, R.string.preference_key_led_settings);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.spinner_ledFarben));
        click(find, R.string.preference_key_notification_priority);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.radiobutton_priority_max));
        click(find, R.string.preference_key_reset_app_data);
        assertEquals(con().getString(R.string.dialogResetAppData), dialogMessage());

        // The contact entry must open an intent whose data is the mail target handed in, which
        // differs between the two screens.
        click(find, R.string.preference_key_contact_developer);
        assertEquals(mail, nextActivity().getDataString());
        click(find, R.string.preference_key_rate_app);
        assertEquals("https://play.google.com/store/apps/details?id=de.pelrelor.notificationbarreminder", nextActivity().getDataString());
        click(find, R.string.preference_key_donate);
        assertEquals(DonateActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void settingsScreenHasEveryEntryActingAsItSays() {
        EinstellungenFragment fragment = openSettings();
        checkEveryEntry(fragment::findPreference, "mailto:support@reminder-app.example");
    }

    @Test
    public void settingsScreenForOldAndroidHasEveryEntryActingAsItSays() {
        // The older screen is itself the preference holder, so its own findPreference is passed
        // in.
        LowerEinstellungenActivity activity = Robolectric.buildActivity(LowerEinstellungenActivity.class).setup().get();
        checkEveryEntry(activity::findPreference, "mailto:contact@developer.example");
    }

    @Test
    public void ledDialogStoresEnabledStateAndColour() {
        click(openSettings()::findPreference, R.string.preference_key_led_settings);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        CheckBox enable = dialog.findViewById(R.id.checkbox_enableLedFeature);
        Spinner farben = dialog.findViewById(R.id.spinner_ledFarben);
        assertTrue(enable.isChecked());
        // The dialog opens with the feature ticked and seven colours to choose from.
        assertEquals(7, farben.getCount());

        // Unticking disables the colour spinner and ticking again enables it.
        enable.performClick();
        assertFalse(farben.isEnabled());
        enable.performClick();
        assertTrue(farben.isEnabled());
        // Position 4 is stored as colour value 5, so in this case the stored value is the position
        // plus one, and getLedColor then returns 0xFFFFA500.
        farben.setSelection(4);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertTrue(SharedPref.getEnableLedFeature(con()));
        assertEquals(5, SharedPref.getLedColorValue(con()));
        assertEquals(0xFFFFA500, SharedPref.getLedColor(con()));
    }

    @Test
    public void priorityDialogStoresThePriorityAndRebuildsTheNotifications() {
        // A reminder is created first so that a posted notification exists whose priority can be
        // checked after the rebuild.
        Erinnerung e = reminder("Zahnarzt", "", null);
        click(openSettings()::findPreference, R.string.preference_key_notification_priority);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        CompoundButton standard = dialog.findViewById(R.id.radiobutton_priority_default);
        assertTrue(standard.isChecked());

        dialog.findViewById(R.id.radiobutton_priority_max).performClick();
        assertFalse(standard.isChecked());
        // One click leaves the alarm option false, so the dialog opens with it ticked.
        dialog.findViewById(R.id.checkbox_useMaxForAlarms).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The notification is read only after settle has run.
        settle();

        assertEquals(Notification.PRIORITY_MAX, SharedPref.getDefaultNotificationPriority(con()));
        assertFalse(SharedPref.getUseMaxPriorityForAlarms(con()));
        assertEquals(Notification.PRIORITY_MAX, notification(e.getId()).priority);
    }

    @Test
    public void resetRemovesRemindersNotificationsAndAppData() throws Exception {
        // With combining on, the boot action posts a notification under id -2, which the reset
        // must remove together with the single reminder's notification.
        setPref(R.string.shared_preferences_key_combine_reminders, true);
        Erinnerung a = reminder("Milch", "", null);
        reminder("Brot", "", null);
        service(ActionService.ACTION_ON_BOOT, 0);
        assertNotNull(notification(-2));
        // A file in the files directory shows that the reset removes files as well as preferences.
        File datei = new File(con().getFilesDir(), "notiz");
        assertTrue(datei.createNewFile());

        click(openSettings()::findPreference, R.string.preference_key_reset_app_data);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertNull(notification(-2));
        assertNull(notification(a.getId()));
        assertFalse(datei.exists());
        assertFalse(new File(con().getApplicationInfo().dataDir).exists());
        assertEquals(con().getString(R.string.appDatenErfolgreichGeloescht), ShadowToast.getTextOfLatestToast());
        // Launching again after the wipe finds the combine switch back at false.
        launch();
        assertFalse(SharedPref.getCombineReminders(con()));
    }

    @Test
    public void darkThemeReachesEveryScreen() {
        setPref(R.string.shared_preferences_key_dark_theme, true);
        Erinnerung e = reminder("Zahnarzt", "", null);
        // Each screen receives a copy of this intent carrying the reminder id, so setClass on one
        // copy leaves the template unchanged.
        Intent mitId = new Intent().putExtra(ActionService.EXTRA_ID, e.getId());
        Class<?>[] screens = {MainActivity.class, HinzufuegenActivity.class, BearbeitenActivity.class,
                ErinnerungszeitpunktActivity.class, EinstellungenActivity.class, LowerEinstellungenActivity.class,
                DonateActivity.class, ContentIntentDialogActivity.class};
        for (Class<?> screen : screens) {
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen, new Intent(mitId).setClass(con(), screen)).setup().get();
            // The dialog-styled screen must use the dark dialog theme, every other screen the
            // plain dark theme.
            int erwartet = screen == ContentIntentDialogActivity.class ? R.style.AppThemeDialogDark : R.style.AppThemeDark;
            // getThemeResId is not public API, so it is called through reflection; the simple
            // class name labels a failure.
            assertEquals(screen.getSimpleName(), erwartet, (int) ReflectionHelpers.callInstanceMethod(activity, "getThemeResId"));
        }
    }
}
