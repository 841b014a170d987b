// Stand-in for the game server (https://cardgames.example/pisti/new3/*.php), which cannot be reached
// here. An HTTPS server on cardgames.example:443 (the hosts file maps that name to this machine) whose answers
// are computed from a small state loaded from a JSON file (stubs/state.json) and changed by requests.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GameServer {
    static HttpsServer server;
    static ExecutorService executor;
    static JSONObject state;
    static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    static final Map<String, JSONObject> lastRequests = new HashMap<String, JSONObject>();
    static final Map<String, String> failures = new HashMap<String, String>();

    public static void main(String[] args) throws Exception {
        start(args[0]);
    }

    /** Loads the state from the JSON file at path and listens on cardgames.example:443. */
    public static void start(String path) throws Exception {
        state = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        requests.clear();
        lastRequests.clear();
        failures.clear();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("cardgames.example"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/pisti/new3/", GameServer::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public static void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The live state; tests may change it. */
    public static JSONObject state() {
        return state;
    }

    /** Endpoint names (e.g. "gamerooms.php") in the order they were received. */
    public static List<String> requests() {
        return requests;
    }

    /** The JSON posted in the last request to the endpoint, or null. */
    public static synchronized JSONObject lastRequest(String endpoint) {
        return lastRequests.get(endpoint);
    }

    /** The next request to the endpoint gets mode "empty" (200, no body), "http500" or "badjson". */
    public static synchronized void failNext(String endpoint, String mode) {
        failures.put(endpoint, mode);
    }

    /** Server side TLS from the stand-ins' key store (also the JVM's trust store). */
    public static SSLContext tls() throws Exception {
        char[] password = "stubpass".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        // Inside Robolectric's JVM Conscrypt is the first provider and a SunJSSE server fails there
        SSLContext context = Security.getProvider("Conscrypt") != null
                ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    static void handle(HttpExchange exchange) {
        try {
            String endpoint = exchange.getRequestURI().getPath().substring("/pisti/new3/".length());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject request = new JSONObject(body.startsWith("data=") ? body.substring(5) : body);
            String reply;
            int status = 200;
            synchronized (GameServer.class) {
                requests.add(endpoint);
                lastRequests.put(endpoint, request);
                String failure = failures.remove(endpoint);
                if ("empty".equals(failure)) {
                    reply = "";
                } else if ("http500".equals(failure)) {
                    reply = "";
                    status = 500;
                } else if ("badjson".equals(failure)) {
                    reply = "{\"sonuc\":";
                } else {
                    JSONObject answer = answer(endpoint, request);
                    reply = answer == null ? "" : answer.toString();
                    status = answer == null ? 404 : 200;
                }
            }
            send(exchange, status, reply);
        } catch (Exception e) {
            send(exchange, 500, "");
        }
    }

    static void send(HttpExchange exchange, int status, String reply) {
        try {
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.getResponseHeaders().set("Connection", "close");
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception ignored) {
        }
        exchange.close();
    }

    static JSONObject answer(String endpoint, JSONObject q) throws Exception {
        JSONObject r = new JSONObject();
        JSONObject p = player(q.optString("u", q.optString("ufs")));
        switch (endpoint) {
            case "versionnew2.php": {
                p = player(q.optString("pid"));
                JSONArray old = new JSONArray();
                if (p == null) {
                    String device = q.optString("d");
                    JSONArray players = state.getJSONArray("players");
                    for (int i = 0; i < players.length(); i++) {
                        JSONObject o = players.getJSONObject(i);
                        if (!device.equals("") && device.equals(o.optString("device")) && !o.optString("provider").equals("guest"))
                            old.put(new JSONObject().put("u", o.optString("name")).put("p", o.optString("photo"))
                                    .put("t", o.optString("provider")).put("c", "" + o.optInt("coins")));
                    }
                    p = newPlayer("g_", "", "guest", device);
                }
                StringBuilder v = new StringBuilder(",");
                JSONArray versions = state.getJSONArray("versions");
                for (int i = 0; i < versions.length(); i++)
                    v.append(versions.get(i)).append(",");
                return r.put("sonuc", "success").put("v", v.toString()).put("m", "" + state.optInt("messaging"))
                        .put("disads", "" + p.optInt("disads")).put("oc", "" + state.optInt("oc"))
                        .put("pid", p.getString("id")).put("pn", p.optString("name")).put("fbetoken", p.optString("fbetoken"))
                        .put("pbef", "" + p.optInt("pbef")).put("oldusers", old);
            }
            case "signup.php": {
                String googleId = URLDecoder.decode(q.optString("pid"), "UTF-8");
                p = null;
                JSONArray players = state.getJSONArray("players");
                for (int i = 0; i < players.length(); i++)
                    if (!googleId.equals("") && googleId.equals(players.getJSONObject(i).optString("google")))
                        p = players.getJSONObject(i);
                if (p == null) {
                    p = newPlayer("p", URLDecoder.decode(q.optString("pn"), "UTF-8"), "google", q.optString("d"));
                    p.put("google", googleId).put("photo", URLDecoder.decode(q.optString("pp"), "UTF-8"));
                }
                return r.put("sonuc", "success").put("pid", p.getString("id")).put("p", "" + p.optInt("coins"))
                        .put("pn", p.optString("name")).put("pht", p.optString("photo")).put("fbetoken", p.optString("fbetoken"));
            }
            case "gamerooms.php": {
                if (p == null)
                    return r.put("sonuc", "notfound");
                p.put("room", 0);
                common(r, p);
                redirect(r, p.getString("id"), "rdr");
                JSONArray rows = new JSONArray();
                JSONArray rooms = state.getJSONArray("rooms");
                for (int i = 0; i < rooms.length(); i++) {
                    JSONObject room = rooms.getJSONObject(i);
                    rows.put(new JSONObject().put("id", "" + room.getInt("id")).put("adi", room.optString("name"))
                            .put("kilitli", p.optInt("coins") < room.optInt("limit") ? "1" : "0").put("brm", "" + room.optInt("limit"))
                            .put("personid", "").put("cnt", "" + online(room.getInt("id"))));
                }
                // A table where the player waits alone is listed as the player's own
                JSONArray tables = state.getJSONArray("tables");
                for (int i = 0; i < tables.length(); i++) {
                    JSONObject t = tables.getJSONObject(i);
                    String other = seatedOther(t, p.getString("id"));
                    if (other != null && other.equals("")) {
                        JSONObject room = room(t.optInt("room"));
                        rows.put(new JSONObject().put("id", "" + t.getInt("no")).put("adi", room.optString("name"))
                                .put("kilitli", "" + t.optInt("locked")).put("brm", "" + t.optInt("bet"))
                                .put("personid", p.getString("id")).put("cnt", "1"));
                    }
                }
                return r.put("tables", rows);
            }
            case "tables.php": {
                if (p == null)
                    return r.put("sonuc", "notfound");
                JSONObject room = room(q.optInt("r"));
                if (room == null)
                    return r.put("sonuc", "notfound");
                p.put("room", room.getInt("id"));
                common(r, p);
                redirect(r, p.getString("id"), "rdr");
                r.put("aplay", "" + state.optInt("aplay")).put("nw", p.optString("name")).put("pw", p.getString("id"))
                        .put("cw", p.optString("photo")).put("altlimit", "" + room.optInt("limit"));
                JSONArray rows = new JSONArray();
                JSONArray tables = state.getJSONArray("tables");
                for (int i = 0; i < tables.length(); i++) {
                    JSONObject t = tables.getJSONObject(i);
                    if (t.optInt("room") != room.getInt("id"))
                        continue;
                    JSONObject row = new JSONObject().put("g", "" + t.optInt("game")).put("crds", "" + t.optInt("cards"))
                            .put("brm", "" + t.optInt("bet")).put("a", "1")
                            .put("stt", t.optString("white").equals("") || t.optString("black").equals("") ? "0" : "1");
                    seat(row, "w", player(t.optString("white")));
                    seat(row, "b", player(t.optString("black")));
                    rows.put(row);
                }
                r.put("tables", rows);
                // An invitation: a player seated at a table of this room invited this player
                JSONObject inviter = player(p.optString("invitedby"));
                JSONObject table = null;
                for (int i = 0; i < tables.length() && inviter != null; i++) {
                    JSONObject t = tables.getJSONObject(i);
                    if (t.optInt("room") == room.getInt("id") && seatedOther(t, inviter.getString("id")) != null)
                        table = t;
                }
                if (table == null)
                    inviter = null;
                return r.put("daveteden", inviter == null ? "" : inviter.getString("id"))
                        .put("masaid", table == null ? "" : "" + number(table))
                        .put("der", inviter == null ? "" : "" + level(inviter.optInt("coins")))
                        .put("dpn", inviter == null ? "" : inviter.optString("name"))
                        .put("dg", inviter == null ? "" : "" + (inviter.optInt("wins") + inviter.optInt("losses")))
                        .put("dp", inviter == null ? "" : "" + inviter.optInt("coins"))
                        .put("dw", inviter == null ? "" : "" + inviter.optInt("wins"))
                        .put("dl", inviter == null ? "" : "" + inviter.optInt("losses"))
                        .put("dpht", inviter == null ? "" : inviter.optString("photo"))
                        .put("db", table == null ? "0" : "" + table.optInt("bet"));
            }
            case "invite.php": {
                if (p == null)
                    return r.put("sonuc", "error");
                JSONObject table = table(p.optInt("room"), q.optInt("m"));
                if (table == null)
                    return r.put("sonuc", "notfound");
                String id = p.getString("id");
                if (seatedOther(table, id) == null) {
                    if (!table.optString("white").equals("") && !table.optString("black").equals(""))
                        return r.put("sonuc", "full");
                    // A player sits at one table at a time
                    JSONArray tables = state.getJSONArray("tables");
                    for (int i = 0; i < tables.length(); i++) {
                        JSONObject t = tables.getJSONObject(i);
                        if (t.optString("white").equals(id))
                            t.put("white", "");
                        if (t.optString("black").equals(id))
                            t.put("black", "");
                    }
                    table.put(table.optString("white").equals("") ? "white" : "black", id);
                }
                JSONObject room = room(table.optInt("room"));
                return r.put("sonuc", "success").put("redir", seatedOther(table, id).equals("") ? "0" : "" + number(table))
                        .put("rdrid", "" + room.getInt("id")).put("rdrname", room.optString("name")).put("rdrlimit", "" + room.optInt("limit"));
            }
            case "wheel.php": {
                if (p == null)
                    return r.put("sonuc", "error");
                JSONObject wheel = state.getJSONObject("wheel");
                JSONArray prizes = wheel.getJSONArray("prizes");
                int next = wheel.optInt("next");
                wheel.put("next", next + 1);
                String result = p.optInt("freespin") > 0 ? "success" : p.optInt("coins") >= wheel.optInt("cost") ? "nofree" : "nobudget";
                return r.put("sonuc", result).put("points", "" + prizes.getInt(next % prizes.length()));
            }
            case "rewards.php": {
                p = player(q.optString("k"));
                if (p == null)
                    return r.put("sonuc", "notfound");
                int coins = p.optInt("coins") + q.optInt("p");
                // A wheel spin (t 5) uses the free spin, or else costs the wheel's price
                if (q.optInt("t") == 5) {
                    if (p.optInt("freespin") > 0)
                        p.put("freespin", p.optInt("freespin") - 1);
                    else
                        coins -= state.getJSONObject("wheel").optInt("cost");
                }
                p.put("coins", coins);
                return r.put("sonuc", "success").put("myp", "" + coins);
            }
            case "checktype.php":
                if (p == null)
                    return r.put("sonuc", "notfound");
                return r.put("sonuc", "success").put("tip", "" + p.optInt("wintype"));
            case "todaysallwinner.php":
                return r.put("sonuc", top("today"));
            case "topusers.php":
                return r.put("sonuc", top("coins"));
            case "purchase.php": {
                JSONObject products = state.getJSONObject("products");
                if (p == null || !products.has(q.optString("p")))
                    return r.put("error", "unknown purchase");
                int coins = p.optInt("coins") + products.getInt(q.optString("p"));
                if (!p.has("purchases"))
                    p.put("purchases", new JSONObject());
                p.getJSONObject("purchases").put(q.optString("p"), q.optString("t"));
                p.put("coins", coins).put("disads", 1);
                return r.put("sonuc", "success").put("myp", "" + coins);
            }
            case "consume.php": {
                JSONObject purchases = p == null ? null : p.optJSONObject("purchases");
                Object token = purchases == null ? null : purchases.remove(q.optString("prd"));
                return r.put("sonuc", token == null ? "notfound" : "success").put("tkn", token == null ? "" : token);
            }
            case "invitationaccepted.php": {
                JSONObject inviter = player(q.optString("invid"));
                if (inviter == null)
                    return r.put("sonuc", "notfound");
                inviter.put("coins", inviter.optInt("coins") + state.optInt("invitebonus"));
                inviter.put("accepted", inviter.optInt("accepted") + 1);
                return r.put("sonuc", "success");
            }
            case "invitationsent.php":
                if (p == null)
                    return r.put("sonuc", "notfound");
                p.put("invitessent", p.optInt("invitessent") + 1);
                return r.put("sonuc", "success");
        }
        return null;
    }

    /** The keys gamerooms.php and tables.php share. */
    static void common(JSONObject r, JSONObject p) throws JSONException {
        r.put("sonuc", "success").put("myp", "" + p.optInt("coins")).put("hdfrbtn", "" + state.optInt("hidefriends"))
                .put("odl", "" + state.optInt("invitebonus")).put("srv", "" + state.optInt("showvideo"))
                .put("kmp", "" + p.optInt("campaign", 1));
    }

    /** Puts the table the player sits at with an opponent under key (0 when none) and its room. */
    static void redirect(JSONObject r, String id, String key) throws JSONException {
        r.put(key, "0").put("rdrid", "").put("rdrname", "").put("rdrlimit", "").put("rdrrakip", "").put("rdrrakippo", "");
        JSONArray tables = state.getJSONArray("tables");
        for (int i = 0; i < tables.length(); i++) {
            JSONObject t = tables.getJSONObject(i);
            String other = seatedOther(t, id);
            if (other != null && !other.equals("")) {
                JSONObject room = room(t.optInt("room"));
                JSONObject opponent = player(other);
                r.put(key, "" + number(t)).put("rdrid", "" + room.getInt("id")).put("rdrname", room.optString("name"))
                        .put("rdrlimit", "" + room.optInt("limit"))
                        .put("rdrrakip", opponent == null ? "" : opponent.optString("name"))
                        .put("rdrrakippo", opponent == null ? "0" : "" + opponent.optInt("coins"));
            }
        }
    }

    /** The other seat's player id if id sits at the table ("" when that seat is empty), else null. */
    static String seatedOther(JSONObject t, String id) {
        if (t.optString("white").equals(id))
            return t.optString("black");
        if (t.optString("black").equals(id))
            return t.optString("white");
        return null;
    }

    /** One seat's keys of a tables.php row: w/b, wid/bid, wp/bp, wpo/bpo, wg/bg, ww/bw, wl/bl, wk/bk. */
    static void seat(JSONObject row, String s, JSONObject o) throws JSONException {
        row.put(s, o == null ? "" : o.optString("name")).put(s + "id", o == null ? "" : o.getString("id"))
                .put(s + "p", o == null ? "0" : "" + o.optInt("coins")).put(s + "po", o == null ? "" : o.optString("photo"))
                .put(s + "g", o == null ? "0" : "" + (o.optInt("wins") + o.optInt("losses")))
                .put(s + "w", o == null ? "0" : "" + o.optInt("wins")).put(s + "l", o == null ? "0" : "" + o.optInt("losses"))
                .put(s + "k", o == null ? "0" : "" + level(o.optInt("coins")));
    }

    static JSONArray top(String key) throws JSONException {
        List<JSONObject> players = new ArrayList<JSONObject>();
        JSONArray all = state.getJSONArray("players");
        for (int i = 0; i < all.length(); i++)
            players.add(all.getJSONObject(i));
        players.sort((a, b) -> Integer.compare(b.optInt(key), a.optInt(key)));
        JSONArray rows = new JSONArray();
        for (int i = 0; i < players.size() && i < 10; i++)
            rows.put(new JSONObject().put("u", players.get(i).optString("name")).put("p", players.get(i).optString("photo"))
                    .put("c", "" + players.get(i).optInt(key)));
        return rows;
    }

    static int online(int roomId) throws JSONException {
        int count = room(roomId).optInt("online");
        JSONArray players = state.getJSONArray("players");
        for (int i = 0; i < players.length(); i++)
            if (players.getJSONObject(i).optInt("room") == roomId)
                count++;
        return count;
    }

    static int level(int coins) {
        return coins < 10000 ? 1 : coins < 100000 ? 2 : coins < 1000000 ? 3 : coins < 10000000 ? 4 : 5;
    }

    static JSONObject newPlayer(String prefix, String name, String provider, String device) throws JSONException {
        int next = state.optInt("nextid", 2000);
        state.put("nextid", next + 1);
        JSONObject p = new JSONObject().put("id", prefix + next).put("name", name).put("fbetoken", "tok" + next)
                .put("provider", provider).put("device", device).put("coins", state.optInt("startcoins")).put("freespin", 1);
        state.getJSONArray("players").put(p);
        return p;
    }

    static JSONObject player(String id) throws JSONException {
        return find("players", "id", id);
    }

    static JSONObject room(int id) throws JSONException {
        return find("rooms", "id", id);
    }

    /** The table the app calls number in the room: rows, invites and redirects number a room's tables from 1 in list order. */
    static JSONObject table(int room, int number) throws JSONException {
        JSONArray tables = state.getJSONArray("tables");
        for (int i = 0; i < tables.length(); i++)
            if (tables.getJSONObject(i).optInt("room") == room && --number == 0)
                return tables.getJSONObject(i);
        return null;
    }

    /** A table's number in its room (see table(room, number)). */
    static int number(JSONObject t) throws JSONException {
        int n = 0;
        JSONArray tables = state.getJSONArray("tables");
        for (int i = 0; i < tables.length(); i++)
            if (tables.getJSONObject(i).optInt("room") == t.optInt("room")) {
                n++;
                if (tables.getJSONObject(i) == t)
                    return n;
            }
        return 0;
    }

    static JSONObject find(String list, String key, Object value) throws JSONException {
        JSONArray items = state.getJSONArray(list);
        for (int i = 0; i < items.length(); i++)
            if (items.getJSONObject(i).opt(key) != null && String.valueOf(items.getJSONObject(i).opt(key)).equals(String.valueOf(value)))
                return items.getJSONObject(i);
        return null;
    }
}
