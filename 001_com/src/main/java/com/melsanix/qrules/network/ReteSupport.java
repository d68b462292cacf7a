/*
 * Public class with no fields or methods.
 */
package com.melsanix.qrules.network;

public class ReteSupport {
}
