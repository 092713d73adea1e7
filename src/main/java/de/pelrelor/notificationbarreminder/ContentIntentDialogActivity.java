/*
 * Small dialog-styled screen opened with a reminder id. It offers two actions: open
 * BearbeitenActivity for that reminder, or send ACTION_REMINDER_DONE with the id to ActionService.
 * When the checkbox is ticked, each button first stores its own value through
 * SharedPref.setContentIntentValue. Either way the dialog closes after starting the next
 * component.
 */
package de.pelrelor.notificationbarreminder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

public class ContentIntentDialogActivity extends AppCompatActivity {

    public static final String EXTRA_ID = "EXTRA_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(SharedPref.getDarkTheme(this)) setTheme(R.style.AppThemeDialogDark);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_content_intent_dialog);

        Bundle b = getIntent().getExtras();
        // id set to bundle by calling application
        final int id = b.getInt(EXTRA_ID);

        final CheckBox cbImmerDieseAktion = findViewById(R.id.checkbox_immerDieseAktion);

        Button btnBearbeiten = findViewById(R.id.button_bearbeiten);
        btnBearbeiten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(cbImmerDieseAktion.isChecked()) SharedPref.setContentIntentValue(getApplicationContext(), "2");
                Intent intent = new Intent(getApplicationContext(), BearbeitenActivity.class);
                // The id is passed on under the edit screen's own key, which it needs to load the
                // reminder.
                intent.putExtra(BearbeitenActivity.EXTRA_ID, id);
                startActivity(intent);
                finish();
            }
        });

        Button btnErledigt = findViewById(R.id.button_erledigt);
        btnErledigt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(cbImmerDieseAktion.isChecked()) SharedPref.setContentIntentValue(getApplicationContext(), "3");
                // Marking the reminder done goes to a service, so no screen follows this dialog.
                Intent intent = new Intent(getApplicationContext(), ActionService.class);
                intent.setAction(ActionService.ACTION_REMINDER_DONE);
                intent.putExtra(ActionService.EXTRA_ID, id);
                startService(intent);
                finish();
            }
        });
    }
}
