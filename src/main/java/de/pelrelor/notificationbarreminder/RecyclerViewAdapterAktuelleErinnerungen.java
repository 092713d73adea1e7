/*
 * Binds a list of Erinnerung objects to recycler_view_item rows, each showing the title and the
 * text from getSecondListViewLine. The list is held by reference, so add and remove change the
 * caller's list and then notify the RecyclerView of the one changed position. A tap on a row and a
 * tap on its delete button both go to the MyClickListener, along with the adapter position.
 */
package de.pelrelor.notificationbarreminder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

public class RecyclerViewAdapterAktuelleErinnerungen extends RecyclerView.Adapter<RecyclerViewAdapterAktuelleErinnerungen.ViewHolder>{

    public final static String LOG_TAG = RecyclerViewAdapterAktuelleErinnerungen.class.getSimpleName();

    /**
     * Must be set through setOnItemClickListener before the first tap, since both click handlers
     * call it without a null check.
     */
    private MyClickListener myClickListener;
    private List<Erinnerung> erinnerungsListe;

    private Context con = null;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvFirstLine;
        public TextView tvSecondLine;
        public ImageButton imgBtnDelete;

        public ViewHolder(View v) {
            super(v);
            tvFirstLine = v.findViewById(R.id.textview_recyclerviewFirstLine);
            tvSecondLine = v.findViewById(R.id.textview_recyclerviewSecondLine);
            imgBtnDelete = v.findViewById(R.id.imagebutton_delete);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a removal is still
            // being laid out, so the listener can receive -1.
            myClickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    public interface MyClickListener {
        void onItemClick(int position, View v);
        void onDeleteButtonClick(int position, View v);
    }

    public void add (Erinnerung e) {
        erinnerungsListe.add(e);
        // indexOf finds the first equal element. For a new element this is the last index; for
        // example, a list of size 3 before the add gives position 3.
        notifyItemInserted(erinnerungsListe.indexOf(e));
    }

    public void remove (int position) {
        erinnerungsListe.remove(position);
        // Notifying only this position lets the RecyclerView shift the rows below it instead of
        // rebinding the whole list.
        notifyItemRemoved(position);
    }

    public Erinnerung getErinnerung(int index){
        return erinnerungsListe.get(index);
    }

    public RecyclerViewAdapterAktuelleErinnerungen(Context con, List<Erinnerung> erinnerungsListe) {
        this.con = con;
        this.erinnerungsListe = erinnerungsListe;
    }

    @Override
    public RecyclerViewAdapterAktuelleErinnerungen.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_view_item, parent, false);

        RecyclerViewAdapterAktuelleErinnerungen.ViewHolder vh = new RecyclerViewAdapterAktuelleErinnerungen.ViewHolder(v);

        // Registered once per created holder. The position is read at click time, so the handler
        // still points at the right item after the holder is rebound to another one.
        vh.imgBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myClickListener.onDeleteButtonClick(vh.getAdapterPosition(), v);
            }
        });

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Erinnerung e = erinnerungsListe.get(position);
        holder.tvFirstLine.setText(e.getTitel());
        holder.tvSecondLine.setText(e.getSecondListViewLine(con));
    }

    @Override
    public int getItemCount() {
        return erinnerungsListe.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void setOnItemClickListener(RecyclerViewAdapterAktuelleErinnerungen.MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    /**
     * Swaps the backing list reference; this method sends no change notification.
     */
    public void setErinnerungsListe(List<Erinnerung> liste){
        erinnerungsListe = liste;
    }
}
