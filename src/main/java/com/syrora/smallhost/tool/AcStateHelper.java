/*
 * Turns device state JSON into display text for air-conditioner and infrared air-conditioner
 * panels, and looks up the function that matches a state in the local function database. The
 * static show methods parse a JSON string, map its codes to localized strings through the index
 * tables below, and write the result into the given TextView. The two query methods both read
 * function keys for a control type from dev_func, pick the first key present in the state, and
 * scan the joined function rows for a command equal to that key's value. The query methods open
 * "xhc_dev_func.db" through DatabaseManager on each call and close their cursors before returning.
 */
package com.syrora.smallhost.tool;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDevOptEntity;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.utils.DatabaseManager;
import com.syrora.smallhost.utils.StringValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AcStateHelper {
    /**
     * Localized infrared air-mode labels, read once when the class loads; showIirStatus indexes it
     * through modeIndexMap.
     */
    public static String[] airModeNames = XHCApplication.getArrayResources(R.array.iir_air_mode);

    /**
     * Maps the device's cmode code to a position in airModeNames; codes 3 and 4 are swapped, so
     * cmode 3 shows airModeNames[4] and cmode 4 shows airModeNames[3]. An unmapped code makes get
     * return null and unboxing it throws.
     */
    private static HashMap<Integer, Integer> modeIndexMap = new HashMap<Integer, Integer>() {
        {
            put(0, 0);
            put(1, 1);
            put(2, 2);
            put(3, 4);
            put(4, 3);
        }
    };
    /**
     * The position of a wind_mode value in this array is the index passed to getWindText, so
     * "wind_height" gives 0 and shows R.string.wind3.
     */
    private static String[] windModeNames = {"wind_height","wind_middle","wind_low","wind_auto"};
    /**
     * The position of a mode value here is the index passed to getModeText, so "dehumidify" gives
     * 3 and shows R.string.outof_water.
     */
    private static String[] workModeNames = {"mode_hot","mode_cool","mode_wind","dehumidify","mode_auto"};
    /**
     * The position gives the getPowerText index: "on" is 0 and "off" is 1.
     */
    private static String[] powerStateNames = {"on", "off"};



    // 未找到时返回-1
    private static <T> int indexOf(T[] array, T value) {
        // Compares with array[i].equals, so a null value finds no match and yields -1, which the
        // text helpers render as "--" or "".
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(value)) return i;
        }
        return -1;
    }

    /**
     * Index 0 to 3 follows windModeNames order; any other index, including -1 for an unknown mode,
     * shows "--".
     */
    private static String getWindText(int index){
        if(index==0){
            return XHCApplication.getStringResources(R.string.wind3);
        }else if(index==1){
            return XHCApplication.getStringResources(R.string.wind2);
        }else if(index==2){
            return XHCApplication.getStringResources(R.string.wind1);
        }else if(index==3){
            return XHCApplication.getStringResources(R.string.wind_auto1);
        }else{
            return "--";
        }

    }


    /**
     * Shows a learned-key label when "addtion" is 1; otherwise shows the mode and temperature, or
     * the closed text. Missing required keys raise JSONException to the caller.
     */
    public static void showIirStatus(String state,TextView textView) throws JSONException {
        JSONObject stateObj = new JSONObject(state);
        if(stateObj.has("addtion") && stateObj.getInt("addtion")==1){
            int cKey = stateObj.getInt("ckey");
            String[] drsArr = XHCApplication.getArrayResources(R.array.dev_iir_copy_key_learn);
            // ckey is used directly as an array index, so it must lie within the
            // dev_iir_copy_key_learn array.
            textView.setText(drsArr[cKey]);
        }else{
            String showStr = "";
            // conoff 0 means on and 1 means closed; any other value returns without touching the
            // TextView, so it keeps its earlier text.
            int conoff = stateObj .getInt("conoff");
            if(conoff == 0){
                int mode = stateObj .getInt("cmode");
                int temper = stateObj .getInt("ctemp");
                String modeStr = airModeNames[modeIndexMap.get(mode)];
                // ctemp is an offset from 16 degrees, so a ctemp of 10 shows as 26.
                temper = temper+15+1;
                showStr = modeStr+" "+temper;
            }else if(conoff ==1){
                showStr = XHCApplication.getStringResources(R.string.closeone);
            }else{
                return;
            }
            textView.setText(showStr);
        }

    }
    /**
     * Index 0 to 4 follows workModeNames order; any other index shows "--".
     */
    private  static  String getModeText(int index){
        if(index==0){
            return XHCApplication.getStringResources(R.string.wind_heat1);
        }else if(index==1){
            return XHCApplication.getStringResources(R.string.wind_ol);
        }else if(index==2){
            return XHCApplication.getStringResources(R.string.wind_wind);
        }else if(index==3){
            return XHCApplication.getStringResources(R.string.outof_water);
        }else if(index==4){
            return XHCApplication.getStringResources(R.string.auto1);
        }else{
            return "--";
        }
    }

    /**
     * Reads cwinddir and shows that entry of the dev_iir_copy_key_learn array, so the value must
     * be a valid index into it.
     */
    public static void showWindDirection(String state,TextView textView) throws JSONException {
        JSONObject stateObj = new JSONObject(state);
            int cwinddir = stateObj.getInt("cwinddir");
            String[] windDirs = XHCApplication.getArrayResources(R.array.dev_iir_copy_key_learn);
        textView.setText(windDirs[cwinddir]);
    }
    /**
     * Returns an empty string for any index other than 0 or 1.
     */
    private static String getPowerText(int index){

        if(index==0){
            return XHCApplication.getStringResources(R.string.openone);
        }else if(index==1){
            return XHCApplication.getStringResources(R.string.closeone);
        }else{
            return "";
        }
    }

    /**
     * Builds text from the "temp", "wind_mode", "mode" and "power" fields. For example, power
     * "on", temp 24, mode "mode_cool" and wind_mode "wind_low" produce the open text, 24, the
     * wind_ol text and the wind1 text, joined by spaces.
     */
    public static void showAcState(String state,TextView textView) throws JSONException {
        JSONObject status = new JSONObject(state);
        int temp = status.getInt("temp");
        int windIndex = indexOf(windModeNames,status.getString("wind_mode"));
        int modeIndex = indexOf(workModeNames,status.getString("mode"));
        int pwrIndex = indexOf(powerStateNames, status.getString("power"));
        String powerText = "";
        if(pwrIndex==0){
            powerText = getPowerText(pwrIndex)+" "
                    +temp+" "+getModeText(modeIndex)+" "+
                    getWindText(windIndex);
        }else if(pwrIndex==1){
            powerText = getPowerText(pwrIndex);
        }else{
            // An unknown power value leaves the TextView unchanged.
            return;
        }
        textView.setText(powerText);
    }

    /**
     *  根据设备状态json字符串查询匹配的设备功能
     * @param controlType 控制类型
     * @param deviceType 未使用
     * @param deviceState 设备状态json
     * @return 状态为空时返回null
     */
    public SHDevOptEntity queryDevFuncByState(int controlType,int deviceType,String deviceState) {
        // Created before the empty check but returned only when a state is given; if no row
        // matches, the caller gets this entity with its fields unset.
        SHDevOptEntity devOptEntity = new SHDevOptEntity();
        //状态为空时直接返回null
        if(StringValidator.isEmptyOrNull(deviceState)){
            return null;
        }

        // The database is opened for each query through the shared DatabaseManager instance.
        DatabaseManager.init(XHCApplication.getContext());
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase("xhc_dev_func.db");

        //编写获取功能键值的SQL语句
        String sqlKey = "SELECT * FROM dev_func where controltype in(?) and add_linkage in(?)";

        //功能键值
        String keys = null;
        List<String> keyList = new ArrayList<String>();

        //查询符合控制类型的功能键值
        Cursor cursorKey = sqLiteDatabase.rawQuery(sqlKey,new String[]{controlType+"","0"});

        if(cursorKey!=null){
            //收集所有功能键值，keys保留最后一个
            while (cursorKey.moveToNext()){
                // After this loop, keys holds the last func_key read; it stays that way if no key
                // is found in the state.
                keys = cursorKey.getString(cursorKey.getColumnIndex("func_key"));
                //把获取到的功能键值添加到集合中
                keyList.add(keys);
            }
            cursorKey.close();
        }

        //查询功能名称的SQL语句，按func_command联合dev_func和func_name两张表
        String sql = "SELECT func_name.func_cn,dev_func.* FROM dev_func INNER JOIN func_name on dev_func.func_command = func_name.func_command and controltype in(?) and dev_func.add_linkage in(?)";

        //查询功能名称和操作值
        Cursor cursor = sqLiteDatabase.rawQuery(sql,new String[]{controlType+"","0"});

        //在状态中找到第一个存在的功能键值，再按其状态值匹配功能
        if(cursor.getCount() >0 ){
            // JSON errors are caught and printed; status then stays null, no row can match, and
            // the empty entity is returned.
            JSONObject object = null;
            String status = null;
            try {
                object = new JSONObject(deviceState);
                // Keys are tried in row order from the first query, and the first one present in
                // the state wins. For a state {"switch":"1"} with keys [mode, switch], the key is
                // "switch".
                Iterator<String> iterator = keyList.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (object.has(key)) {
                        keys = key;
                        break;
                    }
                }

                // getString also converts a numeric value to text, so {"switch":1} gives status
                // "1" for comparing with func_command strings.
                status = object.getString(keys);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Rows come from dev_func joined with func_name on func_command, with the same control
            // type and add_linkage filter as the key query.
            while (cursor.moveToNext()){
                //功能键值
                String keysH = cursor.getString(cursor.getColumnIndex("func_key"));
                //功能操作值
                String numberH = cursor.getString(cursor.getColumnIndex("func_command"));
                //功能名称
                String shareId = cursor.getString(cursor.getColumnIndex("func_cn"));
                int devType = cursor.getInt(cursor.getColumnIndex("dev_type"));
                int controlT = cursor.getInt(cursor.getColumnIndex("controltype"));
                // The match uses func_command only; func_key of the row is not compared with the
                // chosen key.
                if(numberH.equals(status)){
                    //功能的操作值
                    devOptEntity.setDev_func_value(numberH);
                    //控制类型
                    devOptEntity.setControltype(controlT);
                    //设备类型
                    devOptEntity.setDev_type(devType);
                    //功能键值
                    devOptEntity.setDev_func_key(keysH);
                    //功能名称
                    devOptEntity.setDev_func_name(shareId);
                    //只取第一个匹配项
                    break;
                }
            }
        }


        if(cursor != null){
            cursor.close();
        }
        // Non-null here even when nothing matched.
        return devOptEntity;
    }

    /**
     * Works like queryDevFuncByState but takes the state JSON from devInfo.getStates() and has no
     * early null return for an empty state.
     */
    public SHDevOptEntity queryDevFuncByDevice(int controlType,SHDeviceInfoEntity devInfo){
        DatabaseManager.init(XHCApplication.getContext());
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase("xhc_dev_func.db");
        String sqlKey = "SELECT * FROM dev_func where controltype in(?) and add_linkage in(?)";
        String keys = null;
        List<String> keyList = new ArrayList<String>();
        Cursor cursorKey = sqLiteDatabase.rawQuery(sqlKey,new String[]{controlType+"","0"});
        if(cursorKey!=null){
            while (cursorKey.moveToNext()){
                keys = cursorKey.getString(cursorKey.getColumnIndex("func_key"));
                keyList.add(keys);
            }
            cursorKey.close();
        }

        String sql = "SELECT func_name.func_cn,dev_func.* FROM dev_func INNER JOIN func_name on dev_func.func_command = func_name.func_command and controltype in(?) and dev_func.add_linkage in(?)";

        Cursor cursor = sqLiteDatabase.rawQuery(sql,new String[]{controlType+"","0"});
        SHDevOptEntity devOptEntity = new SHDevOptEntity();
        // When the joined query returns no rows, the entity comes back with its fields unset.
        if(cursor.getCount() >0 ){
            JSONObject object = null;
            String status = null;
            try {
                // An empty or invalid state string fails here; status stays null and no row
                // matches.
                object = new JSONObject(devInfo.getStates());
                Iterator<String> iterator = keyList.iterator();
                while (iterator.hasNext())
                {
                    String key = iterator.next();
                    if(object.has(key)){
                        keys = key;
                        break;
                    }
                }

                // If no key from keyList is present, keys is still the last func_key from the key
                // query.
                status = object.getString(keys);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            while (cursor.moveToNext()){
                String keysH = cursor.getString(cursor.getColumnIndex("func_key"));
                String numberH = cursor.getString(cursor.getColumnIndex("func_command"));
                String shareId = cursor.getString(cursor.getColumnIndex("func_cn"));
                int devType = cursor.getInt(cursor.getColumnIndex("dev_type"));
                int controlT = cursor.getInt(cursor.getColumnIndex("controltype"));
                // The first row whose command equals the state value fills the entity, and the
                // loop stops there.
                if(numberH.equals(status)){
                    devOptEntity.setDev_func_value(numberH);
                    devOptEntity.setControltype(controlT);
                    devOptEntity.setDev_type(devType);
                    devOptEntity.setDev_func_key(keysH);
                    devOptEntity.setDev_func_name(shareId);
                    break;
                }
            }
        }

        if(cursor != null){
            cursor.close();
        }
        return devOptEntity;
    }

}
