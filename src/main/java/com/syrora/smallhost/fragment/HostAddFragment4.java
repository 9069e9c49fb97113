/*
 * Shows the host just connected and decides what its main button does. The HostManageEntity comes
 * from the arguments. On each resume it is matched by mac against the cached login history to pick
 * up the remote ssid and gateway info. connect_type is then set from whether a gateway ssid is
 * known; when no remote ssid is cached, the gateway list is queried for it. onClick reads
 * connect_type: 1 closes the activity, 2 turns remote control off and reconnects locally, and any
 * other value opens Wi-Fi setup; other controls go back, change host or close.
 */
package com.syrora.smallhost.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.braletor.smallhost.service.server.SHSocketService;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.config.XHCAppConfig;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.HostManageEntity;
import com.syrora.smallhost.entity.SHHostInfoEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class HostAddFragment4 extends BaseFragment implements View.OnClickListener {

    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;

    @ViewInject(id = R.id.lv_left_tab, click = "onClick")
    PercentLinearLayout lv_left_tab;

    @ViewInject(id = R.id.tv_return_back, click = "onClick")
    TextView tv_return_back;

    @ViewInject(id = R.id.ly_change_host, click = "onClick")
    PercentLinearLayout ly_change_host;
    @ViewInject(id = R.id.btn_host_switch, click = "onClick")
    Button btnSwitch;

    @ViewInject(id = R.id.tv_host_cur_name)
    TextView tvHostName;
    @ViewInject(id = R.id.tv_host_cur_online)
    TextView tvOnline;    //连接状态
    @ViewInject(id = R.id.tv_host_ip)
    TextView tvHostIp;  //网关内网ip地址
    @ViewInject(id = R.id.tv_wifi_state)
    TextView tvWifiState;    //wifi 状态
    private FragmentTransaction transaction;

    private FragmentManager fragmentManager;

    /**
     * Host passed by the previous page under host_info_enity; when it is null, onResume leaves the
     * page at the texts set by initView.
     */
    private HostManageEntity hostManageEntity;  //主机信息
    /**
     * Gateways returned by queryHostPages; only entry 0 is used.
     */
    private List<SHHostInfoEntity> gatewayList; //网关列表
    /**
     * Set in onResume and read by onClick; it starts at 0, which onClick treats like 3 and opens
     * Wi-Fi setup.
     */
    private int connect_type;// 1 可以连接 2.已绑定手机登陆 3.未绑定手机登陆

    /**
     * Cached login history loaded on each resume; a successful gateway query writes it back with
     * this host updated.
     */
    private ArrayList<HostManageEntity> hostlist;
    /**
     * Index of this host in hostlist by mac, or -1 when it is absent.
     */
    private int select_gateway;

    @Override
    protected void lazyLoad() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_s_host_manage2, container, false);

        BaseActivity.initInjectedView(this, view);

        // Kept for switchFragment, which reuses it rather than refetching.
        fragmentManager = context.getSupportFragmentManager();

        Bundle bd = getArguments();
        if (bd != null) {
            hostManageEntity = (HostManageEntity) bd.getSerializable("host_info_enity");
        }
        initView();
        return view;
    }

    private void initView() {

        // Default texts, which onResume replaces once the host is known.
        tvTitle.setText(XHCApplication.getStringResources(R.string.host_mangagement));
        btnSwitch.setText(XHCApplication.getStringResources(R.string.turn_remote));
        tvWifiState.setText(XHCApplication.getStringResources(R.string.host_wan_control));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from Wi-Fi setup re-reads the cache and recomputes
        // connect_type.
        if (hostManageEntity != null) {
            @SuppressWarnings("unchecked")
            List<HostManageEntity> hostlist_cache = (List<HostManageEntity>) mCache.getAsObject("com.syrora.minihostsh_login_history");
            if (hostlist_cache == null) {
                hostlist_cache = new ArrayList<HostManageEntity>();
            }
            hostlist = (ArrayList<HostManageEntity>) hostlist_cache;
            select_gateway = -1;
            // Only mac is compared here, unlike the ssid-and-mac match used when the history is
            // saved, so the first entry for this mac wins.
            for (int i = 0; i < hostlist.size(); i++) {
                //mac 匹配
                if (hostManageEntity.getMac().equals(hostlist.get(i).getMac())) {
                    // With no match select_gateway stays -1.
                    select_gateway = i;
                    // Remote ssid and gateway info come from the cached entry, overwriting the
                    // entity's own values.
                    hostManageEntity.setRemotessid(hostlist.get(i).getRemotessid());
                    hostManageEntity.setGateway_info(hostlist.get(i).getGateway_info());
                    break;
                }
            }

            tvHostName.setText(hostManageEntity.getGatename());
            tvHostIp.setText(hostManageEntity.getServer_ip());

            // A cached remote ssid decides connect_type from the cached gateway ssid without any
            // network query: an empty ssid gives 3, otherwise 1.
            if (!StringValidator.isEmptyOrNull(hostManageEntity.getRemotessid())) {

                //获取远程网关ssid
                if (StringValidator.isEmptyOrNull(hostManageEntity.getGateway_info().getSsid())) {
                    connect_type = 3;
                    btnSwitch.setText(XHCApplication.getStringResources(R.string.wifi_tip_connect));
                    tvWifiState.setText(XHCApplication.getStringResources(R.string.ungive_wifi));
                } else {
                    connect_type = 1;
                    btnSwitch.setText(XHCApplication.getStringResources(R.string.link_ok));
                    tvWifiState.setText(XHCApplication.getStringResources(R.string.host_wan_control));
                }
            } else {//未绑定手机登陆
                // Until the query answers, the button shows the connect prompt while connect_type
                // keeps its previous value.
                btnSwitch.setText(XHCApplication.getStringResources(R.string.wifi_tip_connect));
                tvWifiState.setText(XHCApplication.getStringResources(R.string.ungive_wifi));
                // Queries host pages starting at "0", with a 3000 ms setting; on success the list
                // is cast from obj and its first gateway decides connect_type.
                SmallHostRepository.getInstance().queryHostPages("0", new ResultCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Object obj) {
                        gatewayList = (List<SHHostInfoEntity>) obj;
                        // An empty result leaves connect_type and the texts unchanged; failure
                        // does likewise.
                        if (gatewayList.size() > 0) {
                            if (StringValidator.isEmptyOrNull(gatewayList.get(0).getSsid())) {
                                connect_type = 3;
                                btnSwitch.setText(XHCApplication.getStringResources(R.string.wifi_tip_connect));
                                tvWifiState.setText(XHCApplication.getStringResources(R.string.ungive_wifi));
                            } else {
                                connect_type = 1;
                                btnSwitch.setText(XHCApplication.getStringResources(R.string.link_ok));
                                tvWifiState.setText(XHCApplication.getStringResources(R.string.host_wan_control));
                                hostManageEntity.setGateway_info(gatewayList.get(0));
                                hostManageEntity.setRemotessid(gatewayList.get(0).getSsid());
                                // Saving the gateway into the history lets a later onResume take
                                // the cached branch without querying; a history with no entry for
                                // this mac gets the entity appended, otherwise the entry at
                                // select_gateway is overwritten.
                                if (select_gateway >= 0) {
                                    hostlist.set(select_gateway, hostManageEntity);
                                } else {
                                    hostlist.add(hostManageEntity);
                                }
                                mCache.put("com.syrora.minihostsh_login_history",
                                        hostlist);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String ebj, Object obj) {

                    }
                }, true, 3000, "");
            }
        }
    }


    @Override
    public void onClick(View v) {
        Fragment frag = null;
        int i = v.getId();

        if (i == R.id.btn_host_switch) {
            // connect_type 1 closes the whole activity, leaving host setup.
            if (connect_type == 1) {  //远程 遥相呼应远程模式 退出
                context.finish();
            } else if (connect_type == 2) {
                // connect_type 2 switches to LAN control: it clears the remote flag, becomes 1,
                // shows the ip, turns off remote chat and starts an automatic reconnect.
                XHCAppConfig.is_remote_control = false;
                connect_type = 1;

                tvHostIp.setVisibility(View.VISIBLE);
                btnSwitch
                        .setText(XHCApplication.getStringResources(R.string.turn_remote));
                tvWifiState.setText(XHCApplication
                        .getStringResources(R.string.host_wan_control));
                SHSocketService.setRemoteChatEnabled(false);
                SHSocketService.autoConnect();
            } else {
                // Any other value, such as 3 or the initial 0, opens Wi-Fi setup.
                frag = new HostWifiSetFragment();
            }
        } else if (i == R.id.lv_left_tab) {
            context.getSupportFragmentManager().popBackStack();

        } else if (i == R.id.ly_change_host) {
            // Changing host opens HostAddFragment0 on the back stack.
            frag = new HostAddFragment0();
        } else if (i == R.id.tv_return_back) {
            context.finish();
        }
        // Only the branches that build a fragment navigate; the others have already acted.
        if (frag != null) {
            switchFragment(frag, null);
        }
    }


    /**
     * Hides this page and adds target in fl_s_base on the back stack, so going back shows it again
     * and onResume recomputes its state; a null bundle leaves target with no arguments.
     */
    public void switchFragment(Fragment target, Bundle bundle) {

        transaction = fragmentManager.beginTransaction();

        transaction.hide(HostAddFragment4.this);

        transaction.add(R.id.fl_s_base, target);
        transaction.addToBackStack("fragment");
        target.setArguments(bundle);
        transaction.commitAllowingStateLoss();
    }

}
