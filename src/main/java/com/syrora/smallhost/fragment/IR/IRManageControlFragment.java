/*
 * Lists household appliance devices with their room names and opens the right control screen for a
 * tapped row. onCreateView builds the adapter, starts the plug network client, then loads rooms
 * and devices from SmallHostRepository and the authorised IR devices from the plug service. Each
 * load ends in showListView, which rebuilds the shared devRoomList and marks rows whose plug token
 * matches an IR device in group 1 or 2. A tapped row starts a dedicated activity, switches to an
 * IR control fragment, or launches the QR scanner when its token is not usable. The scan result
 * returns as the ir_scanner_result broadcast, which requests authorisation and saves the plug.
 * Shared rows offer a button that shows an authorisation code as text and as a QR image.
 */
package com.syrora.smallhost.fragment.IR;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.activity.dev.control.DevIirAirDoActivity;
import com.syrora.smallhost.activity.dev.control.DevIirDVDDoActivity;
import com.syrora.smallhost.activity.dev.control.DevIirIptvDoActivity;
import com.syrora.smallhost.activity.dev.control.DevIirTvJidingheDoActivity;
import com.syrora.smallhost.activity.dev.control.DevIirVolDoActivity;
import com.syrora.smallhost.activity.dev.control.DevIrTvDoActivity;
import com.syrora.smallhost.activity.dev.control.MideaAirControlActivity;
import com.syrora.smallhost.activity.dev.control.NewWindControlActivity;
import com.syrora.smallhost.activity.dev.control.linkage.MideaAirControl15Activity;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.GlobalConstant;
import com.syrora.smallhost.config.PlugManager;
import com.syrora.smallhost.config.SHDevType;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.dialog.PopupClickListener;
import com.syrora.smallhost.dialog.PopupDialogs;
import com.syrora.smallhost.entity.IRDeviceEntity;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.entity.SHRoomInfoEntity;
import com.syrora.smallhost.fragment.BaseFragment;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.ScreenUtil;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.smallhost.zxing.CaptureActivity;
import com.syrora.smallhost.zxing.encoding.QrCodeEncoder;
import com.syrora.support.PercentLinearLayout;
import com.ixtetro.network.service.IIxtetroPlugNetService;
import com.ixtetro.network.service.PreferenceUtils;
import com.ixtetro.network.service.IxtetroPlugClient;
import com.ixtetro.network.service.PlugErrCode;
import com.ixtetro.plug.bean.AuthenDevice;
import com.ixtetro.plug.bean.DeviceInfoBean;
import com.ixtetro.plug.bean.Plug;
import com.ixtetro.plug.impl.PlugCommunicateOnMqtt;
import com.ixtetro.utils.LogUtil;
import com.plug.api.PlugCommunicate.DeviceInfoCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IRManageControlFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Plug network client created in onCreateView. It must exist before initIrData runs, because
     * initIrData calls it directly.
     */
    IIxtetroPlugNetService service;
    @ViewInject(id = R.id.lv_dev_list)
    ListView listView;
    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;
    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;
    @ViewInject(click = "onClick", id = R.id.ly_dev_null)
    PercentLinearLayout lyDevNull;
    @ViewInject(click = "onClick", id = R.id.ly_dev_show)
    PercentLinearLayout lyDevShow;

    /**
     * Devices from the last successful repository load. Stays null until the first load returns,
     * and is replaced whole on each load.
     */
    private List<SHDeviceInfoEntity> devList;
    /**
     * Backing list of the adapter. showListView clears and refills this same instance rather than
     * replacing it, so the adapter and the item click handler read the same rows by position.
     */
    private List<SHDeviceInfoEntity> devRoomList;
    /**
     * Rooms from the repository. initView sets it to an empty list when null, so showListView can
     * loop over it even if the room load has not returned yet.
     */
    private List<SHRoomInfoEntity> roomList;
    private SimpleListAdapter<SHDeviceInfoEntity> adapter;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    /**
     * Authorised IR devices from the plug service. Each entry's device token is matched against
     * the plug_token in a row's states JSON, both to mark sharing and to decide whether a tapped
     * row may be controlled without rescanning.
     */
    private List<IRDeviceEntity> irdevlist = new ArrayList<>();

    private PopupWindow mPopupWindow = null;

    /**
     * Plug token of the row last tapped on the scan path. The broadcast receiver reads it after
     * the scanner returns, so it must stay set until the scan result arrives.
     */
    private String select_dev_token;
    /**
     * Session id from the plug client's init callback, used when building a share code. It is null
     * until init reports a non-null session.
     */
    private String user_token;

    /**
     * 调节屏幕透明度
     */
    private void backgroundAlpha(Activity content, float levle) {
        // Dims or restores the whole host window by setting its alpha. The popup code passes 0.5
        // when it opens and 1 when it is dismissed.
        WindowManager.LayoutParams wlBackground = content.getWindow().getAttributes();
        wlBackground.alpha = levle; //0.0-1.0
        content.getWindow().setAttributes(wlBackground);
    }

    private void initData() {
        // Loads rooms first and requests devices only after the rooms succeed, so room names can
        // be copied onto devices in showListView. Failures in either step are ignored and leave
        // the current list on screen.
        SmallHostRepository.getInstance().loadRooms("0", new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                roomList = (List<SHRoomInfoEntity>) result;

                SmallHostRepository.getInstance()
                        .loadDevicesOfRoom("0", true, new ResultCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                if (devList != null) {
                                    devList.clear();
                                }
                                // The new empty list is replaced at once by the result. The
                                // previous list is cleared beforehand, which leaves devRoomList
                                // unaffected because it holds its own copies of the references.
                                devList = new ArrayList<>();
                                devList = (List<SHDeviceInfoEntity>) result;

                                // Rebuilds the rows with the new devices. Share flags come out
                                // complete only if irdevlist has already arrived; otherwise the IR
                                // callback's later showListView call applies them.
                                showListView();
                            }

                            @Override
                            public void onFailure(String msg, Object coustum) {

                            }
                        }, false, 5000, "", -1, 4, 1);

            }

            @Override
            public void onFailure(String msg, Object coustum) {

            }
        }, true, 3000, "");

    }

    /**
     * Marks the IR data as pending so item clicks on the scan path ask the user to retry until
     * this callback returns. It is also called again after a plug is saved, to refresh usable
     * tokens.
     */
    private void initIrData() {
        is_get_ir_dev = false;
        service.loadAuthenedDevices(PreferenceUtils.getUserToken(XHCApplication.getContext()), new IIxtetroPlugNetService.CallBackOnAuthenDevicesLoaded() {
            @Override
            public void onAuthenedDeviceLoaded(int code, List<AuthenDevice> authenDeviceList) {
                // Set on every callback whatever the code, so a failed load still counts as
                // loaded, just with an empty or partial list.
                is_get_ir_dev = true;
                irdevlist.clear();

                // A null list leaves irdevlist empty. Then no row is marked shared and every
                // scan-path tap asks for rebinding.
                if (authenDeviceList != null) {
                    for (int i = 0; i < authenDeviceList.size(); i++) {
                        IRDeviceEntity irdevice = new IRDeviceEntity();
                        irdevice.setDevice_group(authenDeviceList.get(i).getGroup());
                        irdevice.setDevice_name(authenDeviceList.get(i).getDevice_name());
                        irdevice.setDevice_type(authenDeviceList.get(i).getDevice_type());
                        irdevice.setDevice_token(authenDeviceList.get(i).getDevice_token());
                        irdevice.setRemote_id(authenDeviceList.get(i).getRemote_id());
                        irdevice.setWifi_name(authenDeviceList.get(i).getWifi_name());

                        irdevlist.add(irdevice);

                        Log.d("fbw", authenDeviceList.get(i).getRemote_id() + ";" + authenDeviceList.get(i).getDevice_name() + ";" +
                                " " + "group:" + authenDeviceList.get(i).getGroup());
                    }

                }

                // Re-runs row building so the share flags reflect the new IR list.
                showListView();
            }
        });
    }

    /**
     * True once loadAuthenedDevices has answered since the last initIrData call. The item click
     * handler checks it before matching tokens against irdevlist.
     */
    private boolean is_get_ir_dev = false;

    @Override
    protected void lazyLoad() {

    }

    /**
     * Runs from onCreateView before any data has loaded, so devList is still null there. In that
     * case the filter adds nothing, the empty layout is shown, and the main job is creating the
     * adapter and click handlers that later loads reuse.
     */
    private void initView() {
        tvTitle.setText(XHCApplication.getStringResources(R.string.household_appliances));

        if (roomList == null) {
            roomList = new ArrayList<>();
        }

        devRoomList = new ArrayList<>();
        boolean isRemote = false;

        // Keeps only remote TV or remote air conditioner devices that have a non-zero room id.
        // showListView later refills the list with every device, without this filter.
        if (devList != null && roomList.size() > 0) {
            for (int i = 0; i < devList.size(); i++) {
                if (devList.get(i).getRoomid() != 0 && (devList.get(i).getDev_type() == SHDevType.RemoteTV.getTypeValue() ||
                        devList.get(i).getDev_type() == SHDevType.RemoteAIRC.getTypeValue())) {
                    isRemote = true;
                    devRoomList.add(devList.get(i));
                }
            }
        }

        // Copies the room name onto each device with a matching room id. The break stops at the
        // first match; a device with no matching room keeps whatever room name it already had.
        for (int i = 0; i < devRoomList.size(); i++) {
            for (int j = 0; j < roomList.size(); j++) {
                if (devRoomList.get(i).getRoomid() == roomList.get(j).getRoomid()) {
                    devRoomList.get(i).setRoomName(roomList.get(j).getRoomname());
                    break;
                }
            }
        }

        // Shows the empty layout when there are no rooms or no remote devices. For example, 3
        // rooms and 0 remote devices still shows it.
        if (roomList.size() == 0 || !isRemote) {
            lyDevNull.setVisibility(View.VISIBLE);
            lyDevShow.setVisibility(View.GONE);
        } else {
            lyDevNull.setVisibility(View.GONE);
            lyDevShow.setVisibility(View.VISIBLE);
        }

        adapter = new SimpleListAdapter<SHDeviceInfoEntity>(context, devRoomList, R.layout.item_s_ir_control_manage) {
            @Override
            public void convert(CommonViewHolder holder, SHDeviceInfoEntity item, int number) {
                PercentLinearLayout layoutItem = (PercentLinearLayout) holder.findView(R.id.layout_dev_item);
                LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams) layoutItem.getLayoutParams();
                // Each row is set to 15% of the screen height, e.g. 288 px on a 1920 px tall
                // screen, whatever height the item layout declares.
                vlp.height = (int) (ScreenUtil.getScreenHeight(IRManageControlFragment.this.context) * 0.15);
                layoutItem.setLayoutParams(vlp);

                TextView tvDevName = (TextView) holder.findView(R.id.tv_dev_name);
                TextView tvDevType = (TextView) holder.findView(R.id.tv_dev_type);
                TextView tvDevRoom = (TextView) holder.findView(R.id.tv_dev_room);
                TextView tvShareTime = (TextView) holder.findView(R.id.tv_share);
                ImageView ivDevType = (ImageView) holder.findView(R.id.iv_dev_type);

                if (item != null) {
                    tvDevName.setText(item.getDevicename());
                    GlobalConstant.loadDevDraw(IRManageControlFragment.this.context, item, ivDevType);

                    String typeStr = "";
                    // Chooses the type label by dev_type. All nine Iir types share one prefix
                    // followed by getExtreadd(), and any other type gets an empty label.
                    if (item.getDev_type() == SHDevType.RemoteTV.getTypeValue()) {
                        typeStr = XHCApplication.getStringResources(R.string.ir_dev1_do);
                    } else if (item.getDev_type() == SHDevType.RemoteAIRC.getTypeValue()) {
                        typeStr = XHCApplication.getStringResources(R.string.ir_dev2_do);
                    } else if (item.getDev_type() == SHDevType.MideaAir.getTypeValue() ||
                            item.getDev_type() == SHDevType.MideaAir15.getTypeValue()) {
                        typeStr = XHCApplication.getStringResources(R.string.dev_wind);
                    } else if (item.getDev_type() == SHDevType.NewWind.getTypeValue()) {
                        typeStr = XHCApplication.getStringResources(R.string.dev_air);
                    } else if (item.getDev_type() == SHDevType.IirSocketPower.getTypeValue() ||
                            item.getDev_type() == SHDevType.IirSocket.getTypeValue() ||
                            item.getDev_type() == SHDevType.IirAirTelecontroller.getTypeValue() ||
                            item.getDev_type() == SHDevType.IirTvTelecontroller.getTypeValue() ||
                            item.getDev_type() == SHDevType.IirJidingheTelecontroller.getTypeValue() ||
                            item.getDev_type() == SHDevType.IirIptvTelecontroller.getTypeValue() ||
                            item.getDev_type() == SHDevType.IirAudTelecontroller.getTypeValue() ||
                            item.getDev_type() == SHDevType.IirDvdTelecontroller.getTypeValue() ||
                            item.getDev_type() == SHDevType.IirDefindTelecontroller.getTypeValue()) {
                        typeStr = XHCApplication.getStringResources(R.string.dev_iir_tip) + item.getExtreadd();
                    }
                    tvDevType.setText(typeStr);
                    tvDevRoom.setText(XHCApplication.getStringResources(R.string.pos_ir) + item.getRoomName());

                    // The share button appears only for controltype 1. showListView sets this from
                    // the matching IR device's group, so group 2 rows stay hidden.
                    tvShareTime.setVisibility(item.getControltype() == 1 ? View.VISIBLE : View.GONE);
                }

                // Reads the row's plug_token from its states JSON and asks the service for an
                // authorisation code with the current user_token. On success the code is shown in
                // a popup anchored to the title view; on any other result nothing is shown.
                tvShareTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String plug_token = null;
                        try {
                            JSONObject json = new JSONObject(item.getStates());
                            plug_token = json.getString("plug_token");
                            service.buildAuthenCode(plug_token, user_token, 1, new IIxtetroPlugNetService.CallBackOnAuthenCodeBuilded() {
                                @Override
                                public void onAuthenCodeBuilded(int code, String authen_code, String remote_id, String wifi_name) {
                                    if (code == PlugErrCode.ERRCODE_SUCCESS) {
                                        Log.d("fbw", "remoteId:" + remote_id + "  wifi_name:" + wifi_name);
                                        showAddTypeDialog(tvTitle, authen_code);
                                    }
                                }
                            });

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        } catch (Exception ex) {

                        }

                    }
                });

            }
        };
        listView.setAdapter(adapter);

        //点击进入控制界面
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SHDeviceInfoEntity sh_device = devRoomList.get(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("dev_info_entity", sh_device);

                //进入独立空调控制界面
                if (sh_device.getDev_type() == SHDevType.MideaAir.getTypeValue()) {
                    Intent intent = new Intent(context, MideaAirControlActivity.class).
                            putExtra("devInfo", bundle);
                    context.startNewActivity(intent, 1);
                    return;//此时不调用scan
                }

                //进入联动空调控制界面
                if (sh_device.getDev_type() == SHDevType.MideaAir15.getTypeValue()) {
                    Intent intent = new Intent(context, MideaAirControl15Activity.class).
                            putExtra("devInfo", bundle);
                    context.startNewActivity(intent, 1);
                    return;//此时不调用scan
                } else if (sh_device.getDev_type() == SHDevType.NewWind.getTypeValue()) {
                    Intent intent = new Intent(context, NewWindControlActivity.class).
                            putExtra("devInfo", bundle);
                    context.startNewActivity(intent, 1);
                    return;//此时不调用scan
                } else if (sh_device.getDev_type() == SHDevType.IirDefindTelecontroller.getTypeValue()) {
                    if(sh_device.getNetaddr()==2){
                        Intent intent = new Intent(context, DevIrTvDoActivity.class);
                        Bundle srb = new Bundle();
                        srb.putSerializable("dev_info_entity", sh_device);
                        intent.putExtra("devInfo",srb);
                        context.startNewActivity(intent,1);
                    }else if(sh_device.getNetaddr()==1){
                        Intent intent = new Intent(context, DevIirAirDoActivity.class);
                        Bundle srb = new Bundle();
                        srb.putSerializable("dev_info_entity", sh_device);
                        intent.putExtra("devInfo",srb);
                        context.startNewActivity(intent,1);
                    }else if(sh_device.getNetaddr()==4){
                        Intent intent = new Intent(context, DevIirDVDDoActivity.class);
                        Bundle srb = new Bundle();
                        srb.putSerializable("dev_info_entity", sh_device);
                        intent.putExtra("devInfo",srb);
                        context.startNewActivity(intent,1);
                    }else if(sh_device.getNetaddr()==7){
                        Intent intent = new Intent(context, DevIirIptvDoActivity.class);
                        Bundle srb = new Bundle();
                        srb.putSerializable("dev_info_entity", sh_device);
                        intent.putExtra("devInfo",srb);
                        context.startNewActivity(intent,1);
                    }else if(sh_device.getNetaddr()==3){
                        Intent intent = new Intent(context, DevIirTvJidingheDoActivity.class);
                        Bundle srb = new Bundle();
                        srb.putSerializable("dev_info_entity", sh_device);
                        intent.putExtra("devInfo",srb);
                        context.startNewActivity(intent,1);
                    }else if(sh_device.getNetaddr()==9){
                        Intent intent = new Intent(context, DevIirVolDoActivity.class);
                        Bundle srb = new Bundle();
                        srb.putSerializable("dev_info_entity", sh_device);
                        intent.putExtra("devInfo",srb);
                        context.startNewActivity(intent,1);
                    }else{
                        return;
                    }
                    return;
                } else if (sh_device.getDev_type() == SHDevType.IirTvTelecontroller.getTypeValue()) {
                    //智慧红外TV
                    Intent intent = new Intent(context, DevIrTvDoActivity.class);
                    Bundle srb = new Bundle();
                    srb.putSerializable("dev_info_entity", sh_device);
                    intent.putExtra("devInfo",srb);
                    context.startNewActivity(intent,1);
                    return;
                } else if (sh_device.getDev_type() == SHDevType.IirAirTelecontroller.getTypeValue()) {
                    //智慧红外空调
                    Intent intent = new Intent(context, DevIirAirDoActivity.class);
                    Bundle srb = new Bundle();
                    srb.putSerializable("dev_info_entity", sh_device);
                    intent.putExtra("devInfo",srb);
                    context.startNewActivity(intent,1);
                    return;
                } else if (sh_device.getDev_type() == SHDevType.IirDvdTelecontroller.getTypeValue()) {
                    //智慧DVD
                    Intent intent = new Intent(context, DevIirDVDDoActivity.class);
                    Bundle srb = new Bundle();
                    srb.putSerializable("dev_info_entity", sh_device);
                    intent.putExtra("devInfo",srb);
                    context.startNewActivity(intent,1);
                    return;
                } else if (sh_device.getDev_type() == SHDevType.IirIptvTelecontroller.getTypeValue()) {
                    //智慧IPTV
                    Intent intent = new Intent(context, DevIirIptvDoActivity.class);
                    Bundle srb = new Bundle();
                    srb.putSerializable("dev_info_entity", sh_device);
                    intent.putExtra("devInfo",srb);
                    context.startNewActivity(intent,1);
                    return;
                } else if (sh_device.getDev_type() == SHDevType.IirJidingheTelecontroller.getTypeValue()) {
                    //智慧JIDINGHE
                    Intent intent = new Intent(context, DevIirTvJidingheDoActivity.class);
                    Bundle srb = new Bundle();
                    srb.putSerializable("dev_info_entity", sh_device);
                    intent.putExtra("devInfo",srb);
                    context.startNewActivity(intent,1);
                    return;
                } else if (sh_device.getDev_type() == SHDevType.IirAudTelecontroller.getTypeValue()) {
                    //智慧音响
                    Intent intent = new Intent(context, DevIirVolDoActivity.class);
                    Bundle srb = new Bundle();
                    srb.putSerializable("dev_info_entity", sh_device);
                    intent.putExtra("devInfo",srb);
                    context.startNewActivity(intent,1);
                    return;
                }

                // The token check needs irdevlist. While it is pending, the tap shows a retry
                // toast and starts another IR load instead of proceeding.
                if (!is_get_ir_dev) {
                    ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.get_data_retry));
                    initIrData();
                    return;
                }

                //开始扫描
                JSONObject json = null;
                // A row with null states does nothing on tap, since it has no plug_token to check.
                if (devRoomList.get(position).getStates() != null) {
                    try {
                        json = new JSONObject(devRoomList.get(position).getStates());
                        // Stored in the field, not a local, so the broadcast receiver can pair it
                        // with the scanned remote id later.
                        select_dev_token = json.getString("plug_token");

                        //判断token是否可用
                        boolean is_use = false;
                        // A token is usable only if the first IR device with the same token is in
                        // group 1 or 2. A missing token, or a first match in another group, both
                        // count as unusable.
                        for (int i = 0; i < irdevlist.size(); i++) {
                            if (irdevlist.get(i).getDevice_token().equals(select_dev_token)) {
                                if (irdevlist.get(i).getDevice_group() == 1 || irdevlist.get(i).getDevice_group() == 2) {
                                    is_use = true;
                                }

                                break;
                            }
                        }

                        //如果token过期失效
                        if (!is_use) {
                            // An unusable token asks the user to rebind. Confirming opens the
                            // scanner with scanner_decode 1 and closes the dialog, and its result
                            // comes back through the ir_scanner_result broadcast.
                            PopupDialogs.showCustomDeleteDialog(context, XHCApplication.getStringResources(R.string.warn), XHCApplication.getStringResources(R.string.need_lit), view, new PopupClickListener() {
                                @Override
                                public void onClick(PopupWindow window, Object object) {
                                    //需要重新绑定扫描
                                    Intent intent = new Intent(context, CaptureActivity.class);
                                    intent.putExtra("scanner_decode", 1);
                                    startActivityForResult(intent, 1);
                                    if (window != null && window.isShowing()) {
                                        window.dismiss();
                                    }
                                }
                            });
                            return;
                        }

                        //不需要扫描，直接获得token进入到控制界面
                        if (sh_device.getDev_type() == SHDevType.RemoteTV.getTypeValue()) {
                            switchFragment(new IRcontrolTVFragment(), bundle);
                        } else {
                            switchFragment(new IRcontrolAirFragment(), bundle);
                        }
                    } catch (Exception ex) {

                    }
                }

            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_s_ir_control, container, false);
        // Views must be injected before initView, which uses them, and initView must create the
        // adapter before any load callback reaches showListView.
        BaseActivity.initInjectedView(this, view);
        fragmentManager = context.getSupportFragmentManager();


        initView();
        LogUtil.setDebug(true);

        service = new IxtetroPlugClient(XHCApplication.getContext());
        // Init runs asynchronously. user_token is only filled once its callback reports a session
        // id, so a share code requested earlier is built with a null user token.
        service.init(new IIxtetroPlugNetService.CallBackOnInitDone() {
            @Override
            public void onInitDone(int code, String sessionId) {
                Log.e("usertoken", code + "");
                if (sessionId != null) {
                    user_token = sessionId;
                }
            }
        });

        // Both loads are started here, and their callbacks may arrive in either order. Each one
        // ends in showListView.
        initData();

        initIrData();

        receiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ir_scanner_result");
        // The flags overload of registerReceiver exists from API 26, so older versions use the
        // plain registration.
        if (Build.VERSION.SDK_INT >= 26) {
            context.registerReceiver(receiver, filter, FLAG_RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }

        return view;
    }

    /**
     * Value of Context.RECEIVER_NOT_EXPORTED: only broadcasts from this app are delivered.
     */
    private static final int FLAG_RECEIVER_NOT_EXPORTED = 0x4;

    private MyBroadcastReceiver receiver;

    /**
     * Handles the scanner result. It passes the scanned remote id and the pending select_dev_token
     * to getAuthen on a new thread, and does nothing if either value is empty or null.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ir_scanner_result".equals(intent.getAction())) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String remote_id = intent.getStringExtra("scanner_result");
                            if (!StringValidator.isEmptyOrNull(remote_id) && !StringValidator.isEmptyOrNull(select_dev_token)) {
                                //根据扫描结果获取授权
                                service.getAuthen(select_dev_token ,remote_id,
                                        new IIxtetroPlugNetService.CallBackOnAuthenGetted() {
                                    @Override
                                    public void onAuthenGetted(int code) {
                                        Log.d("ir_air", code + "");
                                        if (code == PlugErrCode.ERRCODE_SUCCESS) {
                                            // Only the success path posts to IHandlerFra before
                                            // showing the toast and saving the plug. The failure
                                            // toast is issued directly from the callback.
                                            IHandlerFra.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtil.showTextToast(getActivity(), XHCApplication.getStringResources(R.string.lit_ok));
                                                    saveLocalPlug(select_dev_token);
                                                }
                                            });

                                        } else {
                                            ToastUtil.showTextToast(getActivity(), XHCApplication.getStringResources(R.string.lit_fail));
                                        }
                                    }
                                });
                            }
                        } catch (Exception ex) {

                        }
                    }
                }).start();
            }
        }
    }


    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView. The receiver is released when the fragment
        // is destroyed.
        context.unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fetches device details for the token over MQTT. On code 0 it copies ip, mac, name, sn and
     * version into the plug, saves it as the current plug, and reloads the IR list so the newly
     * authorised token becomes usable. Any other code saves nothing.
     */
    protected void saveLocalPlug(String plug_token) {
        final Plug plug = new Plug();
        plug.setToken(plug_token);
        PlugCommunicateOnMqtt communicate = PlugCommunicateOnMqtt.getInstance(plug, XHCApplication.getContext());
        communicate.getDeviceInfo(new DeviceInfoCallback() {
            @Override
            public void getResult(int code, DeviceInfoBean deviceInfoBean) {
                if (code == 0) {
                    plug.setIp(deviceInfoBean.getIp());
                    plug.setMac(deviceInfoBean.getMac());
                    plug.setName(deviceInfoBean.getName());
                    plug.setSn(deviceInfoBean.getSn());
                    plug.setVersion(deviceInfoBean.getVersion());

                    PlugManager.saveCurrentPlug(XHCApplication.getContext(), plug, plug_token);
                    initIrData();
                }
            }
        });
    }


    /**
     * Rebuilds the displayed rows from devList and the room and IR lists. It is called after each
     * repository or IR load, so the result depends on whichever of those has arrived so far.
     */
    void showListView() {
        if (devRoomList != null) {
            devRoomList.clear();
        } else {
            devRoomList = new ArrayList<>();
        }

        // isRoom is true exactly when devList has at least one device. No type or room filter is
        // applied here.
        boolean isRoom = false;
        if (devList != null) {
            for (int i = 0; i < devList.size(); i++) {
                isRoom = true;
                devRoomList.add(devList.get(i));
            }
        }

        if (isRoom) {
            lyDevNull.setVisibility(View.GONE);
            lyDevShow.setVisibility(View.VISIBLE);
        } else {
            lyDevShow.setVisibility(View.GONE);
            lyDevNull.setVisibility(View.VISIBLE);
        }


        //添加roomName
        for (int i = 0; i < devRoomList.size(); i++) {
            for (int j = 0; j < roomList.size(); j++) {
                if (devRoomList.get(i).getRoomid() == roomList.get(j).getRoomid()) {
                    devRoomList.get(i).setRoomName(roomList.get(j).getRoomname());
                    break;
                }
            }
        }


        //添加该设备是否被共享
        if (irdevlist == null) {
            irdevlist = new ArrayList<>();
        }

        // Sets controltype to the IR device's group for each row whose plug_token matches an IR
        // device in group 1 or 2. Unlike the click check, this scans every entry, so the last
        // matching entry wins. Rows without a match keep their previous controltype.
        for (int i = 0; i < devRoomList.size(); i++) {

            if (!StringValidator.isEmptyOrNull(devRoomList.get(i).getStates())) {
                JSONObject json = null;
                String plug_token = null;
                try {
                    json = new JSONObject(devRoomList.get(i).getStates());
                    plug_token = json.getString("plug_token");

                    for (int j = 0; j < irdevlist.size(); j++) {
                        if (plug_token.equals(irdevlist.get(j).getDevice_token())) {
                            if (irdevlist.get(j).getDevice_group() == 1 || irdevlist.get(j).getDevice_group() == 2) {
                                devRoomList.get(i).setControltype(irdevlist.get(j).getDevice_group());
                            }
                        }
                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Passes the same list instance back to the adapter and redraws the rows.
        adapter.setmDatas(devRoomList);
        adapter.notifyDataSetChanged();

    }

    /**
     * Hides this fragment rather than replacing it and adds the target to the fl_s_base container
     * on the back stack, so Back shows this list again. Arguments are set before the commit, and
     * commitAllowingStateLoss lets the switch go through even after state has been saved.
     */
    public void switchFragment(Fragment to, Bundle savedInstanceState) {
        transaction = fragmentManager.beginTransaction();

        transaction.hide(this);
        transaction.add(R.id.fl_s_base, to);
        transaction.addToBackStack("fragment");
        to.setArguments(savedInstanceState);
        transaction.commitAllowingStateLoss();
    }


    //************************************* 添加分享设备 *************************************//

    private void showAddTypeDialog(View view, String spec_token) {

        // Builds a popup showing the code as text and as a 400 px QR image. If QR encoding fails,
        // the text still shows and the image stays empty.
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_s_ir_remote_share, null);

        TextView spec_token_tv = (TextView) contentView.findViewById(R.id.tv_code);
        ImageView imageView = (ImageView) contentView.findViewById(R.id.iv_show_sharecode);

        Bitmap bitmap = null;
        try {
            spec_token_tv.setText(spec_token);

            bitmap = QrCodeEncoder.createQrCode(spec_token, 400); //接收一个内容以及需要生成的图片宽高，返回二维码图片
            imageView.setImageBitmap(bitmap);

        } catch (WriterException e) {
            e.printStackTrace();
        }

        // The popup is focusable and closes on outside touch. The background drawable is set so
        // that outside touches reach it, and the window dimmed below is restored in onDismiss.
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(true);
        //设置背景
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        //背景变暗
        backgroundAlpha(context, 0.5f);
        //设置位置->居中
        mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        //视图恢复
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(context, 1f);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the left tab is handled, and it finishes the host activity. Clicks on the empty and
        // list layouts fall into the default case and do nothing.
        switch (view.getId()) {
            case R.id.lv_left_tab:
                context.finish();
                break;
            default:
                break;
        }
    }

}
