/*
 * Lists the removed reminders that are still stored in the database. Each onResume reloads them on
 * a background thread and posts the result to the adapter on the UI thread. A click on an entry
 * opens BearbeitenActivity for that reminder's id, and the delete button removes the row from the
 * database and then from the adapter. erinnerungHinzufuegen adds one reminder straight to the
 * adapter, so it only works once onCreateView has created the adapter.
 */
package de.pelrelor.notificationbarreminder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Dieses Fragment soll alle gelöschten Erinnerungen anzeigen, die sich noch in der Datenbank befinden.
 */

public class GeloeschteErinnerungenFragment extends Fragment {

    private RecyclerView recyclerView;
    private RecyclerViewAdapterGeloeschteErinnerungen adapter;

    private final String LOG_TAG = GeloeschteErinnerungenFragment.class.getSimpleName();

    public GeloeschteErinnerungenFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept across a rotation, so a reload that MainActivity asks for reaches the shown list.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentGeloeschteErinnerungen = inflater.inflate(R.layout.fragment_geloeschte_erinnerungen, container, false);

        // Referenz auf das Recyclerview holen und initialisieren
        recyclerView = fragmentGeloeschteErinnerungen.findViewById(R.id.recyclerview_geloeschteErinnerungen);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        // The adapter starts with an empty list, and the rows arrive from the load started in
        // onResume.
        adapter = new RecyclerViewAdapterGeloeschteErinnerungen(getActivity().getApplicationContext(), new ArrayList<Erinnerung>());
        adapter.setOnItemClickListener(recyclerviewClickListener);
        recyclerView.setAdapter(adapter);

        return fragmentGeloeschteErinnerungen;
    }

    @Override
    public void onResume() {
        super.onResume();
        geloeschteErinnerungenAnzeigen();
    }

    /**
     * Fügt eine gelöschte Erinnerung der Liste dieses Fragments hinzu.
     */
    public void erinnerungHinzufuegen(Erinnerung erinnerung) {
        // adapter is set only in onCreateView, so this must not be called before the view exists.
        adapter.add(erinnerung);
    }

    private void geloeschteErinnerungenAnzeigen() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The fragment can be detached before this thread runs; then nothing is loaded.
                final Activity activity = getActivity();
                if (activity == null) return;
                final DbDataSource dbDataSource = new DbDataSource(activity.getApplicationContext());

                // The source is opened for this one query and closed before the UI is touched, so
                // no connection stays open while the list is shown.
                dbDataSource.open();
                final List<Erinnerung> erinnerungsListe =  dbDataSource.getEntfernteErinnerungen(activity.getApplicationContext());
                dbDataSource.close();

                // Checked again after the query, since the fragment can be detached while it runs;
                // the activity captured before the query is still used to reach the UI thread.
                if (getActivity() != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter's list and its redraw are changed only on the UI thread,
                            // which RecyclerView requires.
                            adapter.setErinnerungsListe(erinnerungsListe);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }).start();
    }

    private RecyclerViewAdapterGeloeschteErinnerungen.MyClickListener recyclerviewClickListener = new RecyclerViewAdapterGeloeschteErinnerungen.MyClickListener() {
        @Override
        public void onItemClick(int position, View v) {
                Intent bearbeiten = new Intent(getActivity().getApplicationContext(), BearbeitenActivity.class);
                // The clicked position is mapped to the reminder's database id, which
                // BearbeitenActivity receives under EXTRA_ID.
                bearbeiten.putExtra(BearbeitenActivity.EXTRA_ID, adapter.getErinnerung(position).getId());
                startActivity(bearbeiten);
        }

        @Override
        public void onDeleteButtonClick(int position, View v) {
            // Deletion runs synchronously on the UI thread: the row is removed from the database
            // first, then the item at the same position is dropped from the adapter.
            DbDataSource dbDataSource = new DbDataSource(getActivity().getApplicationContext());
            dbDataSource.open();
            dbDataSource.deleteReminder(adapter.getErinnerung(position).getId());
            dbDataSource.close();
            adapter.remove(position);
        }
    };
}
