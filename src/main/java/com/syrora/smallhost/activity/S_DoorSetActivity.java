/*
 * Lets the user link a door device to one scene. Starting from the SHDeviceInfoEntity in the
 * "deviceinfo" extra, initData queries the device's scene panels and then loads the scenes. It
 * fills the grid with scene names and preselects the scene already bound, which also switches on
 * modify mode. Grid taps toggle a single selection. The confirm button then deletes, modifies or
 * creates the binding, depending on is_modify and whether a scene is selected, and each success
 * shows a toast and finishes the activity.
 */
package com.syrora.smallhost.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.entity.SHSceneInfoEntity;
import com.syrora.smallhost.entity.SHScenePanelEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentFrameLayout;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class S_DoorSetActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;
    @ViewInject(id = R.id.v_bottom_line)
    View v_bottom_line;
    @ViewInject(id = R.id.layout_gv_root)
    PercentFrameLayout rootlayout;

    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;

    @ViewInject(click = "onClick", id = R.id.ly_tap_right)
    PercentLinearLayout ly_tap_right;

    @ViewInject(click = "onClick", id = R.id.iv_tap_right)
    ImageView ivSure;
    @ViewInject(click = "onClick", id = R.id.gv_panel_type)
    GridView gridView;

    /**
     * Index into listData of the highlighted scene, or -1 when none is highlighted. It also
     * indexes sceneList because both lists are filled in the same order.
     */
    private int selected_position = -1;
    private SimpleListAdapter<String> adapter;
    private List<String> listData;

    private SHDeviceInfoEntity deviceInfoEntity;
    private String dev_name;
    /**
     * Scenes behind the grid rows. Stays null until the first panel query succeeds and is then
     * filled once.
     */
    private List<SHSceneInfoEntity> sceneList;
    private List<SHScenePanelEntity> panelEntities;

    /**
     * keybindid is the id of the existing panel binding, used for modify and delete. select_id and
     * controltype describe the chosen scene and are sent when saving.
     */
    private int keybindid, select_id, controltype;
    /**
     * Set once an existing binding for this device is found, which switches the confirm button
     * from create to modify or delete.
     */
    private boolean is_modify;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_doorset);
        // Without this extra, deviceInfoEntity and dev_name stay null and the title falls back to
        // the lo_set string.
        if (getIntent().getSerializableExtra("deviceinfo") != null) {
            deviceInfoEntity = (SHDeviceInfoEntity) getIntent().getSerializableExtra("deviceinfo");
            dev_name = deviceInfoEntity.getDevicename();
        }
        // initViews must run first because it creates listData and adapter, which the asynchronous
        // callbacks in initData later fill and refresh.
        initViews();
        initData();


    }

    private void initData() {
        try {
            // validates the device states as JSON before querying
            new JSONObject(deviceInfoEntity.getStates());
            SmallHostRepository.getInstance().queryScenePanels("0", deviceInfoEntity.getDeviceid(), new ResultCallback() {
                @Override
                public void onFailure(String errorCode, Object errorMsg) {
                }

                @Override
                public void onSuccess(Object data) {

                    if (panelEntities != null) {
                        panelEntities.clear();
                    } else {
                        panelEntities = new ArrayList<>();
                    }

                    // The result is cast to a list of SHScenePanelEntity. Its first entry, if
                    // there is one, is the binding compared with the scenes below.
                    panelEntities = (List<SHScenePanelEntity>) data;

                    // Scenes are requested only the first time. Later panel results reuse the
                    // existing sceneList.
                    if (sceneList==null){
                        sceneList = new ArrayList<>();
                        SmallHostRepository.getInstance().loadScenes("0", new ResultCallback() {
                            @Override
                            public void onFailure(String errorCode, Object errorMsg) {

                            }

                            @Override
                            public void onSuccess(Object data) {

                                List<SHSceneInfoEntity> infoEntityList = (List<SHSceneInfoEntity>) data;
                                // With two or fewer scenes returned, none are kept and the grid
                                // stays empty. Otherwise every scene except ids 0 and 1 is kept,
                                // in the order received.
                                if (infoEntityList.size() > 2) {
                                    for (int i = 0; i < infoEntityList.size(); i++) {
                                        if ((infoEntityList.get(i).getSceneid() != 0) && (infoEntityList.get(i).getSceneid() != 1)) {//去掉一键开关
                                            sceneList.add(infoEntityList.get(i));
                                        }
                                    }
                                }
                                listData.clear();
                                String scene_name ="";
                                for (int i = 0; i < sceneList.size(); i++) {
                                    // A scene matches when its id equals the first panel entry's
                                    // device id. The match records that scene as selected, stores
                                    // the panel id for a later modify or delete, and sets
                                    // is_modify.
                                    if (panelEntities.size()>0&&panelEntities.get(0).getDeviceid() == sceneList.get(i).getSceneid()) {

                                        select_id = sceneList.get(i).getSceneid();
                                        // Maps scene id 0 to 233, id 1 to 232 and any other id to
                                        // 225. Because ids 0 and 1 are filtered out of sceneList
                                        // above, entries from this list always yield 225.
                                        controltype = (sceneList.get(i).getSceneid()==0)? 233:(sceneList.get(i).getSceneid()==1)?232:225;
                                        scene_name = sceneList.get(i).getScenename();
                                        keybindid = panelEntities.get(0).getScenepanelid();
                                        is_modify = true;
                                    }
                                    listData.add(sceneList.get(i).getScenename());
                                }

                                // Finds the preselected row by name. If several scenes share that
                                // name the last index wins, and with no match the position stays
                                // -1.
                                for (int i = 0; i < listData.size(); i++) {
                                    if (listData.get(i).equals(scene_name)) {
                                        selected_position = i;
                                    }
                                }

                                adapter.setmDatas(listData);
                                adapter.notifyDataSetChanged();
                            }
                        }, true, 3000, "");
                    }



                }
            }, true, 3000, "");
        } catch (JSONException e) {
            // Only a states string that fails to parse as JSON ends up here. The error is printed,
            // no panels or scenes are requested, and the grid stays empty.
            e.printStackTrace();
        }

    }


    @Override
    protected void initViews() {

        ivSure.setImageResource(R.drawable.s_modify_1);
        if (!StringValidator.isEmptyOrNull(dev_name)) {
            tvTitle.setText(dev_name);
        } else {
            tvTitle.setText(XHCApplication.getStringResources(R.string.lo_set));
        }

        listData = new ArrayList<>();

        adapter = new SimpleListAdapter<String>(context, listData, R.layout.item_s_name) {
            @Override
            public void convert(CommonViewHolder helper, String item, int position) {

                PercentLinearLayout linearLayout = (PercentLinearLayout) helper.findView(R.id.layout_common_item);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
                // Each row is sized to the grid root's current height divided by 8.7; for example,
                // 870 px gives 100 px rows. The height is read at bind time, so rows get 0 if the
                // root has not been laid out yet.
                params.height = (int) ((double) rootlayout.getHeight() / 8.7);
                linearLayout.setLayoutParams(params);


                TextView tv_name = (TextView) helper.findView(R.id.tv_common_name);
                if (item != null) {
                    tv_name.setText(item);
                    // The selected row is drawn green with white text. Every other row gets the
                    // white outlined background, which also resets recycled views.
                    if (selected_position == position) {
                        linearLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_s_corner_green));
                        tv_name.setTextColor(context.getResources().getColor(R.color.white));
                    } else {
                        linearLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_s_corner_white_no_solid));
                        tv_name.setTextColor(context.getResources().getColor(R.color.s_text_wifi_ip));
                    }
                }
            }
        };

        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes sceneList directly because listData was built from it in the
                // same order.
                select_id = sceneList.get(position).getSceneid();
                controltype = (sceneList.get(position).getSceneid()==0)? 233:(sceneList.get(position).getSceneid()==1)?232:225;

                // Tapping the selected scene again clears the selection, while select_id and
                // controltype keep that scene's values.
                if (selected_position == position) {
                    selected_position = -1;
                } else {
                    selected_position = position;
                }

                adapter.notifyDataSetChanged();

            }
        });
    }

    @Override
    protected void registerListeners() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_tap_right:
            case R.id.ly_tap_right:

                //delete
                if (is_modify && selected_position==-1){
                    // An existing binding with nothing selected is removed by its panel id, so
                    // deselecting the bound scene and confirming unlinks it.
                    SmallHostRepository.getInstance().deleteScenePanel(keybindid, new ResultCallback() {
                        @Override
                        public void onFailure(String errorCode, Object errorMsg) {

                        }

                        @Override
                        public void onSuccess(Object data) {

                            ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.tip_operate_succeed));
                            finish();
                        }
                    }, true, 3000, "");

                }
                else {

                    // Reaching this point with no selection means create mode, so the user is
                    // asked to pick a scene first.
                    if (selected_position == -1) {
                        ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.linkto));
                        return;
                    }

                    if (select_id==-1)
                        return;

                    //modify
                    if (is_modify) {

                        // Modify keeps the same panel id and points it at the newly chosen scene
                        // id and control type.
                        SmallHostRepository.getInstance().setScenePanelModify(keybindid, select_id, "", 0,1, controltype,"", new ResultCallback() {
                            @Override
                            public void onFailure(String errorCode, Object errorMsg) {

                            }

                            @Override
                            public void onSuccess(Object data) {

                                ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.detail_modify_success));
                                finish();
                            }
                        }, true, 3000, "");

                    } //save
                    else {
                        // Creating a binding sends the device id together with the chosen scene id
                        // and control type.
                        SmallHostRepository.getInstance().setScenePanel(deviceInfoEntity.getDeviceid(), 1, select_id, "", 0,1, controltype,"", new ResultCallback() {
                            @Override
                            public void onFailure(String errorCode, Object errorMsg) {

                            }

                            @Override
                            public void onSuccess(Object data) {
                                ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.tip_operate_succeed));
                                finish();
                            }
                        }, true, 3000, "");
                    }
                }


                break;
            // The left title button closes the screen without saving.
            case R.id.lv_left_tab:
                finish();
                break;
        }

    }


}
