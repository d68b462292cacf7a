package com.melsanix.qrules.ejb;

import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.engine.AbstractAliasSet;
import com.melsanix.qrules.parser.AliasParserMain;
import com.melsanix.qrules.sql.QuickRulesSqlHandler;
import com.melsanix.qrules.util.ByteUtil;
import com.melsanix.sql.BaseSqlHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * The default handler which handles the storage of alias set information
 * for the Quick Rules Engines
 */
public class DefaultAliasSetStorageHandler extends QuickRulesSqlHandler {

    /**
     * Constants for properties that will be used.
     */
    public static final String TABLENAME = "TABLENAME";

    /**
     * Property keys used to look up the table and column settings.
     */
    public static final String COLUMNNAME = "COLUMNNAME";

    // A unique handler identification
    public static final String HANDLER_ID = "AliasSetStorageHandler";

    public static final String DEFAULT_TABLENAME = "QUICKRULES_ALIASSET";

    /**
     * The first entry is read as the key column in getAllAliasSetNames.
     */
    public static final String[] DEFAULT_COLUMNNAMES = ALIASSET_COLUMNS;


    /**
     * Governs whether loading skips re-parsing an unchanged alias set.
     * The default is true.
     */

    private boolean optimizeAliasSetLoading = true;


    /**
     * Create the handler
     */
    public DefaultAliasSetStorageHandler()	{
        tableName = DEFAULT_TABLENAME;
        columnNames = DEFAULT_COLUMNNAMES;
    }


    public void create(String entityId,AliasSetPk projPk,AliasSetBean obj, String languageCode) throws CreateException {
        Connection con = null;
        PreparedStatement stmt = null;

        con = obj.getConnection();
        try {
            // Prepare the INSERT statement

            stmt = con.prepareStatement(getInsertKeyPrepareStatementForAliasSetBean());

            // Parameter order follows the insert statement: GUID, entity id, language code.
            stmt.setString(1,projPk.guid);
            stmt.setString(2, entityId);
            stmt.setString(3, languageCode);

            // Execute the statement
            stmt.executeUpdate();
        } catch (SQLException sqle) {
            // A SQLException may carry a null message; toString is used then so the
            // CreateException text is never "null".
            sqle.printStackTrace();
            String sqlMessage = sqle.getMessage();
            if (sqlMessage == null) {
                sqlMessage = sqle.toString();
            }

            String message = "Exception creating row in " + tableName + " :" + sqlMessage;
            throw new CreateException(message);
        } finally {
            obj.releaseConnection(con, stmt, null);
        }
    }

    public boolean exists(AliasSetPk pk, AliasSetBean obj)
    throws FinderException
    {
        Connection con = null;
        PreparedStatement stmt = null;
        boolean exists = false;
        ResultSet rs = null;

        con = obj.getConnection();
        try {

            stmt = con.prepareStatement(this.getSelectPrepareStatement());
            stmt.setString(1, pk.guid);
            rs = stmt.executeQuery();
            // One row is enough to prove existence; its content is not read.
            exists = rs.next();
        }
        catch (SQLException sqle) {
            String message = "Exception searching row in "+tableName+" : "+sqle.getMessage();
            throw new  FinderException(message);
        }
        finally {
            obj.releaseConnection(con,stmt,rs);
        }
        return exists;
    }


    public List getAllAliasSetNames(AliasSetBean obj) throws FinderException {
        Connection con = null;
        Statement stmt =null;
        String sqlString = null;
        List retVal = new ArrayList();
        String fieldValue = null;

        ResultSet rs = null;

        con = obj.getConnection();

        try {
            // Table and column names are concatenated into the SQL text, not bound as parameters.
            sqlString = "SELECT "+this.columnNames[0] +" FROM "+tableName;
            stmt = con.createStatement();
            rs = stmt.executeQuery(sqlString);
            while(rs.next()) {
                fieldValue = rs.getString(1);
                retVal.add(fieldValue);
            }
        } catch (SQLException sqle) {
            String message = "Exception getting rows in "+tableName+" : "+sqle.getMessage();
            throw new FinderException(message);
        } finally {
            obj.releaseConnection(con,stmt,rs);
        }
        return retVal;
    }


    public String[] getDefaultColumnNames() {
        return DEFAULT_COLUMNNAMES;
    }


    /**
     * Returns the default table name that will be used by the
     * storage handler to query
     */
    public String getDefaultTableName() {
        return DEFAULT_TABLENAME;
    }


    /**
     * Gets the entity id of the entity corresponding to which this
     * alias set has been identified
     */
    private String getEntityIdForAliasSet(String guid, AliasSetBean obj)
    throws SQLException {

        String retVal = null;

        Connection con = obj.getConnection();
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            pstmt = con.prepareStatement(this.getEntityIdPrepareStatementForAliasSet());
            pstmt.setString(1, guid);
            rs = pstmt.executeQuery();

            // A GUID with no owning row fails with an unchecked EJBException instead of returning
            // null.
            if( rs.next() )
                retVal = rs.getString(1);
            else
                throw new EJBException( "No corresponding project or ruleset " +
                                "found for alias set with GUID : " + guid );
        } finally {
            obj.releaseConnection(con, pstmt, rs );
        }
        return retVal;

    }


    public String getHandlerIdentification() {
        return HANDLER_ID;
    }


    public void load(AliasSetPk pk,AliasSetBean aliasSet) {
        Connection con;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        con = aliasSet.getConnection();

        try {

            stmt = con.prepareStatement(getSelectPrepareStatement());
            stmt.setString(1, pk.guid);

            // Execute the query
            rs = stmt.executeQuery();

            // See if any row was found
            boolean hasRows = rs.next();
            // A vanished row is reported as an EJBException, which the container treats as a
            // system error.
            if (hasRows == false) {
                throw new EJBException("Exception loading row from " +
                                       tableName + " :" +
                                       "No representation of AliasSet with name " +
                                       pk.guid);
            }


            // Copy the row into the bean
            loadAliasSetFields( rs, aliasSet );

        } catch (SQLException sqle) {
            sqle.printStackTrace();

            EJBException ejbExc = new EJBException("Exception loading row " +
                                                   "from " + tableName + " :" +
                                                   sqle.getMessage(), sqle);
            throw ejbExc;
        } finally {
            aliasSet.releaseConnection(con, stmt, rs);
        }
    }


    /**
     * Loads the fields of the current row into the bean. Subclasses can
     * override this method to load more fields.
     */
    protected void loadAliasSetFields( ResultSet rs, AliasSetBean aliasSet ) throws SQLException {

        // First column is the GUID
        String newGuid = rs.getString( 1 );

        // Third column is the modified time
        long newModifiedTime = rs.getLong( 3 );

        // The shortcut needs all three: the same GUID as before, the same modified time and a
        // value already parsed. For example, a bean already holding GUID "a" with time 1000 that
        // reads the row "a", 1000 keeps its value without parsing the XML.
        if ( optimizeAliasSetLoading ) {

            String oldGuid = aliasSet.guid;
            aliasSet.guid = newGuid;

            if ( oldGuid != null && oldGuid.equals( aliasSet.guid ) ) {

                long oldModifiedTime = aliasSet.modifiedTime;
                aliasSet.modifiedTime = newModifiedTime;

                // unchanged and already loaded, skip parsing
                if ( aliasSet.modifiedTime == oldModifiedTime &&
                     aliasSet.value != null ) {

                    return;
                }
            }
        }

        // Both fields are overwritten again on every path that goes on to parse, including when
        // optimization is off.
        aliasSet.guid = newGuid;
        aliasSet.modifiedTime = newModifiedTime;

        // Fifth column is the XML byte array of the alias set
        byte[] xmlstring = rs.getBytes( 5 );
        // A null result, from a null column or a null trim, is reported below as an error rather
        // than leaving the old value in place.
        byte[] newxmlstring = ByteUtil.trimByteArray(xmlstring);

        if ( newxmlstring != null ) {
            try
            {
                aliasSet.value = (AliasSet) AliasParserMain.loadAliasSet( newxmlstring );
            }
            catch(Exception ex) {

                throw new EJBException( "Exception while parsing alias set " +
                                        aliasSet.name, ex );
            }
        } else {
            throw new EJBException("XML bytes for alias set " + aliasSet.name +
                                   " is null");
        }
    }


    public void postCreate(AliasSetPk pk,AliasSetBean obj)
        throws CreateException
    {
        // Without a value there is nothing to serialize, so the row keeps only what create
        // inserted.
        if( obj.value != null )
            store(pk,obj);
    }

    public void remove(AliasSetPk pk,AliasSetBean obj)
        throws RemoveException
    {
        Connection con;
        PreparedStatement stmt = null;

        con = obj.getConnection();

        try {

            stmt = con.prepareStatement(getDeletePrepareStatement());
            stmt.setString(1,pk.guid);

            stmt.executeUpdate();
        }
        catch (SQLException sqle) {
            String message =
                "Exception deleting row from "+tableName+" :"+sqle.getMessage();

            throw new  RemoveException(message);
        } finally {
            obj.releaseConnection(con,stmt,null);
        }

    }

    /**
     * Stores any changed data for the alias set.
     */
    public void store(AliasSetPk pk,AliasSetBean aliasSet) {

        // A null value is never written, so an existing row is not cleared to empty.
        if( aliasSet.value == null )
            return;

        Connection con;
        PreparedStatement stmt;

        con = null;
        stmt = null;
        con = aliasSet.getConnection();

        try {

            // for storing the data, make the key to be the last index
            updateIndex = 2;

            stmt = con.prepareStatement(getUpdatePrepareStatementForAliasSet());
            updateIndex = 1;

            // First fill in the values which are common
            storeAliasSetFields( aliasSet, pk, stmt );

            // Execute the query
            stmt.executeUpdate();

        } catch (SQLException sqle) {
            String message = "Exception storing row int "+tableName+" :"+sqle.getMessage();
            throw new EJBException(message, sqle);
        } finally {
            aliasSet.releaseConnection(con,stmt,null);
        }
    }

    /**
     * Stores the common fields whose values might have changed in the aliassetbean
     *
     * @param aliasSet The aliasset bean
     * @param pk The primary key
     * @param pstmt The prepare statement
     */
    protected void storeAliasSetFields(AliasSetBean aliasSet,AliasSetPk pk, PreparedStatement pstmt) throws SQLException
    {
        byte[] xmlstring = null;

        // try converting the alias set to an XML byte array
        try {
            // call utility to write XML string
            xmlstring = AliasParserMain.writeXml((AliasSet)aliasSet.value);
        } catch( Exception ex ) {
            throw new EJBException( "Exception converting alias set " +
                                    aliasSet.name + " to bytes", ex );
        }

        // Built before the null check below; writeXml returning null is not guarded here.
        InputStream is = new ByteArrayInputStream( xmlstring );
        int nextIndex = 1;

        // Look up the entity id; fails if no owning project or ruleset exists
        this.getEntityIdForAliasSet(
            ((AbstractAliasSet)aliasSet.value).getGUID(), aliasSet );

        if( xmlstring != null ) {

            // First is the modifiedTime
            pstmt.setLong( nextIndex, aliasSet.modifiedTime );

            nextIndex += 1;

            pstmt.setBinaryStream( nextIndex, is, xmlstring.length );

            // Update the index
            nextIndex += 1;
            // GUID will be used for the key
            pstmt.setString( nextIndex, ((AbstractAliasSet)aliasSet.value).getGUID() );
            nextIndex += 1;
        }
    }

}
