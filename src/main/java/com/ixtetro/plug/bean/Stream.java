/*
 * fastjson message carrying a method code, an id, an error code and an untyped value. method
 * defaults to MethodType.METHOD_WRITE, which is 2.
 */
package com.ixtetro.plug.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class Stream {

    @JSONField(name = "method")
    int method = MethodType.METHOD_WRITE;

    @JSONField(name = "id")
    int id;

    /**
     * The JSON key here is errorcode, not the errcode key that TQResponse uses.
     */
    @JSONField(name = "errorcode")
    int errorcode;

    /**
     * Declared as Object, so after parsing it holds whatever fastjson builds for the JSON rather
     * than a typed bean.
     */
    @JSONField(name = "value")
    Object value;

    public int getErrorcode() {
        return errorcode;
    }

    public int getId() {
        return id;
    }

    public int getMethod() {
        return method;
    }

    public Object getValue() {
        return value;
    }

    public void setErrorcode(int errorcode) {
        this.errorcode = errorcode;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
