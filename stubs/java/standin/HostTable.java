/*
 * Stand-in home (not part of the app): one table of the mini host (rooms, devices, scenes, ...),
 * rows as the app's entities read them, with ids, updatetime and delflag kept by the table.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class HostTable {
    /** Rows per page of a query reply. */
    static final int PAGE_SIZE = 10;

    final String idKey;
    final String listKey;
    private final List<JSONObject> rows = new ArrayList<JSONObject>();
    private int nextId = 1;

    public HostTable(String idKey, String listKey) {
        this.idKey = idKey;
        this.listKey = listKey;
    }

    /** Adds a row with the next id; returns it. */
    public synchronized JSONObject add(JSONObject row) {
        row.put(idKey, nextId++);
        touch(row);
        row.put("delflag", 0);
        rows.add(row);
        return row;
    }

    public synchronized JSONObject find(int id) {
        for (JSONObject row : rows) {
            if (row.getIntValue(idKey) == id) {
                return row;
            }
        }
        return null;
    }

    public synchronized boolean remove(int id) {
        return rows.remove(find(id));
    }

    public synchronized List<JSONObject> rows() {
        return new ArrayList<JSONObject>(rows);
    }

    public synchronized void clear() {
        rows.clear();
    }

    /** A copy of the table as it is now (rows and next id), for a backup. */
    public synchronized HostTable copy() {
        HostTable copy = new HostTable(idKey, listKey);
        for (JSONObject row : rows) {
            copy.rows.add(JSONObject.parseObject(row.toJSONString()));
        }
        copy.nextId = nextId;
        return copy;
    }

    /** Puts back the rows and next id of a copy. */
    public synchronized void restore(HostTable saved) {
        HostTable copy = saved.copy();
        rows.clear();
        rows.addAll(copy.rows);
        nextId = copy.nextId;
    }

    /** Marks a row as changed now. */
    public static void touch(JSONObject row) {
        row.put("updatetime", String.valueOf(System.currentTimeMillis() / 1000));
    }

    /**
     * The replies to a query: the page asked for, or every page when the request names none (the
     * host then sends them all unasked). An empty list is one reply with totalpage 0.
     */
    public List<JSONObject> pages(JSONObject request, List<JSONObject> list) {
        int total = (list.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        List<JSONObject> replies = new ArrayList<JSONObject>();
        if (total == 0) {
            JSONObject reply = MiniHost.reply(request, "success");
            reply.put("curpage", 0);
            reply.put("totalpage", 0);
            reply.put(listKey, new JSONArray());
            replies.add(reply);
            return replies;
        }
        int first = 1;
        int last = total;
        if (request.containsKey("page")) {
            first = Math.min(Math.max(request.getIntValue("page"), 1), total);
            last = first;
        }
        for (int page = first; page <= last; page++) {
            JSONObject reply = MiniHost.reply(request, "success");
            reply.put("curpage", page);
            reply.put("totalpage", total);
            reply.put(listKey, new JSONArray(new ArrayList<Object>(
                    list.subList((page - 1) * PAGE_SIZE, Math.min(page * PAGE_SIZE, list.size())))));
            replies.add(reply);
        }
        return replies;
    }
}
