package de.pelrelor.notificationbarreminder;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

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
}
