/*
 * Binds a list of Categoria to RecyclerView rows inflated from categoria_row. Each row shows the
 * item's name and an icon loaded by Glide at 300×300, with icon_fiore as the fallback image. The
 * adapter reads the caller's list directly, so any change to that list needs a matching notify
 * call. getItemPosition returns the item at an adapter position.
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
import it.mivatra.welfarebari.entity.Categoria;

import java.util.ArrayList;

public class CategoriaRe_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{


    Context context;
    ArrayList<Categoria> categorie;
    public CategoriaRe_Adapter(Context context, ArrayList<Categoria> categorie) {
        this.context = context;
        this.categorie = categorie;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.categoria_row, parent, false);
        MyItemHolder holder = new MyItemHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Any exception while binding is only logged. In that case a recycled holder can keep the
        // previous item's name or icon.
        try {
            ((MyItemHolder) holder).nome.setText(categorie.get(position).getNome());
            // A null icon loads icon_fiore directly. A non-null address that fails to load falls
            // back to the same drawable through error. Both paths cache every image variant on
            // disk.
            if (categorie.get(position).getIcona() != null) {
                Glide.with(context)
                        .load(categorie.get(position).getIcona())
                        .override(300, 300)
                        .error(R.drawable.icon_fiore)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(((MyItemHolder) holder).mImg);
            } else { Glide.with(context)
                    .load(R.drawable.icon_fiore)
                    .override(300, 300)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(((MyItemHolder) holder).mImg);
            }
        }catch (Exception e) {
            Log.e("CategoriaRe_Adapter",e.toString());
        }
    }

    @Override
    public int getItemCount() {
        return categorie.size();
    }

    /**
     * Looks up the name and icon views once for each inflated row, so binding does not search the
     * layout again.
     */
    public static class MyItemHolder extends RecyclerView.ViewHolder {
        TextView nome;
        ImageView mImg;

        public MyItemHolder(View itemView) {
            super(itemView);
            nome = (TextView) itemView.findViewById(R.id.textViewNomeCategoria);
            mImg = (ImageView) itemView.findViewById(R.id.imageViewIconaCategoria);
        }
    }

    /**
     * Follows ArrayList.get, so a position outside 0 to size-1, such as RecyclerView.NO_POSITION
     * (-1), throws IndexOutOfBoundsException.
     */
    public Categoria getItemPosition (int position){
        return categorie.get(position);
    }
}
