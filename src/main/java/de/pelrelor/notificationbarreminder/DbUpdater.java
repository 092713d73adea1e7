/*
 * Copies reminders from the version 2 layout of the "erinnerungen" table into the version 3
 * layout. getAllRemindersFromVersion2 reads every row through the version 2 column set into
 * ErinnerungVersion2 objects. transferFromVersion2ToVersion3 then inserts each of those objects as
 * a new row that also fills the columns added in version 3. The list returned by the first call is
 * the only data passed between the two, so it must be read before the second call writes. The
 * class keeps no state: both methods are static and work only on the database handed in.
 */
package de.pelrelor.notificationbarreminder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DbUpdater {
	
	/*
	 * Update von Version 2 auf 3 mit Sicherung der Daten
	 */
	
	private static final String TABLE_ERINNERUNGEN = "erinnerungen";
	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_TITEL = "titel";
	private static final String COLUMN_TEXT = "text";
	private static final String COLUMN_ERINNERN = "erinnern";
	private static final String COLUMN_USE_TON = "useTon";
	private static final String COLUMN_USE_VIBRATION = "useVibration";
	
	private static final String COLUMN_USE_LED = "useLed";
	
	private static final String COLUMN_ERLEDIGT = "erledigt";
	
	private static final String COLUMN_ALARM_TYP = "alarmTyp";
	private static final String COLUMN_ALARM_ZEIT = "alarmZeit";
	private static final String COLUMN_ALARM_TAGE = "alarmTage";
	private static final String COLUMN_ERST_AM_ET_ANZEIGEN = "erstAmEtAnzeigen";
	private static final String COLUMN_SCHON_ERINNERT = "schonErinnert";
	
	private static final String COLUMN_NOTIFICATION_ICON = "notificationIcon";
	private static final String COLUMN_NOTIFICATION_COLOR = "notificationColor";
	
	private static final String COLUMN_REPEAT_ALARM = "repeatAlarm";
	private static final String COLUMN_WIEDERHOLUNGSINTERVALL_WERT = "wiederholungsIntervallWert";
	private static final String COLUMN_WIEDERHOLUNGSINTERVALL_ZEITRAUM = "wiederholungsIntervallZeitraum";
	private static final String COLUMN_HIDE_AT_THAT_DAY = "hideAtThatDay";
	private static final String COLUMN_LAST_ALARM_TIME = "lastAlarmTime";
	
	
	/**
	 * Only the columns of the version 2 layout are requested. The repeat, interval, hide and
	 * last-alarm columns are left out of the query, so the read does not depend on them being
	 * present.
	 */
	private static final String[] columnsVersion2 = { COLUMN_ID, COLUMN_TITEL, COLUMN_TEXT, COLUMN_ERINNERN, COLUMN_USE_TON, COLUMN_USE_VIBRATION, COLUMN_USE_LED, COLUMN_ERLEDIGT, COLUMN_ALARM_TYP, COLUMN_ALARM_ZEIT, COLUMN_ALARM_TAGE, COLUMN_ERST_AM_ET_ANZEIGEN, COLUMN_SCHON_ERINNERT, COLUMN_NOTIFICATION_ICON, COLUMN_NOTIFICATION_COLOR };
	
	public static List<ErinnerungVersion2> getAllRemindersFromVersion2(SQLiteDatabase db){
		
		List<ErinnerungVersion2> erinnerungsListe = new ArrayList<ErinnerungVersion2>();
		
		// Denke daran, dass sich die SpaltenNamen auch im Cursor ändern können
		Cursor cursor = db.query(TABLE_ERINNERUNGEN, columnsVersion2, null, null, null, null, null); // selection, selectionArgs, groupBy, having, orderBy
		    // On an empty result moveToFirst leaves the cursor after the last row, so the loop
		    // body is not entered.
		    cursor.moveToFirst();		    
		    while (!cursor.isAfterLast()) {
		    	
		    	if(cursor.getCount() == 0){
		    		
		    		return erinnerungsListe;
		    	}
		    	
		    	int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
		    	String titel = cursor.getString(cursor.getColumnIndex(COLUMN_TITEL));
		    	String text = cursor.getString(cursor.getColumnIndex(COLUMN_TEXT));
		    	int notificationIcon = (cursor.getInt(cursor.getColumnIndex(COLUMN_NOTIFICATION_ICON)));
		    	int notificationColor = (cursor.getInt(cursor.getColumnIndex(COLUMN_NOTIFICATION_COLOR)));
	
		    	// Flags are stored as text. parseBoolean yields true only for "true" in any letter
		    	// case, so null or any other text reads as false.
		    	boolean erinnern = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(COLUMN_ERINNERN)));
		    	boolean useTon = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(COLUMN_USE_TON)));
		    	boolean useVibration = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(COLUMN_USE_VIBRATION)));
		    	boolean useLed = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(COLUMN_USE_LED)));

		    	boolean erledigt = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(COLUMN_ERLEDIGT)));
		    	
		    	// The alarm columns are read only for rows whose erinnern flag is set. Other rows
		    	// get null type, time 0, no days and both alarm flags false.
		    	if(erinnern){
		    		
		    		String alarmTyp = cursor.getString(cursor.getColumnIndex(COLUMN_ALARM_TYP));
		    		long alarmZeit = cursor.getLong(cursor.getColumnIndex(COLUMN_ALARM_ZEIT));
		    		
		    		// Parse Array String in int Array for alarmTage
		    		String alarmTageString = cursor.getString(cursor.getColumnIndex(COLUMN_ALARM_TAGE));
		    		
		    		// Stays null when the column is null, and that null is handed on to the
		    		// constructor.
		    		int[]alarmTage = null;
		    		
		    		if(alarmTageString != null){
		    			
			    		// Each character becomes one array entry holding its digit value, so "135"
			    		// gives {1, 3, 5} and an empty string gives an empty array.
			    		alarmTage = new int[alarmTageString.length()];
			    		
			    		for(int i = 0; i<alarmTage.length; i++ ){
			    			
			    			alarmTage[i] = Character.getNumericValue(alarmTageString.charAt(i));			    			
			    		}
		    		}		    		    		
	
		    		boolean erstAmEtAnzeigen = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(COLUMN_ERST_AM_ET_ANZEIGEN)));
		    		boolean schonErinnert = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(COLUMN_SCHON_ERINNERT)));		    		
	    			// Passes a literal true for erinnern, since this branch is reached only when
	    			// the flag was set.
	    			erinnerungsListe.add(new ErinnerungVersion2(id, titel, text, notificationIcon, notificationColor, true, alarmTyp, alarmZeit, alarmTage, erstAmEtAnzeigen, schonErinnert, useTon, useVibration, useLed, erledigt));	    	
		    		
		    	}
		    	else{
		    		
		    		erinnerungsListe.add(new ErinnerungVersion2(id, titel, text, notificationIcon, notificationColor, false, null, 0, null, false, false, useTon, useVibration, useLed, erledigt));
		    	}
		    	
		    	cursor.moveToNext();
		    }
		    cursor.close();
		    return erinnerungsListe;
	}
	
	/**
	 * Inserts one row per list entry, in list order. No _id value is put, so the ids read from
	 * version 2 are not written back.
	 */
	public static void transferFromVersion2ToVersion3(Context con, SQLiteDatabase db, List<ErinnerungVersion2> erinnerungsListe){
		
		for(int i = 0; i < erinnerungsListe.size(); i++){

			ContentValues werte = new ContentValues();
			
			werte.put(COLUMN_TITEL, erinnerungsListe.get(i).getTitel());
			werte.put(COLUMN_TEXT, erinnerungsListe.get(i).getText());
			// The version 2 icon is replaced by the default icon from SharedPref for every row,
			// while the stored colour is carried over unchanged.
			werte.put(COLUMN_NOTIFICATION_ICON, SharedPref.getDefaultNotificationIcon(con));
			werte.put(COLUMN_NOTIFICATION_COLOR, erinnerungsListe.get(i).getNotificationColor());		
			// Booleans are written back as "true" or "false" text, the same form that the read
			// side parses with parseBoolean.
			werte.put(COLUMN_ERINNERN, String.valueOf(erinnerungsListe.get(i).isErinnern()));
			werte.put(COLUMN_USE_TON, String.valueOf(erinnerungsListe.get(i).isUseTon()));
			werte.put(COLUMN_USE_VIBRATION, String.valueOf(erinnerungsListe.get(i).isUseVibration()));
			werte.put(COLUMN_USE_LED, String.valueOf(erinnerungsListe.get(i).isUseLed()));
			werte.put(COLUMN_ERLEDIGT, String.valueOf(erinnerungsListe.get(i).isErledigt()));
						
			if(erinnerungsListe.get(i).isErinnern()){
			
				// The alarm time is carried over. All columns that are new in version 3 start
				// neutral: repeating is off, and the interval, hide and last-alarm values are 0.
				// The alarm day array is not among the values put into the row.
				werte.put(COLUMN_ALARM_ZEIT, erinnerungsListe.get(i).getAlarmZeit());
				werte.put(COLUMN_REPEAT_ALARM, String.valueOf(false));
				werte.put(COLUMN_WIEDERHOLUNGSINTERVALL_WERT, 0);
				werte.put(COLUMN_WIEDERHOLUNGSINTERVALL_ZEITRAUM, 0);
				werte.put(COLUMN_HIDE_AT_THAT_DAY, 0);
				werte.put(COLUMN_LAST_ALARM_TIME, 0);
				
				// Only one-time alarms keep their stored erstAmEtAnzeigen and schonErinnert
				// values.
				if(erinnerungsListe.get(i).getAlarmTyp().equals(ErinnerungVersion2.ALARMTYP_EINMALIG)){					
					
					werte.put(COLUMN_ERST_AM_ET_ANZEIGEN,  String.valueOf(erinnerungsListe.get(i).isErstAmEtAnzeigen()));
					werte.put(COLUMN_SCHON_ERINNERT,  String.valueOf(erinnerungsListe.get(i).isSchonErinnert()));
				}
				// Other alarm types are stored with both flags set to false
				else{
					werte.put(COLUMN_ERST_AM_ET_ANZEIGEN,  "false");
					werte.put(COLUMN_SCHON_ERINNERT,  "false");							
				}
			}
			// Default values for reminders without alarm
			else{
				// Reminders without an alarm get time 0 and the same neutral values for every
				// version 3 column.
				werte.put(COLUMN_ALARM_ZEIT, 0);
				werte.put(COLUMN_REPEAT_ALARM, "false");
				werte.put(COLUMN_WIEDERHOLUNGSINTERVALL_WERT, 0);
				werte.put(COLUMN_WIEDERHOLUNGSINTERVALL_ZEITRAUM, 0);
				werte.put(COLUMN_HIDE_AT_THAT_DAY, 0);
				werte.put(COLUMN_LAST_ALARM_TIME, 0);				
				werte.put(COLUMN_ERST_AM_ET_ANZEIGEN,  "false");
				werte.put(COLUMN_SCHON_ERINNERT,  "false");				
			}
			
			db.insert(TABLE_ERINNERUNGEN, null, werte);
		}
	}
	
	
}
