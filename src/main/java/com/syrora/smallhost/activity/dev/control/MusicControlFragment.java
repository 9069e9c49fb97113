/*
 * Shows a music device's power, volume, play state, play mode and source, and sends control
 * commands for them. The device entity comes from the fragment arguments, and its states JSON is
 * decoded by refreshView. initData then sends the current states once. While the fragment is
 * resumed, a state listener on DeviceDataManager passes pushed updates for this device id to
 * refreshView, and onPause clears the listener. Taps are turned into action numbers 1 to 9 for
 * controlDev. controlDev edits a parsed copy of the stored states and sends it with a control
 * code, but leaves the stored states unchanged, so the screen changes only when new state comes
 * back through refreshView.
 */
package com.syrora.smallhost.activity.dev.control;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.braletor.smallhost.service.server.socket.util.LogUtils;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.config.SHDevType;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.fragment.BaseFragment;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.DeviceDataManager;
import com.syrora.smallhost.tool.DeviceStateListener;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.ScreenUtil;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are bound and their click handlers wired by the ViewInject annotations when onCreateView
 * calls BaseActivity.initInjectedView.
 */
public class MusicControlFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;
    @ViewInject(id = R.id.seekbar_music_vol)
    SeekBar seekBar;
    @ViewInject(click = "onClick", id = R.id.iv_playstate_prior)
    ImageView iv_playstate_prior;
    @ViewInject(click = "onClick", id = R.id.iv_playstate_next)
    ImageView iv_playstate_next;
    @ViewInject(click = "onClick", id = R.id.iv_playstate_play)
    ImageView iv_playstate_play;
    @ViewInject(click = "onClick", id = R.id.iv_playmode)
    ImageView iv_playmode;
    @ViewInject(click = "onClick", id = R.id.iv_music_power)
    ImageView iv_music_power;
    @ViewInject(click = "onClick", id = R.id.ly_music_volume)
    PercentLinearLayout ly_music_volume;
    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;

    @ViewInject(click = "onClick", id = R.id.btn_play_source)
    Button btnSource;

    private SHDeviceInfoEntity deviceInfoEntity;

    /**
     * Copies of the last decoded state: is_open comes from "power", vol_values from "voice",
     * play_state from "playstate" and play_mode from "playmode".
     */
    private boolean is_open;
    private int vol_values;
    private int play_state;
    private int play_mode;
    /**
     * Play source: 1 is DVD, 2 is MP3 and 3 is RADIO. It stays 0 until a state containing "source"
     * is decoded.
     */
    private int play_source = 0;
    /**
     * Written by a popup choice just before controlDev(9), which sends it as the new "source".
     */
    private int select_play_source = 0;

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    /**
     * Non-null only while a source popup created by showAddTypeDialog is live; each choice
     * dismisses it and clears this reference.
     */
    private PopupWindow mPopupWindow = null;

    @Override
    protected void lazyLoad() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_s_c_music, container, false);
        // Injection has to come before refreshView, which already writes to the injected image
        // views and seek bar.
        BaseActivity.initInjectedView(this, view);
        Bundle bundle = getArguments();
        if (bundle != null) {
            deviceInfoEntity = (SHDeviceInfoEntity) bundle.getSerializable("dev_info_entity");
            refreshView(deviceInfoEntity.getStates());
        }
        initView();
        initData();
        return view;
    }

    /**
     * Sends the device's identifiers together with its current states string once, when the view
     * is created, and ignores the result. It does nothing without an entity.
     */
    private void initData() {
        if (deviceInfoEntity == null) return;
        SmallHostRepository.getInstance().controlBspDevice(deviceInfoEntity.getDeviceid(), deviceInfoEntity.getExtreadd(),
                deviceInfoEntity.getNetaddr(), deviceInfoEntity.getDev_key(),
                deviceInfoEntity.getStates(), new ResultCallback() {
                    @Override
                    public void onFailure(String errorCode, Object message) {
                    }

                    @Override
                    public void onSuccess(Object result) {
                    }
                }, true, 3000, "");
    }

    /**
     * A new listener is installed on every resume and removed in onPause, so pushed states are
     * applied only while the fragment is in the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (deviceInfoEntity != null) {
            DeviceDataManager.getInstance().setStateListener(new DeviceStateListener() {
                @Override
                public void onStateClick(int deviceid, Object obj) {
                    // Updates for other device ids are ignored. The payload must be JSON text with
                    // a "states" string.
                    if (deviceid != deviceInfoEntity.getDeviceid())
                        return;
                    try {
                        JSONObject json = new JSONObject(obj.toString());
                        refreshView(json.getString("states"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onBackFailure(String errorCode, Object message) {

                }
            });

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        DeviceDataManager.getInstance().clearStateListener();
    }

    /**
     * A null or empty states string leaves everything unchanged. Otherwise the string is stored on
     * the entity before parsing, so later commands are built from it even if parsing fails.
     */
    private void refreshView(String states) {
        if (StringValidator.isEmptyOrNull(states))
            return;
        // refreshView must not run before deviceInfoEntity is set, because the states are written
        // onto it here.
        deviceInfoEntity.setStates(states);
        if (!StringValidator.isEmptyOrNull(states)) {
            try {
                JSONObject jo = new JSONObject(states);
                if (jo.has("power")) {
                    if ("on".equals(jo.getString("power"))) {
                        iv_music_power.setImageResource(R.drawable.s_dev_temp_power_on);
                        is_open = true;
                    } else {
                        iv_music_power.setImageResource(R.drawable.s_dev_temp_power_off);
                        is_open = false;
                    }
                }
                // "power" is optional, but "playmode", "voice", "playstate" and "source" are read
                // with getInt. A missing key throws and skips the remaining views, while the views
                // already set keep their new values. Play modes 1 to 4 each have an icon, and any
                // other value shows the single-mode icon.
                play_mode = jo.getInt("playmode");
                if (play_mode == 1) {
                    iv_playmode.setImageResource(R.drawable.s_music_playmode_single);
                } else if (play_mode == 2) {
                    iv_playmode.setImageResource(R.drawable.s_music_playmode_order);
                } else if (play_mode == 3) {
                    iv_playmode.setImageResource(R.drawable.s_music_playmode_cycle);
                } else if (play_mode == 4) {
                    iv_playmode.setImageResource(R.drawable.s_music_playmode_random);
                } else {
                    iv_playmode.setImageResource(R.drawable.s_music_playmode_single);
                }
                // The volume comes straight from "voice" as the seek bar progress.
                vol_values = jo.getInt("voice");
                seekBar.setProgress(vol_values);

                play_state = jo.getInt("playstate");
                if (play_state == 1) {
                    iv_playstate_play.setImageResource(R.drawable.s_music_playstate_play);
                } else {
                    iv_playstate_play.setImageResource(R.drawable.s_music_playstate_stop);
                }
                // Values other than 1, 2 or 3 leave the button text as it was.
                play_source = jo.getInt("source");
                if (play_source == 1) {
                    btnSource.setText("DVD");
                } else if (play_source == 2) {
                    btnSource.setText("MP3");
                } else if (play_source == 3) {
                    btnSource.setText("RADIO");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The title falls back to the dimming_lights string and is replaced by the device name when an
     * entity is present.
     */
    private void initView() {
        tvTitle.setText(R.string.dimming_lights);
        if (deviceInfoEntity != null) {

            tvTitle.setText(deviceInfoEntity.getDevicename());
        }
        // Volume is sent only when the finger lifts, so one drag sends at most one command no
        // matter how many progress changes it causes.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                vol_values = seekBar.getProgress();
                controlDev(3);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });
    }

    /**
     * Each button maps to a controlDev action: previous 5, next 8, play/pause 6 or 7, play mode 4,
     * power 1, and volume 3 (from the seek bar).
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_playstate_prior:
                controlDev(5);
                break;
            case R.id.iv_playstate_next:
                controlDev(8);
                break;
            case R.id.iv_playstate_play:
                // Play state 1 sends action 7, which requests playstate 2. Any other state sends
                // action 6, which requests playstate 1.
                if (play_state == 1) {
                    controlDev(7);
                } else {
                    controlDev(6);
                }
                break;
            case R.id.iv_playmode:
                controlDev(4);
                break;
            case R.id.iv_music_power:
                controlDev(1);
                break;
            case R.id.btn_play_source:
                // Devices of type MusicBS get a toast saying source switching is not supported,
                // and no popup opens. controlDev(9) checks the same type again.
                if (deviceInfoEntity.getDev_type() == SHDevType.MusicBS.getTypeValue()) {
                    ToastUtil.showTextToast(context, "该设备不支持切换音源功能");
                    return;
                }
                showAddTypeDialog(btnSource, play_source);
                break;
            case R.id.lv_left_tab:
                context.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a command from the stored states and sends it with a control flag through
     * sendBspEntityControl. The stored states are not changed here, so two quick taps both start
     * from the same stored state until refreshView stores a newer one. An action number outside 1
     * to 9 sends the unchanged JSON with flag 0.
     */
    private void controlDev(int action) {
        if (deviceInfoEntity == null)
            return;
        String states = deviceInfoEntity.getStates();
        String data = "";
        int cFlag = 0;
        try {
            JSONObject jo = new JSONObject(states);
            // "power" is read for every action. States without it throw here, so nothing is sent
            // for any action.
            String postion = jo.getString("power");
            if (action == 1) {
                if ("on".equals(postion)) {
                    jo.put("power", "off");
                    cFlag = 65513;
                } else {
                    jo.put("power", "on");
                    cFlag = 65512;
                }
            } else if (action == 2) {
                cFlag = 65526;
                if (jo.getInt("mute") == 0) {
                    jo.put("mute", 1);
                } else {
                    jo.put("mute", 0);
                }
            } else if (action == 3) {
                // Only the direction is encoded in the flag. For example, stored voice 10 and bar
                // 14 gives 65514 with voice 14, while stored voice 14 and bar 10 gives 65515.
                // Equal values return without sending.
                int progress = seekBar.getProgress();
                int vol = jo.getInt("voice");
                if (vol > progress) {
                    cFlag = 65515;
                } else if (vol < progress) {
                    cFlag = 65514;
                } else {
                    return;
                }
                jo.put("voice", progress);
            } else if (action == 4) {
                cFlag = 65522;
                // Cycles from the cached play_mode through 1 to 4: 4 becomes 1, and an unset 0
                // becomes 1.
                int mode = play_mode;
                mode++;
                if (mode > 4) {
                    mode = 1;
                }
                jo.put("playmode", mode);
            } else if (action == 5) {
                cFlag = 65520;
                jo.put("playstate", 1);
            } else if (action == 6) {
                cFlag = 65517;
                jo.put("playstate", 1);
            } else if (action == 7) {
                cFlag = 65518;
                jo.put("playstate", 2);
            } else if (action == 8) {
                cFlag = 65521;
                jo.put("playstate", 1);
            } else if (action == 9) {
                if (deviceInfoEntity.getDev_type() == SHDevType.MusicBS.getTypeValue()) {
                    return;
                }
                cFlag = 65523;
                jo.put("source", select_play_source);
            }
            // The whole modified states object is sent as the data, not just the changed key.
            data = jo.toString();
            LogUtils.log("----------------------- data to ------------------= " + data);
            SmallHostRepository.getInstance().sendBspEntityControl(deviceInfoEntity,cFlag, data, true, "", 3000);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens a source picker with the current source preselected. Each choice stores
     * select_play_source, sends action 9, and then dismisses and clears the popup.
     */
    private void showAddTypeDialog(final View anchorView, int tapSource) {
        // 用于PopupWindow的View
        View contentView = LayoutInflater.from(context).inflate(R.layout.
                dialog_s_music_source_select, null);

        final TextView tvRadio = (TextView) contentView.findViewById(R.id.tv_source_radio);
        TextView tvMp3 = (TextView) contentView.findViewById(R.id.tv_source_mp3);
        TextView tvDvd = (TextView) contentView.findViewById(R.id.tv_source_dvd);


        // Source numbers match refreshView: 3 is radio, 2 is MP3 and 1 is DVD. Any other value
        // leaves nothing selected.
        if (tapSource == 3) {
            tvRadio.setSelected(true);
        } else if (tapSource == 2) {
            tvMp3.setSelected(true);
        } else if (tapSource == 1) {
            tvDvd.setSelected(true);
        }
        // mPopupWindow is assigned only after these listeners are attached, so they read the field
        // when the tap happens rather than capturing it now.
        tvRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_play_source = 3;
                controlDev(9);
                if (mPopupWindow != null) {
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                    mPopupWindow = null;
                }
            }
        });
        tvMp3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_play_source = 2;
                controlDev(9);
                if (mPopupWindow != null) {
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                    mPopupWindow = null;
                }
            }
        });

        tvDvd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_play_source = 1;
                controlDev(9);
                if (mPopupWindow != null) {
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                    mPopupWindow = null;
                }
            }
        });
        // The popup size scales with screen width. For example, a width of 1000 gives a popup 230
        // wide and 370 high.
        double screenWidth = ScreenUtil.getScreenWidth(context);
        int width = (int) (screenWidth * 0.23);
        int height = (int) (screenWidth * 0.37);
        mPopupWindow = new PopupWindow(contentView, width, height, true);
        // 允许点击外部消散
        mPopupWindow.setOutsideTouchable(true);
        // 设置一个背景色，有些属性是必须要设置背景色才能生效
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 获取需要在其上方显示的控件的位置信息
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        // The popup is placed so its bottom edge meets the anchor's top edge, shifted left by half
        // the anchor's width. For example, an anchor at (400, 900) that is 120 wide, with a popup
        // height of 370, puts the popup at (340, 530).
        mPopupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, (left -
                        (anchorView.getWidth() / 2)),
                top - height);
    }


    /**
     * Changes the window alpha of the given activity. setAttributes must be called again for the
     * new layout params to take effect.
     */
    private void backgroundAlpha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().setAttributes(lp);
    }
}
