/*
 * Abstract callback that receives either a success result or a failure message with error details.
 */
package com.syrora.smallhost.tool;

public abstract class ResultCallback {
    public abstract void onSuccess(Object result);

    public abstract void onFailure(String msg, Object errorInfo);
}
