package com.melsanix.qrules.convert;

import java.util.HashMap;
import java.util.Map;

/**
 * <code>ConversionContext</code> class provides storage and convenience accessors
 * to be used during {@link Object2ElementConversionContext} and
 * {@link Element2ObjectConversionContext} modes of document conversions.
 * 
 */
public abstract class ConversionContext {

	
	/**
	 * Timeout value for conversion in progress in milliseconds (1 hour). This is used to cleanup nested conversion when
	 * an exception happens during nested conversion.
	 */
	protected static long TIMEOUT = 360000 * 10; 
	protected Converter converter;
	private boolean inProgress;
	private long startingTime = 0l;

	protected ConversionContext() {
	}

	public Map getStore() {
		return store;
	}

	protected HashMap store = new HashMap(20);

	public boolean isConversionInProgress() {
		// A conversion left flagged as in progress is treated as finished once the timeout
		// passes, so the next top-level call can prepare the context again.
		if(inProgress && System.currentTimeMillis() > (startingTime + TIMEOUT)) {
			inProgress = false;
		}
		return inProgress;
	}

	protected void endConversion() {
		converter = null;
		inProgress = false;
	}

	protected void prepareForConversion(Converter converter) {
		this.converter = converter;
		inProgress = true;
		startingTime = System.currentTimeMillis();
		// The store is cleared at the start of every top-level conversion, so handlers can share
		// data only within one conversion.
		getStore().clear();
	}

    // =========================
    // Utility methods available to handlers
    // =========================

    /**
     * Convenience method to throw Conversion Exception.
     * @param message
     */
   public void throwCE(String message) {
       // This always throws and never returns normally.
       throw new ConversionException(message);
   }
}
