/*
 * Builds the infrared frames for a remote's key and sends them, normally or as an air test.
 */
package com.ixtetro.remotedemo.ircode;

import com.ixtetro.remote.entity.Key;
import com.ixtetro.remote.entity.Remote;

/*根据remote竟key生成发射的红外数据并发送出去*/
public interface IInfraredSeneder {

    public static final String TAG="IInfraredSeneder";

    public void send(Remote remote, Key key);
    public void sendAirTest(Remote remote, Key key);

}
