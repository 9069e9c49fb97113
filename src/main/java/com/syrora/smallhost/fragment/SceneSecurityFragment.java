/*
 * Shows the four security modes of a scene as a grid and keeps the small host's scene record in
 * step with the user's choice. On creation it reads the scene id and the scene's linked entries
 * from the hosting SceneSetingActivity, finds the entry whose control type is 65511, and marks its
 * mode as selected. A tap on a new mode adds it through SmallHostRepository and then deletes the
 * old one. A tap on the selected mode deletes it. While attached, the fragment takes over the back
 * key from S_BaseManageActivity and pops the fragment back stack.
 */
package com.syrora.smallhost.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.activity.S_BaseManageActivity;
import com.syrora.smallhost.activity.SceneSetingActivity;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHSceneDevSetEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.OnBackForwardListener;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentFrameLayout;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class SceneSecurityFragment extends BaseFragment implements View.OnClickListener, OnBackForwardListener {

    @ViewInject(id=R.id.gv_room_type,click = "onClick")
    GridView gridView;

    private SimpleListAdapter<String> adapter;
    private List<String> securitylist;
    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;
    @ViewInject(id = R.id.layout_gv_root)
    PercentLinearLayout rootlayout;

    /**
     * Index into securitylist of the mode now stored for this scene, or -1 when none is stored;
     * the device id sent to the host is always this index plus one.
     */
    private int selected_id = -1;
    /**
     * Index in sceneData of the matched security entry, set only when onCreateView finds one.
     */
    private int change_id = -1;

    /**
     * 当前场景关联的设备和场景设置情况
     */
    private SHSceneDevSetEntity sceneDevSetEntity;
    /**
     * 当前场景
     */
    private int scene_id;
    /**
     * Host-side id of the stored security record, needed by deleteSceneDevice; it is set to 0
     * after a successful removal.
     */
    private int scenecontrolid;
    private List<SHSceneDevSetEntity> sceneData;


    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registering as back listener with interception on routes the back key to onbackForward;
        // onDetach clears both so a detached fragment is never called.
        if (activity instanceof S_BaseManageActivity) {
            ((S_BaseManageActivity) activity).setBackListener(this);
            ((S_BaseManageActivity) activity).setInterception(true);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_s_scene_set_security, container, false);
        BaseActivity.initInjectedView(this, view);
        fragmentManager = context.getSupportFragmentManager();
        // The host activity must be a SceneSetingActivity, or these casts throw
        // ClassCastException.
        scene_id= ((SceneSetingActivity)getActivity()).getScene_id();
        //获取已关联的场景数据
        sceneData=((SceneSetingActivity)getActivity()).getSceneData();
        if (sceneData!=null) {
            for (int i = 0; i < sceneData.size(); i++) {
                // 65511: 安防设置的控制类型
                if (sceneData.get(i).getControltype()==65511){
                    sceneDevSetEntity=sceneData.get(i);
                    // Modes are stored 1-based, so a stored device id of 3 gives selected_id 2,
                    // the third grid cell. The loop breaks at the first match, so any later 65511
                    // entries are ignored.
                    selected_id = sceneDevSetEntity.getDeviceid() - 1;
                    change_id=i;
                    scenecontrolid=sceneDevSetEntity.getScenecontrolid();
                    break;
                }
            }
        }
        // Ensures a non-null entity so the add callback can store the new control id without a
        // null check.
        if(sceneDevSetEntity==null){
            sceneDevSetEntity=new SHSceneDevSetEntity();
        }
        initView();
        return view;
    }

    private void initView() {
        // The order of this list defines the device id sent to the host: position 0 maps to id 1
        // and the last entry to id 4, so reordering changes what existing records mean.
        securitylist = new ArrayList<>();
        securitylist.add(XHCApplication.getStringResources(R.string.at_home));
        securitylist.add(XHCApplication.getStringResources(R.string.go_out));
        securitylist.add(XHCApplication.getStringResources(R.string.sleeping));
        securitylist.add(XHCApplication.getStringResources(R.string.disarm));

        adapter = new SimpleListAdapter<String>(context, securitylist, R.layout.item_s_dev_modify) {
            @Override
            public void convert(CommonViewHolder holder, String item, int position) {
                PercentFrameLayout pfl_room_type_item = (PercentFrameLayout) holder.findView(R.id.layout_room_type_item);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pfl_room_type_item.getLayoutParams();
                // Cells are sized from the root layout's width: an 800 px wide root gives 100 px
                // tall cells. Before layout the width is 0.
                params.height = rootlayout.getWidth() / 8;
                params.weight = rootlayout.getWidth() / 6;
                pfl_room_type_item.setLayoutParams(params);
                TextView dev_type = (TextView) holder.findView(R.id.tv_dev_room_modify);
                if (!StringValidator.isEmptyOrNull(item)) {
                    dev_type.setText(item);
                    // Only the cell matching selected_id is drawn green with white text; every
                    // other cell gets the outlined style, so notifyDataSetChanged redraws the
                    // whole selection.
                    if (selected_id == position) {
                        dev_type.setBackgroundDrawable(SceneSecurityFragment.this.context.getResources().getDrawable(R.drawable.bg_s_corner_green));
                        dev_type.setTextColor(SceneSecurityFragment.this.context.getResources().getColor(R.color.white));
                    } else {
                        dev_type.setBackgroundDrawable(SceneSecurityFragment.this.context.getResources().getDrawable(R.drawable.bg_s_corner_white_no_solid));
                        dev_type.setTextColor(SceneSecurityFragment.this.context.getResources().getColor(R.color.s_text_wifi_ip));
                    }
                }

            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                //如果已经选中   取消选中
                if (selected_id == position) {
                    // Deselect path: the stored record is deleted by its control id, and local
                    // state is cleared only on success, so a failed call leaves the grid as it
                    // was.
                    SmallHostRepository.getInstance().deleteSceneDevice(scenecontrolid, scene_id, (position + 1), new ResultCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            selected_id = -1;
                            scenecontrolid=0;
                            adapter.notifyDataSetChanged();
                            ToastUtil.showResToast(context, R.string.tip_operate_succeed);
                        }

                        @Override
                        public void onFailure(String errors, Object tag) {
                        }
                    }, true, 6000L, "");

                }//如果没有选中 添加设备
                else {
                    // Captured before the async call because onSuccess overwrites scenecontrolid
                    // and selected_id, and the old record must still be deleted by its own id and
                    // mode.
                    final int oldControlId = scenecontrolid;
                    final int oldSelected = selected_id;
                    // The new mode is added first and the old one is removed only after the add
                    // succeeds, so a failed add leaves the previous mode in place.
                    SmallHostRepository.getInstance().addSceneDevice(scene_id, (position + 1), 65511,"",new ResultCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            SHSceneDevSetEntity shSceneDevSetEntity = (SHSceneDevSetEntity) o;
                            scenecontrolid=shSceneDevSetEntity.getScenecontrolid();
                            sceneDevSetEntity.setScenecontrolid(scenecontrolid);
                            // -1 means no mode was stored, so there is nothing to delete.
                            if (oldSelected != -1) {
                                // The result of this delete is ignored, and the grid switches to
                                // the new mode whatever it returns.
                                SmallHostRepository.getInstance().deleteSceneDevice(oldControlId, scene_id, (oldSelected + 1), new ResultCallback() {
                                    @Override
                                    public void onSuccess(Object o) {
                                    }

                                    @Override
                                    public void onFailure(String errors, Object tag) {
                                    }
                                }, true, 6000L, "");
                            }
                            selected_id = position;
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(String errors, Object tag) {
                        }
                    }, true, 6000L, "");

                }
            }
        });
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Wraps the bundle under "room_change" and calls the target fragment's onActivityResult
     * directly; it does nothing if no target fragment was set.
     */
    private void sendResult(int result, Bundle bundle) {
        if (getTargetFragment() == null) return;
        Intent intent = new Intent();
        intent.putExtra("room_change", bundle);
        getTargetFragment().onActivityResult(getTargetRequestCode(), result, intent);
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
    public void onbackForward() {
        // Back leaves this screen by popping the support fragment back stack of the host activity.
        context.getSupportFragmentManager().popBackStack();
    }


    /**
     * Hides this fragment rather than replacing it, so its view and selection survive. The
     * transaction is put on the back stack, so back returns here.
     */
    public void switchFragment(Fragment to,Bundle bundle) {
        transaction = fragmentManager.beginTransaction();
        transaction.hide(this);
        transaction.add(R.id.fl_s_base, to);
        transaction.addToBackStack("fragment");
        // Arguments are attached before the commit, while the new fragment is not yet added.
        to.setArguments(bundle);
        // Allowing state loss lets the switch happen even after the activity saved its state. The
        // cost is that this transaction can be lost if the activity is restored.
        transaction.commitAllowingStateLoss();



    }
}
