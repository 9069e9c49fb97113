/*
 * Keeps two TCP links and two UDP exchanges for the app, with all state held in static fields so
 * the static methods work without a service instance. One TCP link goes to a LAN host whose
 * address comes from connectServer or autoConnect, and the other goes to a relay at
 * defaultServerIp:udpPort. Reader threads append raw bytes to Vector buffers. processNativeData
 * and processRemoteData then cut frames out of those buffers (a magic header, four length bytes,
 * then an Aes128-coded JSON payload) and pass them to the static listeners and to broadcasts. A
 * receiver for the system minute tick sends heartbeats and triggers reconnects, and Handler-posted
 * tasks retry failed connects a few times. onStartCommand sends intent messages over the native
 * link, or over the relay when remote chat mode is on.
 */
package com.braletor.smallhost.service.server;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.braletor.smallhost.service.server.socket.protocol.LengthDecoder;
import com.braletor.smallhost.service.server.socket.protocol.PacketConstants;
import com.braletor.smallhost.service.server.socket.protocol.ServerConstants;
import com.braletor.smallhost.service.server.socket.listener.ConnectServerListener;
import com.braletor.smallhost.service.server.socket.listener.DataCallback;
import com.braletor.smallhost.service.server.socket.listener.LocalDataListener;
import com.braletor.smallhost.service.server.socket.listener.SearchDeviceListener;
import com.braletor.smallhost.service.server.socket.listener.UdpListener;
import com.braletor.smallhost.service.server.socket.util.LogUtils;
import com.syrora.smallhost.config.GlobalConstant;
import com.syrora.smallhost.config.XHCAppConfig;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.HostManageEntity;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.WifiHelper;

import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import app.dorsavan.Aes128;

/**
 * 服务类，管理tcp和udp长连接，为数据传输提供帮助类
 */
public class SHSocketService extends Service{
    /**
     * Registered in onCreate on the application instance and unregistered in onDestroy; it is the
     * only per-instance field, and everything it touches is static.
     */
    private TimeTickReceiver timeTickReceiver;
    /**
     * The four listener fields are static and shared by every caller. Each one is checked for null
     * before use, so an unset listener just means that callback is skipped.
     */
    private static LocalDataListener localDataListener;//小主机内部网络通讯的:本地 通知回调
    private static ConnectServerListener connectListener;//本地主机： 连接服务器回调
    private static SearchDeviceListener searchListener;//搜索设备回调
    private static DataCallback dataListener;//本地主机： 数据回调
    /**
     * Despite the names, remoteHost, remotePort and password describe the LAN host that
     * connectNative dials and loginNative logs into; only connectServer assigns them.
     */
    private static String remoteHost;//连接的服务器ip
    private static int remotePort;//连接的服务器端口
    private static String password;//连接服务器的密码
    /**
     * The current native reader; startNativeReceive interrupts the previous one and swaps in a
     * fresh thread.
     */
    private static NativeReceiveThread nativeReceiveThread;

    //UDP
    private static int udpSearchPort = 9101;
    /**
     * Created on first search with address reuse and bound to udpSearchPort; both the search
     * broadcast and the startUdpReceive loop use this one socket.
     */
    private static DatagramSocket udpSocket;
    private static DatagramPacket udpPacket;
    private static InetAddress broadcastAddress;
    /**
     * Loop flag for the discovery reader. It is cleared by searchDevices before a new broadcast,
     * by connectNative once TCP is up, and by any receive error, including the 10 s timeout.
     */
    private static boolean udpRunning = false;
    private static String udpMessage;//udp返回的结果
    private static byte[] udpLengthBytes = new byte[4];//包的长度(4位16进制)
    private static byte[] udpPayload = null;
    /**
     * Bytes from datagrams accumulate here until a whole frame is present; the field is replaced
     * by the Vector that removeBytes returns.
     */
    private static Vector<Byte> udpBuffer = new Vector<Byte>();//udp包内容
    private static boolean unusedUdpFlag;

    //本地控制主机
    private static Socket nativeSocket = null;//和服务器的tcp连接
    /**
     * nativeInput and nativeOutput come from nativeSocket and are nulled by closeNativeSocket;
     * sendNative and the reader check them before use.
     */
    private static InputStream nativeInput = null;
    private static OutputStream nativeOutput = null;
    /**
     * Loop flag for NativeReceiveThread; clearing it makes the reader stop after its current read
     * returns.
     */
    private static boolean nativeReceiving = false;//是否在接收回传数据
    private static String nativeMessage = null;
    private static byte[] nativeLengthBytes = new byte[4];//包的长度(4位16进制)
    private static byte[] nativePayload = null;
    private static Vector<Byte> nativeBuffer = new Vector<Byte>();//包内容
    /**
     * Becomes true only when a successful login_server reply arrives, not when TCP connects.
     * Heartbeats and autoConnect rely on this difference.
     */
    private static boolean nativeConnected = false;//是否连接服务器成功
    /**
     * Raised on every minute tick and reset by login replies, successful heartbeat replies and
     * autoConnect; reaching 3 triggers autoConnect.
     */
    private static int nativeHeartbeatCount = 0;//心跳包计算
    /**
     * Raised on each tick while the relay is ready and reset by cmd 1037 replies and by a
     * successful cmd 1026; going above 3 forces a relay reconnect.
     */
    private static int remoteHeartbeatCount = 0;//心跳包计算
    /**
     * Counts runs of remoteReconnectTask; only a successful connectRemote resets it to 0.
     */
    private static int remoteRetryCount = 0;
    /**
     * Counts runs of nativeReconnectTask. Read and send errors reset it to 0, and a login success
     * sets it to 3 so the task stops reconnecting.
     */
    private static int nativeRetryCount = 0;
    //远程控制主机
    public static int udpPort = 8089;//远程服务器端口
    /**
     * Read once from a system property with a fallback when the class loads; connectRemote always
     * dials this host on udpPort.
     */
    public static String defaultServerIp = System.getProperty("smallhost.relay.ip", "203.0.113.10");//SocketService 远程服务器
    /**
     * Volatile so the connect thread's new socket is visible to other threads; the streams below
     * are not volatile.
     */
    private static volatile Socket remoteSocket = null;//和服务器的tcp连接
    private static InputStream remoteInput = null;
    private static OutputStream remoteOutput = null;
    /**
     * Guards startRemoteReceive so it starts only one reader per link. closeRemoteSocket or a
     * reader error clears it, which allows the next link to get its own reader.
     */
    private static boolean remoteReceiving = false;//是否在接收回传数据
    private static String remoteMessage = null;
    /**
     * The slice the sender thread writes next; it is reassigned for every 1024-byte piece.
     */
    private static byte[] remoteChunk = null;
    private static byte[] remoteLengthBytes = new byte[4];//包的长度(4位16进制)
    private static byte[] remotePayload = null;
    /**
     * True as soon as TCP to the relay connects, before any login reply; remoteReady tracks the
     * login result.
     */
    public static boolean remoteConnected = false;//是否连接服务器成功
    private static Vector<Byte> remoteBuffer = new Vector<Byte>();//包内容

    /**
     * When true, "local" intent messages are wrapped as cmd 1038 and sent through the relay, 1100
     * messages may reach dataListener, and autoConnect does nothing. It is set by autoConnect on a
     * MAC mismatch and by nativeReconnectTask after native retries run out. It is cleared by a
     * native login success and by setToUsername(null).
     */
    private static boolean remoteChatEnabled = false;//是否进行服务器数据交互chat
    /**
     * Goes into relay heartbeats and as fromusername in cmd 1038. Without it sendRemoteHeartbeat
     * sends nothing.
     */
    private static String username = null;//本用户的用户名登录服务器
    /**
     * The peer for relay chat. Only cmd 1100 frames whose fromusername equals it are passed on,
     * and 1103 status frames are acted on only for this name.
     */
    private static String toUsername = null;//和那个手机用户交互
    /**
     * Set from the result of a cmd 1026 reply; it decides whether the minute tick sends heartbeats
     * or reconnects.
     */
    private static boolean remoteReady = false;//服务器数据交互是否准备好

    /**
     * When true the minute tick returns at once, so neither link gets heartbeats or reconnects
     * from it.
     */
    public static boolean stopReconnect = false;//是否停止重连服务器
    /**
     * Applies only while the relay is connected but not ready: true stops the tick from
     * reconnecting every minute.
     */
    public static boolean stopHeartbeat = false;//远程未就绪时是否停止重连服务器
    /**
     * Counts remote-chat sends from onStartCommand since the last decoded relay frame.
     * processRemoteData resets it, and onStartCommand reconnects when it passes 5.
     */
    public static int remoteSendCount=0;
    /**
     * Cleared by a failed native login reply or a 1103 frame with online equal to 1, and set again
     * by the opposite replies.
     */
    public static boolean loginSuccess=true;
    public static boolean isLoginPage = false;//登录页面在前台

    /**
     * FIFO of relay messages. sendRemote appends, and at most one sender thread at a time, chosen
     * by claimRemoteSending, writes and removes from the head.
     */
    private static Vector<String> pendingRemoteMessages = new Vector();
    private static boolean remoteSending = false;
    //remote 重连任务
    private static Runnable remoteReconnectTask = new Runnable() {
        // Posted 3 s after a failed connectRemote. It reconnects only while the relay is down and
        // fewer than three runs have happened. From a fresh failure with the count at 0, runs
        // raise it to 1, 2 and 3; after the third failure connectRemote stops posting, because 3 <
        // 3 is false.
        @Override
        public void run() {
            if (!remoteConnected) {
                if (remoteRetryCount < 3) {
                    //reconnect remote
                    remoteRetryCount++;
                    intiialiseReconnectRemote();
                    Log.i("happy", "--------------------------002");
                    return;
                }
            }
        }
    };
    //native 重连任务
    private static Runnable nativeReconnectTask = new Runnable() {
        // Posted 3 s after a failed connectNative. Below three runs it calls autoConnect, which
        // picks the host again from the Wi-Fi history instead of reusing remoteHost. At 3 it gives
        // up on the LAN host and switches to relay chat if the relay is ready.
        @Override
        public void run() {
            if (!nativeConnected) {
                if (nativeRetryCount < 3) {
                    //reconnect native
                    nativeRetryCount++;
                    LogUtils.log("native reconnect :" + nativeRetryCount);
                    nativeConnected = false;
                    autoConnect();
                } else {
                    if (remoteReady == true) {
                        remoteChatEnabled = true;
                    }
                }
            }
        }
    };
    /**
     * Built with the no-argument constructor, so it is tied to the Looper of the thread that first
     * initialises this class; both reconnect tasks run on that thread.
     */
    private static Handler handler = new Handler() {
    };
    private static LinkedList<String> unusedList = new LinkedList<String>();
    /**
     * Used both as the local port udpSendSocket binds to and as the destination port of every
     * sendUdp packet.
     */
    private static int udpLocalPort = 6600;
    /**
     * Created on the first sendUdp. A bind failure is only printed, and the socket is still used
     * for sending and listening.
     */
    private static DatagramSocket udpSendSocket;
    private static InetAddress udpTargetAddress;
    /**
     * The current listener thread; udpListenTask loops end once they find they are no longer this
     * thread.
     */
    private static Thread udpListenThread;
    private static boolean udpListening;
    private static UdpListener udpListener;

    /**
     * Returning null means the service cannot be bound; callers use startService intents and the
     * static methods instead.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The minute tick broadcast is only delivered to receivers registered at runtime, which is why
     * the receiver is registered here rather than declared statically.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            //监听系统时间 每分钟的广播
            timeTickReceiver = new TimeTickReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
            XHCApplication.getInstance().registerReceiver(timeTickReceiver, intentFilter);
            LogUtils.log("SHSocketSever is onCreate!");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closes both links, which also sends their closed broadcasts, then unregisters the tick
     * receiver. The empty catch means a failed unregister is silent.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            //关闭主控tcp连接
            closeNativeSocket();
            //关闭远程tcp连接
            closeRemoteSocket();

            // 本应用程序的广播的取消注册
            XHCApplication.getContext().unregisterReceiver(timeTickReceiver);
            LogUtils.log("SHSocketSever is destroy!");
        } catch (Exception e) {
        } finally {
            System.gc();
        }

    }


    /**
     * The "data" extra picks the route ("remote" or "local") and "msg" carries the JSON text;
     * intents missing either are ignored. Remote text is always sent as it is. Local text goes to
     * the native link unless remote chat is on, in which case it is wrapped for the relay.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            String datatype = null;
            datatype = intent.getStringExtra("data");
            if (datatype != null) {
                if (isRemoteChatEnabled()) {//进行服务器data交换
                    String message = null;
                    message = intent.getStringExtra("msg");
                    if (message != null) {
                        if ("remote".equals(datatype)) {
                            //远程传输的数据
                            sendRemote(message);
                        } else if ("local".equals(datatype)) {//本地传输的数据
                            // Wrapped local data needs a peer; with toUsername empty the message
                            // is dropped, although the send counter below still rises.
                            if (!StringValidator.isEmptyOrNull(toUsername)) {
                                //构建数据
                                JSONObject localDataJson = new JSONObject();
                                try {
                                    // For example, user "a" sending {"x":1} to peer "b" produces
                                    // {"cmd":1038,"fromusername":"a","tousername":"b","savetype":1,"msg":"{\"x\":1}"},
                                    // with the original JSON carried as an escaped string.
                                    localDataJson.put("cmd", 1038);
                                    localDataJson.put("fromusername", username);
                                    localDataJson.put("tousername", toUsername);
                                    localDataJson.put("savetype", 1);
                                    localDataJson.put("msg", message);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // When the peer name equals our own user name the envelope is
                                // built but not sent.
                                if (toUsername.equals(username) == false) {
                                    sendRemote(localDataJson.toString());
                                }
                            } else {
                                LogUtils.log("to_username is null,send local data 1038 fail");
                            }
                        }
                        // Any relay frame resets this count in processRemoteData. Sends one to
                        // five do nothing, and the sixth without a reply in between (count 6 > 5)
                        // resets it and forces a relay reconnect.
                        remoteSendCount++;
                        LogUtils.log("send msg to remote remotesend_counts：" + remoteSendCount);
                        if (remoteSendCount > 5) {
                            remoteSendCount = 0;
                            LogUtils.log("send msg 5 times no data,remote Reagain!");
                            //重新连接
                            intiialiseReconnectRemote();
                            Log.i("happy", "--------------------------201");
                        }
                    }
                } else {//直接传送小主机的网络数据
                    String message = null;
                    message = intent.getStringExtra("msg");
                    if (message != null) {
                        if ("remote".equals(datatype)) {
                            //远程传输的数据
                            sendRemote(message);
                        } else if ("local".equals(datatype)) {//本地传输的数据
                            // This reads the same msg extra again, so the text is identical to
                            // message.
                            sendNative(intent.getStringExtra("msg"));
                        }
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Reads up to 1024 bytes at a time from nativeInput. When a chunk starts with NATIVE_MAGIC,
     * any partial frame still buffered is dropped and a new one begins. Each chunk is appended and
     * then parsed by processNativeData. A read error or end of stream ends the loop and, unless
     * the socket was closed locally, reconnects through autoConnect.
     */
    private static class NativeReceiveThread extends Thread {
        public void run() {
            super.run();
            try {
                // connectNative sends the login request just before starting this thread; the
                // reply waits in the socket's receive buffer during the 1 s pause.
                Thread.sleep(1000);
                nativeReceiving = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The link was closed during the pause, so the thread ends and leaves nativeReceiving
            // false.
            if (nativeInput == null) {
                LogUtils.log("tcp recv error:readSocket is null");
                nativeReceiving = false;
                return;
            }
            byte[] recvDataBuffer = new byte[1024];
            int length = 0;

            while (nativeReceiving) {
                try {
                    if ((length = nativeInput.read(recvDataBuffer)) != -1) {
                        // Only the start of each chunk is checked for the magic; a frame that
                        // begins mid-chunk is found by processNativeData's parsing. When copyBytes
                        // gives null the chunk is skipped and never appended.
                        byte[] temp = LengthDecoder.copyBytes(recvDataBuffer, 0, PacketConstants.NATIVE_MAGIC.length());
                        if (temp == null) {
                            continue;
                        }
                        if (PacketConstants.NATIVE_MAGIC.equals(new String(temp))) {
                            nativeBuffer.clear();
                        }
                        LengthDecoder.appendBytes(nativeBuffer, recvDataBuffer, length);
                        processNativeData();
                    } else {
                        // Turns end of stream (peer closed) into an exception so it follows the
                        // same error path as a failed read.
                        throw new EOFException("end of stream");
                    }
                } catch (Exception e) {
                    // The flags are cleared and any pending retry is cancelled. A "Socket closed"
                    // message is what the JDK reports when the socket was closed locally, as
                    // closeNativeSocket does, so only other failures trigger a close and
                    // autoConnect.
                    nativeReceiving = false;
                    nativeConnected = false;
                    LogUtils.log("tcp recv error:" + e.getMessage());
                    e.printStackTrace();
                    nativeRetryCount = 0;
                    handler.removeCallbacks(nativeReconnectTask);
                    if (!"Socket closed".equals(e.getMessage())) {
                        LogUtils.log("tcp recv error: native rcv is error,reconnect....");
                        closeNativeSocket();
                        autoConnect();
                    }
                }
            }
        }
    }

    /**
     * Called after a connect and from processNativeData's error path. Clearing the buffer first
     * means a new reader never parses leftovers from a previous stream.
     */
    private static void startNativeReceive() {
        nativeBuffer.clear();
        if (nativeReceiveThread != null) {
            nativeReceiveThread.interrupt();
            nativeReceiveThread = null;
        }
        nativeReceiveThread = new NativeReceiveThread();
        nativeReceiveThread.start();
    }

    /**
     * Does nothing while a reader is already flagged as running. The reader it starts keeps a
     * reference to the stream that is current right now and works only with that stream.
     */
    private static void startRemoteReceive() {
        if (!remoteReceiving) {
            remoteReceiving = true;
            LogUtils.log("start to recv remote data");
            // Each reader keeps to the link it was started for: one left over from a link that a
            // reconnect replaced would otherwise read the new link's stream beside its own reader.
            final InputStream input = remoteInput;

            new Thread() {
                public void run() {
                    super.run();
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // remoteInput is null when the link was closed during the 1 s pause; the close
                    // cleared the flag, which a newer link's reader may hold by now, so the reader
                    // just ends.
                    if (remoteInput == null) {
                        LogUtils.log("tcp recv error:readSocket is null");
                        return;
                    }
                    byte[] recvDataBuffer = new byte[1024];
                    int length = 0;
                    // The loop also ends when remoteInput no longer refers to the captured stream,
                    // which happens when a reconnect or close replaced it.
                    while (remoteReceiving && input == remoteInput) {
                        try {
                            if ((length = input.read(recvDataBuffer)) != -1) {
                                // As on the native side, the magic is checked only at the start of
                                // a chunk, and a null copy skips the chunk without appending it.
                                byte[] temp = LengthDecoder.copyBytes(recvDataBuffer, 0, PacketConstants.REMOTE_MAGIC.length());
                                if (temp == null) {
                                    continue;
                                }
                                if (PacketConstants.REMOTE_MAGIC.equals(new String(temp))) {
                                    Thread.sleep(50);
                                    remoteBuffer.clear();
                                }
                                LengthDecoder.appendBytes(remoteBuffer, recvDataBuffer, length);
                                processRemoteData();
                            } else {
                                throw new EOFException("end of stream");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A newer link now owns the shared state, so this old reader returns
                            // without touching flags or buffers.
                            if (remoteInput != null && input != remoteInput) {
                                return;
                            }
                            remoteReceiving = false;
                            remoteBuffer.clear();
                            // remoteConnected must be cleared before connectRemote, because
                            // connectRemote returns at once while it is true.
                            remoteConnected = false;
                            connectRemote();
                            Log.i("happy", "----------------------createRemoteTcp1 er = " + e.toString());


                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Receives datagrams on udpSocket, waiting 200 ms before each receive and giving each a 10 s
     * timeout. Any exception, including that timeout, clears udpRunning, so listening stops 10 s
     * after the last reply. Frames are parsed like native TCP frames, and only "search" replies
     * that carry server_ip reach searchListener.
     */
    private static void startUdpReceive() {
        udpRunning = true;
        new Thread() {
            public void run() {
                super.run();
                System.currentTimeMillis();
                byte[] recvDataBuffer = null;
                while (udpRunning) {
                    try {
                        recvDataBuffer = new byte[2048];
                        Thread.sleep(200);
                        DatagramPacket udpPacket = new DatagramPacket(recvDataBuffer, recvDataBuffer.length);
                        udpPacket.setPort(udpSearchPort);
                        udpSocket.setSoTimeout(10000);
                        udpSocket.receive(udpPacket);
                        LengthDecoder.appendBytes(udpBuffer, recvDataBuffer, udpPacket.getLength());
                        String udpMagic = null;
                        // readBytes takes the magic bytes without removing them; the frame is
                        // removed only after it has been fully parsed.
                        byte[] temp = LengthDecoder.readBytes(udpBuffer, 0, PacketConstants.NATIVE_MAGIC.length());
                        if (temp != null) {
                            udpMagic = new String(temp);
                        }
                        LogUtils.log("udp recv head:" + udpMagic);
                        if (PacketConstants.NATIVE_MAGIC.equals(udpMagic)) {
                            // The frame length sits in bytes 14 to 17, and the payload starts at
                            // NATIVE_HEADER_LENGTH.
                            udpLengthBytes = LengthDecoder.readBytes(udpBuffer, 14, 4);
                            int dataLength = LengthDecoder.decodeLength(udpLengthBytes);
                            // A negative decoded length means the header cannot be used, so
                            // everything buffered is discarded.
                            if (dataLength < 0) {
                                udpBuffer.clear();
                                continue;
                            }
                            // An incomplete frame stays buffered, and the next datagram is
                            // appended to it.
                            if (udpBuffer.size() - PacketConstants.NATIVE_HEADER_LENGTH >= dataLength) {
                                udpPayload = LengthDecoder.readBytes(udpBuffer, PacketConstants.NATIVE_HEADER_LENGTH, dataLength);
                                udpMessage = new String(Aes128.decode(udpPayload), "UTF-8");
                                // Bytes after this frame stay buffered, but they are parsed only
                                // after the next datagram arrives, because each loop pass starts
                                // with a receive.
                                udpBuffer = LengthDecoder.removeBytes(udpBuffer, PacketConstants.NATIVE_HEADER_LENGTH + dataLength);
                                LogUtils.log("udp recv:" + udpMessage);
                                JSONObject json = new JSONObject(udpMessage);
                                if ("search".equals(json.getString("msg_type"))) {
                                    if (json.has("server_ip")) {
                                        LogUtils.log("isUdpRunning == false");
                                        if (searchListener != null) {
                                            searchListener.ISearchDeviceBack(json);
                                        }
                                    }
                                }
                            }
                        } else {
                            // A buffer that does not start with the magic is emptied completely.
                            udpBuffer = LengthDecoder.removeBytes(udpBuffer, udpBuffer.size());
                        }
                        System.currentTimeMillis();
                    } catch (Exception e) {
                        // JSON, decode and timeout errors all end the loop in the same way, and
                        // the buffer keeps whatever bytes it had.
                        LogUtils.log("udp recv error:" + e.getMessage());
                        udpRunning = false;
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Static synchronized, so it shares the class monitor with processRemoteData and never runs at
     * the same time as it. Each call handles at most one frame, then recurses for the next one.
     * login_server and heartbeat replies update connection state, and every decoded frame goes to
     * dataListener.
     */
    private static synchronized void processNativeData() {
        try {
            // 18 bytes covers the 14 bytes before the length field plus its 4 bytes, the least
            // needed before the length can be read.
            if (nativeBuffer.size() < 18) {//小于18就return
                return;
            }

            byte[] temp = LengthDecoder.readBytes(nativeBuffer, 0, PacketConstants.NATIVE_MAGIC.length());
            if (temp == null) {
                nativeBuffer.clear();
                return;
            }

            String downMagic = new String(temp);
            if (PacketConstants.NATIVE_MAGIC.equals(downMagic)) {
                nativeLengthBytes = LengthDecoder.readBytes(nativeBuffer, 14, 4);
                int dataLength = LengthDecoder.decodeLength(nativeLengthBytes);
                if (dataLength < 0) {
                    nativeBuffer.clear();
                    return;
                }
                // For example, with dataLength 32 the whole frame is present only once the buffer
                // holds NATIVE_HEADER_LENGTH + 32 bytes; until then the call returns and waits for
                // more reads.
                if (nativeBuffer.size() - PacketConstants.NATIVE_HEADER_LENGTH >= dataLength) {
                    LogUtils.log("data datalen:" + dataLength);
                    nativePayload = LengthDecoder.readBytes(nativeBuffer, PacketConstants.NATIVE_HEADER_LENGTH, dataLength);
                    nativeMessage = "";
                    nativeMessage = new String(Aes128.decode(nativePayload), "UTF-8");
                    // removeBytes returns a new Vector that replaces the field; the reader thread
                    // appends to whichever Vector the field refers to at that moment.
                    nativeBuffer = LengthDecoder.removeBytes(nativeBuffer, PacketConstants.NATIVE_HEADER_LENGTH + dataLength);
                    // msg_type and result are read with getString, so a reply missing either one
                    // throws into the catch below.
                    JSONObject json = new JSONObject(nativeMessage.trim());
                    LogUtils.log("tcp recv native data:" + json.toString());
                    Log.i("happy1", "-------------------native data = " + json.toString());
                    if ("login_server".equals(json.getString("msg_type"))) {
                        if ("success".equals(json.getString("result"))) {
                            LogUtils.log("login is connect success");
                            loginSuccess = true;
                            nativeHeartbeatCount = 0;
                            // With the count at 3, nativeReconnectTask's count check fails, and
                            // the pending task is cancelled as well.
                            nativeRetryCount = 3;//心跳将不再启动重连线程。
                            handler.removeCallbacks(nativeReconnectTask);
                            nativeConnected = true;
                            // A working LAN login turns relay chat off, so onStartCommand sends
                            // local data straight over the native link again.
                            setRemoteChatEnabled(false);//关闭远程数据交互
                            //连接成功的动作
                            if (XHCAppConfig.getFromSharedPreferences("com.syrora.dorsavan_userinfo", "cur_sh_hostname") != null) {
                                XHCAppConfig.SH_Host_Name = (String) XHCAppConfig.getFromSharedPreferences("com.syrora.dorsavan_userinfo",
                                        "cur_sh_hostname");
                            }
                            //发送广播Intent
                            Intent intent2 = new Intent();
                            intent2.setAction(GlobalConstant.SH_NET_NATIVE_CONNECT);
                            XHCApplication.getContext().sendBroadcast(intent2);
                            broadcastNativeConnected();
                        } else {
                            loginSuccess = false;
                            LogUtils.log("login is connect fail");
                            nativeHeartbeatCount = 0;
                            nativeConnected = false;
                        }
                        // connectListener gets the reply whether the login succeeded or failed;
                        // callers tell the two apart by its result field.
                        if (connectListener != null) {
                            connectListener.IDataBackConnectServerResult(json);
                        }
                    }
                    else if ("heartbeat".equals(json.getString("msg_type"))) {
                        if ("success".equals(json.getString("result"))) {
                            nativeHeartbeatCount = 0;
                            LogUtils.log("tcp recv:rcv  heartbeat!!" + nativeHeartbeatCount);
                        }
                    }
                    // This runs for every decoded native frame, including login and heartbeat
                    // replies.
                    if (dataListener != null) {
                        dataListener.IDataBackSuccess("", "", json.toString());
                    }
                    // Each nested call handles one more buffered frame and returns at once when
                    // fewer than 18 bytes remain.
                    processNativeData();
                }
            } else {
                nativeBuffer.clear();
            }
        }
        catch (Exception e) {
            // The reader flag is cleared, and a fresh reader is started that begins with an empty
            // buffer, so the bad frame and anything after it are dropped.
            LogUtils.log("process native data error:" + e.getMessage() + "getCause:" + e.getCause());
            e.printStackTrace();
            nativeReceiving = false;
            startNativeReceive();
        }
    }


    /**
     * Parses one frame from remoteBuffer: REMOTE_MAGIC, then a 4-byte length right after
     * REMOTE_HEADER, then the payload at REMOTE_HEADER_LENGTH. Like processNativeData it recurses
     * while another frame may be buffered, and any exception empties the buffer while the running
     * reader goes on.
     */
    private static synchronized void processRemoteData() {
        try {
            // Below REMOTE_HEADER_LENGTH bytes the length field cannot be read yet, so the call
            // waits for more data.
            if (remoteBuffer.size() < PacketConstants.REMOTE_HEADER_LENGTH) {
                return;
            }

            byte[] temp = LengthDecoder.readBytes(remoteBuffer, 0, PacketConstants.REMOTE_MAGIC.length());
            if (temp == null) {
                remoteBuffer.clear();
                return;
            }
            String downMagic = new String(temp);
            if (PacketConstants.REMOTE_MAGIC.equals(downMagic)) {
                // Here the length field starts right after the REMOTE_HEADER bytes rather than at
                // a fixed offset.
                remoteLengthBytes = LengthDecoder.readBytes(remoteBuffer, PacketConstants.REMOTE_HEADER.length, 4);
                int dataLength = LengthDecoder.decodeLength(remoteLengthBytes);
                if (dataLength < 0) {
                    remoteBuffer.clear();
                    return;
                }
                if (remoteBuffer.size() - PacketConstants.REMOTE_HEADER_LENGTH >= dataLength) {
                    remotePayload = LengthDecoder.readBytes(remoteBuffer, PacketConstants.REMOTE_HEADER_LENGTH, dataLength);
                    remoteMessage = new String(Aes128.decode(remotePayload), "UTF-8");
                    remoteBuffer = LengthDecoder.removeBytes(remoteBuffer, PacketConstants.REMOTE_HEADER_LENGTH + dataLength);
                    JSONObject json;
                    try {
                        json = new JSONObject(remoteMessage.trim());
                    } catch (JSONException e) {
                        // The bad frame was already removed, and clearing the buffer also drops
                        // any frames that followed it.
                        LogUtils.log("data content error:" + e.toString() + " data:" + remoteMessage);
                        remoteBuffer.clear();
                        return;
                    }

                    LogUtils.log("data content:" + remoteMessage);
                    Log.i("happy1", "---------------------------re data = " + remoteMessage);
                    // Any decoded frame counts as a reply for onStartCommand's send counter.
                    remoteSendCount = 0;
                    // Frames without cmd keep -1 and are only passed to localDataListener below.
                    int cmd = -1;
                    if (json.has("cmd")) {
                        cmd = json.getInt("cmd");
                    }

                    if (cmd == -1) {
                        //无cmd字段时不处理

                    } else if (cmd == 1100) {//需要通知回调的命令代码区间
                        // cmd 1100 passes only with a non-empty fromusername, chat mode on, and a
                        // sender equal to toUsername. Each early return first recurses into the
                        // next buffered frame, so a rejected frame skips the localDataListener
                        // call but does not hold up later frames.
                        String fromUsername = null;
                        if (json.has("fromusername")) {
                            fromUsername = json.getString("fromusername");
                        }
                        if (StringValidator.isEmptyOrNull(fromUsername)) {
                            processRemoteData();
                            return;
                        }
                        if (!remoteChatEnabled) {
                            //未开启透传模式
                            processRemoteData();
                            return;
                        }
                        if (!fromUsername.equals(toUsername)) {
                            processRemoteData();
                            return;
                        }
                        //收到响应 返回remote data data
                        if (json.has("msg")) {
                            if (dataListener != null) {
                                // The inner msg string is parsed as its own JSON object; a parse
                                // failure lands in the outer catch, which empties the buffer.
                                json = new JSONObject(json.getString("msg"));
                                // json now holds the inner message, and only inner messages whose
                                // from_role equals the checked value reach dataListener.
                                if (json.has("from_role")) {
                                    if ("dorsavan".equals(json.getString("from_role"))) {
                                        //通知回调
                                        dataListener.IDataBackSuccess("", "", json.toString());
                                    }
                                }
                            }
                        }
                    } else if (cmd == 1037) {//心跳
                        // A relay heartbeat reply resets the counter that the minute tick raises.
                        remoteHeartbeatCount = 0;
                        LogUtils.log("remote:1037 rcv remote herat= " + remoteHeartbeatCount);
                    } else if (cmd == 1026) {
                        // A missing result stays -1 and counts as a failed login. While not ready,
                        // the minute tick reconnects unless stopHeartbeat is set.
                        int result = -1;
                        if (json.has("result")) {
                            result = json.getInt("result");
                        }
                        if (result == 0) {//connected 登录成功
                            remoteHeartbeatCount = 0;
                            remoteReady = true;
                        } else {
                            remoteReady = false;
                        }
                    }
                    //广播通知，消息好友状态
                    else if (cmd == 1103) {
                        // getString throws when friendname is missing, which lands in the outer
                        // catch, which empties the buffer.
                        String friendname = json.getString("friendname");
                        // Status frames change state only for the current peer and only in chat
                        // mode. An online value of 1 clears loginSuccess, any other value sets it,
                        // and a missing online field throws into the outer catch.
                        if (friendname.equals(toUsername)) {
                            if (remoteChatEnabled) {
                                int online = json.getInt("online");
                                if (online == 1) {//离线
                                    loginSuccess = false;
                                    LogUtils.log(friendname + " remote host is offline!!!!");
                                } else {//在线
                                    loginSuccess = true;
                                    LogUtils.log(friendname + " remote host is online!!!!");
                                }
                                //广播好友状态改变
                                broadcastRemoteStatus();
                            }
                        }
                    }
                    // Every frame that gets this far is passed on as raw decoded text, with both
                    // integer arguments set to 0.
                    if (localDataListener != null) {
                        localDataListener.onData(0, 0, remoteMessage);
                    }

                    //循环检查处理
                    if (remoteBuffer.size() < PacketConstants.REMOTE_HEADER_LENGTH) {
                        return;
                    }
                    processRemoteData();
                }
            } else {
                remoteBuffer.clear();
            }
        } catch (Exception e) {
            LogUtils.log("process remote data error:" + e.getMessage());
            e.printStackTrace();
            // Clearing the buffer also drops any frames after the bad one. startRemoteReceive does
            // nothing while the current reader is still flagged as running.
            remoteBuffer.clear();
            startRemoteReceive();
        }
    }


    /**
     * Runs once a minute, handling the relay first and then the native link; stopReconnect turns
     * off both.
     */
    class TimeTickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                if(stopReconnect){
                    return;
                }

                //server Tcp 心跳

                if (remoteConnected) {
                    // The counter rises before each heartbeat and is reset by replies. Four ticks
                    // without a 1037 or 1026 reply bring it to 4 > 3, and
                    // intiialiseReconnectRemote then replaces the link.
                    if (remoteReady) {
                        remoteHeartbeatCount++;
                        sendRemoteHeartbeat();
                        LogUtils.log("remote:send remote herat= " + remoteHeartbeatCount);
                        if (remoteHeartbeatCount > 3) {
                            intiialiseReconnectRemote();
                            Log.i("happy", "--------------------------011");
                        }
                    } else {
                        // A link that is connected but not logged in is replaced every minute
                        // unless stopHeartbeat is set.
                        if (!stopHeartbeat) {
                            intiialiseReconnectRemote();
                            Log.i("happy", "--------------------------021");

                        }
                    }
                } else {
                    // A relay that is down is retried every minute, whatever remoteRetryCount
                    // says.
                    intiialiseReconnectRemote();
                    Log.i("happy", "--------------------------101");
                }

                //mini host Tcp 心跳
                nativeHeartbeatCount += 1;
                LogUtils.log("native every ---\t------------------ = " + nativeHeartbeatCount);
                sendNativeHeartbeat();
                //每分钟发送一次心跳。如果连续3次没收到心跳，需要重连
                if (nativeHeartbeatCount >= 3) {
                    //心跳已经三次没有返回了，就重连吧
                    LogUtils.log("reconnect!!!!!!!!!!! " + nativeHeartbeatCount);
                    nativeConnected = false;
                    //先重连，后看看结果
                    autoConnect();
                }
            }
        }
    }

    /**
     * 发送服务器心跳
     */

    private static void sendRemoteHeartbeat() {
        try {
            // Without a user name no heartbeat goes out, but the tick still counts one, so a ready
            // relay is reconnected after four such minutes.
            if (username == null || username.length() < 1) {
                return;
            }
            // The heartbeat is sent when the flag in ServerConstants is set or the relay is
            // connected; otherwise nothing is sent.
            if (ServerConstants.heartbeatEnabled || remoteConnected) {
                JSONObject json = new JSONObject();
                json.put("cmd", 1037);
                json.put("username", username);
                sendRemote(json.toString());
            } else {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送心跳
     */
    private static void sendNativeHeartbeat() {
        // nativeConnected becomes true only after login, so no heartbeat is sent on a link that is
        // connected but not logged in.
        if (nativeConnected == false) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("msg_type", "heartbeat");
            json.put("command", "request");
            json.put("from_role", "phone");
            json.put("from_account", XHCApplication.FROM_ACCOUNT);
            sendNative(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tcp数据回调
     */
    public static void setDataListener(DataCallback dataListener) {
        SHSocketService.dataListener = dataListener;
    }


    /**
     * 搜索设备回调
     */
    public static void setSearchListener(SearchDeviceListener searchListener) {
        SHSocketService.searchListener = searchListener;
    }

    /**
     * 设置连接服务器结果回调
     */
    public static void setConnectListener(ConnectServerListener connectListener) {
        SHSocketService.connectListener = connectListener;
    }

    /**
     * The parameter is named connectListener but is stored as the local-data listener that
     * processRemoteData calls.
     */
    public static void setLocalDataListener(LocalDataListener connectListener) {
        SHSocketService.localDataListener = connectListener;
    }

    /**
     * 设置登录服务器用户名
     */
    public static void setUsername(String username) {
        // A null or empty name is ignored, so the previous user name stays in place.
        if (username == null || username.length() < 1) {
            return;
        }
        SHSocketService.username = username;
    }

    /**
     * 搜索设备
     */
    public static void searchDevices() {
        // Clearing udpRunning makes an earlier discovery loop stop after its current receive. The
        // socket setup, the broadcast and the new receive loop then run on a background thread, so
        // this call returns at once.
        udpRunning = false;
        new Thread() {
            public void run() {
                super.run();
                try {
                    if (udpSocket == null || udpSocket == null) {
                        udpSocket = new DatagramSocket(null);
                        udpSocket.setReuseAddress(true);//不复用接口会被占用
                        udpSocket.bind(new InetSocketAddress(udpSearchPort));
                    }
                    // The broadcast address comes from a system property with a fallback.
                    broadcastAddress = InetAddress.getByName(System.getProperty("smallhost.broadcast.ip", "255.255.255.255"));
                    JSONObject sendJson = new JSONObject();
                    sendJson.put("msg_type", "search");
                    sendJson.put("from_role", "phone");
                    sendJson.put("from_account", XHCApplication.FROM_ACCOUNT);
                    LogUtils.log("search msg:" + sendJson.toString());
                    // The search request uses the same framing as sendNative: NATIVE_HEADER, the
                    // encoded length, then the Aes128-coded bytes.
                    byte[] encData = Aes128.encode(sendJson.toString().getBytes("UTF-8"));
                    byte[] buf = LengthDecoder.concat(PacketConstants.NATIVE_HEADER, LengthDecoder.encodeLength(encData.length), encData);
                    udpPacket = new DatagramPacket(buf, buf.length, broadcastAddress, udpSearchPort);
                    udpSocket.send(udpPacket);
                    startUdpReceive();
                } catch (Exception e) {
                    LogUtils.log("search error:" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 连接服务器
     */
    public static void connectServer(String ip, int port, String pwd) {
        // An empty address or a port of 0 or less is only logged; the stored target and the
        // current link are left unchanged.
        if (ip != null && ip.length() > 0 && port > 0) {
            remoteHost = ip;
            remotePort = port;
            password = pwd;
            connectNative();
        } else {
            LogUtils.log("ConnectServer is error!!!!!!!!!!!!!!!!!");
        }
    }

    /**
     * 登录本地服务器(小主机)
     */
    public static void loginNative() {
        // The reply comes back through the login_server branch of processNativeData. Because
        // sendNative needs nativeOutput, this call sends nothing before connectNative has set up
        // the streams.
        try {
            JSONObject json = new JSONObject();
            json.put("msg_type", "login_server");
            json.put("command", "request");
            json.put("from_role", "dorsavan");
            json.put("from_account", XHCApplication.FROM_ACCOUNT);
            json.put("password", ServerConstants.encryptPassword(password));
            sendNative(json.toString());
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public static void setToUsername(String username) {
        SHSocketService.toUsername = username;
        // Only null turns chat mode off; an empty string is stored but leaves the mode as it is.
        if (SHSocketService.toUsername == null) {
            setRemoteChatEnabled(false);
        }
    }

    public static void setRemoteChatEnabled(boolean remoteChat) {
        SHSocketService.remoteChatEnabled = remoteChat;
    }

    public static void setRemoteReady(boolean ready) {
        SHSocketService.remoteReady = ready;
    }

    //socket 连接事件广播
    private static void broadcastNativeConnected() {
        // Each broadcast helper sends an Intent that has only an action and no extras.
        Intent intent = new Intent(ServerConstants
                .ACTION_NATIVE_CONNECTED);
        XHCApplication.getContext().sendBroadcast(intent);


    }

    private static void broadcastRemoteConnected() {
        Intent intent = new Intent(ServerConstants
                .ACTION_REMOTE_CONNECTED);
        XHCApplication.getContext().sendBroadcast(intent);
    }

    private static void broadcastNativeClosed() {
        Intent intent = new Intent(ServerConstants
                .ACTION_NATIVE_CLOSED);
        XHCApplication.getContext().sendBroadcast(intent);
    }

    private static void broadcastRemoteClosed() {
        Intent intent2 = new Intent(ServerConstants
                .ACTION_REMOTE_CLOSED);
        XHCApplication.getContext().sendBroadcast(intent2);
    }

    /**
     * 关闭本地连接
     */
    private static void closeNativeSocket() {
        // The reader flag is cleared first so the reader stops, then the streams and the socket
        // are closed. If any close throws, the fields keep their values and the closed broadcast
        // is not sent.
        try {
            nativeReceiving = false;
            if (nativeInput != null) {
                nativeInput.close();
            }
            if (nativeOutput != null) {
                nativeOutput.close();
            }
            if (nativeSocket != null) {
                nativeSocket.close();
            }
            nativeInput = null;
            nativeOutput = null;
            nativeSocket = null;
            nativeConnected = false;
            LogUtils.log("native socket has close!!!!");
            broadcastNativeClosed();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭远程连接
     */
    private static void closeRemoteSocket() {
        // All three relay flags are cleared before closing. A cleared remoteReceiving lets the
        // next link start its own reader, and a null remoteInput makes an old reader end its loop.
        try {
            remoteConnected = false;
            remoteReceiving = false;
            remoteReady = false;
            if (remoteInput != null) {
                remoteInput.close();
            }
            if (remoteOutput != null) {
                remoteOutput.close();
            }
            if (remoteSocket != null) {
                remoteSocket.close();
            }
            remoteInput = null;
            remoteOutput = null;
            remoteSocket = null;
            LogUtils.log("remote connect is colse");
            broadcastRemoteClosed();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 本地和服务器连接
     */
    private static void connectNative() {
        // Closing first, which also broadcasts the native link as closed, means only one native
        // socket exists at a time. The connect then runs on a background thread with a 5 s
        // timeout.
        closeNativeSocket();
        LogUtils.log("create socket init");
        new Thread() {
            public void run() {
                super.run();
                InetSocketAddress nativeServerAddress;
                try {
                    InetAddress ip = InetAddress.getByName(remoteHost);
                    nativeServerAddress = new InetSocketAddress(ip, remotePort);
                    nativeSocket = new Socket();
                    nativeSocket.connect(nativeServerAddress, 5000);
                    // 设置接收数据缓存，以避免大量数据发回来接收不到

                    nativeSocket.setReceiveBufferSize(8 * 1024);
                    nativeSocket.setTcpNoDelay(true);
                    nativeSocket.setReuseAddress(true);
                    // On success the login request is queued before the reader starts, and the
                    // reader's 1 s pause covers the reply. Clearing udpRunning also ends any
                    // discovery loop that is still running.
                    if (nativeSocket.isConnected()) {
                        nativeInput = nativeSocket.getInputStream();
                        nativeOutput = nativeSocket.getOutputStream();
                        nativeReceiving = false;
                        udpRunning = false;
                        loginNative();
                        startNativeReceive();
                        LogUtils.log("create tcp socket ok");
                    }

                } catch (Exception e) {
                    LogUtils.log("create socket error:" + e.getMessage());
                    LogUtils.log("native_connects:" + nativeRetryCount);
                    // Retries are posted while the count is 3 or less, but the task reconnects
                    // only below 3. From 0, failures run the task with counts 1, 2 and 3, and the
                    // run at 3 only switches to relay chat, provided each retry's autoConnect
                    // reaches connectServer.
                    if (nativeRetryCount <= 3) {
                        handler.removeCallbacks(nativeReconnectTask);
                        handler.postDelayed(nativeReconnectTask, 1000 * 3);
                    }
                    // Every failed attempt also sends the native closed broadcast.
                    closeNativeSocket();
                    System.gc();
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 连接远程服务器
     */
    public static void connectRemote() {
        // A connected relay is left alone; callers that want a new link clear remoteConnected
        // first, as intiialiseReconnectRemote does.
        if (remoteConnected) {
            LogUtils.log("createRemoteTcp isConnecteRemoteServer==true");
            return;
        }
        closeRemoteSocket();
        LogUtils.log("start to createRemoteTcp");
        new Thread() {
            public void run() {
                super.run();
                try {
                    while (!remoteConnected) {
                        InetAddress ip = InetAddress.getByName(defaultServerIp);
                        InetSocketAddress remoteServerAddress = new InetSocketAddress(ip, udpPort);
                        remoteSocket = new Socket();
                        remoteSocket.connect(remoteServerAddress, 5000);
                        remoteSocket.setTcpNoDelay(true);
                        remoteSocket.setKeepAlive(true);
                        remoteSocket.setReuseAddress(true);
                        if (!remoteSocket.isConnected()) {
                            intiialiseReconnectRemote();
                            Log.i("happy", "--------------------------001");
                            continue;
                        }
                        // The flag is set before the streams are assigned. sendRemote checks
                        // remoteOutput as well, so no write happens until the stream exists.
                        remoteConnected = true;
                        LogUtils.log("createRemoteTcp ok");
                        remoteInput = remoteSocket.getInputStream();
                        remoteOutput = remoteSocket.getOutputStream();
                        // This must come after remoteInput is assigned, because the new reader
                        // keeps whatever stream is current when it starts.
                        startRemoteReceive();
                        remoteRetryCount = 0;
                        handler.removeCallbacks(remoteReconnectTask);
                        broadcastRemoteConnected();
                        return;
                    }
                } catch (Exception e) {
                    LogUtils.log("createRemoteTcp error:" + e.getMessage());
                    closeRemoteSocket();
                    System.gc();
                    e.printStackTrace();
                    // Retries are only posted below three; the success path cancels any that are
                    // still pending.
                    if (remoteRetryCount < 3) {
                        handler.postDelayed(remoteReconnectTask, 3000);
                    }
                }
            }
        }.start();
    }

    public static String getToUsername() {
        return toUsername;
    }

    /**
     * 向服务器发送信息
     */
    private static void sendNative(final String str) {
        // Each call uses its own thread, so two quick sends are not ordered by this code. With no
        // socket or output stream the message is dropped without any error.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (str != null && str.length() > 0
                        && nativeOutput != null && nativeSocket != null) {
                    try {
                        LogUtils.log("send msg:" + str);
                        byte[] encData = Aes128.encode(str.getBytes("UTF-8"));
                        LogUtils.log("send data length:" + encData.length);
                        // Frame layout: NATIVE_HEADER, then the encoded length of the coded
                        // payload, then the payload.
                        byte[] buf = LengthDecoder.concat(PacketConstants.NATIVE_HEADER, LengthDecoder.encodeLength(encData.length), encData);
                        nativeOutput.write(buf);
                        nativeOutput.flush();
                    } catch (Exception e) {
                        // A failed write marks the link down, resets the retry count and calls
                        // autoConnect; the message itself is not resent.
                        LogUtils.log("tcp send msg error:" + e.getMessage());
                        nativeHeartbeatCount = 0;
                        nativeConnected = false;
                        nativeRetryCount = 0;
                        autoConnect();
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public static void closeNative() {
        closeNativeSocket();
    }

    public static void closeRemote() {
        closeRemoteSocket();
    }

    public static boolean isNativeConnected() {
        return nativeConnected;
    }

    public static boolean isRemoteConnected() {
        return remoteConnected;
    }

    /**
     * 向远程服务器发送信息
     */
    private static void sendRemote(final String str) {
        // The message is queued, and a sender thread is started only when claimRemoteSending finds
        // none running; otherwise the running sender picks the message up.
        if (str != null && str.length() > 0) {
            if (str != null) {
                pendingRemoteMessages.add(str);
            }
            if (claimRemoteSending()) {

                new Thread(new Runnable() {
                    public void run() {
                        // The head message is removed after each attempt whether it succeeded or
                        // threw, so a failed message is not retried.
                        for (; pendingRemoteMessages.size() > 0; pendingRemoteMessages.remove(0)) {
                            try {
                                byte[] encData = Aes128.encode(pendingRemoteMessages.get(0).getBytes("UTF-8"));
                                int sendTotalLength = PacketConstants.REMOTE_HEADER_LENGTH + encData.length;
                                // Each frame is written in 1024-byte pieces. For example, a total
                                // of 2100 bytes gives sendNum 3 (2100 % 1024 = 52 > 0): bytes
                                // 0–1023 with 1076 left, then 1024–2047 with 52 left, then
                                // 2048–2099.
                                int sendNum = sendTotalLength % 1024 > 0 ? sendTotalLength / 1024 + 1 : sendTotalLength / 1024;
                                byte[] sendData = LengthDecoder.concat(PacketConstants.REMOTE_HEADER, LengthDecoder.encodeLength(encData.length), encData);
                                int packRemain = 0;

                                for (int j = 0; j < sendNum; ++j) {
                                    if (j == 0) {
                                        if (sendTotalLength > 1024) {
                                            remoteChunk = Arrays.copyOf(sendData, 1024);
                                            packRemain = sendTotalLength - 1024;
                                        } else {
                                            remoteChunk = sendData;
                                            packRemain = 0;
                                        }
                                    } else if (packRemain >= 1024) {
                                        remoteChunk = Arrays.copyOfRange(sendData, j * 1024, (j + 1) * 1024);
                                        packRemain = sendTotalLength - (j + 1) * 1024;
                                    } else {
                                        remoteChunk = Arrays.copyOfRange(sendData, j * 1024, sendTotalLength);
                                        packRemain = 0;
                                    }

                                    // While the relay is down the pieces are skipped, but the
                                    // message is still removed and logged as sent.
                                    if (remoteOutput != null && remoteConnected) {
                                        remoteOutput.write(remoteChunk);
                                        remoteOutput.flush();
                                    }
                                }

                                LogUtils.log("send remote msg:" + pendingRemoteMessages.get(0));
                            } catch (Exception e) {
                                LogUtils.log("send remote msg error:" + e.getMessage());
                                // connectRemote does nothing while remoteConnected is still true;
                                // the reconnect happens only after the reader has seen the failure
                                // and cleared the flag.
                                connectRemote();
                                Log.i("happy", "----------------------------createRemoteTcp2 err = " + e.toString());
                                e.printStackTrace();
                            }
                        }

                        boolean more;
                        // Checking the queue and clearing remoteSending under the same lock used
                        // by claimRemoteSending means a message added after the loop is either
                        // drained by this thread, which calls run again, or claimed by a new
                        // sender, and never both.
                        synchronized (pendingRemoteMessages) {
                            more = pendingRemoteMessages.size() > 0;
                            remoteSending = more;
                        }
                        if (more) {
                            run();
                        }
                    }
                }).start();
            }
        }

    }

    private static boolean claimRemoteSending() {
        synchronized (pendingRemoteMessages) {
            if (remoteSending || pendingRemoteMessages.size() == 0) {
                return false;
            }
            remoteSending = true;
            return true;
        }
    }

    /**
     * 自动连接到主控主机
     */
    public static void autoConnect() {
        // In relay chat mode only the heartbeat count is reset. Otherwise this needs Wi-Fi on, a
        // current SSID and a cached host history. It takes the first history entry with the same
        // SSID and compares that entry's MAC with the one saved at the current user's last login:
        // a match connects, and a mismatch switches to relay chat.
        if (remoteChatEnabled) {
            nativeHeartbeatCount = 0;
            return;
        }
        nativeHeartbeatCount = 0;
        LogUtils.log("autoConnectMainControl----------------------");
        try {
            //连接mini宿主机
            WifiManager wifiManager = (WifiManager) XHCApplication.getContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled()) {
                WifiHelper ww = new WifiHelper(XHCApplication.getContext());
                // The platform reports the SSID in double quotes, so they are removed before
                // comparing with the stored SSIDs.
                String curssid = ww.getConnectionInfo().getSSID().replace("\"", "");
                @SuppressWarnings("unchecked")
                ArrayList<HostManageEntity> tempHostList = (ArrayList<HostManageEntity>) XHCApplication.mCache.getAsObject("com.syrora.minihostsh_login_history");
                if (tempHostList != null) {
                    LogUtils.log("autoConnectMainControl********hostlist size: " + tempHostList.size());
                    if (!StringValidator.isEmptyOrNull(curssid)) {
                        LogUtils.log("autoConnectMainControl******** curssid : " + curssid);
                        for (int i = 0; i < tempHostList.size(); i++) {
                            HostManageEntity hostone = tempHostList.get(i);
                            LogUtils.log("autoConnectMainControl******** hostlist: " + i
                                    + " getssid : " + tempHostList.get(i).getWifissid()
                                    + " mac:" + tempHostList.get(i).getMac()
                                    + " lasttime:" + tempHostList.get(i).getConnecttime());
                            if (curssid.equals(hostone.getWifissid())) {
                                String userName = null;
                                String XHC_SH_Last_Login_Info_PREFFIX = null;
                                //这里是要判定mac
                                String curMac = null;
                                int _type = 0;
                                if (XHCAppConfig.getFromSharedPreferences("com.syrora.dorsavan_userinfo",
                                        "curUserName") != null) {
                                    userName = (String) XHCAppConfig
                                            .getFromSharedPreferences("com.syrora.dorsavan_userinfo",
                                                    "curUserName");
                                    XHC_SH_Last_Login_Info_PREFFIX = "com.syrora.dorsavan_sh_last_login_info" + userName;
                                    @SuppressWarnings("unchecked")
                                    HashMap<String, Object> mLoginhost = (HashMap<String, Object>) XHCApplication.mCache
                                            .getAsObject(XHC_SH_Last_Login_Info_PREFFIX);
                                    if (mLoginhost != null) {
                                        curMac = (String) mLoginhost.get("mac");
                                        XHCAppConfig.SH_Cur_Mac = curMac;
                                        // login_type must be present and stored as an Integer;
                                        // otherwise the cast throws and the outer catch logs the
                                        // error and ends the attempt.
                                        _type = (Integer) mLoginhost.get("login_type");
                                    }
                                }

                                // With no saved user or no last-login map, curMac stays null, the
                                // comparison fails and relay chat mode is chosen.
                                if (hostone.getMac().equals(curMac)) {
                                    // Already logged in means there is nothing to do; the search
                                    // still stops at this entry.
                                    if (nativeConnected == false) {
                                        LogUtils.log("autoConnectMainControl is connecting");
                                        //进行连接
                                        connectServer(hostone.getServer_ip(),
                                                hostone.getServer_port(),
                                                hostone.getPassword());
                                    }
                                    LogUtils.log("native connected!!!");
                                    break;
                                } else {
                                    remoteChatEnabled = true;
                                    return;
                                }
                            }
                        }
                    } else {
                        LogUtils.log("autoConnectMainControl********curssid is null");
                    }
                } else {
                    LogUtils.log("hostlist is null");
                }
            } else {
                LogUtils.log("wifi is disenable");
            }
        } catch (Exception e) {
            // Every failure in the lookup, including Wi-Fi or cache errors, is only logged, and no
            // retry is scheduled from here.
            LogUtils.log("autoConnectMainControl error:" + e.getMessage());
        }
    }


    /**
     * Clearing remoteConnected makes connectRemote close the current link and dial again, even if
     * the link was working. The tick, onStartCommand and remoteReconnectTask all use this to force
     * a new relay link.
     */
    public static void intiialiseReconnectRemote() {
        LogUtils.log("autoRemoteConnect----------------------");
        try {
            remoteConnected = false;
            connectRemote();
            Log.i("happy", "-----------------------createRemoteTcp3 err = ");
        } catch (Exception e) {
            LogUtils.log(e.toString() + "");
        }
    }

    /**
     * 设置数据回调接口为null
     */
    public static void clearDataListener() {
        dataListener = null;
    }

    public static void clearLocalDataListener() {
        localDataListener = null;
    }

    /**
     * 设备服务器连接状态
     */
    public static void broadcastRemoteStatus() {
        Intent intent = new Intent(ServerConstants.ACTION_REMOTE_STATUS);
        XHCApplication.getContext().sendBroadcast(intent);
    }

    /**
     * 判断服务器远程交互是否开启
     */
    public static boolean isRemoteChatEnabled() {
        return remoteChatEnabled;
    }

    /**
     * 判断服务器远程交互是否准备好
     */
    public static boolean isRemoteReady() {
        return remoteReady;
    }

    /**
     * 断开服务器远程交互
     */
    public static void disconnectRemote() {
        closeRemoteSocket();
    }

    /**
     * Listens on udpSendSocket for plain JSON replies. A timeout or a bad packet is only logged
     * and the loop goes on, so it runs until udpListening is cleared or a newer listener replaces
     * it.
     */
    private static Runnable udpListenTask = new Runnable() {
        @Override
        public void run() {
            while (udpListening && Thread.currentThread() == udpListenThread) {
                try {
                    // The buffer holds 1025 bytes, so anything longer in a datagram is cut off.
                    byte[] bVec = new byte[256 * 4 + 1];
                    DatagramPacket packVec = new DatagramPacket(bVec, bVec.length);
                    packVec.setPort(udpLocalPort);
                    udpSendSocket.setSoTimeout(10000);
                    udpSendSocket.receive(packVec);
                    String ack = new String(packVec.getData());
                    Log.i("happy", "-------------------------iir data =" + ack);
                    // Replies that are not valid JSON throw here and are only printed, and the
                    // loop waits for the next datagram.
                    if (udpListener != null) {
                        udpListener.onReceive(new JSONObject(ack));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Replacing udpListenThread makes any older loop end at its next check, because the loop stops
     * once it is not the current thread.
     */
    public static void startUdpListener() {
        udpListening = true;
        udpListenThread = new Thread(udpListenTask);
        udpListenThread.start();
    }

    /**
     * Stops the current listener, waits 50 ms on the calling thread, then sends msg and starts a
     * new listener on a background thread. An old listener still blocked in receive ends when that
     * receive returns, because it is no longer udpListenThread.
     */
    public static void sendUdp(final String msg, final String dstAddress) {
        if (udpListenThread != null) {
            udpListening = false;
            udpListenThread.interrupt();
        }
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (udpSendSocket == null) {
                        udpSendSocket = new DatagramSocket(null);
                        udpSendSocket.setReuseAddress(true);
                        try {
                            udpSendSocket.bind(new InetSocketAddress(udpLocalPort));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    udpTargetAddress = InetAddress.getByName(dstAddress);
                    // getBytes with no argument uses the platform default charset.
                    byte[] regMsg = msg.getBytes();
                    // The destination port is the same port this socket tries to bind locally, so
                    // the peer is expected to listen on that port as well.
                    DatagramPacket regOnlinepacket = new DatagramPacket(regMsg, regMsg.length, udpTargetAddress, udpLocalPort);
                    udpSendSocket.send(regOnlinepacket);
                    startUdpListener();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


}
