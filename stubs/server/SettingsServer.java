// Stand-in for the app's settings server, which can't be had here: serves the files of a folder
// its operator writes (settings.json, the redirect logo) over HTTP on loopback.
// GET /<name> answers that file's bytes, or 404 when there is no such file.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class SettingsServer {

    private final HttpServer http;

    private SettingsServer(HttpServer http) {
        this.http = http;
    }

    public static SettingsServer start(File folder, int port) throws IOException {
        HttpServer http = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> serve(folder, exchange));
        http.start();
        return new SettingsServer(http);
    }

    public void stop() {
        http.stop(0);
    }

    /** Arguments: folder [port], the port defaulting to 8765. Runs until killed. */
    public static void main(String[] args) throws IOException {
        File folder = new File(args[0]);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        start(folder, port);
        System.out.println("Serving " + folder.getAbsolutePath() + " on http://localhost:" + port + "/");
    }

    private static void serve(File folder, HttpExchange exchange) throws IOException {
        try (exchange) {
            String name = exchange.getRequestURI().getPath().substring(1);
            File file = new File(folder, name);
            // Only plain file names directly in the folder.
            if (!"GET".equals(exchange.getRequestMethod()) || name.isEmpty() || name.contains("/")
                    || name.startsWith(".") || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", contentType(name));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) {
            return "application/json";
        }
        if (name.endsWith(".png")) {
            return "image/png";
        }
        return "application/octet-stream";
    }
}
