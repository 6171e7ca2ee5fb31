package com.games.gp.sdks.account;

public class Constants {
    /** Log switches from the server, as JSON text. */
    public static String logInitJson = "";
    /** 1-based by log type; 1 means that log type is on. */
    public static int[] arrLogInit = null;
    /** Whether the browser dialog draws its frame. */
    public static boolean isNeedFrame = true;
    /** API version sent to the server. */
    public static int api = 1;
}
