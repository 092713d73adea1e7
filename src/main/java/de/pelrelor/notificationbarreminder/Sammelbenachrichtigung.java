package de.pelrelor.notificationbarreminder;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import java.util.List;

public class Sammelbenachrichtigung extends BenachrichtigungNeu {


    public Sammelbenachrichtigung(Context context) {
        super(context, -2, null, null, true, SharedPref.getDefaultNotificationIcon(context), SharedPref.getDefaultNotificationColor(context));
        setVisibility(SharedPref.getLockScreenVisibility(context));

    }

    /** Shows or updates the Sammelbenachrichtigung
     * @param con the app context
     * @param showInExpandedLayout whether the Erinnerungen should be shown in one Sammelbenachrichtigung
     *                             or in separate ones (with the ImageButton to switch then)*/
    public void update(Context con, boolean showInExpandedLayout) {
        // Shows or updates without alarm, sound, vibration or LED.
        update(con, showInExpandedLayout, false, false, false, false);
    }

    public void update(Context con, boolean showInExpandedLayout, boolean playAlarm, boolean useSounds, boolean useVibration, boolean flashLed) {

        //Get the Erinnerungen which shall be shown
        DbDataSource dbDataSource = new DbDataSource(con);
        dbDataSource.open();
        List<Erinnerung> aktuelleErinnerungen = dbDataSource.getAktuelleErinnerungen(con);
        dbDataSource.close();

        //Remove all Erinnerungen that shall not be shown
        for (int i = 0; i < aktuelleErinnerungen.size(); i++) {
            if (!aktuelleErinnerungen.get(i).sollGezeigtWerden()) {
                aktuelleErinnerungen.remove(i);
                i--;
            }
        }

        // Only two or more visible Erinnerungen get the collective notification. A single one is
        // shown as its own notification, and none at all cancels the collective one.
        if (aktuelleErinnerungen.size() > 1) {

            /*
             * Create or update the Sammelbenachrichtigung.
             * 	Depending on whether the Erinnerungen are combined (expanded layout) show now:
             * 		o	NotificationCompat.InBoxStyle notification
             * 			- Cancelling the single Erinnerung notifications
             * 			- Containing the text of all Erinnerungen in the List
             * 		o	The separate Erinnerung notifications and a normal notification
             * 			- Stating "Tap here to combine the Erinnerungen"
             */

            String contentString = ""; //text of the notification

            //Initialize the Sammelbenachrichtigung
            variablenInitialisieren(con, showInExpandedLayout);

            if (showInExpandedLayout){	//Show big notification style that contains all Erinnerungen

                //Give the notification the Erinnerungen Style
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

                for (int i = 0; i < aktuelleErinnerungen.size(); i++) {
                    //cancel the Erinnerung notifications
                    aktuelleErinnerungen.get(i).loescheBenachrichtigung();

                    // Titles are joined with a trailing separator, so A and B give "A | B | ".
                    contentString += aktuelleErinnerungen.get(i).getTitel() + " | ";

                    //Format the line with a bold title
                    Spannable sb = getFormatedInboxLine(con, aktuelleErinnerungen.get(i));
                    inboxStyle.addLine(sb);
                }

                // Sound, vibration and LED are set only in the combined layout. The separate
                // branch ignores playAlarm and these flags.
                setUseTon(useSounds);
                setUseVibration(useVibration);
                setUseLed(flashLed);

                //Show the notification
                if (playAlarm) {
                    // The title is the count followed by resource strings, so 3 reminders give
                    // "3", the erinnerungen text and the abgelaufen text.
                    zeigeBenachrichtigung(con, true, aktuelleErinnerungen.size() + " " + con.getString(R.string.erinnerungen) + " " + con.getString(R.string.abgelaufen), contentString, inboxStyle);
                } else {
                    zeigeBenachrichtigung(con, false, aktuelleErinnerungen.size() + " " + con.getString(R.string.erinnerungen), contentString, inboxStyle);
                }

            } else {	//show separate normal notifications
                for (int i = 0; i < aktuelleErinnerungen.size(); i++) {
                    //Show the Erinnerungen without sound, vibrate or led
                    aktuelleErinnerungen.get(i).zeige(con, false);
                }

                //Show the following text in the content of the notification
                contentString = con.getString(R.string.zumZusammenfassenTippen);

                //Show the notification (never play sound, etc.)
                zeigeBenachrichtigung(con, false, aktuelleErinnerungen.size() + " " + con.getString(R.string.erinnerungen), contentString, null);
            }

        } else if (aktuelleErinnerungen.size() == 1){	//Show dynamic Erinnerung notification if only one Erinnerung is left
            // The collective notification is cancelled first, so only the single Erinnerung's
            // notification stays visible.
            loescheBenachrichtigung();
            aktuelleErinnerungen.get(0).zeige(con, playAlarm);
        } else {	// cancel the Sammelbenachrichtigung (no Erinnerungen shown)
            loescheBenachrichtigung();
        }
    }

    /** Fills in the variables for the Sammelbenachrichtigung */
    private void variablenInitialisieren(Context con, boolean showInExpandedLayout){

        if (showInExpandedLayout){
            // A tap toggles the mode: the combined view sends the separate action, and the
            // separate view sends the combine action. The content intent and the button use the
            // same request code and action, so they resolve to one PendingIntent, which
            // FLAG_UPDATE_CURRENT refreshes.
            setContentIntent(PendingIntent.getService(con, getId(), new Intent(con, ActionService.class).setAction(ActionService.ACTION_SEPARATE_REMINDERS),  PendingIntent.FLAG_UPDATE_CURRENT));

            if (SharedPref.getEnableNotificationButtons(con)){
                setActionsPendingIntents(new PendingIntent[] { PendingIntent.getService(con, getId(), new Intent(con, ActionService.class).setAction(ActionService.ACTION_SEPARATE_REMINDERS),  PendingIntent.FLAG_UPDATE_CURRENT) });
                setActionsIconPathes(new int[]{ R.drawable.ic_action_edit });
                setActionsButtonTexte(new String[]{ con.getString(R.string.erinnerungenTrennen) });
            }
        } else {
            setContentIntent(PendingIntent.getService(con, getId(), new Intent(con, ActionService.class).setAction(ActionService.ACTION_COMBINE_REMINDERS),  PendingIntent.FLAG_UPDATE_CURRENT));

            if (SharedPref.getEnableNotificationButtons(con)){
                setActionsPendingIntents(new PendingIntent[] { PendingIntent.getService(con, getId(), new Intent(con, ActionService.class).setAction(ActionService.ACTION_COMBINE_REMINDERS),  PendingIntent.FLAG_UPDATE_CURRENT) });
                setActionsIconPathes(new int[]{ R.drawable.ic_action_edit });
                setActionsButtonTexte(new String[]{ con.getString(R.string.erinnerungenWiederZusammenfassen) });
            }
        }
    }

    private Spannable getFormatedInboxLine(Context con, Erinnerung e) {
        Spannable sb = new SpannableString(e.getTitel() + " " + e.getContentTextString(con));
        // Only the title characters are bold. For title "Milk" and content "at 5", the text is
        // "Milk at 5" and characters 0 to 4 are bold. The title must not be null here.
        sb.setSpan(new StyleSpan(Typeface.BOLD), 0, e.getTitel().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }
}
