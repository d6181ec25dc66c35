/*
 * Binds a list of Categoria_Pratica to RecyclerView rows inflated from categoria_pratica_row,
 * showing each item's name and an icon. Glide loads the icon at 300×300, and icon_fiore stands in
 * when the address is null or fails to load. The list is the caller's own instance, so any change
 * to it needs a notify call on the adapter. getItemPosition returns the item for an adapter
 * position.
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
import it.mivatra.welfarebari.entity.Categoria_Pratica;

import java.util.ArrayList;

public class Categoria_Pratica_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    Context context;
    ArrayList<Categoria_Pratica> categorie;
    public Categoria_Pratica_Adapter(Context context, ArrayList<Categoria_Pratica> categorie) {
        this.context = context;
        this.categorie = categorie;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.categoria_pratica_row, parent, false);
        MyItemHolder holder = new MyItemHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Logs every bind at error level with the position appended, for example "entrato3" for
        // position 3.
        Log.e("entrato", "entrato" + position);
        // Nothing here catches exceptions, so a failure while binding reaches the RecyclerView,
        // unlike in CategoriaRe_Adapter. Both branches start a new Glide load into the view, which
        // replaces a recycled row's old icon.
        if( categorie.get(position).getIcona() != null){
            Glide.with(context)
                    .load(categorie.get(position).getIcona())
                    .override(300, 300)
                    .error(R.drawable.icon_fiore)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(((MyItemHolder)holder).mImg);
        }else {
            Glide.with(context)
                    .load(R.drawable.icon_fiore)
                    .override(300, 300)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(((MyItemHolder)holder).mImg);
        }

        ((MyItemHolder)holder).nome.setText(categorie.get(position).getNome());
    }

    @Override
    public int getItemCount() {
        return categorie.size();
    }

    /**
     * Caches the icon and name views of categoria_pratica_row. If the layout lacks either id,
     * findViewById returns null and binding throws.
     */
    public static class MyItemHolder extends RecyclerView.ViewHolder {
        TextView nome;
        ImageView mImg;

        public MyItemHolder(View itemView) {
            super(itemView);
            mImg = (ImageView) itemView.findViewById(R.id.imageViewIconaCategoria);
            nome = (TextView) itemView.findViewById(R.id.textViewNomeCategoria);
        }
    }

    /**
     * position must be between 0 and getItemCount() - 1; otherwise ArrayList.get throws.
     */
    public Categoria_Pratica getItemPosition (int position) {
        return categorie.get(position);
    }
}
