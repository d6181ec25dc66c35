/*
 * Binds news items to plain rows in a RecyclerView: title, date, a thumbnail, a short HTML
 * preview, and an arrow for highlighted items. Unlike the card adapter, it has no click handling,
 * animation or link to the full list. Callers can read items back with getItemPosition. A single
 * list, stored by reference, drives both the row count and the binding.
 */
package it.mivatra.welfarebari.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import it.mivatra.welfarebari.R;
import it.mivatra.welfarebari.entity.Notizia;
import it.mivatra.welfarebari.utils.Funzioni;

import java.util.ArrayList;

public class Notizie_Adapter_list extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    Context context;

    /**
     * Static holder: it needs nothing from the adapter, only the row's views, which are looked up
     * once in the constructor.
     */
    public static class MyItemHolder extends RecyclerView.ViewHolder {
        ImageView icona;
        LinearLayout evidenza_arrow_linea_layout;
        ImageView evidenza_arrow;
        TextView titolo;
        TextView data;
        TextView anteprima;
        LinearLayout linearLayoutNotizia;


        public MyItemHolder(View itemView) {

            super(itemView);
            icona = (ImageView) itemView.findViewById(R.id.icona);
            evidenza_arrow_linea_layout = (LinearLayout) itemView.findViewById(R.id.evidenza_arrow_linear_layout);
            evidenza_arrow = (ImageView) itemView.findViewById(R.id.evidenza_arrow);
            titolo = (TextView) itemView.findViewById(R.id.textViewTitoloRow);
            data = (TextView) itemView.findViewById(R.id.textViewDataRow);
            anteprima = (TextView) itemView.findViewById(R.id.anteprima);
            linearLayoutNotizia = (LinearLayout)itemView.findViewById(R.id.linearLayoutNotizia);
        }
    }

    ArrayList<Notizia> notizie;

    public Notizie_Adapter_list(Context context, ArrayList<Notizia> notizie) {
        this.context = context;
        this.notizie = notizie;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View itemView = LayoutInflater. from(viewGroup.getContext()).inflate(R.layout.notizie_row, viewGroup, false);

        return new MyItemHolder(itemView);
    }

    /**
     * Uses the same preview rule as the card adapter: the first 50 stripped characters plus "..."
     * and the leggi_altro label, or the whole stripped text when it is shorter than 50 characters
     * and substring throws.
     */
    private String getAnteprima(String longText){
        String footer = "<small><strong>" + context.getResources().getString(R.string.leggi_altro) +"</strong></small>";
        try {
            return Funzioni.stripHtml(longText).substring(0, 50) + "..." + footer;
        }catch(StringIndexOutOfBoundsException ex){
            return Funzioni.stripHtml(longText);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        // There is no try/catch here, so an exception while binding, such as an out-of-range
        // position, propagates to RecyclerView.
        Notizia notizia = notizie.get(position);

        // The background is white either way; the highlight only changes whether the arrow row is
        // visible.
        if(notizia.isEvidenza()){
            ((MyItemHolder) viewHolder).linearLayoutNotizia.setBackgroundColor(Color.WHITE);
            ((MyItemHolder)viewHolder).evidenza_arrow_linea_layout.setVisibility(View.VISIBLE);
        }else{
            ((MyItemHolder) viewHolder).linearLayoutNotizia.setBackgroundColor(Color.WHITE);
            ((MyItemHolder)viewHolder).evidenza_arrow_linea_layout.setVisibility(View.GONE);
        }
        ((MyItemHolder) viewHolder).data.setText(notizia.getData());
        if(notizia.getTitolo() != null){((MyItemHolder) viewHolder).titolo.setText(notizia.getTitolo()); }

        // Image loading matches the card adapter: a null URL loads icon_fiore directly, otherwise
        // the URL is tried with icon_fiore as the error image, both at 300x300 with
        // DiskCacheStrategy.ALL.
        if(notizia.getImmagine() != null) {
            Glide.with(context).load(notizia.getImmagine()).override(300, 300).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.icon_fiore).into(((MyItemHolder) viewHolder).icona);
        }else{
            Glide.with(context).load(R.drawable.icon_fiore).override(300, 300).diskCacheStrategy(DiskCacheStrategy.ALL).into(((MyItemHolder) viewHolder).icona);
        }
        // The preview is built only for a non-null description; an empty one still goes through
        // getAnteprima, where substring throws and the catch returns stripHtml's result.
        if(notizia.getDescrizione() != null) {
            ((MyItemHolder) viewHolder).anteprima.setText(Html.fromHtml(getAnteprima(notizia.getDescrizione())));
        }

    }

    @Override
    public int getItemCount() {
        return notizie.size();
    }

    /**
     * Returns the Notizia at an adapter position; ArrayList.get throws outside 0..size-1.
     */
    public Notizia getItemPosition(int position){
        return notizie.get(position);
    }


}
