/*
 * Shows a short list of news items as animated cards in a RecyclerView and links them to two other
 * screens. Tapping a card opens NotizieScrollingActivity for that item. The button on the row at
 * index 7 replaces the fragment in R.id.fragment_container with a NotizieFragment that holds the
 * full list. The caller supplies two lists: the short one drives the row count and binding, and
 * the full one is only handed on. The Context must be a MainActivity, since the button's handler
 * casts it to both AppCompatActivity and MainActivity.
 */
package it.mivatra.welfarebari.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import it.mivatra.welfarebari.MainActivity;
import it.mivatra.welfarebari.NotizieScrollingActivity;
import it.mivatra.welfarebari.R;
import it.mivatra.welfarebari.entity.Notizia;
import it.mivatra.welfarebari.fragment.NotizieFragment;
import it.mivatra.welfarebari.utils.Funzioni;

import java.util.ArrayList;

public class Notizie_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    Context context;

    /**
     * Rows shown on screen; getItemCount, onBindViewHolder and getItemPosition all read this list,
     * not notizieTutte.
     */
    ArrayList<Notizia> notizie;
    /**
     * Full list, never bound to rows; it is only passed to NotizieFragment.newInstance when the
     * button is pressed.
     */
    ArrayList<Notizia> notizieTutte;

    /**
     * Non-static so the button listener can reach the adapter's context and notizieTutte; views
     * are looked up once per holder and reused on every bind.
     */
    public class MyItemHolder extends RecyclerView.ViewHolder {
        ImageView icona;
        LinearLayout evidenza_arrow_linea_layout;
        ImageView evidenza_arrow;
        LinearLayout card;
        TextView titolo;
        TextView data;
        TextView anteprima;
        Button altre;


        public MyItemHolder(View itemView) {

            super(itemView);

            icona = (ImageView) itemView.findViewById(R.id.icona);
            evidenza_arrow_linea_layout = (LinearLayout) itemView.findViewById(R.id.evidenza_arrow_linear_layout);
            evidenza_arrow = (ImageView) itemView.findViewById(R.id.evidenza_arrow);
            card = (LinearLayout) itemView.findViewById(R.id.card);
            titolo = (TextView) itemView.findViewById(R.id.textViewTitolo);
            data = (TextView) itemView.findViewById(R.id.textViewData);
            anteprima = (TextView) itemView.findViewById(R.id.anteprima);
            altre = (Button)itemView.findViewById(R.id.notizieTextview);

            // Set once per holder rather than on each bind, since the action does not depend on
            // which item the row shows.
            altre.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // The fragment currently in the container is removed before the new one is
                    // added, so the two do not stack there; when the container is empty the
                    // removal is skipped.
                    Fragment fr = ((AppCompatActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                    if(fr != null){fr.getActivity().getSupportFragmentManager().beginTransaction().remove(fr).commit();}
                    ((MainActivity)context).searchView.setQueryHint(context.getString(R.string.cercaNotizie));
                    ((MainActivity)context).toolbar.setTitle(context.getString(R.string.notizie));
                    ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, NotizieFragment.newInstance(notizieTutte)).commit();
                }
            });
        }
    }

    /**
     * notizieShort feeds the rows and notizieTutte is kept for the news screen; both are stored by
     * reference, so later changes by the caller show up on the next count or bind.
     */
    public Notizie_Adapter(Context context, ArrayList<Notizia> notizieShort, ArrayList<Notizia> notizieTutte){
        this.context = context;
        this.notizie = notizieShort;
        this.notizieTutte = notizieTutte;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int type) {
        // attachToRoot is false because RecyclerView adds the view itself, while passing the
        // parent still applies the layout params of notizia_card.
        View itemView = LayoutInflater. from(viewGroup.getContext()).inflate(R.layout.notizia_card, viewGroup, false);

        return new MyItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Any exception while binding is logged and swallowed, so one bad item does not stop the
        // list; views set before the failure keep their new values.
        try {
            Notizia notizia = notizie.get(position);
            // Both branches set the same yellow-border background, so only the arrow row's
            // visibility depends on isEvidenza; it is set every time because holders are recycled.
            if(notizia.isEvidenza()){
                ((MyItemHolder) viewHolder).card.setBackgroundResource(R.drawable.card_yellowborder);
                ((MyItemHolder)viewHolder).evidenza_arrow_linea_layout.setVisibility(View.VISIBLE);
            }else{
                ((MyItemHolder) viewHolder).card.setBackgroundResource(R.drawable.card_yellowborder);
                ((MyItemHolder)viewHolder).evidenza_arrow_linea_layout.setVisibility(View.GONE);
            }

            ((MyItemHolder) viewHolder).titolo.setText(notizia.getTitolo());
            ((MyItemHolder) viewHolder).data.setText(notizia.getData());

            ((MyItemHolder) viewHolder).card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured when the row was bound; the extras carry the
                    // Notizia itself, its index and its id, all read from the short list.
                    Intent intentNotizia = new Intent(context, NotizieScrollingActivity.class);
                    intentNotizia.putExtra("notizia", getItemPosition(position));
                    intentNotizia.putExtra("positionList", position);
                    intentNotizia.putExtra("idNotizia", getItemPosition(position).getIdNotizie());
                    context.startActivity(intentNotizia);
                }
            });
            // A null image URL loads the bundled icon directly, and a non-null one falls back to
            // that icon on error; both are scaled to 300x300 and cached with
            // DiskCacheStrategy.ALL.
            if(notizia.getImmagine() != null) {
                Glide.with(context).load(notizia.getImmagine()).override(300, 300).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.icon_fiore).into(((MyItemHolder) viewHolder).icona);
            }else{
                Glide.with(context).load(R.drawable.icon_fiore).override(300, 300).diskCacheStrategy(DiskCacheStrategy.ALL).into(((MyItemHolder) viewHolder).icona);
            }
            // Null or empty descriptions clear the preview, so a recycled holder does not keep a
            // previous item's text.
            if(notizia.getDescrizione() != null && !notizia.getDescrizione().isEmpty()){
                ((MyItemHolder)viewHolder).anteprima.setText(Html.fromHtml(getAnteprima(notizia.getDescrizione())));
            }else{
                ((MyItemHolder)viewHolder).anteprima.setText("");
            }

            // The animation starts on every bind, so rows replay it each time they scroll back
            // into view and are rebound.
            Animation animazione = AnimationUtils.loadAnimation(context, R.anim.card_animation);
            ((MyItemHolder)viewHolder).card.startAnimation(animazione);

            // The button appears only on the row at index 7, the eighth card, so with fewer than
            // eight items it never shows; GONE on other rows undoes a recycled holder's earlier
            // VISIBLE.
            if(position == 7){
                ((MyItemHolder) viewHolder).altre.setVisibility(View.VISIBLE);
            }else{
                ((MyItemHolder) viewHolder).altre.setVisibility(View.GONE);
            }
        }catch(Exception ex){
            Log.e("Notizie", "ex: " + ex);
        }
    }

    /**
     * Builds the HTML preview from stripHtml's output: its first 50 characters, then "...", then a
     * small bold leggi_altro label. Text shorter than 50 characters makes substring throw, and the
     * catch returns the whole stripped text with no ellipsis or label. For example, a 30-character
     * text comes back as is, and an 80-character one becomes 50 characters plus "..." plus the
     * label.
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
    public int getItemCount() {
        return notizie.size();
    }

    /**
     * Returns the item at an adapter position in the short list; ArrayList.get throws
     * IndexOutOfBoundsException outside 0..size-1.
     */
    public Notizia getItemPosition(int position){
        return notizie.get(position);
    }


}
