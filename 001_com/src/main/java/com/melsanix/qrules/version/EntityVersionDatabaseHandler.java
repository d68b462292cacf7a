/*
 * Reads and writes the current version number stored for each entity id in one two-column table,
 * using JDBC prepared statements. The three SQL strings are built once when the class loads. Each
 * static method prepares one of them on a connection the caller supplies, binds string parameters,
 * runs the statement and closes it in a finally block. The methods do not close the connection, so
 * the caller owns it and can pass it to releaseConnection when finished. Every failure, including
 * a missing row, reaches the caller as a VersionException whose message names the table.
 */
package com.melsanix.qrules.version;

import com.melsanix.versioncontrol.VersionException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class EntityVersionDatabaseHandler {
	
	
	/**
	 * The table and column names must stay declared above the query strings, because static fields
	 * are initialised in textual order and the queries read them as they are built.
	 */
	static String tableName = "QUICKRULES_VERSION_MAP";
	
	static String[] columns = {"QRENTITY_ID","CURRENT_VER_NUM"};
	
	static String addCurrVerQuery = new StringBuffer("INSERT INTO ").append(tableName)
																				.append("( ")
																				.append(columns[0])
																				.append(" , ")
																				.append(columns[1])
																				.append(" ) ")
																				.append("values ( ? , ?)").toString();

	static String selectCurrVerQuery = new StringBuffer("SELECT ").append(columns[1])
																	  .append(" FROM  ")
																	  .append(tableName)
																	  .append(" WHERE ")
																				.append(columns[0])
																				.append(" = ? ").toString();
	/**
	 * Builds UPDATE QUICKRULES_VERSION_MAP SET CURRENT_VER_NUM = ? WHERE QRENTITY_ID = ? , so the
	 * version is parameter 1 and the entity id is parameter 2, the reverse of the insert.
	 */
	static String updateCurrVerQuery = new StringBuffer("UPDATE ").append(tableName)
																				.append(" SET ")
																				.append(columns[1])
																				.append(" = ?")
																				.append(" WHERE ")
																				.append(columns[0])
																				.append(" = ? ").toString();
	Connection connection = null;
	
	
	public EntityVersionDatabaseHandler() {
	}

	
	public static boolean addCurrentVersion(String entityId,String verNo,Connection con) throws VersionException {
		boolean result = false;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(addCurrVerQuery);
			stmt.setString(1,entityId);
			stmt.setString(2,verNo);
			// The affected-row count is ignored, so true means only that the insert ran without an
			// exception.
			stmt.executeUpdate();
			result = true;
			
		} catch (Exception e) {
			String error = new StringBuffer("Exception adding row in ").append(tableName).append(" : ")
																	   .append(e.getMessage()).toString();
			e.printStackTrace();
			throw new VersionException(error);
		} finally {
			// rs is always null here, which the close helper accepts, so all three operations
			// share one cleanup path.
			closeStatementAndResultSet(stmt,rs);
		}
		return result;
		
	}
	
	/**
	 * Closes the result set before its statement, each in its own try block so a failure on one
	 * does not stop the other; errors are printed and never rethrown, so cleanup cannot replace
	 * the caller's own exception.
	 */
	static void closeStatementAndResultSet(Statement stat,ResultSet rs) {
		try {
			if(rs != null) {
				rs.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			System.err.println(new StringBuffer("Error in closing the ResultSet:").append(e.getMessage()).toString());
			
		}
		try {
			if(stat != null) {
				stat.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			System.err.println(new StringBuffer("Error in closing the Statement:").append(e.getMessage()).toString());
		}
	}
	


	public static String getCurrentVersion(String entityId,Connection con) throws VersionException {
		String result = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(selectCurrVerQuery);
			stmt.setString(1,entityId);
			rs = stmt.executeQuery();
			if(rs.next()) {
				result = rs.getString(1);
			} else {
				// This exception is thrown inside the try, so the catch below wraps it again, and
				// the caller sees a message beginning with Exception searching row in, followed by
				// this text.
				throw new VersionException(new StringBuffer("No Entity with id ").append(entityId)
																				 .append(" found in database table ").append(tableName).toString());
			}
			
		} catch (Exception e) {
			String error = new StringBuffer("Exception searching row in ").append(tableName).append(" : ")
																	   .append(e.getMessage()).toString();
			e.printStackTrace();
			throw new VersionException(error);
		} finally {
			closeStatementAndResultSet(stmt,rs);
		}
		return result;

	}



	public static void releaseConnection(Connection con) {
		try {
			if(con != null) {
				con.close();
			}
		} catch(Exception e) {
			e.printStackTrace();
			System.err.println(new StringBuffer("Error in closing the connection:").append(e.getMessage()).toString());
		}
		
	}


	public static boolean updateCurrentVersion(String entityId, String verNo, Connection con) throws VersionException {
		boolean result = false;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(updateCurrVerQuery);
			// Binding follows the SET placeholder and then the WHERE placeholder. If no row has
			// this entity id, nothing changes, but the method still returns true.
			stmt.setString(1,verNo);
			stmt.setString(2,entityId);
			stmt.executeUpdate();
			result = true;
			
		} catch (Exception e) {
			String error = new StringBuffer("Exception updating row in ").append(tableName).append(" : ")
																	   .append(e.getMessage()).toString();
			e.printStackTrace();
			throw new VersionException(error);
		} finally {
			closeStatementAndResultSet(stmt,rs);
		}
		return result;
	}

}
