package com.melsanix.versioncontrol;

import java.io.Serializable;

/**
 * Describes one version of an entity; every field may be null until set.
 */
public class VersionMetadata implements Serializable
{
	private String entityPath;
	private String verNo;	
	private String comments;
	private String modifiedBy;
	/**
	 * Kept as a string; VersionAPI.DATE_FORMAT gives a fourteen-digit pattern for such dates.
	 */
	private String modifiedDate;

	/**
	 * @param entityPath Name of the entity whose versioning is taken care of.
	 * If name of the entity do not matter to user then any string can be passed by total control 
	 * is given to the user. An attempt has be made to make sure that new versions of entities are 
	 * identified based on this entityPath. This can hold any string so that having user specified 
	 * repository is possible.
	*/ 
	public VersionMetadata (String entityPath) 
	{
		this.entityPath = entityPath;
	}

	/**
	 * @param entityPath Name of the entity whose versioning is taken care of.
	 * If name of the entity do not matter to user then any string can be passed by total control 
	 * is given to the user. An attempt has be made to make sure that new versions of entities are 
	 * identified based on this entityPath. This can hold any string so that having user specified 
	 * repository is possible.
	 * @param verNum version number of the entity represented by entityPath.
	*/ 
	public VersionMetadata (String entityPath, String verNum) 
	{
		this.entityPath = entityPath;
		this.verNo = verNum;
	}
	
	/**
	 * @param entityPath Name of the entity whose versioning is taken care of.
	 * If name of the entity do not matter to user then any string can be passed by total control 
	 * is given to the user. An attempt has be made to make sure that new versions of entities are 
	 * identified based on this entityPath. This can hold any string so that having user specified 
	 * repository is possible.
	 * @param verNum version number of the entity represented by entityPath.
	 * @param comments user supplied comments for this version.
	 * @param modifiedBy who modified last
	 * @param modifiedDate date of the last modification
	*/ 
	public VersionMetadata (String entityPath, String verNum, String comments, String modifiedBy, String modifiedDate) 
	{
		this.entityPath = entityPath;
		this.verNo = verNum;
		this.comments = comments;
		this.modifiedBy = modifiedBy;
		this.modifiedDate = modifiedDate;
	}

	/**
	  * User supplied comments for this version.
	  * @return user supplied comments for this version represented by <code>VersionNumber</code>.
	*/ 
	public String getComments () 
	{
		return comments;
	}
	
	public String getEntityPath () 
	{
		return entityPath;
	}

	// Who operated on this entity 
	public String getModifiedBy () 
	{
		return modifiedBy;		
	}

	// Date on which modifiedBy has operated on this entity
	public String getModifiedDate () 
	{
		return modifiedDate;		
	}
	
	public String getVersionNumber () 
	{
		return verNo;
	}

	// Setters	
	public void setComments (String comments) 
	{
		this.comments = comments;
	}

	public void setEntityPath (String entityPath) 
	{
		this.entityPath = entityPath;
	}

	public void setModifiedBy (String modifiedby) 
	{
		this.modifiedBy = modifiedby;
	}
	
	public void setModifiedDate (String modifiedDate) 
	{
		this.modifiedDate = modifiedDate;
	}
	public void setVersionNumber (String version) 
	{
		this.verNo= version;
	}

	/**
	 * Null fields are printed as "null".
	 */
	public String toString () 
	{
		return new StringBuffer (" Version number is ").append (verNo).append ("\n EntityPath is ")
			.append (entityPath).append ("\n Comments are ")
			.append (comments).append ("\n Modified by ").append (modifiedBy)
			.append ("\n Modified Date is ").append (modifiedDate).toString ();
	}	
}
