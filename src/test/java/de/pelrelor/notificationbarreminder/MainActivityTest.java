package de.pelrelor.notificationbarreminder;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void mainScreenListsStoredReminderInCurrentTab() {
        Context con = RuntimeEnvironment.getApplication();
        DbDataSource db = new DbDataSource(con);
        db.open();
        db.createAndSaveReminder(con, "Milch kaufen", "", "ic_notification_tick", 0, false, null,
                false, false, false, false);
        db.close();

        MainActivity main = AppHost.launch();

        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals("Aktuell", tabs.getTabAt(0).getText().toString());
        assertEquals("Entfernt", tabs.getTabAt(1).getText().toString());
        RecyclerView aktuell = main.findViewById(R.id.recyclerview_aktuelleErinnerungen);
        assertEquals(1, aktuell.getChildCount());
        assertEquals("Milch kaufen", ((TextView) aktuell.getChildAt(0).findViewById(R.id.textview_recyclerviewFirstLine)).getText().toString());
        assertEquals("Kein Alarm", ((TextView) aktuell.getChildAt(0).findViewById(R.id.textview_recyclerviewSecondLine)).getText().toString());
    }

    @Test
    public void newVersionDialogShowsOnceAfterAnUpdate() {
        Context con = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(con).edit()
                .putInt(con.getString(R.string.shared_preferences_key_app_version), SharedPref.NEWEST_APP_VERSION - 1).commit();

        AppHost.launch();
        assertEquals(con.getString(R.string.neueVersionInfoText), AppHost.dialogMessage());

        ShadowDialog.reset();
        AppHost.launch();
        assertNull(AppHost.dialogMessage());
    }
}
