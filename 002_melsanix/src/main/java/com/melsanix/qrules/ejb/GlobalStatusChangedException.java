package com.melsanix.qrules.ejb;

/**
 * A checked exception visible only inside this package, carrying an optional message.
 */
class GlobalStatusChangedException extends Exception {


	/** Creates a new instance of GlobalStatusChangedException */
    public GlobalStatusChangedException() {
    }

	/**
     *
     * @param s the message for the exception
     */
    public GlobalStatusChangedException( String s ) {
        super( s );
    }
}
