// Stand-in for the xUtils HTTP failure: an I/O error or an HTTP error status.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private final int exceptionCode;

	public HttpException(Throwable cause) {
		super(cause);
		this.exceptionCode = 0;
	}

	/** exceptionCode is the HTTP status of the failed response. */
	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	/** The HTTP status, or 0 when no response came. */
	public int getExceptionCode() {
		return exceptionCode;
	}
}
