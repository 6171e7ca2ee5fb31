// Stand-in for the game's servers (account, config, ad, shell, rank and log endpoints), for tests and the host.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Answers every path the SDK posts to, on 127.0.0.1. Replies are read from replies/&lt;path&gt;.json (folder from
 * -Dgp.replies, default stubs/server/replies), where ${name} stands for the posted field name (members of a JSON-valued
 * field count as fields) or for uid, token, now (unix seconds) and server (base URL). A reply file that starts
 * {"by":FIELD,"cases":{VALUE:reply,...},"else":reply} picks its reply by that field. Logins, ranks and PVP archives
 * are kept in memory for the life of one start.
 */
public class GameServer {
    private static HttpServer server;
    private static File replies;
    private static String base;
    private static int nextUid;
    private static Map<String, String> tokens; // uid -> token
    private static Map<String, Map<String, JSONObject>> ranks; // rank type -> uid -> entry
    private static Map<String, String> archives; // uid -> archive

    /** Starts on a free port, sets gp.server and returns the base URL. */
    public static synchronized String start() throws Exception {
        stop();
        replies = new File(System.getProperty("gp.replies", "stubs/server/replies"));
        nextUid = 100001;
        tokens = new HashMap<>();
        ranks = new HashMap<>();
        archives = new HashMap<>();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", GameServer::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("gp.server", base);
        return base;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            System.clearProperty("gp.server");
        }
    }

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> f = fields(body);
            if (ex.getRequestURI().getRawQuery() != null) {
                f.putAll(fields(ex.getRequestURI().getRawQuery()));
            }
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            String uid = f.containsKey("uid") ? f.get("uid") : "0";
            if (cookie != null && cookie.contains("gpuid=")) {
                uid = cookie.substring(cookie.indexOf("gpuid=") + 6).split(";")[0].trim();
            }
            String reply;
            synchronized (GameServer.class) {
                reply = answer(path, f, uid, ex);
            }
            byte[] out = (reply == null ? "not found: " + path : reply).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", reply == null ? "text/plain" : "application/json");
            ex.sendResponseHeaders(reply == null ? 404 : 200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static String answer(String path, Map<String, String> f, String uid, HttpExchange ex) throws Exception {
        f.put("now", String.valueOf(System.currentTimeMillis() / 1000));
        f.put("server", base);
        switch (path) {
            case "user/quickReg":
                String newUid = String.valueOf(nextUid++);
                tokens.put(newUid, "tok" + newUid);
                return login(path, newUid, f, ex);
            case "user/login":
                String known = f.get("uid");
                if (known == null || !tokens.containsKey(known) || !tokens.get(known).equals(f.get("token"))) {
                    return "{\"status\":0,\"msg\":\"unknown account\"}";
                }
                return login(path, known, f, ex);
            case "ranks/setRanks":
                entry(f.containsKey("rank_type") ? f.get("rank_type") : "", uid)
                        .put("score", num(f.get("score"))).put("score_ext", num(f.get("score_ext")));
                return ok().toString();
            case "ranks/getRanks":
                List<JSONObject> list = sorted(f.containsKey("rank_type") ? f.get("rank_type") : "");
                int limit = f.containsKey("limit") ? Integer.parseInt(f.get("limit")) : list.size();
                return ok().put("data", new JSONArray(list.subList(0, Math.max(0, Math.min(limit, list.size())))))
                        .toString();
            case "commonpvp/setRank":
                JSONObject p = entry("pvp:" + f.get("type"), uid);
                p.put("score", p.optDouble("score", 0) + num(f.get("value")));
                return ok().put("score", p.getDouble("score")).toString();
            case "commonpvp/getRank":
                List<JSONObject> all = sorted("pvp:" + f.get("type"));
                JSONArray page = new JSONArray();
                double own = 0;
                for (int i = 0; i < all.size(); i++) {
                    JSONObject r = new JSONObject(all.get(i).toString()).put("rank", i + 1);
                    if (r.getString("uid").equals(uid)) {
                        own = r.getDouble("score");
                    }
                    if (i >= num(f.get("startR")) && i <= num(f.get("endR"))) {
                        page.put(r);
                    }
                }
                return ok().put("score", own).put("data", page).toString();
            case "commonpvp/setArchive":
                archives.put(uid, f.containsKey("data") ? f.get("data") : "");
                return ok().toString();
            case "commonpvp/getArchive":
                return ok().put("data", archives.containsKey(uid) ? archives.get(uid) : "").toString();
            case "commonpvp/getRival":
                String fuid = f.get("fuid");
                JSONObject stored = ranks.computeIfAbsent("pvp:" + f.get("type"), t -> new HashMap<>()).get(fuid);
                JSONObject rival = stored != null ? new JSONObject(stored.toString())
                        : new JSONObject().put("uid", fuid).put("score", 0);
                rival.put("archive", archives.containsKey(fuid) ? archives.get(fuid) : "");
                return ok().put("data", rival).toString();
            case "commonpvp/getNearUsers":
                final double v = num(f.get("value"));
                List<JSONObject> near = sorted("pvp:" + f.get("type"));
                near.removeIf(n -> n.optString("uid").equals(uid));
                near.sort((a, b) -> Double.compare(Math.abs(a.optDouble("score") - v),
                        Math.abs(b.optDouble("score") - v)));
                return ok().put("data", new JSONArray(near)).toString();
            default:
                f.put("uid", uid);
                return file(path, f);
        }
    }

    private static String login(String path, String uid, Map<String, String> f, HttpExchange ex) throws Exception {
        f.put("uid", uid);
        f.put("token", tokens.get(uid));
        ex.getResponseHeaders().add("Set-Cookie", "gpuid=" + uid + "; Path=/");
        return file(path, f);
    }

    private static String file(String path, Map<String, String> f) throws Exception {
        File file = new File(replies, path + ".json");
        if (!file.isFile()) {
            return null;
        }
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        for (Map.Entry<String, String> e : f.entrySet()) {
            text = text.replace("${" + e.getKey() + "}", e.getValue());
        }
        if (text.startsWith("{\"by\"")) {
            JSONObject json = new JSONObject(text);
            JSONObject cases = json.getJSONObject("cases");
            String value = f.get(json.getString("by"));
            text = (value != null && cases.has(value) ? cases.get(value) : json.get("else")).toString();
        }
        return text;
    }

    private static Map<String, String> fields(String form) throws Exception {
        Map<String, String> f = new HashMap<>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
            if (!f.containsKey(k) || f.get(k).isEmpty()) {
                f.put(k, v); // a field posted twice keeps its first non-empty value
            }
        }
        for (String v : new ArrayList<>(f.values())) {
            if (v.trim().startsWith("{")) {
                try {
                    JSONObject json = new JSONObject(v);
                    for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                        String k = it.next();
                        f.putIfAbsent(k, json.get(k).toString());
                    }
                } catch (Exception notJson) {
                    // an ordinary field that starts with a brace
                }
            }
        }
        return f;
    }

    private static JSONObject entry(String type, String uid) throws Exception {
        Map<String, JSONObject> board = ranks.computeIfAbsent(type, t -> new HashMap<>());
        if (!board.containsKey(uid)) {
            board.put(uid, new JSONObject().put("uid", uid).put("score", 0));
        }
        return board.get(uid);
    }

    private static List<JSONObject> sorted(String type) {
        List<JSONObject> list = new ArrayList<>(ranks.computeIfAbsent(type, t -> new HashMap<>()).values());
        list.sort((a, b) -> Double.compare(b.optDouble("score"), a.optDouble("score")));
        return list;
    }

    private static double num(String s) {
        return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("status", 1);
    }
}
