/*
 * Lets the user name an infrared remote, pick a room from a grid, and then register that remote as
 * a device. The fragment arguments supply the remote id, the plug token and the remote type, and
 * `service.init` fills in the user token later, asynchronously. Tapping confirm runs a chain of
 * callbacks: it downloads the remote by id, saves it to the local database, asks the plug service
 * for an auth code, builds a JSON payload and adds the device through `SmallHostRepository`. Room
 * state is shared between the grid adapter, the click listener and the confirm handler:
 * `roomList`, `select_roomid` and `select_roomtype`.
 */
package com.syrora.smallhost.fragment.IR;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braletor.smallhost.service.server.SHSocketService;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.SHDevType;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHRoomInfoEntity;
import com.syrora.smallhost.fragment.BaseFragment;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentFrameLayout;
import com.syrora.support.PercentLinearLayout;
import com.ixtetro.client.IRemoteClient;
import com.ixtetro.client.impl.RemoteClient;
import com.ixtetro.database.DataBaseManager;
import com.ixtetro.network.service.IIxtetroPlugNetService;
import com.ixtetro.network.service.IxtetroPlugClient;
import com.ixtetro.network.service.PlugErrCode;
import com.ixtetro.remote.entity.Remote;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IRAddRemoteFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Gates the room reload in `onResume`, which runs whenever this is false. `initViews` sets it
     * to false when the cache holds no room list.
     */
    private boolean is_get_data;
    /**
     * Created in `initViews` over `roomList`. `onResume` hands it a new list through `setmDatas`
     * when rooms reload.
     */
    private SimpleListAdapter<SHRoomInfoEntity> adapter;

    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;
    @ViewInject(click = "onClick", id = R.id.ly_tap_right)
    PercentLinearLayout ly_tap_right;

    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;
    @ViewInject(id = R.id.iv_tap_right)
    ImageView ivSure;

    @ViewInject(id = R.id.layout_gv_root)
    PercentLinearLayout rootlayout;

    @ViewInject(click = "onClick", id = R.id.gv_room_type)
    GridView gridView;

    /**
     * Starts as the cached list, or an empty list, so the adapter never gets null. A successful
     * `loadRooms` replaces it with the loaded list.
     */
    private List<SHRoomInfoEntity> roomList;

    @ViewInject(id = R.id.etv_dev_name)
    EditText etvDevName;
    @ViewInject(id = R.id.tv_add_room_tip)
    TextView tvRoomTip;

    /**
     * -1 means no room has been chosen yet. On confirm, both -1 and 0 fall back to the first
     * room's id.
     */
    private int select_roomid = -1;
    /**
     * Grid position that is drawn as selected. It starts at 0, so the first cell is highlighted
     * before any tap.
     */
    private int select_roomtype = 0;
    private String remoteid;
    private String device_token;
    /**
     * Set only inside `onInitDone`. If confirm is tapped before that callback arrives, this is
     * still null and the add ends with a failure toast.
     */
    private String user_token;
    /**
     * A value of 1 picks the `RemoteTV` type and the `ir_dev1` default name. Any other value picks
     * `RemoteAIRC` and `ir_dev2`.
     */
    private int ir_remote_type;
    private boolean ir_match;
    private int deviceid = -1;


    /**
     * Created in `onCreateView` and later used in `onClick` to build the auth code.
     */
    IIxtetroPlugNetService service;

    /**
     * Maps a numeric device address to a localized label. The four light addresses (1, 2, 8, 14)
     * append the index, so addr 2 with index 3 gives the `dev_light_two` text followed by "3". The
     * other known addresses ignore the index, and an unknown address returns an empty string.
     */
    private String devTypeName(int addr, int index) {
        if (addr == 1) {
            return context.getResources().getString(R.string.dev_light_one) + index;
        } else if (addr == 2) {
            return context.getResources().getString(R.string.dev_light_two) + index;
        } else if (addr == 8) {
            return context.getResources().getString(R.string.dev_light_three) + index;
        } else if (addr == 14) {
            return context.getResources().getString(R.string.dev_light_four) + index;
        } else if (addr == 3) {
            return context.getResources().getString(R.string.dev_light_dim);
        } else if (addr == 4) {
            return context.getResources().getString(R.string.dev_curtian);
        } else if (addr == 5) {
            return context.getResources().getString(R.string.smart_socket);
        } else if (addr == 6) {
            return context.getResources().getString(R.string.dev_temp_control);
        } else if (addr == 224) {
            return context.getResources().getString(R.string.sensor);
        } else if (addr == 12) {
            return context.getResources().getString(R.string.dev_scence_controller);
        } else if (addr == 13) {
            return context.getResources().getString(R.string.dev_ir_controller);
        } else if (addr == 36) {
            return context.getResources().getString(R.string.duya_curtain);
        } else if (addr == 208) {
            return context.getResources().getString(R.string.fresh_air_controller);
        } else if (addr == 209) {
            return context.getResources().getString(R.string.floor_warm_controller);
        } else if (addr == 4095) {
            return XHCApplication.getStringResources(R.string.holish);
        } else if (addr == 4094) {
            return XHCApplication.getStringResources(R.string.look_dev);
        } else if (addr == 4093) {
            return XHCApplication.getStringResources(R.string.ir_t);
        }

        return "";
    }

    /**
     * Needs the injected views, so it must run after `initInjectedView`. It loads rooms from the
     * cache, finds the grid position whose room id matches `select_roomid`, and wires the adapter
     * and the item click.
     */
    protected void initViews() {
        ivSure.setImageResource(R.drawable.s_modify_1);
        tvTitle.setText(XHCApplication.getStringResources(R.string.add_infrared_dev));
        tvRoomTip.setText(R.string.dev_add_to);

        // Unchecked cast of the cached object, read under this fixed key.
        roomList = (List<SHRoomInfoEntity>) mCache.getAsObject("com.syrora.minihostsh_room_List");
        if (roomList == null) {
            is_get_data = false;
            roomList = new ArrayList<SHRoomInfoEntity>();
        }
        // If no room id matches, `select_roomtype` keeps its current value.
        for (int i = 0; i < roomList.size(); i++) {
            if (select_roomid == roomList.get(i).getRoomid()) {
                select_roomtype = i;
                break;
            }
        }
        adapter = new SimpleListAdapter<SHRoomInfoEntity>(context, roomList, R.layout.item_s_dev_modify) {

            @Override
            public void convert(CommonViewHolder holder, SHRoomInfoEntity o, int position) {
                PercentFrameLayout frameLayout = (PercentFrameLayout) holder.findView(R.id.layout_room_type_item);
                LinearLayout.LayoutParams frameLayoutParams = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
                // Each cell is one seventh of the root layout's height, so a 700px root gives
                // 100px cells. If the root has not been laid out yet, `getHeight` returns 0.
                frameLayoutParams.height = rootlayout.getHeight() / 7;
                frameLayout.setLayoutParams(frameLayoutParams);


                TextView textview = (TextView) holder.findView(R.id.tv_dev_room_modify);
                if (o != null) {
                    textview.setText(o.getRoomname());
                    // The selected position gets the green background with white text. Every other
                    // cell gets the white outlined style.
                    if (select_roomtype == position) {
                        textview.setBackgroundDrawable(IRAddRemoteFragment.this.context.getResources().getDrawable(R.drawable.bg_s_corner_green));
                        textview.setTextColor(IRAddRemoteFragment.this.context.getResources().getColor(R.color.white));
                    } else {
                        textview.setBackgroundDrawable(IRAddRemoteFragment.this.context.getResources().getDrawable(R.drawable.bg_s_corner_white_no_solid));
                        textview.setTextColor(IRAddRemoteFragment.this.context.getResources().getColor(R.color.s_text_wifi_ip));
                    }
                }

            }

        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Stores both the position, for the highlight, and the room id, for submission. It
                // then redraws the grid so the highlight moves.
                select_roomtype = position;
                select_roomid = roomList.get(position).getRoomid();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_left_tab:
                context.getSupportFragmentManager().popBackStack();
                break;
            case R.id.ly_tap_right:
                // Declared final so the nested download and add callbacks can read it.
                final String name = etvDevName.getText().toString();

                if (StringValidator.isEmptyOrNull(name)) {
                    ToastUtil.showResToast(context, R.string.tip_input_add_name);
                    return;
                }

                // With no rooms loaded there is nothing to attach the device to, so the add stops
                // here.
                if (roomList.size() == 0) {
                    ToastUtil.showResToast(context, R.string.tip_no_add_name);
                    return;
                }

                // Example: with no tap, `select_roomid` is -1, so the device goes to
                // `roomList.get(0)`.
                if (select_roomid == 0 || select_roomid == -1) {
                    select_roomid = roomList.get(0).getRoomid();
                }
                Log.e("ir remoteid", remoteid + "");

                // The dialog is stopped on the failure, remote-chat and success branches below,
                // and again in `onStop`.
                context.showProgressDialog("");
                RemoteClient remoteClient = new RemoteClient(XHCApplication.getContext());
                // The result is posted to `IHandlerFra` before any database work, toasts or dialog
                // handling.
                remoteClient.download_reomte(remoteid, new IRemoteClient.CallBackOnRemoteDownloaded() {
                    @Override
                    public void onRemoteDownloaded(int i, final Remote remote) {
                        Log.e("irdown", String.valueOf(i));
                        IHandlerFra.post(new Runnable() {
                            @Override
                            public void run() {

                                // A null remote means the download failed, so the load-failure
                                // toast is shown.
                                if (remote != null) {
                                    DataBaseManager databaseManager = DataBaseManager.getInstance();
                                    // The remote is stored locally before the device is
                                    // registered, so it stays saved even if the later steps fail.
                                    databaseManager.saveOrUpdateRemote(remote);
                                    ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.load_ok));

                                    // Needs the user token from `service.init`. Without it the
                                    // flow stops with a failure toast.
                                    if (!StringValidator.isEmptyOrNull(user_token)) {
                                        service.buildAuthenCode(device_token, user_token, 1, new IIxtetroPlugNetService.CallBackOnAuthenCodeBuilded() {

                                            @Override
                                            public void onAuthenCodeBuilded(int i, String s, String s1, String s2) {
                                                // Only result code 10000 goes on to build the
                                                // payload and add the device. Any other code closes
                                                // the dialog with a failure toast.
                                                if (i == PlugErrCode.ERRCODE_SUCCESS) {
                                                    try {
                                                        // Packs the remote id, the plug and user tokens,
                                                        // `is_share` set to true, and the three strings
                                                        // returned by the auth callback. The whole object is
                                                        // sent as one string in `addDeviceDefaultKey`.
                                                        JSONObject jsonObject = new JSONObject();
                                                        jsonObject.put("remoteid", remoteid);
                                                        jsonObject.put("plug_token", device_token);
                                                        jsonObject.put("user_token", user_token);
                                                        jsonObject.put("is_share", true);
                                                        jsonObject.put("authenCode", s);
                                                        jsonObject.put("share_remote_id", s1);
                                                        jsonObject.put("wifi_name", s2);

                                                        // Uses the current time in milliseconds as the
                                                        // device address, giving a new value on each add.
                                                        String addr = String.valueOf(System.currentTimeMillis());
                                                        // When remote chat is enabled, the add is abandoned
                                                        // after the payload is built and the
                                                        // `alert_on_native` toast is shown instead.
                                                        if (SHSocketService.isRemoteChatEnabled()) {
                                                            context.stopProgressDialog();
                                                            ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.alert_on_native));
                                                            return;
                                                        }

                                                        // Registers the device with the typed name, the
                                                        // timestamp address, the TV or AIRC type value
                                                        // chosen by `ir_remote_type`, the chosen room and
                                                        // the payload.
                                                        SmallHostRepository.getInstance().addDeviceDefaultKey(name, addr,
                                                                (ir_remote_type == 1 ? SHDevType.RemoteTV : SHDevType.RemoteAIRC).getTypeValue()
                                                                , select_roomid, jsonObject.toString(), new ResultCallback() {
                                                                    @Override
                                                                    public void onFailure(String message, Object obj) {
                                                                        context.stopProgressDialog();
                                                                        // Maps the failure message to a toast. "name exit"
                                                                        // gives the duplicate-name text, "device exit" gives
                                                                        // the already-added text, "time_out" stays silent,
                                                                        // and anything else gives the generic failure text.
                                                                        if ("name exit".equals(message)) {
                                                                            ToastUtil.showResToast(context, R.string.tip_name_same);
                                                                        } else if (message.equals("device exit")) {
                                                                            ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.dev_is_in));
                                                                        } else if ("time_out".equals(message)) {
                                                                            // timeouts show no message
                                                                        } else {
                                                                            ToastUtil.showResToast(context, R.string.tip_operate_failure);
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onSuccess(Object obj) {
                                                                        // Success closes the progress dialog and
                                                                        // finishes the activity.
                                                                        context.stopProgressDialog();
                                                                        ToastUtil.showResToast(context, R.string.tip_operate_succeed);
                                                                        // Ends the whole host activity rather than popping
                                                                        // back to an earlier fragment.
                                                                        context.finish();
                                                                    }
                                                                }, true, 3000L, "");

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    // Any auth result code other than success lands
                                                    // here.
                                                    context.stopProgressDialog();
                                                    ToastUtil.showResToast(context, R.string.tip_operate_failure);
                                                }
                                            }
                                        });
                                    } else {
                                        context.stopProgressDialog();
                                        ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.tip_operate_failure));
                                    }

                                } else {
                                    context.stopProgressDialog();
                                    ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.load_failer));
                                }

                            }
                        });
                    }
                });

                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_s_dev_modify, container, false);

        // Views are injected before the arguments are read, because the default name is written
        // into `etvDevName`.
        BaseActivity.initInjectedView(this, view);

        Bundle mBundle = getArguments();
        // Without arguments, `remoteid` and both tokens stay null and the name field stays empty.
        if (mBundle != null) {

            remoteid = mBundle.getString("remoteid");
            device_token = mBundle.getString("select_plug_token");
            ir_remote_type = mBundle.getInt("ir_remote_type");
            ir_match = mBundle.getBoolean("ir_match");
            if (ir_remote_type == 1) {
                etvDevName.setText(XHCApplication.getStringResources(R.string.ir_dev1));
            } else {
                etvDevName.setText(XHCApplication.getStringResources(R.string.ir_dev2));
            }
        }


        // Runs after the arguments are read, so the room lookup uses the current `select_roomid`.
        initViews();

        service = new IxtetroPlugClient(XHCApplication.getContext());
        // The init result arrives asynchronously. `user_token` is only set when the returned
        // string is non-null.
        service.init(new IIxtetroPlugNetService.CallBackOnInitDone() {
            @Override
            public void onInitDone(int i, String s) {
                if (s != null) {
                    Log.e("usertoken", s);
                    user_token = s;
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!is_get_data) {
            // Loads the room list. Failures are ignored, which leaves the current list and grid as
            // they are.
            SmallHostRepository.getInstance().loadRooms("0", new ResultCallback() {
                @Override
                public void onFailure(String message, Object obj) {
                }

                @Override
                public void onSuccess(Object obj) {
                    if (roomList != null) {
                        // Empties the old list, which the adapter still holds until `setmDatas`
                        // below swaps in the new one.
                        roomList.clear();
                    }
                    roomList = (List<SHRoomInfoEntity>) obj;
                    if (roomList == null) {
                        roomList = new ArrayList<SHRoomInfoEntity>();
                    }
                    // `adapter` is created in `initViews` during `onCreateView`, so the guard only
                    // matters if the load finishes without one.
                    if (adapter != null) {
                        adapter.setmDatas(roomList);
                        adapter.notifyDataSetChanged();
                    }
                }
            }, true, 3000L, "");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes any progress dialog that is still open from a pending add when the fragment
        // stops.
        context.stopProgressDialog();
    }
}
