/*
 * Puts into SessionManager a ProtocolClient that answers every request synchronously and keeps
 * each message body it was sent. install swaps it in by reflection. After that, request builds a
 * response Message and calls the callback before returning, so tests can check results and count
 * bodies at once.
 */
package attribution;

import app.connection.SessionManager;
import app.protocol.ProtocolClient;

import codec.MessageCodec.Message;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import pomelo.client.ResponseCallback;

/** The session client: records each request, answers as the game-server stand-in does (or answer). */
class FakeServer extends ProtocolClient {
    final List<String> sent = new ArrayList<>();
    String answer;

    static FakeServer install() throws Exception {
        FakeServer server = new FakeServer();
        // The field is private, so it is reached and set by reflection on the shared
        // SessionManager instance.
        Field client = SessionManager.class.getDeclaredField("client");
        client.setAccessible(true);
        client.set(SessionManager.getInstance(), server);
        return server;
    }

    @Override
    public boolean request(String route, String msg, ResponseCallback callback) {
        sent.add(msg);
        // The response id is the number of requests so far, so the first request gets id 1.
        Message message = new Message(sent.size(), 2, 0, route, new byte[0]);
        try {
            // When answer is null the body echoes code 200, the route and msg; msg is spliced in
            // raw, so a msg that is not valid JSON makes the constructor throw.
            message.setBody(new JSONObject(answer != null ? answer
                    : "{\"code\":200,\"route\":\"" + route + "\",\"msg\":" + msg + "}"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        callback.onResponse(message);
        return true;
    }

    int count(String part) {
        // Counts bodies that contain part, not occurrences: a body holding part twice counts once.
        return (int) sent.stream().filter(body -> body.contains(part)).count();
    }
}
