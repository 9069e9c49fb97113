/*
 * Stand-in home (not part of the app): the mini host's ZigBee network (zigbee_network_config):
 * whether it is open for joining (check, control: the func_command last set, "off" closes it)
 * and its PAN id (panidcheck; delete clears it).
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class ZigbeeService implements MiniHost.Service {

    public void handle(MiniHost host, JSONObject request, List<JSONObject> replies) {
        String command = request.getString("command");
        JSONObject reply = MiniHost.reply(request, "success");
        if ("control".equals(command)) {
            host.zigbeeCommand = request.getString("func_command");
            reply.put("func_command", host.zigbeeCommand);
        } else if ("check".equals(command)) {
            reply.put("func_command", host.zigbeeCommand);
        } else if ("panidcheck".equals(command)) {
            reply.put("panid", host.panid);
        } else if ("delete".equals(command)) {
            host.panid = 0;
        } else {
            return;
        }
        replies.add(reply);
    }
}
