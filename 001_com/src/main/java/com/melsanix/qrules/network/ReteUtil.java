/*
 * Declares an empty class with no members.
 */
package com.melsanix.qrules.network;

public class ReteUtil {
}
