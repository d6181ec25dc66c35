/*
 * Adapts a list of Categoria for an AdapterView using BaseAdapter's convertView reuse. Each
 * categoria_row is filled with the item's name and, when there is one, its icon loaded by Glide.
 * getCategorie returns the same list the adapter reads, so edits to it show after
 * notifyDataSetChanged.
 */
package it.mivatra.welfarebari.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import it.mivatra.welfarebari.R;
import it.mivatra.welfarebari.entity.Categoria;

import java.util.ArrayList;

public class Categoria_Adapter extends BaseAdapter {

    Context context;
    /**
     * The empty list set here is always replaced by the constructor argument. A null argument
     * therefore leaves categorie null, and getCount throws.
     */
    ArrayList<Categoria> categorie = new ArrayList<> ();
    public Categoria_Adapter(Context context, ArrayList<Categoria> categorie) {
        this.context = context;
        this.categorie = categorie;
    }

    public ArrayList<Categoria> getCategorie() {
        return categorie;
    }

    @Override
    public int getCount() {
        return categorie.size();
    }

    @Override
    public Categoria getItem(int position) {
        return categorie.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated with a null parent, so layout params on the root of categoria_row
        // are not applied. The holder is stored in the view's tag so that reused rows skip
        // findViewById.
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.categoria_row,null);
            holder = new ViewHolder();
            holder.nome = (TextView) convertView.findViewById(R.id.textViewNomeCategoria);
            holder.icona = (ImageView) convertView.findViewById(R.id.imageViewIconaCategoria);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        Categoria c = getItem(position);
        holder.nome.setText(c.getNome());
        // When the icon is null no load is started, so a reused row may still show the image it
        // had before. This adapter has no icon_fiore fallback for that case, unlike the
        // RecyclerView adapters.
        if( c.getIcona() != null){
            Glide.with(context)
                    .load(c.getIcona())
                    .error(R.drawable.icon_fiore)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.icona);
        }
        return convertView;
    }

    private class ViewHolder {
        public TextView nome;
        public ImageView icona;
    }
}
