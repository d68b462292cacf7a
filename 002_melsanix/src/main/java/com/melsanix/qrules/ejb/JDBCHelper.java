package com.melsanix.qrules.ejb;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Connection and closing helpers for beans that do their own JDBC.
 */
public class JDBCHelper {

	/**
	 * Looks the data source up under the given name and opens a new connection on it. A naming
	 * failure is reported as an SQLException carrying the NamingException as its cause.
	 */
	public static Connection getConnection(Context ctx, String jndiName)
		throws SQLException {
		DataSource ds = null;
		try {
			ds = (DataSource) ctx.lookup(jndiName);
		} catch (NamingException ne) {
			SQLException sqle = new SQLException(
				"Database connection parameters not configured properly: "
					+ ne.getMessage());
			// Keeps the NamingException as the cause for callers that unwrap it.
			sqle.initCause(ne);
			throw sqle;
		}
		// Opens a new connection on every call. The caller owns it and must close it, for example
		// with closeResources.
		return ds.getConnection();
	}

	/**
	 * Closes the result set, the statement and the connection. Any of them may be null; a
	 * failure to close one does not stop the others from closing.
	 */
	public static void closeResources(ResultSet rs, Statement stmt, Connection conn) {
		// Closes in dependency order: result set, then statement, then connection.
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (SQLException sqle) {
			System.err.println("Error in closing the ResultSet:" + sqle.getMessage());
			Helper.logException(sqle);
		}
		try {
			if (stmt != null) {
				stmt.close();
			}
		} catch (SQLException sqle) {
			System.err.println("Error in closing the Statement:" + sqle.getMessage());
			Helper.logException(sqle);
		}
		try {
			// A connection that is already closed is skipped. An isClosed failure is caught like a
			// close failure.
			if (conn != null && conn.isClosed() == false) {
				conn.close();
			}
		} catch (SQLException sqle) {
			System.err.println("Error in closing the Connection:" + sqle.getMessage());
			Helper.logException(sqle);
		}
	}
}
