/*
 * Guides the user through candidate air-conditioner remotes for one brand until one works, then
 * hands that remote's id to IRAddRemoteFragment. onCreateView reads the plug token and brand from
 * the arguments, setup fills the shared Page query, and loadRemote asks RemoteClient for an
 * automatic match whose list comes back through onAutoMatchDone into showRemoteList. Four test
 * buttons send the matching key of the current remote to the plug through InfraredSeneder and
 * raise flags in matchArr. Once all four have been tried, the download button appears and switches
 * fragments. The usable and disabled buttons step backward and forward through remoteList, and the
 * retry button fetches the next page.
 */
package com.syrora.smallhost.fragment.IR;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.plug.command.PlugCommand;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.S_BaseManageActivity;
import com.syrora.smallhost.config.Keytype;
import com.syrora.smallhost.config.PlugManager;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.fragment.BaseFragment;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.OnBackForwardListener;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.smallhost.view.extendlayout.TipHelper;
import com.syrora.support.PercentFrameLayout;
import com.syrora.support.PercentLinearLayout;
import com.ixtetro.client.IRemoteClient;
import com.ixtetro.client.impl.RemoteClient;
import com.ixtetro.icontrol.util.LanguageUtils;
import com.ixtetro.plug.bean.Plug;
import com.ixtetro.plug.impl.PlugCommunicateOnCoap;
import com.ixtetro.plug.impl.PlugCommunicateOnMqtt;
import com.ixtetro.remote.entity.Key;
import com.ixtetro.remote.entity.Page;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remotedemo.ircode.InfraredSeneder;

import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: IRMatchAirFragment
 * @Description: 空调匹配找规则pager
 */

public class IRMatchAirFragment extends BaseFragment implements View.OnClickListener, OnBackForwardListener, IRemoteClient.CallbackOnAutoMatchDone {

    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;


    @ViewInject(click = "onClick", id = R.id.tv_download_remote)
    TextView tvDownloadRemote;
    @ViewInject(click = "onClick", id = R.id.tv_next_remote)
    TextView tvNextRemote;
    @ViewInject(click = "onClick", id = R.id.tv_match_disabled)
    TextView tv_match_disabled;
    @ViewInject(click = "onClick", id = R.id.tv_match_usable)
    TextView tv_match_usable;
    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;
    /**
     * Candidates of the current page; null from loadRemote until onAutoMatchDone delivers a
     * non-empty list, so the navigation code does nothing in between.
     */
    private List<Remote> remoteList;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private String device_token;//Wifi盒子无码状态下的唯一识别码
    private String remoteid;//当前可用的远程控制的ID


    private int ir_remote_type;//红外码本类型
    private String brandName;//品牌型号
    private long irBrandId;         //对应的品牌Id


    /**
     * Position of lastRemote in remoteList; showRemoteList resets it to 0 and the navigation
     * methods keep it within 0..size-1.
     */
    private int remoteIndex;
    private RemoteClient client;

    private Remote curRemote;
    /**
     * Remote under test: sendCMD searches its keys, and the download button passes on its id.
     */
    private Remote lastRemote;
    private Key lastKey;

    @ViewInject(click = "onClick", id = R.id.fy_remote_air_power)
    PercentFrameLayout fy_remote_air_power;
    @ViewInject(click = "onClick", id = R.id.fy_remote_air_mode)
    PercentFrameLayout fy_remote_air_mode;
    @ViewInject(click = "onClick", id = R.id.fy_remote_air_temp_add)
    PercentFrameLayout fy_remote_air_temp_add;
    @ViewInject(click = "onClick", id = R.id.fy_remote_air_temp_sub)
    PercentFrameLayout fy_remote_air_temp_sub;

    /**
     * Query sent with every autoMatchRemotes call; setup fills appliance type, brand and language
     * once, and loadMoreRemote only advances its page number.
     */
    private Page page = new Page();
    boolean isCoap = false;
    PlugCommand command;
    /**
     * Built once per view with the plug token, and only when arguments exist.
     */
    InfraredSeneder irDevice;

    @Override
    protected void lazyLoad() {

    }

    /**
     * Registers this fragment as the activity's back listener and turns interception on; onDetach
     * undoes both, so only an attached fragment receives onbackForward.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof S_BaseManageActivity) {
            ((S_BaseManageActivity) activity).setBackListener(this);
            ((S_BaseManageActivity) activity).setInterception(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_s_ir_match_air, container, false);
        // Injection binds the @ViewInject fields and their onClick handler, so it must run before
        // initView touches tvTitle.
        context.initInjectedView(this, view);

        fragmentManager = context.getSupportFragmentManager();

        initView();
        // Without arguments no client is built and no match is requested, so the screen keeps the
        // add_ir title.
        Bundle bundle = getArguments();
        if (null != bundle) {
            device_token = bundle.getString("select_plug_token");
            ir_remote_type = bundle.getInt("ir_remote_type");
            brandName = bundle.getString("ir_brand_name");
            irBrandId = bundle.getLong("irBrandId");
            // Replaces the add_ir title set by initView; showRemoteList later appends the
            // position, e.g. "Brand(1/30)".
            tvTitle.setText(brandName);

            // The result of the request made here comes back through onAutoMatchDone.
            initData();
            Plug plug = PlugManager.getCurrentPlug(XHCApplication.getContext(), device_token);
            if (plug != null) {
                // isCoap is only ever false in this class, so the MQTT instance is the one
                // created.
                if (isCoap) {
                    command = new PlugCommunicateOnCoap(plug, XHCApplication.getContext());
                } else {
                    command = PlugCommunicateOnMqtt.getInstance(plug, XHCApplication.getContext());
                }
            }
            irDevice = new InfraredSeneder(context, device_token);
        }
        return view;
    }

    private void initView() {
        tvTitle.setText(XHCApplication.getStringResources(R.string.add_ir));
    }

    /**
     * setup must run first, because loadRemote calls the client that setup creates.
     */
    private void initData() {
        setup(irBrandId);
        loadRemote();
    }

    /**
     * @Description: 加载 下一页 远程控制器
     */
    private void loadMoreRemote() {
        // A page of 30 or more remotes is taken to mean more may follow: 30 on page 1 requests
        // page 2, while 12 ends the search with a toast.
        if (remoteList.size() >= 30) {
            page.setPage(page.getPage() + 1);
            loadRemote();
        } else {
            onNoRemote();
        }
    }


    /**
     * @Description: 远程控制器软匹配
     */
    private void loadRemote() {
        // Resetting the index and clearing the list before the request keeps testNextRemote and
        // the retry button from acting on the old page until the new one arrives.
        remoteIndex = 0;

        remoteList = null;
        client.autoMatchRemotes(page, this);  //自动匹配远程控制能够匹配的远程控制

    }

    /**
     * @Description: 匹配完成
     */
    private void onMatchCompleted() {
        // Same hand-off as the download button: the token, lastRemote's id, the remote type and
        // ir_match false go to IRAddRemoteFragment.
        if (lastRemote != null) {
            remoteid = lastRemote.getId();
            Bundle bundle = new Bundle();
            bundle.putString("select_plug_token", device_token);
            bundle.putString("remoteid", remoteid);
            bundle.putInt("ir_remote_type", ir_remote_type);
            bundle.putBoolean("ir_match", false);
            switchFragment(new IRAddRemoteFragment(), bundle);
        } else {
            ToastUtil.showTextToast(context, "没有匹配到遥控器型号");
        }
    }

    /**
     * @Description: 没有找到合适的遥控器
     */
    private void onNoRemote() {

        ToastUtil.showTextToast(context, "没有可用的遥控器型号");
    }
    /**
     * One flag per test button (power, mode, temperature up, temperature down, selected by select
     * 1 to 4); every navigation button resets all four.
     */
    private int[] matchArr = new int[]{0, 0, 0, 0};
    /**
     * Set by onClick just before sendCMD to say which flag to raise; 0 raises none.
     */
    private int select = 0;

    boolean is_exist = false;
    /**
     * Raises the pressed button's flag before looking up the key, so a button counts as tried even
     * when the remote lacks that key. It then vibrates and sends the first key of lastRemote whose
     * type equals key_type. Any exception, for instance while lastRemote is still null, ends the
     * call without a message.
     */
    private void sendCMD(int key_type) {
        try {
            if (select == 1) {
                matchArr[0] = 1;
            } else if (select == 2) {
                matchArr[1] = 1;
            } else if (select == 3) {
                matchArr[2] = 1;
            } else if (select == 4) {
                matchArr[3] = 1;
            }
            // flag ends true if any button is still untried: [1,1,1,0] keeps the download button
            // hidden, while [1,1,1,1] shows it.
            boolean flag = false;
            for (int a = 0; a < matchArr.length; a++) {
                if (matchArr[a] == 0) {
                    flag = true;
                }
            }
            if (!flag) {
                tvDownloadRemote.setVisibility(View.VISIBLE);
            }

            TipHelper.vibrate(context, 100L);
            is_exist = false;

            // Linear search over the remote's keys; the break means only the first key of that
            // type is sent, and lastKey keeps it.
            for (int i = 0; i < lastRemote.getKeys().size(); i++) {
                if (lastRemote.getKeys().get(i).getType() == key_type) {
                    is_exist = true;
                    lastKey = lastRemote.getKeys().get(i);
                    irDevice.sendAirTest(lastRemote, lastKey);    //空调帧面发送指令
                    break;
                }
            }

            if (!is_exist) {
                ToastUtil.showTextToast(context, "没有匹配到这个按键");
            }
        } catch (Exception e) {

        }

    }

    /**
     * Creates the client and fills the query with appliance type 2 (the TV match uses 1), the
     * chosen brand id and the language from LanguageUtils.a().
     */
    private void setup(long irBrandId) {
        client = new RemoteClient(XHCApplication.getContext());
        page.setAppliance_type(2);
        page.setBrand_id(irBrandId);
        page.setLang(LanguageUtils.a());
    }

    /**
     * onAutoMatchDone calls this only with a non-empty list, so get(0) exists; lastKey is left for
     * sendCMD to pick.
     */
    private void showRemoteList(List<Remote> remoteList) {
        this.remoteList = remoteList;

        remoteIndex = 0;
        lastRemote = this.remoteList.get(remoteIndex);
        // The title shows a 1-based position: index 0 of 30 gives "Brand(1/30)".
        tvTitle.setText(brandName + "(" + (remoteIndex + 1) + "/" + remoteList.size() + ")");
    }

    /**
     * Moves to the next remote of the list. On the last one there is none: the retry button then
     * shows instead, to load the next page.
     */
    private void testNextRemote() {
        if (remoteList == null) {
            return;
        }
        if (remoteIndex + 1 >= remoteList.size()) {
            tvNextRemote.setVisibility(View.VISIBLE);
            return;
        }
        // Pre-increment: from index 2 of 5, the remote at 3 becomes current, its first key becomes
        // lastKey, and the title reads (4/5).
        lastRemote = remoteList.get(++remoteIndex);
        lastKey = lastRemote.getKeys().get(0);
        try {
            HashMap<String, String> keymap = Keytype.getRemoteKeyInfo();

        } catch (Exception ex) {
        }

        tvTitle.setText(brandName + "(" + (remoteIndex + 1) + "/" + remoteList.size() + ")");
    }

    /**
     * Steps back one remote. At index 0, which loadRemote also sets while remoteList is null, it
     * returns before touching the list.
     */
    private void testPriorRemote() {
        if (remoteIndex <= 0) {
            return;
        }
        lastRemote = remoteList.get(--remoteIndex);
        lastKey = lastRemote.getKeys().get(0);

        try {
            HashMap<String, String> keymap = Keytype.getRemoteKeyInfo();

        } catch (Exception ex) {
        }

        tvTitle.setText(brandName + "(" + (remoteIndex + 1) + "/" + remoteList.size() + ")");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (getActivity() instanceof S_BaseManageActivity) {
            ((S_BaseManageActivity) getActivity()).setBackListener(null);
            ((S_BaseManageActivity) getActivity()).setInterception(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Each test button maps to a key type that is searched among lastRemote's keys, and also
        // sets select so sendCMD raises its flag.
        int key_type = 0;
        switch (v.getId()) {
            case R.id.fy_remote_air_power:
                select = 1;
                key_type = 800;
                sendCMD(key_type);
                break;
            case R.id.fy_remote_air_mode:
                select = 2;
                key_type = 832;
                sendCMD(key_type);
                break;
            case R.id.fy_remote_air_temp_add:
                select = 3;
                key_type = 811;
                sendCMD(key_type);
                break;
            case R.id.fy_remote_air_temp_sub:
                select = 4;
                key_type = 812;
                sendCMD(key_type);
                break;
            case R.id.lv_left_tab:
                // Pops back to the previous fragment without finishing the activity, unlike
                // onbackForward.
                context.getSupportFragmentManager().popBackStack();
                break;
            case R.id.tv_match_usable:  //空调匹配找规则 上一个码本
                //匹配可用
                matchArr[0] = 0;
                matchArr[1] = 0;
                matchArr[2] = 0;
                matchArr[3] = 0;
                // The flags are cleared first because they describe the remote being left.
                testPriorRemote();
                // Hidden after the move, since no button has been tried on the new remote yet.
                tvDownloadRemote.setVisibility(View.INVISIBLE);
                break;
            case R.id.tv_download_remote:   //空调匹配找规则是否启用匹配到的码本
                tvDownloadRemote.setVisibility(View.INVISIBLE);
                // A null lastRemote means no list has arrived, so there is nothing to hand over.
                if (lastRemote == null) {
                    onNoRemote();
                    break;
                }
                remoteid = lastRemote.getId();
                Bundle bundle = new Bundle();
                bundle.putString("select_plug_token", device_token);
                bundle.putString("remoteid", remoteid);
                bundle.putInt("ir_remote_type", ir_remote_type);
                bundle.putBoolean("ir_match", false);
                switchFragment(new IRAddRemoteFragment(), bundle);
                break;
            case R.id.tv_match_disabled:  //空调匹配找规则 下一个码本
                //匹配不可用
                matchArr[0] = 0;
                matchArr[1] = 0;
                matchArr[2] = 0;
                matchArr[3] = 0;
                testNextRemote();
                tvDownloadRemote.setVisibility(View.INVISIBLE);
                break;
            case R.id.tv_next_remote:   //空调匹配找规则是否重试后面30个码本（找完30个停止）
                //重试
                matchArr[0] = 0;
                matchArr[1] = 0;
                matchArr[2] = 0;
                matchArr[3] = 0;
                if (remoteList != null) {
                    // Fewer than 30 means the current page was the last; only a full page moves on
                    // through loadMoreRemote.
                    if (remoteList.size() < 30) {
                        ToastUtil.showTextToast(context, "已是最后一套了");
                    } else {
                        loadMoreRemote();
                    }
                }
                // Hidden again; testNextRemote shows it the next time the end of a list is
                // reached.
                tvNextRemote.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onbackForward() {
        // Back handling routed from the activity closes the whole activity rather than popping
        // this fragment.
        context.finish();
    }

    /**
     * @Description: Fragment 之间跳转
     */
    public void switchFragment(Fragment nextFragment, Bundle bundle) {
        // hide rather than replace keeps this fragment alive with its list and position, so
        // popping the back stack returns to the same remote.
        transaction = fragmentManager.beginTransaction();
        transaction.hide(this);
        transaction.add(R.id.fl_s_base, nextFragment);
        transaction.addToBackStack("fragment");
        // Arguments are set before the commit, while nextFragment is not yet attached.
        nextFragment.setArguments(bundle);
        // commitAllowingStateLoss does not throw after the activity state was saved, but the
        // switch can then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * resultCode is not checked: any non-empty list is shown, and an empty or null one ends in the
     * no-remote toast.
     */
    @Override
    public void onAutoMatchDone(int resultCode, List<Remote> remotes) {
        // 自动匹配候选的Remote列表
        if (remotes != null && remotes.size() > 0) {
            showRemoteList(remotes);
        } else {
            onNoRemote();
        }
    }
}
