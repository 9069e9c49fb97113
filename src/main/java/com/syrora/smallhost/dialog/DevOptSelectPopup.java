/*
 * Shows a full-height bottom popup where the user picks one operation for a device, returning the
 * device entity with its states JSON updated. The operations come from the local dev_func
 * database. The first query collects func_key values for the given control type. The first of
 * those keys found in the device's states JSON gives the current value. The second query lists the
 * options for the device type with display names, marking the row whose func_command equals that
 * value. Grid clicks write the chosen key and value into the entity at once, and the left tab
 * reports the entity to the listener and dismisses.
 */
package com.syrora.smallhost.dialog;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.GlobalConstant;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDevOptEntity;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.utils.DatabaseManager;
import com.syrora.smallhost.utils.ScreenUtil;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DevOptSelectPopup {
    public PopupWindow popup = null;
    /**
     * Value read from the states JSON under the matched key. When parsing fails or no key is
     * present, it keeps whatever it held before, which is null on a fresh instance.
     */
    private String selectedValue;
    /**
     * Cursor position of the marked option. It starts at 0, so on a fresh instance the first item
     * is marked when nothing matches.
     */
    private int selectedIndex;
    private PopupClickListener listener;

    public void showDevOptSelectPopup(final Activity activity, int type, boolean flag,
                                      final SHDeviceInfoEntity entity, View view, final PopupClickListener listener) {
        this.listener = listener;
        String command = null;
        View inflate = LayoutInflater.from(activity).inflate(R.layout.fragment_s_dev_opt_select, (ViewGroup) null);
        TextView tvSceneTitle = (TextView) inflate.findViewById(R.id.tv_title);
        PercentLinearLayout lvLeftTab = (PercentLinearLayout) inflate.findViewById(R.id.lv_left_tab);
        final GridView gvDevType = (GridView) inflate.findViewById(R.id.gv_dev_type);
        final PercentLinearLayout layoutGvRoot = (PercentLinearLayout) inflate.findViewById(R.id.layout_gv_root);
        tvSceneTitle.setText(entity.getDevicename());
        final List<SHDevOptEntity> optEntityList = new ArrayList<>();
        // Re-initializes the database manager with the application context on every call, then
        // opens the database by file name.
        DatabaseManager.initializeInstance(XHCApplication.getContext());
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase("xhc_dev_func.db");

        String sql = "SELECT * FROM dev_func where controltype in(?) and add_linkage in(?)";
        // rawQuery binds both arguments as strings: the control type passed in as type, and "0"
        // for add_linkage.
        Cursor cursor = db.rawQuery(sql, new String[]{type + "", 0 + ""});
        ArrayList<String> keyList = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // After this loop, command holds the last key read. getString below uses it when
                // no key is found in the states.
                command = cursor.getString(cursor.getColumnIndex("func_key"));
                keyList.add(command);
            }
            cursor.close();
        }

        String sql1 = "SELECT func_name.func_cn,dev_func.* FROM dev_func INNER JOIN func_name on dev_func.func_command = func_name.func_command and dev_type in(?) and dev_func.add_linkage in(?)";
        // Options are filtered by the device's own type, and each one takes its display name from
        // the func_name row with the same func_command.
        cursor = db.rawQuery(sql1, new String[]{entity.getDev_type() + "", 0 + ""});
        // With no option rows, the list stays empty and the grid shows nothing.
        if (cursor.getCount() > 0) {
            try {
                JSONObject object = new JSONObject(entity.getStates());
                // The first key in query order that exists in the states wins. For example, keys
                // [a, b] with states {"b":"x"} give command b and selectedValue "x".
                for (String s : keyList) {
                    if (object.has(s)) {
                        command = s;
                        break;
                    }
                }
                selectedValue = object.getString(command);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {

            }

            while (cursor.moveToNext()) {
                String func_key = cursor.getString(cursor.getColumnIndex("func_key"));
                String func_command = cursor.getString(cursor.getColumnIndex("func_command"));
                String func_cn = cursor.getString(cursor.getColumnIndex("func_cn"));
                int dev_type = cursor.getInt(cursor.getColumnIndex("dev_type"));
                int controltype = cursor.getInt(cursor.getColumnIndex("controltype"));

                // Every row is appended in cursor order, so the cursor position equals the list
                // index. If value "x" matches the third row, selectedIndex becomes 2. When several
                // rows share the command, the last one wins.
                if (func_command.equals(selectedValue)) {
                    selectedIndex = cursor.getPosition();
                }
                SHDevOptEntity optEntity = new SHDevOptEntity();
                optEntity.setDev_func_value(func_command);
                optEntity.setControltype(controltype);
                optEntity.setDev_type(dev_type);
                optEntity.setDev_func_key(func_key);
                optEntity.setDev_func_name(func_cn);
                optEntityList.add(optEntity);
            }

        }

        if (cursor != null) {
            cursor.close();
        }

        final SimpleListAdapter<SHDevOptEntity> simpleListAdapter = new SimpleListAdapter<SHDevOptEntity>(activity, optEntityList, R.layout.item_s_alarm_set) {
            @Override
            public void convert(CommonViewHolder viewHolder, SHDevOptEntity item, int position) {
                fillItem(viewHolder, item, position);
            }

            public void fillItem(CommonViewHolder viewHolder, SHDevOptEntity item, int position) {
                PercentLinearLayout lyItemRoot = (PercentLinearLayout) viewHolder.findView(R.id.ly_item_root);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lyItemRoot.getLayoutParams();
                // Each cell is one eighth of the grid container's height, measured at bind time.
                // This gives 0 if the container has not been laid out yet.
                layoutParams.height = layoutGvRoot.getHeight() / 8;

                lyItemRoot.setLayoutParams(layoutParams);
                TextView tvDevOptName = (TextView) viewHolder.findView(R.id.tv_alarm_type_name);
                ImageView ivDevOptTag = (ImageView) viewHolder.findView(R.id.iv_alarm_type);
                if (item != null) {

                    tvDevOptName.setText(GlobalConstant.takeDo(item.getDev_func_name()));
                    // Only the item at selectedIndex gets the selected icon. notifyDataSetChanged
                    // after a click redraws all cells so the mark moves.
                    ivDevOptTag.setImageResource(selectedIndex == position ? R.drawable.s_scene_select : R.drawable.s_scene_unselect);
                }
            }
        };
        gvDevType.setAdapter(simpleListAdapter);
        gvDevType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                selectedIndex = i;
                try {
                    JSONObject object = new JSONObject(entity.getStates());
                    // Builds a new JSONObject from the states string, adds or overwrites the
                    // option's key, and writes the string back. The passed entity is therefore
                    // changed as soon as an item is clicked, along with its control type.
                    object.put(optEntityList.get(i).getDev_func_key(), optEntityList.get(i).getDev_func_value());
                    entity.setStates(object.toString());
                    entity.setControltype(optEntityList.get(i).getControltype());
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {

                }

                simpleListAdapter.notifyDataSetChanged();
            }
        });

        lvLeftTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (listener != null) {
                    // While the entity's control type is still 0, the marked option, which may be
                    // the preselected one, is written into the states before reporting. With an
                    // empty list, get throws and the generic catch skips the update.
                    if (entity.getControltype() == 0) {

                        try {
                            JSONObject object = new JSONObject(entity.getStates());
                            object.put(optEntityList.get(selectedIndex).getDev_func_key(), optEntityList.get(selectedIndex).getDev_func_value());
                            entity.setStates(object.toString());
                            entity.setControltype(optEntityList.get(selectedIndex).getControltype());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {

                        }
                    }

                    listener.onClick(popup, entity);
                    // Dismissal happens after the listener returns, so the listener still sees a
                    // showing popup.
                    popup.dismiss();
                }
            }
        });
        Button btnSure = (Button) inflate.findViewById(R.id.btn_sure);
        Button btnCancel = (Button) inflate.findViewById(R.id.btn_cancel);

        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        int statusbarHeight = ScreenUtil.getStatusBarHeight((Context) activity);
        // Full width, and height equal to the display height minus the status bar. 81 is
        // Gravity.BOTTOM | CENTER_HORIZONTAL, so the popup fills the area below the status bar.
        popup = new PopupWindow(inflate, -1, height - statusbarHeight, true);
        popup.showAtLocation(view, 81, 0, 0);
    }
}
