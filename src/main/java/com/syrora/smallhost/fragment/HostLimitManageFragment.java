/*
 * Shows the list of friends authorized on the current host and lets the user revoke one.
 * onCreateView builds the swipe list and adapter in initView, takes the username from
 * XHCAppConfig.SH_Cur_Mac and calls onRefresh, which clears the paging state and starts
 * getFriends. getFriends requests one page with command 1032 and merges its type-3 entries into
 * friendslist. It then calls itself from its success callback until the received count reaches the
 * server total. Results reach the list through the handler, which refreshes the adapter and closes
 * the pull header in onLoad; each row's delete button sends command 1031 and removes that row on
 * success.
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
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.XHCAppConfig;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.dialog.PopupClickListener;
import com.syrora.smallhost.dialog.PopupDialogs;
import com.syrora.smallhost.entity.FriendEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.RemoteManager2;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.utils.ScreenUtil;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.smallhost.view.swipemenulistview.SwipeMenuListView;
import com.syrora.support.PercentLinearLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 授权管理
 */
public class HostLimitManageFragment extends BaseFragment implements View.OnClickListener,
        SwipeMenuListView.IXListViewListener {

    /**
     * Back button area; injection routes its click to onClick, which pops the back stack.
     */
    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;
    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;
    @ViewInject(id = R.id.lv_s_wifi)
    SwipeMenuListView listView;

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    /**
     * Preferences file "refreshtime" holding the last refresh timestamp shown in the pull header,
     * under key s_hostlimit_refresh_time.
     */
    private SharedPreferences refreshTime;
    /**
     * Host identifier sent as "username" in both the list and the delete requests; while it is
     * null or empty, getFriends sends nothing.
     */
    private String username;
    /**
     * Set once rcv_counts reaches the server total; getFriends then stops requesting and only
     * closes the header. Cleared on each refresh and on a failed request.
     */
    private boolean isAll;
    /**
     * Number of entries received over all pages of the current refresh, counting every type and
     * not only the ones kept.
     */
    private int rcv_counts;
    /**
     * Total number of entries the server reports in each 1032 reply.
     */
    private int counts;
    private SimpleListAdapter<FriendEntity> adapter;
    private PopupWindow mPopupWindow;
    /**
     * Backing list of the adapter; onRefresh clears it in place, so the adapter keeps holding the
     * same reference.
     */
    private List<FriendEntity> friendslist = new ArrayList<FriendEntity>();
    /**
     * Message code for a received page; -1 is the other code, used when nothing more is requested
     * or the refresh timeout elapses.
     */
    private int RCVDATA = 0x1020;
    /**
     * Built with the no-argument constructor, so messages run on the thread that creates the
     * fragment, where the adapter and list view are updated.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == RCVDATA) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                onLoad();
            } else if (msg.what == -1) {
                onLoad();
            }

        }
    };

    /**
     * Pages fully consumed so far; multiplied by count it gives the request offset, e.g. after two
     * full pages of 10 the next offset is 20.
     */
    int total = 0;
    int count = 10;
    boolean is_newmsg = false;

    /**
     * Converts dp to pixels with the screen density, truncating; at density 2.0, 12 dp gives 24.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * 获取授权好友列表
     */
    private void getFriends() {
        // Without a host identifier no request is sent, and the pull header is left to the
        // 3-second timeout set in onRefresh.
        if (StringValidator.isEmptyOrNull(username)) {
            return;
        }
        // Ends the recursive chain started in onSuccess below: once everything has been received,
        // it only closes the header.
        if (isAll) {
            handler.sendEmptyMessage(-1);
            return;
        }
        // The first page uses offset 0; total grows only after a full page, so after a short page
        // the next call asks for the same offset again.
        int offset = total * count;

        RemoteManager2.getInstance().sendRequestWithProgress(context, 1032,
                queryFriends(username, offset, count), new ResultCallback() {
                    @Override
                    public void onFailure(String info, Object object) {
                        // There is no retry here; the delayed -1 from onRefresh closes the header.
                        isAll = false;
                    }

                    @Override
                    public void onSuccess(Object object) {
                        JSONObject jsonObject = JSON.parseObject((String) object);
                        int cmd = jsonObject.getIntValue("cmd");

                        // Replies for other commands are ignored and end the chain without
                        // touching the list.
                        if (cmd != 1032) {
                            return;
                        }
                        counts = jsonObject.getIntValue("total");
                        JSONArray array = jsonObject.getJSONArray("friendlist");
                        // A reply without friendlist ends the chain; isAll stays false, so the
                        // next pull asks again.
                        if (array == null) {
                            return;
                        }
                        List<FriendEntity> todayFriends = (ArrayList<FriendEntity>) JSON.parseArray(array.toJSONString(),
                                FriendEntity.class);

                        // Counts every entry of the page, so paging can finish even when most
                        // entries are filtered out below.
                        rcv_counts += todayFriends.size();

                        List<FriendEntity> friends = new ArrayList<FriendEntity>();
                        if (todayFriends.size() > 0) {
                            for (int k = 0; k < todayFriends.size(); k++) {
                                // Only entries of type 3 are kept; each is tagged with the list
                                // command and marked to show its row menu.
                                if (todayFriends.get(k).getType() == 3) {
                                    todayFriends.get(k).setCmd(1032);
                                    todayFriends.get(k).setShowmenu(1);
                                    friends.add(todayFriends.get(k));
                                }
                            }
                        }
                        // A full page (size at least count) advances the page index and is
                        // appended as is. A short page is merged by friendname: an entry with the
                        // same name is replaced, otherwise the entry is added, so reading the last
                        // page again does not duplicate rows.
                        if (todayFriends.size() >= count && !is_newmsg) {
                            total++;
                            friendslist.addAll(friends);
                            is_newmsg = false;
                        } else {
                            if (friendslist.size() > 0) {
                                for (int j = 0; j < friends.size(); j++) {
                                    boolean is_seted = false;
                                    FriendEntity friendEntity = friends.get(j);
                                    for (int n = 0; n < friendslist.size(); n++) {
                                        if (friendEntity.getFriendname().equals(friendslist.get(n).getFriendname())) {
                                            friendslist.set(n, friendEntity);
                                            is_seted = true;
                                            break;
                                        }
                                    }
                                    if (!is_seted) {
                                        friendslist.add(friendEntity);
                                    }
                                }
                            } else {
                                friendslist.addAll(friends);
                            }
                        }
                        // Example: with a server total of 23 and a page size of 10, pages of 10,
                        // 10 and 3 arrive; rcv_counts reaches 23 and the next call stops.
                        if (rcv_counts >= counts) {
                            isAll = true;
                        }
                        // Hands the merged list to the adapter before posting the UI message, so
                        // the redraw sees the new data.
                        adapter.setmDatas(friendslist);
                        handler.sendEmptyMessage(RCVDATA);
                        // Requests the next page at once; the chain goes on until isAll is set or
                        // a reply ends it early.
                        getFriends();
                    }
                }, false, 3000, "");
    }

    private void initData() {
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_s_host_add_1, container, false);
        // Fills the @ViewInject fields from the inflated view; initView and onRefresh use them, so
        // this must come first.
        context.initInjectedView(HostLimitManageFragment.this, v);
        // Must be set before onRefresh, which reads the saved refresh time from it.
        refreshTime = context.getSharedPreferences("refreshtime", Context.MODE_PRIVATE);
        fragmentManager = context.getSupportFragmentManager();
        initView();
        // If no current host is set, username stays null and onRefresh leaves the list empty.
        if (!StringValidator.isEmptyOrNull(XHCAppConfig.SH_Cur_Mac)) {
            username = XHCAppConfig.SH_Cur_Mac;
        }
        onRefresh();
        return v;
    }

    private void initView() {
        tvTitle.setText(XHCApplication.getStringResources(R.string.authority_title));
        // Only pull-to-refresh is enabled; the chain in getFriends loads all pages, and onLoadMore
        // does nothing.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        this.friendslist = new ArrayList<FriendEntity>();
        this.adapter = new SimpleListAdapter<FriendEntity>(context, friendslist, R.layout.item_s_hostlimit) {

            @Override
            public void convert(CommonViewHolder helper, final FriendEntity item, final int position) {
                PercentLinearLayout mainLayout = helper.findView(R.id.ly_hostlimit_root);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
                // Each row is one tenth of the screen height, e.g. 192 px on a 1920 px screen.
                params.height = ScreenUtil.getScreenHeight(HostLimitManageFragment.this.context) * 1 / 10;
                mainLayout.setLayoutParams(params);
                TextView mTextView = helper.findView(R.id.tv_limit_name);
                ImageView iv_dete = helper.findView(R.id.iv_limit_delete);
                iv_dete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks for confirmation in a popup anchored to the title view before
                        // deleting.
                        PopupDialogs.showCustomDeleteDialog(HostLimitManageFragment.this.context,
                                XHCApplication.getStringResources(R.string.warn),
                                XHCApplication.getStringResources(R.string.del_or_not), tvTitle,
                                new PopupClickListener() {
                                    @Override
                                    public void onClick(final PopupWindow mPopupWindow, Object object) {
                                        // Command 1031 with usertype 5 revokes this friend for the
                                        // current host.
                                        HashMap<String, Object> hashMap = new HashMap<String, Object>();
                                        hashMap.put("cmd", 1031);
                                        hashMap.put("username", username);
                                        hashMap.put("friendname", item.getFriendname());
                                        hashMap.put("usertype", 5);
                                        RemoteManager2.getInstance().sendRequestWithProgress(
                                                HostLimitManageFragment.this.context, 1031, hashMap,
                                                new ResultCallback() {
                                                    @Override
                                                    public void onFailure(String info, Object object) {
                                                    }

                                                    @Override
                                                    public void onSuccess(Object object) {
                                                        ToastUtil.showResToast(HostLimitManageFragment.this.context,
                                                                R.string.tip_operate_succeed);
                                                        // position was captured when the row was bound; if
                                                        // the list has shrunk since then, nothing is
                                                        // removed.
                                                        if (friendslist.size() <= position) {
                                                            return;
                                                        }
                                                        friendslist.remove(position);
                                                        adapter.notifyDataSetChanged();
                                                        // The popup is closed only on success; on failure it
                                                        // stays open.
                                                        if (mPopupWindow != null && mPopupWindow.isShowing()) {
                                                            mPopupWindow.dismiss();
                                                        }
                                                    }
                                                }, true, 3000, "");
                                    }
                                });
                    }
                });

                if (item != null) {
                    mTextView.setText(item.getFriendname());
                }
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_left_tab:
                context.getSupportFragmentManager().popBackStack();
                break;
        }
    }

    /**
     * Hides this fragment, adds the target into fl_s_base and records the step on the back stack,
     * so Back restores this screen. commitAllowingStateLoss avoids an exception if this runs after
     * the activity has saved its state.
     */
    public void switchFragment(Fragment targetFragment, Bundle bundle) {
        transaction = fragmentManager.beginTransaction();
        transaction.hide(this);
        transaction.add(R.id.fl_s_base, targetFragment);
        transaction.addToBackStack("fragment");
        targetFragment.setArguments(bundle);
        transaction.commitAllowingStateLoss();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any progress dialog left open by sendRequestWithProgress when the screen goes
        // away.
        context.stopProgressDialog();
    }

    @Override
    public void onRefresh() {
        String refreshTimed;
        // Shows the saved time of the last finished refresh, or the current time if none has been
        // saved yet.
        if (TextUtils.isEmpty(refreshTime.getString("s_hostlimit_refresh_time", ""))) {
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            refreshTimed = sdf.format(date);
        } else {
            refreshTimed = refreshTime.getString("s_hostlimit_refresh_time", "");
        }
        listView.setRefreshTime(refreshTimed);
        // Closes the header after 3 seconds even if no reply arrives. Paging counters and the
        // list are reset here, so every pull reloads all pages from the first one.
        handler.sendEmptyMessageDelayed(-1, 3000);
        isAll = false;
        total = 0;
        rcv_counts = 0;
        friendslist.clear();
        // Notifies right away, so the old rows vanish before the first page arrives.
        adapter.notifyDataSetChanged();
        getFriends();
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Closes the pull header and stores the current time as the last refresh time, both in the
     * preferences and in the header text. It runs on every handler message, including after each
     * page of a refresh.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.resetState();
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String str = sdf.format(date);
        SharedPreferences.Editor refreshTimeEditor = refreshTime.edit();
        refreshTimeEditor.putString("s_hostlimit_refresh_time", str);
        // commit writes synchronously; the stored time is read back on the next pull.
        refreshTimeEditor.commit();
        listView.setRefreshTime(str);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 获取账号显示列表
     */
    private HashMap<String, Object> queryFriends(String friendname, int offset, int count) {
        // Builds the 1032 request: the first argument is sent as username, and offset and count
        // select the page.
        HashMap<String, Object> paramsHashMap = new HashMap<String, Object>();
        paramsHashMap.put("cmd", 1032);
        paramsHashMap.put("username", friendname);
        paramsHashMap.put("count", count);
        paramsHashMap.put("offset", offset);
        return paramsHashMap;
    }

}
