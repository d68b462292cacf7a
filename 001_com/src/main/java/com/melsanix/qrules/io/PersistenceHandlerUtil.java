/*
 * Builds the file names this package resolves against its URLs: project, ruleset and alias-set
 * files.
 */
package com.melsanix.qrules.io;

import com.melsanix.qrules.engine.AbstractAliasSet;

class PersistenceHandlerUtil {

	protected static String getAliasSetFileName(String objName) {
		// Uses the default language code, giving the same name as the two-argument form called
		// with that code.
		return getAliasSetFileName(objName, AbstractAliasSet.DEFAULT_LANGUAGE_CODE);
	}

	protected static String getAliasSetFileName(String objName, String languageCode) {

		// "sales" with code "en" gives "salesaliasesen.xml", with no separator inserted.
		return objName + "aliases" + languageCode + ".xml";

	}

	protected static String getProjectFileName(String projectName) {

		return projectName + ".prj";

	}

	/**
	 * Returns the relative path of the subfolder in which permission sets are
	 * stored.
	 * @return
	 */
	protected static String getRelativePathOfPermissionSet() {
		return "qrpermissions";
	}

	protected static String getRulesetFileName(String rulesetName) {
		return rulesetName + ".xml";

	}

}
