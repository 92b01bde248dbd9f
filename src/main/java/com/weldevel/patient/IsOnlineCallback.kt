/*
 * Network callback that pushes online status into a Compose produceState value, setting true when
 * any network appears.
 */
package com.weldevel.patient

import android.net.ConnectivityManager
import android.net.Network
import androidx.compose.runtime.ProduceStateScope

class IsOnlineCallback(
    private val scope: ProduceStateScope<Boolean>,
    private val connectivityManager: ConnectivityManager
) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        scope.value = true
    }

    /**
     * On loss, re-queries checkCurrent instead of assuming offline.
     */
    override fun onLost(network: Network) {
        scope.value = checkCurrent(connectivityManager)
    }
}
