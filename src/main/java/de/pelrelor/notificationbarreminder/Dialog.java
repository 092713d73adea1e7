/*
 * Builds each modal dialog the app shows, one static method per dialog, each filling an
 * AlertDialog.Builder with localized strings and wiring button listeners that finish the calling
 * activity, call back into MainActivity, open another screen or write settings through SharedPref.
 * The settings dialogs share one pattern: inflate a layout, preload its widgets from SharedPref,
 * and persist only when the positive button is tapped. The priority dialog then starts
 * ActionService with ACTION_ON_BOOT. The icon and color pickers have no buttons; a tap on a choice
 * closes them and reports the choice to a caller-supplied callback interface. No dialog keeps
 * state between calls, since every call builds a new one.
 */
package de.pelrelor.notificationbarreminder;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.util.List;

/**
 * Holds only static methods and two nested callback interfaces, so it keeps no fields and needs no
 * instance.
 */
public class Dialog {
    /**
     * The positive button has a null listener, so tapping it only dismisses the dialog. The dialog
     * stays cancelable, so back or an outside tap closes it too.
     */
    public static void showMessageDialog(Context con, String titel, String text, String okButtonText) {
        // e.g. pass: this, getString(R.string.yourTitle), getString(R.string.yourText), getString(R.string.ok)
        AlertDialog.Builder builder = new AlertDialog.Builder(con);
        builder.setTitle(titel);
        builder.setMessage(text);
        builder.setPositiveButton(okButtonText, null);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Not cancelable, so back and outside taps are ignored and the user must pick one of three
     * buttons: close (null listener, just dismisses), rate (opens the store page through an
     * ACTION_VIEW intent) or donate (opens DonateActivity). Both listeners start activities from
     * con, so con must be able to start them.
     */
    public static void showNewVersionDialog(final Context con) {
        AlertDialog.Builder builder = new AlertDialog.Builder(con);
        builder.setCancelable(false);
        builder.setTitle(con.getString(R.string.neueVersionInfoTitel));

        builder.setMessage(con.getString(R.string.neueVersionInfoText));

        builder.setPositiveButton(con.getString(R.string.schliessen), null);
        builder.setNeutralButton(con.getString(R.string.bewerten), new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=de.pelrelor.notificationbarreminder");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                con.startActivity(intent);
            }
        });
        builder.setNegativeButton(con.getString(R.string.spenden), new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                con.startActivity(new Intent(con, DonateActivity.class));
            }
        });

        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }

    /**
     * Not cancelable, so the OK button is the only way out, and it finishes the given activity.
     * Nothing runs after finish() here, and the dialog closes along with the activity.
     */
    public static void showFinishDialog(final Activity activity, String titel, String text, String okButtonText) {
        // e.g. pass: this, getString(R.string.yourTitle), getString(R.string.yourText), getString(R.string.ok)
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(titel);
        builder.setMessage(text);
        builder.setCancelable(false);
        builder.setPositiveButton(okButtonText, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Confirmation step: only the positive button calls
     * MainActivity.alleAktuellenErinnerungenEntfernen; cancel has a null listener and only closes.
     * The removal itself lives in MainActivity.
     */
    public static void showReallyDeleteCurrentRemindersDialog(final MainActivity mainActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(mainActivity.getString(R.string.achtung));
        builder.setMessage(mainActivity.getString(R.string.wirklichAlleAktuellenErinnerungenLoeschen));
        builder.setPositiveButton(mainActivity.getString(R.string.entfernen), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mainActivity.alleAktuellenErinnerungenEntfernen();
            }
        });
        builder.setNegativeButton(mainActivity.getString(R.string.abbrechen), null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Same shape as the dialog above, but the positive button calls
     * alleEntferntenErinnerungenLoeschen and uses the delete label instead of the remove label.
     */
    public static void showReallyDeleteRemovedRemindersDialog(final MainActivity mainActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(mainActivity.getString(R.string.achtung));
        builder.setMessage(mainActivity.getString(R.string.wirklichAlleGeloeschtenErinnerungenLoeschen));
        builder.setPositiveButton(mainActivity.getString(R.string.loeschen), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mainActivity.alleEntferntenErinnerungenLoeschen();
            }
        });
        builder.setNegativeButton(mainActivity.getString(R.string.abbrechen), null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The settings button picks the settings screen by API level, because EinstellungenFragment
     * builds on PreferenceFragment, which exists only from API 11 (HONEYCOMB). On older devices
     * LowerEinstellungenActivity is opened instead.
     */
    public static void showInfoMoreFeaturesDialog(final Context con) {
        AlertDialog.Builder builder = new AlertDialog.Builder(con);
        builder.setTitle(con.getString(R.string.info));
        builder.setMessage(con.getString(R.string.mehrFunktionenInDenEinstellungen));
        builder.setPositiveButton(con.getString(R.string.verstanden), null);
        builder.setNegativeButton(con.getString(R.string.einstellungenOeffnen), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    con.startActivity(new Intent(con, EinstellungenActivity.class));
                } else {
                    con.startActivity(new Intent(con, LowerEinstellungenActivity.class));
                }
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The reset runs entirely in the positive button's listener, in a fixed order: each current
     * reminder is marked done, then the combined notification is removed if combining is on, then
     * preferences are cleared, and only then the data directory is deleted. Each step depends on
     * state that a later step wipes out.
     */
    public static void showReallyResetAppData(final Context con) {
        AlertDialog.Builder builder = new AlertDialog.Builder(con);
        builder.setTitle(con.getString(R.string.achtung));
        builder.setMessage(con.getString(R.string.dialogResetAppData));

        builder.setPositiveButton(con.getString(R.string.loeschen), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // alle erinnerungen zuerst löschen:
                DbDataSource dataSource = new DbDataSource(con);
                // The data source is opened only to read the list and is closed before the loop,
                // so each erledigt call below runs with the database closed here. An empty list
                // makes the loop do nothing.
                dataSource.open();
                List<Erinnerung> alleAktuellenErinnerungen = dataSource.getAktuelleErinnerungen(con);
                dataSource.close();
                for (int i = 0; i < alleAktuellenErinnerungen.size(); i++) {
                    alleAktuellenErinnerungen.get(i).erledigt(con);
                }
                // falls sammelbenachrichtigung an wird diese auch gelöscht
                if (SharedPref.getCombineReminders(con)) {
                    Sammelbenachrichtigung sb = new Sammelbenachrichtigung(con);
                    sb.loescheBenachrichtigung();
                }
                // löschen der app-daten, zuerst die geladenen einstellungen (sonst schreibt der nächste zugriff sie zurück):
                PreferenceManager.getDefaultSharedPreferences(con).edit().clear().commit();
                // dataDir is the app's private data directory, so this hands the databases,
                // preferences and other files under it to Delete.del. The reminders loaded above
                // are already handled at this point.
                Delete.del(new File(con.getApplicationInfo().dataDir));
                // hinweis: alle daten gelöscht
                Toast.makeText(con, con.getString(R.string.appDatenErfolgreichGeloescht), Toast.LENGTH_LONG).show();
            }
        });
        builder.setNegativeButton(con.getString(R.string.abbrechen), null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Edits two settings together: whether the LED feature is on, and the LED color. The color is
     * stored one-based and the spinner is zero-based, hence the minus and plus one, e.g. stored 3
     * selects position 2, and saving position 2 stores 3 again. A stored value below 1 would give
     * a negative position.
     */
    public static void showLedSettings(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_led_settings, null);
        final Spinner farbenSpinner = dialogView.findViewById(R.id.spinner_ledFarben);
        farbenSpinner.setSelection(SharedPref.getLedColorValue(activity) - 1);
        final CheckBox cbEnableLedFeature = dialogView.findViewById(R.id.checkbox_enableLedFeature);
        // The checkbox is only set when the feature is on; when it is off, the checkbox keeps its
        // state from the layout and the spinner starts disabled.
        if (SharedPref.getEnableLedFeature(activity)) {
            cbEnableLedFeature.setChecked(true);
        } else {
            farbenSpinner.setEnabled(false);
        }
        // Keeps the spinner's enabled state in step with the checkbox while the dialog is open.
        // Nothing is saved until the save button.
        cbEnableLedFeature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbEnableLedFeature.isChecked()) {
                    farbenSpinner.setEnabled(true);
                } else {
                    farbenSpinner.setEnabled(false);
                }
            }
        });
        builder.setTitle(activity.getString(R.string.ledEinstellungen))
                .setNegativeButton(activity.getString(R.string.abbrechen), null)
                .setPositiveButton(activity.getString(R.string.speichern), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both values are written on save, so the selected color is stored even
                        // when the feature is switched off. Cancel writes nothing.
                        SharedPref.setEnableLedFeature(activity, cbEnableLedFeature.isChecked());
                        SharedPref.setLedColorValue(activity, farbenSpinner.getSelectedItemPosition() + 1);
                    }
                })
                .setView(dialogView);
        builder.create().show();
    }

    /**
     * The five priority options are plain RadioButtons handled by hand: the shared listener
     * unchecks the others, the stored priority selects one at start, and save maps the checked one
     * back to its Notification.PRIORITY_* constant. If the stored value matches none of the five
     * constants, no button starts checked.
     */
    public static void showChooseNotificationPriorityDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_notification_priority, null);
        final CheckBox cbUseMaxForAlarms = dialogView.findViewById(R.id.checkbox_useMaxForAlarms);
        final RadioButton rbPriorityMin = dialogView.findViewById(R.id.radiobutton_priority_min);
        final RadioButton rbPriorityLow = dialogView.findViewById(R.id.radiobutton_priority_low);
        final RadioButton rbPriorityDefault = dialogView.findViewById(R.id.radiobutton_priority_default);
        final RadioButton rbPriorityHigh = dialogView.findViewById(R.id.radiobutton_priority_high);
        final RadioButton rbPriorityMax = dialogView.findViewById(R.id.radiobutton_priority_max);
        // Clearing the other four on every click keeps at most one priority checked, e.g. tapping
        // High after Low leaves only High checked. Each branch leaves out exactly the button that
        // was clicked.
        View.OnClickListener rbOclListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == rbPriorityMin) {
                    rbPriorityLow.setChecked(false);
                    rbPriorityDefault.setChecked(false);
                    rbPriorityHigh.setChecked(false);
                    rbPriorityMax.setChecked(false);
                } else if (v == rbPriorityLow) {
                    rbPriorityMin.setChecked(false);
                    rbPriorityDefault.setChecked(false);
                    rbPriorityHigh.setChecked(false);
                    rbPriorityMax.setChecked(false);
                } else if (v == rbPriorityDefault) {
                    rbPriorityMin.setChecked(false);
                    rbPriorityLow.setChecked(false);
                    rbPriorityHigh.setChecked(false);
                    rbPriorityMax.setChecked(false);
                } else if (v == rbPriorityHigh) {
                    rbPriorityMin.setChecked(false);
                    rbPriorityLow.setChecked(false);
                    rbPriorityDefault.setChecked(false);
                    rbPriorityMax.setChecked(false);
                } else if (v == rbPriorityMax) {
                    rbPriorityMin.setChecked(false);
                    rbPriorityLow.setChecked(false);
                    rbPriorityDefault.setChecked(false);
                    rbPriorityHigh.setChecked(false);
                }
            }
        };
        rbPriorityMin.setOnClickListener(rbOclListener);
        rbPriorityLow.setOnClickListener(rbOclListener);
        rbPriorityDefault.setOnClickListener(rbOclListener);
        rbPriorityHigh.setOnClickListener(rbOclListener);
        rbPriorityMax.setOnClickListener(rbOclListener);

        cbUseMaxForAlarms.setChecked(SharedPref.getUseMaxPriorityForAlarms(activity));
        // The if-chain compares against the Notification.PRIORITY_* constants, and only an exact
        // match checks a button.
        int defaultPriority = SharedPref.getDefaultNotificationPriority(activity);
        if (defaultPriority == Notification.PRIORITY_MIN) {
            rbPriorityMin.setChecked(true);
        } else if (defaultPriority == Notification.PRIORITY_LOW) {
            rbPriorityLow.setChecked(true);
        } else if (defaultPriority == Notification.PRIORITY_DEFAULT) {
            rbPriorityDefault.setChecked(true);
        } else if (defaultPriority == Notification.PRIORITY_HIGH) {
            rbPriorityHigh.setChecked(true);
        } else if (defaultPriority == Notification.PRIORITY_MAX) {
            rbPriorityMax.setChecked(true);
        }
        builder.setTitle(activity.getString(R.string.chooseNotificationPriority))
                .setNegativeButton(activity.getString(R.string.abbrechen), null)
                .setPositiveButton(activity.getString(R.string.speichern), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPref.setUseMaxPriorityForAlarms(activity, cbUseMaxForAlarms.isChecked());
                        // Checked in order from Min to Max and stops at the first checked button.
                        // When none is checked, the stored default priority is left unchanged,
                        // while the alarm checkbox above is still saved.
                        if (rbPriorityMin.isChecked()) {
                            SharedPref.setDefaultNotificationPriority(activity, Notification.PRIORITY_MIN);
                        } else if (rbPriorityLow.isChecked()) {
                            SharedPref.setDefaultNotificationPriority(activity, Notification.PRIORITY_LOW);
                        } else if (rbPriorityDefault.isChecked()) {
                            SharedPref.setDefaultNotificationPriority(activity, Notification.PRIORITY_DEFAULT);
                        } else if (rbPriorityHigh.isChecked()) {
                            SharedPref.setDefaultNotificationPriority(activity, Notification.PRIORITY_HIGH);
                        } else if (rbPriorityMax.isChecked()) {
                            SharedPref.setDefaultNotificationPriority(activity, Notification.PRIORITY_MAX);
                        }
                        // ActionService is started with ACTION_ON_BOOT only after both settings
                        // have been written.
                        Intent onBoot = new Intent(activity, ActionService.class);
                        onBoot.setAction(ActionService.ACTION_ON_BOOT);
                        activity.startService(onBoot);
                    }
                })
                .setView(dialogView);
        builder.create().show();
    }

    /**
     * Receives the resource name of the tapped icon, e.g. "ic_notification_star". It is not called
     * when the picker is closed with back or an outside tap.
     */
    public interface CallbackIcon {
        // called with the name of the chosen icon
        void iconChanged(String iconName);
    }

    /**
     * Uses index matching: the button with id imagebutton_notification_icon_(i+1) stands for
     * iconNames[i], e.g. a tap on imagebutton_notification_icon_3 yields "ic_notification_star".
     * The dialog has no buttons and stays cancelable, so closing it without a tap reports nothing.
     */
    public static void showChooseNotificationIconDialog(final Activity con, final CallbackIcon callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(con);
        LayoutInflater inflater = con.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_notification_icon, null);

        builder.setTitle(con.getString(R.string.benachrichtigungsiconWaehlen))
                .setView(dialogView);
        // The dialog is created before the click listener so the listener can capture it and
        // dismiss it after a choice.
        final AlertDialog alertDialog = builder.create();

        final CheckBox setAsDefault = dialogView.findViewById(R.id.checkbox_alsStandardSetzen);
        final String[] iconNames = {"ic_notification_tick", "ic_notification_small_tick", "ic_notification_star",
                "ic_notification_pin", "ic_attach_file_white_24dp", "ic_cake_white_24dp", "ic_drive_eta_white_24dp",
                "ic_local_dining_white_24dp", "ic_content_cut_white_24dp", "ic_euro_symbol_white_24dp",
                "ic_local_grocery_store_white_24dp", "ic_vpn_key_white_24dp", "ic_event_seat_white_24dp",
                "ic_favorite_white_24dp", "ic_flight_takeoff_white_24dp", "ic_motorcycle_white_24dp",
                "ic_warning_white_24dp", "ic_insert_emoticon_white_24dp", "ic_weekend_white_24dp",
                "ic_thumb_up_white_24dp", "ic_redeem_white_24dp", "ic_timeline_white_24dp", "ic_pan_tool_white_24dp",
                "ic_lightbulb_outline_white_24dp"};
        // Its length of 24 matches iconNames, and the loops below walk it by this length, so a new
        // icon needs a name here, a larger array, and a layout button with the next numbered id.
        final ImageButton[] imageButtons = new ImageButton[24];

        View.OnClickListener oclListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < imageButtons.length; i++) {
                    if (v == imageButtons[i]) {
                        // With "set as default" checked, the name is stored as the default icon,
                        // and the quick-access notification is shown again if it is enabled. The
                        // callback below runs whether or not the box is checked.
                        if (setAsDefault.isChecked()) {
                            SharedPref.setDefaultNotificationIconName(con, iconNames[i]);
                            if (SharedPref.getShowQuickAccessNotification(con)) {
                                SchnellzugriffBenachrichtigung szB = new SchnellzugriffBenachrichtigung(con);
                                szB.zeige(con);
                            }
                        }
                        // The callback gets the name before the dismiss, and the break ends the
                        // search after the first matching button.
                        callback.iconChanged(iconNames[i]);
                        alertDialog.dismiss();
                        break;
                    }
                }
            }
        };
        for (int i = 0; i < imageButtons.length; i++) {
            // getIdentifier resolves the numbered id name at runtime, which ties the loop to ids
            // imagebutton_notification_icon_1 to _24 existing in this layout. If one is missing,
            // the lookup finds no view and setOnClickListener on the next line throws.
            imageButtons[i] = dialogView.findViewById(con.getResources().getIdentifier("imagebutton_notification_icon_" + (i + 1), "id", "de.pelrelor.notificationbarreminder"));
            imageButtons[i].setOnClickListener(oclListener);
        }
        alertDialog.show();
    }

    /**
     * Receives the resolved color as an int value, not as a resource name or id.
     */
    public interface CallbackColor {
        // called with the chosen color value
        void colorChanged(int newColor);
    }

    /**
     * Same index-matching scheme as the icon picker: imagebutton_notification_color_(i+1) stands
     * for colorNames[i], and a tap stores the default if asked, reports the color and closes.
     * Twelve names go with twelve buttons.
     */
    public static void showChooseNotificationColorDialog(final Activity con, final CallbackColor callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(con);
        LayoutInflater inflater = con.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_notification_color, null);
        builder.setTitle(con.getString(R.string.benachrichtigungsfarbeWaehlen))
                .setView(dialogView);
        final AlertDialog alertDialog = builder.create();

        final CheckBox setAsDefault = dialogView.findViewById(R.id.checkbox_alsStandardSetzen);

        // Names of color resources; each is turned into an id by name with getIdentifier and then
        // into a color value.
        final String[] colorNames = {"notification_color_blue", "notification_color_red", "notification_color_green",
                "notification_color_yellow", "notification_color_purple", "notification_color_orange",
                "notification_color_light_blue", "notification_color_grey", "notification_color_blue_grey",
                "notification_color_brown", "notification_color_teal", "notification_color_black"};
        Log.d("l", "LANGE: " + colorNames.length);
        final ImageButton[] imageButtons = new ImageButton[12];

        View.OnClickListener oclListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < imageButtons.length; i++) {
                    if (v == imageButtons[i]) {
                        // The name is resolved to its actual color int at tap time, e.g. index 1
                        // resolves "notification_color_red". That int, not the name, is what gets
                        // stored as the default and passed to the callback.
                        int newColor = ContextCompat.getColor(con, con.getResources().getIdentifier(colorNames[i], "color", "de.pelrelor.notificationbarreminder"));
                        if (setAsDefault.isChecked()) {
                            SharedPref.setDefaultNotificationColor(con, newColor);
                            if (SharedPref.getShowQuickAccessNotification(con)) {
                                SchnellzugriffBenachrichtigung szB = new SchnellzugriffBenachrichtigung(con);
                                szB.zeige(con);
                            }
                        }

                        callback.colorChanged(newColor);
                        alertDialog.dismiss();
                        break;
                    }
                }
            }
        };
        for (int i = 0; i < imageButtons.length; i++) {
            imageButtons[i] = dialogView.findViewById(con.getResources().getIdentifier("imagebutton_notification_color_" + (i + 1), "id", "de.pelrelor.notificationbarreminder"));
            // Tints each button's background with its own color in MULTIPLY mode, so the button
            // shows the color that tapping it selects.
            imageButtons[i].getBackground().setColorFilter(ContextCompat.getColor(con, con.getResources().getIdentifier(colorNames[i], "color", "de.pelrelor.notificationbarreminder")), PorterDuff.Mode.MULTIPLY);
            imageButtons[i].setOnClickListener(oclListener);
        }
        alertDialog.show();
    }
}
