/*
 * Stores permission sets as rows of the QUICKRULES_PERMISSIONSET table over one JDBC connection.
 * Each row holds an id, a name, a modification time and the set serialized to XML bytes by
 * PermissionSetParser. Every public operation first looks the set up by name, turning an
 * unexpected presence or absence into DuplicatePermissionsetNameException or
 * NoSuchPermissionSetException, then runs its write in a separate statement. Statements are built
 * through getPreparedStatement and closed in finally blocks, and SQL or parser failures are
 * wrapped in PermissionSetException.
 */
package com.melsanix.accesscontrol.io;

import com.melsanix.accesscontrol.parser.PermissionSetParser;
import com.melsanix.accesscontrol.permission.AbstractPermissionSet;
import com.melsanix.accesscontrol.permission.DuplicatePermissionsetNameException;
import com.melsanix.accesscontrol.permission.NoSuchPermissionSetException;
import com.melsanix.accesscontrol.permission.PermissionSetException;
import com.melsanix.accesscontrol.permission.PermissionSetPersistenceHandler;
import com.melsanix.qrules.util.ByteUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DatabasePermissionSetPersistenceHandler implements PermissionSetPersistenceHandler {

    /**
     * Shared by all operations and set only in setAndTestConnection; no method here closes it.
     */
    private Connection con = null;
    private static String tableName = "QUICKRULES_PERMISSIONSET";
    private static String primaryKey = " PERMISSIONSET_ID ";
    private static String NAME = " NAME ";
    private static String insertStatement = "INSERT INTO " + tableName + " ( " + primaryKey + " , NAME " + " , MODIFIED_TIME "
 + " , XMLSTRING " + " ) VALUES ( "
    + "? , " + "? , " + "? , "+ "? " + ") ";
   private static String updateStatement = "UPDATE " + tableName +" SET "+
    " MODIFIED_TIME = ? , " +
     " XMLSTRING = ? " +
         " WHERE " + NAME + " = ? ";
   /**
    * Selects all columns. Readers take MODIFIED_TIME as column 3 and XMLSTRING as column 4, so
    * they rely on the table's column order.
    */
   private static String getStatement = "SELECT * FROM "+ tableName + " WHERE "+NAME+" = ? ";
    // second column is the name, read by listPermissionSetNames
    private static String getAllStatement = "SELECT "+ primaryKey + " , " + NAME + " FROM "+ tableName ;
   private static String deleteStatement = "DELETE FROM " + tableName + " WHERE " + NAME + " = ? " ;
    public DatabasePermissionSetPersistenceHandler(String driverName,
                                         String url, String user,
                                         String password) throws ClassNotFoundException, SQLException {
        // Loads and instantiates the driver class, turning any instantiation failure into
        // SQLException. The opened connection then goes through setAndTestConnection, which stores
        // it in the field.
        Class clazz = Class.forName(driverName);
        try {
            clazz.newInstance();
        } catch (Exception anye) {
            throw new SQLException("Could not get instance of driver " + driverName);
        }
        Connection con = DriverManager.getConnection(url, user, password);
        setAndTestConnection(con);
    }


    public DatabasePermissionSetPersistenceHandler(Connection con) throws SQLException {
        setAndTestConnection(con);
    }


    public void addPermissionSet(AbstractPermissionSet permissionSet) throws DuplicatePermissionsetNameException, PermissionSetException, UnsupportedOperationException {
        long MODIFIED_TIME = 0;

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Lookup is by name only, so an existing row with that name rejects the add whatever
            // its id.
            ps = getPreparedStatement(getStatement);
            ps.setString(1, permissionSet.getName());
            rs = ps.executeQuery();
            if (rs.next()) {
                throw new DuplicatePermissionsetNameException( "There already exists a permissionSet with the name " + permissionSet.getName());
            }
        } catch (SQLException sqle) {
            throw new PermissionSetException(sqle);
        } finally {
            closePreparedStatement(ps);
            closeResultSet(rs);
        }

        // Milliseconds since the epoch, stored as a long.
        MODIFIED_TIME =  System.currentTimeMillis();
        try {
            // The set becomes XML bytes, streamed into the XMLSTRING column with their exact
            // length; the guid goes to the id column.
            byte[] xmlstring  =  PermissionSetParser.writeXml(permissionSet);
            ps = getPreparedStatement(insertStatement);
            ps.setString(1, permissionSet.getGuid());
            ps.setString(2, permissionSet.getName());
            ps.setLong(3, MODIFIED_TIME);
            InputStream is = new ByteArrayInputStream(xmlstring);
            ps.setBinaryStream(4, is, xmlstring.length);
            ps.executeUpdate();

        } catch (Exception anye) {
            throw new PermissionSetException(anye);
        } finally {
            closePreparedStatement(ps);
        }

    }

    /**
     * The close helpers accept null and never throw. A failed close is only printed to standard
     * error, so cleanup in finally blocks cannot replace the exception already in flight.
     */
    private void closePreparedStatement(PreparedStatement ps) {
        try {
            if (ps != null)
                ps.close();
        } catch (Exception anye) {
            anye.printStackTrace();
            System.err.println("Error in closing PreparedStatement:" + anye.getMessage());
        }
    }

    private void closeResultSet(ResultSet rs) {
         try {
         if (rs != null)
            rs.close();
         } catch (Exception anye) {
           anye.printStackTrace();
           System.err.println("Error in closing the ResultSet:" + anye.getMessage());
         }
    }

    /**
     * The existence check runs as its own statement before the delete, so a missing name is
     * reported as NoSuchPermissionSetException rather than as a delete that touches no rows.
     */
    public void deletePermissionSet(String permissionSetName) throws NoSuchPermissionSetException, PermissionSetException, UnsupportedOperationException {

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = getPreparedStatement(getStatement );
            ps.setString(1, permissionSetName);
            rs = ps.executeQuery();
            if (!rs.next()) {
                throw new NoSuchPermissionSetException("No such permissionSet: " + permissionSetName);
            }
        } catch (SQLException sqle) {
            throw new PermissionSetException(sqle);
        } finally {
           closePreparedStatement(ps);
           closeResultSet(rs);
        }
        try {
            ps = getPreparedStatement(deleteStatement);
            ps.setString(1, permissionSetName);
            ps.executeUpdate();
        } catch (Exception anye) {
            throw new PermissionSetException(anye);
        } finally {
            closePreparedStatement(ps);
        }
    }

    /**
     * Every statement is prepared through this method, so a subclass overriding it changes the
     * connection used by all operations.
     */
    protected Connection getConnection() {
        return con;
    }
    public AbstractPermissionSet getPermissionSet(String permissionSetName) throws NoSuchPermissionSetException,
        PermissionSetException {

        byte[] xmlstring = null;
        byte[] newxmlstring = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = getPreparedStatement(getStatement);
            ps.setString(1, permissionSetName);
            rs = ps.executeQuery();
            if (!rs.next()) {
                throw new NoSuchPermissionSetException("No such permissionSet: " + permissionSetName);
            }
            // The bytes are read and trimmed while the result set is open. Parsing happens after
            // both the statement and the result set are closed, and parser failures are wrapped
            // separately.
            xmlstring = rs.getBytes(4);
            newxmlstring = ByteUtil.trimByteArray(xmlstring);
        } catch (SQLException sqle) {
            throw new PermissionSetException(sqle);
        } finally {
             closePreparedStatement(ps);
             closeResultSet(rs);
        }

        try {
            return (AbstractPermissionSet) PermissionSetParser.loadPermissionSet(newxmlstring);
        } catch (Exception anye) {
            throw new PermissionSetException(anye);
        }
    }


    protected PreparedStatement getPreparedStatement(String ss) throws SQLException{
        PreparedStatement ps = null;
        ps = getConnection().prepareStatement(ss);
        return ps;
    }

    /**
     * Only prepares the select-by-name statement and closes it, executing nothing. It returns
     * normally when preparing works and passes on the SQLException otherwise.
     */
    public void isPermissionSetExportPossible() throws SQLException {
        PreparedStatement ps = null;
        try {
        ps = getPreparedStatement(getStatement);
        } finally {
           closePreparedStatement(ps);
        }
    }

    public String[] listPermissionSetNames() throws PermissionSetException, UnsupportedOperationException {
         List arr = new ArrayList(10);
        PreparedStatement ps = null;
       ResultSet rs = null;
       try {
          ps = getPreparedStatement(getAllStatement);
          rs = ps.executeQuery();
          while (rs.next()) {
             arr.add(rs.getString(2));
          }
       } catch (SQLException sqle) {
          throw new PermissionSetException(sqle);
       } finally {
          closePreparedStatement(ps);
          closeResultSet(rs);
       }
       // Names come back in result order, which the query does not fix; an empty table gives an
       // empty array.
       String[] sarr = new String[arr.size()];
       for (int i = 0; i < arr.size(); i++) {
          sarr[i] = (String) arr.get(i);
       }
       return sarr;

    }


    /**
     * The field must be set first because getPreparedStatement reads it through getConnection. A
     * failing prepare escapes as the driver's own SQLException, while a failing query or row scan
     * is rethrown with a missing-table message.
     */
    void setAndTestConnection(Connection con) throws SQLException {
         this.con = con;
         PreparedStatement ps = getPreparedStatement(getAllStatement);
         ResultSet rs = null;
         try {
            rs = ps.executeQuery();
            while (rs.next()) {
              String id = rs.getString(1);
            }
         } catch (SQLException sqle) {
            throw new SQLException("No table named "+ tableName + " found in database : " + sqle.getMessage());
         } finally {
            closePreparedStatement(ps);
            closeResultSet(rs);
         }
    }

    /**
     * All five operations are reported as supported.
     */
    public boolean supportDeletePermissionSet() {
        return true;
    }

    public boolean supportsAddPermissionSet() {
        return true;
    }

    public boolean supportsGetPermissionSet() {
        return true;
    }

    public boolean supportsListPermissionSetNames() {
        return true;
    }

    public boolean supportsUpdatePermissionSet() {
        return true;
    }

    public void updatePermissionSet(AbstractPermissionSet permissionSet) throws NoSuchPermissionSetException, PermissionSetException,
        UnsupportedOperationException {

        long MODIFIED_TIME = 0;
        PreparedStatement ps = null;
        ResultSet rs = null;
        byte[] xmlstring = null;
        try {
            ps = getPreparedStatement(getStatement);
            ps.setString(1, permissionSet.getName());
            rs = ps.executeQuery();
            if (!rs.next()) {
                throw new NoSuchPermissionSetException( "No such permissionSet: " + permissionSet.getName());
            }
            MODIFIED_TIME = rs.getLong(3);
            xmlstring = rs.getBytes(4);
        } catch (SQLException sqle) {
            throw new PermissionSetException(sqle);
        } finally {
            closePreparedStatement(ps);
            closeResultSet(rs);
        }

        // The row is matched by name, and only its time and XML change; the id column keeps its
        // stored value.
        MODIFIED_TIME =  System.currentTimeMillis();
        try {
            xmlstring  =  PermissionSetParser.writeXml(permissionSet);
            ps = getPreparedStatement(updateStatement);
            ps.setLong(1, MODIFIED_TIME);
            InputStream is = new ByteArrayInputStream(xmlstring);
            ps.setBinaryStream(2, is,xmlstring.length);
            ps.setString(3, permissionSet.getName());
            ps.executeUpdate();

        } catch (Exception anye) {
            throw new PermissionSetException(anye);
        } finally {
            closePreparedStatement(ps);
        }

    }


}
