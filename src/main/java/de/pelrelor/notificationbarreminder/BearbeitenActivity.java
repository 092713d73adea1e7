/*
 * Edits one stored reminder, loaded from the database by the id in the launching intent: its
 * title, text, notification icon and colour, and an optional alarm time with sound, vibration and
 * LED options. onCreate reads the reminder and fills the views. The erinnerungszeitpunkt field
 * holds the time being edited: the checkbox, the change button and onActivityResult replace or
 * clear it, and onSaveInstanceState carries it across recreation. ErinnerungszeitpunktActivity is
 * started for a result to pick a time. The save button retires the old reminder, writes the new
 * values, shows the notification again and sets the new alarm, in that order, then closes.
 */
package de.pelrelor.notificationbarreminder;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * One listener, this activity, serves all five clickable views; onClick tells them apart by
 * comparing the view against the stored fields.
 */
public class BearbeitenActivity extends AppCompatActivity implements View.OnClickListener
{

    private EditText etTitel, etText;
    private CheckBox cbErinnern, cbTon, cbVibration, cbLed;
    private TextView tvErinnerungszeitpunktInfo, tvErinnernDurch;
    private FloatingActionButton fabSave;
    /**
     * Key of the int extra that must carry the reminder id; ContentIntentDialogActivity fills it
     * before starting this screen.
     */
    public static final String EXTRA_ID = "EXTRA_ID";
    /**
     * Bundle key under which the edited alarm time, possibly null, is kept across recreation.
     */
    private static final String STATE_ERINNERUNGSZEITPUNKT = "STATE_ERINNERUNGSZEITPUNKT";
    private Erinnerung erinnerung;
    /**
     * Starts as the reminder's own time and is then replaced or cleared by the user's choices;
     * null means the reminder gets no alarm time, and this value, not the reminder's, is what
     * saving writes.
     */
    private Erinnerungszeitpunkt erinnerungszeitpunkt;
    private Button btnErinnerungszeitpunktAendern;
    private ImageButton imgBtnNotificationIcon, imgBtnNotificationColor;
    // drawable resource name of the notification icon
    private String notificationIcon;
    /**
     * Colour int handed to updateReminder on save and applied to the colour button as a multiply
     * filter.
     */
    private int notificationColor;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme is chosen before super.onCreate and setContentView so the inflated views pick
        // it up; the card background is then recoloured by hand for the dark theme.
        boolean darkTheme = SharedPref.getDarkTheme(this);
        if(darkTheme) setTheme(R.style.AppThemeDark);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bearbeiten);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(darkTheme)
        {
            CardView cardView = findViewById(R.id.cardview_erinnerungBearbeiten);
            int color = ContextCompat.getColor(this, R.color.dark_theme_colorBackground);
            cardView.setCardBackgroundColor(color);
        }
        //----------------------------------------------------------------------------
        Bundle bundle = getIntent().getExtras();
        // Without extras a dialog is shown and onCreate returns early, before any view is looked
        // up or any listener is attached.
        if(bundle == null)
        {
            Dialog.showFinishDialog(this, getString(R.string.fehlerAufgetreten),
                    getString(R.string.erinnerungKonnteNichtGelesenWerden) + "\n"
                    + getString(R.string.fehlermeldungKeineId), getString(R.string.schliessen));
            return;
        }
        // The database is opened only around this single read and closed again straight away.
        DbDataSource dbDataSource = new DbDataSource(this);
        dbDataSource.open();
        erinnerung = dbDataSource.getErinnerung(this, bundle.getInt(EXTRA_ID));
        dbDataSource.close();
        // A null result for the given id ends setup the same way as a missing extra.
        if(erinnerung == null)
        {
            Dialog.showFinishDialog(this, getString(R.string.fehlerAufgetreten),
                    getString(R.string.erinnerungKonnteNichtGelesenWerden) + "\n"
                            + getString(R.string.fehlermeldungErinnerungNull), getString(R.string.schliessen));
            return;
        }
        erinnerungszeitpunkt = erinnerung.getErinnerungszeitpunkt();
        // After a rotation the time chosen on this screen, or none, comes back from the saved state.
        if(savedInstanceState != null)
        {
            erinnerungszeitpunkt = (Erinnerungszeitpunkt) savedInstanceState.getSerializable(STATE_ERINNERUNGSZEITPUNKT);
        }
        etTitel = findViewById(R.id.edittext_titel);
        etText = findViewById(R.id.edittext_text);
        cbErinnern = findViewById(R.id.checkbox_erinnerungszeitpunktAktivieren);
        cbTon = findViewById(R.id.checkbox_ton);
        cbVibration = findViewById(R.id.checkbox_vibration);
        cbLed = findViewById(R.id.checkbox_led);
        tvErinnerungszeitpunktInfo = findViewById(R.id.textview_infoErinnerungszeitpunkt);
        tvErinnernDurch = findViewById(R.id.textview_erinnernDurch);
        fabSave = findViewById(R.id.fab_save);
        btnErinnerungszeitpunktAendern = findViewById(R.id.button_erinnerungszeitpunktAendern);
        imgBtnNotificationIcon = findViewById(R.id.imagebutton_notification_icon);
        // The icon button's background is tinted with the accent colour by multiplying, so its
        // drawable's shape is kept.
        imgBtnNotificationIcon.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        imgBtnNotificationColor = findViewById(R.id.imagebutton_notification_colour);

        etTitel.setText(erinnerung.getTitel());
        etText.setText(erinnerung.getText());

        if(erinnerungszeitpunkt != null)
        {
            // The loaded time is marked as not yet reminded, so the edited reminder is treated as
            // fresh when it is saved.
            erinnerungszeitpunkt.setSchonErinnert(false);
            if(erinnerungszeitpunkt.getRepeatAlarm())
            {
                // reset hide and last alarm values of the repeating alarm
                erinnerungszeitpunkt.setHideAtThatDay(0L);
                erinnerungszeitpunkt.setLastAlarmTime(0L);
            }
            tvErinnerungszeitpunktInfo.setText(CalendarFeatures.getErinnerungszeitpunktInfoString(this, erinnerungszeitpunkt));
            cbErinnern.setChecked(true);
            cbTon.setChecked(erinnerung.getUseTon());
            cbVibration.setChecked(erinnerung.getUseVibration());
            // A reminder that already uses the LED keeps its box visible and ticked even when the
            // LED feature is off in the settings; otherwise the box is hidden while that feature
            // is off.
            if(erinnerung.getUseLed()) cbLed.setChecked(true);
            else if(!SharedPref.getEnableLedFeature(this)) cbLed.setVisibility(View.GONE);
        }
        else
        {
            // With no alarm time, every alarm-related view is hidden and cbErinnern stays
            // unticked.
            tvErinnerungszeitpunktInfo.setVisibility(View.GONE);
            btnErinnerungszeitpunktAendern.setVisibility(View.GONE);
            cbTon.setVisibility(View.GONE);
            cbVibration.setVisibility(View.GONE);
            cbLed.setVisibility(View.GONE);
            tvErinnernDurch.setVisibility(View.GONE);
        }
        // Both values go through the update methods so the fields used on save and the buttons'
        // look start out matching.
        updateNotificationIcon(erinnerung.getNotificationIcon());
        updateNotificationColor(erinnerung.getNotificationColor());
        //----------------------------------------------------------------------------

        cbErinnern.setOnClickListener(this);
        fabSave.setOnClickListener(this);
        btnErinnerungszeitpunktAendern.setOnClickListener(this);
        imgBtnNotificationIcon.setOnClickListener(this);
        imgBtnNotificationColor.setOnClickListener(this);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_ERINNERUNGSZEITPUNKT, erinnerungszeitpunkt);
    }

    @Override
    public void onClick(View v)
    {
        // erledigt runs on the old object before updateReminder replaces erinnerung, so the old
        // alarm and notification are cleared using the old data. After that the returned object is
        // shown and given its new alarm.
        if(v == fabSave)
        {
            // altes ErinnerungsObjekt erledigen (alten Alarm abbrechen und Notification löschen)
            erinnerung.erledigt(this);
            // ErinnerungsObjekt in DB updaten
            DbDataSource dbDataSource = new DbDataSource(getApplicationContext());
            dbDataSource.open();
            // The returned reminder replaces the field and is the one shown and given an alarm
            // below. cbErinnern's state is passed alongside erinnerungszeitpunkt.
            erinnerung = dbDataSource.updateReminder(getApplicationContext(), erinnerung.getId(),
                    etTitel.getText().toString(), etText.getText().toString(), notificationIcon,
                    notificationColor, cbErinnern.isChecked(), erinnerungszeitpunkt,
                    cbTon.isChecked(), cbVibration.isChecked(), cbLed.isChecked(), false);
            dbDataSource.close();
            // Notifcation neu zeigen
            if (SharedPref.getCombineReminders(this))
            {
                // When reminders are combined, the shared summary notification is refreshed
                // instead of posting this reminder on its own.
                new Sammelbenachrichtigung(this).update(this, true);
            }
            else if (erinnerung.sollGezeigtWerden())
            {
                // Otherwise the reminder is posted only when sollGezeigtWerden allows it.
                erinnerung.zeige(getApplicationContext(), false);
            }
            // neuen Alarm setzen
            erinnerung.alarmSetzen(this);
            // The screen closes only after the database write, the notification and the alarm are
            // done.
            finish();
        }
        else if(v == cbErinnern)
        {
            if(cbErinnern.isChecked())
            {
                // Sound, vibration and, if enabled, LED become visible and ticked before the
                // picker opens. If the picker is cancelled, onActivityResult hides and unticks
                // them again.
                erinnerungszeitpunktEinblenden();
                // ErinnerungszeitpunktActivity starten
                Intent intent = new Intent(this, ErinnerungszeitpunktActivity.class);
                // This request code is the only one handled in onActivityResult, so both launch sites
                // must use it.
                startActivityForResult(intent, ErinnerungszeitpunktActivity.REQUEST_CODE_ERINNERUNGSZEITPUNKT_ACTIVITY);
            }
            else
            {
                // Unticking drops the time and, through erinnerungszeitpunktAusblenden, unticks
                // the options, so a save then stores no alarm.
                erinnerungszeitpunkt = null;
                erinnerungszeitpunktAusblenden();
            }
        }
        else if(v == btnErinnerungszeitpunktAendern)
        {
            // ErinnerungszeitpunktActivity starten
            Intent intent = new Intent(this, ErinnerungszeitpunktActivity.class);
            // onActivityResult handles a cancel from this launch the same way as from the
            // checkbox. Cancelling here therefore also clears the existing time and unticks
            // cbErinnern.
            startActivityForResult(intent, ErinnerungszeitpunktActivity.REQUEST_CODE_ERINNERUNGSZEITPUNKT_ACTIVITY);
        }
        else if(v == imgBtnNotificationIcon)
        {
            Dialog.showChooseNotificationIconDialog(this, new Dialog.CallbackIcon()
            {
                @Override
                public void iconChanged(String newIconName)
                {
                    updateNotificationIcon(newIconName);
                }
            });
        }
        else if(v == imgBtnNotificationColor)
        {
            // Choosing a colour is offered only from Lollipop (API 21) on; older versions get a
            // message dialog and the colour stays unchanged.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                Dialog.showChooseNotificationColorDialog(this, new Dialog.CallbackColor()
                {
                    @Override
                    public void colorChanged(int newNotificationColor)
                    {
                        updateNotificationColor(newNotificationColor);
                    }
                });
            }
            else
            {
                Dialog.showMessageDialog(this, "", getString(R.string
                        .snackbarFunktionNichtVerfügbar), getString(R.string.ok));
            }
        }
    }


    // This method is called when the ErinnerungszeitpunktActivity finishes
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results with other request codes are ignored.
        if(requestCode == ErinnerungszeitpunktActivity.REQUEST_CODE_ERINNERUNGSZEITPUNKT_ACTIVITY)
        {
            if(resultCode == RESULT_OK)
            {
                Bundle bundle = data.getExtras();
                if(bundle != null)
                {
                    // create new Erinnerungszeitpunkt from the returned values
                    erinnerungszeitpunkt = new Erinnerungszeitpunkt(bundle
                            .getLong(ErinnerungszeitpunktActivity.EXTRA_ALARM_ZEIT),
                            bundle.getBoolean(ErinnerungszeitpunktActivity.EXTRA_REPEAT_ALARM),
                            bundle.getInt(ErinnerungszeitpunktActivity.EXTRA_WIEDERHOLUNGSINTERVALL_WERT),
                            bundle.getInt(ErinnerungszeitpunktActivity.EXTRA_WIEDERHOLUNGSINTERVALL_ZEITRAUM),
                            0L, 0L, bundle.getBoolean(ErinnerungszeitpunktActivity.EXTRA_ERST_AM_ET_ANZEIGEN),
                            false);
                    // Only the info text and the change button are shown here; the option
                    // checkboxes keep the state erinnerungszeitpunktEinblenden gave them.
                    tvErinnerungszeitpunktInfo.setText(CalendarFeatures.getErinnerungszeitpunktInfoString(this, erinnerungszeitpunkt));
                    tvErinnerungszeitpunktInfo.setVisibility(View.VISIBLE);
                    btnErinnerungszeitpunktAendern.setVisibility(View.VISIBLE);
                }
                else
                {
                    // OK result without data: treat like a cancel
                    erinnerungszeitpunkt = null;
                    cbErinnern.setChecked(false);
                    erinnerungszeitpunktAusblenden();
                }
            }
            // On cancel: Checkbox is deactivated and Erinnerungszeitpunkt set to null
            if(resultCode == RESULT_CANCELED)
            {
                erinnerungszeitpunkt = null;
                cbErinnern.setChecked(false);
                erinnerungszeitpunktAusblenden();
            }
        }
    }

    /**
     * Shows the settings for the Erinnerungszeitpunkt and enables them
     */
    private void erinnerungszeitpunktEinblenden()
    {
        // Ticks sound and vibration, overwriting earlier choices. LED is shown and ticked only
        // while the LED feature is enabled, so with it off the LED box stays as it was.
        tvErinnernDurch.setVisibility(View.VISIBLE);
        cbTon.setVisibility(View.VISIBLE);
        cbVibration.setVisibility(View.VISIBLE);
        cbTon.setChecked(true);
        cbVibration.setChecked(true);
        if(SharedPref.getEnableLedFeature(this))
        {
            cbLed.setVisibility(View.VISIBLE);
            cbLed.setChecked(true);
        }
    }

    /**
     * Hides the Erinnerungszeitpunkt infos and the settings for the set ErinnerungsPunkt
     */
    private void erinnerungszeitpunktAusblenden()
    {
        // Hides the alarm views and unticks all three options, so a save without a time stores
        // sound, vibration and LED as off.
        tvErinnerungszeitpunktInfo.setVisibility(View.GONE);
        btnErinnerungszeitpunktAendern.setVisibility(View.GONE);
        tvErinnernDurch.setVisibility(View.GONE);
        cbTon.setVisibility(View.GONE);
        cbVibration.setVisibility(View.GONE);
        cbLed.setVisibility(View.GONE);
        cbTon.setChecked(false);
        cbVibration.setChecked(false);
        cbLed.setChecked(false);
    }

    /**
     * Stores the drawable name used on save and resolves it in this package with getIdentifier,
     * which returns 0 when no drawable has that name.
     */
    public void updateNotificationIcon(String icon)
    {
        notificationIcon = icon;
        imgBtnNotificationIcon.setImageResource(getResources().getIdentifier
                (notificationIcon, "drawable", "de.pelrelor.notificationbarreminder"));
    }

    /**
     * Stores the colour used on save and shows it by multiplying it into the button's background.
     */
    public void updateNotificationColor(int color)
    {
        notificationColor = color;
        imgBtnNotificationColor.getBackground().setColorFilter(notificationColor, PorterDuff.Mode.MULTIPLY);
    }
}
