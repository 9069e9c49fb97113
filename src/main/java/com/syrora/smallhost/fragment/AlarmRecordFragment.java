/*
 * Shows the alarm history as a swipe list. On each resume it loads records from
 * SmallHostRepository, replaces listData with them, sorts it and hands it to a SimpleListAdapter,
 * whose convert fills in each row's device name, alarm type and start time. Tapping a row, or the
 * right title button, opens a confirm popup that deletes one record or all records through the
 * repository; listData changes only in the success callback. Pulling up to load more appends
 * another page and re-sorts the list. While attached to an S_BaseManageActivity the fragment takes
 * over back handling, and both back and the left tab pop the fragment back stack.
 */
package com.syrora.smallhost.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.activity.S_BaseManageActivity;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.dialog.DeleteCommonTipPopup;
import com.syrora.smallhost.dialog.PopupClickListener;
import com.syrora.smallhost.entity.SHAlarmRecordEntity;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.OnBackForwardListener;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.ObjectSorter;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.view.swipemenulistview.SwipeMenu;
import com.syrora.smallhost.view.swipemenulistview.SwipeMenuCreator;
import com.syrora.smallhost.view.swipemenulistview.SwipeMenuItem;
import com.syrora.smallhost.view.swipemenulistview.SwipeMenuListView;
import com.syrora.support.PercentLinearLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 报警记录
 */
public class AlarmRecordFragment extends BaseFragment implements View.OnClickListener, OnBackForwardListener, SwipeMenuListView.IXListViewListener {

    @ViewInject(id = R.id.layout_lv_root)
    PercentLinearLayout rootlayout;
    /**
     * The click attribute routes taps on this layout to onClick, where it shares a case with
     * iv_tap_right and opens the delete-all popup.
     */
    @ViewInject(click = "onClick", id = R.id.ly_tap_right)
    PercentLinearLayout ly_tap_right; //右侧按钮布局

    @ViewInject(id = R.id.iv_tap_right)
    ImageView iv_tap_right;     //右侧按钮图片
    @ViewInject(click = "onClick", id = R.id.lv_alarm_record)
    SwipeMenuListView listView;
    private SimpleListAdapter<SHAlarmRecordEntity> adapter;
    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;       //标题
    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;

    private String[] alarmTypeArray;
    /**
     * The same list object is given to the adapter, so every mutation (load, append, single
     * delete, clear) must be followed by notifyDataSetChanged for the rows to update.
     */
    private List<SHAlarmRecordEntity> listData = new ArrayList<SHAlarmRecordEntity>();
    private List<SHDeviceInfoEntity> devlist;
    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;
    /**
     * Paging counter sent to queryHistoryPage; onLoadMore resets it to 2 before each request.
     */
    private int page = 1;

    private SharedPreferences refreshTime; //刷新时间对象

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_s_alarm_record, container, false);
        // The @ViewInject fields are null until this call binds them, so it must run before
        // initView touches tvTitle, listView and the rest.
        BaseActivity.initInjectedView(this, view);

        //初始化刷新时间
        refreshTime = context.getSharedPreferences("refreshtime", Context.MODE_PRIVATE);
        // context is the host BaseActivity stored by BaseFragment.onAttach, so it is already set
        // when onCreateView runs.
        fragmentManager = context.getSupportFragmentManager();

        // Rows index this array with securitytype - 1, so a record with securitytype 1 shows the
        // first entry.
        alarmTypeArray = getResources().getStringArray(R.array.alarm_sound_type);
        // sdformat must exist before the adapter binds any row, because the row time goes through
        // formatData.
        sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        initView();

        return view;
    }

    private SimpleDateFormat sdformat;

    /**
     * Treats its argument as density-independent pixels; for example, 90 on a screen with density
     * 2.0 yields 180 pixels.
     */
    private int dp2px(int px) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, getResources().getDisplayMetrics());
    }

    /**
     * The stored updatetime is in seconds and is multiplied by 1000 for Date, so 60 formats as one
     * minute after the epoch; 0 means no time and yields an empty string.
     */
    private String formatData(long data) {
        if (data == 0) {
            return "";
        }
        String result = sdformat.format(new Date(data * 1000));
        return result;
    }

    private void initView() {
        /*初始化*/
        tvTitle.setText(XHCApplication.getStringResources(R.string.alarm_note));
        iv_tap_right.setImageResource(R.drawable.s_alarm_delete);

        // Binds each row from listData; position is the adapter index into listData.
        adapter = new SimpleListAdapter<SHAlarmRecordEntity>(context, listData, R.layout.item_s_alarm_record) {
            @Override
            public void convert(CommonViewHolder viewHolder, final SHAlarmRecordEntity item, final int position) {
                TextView tv_alarm_name = (TextView) viewHolder.findView(R.id.tv_alarm_name);
                TextView tv_alarm_type = (TextView) viewHolder.findView(R.id.tv_alarm_type);
                TextView tv_alarm_time = (TextView) viewHolder.findView(R.id.tv_alarm_time);
                View view_alarm_line = viewHolder.findView(R.id.view_alarm_line);

                if (item != null) {
                    // The divider line is hidden only on the last row, so no separator sits below
                    // the final record.
                    view_alarm_line.setVisibility(position == listData.size() - 1 ? View.INVISIBLE : View.VISIBLE);

                    /*设备名称*/
                    tv_alarm_name.setText(StringValidator.isEmptyOrNull(item.getDev_name()) ? XHCApplication.getStringResources(R.string.delete_deve) : item.getDev_name());
                    tv_alarm_name.setTextColor(context.getResources().getColor(R.color.s_text_content));

                    /*警号类型*/
                    tv_alarm_type.setText("" + alarmTypeArray[item.getSecuritytype() - 1]);

                    /*添加时间*/
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String str = sdf.format(new Long(1496736472L));
                    try {
                        sdf.parse(str);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    sdformat.format(Integer.valueOf(item.getUpdatetime() * 1000));
                    Calendar time = Calendar.getInstance();
                    String timemills = "" + item.getUpdatetime();
                    time.setTimeInMillis(Long.valueOf(timemills));
                    // The visible start time comes only from formatData, so a record whose
                    // updatetime is 0 shows the label followed by nothing.
                    tv_alarm_time.setText(XHCApplication.getStringResources(R.string.alarm_start_time) + "：" + formatData(item.getUpdatetime()));
                }
            }
        };

        // create the menu creator
        SwipeMenuCreator menuCreator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // Builds one red delete action, 90 dp wide with white 18-size text, for every
                // swipe menu.
                SwipeMenuItem deleteItem = new SwipeMenuItem(XHCApplication.getContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(dp2px(90));
                deleteItem.setTitle(getString(R.string.delete));
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };

        // Only pull-up loading is enabled; pull-to-refresh is off, and a full reload happens in
        // onResume instead.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        // This fragment receives onRefresh and onLoadMore from the list.
        listView.setXListViewListener(this);
        listView.setAdapter(adapter);
        // set SwipeListener
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                return false;
            }
        });

        // set item click listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // The confirm popup is anchored to the tapped row's view.
                new DeleteCommonTipPopup().showDeleteCommonTip(context, XHCApplication.getStringResources(R.string.single_delete_warn), view, new PopupClickListener() {
                    @Override
                    public void onClick(PopupWindow pop, Object o) {

                        // listData is read at position - 1, so a click reported at position 1
                        // deletes the record at listData index 0.
                        SmallHostRepository.getInstance().deleteHistory(listData.get(position - 1).getHistoryid(), new ResultCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                // The row is removed locally only after the repository reports
                                // success; on failure listData is left unchanged.
                                listData.remove(position - 1);
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(String reason, Object result) {

                            }
                        }, true, 3000, "");

                        //隐藏弹窗
                        if (pop != null && pop.isShowing()) {
                            // The popup closes as soon as the request is issued, without waiting
                            // for its result.
                            pop.dismiss();
                            pop = null;
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_left_tab:
                context.getSupportFragmentManager().popBackStack();
                break;

            // Both the right button layout and its image open the same delete-all confirmation,
            // anchored to the list.
            case R.id.ly_tap_right:
            case R.id.iv_tap_right:

                new DeleteCommonTipPopup().showDeleteCommonTip(context, XHCApplication.getStringResources(R.string.all_delete_warn), listView, new PopupClickListener() {
                    @Override
                    public void onClick(PopupWindow pop, Object o) {

                        // Passes -1 in place of a single historyid; on success every local record
                        // is cleared at once.
                        SmallHostRepository.getInstance().deleteHistory(-1, new ResultCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                listData.clear();
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(String reason, Object result) {

                            }
                        }, true, 3000, "");

                        //隐藏弹窗
                        if (pop != null && pop.isShowing()) {
                            pop.dismiss();
                            pop = null;
                        }
                    }
                });

                break;
        }

    }

    /**
     * 初始化数据
     */
    private void initData() {
        if (devlist == null) {
            devlist = new ArrayList<SHDeviceInfoEntity>();
        }

        // New results replace the contents of listData, then the whole list is
        // re-sorted on updatetime and historyid.
        SmallHostRepository.getInstance().loadHistory("0", new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        List<SHAlarmRecordEntity> list = new ArrayList<>();
                        // Copying the result before clearing listData means the clear cannot empty
                        // the incoming data, even if both refer to the same list.
                        list.addAll((List<SHAlarmRecordEntity>) result);
                        listData.clear();
                        listData.addAll(list);
                        new ObjectSorter().sort(listData, false, "updatetime", "historyid");
                        adapter.setmDatas(listData);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String reason, Object result) {

                    }
                }, true, 3 * 1000,
                "");
    }

    @Override
    public void onbackForward() {
        // Called by S_BaseManageActivity when back is pressed, because onAttach registered this
        // fragment as its back listener.
        context.getSupportFragmentManager().popBackStack();
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only an S_BaseManageActivity host gets the back listener and interception; onDetach
        // clears both so the activity does not keep calling a detached fragment.
        if (activity instanceof S_BaseManageActivity) {
            S_BaseManageActivity baseSmallHost = (S_BaseManageActivity) activity;
            baseSmallHost.setBackListener(this);
            baseSmallHost.setInterception(true);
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

    /**
     * Hides and removes this fragment, then adds the target to fl_s_base on the back stack, so
     * popping returns here. The arguments are set before the commit runs, and
     * commitAllowingStateLoss lets the commit go through even after the activity's state has been
     * saved.
     */
    public void switchFragment(Fragment fragment, Bundle bundle) {
        transaction = fragmentManager.beginTransaction();
        transaction.hide(this);
        transaction.remove(this);
        transaction.add(R.id.fl_s_base, fragment);
        transaction.addToBackStack("fragment");
        fragment.setArguments(bundle);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        String time;

        // On the first load-more no refresh time is stored yet, so the list header shows the
        // current time instead.
        if (TextUtils.isEmpty(refreshTime.getString("warn_manage_refresh_time", ""))) {
            Date date = new Date();
            SimpleDateFormat sdb = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String updateTime = sdb.format(date);
            time = updateTime;
        } else {
            time = refreshTime.getString("warn_manage_refresh_time", "");
        }

        listView.setRefreshTime(time);

        // The progress dialog is closed in the success callback.
        context.showProgressDialog(Integer.valueOf(R.string.tip_refresh), 3 * 1000, true);

        // onLoad stops the list's loading state and stores the current time before the query is
        // sent, so the list is not waiting on the result.
        onLoad();
        page = 2;
        // limit is the current record count; with 20 records loaded, the request is for page 2
        // with limit 20.
        int limit = listData.size();
        SmallHostRepository.getInstance().queryHistoryPage("0", new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        context.stopProgressDialog();
                        page = page + 1;
                        List<SHAlarmRecordEntity> list = new ArrayList<>();
                        list.addAll((List<SHAlarmRecordEntity>) result);
                        // New records are appended rather than replacing the list, then the whole
                        // list is re-sorted so they fall into order with the earlier ones.
                        listData.addAll(list);
                        new ObjectSorter().sort(listData, false, "updatetime", "historyid");
                        adapter.setmDatas(listData);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String reason, Object result) {

                    }
                }, true, 3 * 1000,
                "", page, limit);
    }

    /**
     * 加载
     */
    private void onLoad() {
        // Ends the header and footer animations, then saves the current time under
        // warn_manage_refresh_time, which onLoadMore reads on its next call.
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.resetState();
        String time;
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String updateTime = sdf.format(date);
        time = updateTime;
        // 获取当前系统时间并保存
        SharedPreferences.Editor editor = refreshTime.edit();
        editor.putString("warn_manage_refresh_time", time);
        // commit writes synchronously, so the saved time is available to the next onLoadMore.
        editor.commit();
        // 设置时间为上次更新时间
        listView.setRefreshTime(time);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume replaces listData, so records appended by load-more are
        // dropped when the fragment returns to view.
        initData();
    }
}
