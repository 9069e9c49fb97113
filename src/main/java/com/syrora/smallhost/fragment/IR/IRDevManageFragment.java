/*
 * Edits or deletes one infrared remote device that is already on the user's list, and starts
 * adding a new remote by remote type. onCreateView finds the device in the cached list by the
 * token passed in its arguments, fills the title and name field, and saves plug details for it
 * over MQTT. Grid taps load brands for the chosen type from the cache or from a RemoteClient
 * fetch, then open IRSelectBrandFragment on top of this fragment. Renaming goes through the plug
 * net service; deleting first removes the user on the service side, then removes the main account
 * over CoAP. Both paths write the changed device list back to the same cache key.
 */
package com.syrora.smallhost.fragment.IR;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.activity.S_BaseManageActivity;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.PlugManager;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.dialog.PopupClickListener;
import com.syrora.smallhost.dialog.PopupDialogs;
import com.syrora.smallhost.entity.IRBlandsEntity;
import com.syrora.smallhost.entity.IRDeviceEntity;
import com.syrora.smallhost.fragment.BaseFragment;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.OnBackForwardListener;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentFrameLayout;
import com.syrora.support.PercentLinearLayout;
import com.ixtetro.client.IRemoteClient;
import com.ixtetro.client.impl.RemoteClient;
import com.ixtetro.network.service.IIxtetroPlugNetService;
import com.ixtetro.network.service.IxtetroPlugClient;
import com.ixtetro.network.service.PlugErrCode;
import com.ixtetro.plug.bean.DeviceInfoBean;
import com.ixtetro.plug.bean.Plug;
import com.ixtetro.plug.impl.PlugCommunicateOnCoap;
import com.ixtetro.plug.impl.PlugCommunicateOnMqtt;
import com.ixtetro.remote.entity.Brand;

import java.util.ArrayList;
import java.util.List;

/**
 * Unchecked casts are needed because the cache returns plain Objects, which are cast to the typed
 * lists for devices and brands.
 */
@SuppressWarnings("unchecked")
public class IRDevManageFragment extends BaseFragment implements View.OnClickListener, OnBackForwardListener {
    @ViewInject(id = R.id.gv_room_type, click = "onClick")
    GridView gridView;
    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;
    @ViewInject(id = R.id.layout_gv_root)
    PercentLinearLayout rootlayout;
    @ViewInject(id = R.id.btn_room_delete, click = "onClick")
    Button btnDelete;
    @ViewInject(id = R.id.btn_modify_sure, click = "onClick")
    Button btn_modify_sure;
    @ViewInject(id = R.id.lv_left_tab, click = "onClick")
    PercentLinearLayout lv_left_tab;
    @ViewInject(id = R.id.etv_room_name)
    EditText etvRoomName;
    /**
     * Holds the grid positions 0 and 1, and each position is used as an index into arrTypeName.
     */
    private List<Integer> roomtypeList;
    private String roomname;
    private int roomtype;
    private SimpleListAdapter<Integer> adapter;
    private int select_position = -1;

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    /**
     * Token of the device being edited, taken from the "ir_dev_token" argument; it is also passed
     * on to the brand selection screen.
     */
    private String device_token;
    /**
     * Points at the matching element inside irlist rather than a copy, so renaming it in place and
     * re-caching irlist stores the new name.
     */
    private IRDeviceEntity irdevInfoEntity;
    private List<IRDeviceEntity> irlist;
    private boolean is_selected;
    private int type_id_0, type_id_1;
    /**
     * Indexed by grid position: 0 shows ir_dev1 and 1 shows ir_dev2. The strings are read through
     * XHCApplication when the fragment object is constructed.
     */
    private String[] arrTypeName =
            new String[] {
                    XHCApplication.getStringResources(R.string.ir_dev1),
                    XHCApplication.getStringResources(R.string.ir_dev2)};

    /**
     * Stays null until the service init callback delivers a token; the delete flow passes it both
     * to deleteUser and to delMainAccount.
     */
    private String user_token;
    IIxtetroPlugNetService service;

    /**
     * Does nothing here; all setup happens in onCreateView.
     */
    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registers this fragment as the host activity's back listener and turns interception on,
        // so back presses reach onbackForward; onDetach undoes both.
        if (activity instanceof S_BaseManageActivity) {
            ((S_BaseManageActivity) activity).setBackListener(this);
            ((S_BaseManageActivity) activity).setInterception(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_s_ir_modify, container, false);
        context.initInjectedView(this, view);
        fragmentManager = context.getSupportFragmentManager();

        // init reports back asynchronously, so user_token is filled only when the callback arrives
        // with a non-null token; an error code alone leaves it unset.
        service = new IxtetroPlugClient(XHCApplication.getContext());
        service.init(new IIxtetroPlugNetService.CallBackOnInitDone() {
            @Override
            public void onInitDone(int errcode, String usertoken) {
                if (usertoken != null) {
                    Log.e("usertoken", usertoken);
                    user_token = usertoken;
                }
            }
        });


        Bundle bundle = getArguments();
        if (bundle != null) {
            device_token = bundle.getString("ir_dev_token");

            // Walks the cached device list and keeps the first entry whose token equals the
            // argument. A null argument never matches, so the fields below stay in their layout
            // defaults.
            irlist = (List<IRDeviceEntity>) mCache.getAsObject("com.syrora.dorsavan_sh_ir_List");
            if (irlist != null) {
                for (int i = 0; i < irlist.size(); i++) {
                    if (irlist.get(i).getDevice_token().equals(device_token)) {
                        irdevInfoEntity = irlist.get(i);
                        break;
                    }
                }
            }
            // The delete button is shown only when the device was found, and only then is plug
            // information fetched for its token.
            if (irdevInfoEntity != null) {
                tvTitle.setText(irdevInfoEntity.getDevice_name());
                btnDelete.setVisibility(View.VISIBLE);
                etvRoomName.setText(irdevInfoEntity.getDevice_name());
                saveLocalPlug(irdevInfoEntity.getDevice_token());
            }
        }
        initView();
        return view;
    }

    private void initView() {
        // getIdentifier resolves the drawables by name at runtime and returns 0 if no drawable has
        // that name.
        type_id_0 = context.getResources().getIdentifier("s_add_select_0", "drawable", context.getPackageName());
        type_id_1 = context.getResources().getIdentifier("s_add_select_1", "drawable", context.getPackageName());
        roomtypeList = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            roomtypeList.add(i);
        }

        // Each cell shows the type name for its position; the image view is looked up but not
        // changed here.
        adapter = new SimpleListAdapter<Integer>(context, roomtypeList, R.layout.item_s_ir_remote_type) {
            @Override
            public void convert(CommonViewHolder holder, final Integer bean, final int position) {
                PercentFrameLayout layoutRoot = (PercentFrameLayout) holder.findView(R.id.layout_room_type_item);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutRoot
                        .getLayoutParams();
                // Item height is derived from the root layout's current height, for example a 630
                // px root gives (int)(630 / 6.3) = 100 px. A root that has not been measured yet
                // reports 0, which gives 0.
                layoutParams.height = (int) (rootlayout.getHeight() / 6.3);
                layoutRoot.setLayoutParams(layoutParams);
                TextView tv_type_name = (TextView) holder.findView(R.id.tv_ir_type_name);
                ImageView iv_type_name = (ImageView) holder.findView(R.id.iv_ir_type_select);
                tv_type_name.setText(arrTypeName[bean]);

            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle;
                // Position 0 uses remote type 1 with the tv brand cache, and position 1 uses
                // remote type 2 with the air brand cache. Both branches open the same brand
                // screen, passing only the device token and the type.
                switch (position) {
                    case 0:
                        List<IRBlandsEntity> tv_list_cache = (List<IRBlandsEntity>) mCache.getAsObject("com.syrora.minihostir_brands_tv");
                        // On a cache miss, brands are fetched first and navigation waits for the
                        // callback. On a hit, navigation happens at once and the cached list
                        // itself is not passed along.
                        if (tv_list_cache==null) {
                            IRemoteClient remoteClient = new RemoteClient(XHCApplication.getContext());
                            remoteClient.getDataBrands(1, 0, "", new IRemoteClient.CallbackOnBrandLoaded() {
                                @Override
                                public void onBrandLoaded(int errcode, List<Brand> brandList) {
                                    Log.i("aaa","-------------------- 1 = "+(brandList != null ? brandList.size() : 0));
                                    // A null list means the fetch failed and only a toast is
                                    // shown. An empty but non-null list is still cached for 7 days
                                    // and still leads to the brand screen.
                                    if (brandList != null) {
                                        List<IRBlandsEntity> irBlandsEntities = new ArrayList<>();
                                        for (int i = 0; i < brandList.size(); i++) {
                                            IRBlandsEntity irBlandsEntity = new IRBlandsEntity();
                                            irBlandsEntity.setCn(brandList.get(i).getBrand_cn());
                                            irBlandsEntity.setEn(brandList.get(i).getBrand_en());
                                            irBlandsEntity.setTw(brandList.get(i).getBrand_tw());
                                            irBlandsEntity.setPinyin(brandList.get(i).getPinyin());
                                            irBlandsEntity.setId(brandList.get(i).getId());
                                            irBlandsEntity.setRemarks(brandList.get(i).getRemarks());
                                            irBlandsEntities.add(irBlandsEntity);
                                        }
                                        // Removing the key before putting ensures the new list and
                                        // its new lifetime replace any older entry.
                                        mCache.remove("com.syrora.minihostir_brands_tv");
                                        // cached for 7 days (seconds)
                                        mCache.put("com.syrora.minihostir_brands_tv", irBlandsEntities, 604800);
                                        Bundle bundle1 = new Bundle();
                                        bundle1.putString("device_token", device_token);
                                        bundle1.putInt("ir_remote_type", 1);
                                        switchFragment(new IRSelectBrandFragment(), bundle1);
                                    }else {
                                        ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.word1));
                                    }
                                }
                            });
                        } else {
                            bundle = new Bundle();
                             bundle.putString("device_token", device_token);
                             bundle.putInt("ir_remote_type", 1);
                             switchFragment(new IRSelectBrandFragment(), bundle);
                        }

                        break;
                    case 1:
                        List<IRBlandsEntity> air_list_cache = (List<IRBlandsEntity>) mCache.getAsObject("com.syrora.minihostir_brands_air");
                        // Same flow as the tv branch, with type 2 and the air cache key; 604800
                        // seconds is 7 × 24 × 3600.
                        if (air_list_cache==null) {
                            IRemoteClient remoteClient = new RemoteClient(XHCApplication.getContext());
                            remoteClient.getDataBrands(2, 0, "", new IRemoteClient.CallbackOnBrandLoaded() {
                                @Override
                                public void onBrandLoaded(int errcode, List<Brand> brandList) {
                                    Log.i("aaa","-----------------------------------3 = "+(brandList != null ? brandList.size() : 0));
                                    if (brandList != null) {
                                        List<IRBlandsEntity> irBlandsEntities = new ArrayList<>();
                                        for (int i = 0; i < brandList.size(); i++) {
                                            IRBlandsEntity irBlandsEntity = new IRBlandsEntity();
                                            irBlandsEntity.setCn(brandList.get(i).getBrand_cn());
                                            irBlandsEntity.setEn(brandList.get(i).getBrand_en());
                                            irBlandsEntity.setTw(brandList.get(i).getBrand_tw());
                                            irBlandsEntity.setPinyin(brandList.get(i).getPinyin());
                                            irBlandsEntity.setId(brandList.get(i).getId());
                                            irBlandsEntity.setRemarks(brandList.get(i).getRemarks());
                                            irBlandsEntities.add(irBlandsEntity);
                                        }
                                        mCache.remove("com.syrora.minihostir_brands_air");
                                        // cached for 7 days (seconds)
                                        mCache.put("com.syrora.minihostir_brands_air", irBlandsEntities, 604800);
                                        Bundle bundle1 = new Bundle();
                                        bundle1.putString("device_token", device_token);
                                        bundle1.putInt("ir_remote_type", 2);
                                        switchFragment(new IRSelectBrandFragment(), bundle1);
                                    }else {
                                        ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.word1));
                                    }
                                }
                            });
                        } else {

                            bundle = new Bundle();
                                bundle.putString("device_token", device_token);
                                bundle.putInt("ir_remote_type", 2);
                                switchFragment(new IRSelectBrandFragment(), bundle);
                        }

                        break;
                }

            }
        });
    }

    /**
     * Converts a brand list the same way as the air branch of the grid click, caches it under the
     * air key for 604800 seconds and opens the brand screen with type 2; null input only shows the
     * word1 toast.
     */
    private void keepbrand(List<Brand> brands) {

        if (brands != null) {
            List<IRBlandsEntity> irBlandsEntities = new ArrayList<>();
            for (int i = 0; i < brands.size(); i++) {
                IRBlandsEntity irBlandsEntity = new IRBlandsEntity();
                irBlandsEntity.setCn(brands.get(i).getBrand_cn());
                irBlandsEntity.setEn(brands.get(i).getBrand_en());
                irBlandsEntity.setTw(brands.get(i).getBrand_tw());
                irBlandsEntity.setPinyin(brands.get(i).getPinyin());
                irBlandsEntity.setId(brands.get(i).getId());
                irBlandsEntity.setRemarks(brands.get(i).getRemarks());
                irBlandsEntities.add(irBlandsEntity);
            }
            mCache.remove("com.syrora.minihostir_brands_air");
            mCache.put("com.syrora.minihostir_brands_air", irBlandsEntities, 604800);
            Bundle bundle1 = new Bundle();
            bundle1.putString("device_token", device_token);
            bundle1.putInt("ir_remote_type", 2);
            switchFragment(new IRSelectBrandFragment(), bundle1);
        }else {
            ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.word1));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.lv_left_tab:
                context.finish();
                break;
            case R.id.btn_modify_sure:

                // Checks run in order: empty name shows a toast, an invalid name returns without a
                // message, and an unknown device returns silently. Only then is the progress
                // dialog shown.
                final String room_name = etvRoomName.getText().toString();
                if (StringValidator.isEmptyOrNull(room_name)) {
                    ToastUtil.showResToast(context, R.string.tip_input_room_name);
                    return;
                }
                if (!StringValidator.isValidName(room_name)) {
                    return;
                }
                if (irdevInfoEntity == null) {
                    return;
                }
                context.showProgressDialog("");
                // The dialog is stopped inside the callback whichever result comes back; only
                // ERRCODE_SUCCESS updates the entity and the cache.
                service.modifyDeviceName(irdevInfoEntity.getDevice_token(), room_name, new IIxtetroPlugNetService.CallBackOnModifyDeviceName() {
                    @Override
                    public void onModifyDeviceName(int errcode) {
                        context.stopProgressDialog();
                        Log.e("ir", "errcode=" + errcode);
                        if (errcode != PlugErrCode.ERRCODE_SUCCESS) {
                            ToastUtil.showResToast(context, R.string.modify_fail);
                            return;
                        }
                        // irdevInfoEntity is an element of irlist, so setting its name and writing
                        // irlist back stores the renamed device. This put passes no lifetime,
                        // unlike the brand caches.
                        irdevInfoEntity.setDevice_name(room_name);
                        mCache.put("com.syrora.dorsavan_sh_ir_List", irlist);
                        ToastUtil.showTextToast(context, "修改名称成功");
                    }
                });
                break;
            case R.id.btn_room_delete:
                // The confirm dialog is anchored to the title view, and the delete work starts
                // only when its click listener fires.
                PopupDialogs.showCustomDeleteDialog(context, XHCApplication.getStringResources(R.string.warn), XHCApplication.getStringResources(R.string.delate_teleoperation_unuse), tvTitle, new PopupClickListener() {
                    @Override
                    public void onClick(final PopupWindow pWindow, Object object) {
                        context.showProgressDialog("");
                        // deleteUser is started from a new background thread. Its result callback
                        // reaches the UI through IHandlerFra in both the success and failure
                        // branches shown below.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The device token is passed as both of the first two arguments,
                                // followed by the token delivered by service init.
                                service.deleteUser(irdevInfoEntity.getDevice_token(), irdevInfoEntity.getDevice_token(), user_token, new IIxtetroPlugNetService.CallBackOnUserDeleted() {
                                    @Override
                                    public void onUserDeleted(int errcode) {
                                        Log.e("deleteUser", "errcode=" + errcode);
                                        // Only errcode 10000 continues to removing the main
                                        // account on the plug; any other value closes the
                                        // dialog with a failure toast.
                                        if (errcode == PlugErrCode.ERRCODE_SUCCESS) {
                                            // Reads back the plug stored for this token through
                                            // PlugManager, which saveLocalPlug fills when the
                                            // device info request succeeds. Without it the CoAP
                                            // step cannot be built.
                                            final Plug plug = PlugManager.getCurrentPlug(XHCApplication.getContext(), irdevInfoEntity.getDevice_token());
                                            if (plug != null) {
                                                PlugCommunicateOnCoap plugCommunicateOnCoap = new PlugCommunicateOnCoap(plug, XHCApplication.getContext());
                                                plugCommunicateOnCoap.delMainAccount(user_token, new com.c.a.a_2.d() {
                                                    @Override
                                                    public void getResult(final int errCode) {
                                                        Log.e("delMainAccount", "errcode=" + errCode);
                                                        IHandlerFra.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                context.stopProgressDialog();
                                                                ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.del_ir_ok));
                                                                // Removes the first entry with the same token and
                                                                // stops at once, so the index shift caused by remove
                                                                // never affects the loop. The shortened list is then
                                                                // written back under the device list key.
                                                                for (int i = 0; i < irlist.size(); i++) {
                                                                    if (irdevInfoEntity.getDevice_token().equals(irlist.get(i).getDevice_token())) {
                                                                        irlist.remove(i);
                                                                        mCache.put("com.syrora.dorsavan_sh_ir_List", irlist);
                                                                        break;
                                                                    }
                                                                }
                                                                if (pWindow != null) {
                                                                    pWindow.dismiss();
                                                                }
                                                                // Finishing the activity 1500 ms later leaves the
                                                                // success toast visible before the screen closes.
                                                                new Handler().postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        context.finish();
                                                                    }
                                                                }, 1500);
                                                            }
                                                        });

                                                    }
                                                });
                                            } else {
                                                // Reached when no plug was saved for this token. The
                                                // dialog is closed and unget_ir_info is shown
                                                // directly from the service callback, without
                                                // posting through IHandlerFra.
                                                context.stopProgressDialog();
                                                ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.unget_ir_info));
                                            }

                                        } else {
                                            IHandlerFra.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    context.stopProgressDialog();
                                                    ToastUtil.showResToast(context, R.string.delete_fail);
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                });
                break;

            default:
                break;
        }
    }

    // 向上一个Fragment传递数据
    private void sendResult(int resultCode, Bundle bundle) {
        // Without a target fragment there is nobody to notify, so nothing is sent.
        if (getTargetFragment() == null) {
            return;
        }
        // The bundle travels under the "room_change" extra, and the target's onActivityResult is
        // called directly with the stored target request code rather than going through the
        // activity.
        Intent intent = new Intent();
        intent.putExtra("room_change", bundle);
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the back listener and turns interception off, so the activity no longer sends
        // back presses to a detached fragment.
        if (getActivity() instanceof S_BaseManageActivity) {
            ((S_BaseManageActivity) getActivity()).setBackListener(null);
            ((S_BaseManageActivity) getActivity()).setInterception(false);
        }
    }

    @Override
    public void onbackForward() {
        // Pops the top back stack entry, which reverses the latest switchFragment transaction when
        // one is on the stack.
        context.getSupportFragmentManager().popBackStack();
    }

    protected void saveLocalPlug(final String device_token) {
        // Starts from a Plug that has only the token set; the remaining fields are filled only
        // after the device answers.
        final Plug plug = new Plug();
        plug.setToken(device_token);
        PlugCommunicateOnMqtt.getInstance(plug, XHCApplication.getContext()).getDeviceInfo(new com.c.a.a_2.c() {
            @Override
            public void getResult(int errCode, DeviceInfoBean device) {
                // Only errCode 0 stores the plug under the token. Any other code saves nothing,
                // and the delete flow then finds no plug for this device.
                if (errCode == 0) {
                    plug.setIp(device.getIp());
                    plug.setMac(device.getMac());
                    plug.setName(device.getName());
                    plug.setSn(device.getSn());
                    plug.setVersion(device.getVersion());
                    PlugManager.saveCurrentPlug(XHCApplication.getContext(), plug, device_token);
                }
            }
        });

    }

    public void switchFragment(Fragment fragment, Bundle bundle) {
        // Hides this fragment instead of replacing it, so its views and state survive while the
        // new fragment is shown in fl_s_base.
        transaction = fragmentManager.beginTransaction();
        transaction.hide(this);
        transaction.add(R.id.fl_s_base, fragment);
        // The back stack entry lets popBackStack remove the added fragment and show this one
        // again.
        transaction.addToBackStack("fragment");
        // Arguments are set before the asynchronous commit runs, so the new fragment has them by
        // the time it is attached.
        fragment.setArguments(bundle);
        // commitAllowingStateLoss still commits after the activity has saved its state, at the
        // cost that this transaction can be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

}
