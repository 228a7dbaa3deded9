/*
 * Exercises PomeloClient directly against a local GameServer with requests, server pushes, kicks
 * and closing. setUp starts the server on a free port and adds close and heartbeat listeners that
 * write into the events queue. It then connects and waits up to 5 s for a type 1 packet. Each test
 * polls the queue with a 10 s limit, and tearDown closes the client and stops the server, even
 * after a test has closed the client itself.
 */
package pomelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;
import pomelo.client.PomeloClient;

/** Job 11: PomeloClient against the game-server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class PomeloClientTest {
    private GameServer server;
    private PomeloClient client;
    /**
     * Holds at most 16 entries; add throws once it is full.
     */
    private final BlockingQueue<Object> events = new ArrayBlockingQueue<>(16);

    @Before
    public void setUp() throws Exception {
        server = new GameServer(0, 1);
        server.startAndWait();
        client = new PomeloClient(server.url());
        client.setCloseListener((code, reason) -> events.add("close " + code));
        // This listener is the one that hears a kick, so it writes "kick".
        client.setHeartbeatListener(() -> events.add("kick"));
        client.connect();
        long end = System.currentTimeMillis() + 5000;
        // setUp does not fail if that packet never arrives; the tests then fail on their own
        // polls.
        while (!server.packetTypes().contains(1) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    @After
    public void tearDown() throws Exception {
        client.close();
        server.stop(1000);
    }

    @Test
    public void requestGetsItsResponseThoughTheHandshakeKeysAreEmpty() throws Exception {
        // A request with no callback is sent all the same; its answer is dropped.
        client.request("area.quiet", "{}", null);
        // This answer is the first thing queued, since the quiet request has no callback to queue
        // its answer.
        client.request("area.play", "{\"n\":7}", message -> events.add(message));
        // poll returns null after 10 s, and String.valueOf then shows null in the failure message.
        Object got = events.poll(10, TimeUnit.SECONDS);
        assertTrue(String.valueOf(got), got instanceof codec.MessageCodec.Message);
        codec.MessageCodec.Message message = (codec.MessageCodec.Message) got;
        assertEquals("area.play", message.getRoute());
        JSONObject body = message.getData();
        assertEquals("area.play", body.getString("route"));
        assertEquals(7, body.getJSONObject("msg").getInt("n"));
        // The answer to the handshake is read under the emptied code key: no ack, no heartbeat.
        assertFalse(client.isHandshakeDone());
        // One type 1 packet and then one type 4 packet for each of the two requests, and nothing
        // else.
        assertEquals(java.util.Arrays.asList(1, 4, 4), server.packetTypes());
        assertEquals(java.util.Arrays.asList("area.quiet", "area.play"), server.routes());
    }

    @Test
    public void pushReachesItsListener() throws Exception {
        // The listener is added before the push so the message cannot be missed.
        client.addPushListener("onChat", message -> events.add(message));
        server.push("onChat", "{\"text\":\"hi\"}");
        codec.MessageCodec.Message message = (codec.MessageCodec.Message) events.poll(10, TimeUnit.SECONDS);
        assertEquals("onChat", message.getRoute());
        assertEquals("hi", message.getData().getString("text"));
    }

    @Test
    public void kickReachesTheKickListener() throws Exception {
        server.kick("{\"reason\":\"kick\"}");
        assertEquals("kick", events.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void closeReachesTheCloseListener() throws Exception {
        client.close();
        // 1000 is the WebSocket normal-closure code.
        assertEquals("close 1000", events.poll(10, TimeUnit.SECONDS));
        // a request on the closed socket cannot be sent: the error listener hears it
        client.setErrorListener(message -> events.add("error"));
        client.request("area.play", "{}", message -> events.add(message));
        assertEquals("error", events.poll(10, TimeUnit.SECONDS));
    }
}
