/*
 * Stand-in home (not part of the app): the mini host's scenes, the devices each scene switches
 * (scene_manager) and the keys of scene panels and door stations (scenepanel_manager). Running a
 * scene (device_manager control with the scene's id, controltype 225, or 232 / 233 for the
 * built-in "All on" / "All off") or pressing a bound panel key (controltype 142, or pressKey)
 * applies the bound devices' states and pushes each device's status.
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SceneService implements MiniHost.Service {
    static final int RUN_SCENE = 225;
    static final int ALL_ON = 232;
    static final int ALL_OFF = 233;
    static final int PRESS_KEY = 142;
    /** Scene actions on an IR socket's power; the others are the device service's control types. */
    static final int IR_POWER_ON = 0xffda;
    static final int IR_POWER_OFF = 0xffd9;

    /** The host's built-in scenes, ids 0 and 1. */
    public SceneService(MiniHost host) {
        HostTable scenes = host.table("scene").firstId(0);
        addScene(scenes, "All off", 0);
        addScene(scenes, "All on", 1);
    }

    public void handle(MiniHost host, JSONObject request, List<JSONObject> replies) {
        String type = request.getString("msg_type");
        String command = request.getString("command");
        if ("scene_manager".equals(type)) {
            scenes(host, command, request, replies);
        } else if ("scenepanel_manager".equals(type)) {
            panels(host, command, request, replies);
        } else if ("device_manager".equals(type) && "control".equals(command)) {
            control(host, request, replies);
        }
    }

    static JSONObject addScene(HostTable scenes, String name, int sceneType) {
        JSONObject scene = new JSONObject();
        scene.put("scenename", name);
        scene.put("scenetype", sceneType);
        return scenes.add(scene);
    }

    private static void scenes(MiniHost host, String command, JSONObject request, List<JSONObject> replies) {
        HostTable scenes = host.table("scene");
        HostTable binds = host.table("scenebind");
        if ("query".equals(command)) {
            replies.addAll(scenes.pages(request, DeviceService.changedSince(scenes.rows(), request)));
        } else if ("add".equals(command) || "modify".equals(command)) {
            JSONObject scene = "add".equals(command) ? null : scenes.find(request.getIntValue("sceneid"));
            String name = request.getString("scenename");
            if ("modify".equals(command) && scene == null) {
                replies.add(MiniHost.reply(request, "no scene"));
            } else if (taken(scenes.rows(), "scenename", name, scene)) {
                replies.add(MiniHost.reply(request, "name exit"));
            } else {
                if (scene == null) {
                    scene = addScene(scenes, name, request.getIntValue("scenetype"));
                } else {
                    scene.put("scenename", name);
                    scene.put("scenetype", request.getIntValue("scenetype"));
                    HostTable.touch(scene);
                }
                replies.add(rowReply(request, scene));
            }
        } else if ("delete".equals(command)) {
            int sceneId = request.getIntValue("sceneid");
            if (!scenes.remove(sceneId)) {
                replies.add(MiniHost.reply(request, "no scene"));
                return;
            }
            for (JSONObject bind : binds.rows()) {
                if (bind.getIntValue("sceneid") == sceneId) {
                    binds.remove(bind.getIntValue("scenecontrolid"));
                }
            }
            replies.add(MiniHost.reply(request, "success"));
        } else if ("querydevice".equals(command)) {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject bind : DeviceService.changedSince(binds.rows(), request)) {
                if (bind.getIntValue("sceneid") == request.getIntValue("sceneid")) {
                    list.add(bind);
                }
            }
            replies.addAll(binds.pages(request, list));
        } else if ("adddevice".equals(command)) {
            if (scenes.find(request.getIntValue("sceneid")) == null) {
                replies.add(MiniHost.reply(request, "no scene"));
                return;
            }
            replies.add(rowReply(request, addBind(host, request.getIntValue("sceneid"), request.getIntValue("deviceid"),
                    request.getIntValue("controltype"), request.getString("states"))));
        } else if ("updatedevice".equals(command)) {
            JSONObject bind = binds.find(request.getIntValue("scenecontrolid"));
            if (bind == null) {
                replies.add(MiniHost.reply(request, "no device"));
                return;
            }
            bind.put("controltype", request.getIntValue("controltype"));
            bind.put("states", request.getString("states"));
            HostTable.touch(bind);
            replies.add(rowReply(request, bind));
        } else if ("deletedevice".equals(command)) {
            replies.add(MiniHost.reply(request,
                    binds.remove(request.getIntValue("scenecontrolid")) ? "success" : "no device"));
        }
    }

    /**
     * What a scene does: an action on a device (with the device's name and room), a linkage
     * group's or a security mode's id.
     */
    static JSONObject addBind(MiniHost host, int sceneId, int deviceId, int controlType, String states) {
        JSONObject bind = new JSONObject();
        bind.put("sceneid", sceneId);
        bind.put("deviceid", deviceId);
        JSONObject device = host.table("device").find(deviceId);
        bind.put("devicename", device == null ? "" : device.getString("devicename"));
        bind.put("roomid", device == null ? 0 : device.getIntValue("roomid"));
        bind.put("controltype", controlType);
        bind.put("states", states);
        return host.table("scenebind").add(bind);
    }

    private static void panels(MiniHost host, String command, JSONObject request, List<JSONObject> replies) {
        HostTable keys = host.table("scenepanel");
        if ("query".equals(command)) {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject key : DeviceService.changedSince(keys.rows(), request)) {
                if (key.getIntValue("scenepaneldeviceid") == request.getIntValue("scenepaneldeviceid")) {
                    list.add(key);
                }
            }
            replies.addAll(keys.pages(request, list));
        } else if ("add".equals(command) || "modify".equals(command)) {
            JSONObject key;
            if ("add".equals(command)) {
                // A key holds one binding: a new one takes the place of the old.
                JSONObject old = boundKey(host, request.getIntValue("scenepaneldeviceid"), request.getIntValue("keyno"));
                if (old != null) {
                    keys.remove(old.getIntValue("scenepanelid"));
                }
                key = new JSONObject();
                key.put("scenepaneldeviceid", request.getIntValue("scenepaneldeviceid"));
                key.put("keyno", request.getIntValue("keyno"));
            } else {
                key = keys.find(request.getIntValue("scenepanelid"));
                if (key == null) {
                    replies.add(MiniHost.reply(request, "no bind"));
                    return;
                }
            }
            for (String field : new String[] { "deviceid", "extreadd", "netaddr", "dev_key", "controltype", "states" }) {
                key.put(field, request.get(field));
            }
            if ("add".equals(command)) {
                keys.add(key);
            } else {
                HostTable.touch(key);
            }
            replies.add(rowReply(request, key));
        } else if ("delete".equals(command)) {
            replies.add(MiniHost.reply(request, keys.remove(request.getIntValue("scenepanelid")) ? "success" : "no bind"));
        }
    }

    /** Runs a scene or a pressed panel key; other controls are the device service's. */
    private static void control(MiniHost host, JSONObject request, List<JSONObject> replies) {
        int type = request.getIntValue("controltype");
        int id = request.getIntValue("deviceid");
        if (type == RUN_SCENE || type == ALL_ON || type == ALL_OFF) {
            boolean known = host.table("scene").find(id) != null;
            JSONObject reply = MiniHost.reply(request, known ? "success" : "no scene");
            reply.put("deviceid", id);
            replies.add(reply);
            if (known) {
                runScene(host, id, type);
            }
        } else if (type == PRESS_KEY) {
            boolean bound = pressKey(host, id, request.getIntValue("dev_key"));
            JSONObject reply = MiniHost.reply(request, bound ? "success" : "no bind");
            reply.put("deviceid", id);
            replies.add(reply);
        }
    }

    /**
     * A key of a scene panel (or door station) pressed: does what it is bound to. False when the
     * key is bound to nothing.
     */
    public static boolean pressKey(MiniHost host, int panelDeviceId, int keyno) {
        JSONObject key = boundKey(host, panelDeviceId, keyno);
        if (key == null) {
            return false;
        }
        int type = key.getIntValue("controltype");
        if (type == RUN_SCENE || type == ALL_ON || type == ALL_OFF) {
            runScene(host, key.getIntValue("deviceid"), type);
        } else {
            apply(host, key.getIntValue("deviceid"), type, key.getString("states"));
        }
        return true;
    }

    private static JSONObject boundKey(MiniHost host, int panelDeviceId, int keyno) {
        for (JSONObject key : host.table("scenepanel").rows()) {
            if (key.getIntValue("scenepaneldeviceid") == panelDeviceId && key.getIntValue("keyno") == keyno) {
                return key;
            }
        }
        return null;
    }

    /** "All on" / "All off" switch every device that has a power state; each scene applies its devices. */
    static void runScene(MiniHost host, int sceneId, int type) {
        if (type == ALL_ON || type == ALL_OFF) {
            for (JSONObject device : host.table("device").rows()) {
                String states = device.getString("states");
                if (states != null && states.contains("\"power\"")) {
                    apply(host, device.getIntValue("deviceid"), type == ALL_ON ? DeviceService.ON : DeviceService.OFF, "");
                }
            }
        }
        for (JSONObject bind : host.table("scenebind").rows()) {
            if (bind.getIntValue("sceneid") == sceneId) {
                apply(host, bind.getIntValue("deviceid"), bind.getIntValue("controltype"), bind.getString("states"));
            }
        }
    }

    /**
     * One action: a linkage group (65535) runs its actions; a security mode (65511, the mode's id)
     * becomes the active one; a remote's key (IrService.CONTROL) is sent through its IR socket; on
     * another device, the states it carries as a control of its type leaves them (on, off, a
     * curtain opened or closed, an IR socket's power).
     */
    static void apply(MiniHost host, int deviceId, int controlType, String states) {
        if (controlType == 0xffff) {
            for (JSONObject action : host.table("linkexecl").rows()) {
                if (action.getIntValue("linkageid") == deviceId) {
                    apply(host, action.getIntValue("deviceid"), action.getIntValue("controltype"), action.getString("states"));
                }
            }
            return;
        }
        if (controlType == 0xffe7) {
            for (JSONObject mode : host.table("securitymode").rows()) {
                mode.put("isoff", mode.getIntValue("securitymodeid") == deviceId ? 1 : 0);
                HostTable.touch(mode);
            }
            return;
        }
        JSONObject device = host.table("device").find(deviceId);
        if (device == null) {
            return;
        }
        if (controlType == IrService.CONTROL) {
            IrService.runKey(host, device, states);
            return;
        }
        JSONObject change = DeviceService.controlled(controlType, DeviceService.parse(states),
                DeviceService.parse(device.getString("states")));
        if (controlType == IR_POWER_ON || controlType == IR_POWER_OFF) {
            change.put("power", controlType == IR_POWER_ON ? "on" : "off");
        }
        DeviceService.report(host, deviceId, change.toJSONString());
    }

    private static JSONObject rowReply(JSONObject request, JSONObject row) {
        JSONObject reply = MiniHost.reply(request, "success");
        for (String key : row.keySet()) {
            reply.put(key, row.get(key));
        }
        return reply;
    }

    private static boolean taken(List<JSONObject> rows, String key, String name, JSONObject self) {
        for (JSONObject row : rows) {
            if (row != self && name != null && name.equals(row.getString(key))) {
                return true;
            }
        }
        return false;
    }
}
