/*
 * Fills a RecyclerView with pratica_row rows, one for each Pratica in the list given to the
 * constructor. Each bind sets the row's title and loads its icon with Glide, and getItemPosition
 * lets callers find the item behind a position.
 */
package it.mivatra.welfarebari.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import it.mivatra.welfarebari.R;
import it.mivatra.welfarebari.entity.Pratica;

import java.util.ArrayList;

/**
 * Binds each Pratica to a title and icon.
 */
public class Pratiche_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    Context context;

    /**
     * Static holder that looks up its title and icon views once per inflated row.
     */
    public static class MyItemHolder extends RecyclerView.ViewHolder{
        TextView titolo;
        ImageView icona;


        public MyItemHolder(View itemView) {

            super(itemView);
            titolo = (TextView) itemView.findViewById(R.id.textViewTitoloPratica);
            icona = (ImageView) itemView.findViewById(R.id.imageViewIconaPratica);
        }
    }

    /**
     * Stored by reference; its size is the row count.
     */
    ArrayList<Pratica> pratiche;

    public Pratiche_Adapter(Context context, ArrayList<Pratica> pratiche) {
        this.context = context;
        this.pratiche = pratiche;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View itemView = LayoutInflater. from(viewGroup.getContext()).inflate(R.layout.pratica_row, viewGroup, false);

        return new MyItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        Pratica pratica = pratiche.get(position);

        // A non-null image is loaded at 300x300 with icon_fiore as the error image, and a null one
        // loads icon_fiore directly, so a recycled row never keeps an earlier item's icon.
        if(pratica.getImmagine() != null) {
            Glide.with(context).load(pratica.getImmagine()).override(300, 300).error(R.drawable.icon_fiore).diskCacheStrategy(DiskCacheStrategy.ALL).into(((MyItemHolder) viewHolder).icona);
        }else{
            Glide.with(context).load(R.drawable.icon_fiore).override(300, 300).diskCacheStrategy(DiskCacheStrategy.ALL).into(((MyItemHolder) viewHolder).icona);
        }
        ((MyItemHolder) viewHolder).titolo.setText(pratica.getTitolo());

    }

    @Override
    public int getItemCount() {
        return pratiche.size();
    }

    /**
     * Returns the Pratica at an adapter position; ArrayList.get throws outside 0..size-1.
     */
    public Pratica getItemPosition(int position){
        return pratiche.get(position);
    }

}
