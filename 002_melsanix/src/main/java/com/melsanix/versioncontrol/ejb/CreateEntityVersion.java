package com.melsanix.versioncontrol.ejb;

import com.melsanix.util.uid.GUIDGenerator;
import com.melsanix.versioncontrol.EntityInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

/**
 *
 *	Creates a new version of an entity.
 * 	It handles all the related sql related to this transaction
 * 
 */
public class CreateEntityVersion 
{
	EntityVersionBean bean;
	
	EntityVersionPk primaryKey;
	
	String moduleName;
	
	String latestVersion;
	
	String entityId;
	
	String dataId;
	
	byte[] oldEntityBytes;
	
	Connection con;
	
	PreparedStatement stmt;
	
	ResultSet rs;
	
	String query;
	
	String newEntityPath;
	
	public CreateEntityVersion(EntityVersionPk primaryKey, EntityVersionBean bean ,String moduleName)
	{
		this.bean = bean;
		
		this.primaryKey = primaryKey;
		
		this.moduleName = moduleName;
	}
	
	/**
	 * 
	 *  Adds the row holding the entity bytes
	 * 
	 * @throws CreateException
	 */
	private boolean addEntityBytes() throws CreateException
	{
		try
		{
			con = bean.getConnection();
			
			query = EJBEntityVersionSqlHandler.getQuery("ADD_ENTITY_BYTES");
		
			stmt = con.prepareStatement(query);
	
			stmt.setString(1, bean.dataId);
			
			// Length is passed explicitly so the driver streams exactly entityBytes.length bytes;
			// a null entityBytes fails here and surfaces as CreateException.
			InputStream is = new ByteArrayInputStream(bean.entityBytes);
			
			stmt.setBinaryStream(2 , is , bean.entityBytes.length);
			
			stmt.executeUpdate();
			
			return true;
		}
		catch(Exception sqle)
		{
			throw new CreateException("Exception creating row in QUICKRULES_ENTITY_VERSION :"+ sqle.getMessage());	
		}
		finally
		{
			//release resources
			bean.releaseConnection(con, stmt,null);
		}
	
	}
	
	/**
	 * 
	 * Add rows to QUICKRULES_ENTITY_VERSION_MAP table
	 * 
	 * @throws CreateException
	 */
	private boolean addEntityInfo() throws CreateException
	{
		try
		{
			con = bean.getConnection();
			
			query = EJBEntityVersionSqlHandler.getQuery("ADD_ENTITY_INFO");
	
			stmt = con.prepareStatement(query);
	
			stmt.setString(1, bean.versionMetadata.getEntityPath());
			
			stmt.setString(2, bean.entityId);
			
			// Constant stored in the map row; execute builds the returned EntityInfo with the same
			// value.
			stmt.setString(3, "0000000000");
	
			stmt.setString(4, moduleName);
			
			stmt.setString(5, bean.versionMetadata.getVersionNumber());
			
			stmt.executeUpdate();
			
			return true;
		}
		catch(Exception sqle)
		{
			throw new CreateException("Exception creating row in QUICKRULES_ENTITY_VERSION_MAP :"+ sqle.getMessage());	
		}
		finally
		{
			//release resources
			bean.releaseConnection(con, stmt,null);
		}
	}
	/**
	 * 
	 * Add rows to QUICKRULES_ENTITY_VERSION_META table
	 * 
	 * @throws FinderException
	 */
	private boolean addVersionMetadata() throws FinderException
	{
		try
		{
			// Fourteen digit timestamp, e.g. 20240101093005, stored as a string so it sorts in
			// time order; it is written back to the bean so the caller sees the stored value.
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss"); 
			
			Date now = new Date();
		
			String dateString = formatter.format(now);
			
			con = bean.getConnection();
			
			query = EJBEntityVersionSqlHandler.getQuery("ADD_VERSION_METADATA");
			
			stmt = con.prepareStatement(query);
	
			stmt.setString(1, bean.versionId);
	
			stmt.setString(2, entityId);
						
			stmt.setString(3, bean.versionMetadata.getVersionNumber());
			
			stmt.setString(4, bean.versionMetadata.getComments());
			
			stmt.setString(5, bean.versionMetadata.getModifiedBy());
			
			stmt.setString(6, dateString);
	
			stmt.setString(7, bean.dataId);
			
			stmt.executeUpdate();
			
			bean.versionMetadata.setModifiedDate(dateString);
	
			return true;
		}
		catch(Exception sqle)
		{
			throw new FinderException("Exception creating row in QUICKRULES_ENTITY_VERSION_META :"+ sqle.getMessage());	
		}
		finally
		{
			//release resources
			bean.releaseConnection(con, stmt,null);
		}
	
	}
	
	/**
	 * 
	 * Checks if given entityPath already exists in QUICKRULES_ENTITY_VERSION_MAP table 
	 * 
	 * @throws FinderException
	 */
	private boolean entityExists() throws FinderException
	{
		boolean exists = false;
		
		try
		{ 
			con = bean.getConnection();
			
			query = EJBEntityVersionSqlHandler.getQuery("ENTITY_EXISTS");
	
			stmt = con.prepareStatement(query);
	
			stmt.setString(1, bean.versionMetadata.getEntityPath());
	
			stmt.setString(2, moduleName);
			
			rs = stmt.executeQuery();
			
			List versions = new ArrayList();
			
			while(rs.next())
			{
				exists = true;
				
				// With several rows, entityId ends up from the last row read, not necessarily the
				// one holding the highest version.
				entityId = rs.getString(1);
	
				latestVersion = rs.getString(2);
				
				versions.add(latestVersion);
			}
	
			// Rows come back in no guaranteed order, so the highest is picked numerically rather
			// than taking the last row read; with no rows this gives null.
			latestVersion = getHighestVersionNumber(versions);
			
			return exists;
		}
		
		catch(Exception sqle)
		{
			String message = new StringBuffer("Exception searching row in QUICKRULES_ENTITY_VERSION_MAP : ").append(sqle.getMessage()).toString();
			
			sqle.printStackTrace();
						
			throw new FinderException(message);	
		}
		finally
		{
			//release resources
			bean.releaseConnection(con, stmt,rs);
		}
	}
	
	/**
	 *  Creates the new version of the entity and returns its version number
	 * 
	 * @throws CreateException
	 */
	public String execute() throws CreateException
	{
		try
		{ 
			String newVersion = null;
			
			// Existing entity: a new version number is always assigned, but a new bytes row is
			// written only when the content differs from the latest version; otherwise the new
			// metadata row reuses the old dataId.
			if(entityExists())
			{		
				bean.entityId = entityId;
				
				// Must run before updateEntityInfo, which rewrites the map row's version; this
				// lookup keys on entityId plus the old latestVersion, and it sets dataId and
				// oldEntityBytes used below.
				getEntityBytesOfOlderVersion();
				
				newVersion = getNextVersionNumber(latestVersion);
				
				bean.versionMetadata.setVersionNumber(newVersion);
				
				// The map row keeps one row per entity and only its version moves forward; the
				// WHERE uses the old latestVersion, so latestVersion must not be reassigned before
				// this call.
				updateEntityInfo();
	
				// Default to the previous version's dataId so unchanged content points at the
				// existing bytes row.
				bean.dataId = dataId;
						
				if(!sameAsOldVersion())
				{
					dataId = GUIDGenerator.generateGUID("EB");
					
					bean.dataId = dataId;
					
					addEntityBytes();
				}			
	
				addVersionMetadata();
			}
			
			else
			{
				// New entity: map row, metadata row and bytes row are all inserted, each from a
				// fresh GUID.
				entityId = GUIDGenerator.generateGUID("EV");
				
				bean.entityId = entityId;
				
				// Passing null yields "<CURRENT_BRANCH>.0", the first version on the current
				// branch.
				newVersion = getNextVersionNumber(null);
				
				bean.versionMetadata.setVersionNumber(newVersion);
				
				addEntityInfo();
				
				dataId = GUIDGenerator.generateGUID("EB");
	
				bean.dataId = dataId;
				
				addVersionMetadata();
	
				addEntityBytes();
			}
			
			// Built after both paths so the bean reflects the module and the version number just
			// assigned.
			bean.entityInfo = new EntityInfo(bean.versionMetadata.getEntityPath(),"0000000000",moduleName,newVersion);
			
			return newVersion;
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
			
			// Every failure, including FinderException from the lookups, is reported to callers as
			// CreateException; earlier statements already executed are not undone here.
			throw new CreateException(e.toString());
		}
	}
	
	/**
	 * 
	 * Fetches bytes of older version to determine if the newer version is different
	 * 
	 * @throws FinderException
	 */
	private boolean getEntityBytesOfOlderVersion() throws FinderException
	{
		try
		{ 
			con = bean.getConnection();
	
			query = EJBEntityVersionSqlHandler.getQuery("GET_ENTITY_BYTES");
	
			stmt = con.prepareStatement(query);
	
			stmt.setString(1, entityId);
	
			stmt.setString(2, latestVersion);
	
			rs = stmt.executeQuery();
	
			if(rs.next())
			{
				dataId = rs.getString(1);
				
				oldEntityBytes = rs.getBytes(2);
			}
	
			return true;
		}
		catch(Exception sqle)
		{
			String message = new StringBuffer("Exception searching row in QUICKRULES_ENTITY_VERSION_META :").append(sqle.getMessage()).toString();
						
			throw new FinderException(message);	
		}
		finally
		{
			//release resources
			bean.releaseConnection(con, stmt, rs);
		}
	}
	
	private String getHighestVersionNumber(List versions)
	{
		int highestVersion = 0;
	
		int index = 0;
		
		if(versions.size() == 0)
		return null;
	
		for(int i = 0; i < versions.size(); i++)
		{
	
			String tempVer = (String)versions.get(i);
			
			int tempVerInt = getIntVersionNumber(tempVer);
							
			// Strict less-than keeps the first of equal versions; a version of 0 never beats the
			// initial 0, so index stays 0 and the first element is returned, e.g. ["1.0"] returns
			// "1.0".
			if(highestVersion < tempVerInt)
			{
				highestVersion = tempVerInt;
				
				index = i;
			}
		}
		
		return (String)(versions.get(index));
	}
	
	private int getIntVersionNumber(String verNo)
	{
		if(verNo == null)
		return 0;
					
		// Takes everything after the first dot, e.g. "1.12" gives 12; a string with no dot is
		// parsed whole, and a second dot makes parseInt throw NumberFormatException.
		String version = verNo.substring(verNo.indexOf('.') + 1);
	
		return Integer.parseInt(version);
	}
	
	private String getNextVersionNumber(String prevVersion)
	{
		if(prevVersion == null)
		return new StringBuffer(String.valueOf(EntityVersionBean.CURRENT_BRANCH)).append(".").append(0).toString();
		
		// Splits at the last dot so the branch part may itself contain dots, e.g. "1.4" gives
		// branch "1" and next "1.5", and "2.3.9" gives "2.3.10".
		int index = prevVersion.lastIndexOf('.');
	
		String branch = prevVersion.substring(0,index);
	
		String old = prevVersion.substring(index+1);
	
		int nextVersion = Integer.parseInt(old);
	
		nextVersion++;
		
		return new StringBuffer(String.valueOf(branch)).append('.').append(nextVersion).toString();
	}
	
	/**
	 * 
	 * Compares new version with old version to check if both the versions are different
	 * 
	 */
	private boolean sameAsOldVersion()
	{
		// oldEntityBytes is only set when the older-version lookup found a row; if none was found
		// it stays null and this throws, which execute turns into a CreateException.
		if(oldEntityBytes.length != bean.entityBytes.length)
		return false;
		
		for(int i = 0; i < oldEntityBytes.length; i++)
		{
			if(oldEntityBytes[i] != bean.entityBytes[i])
			return false;
		}
		
		return true;
	}

	public void setNewEntityPath(String newPath)
	{
		newEntityPath = newPath;
	}
	
	/**
	 * 
	 * When the new version comes the entityinfo already exists so update it instead of creating new
	 * 
	 * @throws FinderException
	 */
	private boolean updateEntityInfo() throws FinderException
	{
		try
		{ 
			// A path set through setNewEntityPath renames the entity in the map row; otherwise the
			// current metadata path is kept.
			String updateEntityPath = newEntityPath==null ? bean.versionMetadata.getEntityPath() : newEntityPath;
			
			con = bean.getConnection();
	
			query = EJBEntityVersionSqlHandler.getQuery("UPDATE_ENTITY_INFO");
	
			stmt = con.prepareStatement(query);
	
			stmt.setString(1, bean.versionMetadata.getVersionNumber());
	
			stmt.setString(2, updateEntityPath);
	
			stmt.setString(3, entityId);
			
			stmt.setString(4, latestVersion);
	
			stmt.executeUpdate();
			
			return true;
		}
		catch(Exception sqle)
		{
			throw new FinderException("Exception updating row in QUICKRULES_ENTITY_VERSION_MAP :"+ sqle.getMessage());	
		}
		finally
		{
			//release resources
			bean.releaseConnection(con,stmt,null);
		}
	}

}
