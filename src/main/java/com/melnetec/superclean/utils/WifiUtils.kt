package com.melnetec.superclean.utils

import android.content.Context
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import com.melnetec.superclean.bean.WifiItem

/**
 * Wi-Fi queries and the connect action.
 */
class WifiUtils {

    companion object {
        private const val UNKNOWN_SSID = "<unknown ssid>"

        private fun wifiManager(context: Context): WifiManager =
            context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

        /**
         * The connected network's SSID without quotes, "" when none is connected or it is hidden.
         */
        fun getConnectedSsid(context: Context): String {
            val ssid = wifiManager(context).connectionInfo?.ssid ?: return ""
            val plain = ssid.removeSurrounding("\"")
            return if (plain == UNKNOWN_SSID) "" else plain
        }

        /**
         * Asks for a new scan; the results arrive with SCAN_RESULTS_AVAILABLE_ACTION.
         */
        @Suppress("DEPRECATION")
        fun startScan(context: Context) {
            wifiManager(context).startScan()
        }

        /**
         * The connected network's signal level, 0 (weakest) to 4.
         */
        @Suppress("DEPRECATION")
        fun getSignalLevel(context: Context): Int {
            val info = wifiManager(context).connectionInfo ?: return 0
            return WifiManager.calculateSignalLevel(info.rssi, 5)
        }

        /**
         * The networks of the last scan, one per non-empty SSID, strongest first.
         */
        @Suppress("DEPRECATION")
        fun getScanResults(context: Context): List<WifiItem> =
            wifiManager(context).scanResults
                .filter { !it.SSID.isNullOrEmpty() }
                .sortedByDescending { it.level }
                .distinctBy { it.SSID }
                .map { WifiItem(it.SSID, WifiManager.calculateSignalLevel(it.level, 5)) }

        /**
         * Adds the WPA network and switches to it; true when both steps succeeded.
         */
        @Suppress("DEPRECATION")
        fun connect(context: Context, ssid: String, password: String): Boolean {
            val config = WifiConfiguration()
            config.SSID = "\"" + ssid + "\""
            config.preSharedKey = "\"" + password + "\""
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
            val manager = wifiManager(context)
            val networkId = manager.addNetwork(config)
            return networkId != -1 && manager.enableNetwork(networkId, true)
        }
    }

    /**
     * Holds the app context for Wi-Fi state; one per app.
     */
    class WifiRepository private constructor(val context: Context) {

        companion object {
            private var instance: WifiRepository? = null

            @JvmStatic
            fun getInstance(context: Context): WifiRepository =
                instance ?: WifiRepository(context.applicationContext).also { instance = it }
        }
    }
}
