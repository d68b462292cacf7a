package com.melsanix.qrules.rom;

import java.io.Serializable;

/**
 * Represents a value that can be configured using a locale-specific and
 * locale-neutral form.
 */
public class I18NString
implements Cloneable, Serializable {

	/**
	 * Constructs a default i18nString.
	 */
	public I18NString() {
		// Both the value and the locale id start out null.
		this(null, null);
	}

	public I18NString(String value, String luid) {
		this.value = value;
		this.luid = luid;
	}

	/**
	 * Creates a "shallow-copy" clone of this object.
	 */
	public Object clone() throws CloneNotSupportedException {
		// Both fields are immutable strings, so this shallow copy is a full copy.
		I18NString retVal = (I18NString) super.clone();

		return retVal;
	}

	private String luid;

	public String getLuid() {
		return luid;
	}

	private String value;

	public String getValue() {
		return value;
	}

	public void setLuid(String luid) {
		this.luid = luid;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String toString() {
		// A null value prints as an empty string.
		return this.value != null ? this.value : "";
	}
}
