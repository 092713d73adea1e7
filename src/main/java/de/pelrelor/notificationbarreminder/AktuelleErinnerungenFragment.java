/*
 * Shows the current reminders in a RecyclerView. The adapter starts empty in onCreateView and is
 * refilled on every onResume: the list is read from DbDataSource on a worker thread and handed to
 * the adapter on the UI thread. A tap on a row opens BearbeitenActivity with that reminder's id.
 * The delete button marks the reminder done in the database, drops the row, reports the reminder
 * through eventInterface and, in combined mode, refreshes the combined notification.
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

public class AktuelleErinnerungenFragment extends Fragment {
    /**
     * A new adapter is made each time the view is created; aktuelleErinnerungenAnzeigen swaps its
     * list.
     */
    private RecyclerViewAdapterAktuelleErinnerungen adapter;

    private RecyclerView recyclerView;

    /**
     * Set by the host through setEventInterface. onDeleteButtonClick calls it with no null check,
     * so it must be set before any delete click.
     */
    private FragmentCommunication.EventInterface eventInterface;

    public AktuelleErinnerungenFragment() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept across a rotation, so a reload that MainActivity asks for reaches the shown list.
        setRetainInstance(true);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_aktuelle_erinnerungen, container, false);

        recyclerView = fragment.findViewById(R.id.recyclerview_aktuelleErinnerungen);
        // Tells the RecyclerView that its own size does not change with the adapter's contents.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        // Starts with an empty list; the rows arrive from the load started in onResume.
        adapter = new RecyclerViewAdapterAktuelleErinnerungen(getActivity().getApplicationContext(), new ArrayList<Erinnerung>());
        adapter.setOnItemClickListener(recyclerviewClickListener);
        recyclerView.setAdapter(adapter);

        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        aktuelleErinnerungenAnzeigen(); // erinnerungen erst hier erhalten, um neu hinzugefügte gleich bei zurückkehren zur activity sichtbar zu machen
    }

    public void setEventInterface(FragmentCommunication.EventInterface eventInterface) {
        this.eventInterface = eventInterface;
    }

    /**
     * lade die anzeigende liste neu
     */
    private void aktuelleErinnerungenAnzeigen() {
        // The database read runs on a new thread so the UI thread is not blocked.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The fragment can be detached before this thread runs; then nothing is loaded.
                final Activity activity = getActivity();
                if (activity == null) return;
                // erinnerungen holen
                DbDataSource dbDataSource = new DbDataSource(activity.getApplicationContext());
                dbDataSource.open();
                final List<Erinnerung> erinnerungsListe =  dbDataSource.getAktuelleErinnerungen(activity.getApplicationContext());
                dbDataSource.close();

                // Checked again because the fragment can detach while the load runs; the post
                // itself uses the activity captured above.
                if (getActivity() != null) {
                    // anzeigen
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The whole list is replaced, so every row is redrawn, not just the
                            // changed ones.
                            adapter.setErinnerungsListe(erinnerungsListe);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Created together with the fragment and attached to each new adapter in onCreateView.
     */
    private RecyclerViewAdapterAktuelleErinnerungen.MyClickListener recyclerviewClickListener = new RecyclerViewAdapterAktuelleErinnerungen.MyClickListener() {
        @Override
        public void onItemClick(int position, View v) {
            // in die ansicht bearbeiten wechseln
            Intent bearbeiten = new Intent(getActivity().getApplicationContext(), BearbeitenActivity.class);
            // The position indexes the adapter's current list; the id goes under EXTRA_ID, the
            // same key ActionService.erinnerungBearbeiten uses.
            bearbeiten.putExtra(ActionService.EXTRA_ID, adapter.getErinnerung(position).getId());
            startActivity(bearbeiten);
        }

        @Override
        public void onDeleteButtonClick(int position, View v) {
            // die gewünschte Erinnerung als erledigt markieren
            DbDataSource dbDataSource = new DbDataSource(getActivity().getApplicationContext());

            // Fetched before adapter.remove, because after the removal this position points at the
            // next row.
            Erinnerung erinnerung = adapter.getErinnerung(position);
            erinnerung.erledigt(getActivity().getApplicationContext());

            dbDataSource.open();
            // Same write as ActionService.erinnerungErledigt: every field is written back, with
            // true as the last argument.
            dbDataSource.updateReminder(getActivity().getApplicationContext(), erinnerung.getId(), erinnerung.getTitel(),
                    erinnerung.getText(), erinnerung.getNotificationIcon(), erinnerung.getNotificationColor(),
                    erinnerung.getErinnern(), erinnerung.getErinnerungszeitpunkt(), erinnerung.getUseTon(),
                    erinnerung.getUseVibration(), erinnerung.getUseLed(), true);

            dbDataSource.close();

            // Only the local row is removed; no reload from the database follows.
            adapter.remove(position);

            eventInterface.addToRemovedReminders(erinnerung);


            if (SharedPref.getCombineReminders(getActivity().getApplicationContext())) {
                Sammelbenachrichtigung sammelbenachrichtigung = new Sammelbenachrichtigung(getActivity().getApplicationContext());
                // Passes true here, while ActionService.erinnerungErledigt passes false for the
                // same case.
                sammelbenachrichtigung.update(getActivity().getApplicationContext(), true);
            }
        }
    };
}
