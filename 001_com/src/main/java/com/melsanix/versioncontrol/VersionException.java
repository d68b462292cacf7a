/*
 * Checked exception that can wrap another exception, taking its message and keeping it for
 * getRootException.
 */
package com.melsanix.versioncontrol;

public class VersionException extends Exception 
{
	protected Exception root;

	public VersionException () {
		super ();
	} 

	public VersionException (Exception e) {
		super (e.getMessage ());
		this.root = e;
	} 

	public VersionException (String str) {
		super (str);
	} 

	public Exception getRootException () {
		return root;
	}		
}
