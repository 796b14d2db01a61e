package director;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Stand-in for the MelneTix Director's status page (GET /status), which the cluster reads its
 * topology from: the application servers by slot, and for each clustered application its URI
 * prefix and the slots of the servers that carry it, in the Director's text format.
 */
public class DirectorStatusServer {
    private final HttpServer server;

    /** servers: server names (slot 1, 2, ...); prefixes: one clustered application each, on all servers. */
    public DirectorStatusServer(String host, int port, String[] servers, String[] prefixes) throws IOException {
        StringBuilder sb = new StringBuilder("MelneTix Director status\n\nApplication Servers:\n");
        StringBuilder slots = new StringBuilder();
        for (int i = 0; i < servers.length; i++) {
            sb.append("  Server slot #").append(i + 1).append(": name = ").append(servers[i]).append('\n');
            slots.append(i == 0 ? "" : ", ").append(i + 1);
        }
        sb.append("\nApplications:\n");
        for (int i = 0; i < prefixes.length; i++) {
            sb.append("  Application slot #").append(i + 1).append(":\n    URI Prefix = ").append(prefixes[i])
                    .append("\n    App Servers = ").append(slots).append('\n');
        }
        sb.append("\nStatus Prefixes:\n  /status\n");
        final byte[] page = sb.toString().getBytes("ISO-8859-1");
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/status", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                ex.getResponseHeaders().set("Content-Type", "text/plain");
                ex.sendResponseHeaders(200, page.length);
                OutputStream out = ex.getResponseBody();
                out.write(page);
                out.close();
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
