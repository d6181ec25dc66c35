/*
 * Turns single taps on RecyclerView rows into onItemClick calls. onInterceptTouchEvent passes each
 * event to a GestureDetector whose listener reports true only for a completed single tap. When
 * that happens it finds the row under the finger and hands the row view and its adapter position
 * to the listener. Every other event returns false, so scrolling and flinging stay with the list.
 */
package it.mivatra.welfarebari.galleria;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Tells the listener which row of a RecyclerView was tapped, with the row's view and position.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener listener;
    private GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        // A touch on empty space below the last row finds no child and is never reported.
        View riga = view.findChildViewUnder(e.getX(), e.getY());
        if (riga != null && listener != null && gestureDetector.onTouchEvent(e)) {
            // The position comes from the adapter, not the layout, so it can be
            // RecyclerView.NO_POSITION (-1) when the row is being removed or the data changed
            // before the next layout.
            listener.onItemClick(riga, view.getChildAdapterPosition(riga));
            // Returning true claims this event for the list, so the tap is not also delivered to
            // the row's children.
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
