package ru.quabenix.financialarchitect.service.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Checks device network status.
 */
public class NetworkStatus {

    private ConnectivityManager connectivityManager;

    private NetworkStatus(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Used by subclasses; leaves the connectivity manager unset.
     */
    protected NetworkStatus() {
    }

    /**
     * Determines network state from network object.
     * @param network network object
     * @return status
     */
    private NetworkState fromNetwork(Network network) {
        boolean hasCellular = false;
        boolean hasWifi = false;
        boolean hasVpn = false;

        if (network != null) {
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            // Only validated networks count, so a network that is connected but has no validated
            // internet reports no connection.
            if (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {

                hasCellular = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                hasWifi = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                hasVpn = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
            }
        }

        // Only isConnected reads these flags and it ORs them, so cellular, Wi-Fi or VPN each
        // counts as connected.
        return new NetworkState(hasCellular, hasWifi || hasVpn);
    }

    /**
     * Determines network state from active network info objet.
     * @return status
     */
    @SuppressWarnings("deprecation")
    private NetworkState fromActiveNetworkInfo() {
        // A missing manager or a missing active network gives a disconnected state.
        NetworkInfo info = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;

        boolean hasWifi = false;
        boolean hasMobile = false;

        if (info != null && info.isConnected()) {
            // Connected types other than Wi-Fi and mobile, such as Ethernet, leave both flags
            // false.
            hasWifi = info.getType() == ConnectivityManager.TYPE_WIFI;
            hasMobile = info.getType() == ConnectivityManager.TYPE_MOBILE;
        }

        return new NetworkState(hasWifi, hasMobile);
    }

    // initialization -----------------------------------------------------------------------------------------------

    /**
     * Detects network status : has internet access or not and which connection mode is being used.
     * @param context context
     * @return network state
     */
    public static NetworkState get(Context context) {
        // Looks up the connectivity service again on every call.
        return new NetworkStatus(context).getNetworkState();
    }

    /**
     * Detects network status : has internet access or not and which connection mode is being used.
     * @return network state
     */
    public NetworkState getNetworkState() {
        // getActiveNetwork exists only from API 23; older devices fall back to the deprecated
        // NetworkInfo.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                fromNetwork(connectivityManager.getActiveNetwork()) :
                fromActiveNetworkInfo();
    }

    /**
     * Information about network conditions : whether application has access to network
     * and, if affirmative, what kind of connection is being used.
     */
    public static class NetworkState {

        private boolean wifi;
        private boolean mobile;

        private NetworkState(boolean wifi, boolean mobile) {
            this.wifi = wifi;
            this.mobile = mobile;
        }

        /**
         * Checks in general if any network connection is available.
         * @return boolean indicating the status
         */
        public boolean isConnected() {
            return wifi || mobile;
        }
    }
}
