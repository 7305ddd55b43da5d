/*
 * On each broadcast, reports the current connectivity to one static listener slot, and does
 * nothing while that slot is null. isConnected runs the same check on demand, using App's instance
 * as the context.
 */
package com.dordetor.saathi.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dordetor.saathi.appHelper.App;

/**
 * Registered in the manifest for CONNECTIVITY_CHANGE; tells the listener that App holds.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * A single static slot. Setting it replaces any earlier listener.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (connectivityReceiverListener != null) {
            // The state is checked again when the broadcast arrives rather than read from the
            // intent.
            connectivityReceiverListener.onNetworkConnectionChanged(InternetConnectionCheck.isInternetAvailable(context));
        }
    }

    public static boolean isConnected() {
        return InternetConnectionCheck.isInternetAvailable(App.getInstance());
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
