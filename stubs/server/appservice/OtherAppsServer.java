package appservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the maker's web service, which can't be had here. It answers
 * /php/other-apps with the entries of other-apps.txt (name##icon file##package id, one a line),
 * joined by $$, each icon address pointing at this server's /icons/, which serves the files of
 * icons/.
 */
public class OtherAppsServer {
    final Path dir;
    final HttpServer server;

    /** Starts serving the data of dir (the stubs folder) on a free port of this machine. */
    public OtherAppsServer(Path dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/php/other-apps", this::apps);
        server.createContext("/icons/", this::icon);
        server.start();
    }

    /** This server's address, to put in place of the service's. */
    public String address() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void apps(HttpExchange exchange) throws IOException {
        List<String> entries = new ArrayList<>();
        for (String line : Files.readAllLines(dir.resolve("other-apps.txt"))) {
            String[] fields = line.split("##");
            if (fields.length == 3)
                entries.add(fields[0] + "##" + address() + "/icons/" + fields[1] + "##" + fields[2]);
        }
        send(exchange, 200, String.join("$$", entries).getBytes(StandardCharsets.UTF_8));
    }

    void icon(HttpExchange exchange) throws IOException {
        Path file = dir.resolve("icons").resolve(exchange.getRequestURI().getPath().substring("/icons/".length()));
        if (Files.isRegularFile(file))
            send(exchange, 200, Files.readAllBytes(file));
        else
            send(exchange, 404, new byte[0]);
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
