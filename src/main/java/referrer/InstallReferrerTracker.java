/*
 * Reads the install referrer from the Play install referrer service, reports chosen query
 * parameters from it as an event, passes it to an analytics revenue call, stores it in a
 * preference and hands it to an optional callback. connect builds a client and starts a connection
 * whose listener reads the referrer on a successful setup and then ends the connection. On
 * disconnect, the listener reconnects at once while no referrer has arrived and the retry count is
 * under 100, then schedules delayed reconnects on a static handler until the count reaches 120.
 * The received flag and retry count are static, so every tracker and listener in the process
 * shares them, and this class never resets them.
 */
package referrer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.appsflyer.SdkState;

import app.analytics2.AnalyticsSdk;
import app.util.AppUtils;
import app.util.EventTracker;

import codec.StringDecoder;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InstallReferrerTracker {
    public static final String LABEL = StringDecoder.decode(new byte[]{}, "");

    /**
     * Replaced on every connect; the listener ends the connection of whichever client is current
     * when it is called back.
     */
    InstallReferrerClient referrerClient;
    private ReferrerCallback listener;
    Runnable retryTask = null;
    /**
     * Set only after a non-empty referrer has been handled; once true, disconnects no longer
     * trigger reconnects.
     */
    static boolean referrerReceived = false;
    /**
     * Counts reconnects triggered by disconnects across all listeners: up to 100 immediate
     * reconnects, then delayed ones until it reaches 120.
     */
    static int retryCount = 0;
    /**
     * A Handler built without a Looper binds to the looper of the thread that first initializes
     * this class, so that thread must have one.
     */
    static final Handler handler = new Handler();

    /**
     * The holder class is only initialized on the first getInstance call, and class loading makes
     * that creation happen once.
     */
    private static class InstanceHolder {
        private static final InstallReferrerTracker INSTANCE = new InstallReferrerTracker();
    }

    public static InstallReferrerTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private InstallReferrerTracker() {
    }

    /**
     * Gives an empty string when nothing has been stored yet, which sendStoredReferrer treats as
     * no referrer.
     */
    public String getStoredReferrer() {
        return AppUtils.getStringPref(SdkState.getContext(), StringDecoder.decode(new byte[]{}, ""), "");
    }

    /**
     * Prefixes the referrer with fixed text and the package name so it parses as a URI whose query
     * parameters can be read; only the listed parameters with non-empty values go into the event,
     * in list order because the map is a LinkedHashMap.
     */
    private void reportReferrer(Context context, String referrer) {
        Uri uri = Uri.parse(StringDecoder.decode(new byte[]{}, "") + context.getPackageName() + StringDecoder.decode(new byte[]{}, "") + referrer);
        List<String> query_params = Arrays.asList(new String[]{StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "")});
        Map<String, String> props = new LinkedHashMap<>();
        for (String param : query_params) {
            putQueryParam(uri, param, props);
        }
        for (Map.Entry<String, String> entry : props.entrySet()) {
            String str = StringDecoder.decode(new byte[]{}, "") + entry.getKey() + StringDecoder.decode(new byte[]{}, "") + entry.getValue();
        }
        EventTracker.trackEvent(context, StringDecoder.decode(new byte[]{}, ""), props);
    }

    /**
     * A restricted context returns without connecting; the application context is used so the
     * client does not hold on to an activity.
     */
    public void connect(Context context) {
        if (context.isRestricted()) {
            return;
        }
        InstallReferrerClient build = InstallReferrerClient.newBuilder(context.getApplicationContext()).build();
        this.referrerClient = build;
        build.startConnection(new ReferrerStateListener(this, context));
    }

    public void setListener(ReferrerCallback listener) {
        this.listener = listener;
    }

    /**
     * Sends the stored referrer again, skipping null or empty values.
     */
    public void sendStoredReferrer() {
        String referrer = getStoredReferrer();
        if (!TextUtils.isEmpty(referrer)) {
            logReferrer(referrer);
        }
    }

    private void logReferrer(String referrer) {
        try {
            AnalyticsSdk.trackRevenue(StringDecoder.decode(new byte[]{}, ""), referrer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps run in order report, log, store, notify; an exception in reporting is caught, so the
     * referrer is still logged, stored and passed to the listener.
     */
    final void onReferrerReceived(Context context, String referrer) {
        try {
            reportReferrer(context, referrer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        logReferrer(referrer);
        AppUtils.setStringPref(context, StringDecoder.decode(new byte[]{}, ""), referrer);
        if (this.listener != null) {
            this.listener.onReferrer(referrer);
        }
    }

    /**
     * Parameters that are absent or empty in the URI are left out of the map.
     */
    private void putQueryParam(Uri uri, String key, Map<String, String> props) {
        String value = uri.getQueryParameter(key);
        if (!TextUtils.isEmpty(value)) {
            props.put(key, value);
        }
    }

    class ReferrerStateListener implements InstallReferrerStateListener {
        final InstallReferrerTracker tracker;
        final Context context;

        ReferrerStateListener(InstallReferrerTracker tracker, Context context) {
            this.tracker = tracker;
            this.context = context;
        }

        @Override
        public void onInstallReferrerSetupFinished(int responseCode) {
            // 0 is the library's OK code and the only case that reads the referrer; 1 (service
            // unavailable), 2 (feature not supported) and other codes only lead to ending the
            // connection.
            switch (responseCode) {
                case 0:
                    StringDecoder.decode(new byte[]{}, "");
                    StringDecoder.decode(new byte[]{}, "");
                    try {
                        ReferrerDetails details = this.tracker.referrerClient.getInstallReferrer();
                        // Only use the referrer when the install or the click has a timestamp.
                        if (details.getInstallBeginTimestampSeconds() > 0L
                                || details.getReferrerClickTimestampSeconds() > 0L) {
                            String referrer = details.getInstallReferrer();
                            StringDecoder.decode(new byte[]{}, "");
                            String str = StringDecoder.decode(new byte[]{}, "") + referrer;
                            if (!TextUtils.isEmpty(referrer)) {
                                this.tracker.onReferrerReceived(this.context.getApplicationContext(), referrer);
                                InstallReferrerTracker.referrerReceived = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    StringDecoder.decode(new byte[]{}, "");
                    StringDecoder.decode(new byte[]{}, "");
                    break;
                case 2:
                    StringDecoder.decode(new byte[]{}, "");
                    StringDecoder.decode(new byte[]{}, "");
                    break;
                default:
                    break;
            }
            // The connection is ended after every setup result, so each connection reads the
            // referrer at most once.
            if (this.tracker.referrerClient != null) {
                this.tracker.referrerClient.endConnection();
            }
        }

        @Override
        public void onInstallReferrerServiceDisconnected() {
            StringDecoder.decode(new byte[]{}, "");
            StringDecoder.decode(new byte[]{}, "");
            if (this.tracker.referrerClient != null) {
                this.tracker.referrerClient.endConnection();
            }
            // Until the referrer has come, reconnect at once for the first 100 attempts, then with a delay until 120.
            if (!InstallReferrerTracker.referrerReceived && InstallReferrerTracker.retryCount < 100) {
                InstallReferrerTracker.retryCount++;
                this.tracker.connect(this.context.getApplicationContext());
                return;
            }
            // Reached once 100 immediate reconnects are used up; here each disconnect raises the
            // count first, so counts 101 to 119 each post a reconnect three minutes later, and at
            // 120 any pending task is removed and retrying stops.
            if (InstallReferrerTracker.referrerReceived) {
                return;
            }
            InstallReferrerTracker.retryCount++;
            if (InstallReferrerTracker.retryCount >= 120) {
                if (this.tracker.retryTask != null) {
                    InstallReferrerTracker.handler.removeCallbacks(this.tracker.retryTask);
                    this.tracker.retryTask = null;
                    return;
                }
                return;
            }
            // One RetryTask is created and reused; posting the same runnable again can queue it
            // more than once.
            if (this.tracker.retryTask == null) {
                this.tracker.retryTask = new RetryTask(this);
            }
            InstallReferrerTracker.handler.postDelayed(this.tracker.retryTask, 180000L);
        }

        /**
         * Runs on the shared handler and simply starts a fresh connection through the listener's
         * tracker and context.
         */
        class RetryTask implements Runnable {
            final ReferrerStateListener stateListener;

            RetryTask(ReferrerStateListener listener) {
                this.stateListener = listener;
            }

            @Override
            public void run() {
                this.stateListener.tracker.connect(this.stateListener.context.getApplicationContext());
            }
        }
    }
}
