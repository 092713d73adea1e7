/*
 * Shows the settings as a preference screen inflated from an XML resource and reacts when they are
 * used. onCreate looks up fourteen preferences by their string-resource keys. It registers this
 * activity as change listener on eight of them and as click listener on the other six. Most
 * changes send ActionService an ACTION_ON_BOOT intent, some after showing or clearing a
 * notification or a notice dialog. Clicks open dialogs, an app listing, a mail app or
 * DonateActivity.
 */
package de.pelrelor.notificationbarreminder;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class LowerEinstellungenActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    /**
     * Each field holds the object findPreference returned in onCreate, and both callbacks pick
     * their branch by comparing the sender against these references with ==.
     */
    private Preference theme;
    private Preference combineReminders;
    private Preference fastAccessNotification;
    private Preference notificationAction;
    private Preference alarmSound;
    private Preference lockScreenVisibility;
    private Preference ongoingNotifications;
    private Preference enableNotificationButtons;


    /**
     * These entries get only a click listener from this activity, so onPreferenceClick handles
     * them and onPreferenceChange is not registered for them.
     */
    private Preference ledSettings;
    private Preference resetAppData;
    private Preference rateApp;
    private Preference contactDeveloper;
    private Preference donate;
    private Preference notificationPriority;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The stored dark-theme flag is applied before super.onCreate so the theme is in place
        // before any view of the screen is built.
        if(SharedPref.getDarkTheme(this)) this.setTheme(R.style.AppThemeDark);
        super.onCreate(savedInstanceState);

        // Every key looked up below must exist in this XML; findPreference returns null for an
        // unknown key and the listener call right after it would throw a NullPointerException.
        addPreferencesFromResource(R.xml.preferences);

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

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Starts as handled; only a preference matching none of the branches falls through to
        // false.
        boolean return_value = true;
        if(preference == ledSettings){
            Dialog.showLedSettings(this);
        }
        else if(preference == notificationPriority){
            Dialog.showChooseNotificationPriorityDialog(this);
        }
        else if(preference == resetAppData){
            Dialog.showReallyResetAppData(this);
        }
        else if(preference == rateApp){
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=de.pelrelor.notificationbarreminder");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // startActivity throws ActivityNotFoundException if no installed app can handle the
            // ACTION_VIEW link; the mail branch below works the same way.
            startActivity(goToMarket);
        }
        else if(preference == contactDeveloper){
            Intent mail = new Intent(Intent.ACTION_VIEW);
            Uri data = Uri.parse("mailto:contact@developer.example");
            mail.setData(data);
            startActivity(mail);
        }
        else if(preference == donate){
            Intent spenden = new Intent(this, DonateActivity.class);
            startActivity(spenden);
        }
        else return_value = false;
        return return_value;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning true lets the framework store newValue; returning false would keep the old
        // value.
        boolean return_value = true;
        if(preference == theme){
            // Only a notice is shown, because the theme is read in onCreate and takes effect once
            // an activity is created again.
            Dialog.showMessageDialog(this, "", getString(R.string.dialogThemeGeaendert), getString(R.string.ok));
        }
        else if(preference == combineReminders){
            // newValue is cast and unboxed as a Boolean; turning the option off first removes the
            // combined notification, then ActionService still gets ACTION_ON_BOOT in both cases.
            if(!((boolean) newValue)){
                Sammelbenachrichtigung sammelbenachrichtigung = new Sammelbenachrichtigung(this);
                sammelbenachrichtigung.loescheBenachrichtigung();
            }
            Intent onBoot = new Intent(this, ActionService.class);
            onBoot.setAction(ActionService.ACTION_ON_BOOT);
            startService(onBoot);

        }
        else if(preference == fastAccessNotification){
            // True shows the fast-access notification at once, false removes it; this option sends
            // no service intent.
            SchnellzugriffBenachrichtigung schnellzugriffBenachrichtigung = new SchnellzugriffBenachrichtigung(this);
            if((boolean) newValue)
                schnellzugriffBenachrichtigung.zeige(this);
            else schnellzugriffBenachrichtigung.loescheBenachrichtigung();
        }
        else if(preference == lockScreenVisibility){
            // The service intent goes out before the warning dialog, so the change is passed on
            // however the dialog is closed.
            Intent onBoot = new Intent(this, ActionService.class);
            onBoot.setAction(ActionService.ACTION_ON_BOOT);
            startService(onBoot);

            // Info Dialog
            Dialog.showMessageDialog(this, getString(R.string.achtung), getString(R.string.lockScreenVisibilityInfoDialog), getString(R.string.ok));
        }
        else if(preference == notificationAction || preference == alarmSound || preference == ongoingNotifications ||
                preference == enableNotificationButtons){
            // These four settings need nothing beyond the same ACTION_ON_BOOT intent the other
            // branches send.
            Intent onBoot = new Intent(this, ActionService.class);
            onBoot.setAction(ActionService.ACTION_ON_BOOT);
            startService(onBoot);
        }
        else return_value = false;

        return return_value;
    }
}
