/*
 * Converts ModuleInfo to and from the Properties text format through ModuleInfo's map, printing a
 * stack trace on any failure.
 */
package com.melsanix.versioncontrol;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Properties;

public class TagHelper
{

	public static ModuleInfo getModuleInfo (InputStream inputstream) {
		try {
			Properties props = new Properties ();
			props.load (inputstream);
			ModuleInfo moduleInfo = new ModuleInfo (props);
			return moduleInfo;
		}
		catch (Exception e) {
			e.printStackTrace ();
			// A read failure yields null rather than an exception.
			return null;
		}		
	}

	public static byte[] getModuleInfoAsByteArray (ModuleInfo moduleInfo) {
		ByteArrayOutputStream baos = null;
		try {
			Properties props = moduleInfo.store ();
			baos = new ByteArrayOutputStream ();		
			props.store (baos, "ModuleInformation");
			return baos.toByteArray ();
		}
		catch (Exception e) {
			e.printStackTrace ();
			// On failure an empty byte array is returned instead.
			return "".getBytes ();
		}	
	}
	
}
