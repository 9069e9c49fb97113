/*
 * Shows the details of one timer linkage. onCreateView injects the views and runs initView, which
 * builds the weekday grid and reads the cached room and device lists. It then takes the linkage
 * entity and a group linkage list from the arguments and calls initSetInfo. The settings callback
 * fills the start time, repeat mode and the `weeks` bit mask that the grid adapter reads to mark
 * days, and then calls initOptInfo. That callback resolves names for the loaded operations and
 * fills the name, room and state views from the first operation. While attached to an
 * S_BaseManageActivity, the fragment takes that activity's back presses, and both back paths pop
 * the back stack.
 */
package com.syrora.smallhost.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.activity.S_BaseManageActivity;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.GlobalConstant;
import com.syrora.smallhost.config.SHDevControl;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDevOptEntity;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.entity.SHLinkageEntity;
import com.syrora.smallhost.entity.SHLinkageOptEntity;
import com.syrora.smallhost.entity.SHLinkageSetEntity;
import com.syrora.smallhost.entity.SHRoomInfoEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.AcStateHelper;
import com.syrora.smallhost.tool.OnBackForwardListener;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks and back presses; the host activity only forwards them while this
 * fragment is registered in onAttach.
 */
public class LinkageTimerDetails extends BaseFragment implements View.OnClickListener, OnBackForwardListener {
    /**
     * Starts empty so the group name lookup in initOptInfo simply finds nothing when no list is
     * passed; it is replaced by the "group_linkage_list" argument when one is given.
     */
    private List<SHLinkageEntity> groupLinkages = new ArrayList<>();

    /**
     * A click on this tab is handled in onClick and pops the fragment back stack.
     */
    @ViewInject(click = "onClick", id = R.id.lv_left_tab) PercentLinearLayout lv_left_tab;

    /**
     * Registered for clicks, but onClick has no branch for this id, so a click on it does nothing
     * in the switch.
     */
    @ViewInject(click = "onClick", id = R.id.ly_grouplinkage_show) PercentLinearLayout lyGroupShow;
    @ViewInject(id = R.id.tv_linkage_name) TextView tv_linkage_name;
    @ViewInject(id = R.id.tv_linkage_room) TextView tv_linkage_room;
    @ViewInject(id = R.id.tv_linkage_state) TextView tv_linkage_state;
    @ViewInject(id = R.id.tv_timer_cycle) TextView tv_timer_cycle;
    @ViewInject(id = R.id.tv_timer_starttime) TextView tv_timer_starttime;
    /**
     * Hidden for one-off timers. Its current height also sets the height of every weekday cell in
     * the grid.
     */
    @ViewInject(id = R.id.ly_weeks_root) PercentLinearLayout lyweeksroot;

    /**
     * Shows the weekday names through adpter and marks the days that are set in `weeks`.
     */
    @ViewInject(id = R.id.gv_group_select) GridView gridView;

    /**
     * Set in onCreateView from the host activity and used by switchFragment to begin transactions.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    /**
     * Read from the arguments. Its linkage id keys both repository loads, and while it is null
     * initSetInfo returns before loading anything.
     */
    private SHLinkageEntity linkageEntity;

    /**
     * Seven labels resolved through XHCApplication when the fragment object is constructed, not
     * when its view is created.
     */
    private String[] weeksName = {
            XHCApplication.getStringResources(R.string.week_1),
            XHCApplication.getStringResources(R.string.week_2),
            XHCApplication.getStringResources(R.string.week_3),
            XHCApplication.getStringResources(R.string.week_4),
            XHCApplication.getStringResources(R.string.week_5),
            XHCApplication.getStringResources(R.string.week_6),
            XHCApplication.getStringResources(R.string.week_7),
    };

    /**
     * Result of loadLinkageSets. Only its first entry is read.
     */
    private List<SHLinkageSetEntity> setEntities;

    /**
     * Hour part of the start time, taken as starttime / 60 in initSetInfo.
     */
    private int time_h;

    private int time_min;
    /**
     * Weekday bit mask from the first setting. Bit i marks grid position i as selected, and a
     * value of 0 is treated as a single run.
     */
    private int weeks;

    private String[] arryweeks;

    private List<String> weeklist;

    private SimpleListAdapter<String> adpter;

    /**
     * Set to an empty list in initView so that the first clear() in a load callback has a list to
     * act on; each successful load replaces it.
     */
    private List<SHLinkageOptEntity> optEntities;
    private SHLinkageSetEntity linkageSetEntity;
    /**
     * Room list read from mCache in initView. It is used only to copy a room id and name onto an
     * operation through its device's room id.
     */
    private List<SHRoomInfoEntity> roomList;
    /**
     * Device list read from mCache in initView. Operations are matched to it by device id to get
     * their name, type and room.
     */
    private List<SHDeviceInfoEntity> devList;


    /**
     * Set to the link detail string in initView, then replaced by the linkage name when arguments
     * are present.
     */
    @ViewInject(id = R.id.tv_title) TextView tvTitle;


    /**
     * Loads the linkage operations and copies the device name, type and room from the cached
     * lists. Unlike initOptInfo, it has no group branch and does not touch any view.
     */
    private void initData() {
        if (linkageEntity != null) {
            SmallHostRepository.getInstance().loadLinkageOpts("0", linkageEntity.getLinkageid(), new ResultCallback() {
                @Override
                public void onFailure(final String errormsg, final Object paramObject) {

                }

                @Override
                public void onSuccess(Object paramObject) {
                    // The old list is emptied before the reference is replaced by the loaded one;
                    // if the loaded value is null, the else branch puts in a fresh empty list.
                    optEntities.clear();
                    optEntities = (List<SHLinkageOptEntity>) paramObject;
                    if (optEntities != null) {
                        for (int i = 0; i < optEntities.size(); i++) {
                            // Scans every device for each operation and every room for each
                            // matched device. If several entries match, the last one wins.
                            for (int j = 0; j < devList.size(); j++) {
                                if (optEntities.get(i).getDeviceid() == (devList.get(j).getDeviceid())) {
                                    optEntities.get(i).setDeviceName(devList.get(j).getDevicename());
                                    optEntities.get(i).setDev_type(devList.get(j).getDev_type());
                                    for (int k = 0; k < roomList.size(); k++) {
                                        if (devList.get(j).getRoomid() == (roomList.get(k).getRoomid())) {
                                            optEntities.get(i).setRoomId(roomList.get(k).getRoomid());
                                            optEntities.get(i).setRoomName(roomList.get(k).getRoomname());
                                        }
                                    }
                                }
                            }
                        }
                    }else {
                        optEntities = new ArrayList<>();
                    }
                }
            }, true, 3000, "");
        }
    }

    /**
     * 初始化操作信息
     */
    private void initOptInfo() {
        if (linkageEntity == null) {
            return;
        }
        // Called only from initSetInfo's success callback, so the operations always load after the
        // settings have been applied.
        SmallHostRepository.getInstance().loadLinkageOpts("0", linkageEntity.getLinkageid(), new ResultCallback() {
            @Override
            public void onFailure(final String errormsg, final Object paramObject) {

            }

            @Override
            public void onSuccess(Object paramObject) {
                optEntities.clear();
                optEntities = (List<SHLinkageOptEntity>) paramObject;
                if (optEntities != null) {
                    if (optEntities != null) {
                        for (int i = 0; i < optEntities.size(); i++) {
                            // Entries with this control type take their name from groupLinkages,
                            // where the linkage id equals the entry's device id. They get no
                            // device type or room.
                            if (optEntities.get(i).getControltype() == 65535) {
                                for (int j = 0; j < groupLinkages.size(); j++) {
                                    if (optEntities.get(i).getDeviceid() == groupLinkages.get(j).getLinkageid()) {
                                        optEntities.get(i).setDeviceName(groupLinkages.get(j).getLinkagename());
                                    }
                                }
                            } else {
                                for (int j = 0; j < devList.size(); j++) {
                                    if (optEntities.get(i).getDeviceid() == (devList.get(j).getDeviceid())) {
                                        optEntities.get(i).setDeviceName(devList.get(j).getDevicename());
                                        optEntities.get(i).setDev_type(devList.get(j).getDev_type());
                                        for (int k = 0; k < roomList.size(); k++) {
                                            if (devList.get(j).getRoomid() == (roomList.get(k).getRoomid())) {
                                                optEntities.get(i).setRoomId(roomList.get(k).getRoomid());
                                                optEntities.get(i).setRoomName(roomList.get(k).getRoomname());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // This pass runs over every entry except the 65535 ones. A device
                        // whose id matches replaces any name set in the loop above.
                        for (int i = 0; i < optEntities.size(); i++) {
                            if (optEntities.get(i).getControltype() == 65535) {
                                continue;
                            }
                            for (int j = 0; j < devList.size(); j++) {
                                if (optEntities.get(i).getDeviceid() == (devList.get(j).getDeviceid())) {
                                    optEntities.get(i).setDeviceName(devList.get(j).getDevicename());
                                    optEntities.get(i).setDev_type(devList.get(j).getDev_type());
                                    for (int k = 0; k < roomList.size(); k++) {
                                        if (devList.get(j).getRoomid() == (roomList.get(k).getRoomid())) {
                                            optEntities.get(i).setRoomId(roomList.get(k).getRoomid());
                                            optEntities.get(i).setRoomName(roomList.get(k).getRoomname());
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        optEntities = new ArrayList<>();
                    }
                    // Only the first operation drives the display. With an empty list, the name,
                    // room and state views keep what the layout gave them.
                    if (optEntities.size() > 0) {
                        // These four control types get the group linkage label, a hidden and
                        // cleared room line, and a fixed status text.
                        if (optEntities.get(0).getControltype() == 65535
                                || optEntities.get(0).getControltype() == 0xE1
                                || optEntities.get(0).getControltype() == 0xE8
                                || optEntities.get(0).getControltype() == 0xE9) {
                            tv_linkage_name.setText(XHCApplication.getStringResources(R.string.group_linkage) + "：" + optEntities.get(0).getDeviceName());
                            tv_linkage_room.setVisibility(View.GONE);
                            tv_linkage_room.setText("");
                            tv_linkage_state.setText(XHCApplication.getStringResources(R.string.linkage_status) + XHCApplication.getStringResources(R.string.action_link));
                        } else {

                            // A null device or room name is shown as an empty string rather than
                            // "null".
                            tv_linkage_name.setText(XHCApplication.getStringResources(R.string.device) + "：" + (optEntities.get(0).getDeviceName() == null ? "" : optEntities.get(0).getDeviceName()));
                            tv_linkage_room.setVisibility(View.VISIBLE);
                            tv_linkage_room.setText(XHCApplication.getStringResources(R.string.linkage_location) + (optEntities.get(0).getRoomName() == null ? "" : optEntities.get(0).getRoomName()));
                            try {
                                AcStateHelper acStateHelper = new AcStateHelper();
                                // Maps the control type, device type and state string to a
                                // function entry whose name becomes the status. Any exception,
                                // including a null result that fails on getDev_func_name, is
                                // caught by the outer catch and leaves the status view unchanged.
                                SHDevOptEntity devOptEntity = acStateHelper.queryDevFuncByState(optEntities.get(0).getControltype(), optEntities.get(0).getDev_type(), optEntities.get(0).getStates());
                                tv_linkage_state.setText(XHCApplication.getStringResources(R.string.linkage_status) + GlobalConstant.takeDo(devOptEntity.getDev_func_name()));
                                // For these three control types the status set just above is
                                // replaced, without the linkage_status prefix.
                                if (optEntities.get(0).getControltype() == SHDevControl.IirPowerOn.getTypeValue()) {
                                    tv_linkage_state.setText(GlobalConstant.takeDo("开"));
                                } else if (optEntities.get(0).getControltype() == SHDevControl.IirPowerOff.getTypeValue()) {
                                    tv_linkage_state.setText(GlobalConstant.takeDo("关"));
                                } else if (optEntities.get(0).getControltype() == SHDevControl.IirControl.getTypeValue()) {

                                    try {
                                        // The states string is parsed as JSON. A device_id of 1
                                        // selects showIirStatus, and any other value selects
                                        // showWindDirection. Bad JSON or a missing key is printed
                                        // and keeps the text set at 211.
                                        int stundy_ac = new JSONObject(optEntities.get(0).getStates()).getInt("device_id");
                                        if (stundy_ac == 1) {
                                            AcStateHelper.showIirStatus(optEntities.get(0).getStates(), tv_linkage_state);

                                        } else {
                                            AcStateHelper.showWindDirection(optEntities.get(0).getStates(), tv_linkage_state);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            } catch (Exception e) {

                            }
                        }
                    }
                }
            }
        }, true, 3000, "");
    }

    /**
     * 初始化设置信息
     */
    private void initSetInfo() {
        if (linkageEntity == null) {
            return;
        }
        SmallHostRepository.getInstance().loadLinkageSets("0", linkageEntity.getLinkageid(), new ResultCallback() {
            @Override
            public void onFailure(final String errormsg, final Object paramObject) {
            }

            @Override
            public void onSuccess(Object paramObject) {
                // Only a successful load changes anything. On failure, neither the settings nor
                // the operations are loaded.
                setEntities = (List<SHLinkageSetEntity>) paramObject;
                if (setEntities.size() > 0) {
                    linkageSetEntity = setEntities.get(0);
                    // The start time is split into hour and minute. For example, 545 gives m = 9
                    // and n = 5, which is shown as "09:05".
                    int m = linkageSetEntity.getStarttime() / 60;
                    int n = linkageSetEntity.getStarttime() % 60;
                    // Only values from 0 to 9 get a leading zero, so a negative part is printed as
                    // it is.
                    String temp = m < 10 && m >= 0 ? "0" + m : m + "";
                    String temp2 = n < 10 && n >= 0 ? "0" + n : n + "";
                    String str = temp + ":" + temp2;
                    time_h = m;
                    time_min = n;
                    tv_timer_starttime.setText(str);
                    // `weeks` is updated before notifyDataSetChanged so that the redrawn cells
                    // test the new mask.
                    weeks = linkageSetEntity.getWeek();
                    adpter.notifyDataSetChanged();
                    // A week value of 0 shows the single run label and hides the weekday grid. Any
                    // other value shows the grid with the until label.
                    if (linkageSetEntity.getWeek() == 0) {
                        tv_timer_cycle.setText(XHCApplication.getStringResources(R.string.singleone));
                        lyweeksroot.setVisibility(View.GONE);
                    } else {
                        int weekss = linkageSetEntity.getWeek();
                        lyweeksroot.setVisibility(View.VISIBLE);
                        tv_timer_cycle.setText(XHCApplication.getStringResources(R.string.until));
                    }
                }
                // Runs even when no settings came back, so the operations still load in that case.
                initOptInfo();
            }
        }, true, 3000, "");
    }

    /**
     * Must run before initSetInfo, because the load callbacks use adpter, optEntities, devList and
     * roomList, which are all created here.
     */
    private void initView() {
        tvTitle.setText(XHCApplication.getStringResources(R.string.link_detail));
        optEntities = new ArrayList<>();
        arryweeks = context.getResources().getStringArray(R.array.weeksArray);
        List<String> weeklist = new ArrayList<>();
        for (int i = 0; i < arryweeks.length; i++) {
            weeklist.add(arryweeks[i]);
        }
        adpter = new SimpleListAdapter<String>(context, weeklist, R.layout.item_s_week) {
            @Override
            public void convert(CommonViewHolder holder, String t, int position) {
                PercentLinearLayout layout = (PercentLinearLayout) holder.findView(R.id.layout_common_item);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
                // The cell height is recomputed each time a cell is bound, as the root's height
                // divided by 2.2. A root 220 pixels high gives cells 100 pixels high.
                layoutParams.height = (int) (lyweeksroot.getHeight() / 2.2);
                layout.setLayoutParams(layoutParams);
                TextView tv_week_content = (TextView) holder.findView(R.id.tv_common_name);
                ImageView iv_cycle_icon = (ImageView) holder.findView(R.id.iv_cycle_icon);
                // An empty name is not drawn, so that cell's text, colour and icon are left as
                // they were.
                if (!StringValidator.isEmptyOrNull(t)) {
                    tv_week_content.setText(t);
                    // Position i is tested against 2^i. For example, weeks = 5 (binary 101)
                    // highlights positions 0 and 2 and greys out the rest.
                    if (((int) Math.pow(2, position)&weeks) > 0) {
                        tv_week_content.setTextColor(LinkageTimerDetails.this.context.getResources().getColor(R.color.s_text_content));
                        iv_cycle_icon.setImageResource(R.drawable.bg_s_corner_news);
                    } else {
                        tv_week_content.setTextColor(LinkageTimerDetails.this.context.getResources().getColor(R.color.s_text_wifi_ip));
                        iv_cycle_icon.setImageResource(R.drawable.bg_s_corner_cycle_gray);
                    }
                }
            }
        };
        gridView.setAdapter(adpter);
        // A missing cache entry becomes an empty list, so the lookups in the callbacks just find
        // no match.
        roomList = (List<SHRoomInfoEntity>) mCache.getAsObject("com.syrora.minihostsh_room_List");
        if (roomList == null) {
            roomList = new ArrayList<SHRoomInfoEntity>();
        }
        devList = (List<SHDeviceInfoEntity>) mCache.getAsObject("com.syrora.minihostsh_dev_added_List");
        if (devList == null) {
            devList = new ArrayList<SHDeviceInfoEntity>();
        }
    }


    /**
     * Left empty; all loading starts from onCreateView instead.
     */
    @Override
    protected void lazyLoad() {

    }

    /**
     * When the host is an S_BaseManageActivity, this fragment becomes its back listener and
     * interception is turned on so that back presses reach onbackForward. onDetach undoes both.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof S_BaseManageActivity) {
            S_BaseManageActivity temp = (S_BaseManageActivity) activity;
            temp.setBackListener(this);
            temp.setInterception(true);
        }
    }

    /**
     * Only the left tab has a branch here; any other id falls through the switch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_left_tab:
                context.getSupportFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must be injected before initView uses them, and initSetInfo runs last, once
        // linkageEntity has been read from the arguments.
        View view = inflater.inflate(R.layout.fragment_s_linkage_timer_detail, container, false);
        BaseActivity.initInjectedView(this, view);
        fragmentManager = context.getSupportFragmentManager();
        Bundle bundle = getArguments();
        initView();
        if (bundle != null) {
            // The arguments are read under the keys "linkage_info_entity" and
            // "group_linkage_list", and the title is replaced by the linkage name.
            linkageEntity = (SHLinkageEntity) bundle.getSerializable("linkage_info_entity");
            tvTitle.setText(linkageEntity.getLinkagename());
            groupLinkages = (List<SHLinkageEntity>) bundle.getSerializable("group_linkage_list");
            if (groupLinkages == null) {
                groupLinkages = new ArrayList<>();
            }
        }
        registerListeners();
        initSetInfo();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the back listener and interception set in onAttach, so the activity stops sending
        // back presses here.
        if (getActivity() instanceof S_BaseManageActivity) {
            ((S_BaseManageActivity) getActivity()).setBackListener(null);
            ((S_BaseManageActivity) getActivity()).setInterception(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onbackForward() {
        context.getSupportFragmentManager().popBackStack();
    }

    protected void registerListeners() {
    }

    /**
     * Hides this fragment instead of removing it and adds the new one into R.id.fl_s_base on the
     * back stack, so popping shows this fragment again. The arguments are set before the commit.
     * commitAllowingStateLoss lets the commit go through after the state has been saved, at the
     * cost of possibly losing it on restore.
     */
    public void switchFragment(Fragment fragment, Bundle bundle) {
        transaction = fragmentManager.beginTransaction();
        transaction.hide(this);
        transaction.add(R.id.fl_s_base, fragment);
        transaction.addToBackStack("fragment");
        fragment.setArguments(bundle);
        transaction.commitAllowingStateLoss();
    }
}
