/*
 * Stand-in for the MODI cloud server (stubs/, not the real server): a small working replacement
 * of its REST API on the JDK's HTTP server, for the tests and the start. Users, tokens,
 * favourites, ranks and tickets are held in memory; restaurants, their opening times, menus, first
 * ranks and the Discover rows (tags) they are shown in come from seed.json beside this file. A
 * user's calls carry "Authorization: Token t".
 *
 *   POST   users/register/             {username, password, email} -> 201; a taken name -> 400
 *   POST   users/login/                {username, password} -> {token, username, email}; else 400
 *   GET    restaurants/                [{id, name, logo, posClient}]; ?tag=T: those tagged T
 *   GET    restaurants/ID/             {id, nombre, ..., menu, favorite, rating (mean of ranks)}
 *   GET    restaurants/ID/times/       [{dias, horaIni, horaFin}]
 *   GET    restaurants/ID/menu/        [{menu: JSON text of [{nombre, articulos}]}]
 *   POST   restaurants/ID/favorite/    mark (user);  DELETE: unmark
 *   GET    restaurants/ID/rank/        [{rating}] or [] (user);  POST {rating: 1..5}: set it
 *   GET    tickets/                    the user's tickets;  POST {restaurant, mesa, comanda}: new
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer implements HttpHandler {
    private static final String SEED = "stubs/server/stubserver/seed.json";
    private static final DateTimeFormatter CREATED = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final Map<String, JSONObject> restaurants = new HashMap<>();
    private final JSONArray restaurantList = new JSONArray();
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Set<String>> favorites = new HashMap<>();
    private final Map<String, Map<String, Integer>> ranks = new HashMap<>();
    private final List<JSONObject> tickets = new ArrayList<>();
    private HttpServer http;
    private int port;

    public ApiServer() throws IOException, JSONException {
        JSONArray seed = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)),
                StandardCharsets.UTF_8)).getJSONArray("restaurants");
        for (int i = 0; i < seed.length(); i++) {
            JSONObject r = seed.getJSONObject(i);
            String id = r.getString("id");
            restaurants.put(id, r);
            restaurantList.put(new JSONObject().put("id", r.getInt("id")).put("name", r.getString("nombre"))
                    .put("logo", r.getString("logo")).put("posClient", r.getBoolean("posClient")));
            Map<String, Integer> seedRanks = new HashMap<>();
            JSONObject given = r.getJSONObject("ranks");
            for (Iterator<String> users = given.keys(); users.hasNext(); ) {
                String user = users.next();
                seedRanks.put(user, given.getInt(user));
            }
            ranks.put(id, seedRanks);
        }
    }

    /**
     * Serves on 127.0.0.1, on a free port the first time and on the same one after a stop.
     * Returns the API's base address.
     */
    public synchronized String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/", this);
        http.start();
        port = http.getAddress().getPort();
        return "http://127.0.0.1:" + port + "/api/";
    }

    public synchronized void stop() {
        http.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        int status;
        Object reply;
        try {
            String[] path = exchange.getRequestURI().getPath().substring("/api/".length()).split("/");
            String method = exchange.getRequestMethod();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String user = auth == null ? null : tokens.get(auth.replaceFirst("^Token ", ""));
            String tag = null;
            for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
                if (pair.startsWith("tag=")) {
                    tag = pair.substring("tag=".length());
                }
            }
            Object[] answer = route(method, path, body.isEmpty() ? new JSONObject() : new JSONObject(body), user, tag);
            status = (Integer) answer[0];
            reply = answer[1];
        } catch (JSONException e) {
            status = 400;
            reply = JSONObject.quote(e.getMessage());
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object[] route(String method, String[] path, JSONObject body, String user, String tag)
            throws JSONException {
        String first = path[0];
        if (first.equals("users") && path.length == 2 && method.equals("POST")) {
            return path[1].equals("register") ? register(body) : logIn(body);
        }
        if (first.equals("restaurants") && path.length == 1) {
            return ok(tag == null ? restaurantList : tagged(tag));
        }
        if (first.equals("restaurants") && restaurants.containsKey(path[1])) {
            JSONObject r = restaurants.get(path[1]);
            String part = path.length == 2 ? "" : path[2];
            if (part.equals("")) {
                return ok(restaurant(r, user));
            } else if (part.equals("times")) {
                return ok(r.getJSONArray("horario"));
            } else if (part.equals("menu")) {
                return ok(new JSONArray().put(new JSONObject().put("menu", r.getJSONArray("categorias").toString())));
            } else if (user == null) {
                return answer(401, new JSONObject().put("detail", "Authentication credentials were not provided."));
            } else if (part.equals("favorite")) {
                return favorite(path[1], user, method.equals("POST"));
            } else if (part.equals("rank")) {
                return method.equals("POST") ? setRank(path[1], user, body) : rank(path[1], user);
            }
        }
        if (first.equals("tickets") && user == null) {
            return answer(401, new JSONObject().put("detail", "Authentication credentials were not provided."));
        } else if (first.equals("tickets")) {
            return method.equals("POST") ? createTicket(user, body) : ok(userTickets(user));
        }
        return answer(404, new JSONObject().put("detail", "Not found."));
    }

    private Object[] register(JSONObject body) throws JSONException {
        String name = body.getString("username");
        if (name.isEmpty() || body.getString("password").isEmpty() || users.containsKey(name)) {
            return answer(400, new JSONObject().put("username", "taken or empty"));
        }
        users.put(name, new JSONObject().put("password", body.getString("password"))
                .put("email", body.optString("email")));
        return answer(201, new JSONObject().put("username", name).put("email", body.optString("email")));
    }

    private Object[] logIn(JSONObject body) throws JSONException {
        String name = body.getString("username");
        JSONObject known = users.get(name);
        if (known == null || !known.getString("password").equals(body.getString("password"))) {
            return answer(400, new JSONObject().put("detail", "Unable to log in with provided credentials."));
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, name);
        return ok(new JSONObject().put("token", token).put("username", name).put("email", known.getString("email")));
    }

    /** The restaurants of the list whose seed "tags" hold tag. */
    private JSONArray tagged(String tag) throws JSONException {
        JSONArray some = new JSONArray();
        for (int i = 0; i < restaurantList.length(); i++) {
            JSONObject r = restaurantList.getJSONObject(i);
            JSONArray tags = restaurants.get(r.getString("id")).getJSONArray("tags");
            for (int t = 0; t < tags.length(); t++) {
                if (tags.getString(t).equals(tag)) {
                    some.put(r);
                }
            }
        }
        return some;
    }

    private JSONObject restaurant(JSONObject r, String user) throws JSONException {
        JSONObject one = new JSONObject();
        for (String key : new String[]{"id", "nombre", "logo", "cabecera", "geopin", "calle", "numeroExt",
                "numeroInt", "telefono", "descripcion"}) {
            one.put(key, r.get(key));
        }
        Map<String, Integer> given = ranks.get(r.getString("id"));
        double sum = 0;
        for (int rank : given.values()) {
            sum += rank;
        }
        return one.put("menu", r.getJSONArray("categorias").length() > 0)
                .put("favorite", user != null && favoritesOf(user).contains(r.getString("id")))
                .put("rating", given.isEmpty() ? 0 : sum / given.size());
    }

    private Set<String> favoritesOf(String user) {
        return favorites.computeIfAbsent(user, u -> new HashSet<>());
    }

    private Object[] favorite(String id, String user, boolean mark) throws JSONException {
        if (mark) {
            favoritesOf(user).add(id);
        } else {
            favoritesOf(user).remove(id);
        }
        return ok(new JSONObject().put("favorite", mark));
    }

    private Object[] rank(String id, String user) throws JSONException {
        Integer rank = ranks.get(id).get(user);
        return ok(rank == null ? new JSONArray() : new JSONArray().put(new JSONObject().put("rating", rank)));
    }

    private Object[] setRank(String id, String user, JSONObject body) throws JSONException {
        int rank = body.getInt("rating");
        if (rank < 1 || rank > 5) {
            return answer(400, new JSONObject().put("rating", "from 1 to 5"));
        }
        ranks.get(id).put(user, rank);
        return ok(new JSONObject().put("rating", rank));
    }

    private Object[] createTicket(String user, JSONObject body) throws JSONException {
        JSONObject r = restaurants.get(body.getString("restaurant"));
        if (r == null) {
            return answer(404, new JSONObject().put("restaurant", "Not found."));
        }
        JSONObject ticket = new JSONObject().put("id", tickets.size() + 1)
                .put("created", LocalDateTime.now().format(CREATED))
                .put("mesa", body.getString("mesa"))
                .put("restaurant", new JSONObject().put("id", r.getInt("id")).put("nombre", r.getString("nombre")).toString())
                .put("comanda", new JSONArray(body.getString("comanda")).toString());
        tickets.add(new JSONObject().put("user", user).put("ticket", ticket));
        return answer(201, ticket);
    }

    private JSONArray userTickets(String user) throws JSONException {
        JSONArray mine = new JSONArray();
        for (JSONObject t : tickets) {
            if (t.getString("user").equals(user)) {
                mine.put(t.getJSONObject("ticket"));
            }
        }
        return mine;
    }

    private static Object[] ok(Object reply) {
        return answer(200, reply);
    }

    private static Object[] answer(int status, Object reply) {
        return new Object[]{status, reply};
    }
}
