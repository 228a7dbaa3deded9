package app.analytics2;

import android.text.TextUtils;

import com.appsflyer.SdkSettings;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.prefs.Prefs;
import codec.StringDecoder;
import requests.EventCallback;

/**
 * The sink used when tracking is on: it holds the events it is given and posts each one, as JSON, to the
 * address AnalyticsSdk.setEndpoint / saveSession stored (the app setting analytics.endpoint when none is
 * stored). It sends on a forced event, a full batch, its timer, flush and the app going to the background;
 * what can't be sent yet stays held. Sending runs on AppContext's background handler.
 */
public class ActiveTracker implements EventSink {
    /** The key the address is stored under by setEndpoint and saveSession, hidden like theirs. */
    private static final String ADDRESS_KEY = StringDecoder.decode(new byte[]{}, "");
    /**
     * At 20 held events a track call sends without waiting for the timer.
     */
    private static final int BATCH_SIZE = 20;
    /**
     * The timer sends every 30 s while it runs. onPause stops it; onResume and startTimer restart
     * it.
     */
    private static final long SEND_INTERVAL_MS = 30 * 1000;
    /**
     * Connecting and reading are each limited to 10 s.
     */
    private static final int TIMEOUT_MS = 10 * 1000;

    private final List<JSONObject> pending = new ArrayList<>();
    /**
     * volatile, because setEnabled may run on a different thread from track.
     */
    private volatile boolean enabled = true;

    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            send();
            // Reposts itself after each send, so the timer keeps running until its callbacks are
            // removed.
            AppContext.getHandler().postDelayed(this, SEND_INTERVAL_MS);
        }
    };

    @Override
    public void track(String eventId, EventCallback eventCallback, boolean force) {
        // When off, the event is dropped, not held for later.
        if (!enabled) {
            AppLog.d("tracking off, event not kept: " + eventId);
            return;
        }
        int held;
        try {
            JSONObject body = new JSONObject();
            body.put("event", eventId);
            body.put("type", eventCallback.getType());
            body.put("key", ConfigStore.getKey());
            body.put("sdk", AppLog.getVersion());
            body.put("time", eventCallback.getCreatedAt());
            body.put("data", eventCallback.toJson());
            // pending is shared with the worker thread, so the count is taken under the same lock
            // as the add.
            synchronized (pending) {
                pending.add(body);
                held = pending.size();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // force sends at once. Otherwise the 20th held event triggers a flush, and fewer wait for
        // the timer.
        if (force || held >= BATCH_SIZE) {
            flush();
        }
    }

    @Override
    public void flush() {
        // Sending runs on the worker thread, never the caller's, because post blocks on the
        // network.
        AppContext.getHandler().post(new Runnable() {
            @Override
            public void run() {
                send();
            }
        });
    }

    /** Sends what it holds once more, then starts over empty: whatever could not be sent is dropped. */
    @Override
    public void reset() {
        AppContext.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The clear follows send on the same thread. It drops what send left, plus
                // anything track added meanwhile.
                send();
                synchronized (pending) {
                    pending.clear();
                }
            }
        });
    }

    @Override
    public void onPause() {
        // The timer is stopped before the final send, so no timed send follows the pause.
        AppContext.getHandler().removeCallbacks(timerRunnable);
        flush();
    }

    @Override
    public void onResume() {
        startTimer();
    }

    @Override
    public void startTimer() {
        // Removing first keeps at most one timer pending however often this is called.
        AppContext.getHandler().removeCallbacks(timerRunnable);
        AppContext.getHandler().postDelayed(timerRunnable, SEND_INTERVAL_MS);
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        ConfigStore.setEnabled(enabled);
        // Turning off drops held events; turning on does not restart the timer.
        if (!enabled) {
            AppContext.getHandler().removeCallbacks(timerRunnable);
            synchronized (pending) {
                pending.clear();
            }
        }
    }

    private String address() {
        String stored = null;
        try {
            stored = Prefs.getString(AppContext.getAppContext(), ADDRESS_KEY, null);
        } catch (ClassCastException e) {
            // the key holds a number stored by another call, not an address
        }
        // A missing or empty stored address falls back to the setting. If both are empty, send
        // holds everything.
        return TextUtils.isEmpty(stored) ? SdkSettings.setting("analytics.endpoint", "") : stored;
    }

    /** Posts the held events in order; stops at the first that fails, keeping it and those after it. */
    private void send() {
        String address = address();
        if (TextUtils.isEmpty(address)) {
            AppLog.d("no address yet, holding events");
            return;
        }
        // Reads the head under the lock but posts outside it, so track is never blocked by the
        // network.
        while (true) {
            JSONObject body;
            synchronized (pending) {
                if (pending.isEmpty()) return;
                body = pending.get(0);
            }
            if (!post(address, body.toString())) return;
            synchronized (pending) {
                // Removes the body just posted rather than whatever is at index 0, since the list
                // may change during the post.
                pending.remove(body);
            }
        }
    }

    private boolean post(String address, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            AppLog.d("sent to " + address + ": " + code);
            // Only a 2xx status counts as sent; any other code keeps the event for a later try.
            return code >= 200 && code < 300;
        } catch (Exception e) {
            AppLog.d("not sent to " + address + ": " + e);
            return false;
        } finally {
            // Disconnects on success and on failure.
            if (connection != null) connection.disconnect();
        }
    }
}
