/*
 * Sends one infrared frame, given a carrier frequency and raw bytes.
 */
package com.ixtetro.remotedemo.ircode;

/*用来发送红外数据            比如： 发射头， mqtt遥控器*/
public interface IInfraredDevice {

    public static final String TAG="IInfraredDevice";

    public void sendIr(int freq,byte data[]);



}
