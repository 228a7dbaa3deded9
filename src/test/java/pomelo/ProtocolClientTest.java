package pomelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.appsflyer.SdkState;
import com.appsflyer.AttributionLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.connection.SessionManager;
import app.prefs.AppState;
import app.reconnect.ConnectionHandler;
import events.EventBus;
import events.EventType;
import gameserver.GameServer;

/** Job 11: ProtocolClient's push, kick and close as ConnectionHandler and SessionManager join it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProtocolClientTest {
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void pushKickAndClose() throws Exception {
        AppState.setApplication(RuntimeEnvironment.getApplication());
        SdkState.foreground = true;
        GameServer server = new GameServer(0, 1);
        server.startAndWait();
        try {
            // A single endpoint is used, so no fallback is involved.
            System.setProperty("server.endpoints", server.url() + "/?debug=");
            Field endpoints = ConnectionHandler.class.getDeclaredField("endpoints");
            endpoints.setAccessible(true);
            // Clears the endpoints already read, so this test's property is used.
            endpoints.set(ConnectionHandler.getInstance(), null);
            List<Object> messages = new java.util.concurrent.CopyOnWriteArrayList<>();
            EventBus.getInstance().register((type, data) -> messages.add(data), EventType.EVENT_MESSAGE);
            // Cleared so that the size checks below count only this test's calls.
            AttributionLog.calls.clear();
            ConnectionHandler.getInstance().connect();
            // Waits for the handshake, since the push and kick need a session.
            await(() -> server.packetTypes().contains(1));

            server.push("onChat", "{\"text\":\"hi\"}");
            server.kick("{\"reason\":\"kick\"}");
            // The kick reaches SessionManager's kick listener: AttributionLog.logMessage(hidden string, "").
            await(() -> AttributionLog.calls.size() == 1);
            assertEquals("message ", AttributionLog.calls.get(0));
            // The push came first on that socket but posts nothing: data pushes go to route callbacks (none
            // added); the push listener hears heartbeats, unread as the handshake's code key is emptied.
            assertTrue(messages.isEmpty());

            // Closed, the client drops its listeners: the next kick goes unheard; ConnectionHandler
            // still reports the drop to AttributionLog ("" + code 1001 + reason "").
            SessionManager.getInstance().getClient().close();
            server.kick("{\"reason\":\"kick\"}");
            server.stop(1000);
            // Stopping the server drops the socket, and 1001 is the WebSocket "going away" code.
            await(() -> AttributionLog.calls.size() == 2);
            assertEquals("message 1001", AttributionLog.calls.get(1));
        } finally {
            // Runs even when an assertion fails. The server may already be stopped, so a second
            // stop must be harmless.
            System.clearProperty("server.endpoints");
            server.stop(1000);
        }
    }
}
