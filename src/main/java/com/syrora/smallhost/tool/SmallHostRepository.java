/*
 * Sends requests to a home-control host for the phone app and hands the replies back to callers.
 * Public methods build a HashMap of request fields (msg_type, command, from_account, from_role and
 * call-specific values) and pass it to DeviceDataManager. When a callback is given, the reply
 * becomes a success or failure Message for the handler, which then calls the caller's
 * ResultCallback. List queries are paged: a load method calls prepareRequest, which clears
 * loadedPages, then empties its page map and asks for page 1; each reply records its page,
 * requests the next one, stores its rows and posts the joined list once the last page is in.
 * loadedPages is one list shared by the paged queries, so a load has to start with it cleared.
 * Room, device, scene and global-setting results are also written to the local cache under fixed
 * keys.
 */
package com.syrora.smallhost.tool;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.braletor.smallhost.service.server.SHSocketService;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.config.SHDevControl;
import com.syrora.smallhost.config.SHDevType;
import com.syrora.smallhost.config.XHCAppConfig;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHAlarmConfigEntity;
import com.syrora.smallhost.entity.SHAlarmContactsEntity;
import com.syrora.smallhost.entity.SHAlarmRecordEntity;
import com.syrora.smallhost.entity.SHConfigEntity;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.entity.SHHostInfoEntity;
import com.syrora.smallhost.entity.SHLinkageEntity;
import com.syrora.smallhost.entity.SHLinkageOptEntity;
import com.syrora.smallhost.entity.SHLinkageSetEntity;
import com.syrora.smallhost.entity.SHRoomInfoEntity;
import com.syrora.smallhost.entity.SHSceneDevSetEntity;
import com.syrora.smallhost.entity.SHSceneInfoEntity;
import com.syrora.smallhost.entity.SHScenePanelEntity;
import com.syrora.smallhost.entity.SHSecurityModeEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;

/**
 * Callers normally reach this class through getInstance. The constructor is still public, though,
 * and a separately constructed instance gets its own handler, page maps and loadedPages list.
 */
public class SmallHostRepository {

    /**
     * Cache taken from CacheHelper with the application context; loaded lists are written here
     * under fixed string keys. It stays null if the constructor threw, and prepareRequest tries to
     * fetch it again before each request.
     */
    protected com.syrora.smallhost.utils.CacheHelper localCache;
    /**
     * Transport for every request map; set once in the constructor from DeviceDataManager's shared
     * instance. prepareRequest does not refill it.
     */
    private DeviceDataManager requestClient = null;
    /**
     * Sender account placed in from_account. prepareRequest replaces it with
     * XHCApplication.FROM_ACCOUNT whenever it is empty or null, so later requests pick up that
     * account.
     */
    private String account;

    /**
     * Lazily created by getInstance on first use.
     */
    private static SmallHostRepository instance;

    /**
     * Room pages keyed by page number. Because of the key, a repeated reply for the same page
     * replaces that page's rows instead of adding them twice.
     */
    private ConcurrentHashMap<Integer, ArrayList<SHRoomInfoEntity>> roomPages;
    /**
     * Joined result of the last complete room load; the same list is cached when the load used
     * updateTime "0".
     */
    private List<SHRoomInfoEntity> rooms = null;

    /**
     * Device pages for the room-filtered query, keyed by page number and joined into devices when
     * the last page arrives.
     */
    private ConcurrentHashMap<Integer, ArrayList<SHDeviceInfoEntity>> devicePages;
    /**
     * Shared by three device loads: loadDevices and loadDevicesSplit clear and append into this
     * list object, while queryDevicePage replaces the reference with a freshly joined list.
     */
    private List<SHDeviceInfoEntity> devices = null;

    /**
     * Scene pages keyed by page number; loadScenes creates or clears the map before page 1 is
     * requested.
     */
    private ConcurrentHashMap<Integer, ArrayList<SHSceneInfoEntity>> scenePages;
    /**
     * Joined result of the last complete scene load, also written to the scene cache key.
     */
    private List<SHSceneInfoEntity> scenes = null;

    /**
     * Scene-binding pages. Only loadSceneDevices creates this map, so querySceneBindPage needs
     * that method to have run first.
     */
    private ConcurrentHashMap<Integer, ArrayList<SHSceneDevSetEntity>> sceneDevicePages;

    /**
     * Alarm-contact pages keyed by page number, created or cleared by loadAlarmContacts.
     */
    private ConcurrentHashMap<Integer, ArrayList<SHAlarmContactsEntity>> alarmContactPages;

    /**
     * Global-setting pages keyed by page number, created or cleared by loadAlarmConfigs.
     */
    private ConcurrentHashMap<Integer, ArrayList<SHAlarmConfigEntity>> alarmConfigPages;

    /**
     * Linkage pages keyed by page number, created or cleared by loadLinkages.
     */
    private ConcurrentHashMap<Integer, ArrayList<SHLinkageEntity>> linkagePages;
    /**
     * Joined result of the last linkage load whose reply type matched the requested type.
     */
    private List<SHLinkageEntity> linkages;

    /**
     * Linkage-condition pages filled by loadLinkageOptPage; loadLinkageSets creates or clears the
     * map.
     */
    private ConcurrentHashMap<Integer, ArrayList<SHLinkageSetEntity>> linkageSetPages;

    /**
     * Linkage-execution pages filled by loadLinkageExecPage; loadLinkageOpts creates or clears the
     * map.
     */
    private ConcurrentHashMap<Integer, ArrayList<SHLinkageOptEntity>> linkageOptPages;
    /**
     * Joined result of the last complete linkage-execution load.
     */
    private List<SHLinkageOptEntity> linkageOpts;

    /**
     * Key numbers collected from IR replies. loadIrKeysByDevice creates or clears it, and
     * queryIrKeysOfDevice appends to it without a null check, so that loader has to run first.
     */
    private List<Integer> irKeys;
    /**
     * Last libir string seen by queryIrLib. It is not reset between loads, so a load whose pages
     * carry no deviceirlist posts the value left by an earlier load.
     */
    private String irLibrary;
    /**
     * Devices with a non-zero roomid from the last full device load. The list object itself is
     * posted to callers and later cleared and refilled, so earlier receivers see the new contents.
     */
    List<SHDeviceInfoEntity> addedDevices = null;
    /**
     * Devices whose roomid is 0, built and reused the same way as addedDevices.
     */
    List<SHDeviceInfoEntity> unaddedDevices = null;
    /**
     * Page numbers already received in the current paged load. The completion checks compare its
     * size with totalpage, so it has to be cleared before page 1 of a new load.
     */
    private List<Integer> loadedPages = new ArrayList<>();

    /**
     * Joined global-setting rows from the last complete loadAlarmConfigs; its first entry is what
     * gets cached as the current config.
     */
    private List<SHAlarmConfigEntity> alarmConfigs = new ArrayList<>();

    /**
     * Overwritten with the callback of whichever message the handler processed most recently.
     */
    ResultCallback pendingCallback = null;
    /**
     * Created with the no-argument Handler constructor, which binds it to the Looper of the thread
     * that constructs the repository, so posted callbacks run on that thread rather than on the
     * thread that delivered the reply.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Dispatches by message code: 36864 carries a success value and 33024 a failure; other
            // codes are ignored.
            switch (msg.what) {

                case 36864: {
                    // The message object is always a ReturnValue built by this class, holding the
                    // caller's callback, the result and, for failures, a message.
                    ReturnValue value = (ReturnValue) msg.obj;
                    pendingCallback = value.recvierCallBack;
                    // A null result or a null callback drops the success silently; the caller is
                    // not told anything.
                    if (value.result != null && pendingCallback != null) {
                        pendingCallback.onSuccess(value.result);
                    }
                    break;
                }
                case 33024: {
                    ReturnValue value = (ReturnValue) msg.obj;
                    pendingCallback = value.recvierCallBack;
                    // A failure with a null reason is dropped entirely: no onFailure call and no
                    // toast.
                    if (value.result != null) {
                        if (pendingCallback != null) {
                            pendingCallback.onFailure(value.msg, value.result);
                        }
                        try {
                            // After the callback runs, the reply message "name exit" also shows
                            // the same-name toast. Any exception from the toast is swallowed so it
                            // cannot affect the callback that has already run.
                            if ("name exit"
                                    .equals(value.msg)) {
                                com.syrora.smallhost.utils.ToastUtil.showResToast(XHCApplication.getContext(),
                                        R.string.tip_name_same);
                            }
                        } catch (Exception ex) {

                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

    };

    /**
     * Creates the instance on the first call and returns the same object afterwards. The check and
     * the assignment happen without a lock.
     */
    public static SmallHostRepository getInstance() {

        if (instance == null) {

            instance = new SmallHostRepository();
        }
        return instance;
    }

    /**
     * Fills the transport, the account and the cache. If any step throws, the remaining fields
     * stay null and only a log line records it.
     */
    public SmallHostRepository() {

        try {
            // Taken first, so a failure in the account or cache lookup still leaves the transport
            // set.
            requestClient = DeviceDataManager.getInstance();
            account = XHCAppConfig.getSmallAccount();

            localCache = com.syrora.smallhost.utils.CacheHelper.get(XHCApplication.getContext());
        } catch (Exception ex) {
            android.util.Log.e("apismall mcache", "mcache is error");
        }
    }

    /**
     * The lock covers only the reset and the first send. Later pages and the final result arrive
     * through callbacks that run outside this method.
     */
    public synchronized void loadRooms(String updateTime, final ResultCallback callback, boolean showprogress,
            long timeout, String message) {
        // Clears loadedPages; otherwise pages counted by an earlier load would satisfy this load's
        // completion check too early.
        prepareRequest();
        // Reuses the map across loads, so stale pages from a previous load are removed before page
        // 1 is requested.
        if (roomPages == null) {
            roomPages = new ConcurrentHashMap<>();
        } else {
            roomPages.clear();
        }
        // Pages are numbered from 1; each reply asks for the next page itself.
        queryRoomPage(updateTime, 1, showprogress, timeout, message, callback);
    }

    /**
     * Requests one room page. The reply handler requests the following page and, on the last page,
     * joins all stored pages and posts them to callback.
     */
    private void queryRoomPage(String updateTime, int page, boolean showprogress, long timeout, String message,
            final ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "room_manager");
        params.put("command", "query");
        params.put("from_account", account);
        params.put("from_role", "phone");
        params.put("tablename", "room");
        params.put("updatetime", updateTime);
        // The page number requested; the reply reports its own number in curpage, and that number
        // is what the code trusts afterwards.
        params.put("page", page);
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {

                try {

                    // fastjson's getIntValue returns 0 for a missing key, so a reply without
                    // totalpage is treated as having no pages.
                    JSONObject myJsonObject = JSON.parseObject(result.toString());
                    int curpage = myJsonObject.getIntValue("curpage");
                    int totalpage = myJsonObject.getIntValue("totalpage");
                    Log.e("roominfo", "curpage = " + curpage + "  totalpage = " + totalpage);
                    // totalpage 0 posts an empty list and ends this load here.
                    if (!handleEmptyPage(totalpage, new SHRoomInfoEntity(), callback)) {
                        return;
                    }
                    // The next page is requested before this page's rows are stored. With
                    // totalpage 3, the reply for page 1 records 1 and asks for page 2, page 2
                    // records 2 and asks for 3, and page 3 asks for nothing.
                    if (hasNextPage(totalpage, curpage)) {

                        queryRoomPage(updateTime, curpage + 1, showprogress, timeout, message, callback);
                    }
                    // A page without roomlist stores nothing, yet it still counts towards
                    // completion because hasNextPage has already recorded it.
                    if (myJsonObject.containsKey("roomlist")) {
                        ArrayList<SHRoomInfoEntity> pageRooms = new ArrayList<>();
                        JSONArray ja_room_list = myJsonObject.getJSONArray("roomlist");
                        pageRooms = (ArrayList<SHRoomInfoEntity>) JSON.parseArray(ja_room_list.toJSONString(),
                                SHRoomInfoEntity.class);
                        // Keyed by the page number from the reply, so a repeated page overwrites
                        // its earlier rows.
                        roomPages.put(curpage, pageRooms);
                    }
                    // Posts only when this reply is the last page and every page number has been
                    // recorded. With totalpage 3 and loadedPages [1, 2, 3], the reply for page 3
                    // passes; if page 3 arrives before page 2, the size is 2 and the list is
                    // posted only if page 3 comes again. A repeated last page passes again and
                    // posts a second time.
                    if (curpage == totalpage && loadedPages.size() == totalpage) {
                        rooms = flattenPages(roomPages);
                        // Only a full load (updateTime "0") replaces the cached room list;
                        // incremental loads are returned but not cached.
                        if ("0".equals(updateTime)) {
                            localCache.put("com.syrora.minihostsh_room_List", rooms);
                            Log.d("updata", "roomlist is updtate");
                        }
                        // The result goes through the handler so the callback runs on the
                        // handler's thread.
                        ReturnValue value = new ReturnValue();
                        value.recvierCallBack = callback;
                        value.result = rooms;
                        Message msg = handler.obtainMessage();
                        msg.what = 36864;
                        msg.obj = value;
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    // Parse errors are only logged; the callback receives nothing for this reply.
                    Log.e("roomQuery", "" + ex.toString());
                }
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Posts a failure message to the handler with the same shape as the inline failure blocks;
     * used by the IR queries and requests.
     */
    private void notifyFailure(String msg, Object reason, ResultCallback callback) {

        ReturnValue value = new ReturnValue();
        value.recvierCallBack = callback;
        value.msg = msg;
        value.result = reason;
        Message msgInfo = handler.obtainMessage();
        msgInfo.what = 33024;
        msgInfo.obj = value;
        handler.sendMessage(msgInfo);
    }

    /**
     * Posts a success message with the same shape as the inline success blocks; a null result is
     * dropped by the handler.
     */
    private void notifySuccess(Object result, ResultCallback callback) {
        ReturnValue value = new ReturnValue();
        value.recvierCallBack = callback;
        value.result = result;
        Message msgInfo = handler.obtainMessage();
        msgInfo.what = 36864;
        msgInfo.obj = value;
        handler.sendMessage(msgInfo);
    }

    /**
     * Empties the shared page list, or creates it if it is null, so a new paged load counts from
     * zero.
     */
    private void resetLoadedPages() {
        if (loadedPages != null) {
            loadedPages.clear();
        } else {
            loadedPages = new ArrayList<>();
        }
    }

    /**
     * Loads the device table with one request and appends pages as replies reach the callback. It
     * then sorts the list, splits it by room assignment, caches it and posts the part that
     * onlyShowAdded selects.
     */
    public synchronized void loadDevices(String updateTime, boolean onlyShowAdded, final ResultCallback callback,
            boolean showprogress, long timeout, String message) {
        prepareRequest();
        // The list is cleared in place. A caller still holding the list from an earlier
        // loadDevicesSplit sees it emptied.
        if (devices != null) {
            devices.clear();
        } else {
            devices = new ArrayList<>();
        }
        // No page field is sent, and this method never requests further pages itself.
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "device_manager");
        params.put("command", "query");
        params.put("from_account", account);
        params.put("from_role", "phone");
        params.put("tablename", "device");
        params.put("updatetime", updateTime);
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {

                try {
                    JSONObject myJsonObject = JSON.parseObject(result.toString());
                    int curpage = myJsonObject.getIntValue("curpage");
                    int totalpage = myJsonObject.getIntValue("totalpage");
                    // Drops a repeated page. When totalpage is 0 nothing is recorded and
                    // processing continues, so the empty case reaches the completion check below.
                    if (totalpage != 0) {
                        if (loadedPages.contains(curpage)) {
                            return;
                        } else {
                            loadedPages.add(curpage);
                        }
                    }
                    Log.e("devinfo", "curpage = " + curpage + " totalpage = " + totalpage);
                    // Rows are appended, not keyed by page, so the order in devices follows the
                    // order the replies arrive before sorting.
                    if (myJsonObject.containsKey("devicelist")) {
                        ArrayList<SHDeviceInfoEntity> pageDevices = new ArrayList<>();
                        JSONArray ja_dev_list = myJsonObject.getJSONArray("devicelist");
                        Log.e("devinfo", "dev_list size = " + ja_dev_list.size());
                        pageDevices = (ArrayList<SHDeviceInfoEntity>) JSON.parseArray(ja_dev_list.toJSONString(),
                                SHDeviceInfoEntity.class);
                        devices.addAll(pageDevices);
                    }
                    // With totalpage 0 and curpage 0 and no recorded pages, both comparisons are 0
                    // == 0, so an empty device list is sorted, cached, split and posted.
                    if (curpage == totalpage && loadedPages.size() == totalpage) {
                        // Sorts by deviceid before caching and splitting, so both split lists
                        // inherit that order.
                        saveList(devices, "deviceid");
                        // Only a full load replaces the cached device list; the old entry is
                        // removed before the new one is stored.
                        if ("0".equals(updateTime)) {
                            localCache.remove("com.syrora.minihostsh_dev_List");
                            localCache.put("com.syrora.minihostsh_dev_List", devices);
                            Log.d("updata", "devlist is updtate");
                        }
                        // The field lists are reused rather than replaced, so the object handed to
                        // an earlier callback is emptied and refilled here.
                        if (addedDevices == null) {
                            addedDevices = new ArrayList<>();
                        } else {
                            addedDevices.clear();
                        }
                        if (unaddedDevices == null) {
                            unaddedDevices = new ArrayList<>();
                        } else {
                            unaddedDevices.clear();
                        }
                        // roomid 0 marks a device that is not in a room; any other value counts as
                        // added.
                        for (int i = 0; i < devices.size(); i++) {
                            if (devices.get(i).getRoomid() == 0) {
                                unaddedDevices.add(devices.get(i));
                            } else {
                                addedDevices.add(devices.get(i));
                            }
                        }
                        // Both split lists are cached on every complete load, whatever updateTime
                        // is.
                        localCache.remove("com.syrora.minihostsh_dev_added_List");
                        localCache.put("com.syrora.minihostsh_dev_added_List", addedDevices);
                        localCache.remove("com.syrora.minihostsh_dev_unadd_List");
                        localCache.put("com.syrora.minihostsh_dev_unadd_List", unaddedDevices);
                        ReturnValue value = new ReturnValue();
                        value.recvierCallBack = callback;
                        // true returns the devices that have a room; false returns those with
                        // roomid 0.
                        value.result = onlyShowAdded ? addedDevices : unaddedDevices;
                        Message msgInfo = handler.obtainMessage();
                        msgInfo.what = 36864;
                        msgInfo.obj = value;
                        handler.sendMessage(msgInfo);
                    }
                } catch (Exception ex) {
                    // A parse error becomes a failure message with msg "error" and the raw reply
                    // as the result.
                    Log.e("devinfo", "dev json error:" + ex);
                    ReturnValue value = new ReturnValue();
                    value.recvierCallBack = callback;
                    value.msg = "error";
                    value.result = result;
                    Message msgInfo = handler.obtainMessage();
                    msgInfo.what = 33024;
                    msgInfo.obj = value;
                    handler.sendMessage(msgInfo);
                }
            }

            @Override
            public void onFailure(String msg, Object reason) {
                // Transport failures are forwarded unchanged.
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);

    }

    /**
     * Same single-request device load as loadDevices, but it posts the whole sorted list. The
     * split lists are built locally and only cached.
     */
    public synchronized void loadDevicesSplit(String updateTime, final ResultCallback callback, boolean showprogress,
            long timeout, String message) {
        prepareRequest();
        // devices is the field also used by loadDevices, so that method's list is cleared here
        // too.
        if (devices != null) {
            devices.clear();
        } else {
            devices = new ArrayList<>();
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "device_manager");
        params.put("command", "query");
        params.put("from_account", account);
        params.put("from_role", "phone");
        params.put("tablename", "device");
        params.put("updatetime", updateTime);
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {

                try {
                    JSONObject myJsonObject = JSON.parseObject(result.toString());
                    int curpage = myJsonObject.getIntValue("curpage");
                    int totalpage = myJsonObject.getIntValue("totalpage");
                    // Repeated pages are dropped; totalpage 0 skips recording so the empty case
                    // can complete.
                    if (totalpage != 0) {
                        if (loadedPages.contains(curpage)) {
                            return;
                        } else {
                            loadedPages.add(curpage);
                        }
                    }

                    Log.e("devinfo", "curpage = " + curpage + " totalpage = " + totalpage);
                    if (myJsonObject.containsKey("devicelist")) {
                        ArrayList<SHDeviceInfoEntity> pageDevices = new ArrayList<>();
                        JSONArray ja_dev_list = myJsonObject.getJSONArray("devicelist");
                        Log.e("devinfo", "dev_list size = " + ja_dev_list.size());
                        pageDevices = (ArrayList<SHDeviceInfoEntity>) JSON.parseArray(ja_dev_list.toJSONString(),
                                SHDeviceInfoEntity.class);
                        devices.addAll(pageDevices);
                    }
                    // Same completion rule as loadDevices: last page reached and all page numbers
                    // recorded.
                    if (curpage == totalpage && loadedPages.size() == totalpage) {
                        saveList(devices, "deviceid");
                        if ("0".equals(updateTime)) {
                            localCache.remove("com.syrora.minihostsh_dev_List");
                            localCache.put("com.syrora.minihostsh_dev_List", devices);
                            Log.d("updata", "设备列表 is update");
                        }
                        // Local lists leave addedDevices and unaddedDevices untouched, so earlier
                        // loadDevices results keep their contents.
                        List<SHDeviceInfoEntity> localAddedDevices = new ArrayList<>();
                        List<SHDeviceInfoEntity> localUnaddedDevices = new ArrayList<>();
                        for (int i = 0; i < devices.size(); i++) {
                            if (devices.get(i).getRoomid() == 0) {
                                localUnaddedDevices.add(devices.get(i));
                            } else {
                                localAddedDevices.add(devices.get(i));
                            }
                        }
                        localCache.remove("com.syrora.minihostsh_dev_added_List");
                        localCache.put("com.syrora.minihostsh_dev_added_List", localAddedDevices);
                        localCache.remove("com.syrora.minihostsh_dev_unadd_List");
                        localCache.put("com.syrora.minihostsh_dev_unadd_List", localUnaddedDevices);
                        ReturnValue value = new ReturnValue();
                        value.recvierCallBack = callback;
                        // Posts the sorted devices field itself, which a later device load clears
                        // or replaces.
                        value.result = devices;
                        Message msgInfo = handler.obtainMessage();
                        msgInfo.what = 36864;
                        msgInfo.obj = value;
                        handler.sendMessage(msgInfo);
                    }
                } catch (Exception ex) {
                    // A parse error becomes a failure carrying "error" and the raw reply.
                    Log.e("devinfo", "dev json error:" + ex);
                    ReturnValue value = new ReturnValue();
                    value.recvierCallBack = callback;
                    value.msg = "error";
                    value.result = result;
                    Message msgInfo = handler.obtainMessage();
                    msgInfo.what = 33024;
                    msgInfo.obj = value;
                    handler.sendMessage(msgInfo);
                }
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);

    }

    /**
     * Starts a paged device query filtered by room and security values. The lock covers only setup
     * and the first send.
     */
    public synchronized void loadDevicesOfRoom(String updateTime, boolean onlyShowAdded, final ResultCallback callback,
            boolean showprogress, long timeout, String message, int roomId, int security, int relateId) {
        prepareRequest();
        // Page map is created or emptied before page 1 so no rows from an earlier room query are
        // joined into this one.
        if (devicePages == null) {
            devicePages = new ConcurrentHashMap<>();
        } else {
            devicePages.clear();
        }
        // relateId is not forwarded to the page query.
        queryDevicePage(updateTime, onlyShowAdded, callback, showprogress, timeout, message, roomId, security, 1);
    }

    /**
     * Requests one filtered device page. The reply requests the next page and, on the last one,
     * joins, caches, splits and posts the devices.
     */
    private void queryDevicePage(String updateTime, boolean onlyShowAdded, final ResultCallback callback,
            boolean showprogress, long timeout, String message, int roomId, int security, int page) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "device_manager");
        params.put("command", "query");
        params.put("from_account", account);
        params.put("from_role", "phone");
        params.put("tablename", "device");
        params.put("updatetime", updateTime);
        // Both filters are repeated on every page request, so all pages come from the same query.
        params.put("roomid", roomId);
        params.put("security", security);
        params.put("page", page);
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {

                try {
                    JSONObject myJsonObject = JSON.parseObject(result.toString());
                    int curpage = myJsonObject.getIntValue("curpage");
                    int totalpage = myJsonObject.getIntValue("totalpage");
                    // A totalpage of 0 posts an empty list and stops processing this reply.
                    if (totalpage == 0) {
                        ReturnValue emptyValue = new ReturnValue();
                        emptyValue.recvierCallBack = callback;
                        emptyValue.result = new ArrayList<>();
                        Message emptyInfo = handler.obtainMessage();
                        emptyInfo.what = 36864;
                        emptyInfo.obj = emptyValue;
                        handler.sendMessage(emptyInfo);
                        return;
                    }
                    // Requests the following page and records this one; e.g. with totalpage 2,
                    // page 1's reply asks for page 2.
                    if (hasNextPage(totalpage, curpage)) {
                        queryDevicePage(updateTime, onlyShowAdded, callback, showprogress, timeout, message, roomId,
                                security, curpage + 1);
                    }
                    Log.e("devinfo", "curpage = " + curpage + " totalpage = " + totalpage);
                    if (myJsonObject.containsKey("devicelist")) {
                        ArrayList<SHDeviceInfoEntity> pageDevices = new ArrayList<>();
                        JSONArray ja_dev_list = myJsonObject.getJSONArray("devicelist");
                        Log.e("devinfo", "dev_list size = " + ja_dev_list.size());
                        pageDevices = (ArrayList<SHDeviceInfoEntity>) JSON.parseArray(ja_dev_list.toJSONString(),
                                SHDeviceInfoEntity.class);
                        // Stored by page number, so a repeated page replaces its rows.
                        devicePages.put(curpage, pageDevices);
                    }
                    // Completes when the reply is the last page and every page number has been
                    // recorded.
                    if (curpage == totalpage && loadedPages.size() == totalpage) {
                        // Replaces the devices reference with a new joined list, so lists handed
                        // out earlier by loadDevices are not cleared here.
                        devices = flattenPages(devicePages);
                        // A full load (updateTime "0") replaces the cached device list.
                        if ("0".equals(updateTime)) {
                            localCache.remove("com.syrora.minihostsh_dev_List");
                            localCache.put("com.syrora.minihostsh_dev_List", devices);
                            Log.d("updata", "devlist is updtate");
                        }
                        // Reuses the shared split lists, so callers holding earlier results see
                        // them refilled.
                        if (addedDevices == null) {
                            addedDevices = new ArrayList<>();
                        } else {
                            addedDevices.clear();
                        }
                        if (unaddedDevices == null) {
                            unaddedDevices = new ArrayList<>();
                        } else {
                            unaddedDevices.clear();
                        }
                        for (int i = 0; i < devices.size(); i++) {
                            if (devices.get(i).getRoomid() == 0) {
                                unaddedDevices.add(devices.get(i));
                            } else {
                                addedDevices.add(devices.get(i));
                            }
                        }
                        // Split lists are cached on every complete load regardless of updateTime.
                        localCache.remove("com.syrora.minihostsh_dev_added_List");
                        localCache.put("com.syrora.minihostsh_dev_added_List", addedDevices);
                        localCache.remove("com.syrora.minihostsh_dev_unadd_List");
                        localCache.put("com.syrora.minihostsh_dev_unadd_List", unaddedDevices);
                        ReturnValue value = new ReturnValue();
                        value.recvierCallBack = callback;
                        // true selects devices that have a room, false those with roomid 0.
                        value.result = onlyShowAdded ? addedDevices : unaddedDevices;
                        Message msgInfo = handler.obtainMessage();
                        msgInfo.what = 36864;
                        msgInfo.obj = value;
                        handler.sendMessage(msgInfo);
                    }
                } catch (Exception ex) {
                    // Parse errors produce a failure message carrying "error" and the raw reply.
                    Log.e("devinfo", "dev json error:" + ex);
                    ReturnValue value = new ReturnValue();
                    value.recvierCallBack = callback;
                    value.msg = "error";
                    value.result = result;
                    Message msgInfo = handler.obtainMessage();
                    msgInfo.what = 33024;
                    msgInfo.obj = value;
                    handler.sendMessage(msgInfo);
                }
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);

    }

    /**
     * Sends a delete for one device id and passes the raw reply, or the failure, to callback
     * through the handler.
     */
    public void deleteDevice(int deviceId, final ResultCallback callback, boolean showprogress, long timeout,
            String message) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "device_manager");
        params.put("command", "delete");
        params.put("from_account", account);
        params.put("from_role", "phone");
        params.put("deviceid", deviceId);
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.result = result;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 36864;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);

            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);

    }

    /**
     * Sends the device's new name and room id in one update; the raw reply is forwarded as the
     * success value.
     */
    public void updateDevice(String deviceName, int deviceId, int roomId, final ResultCallback callback,
            boolean showprogress, long timeout, String message) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "device_manager");
        params.put("command", "update");
        params.put("from_account", account);
        params.put("from_role", "phone");
        params.put("deviceid", deviceId);
        params.put("roomid", roomId);
        params.put("devicename", deviceName);
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.result = result;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 36864;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);

    }

    /**
     * Sends one history request for the given page and offset and posts the rows from that reply.
     * There is no follow-up page request and no completion check, so every reply that parses posts
     * a result.
     */
    public void queryHistoryPage(String updateTime, final ResultCallback callback, boolean showprogress, long timeout,
            String message, int page, int offset) {
        // prepareRequest is not called here; loadHistory calls it before page 1.
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "security_manager");
        params.put("from_role", "phone");
        params.put("command", "querydevice");
        params.put("from_account", account);
        params.put("tablename", "history");
        params.put("updatetime", updateTime);
        params.put("page", page);
        params.put("offset", offset);
        // Created per call, so a reply's rows are not mixed with rows from earlier calls.
        final List<SHAlarmRecordEntity> alarmHistorys = new ArrayList<>();
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {

                try {
                    JSONObject myJsonObject = JSON.parseObject(result.toString());
                    int curpage = myJsonObject.getIntValue("curpage");
                    int totalpage = myJsonObject.getIntValue("totalpage");
                    // totalpage 0 skips parsing and still posts the empty list below.
                    if (totalpage != 0) {
                        if (myJsonObject.containsKey("historylist")) {
                            ArrayList<SHAlarmRecordEntity> pageAlarmHistorys = new ArrayList<>();
                            JSONArray historylist = myJsonObject.getJSONArray("historylist");
                            pageAlarmHistorys = (ArrayList<SHAlarmRecordEntity>) JSON.parseArray(historylist.toJSONString(),
                                    SHAlarmRecordEntity.class);
                            // fastjson's parseArray can return null, so a null page is skipped
                            // instead of failing addAll.
                            if (pageAlarmHistorys != null) {
                                alarmHistorys.addAll(pageAlarmHistorys);
                            }
                        }

                    }

                    ReturnValue value = new ReturnValue();
                    value.recvierCallBack = callback;
                    value.result = alarmHistorys;
                    Message msgInfo = handler.obtainMessage();
                    msgInfo.what = 36864;
                    msgInfo.obj = value;
                    handler.sendMessage(msgInfo);


                } catch (Exception ex) {
                    // Parse errors are only logged; the callback is not called for that reply.
                    Log.e("securityQuery", "" + ex.toString());
                }


            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);

    }

    /**
     * Adds a device with the caller's key value. netaddr is sent as 0 and the remaining state
     * fields as fixed defaults; the raw reply is forwarded.
     */
    public void addDeviceWithKey(String deviceName, String extreadd, int devType, int devKey, int roomId, String state,
            final ResultCallback callback, boolean showprogress, long timeout, String message) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "device_manager");
        params.put("command", "add");
        params.put("from_account", account);
        params.put("from_role", "phone");
        params.put("extreadd", extreadd);
        // Sent as 0; addIrDevice is the only add method here that takes a netaddr from the caller.
        params.put("netaddr", 0);
        params.put("dev_key", devKey);
        params.put("devicename", deviceName);
        params.put("dev_type", devType);
        params.put("roomid", roomId);
        // Fixed starting values for a new device: no security mode, not online, no alarm time or
        // type, version "1.0".
        params.put("security_mode", 0);
        params.put("states", state);
        params.put("online", 0);
        params.put("warmtime", 0);
        params.put("warmtype", 0);
        params.put("version", "1.0");
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.result = result;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 36864;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);

    }

    /**
     * Sends the same fields as addDeviceWithKey, including netaddr 0 and the caller's devKey; only
     * the parameter order differs.
     */
    public void addDeviceWithNetAddr(String deviceName, String extreadd, int devType, int roomId, String state,
            int devKey,
            final ResultCallback callback, boolean showprogress, long timeout, String message) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "device_manager");
        params.put("command", "add");
        params.put("from_account", account);
        params.put("from_role", "phone");
        params.put("extreadd", extreadd);
        params.put("netaddr", 0);
        params.put("dev_key", devKey);
        params.put("devicename", deviceName);
        params.put("dev_type", devType);
        params.put("roomid", roomId);
        params.put("security_mode", 0);
        params.put("states", state);
        params.put("online", 0);
        params.put("warmtime", 0);
        params.put("warmtype", 0);
        params.put("version", "1.0");
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.result = result;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 36864;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);

    }

    /**
     * Adds a device with dev_key fixed at 1 and netaddr 0; otherwise the same request as
     * addDeviceWithKey.
     */
    public void addDeviceDefaultKey(String deviceName, String extreadd, int devType, int roomId, String state,
            final ResultCallback callback, boolean showprogress, long timeout, String message) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "device_manager");
        params.put("command", "add");
        params.put("from_account", account);
        params.put("from_role", "phone");
        params.put("extreadd", extreadd);
        params.put("netaddr", 0);
        params.put("dev_key", 1);
        params.put("devicename", deviceName);
        params.put("dev_type", devType);
        params.put("roomid", roomId);
        params.put("security_mode", 0);
        params.put("states", state);
        params.put("online", 0);
        params.put("warmtime", 0);
        params.put("warmtype", 0);
        params.put("version", "1.0");
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.result = result;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 36864;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);

    }

    /**
     * Adds a device through ir_manager using the caller's netAddr, with dev_key fixed at 1 and the
     * same default state fields as the other add methods.
     */
    public void addIrDevice(String deviceName, String extreadd, int devType, int roomId, String state,
            final ResultCallback callback, boolean showprogress, long timeout, String message, int netAddr) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "ir_manager");
        params.put("command", "add");
        params.put("from_account", account);
        params.put("from_role", "phone");
        params.put("extreadd", extreadd);
        params.put("netaddr", netAddr);
        params.put("dev_key", 1);
        params.put("devicename", deviceName);
        params.put("dev_type", devType);
        params.put("roomid", roomId);
        params.put("security_mode", 0);
        params.put("states", state);
        params.put("online", 0);
        params.put("warmtime", 0);
        params.put("warmtype", 0);
        params.put("version", "1.0");
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.result = result;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 36864;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);

    }

    /**
     * Same ir_manager add as addIrDevice, but netaddr is fixed at 0.
     */
    public void addIrDeviceNoAddr(String deviceName, String extreadd, int devType, int roomId, String state,
            final ResultCallback callback, boolean showprogress, long timeout, String message) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "ir_manager");
        params.put("command", "add");
        params.put("from_account", account);
        params.put("from_role", "phone");
        params.put("extreadd", extreadd);
        params.put("netaddr", 0);
        params.put("dev_key", 1);
        params.put("devicename", deviceName);
        params.put("dev_type", devType);
        params.put("roomid", roomId);
        params.put("security_mode", 0);
        params.put("states", state);
        params.put("online", 0);
        params.put("warmtime", 0);
        params.put("warmtype", 0);
        params.put("version", "1.0");
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.result = result;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 36864;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);

    }

    /**
     * Sends a control command without a callback; sendRequest gives the caller no result and no
     * failure report.
     */
    public void sendDeviceControl(int deviceId, String extreadd, int netAddr, int devKey, int confType, String state) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "device_manager");
        params.put("command", "control");
        params.put("from_account", account);
        params.put("from_role", "phone");
        params.put("deviceid", deviceId);
        params.put("extreadd", extreadd);
        params.put("netaddr", netAddr);
        params.put("dev_key", devKey);
        params.put("controltype", confType);
        params.put("states", state);
        // Fire-and-forget: nothing here waits for or posts the host's reply.
        requestClient.sendRequest(params);

    }

    /**
     * Same control request as sendDeviceControl but without a states field, and also without a
     * callback.
     */
    public void sendDeviceControlSimple(int deviceId, String extreadd, int netAddr, int devKey, int confType,
            String state) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "device_manager");
        params.put("command", "control");
        params.put("from_account", account);
        params.put("from_role", "phone");
        params.put("deviceid", deviceId);
        params.put("extreadd", extreadd);
        params.put("netaddr", netAddr);
        params.put("dev_key", devKey);
        params.put("controltype", confType);
        requestClient.sendRequest(params);

    }

    /**
     * Requests one page of IR keys for a device and appends each keynum to irKeys. On the last
     * page it posts irKeys; loadIrKeysByDevice has to run first to create irKeys and clear
     * loadedPages.
     */
    public void queryIrKeysOfDevice(int deviceId, int page, final ResultCallback callback, boolean showprogress,
            long timeout, String message) {
        // JsonMessages builds the request map, including the page number.
        HashMap<String, Object> params = JsonMessages.buildIrQueryParams(deviceId, page);
        // The trailing false is passed to DeviceDataManager as its progress flag; the IR calls
        // below use the same method.
        requestClient.sendRequestWithProgressFlag(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {

                // Nothing here catches parse errors; an exception goes back to whatever called
                // onSuccess, and the callback is not told.
                JSONObject myJsonObject = JSON.parseObject(result.toString());
                int curpage = myJsonObject.getIntValue("curpage");
                int totalpage = myJsonObject.getIntValue("totalpage");

                // No pages means an empty list is posted and irKeys is left as it is.
                if (!handleEmptyPage(totalpage, new ArrayList(), callback)) {
                    return;
                }
                // Records this page and requests the next one while pages remain.
                if (hasNextPage(totalpage, curpage)) {
                    queryIrKeysOfDevice(deviceId, curpage + 1, callback, showprogress, timeout, message);
                }
                if (myJsonObject.containsKey("deviceirlist")) {

                    JSONArray ja_irs = myJsonObject.getJSONArray("deviceirlist");

                    for (int i = 0; i < ja_irs.size(); i++) {

                        JSONObject keyJson = ja_irs.getJSONObject(i);
                        // Entries without keynum are skipped; the others add their key to the
                        // shared list in reply order.
                        if (keyJson.containsKey("keynum")) {
                            int key = keyJson.getInteger("keynum");
                            irKeys.add(key);

                        }
                    }
                }

                // Posts the shared irKeys field, which a later loadIrKeysByDevice clears in place.
                if (curpage == totalpage && loadedPages.size() == totalpage) {
                    notifySuccess(irKeys, callback);
                }
            }

            @Override
            public void onFailure(String msg, Object reason) {

                // Transport failures go to the caller through notifyFailure.
                notifyFailure(msg, reason, callback);
            }
        }, showprogress, message, timeout, false);
    }

    // Marks the page as received and tells whether a further page should be requested.
    private boolean hasNextPage(int totalPage, int curPage) {
        // totalPage 0 returns false without recording anything; handleEmptyPage has normally
        // stopped that case already.
        if (totalPage != 0) {
            // A page already recorded is only logged, so a repeated reply does not trigger a
            // second request for the next page.
            if (loadedPages.contains(curPage)) {
                Log.i("happy", "------curpage = -------" + curPage);

            } else {
                // Recording happens here, so every paged query that calls this method counts its
                // pages in loadedPages.
                loadedPages.add(curPage);
                Log.i("happy", "------curpage1 = -------" + curPage);
                // With totalPage 3: page 2 gives 3 <= 3 and returns true; page 3 gives 4 <= 3 and
                // falls through to false.
                if (curPage + 1 <= totalPage) {
                    return true;
                }

            }
        }
        return false;
    }

    // Reports an empty list when the server has no pages; returns false in that case.
    private <T> boolean handleEmptyPage(int totalPage, T emptyItem, final ResultCallback callback) {
        // totalPage 0 posts a new empty list as a success and returns false so the caller stops;
        // any other value returns true and posts nothing. The emptyItem argument only fixes the
        // list's element type.
        if (totalPage == 0) {
            ReturnValue value = new ReturnValue();
            value.recvierCallBack = callback;
            value.result = new ArrayList<T>();
            Message msgInfo = handler.obtainMessage();
            msgInfo.what = 36864;
            msgInfo.obj = value;
            handler.sendMessage(msgInfo);
            return false;
        }
        return true;
    }

    /**
     * Updates one device entry of a scene and returns the reply bound to SHSceneDevSetEntity.
     */
    public void updateSceneDevice(int sceneControlid, int sceneId, int deviceId, int controltype, String states,
            final ResultCallback callback, boolean showprogress, long timeout, String message) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "scene_manager");
        params.put("command", "updatedevice");
        params.put("from_account", account);
        params.put("from_role", "phone");
        params.put("scenecontrolid", sceneControlid);
        params.put("sceneid", sceneId);
        params.put("deviceid", deviceId);
        params.put("controltype", controltype);
        params.put("states", states);
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    // Parses and reserializes the reply, then binds the JSON text to the entity
                    // type.
                    String modifyString = JSON.parseObject(result.toString()).toJSONString();
                    SHSceneDevSetEntity modifyDevscene = JSON.parseObject(modifyString, SHSceneDevSetEntity.class);

                    ReturnValue value = new ReturnValue();
                    value.recvierCallBack = callback;
                    value.result = modifyDevscene;
                    Message msgInfo = handler.obtainMessage();
                    msgInfo.what = 36864;
                    msgInfo.obj = value;
                    handler.sendMessage(msgInfo);

                } catch (Exception ex) {

                    // A parse or binding error is only logged; the callback receives nothing.
                    Log.e("roomQuery", "" + ex.toString());
                }

            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Requests one page of a device's IR library and keeps the last libir value seen. On the last
     * page it posts that string; reloadIrLibrary clears loadedPages before page 1.
     */
    public void queryIrLib(int deviceId, int page, final ResultCallback callback, boolean showprogress, long timeout,
            String message) {
        HashMap<String, Object> params = JsonMessages.buildIrQueryParams(deviceId, page);
        requestClient.sendRequestWithProgressFlag(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {

                // Not wrapped in try, so parse errors go back to the invoker of onSuccess.
                JSONObject myJsonObject = JSON.parseObject(result.toString());
                int curpage = myJsonObject.getIntValue("curpage");
                int totalpage = myJsonObject.getIntValue("totalpage");

                // No pages posts an empty list instead of a string.
                if (!handleEmptyPage(totalpage, new ArrayList(), callback)) {
                    return;
                }
                if (hasNextPage(totalpage, curpage)) {
                    queryIrLib(deviceId, curpage + 1, callback, showprogress, timeout, message);
                }
                if (myJsonObject.containsKey("deviceirlist")) {

                    JSONArray ja_irs = myJsonObject.getJSONArray("deviceirlist");

                    for (int i = 0; i < ja_irs.size(); i++) {

                        JSONObject keyJson = ja_irs.getJSONObject(i);
                        // Each entry overwrites the field, so with two pages the last entry of
                        // whichever page is processed last is what gets posted.
                        String ir_lib = keyJson.getString("libir");
                        irLibrary = ir_lib;

                    }
                }

                if (curpage == totalpage && loadedPages.size() == totalpage) {
                    notifySuccess(irLibrary, callback);
                }
            }

            @Override
            public void onFailure(String msg, Object reason) {

                notifyFailure(msg, reason, callback);
            }
        }, showprogress, message, timeout, false);
    }

    /**
     * Removes one device from a scene binding, identified by control id, scene id and device id;
     * the raw reply is forwarded.
     */
    public void deleteSceneDevice(int sceneControlid, int sceneId, int deviceId, final ResultCallback callback,
            boolean showprogress, long timeout, String message) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "scene_manager");
        params.put("command", "deletedevice");
        params.put("from_account", account);
        params.put("from_role", "phone");
        params.put("scenecontrolid", sceneControlid);
        params.put("sceneid", sceneId);
        params.put("deviceid", deviceId);
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    ReturnValue value = new ReturnValue();
                    value.recvierCallBack = callback;
                    value.result = result;
                    Message msgInfo = handler.obtainMessage();
                    msgInfo.what = 36864;
                    msgInfo.obj = value;
                    handler.sendMessage(msgInfo);
                } catch (Exception ex) {

                    Log.e("roomQuery", "" + ex.toString());
                }
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Binds a scene-panel key to a target device and returns the reply bound to
     * SHScenePanelEntity.
     */
    public void setScenePanel(int parentDevedeviceid, int parentkeyno, int keyno, String childExtreadd, int childNetAddr,
            int childdevkey, int controlType, String states, final ResultCallback callback, boolean showprogress,
            long timeout, String message) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "scenepanel_manager");
        params.put("command", "add");
        params.put("from_account", account);
        params.put("from_role", "phone");
        // The panel's own device id goes under scenepaneldeviceid and parentkeyno under keyno.
        params.put("scenepaneldeviceid", parentDevedeviceid);
        params.put("keyno", parentkeyno);

        // The deviceid field carries the keyno argument.
        params.put("deviceid", keyno);
        params.put("extreadd", childExtreadd);
        params.put("netaddr", childNetAddr);
        params.put("dev_key", childdevkey);
        params.put("controltype", controlType);
        params.put("states", states);

        final List<SHScenePanelEntity> scenepanels = new ArrayList<>();
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    // The reply is reserialized and bound to SHScenePanelEntity; binding errors
                    // are only logged.
                    String addScenepanelresultString = JSON.parseObject(result.toString()).toJSONString();
                    SHScenePanelEntity addScenepanelresult = JSON.parseObject(addScenepanelresultString,
                            SHScenePanelEntity.class);
                    ReturnValue value = new ReturnValue();
                    value.recvierCallBack = callback;
                    value.result = addScenepanelresult;
                    Message msgInfo = handler.obtainMessage();
                    msgInfo.what = 36864;
                    msgInfo.obj = value;
                    handler.sendMessage(msgInfo);

                } catch (Exception ex) {

                    Log.e("scenepanel add", "" + ex.toString());
                }

            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Adds a device to a scene with its control type and states, and returns the reply bound to
     * SHSceneDevSetEntity.
     */
    public void addSceneDevice(int sceneId, int deviceId, int controlType, String states,
            final ResultCallback callback, boolean showprogress, long timeout, String message) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "scene_manager");
        params.put("command", "adddevice");
        params.put("from_account", account);
        params.put("from_role", "phone");
        params.put("sceneid", sceneId);
        params.put("deviceid", deviceId);
        params.put("controltype", controlType);
        params.put("states", states);
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    // Parses and reserializes the reply, then binds it; errors are logged without
                    // calling back.
                    String editScenedevRetalutStr = JSON.parseObject(result.toString()).toJSONString();
                    SHSceneDevSetEntity editScenedevRetalut = JSON.parseObject(editScenedevRetalutStr,
                            SHSceneDevSetEntity.class);
                    ReturnValue value = new ReturnValue();
                    value.recvierCallBack = callback;
                    value.result = editScenedevRetalut;
                    Message msgInfo = handler.obtainMessage();
                    msgInfo.what = 36864;
                    msgInfo.obj = value;
                    handler.sendMessage(msgInfo);

                } catch (Exception ex) {
                    Log.e("roomQuery", "" + ex.toString());
                }
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Requests one page of a scene's device bindings. Pages are stored in sceneDevicePages, which
     * loadSceneDevices creates, and the joined list is posted on the last page.
     */
    private void querySceneBindPage(String updateTime, int sceneId, final ResultCallback callback, boolean showprogress,
            long timeout, String message, int page) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "scene_manager");
        params.put("command", "querydevice");
        params.put("from_account", account);
        params.put("from_role", "phone");
        params.put("tablename", "scenebind");
        params.put("sceneid", sceneId);
        params.put("updatetime", updateTime);
        params.put("page", page);

        // This list is not filled; results come from sceneDevicePages.
        final List<SHSceneDevSetEntity> scenedevs = new ArrayList<>();
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {

                try {
                    JSONObject myJsonObject = JSON.parseObject(result.toString());
                    int curpage = myJsonObject.getIntValue("curpage");
                    int totalpage = myJsonObject.getIntValue("totalpage");

                    // totalpage 0 posts an empty list and stops.
                    if (!handleEmptyPage(totalpage, new SHSceneDevSetEntity(), callback)) {
                        return;
                    }
                    // Records this page and asks for the next while pages remain.
                    if (hasNextPage(totalpage, curpage)) {
                        querySceneBindPage(updateTime, sceneId, callback, showprogress, timeout, message, curpage + 1);
                    }
                    Log.e("roominfo", "curpage = " + curpage + "  totalpage = " + totalpage);
                    if (myJsonObject.containsKey("scenebindlist")) {
                        ArrayList<SHSceneDevSetEntity> pageScenedevs = new ArrayList<>();
                        JSONArray ja_room_list = myJsonObject.getJSONArray("scenebindlist");
                        pageScenedevs = (ArrayList<SHSceneDevSetEntity>) JSON.parseArray(ja_room_list.toJSONString(),
                                SHSceneDevSetEntity.class);
                        // Needs loadSceneDevices to have created the map; a null map throws here,
                        // and the catch below only logs it.
                        sceneDevicePages.put(curpage, pageScenedevs);
                    }
                    // Completes when the last page has arrived and all page numbers are recorded.
                    if (curpage == totalpage && loadedPages.size() == totalpage) {
                        ReturnValue value = new ReturnValue();
                        value.recvierCallBack = callback;
                        // A new joined list is posted and nothing is cached for scene bindings.
                        value.result = flattenPages(sceneDevicePages);
                        Message msgInfo = handler.obtainMessage();
                        msgInfo.what = 36864;
                        msgInfo.obj = value;
                        handler.sendMessage(msgInfo);
                    }
                } catch (Exception ex) {
                    Log.e("roomQuery", "" + ex.toString());
                }
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Starts the paged scene-binding query for one scene. Unlike loadRooms it is not synchronized.
     */
    public void loadSceneDevices(String updateTime, int sceneId, final ResultCallback callback, boolean showprogress,
            long timeout, String message) {
        prepareRequest();
        // Creates or empties the page map so bindings from a previous scene are not joined in.
        if (sceneDevicePages == null) {
            sceneDevicePages = new ConcurrentHashMap<>();
        } else {
            sceneDevicePages.clear();
        }
        querySceneBindPage(updateTime, sceneId, callback, showprogress, timeout, message, 1);
    }

    /**
     * Sends the global setting values under the given setting id and forwards the raw reply.
     */
    public void modifyGlobalSetting(int globalsettingid, int securitytime, int warmtime, int hostvoice,
            final ResultCallback callback, boolean showprogress, long timeout, String message) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "system_manager");
        params.put("from_role", "phone");
        params.put("command", "modify");
        params.put("from_account", account);
        params.put("globalsettingid", globalsettingid);
        params.put("securitytime", securitytime);
        params.put("warmtime", warmtime);
        params.put("hostvoice", hostvoice);

        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    ReturnValue value = new ReturnValue();
                    value.recvierCallBack = callback;
                    value.result = result;
                    Message msgInfo = handler.obtainMessage();
                    msgInfo.what = 36864;
                    msgInfo.obj = value;
                    handler.sendMessage(msgInfo);

                } catch (Exception ex) {

                    Log.e("securityQuery", "" + ex.toString());
                }
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Joins page lists into one new ArrayList. Pages are appended in the order the map's key set
     * yields them, and an empty map gives an empty list.
     */
    private <T> ArrayList<T> flattenPages(ConcurrentHashMap<Integer, ArrayList<T>> pages) {
        ArrayList<T> result = new ArrayList<>();
        for (Integer page : pages.keySet()) {
            // Keys come from the same map, so the get finds a list for each key unless another
            // thread removes it in between.
            result.addAll(pages.get(page));
        }
        return result;
    }

    /**
     * Switches the security mode by id; the password is sent only when the caller gives one.
     */
    public void modifySecurityMode(int securitymodeid, String password, final ResultCallback callback,
            boolean showprogress, long timeout, String message) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "security_mode_change");
        params.put("command", "modify");
        // An empty or null password leaves the password field out entirely.
        if (!com.syrora.smallhost.utils.StringValidator.isEmptyOrNull(password)) {
            params.put("password", password);
        }
        params.put("from_account", account);
        params.put("from_role", "phone");
        params.put("securitymodeid", securitymodeid);

        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    ReturnValue value = new ReturnValue();
                    value.recvierCallBack = callback;
                    value.result = result;
                    Message msgInfo = handler.obtainMessage();
                    msgInfo.what = 36864;
                    msgInfo.obj = value;
                    handler.sendMessage(msgInfo);
                } catch (Exception ex) {

                    Log.e("roomQuery", "" + ex.toString());
                }
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Sends a linkage's on/off state under isoff and forwards the raw reply.
     */
    public void modifyLinkageStatus(int linkageId, int linkageState, final ResultCallback callback, boolean showprogress,
            long timeout, String message) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "linkage_manager");
        params.put("from_role", "phone");
        params.put("from_account", account);
        params.put("command", "modify");
        params.put("linkageid", linkageId);
        params.put("isoff", linkageState);

        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {

                    ReturnValue value = new ReturnValue();
                    value.recvierCallBack = callback;
                    value.result = result;
                    Message msgInfo = handler.obtainMessage();
                    msgInfo.what = 36864;
                    msgInfo.obj = value;
                    handler.sendMessage(msgInfo);

                } catch (Exception ex) {
                    Log.e("LinkageDelete", "" + ex.toString());
                }

            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Modifies a scene-panel binding and returns the reply bound to SHScenePanelEntity.
     */
    public void setScenePanelModify(int sceneid, int devctId, String extreadd, int netaddr, int devkey, int conType,
            String states, final ResultCallback callback, boolean showprogress, long timeout, String message) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "scenepanel_manager");
        params.put("command", "modify");
        params.put("from_account", account);
        params.put("from_role", "phone");
        // The sceneid argument is sent under scenepanelid.
        params.put("scenepanelid", sceneid);

        params.put("deviceid", devctId);
        params.put("extreadd", extreadd);
        params.put("netaddr", netaddr);
        params.put("dev_key", devkey);
        params.put("controltype", conType);
        params.put("states", states);

        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    // Reserializes and binds the reply; errors are logged without calling back.
                    String modifyScenepanelresultStr = JSON.parseObject(result.toString()).toJSONString();
                    SHScenePanelEntity modifyScenepanelresult = JSON.parseObject(modifyScenepanelresultStr,
                            SHScenePanelEntity.class);

                    ReturnValue value = new ReturnValue();
                    value.recvierCallBack = callback;
                    value.result = modifyScenepanelresult;
                    Message msgInfo = handler.obtainMessage();
                    msgInfo.what = 36864;
                    msgInfo.obj = value;
                    handler.sendMessage(msgInfo);
                } catch (Exception ex) {
                    Log.e("securityQuery", "" + ex.toString());
                }
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Deletes a scene-panel binding; the parDevId argument is sent under scenepanelid.
     */
    public void deleteScenePanel(int parDevId, final ResultCallback callback, boolean showprogress, long timeout,
            String message) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "scenepanel_manager");
        params.put("command", "delete");
        params.put("from_account", account);
        params.put("from_role", "phone");
        params.put("scenepanelid", parDevId);
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    ReturnValue value = new ReturnValue();
                    value.recvierCallBack = callback;
                    value.result = result;
                    Message msgInfo = handler.obtainMessage();
                    msgInfo.what = 36864;
                    msgInfo.obj = value;
                    handler.sendMessage(msgInfo);

                } catch (Exception ex) {

                    Log.e("securityQuery", "" + ex.toString());
                }
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Sends a control request whose message type depends on the device key; the raw reply is
     * forwarded.
     */
    public void controlDeviceByType(int deviceId, String extreadd, int netAddr, int devKey, final ResultCallback callback,
            boolean showprogress, long timeout, String message) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        // Keys matching either MusicBSP type go to bsp_manager with commtype 65534; other keys go
        // to device_manager with controltype 207.
        if (devKey == SHDevType.MusicBSP.getTypeValue()
                || devKey == SHDevType.MusicBSP100.getTypeValue()) {
            params.put("msg_type", "bsp_manager");
            params.put("commtype", 65534);

        } else {
            params.put("msg_type", "device_manager");
            params.put("controltype", 207);
        }
        params.put("command", "control");
        params.put("from_account", account);
        params.put("from_role", "phone");
        params.put("deviceid", deviceId);
        params.put("extreadd", extreadd);
        params.put("netaddr", netAddr);
        params.put("dev_key", devKey);
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {

                    ReturnValue value = new ReturnValue();
                    value.recvierCallBack = callback;
                    value.result = result;
                    Message msgInfo = handler.obtainMessage();
                    msgInfo.what = 36864;
                    msgInfo.obj = value;
                    handler.sendMessage(msgInfo);

                } catch (Exception ex) {
                    // Only an exception thrown while posting can land here; it is turned into a
                    // failure carrying "error" and the raw reply.
                    Log.e("devStatesQuery", "dev json error:" + ex);
                    ReturnValue value = new ReturnValue();
                    value.recvierCallBack = callback;
                    value.msg = "error";
                    value.result = result;
                    Message msgInfo = handler.obtainMessage();
                    msgInfo.what = 33024;
                    msgInfo.obj = value;
                    handler.sendMessage(msgInfo);
                }
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Sends old and new gateway passwords for the given gateway id and forwards the raw reply.
     */
    public void modifyGatewayPassword(int gatewayid, String oldpasswd, String passwd, final ResultCallback callback,
            boolean showprogress, long timeout, String message) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "gateway_manager");
        params.put("command", "modify");

        params.put("from_account", account);
        params.put("from_role", "phone");
        params.put("gatewayid", gatewayid);
        params.put("oldpasswd", oldpasswd);
        params.put("passwd", passwd);
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {

                    ReturnValue value = new ReturnValue();
                    value.recvierCallBack = callback;
                    value.result = result;
                    Message msgInfo = handler.obtainMessage();
                    msgInfo.what = 36864;
                    msgInfo.obj = value;
                    handler.sendMessage(msgInfo);

                } catch (Exception ex) {

                    Log.e("securityQuery", "" + ex.toString());
                }
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Sends a bsp_manager control with commtype 65534 and the caller's states; the raw reply is
     * forwarded.
     */
    public void controlBspDevice(int deviceId, String extreadd, int netAddr, int devKey, String states,
            final ResultCallback callback, boolean showprogress, long timeout, String message) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "bsp_manager");
        params.put("commtype", 65534);

        params.put("command", "control");
        params.put("from_account", account);
        params.put("from_role", "phone");
        params.put("deviceid", deviceId);
        params.put("extreadd", extreadd);
        params.put("netaddr", netAddr);
        params.put("dev_key", devKey);
        params.put("states", states);

        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {

                    ReturnValue value = new ReturnValue();
                    value.recvierCallBack = callback;
                    value.result = result;
                    Message msgInfo = handler.obtainMessage();
                    msgInfo.what = 36864;
                    msgInfo.obj = value;
                    handler.sendMessage(msgInfo);

                } catch (Exception ex) {
                    // An error while posting success becomes a failure with msg "error" and the
                    // raw reply.
                    Log.e("devStatesQuery", "dev json error:" + ex);
                    ReturnValue value = new ReturnValue();
                    value.recvierCallBack = callback;
                    value.msg = "error";
                    value.result = result;
                    Message msgInfo = handler.obtainMessage();
                    msgInfo.what = 33024;
                    msgInfo.obj = value;
                    handler.sendMessage(msgInfo);
                }
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Deletes a scene by id and forwards the raw reply.
     */
    public void deleteScene(int secenId, final ResultCallback callback, boolean showprogress, long timeout,
            String message) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "scene_manager");
        params.put("command", "delete");
        params.put("from_account", account);
        params.put("from_role", "phone");
        params.put("sceneid", secenId);
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {

                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.result = result;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 36864;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);

            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);

    }

    /**
     * Adds a scene with a name and type; the raw reply, not a bound entity, is returned.
     */
    public void addScene(String scenename, int scenetype, final ResultCallback callback, boolean showprogress,
            long timeout, String message) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "scene_manager");
        params.put("command", "add");
        params.put("from_account", account);
        params.put("from_role", "phone");
        params.put("scenename", scenename);
        params.put("scenetype", scenetype);
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.result = result;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 36864;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Starts the paged scene-list query at page 1 after clearing shared page state.
     */
    public void loadScenes(String updateTime, final ResultCallback callback, boolean showprogress, long timeout,
            String message) {
        prepareRequest();
        // Creates or empties scenePages so an earlier load's pages are not joined in.
        if (scenePages == null) {
            scenePages = new ConcurrentHashMap<>();
        } else {
            scenePages.clear();
        }
        querySceneListPage(updateTime, callback, showprogress, timeout, message, 1);
    }

    /**
     * Requests one scene page. On the last page it joins the pages, caches them and posts the
     * list.
     */
    private void querySceneListPage(String updateTime, final ResultCallback callback, boolean showprogress,
            long timeout, String message, int page) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "scene_manager");
        params.put("command", "query");
        params.put("from_account", account);
        params.put("from_role", "phone");
        params.put("tablename", "scene");
        params.put("updatetime", updateTime);
        params.put("page", page);
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {

                // No try here, so a malformed reply throws back to whatever invoked onSuccess and
                // the callback is not called.
                JSONObject myJsonObject = JSON.parseObject(result.toString());
                int curpage = myJsonObject.getIntValue("curpage");
                int totalpage = myJsonObject.getIntValue("totalpage");

                // totalpage 0 posts an empty list and stops this load.
                if (!handleEmptyPage(totalpage, new SHSceneInfoEntity(), callback)) {
                    return;
                }
                // Records this page and requests the next while pages remain.
                if (hasNextPage(totalpage, curpage)) {
                    querySceneListPage(updateTime, callback, showprogress, timeout, message, curpage + 1);
                }
                if (myJsonObject.containsKey("scenelist")) {
                    ArrayList<SHSceneInfoEntity> pageScenes = new ArrayList<>();
                    JSONArray ja_scene_list = myJsonObject.getJSONArray("scenelist");
                    pageScenes = (ArrayList<SHSceneInfoEntity>) JSON.parseArray(ja_scene_list.toJSONString(),
                            SHSceneInfoEntity.class);
                    // Keyed by the reply's page number, so repeats replace rows.
                    scenePages.put(curpage, pageScenes);
                }
                // Completes on the last page once every page number is recorded.
                if (curpage == totalpage && loadedPages.size() == totalpage) {
                    scenes = flattenPages(scenePages);

                    // Unlike rooms and devices, the scene cache is replaced on every complete
                    // load, whatever updateTime is.
                    localCache.remove("com.syrora.minihostsh_scene_List");
                    localCache.put("com.syrora.minihostsh_scene_List", scenes);
                    ReturnValue value = new ReturnValue();
                    value.recvierCallBack = callback;
                    value.result = scenes;
                    Message msgInfo = handler.obtainMessage();
                    msgInfo.what = 36864;
                    msgInfo.obj = value;
                    handler.sendMessage(msgInfo);
                }
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Deletes a room by id and forwards the raw reply.
     */
    public void deleteRoom(int roomid, final ResultCallback callback, boolean showprogress, long timeout,
            String message) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "room_manager");
        params.put("command", "delete");
        params.put("from_account", account);
        params.put("from_role", "phone");
        params.put("roomid", roomid);
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.result = result;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 36864;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);

    }

    /**
     * Sends changes to a linkage as separate add, update and delete arrays for conditions and for
     * executions. Null arrays are left out so only the given changes are sent.
     */
    public void modifyLinkage(int linkageid, String linkagename, org.json.JSONArray conaddlist,
            org.json.JSONArray conupdatelist, org.json.JSONArray condeletelist, org.json.JSONArray exeaddlist,
            org.json.JSONArray exeupdatelist, org.json.JSONArray exedeletelist,
            final ResultCallback callback, boolean showprogress, long timeout, String message) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "linkage_manager");
        params.put("from_role", "phone");
        params.put("from_account", account);
        params.put("command", "setting");
        params.put("linkageid", linkageid);
        // An empty or null name leaves the linkage name unchanged.
        if (!com.syrora.smallhost.utils.StringValidator.isEmptyOrNull(linkagename)) {
            params.put("linkagename", linkagename);
        }

        // Each list is added only when non-null; the org.json arrays go into the map as objects.
        if (conaddlist != null) {
            params.put("conditionaddlist", conaddlist);
        }
        if (conupdatelist != null) {
            params.put("conditionupdatelist", conupdatelist);
        }
        if (condeletelist != null) {
            params.put("conditiondeletelist", condeletelist);
        }
        if (exeaddlist != null) {
            params.put("exeaddlist", exeaddlist);
        }
        if (exeupdatelist != null) {
            params.put("exeupdatelist", exeupdatelist);
        }
        if (exedeletelist != null) {
            params.put("exedeletelist", exedeletelist);
        }
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    ReturnValue value = new ReturnValue();
                    value.recvierCallBack = callback;
                    value.result = result;
                    Message msgInfo = handler.obtainMessage();
                    msgInfo.what = 36864;
                    msgInfo.obj = value;
                    handler.sendMessage(msgInfo);

                } catch (Exception ex) {
                    Log.e("LinkageDelete", "" + ex.toString());
                }

            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Starts the paged linkage query for one condition type at page 1.
     */
    public void loadLinkages(String updateTime, int linkagetype, final ResultCallback callback, boolean showprogress,
            long timeout, String message) {
        prepareRequest();
        // Empties or creates the page map so an earlier type's pages are not joined in.
        if (linkagePages == null) {
            linkagePages = new ConcurrentHashMap<>();
        } else {
            linkagePages.clear();
        }
        loadLinkageConditionPage(updateTime, linkagetype, callback, showprogress, timeout, message, 1);
    }

    /**
     * Starts the paged linkage-condition query for one linkage through loadLinkageOptPage.
     */
    public void loadLinkageSets(String updateTime, int linkageid, final ResultCallback callback, boolean showprogress,
            long timeout, String message) {
        prepareRequest();
        // Creates or empties linkageSetPages, the map loadLinkageOptPage fills.
        if (linkageSetPages == null) {
            linkageSetPages = new ConcurrentHashMap<>();
        } else {
            linkageSetPages.clear();
        }
        loadLinkageOptPage(updateTime, linkageid, callback, showprogress, timeout, message, 1);
    }

    /**
     * Starts the paged linkage-execution query for one linkage through loadLinkageExecPage.
     */
    public void loadLinkageOpts(String updateTime, int linkageid, final ResultCallback callback, boolean showprogress,
            long timeout, String message) {
        prepareRequest();
        // Creates or empties linkageOptPages, the map loadLinkageExecPage fills.
        if (linkageOptPages == null) {
            linkageOptPages = new ConcurrentHashMap<>();
        } else {
            linkageOptPages.clear();
        }
        loadLinkageExecPage(updateTime, linkageid, callback, showprogress, timeout, message, 1);
    }

    /**
     * Deletes a linkage by id and forwards the raw reply.
     */
    public void deleteLinkage(int linkageId, final ResultCallback callback, boolean showprogress, long timeout,
            String message) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "linkage_manager");
        params.put("from_role", "phone");
        params.put("command", "delete");
        params.put("from_account", account);
        params.put("linkageid", linkageId);

        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    ReturnValue value = new ReturnValue();
                    value.recvierCallBack = callback;
                    value.result = result;
                    Message msgInfo = handler.obtainMessage();
                    msgInfo.what = 36864;
                    msgInfo.obj = value;
                    handler.sendMessage(msgInfo);

                } catch (Exception ex) {
                    Log.e("LinkageDelete", "" + ex.toString());
                }

            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Requests the security-mode table in one request and gathers rows from the replies into a
     * per-call list. It posts the list once the last page has arrived and every page number is
     * recorded.
     */
    public void querySecurityModes(String updateTime, final ResultCallback callback, boolean showprogress, long timeout,
            String message) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "security_mode_change");
        params.put("command", "query");
        params.put("from_account", account);
        params.put("tablename", "securitymode");
        params.put("from_role", "phone");
        params.put("updatetime", updateTime);
        // Lives as long as this call's callback, so rows from several replies to this request
        // accumulate here.
        final List<SHSecurityModeEntity> securityModes = new ArrayList<>();
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {

                // Not wrapped in try; parse errors go back to the invoker of onSuccess.
                JSONObject myJsonObject = JSON.parseObject(result.toString());
                int curpage = myJsonObject.getIntValue("curpage");
                int totalpage = myJsonObject.getIntValue("totalpage");
                // Repeated pages are dropped; totalpage 0 skips recording, so 0 == 0 below posts
                // the empty list.
                if (totalpage != 0) {
                    if (loadedPages.contains(curpage)) {
                        return;
                    } else {
                        loadedPages.add(curpage);
                    }
                }
                Log.e("roominfo", "curpage = " + curpage + "  totalpage = " + totalpage);
                if (myJsonObject.containsKey("securitymodelist")) {
                    ArrayList<SHSecurityModeEntity> pageSecurityModes = new ArrayList<>();
                    JSONArray ja_room_list = myJsonObject.getJSONArray("securitymodelist");
                    pageSecurityModes = (ArrayList<SHSecurityModeEntity>) JSON.parseArray(ja_room_list.toJSONString(),
                            SHSecurityModeEntity.class);

                    securityModes.addAll(pageSecurityModes);
                }
                // With totalpage 0 and no recorded pages, both checks hold and an empty list is
                // posted.
                if (curpage == totalpage && loadedPages.size() == totalpage) {

                    ReturnValue value = new ReturnValue();
                    value.recvierCallBack = callback;
                    value.result = securityModes;
                    Message msgInfo = handler.obtainMessage();
                    msgInfo.what = 36864;
                    msgInfo.obj = value;
                    handler.sendMessage(msgInfo);
                }

            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Sends a power-on control whose control type depends on type: 0 gives 233, 1 gives 232, and
     * any other value gives 225.
     */
    public void powerOnDevice(int type, final ResultCallback callback, boolean showprogress, long timeout,
            String message) {
        prepareRequest();
        int controltype = 225;
        if (type == 0) {
            controltype = 233;
        } else if (type == 1) {
            controltype = 232;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "device_manager");
        params.put("command", "control");
        params.put("from_account", account);
        params.put("from_role", "phone");
        // The type argument is also sent as the device id.
        params.put("deviceid", type);
        params.put("extreadd", "");
        params.put("netaddr", 0);
        params.put("dev_key", 0);
        params.put("controltype", controltype);

        // Builds the states JSON with power "on" and value 0; org.json's put declares a checked
        // JSONException, hence the catch.
        org.json.JSONObject state = new org.json.JSONObject();
        try {
            state.put("power", "on");
            state.put("value", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent as a JSON string, not a nested object.
        params.put("states", state.toString());

        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.result = result;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 36864;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Renames the gateway with the given id and forwards the raw reply.
     */
    public void updateGatewayName(int gatewayid, String gateName, final ResultCallback callback, boolean showprogress,
            long timeout, String message) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "gateway_manager");
        params.put("command", "setting");
        params.put("from_account", account);
        params.put("from_role", "phone");
        params.put("gatewayid", gatewayid);
        params.put("gatename", gateName);

        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {

                    ReturnValue value = new ReturnValue();
                    value.recvierCallBack = callback;
                    value.result = result;
                    Message msgInfo = handler.obtainMessage();
                    msgInfo.what = 36864;
                    msgInfo.obj = value;
                    handler.sendMessage(msgInfo);

                } catch (Exception ex) {

                    Log.e("securityQuery", "" + ex.toString());
                }
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Sends the update flag and file name to the system manager and forwards the raw reply.
     */
    public void updateSystem(int updateFlag, String fileName, final ResultCallback callback, boolean showprogress,
            long timeout, String message) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "system_manager");
        params.put("command", "update");
        params.put("from_account", account);
        params.put("from_role", "phone");
        params.put("updateflag", updateFlag);
        params.put("filename", fileName);

        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {

                    ReturnValue value = new ReturnValue();
                    value.recvierCallBack = callback;
                    value.result = result;
                    Message msgInfo = handler.obtainMessage();
                    msgInfo.what = 36864;
                    msgInfo.obj = value;
                    handler.sendMessage(msgInfo);

                } catch (Exception ex) {

                    Log.e("securityQuery", "" + ex.toString());
                }
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Sends the backup setting and forwards the raw reply.
     */
    public void setBackup(int backup, final ResultCallback callback, boolean showprogress, long timeout,
            String message) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "system_manager");
        params.put("command", "setting");
        params.put("from_account", account);
        params.put("from_role", "phone");
        params.put("backup", backup);

        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {

                    ReturnValue value = new ReturnValue();
                    value.recvierCallBack = callback;
                    value.result = result;
                    Message msgInfo = handler.obtainMessage();
                    msgInfo.what = 36864;
                    msgInfo.obj = value;
                    handler.sendMessage(msgInfo);

                } catch (Exception ex) {

                    Log.e("securityQuery", "" + ex.toString());
                }
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Resets shared state and requests the first history page with offset 0.
     */
    public void loadHistory(String updateTime, final ResultCallback callback, boolean showprogress, long timeout,
            String message) {
        prepareRequest();
        queryHistoryPage(updateTime, callback, showprogress, timeout, message, 1, 0);

    }

    /**
     * Deletes a history entry by id, or sends the delete without an id when historyId is -1.
     */
    public void deleteHistory(int historyId, final ResultCallback callback, boolean showprogress, long timeout,
            String message) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "security_manager");
        params.put("from_role", "phone");
        params.put("from_account", account);
        params.put("command", "deletedevice");
        // -1 leaves out the history id
        if (historyId != -1) {
            params.put("historyid", historyId);
        }
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    ReturnValue value = new ReturnValue();
                    value.recvierCallBack = callback;
                    value.result = result;
                    Message msgInfo = handler.obtainMessage();
                    msgInfo.what = 36864;
                    msgInfo.obj = value;
                    handler.sendMessage(msgInfo);

                } catch (Exception ex) {
                    Log.e("securityQuery", "" + ex.toString());
                }
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Starts the paged alarm-contact query at page 1; the callback is used by every page request
     * of this load.
     */
    public void loadAlarmContacts(String updateTime, ResultCallback callback, boolean showprogress, long timeout,
            String message) {
        prepareRequest();
        // Creates or empties the contact page map before page 1.
        if (alarmContactPages == null) {
            alarmContactPages = new ConcurrentHashMap<>();
        } else {
            alarmContactPages.clear();
        }
        querySecurityContactPage(updateTime, callback, showprogress, timeout, message, 1);
    }

    /**
     * Requests one alarm-contact page and stores it by page number. On the last page the joined
     * contacts are posted.
     */
    private void querySecurityContactPage(String updateTime, final ResultCallback callback, boolean showprogress,
            long timeout, String message, int page) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "security_manager");
        params.put("from_role", "phone");
        params.put("command", "query");
        params.put("from_account", account);
        params.put("tablename", "securitycontact");
        params.put("updatetime", updateTime);
        params.put("page", page);
        // This per-call list is not filled; contacts come from alarmContactPages.
        final List<SHAlarmContactsEntity> alarmContacts = new ArrayList<>();
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject myJsonObject = JSON.parseObject(result.toString());
                    int curpage = myJsonObject.getIntValue("curpage");
                    int totalpage = myJsonObject.getIntValue("totalpage");

                    // totalpage 0 posts an empty list and stops.
                    if (!handleEmptyPage(totalpage, new SHAlarmContactsEntity(), callback)) {
                        return;
                    }
                    // Records this page and requests the next while pages remain.
                    if (hasNextPage(totalpage, curpage)) {
                        querySecurityContactPage(updateTime, callback, showprogress, timeout, message, curpage + 1);
                    }

                    Log.e("roominfo", "curpage = " + curpage + "  totalpage = " + totalpage);
                    if (myJsonObject.containsKey("contactlist")) {
                        ArrayList<SHAlarmContactsEntity> pageAlarmContacts = new ArrayList<>();
                        JSONArray ja_room_list = myJsonObject.getJSONArray("contactlist");
                        pageAlarmContacts = (ArrayList<SHAlarmContactsEntity>) JSON.parseArray(ja_room_list.toJSONString(),
                                SHAlarmContactsEntity.class);
                        // A null parse result stores nothing, but the page still counts towards
                        // completion.
                        if (pageAlarmContacts != null) {
                            alarmContactPages.put(curpage, pageAlarmContacts);
                        }

                    }
                    // Completes on the last page with every page number recorded; contacts are not
                    // cached.
                    if (curpage == totalpage && loadedPages.size() == totalpage) {

                        ReturnValue value = new ReturnValue();
                        value.recvierCallBack = callback;
                        value.result = flattenPages(alarmContactPages);
                        Message msgInfo = handler.obtainMessage();
                        msgInfo.what = 36864;
                        msgInfo.obj = value;
                        handler.sendMessage(msgInfo);
                    }
                } catch (Exception ex) {
                    Log.e("securityQuery", "" + ex.toString());
                }

            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Updates a contact's name, phone and isoff flag by id and forwards the raw reply.
     */
    public void updateSecurityContact(int contactid, String contactname, String phone, int isoff,
            final ResultCallback callback, boolean showprogress, long timeout, String message) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "security_manager");
        params.put("from_role", "phone");
        params.put("contactid", contactid);
        params.put("from_account", account);
        params.put("command", "update");
        params.put("contactname", contactname);
        params.put("phone", phone);
        params.put("isoff", isoff);
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    ReturnValue value = new ReturnValue();
                    value.recvierCallBack = callback;
                    value.result = result;
                    Message msgInfo = handler.obtainMessage();
                    msgInfo.what = 36864;
                    msgInfo.obj = value;
                    handler.sendMessage(msgInfo);

                } catch (Exception ex) {
                    Log.e("securityQuery", "" + ex.toString());
                }
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Adds a contact and returns the reply bound to SHAlarmContactsEntity.
     */
    public void addSecurityContact(String contactname, String phone, int isoff, final ResultCallback callback,
            boolean showprogress, long timeout, String message) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "security_manager");
        params.put("from_role", "phone");
        params.put("command", "add");
        params.put("contactname", contactname);
        params.put("from_account", account);
        params.put("phone", phone);
        params.put("isoff", isoff);
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    // Reserializes and binds the reply; errors are logged and the callback is not
                    // called.
                    String retValueStr = JSON.parseObject(result.toString()).toJSONString();
                    SHAlarmContactsEntity contact = JSON.parseObject(retValueStr, SHAlarmContactsEntity.class);
                    ReturnValue value = new ReturnValue();
                    value.recvierCallBack = callback;
                    value.result = contact;
                    Message msgInfo = handler.obtainMessage();
                    msgInfo.what = 36864;
                    msgInfo.obj = value;
                    handler.sendMessage(msgInfo);

                } catch (Exception ex) {
                    Log.e("securityQuery", "" + ex.toString());
                }
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Deletes a contact by id and forwards the raw reply.
     */
    public void deleteSecurityContact(int contactid, final ResultCallback callback, boolean showprogress, long timeout,
            String message) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "security_manager");
        params.put("from_role", "phone");
        params.put("from_account", account);
        params.put("contactid", contactid);
        params.put("command", "delete");
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    ReturnValue value = new ReturnValue();
                    value.recvierCallBack = callback;
                    value.result = result;
                    Message msgInfo = handler.obtainMessage();
                    msgInfo.what = 36864;
                    msgInfo.obj = value;
                    handler.sendMessage(msgInfo);

                } catch (Exception ex) {
                    Log.e("securityQuery", "" + ex.toString());
                }
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Sends network credentials together with the server address and port the host should use.
     */
    public void configWifi(String ssid, String password, final ResultCallback callback, boolean showprogress,
            long timeout, String message) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "wifi_manager");
        params.put("command", "setting");
        params.put("from_account", account);
        params.put("from_role", "phone");
        params.put("ssid", ssid);
        params.put("password", password);
        // Server address and UDP port come from static fields of SHSocketService at call time.
        params.put("server_ip", SHSocketService.defaultServerIp);
        params.put("server_port", SHSocketService.udpPort);

        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    ReturnValue value = new ReturnValue();
                    value.recvierCallBack = callback;
                    value.result = result;
                    Message msgInfo = handler.obtainMessage();
                    msgInfo.what = 36864;
                    msgInfo.obj = value;
                    handler.sendMessage(msgInfo);

                } catch (Exception ex) {

                    Log.e("securityQuery", "" + ex.toString());
                }
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Starts the paged global setting query at page 1. The map is created when missing and
     * cleared otherwise.
     */
    public void loadAlarmConfigs(String updateTime, final ResultCallback callback, boolean showprogress, long timeout,
            String message) {
        prepareRequest();
        if (alarmConfigPages == null) {
            alarmConfigPages = new ConcurrentHashMap<>();
        } else {
            alarmConfigPages.clear();
        }
        // Pages are requested from the first page; each reply requests the next one.
        queryGlobalSettingPage(updateTime, callback, showprogress, timeout, message, 1);
    }

    /**
     * Requests one global-setting page and stores it by page number. On the last page it joins the
     * rows, caches the first one with the current MAC, and posts the list.
     */
    private void queryGlobalSettingPage(String updateTime, final ResultCallback callback, boolean showprogress,
            long timeout, String message, int page) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "system_manager");
        params.put("from_role", "phone");
        params.put("command", "query");
        params.put("from_account", account);
        params.put("tablename", "globalsetting");
        params.put("updatetime", updateTime);
        params.put("page", page);

        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject myJsonObject = JSON.parseObject(result.toString());
                    int curpage = myJsonObject.getIntValue("curpage");
                    int totalpage = myJsonObject.getIntValue("totalpage");

                    // totalpage 0 posts an empty list without touching alarmConfigs or the cache.
                    if (!handleEmptyPage(totalpage, new SHAlarmConfigEntity(), callback)) {
                        return;
                    }
                    // Records this page and requests the next one while pages remain.
                    if (hasNextPage(totalpage, curpage)) {
                        queryGlobalSettingPage(updateTime, callback, showprogress, timeout, message, curpage + 1);
                    }

                    Log.e("roominfo", "curpage = " + curpage + "  totalpage = " + totalpage);
                    if (myJsonObject.containsKey("globalsettinglist")) {
                        ArrayList<SHAlarmConfigEntity> pageAlarmContacts = new ArrayList<>();
                        JSONArray ja_configlist = myJsonObject.getJSONArray("globalsettinglist");
                        pageAlarmContacts = (ArrayList<SHAlarmConfigEntity>) JSON.parseArray(ja_configlist.toJSONString(),
                                SHAlarmConfigEntity.class);
                        // A null parse result stores nothing for this page.
                        if (pageAlarmContacts != null) {
                            alarmConfigPages.put(curpage, pageAlarmContacts);
                        }

                    }
                    // Completes on the last page with every page number recorded.
                    if (curpage == totalpage && loadedPages.size() == totalpage) {
                        alarmConfigs = flattenPages(alarmConfigPages);
                        // Only the first row is cached, wrapped in SHConfigEntity with
                        // XHCAppConfig.SH_Cur_Mac; an empty result leaves the cached config
                        // unchanged.
                        if (alarmConfigs.size() > 0) {
                            SHConfigEntity currentConfig = new SHConfigEntity();
                            currentConfig.setAlarmConfigEntity(alarmConfigs.get(0));
                            currentConfig.setDev_mac(XHCAppConfig.SH_Cur_Mac);
                            localCache.put("cur_global_config", currentConfig);
                        }
                        ReturnValue value = new ReturnValue();
                        value.recvierCallBack = callback;
                        value.result = alarmConfigs;
                        Message msgInfo = handler.obtainMessage();
                        msgInfo.what = 36864;
                        msgInfo.obj = value;
                        handler.sendMessage(msgInfo);
                    }
                } catch (Exception ex) {
                    Log.e("securityQuery", "" + ex.toString());
                }

            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Requests one panel's bindings in one request and gathers rows into a per-call list, posting
     * it once every page has been recorded.
     */
    public void queryScenePanels(String updateTime, int deviceId, final ResultCallback callback, boolean showprogress,
            long timeout, String message) {
        prepareRequest();

        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "scenepanel_manager");
        params.put("command", "query");
        params.put("from_account", account);
        params.put("from_role", "phone");
        params.put("tablename", "scenepanel");
        params.put("scenepaneldeviceid", deviceId);
        params.put("updatetime", updateTime);

        final List<SHScenePanelEntity> scenePanels = new ArrayList<>();
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject myJsonObject = JSON.parseObject(result.toString());
                    int curpage = myJsonObject.getIntValue("curpage");
                    int totalpage = myJsonObject.getIntValue("totalpage");
                    // Repeated pages are dropped; totalpage 0 records nothing and posts the empty
                    // list below.
                    if (totalpage != 0) {

                        if (loadedPages.contains(curpage)) {
                            return;
                        } else {
                            loadedPages.add(curpage);
                        }
                    }

                    if (myJsonObject.containsKey("scenepanellist")) {
                        ArrayList<SHScenePanelEntity> pageScenepanels = new ArrayList<>();
                        JSONArray ja_config_list = myJsonObject.getJSONArray("scenepanellist");
                        pageScenepanels = (ArrayList<SHScenePanelEntity>) JSON.parseArray(ja_config_list.toJSONString(),
                                SHScenePanelEntity.class);
                        if (pageScenepanels != null) {
                            scenePanels.addAll(pageScenepanels);
                        }

                    }
                    // With totalpage 0 and no recorded pages, 0 == 0 holds twice and the empty
                    // list is posted.
                    if (curpage == totalpage && loadedPages.size() == totalpage) {

                        ReturnValue value = new ReturnValue();
                        value.recvierCallBack = callback;
                        value.result = scenePanels;
                        Message msgInfo = handler.obtainMessage();
                        msgInfo.what = 36864;
                        msgInfo.obj = value;
                        handler.sendMessage(msgInfo);
                    }

                } catch (Exception ex) {
                    Log.e("securityQuery", "" + ex.toString());
                }
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Requests the gateway table in one request and gathers gateway rows into a per-call list,
     * posting it once every page has been recorded.
     */
    public void queryHostPages(String updateTime, final ResultCallback callback, boolean showprogress, long timeout,
            String message) {

        prepareRequest();

        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "gateway_manager");
        params.put("command", "query");
        params.put("from_account", account);
        params.put("from_role", "phone");
        params.put("tablename", "gateway");
        params.put("updatetime", updateTime);

        final List<SHHostInfoEntity> hostlists = new ArrayList<>();
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {

                try {
                    JSONObject myJsonObject = JSON.parseObject(result.toString());
                    int curpage = myJsonObject.getIntValue("curpage");
                    int totalpage = myJsonObject.getIntValue("totalpage");
                    // Repeated pages are dropped; totalpage 0 skips recording and leads to an
                    // empty list being posted.
                    if (totalpage != 0) {

                        if (loadedPages.contains(curpage)) {
                            return;
                        } else {
                            loadedPages.add(curpage);
                        }
                    }

                    if (myJsonObject.containsKey("gatewaylist")) {
                        ArrayList<SHHostInfoEntity> pageHostentitys = new ArrayList<>();
                        JSONArray ja_config_list = myJsonObject.getJSONArray("gatewaylist");
                        pageHostentitys = (ArrayList<SHHostInfoEntity>) JSON.parseArray(ja_config_list.toJSONString(),
                                SHHostInfoEntity.class);
                        if (pageHostentitys != null) {
                            hostlists.addAll(pageHostentitys);
                        }

                    }
                    // Same completion rule as the other paged replies: last page reached and all
                    // page numbers recorded.
                    if (curpage == totalpage && loadedPages.size() == totalpage) {

                        ReturnValue value = new ReturnValue();
                        value.recvierCallBack = callback;
                        value.result = hostlists;
                        Message msgInfo = handler.obtainMessage();
                        msgInfo.what = 36864;
                        msgInfo.obj = value;
                        handler.sendMessage(msgInfo);
                    }

                } catch (Exception ex) {
                    Log.e("securityQuery", "" + ex.toString());
                }
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Sends a control with controltype 65535, empty address and states, and key 0 for the given
     * device id.
     */
    public void resetDevice(int deviceId, final ResultCallback callback, boolean showprogress, long timeout,
            String message) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "device_manager");
        params.put("command", "control");
        params.put("from_account", account);
        params.put("from_role", "phone");
        params.put("deviceid", deviceId);
        params.put("extreadd", "");
        params.put("netaddr", 0);
        params.put("dev_key", 0);
        params.put("controltype", 65535);
        params.put("states", "");
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.result = result;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 36864;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);

    }

    /**
     * Sends a network check request with no extra fields and forwards the raw reply.
     */
    public void checkZigbeeNetwork(final ResultCallback callback, boolean showprogress, long timeout, String message) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "zigbee_network_config");
        params.put("command", "check");
        params.put("from_account", account);
        params.put("from_role", "phone");
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.result = result;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 36864;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Sends the network's panid check and forwards the raw reply.
     */
    public void checkPanIdZigbee(final ResultCallback callback, boolean showprogress, long timeout, String message) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "zigbee_network_config");
        params.put("command", "panidcheck");
        params.put("from_account", account);
        params.put("from_role", "phone");
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.result = result;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 36864;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Sends the caller's func_command string to the network configuration manager and forwards the
     * raw reply.
     */
    public void sendZigbeeCommand(String funCommand, final ResultCallback callback, boolean showprogress, long timeout,
            String message) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "zigbee_network_config");
        params.put("command", "control");
        params.put("from_account", account);
        params.put("from_role", "phone");
        params.put("func_command", funCommand);
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.result = result;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 36864;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Updates a room's name and type by id and forwards the raw reply.
     */
    public void updateRoom(String roomname, int roomId, int roomtype, final ResultCallback callback,
            boolean showprogress, long timeout, String message) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "room_manager");
        params.put("command", "update");
        params.put("from_account", account);
        params.put("from_role", "phone");
        params.put("roomname", roomname);
        params.put("roomtype", roomtype);
        params.put("roomid", roomId);
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.result = result;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 36864;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);

    }

    /**
     * Adds a room with a name and type and forwards the raw reply.
     */
    public void addRoom(String roomname, int roomtype, final ResultCallback callback, boolean showprogress,
            long timeout, String message) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "room_manager");
        params.put("command", "add");
        params.put("from_account", account);
        params.put("from_role", "phone");
        params.put("roomname", roomname);
        params.put("roomtype", roomtype);
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.result = result;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 36864;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Adds a linkage with its condition type, name and optional condition and execution arrays;
     * the raw reply is forwarded.
     */
    public void addLinkage(String linkageName, int linkageConditionType, org.json.JSONArray conList,
            org.json.JSONArray exeList, final ResultCallback callback, boolean showprogress, long timeout,
            String message) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "linkage_manager");
        params.put("from_role", "phone");
        params.put("command", "add");
        params.put("from_account", account);

        params.put("linkconditiontype", linkageConditionType);
        params.put("linkagename", linkageName);

        // Null arrays are left out of the request rather than sent as empty.
        if (conList != null) {
            params.put("conditionlist", conList);
        }

        if (exeList != null) {
            params.put("exelist", exeList);
        }
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    ReturnValue value = new ReturnValue();
                    value.recvierCallBack = callback;
                    value.result = result;
                    Message msgInfo = handler.obtainMessage();
                    msgInfo.what = 36864;
                    msgInfo.obj = value;
                    handler.sendMessage(msgInfo);

                } catch (Exception ex) {
                    Log.e("securityQuery", "" + ex.toString());
                }
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Sends a device's name, room, alarm type and time, and security mode in one security-mode
     * setting request.
     */
    public void setDeviceSecurityMode(int deviceId, String devName, int roomId, int warmType, int warmTime,
            int securityMode, final ResultCallback callback, boolean showprogress, long timeout, String message) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("from_role", "phone");
        params.put("msg_type", "security_mode_change");
        params.put("command", "setting");

        params.put("deviceid", deviceId);
        params.put("devicename", devName);
        params.put("from_account", account);
        params.put("roomid", roomId);
        params.put("warmtype", warmType);
        params.put("warmtime", warmTime);
        params.put("security_mode", securityMode);

        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    ReturnValue value = new ReturnValue();
                    value.recvierCallBack = callback;
                    value.result = result;
                    Message msgInfo = handler.obtainMessage();
                    msgInfo.what = 36864;
                    msgInfo.obj = value;
                    handler.sendMessage(msgInfo);

                } catch (Exception ex) {
                    Log.e("roomQuery", "" + ex.toString());
                }

            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Prepares the IR key list and page state and starts the paged key query at page 1.
     * prepareRequest is not called, so account and cache are not refreshed here.
     */
    public void loadIrKeysByDevice(int deviceId, final ResultCallback callback, boolean showProgress, long timeout,
            String message) {
        // Clears in place, so a list posted by an earlier load is emptied too.
        if (irKeys != null) {
            irKeys.clear();
        } else {
            irKeys = new ArrayList<Integer>();
        }
        // Clearing pages is required, otherwise pages left by another load would satisfy the
        // completion check early.
        loadedPages.clear();
        queryIrKeysOfDevice(deviceId, 1, callback, showProgress, timeout, message);

    }

    /**
     * Clears page state and starts the paged IR library query at page 1; irLibrary keeps its
     * previous value until a reply overwrites it.
     */
    public void reloadIrLibrary(int deviceId, final ResultCallback callback, boolean showprogress, long timeout,
            String message) {
        if (loadedPages != null) {
            loadedPages.clear();
        }
        queryIrLib(deviceId, 1, callback, showprogress, timeout, message);

    }

    /**
     * Requests one page of linkages for a condition type, stores it by page number and, on the
     * last page, posts the joined list if the reply's type matches the request.
     */
    private void loadLinkageConditionPage(String updateTime, int linkagetype, final ResultCallback callback,
            boolean showprogress, long timeout, String message, int page) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "linkage_manager");
        params.put("from_role", "phone");
        params.put("from_account", account);
        params.put("command", "query");
        params.put("tablename", "linkage");
        params.put("updatetime", updateTime);
        params.put("linkconditiontype", linkagetype);
        params.put("page", page);
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject myJsonObject = JSON.parseObject(result.toString());
                    int curpage = myJsonObject.getIntValue("curpage");
                    int totalpage = myJsonObject.getIntValue("totalpage");
                    // totalpage 0 posts an empty list and stops.
                    if (!handleEmptyPage(totalpage, new SHLinkageEntity(), callback)) {
                        return;
                    }
                    // Records this page and requests the next one while pages remain.
                    if (hasNextPage(totalpage, curpage)) {
                        loadLinkageConditionPage(updateTime, linkagetype, callback, showprogress, timeout, message,
                                curpage + 1);
                    }
                    if (myJsonObject.containsKey("linkagelist")) {
                        ArrayList<SHLinkageEntity> pageLinks = new ArrayList<>();
                        JSONArray ja_link_list = myJsonObject.getJSONArray("linkagelist");
                        pageLinks = (ArrayList<SHLinkageEntity>) JSON.parseArray(ja_link_list.toJSONString(),
                                SHLinkageEntity.class);

                        // A null parse result stores nothing for this page.
                        if (pageLinks != null) {
                            linkagePages.put(curpage, pageLinks);
                        }
                    }
                    if (curpage == totalpage && loadedPages.size() == totalpage) {

                        // A last page whose linkconditiontype differs from the requested type ends
                        // without posting. In that case the callback gets no result for this load.
                        if (myJsonObject.getIntValue("linkconditiontype") != linkagetype) {
                            return;
                        }
                        linkages = flattenPages(linkagePages);
                        ReturnValue value = new ReturnValue();
                        value.recvierCallBack = callback;
                        value.result = linkages;
                        Message msgInfo = handler.obtainMessage();
                        msgInfo.what = 36864;
                        msgInfo.obj = value;
                        handler.sendMessage(msgInfo);
                    }
                } catch (Exception ex) {
                    Log.e("securityQuery", "" + ex.toString());
                }

            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Requests one page of linkage conditions for a linkage and stores it in linkageSetPages; the
     * joined conditions are posted on the last page.
     */
    private void loadLinkageOptPage(String updateTime, int linkageid, final ResultCallback callback, boolean showprogress,
            long timeout, String message, int page) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "linkage_manager");
        params.put("from_role", "phone");
        params.put("from_account", account);
        params.put("command", "querycon");
        params.put("tablename", "linkcondition");
        params.put("updatetime", updateTime);
        params.put("linkageid", linkageid);
        params.put("page", page);
        // Not filled; results come from linkageSetPages.
        final List<SHLinkageSetEntity> linkageSets = new ArrayList<>();
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject myJsonObject = JSON.parseObject(result.toString());
                    int curpage = myJsonObject.getIntValue("curpage");
                    int totalpage = myJsonObject.getIntValue("totalpage");

                    // totalpage 0 posts an empty list and stops.
                    if (!handleEmptyPage(totalpage, new SHLinkageSetEntity(), callback)) {
                        return;
                    }
                    // Records this page and asks for the next while pages remain.
                    if (hasNextPage(totalpage, curpage)) {
                        loadLinkageOptPage(updateTime, linkageid, callback, showprogress, timeout, message, curpage + 1);
                    }

                    if (myJsonObject.containsKey("linkageconlist")) {
                        ArrayList<SHLinkageSetEntity> pageLinkages = new ArrayList<>();
                        JSONArray ja_room_list = myJsonObject.getJSONArray("linkageconlist");
                        pageLinkages = (ArrayList<SHLinkageSetEntity>) JSON.parseArray(ja_room_list.toJSONString(),
                                SHLinkageSetEntity.class);
                        if (pageLinkages != null) {
                            linkageSetPages.put(curpage, pageLinkages);
                        }

                    }
                    // Completes on the last page with every page number recorded; nothing is
                    // cached.
                    if (curpage == totalpage && loadedPages.size() == totalpage) {
                        ReturnValue value = new ReturnValue();
                        value.recvierCallBack = callback;
                        value.result = flattenPages(linkageSetPages);
                        Message msgInfo = handler.obtainMessage();
                        msgInfo.what = 36864;
                        msgInfo.obj = value;
                        handler.sendMessage(msgInfo);
                    }
                } catch (Exception ex) {
                    Log.e("securityQuery", "" + ex.toString());
                }

            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Requests one page of linkage executions for a linkage and stores it in linkageOptPages; on
     * the last page the joined list is saved in linkageOpts and posted.
     */
    private void loadLinkageExecPage(String updateTime, int linkageid, final ResultCallback callback,
            boolean showprogress, long timeout, String message,

            int page) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "linkage_manager");
        params.put("from_role", "phone");
        params.put("from_account", account);
        params.put("command", "querydevice");
        params.put("tablename", "linkexecl");
        params.put("updatetime", updateTime);
        params.put("linkageid", linkageid);
        params.put("page", page);
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject myJsonObject = JSON.parseObject(result.toString());
                    int curpage = myJsonObject.getIntValue("curpage");
                    int totalpage = myJsonObject.getIntValue("totalpage");

                    // totalpage 0 posts an empty list and stops.
                    if (!handleEmptyPage(totalpage, new SHLinkageOptEntity(), callback)) {
                        return;
                    }
                    // Records this page and requests the next while pages remain.
                    if (hasNextPage(totalpage, curpage)) {
                        loadLinkageExecPage(updateTime, linkageid, callback, showprogress, timeout, message,
                                curpage + 1);
                    }

                    if (myJsonObject.containsKey("linkageexecllist")) {
                        ArrayList<SHLinkageOptEntity> pageLinkages = new ArrayList<>();
                        JSONArray ja_room_list = myJsonObject.getJSONArray("linkageexecllist");
                        pageLinkages = (ArrayList<SHLinkageOptEntity>) JSON.parseArray(ja_room_list.toJSONString(),
                                SHLinkageOptEntity.class);
                        if (pageLinkages != null) {
                            linkageOptPages.put(curpage, pageLinkages);
                        }

                    }
                    // Completes on the last page once all page numbers are recorded.
                    if (curpage == totalpage && loadedPages.size() == totalpage) {
                        linkageOpts = flattenPages(linkageOptPages);

                        ReturnValue value = new ReturnValue();
                        value.recvierCallBack = callback;
                        value.result = linkageOpts;
                        Message msgInfo = handler.obtainMessage();
                        msgInfo.what = 36864;
                        msgInfo.obj = value;
                        handler.sendMessage(msgInfo);
                    }
                } catch (Exception ex) {
                    Log.e("securityQuery", "" + ex.toString());
                }

            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Runs before requests: fills account if empty, fetches the cache if missing, and clears
     * loadedPages. Because of the last step, calling it in the middle of a paged load would reset
     * that load's page count.
     */
    private void prepareRequest() {
        try {
            // An empty or null account falls back to XHCApplication.FROM_ACCOUNT.
            if (com.syrora.smallhost.utils.StringValidator.isEmptyOrNull(account)) {
                account = XHCApplication.FROM_ACCOUNT;
            }
            if (localCache == null) {
                localCache = com.syrora.smallhost.utils.CacheHelper.get(XHCApplication.getContext());
            }
            // Clearing page state here is what lets the load methods start their page counting
            // from zero.
            resetLoadedPages();
        } catch (Exception ex) {

        }
    }

    /**
     * Hands the list and the field name to ObjectSorter with the flag true; nothing is returned,
     * so callers go on using the same list reference.
     */
    private <T> void saveList(List<T> list, String orderBy) {
        new com.syrora.smallhost.utils.ObjectSorter().sort(list, true, orderBy);
    }

    /**
     * Changes a scene's name and type by id and forwards the raw reply.
     */
    public void modifyScene(String scenename, int sceneid, int scenetype, final ResultCallback callback,
            boolean showprogress, long timeout, String message) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "scene_manager");
        params.put("command", "modify");
        params.put("from_account", account);
        params.put("from_role", "phone");
        params.put("sceneid", sceneid);
        params.put("scenetype", scenetype);
        params.put("scenename", scenename);
        requestClient.sendRequestWithProgress(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.result = result;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 36864;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);

            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout);
    }

    /**
     * Sends a request built by JsonMessages.buildIrDeleteParams for a device address and reports
     * the outcome through notifySuccess or notifyFailure.
     */
    public void sendDeviceRequest(int deviceId, String extreadd, int netaddr, final ResultCallback callback,
            boolean showprogress, long timeout, String message) {
        HashMap<String, Object> param = JsonMessages.buildIrDeleteParams(deviceId, extreadd, netaddr);
        requestClient.sendRequestWithProgressFlag(param, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                notifySuccess(result, callback);
            }

            @Override
            public void onFailure(String msg, Object reason) {
                notifyFailure(msg, reason, callback);

            }
        }, showprogress, message, timeout, false);
    }

    /**
     * Sends an IR control with states built by JsonMessages. The progress flag is true unless
     * netaddr equals the IirLearnResult or IirControl type value, in which case false is passed.
     */
    public void sendIrRequest(int deviceId, String extreadd, int netaddr, String states, final ResultCallback callback,
            boolean showprogress, long timeout, String message) {
        HashMap<String, Object> param = JsonMessages.buildIrControlParams(deviceId, extreadd, netaddr, states);

        requestClient.sendRequestWithProgressFlag(param, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                notifySuccess(result, callback);
            }

            @Override
            public void onFailure(String msg, Object reason) {
                notifyFailure(msg, reason, callback);

            }
        }, showprogress, message, timeout,
                netaddr != SHDevControl.IirLearnResult.getTypeValue()
                && netaddr != SHDevControl.IirControl.getTypeValue());
    }

    /**
     * Sends a control for a device entity, taking id, address, net address and key from the entity
     * and passing the caller's progress flag through to DeviceDataManager.
     */
    public void controlDeviceEntity(SHDeviceInfoEntity devinfo, int confType, String state,
            final ResultCallback callback, final boolean showprogress, String msg, long timeout, boolean progress) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "device_manager");
        params.put("command", "control");
        params.put("from_account", account);
        params.put("from_role", "phone");
        params.put("deviceid", devinfo.getDeviceid());
        params.put("extreadd", devinfo.getExtreadd());
        params.put("netaddr", devinfo.getNetaddr());
        params.put("dev_key", devinfo.getDev_key());
        params.put("controltype", confType);
        params.put("states", state);

        requestClient.sendRequestWithProgressFlag(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // Exceptions while posting the success are swallowed here; the callback may then
                // receive nothing.
                try {
                    ReturnValue value = new ReturnValue();
                    value.recvierCallBack = callback;
                    value.result = result;
                    Message msgInfo = handler.obtainMessage();
                    msgInfo.what = 36864;
                    msgInfo.obj = value;
                    handler.sendMessage(msgInfo);

                } catch (Exception ex) {

                }
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, msg, timeout, progress);
    }

    /**
     * Sends the same control request as controlDeviceEntity without a callback;
     * sendRequestWithTimeout handles progress and timeout, and no result reaches the caller.
     */
    public void sendDeviceEntityControl(SHDeviceInfoEntity devinfo, int confType, String state,
            boolean showprogress, String msg, long timeout) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "device_manager");
        params.put("command", "control");
        params.put("from_account", account);
        params.put("from_role", "phone");
        params.put("deviceid", devinfo.getDeviceid());
        params.put("extreadd", devinfo.getExtreadd());
        params.put("netaddr", devinfo.getNetaddr());
        params.put("dev_key", devinfo.getDev_key());
        params.put("controltype", confType);
        params.put("states", state);

        requestClient.sendRequestWithTimeout(params, showprogress, msg, timeout);
    }

    /**
     * Sends a bsp_manager control for a device entity with the caller's commType and states,
     * without a callback.
     */
    public void sendBspEntityControl(SHDeviceInfoEntity devinfo, int commType, String state,
            boolean showprogress, String msg, long timeout) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg_type", "bsp_manager");
        params.put("command", "control");
        params.put("from_account", account);
        params.put("from_role", "phone");
        params.put("deviceid", devinfo.getDeviceid());
        params.put("extreadd", devinfo.getExtreadd());
        params.put("netaddr", devinfo.getNetaddr());
        params.put("dev_key", devinfo.getDev_key());
        params.put("commtype", commType);
        params.put("states", state);

        requestClient.sendRequestWithTimeout(params, showprogress, msg, timeout);
    }

    /**
     * Sends a control built from the device entity itself, including its type, control type and
     * states. The manager message type depends on the device type.
     */
    public void controlMideaDevice(SHDeviceInfoEntity dev, final ResultCallback callback,
            final boolean showprogress, String message, long timeout, boolean showflag) {
        prepareRequest();
        HashMap<String, Object> params = new HashMap<>();
        // Device type 4085 selects the first manager message type; every other type selects the
        // second.
        params.put("msg_type",
                dev.getDev_type() == 4085 ? "bulang_manager" : "midea_manager");
        params.put("command", "control");
        params.put("from_account", account);
        params.put("from_role", "phone");
        params.put("deviceid", dev.getDeviceid());
        params.put("extreadd", dev.getExtreadd());
        params.put("netaddr", dev.getNetaddr());
        params.put("dev_key", dev.getDev_key());
        params.put("devicetype", dev.getDev_type());

        // commtype and states come from the entity's stored control type and states, not from
        // separate arguments, so callers set them on the entity before calling.
        params.put("commtype", dev.getControltype());
        params.put("states", dev.getStates());

        requestClient.sendRequestWithProgressFlag(params, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // Errors while posting the success are swallowed without a failure message.
                try {
                    ReturnValue value = new ReturnValue();
                    value.recvierCallBack = callback;
                    value.result = result;
                    Message msgInfo = handler.obtainMessage();
                    msgInfo.what = 36864;
                    msgInfo.obj = value;
                    handler.sendMessage(msgInfo);

                } catch (Exception ex) {

                }
            }

            @Override
            public void onFailure(String msg, Object reason) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = callback;
                value.msg = msg;
                value.result = reason;
                Message msgInfo = handler.obtainMessage();
                msgInfo.what = 33024;
                msgInfo.obj = value;
                handler.sendMessage(msgInfo);
            }
        }, showprogress, message, timeout, showflag);
    }

}
