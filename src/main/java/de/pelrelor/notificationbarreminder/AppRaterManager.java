package de.pelrelor.notificationbarreminder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * erinnert den Nutzer, die App zu bewerten
 */
public class AppRaterManager {
    public static final int DEFAULT_VALUE = 0; // Wert, der zurückgegeben wird, wenn die Bewertungs-SnackBar nie angezeigt wurde
    private static final int ALREADY_RATED = -1; // soll nicht erneut angezeigt werden

    /**
     * prüft, ob der Nutzer schon erinnert werden sollte und zeigt in diesem Fall eine Snackbar an
     * @param activity Activity, in der die Snackbar angezeigt wird
     */
    public static void showRateMessageIfNecessary(final Activity activity) {
        // The value is 0 (never prompted), -1 (rated) or the ms timestamp of the last prompt.
        final long lastRecordedTime = SharedPref.getRateMessage(activity);

        // wurde die App schon bewertet?
        if (lastRecordedTime != ALREADY_RATED) {

            // erstes mal
            if (lastRecordedTime == DEFAULT_VALUE) {
                // The first call only records the time, so the first snackbar appears more than 3
                // days later.
                SharedPref.setRateMessage(activity, System.currentTimeMillis()); // aktuelle zeit mitschreiben

            } else {
                // die letzte erinnerung ist > 3 Tage her
                if (System.currentTimeMillis() - lastRecordedTime > 259200000L) {
                    // 259200000 ms = 3 × 24 × 60 × 60 × 1000, which is 3 days. The time is stored
                    // before showing, so ignoring the snackbar waits another 3 days.
                    SharedPref.setRateMessage(activity, System.currentTimeMillis()); // aktuelle zeit mitschreiben

                    // LENGTH_INDEFINITE keeps it up until it is dismissed or the action is tapped.
                    // The activity's layout must contain R.id.parent_main_activity.
                    Snackbar snackBar = Snackbar.make(activity.findViewById(R.id.parent_main_activity), activity.getString(R.string.snackbarBewerten), Snackbar.LENGTH_INDEFINITE);

                    snackBar.setAction(activity.getString(R.string.bewerten), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stored before the store is launched, so the prompt never returns
                            // even if the store cannot be opened.
                            SharedPref.setRateMessage(activity, ALREADY_RATED); // soll nicht erneut angezeigt werden

                            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=de.pelrelor.notificationbarreminder");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            activity.startActivity(intent);
                        }
                    });

                    snackBar.show();
                }
            }
        }
    }
}
