/*
 * Finds a TV remote for one brand by exact matching. Each RemoteClient request carries a MatchPage
 * with the key marks judged so far, and the candidate remotes come back through onMatchDone.
 * testNextRemote shows the first key of the next candidate, and the send button fires that key at
 * the plug. The usable and disabled buttons record its infrared mark in the page as OK or wrong
 * before moving to the next candidate or request, and keys with no candidate left go into the
 * page's failed keys. When onMatchDone reports 6001, the current remote's id is handed to
 * IRAddRemoteFragment.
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
import android.widget.ImageView;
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
import com.syrora.smallhost.view.cycleview.CirclePercentView;
import com.syrora.support.PercentLinearLayout;
import com.ixtetro.client.IRemoteClient;
import com.ixtetro.client.impl.RemoteClient;
import com.ixtetro.icontrol.util.LanguageUtils;
import com.ixtetro.plug.bean.Plug;
import com.ixtetro.plug.impl.PlugCommunicateOnCoap;
import com.ixtetro.plug.impl.PlugCommunicateOnMqtt;
import com.ixtetro.remote.entity.Infrared;
import com.ixtetro.remote.entity.Key;
import com.ixtetro.remote.entity.MatchPage;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remotedemo.ircode.InfraredSeneder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: IRMatchTVFragment
 * @Description: 电视匹配找规则pager
 */

public class IRMatchTVFragment extends BaseFragment implements View.OnClickListener, OnBackForwardListener, IRemoteClient.CallbackOnMatchDone {
    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;
    @ViewInject(click = "onClick", id = R.id.iv_send_match)
    ImageView iv_send_match;

    @ViewInject(click = "onClick", id = R.id.tv_match_disabled)
    TextView tv_match_disabled;
    @ViewInject(click = "onClick", id = R.id.tv_match_usable)
    TextView tv_match_usable;


    @ViewInject(click = "onClick", id = R.id.tv_next_remote)
    TextView tvNextRemote;
    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;
    @ViewInject(id = R.id.tv_cur_test_name)
    TextView tvTestName;
    /**
     * Candidates of the last reply; null from loadRemote until onMatchDone brings a non-empty
     * list.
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
     * Index of the next candidate, not the current one: testNextRemote reads at it and then
     * increments, so after showing 3 of 3 it is 3.
     */
    private int remoteIndex;

    private RemoteClient client;

    private Remote curRemote;
    private Remote lastRemote;
    private Key lastKey;

    private CirclePercentView mCirclePercentView;

    /**
     * State of the whole match: OK marks, wrong marks and failed keys accumulate here and are sent
     * with every request.
     */
    private MatchPage page = new MatchPage();
    boolean isCoap = false;
    /**
     * Set once onMatchDone reports 6001; after that the retry button does nothing.
     */
    private boolean is_match;

    PlugCommand command;

    @Override
    protected void lazyLoad() {

    }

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
        View view = inflater.inflate(R.layout.fragment_s_ir_match_tv, container, false);
        context.initInjectedView(this, view);
        // Not injected, so it is looked up by id; the send button sets it to 100.
        mCirclePercentView = (CirclePercentView) view.findViewById(R.id.custom_progress);
        fragmentManager = context.getSupportFragmentManager();

        initView();
        Bundle bundle = getArguments();
        // Without arguments nothing is requested and no command is built.
        if (null != bundle) {
            device_token = bundle.getString("select_plug_token");
            ir_remote_type = bundle.getInt("ir_remote_type");
            brandName = bundle.getString("ir_brand_name");
            irBrandId = bundle.getLong("irBrandId");

            tvTitle.setText(brandName);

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
        }
        return view;
    }

    private void initView() {
        tvTitle.setText(XHCApplication.getStringResources(R.string.add_ir));
    }

    private void initData() {
        // setup must run first, because loadRemote calls the client that setup creates.
        setup(irBrandId);
        loadRemote();
    }

    /**
     * 加载远程控制软件
     */
    private void loadRemote() {
        remoteIndex = 0;
        // Cleared before the request so onKeyTestFail and the retry button see no stale list until
        // the reply arrives.
        remoteList = null;
        // 最精确的遥控匹配
        client.exactMatchReomtes(page, this);
    }

    /**
     * 处理错误的遥控码
     */
    private void onKeyTestFail() {
        // Needs both a list and a shown key, so before the first reply it returns.
        if (remoteList == null || lastKey == null) {
            return;
        }
        MatchPage.IRMark wrongMark = new MatchPage.IRMark();
        // 每个错误遥控器的错误 mark
        wrongMark.setKey_type(lastKey.getType());
        // Only the key's first infrared is recorded, paired with the key type.
        Infrared ir = lastKey.getInfrareds().get(0);

        wrongMark.setIr_mark(ir.getIr_mark());
        List<MatchPage.IRMark> irMarks = page.getWrongMarks();
        if (irMarks == null) {
            irMarks = new ArrayList<>();
            page.setWrongMarks(irMarks);
        }
        // remoteIndex already points past the shown remote, so equality with the size means the
        // list is used up. After the 3rd of 3, for example, a new request goes out carrying every
        // wrong mark so far.
        irMarks.add(wrongMark);

        // 当前远程控制已测试完毕
        if (remoteIndex < remoteList.size()) {
            testNextRemote();
        } else {
            loadRemote();
        }
    }

    /**
     * 处理好的遥控码的
     */
    private void onKeyTestOK() {
        // Only lastKey is checked, so this works once any key has been shown.
        if (lastKey == null) {
            return;
        }
        MatchPage.IRMark irMark = new MatchPage.IRMark();
        irMark.setKey_type(lastKey.getType());
        Infrared ir = lastKey.getInfrareds().get(0);
        irMark.setIr_mark(ir.getIr_mark());
        List<MatchPage.IRMark> irMarks = page.getOkMarks();
        if (irMarks == null) {
            irMarks = new ArrayList<>();
            page.setOkMarks(irMarks);
        }
        irMarks.add(irMark);

        // The wrong marks belong to the key just confirmed, so they are dropped before asking for
        // the next key; the OK marks are kept.
        List<MatchPage.IRMark> wrongMarks = page.getWrongMarks();
        if (wrongMarks != null) {
            wrongMarks.clear();
        }

        // The new request carries the grown OK list, which narrows the next candidates.
        loadRemote();

    }

    /**
     * @Description: 匹配完成
     */
    private void onMatchCompleted() {
        // Reached only from the 6001 branch of onMatchDone, so lastRemote is the remote that was
        // shown when that reply came.
        if (lastRemote != null) {
            remoteid = lastRemote.getId();
            Bundle bundle = new Bundle();
            bundle.putString("select_plug_token", device_token);
            bundle.putString("remoteid", remoteid);
            bundle.putInt("ir_remote_type", ir_remote_type);
            bundle.putBoolean("ir_match", false);
            switchFragment(new IRAddRemoteFragment(), bundle);
        } else {
            ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.look_teleoperation_no));
        }
    }

    /**
     * @Description: 没有可匹配的远程控制了
     */
    private void onNoRemoteForCurrentKey() {

        // Adds the page's next key to the failed keys and clears the wrong marks before requesting
        // again. A reply that names no new key leaves next_key on a failed key: no key is left to
        // test, and the match ends.
        List<Integer> keyFailed = page.getFailedKeys();
        if (keyFailed == null) {
            keyFailed = new ArrayList<>();
            page.setFailedKeys(keyFailed);
        }
        if (keyFailed.contains(page.getNext_key())) {
            ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.look_teleoperation_no));
            return;
        }
        keyFailed.add(page.getNext_key());

        List<MatchPage.IRMark> wrongMarks = page.getWrongMarks();
        if (wrongMarks != null) {
            wrongMarks.clear();
        }

        // 当前按键已测完了，重新loadRemote
        loadRemote();

    }

    /**
     * Same fields as the air match, but with appliance type 1 instead of 2.
     */
    private void setup(long brdId) {

        client = new RemoteClient(XHCApplication.getContext());
        page.setAppliance_type(1);
        page.setBrand_id(brdId);
        page.setLang(LanguageUtils.a());
    }

    /**
     * Only called with a non-empty list, so the first testNextRemote has a remote to read.
     */
    private void showRemoteList(List<Remote> remoteList) {
        this.remoteList = remoteList;
        remoteIndex = 0;
        testNextRemote();
    }

    private void testNextRemote() {
        // Post-increment: the first call reads index 0 and leaves remoteIndex at 1.
        lastRemote = remoteList.get(remoteIndex++);
        lastKey = lastRemote.getKeys().get(0);
        try {
            HashMap<String, String> keymap = Keytype.getRemoteKeyInfo();
            // The label is looked up by the key type as a string in Keytype's map; an exception
            // leaves the previous label.
            tvTestName.setText("" + keymap.get(lastKey.getType() + ""));
        } catch (Exception ex) {
        }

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
        switch (v.getId()) {
            case R.id.iv_send_match:  //电视匹配 发送当前码本
                // The progress view is set to full before sending, and a new InfraredSeneder is
                // built with the plug token on every press.
                mCirclePercentView.setPercent(100);
                new InfraredSeneder(context, device_token).send(lastRemote, lastKey);
                break;
            case R.id.lv_left_tab:   //电视匹配 返回
                context.getSupportFragmentManager().popBackStack();
                break;
            case R.id.tv_match_usable:  //电视匹配   匹配可用
                onKeyTestOK();
                break;
            case R.id.tv_match_disabled:    //电视匹配   匹配不可用
                onKeyTestFail();
                break;
            case R.id.tv_next_remote:   //电视 重试
                if (is_match) {  //有匹配到的码本
                    break;
                }
                if (remoteList != null) {
                    // Below the size, some candidate has not been shown yet; otherwise the word2
                    // toast appears.
                    if (remoteIndex < remoteList.size()) {
                        testNextRemote(); //下一个码本
                    } else {
                        ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.word2));
                    }
                }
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
        // hide rather than replace keeps this fragment and its match state alive for when the back
        // stack is popped.
        transaction = fragmentManager.beginTransaction();
        transaction.hide(this);
        transaction.add(R.id.fl_s_base, nextFragment);
        transaction.addToBackStack("fragment");
        nextFragment.setArguments(bundle);
        // commitAllowingStateLoss does not throw after the state was saved, but the switch can
        // then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onMatchDone(int error, List<Remote> remotes) {

        // 6001 is handled before the error check: it ends the search, relabels the retry button,
        // sets is_match and hands over lastRemote.
        if (error == 6001) {
            ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.linkwith_ok));
            tvNextRemote.setText(XHCApplication.getStringResources(R.string.load1));
            is_match = true;
            onMatchCompleted();
            return;
        }

        // Any other failure code (-1 when the library was not reached) ends the match with a
        // toast. On success an empty or null list marks the current key as failed.
        if (error != 0) {
            ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.fail));
            return;
        }
        if (remotes != null && remotes.size() > 0) {
            showRemoteList(remotes);
        } else {
            onNoRemoteForCurrentKey();
        }
    }
}
