// Stand-in for the analytics collector server the SDK reports to, which can't be had: a JDK HttpServer on
// 127.0.0.1 that answers 200 to every request and keeps each body it receives, in order, for the run to read.
package collector;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class EventCollector {
    private final HttpServer server;
    private final List<String> bodies = new ArrayList<>();

    private EventCollector(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                body = new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
            synchronized (bodies) {
                bodies.add(body);
                bodies.notifyAll();
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    /** Starts a collector on a free port of 127.0.0.1. */
    public static EventCollector start() throws IOException {
        return new EventCollector(0);
    }

    /** The address to hand the SDK (setEndpoint, or the setting analytics.endpoint). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/events";
    }

    /** The bodies received so far. */
    public List<String> bodies() {
        synchronized (bodies) {
            return new ArrayList<>(bodies);
        }
    }

    /** Waits until at least count bodies have come, or timeoutMs has passed; returns those received. */
    public List<String> awaitBodies(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (bodies) {
            long left;
            while (bodies.size() < count && (left = end - System.currentTimeMillis()) > 0) {
                bodies.wait(left);
            }
            return new ArrayList<>(bodies);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
