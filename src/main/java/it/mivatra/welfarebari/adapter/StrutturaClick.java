package it.mivatra.welfarebari.adapter;

import android.content.Context;

import it.mivatra.welfarebari.galleria.RecyclerItemClickListener;

/**
 * The same row-tap listener as RecyclerItemClickListener, under the name the lists use.
 */
public class StrutturaClick extends RecyclerItemClickListener {

    /**
     * Adds nothing: taps reach the listener exactly as in RecyclerItemClickListener.
     */
    public StrutturaClick(Context context, OnItemClickListener listener) {
        super(context, listener);
    }
}
