package de.pelrelor.notificationbarreminder;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part for the tests: starts the services the app asks for and lets the app's
 * worker threads finish and hand their results to the main thread.
 */
public class AppHost {

    public static MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /**
     * Runs every started service and the main looper until the app's worker threads are done.
     */
    public static void settle() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        int ruhig = 0;
        for (int i = 0; i < 500 && ruhig < 3; i++) {
            boolean etwasGetan = false;
            Intent service;
            while ((service = shadowApp.getNextStartedService()) != null) {
                Robolectric.buildService(ActionService.class, service).create().startCommand(0, 1);
                etwasGetan = true;
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (appThreadRunning()) etwasGetan = true;
            ruhig = etwasGetan ? 0 : ruhig + 1;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Whether a thread other than this one is still running the app's code. */
    private static boolean appThreadRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith(AppHost.class.getPackage().getName())) return true;
            }
        }
        return false;
    }
}
