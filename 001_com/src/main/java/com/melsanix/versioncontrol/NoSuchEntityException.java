/*
 * Checked exception with an optional message and no extra state.
 */
package com.melsanix.versioncontrol;

public class NoSuchEntityException extends Exception 
{
	public NoSuchEntityException () {
		super ();
	}

	public NoSuchEntityException (String str) {
		super (str);
	}	
}
