/*
 * Sends one infrared frame to a plug through the client returned by PlugCommunicateOnMqtt. The
 * constructor looks the plug up by id. If that lookup fails, client stays null and each sendIr
 * logs and returns.
 */
package com.ixtetro.remotedemo.ircode;

import android.content.Context;
import android.util.Log;

import com.plug.client.PlugControlClient;
import com.syrora.smallhost.config.PlugManager;
import com.ixtetro.plug.bean.Plug;
import com.ixtetro.plug.bean.PlugControlData;
import com.ixtetro.plug.impl.PlugCommunicateOnMqtt;

import java.util.ArrayList;
import java.util.List;

public class PlugIrDevice implements IInfraredDevice {

    /**
     * Null when the plug lookup failed; sendIr checks it.
     */
    PlugControlClient client;
    Plug plug;
    public PlugIrDevice(Context context,String plugId){

        // find Plug by ID
        Plug currentPlug= PlugManager.getCurrentPlug(context,plugId);
        if(currentPlug!=null){
            client= PlugCommunicateOnMqtt.getInstance(currentPlug,context);
        }else{
            Log.d("fbw", "plug == null");
        }

    }

    @Override
    public void sendIr(int freq, byte data[]) {

        // Fixed 19-byte desc sent with every frame and not filled in here.
        byte desc[]=new byte[19];



        PlugControlData plucData=new PlugControlData();
        plucData.setDesc(desc);
        plucData.setFreq(freq);
        plucData.setInfared(data);

        // control takes a list, so the single frame goes into a one-element list.
        List<PlugControlData> plcList =new ArrayList<>();

        plcList.add(plucData);

        Log.d("fbw", "sendIr--------------");


        // The message is built before this check, so a missing plug only wastes that work.
        if(client == null){
            Log.d("fbw", "client==null");
            return;
        }
        // The return code is only logged; sendIr reports nothing back to its caller.
        client.control(plcList, new PlugControlClient.ResultCallback() {
            @Override
            public void getResult(int returnCode) {
                Log.d("fbw", "wifi to ir plug send data returncode:"+returnCode);
            }


        });
    }
}
