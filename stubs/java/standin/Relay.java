/*
 * Stand-in home (not part of the app): the relay / account server on loopback (TCP, the app's
 * remote frames, JSON with an int cmd). It keeps accounts and their check codes, the hosts bound
 * to each account, and tunnels a phone's host requests (1038) to the mini host, its replies and
 * pushes coming back as 1100.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import com.braletor.smallhost.service.server.socket.protocol.PacketConstants;

public class Relay {
    /** A check code is good for this long. */
    static final long CODE_LIFETIME_MS = 180 * 1000;

    /** One account: its password and the hosts bound to it (host MAC -> shown name). */
    public static class Account {
        public volatile String password;
        public final Map<String, String> hosts = new LinkedHashMap<String, String>();

        Account(String password) {
            this.password = password;
        }
    }

    private static class CheckCode {
        final String code;
        final long issued;

        CheckCode(String code) {
            this.code = code;
            this.issued = System.currentTimeMillis();
        }
    }

    public final String ip;
    public final int port;
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, CheckCode> codes = new LinkedHashMap<String, CheckCode>();
    private final Map<String, MiniHost> hosts = new LinkedHashMap<String, MiniHost>();
    private final List<Link> links = new CopyOnWriteArrayList<Link>();
    /** The newest host firmware file offered for each file type (1050). */
    private final Map<Integer, String> firmware = new LinkedHashMap<Integer, String>();
    /** Every request a phone sent, in order. */
    public final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();
    private final Random random = new Random();
    private ServerSocket server;
    private volatile boolean running;

    public Relay(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public synchronized Account addAccount(String name, String password) {
        Account account = new Account(password);
        accounts.put(name, account);
        return account;
    }

    public synchronized Account account(String name) {
        return accounts.get(name);
    }

    /** The check code last sent to the phone number or e-mail address (as an SMS or mail would). */
    public synchronized String checkCode(String name) {
        CheckCode code = codes.get(name);
        return code == null ? null : code.code;
    }

    /** A host the relay can tunnel to, online while it runs. */
    public void addHost(final MiniHost host) {
        synchronized (this) {
            hosts.put(host.mac, host);
        }
        host.addPushListener(new MiniHost.PushListener() {
            public void onPush(MiniHost from, JSONObject msg) {
                for (Link link : links) {
                    if (from.mac.equals(link.tunnelTo)) {
                        link.send(tunnelReply(from, msg));
                    }
                }
            }
        });
    }

    public void start() throws IOException {
        running = true;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(ip), port));
        Home.daemon("relay-accept", new Runnable() {
            public void run() {
                while (running) {
                    try {
                        Socket socket = server.accept();
                        Link accepted = new Link(socket, PacketConstants.REMOTE_HEADER, new Link.Handler() {
                            public void onMessage(Link link, JSONObject msg) {
                                onRequest(link, msg);
                            }

                            public void onClosed(Link link) {
                                links.remove(link);
                            }
                        }, "relay");
                        links.add(accepted);
                        // Accepted while stop() closed the links: no link outlives the relay.
                        if (!running) {
                            accepted.close();
                        }
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
    }

    public void stop() {
        running = false;
        try {
            server.close();
        } catch (Exception e) {
            // closed
        }
        for (Link link : links) {
            link.close();
        }
    }

    /** The phones connected now. */
    public int linkCount() {
        return links.size();
    }

    /** The accounts logged in on the phones connected now. */
    public List<String> loggedIn() {
        List<String> users = new java.util.ArrayList<String>();
        for (Link link : links) {
            if (link.loggedIn && !link.isClosed()) {
                users.add(link.user);
            }
        }
        return users;
    }

    private synchronized void onRequest(Link link, JSONObject msg) {
        received.add(msg);
        int cmd = msg.getIntValue("cmd");
        switch (cmd) {
        case 1024:
            sendCheckCode(link, msg);
            break;
        case 1025:
            register(link, msg);
            break;
        case 1026:
            login(link, msg);
            break;
        case 1027:
            changePassword(link, msg);
            break;
        case 1028:
            resetPassword(link, msg);
            break;
        case 1030:
            bindHost(link, msg);
            break;
        case 1031:
            unbindHost(link, msg);
            break;
        case 1032:
            if (hosts.containsKey(msg.getString("username"))) {
                hostUsers(link, msg);
            } else {
                friendList(link, msg);
            }
            break;
        case 1036:
            renameHost(link, msg);
            break;
        case 1050:
            newestFirmware(link, msg);
            break;
        case 1037:
            link.send(result(1037, 0));
            break;
        case 1038:
            tunnel(link, msg);
            break;
        default:
            Home.log("relay: no answer for cmd " + cmd);
        }
    }

    private static String phoneOrEmail(JSONObject msg) {
        return msg.containsKey("phone") ? msg.getString("phone") : msg.getString("email");
    }

    private static JSONObject result(int cmd, int result) {
        JSONObject reply = new JSONObject();
        reply.put("cmd", cmd);
        reply.put("result", result);
        return reply;
    }

    /** 1024: a new check code for registering (type 0, 50 if the account exists) or a reset (type 1, 53 if not). */
    private void sendCheckCode(Link link, JSONObject msg) {
        String name = phoneOrEmail(msg);
        boolean reset = msg.getIntValue("type") == 1;
        if (!reset && accounts.containsKey(name)) {
            link.send(result(1024, 50));
            return;
        }
        if (reset && !accounts.containsKey(name)) {
            link.send(result(1024, 53));
            return;
        }
        CheckCode code = new CheckCode(String.format("%06d", random.nextInt(1000000)));
        codes.put(name, code);
        Home.log("relay: check code for " + name + " is " + code.code);
        link.send(result(1024, 0));
    }

    /** 0 when the code is the one sent and still good, else 51 (wrong) or 52 (expired). */
    private int checkCodeResult(String name, String given) {
        CheckCode code = codes.get(name);
        if (code == null || !code.code.equals(given)) {
            return 51;
        }
        if (System.currentTimeMillis() - code.issued > CODE_LIFETIME_MS) {
            return 52;
        }
        codes.remove(name);
        return 0;
    }

    private void register(Link link, JSONObject msg) {
        String name = phoneOrEmail(msg);
        int result = accounts.containsKey(name) ? 50 : checkCodeResult(name, msg.getString("checkcode"));
        if (result == 0) {
            addAccount(name, msg.getString("passwd"));
        }
        link.send(result(1025, result));
    }

    /** 1026: 53 no such account, 54 wrong password, 58 logged in on another phone. */
    private void login(Link link, JSONObject msg) {
        String name = msg.getString("account");
        Account account = accounts.get(name);
        int result = 0;
        if (account == null) {
            result = 53;
        } else if (!account.password.equals(msg.getString("passwd"))) {
            result = 54;
        } else {
            for (Link other : links) {
                if (other != link && name.equals(other.user) && !other.isClosed()
                        && other.token != null && !other.token.equals(msg.getString("token"))) {
                    result = 58;
                }
            }
        }
        if (result == 0) {
            link.user = name;
            link.token = msg.getString("token");
            link.loggedIn = true;
        }
        link.send(result(1026, result));
    }

    /** 1027: 54 wrong old password, 55 the new one is the same. */
    private void changePassword(Link link, JSONObject msg) {
        Account account = accounts.get(msg.getString("username"));
        int result;
        if (account == null) {
            result = 53;
        } else if (!account.password.equals(msg.getString("oldpwd"))) {
            result = 54;
        } else if (account.password.equals(msg.getString("newpwd"))) {
            result = 55;
        } else {
            account.password = msg.getString("newpwd");
            result = 0;
        }
        link.send(result(1027, result));
    }

    private void resetPassword(Link link, JSONObject msg) {
        String name = msg.getString("username");
        Account account = accounts.get(name);
        int result = account == null ? 53 : checkCodeResult(name, msg.getString("checkcode"));
        if (result == 0) {
            account.password = msg.getString("passwd");
        }
        link.send(result(1028, result));
    }

    /** 1032: the hosts bound to the account (type 5), online while they run here. */
    private void friendList(Link link, JSONObject msg) {
        Account account = accounts.get(msg.getString("username"));
        JSONArray list = new JSONArray();
        if (account != null) {
            for (Map.Entry<String, String> host : account.hosts.entrySet()) {
                JSONObject friend = new JSONObject();
                friend.put("friendname", host.getKey());
                friend.put("disname", host.getValue());
                friend.put("type", 5);
                friend.put("online", hosts.containsKey(host.getKey()) ? 0 : 1);
                list.add(friend);
            }
        }
        JSONObject reply = result(1032, 0);
        reply.put("username", msg.getString("username"));
        reply.put("total", list.size());
        reply.put("friendlist", list);
        link.send(reply);
    }

    /** 1030: binds a host (friendname, its MAC) to the account (username), shown by the host's name. */
    private void bindHost(Link link, JSONObject msg) {
        Account account = accounts.get(msg.getString("username"));
        String mac = msg.getString("friendname");
        if (account == null) {
            link.send(result(1030, 53));
            return;
        }
        MiniHost host = hosts.get(mac);
        if (!account.hosts.containsKey(mac)) {
            account.hosts.put(mac, host == null ? mac : host.gatename);
        }
        link.send(result(1030, 0));
    }

    /**
     * 1031: unbinds a host and an account: an account drops a host (usertype 3: username is the
     * account) or a host drops an authorised account (usertype 5: username is the host's MAC).
     */
    private void unbindHost(Link link, JSONObject msg) {
        boolean byHost = msg.getIntValue("usertype") == 5;
        String name = byHost ? msg.getString("friendname") : msg.getString("username");
        String mac = byHost ? msg.getString("username") : msg.getString("friendname");
        Account account = accounts.get(name);
        if (account == null || account.hosts.remove(mac) == null) {
            link.send(result(1031, 53));
            return;
        }
        link.send(result(1031, 0));
    }

    /** 1032 for a host's MAC: the accounts the host is bound to (type 3). */
    private void hostUsers(Link link, JSONObject msg) {
        String mac = msg.getString("username");
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Account> account : accounts.entrySet()) {
            if (account.getValue().hosts.containsKey(mac)) {
                JSONObject friend = new JSONObject();
                friend.put("friendname", account.getKey());
                friend.put("disname", account.getKey());
                friend.put("type", 3);
                friend.put("online", 1);
                list.add(friend);
            }
        }
        JSONObject reply = result(1032, 0);
        reply.put("username", mac);
        reply.put("total", list.size());
        reply.put("friendlist", list);
        link.send(reply);
    }

    /** 1036: the name the account shows a bound host by. */
    private void renameHost(Link link, JSONObject msg) {
        Account account = accounts.get(msg.getString("username"));
        String mac = msg.getString("friendname");
        if (account == null || !account.hosts.containsKey(mac)) {
            link.send(result(1036, 53));
            return;
        }
        account.hosts.put(mac, msg.getString("disname"));
        link.send(result(1036, 0));
    }

    /** Offers a host firmware file (filetype 0 software, 1 hardware), e.g. "dorsavan_v1.2.0.ipk". */
    public synchronized void offerFirmware(int filetype, String filename) {
        firmware.put(filetype, filename);
    }

    /** Whether the file is one the relay offers (a host downloads only those). */
    public synchronized boolean hasFirmware(String filename) {
        return filename != null && firmware.containsValue(filename);
    }

    /** 1050: the newest firmware file of a type (result 1: none offered). */
    private void newestFirmware(Link link, JSONObject msg) {
        int filetype = msg.getIntValue("filetype");
        String file = firmware.get(filetype);
        JSONObject reply = result(1050, file == null ? 1 : 0);
        reply.put("filetype", filetype);
        if (file != null) {
            reply.put("filename", file);
        }
        link.send(reply);
    }

    /** 1038: a host request of a logged-in phone, for a host bound to its account. */
    private void tunnel(Link link, JSONObject msg) {
        String mac = msg.getString("tousername");
        Account account = link.loggedIn ? accounts.get(link.user) : null;
        final MiniHost host = hosts.get(mac);
        if (account == null || !account.hosts.containsKey(mac) || host == null) {
            Home.log("relay: no tunnel from " + link.user + " to " + mac);
            return;
        }
        link.tunnelTo = mac;
        for (JSONObject reply : host.handle(JSONObject.parseObject(msg.getString("msg")))) {
            link.send(tunnelReply(host, reply));
        }
        host.flushPushes();
    }

    private static JSONObject tunnelReply(MiniHost host, JSONObject msg) {
        JSONObject reply = new JSONObject();
        reply.put("cmd", 1100);
        reply.put("fromusername", host.mac);
        reply.put("from_role", "dorsavan");
        reply.put("msg", msg.toJSONString());
        return reply;
    }

    /** The phones logged in with the account get the message; returns how many. */
    private int sendToAccount(String account, JSONObject msg) {
        int sent = 0;
        for (Link link : links) {
            if (link.loggedIn && account.equals(link.user) && !link.isClosed()) {
                link.send(msg);
                sent++;
            }
        }
        return sent;
    }

    private static JSONObject notice(int cmd) {
        JSONObject msg = new JSONObject();
        msg.put("cmd", cmd);
        msg.put("createtime", (int) (System.currentTimeMillis() / 1000));
        return msg;
    }

    /**
     * 1044 (a stand-in call for tests and people): the requests waiting for the account, here one
     * from another user asking to be its friend (usertype 3, a phone).
     */
    public int sendWaitingRequests(String account, String from) {
        JSONObject request = new JSONObject();
        request.put("cmd", 1101);
        request.put("username", from);
        request.put("friendname", account);
        request.put("usertype", 3);
        JSONObject entry = new JSONObject();
        entry.put("msg", request.toJSONString());
        entry.put("createtime", (int) (System.currentTimeMillis() / 1000));
        JSONArray list = new JSONArray();
        list.add(entry);
        JSONObject msg = notice(1044);
        msg.put("requestlist", list);
        return sendToAccount(account, msg);
    }

    /** 1045 (a stand-in call for tests and people): another user asks the account to share a host. */
    public int sendShareRequest(String account, String from) {
        JSONObject msg = notice(1045);
        msg.put("username", from);
        msg.put("friendname", account);
        msg.put("usertype", 3);
        return sendToAccount(account, msg);
    }

    /** 1101 (a stand-in call for tests and people): another user asks to be the account's friend. */
    public int sendFriendRequest(String account, String from) {
        JSONObject msg = notice(1101);
        msg.put("username", from);
        msg.put("friendname", account);
        msg.put("usertype", 3);
        return sendToAccount(account, msg);
    }

    /**
     * 1102 (a stand-in call for tests and people): the host's owner removes the account's access;
     * the host is no longer bound to it, and its phones are told (username the host, friendname
     * the account). The phone answers with the same notice.
     */
    public int unbindHost(String account, String mac) {
        synchronized (this) {
            Account bound = accounts.get(account);
            if (bound != null) {
                bound.hosts.remove(mac);
            }
        }
        JSONObject msg = notice(1102);
        msg.put("username", mac);
        msg.put("friendname", account);
        return sendToAccount(account, msg);
    }

    /** 1103 (a stand-in call for tests and people): a host bound to the account goes online (0) or offline (1). */
    public int sendHostOnline(String account, String mac, boolean online) {
        JSONObject msg = notice(1103);
        msg.put("friendname", mac);
        msg.put("online", online ? 0 : 1);
        return sendToAccount(account, msg);
    }

    /**
     * 1104 (a stand-in call for tests and people): the answer of another user to the account's
     * friend request (response 0 accepted). The phone answers with the same notice.
     */
    public int sendFriendAnswer(String account, String from, boolean accepted) {
        JSONObject msg = notice(1104);
        msg.put("username", account);
        msg.put("friendname", from);
        msg.put("friendtype", 3);
        msg.put("response", accepted ? 0 : 1);
        return sendToAccount(account, msg);
    }
}
