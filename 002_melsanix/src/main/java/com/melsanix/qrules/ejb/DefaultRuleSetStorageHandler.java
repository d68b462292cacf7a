/*
 * Persists rule set beans as rows keyed by a guid, tied to a project guid, with the ruleset's
 * model stored as XML bytes. create rejects a guid that already has a row and inserts guid,
 * project guid and name, then postCreate calls store to write modified time, type and XML once the
 * bean has a value. load reads the row and parses the XML only when the bean's guid or modified
 * time is out of date. Storing also resolves the owning project's guid by its name before any
 * update runs, so a ruleset whose project has no row cannot be saved.
 */
package com.melsanix.qrules.ejb;

import com.melsanix.qrules.engine.AbstractRuleset;
import com.melsanix.qrules.engine.DuplicateRulesetNameException;
import com.melsanix.qrules.parser.NewParserMain;
import com.melsanix.qrules.rom.Ruleset;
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

public class DefaultRuleSetStorageHandler extends QuickRulesSqlHandler {

    public static final String TABLENAME = "TABLENAME";
    public static final String COLUMNNAME = "COLUMNNAME";    
    public static final String HANDLER_ID = "RuleSetStorageHandler";
    public static final String DEFAULT_TABLENAME = "QUICKRULES_RULESET";
    /**
     * Aliases the inherited ruleset column array; the constructor installs it as the active column
     * list.
     */
    public static final String[] DEFAULT_COLUMNNAMES = RULESET_COLUMNS;

    /**
     * Private and never reassigned, so the skip-reparse path in loadRuleSetFields is always
     * enabled.
     */
    private boolean optimizeRulesetLoading = true;


	public DefaultRuleSetStorageHandler() {
        tableName = DEFAULT_TABLENAME;
        columnNames = DEFAULT_COLUMNNAMES;
    }//end constructor
	
    /**
     * projectGUID comes from the caller here, whereas storeRuleSetFields looks a project guid up
     * from the ruleset's project name.
     */
    public void create(java.lang.String projectGUID,
    com.melsanix.qrules.ejb.RuleSetPk primaryKey, com.melsanix.qrules.ejb.RuleSetBean obj) throws CreateException,
    DuplicateRulesetNameException{
		try {
            // Duplicates are detected by guid only; two rulesets sharing a name but with different
            // guids both pass this check.
            if( exists(primaryKey,obj)) {
                throw new DuplicateRulesetNameException();
            }
        }catch(javax.ejb.FinderException fe) {
			throw new CreateException("Exception creating row in "+
            tableName +
            " :"+
            fe.getMessage());
          }
		Connection con = obj.getConnection();;
		PreparedStatement stmt = null;
		   try {
         // Binds guid, project guid and ruleset name at positions 1 to 3, so the insert statement
         // must expect that order.
         stmt = con.prepareStatement(getInsertKeyPrepareStatementForRuleSetBean());
         stmt.setString(1,primaryKey.guid);
         stmt.setString(2,projectGUID);
         stmt.setString(3,obj.rulesetName);
         stmt.executeUpdate();     
       }catch (java.sql.SQLException sqle) {
        String message = "Exception creating row in "+ tableName+" :"+sqle.getMessage();
        throw new javax.ejb.CreateException(message);
      }finally {
          obj.releaseConnection(con,stmt,null);
      }
    }

    public boolean exists(com.melsanix.qrules.ejb.RuleSetPk primaryKey, 
    com.melsanix.qrules.ejb.RuleSetBean obj) throws javax.ejb.FinderException{
        
        Connection con = obj.getConnection();;
        PreparedStatement stmt = null;
        boolean exists = false;

        ResultSet rs = null;

      try {
        // Existence means the guid-bound select returns at least one row; no column values are
        // read.
        stmt = con.prepareStatement(getSelectPrepareStatement());
        stmt.setString(1, primaryKey.guid); 
        rs = stmt.executeQuery();
        exists = rs.next();
      }catch (java.sql.SQLException sqle) {
       String message = "Exception searching row in "+ tableName+" : "+sqle.getMessage(); 
       sqle.printStackTrace();
       throw new javax.ejb.FinderException(message);
      }finally {
          obj.releaseConnection(con,stmt,rs);
      }
      return exists;
    }//end exists


    public java.util.Enumeration getAllRulesetNames(com.melsanix.qrules.ejb.RuleSetBean obj) throws javax.ejb.FinderException {
        
        Connection con = obj.getConnection();;
        Statement stmt = null;
        Vector retVal = new Vector();
        ResultSet rs = null;
       
        try {
           // Pairs the first and third configured columns, but only the first, the guid, is kept,
           // so the result is an enumeration of RuleSetPk keys and is empty for an empty table.
           String sqlString =  "SELECT "+columnNames[0]+" ,"+columnNames[2]+" FROM "+tableName;
           stmt = con.createStatement();
           rs = stmt.executeQuery(sqlString);
           while(rs.next()) {
               String guid = rs.getString(1);
               String rpname = rs.getString(2);
               retVal.add(new RuleSetPk(guid));
           }
          }catch (java.sql.SQLException sqle) {
             sqle.printStackTrace();
             
             String message = "Exception getting rows in "+ tableName+" : "+sqle.getMessage();
             throw new javax.ejb.FinderException(message);
            }finally{

                obj.releaseConnection(con,stmt,rs);
            }
        return retVal.elements();
    }//end getAllRulesetNames


    public String[] getDefaultColumnNames() {
        return DEFAULT_COLUMNNAMES;
    }

    public String getDefaultTableName() {
        return DEFAULT_TABLENAME;
    }

    public String getHandlerIdentification() {
    java.lang.String retval = HANDLER_ID;

    return retval;
  }

   /**
    * Returns column 1 of the first row matching the project name; no match raises an EJBException,
    * while SQL errors reach the caller as SQLException. It takes its own connection from the bean
    * and releases it in the finally block, on the return path as well.
    */
   private String getProjectGUIDFromProjectName(String projectName,RuleSetBean obj) throws SQLException {
	Connection con = obj.getConnection();;
      
      PreparedStatement pstmt = null;
      ResultSet rs = null;
      try {
        pstmt = con.prepareStatement(getProjectGUIDPrepareStatement());
        pstmt.setString(1,projectName);
        rs = pstmt.executeQuery();
        if(rs.next()) {
            return rs.getString(1);
        }else {
           throw new EJBException("GUID for project "+projectName+ " could not be found ");
        }//end if
        
     }finally {
         obj.releaseConnection(con,pstmt,rs);
     }
  }

  public void load(com.melsanix.qrules.ejb.RuleSetPk primaryKey, com.melsanix.qrules.ejb.RuleSetBean obj) {
      Connection con = obj.getConnection();;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      try {
         columnIndex = 0;
         stmt = con.prepareStatement(getSelectPrepareStatement());
         columnIndex = 0;
         stmt.setString(1, primaryKey.guid); 
         rs = stmt.executeQuery();
         // A missing row becomes an EJBException whose message takes the name from the bean's
         // current value rather than from the key.
         if (!rs.next()){
            throw new EJBException("Exception loading row from "+ tableName+" : No representation of ruleSet with name "+((AbstractRuleset)obj.value).getName());
         }
         loadRuleSetFields(rs,obj);
         
       }catch (java.sql.SQLException sqle) {
          sqle.printStackTrace();              
          EJBException ejbExc =  new EJBException("Exception loading row from "+ tableName+" :"+sqle.getMessage(),sqle);
          throw(ejbExc);    
	  }finally {
          obj.releaseConnection(con,stmt,rs); 
       }//end finally
    }//load

	/**
	 * Reads guid from column 1, name from column 3, modified time from column 4 and XML from
	 * column 6; columns 2 and 5 are not read here. Example: a bean with guid "R1", time 200 and a
	 * parsed value, checked against a row with "R1" and 200, returns after updating guid and name;
	 * a row with "R2" or time 201 overwrites all three fields and re-parses.
	 */
	protected void loadRuleSetFields(ResultSet rs, RuleSetBean ruleSet) throws SQLException {
     String newGuid = rs.getString(1);
     String newName =  rs.getString(3);
     long newModifiedTime = rs.getLong(4);

  
         //check the fields ......
         if(optimizeRulesetLoading) {
             String oldGuid = ruleSet.guid;
             String oldName = ruleSet.rulesetName;
             ruleSet.guid = newGuid;
             ruleSet.rulesetName = newName;
              // A null old guid marks a bean that has never been loaded, so it always falls
              // through to parsing.
              if(oldGuid != null && oldGuid.equals(ruleSet.guid)) {
                long oldModifiedTime = ruleSet.modifiedTime;
			    ruleSet.modifiedTime = newModifiedTime;
				if (ruleSet.modifiedTime == oldModifiedTime && ruleSet.value != null) {
					return;
                }//we have not been modified and we have a value
            }
         }
         ruleSet.guid = newGuid;
         ruleSet.rulesetName = newName;
         ruleSet.modifiedTime = newModifiedTime; //we have been intialized
   

        //get the XML
        byte[] xmlstring = rs.getBytes(6);

        // Trimmed bytes are parsed; a null result raises an EJBException naming the ruleset, and
        // parser failures are wrapped with their original cause.
        byte[] newxmlstring = ByteUtil.trimByteArray(xmlstring);

        if(newxmlstring != null) {
             try {
           
		        ruleSet.value = (Ruleset)NewParserMain.loadRuleset(newxmlstring);

            }catch (java.lang.Exception ex) {
             throw new EJBException("Exception while parsing ruleset "+ruleSet.rulesetName,ex);
            }
        }else {
          throw new EJBException("XML bytes for ruleset "+ruleSet.rulesetName+ " is null");
        }  
      
    }//protected   load
	
    public void postCreate(com.melsanix.qrules.ejb.RuleSetPk primaryKey,
    com.melsanix.qrules.ejb.RuleSetBean obj) throws javax.ejb.CreateException {
     // Called after create; when the bean has no value yet, nothing more is written.
     if (obj.value != null) {
              store(primaryKey,obj);
     }//end if
   }

    public void remove(com.melsanix.qrules.ejb.RuleSetPk primaryKey, 
    com.melsanix.qrules.ejb.RuleSetBean obj) throws javax.ejb.RemoveException{
        
        Connection con = obj.getConnection();;
        PreparedStatement stmt = null;
        try{
            stmt = con.prepareStatement(getDeletePrepareStatement());
            stmt.setString(1,primaryKey.guid);
            stmt.executeUpdate();
        }catch (SQLException sqle) {
            
            String message = "Exception deleting row from "+ tableName+" :"+sqle.getMessage();
            throw new RemoveException(message);
        }finally {
            obj.releaseConnection(con,stmt,null);
        }//end finally
    }//end remove()

	public void store(com.melsanix.qrules.ejb.RuleSetPk primaryKey, 
    com.melsanix.qrules.ejb.RuleSetBean obj)  {
        
      // A null value has nothing to serialize, so the call returns without touching the database.
      if( obj.value == null ) return;

        Connection con = obj.getConnection();;
      PreparedStatement stmt = null;
      
      try {
           updateIndex = 2;
           stmt = con.prepareStatement(getUpdatePrepareStatement());
           updateIndex = 1;      
           storeRuleSetFields(obj,primaryKey,stmt);
           stmt.executeUpdate();
      
        }catch (SQLException sqle) {
           // SQL errors are printed and rethrown unchecked as EJBException with the cause, which
           // is why store declares no checked exception.
           String message = "Exception storing row in "+ tableName+" :"+sqle.getMessage();
           sqle.printStackTrace();
           throw new EJBException(message, sqle);
         }finally {
                obj.releaseConnection(con,stmt,null);
        }
     }

    /**
     * Serializes the value, then looks up the project guid by the ruleset's project name before
     * binding anything, so a missing project aborts with EJBException and no update runs. Binds
     * name at 1, modified time at 2, ruleset type at 3, the XML stream of exact byte length at 4
     * and the guid at 5, so the update statement must use that order.
     */
    protected void storeRuleSetFields(RuleSetBean ruleset, RuleSetPk pk, PreparedStatement pstmt) throws SQLException  {
        
         byte[] xmlstring = null;
         //write the ruleset
         try {
             xmlstring = NewParserMain.writeXml(ruleset.value);
         }catch (java.lang.Exception ex) {
             throw new EJBException("Exception converting ruleset "+ruleset.rulesetName+" to bytes",ex);
          }

       InputStream is = new ByteArrayInputStream(xmlstring);
       // Project name and type are read by casting value to AbstractRuleset, so a stored value of
       // any other type fails with ClassCastException.
       String projectName = ((AbstractRuleset)ruleset.value).getProjectName();

       //get guid
       String projectGUID = getProjectGUIDFromProjectName(projectName,ruleset);

       if(xmlstring != null) {
		pstmt.setString(1, ruleset.rulesetName);
		pstmt.setLong(2,ruleset.modifiedTime);
		pstmt.setString(3, ((AbstractRuleset)ruleset.value).getType());
		pstmt.setBinaryStream(4, is,xmlstring.length);
        pstmt.setString(5,pk.guid);
       }
  }

}
