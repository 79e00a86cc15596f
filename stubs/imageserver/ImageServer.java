package imageserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's image server (the backend that serves the pictures of the gallery),
 * which is not reachable from here. It serves the same protocol on 127.0.0.1 from
 * stubs/imageserver/images.json:
 * GET /images?category=.kids&date_time=yyyy-MM-dd HH:mm:ss&bottom=0|1&limit=n answers a JSON array
 * of {"id","date_time_create","width","height","code","paid","desc"} of that category, newest
 * first: bottom=0 the newest n newer than date_time (the newest n when it is empty), bottom=1 the
 * n older than it. JDK only: run it with main, or start/stop it from a test or a launcher.
 */
public final class ImageServer {

    public static final int PORT = 18089;
    public static final String DATA = "stubs/imageserver/images.json";

    /**
     * One "key": value pair of a flat JSON object; the value is kept as written.
     */
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"[^\"\\\\]*+(?:\\\\.[^\"\\\\]*+)*+\"|[^,}\\s]+)");
    private static final String[] ANSWER_FIELDS = {"id", "date_time_create", "width", "height", "code", "paid", "desc"};

    private final HttpServer server;
    private final List<Map<String, String>> images;

    private ImageServer(int port, Path data) throws IOException {
        images = read(data);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/images", this::answer);
        server.start();
    }

    /**
     * Serves the data file (one picture object a line) on 127.0.0.1:port.
     */
    public static ImageServer start(int port, Path data) throws IOException {
        return new ImageServer(port, data);
    }

    /**
     * Serves stubs/imageserver/images.json, read from the project dir, on the port the app asks.
     */
    public static ImageServer start() throws IOException {
        return start(PORT, Paths.get(DATA));
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port, Paths.get(args.length > 1 ? args[1] : DATA));
        System.out.println("Image server stand-in on http://127.0.0.1:" + port + "/images");
    }

    private static List<Map<String, String>> read(Path data) throws IOException {
        List<Map<String, String>> list = new ArrayList<>();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (!line.trim().startsWith("{")) {
                continue;
            }
            Map<String, String> image = new HashMap<>();
            Matcher m = FIELD.matcher(line);
            while (m.find()) {
                image.put(m.group(1), m.group(2));
            }
            list.add(image);
        }
        return list;
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String category = query.getOrDefault("category", "");
        String dateTime = query.getOrDefault("date_time", "");
        boolean bottom = "1".equals(query.get("bottom"));
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : Integer.MAX_VALUE;

        // Stored dates are yyyy-MM-dd HH:mm:ss, so text order is time order
        List<Map<String, String>> page = new ArrayList<>();
        for (Map<String, String> image : images) {
            int side = text(image, "date_time_create").compareTo(dateTime);
            if (text(image, "category").equals(category)
                    && (dateTime.isEmpty() || (bottom ? side < 0 : side > 0))) {
                page.add(image);
            }
        }
        page.sort(Comparator.comparing((Map<String, String> image) -> text(image, "date_time_create")).reversed());

        StringBuilder json = new StringBuilder("[");
        for (Map<String, String> image : page.subList(0, Math.min(limit, page.size()))) {
            json.append(json.length() > 1 ? ",\n{" : "{");
            for (String field : ANSWER_FIELDS) {
                json.append('"').append(field).append("\":").append(image.get(field))
                        .append(field.equals("desc") ? "" : ",");
            }
            json.append('}');
        }
        byte[] body = json.append("]").toString().getBytes(StandardCharsets.UTF_8);

        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * A string value without its quotes (the fields compared here hold no escapes).
     */
    private static String text(Map<String, String> image, String field) {
        String value = image.getOrDefault(field, "\"\"");
        return value.substring(1, value.length() - 1);
    }
}
