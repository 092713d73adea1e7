/*
 * Models one reminder as a notification built on BenachrichtigungNeu. The constructor reads the
 * ongoing flag, content intent and lock-screen visibility from SharedPref, stores the reminder
 * fields, then builds the delete intent and optional action buttons. All alarm work goes to the
 * held Erinnerungszeitpunkt, and only while erinnern is true. Without an alarm the reminder is
 * always shown and no alarm is set or cancelled. Display strings switch between the alarm info and
 * the "expired" text, depending on whether the alarm repeats and whether it has already fired.
 */
package de.pelrelor.notificationbarreminder;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * bildet die Daten einer Erinnerung ab
 */
public class Erinnerung extends BenachrichtigungNeu {

    /**
     * When false, the alarm and visibility methods never touch erinnerungszeitpunkt, and the list
     * line shows the no-alarm text.
     */
    private boolean erinnern;
    private boolean erledigt;

    private Erinnerungszeitpunkt erinnerungszeitpunkt;

    public Erinnerung(Context con, int id, String titel, String text, String notificationIcon, int notificationColor,
                      boolean erinnern, Erinnerungszeitpunkt erinnerungszeitpunkt,
                      boolean useSound, boolean useVibration, boolean useLed,
                      boolean erledigt) {
        // The ongoing flag is a global setting from SharedPref, not a per-reminder value.
        super(con, id, titel, text, SharedPref.getOnGoingNotifications(con), notificationIcon, notificationColor);

        setUseTon(useSound);
        setUseVibration(useVibration);
        setUseLed(useLed);

        setContentIntent(SharedPref.getContentIntent(con, id));

        setVisibility(SharedPref.getLockScreenVisibility(con));

        this.erinnern = erinnern;
        this.erinnerungszeitpunkt = erinnerungszeitpunkt;
        this.erledigt = erledigt;

        // Must run after the fields are assigned, because it reads erinnern and
        // erinnerungszeitpunkt to choose the second button; called earlier, erinnern would still
        // be false.
        variablenInitialisierenUndSetzen(con);
    }

    /**
     * With playAlarm the title is prefixed with the expired string and true is passed on;
     * otherwise the plain title is used.
     */
    public void zeige(final Context con, boolean playAlarm) {
        if (playAlarm) {
            zeigeBenachrichtigung(con, true, con.getString(R.string.abgelaufen) + " " + getTitel(), getContentTextString(con), null);
        } else {
            zeigeBenachrichtigung(con, false, getTitel(), getContentTextString(con), null);
        }
    }

    /**
     * The flag is set first, then the alarm is cancelled (only if erinnern), then the notification
     * is removed.
     */
    public void erledigt(Context con) {
        erledigt = true;
        alarmAbbrechen(con);
        loescheBenachrichtigung();
    }

    public void alarmSetzen(Context con) {
        if (erinnern) {
            erinnerungszeitpunkt.alarmSetzen(con, this.getId());
        }
    }

    public void alarmAbbrechen(Context con) {
        if (erinnern) {
            erinnerungszeitpunkt.alarmAbbrechen(con, this.getId());
        }
    }

    public boolean sollGezeigtWerden() {
        // Short-circuits, so erinnerungszeitpunkt is consulted only when erinnern is true.
        return !erinnern || erinnerungszeitpunkt.sollGezeigtWerden();
    }

    public String getContentTextString(Context con) {
        // Text the user entered always wins; the alarm info stands in only for an empty text.
        if (erinnern && getText().length() == 0) {
            // Reduces to "repeating, or one-shot not yet fired". For example, a one-shot alarm
            // with schonErinnert true yields the expired string.
            if (!erinnerungszeitpunkt.getRepeatAlarm() && !erinnerungszeitpunkt.getSchonErinnert() || erinnerungszeitpunkt.getRepeatAlarm()) {
                return CalendarFeatures.getAlarmInfoString(con, erinnerungszeitpunkt);
            } else {
                return con.getString(R.string.abgelaufen);
            }
        } else {
            return getText();
        }
    }

    public String getSecondListViewLine(Context con) {
        if (erinnern) {
            // Same rule as getContentTextString, but the user text is ignored here.
            if (!erinnerungszeitpunkt.getRepeatAlarm() && !erinnerungszeitpunkt.getSchonErinnert() || erinnerungszeitpunkt.getRepeatAlarm()) {
                return CalendarFeatures.getAlarmInfoString(con, erinnerungszeitpunkt);
            } else {
                return con.getString(R.string.abgelaufen);
            }
        } else {
            return con.getString(R.string.keinAlarm);
        }
    }

    public String getLogString() {
        // Handles reminders that carry no time object.
        if (erinnerungszeitpunkt == null) {
            return "id: " + getId() + " titel: " + getTitel() + " text: " + getText() + "icon: " + getNotificationIcon() + " color: " + getNotificationColor() + " erinnern: " + erinnern + " useSound: " + getUseTon() + " useVibration: " + getUseVibration() + " useLed: " + getUseLed() + " " + "Erinnerungszeitpunkt: null";
        } else {
            return "id: " + getId() + " titel: " + getTitel() + " text: " + getText() + "icon: " + getNotificationIcon() + " color: " + getNotificationColor() + " erinnern: " + erinnern + " useSound: " + getUseTon() + " useVibration: " + getUseVibration() + " useLed: " + getUseLed() + " " + erinnerungszeitpunkt.getLogString();
        }
    }

    private void variablenInitialisierenUndSetzen(Context con) {
        Intent iErledigt = new Intent(con, ActionService.class);
        iErledigt.setAction(ActionService.ACTION_REMINDER_DONE);
        iErledigt.putExtra(ActionService.EXTRA_ID, this.getId());

        // Swiping the notification away sends ACTION_REMINDER_DONE with the id. The id doubles as
        // the request code, so each reminder gets its own PendingIntent, and FLAG_UPDATE_CURRENT
        // refreshes its extras.
        PendingIntent deleteIntent = PendingIntent.getService(con, this.getId(), iErledigt, PendingIntent.FLAG_UPDATE_CURRENT);
        // Buttons are added only when the setting is on; the delete intent at the end is set in
        // every case.
        if (SharedPref.getEnableNotificationButtons(con)) {
            Intent iBearbeiten = new Intent(con, BearbeitenActivity.class);
            iBearbeiten.putExtra(BearbeitenActivity.EXTRA_ID, this.getId());

            PendingIntent[] actionsPendingIntents;
            int[] actionsIconPathes;
            String[] actionsButtonTexte;

            // A repeating alarm gets a hide button sending ACTION_HIDE_REMINDER instead of the
            // done action.
            if (erinnern && erinnerungszeitpunkt.getRepeatAlarm()) {
                Intent iHide = new Intent(con, ActionService.class);
                iHide.setAction(ActionService.ACTION_HIDE_REMINDER);
                iHide.putExtra(ActionService.EXTRA_ID, this.getId());

                actionsPendingIntents = new PendingIntent[2];
                actionsPendingIntents[0] = PendingIntent.getActivity(con, this.getId(), iBearbeiten, PendingIntent.FLAG_UPDATE_CURRENT);
                // Shares request code and target with the delete intent but differs in action, so
                // it is a separate PendingIntent.
                actionsPendingIntents[1] = PendingIntent.getService(con, this.getId(), iHide, PendingIntent.FLAG_UPDATE_CURRENT);

                actionsIconPathes = new int[2];
                actionsIconPathes[0] = R.drawable.ic_action_edit;
                actionsIconPathes[1] = R.drawable.ic_action_done;

                actionsButtonTexte = new String[2];
                actionsButtonTexte[0] = con.getString(R.string.bearbeiten);
                actionsButtonTexte[1] = con.getString(R.string.hideToday);
            } else {
                actionsPendingIntents = new PendingIntent[2];
                actionsPendingIntents[0] = PendingIntent.getActivity(con, this.getId(), iBearbeiten, PendingIntent.FLAG_UPDATE_CURRENT);
                actionsPendingIntents[1] = PendingIntent.getService(con, this.getId(), iErledigt, PendingIntent.FLAG_UPDATE_CURRENT);

                actionsIconPathes = new int[2];
                actionsIconPathes[0] = R.drawable.ic_action_edit;
                actionsIconPathes[1] = R.drawable.ic_action_done;

                actionsButtonTexte = new String[2];
                actionsButtonTexte[0] = con.getString(R.string.bearbeiten);
                actionsButtonTexte[1] = con.getString(R.string.erledigt);
            }
            setActionsPendingIntents(actionsPendingIntents);
            setActionsIconPathes(actionsIconPathes);
            setActionsButtonTexte(actionsButtonTexte);
        }
        setDeleteIntent(deleteIntent);
    }

    // getter und setter
    public boolean getErinnern() {
        return erinnern;
    }

    public void setErinnern(boolean erinnern) {
        this.erinnern = erinnern;
    }

    public boolean getErledigt() {
        return erledigt;
    }

    public void setErledigt(boolean erledigt) {
        this.erledigt = erledigt;
    }

    public Erinnerungszeitpunkt getErinnerungszeitpunkt() {
        return erinnerungszeitpunkt;
    }

}
