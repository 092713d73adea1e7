/*
 * Keeps a local SQLite database of four single-column tables: notifications holds integer ids, and
 * speicherpfad, alarmpfad and verlauf each hold text values. Each table has an insert call, a
 * read-all call and a delete-by-value call. Every public call opens the helper's writable database
 * itself, so callers only need to construct the helper with a Context. When the version rises,
 * onUpgrade first copies the rows of three tables into the instance arrays ids, pfade and
 * alarmPfade. It then drops and recreates all four tables and writes those rows back, so the
 * arrays carry data across that one upgrade.
 */
package de.pelrelor.notificationbarreminder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

class NotificationOpenHandler extends SQLiteOpenHelper {
	public static final String TABLE_NAME_NOTIFICATIONS = "notifications";
	public static final String _ID = "_id";

	/**
	 * No primary key or unique constraint is declared, so inserting the same id twice stores two
	 * rows, and a later delete by that id removes both.
	 */
	private static final String TABLE_NOTIFICATIONS_CREATE = "CREATE TABLE " + TABLE_NAME_NOTIFICATIONS + " (" + _ID + " INTEGER );";
	private static final String TABLE_NOTIFICATIONS_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME_NOTIFICATIONS;

	public static final String TABLE_NAME_SPEICHERPFAD = "speicherpfad";
	public static final String PFAD = "pfad";

	private static final String TABLE_SPEICHERPFAD_CREATE = "CREATE TABLE " + TABLE_NAME_SPEICHERPFAD + " (" + PFAD + " TEXT);";
	private static final String TABLE_SPEICHERPFAD_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME_SPEICHERPFAD;

	public static final String TABLE_NAME_ALARMPFAD = "alarmpfad";
	public static final String ALARM_PFAD = "alarmPfad";

	private static final String TABLE_ALARMPFAD_CREATE = "CREATE TABLE " + TABLE_NAME_ALARMPFAD + " (" + ALARM_PFAD + " TEXT);";
	private static final String TABLE_ALARMPFAD_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME_ALARMPFAD;

	public static final String TABLE_NAME_VERLAUF = "verlauf";
	public static final String ERLEDIGTE_ERINNERUNGEN = "erledigteErinnerungen";

	private static final String TABLE_VERLAUF_CREATE = "CREATE TABLE " + TABLE_NAME_VERLAUF + " (" + ERLEDIGTE_ERINNERUNGEN + " TEXT);";
	private static final String TABLE_VERLAUF_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME_VERLAUF;

	/**
	 * Filled by datenbankUpdaten before the tables are dropped and read back by onUpgrade
	 * afterwards; outside an upgrade they are null or still hold the rows of the last upgrade.
	 */
	private String[] ids;
	private String[] pfade;
	private String[] alarmPfade;


	Context con;

	/**
	 * SQLiteOpenHelper compares this with the version stored in the file: a file at a lower
	 * version runs onUpgrade on open, and a missing file runs onCreate.
	 */
	private static final int DATABASE_VERSION = 3; //Für Update auf neuere Version Zahl erhöhen

	NotificationOpenHandler(Context context) {
		// Passing a full path instead of a bare name puts the file in a Database folder under
		// getFilesDir() rather than in the default databases directory.
		super(context, context.getFilesDir().toString() + "/Database/db", null, DATABASE_VERSION); // Hier Pfad und Name der Datenbank übergeben
		this.con = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs when the file is first created and again from onUpgrade after the drops, so all
		// four tables always start empty here.
		db.execSQL(TABLE_NOTIFICATIONS_CREATE);
		db.execSQL(TABLE_SPEICHERPFAD_CREATE);
		db.execSQL(TABLE_ALARMPFAD_CREATE);
		db.execSQL(TABLE_VERLAUF_CREATE);
	}

	/**
	 * The reads must come before the drops, because the rows are gone once the DROP statements
	 * run. The verlauf table is dropped and recreated without being read first, so it comes back
	 * with no rows.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		//Beim Update der App werden die IDs, Pfade und AlarmPfade aus der Datenbank ausgelesen
		//und nach dem Neuanlegen der Tabellen wieder eingefügt.
		datenbankUpdaten(db);
		db.execSQL(TABLE_NOTIFICATIONS_DROP);
		db.execSQL(TABLE_SPEICHERPFAD_DROP);
		db.execSQL(TABLE_ALARMPFAD_DROP);
		db.execSQL(TABLE_VERLAUF_DROP);
		onCreate(db);

		if(ids!=null && ids.length>0){
			for(int i=0; i<ids.length;i++){
                // Ids were read back as text, so each one is parsed again; a value 42 stored as
                // INTEGER reads as "42" and is reinserted as 42. A NULL or non-numeric entry makes
                // parseInt throw NumberFormatException inside onUpgrade.
                idHinzufuegenFuerUpdate(db, Integer.parseInt(ids[i]));
			}
		}

		if(pfade!=null && pfade.length >0){
			for(int i=0; i<pfade.length;i++){
				pfadHinzufuegenFuerUpdate(db,pfade[i]);
			}
		}

		if(alarmPfade!=null && alarmPfade.length>0){
			for(int i=0;i<alarmPfade.length;i++){
				alarmPfadHinzufuegenFuerUpdate(db, alarmPfade[i]);
			}
		}
	}

	/**
	 * Adds one row with this id. A SQLiteException while opening or inserting is caught without
	 * any output, and the method returns normally.
	 */
	public void insertId(int id) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(_ID, id);
			db.insert(TABLE_NAME_NOTIFICATIONS, null, cv);
		} catch (SQLiteException e) {
		}
		finally {
		}
	}

	/**
	 * Same pattern as insertId, but a caught SQLiteException is printed to standard output; a null
	 * pfad is stored as NULL.
	 */
	public void insertPfad(String pfad) {
		SQLiteDatabase db = null;

		try {
			db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(PFAD, pfad);
			db.insert(TABLE_NAME_SPEICHERPFAD, null, cv);
		} catch (SQLiteException e) {
			System.out.println("Fehler beim Speichern des Pfads: " + e);
		}
		finally {
		}
	}

	public void insertAlarmPfad(String alarmPfad){
		SQLiteDatabase db = null;

		try{
			db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(ALARM_PFAD, alarmPfad);
			db.insert(TABLE_NAME_ALARMPFAD, null, cv);
		} catch (SQLiteException e){
			System.out.println("Fehler beim Speichern des AlarmPfads: " + e);
		}

		finally{

		}
	}

	/**
	 * Same steps as insertAlarmPfad, applied to the verlauf table, including the printed error
	 * text.
	 */
	public void insertErledigteErinnerungen(String erledigteErinnerung){
		SQLiteDatabase db = null;

		try{
			db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(ERLEDIGTE_ERINNERUNGEN, erledigteErinnerung);
			db.insert(TABLE_NAME_VERLAUF, null, cv);
		} catch (SQLiteException e){
			System.out.println("Fehler beim Speichern des AlarmPfads: " + e);
		}

		finally{

		}
	}

	/**
	 * Returns every id in table order as strings, because getString is used on the INTEGER column.
	 * An empty table gives a zero-length array, never null. The other three readers follow the
	 * same steps for their own tables and columns.
	 */
	public String[] idAuslesen() {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME_NOTIFICATIONS, null);
		String str;
		ArrayList<String> als = new ArrayList<>();

		if (c.moveToFirst()) {
			do {
				str = c.getString(c.getColumnIndex(_ID));
				als.add(str);
			} while (c.moveToNext());
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		String[] str2;
		// toArray fills this presized array when it fits, so str2 ends up with exactly als.size()
		// elements.
		str2 = new String[als.size()];
		str2 = als.toArray(str2);
		c.close();
		return (str2);
	}

	public String[] pfadAuslesen() {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME_SPEICHERPFAD, null);
		String str;
		ArrayList<String> als = new ArrayList<>();

		if (c.moveToFirst()) {
			do {
				str = c.getString(c.getColumnIndex(PFAD));
				als.add(str);
			} while (c.moveToNext());
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		String[] str2;
		str2 = new String[als.size()];
		str2 = als.toArray(str2);
		c.close();
		return (str2);
	}

	public String[] alarmPfadAuslesen() {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME_ALARMPFAD, null);
		String str;
		ArrayList<String> als = new ArrayList<>();

		if (c.moveToFirst()) {
			do {
				str = c.getString(c.getColumnIndex(ALARM_PFAD));
				als.add(str);
			} while (c.moveToNext());
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		String[] str2;
		str2 = new String[als.size()];
		str2 = als.toArray(str2);
		c.close();
		return (str2);
	}

	public String[] erledigteErinnerungAuslesen(){
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME_VERLAUF, null);
		String str;
		ArrayList<String> als = new ArrayList<>();

		if (c.moveToFirst()) {
			do {
				str = c.getString(c.getColumnIndex(ERLEDIGTE_ERINNERUNGEN));
				als.add(str);
			} while (c.moveToNext());
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		String[] str2;
		str2 = new String[als.size()];
		str2 = als.toArray(str2);
		c.close();
		return (str2);
	}

	/**
	 * Removes every row with this id. The int is written into the where clause as decimal digits,
	 * so no bound argument is used.
	 */
	public void idLoeschen(int pId) {
		String id = String.valueOf(pId);
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_NAME_NOTIFICATIONS, _ID + "=" + id, null);
	}

	/**
	 * Deletes all rows whose pfad equals the argument, matched through a bound parameter. A path
	 * that is not stored deletes nothing and raises no error.
	 */
	public void pfadLoeschen(String pfad) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("delete from speicherpfad where pfad = ?", new Object[]{pfad});

	}

	public void alarmPfadLoeschen(String alarmPfad){
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("delete from alarmpfad where alarmPfad = ?", new Object[]{alarmPfad});
	}

	public void erledigteErinnerungLoeschen(String erledigteErinnerung){
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("delete from verlauf where erledigteErinnerungen = ?", new Object[]{erledigteErinnerung});
	}

	/**
	 * Deletes, in all four tables, the rows whose column equals the decimal text of id; for
	 * example, 7 matches _id 7 and any text value "7".
	 */
	public void delete(long id) {

		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_NAME_NOTIFICATIONS, _ID + " = ?",
				new String[]{Long.toString(id)});
		db.delete(TABLE_NAME_SPEICHERPFAD, PFAD + " = ?",
				new String[]{Long.toString(id)});
		db.delete(TABLE_NAME_ALARMPFAD, ALARM_PFAD + " = ?",
				new String[]{Long.toString(id)});
		db.delete(TABLE_NAME_VERLAUF, ERLEDIGTE_ERINNERUNGEN + " = ?",
				new String[]{Long.toString(id)});
	}

	//############# Methoden fuer den Update der Datenbank  ######
	private void datenbankUpdaten(SQLiteDatabase db){
		// Uses the database handed to onUpgrade rather than getWritableDatabase, because the
		// helper is still opening that database at this point.
		this.ids = getAlleIdsFuerUpdate(db);
		this.pfade = getAllePfadeFuerUpdate(db);
		this.alarmPfade = getAlleAlarmPfadeFuerUpdate(db);
	}

	/**
	 * Same read-all loop as idAuslesen, but run on the database passed in during the upgrade.
	 */
	private String[] getAlleIdsFuerUpdate(SQLiteDatabase db){
		Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME_NOTIFICATIONS, null);
		String str;
		ArrayList<String> als = new ArrayList<>();

		if (c.moveToFirst()) {
			do {
				str = c.getString(c.getColumnIndex(_ID));
				als.add(str);
			} while (c.moveToNext());
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		String[] str2;
		str2 = new String[als.size()];
		str2 = als.toArray(str2);
		c.close();
		return (str2);
	}

	/**
	 * Reinserts one id during an upgrade. The exception is caught, so one failing row does not
	 * stop the loop in onUpgrade.
	 */
	private void idHinzufuegenFuerUpdate(SQLiteDatabase db, int id){
		try {
			ContentValues cv = new ContentValues();
			cv.put(_ID, id);
			db.insert(TABLE_NAME_NOTIFICATIONS, null, cv);
		} catch (SQLiteException e) {
		}
		finally {
		}
	}

	private String[] getAllePfadeFuerUpdate(SQLiteDatabase db){
		Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME_SPEICHERPFAD, null);
		String str;
		ArrayList<String> als = new ArrayList<>();

		if (c.moveToFirst()) {
			do {
				str = c.getString(c.getColumnIndex(PFAD));
				als.add(str);
			} while (c.moveToNext());
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		String[] str2;
		str2 = new String[als.size()];
		str2 = als.toArray(str2);
		c.close();
		return (str2);
	}

	private void pfadHinzufuegenFuerUpdate(SQLiteDatabase db, String pfad){
		try {
			ContentValues cv = new ContentValues();
			cv.put(PFAD, pfad);
			db.insert(TABLE_NAME_SPEICHERPFAD, null, cv);
		} catch (SQLiteException e) {
			System.out.println("Fehler beim Speichern des Pfads: " + e);
		}
		finally {
		}
	}

	private String[] getAlleAlarmPfadeFuerUpdate(SQLiteDatabase db){
		Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME_ALARMPFAD, null);
		String str;
		ArrayList<String> als = new ArrayList<>();

		if (c.moveToFirst()) {
			do {
				str = c.getString(c.getColumnIndex(ALARM_PFAD));
				als.add(str);
			} while (c.moveToNext());
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		String[] str2;
		str2 = new String[als.size()];
		str2 = als.toArray(str2);
		c.close();
		return (str2);
	}

	/**
	 * Like pfadHinzufuegenFuerUpdate: a failing insert is printed, and onUpgrade moves on to the
	 * next alarm path.
	 */
	private void alarmPfadHinzufuegenFuerUpdate(SQLiteDatabase db, String alarmPfad){
		try{
			ContentValues cv = new ContentValues();
			cv.put(ALARM_PFAD, alarmPfad);
			db.insert(TABLE_NAME_ALARMPFAD, null, cv);
		} catch (SQLiteException e){
			System.out.println("Fehler beim Speichern des AlarmPfads: " + e);
		}

		finally{

		}
	}
}
