package com.melsanix.accesscontrol.ejb;

import com.melsanix.accesscontrol.parser.PermissionSetParser;
import com.melsanix.accesscontrol.permission.AbstractPermissionSet;
import com.melsanix.accesscontrol.permission.DuplicatePermissionsetNameException;
import com.melsanix.qrules.sql.QuickRulesSqlHandler;
import com.melsanix.qrules.util.ByteUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * This Class handles all sql persistence operations as well as dealing with
 * parsing the XML to an object and vice versa.
 */

public class DefaultPermissionSetStorageHandler
	extends QuickRulesSqlHandler {


	/**
	 * Key names under which the table and column names are configured.
	 */
	public static final String TABLENAME = "TABLENAME";
	public static final String COLUMNNAME = "COLUMNNAME";

	public static final String HANDLER_ID = "PermissionSetStorageHandler";
	public static final String DEFAULT_TABLENAME = "QUICKRULES_PERMISSIONSET";
	/**
	 * Column order matters: the loading code reads the id, name, modified time and XML by
	 * positions 1 to 4.
	 */
	public static final String[] DEFAULT_COLUMNNAMES =
		{"PERMISSIONSET_ID", "NAME", "MODIFIED_TIME", "XMLSTRING"};
	/**
	 * When true, a reload skips parsing the XML if the name and modified time are unchanged and a
	 * value is already loaded.
	 */
	private boolean optimizePermissionsetLoading = true;

	public DefaultPermissionSetStorageHandler() {
		super();
		this.tableName = DEFAULT_TABLENAME;
		this.columnNames = DEFAULT_COLUMNNAMES;
	}
	/**
	 * create rows in the table. The bean is made available for getting
	 * values to assign it for the columns of the table
	 * @param key
	 * @param obj
	 * @throws CreateException
	 * @throws DuplicatePermissionsetNameException
	 */
	public void create(PermissionSetPK key, PermissionSetBean obj)
		throws CreateException, DuplicatePermissionsetNameException {
		// A row with the same key makes creation fail as a duplicate name; a failed lookup is
		// reported as a CreateException.
		try {
			if (exists(key, obj)) {
				throw new DuplicatePermissionsetNameException();
			}
		}
		catch (FinderException fe) {
			throw new CreateException(
				"Exception creating row in "
					+ this.tableName
					+ " :"
					+ fe.getMessage());
		}
		Connection con = null;
		PreparedStatement stmt = null;
		con = obj.getConnection();
		try {

			// Only the id and the name are inserted here; the XML is written later by postCreate
			// through store.
			stmt =
				con.prepareStatement(
					getInsertKeyPrepareStatementForPermissionSetBean());

			stmt.setString(1, key.permissionSetId);
			stmt.setString(2, obj.name);
			stmt.executeUpdate();
			}
			catch(SQLException sqle){
				String message =
				"Exception creating row in "
				+ this.tableName
				+ " :"
				+ sqle.getMessage();
				throw new CreateException(message);
			}
			finally{
				// The connection and statement are released on both success and failure.
				obj.releaseConnection(con,stmt,null);
			}
		}
	

	/**
	 * check is a object is present in the database
	 * @param key
	 * @param obj
	 * @return true if row exists
	 * @throws FinderException
	 */
	public boolean exists(PermissionSetPK key, PermissionSetBean obj)
		throws FinderException {
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean exists = false;
		con = obj.getConnection();
		try {
			stmt = con.prepareStatement(this.getSelectPrepareStatement());
			stmt.setString(1, key.permissionSetId);

			rs = stmt.executeQuery();
			// Only whether at least one row matches is used; the row's contents are ignored.
			exists = rs.next();
		}
		catch (SQLException sqle) {
			String message =
				"Exception searching row in "
					+ this.tableName
					+ " : "
					+ sqle.getMessage();
			sqle.printStackTrace();
			throw new FinderException(message);
		}
		finally{
			obj.releaseConnection(con, stmt, rs);
		}
		return exists;
	}
	/**
	 * check whether the a row exists in the database represented by
	 * a particular name
	 * @param name - the value corresponding to the column
	 * @param obj - the bean
	 * @return true if the row exists, false otherwise
	 * @throws FinderException
	 */
	public boolean exists(String name, PermissionSetBean obj)
		throws FinderException {
		Connection con = null;
		PreparedStatement stmt = null;
		boolean exists = false;
		con = obj.getConnection();
		ResultSet rs = null;
		try {
			// Looks the row up by name instead of id, so this overload answers whether the name is
			// taken.
			stmt = con.prepareStatement(this.getCustomSelectPrepareStatement());
			stmt.setString(1, name);

			rs = stmt.executeQuery();
			exists = rs.next();
		}
		catch (SQLException sqle) {
			String message =
				"Exception searching row in "
					+ this.tableName
					+ " : "
					+ sqle.getMessage();
			sqle.printStackTrace();
			throw new FinderException(message);
		}
		finally {
			obj.releaseConnection(con, stmt,rs);
		}
		return exists;
	}
	
	/**
	 * returns the list of all permission sets
	 * @param obj - the bean
	 * @return Enumeration - with PermissionSetPK s
	 * @throws FinderException
	 */
	public Enumeration getAllPermissionSetNames(PermissionSetBean obj)
		throws FinderException {
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		Vector retVal = new Vector();
		con = obj.getConnection();
		try {
			// Selects only the id column, so despite the method name each entry is a
			// PermissionSetPK rather than a name.
			String sqlString =
				"SELECT "
					+ columnNames[0]
					+ " FROM "
					+ this.tableName;
			stmt = con.createStatement();
			rs = stmt.executeQuery(sqlString);
			while (rs.next()) {
				String guid = rs.getString(1);
				PermissionSetPK pk = new PermissionSetPK(guid);
				retVal.add(pk);
			}
		}
		catch (SQLException sqle) {
			sqle.printStackTrace();
			String message =
				"Exception getting rows in "
					+ this.tableName
					+ " : "
					+ sqle.getMessage();
			throw new FinderException(message);
		}
		finally{
			obj.releaseConnection(con,stmt,rs);
		}
		
		// An empty table gives an empty enumeration, not an exception.
		return retVal.elements();
	}

	/**
	 * builds the select statement keyed on the name column instead of the id
	 */
	private String getCustomSelectPrepareStatement() {
		// Swaps the key column to the name column just long enough to build the SQL, then restores
		// the id column. The shared columnIndex field means two threads building statements at
		// once would see each other's value.
		columnIndex = 1;
		String ret = this.getSelectPrepareStatement();
		columnIndex = 0;
		return ret;

	}
	/**
	 * The column names, by specifying the column names to be that
	 * of the table, it is possible to easily reconfigure the 
	 * objects persistence without affecting the objects behavior
	 * @return String[] - the column names
	 */
	public String[] getDefaultColumnNames() {
		return DEFAULT_COLUMNNAMES;
	}
	/**
	 * The table name of the table from which/to which the object
	 * will be dealt with
	 * @return String the table name
	 */
	public String getDefaultTableName() {
		return DEFAULT_TABLENAME;
	}
	/**
	 * this should return an unique identifier which should uniquely
	 * identify an object in the system and this identification should
	 * be the same across restarts of deployments
	 * @return String - identification
	 */
	public String getHandlerIdentification() {
		return HANDLER_ID;
	}
	/**
	 * get the permission set id for a particular permission set from the name
	 * @param name - the name of the permissionSet
	 * @param obj - the bean
	 * @return String - the permission set id
	 */
	public String getPermissionSetIdFromName(
	String name,PermissionSetBean obj) {
			Connection con = null;
            PreparedStatement stmt = null;
            ResultSet rs =null;
            con = obj.getConnection();
            try{
                stmt =
                    con.prepareStatement(
                    this.getCustomSelectPrepareStatement());
				stmt.setString(1,name);
                rs = stmt.executeQuery();
                // If several rows share the name, only the first row's id is returned.
                if(rs.next()){
					return rs.getString(1);
                }
				else{
                    // A missing name is reported as an EJBException, not a FinderException.
                    throw new EJBException(
					" Exception loading row from "+
					this.tableName
					+" : "
					+"No representation of permissionSet with name "
					+ name);
				}

                }
            catch(SQLException sqle){
                    // Restores the key column to the id, the same value
                    // getCustomSelectPrepareStatement already restores.
                    columnIndex=0;
                    sqle.printStackTrace();
                    throw new EJBException(
                    " Exception loading row from table "
                    + this.tableName
                    + " : "
                    + sqle.getMessage(),sqle);
            }
            finally{
            obj.releaseConnection(con,stmt,rs);
            }
		
	}
	/**
	 * loads the permission set with the primaryKey into the object. Specifically,
	 * load the bean with the values in the DB
	 * @param key
	 * @param obj
	 */
	public void load(PermissionSetPK key, PermissionSetBean obj) {
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		con = obj.getConnection();

		try {
			stmt = con.prepareStatement(this.getSelectPrepareStatement());
			stmt.setString(1, key.permissionSetId);
			rs = stmt.executeQuery();
			if (rs.next()) {

				this.loadPermissionSetFields(rs, obj);
			} else {
				// A missing row ends the load with an EJBException; the message says "name" but
				// the value shown is the id.
				throw new EJBException(
					"Exception loading row from "
						+ this.tableName
						+ " :"
						+ "No representation of permissionSet with name "
						+ key.permissionSetId);
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			EJBException ejbExc =
				new EJBException(
					"Exception loading row from "
						+ this.tableName
						+ " :"
						+ sqle.getMessage(),
					sqle);
			throw ejbExc;
		}
		finally {
			obj.releaseConnection(con,stmt, rs);
		}
	}
	/**
	 * load permissionSet fields from a row of table
	 * @param rs - the result set row of the bean in the DB
	 * @param permissionSet - the bean
	 * @throws SQLException
	 */
	protected void loadPermissionSetFields(
		ResultSet rs,
		PermissionSetBean permissionSet)
		throws SQLException {
		// Columns are read by position, in the order of DEFAULT_COLUMNNAMES.
		permissionSet.permissionSetId = rs.getString(1);
		String newName = rs.getString(2);
		long newModifiedTime = rs.getLong(3);
		// On the fast path, name and modifiedTime are updated before the check. So even when
		// parsing is skipped, the bean still holds the fresh row values.
		if(optimizePermissionsetLoading){
			String oldName = permissionSet.name;
			permissionSet.name = newName;
			// A bean with no previous name, such as one loaded for the first time, always parses
			// the XML.
			if(oldName != null
				&& oldName.equals(permissionSet.name)){
				long oldModifiedTime = permissionSet.modifiedTime;
				permissionSet.modifiedTime = newModifiedTime;
				if(permissionSet.modifiedTime == oldModifiedTime
					&& permissionSet.value != null)
					return;
			}
		}
		permissionSet.name = newName;
		permissionSet.modifiedTime = newModifiedTime;
		// The XML bytes are trimmed before parsing; a null result is treated as a failure rather
		// than as an empty set.
		byte[] xmlstring = rs.getBytes(4);
		byte[] newxmlstring = ByteUtil.trimByteArray(xmlstring);

		if(newxmlstring != null) {
			try {

				// Any parser failure is wrapped in an EJBException carrying the permission set
				// name.
				permissionSet.value =
					(AbstractPermissionSet) PermissionSetParser
						.loadPermissionSet(newxmlstring);
			}
			catch (Exception ex) {
				throw new EJBException(
					"Exception while parsing permission set "
						+ permissionSet.name,
					ex);
			}
		}
		else {
			throw new EJBException(
				"XML bytes for permission set "
					+ permissionSet.name
					+ " is null");
		}

	}
	/**
	 * Saves the XML content of the object into the database table.
	 * All the XML content will be sent as a stream and saved in it as
	 * a column
	 * @param key - the primarykey of the bean
	 * @param obj - the bean
	 */

	public void postCreate(PermissionSetPK key, PermissionSetBean obj)
		throws CreateException {

		// A bean created without a value has only its id and name row, and no XML is written yet.
		if (obj.value != null) {
			this.store(key, obj);
		}
	}
	/**
	 * remove the instance represented by this primary key
	 * from the data store
	 * @param key - the primary key of the instance
	 * @param obj - the bean
	 * @throws RemoveException - if the removal was not successful
	 */
	public void remove(PermissionSetPK key, PermissionSetBean obj)
		throws RemoveException {
		Connection con = null;
		PreparedStatement stmt = null;
		con = obj.getConnection();
		try {

			stmt = con.prepareStatement(this.getDeletePrepareStatement());
			stmt.setString(1, key.permissionSetId);
			stmt.executeUpdate();
		}
		catch (SQLException sqle) {
			String message =
				"Exception deleting row from "
					+ this.tableName
					+ " :"
					+ sqle.getMessage();
			throw new RemoveException(message);
		}
		finally {
			obj.releaseConnection(con, stmt,null);
		}

	}
	/**
	 * persists the values of the bean into the table
	 * @param key - the primary key of the bean
	 * @param obj - the bean
	 */
	public void store(PermissionSetPK key, PermissionSetBean obj) {
		// A null value is never written, so update cannot clear the XML column.
		if (obj.value == null) {
			return;
		}
		Connection con = null;
		PreparedStatement stmt = null;
		con = obj.getConnection();
		try {
			stmt = con.prepareStatement(this.getUpdatePrepareStatement());
			// The statement's parameter order is name, modified time, XML and then the id in the
			// WHERE clause.
			this.storePermissionSetFields(obj, key, stmt);
			stmt.executeUpdate();
		} catch (SQLException sqle) {
			String message =
				"Exception storing row int "
					+ this.tableName
					+ " :"
					+ sqle.getMessage();
			sqle.printStackTrace();
			throw new EJBException(message,sqle);
		}
		finally {
			obj.releaseConnection(con, stmt, null);
		}

	}

	/**
	 * converts a permission set to a byte array and sets it with the
	 * other fields on the statement
	 * @param permissionSet - the object
	 * @param pk - the key
	 * @param pstmt - the PreparedStatement
	 * @throws SQLException
	 */
	protected void storePermissionSetFields(
		PermissionSetBean permissionSet,
		PermissionSetPK pk,
		PreparedStatement pstmt)
		throws SQLException {
		byte[] xmlstring = null;
		try {
			xmlstring = PermissionSetParser.writeXml(permissionSet.value);

		} catch (Exception ex) {
			throw new EJBException(
				"Exception converting permission set "
					+ permissionSet.name
					+ " to bytes",
				ex);
		}

		// If writeXml returns null, no parameters are bound and the following executeUpdate fails.
		if (xmlstring != null) {
			pstmt.setString(1, permissionSet.name);
			pstmt.setLong(2, permissionSet.modifiedTime);
			InputStream is = new ByteArrayInputStream(xmlstring);
			// The XML is streamed with its exact length so the driver can write it as a binary
			// column.
			pstmt.setBinaryStream(3, is, xmlstring.length);
			pstmt.setString(4, pk.permissionSetId);
		}
	}
}
