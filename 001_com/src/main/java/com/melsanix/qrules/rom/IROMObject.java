package com.melsanix.qrules.rom;

import java.io.Serializable;

/**
 * Base interface for the rules object model (ROM). Note: ROM objects are both
 * cloneable and serializable.
 */
public interface IROMObject
extends Serializable, Cloneable {

	/**
	 * Creates a deep-copy clone of this object.
	 *
	 * @return A deep-copy clone of this object.
	 * @throws CloneNotSupportedException
	 *            if a clone cannot be made.
	 */
	public Object clone() throws CloneNotSupportedException;

	/**
	 * Returns the parent element.
	 *
	 * @return The parent element.
	 */
	public IROMObject getParent();

	/**
	 * Sets the parent of this node to be the specified object.
	 *
	 * @param parent The parent element.
	 */
	public void setParent(IROMObject parent);
}
