/*
 * Network status icon. It is hidden when there is no active network, shows the wifi icon when the
 * active network is TYPE_WIFI, and shows the phone icon for any other type. It is refreshed at
 * construction and on each connectivity broadcast received while the view is attached.
 */
package com.norrario.player.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.norrario.player.PlayerResourceIds;

/**
 * @Class name : NetStatusView
 * @Description : show net status icon when in player
 *
 */
public class NetStatusView extends ImageView{

    /**
     * Obtained once in each constructor and read by every updateStatus call.
     */
    private ConnectivityManager connectivityManager; 
    public NetStatusView(Context context) {
        super(context);
        // The manager must be assigned before updateStatus, which dereferences it.
        connectivityManager = ((ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE));
        updateStatus();
    }

    public NetStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        connectivityManager = ((ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE));
        updateStatus();
    }

    public NetStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        connectivityManager = ((ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE));
        updateStatus();
    }
    
    @Override
    protected void onAttachedToWindow() {
        // The receiver is registered only while attached and unregistered in onDetachedFromWindow.
        getContext().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        super.onAttachedToWindow();
    }
    
    @Override
    protected void onDetachedFromWindow() {
        getContext().unregisterReceiver(networkReceiver);
        super.onDetachedFromWindow();
    }
    
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's extras are ignored; the state is always re-read from the
            // connectivity manager.
            updateStatus();
        }
    };
    
    private void updateStatus(){
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if(networkInfo==null){
            // GONE rather than INVISIBLE, so the icon also gives up its layout space.
            setVisibility(View.GONE);
        }else if(ConnectivityManager.TYPE_WIFI==networkInfo.getType()){
            setVisibility(View.VISIBLE);
            setImageResource(PlayerResourceIds.DrawableRes.wifi);
        }else{
            // Every non-wifi network type, such as mobile or ethernet, gets the phone icon.
            setVisibility(View.VISIBLE);
            setImageResource(PlayerResourceIds.DrawableRes.phone);
        }
    }
}
