/*
 * Drives the main screen under Robolectric and checks what each user action does to the stored
 * reminders, notifications, alarms and the two tab lists. Each test first seeds reminders through
 * the statically imported helpers, then launches the activity. The three private helpers read a
 * list's rows, press a row's delete button and switch tabs. The last two let the main looper run
 * before returning, so the effect of the action is in place when the test asserts. The tests cover
 * tab labels and floating-button switching, removing and deleting single rows or whole lists, a
 * removal that outlives a screen recreation, rating, donating and the new-version dialog.
 */
package de.pelrelor.notificationbarreminder;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static de.pelrelor.notificationbarreminder.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String STORE = "https://play.google.com/store/apps/details?id=de.pelrelor.notificationbarreminder";

    /**
     * Builds one "first line / second line" string per child view of the RecyclerView with the
     * given id, so a whole list can be compared with one List equality. It reads only the children
     * currently attached to the RecyclerView, not its adapter, so it shows what is on screen; an
     * empty list gives an empty List.
     */
    private static List<String> rows(MainActivity main, int liste) {
        RecyclerView recyclerView = main.findViewById(liste);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View item = recyclerView.getChildAt(i);
            rows.add(((TextView) item.findViewById(R.id.textview_recyclerviewFirstLine)).getText()
                    + " / " + ((TextView) item.findViewById(R.id.textview_recyclerviewSecondLine)).getText());
        }
        return rows;
    }

    /**
     * Presses the delete image button of the first attached row only, then settles so the
     * resulting work has run before the caller asserts. On an empty list getChildAt(0) returns
     * null and the call throws.
     */
    private static void clickRowDelete(MainActivity main, int liste) {
        RecyclerView recyclerView = main.findViewById(liste);
        recyclerView.getChildAt(0).findViewById(R.id.imagebutton_delete).performClick();
        settle();
    }

    /**
     * Switches the pager without smooth scrolling, then advances the main looper by two seconds of
     * simulated time so that anything the page change posts with a delay has run before the
     * floating-button visibilities are checked.
     */
    private static void showTab(MainActivity main, int position) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void mainScreenShowsBothTabsSwitchesButtonsAndStartsTheBootRoutine() {
        // One current reminder without a time and one removed reminder, so each tab's list has
        // exactly one row; "Kein Alarm" as second line comes from the missing time.
        reminder("Milch kaufen", "", null);
        removed("Altpapier");

        MainActivity main = launch();

        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals("Aktuell", tabs.getTabAt(0).getText().toString());
        assertEquals("Entfernt", tabs.getTabAt(1).getText().toString());
        assertEquals(List.of("Milch kaufen / Kein Alarm"), rows(main, R.id.recyclerview_aktuelleErinnerungen));
        assertEquals(List.of("Altpapier / Zum Wiederherstellen tippen"), rows(main, R.id.recyclerview_geloeschteErinnerungen));
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab_add).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.fab_delte).getVisibility());

        showTab(main, 1);
        // Checked as "not VISIBLE" rather than GONE, so the add button passes whether it ends up
        // INVISIBLE or GONE.
        assertNotEquals(View.VISIBLE, main.findViewById(R.id.fab_add).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab_delte).getVisibility());
        showTab(main, 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab_add).getVisibility());

        // Launching also records the app version, flags the app as updated, posts the quick-add
        // notification under id -1 and schedules the new-day alarm under id -3; together this is
        // the boot routine in the test name.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).contains(main.getString(R.string.shared_preferences_key_app_version)));
        assertTrue(SharedPref.getAppUpdated(main));
        assertNotNull(notification(-1));
        assertNotNull(alarm(ActionService.ACTION_NEW_DAY, -3));
    }

    @Test
    public void deleteButtonOnCurrentRowMarksTheReminderDone() {
        // A one-time alarm one hour ahead (3600000 ms), so the reminder has both a notification
        // and a pending start alarm that the delete must cancel.
        Erinnerung e = reminder("Zahnarzt", "", new Erinnerungszeitpunkt(System.currentTimeMillis() + 3600000L, false, 0, 0, 0L, 0L, false, false));
        MainActivity main = launch();
        assertNotNull(notification(e.getId()));

        // On a current row the delete button only marks the reminder done: it stays stored, but
        // its notification and alarm go away and it moves to the removed list.
        clickRowDelete(main, R.id.recyclerview_aktuelleErinnerungen);

        assertTrue(load(e.getId()).getErledigt());
        assertNull(notification(e.getId()));
        assertNull(alarm(ActionService.ACTION_START_ALARM, e.getId()));
        assertEquals(List.of(), rows(main, R.id.recyclerview_aktuelleErinnerungen));
        assertEquals(List.of("Zahnarzt / Zum Wiederherstellen tippen"), rows(main, R.id.recyclerview_geloeschteErinnerungen));
    }

    @Test
    public void deleteButtonOnRemovedRowDeletesTheReminder() {
        Erinnerung e = removed("Altpapier");
        MainActivity main = launch();

        // On the removed tab the same button removes the reminder from storage, so load returns
        // null.
        clickRowDelete(main, R.id.recyclerview_geloeschteErinnerungen);

        assertNull(load(e.getId()));
        assertEquals(List.of(), rows(main, R.id.recyclerview_geloeschteErinnerungen));
    }

    @Test
    public void removeAllMovesEveryCurrentReminderToTheRemovedTab() {
        Erinnerung a = reminder("Milch", "", null);
        Erinnerung b = reminder("Brot", "", null);
        MainActivity main = launch();

        shadowOf(main).clickMenuItem(R.id.action_alleErinnerungenEntfernenIcon);
        // The message check proves which confirmation dialog opened before its positive button is
        // pressed; the settle afterwards lets the bulk removal finish.
        assertEquals(main.getString(R.string.wirklichAlleAktuellenErinnerungenLoeschen), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        settle();

        assertTrue(load(a.getId()).getErledigt() && load(b.getId()).getErledigt());
        assertNull(notification(a.getId()));
        assertNull(notification(b.getId()));
        assertEquals("Erfolgreich gelöscht", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), rows(main, R.id.recyclerview_aktuelleErinnerungen));
        // Only the count is checked, because the order of the two rows on the removed tab is not
        // asserted.
        assertEquals(2, rows(main, R.id.recyclerview_geloeschteErinnerungen).size());
    }

    @Test
    public void deleteFabDeletesAllRemovedReminders() {
        Erinnerung a = removed("Altpapier");
        Erinnerung b = removed("Glas");
        MainActivity main = launch();
        // The delete floating button is shown only on the removed tab, so the test switches there
        // before clicking it.
        showTab(main, 1);

        main.findViewById(R.id.fab_delte).performClick();
        assertEquals(main.getString(R.string.wirklichAlleGeloeschtenErinnerungenLoeschen), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        settle();

        assertNull(load(a.getId()));
        assertNull(load(b.getId()));
        assertEquals("Erfolgreich gelöscht", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), rows(main, R.id.recyclerview_geloeschteErinnerungen));
    }

    @Test
    public void afterARotationRowsStillWorkAndARemovalEndingLateLeavesTheOldScreenAlone() throws ClassNotFoundException {
        reminder("Milch", "", null);
        reminder("Brot", "", null);
        // setup followed by recreate stands in for a rotation; the row delete afterwards proves
        // the new screen's rows are still wired to the data.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        controller.recreate();
        settle();
        MainActivity main = controller.get();

        clickRowDelete(main, R.id.recyclerview_aktuelleErinnerungen);
        assertEquals(1, rows(main, R.id.recyclerview_geloeschteErinnerungen).size());

        // Every settings lookup takes this lock, so the removal thread can't finish before the
        // screen it started on is gone.
        synchronized (Class.forName("android.app.ContextImpl")) {
            shadowOf(main).clickMenuItem(R.id.action_alleErinnerungenEntfernenIcon);
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            // Recreating while the lock is held makes the removal end after the first screen is
            // gone.
            controller.recreate();
        }
        settle();

        // stored(false) being empty shows the late removal still reached storage.
        assertEquals(List.of(), stored(false));
        assertEquals("Erfolgreich gelöscht", ShadowToast.getTextOfLatestToast());
        // The second screen's removed list holds two rows: the one deleted earlier plus the one
        // from the bulk removal.
        assertEquals(2, rows(controller.get(), R.id.recyclerview_geloeschteErinnerungen).size());
    }

    @Test
    public void rateFromMenuAndFromSnackbarAfterThreeDays() {
        // Stores the rating-prompt time four days back (4 × 24 × 3600000 ms), past the three days
        // in the test name, so the launch shows the rating snackbar.
        setPref(R.string.shared_preferences_key_rate_app_message, System.currentTimeMillis() - 4 * 24 * 3600000L);
        MainActivity main = launch();

        TextView snackbarText = main.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(main.getString(R.string.snackbarBewerten), snackbarText.getText().toString());
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(STORE, shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals(-1, SharedPref.getRateMessage(main));

        // The menu entry opens the same store address as the snackbar action, as an ACTION_VIEW
        // intent.
        shadowOf(main).clickMenuItem(R.id.action_bewertenEintrag);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());
    }

    @Test
    public void donateFromMenuOpensTheDonationPage() {
        MainActivity main = launch();

        shadowOf(main).clickMenuItem(R.id.action_spendenEintrag);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DonateActivity.class.getName(), intent.getComponent().getClassName());

        // The intent captured from the menu click starts a real DonateActivity, so the test
        // follows the path from the menu to the donation page.
        DonateActivity donate = Robolectric.buildActivity(DonateActivity.class, intent).setup().get();
        donate.findViewById(R.id.button_spenden).performClick();
        Intent page = shadowOf(donate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(donate.getString(R.string.donate_url), page.getDataString());
    }

    @Test
    public void newVersionDialogShowsOnceAfterAnUpdate() {
        // One version below NEWEST_APP_VERSION makes the launch look like the first start after an
        // update, which shows the new-version dialog.
        setPref(R.string.shared_preferences_key_app_version, SharedPref.NEWEST_APP_VERSION - 1);

        MainActivity main = launch();
        assertEquals(main.getString(R.string.neueVersionInfoText), dialogMessage());
        // The dialog's negative button opens the donation screen.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(DonateActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // reset clears the remembered latest dialog, so the null after the second launch proves
        // that launch showed no new dialog.
        ShadowDialog.reset();
        launch();
        assertNull(dialogMessage());
    }
}
