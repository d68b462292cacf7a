/*
 * Checked exception with an optional message and no extra state.
 */
package com.melsanix.versioncontrol;

public class NoSuchModuleException extends Exception 
{
	public NoSuchModuleException () {
		super ();
	}

	public NoSuchModuleException (String str) {
		super (str);
	}		
}
