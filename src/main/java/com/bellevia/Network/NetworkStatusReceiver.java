/*
 * Watches connectivity broadcasts and passes each change to listeners kept in a static list, so
 * every registered receiver notifies all listeners wherever they were added. register subscribes
 * to connectivity changes and seeds the cached status. Each broadcast then rechecks the active
 * network, stores the result in the static flag that getNetworkStatus reads, and notifies
 * listeners of connection or disconnection. A disconnection also calls TaskManager.cancelAllTasks
 * after the listeners have run.
 */
package com.bellevia.Network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bellevia.TaskManager;

import java.util.ArrayList;
import java.util.List;

public class NetworkStatusReceiver extends BroadcastReceiver {
    /**
     * Static, so all instances share it; a listener stays referenced and keeps receiving calls
     * until it is removed.
     */
    private static final List<NetworkStatusListener> listeners = new ArrayList<>();
    private static boolean isNetworkConnected = false;

    public static void addNetworkStatusListener(NetworkStatusListener listener) {
        listeners.add(listener);
    }

    public static void removeNetworkStatusListener(NetworkStatusListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        isNetworkConnected = isOnline(context);
        if (isNetworkConnected) {
            notifyNetworkConnected();
        } else {
            notifyNetworkDisconnected();
        }
    }

    private void notifyNetworkConnected() {
        for (NetworkStatusListener listener : listeners) {
            listener.onNetworkConnected();
        }
    }

    private void notifyNetworkDisconnected() {
        for (NetworkStatusListener listener : listeners) {
            listener.onNetworkDisconnected();
        }
        TaskManager.cancelAllTasks();
    }

    public boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A null active network counts as offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(this, filter);
        isNetworkConnected = isOnline(context);
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    public static boolean getNetworkStatus() {
        return isNetworkConnected;
    }
}
