package com.melsanix.qrules.network1;

/**
 * Checked exception for XML handling; both constructors leave the cause unset.
 */
public class XMLException extends java.lang.Exception {

    /**
     * Constructs a XMLException with no specified detail message.
     */
    public XMLException() {
    }

    /**
     * Constructs a XMLException with the specified detail message.
     *
     * @param    s     the detail message.
     */
    public XMLException(String s) {
	super(s);
    }

}
