/*
 * Checked exception with an optional message and no extra state.
 */
package com.melsanix.versioncontrol;

public class NoSuchVersionException extends Exception 
{
	public NoSuchVersionException () {
		super ();
	} 
	public NoSuchVersionException (String str) {
		super (str); 
	} 
}
