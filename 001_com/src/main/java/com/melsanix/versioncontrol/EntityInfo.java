package com.melsanix.versioncontrol;

import java.io.Serializable;

/*
 * 
 * This class is used to return the metadata of the entities 

 *  like their names, paths, details, module in which they exists. 

 *
 */

public class EntityInfo implements Serializable{

	/**

	 * @param entityPath

	 * @param entityDetails

	 * @param moduleName

	 * @param latestVersion

	 */

	public EntityInfo(String entityPath, String entityDetails,

			String moduleName, String latestVersion) {

		// Fields are set only here and have no setters, so an instance never changes after
		// construction.
		this.entityPath = entityPath;

		this.entityDetails = entityDetails;

		this.moduleName = moduleName;

		this.latestVersion = latestVersion;

	}

	/**

	 * @return details of entity

	 */

	public String getEntityDetails() {

		return entityDetails;

	}

	/**

	 * @return path of entity

	 */

	public String getEntityPath() {

		return entityPath;

	}

	/**

	 * @return the latest version number of the entity

	 */

	public String getLatestVersion() {

		return latestVersion;

	}

	/**

	 * @return name of the module to which entity is associated with.

	 */

	public String getModuleName() {

		return moduleName;

	}

	private String entityPath = null;

	private String entityDetails = null;

	private String moduleName = null;

	private String latestVersion = null;

	/*
	 * Multi-line description of path, details, module and latest version.
	 */
	public String toString(){

		// Each field is printed as is; a null field shows as the text "null" instead of failing.
		return new StringBuffer( "EntityPath is ").

			append(this.entityPath)

			.append("\n Entitydeatails are  ")

			.append(this.entityDetails)

			.append("\n Module Name is ")

			.append(this.moduleName).append("\n Latest Version is ")

			.append(this.latestVersion).toString();

	}

}
