/*
 * Holds fixed version properties in a static Properties table that is filled once when the class
 * loads. It exposes them by key, as a read-only map, or joined into a single version stamp string.
 */
package com.melsanix.qrules.build;

import java.util.Collections;
import java.util.Map;
import java.util.Properties;

/**
 * Utility class to return the build properties.
 * 
 */
public class BuildInfo {
	public static final String ENGINE_SERVICE_PACK = "Service Pack";

	public static final String MAJOR_VERSION = "Major Version";

	public static final String MINOR_VERSION = "Minor Version";

	public static final String BUILD_NUMBER = "Build Number";

	/**
	 * Only the static initializer below writes to this table.
	 */
	private static Properties fBuildProperties = new Properties();

	static {
		fBuildProperties.setProperty(MAJOR_VERSION, "3");
		fBuildProperties.setProperty(MINOR_VERSION, "0");
		fBuildProperties.setProperty(ENGINE_SERVICE_PACK, "");
		fBuildProperties.setProperty(BUILD_NUMBER, "200409272004");
	}

	public static Map getBuildProperties() {
		// Callers get an unmodifiable view, so they can read the values but not change them.
		return Collections.unmodifiableMap(fBuildProperties);
	}

	public static String getBuildProperty(String propertyName) {
		// Returns null for any name that is not one of the four keys set above.
		return fBuildProperties.getProperty(propertyName);
	}

	/**
	 * Returns the version information. This information is made
	 * up of the major, minor, service pack and build number.
	 * 
	 * @return the version stamp.
	 */
	public static String getBuildStamp() {
		String buildNo = BuildInfo.getBuildProperty(BuildInfo.BUILD_NUMBER);
		String versionNo = new StringBuffer(
				String.valueOf(BuildInfo.getBuildProperty(BuildInfo.MAJOR_VERSION))).append(
				".").append(BuildInfo.getBuildProperty(BuildInfo.MINOR_VERSION)).toString();
		String servicePack = BuildInfo.getBuildProperty(BuildInfo.ENGINE_SERVICE_PACK);
		// A blank or whitespace-only service pack is skipped; any other value is appended directly
		// after the minor version, with no separator.
		if (servicePack != null && !servicePack.trim().equals("")) versionNo = new StringBuffer(versionNo).append(servicePack).toString();

		// With major 3, minor 0 and an empty service pack, this gives "QuickRules (3.0, BuildNo:",
		// then the build number, then ") " with a trailing space.
		String buildStamp = new StringBuffer("QuickRules (").append(
				versionNo).append(", BuildNo:").append(buildNo).append(") ").toString();
		
		return buildStamp;
	}

}
