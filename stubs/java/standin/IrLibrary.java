/*
 * Stand-in home (not part of the app): the IR code library the app's RemoteClient reads over HTTP
 * (127.0.0.6:8086/irlib). Brands, remotes, their keys and codes come from the data file
 * standin/irlib.json; it lists brands, models, matches a remote key by key (TV) or gives the
 * remotes of a brand to try in turn (air conditioner), and gives a whole remote by id. Answers are
 * JSON with "errcode" (0 = done).
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class IrLibrary {
    public static final int PORT = 8086;
    /** The key a match tests first, and the ones after it. */
    static final int[] MATCH_ORDER = { 800, 809, 810, 807, 808, 804 };
    /** The keys of one remote single out the user's remote. */
    static final int MATCHED = 6001;
    static final int PAGE_SIZE = 30;

    private final String ip;
    private final JSONArray brands;
    private final JSONArray remotes;
    private HttpServer server;
    /** Every request: its path, and its body where there is one. */
    public final List<String> received = new CopyOnWriteArrayList<String>();

    public IrLibrary(String ip) {
        this.ip = ip;
        JSONObject data = JSON.parseObject(readAll(IrLibrary.class.getResourceAsStream("irlib.json")));
        brands = data.getJSONArray("brands");
        remotes = data.getJSONArray("remotes");
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(ip, PORT), 0);
        server.createContext("/irlib/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The remote with this id as the data file holds it, or null. */
    public JSONObject remote(String id) {
        for (int i = 0; i < remotes.size(); i++) {
            if (remotes.getJSONObject(i).getString("id").equals(id)) {
                return remotes.getJSONObject(i);
            }
        }
        return null;
    }

    /** The code bytes the given key of a remote sends (its first frame). */
    public byte[] code(String remoteId, int keyType) {
        JSONObject key = key(remote(remoteId), keyType);
        return key == null ? null : key.getJSONArray("infrareds").getJSONObject(0).getBytes("data");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/irlib".length());
        String body = readAll(exchange.getRequestBody());
        received.add(path + (body.isEmpty() ? "" : " " + body));
        Home.log("irlib " + path + " " + body);
        JSONObject answer;
        if (path.equals("/brands")) {
            answer = brands(query(exchange.getRequestURI().getRawQuery()));
        } else if (path.equals("/remotes/search")) {
            answer = search(JSON.parseObject(body));
        } else if (path.equals("/remotes/match/exact")) {
            answer = exactMatch(JSON.parseObject(body));
        } else if (path.equals("/remotes/match/auto")) {
            answer = autoMatch(JSON.parseObject(body));
        } else if (path.startsWith("/remotes/")) {
            JSONObject remote = remote(path.substring("/remotes/".length()));
            answer = remote == null ? answer(1) : answer(0).fluentPut("remote", remote);
        } else {
            answer = answer(1);
        }
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JSONObject brands(Map<String, String> query) {
        int type = Integer.parseInt(query.getOrDefault("appliance_type", "0"));
        int from = Integer.parseInt(query.getOrDefault("from", "0"));
        String keyword = query.getOrDefault("keyword", "").toLowerCase();
        JSONArray found = new JSONArray();
        for (int i = 0; i < brands.size(); i++) {
            JSONObject brand = brands.getJSONObject(i);
            String names = (brand.getString("brand_en") + " " + brand.getString("brand_cn") + " "
                    + brand.getString("pinyin")).toLowerCase();
            if (brand.getIntValue("appliance_type") == type && names.contains(keyword)) {
                found.add(brand);
            }
        }
        return answer(0).fluentPut("brands", found.subList(Math.min(from, found.size()), found.size()));
    }

    /** The models of a brand, a page at a time, without their keys. */
    private JSONObject search(JSONObject page) {
        List<JSONObject> models = new ArrayList<JSONObject>();
        for (JSONObject remote : ofBrand(page)) {
            models.add(new JSONObject().fluentPut("id", remote.get("id")).fluentPut("model", remote.get("model"))
                    .fluentPut("type", remote.get("type")));
        }
        return answer(0).fluentPut("remotes", pageOf(models, page.getIntValue("page")));
    }

    /** The remotes of a brand with all their keys, a page at a time. */
    private JSONObject autoMatch(JSONObject page) {
        return answer(0).fluentPut("remotes", pageOf(ofBrand(page), page.getIntValue("page")));
    }

    /**
     * One remote for each code of the next key to test, among the remotes whose codes agree with
     * the ones found working (okMarks) and that are not found wrong (wrongMarks); MATCHED when the
     * working codes leave one remote.
     */
    private JSONObject exactMatch(JSONObject page) {
        List<JSONObject> candidates = new ArrayList<JSONObject>();
        JSONArray ok = page.getJSONArray("okMarks");
        for (JSONObject remote : ofBrand(page)) {
            if (agrees(remote, ok)) {
                candidates.add(remote);
            }
        }
        if (ok != null && !ok.isEmpty() && candidates.size() == 1) {
            return answer(MATCHED).fluentPut("remotes", candidates);
        }
        List<Integer> done = new ArrayList<Integer>();
        for (int i = 0; ok != null && i < ok.size(); i++) {
            done.add(ok.getJSONObject(i).getIntValue("key_type"));
        }
        JSONArray failed = page.getJSONArray("failedKeys");
        for (int i = 0; failed != null && i < failed.size(); i++) {
            done.add(failed.getIntValue(i));
        }
        for (int keyType : MATCH_ORDER) {
            if (done.contains(keyType)) {
                continue;
            }
            Map<Integer, JSONObject> byCode = new LinkedHashMap<Integer, JSONObject>();
            for (JSONObject remote : candidates) {
                JSONObject key = key(remote, keyType);
                if (key != null && !marked(page.getJSONArray("wrongMarks"), keyType, mark(key))
                        && !byCode.containsKey(mark(key))) {
                    byCode.put(mark(key), new JSONObject().fluentPut("id", remote.get("id"))
                            .fluentPut("model", remote.get("model")).fluentPut("type", remote.get("type"))
                            .fluentPut("keys", new JSONArray().fluentAdd(key)));
                }
            }
            return answer(0).fluentPut("next_key", keyType).fluentPut("remotes", new ArrayList<JSONObject>(byCode.values()));
        }
        return answer(ok != null && !ok.isEmpty() && !candidates.isEmpty() ? MATCHED : 0).fluentPut("remotes",
                ok != null && !ok.isEmpty() ? candidates : new ArrayList<JSONObject>());
    }

    private List<JSONObject> ofBrand(JSONObject page) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < remotes.size(); i++) {
            JSONObject remote = remotes.getJSONObject(i);
            if (remote.getLongValue("brand_id") == page.getLongValue("brand_id")
                    && remote.getIntValue("type") == page.getIntValue("appliance_type")) {
                list.add(remote);
            }
        }
        return list;
    }

    private static boolean agrees(JSONObject remote, JSONArray marks) {
        for (int i = 0; marks != null && i < marks.size(); i++) {
            JSONObject key = key(remote, marks.getJSONObject(i).getIntValue("key_type"));
            if (key == null || mark(key) != marks.getJSONObject(i).getIntValue("ir_mark")) {
                return false;
            }
        }
        return true;
    }

    private static boolean marked(JSONArray marks, int keyType, int mark) {
        for (int i = 0; marks != null && i < marks.size(); i++) {
            JSONObject m = marks.getJSONObject(i);
            if (m.getIntValue("key_type") == keyType && m.getIntValue("ir_mark") == mark) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject key(JSONObject remote, int keyType) {
        JSONArray keys = remote == null ? null : remote.getJSONArray("keys");
        for (int i = 0; keys != null && i < keys.size(); i++) {
            if (keys.getJSONObject(i).getIntValue("type") == keyType) {
                return keys.getJSONObject(i);
            }
        }
        return null;
    }

    private static int mark(JSONObject key) {
        return key.getJSONArray("infrareds").getJSONObject(0).getIntValue("ir_mark");
    }

    private static <T> List<T> pageOf(List<T> list, int page) {
        int from = Math.min(list.size(), page * PAGE_SIZE);
        return list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }

    private static JSONObject answer(int errcode) {
        return new JSONObject().fluentPut("errcode", errcode);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new LinkedHashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    static String readAll(InputStream in) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
