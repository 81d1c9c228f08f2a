/*
 * A RecyclerView that releases its adapter each time it is detached from its window, so a list
 * that has left the screen no longer keeps the adapter.
 */
package com.mivorio.dev921509.app1058451;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(final Context context) {
        super(context);
    }

    public DetachingRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This runs after the base detach, and passing true also removes and recycles the existing
        // child views.
        swapAdapter(null, true);
    }
}
