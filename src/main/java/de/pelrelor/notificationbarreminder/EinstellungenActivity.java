package de.pelrelor.notificationbarreminder;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Settings screen from Honeycomb on: shows EinstellungenFragment below the app's toolbar.
 */
public class EinstellungenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (SharedPref.getDarkTheme(this)) setTheme(R.style.AppThemeDark);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_einstellungen);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Only on the first start; after a recreation the fragment manager restores it.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.einstellungen_container, new EinstellungenFragment())
                    .commit();
        }
    }
}
