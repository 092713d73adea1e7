/*
 * Runs the reminder actions that arrive as service start intents, one handler per action string.
 * Most handlers load one reminder by the int under EXTRA_ID from DbDataSource, change its state,
 * and write every field back through updateReminder. Then they refresh what is on screen, either
 * per reminder or through one Sammelbenachrichtigung, as SharedPref.getCombineReminders says.
 * Alarm builds its PendingIntents with these action strings and puts the reminder id under
 * EXTRA_ID. The boot and new-day handlers both end by arming NewDayAlarm again, so the daily pass
 * keeps scheduling itself.
 */
package de.pelrelor.notificationbarreminder;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

public class ActionService extends Service {
    /**
     * Each action value equals its own name; onStartCommand tells them apart only with equals on
     * the intent action.
     */
    public final static String ACTION_REMINDER_DONE = "ACTION_REMINDER_DONE";
    public final static String ACTION_START_ALARM = "ACTION_START_ALARM";
    public final static String ACTION_EDIT_REMINDER = "ACTION_EDIT_REMINDER";
    public final static String ACTION_HIDE_REMINDER = "ACTION_HIDE_REMINDER";
    public final static String ACTION_REPEATING_ALARM = "ACTION_REPEATING_ALARM";
    public final static String ACTION_NEW_DAY = "ACTION_NEW_DAY";

    /**
     * Key for the reminder id, read with Bundle.getInt, which yields 0 when the key is absent.
     */
    public final static String EXTRA_ID = "EXTRA_ID";
    public final static String ACTION_COMBINE_REMINDERS = "ACTION_COMBINE_REMINDERS";
    public final static String ACTION_SEPARATE_REMINDERS = "ACTION_SEPARATE_REMINDERS";
    public final static String ACTION_ON_BOOT = "ACTION_ON_BOOT";

    private final String LOG_TAG = ActionService.class.getSimpleName();

    public ActionService() {}

    /**
     * Returning null means the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An action that matches no branch does no work and still reaches stopSelf below.
        String action = intent.getAction();
        Log.d(LOG_TAG, "onStartCommand");

        if (action.equals(ACTION_ON_BOOT)) {
            onBoot();

        } else if (action.equals(ACTION_REMINDER_DONE)) {
            Log.d(LOG_TAG, "Action Reminder Done, ID: " + intent.getExtras().getInt(EXTRA_ID));
            erinnerungErledigt(intent.getExtras().getInt(ActionService.EXTRA_ID));

        } else if (action.equals(ACTION_START_ALARM)) {
            alarmStarten(intent.getExtras().getInt(EXTRA_ID));

        } else if (action.equals(ACTION_EDIT_REMINDER)) {
            Log.d(LOG_TAG, "Action Edit Reminder, ID: " + intent.getExtras().getInt(EXTRA_ID));
            erinnerungBearbeiten(intent.getExtras().getInt(ActionService.EXTRA_ID));

        } else if (action.equals(ACTION_HIDE_REMINDER)) {
            erinnerungVerstecken(intent.getExtras().getInt(ActionService.EXTRA_ID));

        } else if (action.equals(ACTION_COMBINE_REMINDERS)) {
            // The combine and separate actions differ only in the boolean passed to update.
            new Sammelbenachrichtigung(this).update(this, true);

        } else if (action.equals(ACTION_SEPARATE_REMINDERS)) {
            new Sammelbenachrichtigung(this).update(this, false);

        } else if (action.equals(ACTION_REPEATING_ALARM)) {
            Log.d(LOG_TAG, "!!! WIEDERHOLENDER ALARM !!!");
            wiederholenderAlarm(intent.getExtras().getInt(EXTRA_ID));

        } else if (action.equals(ACTION_NEW_DAY)) {
            Log.d(LOG_TAG, "!!! ACTION NEUER TAG !!!");
            neuerTag();
        }

        // Each handler except onBoot finishes before this call; onBoot's work goes on in the
        // thread it started.
        stopSelf();
        // START_NOT_STICKY: if the process is killed, the system does not restart the service
        // until another start intent comes.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {}

    /**
     * Does the boot work on a new thread, so the database reads stay off the main thread. In both
     * modes every current reminder's alarm is set again. In separate mode a reminder is shown only
     * if sollGezeigtWerden is true. In combined mode one update follows once all the alarms are
     * set.
     */
    private void onBoot(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                DbDataSource dbDataSource = new DbDataSource(getApplicationContext());
                dbDataSource.open();
                List<Erinnerung> alleAktuellenErinnerungen = dbDataSource.getAktuelleErinnerungen(getApplicationContext());
                // The list is fully loaded before close, so the loop below needs no open database.
                dbDataSource.close();

                if (!SharedPref.getCombineReminders(getApplicationContext())) { // wenn jede erinnerung einzeln angezeigt werden soll
                    for (int i = 0; i < alleAktuellenErinnerungen.size(); i++) {
                        Erinnerung e = alleAktuellenErinnerungen.get(i);

                        // nur anzeigen, wenn diese Erinnerung gezeigt werden soll
                        if (e.sollGezeigtWerden()) {
                            e.zeige(getApplicationContext(), false);
                        }

                        // Called for every reminder, shown or not, so reminders that are not shown
                        // now still fire later.
                        e.alarmSetzen(getApplicationContext());
                    }

                } else {
                    for (int i = 0; i < alleAktuellenErinnerungen.size(); i++) {
                        alleAktuellenErinnerungen.get(i).alarmSetzen(getApplicationContext());
                    }

                    // alle zusammen anzeigen
                    Sammelbenachrichtigung sammelbenachrichtigung = new Sammelbenachrichtigung(getApplicationContext());
                    sammelbenachrichtigung.update(getApplicationContext(), true);
                }

                // Schnellzugriffbenachrichtigung anzeigen
                if (SharedPref.getShowQuickAccessNotification(getApplicationContext())) {
                    SchnellzugriffBenachrichtigung schnellzugriffBenachrichtigung = new SchnellzugriffBenachrichtigung(getApplicationContext());
                    schnellzugriffBenachrichtigung.zeige(getApplicationContext());
                }

                // neuer Tag-Alarm setzen
                new NewDayAlarm(getApplicationContext()).setzen();
            }
        }).start();
    }

    /**
     * erledigt runs on the loaded object before updateReminder, so the row that gets written holds
     * whatever state erledigt set, with true as the last argument. In separate mode nothing more
     * is refreshed here.
     */
    private void erinnerungErledigt(int id) {
        // Erinnerung als erledigt markieren und bei bedarf die Sammelbenachrichtigung updaten
        DbDataSource dbDataSource = new DbDataSource(this);
        dbDataSource.open();
        Erinnerung e = dbDataSource.getErinnerung(this, id);

        e.erledigt(this);
        dbDataSource.updateReminder(this, e.getId(), e.getTitel(), e.getText(), e.getNotificationIcon(),
                e.getNotificationColor(), e.getErinnern(), e.getErinnerungszeitpunkt(), e.getUseTon(),
                e.getUseVibration(), e.getUseLed(),true);
        dbDataSource.close();

        if (SharedPref.getCombineReminders(this)) {
            Sammelbenachrichtigung sammelbenachrichtigung = new Sammelbenachrichtigung(this);
            sammelbenachrichtigung.update(this, false);
        }
    }

    /**
     * Persists the fired alarm, then shows it. In combined mode the reminder's own sound,
     * vibration and LED flags are passed to the combined update.
     */
    private void alarmStarten(int id) {
        // Erinnerung laden, speichern und die Benachrichtigung anzeigen
        DbDataSource dbDataSource = new DbDataSource(this);
        dbDataSource.open();
        Erinnerung e = dbDataSource.getErinnerung(this, id);

        // wenn es sich nur um einen einmaligen Alarm handelt
        if (e.getErinnerungszeitpunkt().getRepeatAlarm() == false) {
            e.getErinnerungszeitpunkt().setSchonErinnert(true); // einmalige Alarme werden als schon erinnert markiert, wiederholende nicht
        }

        // The write comes before the notification, so the database already holds the new flag when
        // it is shown.
        dbDataSource.updateReminder(this, e.getId(), e.getTitel(), e.getText(), e.getNotificationIcon(),
                e.getNotificationColor(), e.getErinnern(), e.getErinnerungszeitpunkt(), e.getUseTon(),
                e.getUseVibration(), e.getUseLed(), e.getErledigt());
        dbDataSource.close();

        // erinnerung anzeigen
        if (!SharedPref.getCombineReminders(this)) {
            e.zeige(this, true);

        } else {
            Sammelbenachrichtigung sammelbenachrichtigung = new Sammelbenachrichtigung(this);
            sammelbenachrichtigung.update(this, true, true, e.getUseTon(), e.getUseVibration(), e.getUseLed());
        }
    }

    private void erinnerungBearbeiten(int id) {
        // FLAG_ACTIVITY_NEW_TASK is needed because a Service context has no task to start an
        // activity into.
        startActivity(new Intent(this, BearbeitenActivity.class).putExtra(ActionService.EXTRA_ID, id).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Applies hideActionPerformed to the reminder's time object, saves it, then removes its
     * notification and, in combined mode, refreshes the combined one.
     */
    private void erinnerungVerstecken(int id) {
        DbDataSource dbDataSource = new DbDataSource(this);
        dbDataSource.open();
        Erinnerung e = dbDataSource.getErinnerung(this, id);

        e.getErinnerungszeitpunkt().hideActionPerformed(this, id);

        dbDataSource.updateReminder(this, e.getId(), e.getTitel(), e.getText(), e.getNotificationIcon(),
                e.getNotificationColor(), e.getErinnern(), e.getErinnerungszeitpunkt(), e.getUseTon(),
                e.getUseVibration(), e.getUseLed(), e.getErledigt());

        dbDataSource.close();

        e.loescheBenachrichtigung();

        if (SharedPref.getCombineReminders(this)) {
            Sammelbenachrichtigung s = new Sammelbenachrichtigung(this);
            s.update(this, false);
        }
    }

    /**
     * Unlike alarmStarten, this sets the schonErinnert flag no matter what kind of alarm it is.
     * alarmSetzen runs before updateReminder, so the time object that gets stored is the one after
     * scheduling.
     */
    private void wiederholenderAlarm(int id) {
        DbDataSource dbDataSource = new DbDataSource(this);
        dbDataSource.open();
        Erinnerung e = dbDataSource.getErinnerung(this, id);

        e.getErinnerungszeitpunkt().setSchonErinnert(true);
        e.alarmSetzen(this);

        dbDataSource.updateReminder(this, e.getId(), e.getTitel(), e.getText(), e.getNotificationIcon(),
                e.getNotificationColor(), e.getErinnern(), e.getErinnerungszeitpunkt(), e.getUseTon(),
                e.getUseVibration(), e.getUseLed(), e.getErledigt());
        dbDataSource.close();

        if (!SharedPref.getCombineReminders(this)) {
            e.zeige(this, true);

        } else {
            Sammelbenachrichtigung sammelbenachrichtigung = new Sammelbenachrichtigung(this);
            sammelbenachrichtigung.update(this, true, true, e.getUseTon(), e.getUseVibration(), e.getUseLed());
        }
    }

    /**
     * In separate mode each reminder from getNeuerTagErinnerungen is either shown or has its
     * notification removed, decided by sollGezeigtWerden. In combined mode a single update takes
     * their place.
     */
    private void neuerTag(){
        if (!SharedPref.getCombineReminders(this)) { // jede Erinnerung einzeln
            DbDataSource dbDataSource = new DbDataSource(this);
            dbDataSource.open();

            List<Erinnerung> erinnerungen = dbDataSource.getNeuerTagErinnerungen(this);

            dbDataSource.close();

            for (int i=0; i < erinnerungen.size(); i++) {
                if (erinnerungen.get(i).sollGezeigtWerden()) {
                    erinnerungen.get(i).zeige(this, false);

                }
                else {
                    erinnerungen.get(i).loescheBenachrichtigung();
                }
            }

        } else {
            Sammelbenachrichtigung sammelbenachrichtigung = new Sammelbenachrichtigung(this);
            sammelbenachrichtigung.update(this, true);
        }

        // Runs in both modes, so the next day's intent is always scheduled.
        new NewDayAlarm(this).setzen();
    }
}
