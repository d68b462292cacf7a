/*
 * Package-private class with no fields or methods.
 */
package com.melsanix.qrules.network;

class ReteHelper {
}
