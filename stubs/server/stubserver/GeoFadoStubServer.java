/*
 * Stand-in for the app's web service, which can't be had here: a small JDK HTTP server answering,
 * from its own data file (stub-data.json, two languages), the requests that GeoFadoAsyncTask sends
 * and the pictures that the screens load. It keeps the ratings it is sent.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeoFadoStubServer {

    private static final Pattern CLASSIFY = Pattern.compile("/api/pois/(\\d+)/classify");

    private final HttpServer server;
    private final JSONObject store;
    private final byte[] picture;
    /** POI id to {sum of the votes received, their count}. */
    private final Map<Long, double[]> votes = new HashMap<>();

    public GeoFadoStubServer(int port) throws IOException, JSONException {
        store = new JSONObject(new String(read("/stub-data.json"), StandardCharsets.UTF_8));
        picture = read("/picture.png");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        try {
            Matcher classify = CLASSIFY.matcher(path);
            if (path.endsWith("/api/pois/getdata")) {
                send(exchange, "application/json", getData(query.get("lang")));
            } else if (path.endsWith("/api/pois/langs")) {
                send(exchange, "application/json", success(store.getJSONArray("langs")));
            } else if (classify.find()) {
                send(exchange, "application/json", classify(Long.parseLong(classify.group(1)), query.get("val")));
            } else if (path.contains("/pics/")) {
                send(exchange, "image/png", picture);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (JSONException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private synchronized byte[] getData(String lang) throws JSONException {
        JSONObject data = store.getJSONObject("data");
        if (lang == null || !data.has(lang)) {
            return error(1, store.getJSONArray("langs").toString());
        }
        JSONObject result = new JSONObject(data.getJSONObject(lang).toString());
        JSONArray pois = result.getJSONArray("pois");
        for (int i = 0; i < pois.length(); i++) {
            JSONObject poi = pois.getJSONObject(i);
            if (votes.containsKey(poi.getLong("i"))) {
                JSONObject rating = rating(poi);
                poi.put("uc", rating.get("uc"));
                poi.put("ucc", rating.get("ucc"));
            }
        }
        return success(result);
    }

    /** Stores a vote of 1 to 5 for the POI and answers its new users' average and count. */
    private synchronized byte[] classify(long poiId, String value) throws JSONException {
        int vote;
        try {
            vote = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            vote = 0;
        }
        JSONObject poi = findPoi(poiId);
        if (poi == null || vote < 1 || vote > 5) return error(2, "invalid poi or value");
        double[] received = votes.computeIfAbsent(poiId, id -> new double[2]);
        received[0] += vote;
        received[1] += 1;
        return success(rating(poi));
    }

    /** The POI's users' rating from the data file, with the votes received since. */
    private JSONObject rating(JSONObject poi) throws JSONException {
        double[] received = votes.getOrDefault(poi.getLong("i"), new double[2]);
        double count = poi.optDouble("ucc", 0) + received[1];
        double sum = poi.optDouble("uc", 0) * poi.optDouble("ucc", 0) + received[0];
        return new JSONObject().put("uc", count > 0 ? sum / count : 0).put("ucc", (long) count);
    }

    private JSONObject findPoi(long poiId) throws JSONException {
        JSONArray pois = store.getJSONObject("data").getJSONObject("en").getJSONArray("pois");
        for (int i = 0; i < pois.length(); i++) {
            if (pois.getJSONObject(i).getLong("i") == poiId) return pois.getJSONObject(i);
        }
        return null;
    }

    private static byte[] success(Object result) throws JSONException {
        return new JSONObject().put("status", 1).put("result", result).toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] error(int code, String extra) throws JSONException {
        return new JSONObject().put("status", 0)
                .put("error", new JSONObject().put("code", code).put("extra", extra))
                .toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] read(String resource) throws IOException {
        try (InputStream in = GeoFadoStubServer.class.getResourceAsStream(resource)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }
}
