package de.pelrelor.notificationbarreminder;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static de.pelrelor.notificationbarreminder.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class BootAndUpdateTest {

    @Test
    public void bootCompletedShowsRemindersAndSetsAlarmsAgain() {
        long morgen = System.currentTimeMillis() + 24 * 3600 * 1000L;
        Erinnerung e = reminder("Zahnarzt", "Termin", new Erinnerungszeitpunkt(morgen, false, 0, 0, 0L, 0L, false, false));

        con().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();

        assertEquals(morgen, alarm(ActionService.ACTION_START_ALARM, e.getId()).getTriggerAtMs());
        assertEquals("Zahnarzt", title(notification(e.getId())));
        assertNotNull(alarm(ActionService.ACTION_NEW_DAY, -3));
        assertNotNull(notification(-1));
    }
}
