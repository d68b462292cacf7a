/*
 * Stores alias sets in a database table as serialized XML through JDBC, and reads them back. Both
 * constructors build the SQL provider and the close helper, then store the connection and probe
 * the table, so every later call depends on that connection. Each write first runs a lookup to
 * refuse a duplicate or a missing row, then prepares a second statement that inserts, updates or
 * deletes. Each read runs a join query keyed by project or ruleset plus a language code, and
 * parses column 5 of the first row back into an AliasSet. SQL and serialization failures are
 * rethrown as RuleException, and statements and result sets are closed in finally blocks.
 */
package com.melsanix.qrules.io;

import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.engine.AbstractAliasSet;
import com.melsanix.qrules.engine.AbstractProject;
import com.melsanix.qrules.engine.AbstractRuleset;
import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.parser.AliasParserMain;
import com.melsanix.qrules.sql.QuickRulesPersistenceHandler;
import com.melsanix.qrules.util.ByteUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseAliasPersistenceHandler {
	
	/**
	 * Set only by setAndTestConnection; every statement in this class is prepared on it through
	 * getConnection.
	 */
	private Connection con = null;
	private QuickRulesPersistenceHandler persistenceHandler;
	private DatabaseSqlHandler sqlHandler;
	private Map statements =  new HashMap(20);
	

	/**
	 * Takes a connection that is already open. The persistence handler is created before the probe
	 * because the probe's finally block calls its close method.
	 */
	public DatabaseAliasPersistenceHandler(Connection con)
	throws SQLException {
		sqlHandler = new DatabaseSqlHandler(3);
		persistenceHandler = new QuickRulesPersistenceHandler(false);
		setAndTestConnection(con);

	}

	/**
	 * Opens its own connection through DriverManager. A driver class missing from the classpath
	 * surfaces as ClassNotFoundException from Class.forName, and a failure to instantiate it is
	 * turned into an SQLException that names the driver.
	 */
	public DatabaseAliasPersistenceHandler(String driverName, String url, String user,
		String password)
			throws ClassNotFoundException, SQLException {
                
		sqlHandler = new DatabaseSqlHandler(3);

		//
		//  The following test is to verify the JDBC driver is actually
		//  on the classpath.
		//
		Class clazz = Class.forName(driverName);
		try {
			clazz.newInstance();
		}
		catch ( Exception e ) {
			throw new SQLException ("Could not get instance of driver " + driverName);
		}
		Connection con = DriverManager.getConnection(url, user,password);
		// the connection test closes its statement through the persistence handler
		persistenceHandler = new QuickRulesPersistenceHandler(false);
		setAndTestConnection(con);
	}
    
    /**
     * Protected so that a subclass can supply the connection; getPreparedStatement always reads it
     * through this method rather than through the field.
     */
    protected Connection getConnection() {
        return con;
    }

    /**
     * The caller owns the returned statement and must close it; every caller here does so through
     * persistenceHandler.close in a finally block.
     */
    protected PreparedStatement getPreparedStatement(String sql)
	throws SQLException {
		PreparedStatement ps = null;
		ps = getConnection().prepareStatement(sql);
		return ps;
	}

	

	//
	//  TEST FOR PERMISSIONS
        //
	public void isAliassetExportPossible() throws SQLException {
         	PreparedStatement ps = null;
                try {
                    ps = getPreparedStatement(sqlHandler.getSelectPrepareStatement());
                }
                finally {
                    persistenceHandler.close(null, ps, null);
                }
	}
        

	/**
	 * The field is assigned before anything else because getPreparedStatement reads the connection
	 * through getConnection.
	 */
	void setAndTestConnection(Connection con) throws SQLException{
		this.con = con;

		// Preparation happens outside the try, so a failure here propagates with the driver's own
		// message rather than the table-name message below.
		PreparedStatement ps = getPreparedStatement(sqlHandler.getAllStatement());
		ResultSet rs = null; 
		
		try {
			rs = ps.executeQuery ();
			// Reads column 1 of every row so that a table with an unexpected layout fails here, at
			// construction, rather than on first use.
			while (rs.next()) {
				rs.getString(1);
			}

		} catch (SQLException sqle) {
			throw new SQLException ("No table named " + sqlHandler.getTableName() + " found in database : " + sqle.getMessage());
		}
		finally {
			persistenceHandler.close(null, ps, rs);
		}

	}
        
        

	/**
	 * These four capability flags are constant true and do not consult the database.
	 */
	public boolean supportsAddAliasSet(){
		return true;
	}
	public boolean supportsDeleteAliasSet(){
		return true;
	}
	public boolean supportsListAliasSetNames(){
		return true;
	}
	public boolean supportsUpdateAliasSet(){
		return true;
	}
        
        
	  /**
	   * Collects column 1 of every row that the all-rows statement returns. An empty table gives a
	   * zero-length array, not null.
	   */
	  public String[] listAliasSetNames()
	  throws RuleException, UnsupportedOperationException
	  {
		  List arr = new ArrayList(10);
		  PreparedStatement ps = null;
		  ResultSet rs = null;
		  try {
			  ps = getPreparedStatement(sqlHandler.getAllStatement());
			  rs = ps.executeQuery();
			  while (rs.next()) {
			  	arr.add(rs.getString(1));
			  }
		  }
		  catch (SQLException sqle) {
			   throw new RuleException(sqle);
		  }
		  finally {
			  persistenceHandler.close(null, ps, rs);
		  }


		  // Copies the raw list into a typed array; each element is cast to String.
		  String[] sarr = new String[arr.size()];
		  for (int i=0; i<arr.size(); i++){
			  sarr[i]= (String) arr.get(i);
		  }
		  return sarr;
	}
        
        /**
         * Runs two steps that are not combined into one transaction: a GUID lookup that refuses an
         * existing row, then the insert. The owning entity id is obtained from persistenceHandler
         * using this connection.
         */
        public void addAliasSet(AbstractAliasSet aliasSet) 
	      throws RuleException, UnsupportedOperationException 
	{

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			ps = getPreparedStatement(sqlHandler.getSelectPrepareStatement());
			ps.setString(1, aliasSet.getGUID());
			rs = ps.executeQuery();
			if (rs.next()) {
				throw new RuleException("There already exists a aliasSet with the name "+
                                aliasSet.getName());
			}
		}catch (SQLException sqle) {
			throw new RuleException(sqle);
		}
		finally {
			persistenceHandler.close(null, ps, rs);
		}

		
		try {
			  // The cast means only AliasSet instances can be stored; any other AbstractAliasSet
			  // fails with ClassCastException, which is wrapped as RuleException by the catch
			  // below.
			  byte[] xmlstring = AliasParserMain.writeXml((AliasSet)aliasSet);
			  
			  InputStream is = new ByteArrayInputStream(xmlstring);
			  ps = getPreparedStatement(sqlHandler.getInsertPrepareStatement());
			  ps.setString(1, aliasSet.getGUID());
			  ps.setString(2,persistenceHandler.getEntityIdForAliasSet(con, aliasSet.getGUID()));
			  // Insert parameters are, in order: GUID, owner id, current time in epoch
			  // milliseconds, language code, and the XML bytes as a stream of exactly
			  // xmlstring.length bytes.
			  ps.setLong(3,System.currentTimeMillis());
			  ps.setString(4,aliasSet.getLanguageCode());
			  ps.setBinaryStream(5,is,xmlstring.length);
			  ps.executeUpdate();

		  }
		  catch (Exception ex) {
			 throw new RuleException (ex);
		  }
		  finally {
			  persistenceHandler.close(null, ps, null);
		  }
    
}
    /**
     * Same two-step flow as addAliasSet, but the owner column is bound directly to the project's
     * GUID instead of being looked up.
     */
    public void addAliasSetOfProject(AbstractProject project, AbstractAliasSet aliasSet) 
	      throws RuleException, UnsupportedOperationException 
	   {
		  
		  
		  // Now add this to the table
		  PreparedStatement ps = null;
		  ResultSet rs = null;
		  try {

			  ps = getPreparedStatement(sqlHandler.getSelectPrepareStatement());
			  ps.setString(1, aliasSet.getGUID());
			  rs = ps.executeQuery();
			  if (rs.next()) {
				  throw new RuleException("There already exists a aliasSet:" + aliasSet.getName() +" for the Project: " +project.getName());
			  }
		  }catch (SQLException sqle) {
			 
			  throw new RuleException(sqle);
		  }
		  finally {
			  persistenceHandler.close(null, ps, rs);
		  }

		  
		  try {
			  byte[] xmlstring = AliasParserMain.writeXml((AliasSet)aliasSet);
			  InputStream is = new ByteArrayInputStream(xmlstring);
			  ps = getPreparedStatement(sqlHandler.getInsertPrepareStatement());
			  ps.setString(1, aliasSet.getGUID());
			  ps.setString(2,project.getGUID());
			  ps.setLong(3,System.currentTimeMillis());
			  ps.setString(4,aliasSet.getLanguageCode());
			  ps.setBinaryStream(5, is, xmlstring.length);
			  ps.executeUpdate();

		  }
		  catch (Exception ex) {
			    throw new RuleException (ex);
		  }
		  finally {
			  persistenceHandler.close(null, ps, null);
		  }


     }
    /**
     * Same as addAliasSetOfProject, with the ruleset's GUID as the owner. The duplicate check is
     * still keyed only by the alias-set GUID, so the same GUID cannot be added under two rulesets.
     */
    public void addAliasSetOfRuleset(AbstractRuleset ruleset, AbstractAliasSet aliasSet) 
	      throws RuleException, UnsupportedOperationException 
	   {
		  
		  
		  // Now add this to the table
		  PreparedStatement ps = null;
		  ResultSet rs = null;
		  try {

			  ps = getPreparedStatement(sqlHandler.getSelectPrepareStatement());
			  ps.setString(1, aliasSet.getGUID());
			  rs = ps.executeQuery();
			  if (rs.next()) {
				  throw new RuleException("There already exists a aliasSet:" + aliasSet.getName() +" for the Ruleset: " +ruleset.getName());
			  }
		  }catch (SQLException sqle) {

			  throw new RuleException(sqle);
		  }
		  finally {
			  persistenceHandler.close(null, ps, rs);
		  }

		  
		  try {
			  byte[] xmlstring = AliasParserMain.writeXml((AliasSet)aliasSet);
			  InputStream is = new ByteArrayInputStream(xmlstring);
			  ps = getPreparedStatement(sqlHandler.getInsertPrepareStatement());
			  ps.setString(1, aliasSet.getGUID());
			  ps.setString(2,ruleset.getGUID());
			  ps.setLong(3,System.currentTimeMillis());
			  ps.setString(4,aliasSet.getLanguageCode());
			  ps.setBinaryStream(5, is, xmlstring.length);
			  ps.executeUpdate();

		  }
		  catch (Exception ex) {
			    throw new RuleException (ex);
		  }
		  finally {
			  persistenceHandler.close(null, ps, null);
		  }


     }
   
	/**
	 * The first step only confirms that a row with this GUID exists and throws if none does. The
	 * second step rewrites the timestamp and the XML of that row.
	 */
	public void updateAliasSet(AbstractAliasSet aliasSet)
	throws RuleException, UnsupportedOperationException {
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		byte[] xmlstring = null;
		try {

			ps = getPreparedStatement(sqlHandler.getSelectPrepareStatement());
			ps.setString(1, aliasSet.getGUID());
			rs = ps.executeQuery();
			if (!(rs.next())) {
				throw new RuleException("No such aliasSet: " + aliasSet.getName());
			}

			xmlstring = rs.getBytes(5); 

		} catch (SQLException sqle) {
			throw new RuleException(sqle);
		}
		finally {
			persistenceHandler.close(null, ps, rs);
		}
		

		  try {
			  // The bytes read in the first step are replaced here by a fresh serialization, so
			  // the stored XML always comes from the in-memory object.
			  xmlstring = AliasParserMain.writeXml((AliasSet)aliasSet);
				InputStream is = new ByteArrayInputStream(xmlstring);
				ps = getPreparedStatement(sqlHandler.getUpdatePrepareStatementForAliasSet());
				// Update parameters are timestamp, XML stream and then GUID, so the GUID binds to
				// the statement's last placeholder.
				ps.setLong(1,System.currentTimeMillis());
			    ps.setBinaryStream(2,is ,xmlstring.length);
			    ps.setString(3,aliasSet.getGUID());
				ps.executeUpdate();

		  }
		  catch (Exception ex) {
			    ex.printStackTrace();
			    throw new RuleException (ex);
		  }
		  finally {
			  persistenceHandler.close(null, ps, null);
		  }


     }

        

    /**
     * The existence check binds the alias-set name to the lookup statement, while the delete
     * itself is parameterized only by the project name.
     */
    public void deleteAliasSetOfProject(String projectName, String aliasSetName)
	throws RuleException, UnsupportedOperationException {
		
		

		  // Now delete this to the table
		  PreparedStatement ps = null;
		  ResultSet rs = null;
		 
		  try {

			  ps = getPreparedStatement(sqlHandler.getSelectPrepareStatement());
			  ps.setString(1, aliasSetName);
			  rs = ps.executeQuery();
			  if (!(rs.next())) {
				  throw new RuleException("No such aliasSet: " +aliasSetName +" in project :" +projectName);
			  }

		  } catch (SQLException sqle) {
			  throw new RuleException(sqle);
		  }
		  finally {
			  persistenceHandler.close(null, ps, rs);
		  }
		  try {
				ps = getPreparedStatement(sqlHandler.getDeleteStatementForAliasSetOfProject());
				ps.setString(1,projectName);
				ps.executeUpdate();

		  }
		  catch (Exception ex) {
			    throw new RuleException (ex);
		  }
		  finally {
			  persistenceHandler.close(null, ps, null);
		  }
    }

    /**
     * Mirrors deleteAliasSetOfProject: the lookup uses the alias-set name, and the delete binds
     * only the ruleset name.
     */
    public void deleteAliasSetOfRuleset(String rulesetName, String aliasSetName)
	throws RuleException, UnsupportedOperationException {
		
		  // Now delete this to the table
		  PreparedStatement ps = null;
		  ResultSet rs = null;
		 
		  try {

			  ps = getPreparedStatement(sqlHandler.getSelectPrepareStatement());
			  ps.setString(1, aliasSetName);
			  rs = ps.executeQuery();
			  if (!(rs.next())) {
				  throw new RuleException("No such aliasSet: " +aliasSetName + " in ruleset :" +rulesetName);
			  }

		  } catch (SQLException sqle) {
			  throw new RuleException(sqle);
		  }
		  finally {
			  persistenceHandler.close(null, ps, rs);
		  }
		  try {
				ps = getPreparedStatement(sqlHandler.getDeleteStatementForAliasSetOfRuleset());
				ps.setString(1,rulesetName);
				ps.executeUpdate();

		  }
		  catch (Exception ex) {
			    throw new RuleException (ex);
		  }
		  finally {
			  persistenceHandler.close(null, ps, null);
		  }
    }
    
     /**
      * Always asks for the en_US row. When the join returns several rows, only the first is used.
      */
     public AbstractAliasSet getAliasSetOfProject(String projectName)throws RuleException
		{
		  byte[] xmlstring  = null;
		  byte[] newxmlstring = null;
		  PreparedStatement ps = null;
		  ResultSet rs = null;
		  try {

			  ps = getPreparedStatement(sqlHandler.getJoinSelectStatementForAliasSetOfProject());
			  ps.setString(1, projectName);
			  ps.setString(2, "en_US");
			  rs = ps.executeQuery();
			  if (!(rs.next())) {
				  throw new RuleException("No AliasSet in Project :" + projectName );
			  }
			  
			  // Column 5 of the result holds the stored XML. The bytes pass through
			  // ByteUtil.trimByteArray before they are parsed.
			  xmlstring = rs.getBytes(5);
			  newxmlstring = ByteUtil.trimByteArray(xmlstring);
			  
		   } catch (SQLException sqle) {
			    
			  throw new RuleException(sqle);
		  }
		  finally {
			  persistenceHandler.close(null, ps, rs);
		  }
			
              try{
                  
                  // Parsing happens after the result set is closed, so the statement is released
                  // before the XML is processed. Parse errors and a failed cast are wrapped as
                  // RuleException.
                  AliasSet aliasSet = (AliasSet)AliasParserMain.loadAliasSet(newxmlstring);
                  return aliasSet;
              }
              catch (Exception ex){
                  throw new RuleException(ex);
              }
		
	}
    /**
     * A null language code falls back to en_US. For example, getAliasSetOfProject(p, null) binds
     * the same parameters as getAliasSetOfProject(p).
     */
    public AbstractAliasSet getAliasSetOfProject(String projectName, String languageCode)throws RuleException
		{
		  byte[] xmlstring  = null;
		  byte[] newxmlstring = null;
		  PreparedStatement ps = null;
		  ResultSet rs = null;
		  try {

			  ps = getPreparedStatement(sqlHandler.getJoinSelectStatementForAliasSetOfProject());
			  ps.setString(1, projectName);
			  if (languageCode == null) {
				  ps.setString(2, "en_US");
			  } else {
				  ps.setString(2, languageCode);
			  }
			  rs = ps.executeQuery();
			  if (!(rs.next())) {
				  // The message prints the language code as passed, so it shows "null" when the
				  // en_US default was actually queried.
				  throw new RuleException("No AliasSet in Project :" + projectName +" with the language code :"+languageCode);
			  }
			  
			  xmlstring = rs.getBytes(5);
			  newxmlstring = ByteUtil.trimByteArray(xmlstring);
			  
		   } catch (SQLException sqle) {
			   throw new RuleException(sqle);
		  }
		  finally {
			  persistenceHandler.close(null, ps, rs);
		  }
			
              try{
                  
                  AliasSet aliasSet = (AliasSet)AliasParserMain.loadAliasSet(newxmlstring);
                  return aliasSet;
              }
              catch (Exception ex){
                  throw new RuleException(ex);
              }
		
	}
    /**
     * Looks up by project and ruleset together with the fixed language en_US, then reads and
     * parses column 5 in the same way as the project variant.
     */
    public AbstractAliasSet getAliasSetOfRuleset(String projectName, String rulesetName)throws RuleException
		{
		  byte[] xmlstring = null;
		  byte[] newxmlstring = null;
		  PreparedStatement ps = null;
		  ResultSet rs = null;
		  try {

			  ps = getPreparedStatement(sqlHandler.getJoinSelectStatementForAliasSetOfRuleset());
			  // Parameter order must match the join statement's placeholders.
			  ps.setString(1, projectName);
			  ps.setString(2, rulesetName);
			  ps.setString(3, "en_US");
			  rs = ps.executeQuery();
			  if (!(rs.next())) {
				  throw new RuleException("No AliasSet in Ruleset :" + rulesetName);
			  }

			  xmlstring = rs.getBytes(5); 
			  newxmlstring = ByteUtil.trimByteArray(xmlstring);
		  }
		  catch (SQLException sqle) {
			  // The trace is printed before wrapping; the caller still receives a RuleException.
			  sqle.printStackTrace();
			  throw new RuleException(sqle);
		  }
		  finally {
			  persistenceHandler.close(null, ps, rs);
		  }
			
              try{
                  AliasSet aliasSet = (AliasSet)AliasParserMain.loadAliasSet(newxmlstring);
                  return aliasSet;
              }
              catch (Exception ex){
                  throw new RuleException(ex);
              }
		
	}
    /**
     * A null language code falls back to en_US. The three parameters are bound in the order
     * project, ruleset, language.
     */
    public AbstractAliasSet getAliasSetOfRuleset(String projectName, String rulesetName, String languageCode)throws RuleException
		{
		  byte[] xmlstring = null;
		  byte[] newxmlstring = null;
		  PreparedStatement ps = null;
		  ResultSet rs = null;
		  try {
			  ps = getPreparedStatement(sqlHandler.getJoinSelectStatementForAliasSetOfRuleset());
			  ps.setString(1, projectName);
			  ps.setString(2, rulesetName);
			 
			  if (languageCode == null) {
				  ps.setString(3, "en_US");
			  } else {
				  ps.setString(3, languageCode);
			  }
			  rs = ps.executeQuery();
			  if (!(rs.next())) {
				  throw new RuleException("No AliasSet in : " + rulesetName + " with language code : " + languageCode);
			  }
			  xmlstring = rs.getBytes(5);
			  newxmlstring = ByteUtil.trimByteArray(xmlstring); 
		  }
		  catch (SQLException sqle) {
			  throw new RuleException(sqle);
		  }
		  finally {
			  persistenceHandler.close(null, ps, rs);
		  }
			
              try{                  
                  AliasSet aliasSet = (AliasSet)AliasParserMain.loadAliasSet(newxmlstring);
                  return aliasSet;
              }
              catch (Exception ex){
                  throw new RuleException(ex);
              }
		
	}
    /**
     * Returns column 1 of the first row found for the given alias-set GUID, and throws
     * RuleException when there is no row. Any exception is rethrown as is after the finally block
     * closes the statement and result set.
     */
    private String getEntityIdForAliasSet(String asGuid)throws Exception{
    	PreparedStatement ps = null;
		ResultSet rs = null; 
		try {
		ps = getPreparedStatement(sqlHandler.getEntityIdPrepareStatementForAliasSet());
		ps.setString(1,asGuid);
		rs = ps.executeQuery();
		if(rs.next()) {
			String entityId = rs.getString(1);
			return entityId;
		} else {
			throw new RuleException("AliasSet does not contain the Project with the id:");
		}
		} catch (Exception ex) {
			throw ex;
		}
		finally {
			persistenceHandler.close(null, ps, rs);
		}
    }
    

}
