package com.melsanix.qrules.network;

import com.melsanix.qrules.engine.RuleException;

import java.io.Serializable;

/**
 * Description: Packaging up exceptions thrown during the construction of the
 * Rete network
 * 
 */
public class ReteException extends RuleException implements Serializable {
	/**
	 * Raised when building the Rete network fails.
	 */
	public ReteException() {
	}

	public ReteException(String message) {
		super(message);
	}

	public ReteException(String message, Exception rootCause) {
		super(message, rootCause);
	}

}
