/*
 * Shows every linkage (combination) as a grid cell and lets the user add it to or remove it from
 * the scene being edited in SceneSetingActivity. On creation the fragment takes the scene id and
 * the scene's entries from that activity and keeps only the linkage entries in showData. It then
 * loads all linkages from SmallHostRepository and rebuilds selectedlist, a list parallel to the
 * grid holding each linkage's scene control id or 0. A cell click sends an add or delete request,
 * and the callback updates showData and redraws through updataView. While attached, the fragment
 * takes over the host activity's back handling.
 */
package com.syrora.smallhost.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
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
import com.syrora.smallhost.entity.SHLinkageEntity;
import com.syrora.smallhost.entity.SHSceneDevSetEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.OnBackForwardListener;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentFrameLayout;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class SceneCombFragment extends BaseFragment implements View.OnClickListener, OnBackForwardListener {


    @ViewInject(id = R.id.layout_gv_root)
    PercentLinearLayout rootlayout;
    @ViewInject(id = R.id.gv_room_type, click = "onClick")
    GridView gridView;
    /**
     * Starts over an empty list and is re-pointed to grouplinkList whenever updataView runs.
     */
    private SimpleListAdapter<SHLinkageEntity> adapter;
    private List<SHLinkageEntity> grouplinkList;

    /**
     * Parallel to grouplinkList: at index n, the scene control id of linkage n if the scene
     * already holds it, otherwise 0. convert and the click handler read it by position, so it must
     * be rebuilt whenever either list changes.
     */
    private List<Integer> selectedlist = new ArrayList<>();
    /**
     * Linkage entries currently in the scene; their count enforces the five-combination limit.
     */
    private List<SHSceneDevSetEntity> showData = new ArrayList<SHSceneDevSetEntity>();
    private List<SHSceneDevSetEntity> sceneData;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private boolean is_get_group;
    private int scene_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_s_scene_set_comb, container, false);
        BaseActivity.initInjectedView(this, rootView);
        fragmentManager = context.getSupportFragmentManager();

        getArguments();
        // The host must be a SceneSetingActivity, otherwise these casts throw ClassCastException.
        scene_id = ((SceneSetingActivity) getActivity()).getScene_id();
        sceneData = ((SceneSetingActivity) getActivity()).getSceneData();
        if (sceneData != null) {
            for (int i = 0; i < sceneData.size(); i++) {
                // 65535 marks a linkage (combination) entry in the scene
                if (sceneData.get(i).getControltype() == 65535) {
                    showData.add(sceneData.get(i));
                }
            }
        }

        // The adapter and click listener must exist before getLinkage, because its callback calls
        // updataView, which uses the adapter.
        initView();
        // 加载所有组合
        getLinkage();
        return rootView;
    }

    private void getLinkage() {
        // On success the result replaces the empty list and selection is worked out. On failure
        // nothing changes, so the grid stays empty.
        SmallHostRepository.getInstance().loadLinkages("0", 3, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                is_get_group = true;
                grouplinkList = (List<SHLinkageEntity>) data;
                updataView();
            }

            @Override
            public void onFailure(String code, Object data) {
            }
        }, true, 3000L, "");
    }

    private void initView() {

        // 初始化控制组合
        grouplinkList = new ArrayList<>();
        // Rows are drawn only after updataView has filled selectedlist to the same length as
        // grouplinkList, so get(position) stays in range.
        adapter = new SimpleListAdapter<SHLinkageEntity>(context, grouplinkList, R.layout.item_s_dev_modify) {
            @Override
            public void convert(CommonViewHolder viewHolder, SHLinkageEntity item, final int position) {

                PercentFrameLayout layout = (PercentFrameLayout) viewHolder.findView(R.id.layout_room_type_item);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
                // Makes each cell a ninth as tall as the root layout is wide, for example 900 px
                // wide gives 100 px cells.
                layoutParams.height = rootlayout.getWidth() / 9;
                layout.setLayoutParams(layoutParams);
                TextView textView = (TextView) viewHolder.findView(R.id.tv_dev_room_modify);
                if (item != null) {
                    textView.setText(item.getLinkagename());
                    // A nonzero entry means the linkage is already in the scene, so the cell is
                    // drawn green with white text, otherwise outlined.
                    if (selectedlist.get(position) != 0) {
                        textView.setBackgroundDrawable(SceneCombFragment.this.context.getResources().getDrawable(
                                R.drawable.bg_s_corner_green));
                        textView.setTextColor(SceneCombFragment.this.context.getResources().getColor(R.color.white));
                    } else {
                        textView.setBackgroundDrawable(SceneCombFragment.this.context.getResources().getDrawable(
                                R.drawable.bg_s_corner_white_no_solid));
                        textView.setTextColor(SceneCombFragment.this.context.getResources().getColor(R.color.s_text_wifi_ip));
                    }
                }
            }
        };

        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                adapter.notifyDataSetChanged();
                // A nonzero entry is the scene control id to delete; zero means the linkage is not
                // yet in the scene and a click adds it.
                if (selectedlist.get(position) != 0) {
                    // 取消组合
                    SmallHostRepository.getInstance().deleteSceneDevice(selectedlist.get(position), scene_id, grouplinkList.get(position).getLinkageid(), new ResultCallback() {
                        @Override
                        public void onSuccess(Object data) {

                            // Finds the showData entry with the deleted control id and removes it,
                            // then updataView turns that cell's entry back to 0.
                            for (int i = 0; i < showData.size(); i++) {
                                if (selectedlist.get(position) == showData.get(i).getScenecontrolid()) {
                                    showData.remove(i);
                                    updataView();
                                    break;
                                }
                            }
                            ToastUtil.showResToast(context, R.string.tip_operate_succeed);
                        }

                        @Override
                        public void onFailure(String code, Object data) {

                        }
                    }, true, 6000L, "");

                } else {

                    // 添加组合
                    if (showData.size() >= 5) {
                        // showData holds the linkage entries read from the scene at start plus
                        // those added here, so the limit of 5 covers the scene's total.
                        ToastUtil.showTextToast(context, " 不能再添加了,最多能添加5个组合");

                    } else {
                        // Added with control type 65535 so later loads recognise it as a linkage.
                        // The returned entity carries the scene control id that a later delete
                        // needs.
                        SmallHostRepository.getInstance().addSceneDevice(scene_id, grouplinkList.get(position).getLinkageid(),
                                65535, "", new ResultCallback() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        SHSceneDevSetEntity entity = (SHSceneDevSetEntity) data;
                                        showData.add(entity);
                                        updataView();
                                    }

                                    @Override
                                    public void onFailure(String code, Object data) {

                                    }
                                }, true, 6000L, "");
                    }

                }

            }
        });
    }

    /**
     * Matches each linkage against showData by device id equal to linkage id. For example, linkage
     * ids [7, 9] and one showData entry with device id 9 and control id 42 give selectedlist [0,
     * 42]. It returns early while either list is null.
     */
    void updataView() {
        if (grouplinkList == null || showData == null)
            return;
        selectedlist.clear();
        for (int j = 0; j < grouplinkList.size(); j++) {
            boolean flag = false;
            for (int i = 0; i < showData.size(); i++) {
                if (showData.get(i).getDeviceid() == grouplinkList.get(j).getLinkageid()) {
                    flag = true;
                    selectedlist.add(showData.get(i).getScenecontrolid());
                    break;
                }
            }
            if (!flag) {
                selectedlist.add(0);
            }
        }
        adapter.setmDatas(grouplinkList);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof S_BaseManageActivity) {
            S_BaseManageActivity baseManageActivity = (S_BaseManageActivity) activity;
            baseManageActivity.setBackListener(this);
            baseManageActivity.setInterception(true);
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
    public void onbackForward() {
        context.getSupportFragmentManager().popBackStack();
    }

    /**
     * Hides this fragment rather than replacing it and puts the new one in fl_s_base. Because the
     * transaction is on the back stack, popping it shows this fragment again with its state kept.
     * Arguments are set before commit, so the new fragment has them when it is created.
     */
    public void switchFragment(Fragment fragment, Bundle args) {
        transaction = fragmentManager.beginTransaction();
        transaction.hide(SceneCombFragment.this);
        transaction.add(R.id.fl_s_base, fragment);
        transaction.addToBackStack("fragment");
        fragment.setArguments(args);
        transaction.commitAllowingStateLoss();
    }


    /**
     * Wraps the bundle under the "room_change" extra and calls the target fragment's
     * onActivityResult directly with the stored request code. Without a target fragment it returns
     * and nothing is sent.
     */
    private void sendResult(int resultCode, Bundle bundle) {
        if (getTargetFragment() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("room_change", bundle);
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
    }

}
