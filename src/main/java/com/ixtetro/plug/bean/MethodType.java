/*
 * Int codes 0, 1 and 2 for cancel, read and write. Stream uses the write code as its default
 * method.
 */
package com.ixtetro.plug.bean;

public class MethodType {

    public static int METHOD_CANCEL = 0;
    public static int METHOD_READ = 1;
    public static int METHOD_WRITE = 2;
}
