// Stand-in for the app store's web site (its app details pages), served on 127.0.0.1 for the update checks.
package com.syvivel.updater.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the app store's web site: serves the details page of each package
 * (/store/apps/details?id=PKG and /work/apps/details?id=PKG) on 127.0.0.1, with the current
 * version where the app's readers look for it. Versions come from a file, one "package version"
 * a line, read on each request; unknown packages get 404.
 */
public class StoreServer {

    private final HttpServer server;
    private final Path versionsFile;

    private StoreServer(Path versionsFile) throws IOException {
        this.versionsFile = versionsFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/store/apps/details", this::details);
        server.createContext("/work/apps/details", this::details);
        server.start();
    }

    public static StoreServer start(Path versionsFile) throws IOException {
        return new StoreServer(versionsFile);
    }

    /**
     * Address to put in place of the real store's, e.g. http://127.0.0.1:40123
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void details(HttpExchange exchange) throws IOException {
        String id = null;
        String query = exchange.getRequestURI().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("id=")) {
                    id = pair.substring(3);
                }
            }
        }
        String version = null;
        for (String line : Files.readAllLines(versionsFile, StandardCharsets.UTF_8)) {
            String[] parts = line.trim().split("\\s+", 2);
            if (parts.length == 2 && parts[0].equals(id)) {
                version = parts[1];
            }
        }
        byte[] body;
        if (version == null) {
            body = "Not Found".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, body.length);
        } else {
            String page = "<html><head><title>" + escape(id) + "</title></head><body><div>"
                    + row("Updated", "-") + row("Size", "-") + row("Current Version", escape(version))
                    + "</div></body></html>";
            body = page.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String row(String name, String value) {
        return "<div class=\"hAyfc\"><span>" + name + "</span><span><div><span>" + value
                + "</span></div></span></div>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
