package com.weldevel.patient

import android.net.ConnectivityManager

/** True while the active network, if any, is connected. */
@Suppress("DEPRECATION")
fun checkCurrent(connectivityManager: ConnectivityManager): Boolean =
    connectivityManager.activeNetworkInfo?.isConnected == true
