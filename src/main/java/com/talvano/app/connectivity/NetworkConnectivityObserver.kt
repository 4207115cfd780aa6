package com.talvano.app.connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Emits real network reachability using [ConnectivityManager] default network callbacks —
 * the API equivalent of listening to OS connectivity changes for a mobile app.
 */
class NetworkConnectivityObserver(context: Context) {

    private val appContext = context.applicationContext
    private val cm = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    fun currentValue(): Boolean = readConnected()

    /**
     * Repeated callbacks for one state, such as capability updates, collapse into a single
     * emission through distinctUntilChanged.
     */
    fun observe(): Flow<Boolean> = callbackFlow {
        fun emit() {
            trySend(readConnected())
        }

        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = emit()
            // A default-network callback hears of a loss only when no other network takes over, and
            // the lost network can still read as the active one here.
            override fun onLost(network: Network) { trySend(false) }
            override fun onUnavailable() { trySend(false) }
            override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                emit()
            }
        }

        cm.registerDefaultNetworkCallback(callback)
        // Sends the current state right after registering, so collectors get a value even when no
        // callback fires.
        emit()
        // An exception from unregistering is swallowed so closing the flow never throws.
        awaitClose { runCatching { cm.unregisterNetworkCallback(callback) } }
    }.distinctUntilChanged()

    private fun readConnected(): Boolean {
        val active = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(active) ?: return false
        if (caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            return true
        }
        // A Wi-Fi, cellular, Ethernet or VPN transport counts as connected even without the
        // internet capability.
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
            caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
    }
}
