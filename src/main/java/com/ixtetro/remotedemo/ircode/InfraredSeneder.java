/*
 * Turns a remote and one of its keys into infrared frames and sends them through a plug. The
 * constructor binds the sender to one plug id by building a PlugIrDevice. Both send methods check
 * their inputs, fetch a list of Infrared frames and skip null entries or entries without data.
 * They send each remaining frame's frequency and bytes, then pause 50 ms on the calling thread.
 * sendAirTest differs in using the air-test fetch and logging each frame after decoding it with
 * IrDnaSdkHelper.
 */
package com.ixtetro.remotedemo.ircode;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.syrora.smallhost.tool.ByteUtils;
import com.ixtetro.ircode.IInfraredFetcher;
import com.ixtetro.ircode.impl.InfraredFetcher;
import com.ixtetro.irdnasdk.IrDnaSdkHelper;
import com.ixtetro.remote.entity.Infrared;
import com.ixtetro.remote.entity.Key;
import com.ixtetro.remote.entity.Remote;

import java.util.Iterator;
import java.util.List;

public class InfraredSeneder implements IInfraredSeneder {

    /**
     * Used by sendAirTest; send builds its own fetcher from ct instead.
     */
    IInfraredFetcher    mFetcher;
    IInfraredDevice     mDevice;
    Context             ct;

    /**
     * The plug id is resolved once here; if no plug matches, later frames are logged and dropped
     * inside PlugIrDevice.
     */
    public InfraredSeneder(Context context, String plugId){

        mFetcher=new InfraredFetcher(context);
        mDevice=new PlugIrDevice(context,plugId);
        this.ct = context;

    }



    @Override
    public void send(Remote remote, Key key) {

        // A null remote, remote id or key makes the call do nothing, with no log.
        if(remote != null && remote.getId()!=null && key!=null){

            IInfraredFetcher fetcher = new InfraredFetcher(ct);
            List<Infrared> irList = fetcher.fetchInfrareds(remote, key);
            // A null list means nothing to send; an empty list simply skips the loop.
            if (irList == null)
                return;
            Iterator<Infrared> iterator = irList.iterator();
            while (iterator.hasNext()){
                Infrared ir = iterator.next();
                // Frames without data are skipped silently.
                if(ir != null && ir.getData() != null){

                    ir.getFreq();
                    if(ir !=null){

                        Log.i("ir", "---------send data ---------------ir.getFreq()="+ir.getFreq()+"-----------------ir.getData()="+ ByteUtils.toHexString(ir.getData()));


                        // The device wraps frequency and bytes into a plug control message.
                        mDevice.sendIr(ir.getFreq(),ir.getData());

                        try {
                            // Spaces frames 50 ms apart by blocking the caller, so three frames
                            // take at least 150 ms plus send time. An interrupt is caught and the
                            // loop goes on with the next frame.
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            Log.d("fbw", "InterruptedException:"+e.toString());
                            e.printStackTrace();
                        }
                    }else{
                        Log.d("fbw", "ir== null");
                    }
                }


            }
        }




    }



    @Override
    public void sendAirTest(Remote remote, Key key) {
        // Same guards as send, but the frames come from the air-test fetch.
        if(remote!=null && remote.getId()!=null && key!=null) {

            List<Infrared> irList = mFetcher.fetchAirTestInfrareds(remote, key);

            if (irList == null) {
                return;
            }

            Iterator<Infrared> iterator = irList.iterator();
            while (iterator.hasNext()) {
                Infrared ir = iterator.next();
                if (ir != null && ir.getData() != null) {
                    ir.getFreq();

                    // The decoded code is only for the log; the bytes sent stay unchanged.
                    Log.w("IInfraredSeneder", "send....###..解析出的红外数据..data = " + JSON.toJSONString(IrDnaSdkHelper
                            .getIrCode(ir.getFreq(), ir.getData())));
                    if (ir != null) {

                        mDevice.sendIr(ir.getFreq(), ir.getData());

                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

}
