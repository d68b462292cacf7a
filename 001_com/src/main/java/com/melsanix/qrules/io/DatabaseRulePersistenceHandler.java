package com.melsanix.qrules.io;

import com.melsanix.accesscontrol.io.DatabasePermissionSetPersistenceHandler;
import com.melsanix.accesscontrol.permission.PermissionSetPersistenceHandler;
import com.melsanix.qrules.engine.AbstractAliasSet;
import com.melsanix.qrules.engine.AbstractProject;
import com.melsanix.qrules.engine.AbstractRuleset;
import com.melsanix.qrules.engine.DuplicateEntityException;
import com.melsanix.qrules.engine.DuplicateProjectNameException;
import com.melsanix.qrules.engine.DuplicateRulesetNameException;
import com.melsanix.qrules.engine.NoSuchProjectException;
import com.melsanix.qrules.engine.NoSuchRuleException;
import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.engine.RulePersistenceHandler;
import com.melsanix.qrules.parser.NewParserMain;
import com.melsanix.qrules.rom.Ruleset;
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

/**
 *<b> Implementation of RulePersistenceHandler that uses a database and JDBC connection.</b>
* <pre>
* <strong>* How to connect to a database server : </strong>
*
* <strong>Using the constructor with the arguments of Driver name, URL, UserName and Password, </strong>
* <i>the connection will be established by DriverManager.getConnection(url, user, password); </i>
*
* Or <strong>using the constructor with the sole argument of JDBC connection, </strong>
* <i> which is got from other resources such like JNDI. This class does not close the connection. </i>
* </pre>
*/

public class DatabaseRulePersistenceHandler implements RulePersistenceHandler
{
  private QuickRulesPersistenceHandler persistenceHandler;

  private DatabaseSqlHandler sqlHandler;
  private Connection con = null;
  
  private Map statements = new HashMap(20);
  
 
  private DatabaseAliasPersistenceHandler daph;
  private DatabaseProjectPersistenceHandler dpph;
  private PermissionSetPersistenceHandler psph = null;

  /**
   * Set JDBC connection by the arguments of Driver, URL, UserName and Password,
   * using static <code>DriverManager.getConnection(url, user, password)</code>
   */
  public DatabaseRulePersistenceHandler(String driverName, String url, 
                                        String user, String password)
                        throws ClassNotFoundException, SQLException {
    sqlHandler = new DatabaseSqlHandler(DatabaseSqlHandler.RULESET);
    persistenceHandler = new QuickRulesPersistenceHandler(false);
    Connection con = null;
    
    //Load and instantiate the driver class.
    Class clazz = Class.forName(driverName);
    try {
      clazz.newInstance();
    } catch (Exception e) {
      throw new SQLException("Could not get instance of driver " + driverName);
    }

    // This local connection is handed to setAndTestConnection, which stores it in the field; the
    // field stays null until that call.
    con = DriverManager.getConnection(url, user, password);
    
    // Must run last: it sets the connection and builds the alias, project and permission-set
    // handlers, so every delegating method depends on it.
    setAndTestConnection(con);
 
  }
  
  /**
  * Get JDBC connection from arguments. 
  */
  public DatabaseRulePersistenceHandler(Connection con) throws SQLException {
    sqlHandler = new DatabaseSqlHandler(DatabaseSqlHandler.RULESET);
    persistenceHandler = new QuickRulesPersistenceHandler(false);
    // A connection passed in is never closed by this class; closing it stays with the caller.
    this.setAndTestConnection(con);
  }

  public void addAliasSet(AbstractAliasSet aliasset)
    throws DuplicateRulesetNameException, RuleException, UnsupportedOperationException
  {
    throw new UnsupportedOperationException("addAliasSet(AbstractAliasSet) is not supported any mode. Please use addAliasSetOfProject(AbstractProject, AbstractAliasSet) or addAliasSetOfRuleset(AbstractRuleset, AbstractAliasSet)");
  }
  
  public void addAliasSetOfProject(AbstractProject project, AbstractAliasSet aliasSet)
  	throws RuleException, UnsupportedOperationException
  {
    getDatabaseAliasPersistenceHandler().addAliasSetOfProject(project, aliasSet);
  }

  public void addAliasSetOfRuleset(AbstractRuleset ruleset, AbstractAliasSet aliasSet)
  	throws RuleException, UnsupportedOperationException
  {
    getDatabaseAliasPersistenceHandler().addAliasSetOfRuleset(ruleset, aliasSet);
  }
  
  public void addProject(AbstractProject project)
    throws DuplicateProjectNameException,RuleException, UnsupportedOperationException
  {
    getDatabaseProjectPersistenceHandler().addProject(project);
  }

  public void addRuleset(AbstractProject project, AbstractRuleset ruleset)
    throws DuplicateEntityException, RuleException, UnsupportedOperationException
  {
	PreparedStatement ps = null;
	ResultSet rs = null;
	
	//Check whether the ruleset already exists in Database, using guid to check.
  try {
  	// The column index is reset before the duplicate check because other methods leave it at 2
  	// after the join select.
  	sqlHandler.resetColumnIndex();
	  ps = getPreparedStatement(
	  	sqlHandler.getSelectPrepareStatement());
	  
	  ps.setString(1, ruleset.getGUID());

	  rs = ps.executeQuery();
	  
	  // Any row for this GUID counts as a duplicate, whatever its name or project.
	  if (rs.next()) {
	    throw new DuplicateEntityException(
		    "There alreay exists the ruleset: " + ruleset.getName()
		    + " in the Project: " + project.getName());
	  }

  } catch (SQLException sqle) {
  	throw new RuleException(sqle);
  } finally {
  	// The first statement is closed before the second is prepared, so both blocks reuse the ps
  	// variable.
  	persistenceHandler.close(null, ps, rs);
  }

	try {
	  // The cast means only Ruleset instances can be stored; other AbstractRuleset types fail here
	  // as RuleException.
	  byte[] xmlstring = NewParserMain.writeXml((Ruleset) ruleset);
	  
	  ps = getPreparedStatement(sqlHandler.getInsertPrepareStatement());
	  
	  InputStream is = new ByteArrayInputStream(xmlstring);

	  ps.setString(1, ruleset.getGUID());
	  ps.setString(2, project.getGUID());
	  ps.setString(3, ruleset.getName());
	  // The stored timestamp is epoch milliseconds from this machine's clock, not the database's.
	  ps.setLong(4, System.currentTimeMillis());
	  ps.setString(5, ruleset.getType());
	  // The stream length must equal the array length so the driver reads the whole XML body, e.g.
	  // 2048 bytes for a 2048-byte array.
	  ps.setBinaryStream(6, is, xmlstring.length);

	  ps.executeUpdate();

	} catch (Exception anye) {
	  throw new RuleException(anye);
	} finally {
    persistenceHandler.close(null, ps, null);	  
	}
  }
  
  /**
  * Add a Ruleset in the database, under the project named by the ruleset.
  */
  public void addRuleset(AbstractRuleset ruleset)
    throws DuplicateRulesetNameException, RuleException, UnsupportedOperationException {
    PreparedStatement ps = null;
    ResultSet rs = null;
    
    //Check whether such ruleset exists in Database. 
    try {
    	
  	  // As in the overload taking a project, the column index is reset before this select.
  	  sqlHandler.resetColumnIndex();
  	  ps = getPreparedStatement(sqlHandler.getSelectPrepareStatement());

  	  ps.setString(1, ruleset.getGUID());

	  rs = ps.executeQuery();

	  if (rs.next()) {
	    throw new DuplicateRulesetNameException ("There already exists a ruleset :"
		  + ruleset.getName() + " in the project: " + ruleset.getProjectName()
		);
	  }
	  
    } catch (SQLException sqle) {
    	throw new RuleException(sqle);
    } finally {
    	persistenceHandler.close(null, ps, rs);
    }

    try {
      byte[] xmlstring = NewParserMain.writeXml((Ruleset) ruleset);
      InputStream is = new ByteArrayInputStream(xmlstring);

      // The index is set to 0 before the insert SQL is built; that SQL's column list depends on
      // this state.
      sqlHandler.setColumnIndex(0);
      ps = getPreparedStatement(sqlHandler.getInsertPrepareStatement());

      ps.setString(1, ruleset.getGUID());
      // The project GUID is looked up by name on the shared connection, so the ruleset's project
      // name must already exist.
      ps.setString(2, persistenceHandler.getProjectGUID(con, ruleset.getProjectName()));
      ps.setString(3, ruleset.getName());
      long time = System.currentTimeMillis();
      ps.setLong(4, time);
      ps.setString(5, ruleset.getType());
      ps.setBinaryStream(6, is, xmlstring.length);

      ps.executeUpdate();

    } catch (Exception anye) {
      throw new RuleException(anye);
    } finally {
      persistenceHandler.close(null, ps, null);
    }

  }
  
  public void confirmProjectExport(AbstractProject project, boolean test) 
    throws NoSuchProjectException, RuleException, UnsupportedOperationException
  {
  	getDatabaseProjectPersistenceHandler().confirmProjectExport(project, test);
  }
  
  public void deleteRuleset(String projectName, String rulesetName)
    throws NoSuchRuleException, RuleException, UnsupportedOperationException {

	PreparedStatement ps = null;
	ResultSet rs = null;

	try {

  	  // Index 2 must be set before the join select SQL is generated; it shapes the statement text.
  	  sqlHandler.setColumnIndex(2);
	  ps = getPreparedStatement(
	  	  sqlHandler.getJoinSelectPrepareStatementForRuleset());
	  ps.setString(1, rulesetName);
	  ps.setString(2, projectName);

	  rs = ps.executeQuery();
	  // The existence check and the delete are separate statements with no transaction, so a
	  // concurrent change can still come between them.
	  if (!rs.next()) {
		throw new NoSuchRuleException(
		  "No such ruleset: " + rulesetName + " in project :" + projectName);
	  }

	} catch (SQLException sqle) {
	  throw new RuleException(sqle);
	} finally {
	  persistenceHandler.close(null, ps, rs);
	}

	try {
		ps = getPreparedStatement(sqlHandler.getJoinDeletePrepareStatementForRuleset());
		
	  ps.setString(1, rulesetName);
	  ps.setString(2, projectName);

	  // The index is reset only after the delete SQL was built with index 2 still in effect.
	  sqlHandler.resetColumnIndex();
	  ps.executeUpdate();

	} catch (Exception anye) {
	  throw new RuleException(anye);
	} finally {
	  persistenceHandler.close(null, ps, null);
	}

  }//method

  public AbstractAliasSet getAliasSetOfProject(String projectName)
    throws RuleException
  {
    return getDatabaseAliasPersistenceHandler().getAliasSetOfProject(projectName);
  }

  public AbstractAliasSet getAliasSetOfProject(String projectName, String languageCode)
    throws RuleException
  {
    return getDatabaseAliasPersistenceHandler().getAliasSetOfProject(projectName, languageCode);
  }

  public AbstractAliasSet getAliasSetOfRuleset(String projectName, String rulesetName)
    throws RuleException
  {
    return getDatabaseAliasPersistenceHandler().getAliasSetOfRuleset(projectName, rulesetName);
  }

  public AbstractAliasSet getAliasSetOfRuleset(String projectName, String rulesetName, String languageCode)
    throws RuleException
  {
    return getDatabaseAliasPersistenceHandler().getAliasSetOfRuleset(projectName, rulesetName, languageCode);
  }
  
  //This handler has only one Connection.
  protected Connection getConnection() {
    return con;
  }

  /**
   * Null until setAndTestConnection has succeeded.
   */
  protected DatabaseAliasPersistenceHandler getDatabaseAliasPersistenceHandler() {
    return daph;
  }

  protected DatabaseProjectPersistenceHandler getDatabaseProjectPersistenceHandler()
  {
    return dpph;
  }

  public List getMergedList() {
  	return getDatabaseProjectPersistenceHandler().getMergedList();
  }

  public PermissionSetPersistenceHandler getPermissionSetPersistenceHandler()
  {
  	return psph;
  }
  
  /**
  * Return a new PreparedStatement, created by the connection 
  * for the given String parameter 'ss'. 
  */
  protected PreparedStatement getPreparedStatement(String ss)
  	throws SQLException {
  	PreparedStatement ps = null; 
  	ps = getConnection().prepareStatement(ss);
  	
  	return ps;
  }

  public AbstractProject getProject(String projectName)
    throws NoSuchProjectException, RuleException
  {
    return getDatabaseProjectPersistenceHandler().getProject(projectName);
  }

  /**
  * @exception NoSuchRuleException
  *                          NoSuchRuleException will be thrown out when EITHER of following is satisfied.
  *                          1) no such a ruleset in the designated project
  *                          2) no such a project exists in the database (so there is no such a ruleset)
  */
  public AbstractRuleset getRuleset(String projectName, String rulesetName)
    throws NoSuchRuleException, RuleException {
	byte[] xmlstring = null;
	byte[] newxmlstring = null;
	PreparedStatement ps = null;
	ResultSet rs = null;
	  
	// Retrieves the Ruleset from the QuickRules database, 
	// using rulesetName and projectName
	try {
  	// Index 2 is used only while the SQL text is generated; it is reset before the result is read.
  	sqlHandler.setColumnIndex(2);
	  ps = getPreparedStatement(
	  	  sqlHandler.getJoinSelectPrepareStatementForRuleset());
	  ps.setString(1, rulesetName);
	  ps.setString(2, projectName);

  	sqlHandler.resetColumnIndex();
	  rs = ps.executeQuery();
	  
	  if (!rs.next()) {
		throw new NoSuchRuleException("No such ruleset: " + rulesetName + " in the project: " + projectName);
	  }
	  	
	  // Column 6 is taken to hold the XML body in the join select's result.
	  xmlstring = rs.getBytes(6);
	  // Trimming runs before parsing, so padding bytes returned by some column types do not reach
	  // the parser.
	  newxmlstring = ByteUtil.trimByteArray(xmlstring);
	} catch (SQLException sqle) {
		throw new RuleException(sqle);
	} finally {
      persistenceHandler.close(null, ps, rs);
	}

	//Creates the Ruleset from the xml string.
	try {
	  Ruleset ruleset = (Ruleset) NewParserMain.loadRuleset(newxmlstring);
	  
	  return ruleset;
	} catch (Exception anye) {
	  throw new RuleException(anye);
	}
  }//getRuleset

  public void isAliassetExportPossible() throws SQLException {
    getDatabaseAliasPersistenceHandler().isAliassetExportPossible();
  }

  /**
  * Delegates the check to the project persistence handler.
  */
  public void isProjectExportPossible() throws SQLException {
  	getDatabaseProjectPersistenceHandler().isProjectExportPossible();
  }
  
  public boolean isProjectMerged() {
  	return getDatabaseProjectPersistenceHandler().isProjectMerged();
  }
  
  /**
  * Currently, this method just prepares a very 
  * simple SQL statement and closes it again.
  */
  public void isRulesetExportPossible() throws SQLException {
  	
  	PreparedStatement ps = null;
  	
  	try {
  	  ps = 
  	  	getPreparedStatement(sqlHandler.getSelectPrepareStatement());
  	} finally {
      persistenceHandler.close(null, ps, null);
  	}
  }
 

  public String[] listProjectNames()
    throws RuleException, UnsupportedOperationException
  {
  	return getDatabaseProjectPersistenceHandler().listProjectNames();
  }

  public String[] listRulesetNames()
    throws RuleException, UnsupportedOperationException
  {
    List arr = new ArrayList(10);
    
    PreparedStatement ps = null;
    ResultSet rs = null;

    try {
      ps = getPreparedStatement("SELECT NAME FROM " + sqlHandler.getTableName());
      rs = ps.executeQuery();

      while (rs.next()) {
		// Column 1 is the ruleset name.
		arr.add(rs.getString(1)); //This index is designated as ResultSet.getString(int).
	  }
    } catch (SQLException sqle) {
    	throw new RuleException(sqle);
    } finally {
      persistenceHandler.close(null, ps, rs);
    }
    
    // An empty table yields an empty array, not null.
    String[] sarr = new String[arr.size()];
    for (int i = 0; i < arr.size(); i++) {
      sarr[i] = (String) arr.get(i);
    }
    return sarr;
  }

  /**
   * The connection is stored before the test query runs because getPreparedStatement reads it from
   * the field; it stays stored even if the test fails.
   */
  void setAndTestConnection(Connection con) throws SQLException
  {
	this.con = con;

	//Check that the ruleset table can be read.
	PreparedStatement ps = getPreparedStatement(sqlHandler.getAllStatement());
	ResultSet rs = null;
	try {
      rs = ps.executeQuery();

      // Every row is read through to confirm the table can be scanned; the values are discarded.
      while (rs.next()) {
         rs.getString(1);
      }
    } catch (SQLException sqle) {
      // Any SQLException here is reported as a missing table, though the original message is kept.
      throw new SQLException(
        "No table named " + sqlHandler.getTableName() + " found in database : " + sqle.getMessage()
      );
    } finally {
      persistenceHandler.close(null, ps, rs);
    }

	//Instatiate DatabaseAliasPersistenceHandler
	daph = new DatabaseAliasPersistenceHandler(con);
    dpph = new DatabaseProjectPersistenceHandler(con);
    
    //Instatiate PermissionSetPersistenceHandler
    psph = new DatabasePermissionSetPersistenceHandler(con);
  }

  public boolean supportsAddAliasSet()
  {
 	return getDatabaseAliasPersistenceHandler().supportsAddAliasSet();
  }
  
  /**
  * This will return <code>true</code>.
  */
  public boolean supportsAddProject() {
  	return true;
  }
  
  /**
  * This will return <code>true</code>.
  */
  public boolean supportsAddRuleset()  {
  	return true;
  }
 
  /**
  * This will return <code>true</code>.
  */
  public boolean supportsDeleteRuleset() {
  	return true;
  }
 
  /**
  * This will return <code>true</code>.
  */
  public boolean supportsListProjectNames() {
  	return true;
  }
 
  /**
  * This will return <code>true</code>.
  */
  public boolean supportsListRulesetNames() {
  	return true;
  }
  
  public boolean supportsUpdateAliasSet() 
  {
  	return getDatabaseAliasPersistenceHandler().supportsUpdateAliasSet();
  }

  /**
  * This will return <code>true</code>.
  */
  public boolean supportsUpdateProject() {
	return true;
  }
 
  /**
  * This will return <code>true</code>.
  */
  public boolean supportsUpdateRuleset() {
  	return true;
  }

  public void updateAliasSet(AbstractAliasSet aliasset)
    throws RuleException, UnsupportedOperationException
  {
    getDatabaseAliasPersistenceHandler().updateAliasSet(aliasset);
  }
  
  public void updateProject(AbstractProject project)
  	throws NoSuchProjectException, RuleException, UnsupportedOperationException
  {
  	 getDatabaseProjectPersistenceHandler().updateProject(project);
  }

  /**
  * Update the Ruleset in the database with new Ruleset.
  */
  public void updateRuleset(AbstractRuleset ruleset)
    throws NoSuchRuleException, RuleException, UnsupportedOperationException
  {
    PreparedStatement ps = null;
    ResultSet rs = null;
    
    //Check whether such ruleset exists in Database. 
    try {
	  // The column index is reset, as in addRuleset, so this select and the update below match
	  // on the GUID.
	  sqlHandler.resetColumnIndex();
	  ps = getPreparedStatement(sqlHandler.getSelectPrepareStatement());

	  ps.setString(1, ruleset.getGUID());

	  rs = ps.executeQuery();
	  // The check looks up by GUID only; a renamed ruleset is still found and updated.
	  if (!rs.next()) {
		throw new NoSuchRuleException("No such ruleset:" 
		  + ruleset.getName()
		  + ": in the project:" + ruleset.getProjectName());
	  }
	  
	  rs.getBytes(6);
	} catch (SQLException sqle) {
		throw new RuleException(sqle);
	} finally {
    persistenceHandler.close(null, ps, rs);
	}

	try {
	  byte[] xmlstring = NewParserMain.writeXml((Ruleset) ruleset);

      // The update index must be 2 while the update SQL is generated; it is restored to 1 right
      // after.
      sqlHandler.setUpdateIndex(2);
      ps = getPreparedStatement(sqlHandler.getUpdatePrepareStatement());
// Set update index back to 1
      sqlHandler.resetUpdateIndex();
	  InputStream is = new ByteArrayInputStream(xmlstring);

	  // The parameter order, name, time, type, body and then the GUID in the WHERE clause, must
	  // match the SQL built with update index 2.
	  ps.setString(1, ruleset.getName());
      long time = System.currentTimeMillis();
	  ps.setLong(2, time);
	  ps.setString(3, ruleset.getType());
	  ps.setBinaryStream(4, is, xmlstring.length);
	  ps.setString(5, ruleset.getGUID());
	  ps.executeUpdate();
	} catch (Exception anye) {
	  throw new RuleException(anye);
	} finally {
      persistenceHandler.close(null, ps, null);
	}
  }

}//class
