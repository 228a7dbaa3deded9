/*
 * Runs the app's connection stack against a local GameServer. ConnectionHandler reads the
 * endpoints property, LoginManager connects and SessionManager exchanges requests. After the
 * socket drops, ReconnectManager schedules retries on the main looper. Bus listeners record
 * results, connect events, socket closes and login states in seen, and the assertions count those
 * entries. Each failure's retry delay is read off the looper's queue, and after the last wait a
 * new server on the same port is reached.
 */
package pomelo;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.appsflyer.SdkState;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import app.connection.RequestSender;
import app.connection.SessionManager;
import app.model.RequestPayload;
import app.model.StringPair;
import app.prefs.AppState;
import app.reconnect.ConnectionHandler;
import app.reconnect.LoginManager;
import app.reconnect.ReconnectManager;
import events.Event;
import events.EventBus;
import events.EventType;
import gameserver.GameServer;

/** Job 10: the server session from the endpoints setting, through the game-server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the parts alone, without the app's start
public class ConnectionHandlerTest {
    /**
     * Request payload whose level field comes back inside the echoed msg.
     */
    public static class Play extends RequestPayload {
        public int level = 3;
    }

    private GameServer server;
    /**
     * Copy-on-write because bus listeners may add from other threads while the test thread reads.
     */
    private final List<Object> seen = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() throws Exception {
        // Cleared so a later test does not read this test's endpoints.
        System.clearProperty("server.endpoints");
        // The test nulls server after stopping it, so it is not stopped twice here.
        if (server != null) server.stop(1000);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 10 s, then asserts, so a condition that never holds fails as
        // a plain assertion.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private long count(Object event) {
        // Matches by equals, so an event type and a login state are counted only by value.
        return seen.stream().filter(event::equals).count();
    }

    @Test
    public void sessionRequestsDropBackoffAndRelogin() throws Exception {
        AppState.setApplication(RuntimeEnvironment.getApplication());
        SdkState.foreground = true;
        int dead;
        // Binding to port 0 and closing at once gives a port with nothing listening, so the first
        // endpoint cannot be reached.
        try (ServerSocket s = new ServerSocket(0)) {
            dead = s.getLocalPort();
        }
        // Port 0 lets the server pick a free port; the chosen one is kept in port for the restart
        // later.
        server = new GameServer(0, 1);
        server.startAndWait();
        int port = server.getPort();
        // Each endpoint gets the hidden path strings ("") and the server.debug flag appended.
        System.setProperty("server.endpoints", "ws://127.0.0.1:" + dead + "/?debug=," + server.url() + "/?debug=");
        // The endpoints are read once a process: let this test's be read anew.
        java.lang.reflect.Field endpoints = ConnectionHandler.class.getDeclaredField("endpoints");
        endpoints.setAccessible(true);
        endpoints.set(ConnectionHandler.getInstance(), null);
        // EVENT_RESULT records its data and EVENT_CONNECTED its type; SOCKET_CLOSED records the
        // event and LOGIN_STATE_CHANGED the new state.
        EventBus.getInstance().register((type, data) -> seen.add(data), EventType.EVENT_RESULT);
        EventBus.getInstance().register((type, data) -> seen.add(type), EventType.EVENT_CONNECTED);
        EventBus.getInstance().subscribe((event, data) -> seen.add(event), Event.SOCKET_CLOSED);
        EventBus.getInstance().subscribe((event, data) -> seen.add(data), Event.LOGIN_STATE_CHANGED);
        ReconnectManager.getInstance().register();

        LoginManager.getInstance().relogin();
        // Waits until one session is on the server and SessionManager holds a client.
        await(() -> server.clientCount() == 1 && SessionManager.getInstance().getClient() != null);
        // SessionManager.start sent the reports: their answers reach the bus.
        await(() -> seen.stream().anyMatch(o -> o instanceof StringPair));

        // A request with no callback reaches the server too.
        assertTrue(SessionManager.getInstance().getClient().request("area.quiet", "{}", null));
        await(() -> server.routes().contains("area.quiet"));
        // A one-element array lets the lambda hand the answer back to the test thread.
        final StringPair[] answer = new StringPair[1];
        assertTrue(RequestSender.getInstance().sendWithCallback("area.play", new Play(), pair -> answer[0] = pair));
        await(() -> answer[0] != null);
        // The answer's value holds the route and its name the echoed JSON body.
        assertEquals("area.play", answer[0].value);
        JSONObject body = new JSONObject(answer[0].name);
        assertEquals("area.play", body.getString("route"));
        assertEquals(3, body.getJSONObject("msg").getInt("level"));

        // The handshake answer is read under the emptied code key: no ack, no heartbeat, not logged in.
        assertFalse(SessionManager.getInstance().getClient().isHandshakeDone());
        assertFalse(server.packetTypes().contains(2));
        assertEquals(0, count(EventType.EVENT_CONNECTED));
        assertEquals(LoginManager.State.CONNECTING, LoginManager.getInstance().getState());

        // Stopped and nulled here; the drop must raise one SOCKET_CLOSED and one DISCONNECTED.
        server.stop(1000);
        server = null;
        await(() -> count(Event.SOCKET_CLOSED) == 1 && count(LoginManager.State.DISCONNECTED) == 1);

        Looper main = Looper.getMainLooper();
        // Expected retry waits in seconds: doubling from 1 and capped at 60.
        long[] delays = {1, 2, 4, 8, 16, 32, 60, 60};
        for (int i = 0; i < delays.length; i++) {
            final int failures = i + 1;
            // Waits for failure i + 1 and for a retry that is scheduled in the future.
            await(() -> count(LoginManager.State.DISCONNECTED) == failures
                    && shadowOf(main).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
            // The delay is the gap between the next scheduled task and the looper's clock, for
            // example 4000 ms after the third failure.
            long delay = shadowOf(main).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
            assertEquals("retry " + (i + 1), TimeUnit.SECONDS.toMillis(delays[i]), delay);
            // Advancing the clock by exactly that delay runs the retry.
            shadowOf(main).idleFor(Duration.ofMillis(delay));
            // i + 2 because the first relogin already counted one CONNECTING.
            assertEquals(i + 2, count(LoginManager.State.CONNECTING));
        }

        // The ninth failure, after all eight retries, is waited for before the server comes back.
        await(() -> count(LoginManager.State.DISCONNECTED) == delays.length + 1
                && shadowOf(main).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
        // Restarted on the same port so the stored endpoint works again.
        server = new GameServer(port, 1);
        server.startAndWait();
        // 60 s covers the capped delay, so the pending retry runs.
        shadowOf(main).idleFor(Duration.ofSeconds(60));
        // A type 1 packet from the new client shows the retry reached the restarted server.
        await(() -> server.clientCount() == 1 && server.packetTypes().contains(1));
        assertNotNull(SessionManager.getInstance().getClient());
    }
}
