/*
 * Shows the settings screen loaded from R.xml.preferences and reacts when the user changes or taps
 * its entries. onCreate finds each entry by its key string resource, keeps it in a field, and
 * registers this fragment as its change or click listener. The two callbacks tell entries apart by
 * comparing references with those fields. Changes to toggles and lists show an info dialog, show
 * or remove a notification, or start ActionService with ACTION_ON_BOOT. Taps on action entries
 * open dialogs from Dialog, a store page, a mail app or DonateActivity.
 */
package de.pelrelor.notificationbarreminder;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

public class EinstellungenFragment extends PreferenceFragment
        implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    /**
     * Each field holds the Preference object found in onCreate, and the callbacks match on these
     * references, not on keys.
     */
    private Preference theme;
    private Preference combineReminders;
    private Preference fastAccessNotification;
    private Preference notificationAction;
    private Preference alarmSound;
    private Preference ledSettings;
    private Preference lockScreenVisibility;
    private Preference ongoingNotifications;
    private Preference enableNotificationButtons;
    private Preference resetAppData;
    private Preference contactDeveloper;
    private Preference rateApp;
    private Preference donate;
    private Preference notificationPriority;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preference hierarchy must be loaded before any findPreference call below can find
        // anything.
        addPreferencesFromResource(R.xml.preferences);

        // Every key used here must exist in R.xml.preferences; otherwise findPreference returns
        // null and the listener call right after it throws.
        theme = findPreference(getString(R.string.shared_preferences_key_dark_theme));
        theme.setOnPreferenceChangeListener(this);

        combineReminders = findPreference(getString(R.string.shared_preferences_key_combine_reminders));
        combineReminders.setOnPreferenceChangeListener(this);

        fastAccessNotification = findPreference(getString(R.string.shared_preferences_key_show_fast_access_notification));
        fastAccessNotification.setOnPreferenceChangeListener(this);

        notificationAction = findPreference(getString(R.string.shared_preferences_key_notification_action));
        notificationAction.setOnPreferenceChangeListener(this);

        alarmSound = findPreference(getString(R.string.shared_preferences_key_alarm_sound));
        alarmSound.setOnPreferenceChangeListener(this);

        lockScreenVisibility = findPreference(getString(R.string.shared_preferences_key_lock_screen_visibility));
        lockScreenVisibility.setOnPreferenceChangeListener(this);

        ongoingNotifications = findPreference(getString(R.string.shared_preferences_key_ongoing_notifications));
        ongoingNotifications.setOnPreferenceChangeListener(this);

        enableNotificationButtons = findPreference(getString(R.string.shared_preferences_key_enable_notification_buttons));
        enableNotificationButtons.setOnPreferenceChangeListener(this);

        ledSettings = findPreference(getString(R.string.preference_key_led_settings));
        ledSettings.setOnPreferenceClickListener(this);

        resetAppData = findPreference(getString(R.string.preference_key_reset_app_data));
        resetAppData.setOnPreferenceClickListener(this);

        rateApp = findPreference(getString(R.string.preference_key_rate_app));
        rateApp.setOnPreferenceClickListener(this);

        contactDeveloper = findPreference(getString(R.string.preference_key_contact_developer));
        contactDeveloper.setOnPreferenceClickListener(this);

        donate = findPreference(getString(R.string.preference_key_donate));
        donate.setOnPreferenceClickListener(this);

        notificationPriority = findPreference(getString(R.string.preference_key_notification_priority));
        notificationPriority.setOnPreferenceClickListener(this);
    }

    /**
     * Returning true marks the click as handled. Only the six entries registered for clicks reach
     * this method, and any other preference returns false.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        boolean eventUsed = true;
        if (preference == ledSettings) {
            Dialog.showLedSettings(getActivity());
        } else if (preference == notificationPriority){
            Dialog.showChooseNotificationPriorityDialog(getActivity());
        } else if (preference == resetAppData) {
            Dialog.showReallyResetAppData(getActivity());
        } else if (preference == rateApp) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=de.pelrelor.notificationbarreminder");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            getActivity().startActivity(intent);
        } else if (preference == contactDeveloper) {
            // Hands a mailto URI to whichever app handles ACTION_VIEW for it.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri data = Uri.parse("mailto:support@reminder-app.example");
            intent.setData(data);
            getActivity().startActivity(intent);
        } else if (preference == donate) {
            Intent i = new Intent(getActivity(), DonateActivity.class);
            startActivity(i);
        } else {
            eventUsed = false;
        }
        return eventUsed;
    }

    /**
     * Runs before the new value is stored, so code here reads the new state from value, not from
     * SharedPref. Returning true lets the preference save the value, while false for an unmatched
     * preference would reject the change.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        boolean eventUsed = true;
        if (preference == theme) {
            // Only informs the user through a message dialog; this code does not recreate the
            // activity to apply the new theme.
            Dialog.showMessageDialog(getActivity(), "", getString(R.string.dialogThemeGeaendert),
                    getString(R.string.ok));
        } else if (preference == combineReminders) {
            // value is cast to boolean, so this entry must be a two-state preference. Switching
            // combining off removes the combined notification at once; in both directions
            // ActionService is then started with ACTION_ON_BOOT.
            if (!(boolean) value) {
                Sammelbenachrichtigung sammelbenachrichtigung = new Sammelbenachrichtigung(getActivity().getApplicationContext());
                sammelbenachrichtigung.loescheBenachrichtigung();
            }
            Intent onBoot = new Intent(getActivity().getApplicationContext(), ActionService.class);
            onBoot.setAction(ActionService.ACTION_ON_BOOT);
            getActivity().getApplicationContext().startService(onBoot);
        } else if (preference == fastAccessNotification) {
            // The new state decides directly: true shows the quick-access notification and false
            // removes it.
            SchnellzugriffBenachrichtigung schnellzugriffBenachrichtigung = new SchnellzugriffBenachrichtigung(getActivity().getApplicationContext());
            if ((boolean) value) {
                schnellzugriffBenachrichtigung.zeige(getActivity().getApplicationContext());
            } else {
                schnellzugriffBenachrichtigung.loescheBenachrichtigung();
            }
        } else if (preference == lockScreenVisibility) {
            // Starts ActionService with ACTION_ON_BOOT, then shows a warning dialog about lock
            // screen visibility.
            Intent onBoot = new Intent(getActivity().getApplicationContext(), ActionService.class);
            onBoot.setAction(ActionService.ACTION_ON_BOOT);
            getActivity().getApplicationContext().startService(onBoot);
            Dialog.showMessageDialog(getActivity(), getString(R.string.achtung),
                    getString(R.string.lockScreenVisibilityInfoDialog), getString(R.string.ok));
        } else if (preference == notificationAction || preference == alarmSound
                || preference == ongoingNotifications || preference == enableNotificationButtons) {
            // These four settings need no extra step, just the ActionService start with
            // ACTION_ON_BOOT.
            Intent onBoot = new Intent(getActivity().getApplicationContext(), ActionService.class);
            onBoot.setAction(ActionService.ACTION_ON_BOOT);
            getActivity().getApplicationContext().startService(onBoot);
        } else {
            eventUsed = false;
        }
        return eventUsed;
    }
}
