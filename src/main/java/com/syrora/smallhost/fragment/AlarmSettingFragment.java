/*
 * Drives an alarm settings screen: it loads the alarm contacts and then the global alarm
 * configuration from SmallHostRepository, shows the contacts in a swipe-to-delete list, and lets
 * the user pick alarm time and arming delay values and save them. onCreateView injects the views,
 * then builds the list (initView), then starts the two chained loads (initData). listData holds
 * the contacts as loaded and edited, and showlistData is rebuilt from it by showContactsView after
 * every add, edit or delete. Times are stored in seconds and shown in minutes, and each saved or
 * loaded configuration is also written to mCache under "cur_global_config".
 */
package com.syrora.smallhost.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.activity.S_BaseManageActivity;
import com.syrora.smallhost.config.XHCAppConfig;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.dialog.PopupClickListener;
import com.syrora.smallhost.dialog.PopupDialogs;
import com.syrora.smallhost.entity.SHAlarmConfigEntity;
import com.syrora.smallhost.entity.SHAlarmContactsEntity;
import com.syrora.smallhost.entity.SHConfigEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.OnBackForwardListener;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.smallhost.view.swipemenulistview.SwipeMenu;
import com.syrora.smallhost.view.swipemenulistview.SwipeMenuCreator;
import com.syrora.smallhost.view.swipemenulistview.SwipeMenuItem;
import com.syrora.smallhost.view.swipemenulistview.SwipeMenuListView;
import com.syrora.smallhost.view.switchbutton.CheckSwitchButton;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 报警设置 Fragment
 */
public class AlarmSettingFragment extends BaseFragment implements View.OnClickListener, OnBackForwardListener {

    /**
     * Taken from the hosting activity in onCreateView and used only by switchFragment to build its
     * transaction.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    /**
     * Created in initView after the first showContactsView call, so that first call finds it null
     * and only fills the lists.
     */
    private SimpleListAdapter<SHAlarmContactsEntity> adapter;
    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;
    @ViewInject(click = "onClick", id = R.id.iv_tap_right)
    ImageView iv_tap_right;
    @ViewInject(click = "onClick", id = R.id.lv_add_remote_user)
    SwipeMenuListView listView;
    @ViewInject(click = "onClick", id = R.id.ly_tap_right)
    PercentLinearLayout ly_tap_right;
    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;
    @ViewInject(click = "onClick", id = R.id.etv_alarm_time)
    TextView tvAlarmTime;
    @ViewInject(click = "onClick", id = R.id.etv_alarm_delayed)
    TextView etvAlarmDelayed;
    @ViewInject(id = R.id.cb_dev_net_state)
     CheckSwitchButton cbButton;
    @ViewInject(id = R.id.ly_alarm_type_root)
    PercentLinearLayout rootlayout;
    /**
     * Rows actually shown: every entry of listData plus, when there are fewer than three contacts,
     * one empty entity that acts as the "add" row.
     */
    private List<SHAlarmContactsEntity>  showlistData;
    /**
     * Contacts as returned by the repository and changed by later add and delete callbacks;
     * showlistData is always derived from this list.
     */
    private List<SHAlarmContactsEntity>  listData;
    /**
     * One entry per row of showlistData, 1 for a named contact and 0 for the empty "add" row,
     * handed to the list view together with the adapter.
     */
    private List<Integer>itemtype;
    private List<SHAlarmConfigEntity> alarmConfigEntities=new ArrayList<>();
    /**
     * First configuration returned by loadAlarmConfigs; saving is skipped while it is still null.
     */
    private SHAlarmConfigEntity alarmConfigEntity;
    /**
     * Popup for adding or editing a contact, shown by showAddRemoteDialog and dismissed by its
     * buttons and repository callbacks.
     */
    public PopupWindow mPopupWindow = null;
    /**
     * Popup shared by both minute pickers; each option dismisses it and sets the field back to
     * null.
     */
    private  PopupWindow myPopupWindow=null;

    /**
     * Sets the alpha of the whole activity window: 0.5 dims it while a popup is open and 1.0
     * restores it from each popup's dismiss listener.
     */
    private void backgroundAlpha(Activity paramActivity, float paramFloat) {
        WindowManager.LayoutParams localLayoutParams = paramActivity.getWindow().getAttributes();
        localLayoutParams.alpha = paramFloat;
        paramActivity.getWindow().setAttributes(localLayoutParams);
    }
    @Override
    protected void lazyLoad() {

    }

    /**
     * The config request is sent only from inside the contacts success callback, so the two loads
     * run one after the other and a failed contacts load means the config is never fetched.
     */
    private void initData() {
        SmallHostRepository.getInstance().loadAlarmContacts("0", new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                // Empties the previous list object before the field is replaced by the result.
                if (listData != null) {
                    listData.clear();
                }
                listData = (List<SHAlarmContactsEntity>) object;
                // A null result leaves listData null, so the rows are not rebuilt.
                if (listData != null) {
                    showContactsView();//提前显示数据
                }
                SmallHostRepository.getInstance().loadAlarmConfigs("0", new ResultCallback() {
                    @Override
                    public void onSuccess(Object object) {

                        if (alarmConfigEntities != null) {
                            alarmConfigEntities.clear();
                        }
                        alarmConfigEntities = (List<SHAlarmConfigEntity>) object;
                        // Only the first configuration is used; an empty result leaves the fields
                        // and the cache unchanged.
                        if (alarmConfigEntities.size() > 0) {
                            alarmConfigEntity = alarmConfigEntities.get(0);
                            // A delay of 0 seconds is shown as the R.string.unting text, which
                            // onClick turns back into 0 when saving; any other value is shown in
                            // whole minutes, e.g. 180 seconds shows "3".
                            if (alarmConfigEntity.getSecuritytime() == 0) {
                                etvAlarmDelayed.setText(XHCApplication.getStringResources(R.string.unting));
                            } else {
                                etvAlarmDelayed.setText(alarmConfigEntity.getSecuritytime() / 60 + "");
                            }
                            // Alarm time is also converted from seconds to minutes with integer
                            // division, so 300 shows "5" and 90 shows "1".
                            tvAlarmTime.setText(alarmConfigEntity.getWarmtime() / 60 + "");
                            cbButton.setSwitchStatus(alarmConfigEntity.getHostvoice() == 1);
                            // 缓存 全局 信息
                            SHConfigEntity entity = new SHConfigEntity();
                            entity.setAlarmConfigEntity(alarmConfigEntity);
                            entity.setDev_mac(XHCAppConfig.SH_Cur_Mac);
                            // Caches the loaded configuration tagged with the current device
                            // address, the same way a successful save does.
                            mCache.put("cur_global_config", entity);
                        }
                    }

                    @Override
                    public void onFailure(String failureMsg, Object object) {

                    }
                }, false, 3000L, "");
            }

            @Override
            public void onFailure(String failureMsg, Object object) {

            }
        }, true, 3000L, "");
  }

    /**
     * Must run after view injection, because it writes to the injected views, and before initData,
     * because the load callbacks call showContactsView, which clears itemtype and copies listData.
     */
    private void  initView(){
        tvTitle.setText(XHCApplication.getStringResources(R.string.secusity_setting));
        iv_tap_right.setImageResource(R.drawable.s_modify_1);
        listData = new ArrayList<>();
        itemtype=new ArrayList<>();
        // Runs while adapter is still null so that showlistData exists before the adapter is built
        // on it.
        showContactsView();
        adapter = new SimpleListAdapter<SHAlarmContactsEntity>(context, showlistData, R.layout.item_s_alarm_contacts) {
            // Binds one row: a named contact shows "name(phone)" and the message icon when isoff
            // is 1, while an entity without a name shows only the add icon.
            @Override
            public void convert(CommonViewHolder holder, SHAlarmContactsEntity item, int i) {
                PercentLinearLayout ly = (PercentLinearLayout) holder.findView(R.id.layout_contacts_item);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ly.getLayoutParams();
                // Each row is set to the root layout height divided by 4.1, e.g. 820 px gives rows
                // of 200 px.
                params.height = (int) (rootlayout.getHeight() * 1 / 4.1);
                ly.setLayoutParams(params);
                ImageView iv_add = (ImageView) holder.findView(R.id.iv_contact_add);
                ImageView msgreceive = (ImageView) holder.findView(R.id.iv_msg_rcv);
                PercentLinearLayout ly_show = (PercentLinearLayout) holder.findView(R.id.ly_contact_show);
                TextView tv_contact_item = (TextView) holder.findView(R.id.tv_contacts_name);
                if (item != null) {

                    if (!StringValidator.isEmptyOrNull(item.getContactname())) {
                        tv_contact_item.setText(item.getContactname()+"("+item.getPhone()+")");
                        if (item.getIsoff() == 1)
                            msgreceive.setVisibility(View.VISIBLE);
                        else msgreceive.setVisibility(View.GONE);
                        ly_show.setVisibility(View.VISIBLE);
                        iv_add.setVisibility(View.GONE);
                    } else {
                        ly_show.setVisibility(View.GONE);
                        iv_add.setVisibility(View.VISIBLE);
                    }

                }

            }
        };
        // Gives each row one red delete item 90 dp wide, which is why the click handler below only
        // handles index 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item

                SwipeMenuItem openItem = new SwipeMenuItem(
                        XHCApplication.getContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                openItem.setWidth(dp2px(90));
                // set item title
                openItem.setTitle(getString(R.string.delete));
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);
            }
        };
        listView.setMenuCreator(creator);
        listView.setPullRefreshEnable(false);
        listView.setAdapterWithTypes(adapter, itemtype);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // Asks for confirmation first; only the confirm click sends the delete
                        // request.
                        PopupDialogs.showDeleteTipDialog(context, "是否删除这个联系人", tvTitle,
                                new PopupClickListener() {
                                    @Override
                                    public void onClick(final PopupWindow pWindow, Object object) {

                                        // The contact id comes from showlistData at the swiped
                                        // position, while the success path removes the same index
                                        // from listData; the two match because showlistData starts
                                        // with the entries of listData in the same order.
                                        SmallHostRepository.getInstance().deleteSecurityContact(showlistData.get(position).getContactid(), new ResultCallback() {
                                            @Override
                                            public void onSuccess(Object object) {
                                                ToastUtil.showTextToast(context,
                                                        XHCApplication.getStringResources(R.string.delete_successful));
                                                listData.remove(position);
                                                // Rebuilds the rows so that the "add" row comes back
                                                // once fewer than three contacts remain.
                                                showContactsView();
                                                if (pWindow != null && pWindow.isShowing()) {
                                                    pWindow.dismiss();
                                                }
                                            }

                                            @Override
                                            public void onFailure(String failureMsg, Object object) {
                                                // A "time_out" failure gets no toast here.
                                                if (!failureMsg.equals("time_out")) {
                                                    ToastUtil.showTextToast(context,
                                                            XHCApplication.getStringResources(R.string.delete_fail));
                                                }
                                            }
                                        }, true, 3000L, "");
                                    }
                                });
                        break;
                }
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is reduced by one before indexing showlistData; an entry
                // without a name opens the dialog in add mode, and a named contact opens it in
                // edit mode with that entity.
                if (StringValidator.isEmptyOrNull(showlistData.get(position - 1).getContactname())) {
                     showAddRemoteDialog(context, false, null, listView);
                } else {
                     showAddRemoteDialog(context, true, showlistData.get(position - 1), listView);
                }
            }
        });
    }

    /**
     * Picker for the alarm time field: its three buttons write "1", "3" or "5" minutes into
     * tvAlarmTime and close the popup.
     */
    private void showAddTypeDialog(View vv) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        final View pickerView = mLayoutInflater.inflate(R.layout.dialog_s_alarm_time, null);
        Button btn_music_1 = (Button) pickerView.findViewById(R.id.btn_music_1);
        Button btn_music_2 = (Button) pickerView.findViewById(R.id.btn_music_2);
        Button btn_music_3 = (Button) pickerView.findViewById(R.id.btn_music_3);
        btn_music_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvAlarmTime.setText("1");
                if (myPopupWindow != null) {
                    if (myPopupWindow.isShowing()) {
                        myPopupWindow.dismiss();
                    }
                    myPopupWindow = null;
                }
            }
        });
        btn_music_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvAlarmTime.setText("3");
                if (myPopupWindow != null) {
                    if (myPopupWindow.isShowing()) {
                        myPopupWindow.dismiss();
                    }
                    myPopupWindow = null;
                }
            }
        });
        btn_music_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvAlarmTime.setText("5");
                if (myPopupWindow != null) {
                    if (myPopupWindow.isShowing()) {
                        myPopupWindow.dismiss();
                    }
                    myPopupWindow = null;
                }
            }
        });
        myPopupWindow = new PopupWindow(pickerView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        myPopupWindow.setOutsideTouchable(true);
        // A background drawable is set together with outside touch, so that tapping outside the
        // popup can close it.
        myPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Dims the window before showing; the dismiss listener set below puts the alpha back to
        // 1.0 however the popup is closed.
        backgroundAlpha(context, 0.5F);
        myPopupWindow.showAtLocation(vv, Gravity.CENTER, 0, 0);
        myPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(context, 1.0F);
            }
        });
    }
    /**
     * Picker for the arming delay field; it adds a button that writes the R.string.unting text,
     * which onClick saves as a delay of 0, and its other three buttons write 1, 3 or 5 minutes.
     */
    private void showAddTypeDialogA(View vv) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        final View pickerView = mLayoutInflater.inflate(R.layout.dialog_s_alarm_time_add_one, null);
        Button btn_music_0 = (Button) pickerView.findViewById(R.id.btn_music_0);
        Button btn_music_1 = (Button) pickerView.findViewById(R.id.btn_music_1);
        Button btn_music_2 = (Button) pickerView.findViewById(R.id.btn_music_2);
        Button btn_music_3 = (Button) pickerView.findViewById(R.id.btn_music_3);
        btn_music_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etvAlarmDelayed.setText(XHCApplication.getStringResources(R.string.unting));
                if (myPopupWindow != null) {
                    if (myPopupWindow.isShowing()) {
                        myPopupWindow.dismiss();
                    }
                    myPopupWindow = null;
                }
            }
        });
        btn_music_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etvAlarmDelayed.setText("1");
                if (myPopupWindow != null) {
                    if (myPopupWindow.isShowing()) {
                        myPopupWindow.dismiss();
                    }
                    myPopupWindow = null;
                }
            }
        });
        btn_music_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etvAlarmDelayed.setText("3");
                if (myPopupWindow != null) {
                    if (myPopupWindow.isShowing()) {
                        myPopupWindow.dismiss();
                    }
                    myPopupWindow = null;
                }
            }
        });
        btn_music_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etvAlarmDelayed.setText("5");
                if (myPopupWindow != null) {
                    if (myPopupWindow.isShowing()) {
                        myPopupWindow.dismiss();
                    }
                    myPopupWindow = null;
                }
            }
        });
        myPopupWindow = new PopupWindow(pickerView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        myPopupWindow.setOutsideTouchable(true);
        myPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        backgroundAlpha(context, 0.5F);
        myPopupWindow.showAtLocation(vv, Gravity.CENTER, 0, 0);
        myPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(context, 1.0F);
            }
        });
    }

    /**
     * When hosted by S_BaseManageActivity, registers itself as that activity's back listener and
     * turns interception on, so back presses reach onbackForward; onDetach undoes both.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof S_BaseManageActivity) {
            S_BaseManageActivity ac = (S_BaseManageActivity) activity;
            ac.setBackListener(this);
            ac.setInterception(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_tap_right:
            case R.id.iv_tap_right:
                // Rejects the save with a toast while either minute field is empty, for example
                // after an earlier over-limit value cleared it.
                if (StringValidator.isEmptyOrNull(etvAlarmDelayed.getText().toString()) || StringValidator.isEmptyOrNull(tvAlarmTime.getText().toString())) {
                    ToastUtil.showResToast(context, R.string.tip_same_empty);
                } else {
                    try {
                        // 转换 为 布防时间
                       final int  etvDelayNum = Integer.valueOf(etvAlarmDelayed.getText().toString().equals(XHCApplication.getStringResources(R.string.unting))?"0":etvAlarmDelayed.getText().toString());
                       // Strips the "分钟" suffix so that a text such as "3分钟" parses as 3.
                       final  int  etvTimeNUM = Integer.valueOf((tvAlarmTime.getText().toString().replace("分钟","")));
                        // Limits are checked in minutes: a delay above 90 or an alarm time above 5
                        // is refused with a toast, and that field is cleared.
                        if (etvDelayNum> 90) {
                            ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.warn_ti_lit1));
                            etvAlarmDelayed.setText("");
                        } else if (etvTimeNUM > 5) {
                            ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.warn_ti_lit));
                            tvAlarmTime.setText("");
                        } else if (alarmConfigEntity != null) {
                            // Values are sent in seconds, e.g. a delay of 3 and a time of 5 are
                            // sent as 180 and 300, with host voice as 1 or 0 from the switch.
                            SmallHostRepository.getInstance().modifyGlobalSetting(alarmConfigEntity.getGlobalsettingid(), etvDelayNum*60, etvTimeNUM*60, cbButton.isChecked() ? 1 : 0, new ResultCallback() {
                                @Override
                                public void onSuccess(Object object) {
                                    // The local entity is updated only after the server accepts
                                    // the change, so the cache below always matches what was
                                    // saved.
                                    alarmConfigEntity.setWarmtime(etvTimeNUM*60);
                                    alarmConfigEntity.setSecuritytime(etvDelayNum*60);
                                    alarmConfigEntity.setHostvoice(cbButton.isChecked() ? 1 : 0);
                                    // 缓存 全局 信息
                                    SHConfigEntity entity = new SHConfigEntity();
                                    entity.setAlarmConfigEntity(alarmConfigEntity);
                                    entity.setDev_mac(XHCAppConfig.SH_Cur_Mac);
                                    mCache.put("cur_global_config", entity);
                                    ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.set_ok));
                                }

                                @Override
                                public void onFailure(String failureMsg, Object object) {

                                }
                            }, true, 3000L, "");

                        }
                    } catch (Exception e) {
                    }
                }
               break;
            // The left tab and the activity back press (onbackForward) both leave this screen by
            // popping the back stack.
            case R.id.lv_left_tab:
                context.getSupportFragmentManager().popBackStack();
                break;
            case R.id.etv_alarm_time:
                showAddTypeDialog(v);
                break;
            case R.id.etv_alarm_delayed:
                showAddTypeDialogA(v);
                break;

        }
    }

    /**
     * Builds the screen in a fixed order: inject the views, take the fragment manager, prepare the
     * list, then start loading.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_s_alarm_set, container, false);
        BaseActivity.initInjectedView(this, view);
        fragmentManager = context.getSupportFragmentManager();
        initView();
        initData();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the back listener and interception set in onAttach, so the activity stops routing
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
    /**
     * Converts dp to pixels with the screen density, e.g. 90 dp at density 2.0 gives 180 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onbackForward() {
        context.getSupportFragmentManager().popBackStack();
    }
    /**
     * Rebuilds showlistData in place from listData, so the adapter keeps working on the same list
     * object. For example, two contacts give three rows with types [1, 1, 0], and three contacts
     * give three rows with types [1, 1, 1] and no add row.
     */
    private void showContactsView(){
        if (showlistData == null) {
            showlistData = new ArrayList<>();
        } else {
            showlistData.clear();
        }
        showlistData.addAll(listData);
        if (listData.size() < 3) {
            // 空条目用作"添加"入口
            SHAlarmContactsEntity itemEntiy = new SHAlarmContactsEntity();
            showlistData.add(itemEntiy);
        }
        itemtype.clear();
        for(int i=0;i<showlistData.size();i++){
            if(!StringValidator.isEmptyOrNull(showlistData.get(i).getContactname()))
            itemtype.add(1);
            else itemtype.add(0);
        }
        // Skipped only during the first call from initView, before the adapter exists.
        if(adapter!=null) {
            adapter.setmDatas(showlistData);
            listView.setAdapterWithTypes(adapter, itemtype);
            adapter.notifyDataSetChanged();
        }

    }
    /**
     * Shows the contact form, with is_modify choosing the title and whether saving calls
     * updateSecurityContact or addSecurityContact; contactsEntity fills the form and is the entity
     * changed on a successful edit.
     */
    public void showAddRemoteDialog(final Activity activity, final boolean is_modify, final SHAlarmContactsEntity contactsEntity, final View parent) {
        View pickerView = LayoutInflater.from(activity).inflate(R.layout.dialog_s_remote_user_add_tip, null);
        TextView tv_remote_title = (TextView) pickerView.findViewById(R.id.tv_remote_title);
        final EditText etv_remote_name = (EditText) pickerView.findViewById(R.id.etv_remote_name);
        final EditText etv_remote_phone = (EditText) pickerView.findViewById(R.id.etv_remote_phone);
        final CheckSwitchButton cb_remote_msg_state = (CheckSwitchButton) pickerView.findViewById(R.id.cb_remote_msg_state);
        Button btn_cancel = (Button) pickerView.findViewById(R.id.btn_remote_cancel);
        Button btn_save = (Button) pickerView.findViewById(R.id.btn_remote_save);
        tv_remote_title.setText(is_modify ? XHCApplication.getStringResources(R.string.write_pho) : XHCApplication.getStringResources(R.string.add_remote_phone));
        if (contactsEntity != null) {
            etv_remote_name.setText(contactsEntity.getContactname());
            etv_remote_phone.setText(contactsEntity.getPhone()+"");
            cb_remote_msg_state.setSwitchStatus(contactsEntity.getIsoff() == 1);
        }
        cb_remote_msg_state.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = etv_remote_name.getText().toString();
                final String phone = etv_remote_phone.getText().toString();
                // Checks run in order and each failure returns: both fields filled, a valid name
                // (rejected with no toast), no duplicate name when adding, a phone accepted by
                // XHCAppConfig.checkPhone, and no duplicate phone.
                if (!StringValidator.isEmptyOrNull(name) && !StringValidator.isEmptyOrNull(phone)) {// 不为空
                    if (!StringValidator.isValidName(name)) {
                        return;
                    }

                    for (SHAlarmContactsEntity entity : listData) {// 去重
                        // Duplicate names are checked only when adding, so an edit may keep its
                        // own name.
                        if (!is_modify && entity.getContactname().equals(name)) {
                            ToastUtil.showTextToast(activity, XHCApplication.getStringResources(R.string.nahas_in));
                            return;
                        }
                    }
                    boolean sign = false;
                    // 整理 手机号
                    if (XHCAppConfig.checkPhone(phone)) {

                        for (int i = 0; i < showlistData.size(); i++) {// 去重

                            // The empty "add" row has no phone, so it never matches here.
                            if (phone.equals(showlistData.get(i).getPhone())) {
                                sign = true;
                                break;
                            }
                        }
                        // A matching phone blocks an add, but an edit is allowed when the match is
                        // the contact's own current phone; e.g. editing a contact with phone P and
                        // keeping P passes, while changing it to another contact's phone is
                        // refused and the field is cleared.
                        if (sign && (!is_modify || !phone.equals(contactsEntity.getPhone()))) {
                            ToastUtil.showTextToast(activity, XHCApplication.getStringResources(R.string.nahas_in));
                            etv_remote_phone.setText("");
                            return;
                        }

                    } else {
                        ToastUtil.showTextToast(activity, XHCApplication.getStringResources(R.string.input_phone1));
                        return;
                    }
                    final int isoff = cb_remote_msg_state.isChecked() ? 1 : 0;

                    if (is_modify) {
                        SmallHostRepository.getInstance().updateSecurityContact(contactsEntity.getContactid(), name, phone, isoff, new ResultCallback() {
                            @Override
                            public void onSuccess(Object object) {
                                ToastUtil.showTextToast(activity, XHCApplication.getStringResources(R.string.detail_modify_success));
                                // Changes the entity in place; it is the same object held in
                                // listData, so rebuilding the rows shows the new values.
                                contactsEntity.setContactname(name);
                                contactsEntity.setPhone(phone);
                                contactsEntity.setIsoff(isoff);
                                showContactsView();
                                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                                    mPopupWindow.dismiss();
                                }
                            }

                            @Override
                            public void onFailure(String failureMsg, Object object) {
                                    // Only the "phone exit" failure gets a toast, and the form
                                    // stays open.
                                    if ("phone exit".equals(failureMsg)) {
                                        ToastUtil.showTextToast(activity, XHCApplication.getStringResources(R.string.phone_set));
                                }
                            }
                        }, true, 3000L, "");
                    } else {
                        SmallHostRepository.getInstance().addSecurityContact(name, phone, isoff, new ResultCallback() {
                            @Override
                            public void onSuccess(Object object) {
                                ToastUtil.showTextToast(activity, XHCApplication.getStringResources(R.string.tip_add_success));
                                SHAlarmContactsEntity alarmContactsEntity = (SHAlarmContactsEntity) object;
                                // Adds the entity returned by the repository to listData and
                                // rebuilds the rows; reaching three contacts removes the "add"
                                // row.
                                listData.add(alarmContactsEntity);
                                showContactsView();
                                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                                    mPopupWindow.dismiss();
                                }
                            }

                            @Override
                            public void onFailure(String failureMsg, Object object) {
                                if ("phone exit".equals(failureMsg)) {
                                    ToastUtil.showTextToast(activity, XHCApplication.getStringResources(R.string.phone_set));
                                }
                            }
                        }, true, 3000L, "");
                    }
                } else {
                    ToastUtil.showResToast(activity, R.string.tip_same_empty);
                }
            }
        });
        // 获取屏幕宽、高用
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        // Full width and content height; being focusable lets the text fields take keyboard input.
        mPopupWindow = new PopupWindow(pickerView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setFocusable(true);
        backgroundAlpha(activity, 0.5F);
        mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(activity, 1.0F);
            }
        });
    }
    /**
     * Replaces this fragment with f inside R.id.fl_s_base and adds the change to the back stack,
     * so a back press brings this screen back.
     */
    public void switchFragment(Fragment f,Bundle bundle){
        transaction = fragmentManager.beginTransaction();
        transaction.hide(this);
        transaction.remove(this);
        transaction.add(R.id.fl_s_base, f);
        transaction.addToBackStack("fragment");
        // Arguments are attached before the commit, because the transaction is committed on the
        // last line.
        f.setArguments(bundle);
        // Allows the commit even after the activity state has been saved; such a change is lost if
        // that state is restored later.
        transaction.commitAllowingStateLoss();
    }

}
