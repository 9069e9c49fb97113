/*
 * Stand-in home (not part of the app): the mini host's linkages (linkage_manager) — a linkage, its
 * conditions (linkcondition) and its actions (linkexecl) — and the host running them: a group
 * linkage when the phone asks (device_manager control 65535 with the linkage's id), a state
 * linkage when its device reports the condition's states, an environment linkage when a reading
 * passes the condition's bound, a timer linkage when runTimers is told its time has come.
 * Running a linkage applies each action's states to its device and pushes the device's status;
 * action delays are not waited for.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LinkageService implements MiniHost.Service, DeviceService.StatesListener {
    /** linkconditiontype of each kind, as the app sends it. */
    public static final int TIMER = 0, ENVIRONMENT = 1, STATE = 2, GROUP = 3;
    /** The control type of an action (or a device_manager control) that runs a group linkage. */
    static final int RUN_GROUP = 65535;
    /** Bit 7 of a timer's week: repeat weekly on the days of bits 0 (Monday) to 6 (Sunday). */
    static final int WEEKLY = 0x80;
    /** How deep group linkages may run one another. */
    private static final int MAX_DEPTH = 4;

    private final MiniHost host;
    /** Whether each environment condition's reading was past its bound when last seen. */
    private final Map<Integer, Boolean> past = new HashMap<Integer, Boolean>();

    public LinkageService(MiniHost host) {
        this.host = host;
    }

    public void handle(MiniHost host, JSONObject request, List<JSONObject> replies) {
        String command = request.getString("command");
        if ("device_manager".equals(request.getString("msg_type"))) {
            if ("control".equals(command) && request.getIntValue("controltype") == RUN_GROUP) {
                JSONObject linkage = linkages().find(request.getIntValue("deviceid"));
                if (linkage == null) {
                    replies.add(MiniHost.reply(request, "no linkage"));
                    return;
                }
                replies.add(MiniHost.reply(request, "success"));
                run(linkage, 0);
            }
            return;
        }
        if ("query".equals(command)) {
            int type = request.getIntValue("linkconditiontype");
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject linkage : DeviceService.changedSince(linkages().rows(), request)) {
                if (linkage.getIntValue("linkconditiontype") == type) {
                    list.add(linkage);
                }
            }
            for (JSONObject reply : linkages().pages(request, list)) {
                reply.put("linkconditiontype", type);
                replies.add(reply);
            }
        } else if ("querycon".equals(command)) {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject condition : of(conditions(), request)) {
                JSONObject row = new JSONObject(new HashMap<String, Object>(condition));
                JSONObject device = host.table("device").find(condition.getIntValue("deviceid"));
                row.put("devicename", device == null ? "" : device.getString("devicename"));
                row.put("devicetype", device == null ? 0 : device.getIntValue("dev_type"));
                list.add(row);
            }
            replies.addAll(conditions().pages(request, list));
        } else if ("querydevice".equals(command)) {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject action : of(actions(), request)) {
                list.add(named(action));
            }
            replies.addAll(actions().pages(request, list));
        } else if ("add".equals(command)) {
            JSONObject linkage = new JSONObject();
            linkage.put("linkagename", request.getString("linkagename"));
            linkage.put("linkconditiontype", request.getIntValue("linkconditiontype"));
            linkage.put("isoff", 1);
            linkages().add(linkage);
            addConditions(linkage, request.getJSONArray("conditionlist"));
            addActions(linkage, request.getJSONArray("exelist"));
            JSONObject reply = MiniHost.reply(request, "success");
            for (String key : new String[] { "linkageid", "linkagename", "linkconditiontype", "isoff", "delflag",
                    "updatetime" }) {
                reply.put(key, linkage.get(key));
            }
            replies.add(reply);
        } else if ("setting".equals(command)) {
            JSONObject linkage = linkages().find(request.getIntValue("linkageid"));
            if (linkage == null) {
                replies.add(MiniHost.reply(request, "no linkage"));
                return;
            }
            if (request.containsKey("linkagename")) {
                linkage.put("linkagename", request.getString("linkagename"));
            }
            HostTable.touch(linkage);
            JSONObject reply = MiniHost.reply(request, "success");
            reply.put("linkageid", linkage.getIntValue("linkageid"));
            reply.put("conditionaddlist", addConditions(linkage, request.getJSONArray("conditionaddlist")));
            reply.put("conditionupdatelist", update(conditions(), request.getJSONArray("conditionupdatelist")));
            remove(conditions(), request.getJSONArray("conditiondeletelist"));
            reply.put("exeaddlist", addActions(linkage, request.getJSONArray("exeaddlist")));
            reply.put("exeupdatelist", update(actions(), request.getJSONArray("exeupdatelist")));
            remove(actions(), request.getJSONArray("exedeletelist"));
            replies.add(reply);
        } else if ("modify".equals(command)) {
            JSONObject linkage = linkages().find(request.getIntValue("linkageid"));
            if (linkage == null) {
                replies.add(MiniHost.reply(request, "no linkage"));
                return;
            }
            linkage.put("isoff", request.getIntValue("isoff"));
            HostTable.touch(linkage);
            replies.add(MiniHost.reply(request, "success"));
        } else if ("delete".equals(command)) {
            int id = request.getIntValue("linkageid");
            if (!linkages().remove(id)) {
                replies.add(MiniHost.reply(request, "no linkage"));
                return;
            }
            for (JSONObject row : conditions().rows()) {
                if (row.getIntValue("linkageid") == id) {
                    conditions().remove(row.getIntValue("linkconditionid"));
                }
            }
            for (JSONObject row : actions().rows()) {
                if (row.getIntValue("linkageid") == id) {
                    actions().remove(row.getIntValue("linkexeclid"));
                }
            }
            replies.add(MiniHost.reply(request, "success"));
        }
    }

    /** A device's states changed by a control: the state and environment linkages on it may run. */
    public void statesChanged(MiniHost host, JSONObject device, String states) {
        int deviceId = device.getIntValue("deviceid");
        int now = minuteOfDay(LocalTime.now());
        for (JSONObject linkage : linkages().rows()) {
            int type = linkage.getIntValue("linkconditiontype");
            if (!on(linkage) || (type != STATE && type != ENVIRONMENT)) {
                continue;
            }
            for (JSONObject condition : conditionsOf(linkage)) {
                if (condition.getIntValue("deviceid") != deviceId) {
                    continue;
                }
                boolean comes;
                if (type == STATE) {
                    comes = holds(parse(states), parse(condition.getString("states")))
                            && now >= condition.getIntValue("starttime") && now <= condition.getIntValue("endtime");
                } else {
                    boolean isPast = pastBound(parse(device.getString("states")), parse(condition.getString("states")));
                    Boolean was = past.put(condition.getIntValue("linkconditionid"), isPast);
                    comes = isPast && (was == null || !was);
                }
                if (comes) {
                    run(linkage, 0);
                    break;
                }
            }
        }
    }

    /**
     * A device reports states by itself (a sensor's alarm, a reading), as a person or a test
     * makes it: the host keeps them, pushes the device's status and runs the linkages on it.
     */
    public void deviceReports(int deviceId, String states) {
        synchronized (host) {
            JSONObject device = host.table("device").find(deviceId);
            if (device == null) {
                throw new IllegalArgumentException("no device " + deviceId);
            }
            DeviceService.setStates(device, states);
            host.push(DeviceService.status(device));
            statesChanged(host, device, states);
        }
    }

    /**
     * Runs the timer linkages that are on and due at the given day and time: once-only timers
     * (week 0) on any day, then switched off; weekly ones on their days.
     */
    public void runTimers(DayOfWeek day, int hour, int minute) {
        synchronized (host) {
            for (JSONObject linkage : linkages().rows()) {
                if (linkage.getIntValue("linkconditiontype") != TIMER || !on(linkage)) {
                    continue;
                }
                for (JSONObject condition : conditionsOf(linkage)) {
                    int week = condition.getIntValue("week");
                    boolean today = week == 0 || (week & WEEKLY) != 0 && (week & (1 << (day.getValue() - 1))) != 0;
                    if (today && condition.getIntValue("starttime") == hour * 60 + minute) {
                        run(linkage, 0);
                        if (week == 0) {
                            linkage.put("isoff", 0);
                            HostTable.touch(linkage);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Applies each action of the linkage: a device takes the action's states, a remote's key is
     * sent through its IR socket, a group linkage runs.
     */
    private void run(JSONObject linkage, int depth) {
        Home.log("minihost: linkage " + linkage.getString("linkagename") + " runs");
        for (JSONObject action : of(actions(), linkage)) {
            if (action.getIntValue("controltype") == RUN_GROUP) {
                JSONObject group = linkages().find(action.getIntValue("deviceid"));
                if (group != null && depth < MAX_DEPTH) {
                    run(group, depth + 1);
                }
                continue;
            }
            JSONObject device = host.table("device").find(action.getIntValue("deviceid"));
            if (device != null && action.getIntValue("controltype") == IrService.CONTROL) {
                IrService.runKey(host, device, action.getString("states"));
            } else if (device != null) {
                DeviceService.setStates(device, action.getString("states"));
                host.push(DeviceService.status(device));
            }
        }
    }

    private JSONArray addConditions(JSONObject linkage, JSONArray list) {
        JSONArray added = new JSONArray();
        for (JSONObject item : items(list)) {
            JSONObject condition = new JSONObject();
            condition.put("linkageid", linkage.getIntValue("linkageid"));
            for (String key : new String[] { "deviceid", "starttime", "endtime", "week", "states" }) {
                condition.put(key, item.get(key));
            }
            added.add(conditions().add(condition));
        }
        return added;
    }

    private JSONArray addActions(JSONObject linkage, JSONArray list) {
        JSONArray added = new JSONArray();
        for (JSONObject item : items(list)) {
            JSONObject action = new JSONObject();
            action.put("linkageid", linkage.getIntValue("linkageid"));
            for (String key : new String[] { "deviceid", "extreadd", "netaddr", "dev_key", "controltype", "states",
                    "delay" }) {
                action.put(key, item.get(key));
            }
            added.add(actions().add(action));
        }
        return added;
    }

    /** Writes each item's keys into the row with its id; returns the rows changed. */
    private static JSONArray update(HostTable table, JSONArray list) {
        JSONArray updated = new JSONArray();
        for (JSONObject item : items(list)) {
            JSONObject row = table.find(item.getIntValue(table.idKey));
            if (row != null) {
                for (String key : item.keySet()) {
                    if (!"linkageid".equals(key)) {
                        row.put(key, item.get(key));
                    }
                }
                HostTable.touch(row);
                updated.add(row);
            }
        }
        return updated;
    }

    private static void remove(HostTable table, JSONArray list) {
        for (JSONObject item : items(list)) {
            table.remove(item.getIntValue(table.idKey));
        }
    }

    /** An action as the phone lists it: with its device's (or group linkage's) name and room, as they are now. */
    private JSONObject named(JSONObject action) {
        JSONObject row = new JSONObject(new HashMap<String, Object>(action));
        if (action.getIntValue("controltype") == RUN_GROUP) {
            JSONObject group = linkages().find(action.getIntValue("deviceid"));
            row.put("deviceName", group == null ? "" : group.getString("linkagename"));
            return row;
        }
        JSONObject device = host.table("device").find(action.getIntValue("deviceid"));
        if (device != null) {
            row.put("deviceName", device.getString("devicename"));
            row.put("dev_type", device.getIntValue("dev_type"));
            row.put("roomId", device.getIntValue("roomid"));
            JSONObject room = host.table("room").find(device.getIntValue("roomid"));
            row.put("roomName", room == null ? "" : room.getString("roomname"));
        }
        return row;
    }

    /** Whether every key of the condition's states has the same value in the reported states. */
    private static boolean holds(JSONObject reported, JSONObject wanted) {
        if (wanted.isEmpty()) {
            return false;
        }
        for (String key : wanted.keySet()) {
            if (!reported.containsKey(key) || !String.valueOf(wanted.get(key)).equals(String.valueOf(reported.get(key)))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the device's reading is past the condition's bound: a temperature or humidity out of
     * its range (tempmin to tempmax, humimin to humimax), or an air-quality level (pm25, co2,
     * ch2o: 0 to 3, in the bands the app shows) at or above the condition's.
     */
    static boolean pastBound(JSONObject states, JSONObject condition) {
        if (condition.containsKey("tempmax")) {
            Double t = reading(states, "temperature", "t");
            return t != null && (t > condition.getIntValue("tempmax") || t < condition.getIntValue("tempmin"));
        }
        if (condition.containsKey("humimax")) {
            Double h = reading(states, "humidity", "h");
            return h != null && (h > condition.getIntValue("humimax") || h < condition.getIntValue("humimin"));
        }
        String[] keys = { "pm25", "co2", "ch2o" };
        double[][] bands = { { 35, 75, 115 }, { 450, 1000, 2000 }, { 0.05, 0.2, 0.3 } };
        for (int i = 0; i < keys.length; i++) {
            if (condition.containsKey(keys[i])) {
                Double value = reading(states, keys[i], keys[i]);
                if (value == null) {
                    return false;
                }
                int level = 0;
                while (level < 3 && value > bands[i][level]) {
                    level++;
                }
                return level >= condition.getIntValue(keys[i]);
            }
        }
        return false;
    }

    private static Double reading(JSONObject states, String key, String shortKey) {
        Object value = states.containsKey(key) ? states.get(key) : states.get(shortKey);
        try {
            return value == null ? null : Double.valueOf(String.valueOf(value));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean on(JSONObject linkage) {
        return linkage.getIntValue("isoff") != 0;
    }

    private static int minuteOfDay(LocalTime time) {
        return time.getHour() * 60 + time.getMinute();
    }

    private List<JSONObject> conditionsOf(JSONObject linkage) {
        return of(conditions(), linkage);
    }

    /** The rows of a table that belong to the linkage the given object names (linkageid). */
    private static List<JSONObject> of(HostTable table, JSONObject owner) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject row : table.rows()) {
            if (row.getIntValue("linkageid") == owner.getIntValue("linkageid")) {
                list.add(row);
            }
        }
        return list;
    }

    private static List<JSONObject> items(JSONArray list) {
        List<JSONObject> items = new ArrayList<JSONObject>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                items.add(list.getJSONObject(i));
            }
        }
        return items;
    }

    private static JSONObject parse(String states) {
        try {
            JSONObject parsed = states == null || states.trim().isEmpty() ? null : JSONObject.parseObject(states);
            return parsed == null ? new JSONObject() : parsed;
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private HostTable linkages() {
        return host.table("linkage");
    }

    private HostTable conditions() {
        return host.table("linkcondition");
    }

    private HostTable actions() {
        return host.table("linkexecl");
    }
}
