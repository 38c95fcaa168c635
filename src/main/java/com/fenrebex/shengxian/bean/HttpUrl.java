package com.fenrebex.shengxian.bean;

/**
 * Server address. Set with the system property "shengxian.server"; it ends with "/", and the
 * relative paths the server returns (pictures, pages) are appended to getIp() as they are.
 */
public class HttpUrl {
    public static String host = System.getProperty("shengxian.server", "http://127.0.0.1:8080/shengxian/");

    public String getIp() { return host; }
}
