/*
 * Shows the small host's linkages in a list split into four tabs, and lets the user switch a
 * linkage on or off, start a group linkage, or open its details screen. Each tab's linkages are
 * fetched once through SmallHostRepository and cached in their own field, with a flag recording
 * that they arrived. Later visits to that tab copy the cache into showList, the one list the
 * adapter displays. onCreateView must run initView before registerListeners and initData, because
 * the tab callback and the load callback both use the adapter. Tab modes and the repository's
 * condition types are numbered differently: mode 0 is group (type 3), 1 environment, 2 state and 3
 * timer (type 0).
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
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.activity.S_BaseManageActivity;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHLinkageEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.OnBackForwardListener;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.smallhost.view.MainBottomBar;
import com.syrora.smallhost.view.switchbutton.CheckSwitchButton;
import com.syrora.support.PercentLinearLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LinkageControlFragment extends BaseFragment implements View.OnClickListener,
        OnBackForwardListener {

    /**
     * Set by the first tab callback, which otherwise does nothing; every later callback rebuilds
     * the list.
     */
    private boolean is_frist;
    /**
     * Each of these flags turns true once the matching data has been received, after which a tab
     * switch reads the cached list instead of asking the repository again.
     */
    private boolean is_get_group;
    private boolean is_get_env;
    private boolean is_get_state;
    private boolean is_get_timer;
    private boolean is_get_room;
    /**
     * Decides whether an item click first loads rooms and devices; initData sets it to true before
     * any click can happen.
     */
    private boolean is_get_dev;
    public interface LinkageManageListener {

    }

    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;
    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;
    @ViewInject(click = "onClick", id = R.id.ly_alarm_lv_root)
    PercentLinearLayout ly_alarm_lv_root;
    @ViewInject(click = "onClick", id = R.id.linkage_tab_bar)
    MainBottomBar linkageTabBar;

    @ViewInject(id = R.id.lv_dev_list)
    ListView listView;
    @ViewInject(click = "onClick", id = R.id.ly_dev_null)
    PercentLinearLayout lyDevNull;


    private SimpleListAdapter<SHLinkageEntity> adapter;
    /**
     * The same instance is handed to the adapter, and it is cleared and refilled in place rather
     * than replaced (unless it is still null).
     */
    private List<SHLinkageEntity> showList;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    private LinkageManageListener manageListener;
    /**
     * Tab mode from MainBottomBar: 0 group, 1 environment, 2 state, 3 timer. It picks which cache
     * a switch change updates and which details screen an item click opens.
     */
    private int linkageMode;
    /**
     * Per-type caches, each replaced whole by its load result; the group cache is also passed to
     * the environment, state and timer detail screens.
     */
    private List<SHLinkageEntity> groupLinkageList = new ArrayList<>();
    private List<SHLinkageEntity>  envLinkageList = new ArrayList<>();
    private List<SHLinkageEntity>  stateLinkageList = new ArrayList<>();
    private List<SHLinkageEntity>  timerLinkageList = new ArrayList<>();

    /**
     * Requests the linkages of one condition type (0 timer, 1 environment, 2 state, 3 group). On
     * success it stores them in that type's cache, marks the type loaded, refills showList from it
     * and refreshes the adapter. That list is shown whatever tab is selected when the result
     * arrives. A failure leaves the list and the flags as they were. synchronized only covers
     * starting the request, not the later callback.
     */
    private synchronized void getLinkage( final int linkconditiontype){
        SmallHostRepository.getInstance().loadLinkages("0", linkconditiontype,
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if (linkconditiontype == 0 ){
                            //查询定时联动
                            is_get_timer = true;
                            timerLinkageList  = (List<SHLinkageEntity>) result;
                        }else if (linkconditiontype == 1 ){
                            //查询环境联动
                            is_get_env = true;
                            envLinkageList  = (List<SHLinkageEntity>) result;
                        }else if (linkconditiontype == 2 ){
                            //查询状态联动
                            is_get_state = true;
                            stateLinkageList  = (List<SHLinkageEntity>) result;
                        }else if (linkconditiontype == 3 ){
                            //查询集合联动
                            is_get_group = true;
                            groupLinkageList  = (List<SHLinkageEntity>) result;
                        }

                        // Passes the condition type, not the tab mode, which is what
                        // showdataHandle expects.
                        showdataHandle(linkconditiontype);
                        adapter.setmDatas(showList);
                        adapter.notifyDataSetChanged();
                        linkageTabBar.setSelected(linkageMode);
                    }

                    @Override
                    public void onFailure(String errorMsg, Object result) {

                    }
                }, true, 3000, "");
    }

    /**
     * Marks devices as loaded and fetches the group linkages (condition type 3), matching the
     * group tab that registerListeners selects. With is_get_dev set here, item clicks go straight
     * to a details screen.
     */
    private void initData() {
        is_get_dev = true;
        getLinkage(3);
    }

    private void initView() {
        tvTitle.setText(XHCApplication.getStringResources(R.string.linkage));
        showList = new ArrayList<>();
        // Each row shows the linkage name. Group linkages (type 3) get a start icon in place of
        // the on/off switch. An isoff of 0 shows the switch off, and any other value shows it on.
        adapter = new SimpleListAdapter<SHLinkageEntity>(context, showList, R.layout.item_s_linkage_control) {
            @Override
            public void convert(CommonViewHolder commonViewHolder, SHLinkageEntity shLinkageEntity, int i) {
                TextView tvLinkageName = (TextView) commonViewHolder.findView(R.id.tv_linkage_name);
                CheckSwitchButton cbSwitch = (CheckSwitchButton) commonViewHolder.findView(R.id.cb_linkage_control);
                ImageView ivGroupOpt = (ImageView)commonViewHolder.findView(R.id.iv_group_opt);
                if (shLinkageEntity != null){
                    if (shLinkageEntity.getLinkconditiontype() == 3){
                        cbSwitch.setVisibility(View.GONE);
                        ivGroupOpt.setVisibility(View.VISIBLE);
                    }else {
                        ivGroupOpt.setVisibility(View.GONE);
                        cbSwitch.setVisibility(View.VISIBLE);
                    }

                    tvLinkageName.setText(shLinkageEntity.getLinkagename());
                    if (shLinkageEntity.getIsoff() == 0){
                        cbSwitch.setSwitchStatus(false);
                    }else {
                        cbSwitch.setSwitchStatus(true);
                    }
                }

                // A toggle sends 1 for on and 0 for off to the host. On success, the entry with
                // the same linkage id in the current tab's cache gets the new isoff, so the row
                // keeps its state when the tab is shown again.
                cbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, final boolean b) {
                        SmallHostRepository.getInstance().modifyLinkageStatus(
                                shLinkageEntity.getLinkageid(), b?1:0, new ResultCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                ToastUtil.showResToast(context, R.string.tip_operate_succeed);
                                // Example: with the timer tab (mode 3) selected and linkage 12
                                // switched on, the timerLinkageList entry whose id is 12 gets
                                // isoff 1. The group tab (mode 0) has no branch, since group rows
                                // hide the switch.
                                if (linkageMode == 3){
                                    for (int i = 0; i < timerLinkageList.size(); i++) {
                                        if (shLinkageEntity.getLinkageid() == timerLinkageList.get(i).getLinkageid()){
                                            timerLinkageList.get(i).setIsoff(b?1:0);
                                            break;
                                        }
                                    }
                                }else if (linkageMode == 1){
                                    for (int i = 0; i < envLinkageList.size(); i++) {
                                        if (shLinkageEntity.getLinkageid() == envLinkageList.get(i).getLinkageid()){
                                            envLinkageList.get(i).setIsoff(b?1:0);
                                            break;
                                        }
                                    }
                                }else if (linkageMode == 2){
                                    for (int i = 0; i < stateLinkageList.size(); i++) {
                                        if (shLinkageEntity.getLinkageid() == stateLinkageList.get(i).getLinkageid()){
                                            stateLinkageList.get(i).setIsoff(b?1:0);
                                            break;
                                        }
                                    }
                                }

                            }

                            @Override
                            public void onFailure(String errorMsg, Object result) {
                                // The host kept the old state, so the switch shows it again.
                                cbSwitch.setSwitchStatus(!b);
                                ToastUtil.showResToast(context, R.string.tip_operate_failure);
                            }
                        },true, 3000, "");
                    }
                });

                // Tapping the group icon asks the host to run this linkage through resetDevice
                // with its linkage id. It shows a start toast on success and nothing on failure.
                ivGroupOpt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SmallHostRepository.getInstance().resetDevice(shLinkageEntity.getLinkageid(), new ResultCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                ToastUtil.showTextToast(context, XHCApplication.getStringResources( R.string.linkage_start));
                            }

                            @Override
                            public void onFailure(String errorMsg, Object result) {

                            }
                        },true, 3000, "");
                    }
                });

            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * Takes a condition type, not a tab mode: 3 fills showList from the group cache and 0 from the
     * timer cache. Any other value leaves showList empty.
     */
    private void showdataHandle(int linkageType){
        if (showList != null){
            showList.clear();
        }else {
            showList = new ArrayList<>();
        }
        if (linkageType == 0){
            showList.addAll(timerLinkageList);
        }else if (linkageType == 1){
            showList.addAll(envLinkageList);
        }else if (linkageType == 2){
            showList.addAll(stateLinkageList);
        }else if (linkageType == 3){
            showList.addAll(groupLinkageList);
        }
    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * Registers this fragment as the hosting activity's back handler and turns interception on, so
     * back presses reach onbackForward; onDetach undoes both.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof S_BaseManageActivity) {
            S_BaseManageActivity baseManageActivity = (S_BaseManageActivity) activity;
            baseManageActivity.setBackListener(this);
            baseManageActivity.setInterception(true);
        }
    }

    /**
     * The left tab closes the whole hosting activity rather than popping a fragment.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lv_left_tab:
                context.finish();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_s_linkage_control, container, false);
        BaseActivity.initInjectedView(this, view);
        // Kept for switchFragment, which places detail screens in the activity's container.
        fragmentManager = context.getSupportFragmentManager();
        // initView creates the adapter that registerListeners and the callback from initData's
        // load depend on, so it has to run first.
        initView();
        registerListeners();
        initData();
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

    /**
     * Clears the back listener and the interception that onAttach set, checking the activity type
     * again.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (getActivity() instanceof S_BaseManageActivity) {
            ((S_BaseManageActivity) getActivity()).setBackListener(null);
            ((S_BaseManageActivity) getActivity()).setInterception(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A back press from the activity finishes it, the same as the left tab.
     */
    @Override
    public void onbackForward() {
        context.finish();
    }

    protected void registerListeners() {
        // Records the mode, then rebuilds showList for that tab. A loaded cache is copied in at
        // once; otherwise the list stays empty until getLinkage's callback fills it. Modes map to
        // condition types as 3 to 0, 1 to 1, 2 to 2 and 0 to 3, so the first visit to the timer
        // tab (mode 3) calls getLinkage(0).
        linkageTabBar.setCallBack(new MainBottomBar.CallBack() {
            @Override
            public void call(int index, int mode) {
                linkageMode = mode;
                // The first callback only records the mode and leaves the list to the load started
                // in initData.
                if (!is_frist){
                    is_frist = true;
                    return;
                }
               // Cleared in place so the adapter, which holds this same list, sees the change
               // after notifyDataSetChanged.
               if (showList != null){
                   showList.clear();
               }else {
                   showList = new ArrayList<>();
               }

                if(mode == 3 ){
                    //定时联动
                    if (!is_get_timer){
                        getLinkage(0);
                    }else {
                        showList.addAll(timerLinkageList);
                    }
                }else if(mode == 1){
                    //环境联动
                    if (!is_get_env){
                        getLinkage(1);
                    }else {
                        showList.addAll(envLinkageList);
                    }
                }else if(mode == 2){
                    //状态联动
                    if (!is_get_state){
                        getLinkage(2);
                    }else {
                        showList.addAll(stateLinkageList);
                    }
                }else if (mode == 0){
                    //集合联动
                    if (!is_get_group){
                        getLinkage(3);
                    }else {
                        showList.addAll(groupLinkageList);
                    }
                }


                // Redraws even when the list is left empty while a load is pending.
                adapter.setmDatas(showList);
                adapter.notifyDataSetChanged();

            }
        });
        // Starts on the group tab (mode 0), matching the group linkages that initData requests.
        linkageTabBar.setSelected(0);
        linkageMode = 0;
        // Opens the details screen chosen by linkageMode, passing the clicked row's entity under
        // linkage_info_entity. The environment, state and timer screens also get the whole group
        // cache under group_linkage_list. When is_get_dev is false, rooms and then devices are
        // loaded first, and the screen opens only after both succeed; a failure at either step
        // opens nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                if (!is_get_dev){
                    SmallHostRepository.getInstance().loadRooms("0", new ResultCallback() {
                        @Override
                        public void onSuccess(Object roomResult) {
                            is_get_room = true;
                            SmallHostRepository.getInstance().loadDevices("0", true, new ResultCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    is_get_dev = true;
                                    Bundle bundle = new Bundle();
                                    // Position i is read from showList only once the devices
                                    // arrive, so it indexes whatever the list holds at that
                                    // moment.
                                    bundle.putSerializable("linkage_info_entity", (Serializable) showList.get(i));

                                    if (linkageMode == 0){
                                        //集合联动
                                        switchFragment(new LinkageGroupDetails(), bundle);
                                    }else if (linkageMode == 1){
                                        //环境联动
                                        bundle.putSerializable("group_linkage_list", (Serializable) groupLinkageList);
                                        switchFragment(new LinkageEnvDetails(), bundle);
                                    }else if (linkageMode == 2){
                                        //状态联动
                                        bundle.putSerializable("group_linkage_list", (Serializable) groupLinkageList);
                                        switchFragment(new LinkageStateDetails(), bundle);
                                    }else if(linkageMode == 3 ){
                                        //定时联动
                                        bundle.putSerializable("group_linkage_list", (Serializable) groupLinkageList);
                                        switchFragment(new LinkageTimerDetails(), bundle);
                                    }

                                }

                                @Override
                                public void onFailure(String errorMsg, Object result) {

                                }
                            }, true, 5000, "");
                        }

                        @Override
                        public void onFailure(String errorMsg, Object result) {

                        }
                    }, true, 5000, "");
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("linkage_info_entity", (Serializable) showList.get(i));

                    if (linkageMode == 0){
                        //集合联动
                        switchFragment(new LinkageGroupDetails(), bundle);
                    }else if (linkageMode == 1){
                        //环境联动
                        bundle.putSerializable("group_linkage_list", (Serializable) groupLinkageList);
                        switchFragment(new LinkageEnvDetails(), bundle);
                    }else if (linkageMode == 2){
                        //状态联动
                        bundle.putSerializable("group_linkage_list", (Serializable) groupLinkageList);
                        switchFragment(new LinkageStateDetails(), bundle);
                    }else if(linkageMode == 3 ){
                        //定时联动
                        bundle.putSerializable("group_linkage_list", (Serializable) groupLinkageList);
                        switchFragment(new LinkageTimerDetails(), bundle);
                    }
                }


            }
        });
    }

    /**
     * Stores the listener; the interface declares no methods.
     */
    public void setLinkageManageListener(
            LinkageManageListener listener) {
        manageListener = listener;
    }

    /**
     * Hides this fragment instead of removing it and adds the new one to fl_s_base on the back
     * stack, so popping the stack shows this list again as it was. Arguments are attached before
     * the commit runs. commitAllowingStateLoss lets the change go through even after the activity
     * has saved its state, but that change is then not part of the saved state.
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
