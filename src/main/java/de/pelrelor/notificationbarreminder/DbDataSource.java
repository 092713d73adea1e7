/*
 * Stores reminders in one SQLite table and turns its rows back into Erinnerung objects. The
 * constructor only builds a DbHelper, and open() must run before any insert, update, delete or
 * query, because they all use the database reference that open() assigns. Booleans are written as
 * the strings "true" or "false" via String.valueOf and read back with Boolean.parseBoolean; the
 * filtered queries compare against those same literal strings. When reminding is off, the schedule
 * columns get 0 or "false" and no Erinnerungszeitpunkt is rebuilt on reading. Each read method
 * walks a cursor through cursorToErinnerung and then closes it.
 */
package de.pelrelor.notificationbarreminder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DbDataSource {
    private static final String LOG_TAG = DbDataSource.class.getSimpleName();

    // Datenbankfelder
    private SQLiteDatabase database;
    /**
     * Owns the database connection: open() gets it from here and close() releases it here.
     */
    private DbHelper dbHelper;

    public DbDataSource(Context context)
    {
        Log.d(LOG_TAG,"Unsere DataSource erzeugt jetzt den dbHelper.");
        dbHelper = new DbHelper(context);
    }

    /**
     * Erzeuge beim öffnen der DataSource eine Referenz auf die Schreibbare Datenbank
     */
    public void open()
    {
        Log.d(LOG_TAG,"Eine Referenz auf die Datenbank wird jetzt angefragt.");
        // On the first call, SQLiteOpenHelper creates the file through DbHelper.onCreate or
        // migrates it through DbHelper.onUpgrade before returning, so this may run schema work.
        database = dbHelper.getWritableDatabase();
        Log.d(LOG_TAG,"Datenbank-Referenz erhalten. Pfad zur Datenbank: "+database.getPath());
    }

    /**
     * Schließe die Datenbank
     */
    public void close()
    {
        // Closes the connection opened in open(); the database field keeps its old reference, so
        // open() has to run again before further queries.
        dbHelper.close();
        Log.d(LOG_TAG,"Datenbank mit Hilfe des DbHelpers geschlossen.");
    }

    /**
     * Inserts one row built from the arguments and returns an Erinnerung carrying the generated
     * row id. When erinnern is true, erinnerungszeitpunkt must not be null, because its getters
     * are called. If the insert fails, SQLiteDatabase.insert returns -1, and that value becomes
     * the id.
     */
    public Erinnerung createAndSaveReminder(Context con, String titel, String text, String notificationIcon, int notificationColor, boolean erinnern, Erinnerungszeitpunkt erinnerungszeitpunkt, boolean  useSound, boolean useVibration, boolean useLed, boolean erledigt) {
        ContentValues values = new ContentValues();
        values.put(DbHelper.COLUMN_TITEL, titel);
        values.put(DbHelper.COLUMN_TEXT, text);
        values.put(DbHelper.COLUMN_NOTIFICATION_ICON, notificationIcon);
        values.put(DbHelper.COLUMN_NOTIFICATION_COLOR, notificationColor);
        // Booleans go into TEXT columns as "true" or "false", e.g. erinnern=false stores "false".
        // getAktuelleErinnerungen and the other filters match exactly these strings.
        values.put(DbHelper.COLUMN_ERINNERN, String.valueOf(erinnern));

        values.put(DbHelper.COLUMN_USE_TON, String.valueOf(useSound));
        values.put(DbHelper.COLUMN_USE_VIBRATION, String.valueOf(useVibration));
        values.put(DbHelper.COLUMN_USE_LED, String.valueOf(useLed));

        values.put(DbHelper.COLUMN_ERLEDIGT, String.valueOf(erledigt));


        if (erinnern){
            // Stored as a long millisecond value, which matches the unit noted on
            // COLUMN_ALARM_ZEIT in DbHelper.
            values.put(DbHelper.COLUMN_ALARM_ZEIT, erinnerungszeitpunkt.getAlarmZeit().getTimeInMillis());
            values.put(DbHelper.COLUMN_REPEAT_ALARM, String.valueOf(erinnerungszeitpunkt.getRepeatAlarm()));
            values.put(DbHelper.COLUMN_WIEDERHOLUNGSINTERVALL_WERT, erinnerungszeitpunkt.getWiederholungsIntervallWert());
            values.put(DbHelper.COLUMN_WIEDERHOLUNGSINTERVALL_ZEITRAUM, erinnerungszeitpunkt.getWiederholungsIntervallZeitraum());
            values.put(DbHelper.COLUMN_HIDE_AT_THAT_DAY, erinnerungszeitpunkt.getHideAtThatDayLong());
            values.put(DbHelper.COLUMN_LAST_ALARM_TIME, erinnerungszeitpunkt.getLastAlarmTimeLong());
            values.put(DbHelper.COLUMN_ERST_AM_ET_ANZEIGEN, String.valueOf(erinnerungszeitpunkt.getErstAmEtAnzeigen()));
            values.put(DbHelper.COLUMN_SCHON_ERINNERT, String.valueOf(erinnerungszeitpunkt.getSchonErinnert()));
        }
        else {
            // Without reminding, every schedule column gets a neutral value, 0 or "false", so
            // getNeuerTagErinnerungen never selects the row through repeatAlarm or
            // erstAmEtAnzeigen.
            values.put(DbHelper.COLUMN_ALARM_ZEIT, 0);
            values.put(DbHelper.COLUMN_REPEAT_ALARM, String.valueOf(false));
            values.put(DbHelper.COLUMN_WIEDERHOLUNGSINTERVALL_WERT, 0);
            values.put(DbHelper.COLUMN_WIEDERHOLUNGSINTERVALL_ZEITRAUM, 0);
            values.put(DbHelper.COLUMN_HIDE_AT_THAT_DAY, 0);
            values.put(DbHelper.COLUMN_LAST_ALARM_TIME, 0);
            values.put(DbHelper.COLUMN_ERST_AM_ET_ANZEIGEN, String.valueOf(false));
            values.put(DbHelper.COLUMN_SCHON_ERINNERT, String.valueOf(false));
        }

        // insert returns the new row id as a long; it is narrowed to int for Erinnerung, which is
        // lossless while ids stay below Integer.MAX_VALUE.
        long insertId = database.insert(DbHelper.TABLE_ERINNERUNGEN, null, values);
        // The passed erinnerungszeitpunkt is handed on unchanged even when erinnern is false, so
        // the returned object may differ from what cursorToErinnerung later reads back for this
        // row.
        Erinnerung neueErinnerung = new Erinnerung(con, (int) insertId, titel, text, notificationIcon, notificationColor, erinnern, erinnerungszeitpunkt, useSound, useVibration, useLed, erledigt);
        return neueErinnerung;
    }

    /**
     * Removes the row with this _id. The id is an int concatenated into the WHERE clause, e.g. id
     * 7 gives "_id=7"; if no row matches, nothing is deleted and no error is raised.
     */
    public void deleteReminder(int id)
    {
        database.delete(DbHelper.TABLE_ERINNERUNGEN, DbHelper.COLUMN_ID + "=" + id, null);

    }

    /**
     * Overwrites every column of the row with this id and returns a new Erinnerung built from the
     * arguments. The number of changed rows from update is not checked, so an unknown id still
     * yields a returned object.
     */
    public Erinnerung updateReminder(Context con, int id, String titel, String text, String notificationIcon, int notificationColor, boolean erinnern, Erinnerungszeitpunkt erinnerungszeitpunkt, boolean  useSound, boolean useVibration, boolean useLed, boolean erledigt) {
        ContentValues values = new ContentValues();
        values.put(DbHelper.COLUMN_TITEL, titel);
        values.put(DbHelper.COLUMN_TEXT, text);
        values.put(DbHelper.COLUMN_NOTIFICATION_ICON, notificationIcon);
        values.put(DbHelper.COLUMN_NOTIFICATION_COLOR, notificationColor);
        values.put(DbHelper.COLUMN_ERINNERN, String.valueOf(erinnern));

        values.put(DbHelper.COLUMN_USE_TON, String.valueOf(useSound));
        values.put(DbHelper.COLUMN_USE_VIBRATION, String.valueOf(useVibration));
        values.put(DbHelper.COLUMN_USE_LED, String.valueOf(useLed));

        values.put(DbHelper.COLUMN_ERLEDIGT, String.valueOf(erledigt));

        if (erinnern){
            values.put(DbHelper.COLUMN_ALARM_ZEIT,erinnerungszeitpunkt.getAlarmZeit().getTimeInMillis());
            values.put(DbHelper.COLUMN_REPEAT_ALARM, String.valueOf(erinnerungszeitpunkt.getRepeatAlarm()));
            values.put(DbHelper.COLUMN_WIEDERHOLUNGSINTERVALL_WERT, erinnerungszeitpunkt.getWiederholungsIntervallWert());
            values.put(DbHelper.COLUMN_WIEDERHOLUNGSINTERVALL_ZEITRAUM, erinnerungszeitpunkt.getWiederholungsIntervallZeitraum());
            values.put(DbHelper.COLUMN_HIDE_AT_THAT_DAY, erinnerungszeitpunkt.getHideAtThatDayLong());
            values.put(DbHelper.COLUMN_LAST_ALARM_TIME, erinnerungszeitpunkt.getLastAlarmTimeLong());
            values.put(DbHelper.COLUMN_ERST_AM_ET_ANZEIGEN, String.valueOf(erinnerungszeitpunkt.getErstAmEtAnzeigen()));
            values.put(DbHelper.COLUMN_SCHON_ERINNERT, String.valueOf(erinnerungszeitpunkt.getSchonErinnert()));
        }
        else {
            // Cleared so the returned object carries no schedule, the same as cursorToErinnerung
            // produces for a row whose erinnern is "false".
            erinnerungszeitpunkt = null;
            values.put(DbHelper.COLUMN_ALARM_ZEIT, 0);
            values.put(DbHelper.COLUMN_REPEAT_ALARM, String.valueOf(false));
            values.put(DbHelper.COLUMN_WIEDERHOLUNGSINTERVALL_WERT, 0);
            values.put(DbHelper.COLUMN_WIEDERHOLUNGSINTERVALL_ZEITRAUM, 0);
            values.put(DbHelper.COLUMN_HIDE_AT_THAT_DAY, 0);
            values.put(DbHelper.COLUMN_LAST_ALARM_TIME, 0);
            values.put(DbHelper.COLUMN_ERST_AM_ET_ANZEIGEN, String.valueOf(false));
            values.put(DbHelper.COLUMN_SCHON_ERINNERT, String.valueOf(false));
        }

        database.update(DbHelper.TABLE_ERINNERUNGEN, values, DbHelper.COLUMN_ID + "=" + id, null);
        Erinnerung neueErinnerung = new Erinnerung(con, id, titel, text, notificationIcon, notificationColor, erinnern, erinnerungszeitpunkt, useSound, useVibration, useLed, erledigt);
        return neueErinnerung;
    }

    /**
     * Builds an Erinnerung from the cursor's current row, or returns null when the cursor has no
     * rows at all; getErinnerung relies on that for an unknown id. Column indices are looked up by
     * name, so the order of DbHelper.columns does not matter. The caller must have moved the
     * cursor onto a row first.
     */
    private Erinnerung cursorToErinnerung(Context con, Cursor cursor)
    {
        Erinnerung erinnerung;
        if (cursor.getCount() == 0)
        {
            Log.d(LOG_TAG,"Cursor count ist gleich 0");
            erinnerung = null;
        }
        else
        {
            int idIndex                             = cursor.getColumnIndex(DbHelper.COLUMN_ID);
            int titelIndex                          = cursor.getColumnIndex(DbHelper.COLUMN_TITEL);
            int textIndex                           = cursor.getColumnIndex(DbHelper.COLUMN_TEXT);
            int notificationIconIndex               = cursor.getColumnIndex(DbHelper.COLUMN_NOTIFICATION_ICON);
            int notificationColorIndex              = cursor.getColumnIndex(DbHelper.COLUMN_NOTIFICATION_COLOR);
            int erinnernIndex                       = cursor.getColumnIndex(DbHelper.COLUMN_ERINNERN);
            int useTonIndex                         = cursor.getColumnIndex(DbHelper.COLUMN_USE_TON);
            int useVibrationIndex                   = cursor.getColumnIndex(DbHelper.COLUMN_USE_VIBRATION);
            int useLedIndex                         = cursor.getColumnIndex(DbHelper.COLUMN_USE_LED);
            int erledigtIndex                       = cursor.getColumnIndex(DbHelper.COLUMN_ERLEDIGT);

            int alarmZeitIndex                      = cursor.getColumnIndex(DbHelper.COLUMN_ALARM_ZEIT);
            int repeatAlarmIndex                    = cursor.getColumnIndex(DbHelper.COLUMN_REPEAT_ALARM);
            int wiederholungsIntervallWertIndex     = cursor.getColumnIndex(DbHelper.COLUMN_WIEDERHOLUNGSINTERVALL_WERT);
            int wiederholungsIntervallZeitraumIndex = cursor.getColumnIndex(DbHelper.COLUMN_WIEDERHOLUNGSINTERVALL_ZEITRAUM);
            int hideAtThatDayIndex                  = cursor.getColumnIndex(DbHelper.COLUMN_HIDE_AT_THAT_DAY);
            int lastAlarmTimeIndex                  = cursor.getColumnIndex(DbHelper.COLUMN_LAST_ALARM_TIME);
            int erstamEtAnzeigenIndex               = cursor.getColumnIndex(DbHelper.COLUMN_ERST_AM_ET_ANZEIGEN);
            int schonErinnertIndex                  = cursor.getColumnIndex(DbHelper.COLUMN_SCHON_ERINNERT);

            int id                                  = cursor.getInt(idIndex);
            String titel                            = cursor.getString(titelIndex);
            String text                             = cursor.getString(textIndex);
            String notificationIcon                 = cursor.getString(notificationIconIndex);
            int notificationColor                   = cursor.getInt(notificationColorIndex);
            // parseBoolean gives true only for "true", in any letter case; any other text, and a
            // null from a NULL column, give false.
            boolean erinnern                        = Boolean.parseBoolean(cursor.getString(erinnernIndex));

            boolean useTon                          = Boolean.parseBoolean(cursor.getString(useTonIndex));
            boolean useVibration                    = Boolean.parseBoolean(cursor.getString(useVibrationIndex));
            boolean useLed                          = Boolean.parseBoolean(cursor.getString(useLedIndex));

            boolean erledigt                        = Boolean.parseBoolean(cursor.getString(erledigtIndex));

            Erinnerungszeitpunkt erinnerungszeitpunkt = null;
            // The schedule columns are read only for reminding rows, so the placeholder zeros
            // written for non-reminding rows never become an Erinnerungszeitpunkt.
            if (erinnern){
                long alarmZeit                          = cursor.getLong(alarmZeitIndex);
                boolean repeatAlarm                     = Boolean.parseBoolean(cursor.getString(repeatAlarmIndex));
                int wiederholungsIntervallWert          = cursor.getInt(wiederholungsIntervallWertIndex);
                int wiederholungsIntervallZeitraum      = cursor.getInt(wiederholungsIntervallZeitraumIndex);
                boolean erstAmEtAnzeigen                = Boolean.parseBoolean(cursor.getString(erstamEtAnzeigenIndex));
                long hideAtThatDay                      = cursor.getLong(hideAtThatDayIndex);
                long lastAlarmTime                      = cursor.getLong(lastAlarmTimeIndex);
                boolean schonErinnert                   = Boolean.parseBoolean(cursor.getString(schonErinnertIndex));
                erinnerungszeitpunkt = new Erinnerungszeitpunkt(alarmZeit, repeatAlarm, wiederholungsIntervallWert, wiederholungsIntervallZeitraum, hideAtThatDay, lastAlarmTime, erstAmEtAnzeigen, schonErinnert);
            }
            erinnerung = new Erinnerung(con, id, titel, text, notificationIcon, notificationColor, erinnern, erinnerungszeitpunkt, useTon, useVibration, useLed, erledigt);
        }

        return erinnerung;
    }

    /**
     * Returns every row in the order SQLite delivers it, because no orderBy is given. On an empty
     * table moveToFirst fails, isAfterLast is already true, the loop is skipped and an empty list
     * is returned.
     */
    public List<Erinnerung> getAllReminders(Context con)
    {
        List<Erinnerung> erinnerungsListe = new ArrayList<Erinnerung>();
        Cursor cursor = database.query(DbHelper.TABLE_ERINNERUNGEN, DbHelper.columns, null, null, null, null, null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast())
        {
            Erinnerung erinnerung = cursorToErinnerung(con, cursor);
            erinnerungsListe.add(erinnerung);
            cursor.moveToNext();
        }
        // Cursor muss unbedingt geschlossen werden
        cursor.close();
        return erinnerungsListe;
    }

    public List<Erinnerung> getAktuelleErinnerungen(Context con) {
        List<Erinnerung> aktuelleErinnerungen = new ArrayList<Erinnerung>();
        // Selects rows whose erledigt text is exactly 'false', i.e. reminders not yet marked done.
        Cursor cursor = database.query(DbHelper.TABLE_ERINNERUNGEN, DbHelper.columns,DbHelper.COLUMN_ERLEDIGT + "='false'", null, null, null, null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast())
        {
            Erinnerung erinnerung = cursorToErinnerung(con, cursor);
            aktuelleErinnerungen.add(erinnerung);
            cursor.moveToNext();
        }
        cursor.close();
        return aktuelleErinnerungen;
    }

    public List<Erinnerung> getEntfernteErinnerungen(Context con)
    {
        List<Erinnerung> entfernteErinnerungen = new ArrayList<Erinnerung>();
        // The opposite filter to getAktuelleErinnerungen: only rows stored with erledigt 'true'.
        Cursor cursor = database.query(DbHelper.TABLE_ERINNERUNGEN, DbHelper.columns,DbHelper.COLUMN_ERLEDIGT + "='true'", null, null, null, null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast())
        {
            Erinnerung erinnerung = cursorToErinnerung(con, cursor);
            entfernteErinnerungen.add(erinnerung);
            cursor.moveToNext();
        }
        cursor.close();
        return entfernteErinnerungen;
    }

    public List<Erinnerung> getNeuerTagErinnerungen(Context con)
    {
        List<Erinnerung> erinnerungen = new ArrayList<>();
        // Not done, and either erstAmEtAnzeigen or repeatAlarm is 'true'. Rows saved with erinnern
        // false store "false" in both, so they never match.
        Cursor cursor = database.query(DbHelper.TABLE_ERINNERUNGEN, DbHelper.columns,DbHelper.COLUMN_ERLEDIGT + "='false' AND (" + DbHelper.COLUMN_ERST_AM_ET_ANZEIGEN + "='true' OR " + DbHelper.COLUMN_REPEAT_ALARM + "='true')", null, null, null, null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast())
        {
            Erinnerung erinnerung = cursorToErinnerung(con, cursor);
            erinnerungen.add(erinnerung);
            cursor.moveToNext();
        }
        cursor.close();
        return erinnerungen;
    }

    /**
     * Looks up one reminder by _id. If no row matches, cursorToErinnerung sees a count of 0 and
     * null is returned, so callers must handle null.
     */
    public Erinnerung getErinnerung(Context con, int id)
    {
        Cursor cursor = database.query(DbHelper.TABLE_ERINNERUNGEN, DbHelper.columns,DbHelper.COLUMN_ID + "=" + id, null, null, null, null);
        cursor.moveToFirst();
        Erinnerung erinnerung = cursorToErinnerung(con, cursor);
        cursor.close();
        return erinnerung;
    }
}
