/*
 * Lists Struttura items in a RecyclerView, each row showing a name, an image, a distance and a
 * clock icon tinted by opening state. onBindViewHolder reads everything from the list given to the
 * constructor. It calls GetColorOpenCloseStructure, which compares the current local time with the
 * item's Orario entry for today and chooses gray, green or red. An optional iconaD image replaces
 * the bundled icon for items that have no image of their own. Exceptions during binding or in the
 * colour check are logged and do not stop the list.
 */
package it.mivatra.welfarebari.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import it.mivatra.welfarebari.R;
import it.mivatra.welfarebari.entity.Orario;
import it.mivatra.welfarebari.entity.Struttura;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class Strutture_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    Context context;
    /**
     * Fallback image source passed to Glide when a Struttura has no image; when null, the bundled
     * icon_fiore is used instead.
     */
    String iconaD;
    NumberFormat formatter = new DecimalFormat("#0.00");


    /**
     * Static holder caching the icon, name, distance and clock views of a struttura_row layout.
     */
    public static class MyItemHolder extends RecyclerView.ViewHolder{
        ImageView mImg;
        TextView nome;
        TextView distanza;
        ImageView imageClock;

        public MyItemHolder(View itemView) {

            super(itemView);
            mImg = (ImageView) itemView.findViewById(R.id.icona);
            nome = (TextView) itemView.findViewById(R.id.nomeStruttura);
            distanza = (TextView) itemView.findViewById(R.id.textViewDistanza);
            imageClock = (ImageView)itemView.findViewById(R.id.imageClock);
        }

    }

    ArrayList<Struttura> strutture;

    /**
     * Without iconaD, items with no image always fall back to the bundled icon.
     */
    public Strutture_Adapter(Context context, ArrayList<Struttura> strutture) {
        this.context = context;
        this.strutture = strutture;
    }

    public Strutture_Adapter(Context context, ArrayList<Struttura> strutture, String iconaD) {
        this.context = context;
        this.strutture = strutture;
        this.iconaD = iconaD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View itemView = LayoutInflater. from(viewGroup.getContext()).inflate(R.layout.struttura_row, viewGroup, false);

        return new MyItemHolder(itemView);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        try {
            // Returns early for a null or empty list or a null item, leaving the holder's views
            // untouched.
            if (strutture == null || strutture.size() <= 0 || strutture.get(position) == null) { return; }
            // The image is chosen in this order: the item's non-empty image with icon_fiore on
            // error, then iconaD, then icon_fiore; each is scaled to 300x300.
            if (strutture.get(position).getImmagine() != null && !strutture.get(position).getImmagine().isEmpty()) {
                Glide.with(context).load(strutture.get(position).getImmagine()).override(300, 300).error(R.drawable.icon_fiore).diskCacheStrategy(DiskCacheStrategy.ALL).into(((MyItemHolder) viewHolder).mImg);
            } else {
                if (iconaD != null) {
                    Glide.with(context).load(iconaD).override(300, 300).diskCacheStrategy(DiskCacheStrategy.ALL).into(((MyItemHolder) viewHolder).mImg);
                } else {
                    Glide.with(context).load(R.drawable.icon_fiore).override(300, 300).diskCacheStrategy(DiskCacheStrategy.ALL).into(((MyItemHolder) viewHolder).mImg);
                }
            }

            // A null name throws here and is caught below, so this bind then sets neither the
            // distance nor the clock tint.
            if (!strutture.get(position).getNome().isEmpty()) {
                ((MyItemHolder) viewHolder).nome.setText(strutture.get(position).getNome());
            } else {
                ((MyItemHolder) viewHolder).nome.setText("");
            }
            // -1.00 marks an unknown distance and clears the field.
            if (strutture.get(position).getDistanza() != -1.00) {
                Double distanza = strutture.get(position).getDistanza();
                String distanzaString;
                // At 1 or more the value is printed with no decimals (12.4 gives "12"); below 1 it
                // keeps three decimals (0.5 gives "0.500"). Both get a " km" suffix.
                if(distanza >= 1){
                    distanzaString = String.format("%.0f", distanza);
                }else{
                    distanzaString = String.format("%.3f", distanza);
                }
                ((MyItemHolder) viewHolder).distanza.setText(distanzaString + " km");
            } else {
                ((MyItemHolder) viewHolder).distanza.setText("");
            }

            ((MyItemHolder) viewHolder).imageClock.setColorFilter(GetColorOpenCloseStructure(strutture.get(position)));
        }
        catch(Exception ex){
            Log.e("Strutture", "ex: " + ex);
        }

    }

    @Override
    public int getItemCount() {
        return strutture.size();
    }

    /**
     * Returns the Struttura at an adapter position; ArrayList.get throws outside 0..size-1.
     */
    public Struttura getItemPosition(int position){
        return strutture.get(position);
    }

    /**
     * Picks the clock tint for a Struttura: darker_gray for an empty Orario list, otherwise the
     * first entry whose idGiorno matches today. Green means the current time falls within the
     * morning or evening range, ends included. Red covers no matching day, a time outside both
     * ranges, a missing bound, or any exception such as a non-numeric idGiorno. Example: at 10:30
     * with a 09:00–13:00 morning the result is green; at 14:00 with no evening times it is red.
     */
    private Integer GetColorOpenCloseStructure(Struttura struttura) {
        int res = -1;
        try {

            if (struttura.getOrario().isEmpty()) {
                return context.getResources().getColor(android.R.color.darker_gray);
            }

            SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm");
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            // Setting the formatter's zone to the calendar's keeps formatting and parsing in one
            // zone. Now and the stored times are all parsed as HH:mm on the same day, so they
            // compare by hours and minutes alone.
            dateFormatter.setTimeZone(calendar.getTimeZone());
            String orario = dateFormatter.format(calendar.getTime());
            int idGiorno = calendar.get(Calendar.DAY_OF_WEEK);

            java.util.Date aperturaMattina = null;
            java.util.Date chiusuraMattina = null;
            java.util.Date aperturaSera = null;
            java.util.Date chiusuraSera = null;

            boolean trovato = false;

            // Orario days are numbered from 0 (Sunday), Calendar's from 1
            Integer i = 0;
            // i is declared outside the loop so that after break it still points at the matched
            // entry; an empty idGiorno is skipped rather than parsed.
            for (; i < struttura.getOrario().size(); i++){
                if (!struttura.getOrario().get(i).getIdGiorno().isEmpty() && (Integer.parseInt(struttura.getOrario().get(i).getIdGiorno())) == idGiorno -1) {
                    trovato = true;
                    break;
                }
            }
            if(trovato){
                java.util.Date adesso = dateFormatter.parse(orario);
                if (!struttura.getOrario().get(i).getAperturaMattina().isEmpty()){
                    aperturaMattina = dateFormatter.parse(struttura.getOrario().get(i).getAperturaMattina());
                }
                if (!struttura.getOrario().get(i).getChiusuraMattina().isEmpty()){
                    chiusuraMattina = dateFormatter.parse(struttura.getOrario().get(i).getChiusuraMattina());
                }

                if (!struttura.getOrario().get(i).getAperturaSera().isEmpty()) {
                    aperturaSera = dateFormatter.parse(struttura.getOrario().get(i).getAperturaSera());
                }
                if (!struttura.getOrario().get(i).getChiusuraSera().isEmpty()) {
                    chiusuraSera = dateFormatter.parse(struttura.getOrario().get(i).getChiusuraSera());
                }
                // The morning range is checked first; the evening range is only tried when the
                // morning bounds are incomplete or do not contain the current time.
                if (aperturaMattina != null && chiusuraMattina != null && adesso.compareTo(aperturaMattina) >= 0 && adesso.compareTo(chiusuraMattina) <= 0){
                    res = context.getResources().getColor(android.R.color.holo_green_light);
                } else {
                    if (aperturaSera != null && chiusuraSera != null && adesso.compareTo(aperturaSera) >= 0 && adesso.compareTo(chiusuraSera) <= 0){
                        res = context.getResources().getColor(android.R.color.holo_green_light);
                    }else{
                        res = context.getResources().getColor(android.R.color.holo_red_light);
                    }
                }
            }else{
                res = context.getResources().getColor(android.R.color.holo_red_light);
            }
        }catch(Exception ex){
            Log.e("StruttureAdapter", "ex: " +  ex.toString());
            res = context.getResources().getColor(android.R.color.holo_red_light);}
        return res;
    }

}
