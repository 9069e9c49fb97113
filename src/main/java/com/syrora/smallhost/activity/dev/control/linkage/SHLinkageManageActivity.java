/*
 * Shows the saved linkage rules of one host in a swipe list, split over four tabs: group,
 * environment, state and timer. Each type's list is fetched once from SmallHostRepository and
 * cached in its own field. The cached list is copied into showList, the single list the adapter
 * renders. Tab switches, deletes and editor results all update the cached list first and then
 * rebuild showList. The add popup and item taps open one editor per type with request code 1, and
 * onActivityResult merges the returned entity into the cached list of the current tab. Two
 * numberings meet here: tab mode (linkageMode) and server condition type swap group and timer.
 */
package com.syrora.smallhost.activity.dev.control.linkage;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braletor.smallhost.service.server.socket.util.LogUtils;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.dialog.PopupClickListener;
import com.syrora.smallhost.dialog.PopupDialogs;
import com.syrora.smallhost.entity.SHLinkageEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.smallhost.view.MainBottomBar;
import com.syrora.smallhost.view.swipemenulistview.SwipeMenu;
import com.syrora.smallhost.view.swipemenulistview.SwipeMenuCreator;
import com.syrora.smallhost.view.swipemenulistview.SwipeMenuItem;
import com.syrora.smallhost.view.swipemenulistview.SwipeMenuListView;
import com.syrora.support.PercentLinearLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SHLinkageManageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The swipe list the adapter is attached to. Row clicks read showList at position - 1, while
     * swipe-menu clicks use the position unchanged.
     */
    @ViewInject(id = R.id.lv_dev_list)
    SwipeMenuListView listView;

    private SimpleListAdapter<SHLinkageEntity> adapter;

    private PopupWindow addDevPopupWindow;

    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;

    @ViewInject(click = "onClick", id = R.id.ly_tap_right)
    PercentLinearLayout ly_tap_right;

    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;

    @ViewInject(click = "onClick", id = R.id.linkage_tab_bar)
    MainBottomBar linkageTabBar;

    @ViewInject(click = "onClick", id = R.id.ly_alarm_lv_root)
    PercentLinearLayout ly_alarm_lv_root;

    @ViewInject(click = "onClick", id = R.id.ly_dev_null)
    PercentLinearLayout lyDevNull;

    /**
     * Converts density-independent pixels to pixels for this display, with the fraction dropped by
     * the int cast. For example, 90 dp at density 2.0 gives 180 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Per-type caches filled by getLinkage. They keep their entities across tab switches, so
     * showing a tab already loaded needs no new request.
     */
    private List<SHLinkageEntity> groupLinkageList = new ArrayList<>();
    private List<SHLinkageEntity> envLinkageList = new ArrayList<>();
    private List<SHLinkageEntity> stateLinkageList = new ArrayList<>();
    private List<SHLinkageEntity> timerLinkageList = new ArrayList<>();
    /**
     * The list the adapter shows. showdataHandle and the tab callback clear and refill this same
     * object. They only create a new one when it is null, so the adapter's reference stays valid.
     */
    private List<SHLinkageEntity> showList;

    /**
     * Starts false. The first tab-bar callback only sets it to true and shows nothing; every later
     * callback rebuilds showList.
     */
    private boolean is_frist;

    // condition type: 0 timer, 1 environment, 2 state, 3 group
    private void getLinkage(int linkconditiontype) {

        // Fetches one condition type. On success, it stores the result in the matching cache,
        // marks that type as loaded and shows that type's list. The tab bar is then set back to
        // linkageMode. Failures are ignored, so the loaded flag stays false and the next request
        // for that tab tries again.
        SmallHostRepository.getInstance().loadLinkages("0", linkconditiontype, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                if (linkconditiontype == 0) {
                    is_get_timer = true;
                    timerLinkageList = (List<SHLinkageEntity>) data;
                } else if (linkconditiontype == 1) {
                    is_get_env = true;
                    envLinkageList = (List<SHLinkageEntity>) data;
                } else if (linkconditiontype == 2) {
                    is_get_state = true;
                    stateLinkageList = (List<SHLinkageEntity>) data;
                } else if (linkconditiontype == 3) {
                    is_get_group = true;
                    groupLinkageList = (List<SHLinkageEntity>) data;
                }
                // Takes the condition type, not the tab mode. For example, a request for 3 refills
                // showList from groupLinkageList.
                showdataHandle(linkconditiontype);
                adapter.setmDatas(showList);
                adapter.notifyDataSetChanged();
                linkageTabBar.setSelected(linkageMode);
            }

            @Override
            public void onFailure(String error, Object status) {
            }
        }, true, 3000, "");

    }

    /**
     * Builds a fresh popup on each tap of the right header button and replaces the field's
     * reference. MyListener uses the field to dismiss it once an editor has been launched.
     */
    private void initAddPopupWindow(View v) {
        View mView = context.getLayoutInflater().inflate(R.layout.dialog_s_link_add_select, null);
        Button btnTimer = (Button) mView.findViewById(R.id.btn_link_timer);
        Button btnEnv = (Button) mView.findViewById(R.id.btn_link_env);
        Button btnState = (Button) mView.findViewById(R.id.btn_link_state);
        Button btnGroup = (Button) mView.findViewById(R.id.btn_link_group);
        MyListener lis = new MyListener();
        btnTimer.setOnClickListener(lis);
        btnEnv.setOnClickListener(lis);
        btnState.setOnClickListener(lis);
        btnGroup.setOnClickListener(lis);
        // These are the raw display size in pixels, which sets the popup's width and vertical
        // offset below.
        int width = context.getWindowManager().getDefaultDisplay().getWidth();
        int height = context.getWindowManager().getDefaultDisplay().getHeight();

        // The popup is a quarter of the screen width, and the final true makes it focusable. For
        // example, on a 1080 x 1920 display it is 270 px wide and sits 240 px below the top right
        // corner.
        addDevPopupWindow = new PopupWindow(mView, (int) (width * 0.25), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        addDevPopupWindow.setOutsideTouchable(false);
        // A background drawable is set so that touches outside the focusable popup can reach it.
        addDevPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        addDevPopupWindow.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, 0, (int) (height * 0.125));
    }

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    /**
     * Loads rooms, then devices, and only then the group linkages, one after another. If either
     * earlier load fails, nothing more happens here. The group list is still requested by onResume
     * while is_get_group is false.
     */
    private void initData() {

        SmallHostRepository.getInstance().loadRooms("0", new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                SmallHostRepository.getInstance().loadDevices("0", true, new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // Marks devices as loaded. The row-click handler branches on this flag.
                        is_get_dev = true;
                        getLinkage(3);
                    }

                    @Override
                    public void onFailure(String error, Object status) {

                    }
                }, false, 3000, "");
            }

            @Override
            public void onFailure(String error, Object status) {
            }
        }, false, 3000, "");

    }


    @Override
    protected void initViews() {

    }


    /**
     * Sets the title and creates the adapter and swipe menu. This must run before
     * registerListeners and initData, because their callbacks use adapter, listView and showList.
     */
    private void initView() {

        tvTitle.setText(XHCApplication.getStringResources(R.string.linkage_setting));
        groupLinkageList = new ArrayList<>();
        showList = new ArrayList<>();

        adapter = new SimpleListAdapter<SHLinkageEntity>(context, showList, R.layout.item_s_linkage_manage) {
            @Override
            public void convert(CommonViewHolder holder, SHLinkageEntity devModel, int position) {

                TextView tvLinkName = (TextView) holder.findView(R.id.tv_link_name);
                // A null entity leaves the row's text as it was.
                if (devModel != null) {
                    tvLinkName.setText(devModel.getLinkagename());
                }
            }

        };

        // Each row gets one menu item, so index 0 in the click handler below is always the delete
        // action.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        XHCApplication.getContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                deleteItem.setTitle(getString(R.string.delete));
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(0xFFFFFFFF);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator

        listView.setMenuCreator(creator);

        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        // The delete action asks for confirmation first. Only after the server confirms the delete
        // are the entity removed from its cache and from showList.
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        PopupDialogs.showDeleteTipDialog(context, XHCApplication.getStringResources(R.string.tip_delete_linkage),
                                tvTitle, new PopupClickListener() {
                                    @Override
                                    public void onClick(final PopupWindow pWindow, Object v) {
                                        // The id comes from the row at this position in showList.
                                        // The same position is read again when the callback runs,
                                        // so it must still point at that row then.
                                        SmallHostRepository.getInstance().deleteLinkage(showList.get(position).getLinkageid(), new ResultCallback() {
                                            @Override
                                            public void onSuccess(Object data) {

                                                ToastUtil.showResToast(context, R.string.tip_operate_succeed);
                                                // tab mode: 0 group, 1 environment, 2 state, 3 timer
                                                if (linkageMode == 0) {
                                                    // The cache searched follows the tab mode, and both
                                                    // id and condition type must match. Removal is
                                                    // followed at once by break, because going on with a
                                                    // for-each after removing from a fail-fast list such
                                                    // as ArrayList would throw
                                                    // ConcurrentModificationException.
                                                    for (SHLinkageEntity shLinkageEntity : groupLinkageList) {
                                                        if (shLinkageEntity.getLinkageid() == showList.get(position).getLinkageid()
                                                                && shLinkageEntity.getLinkconditiontype() == showList.get(position).getLinkconditiontype()) {
                                                            groupLinkageList.remove(shLinkageEntity);
                                                            break;
                                                        }
                                                    }
                                                } else if (linkageMode == 1) {
                                                    for (SHLinkageEntity shLinkageEntity : envLinkageList) {
                                                        if (shLinkageEntity.getLinkageid() == showList.get(position).getLinkageid()
                                                                && shLinkageEntity.getLinkconditiontype() == showList.get(position).getLinkconditiontype()) {
                                                            envLinkageList.remove(shLinkageEntity);
                                                            break;
                                                        }
                                                    }
                                                } else if (linkageMode == 2) {

                                                    for (SHLinkageEntity shLinkageEntity : stateLinkageList) {
                                                        if (shLinkageEntity.getLinkageid() == showList.get(position).getLinkageid()
                                                                && shLinkageEntity.getLinkconditiontype() == showList.get(position).getLinkconditiontype()) {
                                                            stateLinkageList.remove(shLinkageEntity);
                                                            break;
                                                        }
                                                    }
                                                } else if (linkageMode == 3) {

                                                    for (SHLinkageEntity shLinkageEntity : timerLinkageList) {
                                                        if (shLinkageEntity.getLinkageid() == showList.get(position).getLinkageid()
                                                                && shLinkageEntity.getLinkconditiontype() == showList.get(position).getLinkconditiontype()) {
                                                            timerLinkageList.remove(shLinkageEntity);
                                                            break;
                                                        }
                                                    }
                                                }
                                                // showList holds separate references from the cache,
                                                // so the row is removed here as well before the
                                                // adapter is told to redraw.
                                                showList.remove(position);
                                                adapter.notifyDataSetChanged();
                                                // The confirmation window is closed only on success.
                                                // After a failure it stays open.
                                                if (pWindow != null && pWindow.isShowing()) {
                                                    pWindow.dismiss();
                                                }
                                            }

                                            @Override
                                            public void onFailure(String error, Object status) {
                                            }
                                        }, true, 3000, "");
                                    }
                                });
                        break;
                }
                return false;
            }
        });

        listView.setAdapter(adapter);
    }

    /**
     * Rebuilds showList from one cache, chosen by condition type (0 timer, 1 environment, 2 state,
     * 3 group). Any other value leaves showList empty.
     */
    private void showdataHandle(int type) {
        if (groupLinkageList == null) {
            groupLinkageList = new ArrayList<>();
        }
        if (showList != null) {
            showList.clear();
        } else {
            showList = new ArrayList<>();
        }
        if (type == 0) {
            showList.addAll(timerLinkageList);
        } else if (type == 1) {
            showList.addAll(envLinkageList);
        } else if (type == 2) {
            showList.addAll(stateLinkageList);
        } else if (type == 3) {
            showList.addAll(groupLinkageList);
        }
    }

    /**
     * Each loaded flag becomes true after the first successful fetch of its type. The tab callback
     * then reuses that type's cache instead of calling getLinkage again.
     */
    private boolean is_get_timer;
    private boolean is_get_env;
    private boolean is_get_state;
    private boolean is_get_group;
    private boolean is_get_dev;
    /**
     * The current tab in tab-mode numbering. It is set by the tab callback, by MyListener before
     * an add screen opens, and by a cancelled result. onActivityResult reads it to choose which
     * cache receives the change.
     */
    private volatile int linkageMode;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the editors launched with code 1 and RESULT_OK are merged. The
        // returned entity is added (change_mode 1), replaces the entry with the same id (2) or
        // removes it (3). Any other change_mode leaves the cache as it was, but the list is still
        // redrawn.
        if (requestCode == 1 && resultCode == RESULT_OK) {

            int change_mode = data.getIntExtra("change_mode", 0);
            SHLinkageEntity linkageChangeSet = (SHLinkageEntity) data.getSerializableExtra("linkage_change_set");
            if (linkageChangeSet != null) {
                List<SHLinkageEntity> modeList = null;
                if (linkageMode == 3) {
                    modeList = timerLinkageList;
                } else if (linkageMode == 1) {
                    modeList = envLinkageList;
                } else if (linkageMode == 2) {
                    modeList = stateLinkageList;
                } else if (linkageMode == 0) {
                    modeList = groupLinkageList;
                }
                if (change_mode == 1) {

                    modeList.add(linkageChangeSet);
                } else if (change_mode == 2) {
                    // Only the first entry with a matching id is replaced. If none matches, the
                    // edit is silently dropped.
                    for (int i = 0; i < modeList.size(); i++) {
                        if (modeList.get(i).getLinkageid() == linkageChangeSet.getLinkageid()) {
                            modeList.set(i, linkageChangeSet);
                            break;
                        }
                    }

                } else if (change_mode == 3) {
                    for (int i = 0; i < modeList.size(); i++) {
                        if (modeList.get(i).getLinkageid() == linkageChangeSet.getLinkageid()) {
                            modeList.remove(i);
                            break;
                        }
                    }
                }

                // tab mode and condition type number group and timer the other way round
                if (linkageMode == 0) {
                    // Tab mode 0 maps to condition type 3, and 3 maps to 0. Environment and state
                    // have the same number in both schemes.
                    showdataHandle(3);
                } else if (linkageMode == 3) {
                    showdataHandle(0);
                } else {
                    showdataHandle(linkageMode);
                }

                adapter.setmDatas(showList);
                adapter.notifyDataSetChanged();
                // Setting the tab bar again keeps the highlighted tab in step with the list just
                // shown.
                linkageTabBar.setSelected(linkageMode);
            }


        } else if (requestCode == 1) {
            // A cancelled add leaves its tab unshown, so the mode the add popup set follows the
            // shown tab again.
            linkageMode = linkageTabBar.selectedIndex;
        }
    }

    /**
     * The left header button closes this screen, and the right one opens the add popup. Any other
     * registered view does nothing here.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lv_left_tab:
                context.finish();
                break;
            case R.id.ly_tap_right:
                initAddPopupWindow(view);
                break;
            default:
                break;
        }
    }

    /**
     * initData is called last, so its chained callbacks can rely on the adapter from initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_s_linkage_manage);
        initView();
        registerListeners();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads the group list on each resume until one fetch has succeeded. At start this can run
        // alongside the group request chained from initData.
        if (!is_get_group) {
            getLinkage(3);
        }

    }

    /**
     * Handles the four add buttons in the popup. Each sets linkageMode to the tab the new rule
     * belongs to before starting the editor, because onActivityResult uses that mode to pick the
     * cache.
     */
    private class MyListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            Intent intent = null;
            Bundle bundle = null;
            switch (id) {
                case R.id.btn_link_timer:
                    linkageMode = 3;
                    bundle = new Bundle();
                    // The timer, environment and state editors receive the cached group list. The
                    // group editor gets no bundle at all.
                    bundle.putSerializable("group_linkage_list", (Serializable) groupLinkageList);
                    intent = new Intent(context, SHLinkageTimerSetActivity.class);
                    intent.putExtra("linkage_info", bundle);
                    break;
                case R.id.btn_link_env:
                    linkageMode = 1;
                    bundle = new Bundle();
                    bundle.putSerializable("group_linkage_list", (Serializable) groupLinkageList);
                    intent = new Intent(context, SHLinkageEnvSetActivity.class);
                    intent.putExtra("linkage_info", bundle);
                    break;
                case R.id.btn_link_state:
                    linkageMode = 2;
                    bundle = new Bundle();
                    bundle.putSerializable("group_linkage_list", (Serializable) groupLinkageList);
                    intent = new Intent(context, SHLinkageStateSetActivity.class);
                    intent.putExtra("linkage_info", bundle);
                    break;
                case R.id.btn_link_group:
                    linkageMode = 0;
                    intent = new Intent(context, SHLinkageGroupSetActivity.class);
                    break;
            }
            // A click from any other view launches nothing and leaves the popup open.
            if (intent == null) {
                return;
            }
            startActivityForResult(intent, 1);
            // The popup is dismissed only after the editor has been started.
            if (addDevPopupWindow != null && addDevPopupWindow.isShowing()) {
                addDevPopupWindow.dismiss();
            }
        }
    }


    /**
     * Time of the last tab callback that was acted on. Calls arriving within 20 ms of it are
     * dropped.
     */
    private long linkNoteTime = 0l;

    @Override
    protected void registerListeners() {

        linkageTabBar.setCallBack(new MainBottomBar.CallBack() {
            @Override
            public void call(int itemCode, int linkcontitiontype) {


                // For example, with linkNoteTime at 1000, a call at 1015 is dropped and leaves the
                // field unchanged, and a call at 1025 is handled. The time is updated only for
                // calls that are handled.
                if (System.currentTimeMillis() - linkNoteTime < 20) {
                    LogUtils.log("");
                    return;
                }
                linkNoteTime = System.currentTimeMillis();
                // The second callback argument is in tab-mode numbering, so it is stored as-is.
                // Each case below then maps it to a condition type for getLinkage.
                linkageMode = linkcontitiontype;
                if (is_frist) {
                    if (showList != null) {
                        showList.clear();
                    } else {
                        showList = new ArrayList<>();
                    }
                    // A cached tab is copied into showList at once. An unloaded tab leaves
                    // showList empty until getLinkage's callback fills it.
                    switch (linkcontitiontype) {
                        case 0:
                            if (!is_get_group) {

                                getLinkage(3);
                            } else {
                                showList.addAll(groupLinkageList);
                            }

                            break;
                        case 2:
                            if (!is_get_state) {

                                getLinkage(2);
                            } else {
                                showList.addAll(stateLinkageList);
                            }

                            break;
                        case 1:
                            if (!is_get_env) {

                                getLinkage(1);
                            } else {
                                showList.addAll(envLinkageList);
                            }
                            break;
                        case 3:
                            if (!is_get_timer) {

                                getLinkage(0);
                            } else {
                                showList.addAll(timerLinkageList);
                            }
                            break;
                        default:
                            break;
                    }
                    adapter.setmDatas(showList);
                    adapter.notifyDataSetChanged();

                } else {
                    is_frist = true;
                }
            }
        });
        // Starts on the group tab, matching the group list that initData and onResume request.
        linkageTabBar.setSelected(0);
        linkageMode = 0;

        // The tapped row's condition type (0 timer, 1 environment, 2 state, 3 group) chooses the
        // editor. The entity is passed with modify_linkage set to true, so the result comes back
        // through onActivityResult as an edit or a removal.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // When devices are not yet marked as loaded, the flag is set here first. The
                // launch that follows is the same in both branches.
                if (!is_get_dev) {
                    is_get_dev = true;
                    Bundle bundle = new Bundle();
                    // Position 1 maps to showList index 0, because item positions here are one
                    // above the list index.
                    bundle.putSerializable("linkage_info_entity", showList.get(position - 1));
                    bundle.putBoolean("modify_linkage", true);
                    int item_linkagemode = showList.get(position - 1).getLinkconditiontype();
                    Intent intent = null;
                    if (item_linkagemode == 0) {
                        bundle.putSerializable("group_linkage_list", (Serializable) groupLinkageList);
                        intent = new Intent(SHLinkageManageActivity.this, SHLinkageTimerSetActivity.class);
                    } else if (item_linkagemode == 1) {
                        bundle.putSerializable("group_linkage_list", (Serializable) groupLinkageList);
                        intent = new Intent(SHLinkageManageActivity.this, SHLinkageEnvSetActivity.class);
                    } else if (item_linkagemode == 2) {
                        bundle.putSerializable("group_linkage_list", (Serializable) groupLinkageList);
                        intent = new Intent(SHLinkageManageActivity.this, SHLinkageStateSetActivity.class);
                    } else if (item_linkagemode == 3) {
                        intent = new Intent(SHLinkageManageActivity.this, SHLinkageGroupSetActivity.class);
                    }
                    if (intent == null) {
                        return;
                    }
                    intent.putExtra("linkage_info", bundle);
                    startActivityForResult(intent, 1);
                    // The new screen slides in from the right while this one slides out to the
                    // left.
                    overridePendingTransition(R.anim.activity_push_left_in, R.anim.activity_push_left_out);
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putSerializable("linkage_info_entity", showList.get(position - 1));
                bundle.putBoolean("modify_linkage", true);
                int item_linkagemode = showList.get(position - 1).getLinkconditiontype();
                Intent intent = null;
                if (item_linkagemode == 0) {
                    bundle.putSerializable("group_linkage_list", (Serializable) groupLinkageList);
                    intent = new Intent(SHLinkageManageActivity.this, SHLinkageTimerSetActivity.class);
                } else if (item_linkagemode == 1) {
                    bundle.putSerializable("group_linkage_list", (Serializable) groupLinkageList);
                    intent = new Intent(SHLinkageManageActivity.this, SHLinkageEnvSetActivity.class);
                } else if (item_linkagemode == 2) {
                    bundle.putSerializable("group_linkage_list", (Serializable) groupLinkageList);
                    intent = new Intent(SHLinkageManageActivity.this, SHLinkageStateSetActivity.class);
                } else if (item_linkagemode == 3) {
                    intent = new Intent(SHLinkageManageActivity.this, SHLinkageGroupSetActivity.class);
                }

                if (intent == null) {
                    return;
                }
                intent.putExtra("linkage_info", bundle);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.activity_push_left_in, R.anim.activity_push_left_out);
            }
        });

    }

}
