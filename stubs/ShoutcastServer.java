/*
 * Stand-in for a Shoutcast server (v1 and v2), which no registry serves. It is written from the
 * app's callers (ShoutcastV1Stats, ShoutcastV2Stats and their handlers), not from the real server.
 *
 * Listeners connect to / (stream 1, as on v1) or to /stream/S/ (stream S, as on v2) and get a
 * stream of silent bytes for as long as they stay. /admin.cgi?pass=P&mode=viewxml (v1) and
 * /admin.cgi?sid=S&pass=P&mode=viewxml (v2) list the live listeners of that stream: the count,
 * the average connected seconds, and per listener its address, id and connected seconds. A
 * listener's address is the connection's, or the first X-Forwarded-For address where a proxy
 * sends one. A wrong password gets 403 and no stats.
 *
 * Run: java stubs/ShoutcastServer.java PORT PASSWORD
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ShoutcastServer {

    static final class Connection {
        final int uid;
        final String sid;
        final String address;
        final long start = System.currentTimeMillis();

        Connection(int uid, String sid, String address) {
            this.uid = uid;
            this.sid = sid;
            this.address = address;
        }
    }

    private final String password;
    private final Map<Integer, Connection> connections = new ConcurrentHashMap<>();
    private final AtomicInteger nextUid = new AtomicInteger(1);

    ShoutcastServer(String password) {
        this.password = password;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java ShoutcastServer.java PORT PASSWORD");
            System.exit(2);
        }
        ShoutcastServer shoutcast = new ShoutcastServer(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", shoutcast::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Shoutcast stand-in on 127.0.0.1:" + args[0]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/admin.cgi"))
                admin(exchange);
            else if (path.equals("/") || path.matches("/stream/\\d+/?"))
                listen(exchange, path.equals("/") ? "1" : path.split("/")[2]);
            else
                exchange.sendResponseHeaders(404, -1);
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    params.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return params;
    }

    private void admin(HttpExchange exchange) throws IOException {
        Map<String, String> params = query(exchange);
        if (!password.equals(params.get("pass")) || !"viewxml".equals(params.get("mode"))) {
            exchange.sendResponseHeaders(403, -1);
            return;
        }
        String sid = params.getOrDefault("sid", "1");
        long now = System.currentTimeMillis();
        StringBuilder listeners = new StringBuilder();
        int count = 0;
        long total = 0;
        for (Connection connection : connections.values()) {
            if (!connection.sid.equals(sid))
                continue;
            long seconds = (now - connection.start) / 1000;
            count++;
            total += seconds;
            listeners.append("<LISTENER><HOSTNAME>").append(connection.address).append("</HOSTNAME><UID>")
                    .append(connection.uid).append("</UID><CONNECTTIME>").append(seconds)
                    .append("</CONNECTTIME></LISTENER>");
        }
        // The reply holds only the count, average time and listeners; a real Shoutcast viewxml
        // reply also carries fields such as PEAKLISTENERS, MAXLISTENERS and SONGTITLE, and per
        // listener more, such as USERAGENT.
        String xml = "<?xml version=\"1.0\" standalone=\"yes\" ?><SHOUTCASTSERVER><CURRENTLISTENERS>" + count
                + "</CURRENTLISTENERS><AVERAGETIME>" + (count == 0 ? 0 : total / count) + "</AVERAGETIME><LISTENERS>"
                + listeners + "</LISTENERS></SHOUTCASTSERVER>";
        byte[] body = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    private void listen(HttpExchange exchange, String sid) throws IOException {
        String forwarded = exchange.getRequestHeaders().getFirst("X-Forwarded-For");
        String address = forwarded != null ? forwarded.split(",")[0].trim()
                : exchange.getRemoteAddress().getAddress().getHostAddress();
        Connection connection = new Connection(nextUid.getAndIncrement(), sid, address);
        connections.put(connection.uid, connection);
        try {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            // Listeners get zero bytes every half second, where a real Shoutcast server relays the
            // encoded audio its source sends.
            byte[] silence = new byte[1024];
            while (true) {
                out.write(silence);
                out.flush();
                Thread.sleep(500);
            }
        } catch (IOException | InterruptedException gone) {
            // The listener left.
        } finally {
            connections.remove(connection.uid);
        }
    }
}
