package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the maker's update server, which can't be had here. It answers every request with the version it is
 * given, as the app's update check reads it: {"versionCode": N, "url": "...", "message": "..."}.
 * Run: java stubs/UpdateServer.java PORT VERSION_CODE URL [MESSAGE]
 */
public final class UpdateServer {
    public static HttpServer start(int port, long versionCode, String url, String message) throws IOException {
        byte[] body = ("{\"versionCode\": " + versionCode + ", \"url\": " + quote(url) + ", \"message\": " + quote(message) + "}")
                .getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Long.parseLong(args[1]), args[2], args.length > 3 ? args[3] : "");
        System.out.println("update server at http://localhost:" + server.getAddress().getPort() + "/");
    }
}
