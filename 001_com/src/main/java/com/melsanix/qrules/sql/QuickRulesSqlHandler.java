/*
 * Builds SQL statement text for the QUICKRULES project, ruleset and alias set tables, leaving
 * values as ? placeholders for the caller to bind. Each statement joins fixed text with fragments
 * from helpers inherited from BaseSqlHandler. Several of them read the inherited tableName,
 * columnNames and columnIndex, so those must describe the intended table when the getter is
 * called. Some getters build their string on the first call, keep it in a field and return that
 * same string afterwards; the rest rebuild the text on every call. An alias set points to its
 * owner through ENTITY_ID, which the join and delete statements compare with either a project's
 * PROJECT_ID or a ruleset's RULESET_ID.
 */
package com.melsanix.qrules.sql;

import com.melsanix.sql.BaseSqlHandler;

public abstract class QuickRulesSqlHandler extends BaseSqlHandler
{
  // table and column information for QUICKRULES_PROJECT table
  
  public static final String PROJECT_TABLE = "QUICKRULES_PROJECT";
  
  /**
   * Column names of the project table in table order; PROJECT_ID is the key that rulesets and
   * alias sets refer to.
   */
  public static final String[] PROJECT_COLUMNS = 
    {"PROJECT_ID", "NAME", "MODIFIED_TIME", "XMLSTRING"};
  
  // table and column information for QUICKRULES_RULESET table
  
  public static final String RULESET_TABLE = "QUICKRULES_RULESET";
  
  /**
   * Ruleset columns in table order; indexes 0 to 2 (RULESET_ID, PROJECT_ID, NAME) match the three
   * columns in the ruleset key insert when columnNames is this array.
   */
  public static final String[] RULESET_COLUMNS = 
    {"RULESET_ID", "PROJECT_ID", "NAME", "MODIFIED_TIME", "TYPE", "XMLSTRING"};
  
  // table and column information for QUICKRULES_ALIASSET table
  
  public static final String ALIASSET_TABLE = "QUICKRULES_ALIASSET";
  
  /**
   * Alias set columns in table order; ENTITY_ID holds the id of the owning project or ruleset, and
   * this array's length bounds the SET loop in getUpdateAliasSetPrepareStatement.
   */
  public static final String[] ALIASSET_COLUMNS = 
    {"ALIASSET_ID", "ENTITY_ID", "MODIFIED_TIME", "LANGUAGE_CODE", "XMLSTRING"};
  
  /**
   * Appends a condition on the project alias's NAME, then, only when a ruleset alias is given, one
   * on that alias's NAME, then one on the alias set's LANGUAGE_CODE. Passing null for ruleset
   * gives two conditions, otherwise three.
   */
  private String constructClauseForAliasSet(String ruleset, String project,
                                            String aliasset)
  {
    StringBuffer buf = new StringBuffer(256);
    
    // The project condition goes first on both branches so that each constructAndStatement
    // fragment follows it.
    if (ruleset != null)
    {
      buf.append(constructWhereStatement(project, "NAME"));
      buf.append(constructAndStatement(ruleset, "NAME"));
    }
    else
    {
      buf.append(constructWhereStatement(project, "NAME"));
    }
    
    buf.append(constructAndStatement(aliasset, "LANGUAGE_CODE"));
    return buf.toString();
  }
  
  protected String getAliasSetIdPrepareStatementFromProjectGUID()
  {
    String clause = new StringBuffer("SELECT ALIASSET_ID FROM QUICKRULES_ALIASSET").append(
                                        constructWhereStatement("QUICKRULES_PROJECT", "PROJECT_ID")).toString();
    return clause;
  }
  
  protected String getAliasSetIdPrepareStatementFromRulesetGUID()
  {
    String clause = new StringBuffer("SELECT ALIASSET_ID FROM QUICKRULES_ALIASSET").append(
                                        constructWhereStatement("QUICKRULES_RULESET", "RULESET_ID")).toString();
    return clause;
  }
  
  /**
   * Deletes the alias sets whose ENTITY_ID equals the PROJECT_ID of a project picked by the name
   * condition, using a correlated EXISTS subquery so that no id has to be looked up first.
   */
  protected String getDeleteStatementForAliasSetOfProject()
  {
    String clause = new StringBuffer("DELETE FROM QUICKRULES_ALIASSET WHERE EXISTS (SELECT * FROM QUICKRULES_PROJECT").append(
                                        constructWhereStatement("QUICKRULES_PROJECT", "NAME")).
                    append(" AND ").
                    append(constructEqualsClause("QUICKRULES_PROJECT", "PROJECT_ID", "QUICKRULES_ALIASSET", "ENTITY_ID")).append(")").toString();
    
    return clause;
  }
  
  /**
   * Same pattern as the project delete, but ENTITY_ID is matched against RULESET_ID of the
   * rulesets picked by the name condition.
   */
  protected String getDeleteStatementForAliasSetOfRuleset()
  {
    String clause = new StringBuffer("DELETE FROM QUICKRULES_ALIASSET WHERE EXISTS (SELECT * FROM QUICKRULES_RULESET").append(
                                        constructWhereStatement("QUICKRULES_RULESET", "NAME")).
                    append(" AND ").
                    append(constructEqualsClause("QUICKRULES_RULESET", "RULESET_ID", "QUICKRULES_ALIASSET", "ENTITY_ID")).append(")").toString();
    
    return clause;
  }
  
  /**
   * Takes one parameter, the alias set id, and returns the id of the project or ruleset that owns
   * it.
   */
  protected String getEntityIdPrepareStatementForAliasSet()
  {
    String clause = "SELECT ENTITY_ID FROM QUICKRULES_ALIASSET WHERE ALIASSET_ID = ?";
    return clause;
  }
  
  /**
   * Inserts columns 0, 1 and 3 of columnNames; for ALIASSET_COLUMNS these are ALIASSET_ID,
   * ENTITY_ID and LANGUAGE_CODE. The placeholders come from the question mark array. Unlike the
   * other key inserts, this text is not cached.
   */
  protected String getInsertKeyPrepareStatementForAliasSetBean()
  {
    String clause = new StringBuffer("INSERT INTO ").append(tableName).
                    append(" ( ").append(columnNames[0]).append(" , ").append(columnNames[1]).
                    append(" , ").append(columnNames[3]).append(" ) ").append(" VALUES ( ").
                    append(getArrayAsString(0, 3, getQuestionMarkArray())).append(" ) ").toString();
    
    return clause;
  }
  
  /**
   * Null until the first call of getInsertKeyPrepareStatementForBeans, then holds the statement it
   * built.
   */
  private String insertKeyPrepareStatementForBeans = null;
  
  /**
   * Builds a two-column insert of columnNames[0] and columnNames[1] once. tableName and
   * columnNames are read only on that first call, so later changes to them do not reach the
   * returned text.
   */
  protected String getInsertKeyPrepareStatementForBeans()
  {
    if (insertKeyPrepareStatementForBeans == null)
    {
      insertKeyPrepareStatementForBeans = new StringBuffer("INSERT INTO ").
                                          append(tableName).append(" ( ").
                                          append(columnNames[0]).append(" , ").append(columnNames[1]).
                                          append(" ) ").append(" VALUES ( ").
                                          append(getArrayAsString(0, 2, getQuestionMarkArray())).
                                          append(" ) ").toString();
    }
    
    return insertKeyPrepareStatementForBeans;
  }
  
  /**
   * Separate cache for the permission set insert. It holds the same two-column text shape as the
   * generic bean insert.
   */
  private String insertKeyPrepareStatementForPermissionSetBean = null;
  
  protected String getInsertKeyPrepareStatementForPermissionSetBean()
  {
    if (insertKeyPrepareStatementForPermissionSetBean == null)
    {
      insertKeyPrepareStatementForPermissionSetBean = new StringBuffer("INSERT INTO ").
                                                      append(tableName).
                                                      append(" ( ").append(columnNames[0]).append(" , ").
                                                      append(columnNames[1]).append(" ) ").
                                                      append(" VALUES ( ").
                                                      append(getArrayAsString(0, 2, getQuestionMarkArray())).
                                                      append(" ) ").toString();
    }
    
    return insertKeyPrepareStatementForPermissionSetBean;
  }
  
  /**
   * Null until getInsertKeyPrepareStatementForRuleSetBean first runs.
   */
  private String insertKeyPrepareStatementForRuleSetBean = null;
  
  /**
   * Caches a three-column insert of columnNames 0 to 2. With RULESET_COLUMNS this is RULESET_ID,
   * PROJECT_ID and NAME, leaving MODIFIED_TIME, TYPE and XMLSTRING to a later update.
   */
  protected String getInsertKeyPrepareStatementForRuleSetBean()
  {
    if (insertKeyPrepareStatementForRuleSetBean == null)
    {
      insertKeyPrepareStatementForRuleSetBean = new StringBuffer("INSERT INTO ").append(tableName).
                                                append(" ( ").append(columnNames[0]).append(" , ").
                                                append(columnNames[1]).append(" , ").append(columnNames[2]).
                                                append(" ) ").
                                                append(" VALUES ( ").
                                                append(getArrayAsString(0, 3, getQuestionMarkArray())).
                                                append(" ) ").toString();
    }
    
    return insertKeyPrepareStatementForRuleSetBean;
  }
  
  /**
   * The ruleset name is the first placeholder, ahead of any the project condition adds. Only a
   * ruleset whose PROJECT_ID matches a project picked by that condition is deleted, so same-named
   * rulesets in other projects stay.
   */
  protected String getJoinDeletePrepareStatementForRuleset()
  {
    String clause = new StringBuffer("DELETE FROM QUICKRULES_RULESET WHERE NAME = ? AND EXISTS (SELECT * FROM QUICKRULES_PROJECT").
                    append(constructWhereStatement("QUICKRULES_PROJECT", "NAME")).
                    append(" AND ").
                    append(constructEqualsClause("QUICKRULES_RULESET", "PROJECT_ID", "QUICKRULES_PROJECT", "PROJECT_ID")).append(")").toString();
    
    return clause;
  }
  
  /**
   * Binds the ruleset name first and the project name second. Each row has the six ruleset columns
   * followed by the owning project's name.
   */
  protected String getJoinSelectPrepareStatementForRuleset()
  {
    String clause = "SELECT R.RULESET_ID, R.PROJECT_ID, R.NAME, R.MODIFIED_TIME, R.TYPE, " +
                    "R.XMLSTRING, P.NAME FROM QUICKRULES_RULESET R,QUICKRULES_PROJECT P " +
                    "WHERE R.NAME = ? AND P.NAME = ? AND R.PROJECT_ID = P.PROJECT_ID";
    return clause;
  }
  
  /**
   * Passing null as the ruleset alias leaves only the project name and language code conditions.
   * Rows carry the five alias set columns plus P.NAME, limited to alias sets owned by the project.
   */
  protected String getJoinSelectStatementForAliasSetOfProject()
  {
    String clause = new StringBuffer("SELECT A.ALIASSET_ID, A.ENTITY_ID, A.MODIFIED_TIME, " +
                                     "A.LANGUAGE_CODE, A.XMLSTRING, P.NAME FROM " +
                                     "QUICKRULES_ALIASSET A, QUICKRULES_PROJECT P").
                    append(constructClauseForAliasSet(null, "P", "A")).
                    append(" AND ").
                    append(constructEqualsClause("P", "PROJECT_ID", "A", "ENTITY_ID")).toString();
    
    return clause;
  }
  
  /**
   * Rows carry the five alias set columns plus the ruleset and project names, limited to alias
   * sets owned by a ruleset.
   */
  protected String getJoinSelectStatementForAliasSetOfRuleset()
  {
    // Binds the project name, ruleset name and language code, in the order set by
    // constructClauseForAliasSet. R is joined to P by PROJECT_ID.
    String clause = new StringBuffer("SELECT A.ALIASSET_ID, A.ENTITY_ID, A.MODIFIED_TIME, " +
                                     "A.LANGUAGE_CODE, A.XMLSTRING, R.NAME, P.NAME FROM " +
                                     "QUICKRULES_ALIASSET A, QUICKRULES_RULESET R, QUICKRULES_PROJECT P").
                    append(constructClauseForAliasSet("R", "P", "A")).
                    append(" AND ").
                    append(constructEqualsClause("R", "RULESET_ID", "A", "ENTITY_ID")).
                    append(" AND ").
                    append(constructEqualsClause("R", "PROJECT_ID", "P", "PROJECT_ID")).toString();
    
    return clause;
  }
  
  /**
   * Looks up a project's PROJECT_ID through the name condition from constructWhereStatement.
   */
  protected String getProjectGUIDPrepareStatement()
  {
    String clause = new StringBuffer("SELECT PROJECT_ID FROM QUICKRULES_PROJECT").
                    append(constructWhereStatement("QUICKRULES_PROJECT", "NAME")).toString();
    return clause;
  }

  /**
   * Matches on the ruleset name alone. A name used by rulesets in several projects returns one row
   * per ruleset.
   */
  protected String getRulesetGUIDFromRulesetNamePrepareStatement()
  {
    String clause = "SELECT RULESET_ID FROM QUICKRULES_RULESET WHERE NAME = ?";
    return clause;
  }
  
  /**
   * Narrows the name lookup to one project by also matching the project's NAME and joining on
   * PROJECT_ID, so same-named rulesets in other projects are excluded.
   */
  protected String getRulesetGUIDPrepareStatement()
  {
    String clause = new StringBuffer("SELECT RULESET_ID FROM QUICKRULES_RULESET , QUICKRULES_PROJECT").
                    append(constructWhereStatement("QUICKRULES_RULESET", "NAME")).
                    append(constructAndStatement("QUICKRULES_PROJECT", "NAME")).
                    append(" AND ").
                    append(constructEqualsClause("QUICKRULES_PROJECT", "PROJECT_ID", "QUICKRULES_RULESET", "PROJECT_ID")).toString();
    return clause;
  }
  
  /**
   * Selects every column in columnNames from tableName, filtered on the column at columnIndex. For
   * example, with PROJECT_COLUMNS and columnIndex 1 the filter is QUICKRULES_PROJECT.NAME = ?.
   */
  protected String getSelectPrepareStatementForProjectName()
  {
    String clause = new StringBuffer("SELECT ")
                    .append(getArrayAsString(0, columnNames.length, columnNames))
                    .append(" FROM ").append(tableName)
                    .append(" ").append(" WHERE ").append(tableName).append(".")
                    .append(columnNames[columnIndex])
                    .append(" = ?").toString();

    return clause;
  }

  
  /**
   * Null until the alias set update text is first built, then reused.
   */
  private String updateAliasSetPrepareStatement = null;
  
  protected String getUpdateAliasSetPrepareStatement()
  {
    if (updateAliasSetPrepareStatement == null)
    {
      StringBuffer buf = new StringBuffer(512);
      buf.append("UPDATE ").append(tableName);
      
      buf.append(" SET ");
      
      // Starts at index 2 to leave the two key columns out of SET. With columnNames equal to
      // ALIASSET_COLUMNS this yields "MODIFIED_TIME = ?,LANGUAGE_CODE = ?,XMLSTRING = ? ". The
      // loop bound comes from ALIASSET_COLUMNS while the names and the comma test use columnNames,
      // so both need the same length.
      for (int i = 2; i < ALIASSET_COLUMNS.length; i++)
      {
        buf.append(columnNames[i]).append(" = ?");
        if (i < columnNames.length - 1)
          buf.append(",");
        else
          buf.append(" ");
      }
      buf.append(getWhereClause());
      updateAliasSetPrepareStatement = buf.toString();
    }
    
    return updateAliasSetPrepareStatement;
  }
  
  /**
   * Binds MODIFIED_TIME, XMLSTRING and the alias set id in that order. ENTITY_ID and LANGUAGE_CODE
   * are left unchanged.
   */
  protected String getUpdatePrepareStatementForAliasSet()
  {
    String clause = "UPDATE QUICKRULES_ALIASSET SET MODIFIED_TIME = ?, XMLSTRING = ? " + 
                    " WHERE QUICKRULES_ALIASSET.ALIASSET_ID = ?";
    return clause;
  }
    
}
