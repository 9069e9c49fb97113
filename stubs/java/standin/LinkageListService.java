/*
 * Stand-in home (not part of the app): the mini host's list of linkages by condition type
 * (linkage_manager query, tablename linkage), which the scene screens read for the linkage
 * groups a scene or a panel key can run. Only the list: a linkage service that keeps linkages
 * answers before this one.
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LinkageListService implements MiniHost.Service {
    public void handle(MiniHost host, JSONObject request, List<JSONObject> replies) {
        if (!"query".equals(request.getString("command")) || !"linkage".equals(request.getString("tablename"))) {
            return;
        }
        HostTable linkages = host.table("linkage");
        int type = request.getIntValue("linkconditiontype");
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject linkage : DeviceService.changedSince(linkages.rows(), request)) {
            if (linkage.getIntValue("linkconditiontype") == type) {
                list.add(linkage);
            }
        }
        for (JSONObject reply : linkages.pages(request, list)) {
            reply.put("linkconditiontype", type);
            replies.add(reply);
        }
    }
}
