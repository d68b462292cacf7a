/*
 * Checked exception, optionally carrying a message, which tagModule declares for a tag name that
 * already exists.
 */
package com.melsanix.versioncontrol;

public class DuplicateTagNameException extends Exception {

	public DuplicateTagNameException(){

	}

	public DuplicateTagNameException(String message){

		super(message);

	}

}
