/*
 * Persists project beans as rows keyed by a guid string, with the project's model serialized to
 * XML bytes in a binary column. Creation happens in two phases: create refuses a guid that already
 * has a row and binds only the guid in its insert, then postCreate fills in the other fields
 * through store if the bean already carries a parsed value. load reads the row back and re-parses
 * the XML only when the row's guid or modified time differs from what the bean holds. Every method
 * borrows a connection from the bean it is given and hands connection, statement and result set
 * back through releaseConnection in a finally block, so each call stands alone.
 */
package com.melsanix.qrules.ejb;

import com.melsanix.qrules.engine.DuplicateProjectNameException;
import com.melsanix.qrules.parser.NewProjectParserMain;
import com.melsanix.qrules.rom.Project;
import com.melsanix.qrules.sql.QuickRulesSqlHandler;
import com.melsanix.qrules.util.ByteUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.RemoveException;

public class DefaultProjectStorageHandler extends QuickRulesSqlHandler {
    public static final String TABLENAME = "TABLENAME";
    public static final String COLUMNNAME = "COLUMNNAME";
    public static final String HANDLER_ID = "ProjectStorageHandler";
    public static final String DEFAULT_TABLENAME = "QUICKRULES_PROJECT";

    /**
     * Shares the inherited project column array by reference; the constructor installs the same
     * array as the active column list.
     */
    public static final String[] DEFAULT_COLUMNNAMES = PROJECT_COLUMNS;

    /**
     * Private and never reassigned, so the skip-reparse path in loadProjectFields is always taken
     * when its guid and time checks pass.
     */
    private boolean optimizeProjectLoading = true;
    



    /** Creates a new instance of DefaultProjectStorageHandler */
    public DefaultProjectStorageHandler() {
        // The inherited tableName and columnNames fields drive the SQL built in getAllProjectNames
        // and appear in every error message below.
        tableName = DEFAULT_TABLENAME;
        columnNames = PROJECT_COLUMNS;
    } //end constructor


    public void create(com.melsanix.qrules.ejb.ProjectPk primaryKey,
    com.melsanix.qrules.ejb.ProjectBean obj) throws CreateException,
    DuplicateProjectNameException {
        //refuse duplicates, then insert the key row
        try {
            // A row found for this guid surfaces as DuplicateProjectNameException, while a
            // FinderException from the lookup itself is turned into a CreateException.
            if (exists(primaryKey, obj)) {
				throw new DuplicateProjectNameException();
            }//end if
        }catch(javax.ejb.FinderException fe) {
          throw new CreateException("Exception creating row in " +
          tableName +
          " :" +
          fe.getMessage());
        }

        Connection con = null;
        PreparedStatement stmt = null;
        con = obj.getConnection();
        try {
            // Only parameter 1, the guid, is bound here; name, modified time and XML are written
            // later by store.
            stmt = con.prepareStatement(getInsertKeyPrepareStatement());
            stmt.setString(1, primaryKey.guid);
            stmt.executeUpdate(); 
          
        }catch (java.sql.SQLException sqle) {
        String message = "Exception creating row in "+ tableName+" :"+sqle.getMessage();
        throw new javax.ejb.CreateException(message);
      }finally {
          // An update opens no result set, hence the null third argument.
          obj.releaseConnection(con,stmt,null);
      }
    }

    public boolean exists(com.melsanix.qrules.ejb.ProjectPk primaryKey,
    com.melsanix.qrules.ejb.ProjectBean obj) throws javax.ejb.FinderException {
        Connection con = null;
        PreparedStatement stmt = null;
        boolean exists = false;
        ResultSet rs = null;

        con = obj.getConnection();
        try {
           // The project counts as existing when the guid-bound select yields at least one row;
           // rs.next() is the only thing consulted, no column is read.
           stmt = con.prepareStatement(getSelectPrepareStatement());
           stmt.setString(1, primaryKey.guid); 
           rs = stmt.executeQuery();
           exists = rs.next();

        }catch (java.sql.SQLException sqle) {
             String message = "Exception searching row in "+ tableName+" : "+sqle.getMessage(); 
             sqle.printStackTrace();

             throw new javax.ejb.FinderException(message);
      }finally{
          obj.releaseConnection(con, stmt, rs);
      }

        return exists;
    }


    public java.util.Enumeration getAllProjectNames(com.melsanix.qrules.ejb.ProjectBean obj) throws javax.ejb.FinderException {
        Connection con = null;
        Statement stmt = null;
        Vector retVal = new Vector();
        ResultSet rs = null;
         con = obj.getConnection();
          try {
           // Built from the first two configured column names and the table name, with no bound
           // parameters.
           String sqlString =  "SELECT "+columnNames[0]+" ,"+columnNames[1]+" FROM "+tableName;
           stmt = con.createStatement();
           rs = stmt.executeQuery(sqlString);
           while(rs.next()) {
               String guid = rs.getString(1);
               String pname = rs.getString(2);
               // Each row yields a ProjectPk built from its guid alone, so the enumeration holds
               // keys; an empty table gives an empty enumeration.
               retVal.add(new ProjectPk(guid));
           }
          }catch (java.sql.SQLException sqle) {
             sqle.printStackTrace();
             String message = "Exception getting rows in "+ tableName+" : "+sqle.getMessage();
             throw new javax.ejb.FinderException(message);
      }finally{
		obj.releaseConnection(con, stmt, rs);
      }
        return retVal.elements();
    }

    public String[] getDefaultColumnNames() {
        return DEFAULT_COLUMNNAMES;
    }

    public String getDefaultTableName() {
        return DEFAULT_TABLENAME;
    }


    public String getHandlerIdentification() {
        return HANDLER_ID;
    }



    public void load(com.melsanix.qrules.ejb.ProjectPk primaryKey,
    com.melsanix.qrules.ejb.ProjectBean obj) {
      Connection con = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      con = obj.getConnection();

      try {
         stmt = con.prepareStatement(getSelectPrepareStatement());
         stmt.setString(1, primaryKey.guid); 
         rs = stmt.executeQuery();

         // A missing row is reported as an unchecked EJBException carrying the guid, not as a
         // FinderException.
         if (!rs.next()){
             throw new EJBException("Exception loading row from "+ tableName+" :No representation of project with name "+primaryKey.guid);
         }

         loadProjectFields(rs,obj);
      }catch (java.sql.SQLException sqle) {
          sqle.printStackTrace();
          EJBException ejbExc =  new EJBException("Exception loading row from "+ tableName+" :"+sqle.getMessage(),sqle);
          throw(ejbExc);
      }finally {
          obj.releaseConnection(con, stmt, rs);
      }//end finally

    }

    /**
     * Reads guid, name and modified time from columns 1 to 3 and the XML bytes from column 4.
     * Example: a bean already holding guid "A", time 100 and a value, read against a row with "A"
     * and 100, returns right after refreshing guid and name; if the row's time is 101 instead, all
     * three fields are overwritten and the XML is parsed again.
     */
    protected void loadProjectFields(ResultSet rs,ProjectBean project) throws SQLException {
        String newGuid = rs.getString(1);
        String newName =  rs.getString(2);

        long newModifiedTime = rs.getLong(3);

        //check the fields ......
        if(optimizeProjectLoading) {
            String oldName = project.name;
            String oldGuid = project.guid;
            project.guid = newGuid;
            project.name = newName;
            // A null old guid means the bean was never loaded, so the code always falls through to
            // parsing.
            if(oldGuid != null && oldGuid.equals(project.guid)) {
                long oldModifiedTime = project.modifiedTime;
                project.modifiedTime = newModifiedTime;
                if (project.modifiedTime == oldModifiedTime && project.value != null) {
                    return;
                }//we have not been modified and we already have a value
            }//guid changed, or we were not initialized set reset and go on.

        }
        project.name = newName;
        project.guid = newGuid;
        project.modifiedTime = newModifiedTime; //we have been modified/initialized

        //get xmlstream
        byte[] xmlstring = rs.getBytes(4);

        // The raw bytes pass through ByteUtil.trimByteArray before parsing; a null result ends the
        // load with an EJBException naming the project.
        byte[] newxmlstring = ByteUtil.trimByteArray(xmlstring);

        if(newxmlstring != null) {
             try {
        // Any parser failure, checked or unchecked, is wrapped in an EJBException with the project
        // name and the original cause.
        project.value = (Project)NewProjectParserMain.loadProject(newxmlstring);

      }catch (java.lang.Exception ex) {
             throw new EJBException("Exception while parsing project "+project.name,ex);
          }
        }else {
          throw new EJBException("XML bytes for project "+project.name+ " is null");
      }
    }

  /**
   * Runs after create's key insert; a bean with no value yet leaves the row as create wrote it.
   */
  public void postCreate(com.melsanix.qrules.ejb.ProjectPk primaryKey, com.melsanix.qrules.ejb.ProjectBean obj) throws javax.ejb.CreateException {
     if (obj.value != null) {
         store(primaryKey,obj);
     }//end if
  }

  public void remove(com.melsanix.qrules.ejb.ProjectPk primaryKey,
  com.melsanix.qrules.ejb.ProjectBean obj) throws javax.ejb.RemoveException {

      Connection con = null;
      PreparedStatement stmt = null;
       con = obj.getConnection();
           try {
           stmt = con.prepareStatement(getDeletePrepareStatement());
           stmt.setString(1,primaryKey.guid);
           stmt.executeUpdate();
        }catch (SQLException sqle) {

            String message = "Exception deleting row from "+ tableName+" :"+sqle.getMessage();
            throw new RemoveException(message);
        }finally {
		obj.releaseConnection(con, stmt, null);
        }//end finally
    }//end remove()

    public void store(com.melsanix.qrules.ejb.ProjectPk primaryKey,
    com.melsanix.qrules.ejb.ProjectBean obj)  {

        // A bean with no parsed value has nothing to serialize, so the call returns without
        // touching the database.
        if(obj.value == null ) return;
        Connection con = null;
        PreparedStatement stmt = null;

       con = obj.getConnection();
        try {
      stmt = con.prepareStatement(getUpdatePrepareStatement());
      storeProjectFields(obj, primaryKey,stmt);

      stmt.executeUpdate();
     }catch (SQLException sqle) {
      String message = "Exception storing row int "+ tableName+" :"+sqle.getMessage();
      throw new EJBException(message, sqle);
    }finally {
        obj.releaseConnection(con, stmt, null);
      }
    }

    /**
     * Binds name at 1, modified time at 2, the XML as a stream of exactly its byte length at 3 and
     * the guid at 4, so the statement from getUpdatePrepareStatement must take its parameters in
     * that order. Serialization errors become EJBException; when writeXml returns null nothing is
     * bound.
     */
    protected void storeProjectFields(ProjectBean project, ProjectPk pk, PreparedStatement pstmt )throws SQLException {
        byte[] xmlstring = null;
        //write the project
        try {
             xmlstring = NewProjectParserMain.writeXml(project.value);
         }catch (java.lang.Exception ex) {
             throw new EJBException("Exception converting project "+project.name+" to bytes",ex);
          }

         if(xmlstring != null) {
            InputStream is = new ByteArrayInputStream(xmlstring);

            pstmt.setString(1, project.name);

		pstmt.setLong(2, project.modifiedTime);
		pstmt.setBinaryStream(3,is,xmlstring.length);

        pstmt.setString(4, project.guid);

       }
    }

}
