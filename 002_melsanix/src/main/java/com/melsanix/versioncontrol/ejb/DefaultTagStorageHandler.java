/*
 * Persists version-control tags through JDBC, with a TagBean supplying and releasing the
 * connection for each call. create first calls exists to refuse a duplicate (module name, tag
 * name) pair, then inserts that pair together with the module info, which TagHelper serializes to
 * bytes. load reads those bytes back and rebuilds the module info on the bean, and
 * getAllTagsOfModule lists the tag keys of one module. Each query's text is fetched by key from
 * EJBTagSqlHandler, and each method rewraps any failure as the EJB exception that fits the
 * operation.
 */
package com.melsanix.versioncontrol.ejb;

import com.melsanix.versioncontrol.DuplicateTagNameException;
import com.melsanix.versioncontrol.TagHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public class DefaultTagStorageHandler
{
	public static final String HANDLER_ID = "TagStorageHandler";
	/**
	 * Used only to build error messages. It is static, so each new instance reassigns the same
	 * value for all instances.
	 */
	public static String tableName ;

	public DefaultTagStorageHandler()
	{
		tableName = "QUICKRULES_ENTITY_TAG";
	}

	/**
	 * Inserts one tag row. The duplicate check has its own try block, so a failed lookup becomes a
	 * CreateException, while a duplicate that is found surfaces as DuplicateTagNameException
	 * before the insert runs.
	 */
	public void create(TagPk primaryKey, TagBean obj)
	throws CreateException,DuplicateTagNameException
	{
		try
		{
			if(this.exists(primaryKey,obj)) //Check if a duplicate exists
				throw new DuplicateTagNameException();
		}
		catch(FinderException fe)
		{
			throw new CreateException("Exception creating row in "+tableName + " :" + fe.getMessage());
		}

		Connection con = null;
		PreparedStatement stmt = null;
		//Inserting row in your table.
		try{
			con = obj.getConnection();
			String query = EJBTagSqlHandler.getQuery("TAG_MODULE");

			stmt = con.prepareStatement(query);
			// The parameter order must match the TAG_MODULE statement: module name, then tag name,
			// then the serialized module info.
			stmt.setString(1,primaryKey.moduleName);
			stmt.setString(2,primaryKey.tagName);

			byte[] moduleInfoBytes = TagHelper.getModuleInfoAsByteArray(obj.moduleInfo);
			// The length is passed explicitly, so the driver reads exactly the serialized byte
			// count from the stream.
			stmt.setBinaryStream (3,new ByteArrayInputStream (moduleInfoBytes),moduleInfoBytes.length);

			stmt.executeUpdate();

		}
		catch ( Exception sqle )//handle other exceptions
		{
			String message  = "Exception creating row in "+tableName + " :" + sqle.getMessage();
			throw new CreateException(message);
		}
		finally
		{
			// This runs on both success and failure, so the bean always gets the connection and
			// statement back. No result set exists here, hence the null.
			obj.releaseConnection(con, stmt, null);
		}
	}

	public void postCreate(TagPk primaryKey, TagBean obj)
	throws CreateException {
	}

	public void remove(TagPk primaryKey, TagBean obj)
	throws RemoveException {
	}


	public boolean exists(TagPk primaryKey, TagBean obj)
	throws FinderException {

		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean exists = false;
		try
		{
			con = obj.getConnection();
			String query = EJBTagSqlHandler.getQuery("MODULE_TAG_EXISTS");

			stmt = con.prepareStatement(query);
			stmt.setString(1, primaryKey.moduleName);
			stmt.setString(2, primaryKey.tagName);

			rs = stmt.executeQuery();

			// True when at least one row matches the module and tag name. The row content itself
			// is never read.
			exists = rs.next();

		}
		catch ( Exception sqle )//handle other exceptions
		{
			String message  = "Exception searching row in "+tableName+" : " + sqle.getMessage() ;
			sqle.printStackTrace();
			throw new FinderException(message);
		}
		finally
		{
			obj.releaseConnection(con, stmt, rs);
		}
		return exists;
	}

	/**
	 * Returns one TagPk per row, reading the tag name from the first column and reusing the given
	 * module name. A module with no tags yields an empty enumeration, not an exception.
	 */
	public Enumeration getAllTagsOfModule(String moduleName,TagBean obj) throws FinderException{

		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Vector retVal = new Vector();
		try
		{
			con = obj.getConnection();
			String query = EJBTagSqlHandler.getQuery("GET_ALL_TAGS_OF_MODULE");

			stmt = con.prepareStatement(query);
			stmt.setString(1, moduleName);


			rs = stmt.executeQuery();
			while(rs.next())
			{

				String tagName = rs.getString(1);
				retVal.add(new TagPk(moduleName,tagName));
			}
		}
		catch ( Exception sqle )//handle other exceptions
		{
			sqle.printStackTrace();
			String message  = "Exception getting rows in "+tableName+" : " + sqle.getMessage() ;
			throw new FinderException(message);
		}
		finally
		{
			obj.releaseConnection(con, stmt, rs);
		}
		return retVal.elements();

	}

	public String getHandlerIdentification()
	{
		return HANDLER_ID;
	}



	/**
	 * Fills the bean from the stored row for the key. A missing row raises EJBException, as does
	 * any other failure.
	 */
	public void load( TagPk primaryKey , TagBean obj )
	{
			Connection con = null;
			PreparedStatement stmt = null;
			ResultSet rs = null;
			try{
				con = obj.getConnection();
				String query = EJBTagSqlHandler.getQuery("LOAD_TAGGED_MODULE");

				stmt = con.prepareStatement(query);
				stmt.setString(1, primaryKey.moduleName);
				stmt.setString(2, primaryKey.tagName);
				rs = stmt.executeQuery();

				if ( !rs.next() )
				{
					throw new EJBException ("Exception loading row from "+tableName+" :" + "No representation of module with name " + primaryKey.moduleName + " and tag name "+ primaryKey.tagName);
				}

				// The first column holds the module info bytes that create wrote.
				InputStream ins  = rs.getBinaryStream(1);
				obj.moduleInfo = TagHelper.getModuleInfo(ins);
				obj.moduleName = primaryKey.moduleName;
				obj.tagName = primaryKey.tagName;
                // The rebuilt module info is stamped with the key's names, so its names match the
                // key the bean was loaded for. A null result is left as it is.
                if(obj.moduleInfo != null){
				    obj.moduleInfo.setModuleName(primaryKey.moduleName);
				    obj.moduleInfo.setTagName(primaryKey.tagName);
                }
			}
			catch ( Exception sqle )//handle other exceptions
			{
				EJBException ejbExc = null;
				// The EJBException from the missing-row check is rethrown unchanged so its
				// specific message survives; any other exception is wrapped.
				if(sqle instanceof EJBException)
				{
					ejbExc = (EJBException)sqle;
				}
				else
				{
					String message = "Exception loading row from "+tableName+" :" + sqle.getMessage() ;
					ejbExc = new EJBException(message);
				}
				sqle.printStackTrace();
				throw ejbExc;
			}
			finally
			{
				obj.releaseConnection(con, stmt, rs);
			}


	}
	public void store( TagPk primaryKey , TagBean obj )
	{
	}

}
