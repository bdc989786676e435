/* Stand-in for the weather backend and the Adjust server: HTTP over a data file. */
package backend;
import com.sun.net.httpserver.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import org.json.*;

public class BackendServer {
    public final JSONArray subscriptions = new JSONArray();
    private final JSONObject data;
    private final HttpServer server;

    public BackendServer(int port, String dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), "UTF-8"));
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            try {
                byte[] body = answer(exchange).getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } catch (Exception e) {
                exchange.sendResponseHeaders(400, -1);
            }
            exchange.close();
        });
        server.start();
    }

    public void stop() { server.stop(0); }

    private String answer(HttpExchange exchange) throws Exception {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath().substring(1), query = "&" + uri.getQuery();
        if (path.equals("subscriptions")) return subscriptions.put(new JSONObject(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next())).toString();
        if (path.equals("weather")) return nearest(Double.parseDouble(param(query, "lat")), Double.parseDouble(param(query, "lon"))).toString();
        return (path.equals("frames") ? frames(param(query, "type")) : inBox(path, query)).toString();
    }

    private static String param(String query, String name) { return query.contains("&" + name + "=") ? query.split("&" + name + "=", -1)[1].split("&")[0] : null; }

    private JSONObject nearest(double lat, double lon) {
        JSONArray places = data.optJSONArray("places");
        return IntStream.range(0, places.length()).mapToObj(places::optJSONObject).min(Comparator.comparingDouble(
                place -> Math.hypot(place.optDouble("lat") - lat, place.optDouble("lon") - lon))).get();
    }

    private JSONArray inBox(String kind, String query) throws JSONException {
        double[] box = Arrays.stream(param(query, "bbox").split(",")).mapToDouble(Double::parseDouble).toArray();
        String groups = param(query, "groups"), since = param(query, "since");
        JSONArray items = data.getJSONArray(kind), result = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            double lat = item.optDouble("lat", box[0]), lon = item.optDouble("lon", box[1]);
            if (item.has("minutes_ago")) item.put("time", System.currentTimeMillis() - item.getLong("minutes_ago") * 60000);
            if ((groups == null || ("," + groups + ",").contains("," + item.optString("group") + ","))
                    && (since == null || item.optLong("time") >= Long.parseLong(since))
                    && lat >= box[0] && lat <= box[2] && lon >= box[1] && lon <= box[3]) result.put(item);
        }
        return result;
    }

    private JSONArray frames(String type) throws JSONException {
        JSONObject overlay = data.getJSONObject("overlays").getJSONObject(type);
        long step = overlay.getLong("step_minutes") * 60000, last = System.currentTimeMillis() / step * step;
        JSONArray frames = new JSONArray();
        for (long time = last - (overlay.getInt("frames") - 1) * step; time <= last; time += step) frames.put(new JSONObject().put("time", time).put("url", "/tiles/" + type + "/" + time + "/{z}/{x}/{y}.png"));
        return frames;
    }
}
