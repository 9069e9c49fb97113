/*
 * Shows an alarm screen that lists the sensors which raised an alarm, and loops a warning sound
 * for each alarm type until the sound is stopped or times out. The launching intent seeds the
 * device list and the sound playlist. Later alarms arrive through the broadcast receiver, which
 * updates listdata for the adapter and listSound for the MediaPlayer chain. Each new sound type
 * restarts a delayed runnable on mHandler that stops playback after alarmDuration seconds, a value
 * loaded from the host's alarm config and cached for onResume. Playback also stops on gesture-lock
 * cancellation, on a mode-change broadcast carrying 4, or on destroy.
 */
package com.syrora.smallhost.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braletor.smallhost.service.server.MessageSender;
import com.braletor.smallhost.service.server.socket.listener.DataCallback;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.GlobalConstant;
import com.syrora.smallhost.config.SecurityModeEnum;
import com.syrora.smallhost.config.XHCAppConfig;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHAlarmConfigEntity;
import com.syrora.smallhost.entity.SHConfigEntity;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.tool.GestureLockDialog;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.Md5Util;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.smallhost.view.gesturelockview.GestureLockView2;
import com.syrora.support.PercentLinearLayout;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class S_AlarmUpDataActivity extends BaseActivity {

    private TextView tvTitle;
    private PercentLinearLayout lyreturnback;
    private Button btnAlarmAancel;
    private ListView listView_updata;
    private SHDeviceInfoEntity deviceInfoEntity;
    private SimpleListAdapter<SHDeviceInfoEntity> adapter;
    private PopupWindow myPopupWindow;
    private TextView tvPwdInfo;
    private SHConfigEntity configEntity;
    /**
     * Seconds the sound keeps playing after the latest new alarm type; the default 300 becomes a
     * 300000 ms delay in handleMessage until the host config replaces it.
     */
    private int alarmDuration = 300;
    /**
     * Raw resource id last looked up by getRawId; it is 0 when no resource matched the name.
     */
    private int resId1;
    private ImageView ivReturn;
    /**
     * Labels indexed by alarm type minus one, so type 1 reads element 0.
     */
    private String[] alarmTypeArray;
    /**
     * Rows shown by the adapter, at most one per matching device id, in order of first report.
     */
    private ArrayList<SHDeviceInfoEntity> listdata = new ArrayList<>();
    /**
     * Scratch flags reused by the receiver for its duplicate checks on sound type and device.
     */
    boolean is_sound = false;
    boolean is_exist = false;

    // 布防广播接收器
    private BroadcastReceiver mybroadcastReceive = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {
            // Handles two actions: sensor alarm reports, which update the rows and the playlist,
            // and security-mode changes, which may close the screen; any other action is ignored.
            String action = intent.getAction();
            if (action.equals(GlobalConstant.SH_SENSOE_UPDATA)) { // 警情
                IHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The device arrives in the same bundle keys that onCreate reads,
                        // alarm_updata and sensor_alarm_updata.
                        Bundle bundle = new Bundle();
                        bundle = intent.getBundleExtra("alarm_updata");
                        SHDeviceInfoEntity deviceInfoEntity = (SHDeviceInfoEntity) bundle
                                .getSerializable("sensor_alarm_updata");

                        // 集合为空时直接添加到集合
                        if (listdata.size() == 0) {
                            listdata.add(deviceInfoEntity);
                            adapter.setmDatas(listdata);
                            adapter.notifyDataSetChanged();
                        } else {

                            // 集合不为空,不能直接添加到集合，需要判断是否和集合中的设备相同
                            is_exist = false;
                            // A device already listed is replaced in place so its row shows the
                            // newest report; for example, rows [A, B] plus a new report for B give
                            // [A, B'], while an unknown device C gives [A, B, C].
                            for (int i = 0; i < listdata.size(); i++) {
                                if (listdata.get(i).getDeviceid() == deviceInfoEntity.getDeviceid()) {
                                    is_exist = true;
                                    listdata.set(i, deviceInfoEntity);
                                    break;
                                }
                            }
                            if (!is_exist) {
                                listdata.add(deviceInfoEntity);
                            }

                            adapter.setmDatas(listdata);
                            adapter.notifyDataSetChanged();
                        }

                        // 判断listSound是否为空,如果为空,直接添加到集合
                        if (listSound.size() == 0) {
                            Log.e("", "listSound.size() =" + listSound.size());
                            listSound.add(deviceInfoEntity.getWarmtype() + "");

                            // Releases any leftover player and cancels the pending timeout before
                            // startPlayer reassigns mPlayer.
                            stopPlayingVoiceTips();
                            // startPlayer advances id, so after it plays index 0, id points at 1,
                            // the next entry for the completion listener.
                            id = 0;
                            startPlayer(getRawId(listSound.get(0)));

                        } else {
                            if (listSound.size() <= 0) {
                                return;
                            }

                            // 对比,有相同的就return
                            is_sound = false;
                            // A type already in the playlist is already looping, so the method
                            // returns before re-arming the timeout; only new types are appended,
                            // and the completion listener picks them up on its next cycle.
                            for (int i = 0; i < listSound.size(); i++) {
                                if (listSound.get(i).equals(deviceInfoEntity.getWarmtype() + "")) {
                                    is_sound = true;
                                    break;
                                }
                            }

                            if (is_sound) {
                                return;
                            }

                            // 添加进列表
                            listSound.add(deviceInfoEntity.getWarmtype() + "");
                        }

                        // Restarts the stop timer both for a fresh start and for a newly appended
                        // type.
                        mHandler.sendEmptyMessage(8193);
                    }
                });

            } else if (action.equals(GlobalConstant.SH_ALARM_UPDATA)) { // 布防
                // Only a mode value of 4 silences and closes the screen; 0, a missing extra and
                // every other value are ignored.
                if (0 == intent.getIntExtra("sh_alarm_modify", 0)) {
                    return;
                } else if ((4 == intent.getIntExtra("sh_alarm_modify", 0))) {
                    stopPlayingVoiceTips();
                    finish();
                } else {
                    return;
                }

            } else {
                return;
            }
        }
    };

    /**
     * Playlist of distinct alarm types stored as strings; getRawId maps each to the raw resource
     * named xhc plus the type.
     */
    private List<String> listSound = new ArrayList<>();
    /**
     * Index of the next playlist entry to play; startPlayer increments it on each start.
     */
    int id = 0;
    private MediaPlayer mPlayer;


    private MediaPlayer.OnCompletionListener listener = new MediaPlayer
            .OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // With several types, it plays them in turn and wraps around. For [1, 3], the first
            // start leaves id at 1, this call plays type 3 and leaves id at 2, which is reset to 0
            // so the next completion plays type 1 again.
            if (listSound.size() > 1) {
                if (id < listSound.size()) {
                    mp.stop();
                    mp.release();
                    startPlayer(getRawId(listSound.get(id)));
                }

                if (id >= listSound.size()) {
                    id = 0;
                    return;
                }
            } else if (listSound.size() == 1) {
                // A single type loops by restarting itself each time it ends.
                id = 0;
                mp.stop();
                mp.release();
                startPlayer(getRawId(listSound.get(0)));
            } else {
                // With an empty playlist, the finished player is released and no new one is
                // started, which ends the loop.
                mp.stop();
                mp.release();
            }

        }
    };

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer
            .OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mp.pause();
            mp.stop();
            mp.release();
            // Only the current player clears the shared state, so the next alarm broadcast sees an
            // empty playlist and starts playback afresh.
            if (mp == mPlayer) {
                mPlayer = null;
                listSound.clear();
            }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        }
    };

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 8193 is the only message handled: any pending stop is cancelled and rescheduled, so
            // the sound lasts alarmDuration seconds past the latest new alarm type; for example,
            // 300 gives 300000 ms.
            if (msg.what == 8193) {
                // 取消延时消息
                mHandler.removeCallbacks(runnable);
                mHandler.postDelayed(runnable, alarmDuration * 1000);

            }

        }


    };

    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            stopPlayingVoiceTips();
        }
    };

    /**
     * Looks up a raw resource named xhc followed by the alarm type, so type 2 looks for xhc2;
     * getIdentifier yields 0 when no such resource exists.
     */
    private int getRawId(String name) {

        String string = "xhc" + name;
        Log.e("resId1", "name=" + name);

        resId1 = getResources().getIdentifier(string, "raw", context
                .getPackageName());

        Log.e("resId1", "resId1=" + resId1);
        return resId1;
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        lyreturnback = (PercentLinearLayout) findViewById(R.id.lv_left_tab);
        ivReturn = (ImageView) findViewById(R.id.iv_tap_return);
        btnAlarmAancel = (Button) findViewById(R.id.btn_cancel_defence);
        listView_updata = (ListView) findViewById(R.id.lv_alarm_updata);
        tvTitle.setText(XHCApplication.getStringResources(R.string.to_warn));
        ivReturn.setImageResource(R.drawable.s_alarm_cancel_1);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes the first back-key press so it never reaches onKeyDown; the screen is left
        // through the return control, the cancel flow or a mode-change broadcast instead.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event
                    .getRepeatCount() == 0) {
                return true;
            }

        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void initViews() {

    }

    // 注册广播接收器
    private void registerBraodCast() {
        // Listens for both the security-mode change action and the sensor alarm action; registered
        // in onStart and unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(GlobalConstant.SH_ALARM_UPDATA);
        intentFilter.addAction(GlobalConstant.SH_SENSOE_UPDATA);
        registerReceiver(mybroadcastReceive, intentFilter);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_s_alarm_updata);
        alarmTypeArray = getResources().getStringArray(R.array
                .alarm_sound_type);
        initView();
        registerListeners();
        Log.e("SHAlarmUpDataActivity", "SHAlarmUpDataActivity启动了");
        // The launching intent must carry a bundle under alarm_updata. Its device, if present,
        // becomes the only row and the only sound, playback starts at once, and the stop timer is
        // armed with the current duration before the config request below is made.
        Intent intent = getIntent();
        deviceInfoEntity = new SHDeviceInfoEntity();
        Bundle bundle = new Bundle();
        bundle = intent.getBundleExtra("alarm_updata");
        Serializable serializable = bundle.getSerializable
                ("sensor_alarm_updata");
        if (serializable != null && serializable instanceof
                SHDeviceInfoEntity) {

            if (listdata != null) {
                listdata.clear();
            } else {
                listdata = new ArrayList<>();
            }
            deviceInfoEntity = (SHDeviceInfoEntity) serializable;
            listdata.add(deviceInfoEntity);
            if (listSound != null) {
                listSound.clear();
            }
            listSound.add(deviceInfoEntity.getWarmtype() + "");

            startPlayer(getRawId(listSound.get(0)));
            mHandler.sendEmptyMessage(8193);

            // On a first create, adapter is still null here because it is built after this block,
            // and the new adapter then reads listdata directly.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            Log.e("listdata size", listdata.size() + "");
        }

        // The adapter is given listdata itself, so the receiver's changes followed by
        // notifyDataSetChanged refresh the rows.
        adapter = new SimpleListAdapter<SHDeviceInfoEntity>(context,
                listdata, R.layout.item_s_alarm_updata) {
            @Override
            public void convert(CommonViewHolder holder, SHDeviceInfoEntity
                    entity, int position) {
                TextView tvName = (TextView) holder.findView(R.id
                        .tv_serson_name);
                TextView tvType = (TextView) holder.findView(R.id
                        .tv_serson_type);
                View lv = holder.findView(R.id.view_alarm_line);
                if (entity != null) {
                    // The divider under the last row is hidden.
                    lv.setVisibility(position == listdata.size() - 1 ? View
                            .INVISIBLE : View.VISIBLE);
                    tvName.setText(entity.getDevicename());
                    // Type 0 shows the not-set label; other types index alarmTypeArray from 1, so
                    // type 3 shows element 2.
                    tvType.setText(entity.getWarmtype() == 0 ? XHCApplication
                            .getStringResources(R.string.device_not_set) :
                            alarmTypeArray[entity.getWarmtype() - 1]);
                }

            }
        };
        listView_updata.setAdapter(adapter);

        // Fetches alarm configs with argument 0. The first entry's warm time becomes alarmDuration
        // for the next timer restart, and it is cached as cur_global_config together with the
        // current host MAC, which onResume reads back; failures keep the current duration.
        SmallHostRepository.getInstance().loadAlarmConfigs("0", new
                ResultCallback
                () {
            @Override
            public void onSuccess(Object object) {
                List<SHAlarmConfigEntity> configEntities = (List<SHAlarmConfigEntity>) object;
                if (configEntities.size() > 0) {
                    SHAlarmConfigEntity sHAlarmConfigEntity = configEntities
                            .get(0);
                    alarmDuration = sHAlarmConfigEntity.getWarmtime();
                    SHConfigEntity configEntity1 = new SHConfigEntity();
                    configEntity1.setAlarmConfigEntity
                            (sHAlarmConfigEntity);
                    configEntity1.setDev_mac(XHCAppConfig.SH_Cur_Mac);
                    mCache.put("cur_global_config", configEntity1);
                    configEntity = configEntity1;

                }
            }

            @Override
            public void onFailure(String error, Object expData) {

            }
        }, false, 3000L, "");


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Silences the sound and cancels the pending stop before the receiver is unregistered.
        stopPlayingVoiceTips();
        listdata.clear();
        unregisterReceiver(mybroadcastReceive);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends NATIVE_ALARM_UPDATA on every resume, then reloads the cached config so that a
        // duration saved by an earlier load applies here too.
        Intent intent = new Intent();
        intent.setAction(GlobalConstant.NATIVE_ALARM_UPDATA);
        context.sendBroadcast(intent);
        configEntity = (SHConfigEntity) mCache.getAsObject("cur_global_config");
        if (configEntity != null) {
            alarmDuration = configEntity.getAlarmConfigEntity().getWarmtime();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerBraodCast();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void registerListeners() {
        listView_updata.setOnItemClickListener(new AdapterView
                .OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int
                    position, long id) {

            }
        });

        lyreturnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnAlarmAancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the gesture lock with type 4; success only silences the sound, while the
                // receiver closes the screen when a mode-change broadcast carries 4.
                setAlarmType(4);

            }
        });

    }

    private void setAlarmType(int type) {
        GestureLockDialog lockDialog = new GestureLockDialog(context);
        lockDialog.showCancelAlarmLock(type, listView_updata, 1.0, 0.0, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                stopPlayingVoiceTips();
            }

            @Override
            public void onFailure(String error, Object expData) {
            }
        });

    }

    /**
     * Builds a gesture-lock popup over the list. A pattern of at least 3 points is sent as the
     * password of a modify command that removes security; shorter patterns only show a toast.
     */
    public void initMyPopupWindow() {
        View popView = getLayoutInflater().inflate(R.layout
                .dialog_alarm_cancel_lock, null);

        final int pw_width = getWindowManager().getDefaultDisplay().getWidth();
        final int pw_height = getWindowManager().getDefaultDisplay()
                .getHeight();

        tvPwdInfo = (TextView) popView.findViewById(R.id
                .tv_alarm_updata_pwd);
        GestureLockView2 gestureLockView = (GestureLockView2) popView
                .findViewById(R.id.gv_alarm_update_lock);
        gestureLockView.configure(false, true);
        gestureLockView
                .setOnGestureFinishListener(new GestureLockView2.OnGestureFinishListener
                        () {
                    @Override
                    public void onFinish(String res) {
                        tvPwdInfo.setText("");
                        if (res.length() < 3) {
                            ToastUtil.showResToast(S_AlarmUpDataActivity.this.context, R.string
                                    .password_short);
                        } else {
                            senddata("modify", res, SecurityModeEnum.rmSecurity.getValue());
                        }

                    }

                    @Override
                    public void onResult(boolean success) {

                    }
                });


        // The popup is focusable and as wide as the list; with outside touch enabled and a
        // background drawable set, tapping outside dismisses it.
        myPopupWindow = new PopupWindow(popView, listView_updata.getWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        myPopupWindow.setOutsideTouchable(true);
        myPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        if (myPopupWindow.isShowing()) {
            myPopupWindow.dismiss();
        } else {
            View rootview = listView_updata;
            myPopupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * @param password       密码 明文
     * @param security_mode  安防模式
     */

    private void senddata(final String command, final String password, final
    String security_mode) {
        // Both callbacks post to IHandler before touching views.
        DataCallback d = new DataCallback() {
            @Override
            public void IDataBackSuccess(final String msgType, final String keyId, final String data) {
                IHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (msgType.equals(msgType)) {
                            // Replies are ignored, leaving the screen open, when keyId is the text
                            // null, msgType is empty, data does not parse, or the result is
                            // anything other than success.
                            if ("null".equalsIgnoreCase(keyId) || TextUtils.isEmpty(msgType)) {
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(data);

                                if (!jsonObject.getString("result").equals("success")) {
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                            // 控制撤防和布防的处理
                            if (security_mode.equals(SecurityModeEnum.rmSecurity
                                    .getValue())) {
                                // Only a successful removal of security closes the popup, silences
                                // the sound and finishes the activity; other modes leave
                                // everything as it is.
                                if (myPopupWindow != null && myPopupWindow.isShowing()) {
                                    myPopupWindow.dismiss();
                                }
                                stopPlayingVoiceTips();
                                finish();
                            } else {
                                return;
                            }


                        }
                    }
                });
            }

            @Override
            public void IDataBackError(String msgType, final String intentCommand) {
                IHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The error text is shown only once the popup has been built, since
                        // tvPwdInfo is set up together with it.
                        if (myPopupWindow != null) {
                            tvPwdInfo.setText(R.string.pwd_error);
                        }
                    }
                });
            }
        };
        // The request carries msg_type security_mode_change plus the command, the account, the
        // phone role and the target mode; the password is added only for modify, as an MD5 hash of
        // the plain text.
        HashMap<String, Object> modifyMap = new HashMap<String, Object>();
        modifyMap.put("msg_type", "security_mode_change");
        modifyMap.put("command", command);
        modifyMap.put("from_account", XHCApplication.FROM_ACCOUNT);
        modifyMap.put("from_role", "phone");
        modifyMap.put("security_mode", security_mode);
        if (command.equals("modify")) {
            modifyMap.put("password", Md5Util.md5(password));
        }
        MessageSender.sendLocalMessage(modifyMap, d);
    }



    // 开始播放声音提示
    private void startPlayer(int rawId) {

        // id is advanced before playback, so after starting index n it holds n + 1 for the
        // completion listener.
        id++;
        // A new player is made for each sound; any previous one has been released by the
        // completion listener or stopPlayingVoiceTips before mPlayer is reassigned.
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(listener);
        mPlayer.setOnErrorListener(errorListener);

        Uri uri;

        // Plays the raw resource by id through an android.resource URI; prepare runs
        // synchronously, and any failure is only logged, so the screen stays silent.
        uri = Uri.parse("android.resource://" + getPackageName() + "/" +
                rawId);

        try {
            mPlayer.setDataSource(this, uri);
            mPlayer.prepare();
            mPlayer.start();
            Log.e("mPlayer.start()", "开始播放");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the pending timeout, releases the player and empties the playlist, so the next alarm
     * broadcast takes the fresh-start path; when no player exists, only the timeout is cancelled.
     */
    public void stopPlayingVoiceTips() {

        mHandler.removeCallbacks(runnable);

        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            }
            mPlayer.release();
            listSound.clear();
            mPlayer = null;

        }
    }
}
