package com.melsanix.qrules.network;

/**
 * Holds shared null String and Object constants.
 */

public class ConnUtil {
    public static String snull = null;
    public static Object onull = null;
}
