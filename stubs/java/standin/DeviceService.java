/*
 * Stand-in home (not part of the app): the mini host's rooms and devices (room_manager,
 * device_manager). A control merges the states it carries into the device's states and pushes
 * the device's status to the phones, as the app reads it.
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceService implements MiniHost.Service {
    /** Control types that run a scene (device_manager control with the scene's id): the scene service's. */
    static final int[] SCENE_CONTROLS = { 225, 232, 233 };

    /** Told of each device whose states a control changed, with the states it carried. */
    public interface StatesListener {
        void statesChanged(MiniHost host, JSONObject device, String states);
    }

    public final List<StatesListener> statesListeners = new CopyOnWriteArrayList<StatesListener>();

    public void handle(MiniHost host, JSONObject request, List<JSONObject> replies) {
        String command = request.getString("command");
        if ("room_manager".equals(request.getString("msg_type"))) {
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
                reply.put("roomid", room.getIntValue("roomid"));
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
            List<JSONObject> list = new ArrayList<JSONObject>();
            int roomId = request.containsKey("roomid") ? request.getIntValue("roomid") : 0;
            for (JSONObject device : changedSince(devices.rows(), request)) {
                if (roomId <= 0 || device.getIntValue("roomid") == roomId) {
                    list.add(device);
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
                replies.add(MiniHost.reply(request, "no device"));
            } else if (nameTaken(devices.rows(), "devicename", request.getString("devicename"), device)) {
                replies.add(MiniHost.reply(request, "name exit"));
            } else {
                device.put("devicename", request.getString("devicename"));
                device.put("roomid", request.getIntValue("roomid"));
                HostTable.touch(device);
                replies.add(deviceReply(request, device));
            }
        } else if ("delete".equals(command)) {
            replies.add(MiniHost.reply(request, devices.remove(request.getIntValue("deviceid")) ? "success" : "no device"));
        } else if ("control".equals(command)) {
            int type = request.getIntValue("controltype");
            for (int scene : SCENE_CONTROLS) {
                if (type == scene) {
                    return;
                }
            }
            JSONObject device = devices.find(request.getIntValue("deviceid"));
            if (device == null) {
                replies.add(MiniHost.reply(request, "no device"));
                return;
            }
            setStates(device, request.getString("states"));
            replies.add(deviceReply(request, device));
            host.push(status(device));
            for (StatesListener listener : statesListeners) {
                listener.statesChanged(host, device, request.getString("states"));
            }
        }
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
        JSONObject reply = MiniHost.reply(request, "success");
        reply.put("deviceid", device.getIntValue("deviceid"));
        reply.put("devicename", device.getString("devicename"));
        return reply;
    }

    private static JSONObject parse(String states) {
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
