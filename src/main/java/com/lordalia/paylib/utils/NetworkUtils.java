/*
 * Classifies the device's current connection into a NetworkState by asking ConnectivityManager,
 * and reports a few raw details of the active network and the Wi-Fi MAC. getNetworkState first
 * requires an available active network. It then tests in turn for connected Ethernet, connected
 * Wi-Fi, and finally the mobile subtype, which is bucketed into 2G or 3G or else falls back to
 * AVAILABLE. hasNetwork is built on that result.
 */
package com.lordalia.paylib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class NetworkUtils {
    public static enum NetworkState {
        NETWORN_NONE(0), NETWORN_WIFI(1), TWO_G(2), THREE_G(3), AVAILABLE(4), ETHERNET(5);

        /**
         * Numeric code for each state, 0 to 5 in declaration order.
         */
        public int mValut;

        private NetworkState(int valut) {
            this.mValut = valut;
        }
    }

    public static NetworkState getNetworkState(Context context) {
        // A null context yields null, not NETWORN_NONE, so hasNetwork reports true in that case.
        if (context == null) {
            return null;
        }
        NetworkState stateCode = NetworkState.NETWORN_NONE;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);


        NetworkInfo ni = cm.getActiveNetworkInfo();

        if (ni != null && ni.isAvailable()) {
            // Ethernet is tested before Wi-Fi, so a device with both connected reports ETHERNET.
            NetworkInfo netWorkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            if (netWorkInfo != null && netWorkInfo.getState() == NetworkInfo.State.CONNECTED) {

                stateCode = NetworkState.ETHERNET;

            } else if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
                    && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                stateCode = NetworkState.NETWORN_WIFI;
            } else
            {
                // Reached when neither Ethernet nor Wi-Fi is connected; with no mobile network
                // info at all the state is just AVAILABLE.
                NetworkInfo networkInfo = cm
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (networkInfo == null) {
                    stateCode = NetworkState.AVAILABLE;
                } else {

                    // Any subtype not listed, LTE for example, goes to default and becomes
                    // AVAILABLE rather than a separate state.
                    switch (networkInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                            stateCode = NetworkState.AVAILABLE;
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            stateCode = NetworkState.TWO_G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            stateCode = NetworkState.THREE_G;
                            break;

                        default:

                            stateCode = NetworkState.AVAILABLE;
                            break;
                    }
                }
            }


        } else {
            // Either there is no active network or it reports not available.
            stateCode = NetworkState.NETWORN_NONE;
        }
        return stateCode;
    }



    /**
     * 网络是否可用
     */
    public static boolean hasNetwork(Context context) {
        // Every state other than NETWORN_NONE counts as usable, including AVAILABLE and the null
        // returned for a null context.
        return getNetworkState(context) != NetworkState.NETWORN_NONE;
    }

    public static String[] getNetworkDetailState(Context context) {
        // Slot 0 gets the type name and slot 1 the extra info (empty for Wi-Fi); both stay null
        // unless the active network is CONNECTED.
        String parameter[] = new String[2];
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetInfo != null) {
            NetworkInfo.State connectState = activeNetInfo.getState();
            if (NetworkInfo.State.CONNECTED == connectState) {
                // The name is upper-cased first, so "wifi" and "WIFI" both match.
                if ("WIFI".equals(activeNetInfo.getTypeName().toUpperCase())) {
                    parameter[0] = activeNetInfo.getTypeName();
                    parameter[1] = "";
                } else {
                    parameter[0] = activeNetInfo.getTypeName();
                    parameter[1] = activeNetInfo.getExtraInfo();
                }
            }
        }
        return parameter;
    }

    public static String getDeviceMac(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();
        // Returns whatever WifiInfo reports for the MAC, with no fallback value.
        return wi.getMacAddress();

    }
}
