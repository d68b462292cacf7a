/*
 * Abstract subclass of ReteNode that declares no members of its own.
 */
package com.melsanix.qrules.network;

public abstract class AbstractReteNode extends ReteNode {
}
