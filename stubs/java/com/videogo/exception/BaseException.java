// Stand-in for the camera cloud SDK's checked exception (com.videogo): thrown by the local
// stand-in of the cloud service when a call cannot be served.
package com.videogo.exception;

public class BaseException extends Exception {

    private final int errorCode;

    public BaseException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
