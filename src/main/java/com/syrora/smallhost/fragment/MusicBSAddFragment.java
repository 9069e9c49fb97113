/*
 * Lets the user name a background-music unit found by the network search, pick a room for it and
 * register it as a device. The chosen unit arrives as a serialized entity under the
 * "music_bs_add_info" argument and pre-fills the name field. Rooms come from the cache, or from
 * the repository when nothing is cached, and are copied into the list the grid adapter already
 * holds. The confirm tap checks its inputs, builds a JSON block of playback settings that includes
 * the unit's IP, and sends everything to the repository. A success closes the hosting activity,
 * and each known failure text gets its own toast.
 */
package com.syrora.smallhost.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.SHDevType;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHBSMusicEntity;
import com.syrora.smallhost.entity.SHRoomInfoEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentFrameLayout;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicBSAddFragment extends BaseFragment implements
        View.OnClickListener {

    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;
    @ViewInject(id = R.id.etv_dev_name)
    EditText etvDevName;
    @ViewInject(click = "onClick", id = R.id.ly_tap_right)
    PercentLinearLayout ly_tap_right;
    @ViewInject(click = "onClick", id = R.id.iv_tap_right)
    ImageView ivSure;
    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;
    @ViewInject(click = "onClick", id = R.id.gv_room_type)
    GridView gridView;
    @ViewInject(id = R.id.layout_gv_root)
    PercentLinearLayout rootlayout;
    /**
     * Backs the room grid. Fetched rooms are copied into it in place.
     */
    private List<SHRoomInfoEntity> roomList;
    private SimpleListAdapter<SHRoomInfoEntity> adapter;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private int deviceid = -1;
    /**
     * Holds the id of the highlighted room; -1 means nothing is picked yet. It is set in three
     * places: from the first cached room, by a grid tap, or in the confirm handler's fallback.
     */
    private int select_roomid = -1;
    private boolean is_get_room;
    private SHBSMusicEntity musicEntity;

    /**
     * Asks the repository for rooms and, on success, swaps the contents of the shared list in
     * place before refreshing the grid, so the adapter keeps pointing at the same list. A failure
     * is ignored, which leaves the grid as it was.
     */
    private synchronized void getRoomData() {
        SmallHostRepository.getInstance().loadRooms("0", new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                is_get_room = true;
                roomList.clear();
                roomList.addAll((List<SHRoomInfoEntity>) result);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String result, Object tag) {
            }
        }, true, 3000, "");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_s_dev_modify,
                container, false);
        context.initInjectedView(this, contentView);
        fragmentManager = context.getSupportFragmentManager();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The key is the one the search screen uses when it opens this fragment. A missing
            // bundle or entity leaves musicEntity null, and the confirm button then shows the
            // data-error toast.
            musicEntity = (SHBSMusicEntity) bundle
                    .getSerializable("music_bs_add_info");
            if (musicEntity != null) {
                // Concatenating with "" turns a null device name into the text "null" instead of
                // throwing.
                etvDevName.setText(musicEntity.getArg().getDeviceName() + "");
            }
        }
        ivSure.setImageResource(R.drawable.s_modify_1);
        initView();
        return contentView;
    }

    private void initView() {
        tvTitle.setText(XHCApplication
                .getStringResources(R.string.add_bg_music));
        // A cached list is used as-is and no request is made. Only a null cache result starts a
        // fetch, which fills the new empty list later.
        roomList = (List<SHRoomInfoEntity>) mCache
                .getAsObject("com.syrora.minihostsh_room_List");
        if (roomList == null) {
            roomList = new ArrayList<SHRoomInfoEntity>();
            getRoomData();
        }
        // Pre-selects the first room only when cached rooms exist. After a fetch select_roomid
        // stays -1 until the user taps a cell, and the confirm handler covers that case.
        if (roomList.size() > 0) {
            select_roomid = roomList.get(0).getRoomid();
        }
        adapter = new SimpleListAdapter<SHRoomInfoEntity>(context, roomList,
                R.layout.item_s_dev_modify) {

            @Override
            public void convert(CommonViewHolder holder,
                                SHRoomInfoEntity data, int position) {
                PercentFrameLayout p_layout = (PercentFrameLayout) holder
                        .findView(R.id.layout_room_type_item);
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) p_layout
                        .getLayoutParams();
                // Each cell gets one seventh of the grid container's current height, so a 700px
                // container gives 100px cells.
                linearParams.height = rootlayout.getHeight() / 7;
                p_layout.setLayoutParams(linearParams);
                TextView tv = (TextView) holder.findView(R.id.tv_dev_room_modify);

                if (data != null) {
                    tv.setText(data.getRoomname());
                    // The selected room is drawn with a green background and white text, and every
                    // other room with a white background; a tap only changes select_roomid and
                    // redraws the grid.
                    if (select_roomid == data.getRoomid()) {
                        tv.setBackgroundDrawable(context.getResources()
                                .getDrawable(R.drawable.bg_s_corner_green));
                        tv.setTextColor(context.getResources().getColor(
                                R.color.white));
                    } else {
                        tv.setBackgroundDrawable(context.getResources()
                                .getDrawable(R.drawable.bg_s_corner_white));
                        tv.setTextColor(context.getResources().getColor(
                                R.color.s_text_wifi_ip));
                    }
                }
            }

        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                select_roomid = roomList.get(position).getRoomid();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            case R.id.lv_left_tab:
                context.getSupportFragmentManager().popBackStack();
                break;
            case R.id.iv_tap_right:
            case R.id.ly_tap_right:
                // The checks run in this order and each one stops the action with its own toast:
                // no entity passed in, an empty name, then an empty room list. The room-list check
                // has to come before roomList.get(0) below.
                if (musicEntity == null) {
                    ToastUtil.showResToast(context,
                            R.string.tips_data_error);
                    return;
                }
                String dev_name = etvDevName.getText().toString();
                if (StringValidator.isEmptyOrNull(dev_name)) {
                    ToastUtil.showResToast(context,
                            R.string.tip_input_add_name);
                    return;
                }
                if (roomList.size() == 0) {
                    ToastUtil.showResToast(context,
                            R.string.tip_no_add_name);
                    return;
                }
                // 0 and -1 are both treated as no selection and replaced by the first room's id.
                // For example, rooms fetched after start-up with no tap leave -1, so the unit goes
                // into the first listed room.
                if (select_roomid == 0 || select_roomid == -1) {
                    select_roomid = roomList.get(0).getRoomid();
                }

                // Fixed playback defaults for the new device, plus the IP address that the search
                // screen read from the UDP reply. If put throws, the error is only printed and
                // whatever fields were already set are still sent.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("zoneid", 1);
                    obj.put("playmode", 1);
                    obj.put("playstate", 1);
                    obj.put("source", 2);
                    obj.put("voice", 10);
                    obj.put("mute", 0);
                    obj.put("power", "on");
                    obj.put("ipaddr", musicEntity.getBs_ip());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Registers the unit under the typed name, using the device id from the search
                // reply, the MusicBS type value and the chosen room, with the settings JSON passed
                // as text.
                SmallHostRepository
                        .getInstance()
                        .addDeviceWithKey(
                                dev_name,
                                musicEntity.getArg().getDeviceId(),
                                SHDevType.MusicBS.getTypeValue(),
                                1,
                                select_roomid,
                                obj.toString(),
                                new ResultCallback() {
                                    @Override
                                    public void onSuccess(Object result) {
                                        ToastUtil.showResToast(context, R.string.tip_operate_succeed);
                                        // Finishing the activity closes this screen and every
                                        // fragment stacked on it.
                                        context.finish();
                                    }

                                    @Override
                                    public void onFailure(String result, Object tag) {
                                        // Failures are matched on exact text: a duplicate name and
                                        // an already-added device each get their own message.
                                        // "time_out" shows nothing, and any other text gets the
                                        // generic failure toast.
                                        if ("name exit".equals(result)) {
                                            ToastUtil.showResToast(context, R.string.tip_name_same);
                                        } else if (result.equals("device exit")) {
                                            ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.dev_is_in));
                                        } else if ("time_out".equals(result)) {
                                        } else {
                                            ToastUtil.showResToast(context, R.string.tip_operate_failure);
                                        }
                                    }
                                }, true, 3000, "");

                break;
            default:

                break;
        }
    }

    public void switchFragment(Fragment targetFragment, Bundle bundle) {
        // Hides this fragment rather than replacing it, so popBackStack shows it again with its
        // state intact. The arguments are set before the commit runs, while the target is not yet
        // attached. commitAllowingStateLoss lets the transaction go through even after state has
        // been saved, at the cost of it not being restored.
        transaction = fragmentManager.beginTransaction();
        // Hide current fragment .
        transaction.hide(this);
        transaction.add(R.id.fl_s_base, targetFragment);
        transaction.addToBackStack("fragment");
        targetFragment.setArguments(bundle);
        transaction.commitAllowingStateLoss();
    }

}
