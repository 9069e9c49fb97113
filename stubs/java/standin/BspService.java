/*
 * Stand-in home (not part of the app): the mini host's background-music players (bsp_manager
 * control). The phone sends the player's states with a commtype; the player does what the
 * commtype says, the host answers and the player's status (device_manager status, as for every
 * device) is pushed a moment later.
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class BspService implements MiniHost.Service {
    /** Asks the player's states: pushed as they are. */
    static final int QUERY = 65534;
    static final int ON = 65512;
    static final int OFF = 65513;
    static final int VOLUME_UP = 65514;
    static final int VOLUME_DOWN = 65515;
    static final int PLAY = 65517;
    static final int PAUSE = 65518;
    static final int PREVIOUS = 65520;
    static final int NEXT = 65521;
    static final int PLAY_MODE = 65522;
    static final int SOURCE = 65523;
    static final int MUTE = 65526;

    public void handle(MiniHost host, JSONObject request, List<JSONObject> replies) {
        if (!"control".equals(request.getString("command"))) {
            return;
        }
        JSONObject device = host.table("device").find(request.getIntValue("deviceid"));
        if (device == null) {
            replies.add(MiniHost.reply(request, "device no exit"));
            return;
        }
        JSONObject reply = MiniHost.reply(request, "success");
        reply.put("deviceid", device.getIntValue("deviceid"));
        replies.add(reply);
        int type = request.getIntValue("commtype");
        if (type != QUERY) {
            JSONObject now = DeviceService.parse(device.getString("states"));
            DeviceService.setStates(device,
                    played(type, DeviceService.parse(request.getString("states")), now).toJSONString());
        }
        DeviceService.reportLater(host, DeviceService.status(device));
    }

    /** The states the player changes for the commtype, from the states it was sent and its own. */
    private static JSONObject played(int type, JSONObject sent, JSONObject now) {
        JSONObject changed = new JSONObject();
        if (type == ON || type == OFF) {
            changed.put("power", type == ON ? "on" : "off");
        } else if (type == PLAY || type == PAUSE) {
            changed.put("playstate", type == PLAY ? 1 : 2);
        } else if (type == PREVIOUS || type == NEXT) {
            // The track it plays: the one before (not before the first) or after.
            changed.put("track", Math.max(1, now.getIntValue("track") + (type == NEXT ? 1 : -1)));
            changed.put("playstate", 1);
        } else if (type == VOLUME_UP || type == VOLUME_DOWN) {
            changed.put("voice", Math.max(0, Math.min(100, sent.getIntValue("voice"))));
        } else if (type == PLAY_MODE) {
            changed.put("playmode", sent.getIntValue("playmode"));
        } else if (type == SOURCE) {
            changed.put("source", sent.getIntValue("source"));
        } else if (type == MUTE) {
            changed.put("mute", sent.getIntValue("mute"));
        }
        return changed;
    }
}
