// Stand-in for the app's own search server and top-queries server, the image search API and the
// demo photos' host: a small HTTP server on this machine (plain JDK com.sun.net.httpserver). It
// checks Basic auth (the API: the subscription key) and answers from a catalogue of its own: one
// placeholder picture per shape and colour (e.g. "red star", tags "red" and "star"), drawn on the
// fly as PNG and served by itself.
//   GET  /top/<lang>/<version>                          {"queries": [...]}: the catalogue's tags,
//                                                       those on most pictures first
//   POST /search/<lang>/<count>/<timeout>/<commercial>  body: the query; {"value": [...]}: the
//                                                       pictures carrying every word of the query
//                                                       as a tag, at most <count>
//   GET  /bing/v7.0/images/search?q=<query>&count=<n>   header Ocp-Apim-Subscription-Key: the same
//                                                       answer as /search for q and count
//   GET  /images/<id>/thumb.png, /images/<id>/full.png  the pictures (no auth, like image hosts)
//   GET  /images/demo/object_<2-4>.jpg, /images/demo/background_<2-4>.jpg  the demo photos: six
//                                                       catalogue pictures, 600 px, as JPEG
// Start: java -cp target/classes stubs.server.SearchStandInServer [port, default 8089]
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public class SearchStandInServer {

    public static final String USER = "stickers";
    public static final String PASSWORD = "stickers-pass";
    public static final String KEY = "image-search-key-placeholder";

    private static final String[] SHAPES = {"circle", "square", "triangle", "star", "diamond"};
    private static final String[] COLOUR_NAMES = {"red", "orange", "yellow", "green", "blue", "purple"};
    private static final Color[] COLOURS = {new Color(0xE53935), new Color(0xFB8C00), new Color(0xFDD835),
            new Color(0x43A047), new Color(0x1E88E5), new Color(0x8E24AA)};
    /** Catalogue picture i has shape SHAPES[i / COLOURS.length] and colour COLOURS[i % COLOURS.length]. */
    private static final int CATALOGUE_SIZE = SHAPES.length * COLOURS.length;
    /** Demo photo n is catalogue picture 7 * n (modulo the catalogue): each a different shape or colour. */
    private static final List<String> DEMOS = List.of("object_2.jpg", "object_3.jpg", "object_4.jpg",
            "background_2.jpg", "background_3.jpg", "background_4.jpg");

    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Search stand-in server on http://localhost:" + server.getAddress().getPort());
    }

    public static synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/top/", SearchStandInServer::topQueries);
        server.createContext("/search/", SearchStandInServer::search);
        server.createContext("/bing/v7.0/images/search", SearchStandInServer::imageSearchApi);
        server.createContext("/images/", SearchStandInServer::image);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static String[] tags(int id) {
        return new String[]{COLOUR_NAMES[id % COLOURS.length], SHAPES[id / COLOURS.length]};
    }

    private static void topQueries(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        if (!authorized(exchange)) {
            return;
        }
        if (!"GET".equals(exchange.getRequestMethod()) || path.length != 4) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (int id = 0; id < CATALOGUE_SIZE; id++) {
            for (String tag : tags(id)) {
                counts.merge(tag, 1, Integer::sum);
            }
        }
        List<String> queries = new ArrayList<>(counts.keySet());
        queries.sort((a, b) -> counts.get(b) - counts.get(a));
        StringBuilder json = new StringBuilder("{\"queries\":[");
        for (int i = 0; i < queries.size(); i++) {
            json.append(i > 0 ? "," : "").append('"').append(queries.get(i)).append('"');
        }
        send(exchange, 200, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void search(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        if (!authorized(exchange)) {
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod()) || path.length != 6) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        found(exchange, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
                Long.parseLong(path[3]));
    }

    private static void imageSearchApi(HttpExchange exchange) throws IOException {
        if (!KEY.equals(exchange.getRequestHeaders().getFirst("Ocp-Apim-Subscription-Key"))) {
            send(exchange, 401, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> params = new LinkedHashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            params.put(keyValue[0], URLDecoder.decode(keyValue.length > 1 ? keyValue[1] : "", StandardCharsets.UTF_8));
        }
        if (!"GET".equals(exchange.getRequestMethod()) || params.get("q") == null
                || params.get("count") == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        found(exchange, params.get("q"), Long.parseLong(params.get("count")));
    }

    /** Answers {"value": [...]}: the pictures carrying every word of the query as a tag, at most count. */
    private static void found(HttpExchange exchange, String query, long count) throws IOException {
        String[] words = query.trim().toLowerCase(Locale.ROOT).split("\\s+");
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/";
        StringBuilder json = new StringBuilder("{\"value\":[");
        int found = 0;
        for (int id = 0; id < CATALOGUE_SIZE && found < count; id++) {
            List<String> tags = List.of(tags(id));
            if (!tags.containsAll(List.of(words))) {
                continue;
            }
            json.append(found++ > 0 ? "," : "")
                    .append("{\"name\":\"").append(String.join(" ", tags))
                    .append("\",\"thumbnailUrl\":\"").append(base).append(id).append("/thumb.png")
                    .append("\",\"contentUrl\":\"").append(base).append(id).append("/full.png\"}");
        }
        send(exchange, 200, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void image(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        boolean demo = path.length == 4 && path[2].equals("demo") && DEMOS.contains(path[3]);
        int id = demo ? 7 * DEMOS.indexOf(path[3]) % CATALOGUE_SIZE
                : path.length == 4 && path[2].matches("\\d{1,3}") ? Integer.parseInt(path[2]) : -1;
        int size = path.length == 4 && path[3].equals("thumb.png") ? 150
                : demo || path.length == 4 && path[3].equals("full.png") ? 600 : 0;
        if (id < 0 || id >= CATALOGUE_SIZE || size == 0) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        BufferedImage picture = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, size, size);
        g.setColor(COLOURS[id % COLOURS.length]);
        int m = size / 6;
        int c = size / 2;
        switch (SHAPES[id / COLOURS.length]) {
            case "circle":
                g.fillOval(m, m, size - 2 * m, size - 2 * m);
                break;
            case "square":
                g.fillRect(m, m, size - 2 * m, size - 2 * m);
                break;
            case "triangle":
                g.fillPolygon(new int[]{c, size - m, m}, new int[]{m, size - m, size - m}, 3);
                break;
            case "diamond":
                g.fillPolygon(new int[]{c, size - m, c, m}, new int[]{m, c, size - m, c}, 4);
                break;
            default: // star: five points, alternating outer and inner radius
                Polygon star = new Polygon();
                for (int i = 0; i < 10; i++) {
                    double r = (i % 2 == 0 ? c - m : (c - m) * 0.4);
                    double angle = Math.PI * i / 5 - Math.PI / 2;
                    star.addPoint((int) (c + r * Math.cos(angle)), (int) (c + r * Math.sin(angle)));
                }
                g.fillPolygon(star);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, demo ? "jpg" : "png", png);
        send(exchange, 200, demo ? "image/jpeg" : "image/png", png.toByteArray());
    }

    /** Answers 401 and returns false unless the request carries the server's Basic credentials. */
    private static boolean authorized(HttpExchange exchange) throws IOException {
        String expected = "Basic " + Base64.getEncoder()
                .encodeToString((USER + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8));
        if (expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            return true;
        }
        exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"stickers\"");
        send(exchange, 401, "text/plain", new byte[0]);
        return false;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
