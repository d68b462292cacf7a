package com.melsanix.sql;

import java.util.Properties;
import java.util.StringTokenizer;

/**
 * BaseSqlHandler.java
 *
 * This abstract class is extended by the individual SQL handler classes.
 * Here are the functions common to these handler classes. Constants such as
 * OPENINGBRACE etc have been declared and initialised here at one place..
 * this decision was taken just to avoid the same lines being repeatedly
 * declared in each of these HandlerBases.
 */

public abstract class BaseSqlHandler {
	
	/**
	 * Index into columnNames of the column used by getWhereClause; it must be below
	 * columnNames.length.
	 */
	protected int columnIndex = 0; // used by getWhereClause
	/**
	 * Starts at 1 so the key column 0 is left out of the SET list and used only in the WHERE
	 * clause.
	 */
	protected int updateIndex = 1; // used by getUpdatePrepareStatement
	protected String tableName;  // used by the handler classes for table name...

	protected String[] columnNames;  // used in case of a statement for selecting following attributes
	private String selectStatement;
	private String whereStatement;
	private String insertStatement;
	private String insertKeyStatement;
    private String updateStatement;
	private String deleteStatement;
	private String getAllStatement;
	private String getProjectNameStatement;

	/**
	 * Shared placeholders; insert statements index it by column count, so tables with more than 40
	 * columns throw ArrayIndexOutOfBoundsException.
	 */
	private static String[] questionMarkArray;

	public static final String OPENINGBRACE = " ( ";
	public static final String CLOSINGBRACE = " ) ";
	public static final String COMMA = ",";
	public static final String EXCLAMATION = "!";
	public static final char WILDCARD = '*';
	public static final char PERCENT = '%';
	public static final char APOS = '\'';
	public static final String LIKE = " LIKE ";
	public static final String NOT = " NOT ";
	public static final String OR = " OR ";
	public static final String AND = " AND ";
	public static final String DOT = ".";
	public static final String TABLENAME = "TABLENAME";
	public static final String COLUMNNAME = "COLUMNNAME";

	static
	{	// just fill in to 40 columns... this is before you have to
		// start adding in some complicated piece of code
		int max = 40;
		questionMarkArray = new String[max];
		for (int i=0; i<max; i++)
			questionMarkArray[i] = "?";
	}
	/**
	 * Constructs an AND part of the query with given table name and column name.
	 * @param tableName java.lang.String
	 * @param columnName java.lang.String
	 * @return java.lang.String
	 */
	protected String
	constructAndStatement(String tableName, String columnName)
	{
		String andStatement = null;
		if(tableName == null) {
		  andStatement = new StringBuffer(AND).append(columnName).append(" = ? ").toString();
		}
		else {
		  andStatement = new StringBuffer(AND).append(tableName).append(DOT)
								.append(columnName).append(" = ? ").toString();
		  }
		return	andStatement;
	}
	/**
	 * Construct a "where clause" for the specified column name and match string.
	 * Note: the match string can itself contain comma-delimited sub-patterns,
	 * that function as an "or" match, or as an "and" match if the value
	 * begins with '!'.
	 * Wildcards are expanded into '%' here if they haven't been expanded already.
	 *
	 * @param columnName java.lang.String
	 * @param matchValue java.lang.String
	 * @return java.lang.String
	 */
	public static String
	constructClause(String columnName, String matchValue)
	{
		String mValue = matchValue.trim();
		StringBuffer sb = new StringBuffer(128);
		sb.append(OPENINGBRACE);
		// Greater than zero, not zero or more, so a leading comma takes the single-value path and
		// lands in the LIKE literal.
		if(mValue.indexOf(COMMA) > 0) {
			// Splits the untrimmed value, so tokens keep their own spaces; each one is trimmed by
			// its recursive call.
			StringTokenizer tok = new StringTokenizer(matchValue,COMMA);
			String joinOperator = OR;
			// A leading '!' switches every join to AND, e.g. "!a,b" gives (col NOT LIKE 'a%') AND
			// (col LIKE 'b%'), since only the first token carries the '!'.
			if(mValue.startsWith(EXCLAMATION))
			  joinOperator = AND;
			while(tok.hasMoreTokens()) {
				String token = tok.nextToken();
				sb.append(constructClause(columnName,token));
				if(tok.hasMoreTokens())
				  sb.append(joinOperator);
			}
		}
		  else {
			sb.append(columnName);
			// Put "not" if the value begins with '!'
			if(mValue.startsWith(EXCLAMATION)) {
				sb.append(NOT);
				// Strips just one '!', so "!!x" tests NOT LIKE '!x%'.
				mValue = mValue.substring(EXCLAMATION.length());
			}
			// Apostrophes are doubled so the value stays inside the SQL literal
			sb.append(LIKE).append(APOS).append(replaceWildChars(mValue).replace("'", "''")).append(APOS);
			}
		sb.append(CLOSINGBRACE);
		return(sb.toString());
	}
	/**
	 * Constructs equals part of the query e.g projects.team_id = teams.team_id
	 * we got to get the table name and the column name for both the tables, LHS and RHS
	 * @param table1 java.lang.String
	 * @param column1 java.lang.String
	 * @param table2 java.lang.String
	 * @param column2 java.lang.String
	 * @return java.lang.String
	 */
	protected String
	constructEqualsClause(String table1, String column1, String table2, String column2)
	{
		// String.valueOf prints a null table1 as "null"; table2 is appended the same way by
		// StringBuffer.
		String equalsClause = new StringBuffer(String.valueOf(table1)).append(DOT)
										.append(column1).append(" = ").append(table2)
										.append(DOT).append(column2).toString();
		return equalsClause;
	}
	/**
	 * Constructs an OR part of the query with given table name and column name.
	 * @param tableName java.lang.String
	 * @param columnName java.lang.String
	 * @return java.lang.String
	 */
	protected String
	constructOrStatement(String tableName, String columnName)
	{
		String orStatement = null;
		if(tableName == null) {
		  orStatement = new StringBuffer(OR).append(columnName).append(" = ? ").toString();
		}
		else {
		  orStatement = new StringBuffer(OR).append(tableName).append(DOT)
								.append(columnName).append(" = ? ").toString();
		  }
		return	orStatement;
	}
	/**
	 * Constructs a "where statement" for the query with given table name and column name.
	 * We got to build the string for both the situations when there is a particular table
	 * or there isnt a particular table..
	 * @param tableName java.lang.String
	 * @param columnName java.lang.String
	 * @return java.lang.String
	 */
	protected String
	constructWhereStatement(String tableName, String columnName)
	{
		String whereStatement = null;
		if(tableName == null) {
		  whereStatement = new StringBuffer(" WHERE ").append(columnName).append(" = ?").toString();
		}
		else {
		  whereStatement = new StringBuffer(" WHERE ").append(tableName).append(DOT)
								.append(columnName).append(" = ?").toString();
		  }
		return whereStatement;
	}
	// a little dicey, but i don't think we need ever dynamicize whether
	// the query is on all, or only to get the index...
	protected String
	getAllStatement()
	{
        // Assumes column 0 is the key column; an empty columnNames throws here.
        getAllStatement = new StringBuffer("SELECT ").append(columnNames[0])
					.append(" FROM ").append(tableName).toString();
		return getAllStatement;
	}
	// This function is used in getSelectPrepareStatement. We got to give the
	// string representation of the objects to the Prepared Statement object.
	public String
	getArrayAsString(int start, int end, String[] arr)
	{
		// Emits "a ,b ,c " for three entries; end must not exceed the array length.
		StringBuffer sb = new StringBuffer(512);
		for(int i=start; i<end; i++) {
			sb.append(arr[i]).append(" ");
			if(i < end-1)
			  sb.append(",");
		}
		return sb.toString();
	}
	/**
	 * constructs a delete statement for the query
	 */
	protected String
	getDeletePrepareStatement()
	{
		deleteStatement = new StringBuffer("DELETE FROM ").append(tableName)
							.append(" ").append(getWhereClause()).toString();
		return deleteStatement;
	}
	// return a string identifying this particular table
	// in this case, one may need to break out the table name...
	// for example, there are several different teams subtypes
	// this will allow one to specialize the tags that are used
	// in the Properties file, and to only use the information
	// from that tag.
	public abstract String
	getHandlerIdentification();
	/**
	 * Same function, but for INSERT's .. constructs an insert statement for the database query
	 */
	protected String
	getInsertKeyPrepareStatement()
	{
		insertKeyStatement = new StringBuffer("INSERT INTO ").append(tableName)
									.append(OPENINGBRACE).append(columnNames[0])
									.append(CLOSINGBRACE)
									.append(" VALUES ( ")
									.append(getArrayAsString(0, 1, questionMarkArray))
									.append(CLOSINGBRACE).toString();
		return insertKeyStatement;
	}
	/**
	 * Same function, but for INSERT's .. constructs an insert statement for the database query
	 */
	protected String
	getInsertPrepareStatement()
	{
		insertStatement = new StringBuffer("INSERT INTO ").append(tableName)
													.append(OPENINGBRACE)
													.append(getArrayAsString(0, columnNames.length, columnNames))
													.append(CLOSINGBRACE)
													.append(" VALUES ( ")
													.append(getArrayAsString(0, columnNames.length, questionMarkArray))
													.append(CLOSINGBRACE).toString();
		return insertStatement;
	}
	/**
	 * Returns the getProjectNameStatement
	 */
	protected String
	getProjectNameStatement()
	{
        // Needs at least two configured columns, reading the second one.
        getProjectNameStatement = new StringBuffer("SELECT ").append(columnNames[1])
					.append(" FROM ").append(tableName).toString();
		return getProjectNameStatement;
	}
	/**
	 * Returns the array filled with "?"
 	 */
	protected String[]
	getQuestionMarkArray()
	{
		return questionMarkArray;
	}
	/**
	 * Same, but for SELECT statements..
	 */
	protected String
	getSelectPrepareStatement()
	{
		selectStatement = new StringBuffer("SELECT ").append(getArrayAsString(0, columnNames.length, columnNames))
											.append(" FROM ").append(tableName).append(" ")
											.append(getWhereClause()).toString();
		return selectStatement;
	}
	/**
	 * Same, but for UPDATE statements..
	 */
	protected String
	getUpdatePrepareStatement()
	{
		StringBuffer sb = new StringBuffer(512);
		sb.append("UPDATE ").append(tableName);
		sb.append(" SET ");
		// With one column the SET list is empty and the statement is invalid SQL.
		for(int i=updateIndex; i<columnNames.length; i++) {
			sb.append(columnNames[i]).append(" = ?");
			if(i < columnNames.length-1)
			  sb.append(COMMA);
			else
			  sb.append(" ");
        }
		sb.append(getWhereClause());
		updateStatement = sb.toString();
        return updateStatement;
	}
	/**
	 * 'where statement' for a particular query.. common function for all the SqlBases..
	 */
	protected String
	getWhereClause()
	{
		// Always qualifies the column with tableName, unlike constructWhereStatement, which allows
		// a null table.
		whereStatement = new StringBuffer(" WHERE ").append(tableName).append(DOT)
							.append(columnNames[columnIndex]).append(" = ?").toString();
		return whereStatement;
	}
	/**
	 * If there are any wildcards in the value to be sent into the query
	 * this replaces the wild cards with SQL's wildcards... changes
	 * '*' to '%' and adds a '%' at the end if need be..
	 * @param matchValue java.lang.String
	 * @return java.lang.String
	 */
	public static String
	replaceWildChars(String matchValue)
	{
		// Implicit in this is that if the first character is a wildcard,
		// it will be expanded to '%'.

		if (matchValue == null || matchValue.length() == 0)
		{
		  // An empty pattern becomes "%", which matches every row.
		  return String.valueOf(PERCENT);
		  }
		// substitute wildcards..
		String wildcarded = matchValue.replace(WILDCARD,PERCENT);

		// If the last character isn't already a wildcard, then
		// add a wildcard to the end...  that is, make an implicit
		// wildcard...
		if (wildcarded.charAt(matchValue.length()-1) != PERCENT) {
			wildcarded = new StringBuffer(wildcarded).append(PERCENT).toString();
		}
		return wildcarded;
	}
	protected void
	setColumnNames(Properties configProps, String[] defaultColumnNames)
	{
		// The result always has the same length and order as the defaults, so index-based callers
		// stay valid.
		String[] arr = new String[defaultColumnNames.length];

		for(int i=0; i < arr.length; i++) {
			// Looks up "<id>.COLUMNNAME.<default>", e.g. "team.COLUMNNAME.team_id"; a missing
			// entry keeps the default name.
			String s = configProps.getProperty(new StringBuffer(String.valueOf(getHandlerIdentification())).append(DOT)
													.append(COLUMNNAME).append(DOT)
													.append(defaultColumnNames[i]).toString());
			   if(s==null)
				s = defaultColumnNames[i];
			arr[i]=s;
		}
		columnNames=arr;
	}
	/*
	 * sets the tableName to the value read from the config properties and
	 * if it is not found there.. sets it to the default value with which it is called.
	 */
	protected void
	setTableName(Properties configProps, String defaultTableName)
	{
		// Key is "<id>.TABLENAME"; a null identification is written as "null" in the key.
		String s = configProps.getProperty(new StringBuffer(String.valueOf(getHandlerIdentification()))
										.append(DOT).append(TABLENAME).toString());
		System.out.println(new StringBuffer("BaseSQLHandler: s from configprops ").append(s).toString());
		if(s == null)
		  s = defaultTableName;
		System.out.println(new StringBuffer("BaseSQLHandler: setting tablename to ").append(s).toString());
		tableName=s;
	}
}
