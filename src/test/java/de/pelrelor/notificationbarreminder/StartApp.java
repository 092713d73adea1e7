/*
 * Launches the main activity as the launcher would and prints, for each tab, the first and second
 * text lines of the rows in that tab's list, followed by the title and text of each posted
 * notification. It asserts nothing and only shows the app's state on the console.
 */
package de.pelrelor.notificationbarreminder;

import android.app.Notification;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way the launcher does and prints the main screen and the notifications.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity main = AppHost.launch();
        TabLayout tabs = main.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab " + i + ": " + tabs.getTabAt(i).getText());
            // Tab 0 is paired with the current reminders list and any later tab with the deleted
            // reminders list.
            int liste = i == 0 ? R.id.recyclerview_aktuelleErinnerungen : R.id.recyclerview_geloeschteErinnerungen;
            RecyclerView recyclerView = main.findViewById(liste);
            // getChildCount counts only rows the RecyclerView has laid out, so rows beyond the
            // visible area are not printed.
            for (int row = 0; row < recyclerView.getChildCount(); row++) {
                View item = recyclerView.getChildAt(row);
                System.out.println("  " + ((TextView) item.findViewById(R.id.textview_recyclerviewFirstLine)).getText()
                        + " / " + ((TextView) item.findViewById(R.id.textview_recyclerviewSecondLine)).getText());
            }
        }
        // Reads notifications from the Robolectric shadow of the manager, so it lists what the app
        // posted during launch.
        for (Notification n : shadowOf(AppHost.notificationManager()).getAllNotifications()) {
            System.out.println("Notification: " + AppHost.title(n) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
