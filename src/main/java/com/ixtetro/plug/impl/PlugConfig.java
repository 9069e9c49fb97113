/*
 * Pairs a smart plug with the user's Wi-Fi router from an Android device, and finds plugs already
 * on the LAN. setPlugToLan calls configPlug. That saves the current network, joins the plug's open
 * access point and finds the plug by UDP broadcast. It then sends the router credentials over CoAP
 * and rejoins the original network. configLastStepSearchPlug then runs a LAN search and an MQTT
 * subscription in parallel, and the first to find the plug wins; after that the main account and
 * server authentication are set. A BroadcastReceiver, registered in the constructor, answers
 * SearchAsAp from scan results and sets the connection flags that sleepForConnecting polls. The
 * static isConfiging flag lets only one configuration run at a time.
 */
package com.ixtetro.plug.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.c.a.b;
import com.ixtetro.network.service.IIxtetroPlugNetService;
import com.ixtetro.network.service.PreferenceUtils;
import com.ixtetro.network.service.IxtetroPlugClient;
import com.ixtetro.network.service.PlugErrCode;
import com.ixtetro.plug.bean.Plug;
import com.ixtetro.plug.bean.Stream;
import com.ixtetro.utils.LogUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlugConfig implements b{

    protected static final String TAG = "PlugConfig";
    private Context mContext;
    private WifiManager.MulticastLock lock;
    private BroadcastReceiver receiver;
    /**
     * Set to true by SearchAsAp; while false, the receiver ignores scan broadcasts, so each scan
     * request is answered only once.
     */
    private boolean bReceivedResults = true;// false时说明已经发了结果
    /**
     * Set by SearchAsAp and cleared by the receiver as soon as it has delivered a result.
     */
    private b.b_2 callBackOfSearchAp = null;
    /**
     * Both flags are written by the receiver on NETWORK_STATE_CHANGED and read by
     * sleepForConnecting; any DISCONNECTED event clears both.
     */
    private boolean isOriginNetConnected = false;
    private boolean isPlugNetConnected = false;
    /**
     * Null until configPlug runs; the receiver checks for null before comparing network ids.
     */
    private Integer originNetId;
    private Integer plugNetId;

    /**
     * Static, so it is shared by all instances; set at the start of configPlug and reset on each
     * failure path and on the final outcome.
     */
    private static boolean isConfiging = false;

    /**
     * Payload broadcast to UDP port 1025 by every search method.
     */
    private static final String SEARCH_REQUEST = "Search AirM2M IOT Device";

    // 插座名字需要包含"TianJia"字样
    public static final String IXTETRO_PLUG_NAME_PATTERN = "TianJia_Socket_[0-9a-fA-F]{4}";
    /**
     * Any plug name containing this substring is treated as an old-style name and replaced with
     * IXTETRO_PLUG_NAME_NEW.
     */
    public static final String IXTETRO_PLUG_NAME_ORIGIN = "TianJia";
    public static final String IXTETRO_PLUG_NAME = "TianJia_Socket";
    public static final String IXTETRO_PLUG_NAME_NEW = "恬家智能遥控插座";
    /**
     * Broadcast rounds used by SearchOverLan.
     */
    private static final int MAX_SEARCH_TIMES_NORMAL = 2;
    /**
     * LAN attempts made after configuration; each waits up to 5 s for replies, plus a 1 s pause.
     */
    private static final int MAX_SEARCH_TIMES_CONFIG_OVER = 20;

    /**
     * 同时通过局域网和mqtt搜索配置完成的插座，任一成功即回调结果
     *
     * @param callBack 回调结果
     * @param mac     对应的插座mac
     */
    private void configLastStepSearchPlug(final a_2 callBack, final String mac) {
        // One thread per search task, so the LAN and MQTT searches run at the same time.
        final ExecutorService executor = Executors.newFixedThreadPool(PlugConfig.taskCount);
        // Shared by both tasks; the method is synchronized so only the first success, or the last
        // failure, reaches the caller.
        IPlugConfigSearchResult configSearchResult = new IPlugConfigSearchResult() {
            boolean success = false;
            int failCount = 0;

            public synchronized void ConfigSearchDone(int type, int errCode, Plug plug) {
                if (success)
                    return;
                if (errCode == 0 && plug != null) {
                    success = true;
                    isConfiging = false;
                    // Interrupts the other task, which may still be waiting in a socket receive or
                    // a sleep.
                    executor.shutdownNow();
                    LogUtil.e(TAG, "type=" + type + " get plug mac=" + plug.getMac());
                    callBack.configOver(0, plug);
                } else {
                    // With taskCount 2, the first failure raises failCount to 1. The second
                    // failure sees failCount == 1 and reports error 100, so a failure is reported
                    // only after both tasks fail.
                    if (failCount == taskCount - 1) {
                        success = true;
                        LogUtil.e(TAG, "all task failed!");
                        callBack.configOver(100, null);
                        isConfiging = false;
                    } else {
                        failCount++;
                    }
                }
            }
        };

        TaskSearchPlugInNet taskSearchPlugInNet = new TaskSearchPlugInNet(configSearchResult, mac);
        TaskSearchPlugOnMqtt searchPlugOnMqtt = new TaskSearchPlugOnMqtt(configSearchResult, mac);

        List<Callable<Integer>> listTask = new ArrayList<Callable<Integer>>();
        listTask.add(taskSearchPlugInNet);
        listTask.add(searchPlugOnMqtt);
        try {
            // Blocks the calling thread until both call() methods have returned.
            executor.invokeAll(listTask);
        } catch (InterruptedException e) {
        }
        executor.shutdown();
    }

    /**
     * The type constants only tag which search produced a report, for logging.
     */
    private interface IPlugConfigSearchResult {
        int TYPE_SEARCH_PLUG_IN_NET = 0;
        int TYPE_SEARCH_PLUG_ON_MQTT = 1;
        int TYPE_SEARCH_PLUG_ON_SERVER = 2;

        void ConfigSearchDone(int type, int errCode, Plug plug);
    }

    /**
     * Subscribes to the plug's MQTT feed; the result comes later through onMsgArrived, not from
     * call().
     */
    private class TaskSearchPlugOnMqtt implements Callable<Integer> {
        String mac;
        IPlugConfigSearchResult callBack;

        public TaskSearchPlugOnMqtt(IPlugConfigSearchResult callBack, String mac) {
            this.callBack = callBack;
            this.mac = mac;
        }

        public Integer call() {
            LogUtil.e(TAG, "wait plug on mqtt");

            // The # wildcard covers every subtopic under this mac's feed; a 60000 ms value is
            // passed to the listener together with the context.
            MqttMsgListener mqttMsgListener = new MqttMsgListener("v1/feeds/" + mac + "/#", new MqttMsgListener.CallBackMqttMsgArrived() {
                @Override
                public void onMsgArrived(String msg) {
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(msg);
                        if (jsonObject == null) {
                            callBack.ConfigSearchDone(IPlugConfigSearchResult.TYPE_SEARCH_PLUG_ON_MQTT, 100, null);
                            return;
                        }
                        // The message must be JSON whose "streams" array has, as its first
                        // element's value, the plug's own JSON. A missing field or a parse error
                        // falls through to the error 100 report.
                        String sstreams = jsonObject.getString("streams");
                        List<Stream> streams = new ArrayList<Stream>();
                        streams = JSONArray.parseArray(sstreams, Stream.class);

                        String value = streams.get(0).getValue().toString();
                        Plug plug = JSON.parseObject(value, Plug.class);
                        if (plug != null) {
                            if (plug.getName().contains(IXTETRO_PLUG_NAME_ORIGIN)) // 兼容性处理，旧版插座名称
                                plug.setName(IXTETRO_PLUG_NAME_NEW);
                            callBack.ConfigSearchDone(IPlugConfigSearchResult.TYPE_SEARCH_PLUG_ON_MQTT, 0, plug);
                            return;
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, "parse mqtt response error:" + e);
                    }
                    callBack.ConfigSearchDone(IPlugConfigSearchResult.TYPE_SEARCH_PLUG_ON_MQTT, 100, null);
                }
            }, 60 * 1000L, mContext);
            // Returns as soon as the listener is created, so invokeAll does not wait for the MQTT
            // message.
            return 0;
        }
    }

    /**
     * Repeats the mac-matching LAN broadcast until the configured plug answers or 20 attempts
     * pass.
     */
    private class TaskSearchPlugInNet implements Callable<Integer> {

        IPlugConfigSearchResult callBack;
        String mac;

        public TaskSearchPlugInNet(IPlugConfigSearchResult callBack, String mac) {
            this.callBack = callBack;
            this.mac = mac;
        }

        public Integer call() {
            LogUtil.e(TAG, "start search lan");
            boolean result = false;
            for (int i = 0; i < MAX_SEARCH_TIMES_CONFIG_OVER; i++) {
                // The multicast lock is held only around each broadcast, so broadcast replies can
                // be received while it runs.
                lock.acquire();
                result = sendSearch(callBack, mac);
                lock.release();
                // A true result means sendSearch has already reported the plug through the
                // callback.
                if (result) {
                    LogUtil.e(TAG, "search lan success!");
                    return 0;
                }
                LogUtil.e(TAG, "search lan fail time:" + i);
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {

                }
            }
            // Failure is reported only once, after all 20 attempts.
            if (!result) {
                LogUtil.e(TAG, "search lan failed!");
                callBack.ConfigSearchDone(IPlugConfigSearchResult.TYPE_SEARCH_PLUG_IN_NET, 100, null);
            }
            return 0;
        }

    }

    /**
     * The context must stay valid until destroy, because the receiver is registered on it here and
     * unregistered from it later.
     */
    public PlugConfig(Context context) {

        mContext = context;
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        lock = wifiManager.createMulticastLock("search_plug_lock");

        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                String action = intent.getAction();

                // Builds a Plug for each scanned access point whose SSID matches the name pattern,
                // using its BSSID as the mac.
                if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                    // 有搜索结果
                    if (!bReceivedResults)
                        return;

                    if (callBackOfSearchAp == null)
                        return;
                    List<ScanResult> scanResults = wifiManager.getScanResults();
                    List<Plug> resultList = new ArrayList<Plug>();
                    if (scanResults != null) {
                        for (ScanResult scanResult : scanResults) {
                            LogUtil.e(TAG, "get a scan result " + scanResult.SSID);
                            if (scanResult.SSID.matches(IXTETRO_PLUG_NAME_PATTERN)) {
                                if (callBackOfSearchAp == null)
                                    continue;

                                Plug plug = new Plug();
                                plug.setMac(scanResult.BSSID);
                                plug.setName(IXTETRO_PLUG_NAME_NEW);
                                plug.setSsid(scanResult.SSID);
                                resultList.add(plug);
                            }
                        }
                        // On a match, reports 0 with the list; otherwise it reports 100 with null.
                        // Both paths clear the callback and set bReceivedResults false, so later
                        // scans are ignored until SearchAsAp is called again.
                        if (resultList.size() > 0) {
                            callBackOfSearchAp.searchOver(0, resultList);
                            callBackOfSearchAp = null;
                            bReceivedResults = false;
                            return;
                        }
                    }
                    callBackOfSearchAp.searchOver(100, null);
                    callBackOfSearchAp = null;
                    bReceivedResults = false;
                } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {

                    NetworkInfo info = intent
                            .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        android.net.wifi.WifiManager connectedWifiManager = (android.net.wifi.WifiManager) context
                                .getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = connectedWifiManager.getConnectionInfo();
                        // The original network is checked first; if both ids were equal, only
                        // isOriginNetConnected would be set.
                        if (originNetId != null && wifiInfo.getNetworkId() == originNetId) {
                            LogUtil.e(TAG, "originNetId connected");
                            isOriginNetConnected = true;
                        } else if (plugNetId != null
                                && wifiInfo.getNetworkId() == plugNetId) {
                            LogUtil.e(TAG, "plugNetId connected");
                            isPlugNetConnected = true;
                        }
                    } else if (info.getState() == NetworkInfo.State.DISCONNECTED) {
                        isOriginNetConnected = false;
                        isPlugNetConnected = false;
                    }
                }

            }

        };
        registerReicevier();
    }

    /**
     * Leaves the plug network and rejoins the saved one. It waits up to 60 s for the receiver to
     * confirm the connection, then pauses another second. On failure it clears isConfiging and
     * reports 100; the return value tells the caller whether to go on.
     */
    protected boolean reconnectToOriginalNetwork(android.net.wifi.WifiManager wifiManager, a_2 callBack) {
        LogUtil.e(TAG, "send coap to AP get result success! start to join to origin network");
        // coap发送完成后重新连回原来的WiFi
        wifiManager.disableNetwork(plugNetId);
        wifiManager.disconnect();
        // Passing true disables the other saved networks, so the device is forced back onto the
        // original one.
        boolean result = wifiManager.enableNetwork(
                originNetId, true);

        boolean bSuccessConnect = sleepForConnecting(wifiManager,
                originNetId);

        LogUtil.e(TAG, "start to join to origin network,result:" + result + ",wait for:" + bSuccessConnect);

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (!bSuccessConnect) {
            isConfiging = false;
            LogUtil.e(TAG, "connect to original network failed!");
            callBack.configOver(100, null);
            return false;
        }
        return true;
    }

    /**
     * Synchronized, and guarded by the static flag. A request that arrives while another
     * configuration runs returns at once and its callback is never invoked. authmac is used as the
     * plug access point's SSID, and mac as its BSSID.
     */
    private synchronized void configPlug(String mac, String authmac,
                                         String ssid, String bssid, String pswd, a_2 callBack) {
        if (isConfiging) {
            LogUtil.e(TAG, "config in progress,refuse request!");
            return;
        }
        isConfiging = true;
        android.net.wifi.WifiManager wifiManager = (android.net.wifi.WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE);
        // 1 记录原始连接WiFi信息
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Saved before switching networks so that every failure path, and
        // reconnectToOriginalNetwork, can restore it.
        originNetId = wifiInfo.getNetworkId();
        LogUtil.e(TAG, "original connected network:" + wifiInfo.getSSID());

        // 2 连接目标Wi-Fi
        WifiConfiguration wifiCong = createWifiInfo(authmac, mac, wifiManager);

        plugNetId = wifiManager.addNetwork(wifiCong);
        // addNetwork returns -1 when the configuration cannot be added.
        if (plugNetId == -1) {
            isConfiging = false;
            callBack.configOver(100, null);
            return;
        }
        boolean result = wifiManager.enableNetwork(plugNetId, true);

        if (!result) {
            isConfiging = false;
            callBack.configOver(100, null);
            return;
        }

        boolean bSuccessConnect = sleepForConnecting(wifiManager, plugNetId);
        LogUtil.e(TAG, "connect to plug Ap:" + bSuccessConnect
                + ",result:" + result);
        // If the plug network is not confirmed within 60 s, the original network is re-enabled
        // before error 100 is reported.
        if (!bSuccessConnect) {
            isConfiging = false;
            LogUtil.e(TAG, "connect to plug AP failed!");
            wifiManager.enableNetwork(originNetId, true);
            callBack.configOver(100, null);
            return;
        }

        // 3 search net
        // 最多15次搜索插座
        Plug searchPlug = null;
        // Up to 15 broadcasts, each waiting 2 s for replies with a 500 ms pause after an empty
        // round; the first plug found is used.
        for (int i = 0; i < 15; i++) {
            lock.acquire();
            List<Plug> result2 = sendSearch();
            lock.release();
            if (result2 != null && result2.size() > 0) {
                searchPlug = result2.get(0);
                break;
            } else {
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (searchPlug == null) {
            isConfiging = false;
            LogUtil.e(TAG, "not get a plug in Ixtetro Wifi!");
            wifiManager.enableNetwork(originNetId, true);
            callBack.configOver(100, null);
            return;
        }

        LogUtil.e(TAG, "got a plug");
        LogUtil.e(TAG, "start send coap to AP");
        PlugCommunicateOnCoap coap = new PlugCommunicateOnCoap(searchPlug,
                mContext);
        // Sends the router ssid, bssid and password to the plug. Whatever errCode is delivered,
        // the callback reconnects and then runs the final search.
        coap.setWorkStatus(ssid, bssid, pswd,
                new com.c.a.a_2.d() {

                    @Override
                    public void getResult(int errCode) {
                        if (!reconnectToOriginalNetwork(wifiManager, callBack))
                            return;

                        configLastStepSearchPlug(callBack, mac);
                    }
                });
    }

    /**
     * @param SSID 插座所建立WiFi的名字
     * @param mac 插座所建立WiFi的mac地址
     * @param wifiManager wifi管理器
     * @return A WifiConfiguration
     */
    public static WifiConfiguration createWifiInfo(final String SSID,
                                                   final String mac, final WifiManager wifiManager) {

        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();

        WifiConfiguration tempConfig = isExsits(SSID, wifiManager);
        if (tempConfig != null) {
            wifiManager.removeNetwork(tempConfig.networkId);
        }

        // 不需要密码的场景
        config.wepKeys[0] = "\"" + "" + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        config.wepTxKeyIndex = 0;
        // WifiConfiguration expects a text SSID wrapped in double quotes.
        config.SSID = '\"' + SSID + '\"';
        config.BSSID = mac;
        config.status = WifiConfiguration.Status.ENABLED;
        return config;
    }

    // 查看以前是否已经配置过
    private static WifiConfiguration isExsits(String SSID, WifiManager wifiManager) {
        List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration existingConfig : existingConfigs) {
            if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
                return existingConfig;
            }
        }
        return null;
    }

    /**
     * 进行事件注册
     */
    private void registerReicevier() {
        // Both actions are needed: scan results answer SearchAsAp, and network state changes drive
        // the connection flags.
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mContext.registerReceiver(receiver, filter);
    }

    /**
     * 在局域网内搜索设备,一次搜索可能接收到多个设备
     *
     * @return list of device
     */
    private static List<Plug> sendSearch() {
        DatagramSocket ds = null;
        try {
            ds = new DatagramSocket(43222);
            ds.setSoTimeout(2000);
            byte[] buf = SEARCH_REQUEST.getBytes();
            // The request is ASCII, so its character count equals its byte count.
            DatagramPacket dp = new DatagramPacket(buf, SEARCH_REQUEST.length(),
                    InetAddress.getByName(System.getProperty("smallhost.plug.broadcast.ip", "255.255.255.255")), 1025);
            ds.send(dp);

            List<Plug> results = new ArrayList<Plug>();
            do {
                Plug searchPlug = waitForPlug(ds);
                if (searchPlug != null) {
                    if (results.contains(searchPlug))
                        continue;
                    results.add(searchPlug);
                } else {
                    break;
                }
            } while (true);
            return results;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                ds.close();
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * @param callBack
     * @param mac 搜索Ap模式下，匹配其中的一个
     * @return
     */
    private boolean sendSearch(a_2 callBack, String mac) {
        DatagramSocket ds = null;
        try {
            ds = new DatagramSocket(43221);
            ds.setSoTimeout(2000);
            byte[] buf = SEARCH_REQUEST.getBytes();
            DatagramPacket dp = new DatagramPacket(buf, SEARCH_REQUEST.length(),
                    InetAddress.getByName(System.getProperty("smallhost.plug.broadcast.ip", "255.255.255.255")), 1025);
            ds.send(dp);

            do {
                byte[] buf2 = new byte[1024];
                DatagramPacket find_dp = new DatagramPacket(buf2, 1024);
                ds.receive(find_dp);
                String result = new String(find_dp.getData(), 0, find_dp.getLength());
                Plug searchPlug = JSON.parseObject(result, Plug.class);
                if (searchPlug.getMac().equals(mac)) {
                    if (searchPlug.getName().contains(IXTETRO_PLUG_NAME_ORIGIN)) // 兼容性处理，旧版插座名称
                        searchPlug.setName(IXTETRO_PLUG_NAME_NEW);
                    callBack.configOver(0, searchPlug);
                    break;
                }
            } while (true);
        } catch (Exception e) {
            return false;
        } finally {
            try {
                ds.close();
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same matching loop, but with a 5 s timeout, and it reports through the shared search
     * callback.
     */
    private boolean sendSearch(IPlugConfigSearchResult callBack, String mac) {
        DatagramSocket ds = null;
        try {
            ds = new DatagramSocket(43221);
            ds.setSoTimeout(5000);
            byte[] buf = SEARCH_REQUEST.getBytes();
            DatagramPacket dp = new DatagramPacket(buf, SEARCH_REQUEST.length(),
                    InetAddress.getByName(System.getProperty("smallhost.plug.broadcast.ip", "255.255.255.255")), 1025);
            ds.send(dp);

            do {
                byte[] buf2 = new byte[1024];
                DatagramPacket find_dp = new DatagramPacket(buf2, 1024);
                ds.receive(find_dp);
                String result = new String(find_dp.getData(), 0, find_dp.getLength());
                Plug searchPlug = JSON.parseObject(result, Plug.class);
                if (searchPlug.getMac().equals(mac)) {
                    if (searchPlug.getName().contains(IXTETRO_PLUG_NAME_ORIGIN)) // 兼容性处理，旧版插座名称
                        searchPlug.setName(IXTETRO_PLUG_NAME_NEW);
                    callBack.ConfigSearchDone(IPlugConfigSearchResult.TYPE_SEARCH_PLUG_IN_NET, 0, searchPlug);
                    break;
                }
            } while (true);
        } catch (Exception e) {
            return false;
        } finally {
            try {
                ds.close();
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Polls once a second for up to 60 s until the receiver sets the flag for netId. enableNetwork
     * is called again whenever times % 10 == 9; counting down from 60, that is at 59, 49, 39, 29,
     * 19 and 9, six retries in all.
     */
    private boolean sleepForConnecting(android.net.wifi.WifiManager wifiManager, int netId) {
        int times = 60;
        boolean bSuccessConnect = false;
        while (times > 0) {
            if (times % 10 == 9) {
                wifiManager.enableNetwork(netId, true);
            }
            if (netId == originNetId) {
                if (isOriginNetConnected) {
                    bSuccessConnect = true;
                    break;
                }
            }
            if (netId == plugNetId) {
                if (isPlugNetConnected) {
                    bSuccessConnect = true;
                    break;
                }
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {

            }
            LogUtil.e(TAG, "wait for connecting net:"+(netId == originNetId ? "origin net" : "plug net,time:"+times));
            times--;
        }
        return bSuccessConnect;
    }

    /**
     * Reads one reply. Any exception, such as a timeout or a bad reply, returns null, and this
     * ends the collecting loop in sendSearch.
     */
    private static Plug waitForPlug(DatagramSocket ds) {
        byte[] buf = new byte[1024];
        DatagramPacket dp = new DatagramPacket(buf, buf.length);
        try {
            ds.receive(dp);
            String result = new String(dp.getData(), 0, dp.getLength());
            Plug plug = JSON.parseObject(result, Plug.class);
            LogUtil.e(TAG, "wait a plug,ip=" + plug.getIp());
            return plug;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 解绑插座接收器
     */
    public void destroy() {
        // Unregistering twice throws; the exception is caught and printed, so destroy can also
        // follow finalize.
        try {
            mContext.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void SearchAsAp(final b_2 callBackOfSearchAp) {
        this.callBackOfSearchAp = callBackOfSearchAp;
        bReceivedResults = true;
        android.net.wifi.WifiManager wifiManager = (android.net.wifi.WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        wifiManager.startScan(); // 开启了WiFi扫描即可，结果由注册的事件接口接收
    }

    /**
     * 在局域网内搜索插座，结果去重后回调
     *
     * @param callBack 搜索结果回调
     */
    public void SearchOverLan(final b_2 callBack) {
        // Runs two blocking broadcast rounds on the calling thread, each taking at least 2 s.
        // Results are merged without duplicates and old names are replaced before the callback
        // gets 0 with the list, or 100 with null if nothing was found.
        List<Plug> resultList = new ArrayList<Plug>();
        for (int i = 0; i < MAX_SEARCH_TIMES_NORMAL; i++) {
            lock.acquire();
            List<Plug> plugs = sendSearch();
            lock.release();
            if (plugs != null) {
                for (Plug plug : plugs) {
                    if (plug != null && !resultList.contains(plug)) {
                        if (plug.getName().contains(IXTETRO_PLUG_NAME_ORIGIN)) // 兼容性处理，旧版插座名称
                            plug.setName(IXTETRO_PLUG_NAME_NEW);
                        resultList.add(plug);
                    }
                }
            }
        }
        if (resultList.size() <= 0) {
            callBack.searchOver(100, null);
        } else {
            callBack.searchOver(0, resultList);
        }
    }

    /**
     * 设置搜索给定插座接口
     *
     * @param mac 插座mac地址
     * @param plugSsid 插座当前所发WiFi 的ssid
     * @param ssid 路由器的Ssid
     * @param bssid 路由器的bssid
     * @param pswd 路由器的密码
     * @param callBack 设置是否成功的回调
     */
    public synchronized void setPlugToLan(String mac,String plugSsid, final String ssid, final String bssid,
                                          final String pswd, final a_2 callBack) {
        // A user token must already be stored; a null or empty token throws before any Wi-Fi
        // change is made.
        if (PreferenceUtils.getUserToken(mContext) == null || PreferenceUtils.getUserToken(mContext).equals("")) {
            throw new IllegalStateException("Sdk not init!Call IIxtetroPlugNetService.init first!");
        }
        // After configPlug succeeds, the plug is bound to the user's token over CoAP, and then the
        // authentication is saved to the server; any failed step reports 100.
        configPlug(mac, plugSsid, ssid, bssid, pswd, new a_2() {

            @Override
            public void configOver(int errCode, final Plug plug) {
                if (errCode != 0) {
                    LogUtil.e(TAG, "config failed!errcode=" + errCode);
                    callBack.configOver(100, plug);
                    return;
                }
                LogUtil.e(TAG, "config success, add main account!");
                PlugCommunicateOnCoap communicateOnCoap = new PlugCommunicateOnCoap(
                        plug, mContext);
                communicateOnCoap.setMainAccount(
                        PreferenceUtils.getUserToken(mContext),
                        new com.c.a.a_2.d() {
                            @Override
                            public void getResult(int errCode) {
                                if (errCode != 0) {
                                    LogUtil.e(TAG,
                                            "add main account failed!errCode="
                                                    + errCode);
                                    callBack.configOver(100, null);
                                    return;
                                }
                                LogUtil.e(TAG, "config success, add authen to server");
                                // Sends the plug's token and name, the user token for two
                                // arguments, and the router ssid and password.
                                new IxtetroPlugClient(mContext).saveAuthen(plug.getToken(), 0, plug.getName(), PreferenceUtils.getUserToken(mContext), PreferenceUtils.getUserToken(mContext), ssid, pswd, 1, new IIxtetroPlugNetService.CallBackOnSaveAuthen() {
                                    @Override
                                    public void onAuthenSaved(int code) {
                                        if (code == PlugErrCode.ERRCODE_SUCCESS) {
                                            LogUtil.e(TAG, "config success, all success!");
                                            callBack.configOver(0, plug);
                                        } else {
                                            LogUtil.e(TAG, "add authen to server failed!errcode=" + code);
                                            callBack.configOver(100, null);
                                        }

                                    }
                                });
                            }

                        });
            }
        });
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            mContext.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finalize();
    }

    /**
     * Must equal the number of tasks added in configLastStepSearchPlug, because both the pool size
     * and the all-failed check depend on it.
     */
    static final int taskCount = 2;

}
