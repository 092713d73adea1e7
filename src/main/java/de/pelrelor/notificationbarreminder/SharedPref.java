package de.pelrelor.notificationbarreminder;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;

/**
 * Diese Klasse dient primär dazu, SharedPreferences in der App zu verwalten.
 */
public class SharedPref {

    /**
     * Diese Variable enthält zu Debug-Zwecken den Klassennamen dieser Klasse als String.
     */
    private static final String LOG_TAG = SharedPref.class.getSimpleName();

    /**
     * Die neuste App-Version, in der wesentliche Änderungen vorgenommen wurden, die ggf. ein Update benötigen.
     */
    public static final int NEWEST_APP_VERSION = 16;

    /**
     * Mit Hilfe dieser Methode können Sie feststellen, ob die App bereits aktualisiert wurde.
     *
     * @param con Der Context der App.
     * @return boscher Wert, ob die App bereits aktualisiert wurde.
     */
    public static boolean getAppUpdated(Context con) {
        // All keys come from string resources. Renaming a resource value makes stored settings
        // unreachable and every getter falls back to its default. Here the default false means an
        // install with no stored flag counts as not yet updated.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con);
        return sharedPreferences.getBoolean(con.getString(R.string.shared_preferences_key_app_updated), false);
    }

    /**
     * Mit Hilfe dieser Methode können Sie speichern, ob die App bereits aktualisiert wurde.
     *
     * @param con Der Context der App.
     * @param appUpdated boolscher Wert, ob die App bereits aktualisiert wurde, bzw. nicht aktualisiert wurde.
     */
    public static void setAppUpdated(Context con, boolean appUpdated) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean(con.getString(R.string.shared_preferences_key_app_updated), appUpdated);
        // apply() writes to disk asynchronously, but a read right after it already sees the new
        // value in memory.
        editor.apply();
    }

    /**
     * Mit Hilfe dieser Methode bekommen Sie die zuletzt in den Shared Preferences gespeicherte App-Version als Integer zurückgegeben.
     *
     * @param con Der Context der App.
     * @return Die zuletzt in den Shared Preferences gespeicherte App-Version als Integer.
     */
    public static int getLastRecordedAppVersion(Context con) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con);
        // The default is NEWEST_APP_VERSION, so an install without a stored value reads as current
        // (16), not as an old version.
        return sharedPreferences.getInt(con.getString(R.string.shared_preferences_key_app_version), NEWEST_APP_VERSION);
    }

    /**
     * Diese Methode sorgt dafür, dass die App-Version in den Shared Preferences auf die aktuelle Version gesetzt wird.
     *
     * @param con Der Context der App.
     */
    public static void updateLastRecordedAppVersion(Context con) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // This stores the constant, not the installed version code. Raise NEWEST_APP_VERSION when
        // a release needs a new one-time update step.
        editor.putInt(con.getString(R.string.shared_preferences_key_app_version), NEWEST_APP_VERSION);
        editor.apply();
    }

    /**
     * Liefert die SharedPreference zurück, wann zum letzten Mal um die Bewertung der App gebeten wurde. Geben Sie
     * deshalb den Context (con) als Parameter an. Als Rückgabewert dieser Methode wird die Unix-Zeit als long zurückgegeben.
     * Wenn noch nie um eine Bewertung gebeten wurde, wird 0 zurückgegeben.
     *
     * @param con Der Context.
     * @return Der Zeitpunkt, wann zuletzt um die Bewertung gebeten wurde, oder 0.
     */
    public static long getRateMessage(Context con) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con);
        // 0 is the marker for "never asked". Storing 0 through setRateMessage is indistinguishable
        // from never having asked.
        return sharedPreferences.getLong(con.getString(R.string.shared_preferences_key_rate_app_message), 0);
    }

    /**
     * Setzt die SharedPreference, wann zum letzten Mal um die Bewertung der App gebeten wurde. Geben Sie
     * deshalb den Context (con) als Parameter an. Als Parameter dieser Methode wird die Unix-Zeit als long angegeben.
     *
     * @param con Der Context.
     */
    public static void setRateMessage(Context con, long rateTime) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putLong(con.getString(R.string.shared_preferences_key_rate_app_message), rateTime);
        editor.apply();
    }

    /**
     * Diese Methode liest die Einstellung "Notification Content Intent" und erstellt daraus den passenden Content Intent.
     *
     * @param con Der Context.
     * @param id ID des Elements, das für die Notification verwendet wird
     * @return Der {@link PendingIntent}, der je nach eingestellter Aktion als Content Intent verwendet werden kann.
     */
    public static PendingIntent getContentIntent(Context con, int id) {
        // The setting is kept as a string and parsed. A value that is not an integer makes
        // Integer.parseInt throw NumberFormatException out of this method.
        String contentIntentAction = PreferenceManager.getDefaultSharedPreferences(con).getString(
                con.getString(R.string.shared_preferences_key_notification_action), "1");
        int action = Integer.parseInt(contentIntentAction);
        PendingIntent pendingIntent;
        // "1" (also the default) opens ContentIntentDialogActivity, "2" opens BearbeitenActivity,
        // and any other number sends ACTION_REMINDER_DONE to ActionService.
        if (action == 1) {
            Intent i = new Intent(con, ContentIntentDialogActivity.class);
            i.putExtra(ContentIntentDialogActivity.EXTRA_ID, id);
            // Using the reminder id as request code gives one PendingIntent per reminder. A second
            // call with the same id updates that one's extras, because the intents differ only in
            // extras.
            pendingIntent = PendingIntent.getActivity(con, id, i, PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (action == 2) {
            Intent i = new Intent(con, BearbeitenActivity.class);
            i.putExtra(BearbeitenActivity.EXTRA_ID, id);
            pendingIntent = PendingIntent.getActivity(con, id, i, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            Intent i = new Intent(con, ActionService.class);
            i.setAction(ActionService.ACTION_REMINDER_DONE);
            i.putExtra(ActionService.EXTRA_ID, id);
            pendingIntent = PendingIntent.getService(con, id, i, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }

    /**
     * Diese Methode dient dazu, einen neuen Wert für die Einstellung "Content Action" zu setzen.
     *
     * @param con Der Context.
     * @param newValue Der neue Wert, der gesetzt werden soll.
     */
    public static void setContentIntentValue(Context con, String newValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // newValue must parse as an integer, since getContentIntent reads it with
        // Integer.parseInt.
        editor.putString(con.getString(R.string.shared_preferences_key_notification_action), newValue);
        editor.apply();
    }

    /**
     * Mit Hilfe dieser Methode wird das Icon ermittelt, das verwendet werden soll, wenn eine
     * neue Benachrichtigung angezeigt werden soll. Alte Zahlenwerte werden dabei in Icon-Namen umgeschrieben.
     *
     * @param con Der Context.
     * @return Das Icon, das verwendet werden soll.
     */
    public static String getDefaultNotificationIcon(Context con) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con);
        // Older settings stored the icon as "1" to "4". These are mapped to drawable names and
        // written back, so the conversion happens once per install. Any other value, including the
        // default, is returned unchanged as an icon name.
        String notificationIconKeyString = sharedPreferences.getString(con.getString(R.string.shared_preferences_key_notification_icon),
                "ic_notification_tick");
        String notificationIcon = notificationIconKeyString;
        if (notificationIconKeyString.equals("1")) {
            notificationIcon = "ic_notification_tick";
            setDefaultNotificationIconName(con, notificationIcon);
        } else if (notificationIconKeyString.equals("2")) {
            notificationIcon = "ic_notification_small_tick";
            setDefaultNotificationIconName(con, notificationIcon);
        } else if (notificationIconKeyString.equals("3")) {
            notificationIcon = "ic_notification_star";
            setDefaultNotificationIconName(con, notificationIcon);
        } else if (notificationIconKeyString.equals("4")) {
            notificationIcon = "ic_notification_pin";
            setDefaultNotificationIconName(con, notificationIcon);
        }
        return notificationIcon;
    }

    /**
     * Mit Hilfe dieser Methode wird der Namer des Notification-Icons in den SharedPreferences gespeichert.
     *
     * @param con Der Context.
     * @param newName Der neue Name des Icons.
     */
    public static void setDefaultNotificationIconName(Context con, String newName) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(con.getString(R.string.shared_preferences_key_notification_icon), newName);
        editor.apply();
    }

    /**
     * Mit Hilfe dieser Methode wird zurückgegeben, ob die LED-Benachrichtigung aktiviert werden soll.
     * Der Rückgabewert ist verständlicherweise nur relevant, wenn ebenfalls ein LED im Smartphone verbaut ist.
     *
     * @param con Der Context.
     * @return Ob die LED aktiviert werden soll.
     */
    public static boolean getEnableLedFeature(Context con) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con);
        return sharedPreferences.getBoolean(con.getString(R.string.shared_preferences_key_enable_led_feature), true);
    }

    /**
     * Setzt die Eigenschaft "Aktiviere LED-Blinken" anhand einer boolschen Eigenschaft.
     *
     * @param con Der Context.
     * @param newValue Die neue boolsche Eigenschaft.
     */
    public static void setEnableLedFeature(Context con, boolean newValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean(con.getString(R.string.shared_preferences_key_enable_led_feature), newValue);
        editor.apply();
    }

    /**
     * Mit Hilfe dieser Methode wird die Farbe des erinnernden LEDs zurückgegeben.
     *
     * @param con Der Context.
     * @return Die Farbe des LEDs
     */
    public static int getLedColor(Context con) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con);
        // Codes 1 to 7 map to fixed colours, with 1 as the default. Any other stored code, such as
        // 0 or 8, yields Color.GRAY.
        int ledColorTemp = sharedPreferences.getInt(con.getString(R.string.shared_preferences_key_led_color), 1);
        int ledColor;
        if (ledColorTemp == 1) {
            ledColor = Color.BLUE;
        } else if (ledColorTemp == 2) {
            ledColor = Color.RED;
        } else if (ledColorTemp == 3) {
            ledColor = Color.GREEN;
        } else if (ledColorTemp == 4) {
            ledColor = Color.YELLOW;
        } else if (ledColorTemp == 5) {
            // A six-digit hex string gives an opaque colour (alpha 0xFF), like the Color constants
            // above.
            ledColor = Color.parseColor("#FFA500");
        } else if (ledColorTemp == 6) {
            ledColor = Color.parseColor("#9B30FF");
        } else if (ledColorTemp == 7) {
            ledColor = Color.WHITE;
        } else {
            ledColor = Color.GRAY;
        }
        return ledColor;
    }

    /**
     * Mit Hilfe dieser Methode wird die Farbe des erinnernden LEDs zurückgegeben.
     *
     * @param con Der Context.
     * @return Die Farbe des LEDs als Zahl in Form eines Int
     */
    public static int getLedColorValue(Context con) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con);
        // Returns the raw stored code, not the ARGB value from getLedColor. The default 1 matches
        // getLedColor's default.
        return sharedPreferences.getInt(con.getString(R.string.shared_preferences_key_led_color), 1);
    }

    /**
     * Mit Hilfe dieser Methode wird die Farbe des erinnernden LEDs gespeichert.
     *
     * @param con Der Context.
     * @param newValue Die neue Farbe des LEDs.
     */
    public static void setLedColorValue(Context con, int newValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt(con.getString(R.string.shared_preferences_key_led_color), newValue);
        editor.apply();
    }

    /**
     * Mit Hilfe dieser Methode wird ermittelt, mit welcher {@link android.app.Notification}-Sichtbarkeit
     * die Benachrichtigungen geschaltet werden.
     *
     * @param con Der Context.
     * @return Die Sichtbarkeit der Notifications.
     */
    public static int getLockScreenVisibility(Context con) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con);
        // Stored as a string. A non-numeric value makes Integer.parseInt throw
        // NumberFormatException out of this method.
        int lockScreenVisibility = Integer.parseInt(sharedPreferences.getString(
                con.getString(R.string.shared_preferences_key_lock_screen_visibility), "1"));
        // INT_NULL (-999) is none of Notification.VISIBILITY_PUBLIC (1), VISIBILITY_PRIVATE (0) or
        // VISIBILITY_SECRET (-1), so callers must test for it before passing the result on as a
        // visibility.
        if (lockScreenVisibility == 1) {
            // Sonderwert für die Einstellung 1
            lockScreenVisibility = BenachrichtigungNeu.INT_NULL;
        } else if (lockScreenVisibility == 2) {
            lockScreenVisibility = Notification.VISIBILITY_PUBLIC;
        } else if (lockScreenVisibility == 3) {
            lockScreenVisibility = Notification.VISIBILITY_PRIVATE;
        } else {
            // "4" and every unrecognised number map to VISIBILITY_SECRET. Update writes "4" for
            // the old hide-on-lock-screen setting.
            lockScreenVisibility = Notification.VISIBILITY_SECRET;
        }
        return lockScreenVisibility;
    }

    /**
     * Setzt die Einstellung für die Sichtbarkeit der Benachrichtigungen auf dem Sperrbildschirm auf einen neuen Wert.
     *
     * @param con Der Context.
     * @param newValue Der neue Wert, auf den die Einstellung gesetzt werden soll.
     */
    public static void setLockScreenVisibilityValue(Context con, String newValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // newValue must parse as an integer, since getLockScreenVisibility reads it with
        // Integer.parseInt.
        editor.putString(con.getString(R.string.shared_preferences_key_lock_screen_visibility), newValue);
        editor.apply();
    }

    /**
     * Mit Hilfe dieser Methode wird der eingestellte Alarmton zurückgegeben.
     *
     * @param con Der Context.
     * @return Die URI des Alarmtons als String.
     */
    public static String getAlarmSound(Context con) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con);
        // The default is the settings content URI of the system notification sound, so new
        // installs follow the system choice.
        return sharedPreferences.getString(con.getString(R.string.shared_preferences_key_alarm_sound), "content://settings/system/notification_sound");
    }

    /**
     * Mit Hilfe diese Methode erfahren Sie, ob Benachrichtigungen permanent bestehen sollen oder nicht. Der Rückgabewert dieser Methode
     * gibt an, ob die Benachrichtigungen permanent bleiben sollen.
     *
     * @param con Der Context der App.
     * @return Der boolsche Wert, ob die Benachrichtigungen permanent bleiben sollen.
     */
    public static boolean getOnGoingNotifications(Context con) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con);
        // Defaults to true, so notifications stay ongoing unless the user turned this off.
        return sharedPreferences.getBoolean(con.getString(R.string.shared_preferences_key_ongoing_notifications), true);
    }

    /**
     * Diese Methode liefert die Shared Preference zurück, die angibt, ob die Schnellzugriff-Benachrichtigung angezeigt werden soll oder nicht.
     *
     * @param con Der Context der App.
     * @return Der boolsche Wert, ob die Schnellzugriff-Benachrichtigung angezeigt werden soll oder nicht.
     */
    public static boolean getShowQuickAccessNotification(Context con) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con);
        return sharedPreferences.getBoolean(con.getString(R.string.shared_preferences_key_show_fast_access_notification), true);
    }

    /**
     * Diese Methode gibt die Shared Preference zurück, ob die Erinnerungen in der Tab-Übersicht (MainActivity) zusammengefasst
     * werden sollen oder nicht.
     *
     * @param con Der Context.
     * @return Ob die Erinnerungen in der Tab-Übersicht (MainActivity) zusammengefasst dargestellt werden sollen oder nicht.
     */
    public static boolean getCombineReminders(Context con) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con);
        return sharedPreferences.getBoolean(con.getString(R.string.shared_preferences_key_combine_reminders), false);
    }

    /**
     * Diese Methode gibt die Shared Preference zurück, ob die App das dunkle Theme verwenden soll oder nicht.
     *
     * @param con Der Context.
     * @return Ob die App das dunkle Theme verwenden soll oder nicht.
     */
    public static boolean getDarkTheme(Context con) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con);
        return sharedPreferences.getBoolean(con.getString(R.string.shared_preferences_key_dark_theme), false);
    }

    /**
     * Diese Methode gibt die Shared Preference für die allgemein eingestellte Notification-Farbe zurück.
     *
     * @param con Der Context.
     * @return Die allgemein eingestellte Notification-Farbe.
     */
    public static int getDefaultNotificationColor(Context con) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con);
        // The default colour is resolved from the resource on every call, so users who never
        // picked a colour follow changes to notification_color_blue.
        return sharedPreferences.getInt(con.getString(R.string.shared_preferences_key_default_notification_color),
                ContextCompat.getColor(con, R.color.notification_color_blue));
    }

    /**
     * Diese Methode setzt die Shared Preference für die allgemein eingestellte Notification-Farbe auf den übergebenen Wert.
     *
     * @param con Der Context.
     * @param newColor Die neue allgemein Notification-Farbe.
     */
    public static void setDefaultNotificationColor(Context con, int newColor) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt(con.getString(R.string.shared_preferences_key_default_notification_color), newColor);
        editor.apply();
    }

    /**
     * Diese Methode gibt die Shared Preference für die allgemein eingestellte Notification-Priorität zurück.
     *
     * @param con Der Context.
     * @return Die allgemein eingestellte Notification-Priorität.
     */
    public static int getDefaultNotificationPriority(Context con) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con);
        // The default 0 equals Notification.PRIORITY_DEFAULT.
        return sharedPreferences.getInt(con.getString(R.string.shared_preferences_key_notification_priority), 0);
    }

    /**
     * Diese Methode setzt die Shared Preference für die Priorität der Notifications auf den übergebenen Wert.
     *
     * @param con Der Context.
     * @param priority Die neue Priorität der Notifications.
     */
    public static void setDefaultNotificationPriority(Context con, int priority) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt(con.getString(R.string.shared_preferences_key_notification_priority), priority);
        editor.apply();
    }

    /**
     * Diese Methode gibt zurück, ob Benachrichtigungen, für die ein Alarm eingestellt ist, immer mit der Priorität
     * {@link android.app.Notification#PRIORITY_MAX} angezeigt werden sollen.
     *
     * @param con Der Context.
     * @return Ob Benachrichtigungen, für die ein Alarm eingestellt ist, immer mit der Priorität
     * {@link android.app.Notification#PRIORITY_MAX} angezeigt werden sollen.
     */
    public static boolean getUseMaxPriorityForAlarms(Context con) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con);
        return sharedPreferences.getBoolean(con.getString(R.string.shared_preferences_key_use_max_priority_for_alarms), true);
    }

    /**
     * Diese Methode setzt die Einstellung, ob Benachrichtigungen, für die ein Alarm eingestellt ist, immer mit der Priorität
     * {@link android.app.Notification#PRIORITY_MAX} angezeigt werden sollen.
     *
     * @param con Der Context.
     * @param useMax Ob Benachrichtigungen, für die ein Alarm eingestellt ist, immer mit der Priorität
     *               {@link android.app.Notification#PRIORITY_MAX} angezeigt werden sollen.
     */
    public static void setUseMaxPriorityForAlarms(Context con, boolean useMax) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean(con.getString(R.string.shared_preferences_key_use_max_priority_for_alarms), useMax);
        editor.apply();
    }

    /**
     * Diese Methode gibt zurück, ob Benachrichtigungen Buttons enthalten sollen.
     *
     * @param con Der Context.
     * @return Ob Benachrichtigungen Buttons enthalten sollen.
     */
    public static boolean getEnableNotificationButtons(Context con) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con);
        return sharedPreferences.getBoolean(con.getString(R.string.shared_preferences_key_enable_notification_buttons), true);
    }
}
