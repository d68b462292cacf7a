/*
 * Declares an empty interface with no methods for implementers to supply.
 */
package com.melsanix.qrules.debug;

public interface Request
{
}
