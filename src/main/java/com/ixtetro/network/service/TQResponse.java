/*
 * Envelope for a server reply, holding an int errcode and an untyped data payload, both mapped by
 * fastjson. The typed getData overloads turn data back into text with toString and parse that into
 * the requested type. They return null for a null or empty-string payload, or when parsing fails.
 */
package com.ixtetro.network.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

/**
 * Fixes the serialised field order: errcode first, then data.
 */
@JSONType(orders = {"errcode", "data"})
public class TQResponse {
    @JSONField(name = "errcode")
    int errcode;

    public Object getData() {
        return data;
    }

    public <T> T getData(TypeReference<T> typeReference) {
        // The equals("") check treats an empty-string payload as absent instead of handing it to
        // the parser.
        if (data == null || data.equals("")) {
            return null;
        } else {
            try {
                // Relies on data's toString producing JSON text that fastjson can parse again.
                return JSON.parseObject(data.toString(), typeReference);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }

    @JSONField(name = "data")
    Object data;

    public <T> T getData(Class<T> clz) {
        if (data == null || data.equals("")) {
            return null;
        } else {
            try {
                return JSON.parseObject(data.toString(), clz);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }

    public int getErrcode() {
        return errcode;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }
}
