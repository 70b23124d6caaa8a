/*
 * Fake stats server for tests: one local HTTP server on a free port returns three fixed XML pages.
 * Each page is returned only for the exact request one stream type is expected to send with the
 * right password. Any other request gets an error status with no body, so a wrong password, a
 * wrong path or a missing Authorization header shows up as a failed fetch. It is AutoCloseable so
 * tests can stop it with try-with-resources.
 */
package gr.nortato.android.webradiostats;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

/**
 * Stats pages on 127.0.0.1 as the three server types give them, with password "pw" unless another
 * is given: Shoutcast v1 (one listener), Shoutcast v2 stream 2 (one listener) and Icecast 2 mount
 * /live behind Basic auth as admin (two listeners, sent gzipped).
 */
public final class StatsServers implements AutoCloseable {

    public static final String V1 = "<SHOUTCASTSERVER><CURRENTLISTENERS>1</CURRENTLISTENERS><AVERAGETIME>123</AVERAGETIME>"
            + "<LISTENERS><LISTENER><HOSTNAME>8.8.8.8</HOSTNAME><UID>1</UID><CONNECTTIME>100</CONNECTTIME></LISTENER></LISTENERS></SHOUTCASTSERVER>";
    public static final String V2 = "<SHOUTCASTSERVER><CURRENTLISTENERS>1</CURRENTLISTENERS><AVERAGETIME>200</AVERAGETIME>"
            + "<LISTENERS><LISTENER><HOSTNAME>147.102.1.1</HOSTNAME><UID>7</UID><CONNECTTIME>200</CONNECTTIME></LISTENER></LISTENERS></SHOUTCASTSERVER>";
    public static final String ICECAST = "<icestats><source mount=\"/live\"><Listeners>2</Listeners>"
            + "<listener><IP>10.0.0.3</IP><UserAgent>a</UserAgent><Connected>30</Connected><ID>3</ID></listener>"
            + "<listener><IP>8.8.4.4</IP><UserAgent>b</UserAgent><Connected>50</Connected><ID>4</ID></listener></source></icestats>";

    private final HttpServer server;
    private final String password;

    public StatsServers() throws IOException {
        // The default password "pw" matches what the tests store with their streams.
        this("pw");
    }

    /** The same pages behind another password, which the requests must carry intact. */
    public StatsServers(String password) throws IOException {
        this.password = password;
        // Port 0 picks a free port; tests read it back through port().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // String.valueOf turns a missing query into "null", so the equals checks below fail
        // instead of throwing.
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        // The expected header is built on each request from the fixed user admin and this server's
        // password.
        String auth = "Basic " + Base64.getEncoder().encodeToString(("admin:" + password).getBytes(StandardCharsets.UTF_8));
        // Queries must match character for character, parameter order included, and the type 1
        // page also needs sid=2 first. Any other path under /admin/ gets 401, everything else gets
        // 403, and -1 sends no body.
        if (path.equals("/admin.cgi") && query.equals("pass=" + password + "&mode=viewxml"))
            send(exchange, V1, false);
        else if (path.equals("/admin.cgi") && query.equals("sid=2&pass=" + password + "&mode=viewxml"))
            send(exchange, V2, false);
        else if (path.equals("/admin/listclients") && query.equals("mount=/live")
                && auth.equals(exchange.getRequestHeaders().getFirst("Authorization")))
            send(exchange, ICECAST, true);
        else
            exchange.sendResponseHeaders(path.startsWith("/admin/") ? 401 : 403, -1);
        // Closing the exchange ends every response, the empty error replies included.
        exchange.close();
    }

    private static void send(HttpExchange exchange, String xml, boolean gzip) throws IOException {
        if (gzip)
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        // Length 0 selects chunked encoding, because the gzipped size is not known before writing.
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = gzip ? new GZIPOutputStream(exchange.getResponseBody()) : exchange.getResponseBody();
        out.write(xml.getBytes(StandardCharsets.UTF_8));
        // Closing the gzip stream writes its trailer and also closes the response body beneath it.
        out.close();
    }

    @Override
    public void close() {
        // A delay of 0 stops the server at once without waiting for open exchanges.
        server.stop(0);
    }
}
