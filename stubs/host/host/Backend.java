/*
 * Stand-in for the app's backend, which can't be had here: one small HTTP server on this
 * machine, at the addresses that keys_url and elevation_api_uri in strings.xml name.
 *   /keys        the config as AppController.fetchConfig reads it ("k" and "a" encoded as
 *                decodeSecret expects: Base64 of the text XORed with the package name)
 *   /maps        the map list, from stubs/host/maps.json, with or without the purchase query
 *   /purchase    the secondary URL: 200 with {}
 *   /elevation   ?lon=..&lat=..: an elevation computed from the two
 *   /tiles/NAME/Z/X/Y.png  a 256x256 PNG whose colour is drawn from z, x and y
 *   /legend/NAME.png       a legend PNG
 * Regions in maps.json follow what MapFragment reads: north and east are the top and bottom
 * latitudes, west and south the left and right longitudes.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class Backend {
    public static final int PORT = 18090;
    public static final String BASE = "http://127.0.0.1:" + PORT;
    private static final String PACKAGE = "jp.or.velranor.jisoumaps.tokyo";

    /** False makes /keys answer 503, as a server that can't give the config. */
    public static volatile boolean configAvailable = true;
    /** How many times the config was asked for. */
    public static final AtomicInteger configRequests = new AtomicInteger();
    /** When set, /maps answers this text instead of maps.json. */
    public static volatile String mapList;

    private static HttpServer server;

    /** Starts the server once; a server already on the port (another sandbox's) is used as it is. */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        System.setProperty("java.awt.headless", "true");
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        } catch (BindException e) {
            return;
        }
        server.createContext("/", Backend::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String[] path = uri.getPath().substring(1).split("/");
        try {
            switch (path[0]) {
                case "keys":
                    configRequests.incrementAndGet();
                    if (!configAvailable) {
                        send(exchange, 503, "text/plain", new byte[0]);
                    } else {
                        send(exchange, 200, "application/json", config().getBytes(StandardCharsets.UTF_8));
                    }
                    return;
                case "maps":
                    send(exchange, 200, "application/json", mapList != null ? mapList.getBytes(StandardCharsets.UTF_8)
                            : Files.readAllBytes(Paths.get("stubs/host/maps.json")));
                    return;
                case "purchase":
                    send(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
                    return;
                case "elevation":
                    Map<String, String> query = query(uri.getRawQuery());
                    double lon = Double.parseDouble(query.get("lon"));
                    double lat = Double.parseDouble(query.get("lat"));
                    send(exchange, 200, "application/json", ("{\"elevation\": " + elevation(lat, lon)
                            + ", \"hsrc\": \"stand-in terrain\"}").getBytes(StandardCharsets.UTF_8));
                    return;
                case "tiles":
                    int z = Integer.parseInt(path[2]);
                    int x = Integer.parseInt(path[3]);
                    int y = Integer.parseInt(path[4].replace(".png", ""));
                    send(exchange, 200, "image/png", png(256, 256, tileColor(z, x, y)));
                    return;
                case "legend":
                    send(exchange, 200, "image/png", png(160, 240, new Color(path[1].hashCode() & 0xffffff)));
                    return;
                default:
                    send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The colour of tile (z, x, y): red from x, green from y, blue from z. */
    public static Color tileColor(int z, int x, int y) {
        return new Color((x * 37) & 0xff, (y * 53) & 0xff, (z * 12) & 0xff);
    }

    /** Metres, one decimal: a smooth surface over longitude and latitude. */
    public static double elevation(double lat, double lon) {
        return Math.round((40 + 30 * Math.sin(lat * 50) + 20 * Math.cos(lon * 40)) * 10) / 10.0;
    }

    /** Base64 of the text XORed with the package name, as AppController.decodeSecret reads it. */
    public static String encodeSecret(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        byte[] key = PACKAGE.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= key[i % key.length];
        }
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static String config() {
        return "{\"k\": \"" + encodeSecret("stand-in-key") + "\","
                + " \"s\": [\"tokyo_maps_monthly\", \"tokyo_maps_yearly\"],"
                + " \"o\": [\"tokyo_maps_legacy\"],"
                + " \"a\": \"" + encodeSecret(BASE + "/maps") + "\","
                + " \"l\": \"" + BASE + "/purchase\","
                + " \"i\": {\"sections\": ["
                + "{\"header\": \"About\", \"rows\": [\"Old and themed maps of Tokyo\", \"Tiles by the stand-in backend\"], \"footer\": \"Version 1.0\"},"
                + "{\"header\": \"Sources\", \"rows\": [\"Survey maps 1880-1945\"]}]}}";
    }

    private static byte[] png(int width, int height, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        return query;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
