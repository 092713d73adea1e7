package de.pelrelor.notificationbarreminder;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Im Hinzufuegen-Fenster kann über ein Checkbox ein Erinnerungszeitpunkt aktiviert werden. Wird die Checkbox aktiviert,
 * wird diese Activity aufgerufen. Mit den implementierten Widgets kann ein Datum und eine Uhrzeit ausgewählt werden.
 * Ferner kann ein wiederholender Alarm mit Intervall eingestellt werden. Über eine weitere Checkbox kann eingestellt
 * werden, ob die Erinnerung erst am Erinnerungstag angezeigt werden soll. Die eingestellten Daten werden von dieser
 * Activity mit Hilfe von setResult zurückgegeben.
 */

public class ErinnerungszeitpunktActivity extends AppCompatActivity implements View.OnClickListener,
        TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {

    // Die folgenden String-Konstanten sind die Namen der Extras, die an die aufrufende Activity
    // mit setResult() zurückgegeben werden.
    public static final String EXTRA_ALARM_ZEIT = "EXTRA_ALARM_ZEIT";
    public static final String EXTRA_ERST_AM_ET_ANZEIGEN = "EXTRA_ERST_AM_ET_ANZEIGEN";
    public static final String EXTRA_WIEDERHOLUNGSINTERVALL_WERT = "EXTRA_WIEDERHOLUNGSINTERVALL_WERT";
    public static final String EXTRA_WIEDERHOLUNGSINTERVALL_ZEITRAUM = "EXTRA_WIEDERHOLUNGSINTERVALL_ZEITRAUM";
    public static final String EXTRA_REPEAT_ALARM = "EXTRA_REPEAT_ALARM";

    // Dieser Request-Code kann verwendet werden, um in der onActivityResult-Methode diese Activity
    // als erstellte Quelle wieder zu erkennen.
    public static final int REQUEST_CODE_ERINNERUNGSZEITPUNKT_ACTIVITY = 1;

    private final String LOG_TAG = ErinnerungszeitpunktActivity.class.getSimpleName();

    // Diese Kalendar-Instanz speichert den gewählten Zeitpunkt zu dem die Erinnerung stattfinden
    // soll.
    private Calendar alarmZeitpunkt;

    private TextView tvAlarmZeit;
    private TextView tvAlarmDatum;
    private Button btnZeitWaehlen;
    private Button btnDatumWaehlen;
    private Button btnSpeichern;
    private Button btnAbbrechen;
    private CheckBox cbAlarmWiederholen;
    private CheckBox cbErstAmEtAnzeigen;

    private EditText edtWiederholungsIntervall;
    private Spinner spWiederholungsIntervall;

    // Dieses Array ordnet jedem Eintrag im Spinner das entsprechende Calendar-Feld als Zeitraum zu
    private int[] spinnerIntervallwerte = {Calendar.MINUTE, Calendar.HOUR_OF_DAY, Calendar.DAY_OF_MONTH,
            Calendar.MONTH, Calendar.YEAR};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, so the views are built
        // with the dark theme.
        if (SharedPref.getDarkTheme(this)) {
            setTheme(R.style.AppThemeDark);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erinnerungszeitpunkt);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Referenzen initialisieren.
        tvAlarmZeit = findViewById(R.id.textview_alarmZeit);
        tvAlarmDatum = findViewById(R.id.textview_alarmDatum);
        btnZeitWaehlen = findViewById(R.id.button_zeitWaehlen);
        btnDatumWaehlen = findViewById(R.id.button_datumWaehlen);
        btnSpeichern = findViewById(R.id.button_speichern);
        btnAbbrechen = findViewById(R.id.button_abbrechen);
        edtWiederholungsIntervall = findViewById(R.id.edittext_repeatingAlarmInterval);
        cbAlarmWiederholen = findViewById(R.id.checkbox_repeatAlarm);
        cbErstAmEtAnzeigen = findViewById(R.id.checkbox_erstAmEtAnzeigen);
        spWiederholungsIntervall = findViewById(R.id.spinner_repeatingAlarmInterval);

        // The entries of R.array.spinnerRepeatingAlarmIntervals must stay in the same order as
        // spinnerIntervallwerte, because the selected position is used directly as an index into
        // that array.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.spinnerRepeatingAlarmIntervals));
        spWiederholungsIntervall.setAdapter(adapter);

        // OnClickListener setzen
        btnZeitWaehlen.setOnClickListener(this);
        btnDatumWaehlen.setOnClickListener(this);
        btnSpeichern.setOnClickListener(this);
        btnAbbrechen.setOnClickListener(this);
        cbAlarmWiederholen.setOnClickListener(this);

        // Den Erinnerungszeitpunkt auf den 0. Sekunde setzen.
        alarmZeitpunkt = Calendar.getInstance();
        // The pickers never touch seconds, so without this the time would keep the seconds from
        // when the screen opened. For example, 14:30:37.412 becomes 14:30:00.000.
        alarmZeitpunkt.set(Calendar.SECOND, 0);
        alarmZeitpunkt.set(Calendar.MILLISECOND, 0);
        // After a rotation the time chosen before comes back from the saved state.
        if (savedInstanceState != null) {
            alarmZeitpunkt.setTimeInMillis(savedInstanceState.getLong(EXTRA_ALARM_ZEIT));
        }

        // A new screen's alarmZeitpunkt starts at the current moment, which is today. Unless the
        // repeat checkbox is checked, this disables and unchecks cbErstAmEtAnzeigen from the start.
        wiederholenderAlarmDeaktiviert();
        uhrzeitAnzeigeAktualisieren();
        datumsAnzeigeAktualisieren();
        // The time picker opens right away. Its preset is the current hour and minute.
        showTimePickerDialog();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXTRA_ALARM_ZEIT, alarmZeitpunkt.getTimeInMillis());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The repeat checkbox gets its state back only here, after onCreate hid the repeat fields.
        if (cbAlarmWiederholen.isChecked()) {
            wiederholenderAlarmAktiviert();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnZeitWaehlen) {
            showTimePickerDialog();
        }

        else if (v == btnDatumWaehlen) {
            showDatePickerDialog();
        }

        else if (v == cbAlarmWiederholen) {
            // The click listener runs after the checkbox has toggled, so isChecked already gives
            // the new state.
            if (cbAlarmWiederholen.isChecked()) {
                wiederholenderAlarmAktiviert();
            } else {
                wiederholenderAlarmDeaktiviert();
            }
        }

        // Wenn der Speichern-Button gedrückt wurde, wird geprüft, ob der eingestellte Zeitpunkt in der
        // Vergangenheit liegt und ob der Wiederholungsintervall sinnvoll gewählt wurde.
        // Dann wird der Dialog beendet.
        else if (v == btnSpeichern) {

            // Zeitpunkt prüfen
            if (alarmZeitpunkt.after(Calendar.getInstance())) {

                // Wenn der Alarm wiederholt werden soll, muss kontrolliert werden, ob im
                // EditText eine Zahl größer 0 eingetragen wurde.
                if (cbAlarmWiederholen.isChecked()) {
                    String eingabe = edtWiederholungsIntervall.getText().toString();
                    int intervall = 0;
                    try {
                        intervall = Integer.parseInt(eingabe);
                    } catch (NumberFormatException e) {
                        // More digits than an int holds count as a wrong interval, like 0.
                    }
                    // An empty or non-positive interval blocks saving. The return keeps this
                    // screen open with its current values.
                    if (eingabe == null || eingabe.length() == 0 || intervall <= 0) {
                        edtWiederholungsIntervall.setError(getString(R.string.darfNicht0Sein));
                        Dialog.showMessageDialog(this, getString(R.string.achtung),
                                getString(R.string.wrongInterval), getString(R.string.ok));
                        return;
                    }
                }
                // Wenn die Daten korrekt sind, wird die Activity beendet und die Daten
                // an die aufrufende Activity zurückgegeben
                datenZurueckgebenUndBeenden();
            }

            else {
                // Only a message is shown. The activity stays open so the time can be corrected.
                Dialog.showMessageDialog(this, getString(R.string.achtung),
                        getString(R.string.zeitpunktInDerVergangenheit), getString(R.string.ok));
            }
        }

        // Wenn der Abbrechen-Button gedrückt wurde wird die Activity beendet.
        else if (v == btnAbbrechen) {
            // HinzufuegenActivity reacts to RESULT_CANCELED by unchecking its reminder checkbox
            // again.
            Intent returnIntent = new Intent();
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        }
    }

    /**
     * Deaktiviert die Eingabemöglichkeiten in Bezug auf die Wiederholung der Erinnerungen
     */
    private void wiederholenderAlarmDeaktiviert() {
        // Called in both the activate and deactivate paths, because the enabled state of
        // cbErstAmEtAnzeigen depends on the repeat checkbox.
        cbErstAmEtAnzeigenAktualisieren();
        edtWiederholungsIntervall.setVisibility(View.GONE);
        spWiederholungsIntervall.setVisibility(View.GONE);
    }

    /**
     * Aktiviert die Eingabemöglichkeiten in Bezug auf die Wiederholung der Erinnerungen
     */
    private void wiederholenderAlarmAktiviert() {
        cbErstAmEtAnzeigenAktualisieren();
        edtWiederholungsIntervall.setVisibility(View.VISIBLE);
        spWiederholungsIntervall.setVisibility(View.VISIBLE);
    }

    /**
     * Aktualisiert die CheckBox cbErstAmEtAnzeigen. Liegt der Zeitpunkt eines nicht wiederholenden
     * Alarms am heutigen Tag, wird sie abgewählt und deaktiviert.
     */
    private void cbErstAmEtAnzeigenAktualisieren() {
        // A repeating alarm always keeps the checkbox enabled, even when the first time is today.
        if (cbAlarmWiederholen.isChecked()) {
            cbErstAmEtAnzeigen.setEnabled(true);
        } else {
            if (CalendarFeatures.istSelberTag(alarmZeitpunkt, Calendar.getInstance())) {
                cbErstAmEtAnzeigen.setChecked(false);
                cbErstAmEtAnzeigen.setEnabled(false);
            } else {
                cbErstAmEtAnzeigen.setEnabled(true);
            }
        }
    }

    /**
     * Aktualisiert die Anzeige der Uhrzeit
     */
    private void uhrzeitAnzeigeAktualisieren() {
        tvAlarmZeit.setText(CalendarFeatures.getUhrzeitString(ErinnerungszeitpunktActivity.this, alarmZeitpunkt)
                + " " + getString(R.string.uhr));
    }

    /**
     * Aktualisiert die Anzeige des Datums
     */
    private void datumsAnzeigeAktualisieren() {
        // "Today" is decided against the current date each time the display is refreshed.
        if (CalendarFeatures.istSelberTag(alarmZeitpunkt, Calendar.getInstance())) {
            tvAlarmDatum.setText(getString(R.string.heuteKomma) + " " + getString(R.string.der) + " "
                    + CalendarFeatures.getDatumString(ErinnerungszeitpunktActivity.this, alarmZeitpunkt));
        } else {
            tvAlarmDatum.setText(CalendarFeatures.getDatumString(ErinnerungszeitpunktActivity.this, alarmZeitpunkt));
        }
    }

    /**
     * Diese Methode wird aufgerufen, wenn der Speichern-Button gedrückt wurde. Die eingestellten
     * Daten werden als Extras zurückgegeben. Die Extra-Namen sind in Konstanten abgespeichert.
     */
    private void datenZurueckgebenUndBeenden() {
        Intent returnIntent = new Intent();

        // Without repetition, the interval extras are left out. The receiver's getInt then yields
        // 0 for both.
        if (!cbAlarmWiederholen.isChecked()) {
            returnIntent.putExtra(EXTRA_REPEAT_ALARM, false);
        }

        else {
            returnIntent.putExtra(EXTRA_REPEAT_ALARM, true);
            // The parse cannot see empty, too long or non-positive input here, because onClick
            // has already rejected them before calling this method.
            returnIntent.putExtra(EXTRA_WIEDERHOLUNGSINTERVALL_WERT, Integer.parseInt(edtWiederholungsIntervall.getText().toString()));
            // The position maps to a Calendar field. For example, position 1 gives
            // Calendar.HOUR_OF_DAY and position 4 gives Calendar.YEAR.
            returnIntent.putExtra(EXTRA_WIEDERHOLUNGSINTERVALL_ZEITRAUM, spinnerIntervallwerte[spWiederholungsIntervall.getSelectedItemPosition()]);
        }

        returnIntent.putExtra(EXTRA_ALARM_ZEIT, alarmZeitpunkt.getTimeInMillis());
        // Read even while disabled. When the box was disabled it was also unchecked, so false is
        // returned.
        returnIntent.putExtra(EXTRA_ERST_AM_ET_ANZEIGEN, cbErstAmEtAnzeigen.isChecked());

        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Öffnet einen Zeitauswahl-Dialog
     */
    private void showTimePickerDialog() {
        // The picker is preset from alarmZeitpunkt. The 12/24-hour display follows the device
        // setting.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, this, alarmZeitpunkt.get(Calendar.HOUR_OF_DAY),
                alarmZeitpunkt.get(Calendar.MINUTE), DateFormat.is24HourFormat(this));
        timePickerDialog.show();
    }

    /**
     * Öffnet einen Datumsauswahl-Dialog
     */
    private void showDatePickerDialog() {
        // Calendar.MONTH is zero-based, and so is DatePickerDialog, so no conversion is needed.
        // March is 2 in both.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, this, alarmZeitpunkt.get(Calendar.YEAR),
                alarmZeitpunkt.get(Calendar.MONTH), alarmZeitpunkt.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Diese Methode wird aufgerufen, wenn die Uhrzeit im Zeitauswahl-Dialog eingestellt wurde.
     * @param hourOfDay Stunde der Uhrzeit
     * @param minute Minute der Uhrzeit
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Only hour and minute change. The date and the zeroed seconds are kept, so the same-day
        // checks need no update here.
        alarmZeitpunkt.set(Calendar.HOUR_OF_DAY, hourOfDay);
        alarmZeitpunkt.set(Calendar.MINUTE, minute);
        uhrzeitAnzeigeAktualisieren();
    }

    /**
     * Diese Methode wird aufgerufen, wenn das Datum im Datumsauswahl-Dialog eingestellt wurde.
     * @param year Jahr
     * @param monthOfYear Monat
     * @param dayOfMonth Tag
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // set(year, month, day) keeps the chosen hour and minute. The date may move to or away
        // from today, so both the label and the checkbox state are recomputed.
        alarmZeitpunkt.set(year, monthOfYear, dayOfMonth);
        datumsAnzeigeAktualisieren();
        cbErstAmEtAnzeigenAktualisieren();
    }
}
