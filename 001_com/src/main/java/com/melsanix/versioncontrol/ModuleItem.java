/*
 * Immutable pair of entity path and version number, matching one numbered key pair in ModuleInfo.
 */
package com.melsanix.versioncontrol;

import java.io.Serializable;

public class ModuleItem implements Serializable {

	private String entityPath = "";
	private String verNum = "";	

	public ModuleItem (String entityPath, String versionNumber) {
		this.entityPath = entityPath;
		this.verNum = versionNumber;
	}
	
	public boolean equals (Object object) {
		if (object instanceof ModuleItem) {
			ModuleItem item = (ModuleItem) object;
			// Items match only when both path and version are equal; removeModuleItem relies on
			// this to pick the items to drop.
			return entityPath.equals (item.entityPath) && verNum.equals (item.verNum);
		}
		return false;
	}

	public String getEntityPath () {
		return entityPath;
	}

	public String getVersionNumber () {
		return verNum;
	}
}
