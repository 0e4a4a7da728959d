/*
 * Callback pair fired when connectivity is gained or lost.
 */
package com.bellevia.Network;

public interface NetworkStatusListener {
    void onNetworkConnected();
    void onNetworkDisconnected();
}
