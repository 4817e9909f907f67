/*
 * Image view whose drawable level follows the battery charge percentage. It listens for
 * battery-changed broadcasts only while the view is attached to a window.
 */
package com.norrario.player.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * @Class name : BatteryView
 * @Description : show battery status
 *
 */
public class BatteryView extends ImageView {

    public BatteryView(Context context) {
        super(context);
    }
    
    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public BatteryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        // Registration is paired with unregistration in onDetachedFromWindow, so the receiver
        // lives only while the view is attached. Because the battery broadcast is sticky, the
        // current state arrives as soon as the receiver is registered.
        getContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        super.onAttachedToWindow();
    }
    
    @Override
    protected void onDetachedFromWindow() {
        getContext().unregisterReceiver(batteryReceiver);
        super.onDetachedFromWindow();
    }
    
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        int level = 0, scale = 0;
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null && intent.getAction() != null){
             if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                level = intent.getIntExtra("level", 0);
                scale = intent.getIntExtra("scale", 100);
                // Converts the charge to a 0–100 percentage, not the 0–10000 range that drawable
                // levels allow. Example: level 45 with scale 50 gives 90. A missing scale extra
                // defaults to 100.
                getDrawable().setLevel(level * 100 / scale);
             }
            }

        }
    };

    
}
