/*
 * Shows the host's scenes in a grid, loaded from SmallHostRepository when the view is created and
 * sorted by scene id. Tapping any scene except ids 0 and 1 opens a popup whose commands configure
 * the scene's devices in SceneSetingActivity, edit it in a SceneModifyFragment, or delete it.
 * sceneList is the shared state: the load callback, the delete callback and onActivityResult all
 * change it, write it to mCache under one key, and refresh the adapter. While attached to an
 * S_BaseManageActivity, this fragment takes over the back action, which finishes the activity.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.activity.S_BaseManageActivity;
import com.syrora.smallhost.activity.SceneSetingActivity;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.XHCAppConfig;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.dialog.PopupClickListener;
import com.syrora.smallhost.dialog.PopupDialogs;
import com.syrora.smallhost.entity.SHSceneInfoEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.OnBackForwardListener;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SceneManageFragment extends BaseFragment implements View.OnClickListener,OnBackForwardListener {

    /**
     * Reassigned on every switchFragment call.
     */
    private FragmentTransaction transaction;
    /**
     * Set in onCreateView before initView, and switchFragment relies on it.
     */
    private FragmentManager fragmentManager;

    private SimpleListAdapter<SHSceneInfoEntity> adapter;

    /**
     * Grid positions index straight into this list, so it must stay in the same order as the
     * adapter's data.
     */
    private List<SHSceneInfoEntity> sceneList;

    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;

    @ViewInject(click = "onClick", id = R.id.ly_tap_right)
    PercentLinearLayout ly_tap_right;

    @ViewInject(click = "onClick", id = R.id.gv_room_manage)
    GridView gridView;

    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;

    @ViewInject(id = R.id.layout_gv_root)
    PercentLinearLayout rootlayout;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lv_left_tab:
                // Finishes the whole host activity instead of popping a fragment.
                context.finish();
                break;
            case R.id.ly_tap_right: // 添加
                // Adding is capped at 52 scenes. At 52 or more, only the add_lit toast is shown.
                if(sceneList.size() >= 52) {
                    ToastUtil.showTextToast(context,XHCApplication.getStringResources(R.string.add_lit));
                } else {
                    // Null arguments, unlike the edit path, which passes scene_info.
                    switchFragment(new SceneModifyFragment(), null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void lazyLoad() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_s_room_manage, container, false);

            //使用IOC注入View
        BaseActivity baseactivity = context;
        // Injection must run before initView, which uses tvTitle, gridView and rootlayout;
        // otherwise those fields are still null.
        baseactivity.initInjectedView(this, view);
        fragmentManager = context.getSupportFragmentManager();
        // initView runs first so the adapter exists before the load callback calls
        // adapter.setmDatas.
        initView();
        initData();
        return view;
    }

    private void initData() {
            // An empty list lets the size check in onClick work before the load returns.
            sceneList = new ArrayList<>();
            SmallHostRepository.getInstance().loadScenes("0", new ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    // The old list is emptied before the reference is replaced by the loaded list.
                    if (sceneList != null) {
                        sceneList.clear();
                    }
                    sceneList = (List<SHSceneInfoEntity>) data;
                    Collections.sort(sceneList, new Comparator<SHSceneInfoEntity>() {
                        @Override
                        public int compare(SHSceneInfoEntity lhs, SHSceneInfoEntity rhs) {
                            // Sorts ascending by scene id; for example, ids 5, 0, 1 become 0, 1,
                            // 5.
                            return lhs.getSceneid() > rhs.getSceneid() ? 1 :
                                    (lhs.getSceneid() == rhs.getSceneid() ? 0 : -1);
                        }
                    });
                    // setmDatas is needed because the adapter still holds the list it was built
                    // with in initView.
                    adapter.setmDatas(sceneList);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(String errCode, Object errMsg) {
                }

            }, true, 3000, "");
        }

    private void initView() {
        tvTitle.setText(R.string.scene_management);

        if (sceneList == null) {
            sceneList = new ArrayList<>();
        }
        adapter = new SimpleListAdapter<SHSceneInfoEntity>(context, sceneList, R.layout.item_s_room_manage) {
            @Override
            public void convert(CommonViewHolder holder, SHSceneInfoEntity item, int position) {
                PercentLinearLayout pll =(PercentLinearLayout)
                        holder.findView(R.id.layout_room_item);
                LinearLayout.LayoutParams ly = (LinearLayout.LayoutParams) pll.getLayoutParams();
                // Each cell is one fifth of the grid root's current height; for example, a 600 px
                // root gives 120 px cells.
                ly.height = rootlayout.getHeight() / 5;
                pll.setLayoutParams(ly);
                TextView tvName = (TextView) holder.findView(R.id.tv_room_name);
                ImageView ivIcon = (ImageView) holder.findView(R.id.iv_room_icon);
                if (null != item) {
                    tvName.setText(item.getScenename());
                    // In English, the first two cells show fixed labels instead of the stored
                    // names.
                    if ((position == 0 || position == 1) && XHCAppConfig.getLanguage().equals("en")) {
                        tvName.setText(position == 0 ? "All off" : "All on");
                    }
                    // The icon drawable is looked up by name, so scene type 3 resolves to
                    // s_scene_3. getIdentifier returns 0 when no such drawable exists.
                    ivIcon.setImageResource(context.getResources().getIdentifier("s_scene_" + item.getScenetype(), "drawable", context.getPackageName()));
                }
            }
        };
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Relies on the adapter showing sceneList in the same order, so position maps to
                // the same entry.
                SHSceneInfoEntity modifyItem = sceneList.get(position);
                // Scenes 0 and 1 get no popup, so they cannot be configured, edited or deleted
                // here.
                if (modifyItem.getSceneid() == 0 || modifyItem.getSceneid() == 1) {
                    return;
                }
                PopupDialogs.showSceneManageDialog(context, sceneList.get(position).getSceneid(), view, new PopupClickListener() {

                    @Override
                    public void onClick(PopupWindow pWindow, Object msg) {
                        if (msg != null) {
                            // The popup reports its choice as an int: 1 configures devices, 2
                            // edits, 3 deletes.
                            int command = (int) msg;
                            if (command == 1) {// 配置场景
                                // The popup is closed before the asynchronous device load starts.
                                if (pWindow != null && pWindow.isShowing()) {
                                    pWindow.dismiss();
                                }

                                    // Fetches this scene's devices, then sends name, id and device
                                    // list to SceneSetingActivity under scene_set_data with
                                    // request code 1.
                                    SmallHostRepository.getInstance().loadSceneDevices("0", sceneList.get(position).getSceneid(), new ResultCallback() {
                                        @Override
                                        public void onSuccess(Object data) {
                                            List mList = (List) data;
                                            Bundle mBundle = new Bundle();
                                            mBundle.putString("scene_n", sceneList.get(position).getScenename());
                                            mBundle.putInt("scene_id", sceneList.get(position).getSceneid());
                                            // The cast requires the returned list to be
                                            // Serializable, or it fails at runtime.
                                            mBundle.putSerializable("scene_dev_info", (Serializable) mList);
                                            Intent intent = new Intent(context, SceneSetingActivity.class);
                                            intent.putExtra("scene_set_data", mBundle);
                                            context.startNewActivity(intent, 1);
                                        }

                                        @Override
                                        public void onFailure(String errCode, Object errMsg) {
                                        }

                                    }, true, 3000, "");

                            }else if(command==2) {
                                if (pWindow != null && pWindow.isShowing()) {
                                    pWindow.dismiss();
                                }

                                Bundle modifyBundle = new Bundle();
                                // Passes the whole entity as scene_info. switchFragment sets this
                                // fragment as the target.
                                modifyBundle.putSerializable("scene_info",sceneList.get(position));
                                switchFragment(new SceneModifyFragment(),modifyBundle);
                            }
                            else if (command == 3) {// 删除指定场景
                                // The popup stays open until the delete succeeds. On failure
                                // nothing changes.
                                SmallHostRepository.getInstance().deleteScene(sceneList.get(position).getSceneid(), new ResultCallback() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        ToastUtil.showResToast(context, R.string.tip_operate_succeed);
                                        // Removes by the position captured at tap time.
                                        sceneList.remove(position);
                                        // The cache is rewritten so the stored list matches what
                                        // is shown.
                                        mCache.put("com.syrora.minihostsh_scene_List", sceneList);
                                        adapter.setmDatas(sceneList);
                                        adapter.notifyDataSetChanged();
                                        if (pWindow != null && pWindow.isShowing()) {
                                            pWindow.dismiss();
                                        }
                                    }

                                    @Override
                                    public void onFailure(String errCode, Object errMsg) {
                                    }

                                }, true, 3000, "");
                            }

                        }
                    }

                });
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only an S_BaseManageActivity host gets back-press interception and this listener.
        if (activity instanceof S_BaseManageActivity){
            ((S_BaseManageActivity)activity).setBackListener(this);
            ((S_BaseManageActivity)activity).setInterception(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the registration made in onAttach, so the activity stops routing back presses
        // here.
        if (getActivity() instanceof S_BaseManageActivity){
            ((S_BaseManageActivity)getActivity()).setBackListener(null);
            ((S_BaseManageActivity)getActivity()).setInterception(false);
        }
    }

    @Override
    public void onbackForward() {
        context.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancel, is ignored before data is read.
        if(resultCode != Activity.RESULT_OK) {
            return;
        }
        // The scene_change bundle carries a delete flag, a modify flag and the affected entity.
        Bundle bundle = data.getBundleExtra("scene_change");
        if(null != bundle) {
            boolean isdelete = bundle.getBoolean("delete");
            boolean istrue = bundle.getBoolean("modify");
            SHSceneInfoEntity entity = (SHSceneInfoEntity) bundle.getSerializable("scene_modify_entity");
            if(isdelete) {
                // Matches by scene id and removes only the first match.
                for (int i = 0; i < sceneList.size(); i++) {
                    SHSceneInfoEntity sceneInfoEntity = sceneList.get(i);
                    if(entity.getSceneid()==sceneInfoEntity.getSceneid()) {
                        sceneList.remove(i);
                        break;
                    }
                }
                mCache.put("com.syrora.minihostsh_scene_List", sceneList);
                // No setmDatas call is needed because the list was changed in place.
                adapter.notifyDataSetChanged();
            } else {
                if(istrue) {
                    for (int i = 0; i < sceneList.size(); i++) {
                        SHSceneInfoEntity sceneInfoEntity = sceneList.get(i);
                        if(entity.getSceneid()==sceneInfoEntity.getSceneid()) {
                            // Replaces the entry in place. If no id matches, nothing is updated.
                            sceneList.set(i,entity);
                            break;
                        }
                    }
                } else {
                    // Neither delete nor modify means a new scene, which is appended at the end
                    // without re-sorting.
                    sceneList.add(entity);
                }
                mCache.put("com.syrora.minihostsh_scene_List", sceneList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void switchFragment(Fragment to,Bundle bundle) {
        transaction = fragmentManager.beginTransaction();
        // Hiding instead of removing keeps this fragment and its list alive, so popping the back
        // stack shows it again.
        transaction.hide(this);
        // Lets the new fragment reach this one through getTargetFragment.
        to.setTargetFragment(this,0);
        transaction.add(R.id.fl_s_base, to);
        transaction.addToBackStack("SceneManageFragment");
        // Arguments are set before the commit, so they are in place before the new fragment is
        // attached.
        to.setArguments(bundle);
        // Commits even after the activity state has been saved, accepting that this transaction
        // may be lost on restore.
        transaction.commitAllowingStateLoss();
    }
}
