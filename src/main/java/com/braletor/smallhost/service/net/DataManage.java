/*
 * Models one framed packet of the small-host socket protocol and parses replies from the server.
 * For sending, callers set the address and payload arrays. The length getters then derive Length,
 * Checksum, DestAddrLen, SrcAddrLen and DataLen from those arrays and from getDateLength, and
 * sendDate sizes a buffer from the same total. For receiving, reciverDate checks the magic prefix,
 * reads a length, AES-decodes the payload into JSON and hands it to the static callbacks on
 * NetworkService. int2Bytes and bytesToInt do the big-endian integer conversions that both
 * directions rely on.
 */
package com.braletor.smallhost.service.net;

import android.util.Log;

import com.braletor.smallhost.service.server.socket.protocol.LengthDecoder;
import com.braletor.smallhost.service.server.socket.protocol.PacketConstants;
import com.braletor.smallhost.service.server.socket.util.LogUtils;
import com.syrora.smallhost.tool.ByteUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import app.dorsavan.Aes128;

public class DataManage implements Serializable {
	private static final long serialVersionUID = 1L;
	private String TAG = "DataManage";
	private byte[] Head = { (byte) 0x68, (byte) 0x68 };
	private byte[] Length;// 2
	private byte[] Index;// 2
	private byte[] Checksum;// 2
	private byte[] CMD;
	private byte[] DATA;
	private byte[] DestAddrLen;// 1
	private byte[] DestAddr;
	private byte[] SrcAddrLen;// 1
	private byte[] SrcAddr;
	private byte[] DataLen;// 2
	private byte[] ComCode = { 0x00, 0x00 };// 2
	private byte[] EncryLen = { 0x00, 0x0a };// 2
	private byte[] EncryData = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00 };// 10

	/**
	 * Built once, when the object is constructed, from the initial EncryLen and EncryData, so
	 * later calls to setEncryLen or setEncryData do not change the 12-byte prefix that setDATA
	 * adds.
	 */
	private byte[] EncryContext=ByteUtils.concat(EncryLen, EncryData);// 12

	private byte[] Tail = { (byte) 0x0d, (byte) 0x0a };// 2

	/**
	 * Encodes a length big-endian in lenthSizev bytes; zero is rejected with null, but negative
	 * values are encoded as their two's-complement low bytes, so -3 in two bytes becomes {0xFF,
	 * 0xFD}.
	 */
	public byte[] getByteArrayength(int lenth, int lenthSizev) {
		if (lenth == 0) {
			Log.e("getByteArrayength", "数据包长度错误");
			return null;
		}

		return int2Bytes(lenth, lenthSizev);

	}

	/**
	 * Encodes the array's length, not its contents; a null array gives null, while an empty array
	 * gives all-zero bytes, unlike the int overload, which rejects zero.
	 */
	public byte[] getByteArrayength(byte[] lenth, int lenthSizev) {
		if (lenth == null) {
			Log.e("getByteArrayength", "数据包长度错误");
			return null;
		}

		return int2Bytes(lenth.length, lenthSizev);

	}

	/**
	 * 要发送的数据
	 * 
	 * @return
	 */
	public byte[] sendDate() {

		// getDateLength returns 1 as its failure marker when an address or DATA is missing, so 1
		// here means the frame cannot be sized.
		if (getDateLength() == 1) {
			Log.e(TAG, "发送包错误1");
			return null;
		}

		// The returned array is zero-filled and sized to the whole frame; none of the fields are
		// copied into it here.
		byte[] sendcmd = new byte[getDateLength()];
		if (sendcmd.length != getDateLength())
			return null;

		return sendcmd;

	}

	/**
	 * 接收的数据处理
	 * 
	 * @param responseData
	 * @return
	 * @throws JSONException
	 * @throws UnsupportedEncodingException
	 */
	public boolean reciverDate(byte[] responseData)
			throws UnsupportedEncodingException, JSONException {

		// Short or null input is rejected before any offsets are read; the length field below is
		// taken from offsets 14 to 18.
		if (responseData == null || responseData.length < 18) {
			Log.d(TAG, "rcvdate,没用的包.........................");
			return false;
		}

		Log.d("data", "recveData size:" + responseData.length);

		byte[] HEAD = ByteUtils.subBytes(0, PacketConstants.NATIVE_MAGIC.length(),
				responseData);
		if (HEAD == null) {
			return false;
		} else {
			// Decoded with the platform default charset before it is compared with NATIVE_MAGIC.
			String head = new String(HEAD);
			Log.d("data", "head:" + head);

			if (PacketConstants.NATIVE_MAGIC.equals(head)) {
				int datalen = LengthDecoder
						.decodeLength(ByteUtils.subBytes(14, 18, responseData));
				// recvlen counts the bytes after the magic prefix; a payload that has not fully
				// arrived fails this check and returns false without being parsed.
				int recvlen = responseData.length - PacketConstants.NATIVE_MAGIC.length();
				Log.d("data", "datalen:" + datalen);
				if (recvlen >= datalen) {
					// The payload is taken from offset 14 for datalen bytes, AES-decoded, read as
					// UTF-8 and parsed as JSON. A missing msg_type key makes getString throw
					// JSONException, which propagates to the caller; result is only read once
					// msg_type has matched.
					byte[] context = ByteUtils.subBytes(14, 14 + datalen,
							responseData);
					String content = new String(Aes128.decode(context), "UTF-8");
					JSONObject resultMsg = new JSONObject(content);
					LogUtils.log("tcp recv:" + resultMsg.toString());

					// Only a successful login reply notifies connectCallback; a successful
					// heartbeat is only logged.
					if ("login_server".equals(resultMsg.getString("msg_type"))
							&& "success".equals(resultMsg.getString("result"))) {

						LogUtils.log("login is connect success");
						if (NetworkService.connectCallback != null) {
							NetworkService.connectCallback
									.IDataBackConnectServerResult(resultMsg);

						}

					} else if ("heartbeat".equals(resultMsg
							.getString("msg_type"))
							&& "success".equals(resultMsg.getString("result"))) {

						LogUtils.log("tcp recv:rcv  heartbeat!!");

					}

					// Every parsed message, including login and heartbeat replies, is also passed
					// to dataCallback as its JSON string, with the two leading arguments empty.
					if (NetworkService.dataCallback != null) {
						NetworkService.dataCallback.IDataBackSuccess("", "",
								resultMsg.toString());
					}

					return true;
				} else {

					return false;
				}

			} else {
				LogUtils.log("head is wrong!!!!!!!");
			}
		}
		return false;
	}

	/**
	 * Writes the low bytesize bytes of num big-endian and drops the higher bits: int2Bytes(300, 2)
	 * gives {0x01, 0x2C}, and int2Bytes(70000, 2) gives {0x11, 0x70} because 0x11170 loses its top
	 * byte.
	 */
	public static byte[] int2Bytes(int num, int bytesize) {
		byte[] byteNum = new byte[bytesize];
		for (int ix = 0; ix < bytesize; ++ix) {
			int offset = ix * 8;
			byteNum[bytesize - ix - 1] = (byte) ((num >> offset) & 0xff);
		}
		return byteNum;
	}

	/**
	 * 将byt数组字节转成int,byt[]必须完整。
	 * 
	 */
	public static int bytesToInt(byte[] bytes, int start) {
		// Copies up to four bytes from start into the low end of temp, so shorter input is
		// zero-padded on the high side: {0x01, 0x2C} read from start 0 yields 300. If start is at
		// or past the end, n is not positive, nothing is copied and the result is 0.
		byte[] temp = new byte[4];
		int n = Math.min(temp.length, bytes.length - start);
		for (int i = 0; i < n; ++i) {
			temp[temp.length - n + i] = bytes[start + i];
		}
		return ((((temp[0] & 0xff) << 24) | ((temp[1] & 0xff) << 16)
				| ((temp[2] & 0xff) << 8) | (temp[3] & 0xff)));
	}

	public void setHead(byte[] head) {
		Head = head;
	}

	public byte[] getHead() {
		return Head;
	}

	public void setLength(byte[] length) {
		Length = length;
	}

	/**
	 * Recomputes Length from getDateLength on every call, replacing any value set through
	 * setLength; when the frame cannot be sized, it encodes the marker 1 as {0x00, 0x01}.
	 */
	public byte[] getLength() {
		Length = getByteArrayength(getDateLength(), 2);
		return Length;
	}

	public void setIndex(byte[] index) {
		Index = index;
	}

	/**
	 * Values up to 65535 fit in two bytes, and larger ones clear Index to null. Negative values
	 * are not rejected, so -1 becomes {0xFF, 0xFF}.
	 */
	public void setIndex(int index) {
		if (index < 65536)
			Index = int2Bytes(index, 2);
		else
			Index = null;
	}

	public byte[] getIndex() {
		return Index;
	}

	public void setChecksum(byte[] checksum) {
		Checksum = checksum;
	}

	public byte[] getChecksum() {
		// Derived from the frame length minus 4 and overwrites setChecksum: a 50-byte frame gives
		// 46, encoded as {0x00, 0x2E}.
		Checksum = getByteArrayength(getDateLength()-4, 2);
		return Checksum;
	}

	public void setCMD(byte[] cMD) {
		CMD = cMD;
	}

	public byte[] getCMD() {
		return CMD;
	}

	/**
	 * With security 0 the 12-byte EncryContext is prepended, so an 8-byte payload is stored as 20
	 * bytes, and getDataLen and getDateLength count the prefix; any other value stores data
	 * unchanged.
	 */
	public void setDATA(byte[] data, int security) {
		if (security == 0)
			data = ByteUtils.concat(EncryContext, data);
		DATA = data;
	}

	public byte[] getDATA() {
		return DATA;
	}

	public void setDestAddrLen(byte[] destAddrLen) {
		DestAddrLen = destAddrLen;
	}

	public byte[] getDestAddrLen() {
		// One byte holds the address length, so lengths above 255 keep only the low byte; a null
		// DestAddr gives null.
		DestAddrLen = getByteArrayength(DestAddr, 1);
		return DestAddrLen;
	}

	public void setDestAddr(byte[] destAddr) {
		DestAddr = destAddr;
	}

	public byte[] getDestAddr() {
		return DestAddr;
	}

	public void setSrcAddrLen(byte[] srcAddrLen) {
		SrcAddrLen = srcAddrLen;
	}

	public byte[] getSrcAddrLen() {
		// Follows the same one-byte rule as getDestAddrLen, applied to SrcAddr.
		SrcAddrLen = getByteArrayength(SrcAddr, 1);
		return SrcAddrLen;
	}

	public void setDataLen(byte[] dataLen) {
		DataLen = dataLen;
	}

	public byte[] getDataLen() {
		// Gives two bytes of DATA's stored length, including the EncryContext prefix when setDATA
		// added it.
		DataLen = getByteArrayength(DATA, 2);
		return DataLen;
	}

	public void setComCode(byte[] comCode) {
		ComCode = comCode;
	}

	public byte[] getComCode() {
		return ComCode;
	}

	public void setEncryLen(byte[] encryLen) {
		EncryLen = encryLen;
	}

	public byte[] getEncryLen() {
		return EncryLen;
	}

	public void setEncryData(byte[] encryData) {
		EncryData = encryData;
	}

	public byte[] getEncryData() {
		return EncryData;
	}

	public void setTail(byte[] tail) {
		Tail = tail;
	}

	public byte[] getTail() {
		return Tail;
	}

	/**
	 * 
	 *  获取传输包长度
	 * 
	 */

	public int getDateLength() {
		// Adds 18 fixed bytes to the three variable arrays: 6-byte addresses and a 20-byte DATA
		// give 6 + 18 + 6 + 20 = 50.
		if (DestAddr == null || SrcAddr == null || DATA == null) {
			Log.e("getDateLength", "数据包长度错误");
			return 1;
		}

		return DestAddr.length + 18 + SrcAddr.length + DATA.length;
	}

}
