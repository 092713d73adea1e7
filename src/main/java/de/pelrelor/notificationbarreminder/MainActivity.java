/*
 * Runs the main screen: a ViewPager with two tabs, current reminders at position 0 and removed
 * reminders at position 1, each backed by a fragment. The two floating buttons swap with the
 * selected tab, one adding a reminder, the other asking to delete all removed ones. On start it
 * may show a new-version dialog, then either lets Update do its work or sends ActionService an
 * ACTION_ON_BOOT intent itself. The public bulk methods do database work on a background thread
 * behind a progress dialog, then refresh the fragments by calling their onResume on the UI thread.
 * eventInterface hands reminders from the current-reminders fragment straight to the
 * removed-reminders fragment.
 */
package de.pelrelor.notificationbarreminder;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.util.List;

public class MainActivity extends AppCompatActivity  implements ViewPager.OnPageChangeListener{

    private static final  String LOG_TAG = MainActivity.class.getSimpleName();

    private FloatingActionButton fabAdd;
    private FloatingActionButton fabDelete;

    /**
     * Last position reported by onPageSelected, or the start position set by prepareViewPager.
     */
    private int aktuelleTabPosition;
    /**
     * These indices must match the order in which prepareViewPager adds the fragments to the
     * adapter.
     */
    private final int POSITION_FRAGMENT_AKTUELLE_ERINNERUNGEN = 0;
    private final int POSITION_FRAGMENT_GELOESCHTE_ERINNERUNGEN = 1;

    private AktuelleErinnerungenFragment aktuelleErinnerungenFragment;
    private GeloeschteErinnerungenFragment geloeschteErinnerungenFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(SharedPref.getDarkTheme(this)) this.setTheme(R.style.AppThemeDark);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);



        // Fresh instances are the fallback for a first start, when the fragment manager holds no
        // fragments yet.
        aktuelleErinnerungenFragment = new AktuelleErinnerungenFragment();
        geloeschteErinnerungenFragment = new GeloeschteErinnerungenFragment();
        // After a rotation the fragment manager brings back the tabs' fragments and the view pager
        // shows those, so they are the ones kept here.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AktuelleErinnerungenFragment) aktuelleErinnerungenFragment = (AktuelleErinnerungenFragment) fragment;
            if (fragment instanceof GeloeschteErinnerungenFragment) geloeschteErinnerungenFragment = (GeloeschteErinnerungenFragment) fragment;
        }
        // Called after the loop so the interface reaches the instance the pager actually shows,
        // whether restored or new.
        aktuelleErinnerungenFragment.setEventInterface(eventInterface);

        ViewPager viewPager = findViewById(R.id.viewpager);
        // Must run after the fragment fields are settled, since the adapter is filled from them.
        prepareViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);

        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);

        fabAdd = findViewById(R.id.fab_add);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), HinzufuegenActivity.class));
            }
        });

        fabDelete = findViewById(R.id.fab_delte);
        fabDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog.showReallyDeleteRemovedRemindersDialog(MainActivity.this);
            }
        });


        // The comparison has to run before the stored version is updated below; swapping the two
        // calls would keep the dialog from ever showing.
        if (SharedPref.getLastRecordedAppVersion(this) < SharedPref.NEWEST_APP_VERSION) Dialog.showNewVersionDialog(this);
        // aktuelle App-Version speichern
        SharedPref.updateLastRecordedAppVersion(this);

        // falls notwendig die App updaten
        if(!Update.updateAppIfNecessaryFromMainActivity(this)){
            // falls keine updates durchgeführt wurden
            Log.d(LOG_TAG, "OnBoot selbst aufgerufen");

            Intent onBoot = new Intent(this, ActionService.class);
            onBoot.setAction(ActionService.ACTION_ON_BOOT);
            startService(onBoot);
        }

        AppRaterManager.showRateMessageIfNecessary(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu, this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean return_value = true;
        int id = item.getItemId();

        // Each action has an icon id and a menu-entry id, and both are handled the same.
        if(id == R.id.action_einstellungenIcon || id == R.id.action_einstellungenEintrag) {
            //noinspection deprecation
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Intent openSettings = new Intent(this, EinstellungenActivity.class);
                startActivity(openSettings);
            }
            else {
                Intent openSettings = new Intent(this, LowerEinstellungenActivity.class);
                startActivity(openSettings);
            }
        }
        else if(id == R.id.action_alleErinnerungenEntfernenIcon || id == R.id.action_alleErinnerungenEntfernenEintrag) {
            Dialog.showReallyDeleteCurrentRemindersDialog(this);
        }
        else if(id == R.id.action_bewertenEintrag){
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=de.pelrelor.notificationbarreminder");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);

        }
        else if(id == R.id.action_spendenEintrag){
            Intent spenden = new Intent(this, DonateActivity.class);
            startActivity(spenden);
        }
        else {
            // noinspection SimplifiableIfStatement
            return_value = super.onOptionsItemSelected(item);
        }
        return return_value;
    }

    private void prepareViewPager(ViewPager viewPager) {
        // The two addFragment calls fix the tab order, so position 0 is the current list and 1 the
        // removed list, matching the two constants.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(aktuelleErinnerungenFragment, getString(R.string.aktuell));
        adapter.addFragment(geloeschteErinnerungenFragment, getString(R.string.entfernt));
        viewPager.setAdapter(adapter);
        // false skips the scroll animation; the field is set here directly instead of waiting for
        // onPageSelected.
        viewPager.setCurrentItem(POSITION_FRAGMENT_AKTUELLE_ERINNERUNGEN, false);
        aktuelleTabPosition = POSITION_FRAGMENT_AKTUELLE_ERINNERUNGEN;
    }

    @Override
    public void onPageSelected(int position) {
        // Positions other than 0 and 1 leave both buttons as they are.
        aktuelleTabPosition = position;
        if(aktuelleTabPosition == POSITION_FRAGMENT_AKTUELLE_ERINNERUNGEN){
            fabDelete.hide();
            fabAdd.show();
        }
        else if(aktuelleTabPosition == POSITION_FRAGMENT_GELOESCHTE_ERINNERUNGEN){
            fabAdd.hide();
            fabDelete.show();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void alleAktuellenErinnerungenEntfernen(){
        // ALLE erledigt setzen
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.bitteWarten));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker uses the application context throughout, since it may still run after
                // this activity is gone, for example after a rotation.
                DbDataSource db = new DbDataSource(getApplicationContext());
                db.open();
                List<Erinnerung> alleAktuellenErinnerungen = db.getAktuelleErinnerungen(getApplicationContext());
                // An empty list skips the loop, yet the dialog is closed, the lists are refreshed
                // and the toast still appears.
                for(int i = 0; i < alleAktuellenErinnerungen.size(); i++){
                    Erinnerung erinnerung = alleAktuellenErinnerungen.get(i);
                    erinnerung.erledigt(getApplicationContext());
                    // Every field is passed back from the object as it stands after erledigt, with
                    // the last argument fixed to true.
                    db.updateReminder(
                            getApplicationContext(),
                            erinnerung.getId(),
                            erinnerung.getTitel(),
                            erinnerung.getText(),
                            erinnerung.getNotificationIcon(),
                            erinnerung.getNotificationColor(),
                            erinnerung.getErinnern(),
                            erinnerung.getErinnerungszeitpunkt(),
                            erinnerung.getUseTon(),
                            erinnerung.getUseVibration(),
                            erinnerung.getUseLed(),
                            true
                    );
                }
                db.close();
                // The combined notification is cleared only while the combine setting is on.
                if(SharedPref.getCombineReminders(getApplicationContext())){
                    Sammelbenachrichtigung sammelbenachrichtigung = new Sammelbenachrichtigung(getApplicationContext());
                    sammelbenachrichtigung.loescheBenachrichtigung();
                }

                // The fragment refresh and the toast must run on the UI thread, so they are posted
                // back from the worker.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fragments reload their lists through a direct onResume call. After a
                        // rotation the dialog went with this screen and can't be dismissed.
                        if (!getSupportFragmentManager().isDestroyed()) progressDialog.dismiss();
                        // Both lists are refreshed because the reminders leave one tab and show up
                        // in the other.
                        resumeFragments();
                        Toast.makeText(getApplicationContext(), getString(R.string.erfolgreichGeloescht), Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
        thread.start();
    }

    /**
     * Deletes every removed reminder one at a time by its id, on a worker thread behind a progress
     * dialog; an empty list deletes nothing but still ends with the toast.
     */
    public void alleEntferntenErinnerungenLoeschen(){
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.bitteWarten));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DbDataSource db = new DbDataSource(getApplicationContext());
                db.open();


                List<Erinnerung> alleEntferntenErinnerungen = db.getEntfernteErinnerungen(getApplicationContext());
                for(int i = 0; i < alleEntferntenErinnerungen.size(); i++){
                    db.deleteReminder(alleEntferntenErinnerungen.get(i).getId());
                }

                db.close();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Same guard as in alleAktuellenErinnerungenEntfernen; only the
                        // removed-reminders tab is refreshed, since the current list is untouched.
                        if (!getSupportFragmentManager().isDestroyed()) progressDialog.dismiss();
                        geloeschteErinnerungenFragment.onResume();
                        Toast.makeText(getApplicationContext(), getString(R.string.erfolgreichGeloescht), Toast.LENGTH_LONG).show();
                    }
                });

            }
        });
        thread.start();
    }

    /**
     * Calls onResume directly instead of through the lifecycle, so it depends on the fragments
     * reloading their lists there.
     */
    public void resumeFragments(){
        aktuelleErinnerungenFragment.onResume();
        geloeschteErinnerungenFragment.onResume();
    }

    /**
     * Created during construction, before onCreate passes it on; it reads
     * geloeschteErinnerungenFragment at call time, so it reaches whichever instance the field
     * holds then.
     */
    private FragmentCommunication.EventInterface eventInterface = new FragmentCommunication.EventInterface() {
        @Override
        public void addToRemovedReminders(Erinnerung erinnerung) {
            geloeschteErinnerungenFragment.erinnerungHinzufuegen(erinnerung);
        }
    };
}
