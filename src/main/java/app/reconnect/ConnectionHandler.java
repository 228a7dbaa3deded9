/*
 * Manages one live socket connection through a lazily created singleton. connect builds the
 * endpoint list once, closes any earlier socket and hands the endpoints to CallStats. CallStats's
 * success callback makes the winning socket active and registers this handler as its listener.
 * Every listener callback first checks that the reporting request is the current activeConnection,
 * so events from a replaced socket are ignored. Outgoing data goes through send, sendPacket and
 * sendBytes, which return false when no socket is active. Incoming bytes and errors go to
 * SessionManager, and errors and failures also clear the connection and post an EventBus event.
 */
package app.reconnect;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.appsflyer.SdkLog;
import com.appsflyer.SdkState;
import com.appsflyer.SdkSettings;
import com.appsflyer.JsonHelper;
import com.appsflyer.AttributionLog;

import net.Request;
import net.Response;
import net.ResponseListener;

import analytics.Analytics;
import bytes.ByteString;
import app.connection.SessionManager;
import events.Event;
import events.EventBus;
import packets.AuthMessage;
import packets.HandshakeMessage;
import app.protocol2.Envelope;
import analytics2.AnalyticsConfig;
import app.scheduler.CallStats;
import socket.SocketConnection;
import codec.StringDecoder;
import app.analytics2.SessionStore;
import app.util.DebugFlags;
import app.util.DeviceUtils;
import util.EnvUtils;

/**
 * A class to manage the socket connection service tasks
 */
public class ConnectionHandler extends ResponseListener {
    private static ConnectionHandler instance;
    private static String logTag =
            StringDecoder.decode(new byte[]{}, "");
    /**
     * Built by the first connect, one entry per AnalyticsConfig tag; null until then and reused on
     * every later connect.
     */
    String[] endpoints;
    /**
     * Id of the latest successful connection; it is not cleared when the connection is, so it can
     * outlive activeConnection.
     */
    private String connectionId = "";
    /**
     * The only socket whose callbacks are acted on; null before the first success and after an
     * error or failure.
     */
    private SocketConnection activeConnection;
    private boolean hasOverride = false;
    /**
     * Set by setOverrideHost; connect's success callback resets both fields, so an override lasts
     * only until the next successful connect.
     */
    private String overrideHost = null;

    public static ConnectionHandler getInstance() {
        if (instance == null) {
            instance = new ConnectionHandler();
        }
        return instance;
    }

    private void clearConnection() {
        activeConnection = null;
    }

    /**
     * Currently resolved client host used by SDK
     *
     * @return {@link String} hostname
     */
    private String resolveHost() {
        // Chooses the host in priority order: a suffix parsed from the stored device id, then
        // overrideHost, then the install identifier. A non-empty stored id wins even when parsing
        // yields "", so the override is then never used.
        String host;

        String storedId = SessionStore.getStoredDeviceId();
        if (!TextUtils.isEmpty(storedId)) {
            host = parseHostSuffix(storedId);
            String suffix0 =
                    StringDecoder.decode(new byte[]{}, "") + host;
        } else if (overrideHost != null) {
            host = overrideHost;
            String suffix1 =
                    StringDecoder.decode(new byte[]{}, "") + host;
        } else {
            host = DeviceUtils.getInstallIdentifier();
            String suffix2 =
                    StringDecoder.decode(new byte[]{}, "") + host;
        }
        return host;
    }

    public void flushQueue() {
        SessionManager.getInstance().stop();
    }

    /**
     * Returns false when there is no active socket, otherwise whatever the socket reports for the
     * text send.
     */
    boolean send(String msg) {
        return activeConnection != null && activeConnection.send(msg);
    }

    /**
     * Gets the connection id of the latest established connection
     *
     * @return {@link String} id of the connection
     */
    public String getConnectionId() {
        return connectionId;
    }

    /**
     * Splits on a separator and returns the last piece only if DeviceUtils accepts it as a suffix.
     * Input without the separator, input that splits into fewer than two pieces, or a rejected
     * last piece all give "". The parameter shadows the field, so the field is never changed here.
     */
    private String parseHostSuffix(String overrideHost) {
        if (TextUtils.isEmpty(overrideHost)) {
            return "";
        }
        if (!TextUtils.isEmpty(overrideHost)) {
            if (overrideHost.contains(StringDecoder.decode(new byte[]{}, ""))) {
                String[] hosts = overrideHost.split(StringDecoder.decode(new byte[]{}, ""));
                if (hosts.length > 1) {
                    if (DeviceUtils.isValidSuffix(hosts[hosts.length - 1])) {
                        overrideHost = hosts[hosts.length - 1];
                    } else {
                        overrideHost = "";
                    }
                } else {
                    overrideHost = "";
                }
            } else overrideHost = "";
        }
        return overrideHost;
    }

    public void connect() {
        // The endpoints are computed only once, so later changes to tags, environment or
        // serverDebug are not reflected while endpoints stays set.
        if (endpoints == null) {
            endpoints = new String[AnalyticsConfig.getInstance().getTags().length];
            String blob;
            // The middle part of every endpoint depends on whether EnvUtils selects the alternate
            // endpoint for the current context.
            blob = EnvUtils.useAlternateEndpoint(SdkState.getContext()) ?
                    StringDecoder.decode(new byte[]{}, "") :
                    StringDecoder.decode(new byte[]{}, "");
            for (int i = 0; i < endpoints.length; i++) {
                // Each endpoint is the tag, then the environment part, two fixed parts and
                // SdkSettings.serverDebug(); three tags give three endpoints in tag order.
                endpoints[i] = AnalyticsConfig.getInstance().getTags()[i] + blob +
                        StringDecoder.decode(new byte[]{}, "") +
                        StringDecoder.decode(new byte[]{}, "") +
                        SdkSettings.serverDebug();
                DebugFlags.logInfo(logTag, endpoints[i]);
            }
        }
        // The old socket is detached before it is closed, so any callback it fires while closing
        // fails the activeConnection check.
        SocketConnection connection = activeConnection;
        activeConnection = null;
        if (connection != null) {
            connection.close();
        }

        Analytics.getInstance().onLaunch();

        CallStats.getInstance().start(endpoints, new CallStats.Listener() {

            @Override
            public void onSuccess(SocketConnection connection, Response response) {
                StringDecoder.decode(new byte[]{}, "");
                StringDecoder.decode(new byte[]{}, "");
                Analytics.getInstance().onBackground();
                hasOverride = false;
                overrideHost = null;
                // The id and the active socket are set before onOpened, because onOpened ignores
                // any request that is not activeConnection.
                connectionId = connection.getId();
                activeConnection = connection;
                connection.setListener(ConnectionHandler.this);
                onOpened(connection, response);
            }

            @Override
            public void onFailure() {
                // The request is null, so this gets past the stale check only while
                // activeConnection is still null, as connect left it.
                onConnectionError(null, 0, "");
            }
        });
    }

    @Override
    public void onClosing(Request request, int code, String reason) {
        // Closing is only logged; the connection is cleared by onConnectionError or onFailure
        // instead.
        if (activeConnection != request) return;

        String suffix =
                StringDecoder.decode(new byte[]{}, "");
        SdkLog.i(logTag, suffix);
    }

    /**
     * Send a {@link Envelope} through the active connection socket.
     *
     * @param message Envelope message to be sent.
     * @return <b>true</b> if sending was successful or else <b>false</b>
     */
    public boolean sendPacket(Envelope message) {
        // Only these message types may be sent while not logged in
        if ((message instanceof AuthMessage) ||
                (message instanceof HandshakeMessage) ||
                LoginManager.getInstance().isLoggedIn()) {
            // Serialized with JsonHelper and sent as text; false covers both a rejected type and a
            // missing socket.
            return send(JsonHelper.getInstance().toJson(message));
        }

        return false;
    }

    public boolean sendBytes(byte[] message) {
        try {
            if (activeConnection == null) {
                return false;
            }
            // Any exception thrown by wrapping or sending is caught and reported as false.
            boolean success = activeConnection.sendMessage(ByteString.wrap(message));
            return success;
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void onOpened(Request request, Response response) {
        if (activeConnection != request) return;

        String suffix0 =
                StringDecoder.decode(new byte[]{}, "");
        SdkLog.i(logTag, suffix0);
        // Session work starts only after this open notification, which connect's success callback
        // calls directly.
        SessionManager.getInstance().start();

    }

    @Override
    public void onMessage(Request request, ByteString bytes) {
        if (activeConnection != request) return;
        SessionManager.getInstance().sendBytes(bytes);
    }

    @Override
    public void onConnectionError(Request request, int code, String reason) {
        if (activeConnection != request) return;
        // Clearing first makes later callbacks from this socket fail the stale check, and all
        // sends return false until the next connect.
        clearConnection();
        String suffix0 =
                StringDecoder.decode(new byte[]{}, "");
        SdkLog.i(logTag, suffix0 + code + reason);
        // SessionManager gets the close code and reason before listeners are told through
        // SOCKET_CLOSED.
        SessionManager.getInstance().sendWithCode(code, reason);
        EventBus.getInstance().post(Event.SOCKET_CLOSED, null);
        String suffix1 =
                StringDecoder.decode(new byte[]{}, "");
        AttributionLog.logMessage(suffix1 + code + reason);
    }

    @Override
    public void onFailure(Request request, Throwable reason, @Nullable Response response) {
        // reason must be non-null, because its message is read below.
        if (activeConnection != request) return;
        clearConnection();
        String suffix0 =
                StringDecoder.decode(new byte[]{}, "");
        SdkLog.i(logTag, suffix0);

        String suffix1 =
                StringDecoder.decode(new byte[]{}, "");
        SessionManager.getInstance().sendMessage(suffix1);
        // Failures post SOCKET_FAILED, not SOCKET_CLOSED, so subscribers can tell the two paths
        // apart.
        EventBus.getInstance().post(Event.SOCKET_FAILED, null);
        String suffix2 =
                StringDecoder.decode(new byte[]{}, "");
        AttributionLog.logMessage(suffix2 + reason.getMessage());
    }

    /**
     * Used to set custom hostname
     *
     * @param overrideHost Hostname that will be used instead of the default one
     */
    public void setOverrideHost(String overrideHost) {
        // Takes effect through resolveHost only when no stored device id is present.
        hasOverride = true;
        this.overrideHost = overrideHost;
    }
}
