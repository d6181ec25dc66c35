/*
 * Fills lingua_row views for a list of Lingua in an AdapterView, reusing rows through a ViewHolder
 * kept in each view's tag. A language's name is a resource key that
 * Funzioni.getStringResourceByName turns into display text. Its icon loads through Glide with
 * icon_fiore shown while loading and on error.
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
import it.mivatra.welfarebari.entity.Lingua;
import it.mivatra.welfarebari.utils.Funzioni;

import java.util.ArrayList;

public class Lingua_Adapter extends BaseAdapter {

    Context context;
    ArrayList<Lingua> lingue;
    public Lingua_Adapter(Context context, ArrayList<Lingua> lingue) {
        this.context = context;
        this.lingue = lingue;
    }

    @Override
    public int getCount() {
        return lingue.size();
    }

    @Override
    public Lingua getItem(int position) {
        return lingue.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row returns id 0, so ids carry no information.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent ignores the root layout params of lingua_row. The tag
            // keeps the holder so reused rows skip findViewById.
            convertView = inflater.inflate(R.layout.lingua_row,null);
            holder = new ViewHolder();
            holder.nome = (TextView) convertView.findViewById(R.id.textViewNome);
            holder.icona = (ImageView) convertView.findViewById(R.id.imageViewIcona);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        Lingua l = getItem(position);

        // getNome is passed as a resource name, not shown directly. For example, a name of
        // "italiano" displays whatever text the string resource of that name holds in the current
        // locale.
        holder.nome.setText(Funzioni.getStringResourceByName(l.getNome(), context));
        // The placeholder replaces a reused row's old icon at once while the new one loads. RESULT
        // caches only the final resized image on disk, not the downloaded source.
        Glide.with(context)
                .load(l.getIcona())
                .placeholder(R.drawable.icon_fiore)
                .error(R.drawable.icon_fiore)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(holder.icona);
        return convertView;
    }
    private class ViewHolder {
        public TextView nome;
        public ImageView icona;
    }
}
