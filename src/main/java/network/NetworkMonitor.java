/*
 * Lazy singleton that asks DeviceUtils about connectivity, using the application context from
 * SdkState.
 */
package network;

import com.appsflyer.SdkState;

import app.util.DeviceUtils;

/**
 * Whether the device has a connected network now.
 */
public class NetworkMonitor {
    private static NetworkMonitor instance;

    public static synchronized NetworkMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkMonitor();
        }
        return instance;
    }

    /**
     * Checked on each call with nothing cached, so the result reflects the network at that moment.
     */
    public boolean isConnected() {
        return DeviceUtils.isNetworkAvailable(SdkState.getContext());
    }
}
