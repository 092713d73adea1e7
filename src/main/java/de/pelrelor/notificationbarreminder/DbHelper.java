/*
 * Defines the reminder table's schema and creates or migrates the SQLite database that holds it.
 * The column-name constants are shared with DbDataSource, which reads and writes through them.
 * SQLiteOpenHelper calls onCreate for a new database and onUpgrade when the stored version is
 * below DB_VERSION. The upgrade steps are cumulative: a version 1 database first gets two added
 * columns and then goes through the version 2 to 3 rebuild.
 */
package de.pelrelor.notificationbarreminder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.List;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * Name of the database file opened by SQLiteOpenHelper; the data is tied to this name.
     */
    public static final String DB_NAME                              = "reminders.db";
    // Tabellennamen
    public static final String TABLE_ERINNERUNGEN                   = "erinnerungen";

    // Spaltennamen
    public static final String COLUMN_ID                            = "_id";
    public static final String COLUMN_TITEL                         = "titel";
    public static final String COLUMN_TEXT                          = "text";
    public static final String COLUMN_NOTIFICATION_ICON             = "notificationIcon";
    public static final String COLUMN_NOTIFICATION_COLOR            = "notificationColor";
    public static final String COLUMN_ERINNERN                      = "erinnern";
    public static final String COLUMN_USE_TON                       = "useTon";
    public static final String COLUMN_USE_VIBRATION                 = "useVibration";
    public static final String COLUMN_USE_LED                       = "useLed";
    public static final String COLUMN_ERLEDIGT                      = "erledigt";

    // Spaltennamen für ein Erinnerungszeitpunkt-Objekt
    public static final String COLUMN_ALARM_ZEIT                    = "alarmZeit"; // In Millisekunden (Unix Timestamp)
    public static final String COLUMN_REPEAT_ALARM                  = "repeatAlarm";
    public static final String COLUMN_WIEDERHOLUNGSINTERVALL_WERT   = "wiederholungsIntervallWert";
    public static final String COLUMN_WIEDERHOLUNGSINTERVALL_ZEITRAUM = "wiederholungsIntervallZeitraum";
    public static final String COLUMN_HIDE_AT_THAT_DAY              = "hideAtThatDay";
    public static final String COLUMN_LAST_ALARM_TIME               = "lastAlarmTime";
    public static final String COLUMN_ERST_AM_ET_ANZEIGEN           = "erstAmEtAnzeigen";
    public static final String COLUMN_SCHON_ERINNERT                = "schonErinnert";


    // Die Spalten der Erinnerungstabelle
    public static final String[] columns = {COLUMN_ID, COLUMN_TITEL, COLUMN_TEXT, COLUMN_NOTIFICATION_ICON, COLUMN_NOTIFICATION_COLOR, COLUMN_ERINNERN,
                                            COLUMN_USE_TON, COLUMN_USE_VIBRATION, COLUMN_USE_LED,
                                            COLUMN_ERLEDIGT,
                                            COLUMN_ALARM_ZEIT,
                                            COLUMN_REPEAT_ALARM, COLUMN_WIEDERHOLUNGSINTERVALL_WERT, COLUMN_WIEDERHOLUNGSINTERVALL_ZEITRAUM, COLUMN_HIDE_AT_THAT_DAY, COLUMN_LAST_ALARM_TIME, COLUMN_ERST_AM_ET_ANZEIGEN, COLUMN_SCHON_ERINNERT};
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored old version, so every
     * change to SQL_CREATE needs a matching step there.
     */
    public static final int DB_VERSION                              = 3;
    /**
     * Boolean flags are TEXT holding "true" or "false", and times are INTEGER milliseconds. The
     * schedule columns allow NULL, while the base columns are NOT NULL. With AUTOINCREMENT, SQLite
     * does not hand out the id of a deleted row again.
     */
    public static final String SQL_CREATE                           = "CREATE TABLE "+ TABLE_ERINNERUNGEN + "(" +
            COLUMN_ID                                               + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_TITEL                                            + " TEXT NOT NULL, " +
            COLUMN_TEXT                                             + " TEXT NOT NULL, " +
            COLUMN_NOTIFICATION_ICON                                + " TEXT NOT NULL, " +
            COLUMN_NOTIFICATION_COLOR                               + " INTEGER NOT NULL, " +
            COLUMN_ERINNERN                                         + " TEXT NOT NULL, " +
            COLUMN_USE_TON                                          + " TEXT NOT NULL, " +
            COLUMN_USE_VIBRATION                                    + " TEXT NOT NULL, " +
            COLUMN_USE_LED                                          + " TEXT NOT NULL, " +
            COLUMN_ERLEDIGT                                         + " TEXT NOT NULL, " +
            COLUMN_ALARM_ZEIT                                       + " INTEGER, " +
            COLUMN_REPEAT_ALARM                                     + " TEXT, " +
            COLUMN_WIEDERHOLUNGSINTERVALL_WERT                      + " INTEGER, " +
            COLUMN_WIEDERHOLUNGSINTERVALL_ZEITRAUM                  + " INTEGER, " +
            COLUMN_HIDE_AT_THAT_DAY                                 + " INTEGER, " +
            COLUMN_LAST_ALARM_TIME                                  + " INTEGER, " +
            COLUMN_ERST_AM_ET_ANZEIGEN                              + " TEXT, " +
            COLUMN_SCHON_ERINNERT                                   + " TEXT);";

    /**
     * WICHTIG: Bei Änderungen an der Datenbankstruktur (Tabellen,Spalten) muss eine Upgrade-Anweisung geschrieben werden,
     * die die Nutzerdaten aus der alten Datenbank übernimmt und auf die Neue überträgt.
     */
    public static final String SQL_DROP                             = "DROP TABLE IF EXISTS "+ TABLE_ERINNERUNGEN;

    private static final String LOG_TAG                             = DbHelper.class.getSimpleName();
    /**
     * Kept for onUpgrade, which needs a Context to resolve the default color and to pass to
     * DbUpdater.
     */
    private Context con;

    public DbHelper (Context context)
    {
        // A null CursorFactory makes SQLite use its default cursors; the database file itself is
        // opened later, on the first getWritableDatabase call.
        super(context, DB_NAME, null, DB_VERSION);
        Log.d(LOG_TAG,"DbHelper hat die Datenbank: "+ DB_NAME + " erzeugt.");
        con = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database)
    {
        try
        {
            Log.d(LOG_TAG,"Die Tabelle wird mit SQL-Befehl: " + SQL_CREATE + " angelegt.");
            // Any failure is only logged, not rethrown, so the caller gets no sign that the table
            // is missing.
            database.execSQL(SQL_CREATE);
        }
        catch (Exception ex)
        {
            Log.e(LOG_TAG,"Fehler beim Anlegen der Tabelle: " + ex.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        // For databases at version 1 or older, the two notification columns are added. SQLite only
        // accepts an added NOT NULL column when it has a non-null DEFAULT, so existing rows get
        // the icon resource id and a color resolved through con.
        if (oldVersion <= 1) {
            String notificationIconColumn = "ALTER TABLE "+ TABLE_ERINNERUNGEN +" ADD COLUMN " + COLUMN_NOTIFICATION_ICON + " INTEGER NOT NULL DEFAULT " + R.drawable.ic_circle_icon;
            String notificationColorColumn = "ALTER TABLE "+ TABLE_ERINNERUNGEN +" ADD COLUMN " + COLUMN_NOTIFICATION_COLOR +" INTEGER NOT NULL DEFAULT " + ContextCompat.getColor(con, R.color.notification_color_blue);
            database.execSQL(notificationIconColumn);
            database.execSQL(notificationColorColumn);
        }
        // Also runs after the version 1 step. Rows are read in the version 2 layout before the
        // table is dropped; reversing that order would lose them. The table is then rebuilt from
        // SQL_CREATE, and the saved rows are written back.
        if (oldVersion <= 2) {
            List<ErinnerungVersion2> erinnerungsListe = DbUpdater.getAllRemindersFromVersion2(database);
            database.execSQL(SQL_DROP);
            // Calls onCreate directly, so a failing CREATE TABLE here is only logged, and the
            // transfer that follows then writes into a missing table.
            onCreate(database);
            DbUpdater.transferFromVersion2ToVersion3(con, database, erinnerungsListe);
        }
    }

}
