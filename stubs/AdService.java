/*
 * Stand-in for the ad service the app posts to (HOST_URL in the ad screens). It is not the real
 * service: it serves the ads listed in a small JSON file, counts clicks in memory and serves the
 * placeholder icons in stubs/icons. Run from the project root, as root (port 80):
 *     java stubs/AdService.java [ads file, default stubs/ads.json]
 * stubs/hosts points adservice.example at 127.0.0.1 for the test JVM.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdService {

    private static final Pattern PACKAGE_NAME = Pattern.compile("\"package_name\"\\s*:\\s*\"([^\"]*)\"");
    private static final Path ICONS = Path.of("stubs", "icons");

    private static final Map<String, Integer> clicks = new HashMap<>();

    public static void main(String[] args) throws IOException {
        String ads = Files.readString(Path.of(args.length > 0 ? args[0] : "stubs/ads.json"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/prank_adservice/getadexitnew.php", exchange -> listAds(exchange, ads, "exit"));
        server.createContext("/prank_adservice/getadinterstitial.php", exchange -> listAds(exchange, ads, "interstitial"));
        server.createContext("/prank_adservice/updatecount.php", AdService::updateCount);
        server.createContext("/icons/", AdService::icon);
        server.start();
        System.out.println("ad service stand-in listening on 127.0.0.1:80");
    }

    /** Answers the named list of the ads file, less the asking package's own ad. */
    private static void listAds(HttpExchange exchange, String ads, String list) throws IOException {
        String packagename = form(exchange).get("packagename");
        List<String> data = new ArrayList<>();
        for (String ad : objects(ads, list)) {
            Matcher matcher = PACKAGE_NAME.matcher(ad);
            if (!(matcher.find() && matcher.group(1).equals(packagename))) {
                data.add(ad);
            }
        }
        System.out.println(list + " ads for " + packagename + ": " + data.size());
        answer(exchange, 200, data.isEmpty() ? "{\"success\":0}"
                : "{\"success\":1,\"data\":[" + String.join(",", data) + "]}");
    }

    private static synchronized void updateCount(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String key = form.get("clickedpackagename") + " adtype " + form.get("adtype");
        int count = clicks.merge(key, 1, Integer::sum);
        System.out.println("click " + key + " from " + form.get("frompackagename") + ": " + count);
        answer(exchange, 200, String.valueOf(count));
    }

    private static void icon(HttpExchange exchange) throws IOException {
        Path file = ICONS.resolve(Path.of(exchange.getRequestURI().getPath()).getFileName());
        if (!Files.isRegularFile(file)) {
            answer(exchange, 404, "");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        send(exchange, 200, Files.readAllBytes(file));
    }

    /** The raw text of each object in the array under the given key. */
    private static List<String> objects(String json, String key) {
        List<String> objects = new ArrayList<>();
        int i = json.indexOf('[', json.indexOf("\"" + key + "\""));
        int depth = 0, start = 0;
        boolean inString = false;
        for (i++; i < json.length(); i++) {
            char c = json.charAt(i);
            if (inString) {
                if (c == '\\') i++;
                else if (c == '"') inString = false;
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' && depth++ == 0) {
                start = i;
            } else if (c == '}' && --depth == 0) {
                objects.add(json.substring(start, i + 1));
            } else if (c == ']' && depth == 0) {
                break;
            }
        }
        return objects;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        send(exchange, status, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
