/*
 * Creates a new reminder from a title, a text, a notification icon and color, and an optional
 * reminder time with sound, vibration and LED options. Checking cbErinnern shows the alert options
 * and starts ErinnerungszeitpunktActivity. onActivityResult turns its extras into
 * erinnerungszeitpunkt, or unchecks the box and hides the options again when nothing usable came
 * back. The floating button saves everything through DbDataSource, posts the notification alone or
 * through the combined notification depending on a preference, sets the alarm and finishes.
 * erinnerungszeitpunkt is the state shared by these steps and survives a rotation through the
 * saved instance state.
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * In dieser Activity können neue Erinnerungen hinzugefügt werden.
 * Der Zeitpunkt der Erinnerung ist optional. Ist er aktiviert, kann zwischen Ton, Vibration
 * und LED gewählt werden.
 */

public class HinzufuegenActivity extends AppCompatActivity implements View.OnClickListener {


    private EditText etTitel;
    private EditText etText;
    private CheckBox cbErinnern;
    private CheckBox cbTon;
    private CheckBox cbVibration;
    private CheckBox cbLed;
    private TextView tvErinnernDurch;
    private FloatingActionButton fabAdd;

    // Hier wird die Uhrzeit der Erinnerung gespeichert.
    private Erinnerungszeitpunkt erinnerungszeitpunkt;

    private ImageButton imgBtnNotificationIcon;
    private ImageButton imgBtnNotificationColor;

    /**
     * Drawable resource name of the chosen icon. It starts as the default from SharedPref, is
     * replaced by the icon dialog, and is then passed to the saved reminder.
     */
    private String notificationIcon;
    /**
     * Color value for the notification, set like notificationIcon from the SharedPref default or
     * from the color dialog.
     */
    private int notificationColor;

    private final String LOG_TAG = HinzufuegenActivity.class.getSimpleName();
    /**
     * Bundle key under which erinnerungszeitpunkt is stored as a Serializable across a rotation.
     */
    private static final String STATE_ERINNERUNGSZEITPUNKT = "STATE_ERINNERUNGSZEITPUNKT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read once: the theme must be set before super.onCreate and setContentView inflate the
        // views, and the same value later picks the card background.
        boolean darkTheme = SharedPref.getDarkTheme(this);

        if (darkTheme) {
            setTheme(R.style.AppThemeDark);
        }

        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hinzufuegen);
		Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // null means "no reminder time". It only becomes non-null when
        // ErinnerungszeitpunktActivity returns RESULT_OK with extras, or after a rotation that
        // brings back the time chosen before.
        erinnerungszeitpunkt = null;
        if (savedInstanceState != null) {
            erinnerungszeitpunkt = (Erinnerungszeitpunkt) savedInstanceState.getSerializable(STATE_ERINNERUNGSZEITPUNKT);
        }

        if (darkTheme) {
            CardView cardView = findViewById(R.id.cardview_erinnerungHinzufuegen);
            cardView.setCardBackgroundColor(ContextCompat.getColor(this, R.color.dark_theme_colorBackground));
        }

        // Referenzen initialisieren
        etTitel = findViewById(R.id.edittext_titel);
        etText = findViewById(R.id.edittext_text);
        cbErinnern = findViewById(R.id.checkbox_erinnerungszeitpunktAktivieren);
        cbTon = findViewById(R.id.checkbox_ton);
        cbVibration = findViewById(R.id.checkbox_vibration);
        cbLed = findViewById(R.id.checkbox_led);
        tvErinnernDurch = findViewById(R.id.textview_erinnernDurch);
        fabAdd = findViewById(R.id.fab_save);
        imgBtnNotificationIcon = findViewById(R.id.imagebutton_notification_icon);
        // The icon button's background is tinted with the accent color; the color button's
        // background is tinted later by updateNotificationColor.
        imgBtnNotificationIcon.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        imgBtnNotificationColor = findViewById(R.id.imagebutton_notification_colour);

        // Diese CheckBoxen sollen erst später sichtbar werden, wenn der Erinnerungszeitpunkt
        // aktiviert wurde.
        cbTon.setVisibility(View.GONE);
        cbVibration.setVisibility(View.GONE);
        cbLed.setVisibility(View.GONE);

        // Diese TextView soll erst später sichtbar werden, wenn der Erinnerungszeitpunkt
        // aktiviert wurde.
        tvErinnernDurch.setVisibility(View.GONE);
        // Runs only after a rotation with a time already chosen. The alert options become visible
        // again, and Ton, Vibration and, if enabled, LED are checked anew.
        if (erinnerungszeitpunkt != null) {
            erinnerungszeitpunktEinblenden();
        }

        // Each update stores the value in its field and redraws its button, so a reminder saved
        // without using the dialogs gets the default icon and color.
        updateNotificationIcon(SharedPref.getDefaultNotificationIcon(this));
        updateNotificationColor(SharedPref.getDefaultNotificationColor(this));

        // OnClickListener setzen
        cbErinnern.setOnClickListener(this);
        fabAdd.setOnClickListener(this);
        imgBtnNotificationIcon.setOnClickListener(this);
        imgBtnNotificationColor.setOnClickListener(this);
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_ERINNERUNGSZEITPUNKT, erinnerungszeitpunkt);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_hinzufuegen, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_infoIcon) {
			Dialog.showInfoMoreFeaturesDialog(this);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

    @Override
	public void onClick(View v) {

        // Wenn der FloatingActionButton gedrückt wurde.
        if (v == fabAdd) {
            DbDataSource dbDataSource = new DbDataSource(getApplicationContext());
            dbDataSource.open();
            Erinnerung neueErinnerung = dbDataSource.createAndSaveReminder(getApplicationContext(), etTitel.getText().toString(), etText.getText().toString(),
                    notificationIcon, notificationColor, cbErinnern.isChecked(), erinnerungszeitpunkt, cbTon.isChecked(),
                    cbVibration.isChecked(), cbLed.isChecked(), false);
            dbDataSource.close();

            // A notification is posted only if the saved reminder's sollGezeigtWerden returns
            // true. With the combine preference on, the combined notification is updated instead
            // of posting one for this reminder.
            if (neueErinnerung.sollGezeigtWerden()) {
                if (!SharedPref.getCombineReminders(HinzufuegenActivity.this)) {
                    neueErinnerung.zeige(getApplicationContext(), false);
                } else {
                    Sammelbenachrichtigung sb = new Sammelbenachrichtigung(this);
                    sb.update(this, true);
                }
            }

            // alarmSetzen is called whether or not a notification was posted, before the activity
            // closes.
            neueErinnerung.alarmSetzen(this);
            finish();
        }

        else if (v == cbErinnern) {
            // Dieser CheckBox legt fest, ob die erstellte Erinnerung benachrichtigen soll.
            if (cbErinnern.isChecked()) {
                // Einstellungen zum Alarm anzeigen
                erinnerungszeitpunktEinblenden();

                // Einstellungen für den genauen Erinnerungszeitpunkt in einem neuen Activity anzeigen
                Intent advancedOptionsIntent = new Intent(this, ErinnerungszeitpunktActivity.class);
                // The alert options are already visible at this point; if the time screen is
                // cancelled, onActivityResult hides them and unchecks this box again.
                startActivityForResult(advancedOptionsIntent, ErinnerungszeitpunktActivity.REQUEST_CODE_ERINNERUNGSZEITPUNKT_ACTIVITY);

            }

            // Wenn der CheckBox deaktiviert wird
            else {
                // Einstellungen zum Alarm ausblenden
                erinnerungszeitpunkt = null;
                // erinnerungszeitpunkt was just set to null, so a later save passes null for the
                // time, matching the unchecked box. Hiding also unchecks the three alert boxes.
                erinnerungszeitpunktAusblenden();
            }
        }

        else if (v == imgBtnNotificationIcon) {
            // The callback writes the chosen name through updateNotificationIcon, so the field and
            // the button stay in step.
            Dialog.showChooseNotificationIconDialog(this, new Dialog.CallbackIcon() {
                @Override
                public void iconChanged(String newIconName) {
                    updateNotificationIcon(newIconName);
                }
            });
        }

        else if (v == imgBtnNotificationColor) {
            // The color chooser is offered only from API 21 on; older versions get a message
            // instead and keep the default color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Dialog.showChooseNotificationColorDialog(this, new Dialog.CallbackColor() {
                    @Override
                    public void colorChanged(int newNotificationColor) {
                        updateNotificationColor(newNotificationColor);
                    }
                });
            } else {
                Dialog.showMessageDialog(this, "", getString(R.string.snackbarFunktionNichtVerfügbar), getString(R.string.ok));
            }
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Wenn der Activity-Request von der ErinnerungszeitpunktActivity kam
		if (requestCode == ErinnerungszeitpunktActivity.REQUEST_CODE_ERINNERUNGSZEITPUNKT_ACTIVITY) {

			if (resultCode == RESULT_OK) {
				Bundle bundledData = data.getExtras();

				if (bundledData != null) {
					// When the repeat box was unchecked, the two interval extras are absent, and
					// Bundle.getInt then yields 0 for both.
					erinnerungszeitpunkt = new Erinnerungszeitpunkt(bundledData.getLong(ErinnerungszeitpunktActivity.EXTRA_ALARM_ZEIT),
							bundledData.getBoolean(ErinnerungszeitpunktActivity.EXTRA_REPEAT_ALARM),
							bundledData.getInt(ErinnerungszeitpunktActivity.EXTRA_WIEDERHOLUNGSINTERVALL_WERT),
							bundledData.getInt(ErinnerungszeitpunktActivity.EXTRA_WIEDERHOLUNGSINTERVALL_ZEITRAUM),
							0L, 0L, bundledData.getBoolean(ErinnerungszeitpunktActivity.EXTRA_ERST_AM_ET_ANZEIGEN),
							false);
                    Log.d(LOG_TAG, erinnerungszeitpunkt.getLogString());

				} else {
					// A RESULT_OK without extras is handled like a cancel, so the box is not left
					// checked without a time.
					cbErinnern.setChecked(false);
					erinnerungszeitpunktAusblenden();
				}
			}

			// The time screen's cancel button sends RESULT_CANCELED, and so does leaving it with
			// the back key.
			if(resultCode == RESULT_CANCELED) {
				cbErinnern.setChecked(false);
				erinnerungszeitpunktAusblenden();
			}
		}
	}

    /**
     * Einstellungen zum Alarm anzeigen
     */
    private void erinnerungszeitpunktEinblenden() {
        tvErinnernDurch.setVisibility(View.VISIBLE);
        cbTon.setVisibility(View.VISIBLE);
        cbVibration.setVisibility(View.VISIBLE);
        cbTon.setChecked(true);
        cbVibration.setChecked(true);

        // The LED box is shown and checked only when the LED feature is enabled in the
        // preferences; otherwise it stays hidden and keeps its state.
        if (SharedPref.getEnableLedFeature(this)) {
            cbLed.setVisibility(View.VISIBLE);
            cbLed.setChecked(true);
        }
    }

    /**
     * Einstellungen zum Alarm ausblenden
     */
    private void erinnerungszeitpunktAusblenden() {
        // Besides hiding the alert options, all three boxes are unchecked, so a reminder saved
        // after this carries no sound, vibration or LED.
        tvErinnernDurch.setVisibility(View.GONE);
        cbTon.setVisibility(View.GONE);
        cbVibration.setVisibility(View.GONE);
        cbLed.setVisibility(View.GONE);
        cbTon.setChecked(false);
        cbVibration.setChecked(false);
        cbLed.setChecked(false);
    }


    /**
     * Momentanes Icon verändern.
     * @param icon Name des Icons, welches angezeigt werden soll.
     */
    public void updateNotificationIcon(String icon) {
        notificationIcon = icon;
        // The name is resolved to a drawable id in the app package at run time, so it must match
        // an existing drawable's file name.
        imgBtnNotificationIcon.setImageResource(getResources().getIdentifier(notificationIcon, "drawable", "de.pelrelor.notificationbarreminder"));
    }

    /**
     * Momentane Farbe verändern
     * @param color Farbwert der Notification.
     */
    public void updateNotificationColor(int color) {
        notificationColor = color;
        // MULTIPLY tints the button's background with the chosen color as a preview.
        imgBtnNotificationColor.getBackground().setColorFilter(notificationColor, PorterDuff.Mode.MULTIPLY);
    }
}
