/*
 * Reports whether the active network is connected; the result is false when there is no active
 * network at all.
 */
package com.ixbebex.cardiojournal.core.device

import android.content.Context
import android.net.ConnectivityManager

object DeviceInfo {
    @Suppress("DEPRECATION")
    fun isOnline(context: Context): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
}
