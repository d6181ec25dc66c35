/*
 * Binds a list of image models into RecyclerView cells, loading each picture through Glide into a
 * shared item layout. The second cell also serves as a "more" marker: when the gallery holds more
 * pictures than the first two, a translucent button on it shows how many remain. The adapter keeps
 * the caller's list by reference and counts cells from it, while the separate total only drives
 * that label.
 */
package it.mivatra.welfarebari.galleria;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import it.mivatra.welfarebari.R;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Replaced by the constructor's list; the adapter reads the caller's list directly, so later
     * changes to it need a notify call before they show.
     */
    List<ImageModel> data= new ArrayList<>();
    Context context;
    int totalCount;

    public static class MyItemHolder extends RecyclerView.ViewHolder
    {
        ImageView mImg;
        Button btn;
        RelativeLayout imgLy;
        public MyItemHolder(View v)
        {
            super(v);
            mImg = (ImageView)v.findViewById(R.id.item_img);
            btn = (Button)v.findViewById(R.id.button4);
            // Alpha runs from 0 to 255, so 70 leaves the button background mostly see-through over
            // the image.
            btn.getBackground().setAlpha(70);
            imgLy = (RelativeLayout)v.findViewById(R.id.layout);
        }
    }


    public GalleryAdapter(Context context, List<ImageModel> data, int totalCount)
    {
        this.context=context;
        this.data = data;
        this.totalCount = totalCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item2, parent, false);
        return new MyItemHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Glide first shows a half-resolution thumbnail, decodes at 200x200 whatever the cell
        // size, and caches both the source and the resized result on disk.
        Glide
                .with(context) // replace with 'this' if it's in activity
                .load(data.get(position).getUrl())
                .thumbnail(0.5f)
                .override(200, 200)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(((MyItemHolder) holder).mImg);

        // Any other cell hides the button, so a recycled holder does not keep the "+N" label.
        if(position == 1 && position < totalCount-1) {
            ((MyItemHolder) holder).btn.setVisibility(View.VISIBLE);
            // Example: totalCount 5 gives "+3" on the second cell; totalCount 2 fails the test
            // above, so no label appears.
            String numero = "+" + (totalCount - 2);
            ((MyItemHolder) holder).btn.setText(numero);
        } else {
            ((MyItemHolder) holder).btn.setVisibility(View.GONE);
        }

    }

    /**
     * Cells come from the list size; totalCount may be larger and only feeds the label.
     */
    @Override
    public int getItemCount() {
        return data.size();
    }

}
