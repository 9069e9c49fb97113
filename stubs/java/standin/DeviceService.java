/*
 * Stand-in home (not part of the app): the mini host's rooms and devices (room_manager,
 * device_manager). A control changes the device's states as its control type says, and the device's
 * status is pushed to the phones a moment later; a device that joins while joining is open, or a
 * Wi-Fi device that reaches the host, is kept in no room and reported (new_device_manager), as the
 * app reads them. Joining is opened and closed through the host's ZigBee network (ZigbeeService).
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class DeviceService implements MiniHost.Service {
    /** Control types that run a scene (device_manager control with the scene's id): the scene service's. */
    static final int[] SCENE_CONTROLS = { 225, 232, 233 };
    static final int ON = 0xF0;
    static final int OFF = 0xF1;
    static final int CURTAIN_OPEN = 0xC0;
    static final int CURTAIN_STOP = 0xC1;
    static final int CURTAIN_CLOSE = 0xC2;
    /** A curtain motor relearns its travel: it runs to its ends and stops closed. */
    static final int CURTAIN_RECALIBRATE = 0x1C;
    /** A curtain motor turns the other way for open and close from now on. */
    static final int CURTAIN_REVERSE = 0x2C;
    /** The device shows itself (blinks); its states stay. */
    static final int TEST = 0xF4;
    /** Asks the device's states: pushed as they are. */
    static final int QUERY = 207;

    /**
     * Device types a query's "security" keeps: 1 the alarm sensors, 3 the environment sensors, 4
     * the IR sockets and remotes and the appliances the host drives on its bus (Midea air
     * conditioners, fresh air units); any other value keeps every type.
     */
    static final List<Integer> SECURITY_TYPES = Arrays.asList(0xE0);
    static final List<Integer> ENVIRONMENT_TYPES = Arrays.asList(0xFF7, 0xFF8, 0xFEA);
    static final List<Integer> IR_TYPES = Arrays.asList(0xFF0, 0xFF1, 0xFF2, 0xFF3, 0xFEE, 0xFEC, 0xFEB, 0xFE9,
            0xFEF, 0xFF9, 0xFFA, 0xFF4, 0xFE7, 0xFF5);

    /** Told of each device whose states a control changed, with the states it carried. */
    public interface StatesListener {
        void statesChanged(MiniHost host, JSONObject device, String states);
    }

    public final List<StatesListener> statesListeners = new CopyOnWriteArrayList<StatesListener>();

    public void handle(MiniHost host, JSONObject request, List<JSONObject> replies) {
        String command = request.getString("command");
        String type = request.getString("msg_type");
        if ("room_manager".equals(type)) {
            rooms(host, command, request, replies);
        } else {
            devices(host, command, request, replies);
        }
    }

    private static void rooms(MiniHost host, String command, JSONObject request, List<JSONObject> replies) {
        HostTable rooms = host.table("room");
        if ("query".equals(command)) {
            replies.addAll(rooms.pages(request, changedSince(rooms.rows(), request)));
        } else if ("add".equals(command) || "update".equals(command)) {
            JSONObject room = "add".equals(command) ? new JSONObject() : rooms.find(request.getIntValue("roomid"));
            if (room == null) {
                replies.add(MiniHost.reply(request, "no room"));
            } else if (nameTaken(rooms.rows(), "roomname", request.getString("roomname"), room)) {
                replies.add(MiniHost.reply(request, "name exit"));
            } else {
                room.put("roomname", request.getString("roomname"));
                room.put("roomtype", request.getIntValue("roomtype"));
                if ("add".equals(command)) {
                    rooms.add(room);
                } else {
                    HostTable.touch(room);
                }
                JSONObject reply = MiniHost.reply(request, "success");
                for (String key : new String[] { "roomid", "roomname", "roomtype", "updatetime", "delflag" }) {
                    reply.put(key, room.get(key));
                }
                replies.add(reply);
            }
        } else if ("delete".equals(command)) {
            int roomId = request.getIntValue("roomid");
            if (!rooms.remove(roomId)) {
                replies.add(MiniHost.reply(request, "no room"));
                return;
            }
            for (JSONObject device : host.table("device").rows()) {
                if (device.getIntValue("roomid") == roomId) {
                    device.put("roomid", 0);
                    HostTable.touch(device);
                }
            }
            replies.add(MiniHost.reply(request, "success"));
        }
    }

    private void devices(MiniHost host, String command, JSONObject request, List<JSONObject> replies) {
        HostTable devices = host.table("device");
        if ("query".equals(command)) {
            // roomid -1 (or none): every room; 0: the devices in no room.
            int roomId = request.containsKey("roomid") ? request.getIntValue("roomid") : -1;
            List<Integer> types = null;
            int security = request.getIntValue("security");
            if (security == 1) {
                types = SECURITY_TYPES;
            } else if (security == 3) {
                types = ENVIRONMENT_TYPES;
            } else if (security == 4) {
                types = IR_TYPES;
            }
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject device : changedSince(devices.rows(), request)) {
                if ((roomId < 0 || device.getIntValue("roomid") == roomId)
                        && (types == null || types.contains(device.getIntValue("dev_type")))) {
                    JSONObject row = device.clone();
                    JSONObject room = host.table("room").find(device.getIntValue("roomid"));
                    row.put("roomName", room == null ? "" : room.getString("roomname"));
                    list.add(row);
                }
            }
            replies.addAll(devices.pages(request, list));
        } else if ("add".equals(command)) {
            if (nameTaken(devices.rows(), "devicename", request.getString("devicename"), null)) {
                replies.add(MiniHost.reply(request, "name exit"));
                return;
            }
            JSONObject device = new JSONObject();
            for (String key : new String[] { "devicename", "extreadd", "dev_type", "dev_key", "netaddr", "roomid",
                    "states", "online", "version", "security_mode", "warmtype", "warmtime" }) {
                device.put(key, request.get(key));
            }
            devices.add(device);
            replies.add(deviceReply(request, device));
        } else if ("update".equals(command)) {
            JSONObject device = devices.find(request.getIntValue("deviceid"));
            if (device == null) {
                replies.add(MiniHost.reply(request, "device no exit"));
            } else if (nameTaken(devices.rows(), "devicename", request.getString("devicename"), device)) {
                replies.add(MiniHost.reply(request, "name exit"));
            } else {
                device.put("devicename", request.getString("devicename"));
                device.put("roomid", request.getIntValue("roomid"));
                HostTable.touch(device);
                replies.add(deviceReply(request, device));
            }
        } else if ("delete".equals(command)) {
            int id = request.getIntValue("deviceid");
            replies.add(devices.remove(id) ? deviceReply(request, id) : MiniHost.reply(request, "device no exit"));
        } else if ("control".equals(command)) {
            int type = request.getIntValue("controltype");
            for (int scene : SCENE_CONTROLS) {
                if (type == scene) {
                    return;
                }
            }
            JSONObject device = devices.find(request.getIntValue("deviceid"));
            if (device == null) {
                replies.add(MiniHost.reply(request, "device no exit"));
                return;
            }
            replies.add(deviceReply(request, device));
            if (type == TEST) {
                return;
            }
            if (type != QUERY) {
                String states = controlled(type, parse(request.getString("states")), parse(device.getString("states")))
                        .toJSONString();
                setStates(device, states);
                for (StatesListener listener : statesListeners) {
                    listener.statesChanged(host, device, states);
                }
            }
            reportLater(host, status(device));
        }
    }

    /**
     * The device reports its new state a moment after the host took the command (the host's
     * reply goes first), as a device does once it has acted.
     */
    static void reportLater(final MiniHost host, final JSONObject status) {
        REPORTS.schedule(new Runnable() {
            public void run() {
                host.push(status);
            }
        }, REPORT_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    static final long REPORT_DELAY_MS = 200;
    private static final ScheduledExecutorService REPORTS = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "minihost-reports");
            thread.setDaemon(true);
            return thread;
        }
    });

    /** The states a control of the given type changes, from the states it was sent and the device's. */
    static JSONObject controlled(int type, JSONObject sent, JSONObject now) {
        if (type == ON || type == OFF) {
            sent.put("power", type == ON ? "on" : "off");
        } else if (type == CURTAIN_OPEN || type == CURTAIN_CLOSE) {
            sent.put("power", type == CURTAIN_OPEN ? "on" : "off");
            sent.put("value", type == CURTAIN_OPEN ? 100 : 0);
        } else if (type == CURTAIN_STOP) {
            sent.put("power", "stop");
            sent.remove("value");
        } else if (type == CURTAIN_RECALIBRATE) {
            sent = new JSONObject();
            sent.put("power", "off");
            sent.put("value", 0);
        } else if (type == CURTAIN_REVERSE) {
            sent = new JSONObject();
            sent.put("reverse", now.getIntValue("reverse") == 1 ? 0 : 1);
        }
        return sent;
    }

    /**
     * A ZigBee device asks to join (its pairing button pressed): while joining is open the host
     * keeps it in no room and reports it to the phones; returns its row, or null when joining is
     * closed.
     */
    public JSONObject join(MiniHost host, String name, int devType, String states) {
        if (!"on".equals(host.zigbeeCommand)) {
            return null;
        }
        JSONObject device = zigbeeDevice(host, name, devType, 0, states);
        reportNew(host, device);
        return device;
    }

    /**
     * A Wi-Fi device the phone put on the home Wi-Fi reaches the host, which keeps it in no room
     * and reports it to the phones; returns its row.
     */
    public static JSONObject wifiJoin(MiniHost host, String name, int devType, String mac, String states) {
        JSONObject device = zigbeeDevice(host, name, devType, 0, states);
        device.put("extreadd", mac);
        device.put("netaddr", 0);
        reportNew(host, device);
        return device;
    }

    private static void reportNew(MiniHost host, JSONObject device) {
        JSONObject report = device.clone();
        report.put("msg_type", "new_device_manager");
        report.put("command", "query");
        report.put("from_role", "dorsavan");
        report.put("result", "success");
        host.push(report);
    }

    /** Adds a ZigBee device as the host keeps it after it joined (key 1, online). */
    public static JSONObject zigbeeDevice(MiniHost host, String name, int devType, int roomId, String states) {
        JSONObject device = new JSONObject();
        int n = host.table("device").rows().size() + 1;
        device.put("devicename", name);
        device.put("dev_type", devType);
        device.put("dev_key", 1);
        device.put("roomid", roomId);
        device.put("extreadd", String.format("00124b00%08x", n));
        device.put("netaddr", 0x1000 + n);
        device.put("version", "1.0");
        device.put("online", 1);
        device.put("security_mode", 0);
        device.put("warmtype", 0);
        device.put("warmtime", 0);
        device.put("states", states);
        return host.table("device").add(device);
    }

    /**
     * The device reports states it changed by itself (a switch pressed on the wall): pushed after
     * the reports of the commands it took before.
     */
    public static void report(MiniHost host, int deviceId, String states) {
        JSONObject device = host.table("device").find(deviceId);
        setStates(device, states);
        reportLater(host, status(device));
    }

    /** Merges the given states (a JSON object as text) into the device's states. */
    public static void setStates(JSONObject device, String states) {
        JSONObject merged = parse(device.getString("states"));
        merged.putAll(parse(states));
        device.put("states", merged.toJSONString());
        HostTable.touch(device);
    }

    /** The status message of a device, as the host pushes it after a change. */
    public static JSONObject status(JSONObject device) {
        JSONObject status = new JSONObject();
        status.put("msg_type", "device_manager");
        status.put("command", "status");
        status.put("from_role", "dorsavan");
        status.put("result", "success");
        for (String key : new String[] { "deviceid", "devicename", "states", "warmtype", "security_mode", "updatetime" }) {
            status.put(key, device.get(key));
        }
        return status;
    }

    private static JSONObject deviceReply(JSONObject request, JSONObject device) {
        JSONObject reply = deviceReply(request, device.getIntValue("deviceid"));
        reply.put("devicename", device.getString("devicename"));
        return reply;
    }

    private static JSONObject deviceReply(JSONObject request, int deviceId) {
        JSONObject reply = MiniHost.reply(request, "success");
        reply.put("deviceid", deviceId);
        return reply;
    }

    static JSONObject parse(String states) {
        if (states == null || states.trim().isEmpty()) {
            return new JSONObject();
        }
        try {
            return JSONObject.parseObject(states);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static boolean nameTaken(List<JSONObject> rows, String key, String name, JSONObject self) {
        for (JSONObject row : rows) {
            if (row != self && name != null && name.equals(row.getString(key))) {
                return true;
            }
        }
        return false;
    }

    /** The rows changed after the request's updatetime; "0" (a full load) gives them all. */
    static List<JSONObject> changedSince(List<JSONObject> rows, JSONObject request) {
        long since = 0;
        try {
            since = Long.parseLong(request.getString("updatetime"));
        } catch (Exception e) {
            since = 0;
        }
        List<JSONObject> changed = new ArrayList<JSONObject>();
        for (JSONObject row : rows) {
            if (since == 0 || row.getLongValue("updatetime") > since) {
                changed.add(row);
            }
        }
        return changed;
    }
}
