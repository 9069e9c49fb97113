/*
 * Finds background-music units on the local network and lists them so one can be picked for
 * adding. Each search runs on a new background thread. It broadcasts a length-prefixed JSON
 * "SearchHost" request over UDP, waits for a reply, parses it into SHBSMusicEntity and records the
 * sender's IP on it. The entity is merged into the list on the handler's thread, keyed by device
 * id. A follow-up message then refreshes the list and ends the pull-to-refresh state. A search
 * starts when the view is built and again on each pull; tapping a row hands that entity to
 * MusicBSAddFragment.
 */
package com.syrora.smallhost.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.braletor.smallhost.service.server.socket.protocol.LengthDecoder;
import com.braletor.smallhost.service.server.socket.util.LogUtils;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHBSMusicEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.ByteUtils;
import com.syrora.smallhost.utils.ScreenUtil;
import com.syrora.smallhost.view.swipemenulistview.SwipeMenuListView;
import com.syrora.support.PercentLinearLayout;

import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class MusicBSSearchFragment extends BaseFragment implements
        View.OnClickListener, SwipeMenuListView.IXListViewListener {

    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;
    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;
    @ViewInject(id = R.id.lv_s_wifi)
    SwipeMenuListView listView;
    private SharedPreferences refreshTime;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    /**
     * Shared with the adapter and changed only inside runnables posted to the handler, so the list
     * view never sees a change made from the search thread.
     */
    private List<SHBSMusicEntity> listData = null;
    private SimpleListAdapter<SHBSMusicEntity> adapter = null;
    /**
     * Only a message code: the handler tells a received reply apart from -1, which is sent on
     * errors.
     */
    private int RCVDATA = 4128;
    /**
     * Created on the first search and reused by later ones, since the null check skips creating it
     * again.
     */
    DatagramSocket msSocket = null;
    InetAddress broadcastAddr = null;


    /**
     * dp转成px的单位
     *
     * @param dpValue
     * @return
     */
    private int dp2px(int dpValue) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, displayMetrics);
    }


    /**
     * Handler() binds to the looper of the thread that builds this fragment. A reply message
     * refreshes the adapter and then ends the refresh; -1 only ends it; any other code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == RCVDATA) {
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if (msg.what != -1) {
                return;
            }
            onLoad();
        }
    };

    public void switchFragment(Fragment targetFragment, Bundle bundle) {
        transaction = fragmentManager.beginTransaction();
        // Hide current fragment .
        transaction.hide(this);
        transaction.add(R.id.fl_s_base, targetFragment);
        transaction.addToBackStack("fragment");
        targetFragment.setArguments(bundle);
        transaction.commitAllowingStateLoss();
    }

    private void initData() {

        Thread searchThread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    if (msSocket == null) {
                        if (msSocket == null) {
                            // The socket is created unbound so that SO_REUSEADDR can be set first;
                            // the option's effect is not defined once a socket is bound.
                            msSocket = new DatagramSocket(null);
                            msSocket.setReuseAddress(true);
                        }
                    }
                    // A system property can override the target address; without it the request
                    // goes to the limited broadcast address.
                    broadcastAddr = InetAddress.getByName(System.getProperty("smallhost.music.broadcast.ip", "255.255.255.255"));
                    JSONObject obj = new JSONObject();
                    obj.put("sendId", "ba76ec01001122334455");
                    obj.put("recvId", "ffffffffffffffffffff");
                    obj.put("cmd", "SearchHost");
                    obj.put("direction", "request");
                    obj.put("arg", new JSONObject());
                    LogUtils.log("search msg:" + obj.toString());
                    byte[] sndmsg = obj.toString().getBytes();
                    // Frames the request as a length header produced by LengthDecoder followed by
                    // the JSON bytes; replies are read back with the same 4-byte header.
                    byte[] sndbuff = ByteUtils.concat(LengthDecoder.encodeLength(sndmsg.length), sndmsg);

                    DatagramPacket dp = new DatagramPacket(sndbuff, sndbuff.length, broadcastAddr, 18090);
                    msSocket.send(dp);

                    boolean rcv = true;
                    // rcv is cleared at the end of each pass, so at most one reply is taken per
                    // search. The only early way back to the top is the continue below, which
                    // skips that reset and tries again.
                    while (rcv) {
                        try {
                            byte[] buf = new byte[2048];
                            Thread.sleep(100);
                            DatagramPacket packet = new DatagramPacket(buf, buf.length);
                            packet.setPort(18090);
                            // receive blocks for up to 10 seconds. A timeout throws, the inner
                            // catch sends -1, and the pull-to-refresh spinner stops even when
                            // nothing answered.
                            msSocket.setSoTimeout(10000);//修改接收数据的过期时间
                            msSocket.receive(packet);
                            Log.d("udprcv", "" + packet.getAddress());
                            byte[] recedata = LengthDecoder.copyBytes(buf, 0, 4);
                            if (recedata == null)
                                continue;
                            // The decoded length plus the 4 header bytes gives the offset where
                            // the payload ends: a length of 120 gives 124, and the payload is
                            // taken from offset 4. Replies longer than the 2048-byte buffer cannot
                            // be read in full.
                            int datasize = (LengthDecoder.decodeLength(recedata)) + 4;
                            recedata = ByteUtils.subBytes(4, datasize, buf);
                            String recdata = new String(recedata);
                            Log.d("udprcv", recdata);
                            // Parsing and then serializing again normalizes the text before it is
                            // mapped onto SHBSMusicEntity. Invalid JSON throws here and takes the
                            // error path.
                            com.alibaba.fastjson.JSONObject jsObject = JSON.parseObject(recdata);
                            String jsonstr = jsObject.toJSONString();
                            final SHBSMusicEntity shbsmu = JSON.parseObject(jsonstr,
                                    SHBSMusicEntity.class);
                            // InetAddress.toString() has the form "hostname/address", which is
                            // just "/address" when no name is known. Removing "/" leaves the IP
                            // that MusicBSAddFragment later sends as ipaddr.
                            shbsmu.setBs_ip(packet.getAddress().toString().replace("/", ""));
                            // listData is the adapter's list, so it is changed on the main thread,
                            // ahead of the refresh below.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    boolean hasdata = false;
                                    // A reply from a unit already listed replaces that entry;
                                    // otherwise it is appended, so each device id appears once
                                    // across repeated searches.
                                    for (int i = 0; i < listData.size(); i++) {
                                        if (listData.get(i).getArg().getDeviceId()
                                                .equals(shbsmu.getArg().getDeviceId())) {
                                            listData.set(i, shbsmu);
                                            hasdata = true;
                                            break;
                                        }
                                    }
                                    if (!hasdata) {
                                        listData.add(shbsmu);
                                    }
                                }
                            });
                            handler.sendEmptyMessage(RCVDATA);
                        } catch (Exception e) {
                            LogUtils.log("udp recv error:" + e.getMessage());
                            e.printStackTrace();
                            handler.sendEmptyMessage(-1);
                        }
                        rcv = false;
                    }
                } catch (Exception e) {
                    LogUtils.log("search error:" + e.getMessage());
                    e.printStackTrace();
                    // Errors before the receive loop, such as opening the socket, resolving the
                    // address or sending, also end the refresh so the list does not stay in its
                    // loading state.
                    handler.sendEmptyMessage(-1);
                }
            }

        };
        searchThread.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_s_host_add_1,
                container, false);
        context.initInjectedView(this, contentView);
        refreshTime = context.getSharedPreferences("refreshtime",
                Context.MODE_PRIVATE);
        fragmentManager = context.getSupportFragmentManager();
        initView();
        onRefresh();
        return contentView;
    }

    private void initView() {
        tvTitle.setText(XHCApplication
                .getStringResources(R.string.yin_yue1));
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listData = new ArrayList<SHBSMusicEntity>();
        adapter = new SimpleListAdapter<SHBSMusicEntity>(context, listData,
                R.layout.item_music_type) {

            @Override
            public void convert(CommonViewHolder holder,
                                SHBSMusicEntity data, int position) {
                PercentLinearLayout music_ll = (PercentLinearLayout) holder
                        .findView(R.id.ly_music_type);
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) music_ll
                        .getLayoutParams();
                // Each row is one tenth of the screen height, so a 1920px screen gives 192px rows.
                linearParams.height = ScreenUtil
                        .getScreenHeight(context)
                        * 1 / 10;
                music_ll.setLayoutParams(linearParams);
                TextView tvName = (TextView) holder.findView(R.id.tv_music_type_name);
                if (data != null) {
                    tvName.setText(data.getArg().getDeviceName());
                }
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Bundle bundle = new Bundle();
                // The row position is reduced by one before indexing listData, so row 1 maps to
                // the first found unit. The key must match the one MusicBSAddFragment reads.
                bundle.putSerializable("music_bs_add_info",
                        (Serializable) listData.get(position - 1));
                switchFragment(new MusicBSAddFragment(), bundle);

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
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        initData();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Ends every list loading state, then stores the current time both in preferences and on the
     * list header. commit writes synchronously on the main thread.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.resetState();
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String time = sdf.format(date);
        SharedPreferences.Editor editor = refreshTime.edit();
        editor.putString("s_bs_search_refresh_time", time);
        editor.commit();
        listView.setRefreshTime(time);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any progress dialog the activity shows when this screen leaves the foreground.
        context.stopProgressDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
