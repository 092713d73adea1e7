/*
 * Binds a list of Erinnerung objects to the same recycler_view_item layout, showing each title.
 * Unlike the other adapter, every row's second line is the fixed string resource
 * zumWiederherstellenTippen, not text from the item. The list is kept by reference, so add and
 * remove edit the caller's list before notifying the single changed position. Row taps and
 * delete-button taps are passed with their adapter position to the MyClickListener.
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

public class RecyclerViewAdapterGeloeschteErinnerungen extends RecyclerView.Adapter<RecyclerViewAdapterGeloeschteErinnerungen.ViewHolder> {

    public final static String LOG_TAG = RecyclerViewAdapterGeloeschteErinnerungen.class.getSimpleName();

    /**
     * Stays null until setOnItemClickListener is called; both click paths dereference it directly.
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
            // The position is taken at tap time and can be NO_POSITION (-1) if the row is being
            // removed.
            myClickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    public interface MyClickListener {
        void onItemClick(int position, View v);
        void onDeleteButtonClick(int position, View v);
    }

    public void add (Erinnerung e) {
        erinnerungsListe.add(e);
        // Notifies the position of the first element equal to e; for a new element this is the
        // former size, for example 5 when 5 items were present.
        notifyItemInserted(erinnerungsListe.indexOf(e));
    }

    public void remove (int position) {
        erinnerungsListe.remove(position);
        notifyItemRemoved(position);
    }

    public Erinnerung getErinnerung(int index){
        return erinnerungsListe.get(index);
    }

    public RecyclerViewAdapterGeloeschteErinnerungen(Context con, List<Erinnerung> erinnerungsListe) {
        this.con = con;
        this.erinnerungsListe = erinnerungsListe;
    }

    @Override
    public RecyclerViewAdapterGeloeschteErinnerungen.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_view_item, parent, false);

        RecyclerViewAdapterGeloeschteErinnerungen.ViewHolder vh = new RecyclerViewAdapterGeloeschteErinnerungen.ViewHolder(v);

        // vh.getAdapterPosition() is evaluated on each click, so a recycled holder reports the
        // item it currently shows.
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
        // Needs the Context passed to the constructor to resolve the string resource; each row
        // gets identical text.
        holder.tvSecondLine.setText(con.getString(R.string.zumWiederherstellenTippen));
    }

    @Override
    public int getItemCount() {
        return erinnerungsListe.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void setOnItemClickListener(RecyclerViewAdapterGeloeschteErinnerungen.MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    /**
     * Only the reference changes here, and no notify call is made.
     */
    public void setErinnerungsListe(List<Erinnerung> liste){
        erinnerungsListe = liste;
    }
}
