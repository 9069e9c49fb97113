/*
 * Connects to a P2P IP camera through NativeCaller and BridgeService, then shows its live video
 * and offers push-to-talk, snapshots, local recording, pan/tilt by swipe and a received-traffic
 * readout. onCreate starts BridgeService, getData reads the device entity, and linkDev registers
 * callbacks and opens the session on a background thread. When the status handler sees state 2 it
 * runs init, which builds the views, the audio path and the media callback, and starts the live
 * stream. Frames reach mHandler on the main thread, and the bDisplayFinished flag keeps at most
 * one frame pending. The static reslutionlist holds one resolution entry per device id and is
 * shared by all instances.
 */
package com.syrora.smallhost.activity.dev.control;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.tool.wsdk.AudioFrame;
import com.syrora.smallhost.tool.wsdk.AudioFrameHeader;
import com.syrora.smallhost.tool.wsdk.AudioPlayer;
import com.syrora.smallhost.tool.wsdk.AudioRecorder;
import com.syrora.smallhost.tool.wsdk.AudioRecorder.AudioRecordListener;
import com.syrora.smallhost.tool.wsdk.AudioRingBuffer;
import com.syrora.smallhost.tool.wsdk.BridgeService;
import com.syrora.smallhost.tool.wsdk.BridgeService.DeviceCallback;
import com.syrora.smallhost.tool.wsdk.BridgeService.MediaCallback;
import com.syrora.smallhost.tool.wsdk.BridgeService.SearchCallback;
import com.syrora.smallhost.tool.wsdk.BridgeService.StatusCallback;
import com.syrora.smallhost.tool.wsdk.DeviceCredentials;
import com.syrora.smallhost.tool.wsdk.IGLSurfaceView;
import com.syrora.smallhost.tool.wsdk.LocalVideoRecorder;
import com.syrora.smallhost.tool.wsdk.Renderer;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentFrameLayout;
import com.syrora.support.PercentLinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import vstc2.nativecaller.NativeCaller;

public class IPCameraActivity extends BaseActivity implements OnClickListener, OnTouchListener, AudioRecordListener {

    static {
        // Assigns the static field declared further down; Java allows this forward assignment in a
        // static block. callBackAudioData stamps this value into the header of every audio frame
        // it writes to AudioBuffer.
        AUDIO_BUFFER_START_CODE = 0x00ff00ff;//audio 开头的标志
    }

    /**
     * The plain and the "1" photo and video controls lead to the same cases in onClick, so either
     * copy triggers the same action.
     */
    private ImageView all_window, gesture, take_photo_linearLayout1,
            take_video_linearLayout1;
    /**
     * Timer for the traffic readout; getNetSpeed replaces it and stopGetNetTheSpeed cancels it and
     * sets it back to null.
     */
    private Timer interT = null;
    /**
     * net_speed1 is updated while the requested orientation is landscape, and net_speed in every
     * other case.
     */
    private TextView net_speed1, net_speed;
    private PercentLinearLayout all_window_ll, all_window_ll_stop, navigation,
            orientation_h_ll, orientation_v_ll;
    private PercentFrameLayout video_ft;

    /**
     * Camera id taken from the device entity; it is passed to every NativeCaller call and is the
     * key into reslutionlist.
     */
    private String devId;

    /**
     * Set to true by the status handler once the camera reports state 2; onCreate reads it to
     * choose between init and linkDev.
     */
    private boolean linkDevTag;

    private PercentLinearLayout take_photo_linearLayout, take_video_linearLayout;
    private PercentLinearLayout lv_left_tab;
    /**
     * Receives frames while recording is on; it is set only through setVideoRecord, and when it is
     * null the recording paths return without writing.
     */
    public VideoRecorder videoRecorder;
    /**
     * Switched by goTakeVideo and read from the media callbacks to decide whether frames go to
     * videoRecorder.
     */
    private boolean isTakeVideo = false;

    /**
     * Time in milliseconds of the last recorded frame; each recorded frame passes the gap since
     * the previous one and then moves this forward.
     */
    private long videotime = 0;
    /**
     * Added to each snapshot file name so shots taken in the same minute get different names.
     */
    private int photoCounter = 0;
    private SHDeviceInfoEntity devInfo;
    // 绘图
    private IGLSurfaceView glSurfaceView;
    private Renderer myRender;
    /**
     * Display gate, starting true so the first frame passes. callBackVideoData drops frames while
     * it is false, and mHandler sets it back to true once a frame is drawn or cannot be decoded.
     */
    private boolean bDisplayFinished = true;
    /**
     * Byte count of the current frame; the JPEG path decodes exactly this many bytes from
     * videodata.
     */
    int videoDataLen = 0;
    /**
     * For H.264 frames these come from the callback; for JPEG frames they come from the decoded
     * bitmap.
     */
    public int nVideoWidths = 0;
    public int nVideoHeights = 0;

    /**
     * Latest frame buffer, stored by the media callback and read by mHandler; only the reference
     * is kept, so it is read after the callback has returned.
     */
    private byte[] videodata;
    /**
     * Snapshot request raised by onClick and cleared by the next frame: the raw-frame path in
     * callBackVideoData or the JPEG path in mHandler.
     */
    private boolean isTakepic = false;
    /**
     * True while a save thread runs; takePicture ignores new requests until savePicToSDcard clears
     * it in its finally block.
     */
    private boolean isPictSave = false;
    private boolean isTalking = false;
    private boolean isMcriophone = false;

    /**
     * Resolution code from callBackCameraParamNotify; mHandler turns it into one of the keys
     * below. H.264 frames use codes 0 to 5 and JPEG frames use 0 and 1.
     */
    private int nResolution = 0;
    private int nBrightness = 0; //亮度
    private int nContrast = 0; //对比度
    private boolean bInitCameraParam = false;

    /**
     * Keys stored in the per-device maps of reslutionlist and looked up again by getReslution.
     */
    private String stqvga = "qvga";
    private String stvga = "vga";
    private String stqvga1 = "qvga1";
    private String stvga1 = "vga1";
    private String stp720 = "p720";
    private String sthigh = "high";
    private String stmiddle = "middle";
    private String stmax = "max";
    /**
     * Flags for the current resolution; the mHandler cases set one of them to true, and
     * getReslution sets the first one whose key is stored.
     */
    private boolean ismax = false, ishigh = false, isp720 = false, ismiddle = false, isqvga1 = false, isvga1 = false, isqvga = false,
            isvga = false;

    /**
     * Device id mapped to a map with a single entry, resolution key to flag. It is static, so
     * entries outlive this activity and are seen by later instances.
     */
    public static Map<String, Map<Object, Object>> reslutionlist = new HashMap<>();

    private boolean bAudioRecordStart;
    /**
     * Ring buffer shared by callBackAudioData, which writes incoming camera audio into it, and
     * audioPlayer, which is built on it.
     */
    private AudioRingBuffer AudioBuffer;
    private static int AUDIO_BUFFER_START_CODE;
    private AudioPlayer audioPlayer;
    /**
     * callBackMessageNotify returns at once while this is true.
     */
    private boolean bManualExit;
    private AudioRecorder customAudioRecorder;
    private LocalVideoRecorder myvideoRecorder;
    private GestureDetector gestureDetector;
    /**
     * Codec type reported by callBackMessageNotify with message type 2.
     */
    private int nStreamCodecType;
    private boolean isPTZPrompt;
    /**
     * Mirror state decoded from the flip value by deviceParamsHandler.
     */
    private boolean m_bUpDownMirror;
    private boolean m_bLeftRightMirror;

    /**
     * Bitmap of the last JPEG frame or raw-frame snapshot; it is replaced on each use.
     */
    private Bitmap mBmp;

    /**
     * Main-thread frame handler: what 1 is a raw H.264-path frame drawn from a buffer, what 2 is a
     * JPEG frame decoded into a bitmap. Both first record or restore the resolution entry, then
     * size the output to the screen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isPTZPrompt) {
                isPTZPrompt = true;
            }
            switch (msg.what) {
                case 1:
                    // With no entries at all, the current code is recorded. If this device already
                    // has an entry, its flags are restored instead; otherwise the current code is
                    // recorded. For example, code 1 with an empty list stores {devId: {"high":
                    // true}}.
                    if (reslutionlist.size() == 0) {
                        switch (nResolution) {
                            case 0:
                                ismax = true;
                                ishigh = false;
                                isp720 = false;
                                ismiddle = false;
                                isqvga1 = false;
                                isvga1 = false;
                                addReslution(stmax, ismax);
                                break;
                            case 1:
                                ismax = false;
                                ishigh = true;
                                isp720 = false;
                                ismiddle = false;
                                isqvga1 = false;
                                isvga1 = false;
                                addReslution(sthigh, ishigh);
                                break;
                            case 2:
                                ismax = false;
                                ishigh = false;
                                isp720 = false;
                                ismiddle = true;
                                isqvga1 = false;
                                isvga1 = false;
                                addReslution(stmiddle, ismiddle);
                                break;
                            case 3:
                                ismax = false;
                                ishigh = false;
                                isp720 = true;
                                ismiddle = false;
                                isqvga1 = false;
                                isvga1 = false;
                                addReslution(stp720, isp720);
                                nResolution = 3;
                                break;
                            case 4:
                                ismax = false;
                                ishigh = false;
                                isp720 = false;
                                ismiddle = false;
                                isqvga1 = false;
                                isvga1 = true;
                                addReslution(stvga1, isvga1);
                                break;
                            case 5:
                                ismax = false;
                                ishigh = false;
                                isp720 = false;
                                ismiddle = false;
                                isqvga1 = true;
                                isvga1 = false;
                                addReslution(stqvga1, isqvga1);
                                break;
                            default:
                                break;
                        }
                    } else {
                        if (reslutionlist.containsKey(devId)) {

                            getReslution();
                        } else {
                            switch (nResolution) {
                                case 0:
                                    ismax = true;
                                    ishigh = false;
                                    isp720 = false;
                                    ismiddle = false;
                                    isqvga1 = false;
                                    isvga1 = false;
                                    addReslution(stmax, ismax);
                                    break;
                                case 1:
                                    ismax = false;
                                    ishigh = true;
                                    isp720 = false;
                                    ismiddle = false;
                                    isqvga1 = false;
                                    isvga1 = false;
                                    addReslution(sthigh, ishigh);
                                    break;
                                case 2:
                                    ismax = false;
                                    ishigh = false;
                                    isp720 = false;
                                    ismiddle = true;
                                    isqvga1 = false;
                                    isvga1 = false;
                                    addReslution(stmiddle, ismiddle);
                                    break;
                                case 3:
                                    ismax = false;
                                    ishigh = false;
                                    isp720 = true;
                                    ismiddle = false;
                                    isqvga1 = false;
                                    isvga1 = false;
                                    addReslution(stp720, isp720);
                                    nResolution = 3;
                                    break;
                                case 4:
                                    ismax = false;
                                    ishigh = false;
                                    isp720 = false;
                                    ismiddle = false;
                                    isqvga1 = false;
                                    isvga1 = true;
                                    addReslution(stvga1, isvga1);
                                    break;
                                case 5:
                                    ismax = false;
                                    ishigh = false;
                                    isp720 = false;
                                    ismiddle = false;
                                    isqvga1 = true;
                                    isvga1 = false;
                                    addReslution(stqvga1, isqvga1);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    // fullwindow
                    int screen_w = getWindowManager().getDefaultDisplay().getWidth();
                    int screen_h = getWindowManager().getDefaultDisplay().getHeight();
                    //图片全屏显示
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // Portrait uses a 4:3 box as wide as the screen; a 1080-pixel-wide screen
                        // gives 1080 by 810. Landscape fills the whole screen.
                        FrameLayout.LayoutParams cc = new FrameLayout.LayoutParams(screen_w, screen_w * 3 / 4);
                        cc.gravity = Gravity.CENTER;
                        glSurfaceView.setLayoutParams(cc);
                    } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        FrameLayout.LayoutParams cc = new FrameLayout.LayoutParams(screen_w, screen_h);
                        cc.gravity = Gravity.CENTER;
                        glSurfaceView.setLayoutParams(cc);
                    }

                    // Passes the buffer with the width and height taken from the callback; this
                    // path does no decoding.
                    myRender.render(videodata, nVideoWidths, nVideoHeights);
                    break;
                case 2:
                    // JPEG frames map only codes 1 (vga) and 0 (qvga); any other code leaves
                    // reslutionlist unchanged.
                    if (reslutionlist.size() == 0) {
                        switch (nResolution) {

                            case 1:
                                isvga = true;
                                isqvga = false;
                                addReslution(stvga, isvga);
                                break;
                            case 0:
                                isqvga = true;
                                isvga = false;
                                addReslution(stqvga, isqvga);
                                break;
                            default:
                                break;
                        }
                    } else {
                        if (reslutionlist.containsKey(devId)) {
                            getReslution();
                        } else {
                            switch (nResolution) {
                                case 1:
                                    isvga = true;
                                    isqvga = false;
                                    addReslution(stvga, isvga);
                                    break;
                                case 0:
                                    isqvga = true;
                                    isvga = false;
                                    addReslution(stqvga, isqvga);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    mBmp = null;
                    // Decoding returns null when the bytes are not an image. In that case the gate
                    // is reopened here, because the return skips the reset at the end of the
                    // method.
                    mBmp = BitmapFactory.decodeByteArray(videodata, 0, videoDataLen);
                    if (mBmp == null) {
                        bDisplayFinished = true;
                        return;
                    }

                    // The snapshot is taken from the decoded bitmap at full size, before it is
                    // scaled for display.
                    if (isTakepic) {
                        IPCameraActivity.this.takePicture(mBmp);
                        isTakepic = false;
                    }

                    nVideoWidths = mBmp.getWidth();
                    nVideoHeights = mBmp.getHeight();
                    // fullwindow
                    int screen_ww = getWindowManager()
                            .getDefaultDisplay().getWidth();
                    int screen_hh = getWindowManager()
                            .getDefaultDisplay().getHeight();
                    //图片全屏显示
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // Scales to the same boxes as the raw-frame path; in portrait, a
                        // 1080-pixel-wide screen gives a 1080 by 810 bitmap.
                        myRender.render(Bitmap.createScaledBitmap(mBmp, screen_ww, screen_ww * 3 / 4, true));
                    } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        myRender.render(Bitmap.createScaledBitmap(mBmp, screen_ww, screen_hh, true));
                    }

                    break;
            }
            // Reopens the gate only for the two frame messages; any other what value leaves it as
            // it was.
            if (msg.what == 1 || msg.what == 2) {
                bDisplayFinished = true;
            }
        }
    };

    /**
     * Flip value as two bits: 1 flips up-down, 2 flips left-right, 3 flips both and 0 flips
     * neither. Values outside 0 to 3 leave both flags as they were.
     */
    private Handler deviceParamsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    m_bUpDownMirror = false;
                    m_bLeftRightMirror = false;
                    break;
                case 1:
                    m_bUpDownMirror = true;
                    m_bLeftRightMirror = false;
                    break;
                case 2:
                    m_bUpDownMirror = false;
                    m_bLeftRightMirror = true;
                    break;
                case 3:
                    m_bUpDownMirror = true;
                    m_bLeftRightMirror = true;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Disconnect handler: callBackMessageNotify posts what 1 when message type 0 arrives for this
     * device; it shows a toast and closes the activity.
     */
    private Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    Log.d("tag", "断线了");
                    Toast.makeText(getApplicationContext(),
                            R.string.pppp_status_disconnect, Toast.LENGTH_SHORT)
                            .show();
                    IPCameraActivity.this.finish();
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Minimum fling length in pixels, along the dominant axis, before a pan or tilt command is
     * sent.
     */
    private final int MINLEN = 80;
    /**
     * Marks that the first point of the current touch sequence (x1, y1) has been taken; ACTION_UP
     * clears it.
     */
    private boolean isDown = false;
    /**
     * Set when a second finger touches down; cleared on release when the gesture moved less than
     * 25 pixels on both axes.
     */
    private boolean isSecondDown = false;
    private float x1 = 0;
    private float x2 = 0;
    private float y1 = 0;
    private float y2 = 0;
    private int mode = 0;// 动作标志：无
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * savedMatrix copies matrix on each ACTION_DOWN; onTouch does not change matrix itself.
     */
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    private PointF start = new PointF();
    private PointF mid = new PointF();
    private float oldDist;
    private TextView tv_title; //标题
    float baseValue;
    float originalScale;

    float mMaxZoom = 2f;
    float mMinZoom = 0.3125f;
    protected Matrix mBaseMatrix = new Matrix();
    protected Matrix mSuppMatrix = new Matrix();
    private Matrix mDisplayMatrix = new Matrix();
    /**
     * Scratch array reused by every getValue call to read the nine matrix entries.
     */
    private final float[] mMatrixValues = new float[9];
    /**
     * 65535 means "not chosen"; linkDev replaces it with 1 before putting it into the intent.
     */
    private int option = 65535;
    private int CameraType = 1;//视频类型
    /**
     * Default login name; getData overwrites it with "dev_na" from the device's state JSON.
     */
    private String userNa = "admin";
    /**
     * Password read from "dev_pd"; linkDev pads it with '8' up to six characters, so "12" becomes
     * "128888".
     */
    private String devPd = "";

    //分析速度
    private long speed, speed2;
    /**
     * Connection-status handler fed by BSMsgNotifyData: what 0 carries the state in arg1 and the
     * camera id in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int resultMsg = msg.arg1;
            String cameraid = (String) msg.obj;
            switch (msg.what) {
                case 0: {
                    // 0、1 不处理；2 表示已连接；其余状态断开连接
                    switch (resultMsg) {
                        case 0:
                        case 1:
                            break;
                        case 2: {
                            // On state 2 a status request with the current password goes to the
                            // camera, then init builds the view, audio and stream; none of this
                            // exists before the connection.
                            NativeCaller.TransferMessage(cameraid, "get_status.cgi?loginuse=admin&loginpas=" + DeviceCredentials.password + "&user=admin&pwd=" + DeviceCredentials.password, 1);

                            IPCameraActivity.this.init();

                            linkDevTag = true;
                        }
                        break;
                        default:
                            // Every state other than 0, 1 or 2 ends the P2P session for that
                            // camera id.
                            NativeCaller.StopPPPP(cameraid);
                            break;
                    }
                }

                break;
                default:
                    break;
            }
        }
    };

    /**
     * initView must run before initEvent, because initEvent attaches listeners to the views it
     * looks up; initData creates the audio objects that the talk button uses.
     */
    private void init() {
        initView();
        initData();
        initEvent();
    }

    private void linkDev() {
        // Sets up the native P2P layer with a fixed init string; this happens before any
        // StartPPPPExt call.
        NativeCaller.PPPPInitialOther("ADCBBFAOPPJAHGJGBBGLFLAGDBJJHNJGGMBFBKHIBBNKOKLDHOBHCBOEHOKJJJKJBPMFLGCPPJMJAPDOIPNL");
        BridgeService.setSearchCallback(new SearchCallback() {

            @Override
            public void callBackSearchResultData(int nDevState, String strDID, String strName, String strIp, String mask, int port) {

            }
        });

        BridgeService.setStatusCallback(new StatusCallback() {

            @Override
            public void CallBackGetStatus(String did, String resultPbuf, int cbSize) {
            }
        });
        // Pad count is negative for passwords longer than six characters, and then the loop does
        // not run and the value stays as it is.
        int devPdLength = 6 - devPd.length();
        for (int i = 0; i < devPdLength; i++) {
            devPd += "8";
        }
        if (StringValidator.isEmptyOrNull(devPd)) {
            ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.add_wsdk_input_the_pd));
            return;
        }
        if (option == 65535) {
            option = 1;
        }
        Intent Intents = new Intent();
        Intents.putExtra("camera_option", option);
        Intents.putExtra("cameraid", devId);
        Intents.putExtra("camera_user", userNa);
        Intents.putExtra("camera_pwd", devPd);
        Intents.putExtra("camera_type", CameraType);

        // Static credentials read later by startCameraPPPP on the connect thread and by onDestroy;
        // they must be set before that thread starts.
        DeviceCredentials.user = userNa;
        DeviceCredentials.uid = devId;
        DeviceCredentials.password = devPd;

        BridgeService.setDeviceCallback(new DeviceCallback() {

            @Override
            public void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3, String pwd3) {


            }

            @Override
            public void BSSnapshotNotify(String did, byte[] imgBuf, int len) {

            }

            @Override
            public void CameraStatus(String did, int status) {

            }

            // Moves native status events onto the main thread through handler, keeping type as
            // what, param as arg1 and the id as obj.
            @Override
            public void BSMsgNotifyData(String did, int type, int param) {
                Message msg = Message.obtain();
                msg.what = type;
                msg.arg1 = param;
                msg.obj = did;
                handler.sendMessage(msg);

            }

        });

        // The native layer is initialised here on the main thread; the connection itself is
        // started on a new thread.
        NativeCaller.Init();
        new Thread(new StartPPPPThread()).start();
    }


    /**
     * Reads the device entity passed in the intent; its states field is JSON with "dev_na" and
     * "dev_pd". If parsing fails, the values not yet read keep their defaults ("admin" and "").
     */
    private void getData() {


        devInfo = (SHDeviceInfoEntity) getIntent().getSerializableExtra("dev_info_entity");
        devId = devInfo.getExtreadd();
        JSONObject obj;
        try {
            obj = new JSONObject(devInfo.getStates());
            userNa = obj.getString("dev_na");
            devPd = obj.getString("dev_pd");
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Needs devInfo from getData for the title. myRender is the renderer exposed by the surface
     * view, and both frame paths draw through it.
     */
    private void initView() {
        lv_left_tab = (PercentLinearLayout) findViewById(R.id.lv_left_tab);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(devInfo.getDevicename());
        glSurfaceView = (IGLSurfaceView) findViewById(R.id.mysurfaceview);
        video_ft = (PercentFrameLayout) findViewById(R.id.video_ft);
        myRender = glSurfaceView.renderer;
        // Touches on the video surface go to onTouch below, which passes them on to
        // gestureDetector.
        glSurfaceView.setOnTouchListener(this);
        glSurfaceView.setLongClickable(true);
        take_photo_linearLayout = (PercentLinearLayout) findViewById(R.id.take_photo_linearLayout);// 拍照
        take_video_linearLayout = (PercentLinearLayout) findViewById(R.id.take_video_linearLayout);// 录像
        gesture = (ImageView) findViewById(R.id.gesture);
        take_photo_linearLayout1 = (ImageView) findViewById(R.id.take_photo_linearLayout1);// 拍照
        take_video_linearLayout1 = (ImageView) findViewById(R.id.take_video_linearLayout1);// 录像
        all_window = (ImageView) findViewById(R.id.all_window);
        all_window_ll = (PercentLinearLayout) findViewById(R.id.all_window_ll);
        all_window_ll_stop = (PercentLinearLayout) findViewById(R.id.all_window_ll_stop);
        net_speed = (TextView) findViewById(R.id.net_speed);
        net_speed1 = (TextView) findViewById(R.id.net_speed1);
        navigation = (PercentLinearLayout) findViewById(R.id.navigation);
        orientation_v_ll = (PercentLinearLayout) findViewById(R.id.orientation_v_ll);
        orientation_h_ll = (PercentLinearLayout) findViewById(R.id.orientation_h_ll);

    }

    private void initEvent() {
        lv_left_tab.setOnClickListener(this);
        take_photo_linearLayout.setOnClickListener(this);
        take_video_linearLayout.setOnClickListener(this);
        take_photo_linearLayout1.setOnClickListener(this);
        take_video_linearLayout1.setOnClickListener(this);
        all_window_ll.setOnClickListener(this);
        all_window_ll_stop.setOnClickListener(this);
        // Press to talk, release to listen: while pressed the microphone goes to the camera.
        findViewById(R.id.ip_camera_talk).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press stops playback, opens the gate checked by AudioRecordData and starts the
                // microphone. Release or cancel reverses these steps in the opposite order, so
                // camera audio resumes after capture stops.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    audioPlayer.AudioPlayStop();
                    bAudioRecordStart = true;
                    customAudioRecorder.StartRecord();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    bAudioRecordStart = false;
                    customAudioRecorder.StopRecord();
                    audioPlayer.AudioPlayStart();
                }
                // Returning true consumes ACTION_DOWN, so the up or cancel event for the same
                // press also reaches this listener.
                return true;
            }
        });
        // Only onFling does anything: it turns swipes into pan or tilt pulses.
        gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float startX = e1.getX();
                float endX = e2.getX();
                float startY = e1.getY();
                float endY = e2.getY();
                // Absolute distances; the larger one picks horizontal or vertical. Swipe left
                // sends 6, right 4, up 2, down 0. For example, x going from 500 to 300 gives 200,
                // which is more than 80, so command 6 is sent.
                float distanceX = startX > endX ? startX - endX : endX - startX;
                float distanceY = startY > endY ? startY - endY : endY - startY;
                // 滑动距离超过 MINLEN 且云台空闲时转动云台
                if (distanceX > distanceY) {
                    if (startX > endX && distanceX > MINLEN) {
                        // No new pulse starts while a ControlDeviceTask has the flag set.
                        if (!isControlDevice) {
                            new ControlDeviceTask(6).execute();
                        }
                    } else if (startX < endX && distanceX > MINLEN && !isControlDevice) {
                        new ControlDeviceTask(4).execute();
                    }
                } else {
                    if (startY > endY && distanceY > MINLEN) {
                        if (!isControlDevice) {
                            new ControlDeviceTask(2).execute();
                        }
                    } else if (startY < endY && distanceY > MINLEN && !isControlDevice) {
                        new ControlDeviceTask(0).execute();
                    }
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent event) {
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent event) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * Sets up audio playback and capture and the local recorder, then registers the media callback
     * before the stream starts, so the first frames have a receiver. It ends by requesting system
     * params and starting the traffic timer.
     */
    private void initData() {
        AudioBuffer = new AudioRingBuffer();
        audioPlayer = new AudioPlayer(AudioBuffer);
        customAudioRecorder = new AudioRecorder(IPCameraActivity.this);
        myvideoRecorder = new LocalVideoRecorder(IPCameraActivity.this, devId);
        // Playback runs from the start; the talk button pauses it only while it is pressed.
        audioPlayer.AudioPlayStart();
        BridgeService.setMediaCallback(new MediaCallback() {
            @Override
            public void callBackVideoData(byte[] videoBuffer, int Type, int h264Data, int width, int height) {
                // Frames that arrive while the previous one is still queued are dropped, not
                // queued behind it.
                if (!bDisplayFinished)
                    return;
                bDisplayFinished = false;
                videodata = videoBuffer;
                videoDataLen = h264Data;
                Message message = new Message();
                // Type 1 is a raw YUV 4:2:0 frame with its size given; any other type is handled
                // as JPEG bytes.
                if (Type == 1) {
                    nVideoWidths = width;
                    nVideoHeights = height;
                    if (isTakepic) {
                        isTakepic = false;
                        // RGB565 uses two bytes per pixel, so a 640 by 480 frame needs 614400
                        // bytes.
                        byte[] rgb = new byte[width * height * 2];
                        NativeCaller.YUV4202RGB565(videodata, rgb, width, height);
                        ByteBuffer buffer = ByteBuffer.wrap(rgb);
                        mBmp = Bitmap.createBitmap(width, height,
                                Bitmap.Config.RGB_565);
                        mBmp.copyPixelsFromBuffer(buffer);
                        IPCameraActivity.this.takePicture(mBmp);
                    }
                    isH264 = true;
                    message.what = 1;
                } else {
                    isJpeg = true;
                    message.what = 2;
                }
                mHandler.sendMessage(message);
                // Frames are written here only in JPEG mode, with codec 2; H.264 frames are
                // recorded through callBackH264Data.
                if (isTakeVideo) {

                    Date dNow = new Date();
                    long a = dNow.getTime();
                    // Milliseconds since the previous recorded frame, passed as the fifth argument
                    // of recordFrame with 0 as the speed.
                    int m = (int) (a - videotime);
                    Log.d("tag", "play  tspan:" + m);
                    videotime = a;

                    // Returning here skips only recording; the frame message has already been
                    // sent.
                    if (null == videoRecorder)
                        return;
                    if (isJpeg) {
                        videoRecorder.recordFrame(2, videoBuffer, h264Data, 0, m);
                    }
                }

            }

            @Override
            public void callBackMessageNotify(String did, int msgType, int param) {
                if (bManualExit)
                    return;
                // Message type 2 reports the stream codec and is stored; type 0 for this device
                // means the connection is lost.
                switch (msgType) {
                    case 2:
                        nStreamCodecType = param;
                        break;
                }

                switch (msgType) {
                    case 0:
                        // Type 0 reported for a different camera id is ignored.
                        if (!did.equals(devId))
                            return;
                        Message message = new Message();
                        message.what = 1;
                        msgHandler.sendMessage(message);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void callBackCameraParamNotify(String did, int resolution, int brightness, int contrast, int mode, int framerate, int flip, int freq) {

                Log.i("happy", resolution + "," + brightness + "," + contrast + "," + mode + "," + framerate + "," + flip + "," + freq);
                nBrightness = brightness;
                nContrast = contrast;
                nResolution = resolution;
                bInitCameraParam = true;
                deviceParamsHandler.sendEmptyMessage(flip);
            }

            // Writes each H.264 frame, with the codec the native layer reports, while recording is
            // on; the gap in milliseconds is computed the same way as in the JPEG path.
            public void callBackH264Data(byte[] videoBuffer, int codec, int videoLen) {
                if (isTakeVideo) {
                    Date dNow = new Date();
                    long a = dNow.getTime();
                    int m = (int) (a - videotime);
                    Log.d("tag", "play  tspan:" + m);
                    videotime = a;
                    if (null == videoRecorder)
                        return;
                    videoRecorder.recordFrame(codec, videoBuffer, videoLen, 0, m);
                }
            }

            @Override
            public void callBackAudioData(byte[] buffer, int size) {
                // Camera audio is dropped while playback is stopped, for example while the talk
                // button is held, so it does not pile up in the ring buffer.
                if (!audioPlayer.isPlaying()) {
                    return;
                }
                AudioFrameHeader header = new AudioFrameHeader();
                AudioFrame frame = new AudioFrame();
                header.length = size;
                header.startCode = AUDIO_BUFFER_START_CODE;
                frame.header = header;
                frame.data = buffer;
                // Each chunk is wrapped with its length and the start code and written as one
                // frame.
                AudioBuffer.write(frame);

            }
        });
        // Starts the live stream for this camera; frames then arrive through the media callback
        // registered above.
        NativeCaller.StartPPPPLivestream(devId, 10, 1);

        NativeCaller.PPPPGetSystemParams(devId, 2);

        getNetSpeed();
    }

    /**
     * Takes a baseline, cancels any earlier timer so only one runs, then samples once a second
     * after a one-second delay.
     */
    private void getNetSpeed() {
        lastTotalRxBytes = getTotalRxBytes();
        lastTimeStamp = System.currentTimeMillis();
        stopGetNetTheSpeed();
        interT = new Timer();
        interT.schedule(new TimerTask() {
            @Override
            public void run() {
                long nowTotalRxBytes = getTotalRxBytes();
                long nowTimeStamp = System.currentTimeMillis();
                // Both counters are in KB because getTotalRxBytes divides by 1024. speed is the
                // whole KB/s and speed2 its tenths digit, from the remainder of delta*1000 over the
                // elapsed ms.
                // For example, 150 KB over 1000 ms gives 150 and 0, shown as "150.0 kb/s".
                speed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));//毫秒转换
                speed2 = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 % (nowTimeStamp - lastTimeStamp)) * 10 / (nowTimeStamp - lastTimeStamp);//毫秒转换

                lastTimeStamp = nowTimeStamp;
                lastTotalRxBytes = nowTotalRxBytes;

                // Posts the text update to handler, which belongs to the main thread, because the
                // timer thread cannot touch the TextViews.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        String speekString = String.valueOf(speed) + "." + String.valueOf(speed2) + " kb/s";

                        // Checks the requested orientation, which onClick sets, not the current
                        // configuration.
                        int orientation = getRequestedOrientation();
                        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            net_speed1.setText(speekString);
                        } else {
                            net_speed.setText(speekString);
                        }

                    }
                });

            }
        }, 1000, 1000);
    }

    private void stopGetNetTheSpeed() {
        if (interT != null) {
            interT.cancel();
            interT = null;
        }
    }

    /**
     * Sets only the first flag whose key is stored, checked in the order shown, and clears none of
     * the others.
     */
    private void getReslution() {

        if (reslutionlist.containsKey(devId)) {
            Map<Object, Object> info = reslutionlist.get(devId);
            if (info.containsKey(stqvga)) {
                isqvga = true;
            } else if (info.containsKey(stvga)) {
                isvga = true;
            } else if (info.containsKey(stqvga1)) {
                isqvga1 = true;
            } else if (info.containsKey(stvga1)) {
                isvga1 = true;
            } else if (info.containsKey(stp720)) {
                isp720 = true;
            } else if (info.containsKey(sthigh)) {
                ishigh = true;
            } else if (info.containsKey(stmiddle)) {
                ismiddle = true;
            } else if (info.containsKey(stmax)) {
                ismax = true;
            }
        }
    }

    /**
     * Each device keeps exactly one entry: the old one is removed and a new one-entry map is
     * stored. For example, ("vga", true) leaves {devId: {"vga": true}}.
     */
    private void addReslution(String reskey, boolean rev) {
        if (reslutionlist.size() != 0) {
            if (reslutionlist.containsKey(devId)) {
                reslutionlist.remove(devId);
            }
        }

        Map<Object, Object> reslution = new HashMap<>();
        reslution.put(reskey, rev);
        reslutionlist.put(devId, reslution);
    }

    public void setVideoRecord(VideoRecorder videoRecorder) {
        this.videoRecorder = videoRecorder;
    }

    /**
     * 当多媒体模块设置为采用 jpeg取流时
     */
    public boolean isJpeg = false;
    public boolean isH264 = false;

    /**
     * Sink for recorded frames, set through setVideoRecord.
     */
    public interface VideoRecorder {
        public void recordFrame(int codec, byte[] data, int length, int speed,
                                int IsKeyFrame);
    }


    @Override
    public void AudioRecordData(byte[] buffer, int size) {
        // Microphone data is sent to the camera only while the talk button is held; chunks with
        // size 0 or less are dropped.
        if (!bAudioRecordStart)
            return;


        if (size > 0)
            NativeCaller.PPPPTalkAudioData(devId, buffer, size);
    }

    protected float getScale() {
        // X scale of mSuppMatrix; an identity matrix gives 1.
        return getScale(mSuppMatrix);
    }

    protected float getScale(Matrix matrix) {
        return getValue(matrix, Matrix.MSCALE_X);
    }

    protected float getValue(Matrix matrix, int whichValue) {
        matrix.getValues(mMatrixValues);
        return mMatrixValues[whichValue];
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void registerListeners() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_left_tab:
                context.finish();
                break;
            case R.id.take_photo_linearLayout:
            case R.id.take_photo_linearLayout1:
                // Only raises the flag; the picture is taken from the next frame that is
                // displayed, and the toast appears when no external storage is mounted.
                if (existSdcard()) {
                    isTakepic = true;
                } else {

                    ToastUtil.showResToast(context, R.string.ptz_takepic_save_fail);
                }
                break;
            case R.id.take_video_linearLayout1:
            case R.id.take_video_linearLayout:
                goTakeVideo();
                break;
            case R.id.all_window_ll:

                // Requests landscape and shows the landscape controls; the surface is resized on
                // the next H.264 frame, because mHandler reads the orientation for every frame.
                IPCameraActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                navigation.setVisibility(View.GONE);
                orientation_v_ll.setVisibility(View.GONE);
                orientation_h_ll.setVisibility(View.VISIBLE);
                break;
            case R.id.all_window_ll_stop:
                IPCameraActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                navigation.setVisibility(View.VISIBLE);
                orientation_v_ll.setVisibility(View.VISIBLE);
                orientation_h_ll.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BridgeService is started before getData and linkDev so that it is running when linkDev
        // registers its callbacks and connects.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ip_camera_activity);

        Intent service = new Intent();
        service.setClass(this, BridgeService.class);
        startService(service);

        getData();

        Log.i("happy", "--------------ee1");
        if (linkDevTag) {
            init();
        } else {
            linkDev();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);


    }

    @Override
    protected void onDestroy() {
        // An active recording is stopped in the native layer first, then the recording flag and
        // the local recorder are reset.
        super.onDestroy();
        if (isTakeVideo) {
            NativeCaller.RecordLocal(devId, "", 0);
            stopTakevideo();
        }
        // Session shutdown and native cleanup run on their own thread, using the id saved in
        // DeviceCredentials by linkDev.
        new Thread(new Runnable() {

            @Override
            public void run() {
                NativeCaller
                        .StopPPPP(DeviceCredentials.uid);
                NativeCaller.Free();

            }
        }).start();
        Intent service = new Intent();
        service.setClass(this, BridgeService.class);
        stopService(service);

        stopGetNetTheSpeed();
        // The audio objects exist only if init ran; initData creates the player and then the
        // recorder, so a non-null player means the recorder exists too.
        if (audioPlayer != null) {
            audioPlayer.AudioPlayStop();
            customAudioRecorder.StopRecord();
        }
    }


    /**
     * 保存图片到本地
     *
     * @param mBitmap Bitmap
     */
    private synchronized void savePicToSDcard(Bitmap mBitmap) {
        // Synchronized, so saves started close together write one after another. The file name is
        // date (yyyy-MM-dd_HH_mm), device id and counter, under ipcamerademo/takepic on external
        // storage.
        String strDate = getStrDate();
        FileOutputStream fosout = null;
        try {
            File dir = new File(
                    Environment.getExternalStorageDirectory(), "ipcamerademo/takepic");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            photoCounter++;
            Log.e("", photoCounter + "");
            File camerafile = new File(dir, strDate + "_" + devId + "_" + photoCounter + ".jpg");

            fosout = new FileOutputStream(camerafile);
            // JPEG at quality 100; the success toast appears only when compress returns true, and
            // a false result shows nothing.
            if (mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fosout)) {
                fosout.flush();
                Log.d("tag", "takepicture success");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.ptz_takepic_ok));
                    }
                });

            }
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showResToast(context, R.string.ptz_takepic_fail);
                }
            });
            Log.d("tag", "exception:" + e.getMessage());
            e.printStackTrace();
        } finally {
            // Always clears the busy flag, whether the save succeeded or failed, so the next
            // snapshot can start.
            isPictSave = false;
            if (fosout != null) {
                try {
                    fosout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private String getStrDate() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH_mm");
        return sdf.format(date);
    }

    /**
     * @return 存在返回true,否则反之.
     */
    private boolean existSdcard() {

        // True only when external storage reports the mounted state.
        String sdStatus = Environment.getExternalStorageState();
        return sdStatus.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 拍照
     *
     * @param myBitmap Bitmap
     */
    private void takePicture(final Bitmap myBitmap) {
        // Requests made while a save is running are dropped. The save runs on a new thread so that
        // encoding and file writing stay off the main thread.
        if (isPictSave) {
            return;
        }
        isPictSave = true;
        new Thread() {

            @Override
            public void run() {
                savePicToSDcard(myBitmap);
            }
        }.start();

    }

    /**
     * Waits 100 ms, and startCameraPPPP waits another 100 ms before connecting; exceptions are
     * caught and ignored.
     */
    class StartPPPPThread implements Runnable {
        public void run() {
            try {
                Thread.sleep(100);
                startCameraPPPP();
            } catch (Exception e) {
            }
        }
    }

    private void startCameraPPPP() {
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }

        // Picks a fixed server string and final flag by the lower-cased id prefix; ids with no
        // listed prefix connect with an empty server string.
        if (DeviceCredentials.uid.toLowerCase().startsWith("vsta")) {
            NativeCaller.StartPPPPExt(DeviceCredentials.uid, DeviceCredentials.user, DeviceCredentials.password, 1, "", "EFGFFBBOKAIEGHJAEDHJFEEOHMNGDCNJCDFKAKHLEBJHKEKMCAFCDLLLHAOCJPPMBHMNOMCJKGJEBGGHJHIOMFBDNPKNFEGCEGCBGCALMFOHBCGMFK", 0);
        } else if (DeviceCredentials.uid.toLowerCase()
                .startsWith("vstd")) {
            NativeCaller.StartPPPPExt(DeviceCredentials.uid, DeviceCredentials.user, DeviceCredentials.password, 1, "", "HZLXSXIALKHYEIEJHUASLMHWEESUEKAUIHPHSWAOSTEMENSQPDLRLNPAPEPGEPERIBLQLKHXELEHHULOEGIAEEHYEIEK-$$", 1);
        } else if (DeviceCredentials.uid.toLowerCase()
                .startsWith("vstf")) {
            NativeCaller.StartPPPPExt(DeviceCredentials.uid, DeviceCredentials.user, DeviceCredentials.password, 1, "", "HZLXEJIALKHYATPCHULNSVLMEELSHWIHPFIBAOHXIDICSQEHENEKPAARSTELERPDLNEPLKEILPHUHXHZEJEEEHEGEM-$$", 1);
        } else if (DeviceCredentials.uid.toLowerCase()
                .startsWith("vste")) {
            NativeCaller.StartPPPPExt(DeviceCredentials.uid, DeviceCredentials.user, DeviceCredentials.password, 1, "", "EEGDFHBAKKIOGNJHEGHMFEEDGLNOHJMPHAFPBEDLADILKEKPDLBDDNPOHKKCIFKJBNNNKLCPPPNDBFDL", 0);
        } else if (DeviceCredentials.uid.toLowerCase()
                .startsWith("vstg")) {
            NativeCaller.StartPPPPExt(DeviceCredentials.uid, DeviceCredentials.user, DeviceCredentials.password, 1, "", "EEGDFHBOKCIGGFJPECHIFNEBGJNLHOMIHEFJBADPAGJELNKJDKANCBPJGHLAIALAADMDKPDGOENEBECCIK:vstarcam2018", 0);
        } else if (DeviceCredentials.uid.toLowerCase()
                .startsWith("vstb") || DeviceCredentials.uid.toLowerCase()
                .startsWith("vstc")) {
            NativeCaller.StartPPPPExt(DeviceCredentials.uid, DeviceCredentials.user, DeviceCredentials.password, 1, "", "ADCBBFAOPPJAHGJGBBGLFLAGDBJJHNJGGMBFBKHIBBNKOKLDHOBHCBOEHOKJJJKJBPMFLGCPPJMJAPDOIPNL", 0);
        } else {
            NativeCaller.StartPPPPExt(DeviceCredentials.uid, DeviceCredentials.user, DeviceCredentials.password, 1, "", "", 0);
        }
    }

    /**
     * Toggles recording. Starting records the time and asks the native layer to record to
     * Video/<millis>_<devId>.mp4 on external storage. Stopping sends an empty path with 0, clears
     * the flag and stops the local recorder.
     */
    private void goTakeVideo() {
        if (isTakeVideo) {
            ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.ptz_takevideo_end));
            Log.d("tag", "停止录像");
            NativeCaller.RecordLocal(devId, "", 0);
            isTakeVideo = false;
            myvideoRecorder.stop();
        } else {
            isTakeVideo = true;
            ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.ptz_takevideo_begin));
            Log.d("tag", "开始录像");
            Date dNow = new Date();// 取时间
            videotime = dNow.getTime();
            File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/Video/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, videotime + "_" + devId + ".mp4");
            String filestr = file.getPath();

            NativeCaller.RecordLocal(devId, filestr, 1);
        }
    }

    /**
     * Only clears the flag and stops the local recorder; callers must stop native recording
     * themselves, as onDestroy does first.
     */
    private void stopTakevideo() { // 停止录像
        if (isTakeVideo) {
            ToastUtil.showResToast(context, R.string.ptz_takevideo_end);
            Log.d("tag", "停止录像");
            isTakeVideo = false;
            myvideoRecorder.stop();
        }
    }

    /**
     * One pan or tilt pulse: sends the move command, waits one second, then sends the command one
     * higher to stop (6 then 7, 4 then 5, 0 then 1, 2 then 3). Other types send nothing.
     */
    private class ControlDeviceTask extends AsyncTask<Void, Void, Integer> {

        private int type;

        public ControlDeviceTask(int sign) {
            this.type = sign;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected Integer doInBackground(Void... dd) {
            // Set on the worker thread and cleared in onPostExecute on the main thread; onFling
            // reads it to skip new pulses.
            isControlDevice = true;
            // 先发送转动命令，1 秒后发送对应的停止命令
            if (type == 6) {
                NativeCaller.PPPPPTZControl(devId, 6);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                NativeCaller.PPPPPTZControl(devId, 7);
            } else if (type == 4) {
                NativeCaller.PPPPPTZControl(devId, 4);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                NativeCaller.PPPPPTZControl(devId, 5);
            } else if (type == 0) {
                NativeCaller.PPPPPTZControl(devId, 0);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                NativeCaller.PPPPPTZControl(devId, 1);
            } else if (type == 2) {
                NativeCaller.PPPPPTZControl(devId, 2);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                NativeCaller.PPPPPTZControl(devId, 3);
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Clearing the flag here lets the next swipe start another pulse.
            isControlDevice = false;
        }

    }

    private boolean isControlDevice;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch hides the gesture hint. The first event of a sequence fixes the start point,
        // and the event is then passed to the fling detector, whose result is returned.
        if (gesture.getVisibility() == View.VISIBLE) {
            gesture.setVisibility(View.INVISIBLE);
        }
        if (!isDown) {
            x1 = event.getX();
            y1 = event.getY();
            isDown = true;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                originalScale = getScale();
                break;
            case MotionEvent.ACTION_UP:
                // A release within 25 pixels of the start on both axes counts as a tap and clears
                // the second-pointer flag; all tracking points are reset.
                if (Math.abs(x1 - x2) < 25 && Math.abs(y1 - y2) < 25) {
                    if (isSecondDown) {
                        isSecondDown = false;
                    }
                }
                x1 = 0;
                x2 = 0;
                y1 = 0;
                y2 = 0;
                isDown = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                isSecondDown = true;
                break;
            case MotionEvent.ACTION_MOVE:
                x2 = event.getX();
                y2 = event.getY();
                // Copies mode into a local that nothing reads; the move case only stores the
                // latest point.
                int actionCode = mode;
                break;
            default:
                break;
        }
        return gestureDetector.onTouchEvent(event);
    }

    //分析速度
    //总接收流量（网量）
    private long lastTotalRxBytes = 0;
    private long lastTimeStamp = 0;

    /**
     * Returns 0 when per-uid counting is unsupported for this app. Otherwise it returns the
     * device-wide received total in whole KB, so 2048000 bytes gives 2000.
     */
    private long getTotalRxBytes() {

        return TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes() / 1024);//转为KB
    }
}
