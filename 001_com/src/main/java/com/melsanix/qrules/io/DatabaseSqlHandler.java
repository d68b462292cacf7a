package com.melsanix.qrules.io;

import com.melsanix.qrules.sql.QuickRulesSqlHandler;

import java.sql.PreparedStatement;

/**
* SQL handler for the QuickRules project, ruleset and aliasset tables.
* The type given to the constructor selects the table name and its columns.
* The statement getters delegate to QuickRulesSqlHandler so that they can be
* used by the database persistence handlers of this package.
*/
class DatabaseSqlHandler extends QuickRulesSqlHandler {
  
  /**
   * Any type other than 1 to 3 leaves the table name and columns as the superclass sets them.
   */
  private int type = PROJECT;

  //Record types, each selecting a table and its columns.
  public static final int PROJECT = 1;
  public static final int RULESET = 2;
  public static final int ALIASSET = 3;

  public DatabaseSqlHandler() {
    super();
  }

  /**
   * The type picks the table and column set once; statements built later use that choice.
   */
  public DatabaseSqlHandler(int type) {
    super();
    this.type = type;
    switch(this.type) {
      case PROJECT:
        tableName = "QUICKRULES_PROJECT";
        columnNames = QuickRulesSqlHandler.PROJECT_COLUMNS;
        break;
      case RULESET: 
        tableName = "QUICKRULES_RULESET";
        columnNames = QuickRulesSqlHandler.RULESET_COLUMNS;
        break;
      case ALIASSET: 
        tableName = "QUICKRULES_ALIASSET";
        columnNames = QuickRulesSqlHandler.ALIASSET_COLUMNS;
        break;
      // An unknown type is silently accepted, so the statement getters then work on the superclass
      // defaults.
      default:
      //nothing
    }

  }

  /**
   * Errors during close are printed and swallowed so a close failure never hides the caller's own
   * exception.
   */
  public void close(PreparedStatement preparedStatement) {

    try {
  		if (preparedStatement != null)
          preparedStatement.close();
	} catch(Exception anye) {
      anye.printStackTrace();
      System.err.println("Error in closing the PreparedStatement:" + anye.getMessage());
    }
  }

  protected String getAllStatement() {
  	return super.getAllStatement();
  }
  
  public String getDeletePrepareStatement() {
  	return super.getDeletePrepareStatement();
  }

  protected String getDeleteStatementForAliasSetOfProject() {
    return super.getDeleteStatementForAliasSetOfProject();
  }
  
  protected String getDeleteStatementForAliasSetOfRuleset() {
    return super.getDeleteStatementForAliasSetOfRuleset();
  }

  protected String getEntityIdPrepareStatementForAliasSet() {
    return super.getEntityIdPrepareStatementForAliasSet();
  }

  public String getHandlerIdentification() {
    // It returns a single space, not an empty string.
    return " ";
  }

  public String getInsertPrepareStatement() {
  	return super.getInsertPrepareStatement();
  }

  protected String getJoinDeletePrepareStatementForRuleset() {
    return super.getJoinDeletePrepareStatementForRuleset();
  }

  protected String getJoinSelectPrepareStatementForRuleset() {
    return super.getJoinSelectPrepareStatementForRuleset();
  }

  protected String getJoinSelectStatementForAliasSetOfProject() {
  	return super.getJoinSelectStatementForAliasSetOfProject();
  }
  
  protected String getJoinSelectStatementForAliasSetOfRuleset() {
  	return super.getJoinSelectStatementForAliasSetOfRuleset();
  }

  protected String getProjectGUIDPrepareStatement() {
    return super.getProjectGUIDPrepareStatement();
  }

  protected String getProjectNameStatement() {
    return super.getProjectNameStatement();
  }

  public String getSelectPrepareStatement() {
  	return super.getSelectPrepareStatement();
  }

  protected String getSelectPrepareStatementForProjectName() {
    return super.getSelectPrepareStatementForProjectName();
  }

  /**
  * Return the table name selected in the constructor.
  */
  public String getTableName() {
  	return tableName;
  }

  public String getUpdatePrepareStatement() {
    return super.getUpdatePrepareStatement();
  }
  
  protected String getUpdatePrepareStatementForAliasSet() {
    return super.getUpdatePrepareStatementForAliasSet();
  }

  /**
  * Reset index of the colum in the PreparedStatement.
  */
  protected void resetColumnIndex() {
    // Zero is the default state; the join statements are built with index 2 and must be followed
    // by this reset.
    this.columnIndex = 0;
  }

  /**
  * Reset the update index back to 1.
  */
  protected void resetUpdateIndex() {
    updateIndex = 1;
  }

  /**
  * Set the index of the colum in the PreparedStatement for SELECT.
  */
  protected void setColumnIndex(int ci) {
    this.columnIndex = ci;
  }
  
  /**  index starts from 1
  * There are 5 parameters to be changed for the designated ruleset.
  * rulesetname  
  * time
  * ruleset type  
  * ruleset body
  * rulesetguid
  */
  protected void setUpdateIndex(int ui) {
    // The index in effect changes the text of getUpdatePrepareStatement, so set it before that
    // call and reset it afterwards.
    this.updateIndex = ui;
  }

}//class
