/*
 * Image toggle that flips a locked flag on each click, swaps between the lock and no-lock icons,
 * and reports each new state to an optional LockListener.
 */
package com.norrario.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.norrario.player.PlayerResourceIds;

/**
 * @Class name : LockView
 * @Description : a lock toggle icon
 *
 */
public class LockView extends ImageView implements View.OnClickListener {

    private boolean locked = false;

    private LockListener listener;

    public LockView(Context context) {
        super(context);
        init();
    }

    public LockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Setting the state from code also notifies the listener, exactly as a click does.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        updateIcon(this.locked);
    }

    public void setLockedLis(LockListener locklis) {
        listener = locklis;
    }

    private void init() {
        // Starts on the no-lock icon without notifying anyone, since no listener can be set yet
        // during construction.
        setImageResource(PlayerResourceIds.DrawableRes.player2345_nolock);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each click inverts the current state, so two clicks return to the starting state.
        locked = !locked;
        updateIcon(locked);
    }

    private void updateIcon(boolean locked) {
        setImageResource(locked ? PlayerResourceIds.DrawableRes.player2345_lock : PlayerResourceIds.DrawableRes.player2345_nolock);
        if (listener != null) {
            listener.onLockChanged(locked);
        }
    }

    public interface LockListener {
        public void onLockChanged(boolean locked);
    }
}
