/*
 * Stand-in for the app's backend at http://rides.example/*.php, which can't be had here: it answers
 * the app's form POSTs from data it keeps in memory, on 127.0.0.1, port 80 unless one is given.
 *   java stubs/RidesServer.java [port]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class RidesServer {
    record Account(String id, String password, String email) {}

    record Ride(String user, double lat, double lon, double destLat, double destLon, String time) {}

    static final Map<String, Account> users = new HashMap<>();
    static final Map<String, Ride> rides = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", RidesServer::handle);
        server.start();
        System.out.println("RidesServer on 127.0.0.1:" + port);
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) form.put(URLDecoder.decode(pair, ISO_8859_1), null);
            else form.put(URLDecoder.decode(pair.substring(0, eq), ISO_8859_1), URLDecoder.decode(pair.substring(eq + 1), ISO_8859_1));
        }
        String reply = answer(exchange.getRequestURI().getPath(), form);
        byte[] body = reply == null ? new byte[0] : reply.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static String answer(String path, Map<String, String> form) {
        String name = form.get("usrname");
        switch (path) {
            case "/registernew.php":
                if (name == null || name.isEmpty() || users.containsKey(name)) return "Username taken";
                users.put(name, new Account(String.valueOf(users.size() + 1), form.get("pwd"), form.get("email")));
                return "Registered " + name;
            case "/login.php":
                Account account = users.get(name);
                return account != null && Objects.equals(account.password(), form.get("pwd")) ? "Welcome " + name : "Wrong username or password";
            case "/ridesWanted.php":
                if (!users.containsKey(name)) return "Unknown user";
                rides.put(name, new Ride(name, number(form, "latitudeForDB"), number(form, "longitudeForDB"),
                        number(form, "DestinationLatitudeForDB"), number(form, "DestinationLongitudeForDB"), form.get("currenttime")));
                return "Ride wanted stored";
            case "/sql.php":
                return "general" + json(rides.values());
            case "/popusers.php":
                double lat = number(form, "latitudeForDB2"), lon = number(form, "longitudeForDB2");
                List<Ride> near = new ArrayList<>(rides.values());
                near.sort(Comparator.comparingDouble(r -> Math.hypot(r.lat() - lat, (r.lon() - lon) * Math.cos(Math.toRadians(lat)))));
                return "popusers" + json(near.subList(0, Math.min(10, near.size())));
            case "/remov.php":
                return rides.remove(name) != null ? "removed" : "No ride to remove";
            default:
                return null;
        }
    }

    static double number(Map<String, String> form, String key) {
        String value = form.get(key);
        return value == null ? 0 : Double.parseDouble(value);
    }

    static String json(Iterable<Ride> list) {
        StringBuilder out = new StringBuilder("[");
        for (Ride r : list) {
            if (out.length() > 1) out.append(',');
            out.append("{\"userId\":\"").append(users.get(r.user()).id())
                    .append("\",\"userName\":\"").append(r.user().replace("\\", "\\\\").replace("\"", "\\\""))
                    .append("\",\"StartLocationLat\":\"").append(r.lat())
                    .append("\",\"StartLocationLon\":\"").append(r.lon()).append("\"}");
        }
        return out.append(']').toString();
    }
}
