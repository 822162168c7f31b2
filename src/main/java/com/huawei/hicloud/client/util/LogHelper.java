package com.huawei.hicloud.client.util;

/**
 * Log control.
 */
public class LogHelper {
    public static volatile boolean isLogOpen = true;

    //Determine if the log prints to a specified file
    public static volatile boolean isFileLogOpen = false;
    //Marked log file address
    public static volatile String logFilePah = "/storage/sdcard0/photoshare_log.txt";
}
