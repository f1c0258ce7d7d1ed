/*
 * Turns touches on a RecyclerView into item click and long-press callbacks through ClickListener.
 * A GestureDetector decides what counts as a tap. onInterceptTouchEvent feeds it events and
 * reports a click when a tap completes, and long presses are reported from the detector's own
 * callback.
 */
package com.welvotro.jacket.utility_classes;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private ClickListener listener;
    GestureDetector gestureDetector;

    public RecyclerTouchListener(Context context, final RecyclerView recycleView, ClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                // Returning true makes the detector's onTouchEvent return true on the finger-up of
                // a tap, which is the signal onInterceptTouchEvent waits for.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {
                View child = recycleView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                if (child != null && RecyclerTouchListener.this.listener != null) {
                    // The position can be RecyclerView.NO_POSITION (-1) when the child's adapter
                    // position is not known, for example during a layout change.
                    RecyclerTouchListener.this.listener.onItemLongClick(child, recycleView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        View view = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        // The detector only sees events that land on a child, so a gesture that starts over empty
        // space is never treated as a tap. Returning true takes the gesture over from the child
        // views.
        if (view != null && listener != null && gestureDetector.onTouchEvent(motionEvent)) {
            listener.onItemClick(view, recyclerView.getChildAdapterPosition(view));
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }

    public interface ClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
