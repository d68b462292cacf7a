/*
 * Keeps the SQL text for the entity versioning tables and files each statement in a static map
 * under an operation code string. The entity map table ties a path and module to an entity id and
 * its latest version. The metadata table holds one row per version, and its DATA_ID column points
 * at a row in the bytes table. The static block fills the map once, when the class loads, and
 * getQuery looks up a statement by its code. The column arrays and table names are kept here
 * alongside the statements.
 */
package com.melsanix.versioncontrol.ejb;

import java.util.HashMap;
import java.util.Map;

public class EJBEntityVersionSqlHandler {

	/**
	 * Filled only by the static block below; a code that was never registered there has no entry.
	 */
	public static Map mapOfQuerys;

	public static final String entityTable = "QUICKRULES_ENTITY_VERSION_MAP";

	public static final String bytesTable = "QUICKRULES_ENTITY_VERSION";

	public static final String versionInfoTable = "QUICKRULES_ENTITY_VERSION_META";

	public static final String[] entityTableColumns = { 
		"ENTITY_PATH" , "ENTITY_ID" , "ENTITY_DETAILS" , "MODULE_NAME" , "LATEST_VERSION"
	};

	public static final String[] bytesTableColumns = { 
		"DATA_ID" , "ENTITY_BYTES"
	};

	public static final String[] versionInfoTableColumns = { 
		"VERSION_ID" ,"ENTITY_ID" , "VERSION_NUMB" , "COMMENTS" , "MODIFIED_BY" , "MODIFIED_DATE" , "DATA_ID"
	};

	public static final String ENTITY_EXISTS = "ENTITY_EXISTS";
	/**
	 * The scalar subquery finds the single entity id for a path and module, and the outer query
	 * returns every map row with that id. That is one row per path the entity has been stored
	 * under. If the subquery finds more than one distinct id, the database raises an error, and if
	 * it finds none, no rows come back.
	 */
	public static final String existsQuery = "SELECT ENTITY_ID , LATEST_VERSION "
			+ " FROM QUICKRULES_ENTITY_VERSION_MAP "
			+ "WHERE ENTITY_ID = ( "
				+"SELECT DISTINCT ENTITY_ID FROM "
				+ "QUICKRULES_ENTITY_VERSION_MAP "
				+ "WHERE ENTITY_PATH = ? AND "
				+ "MODULE_NAME = ?"
			+")";
	
	public static final String BYTES_TABLE_EXISTS = "BYTES_TABLE_EXISTS";
	public static final String bytesTableExistsQuery = "SELECT ENTITY_BYTES "
		+ " FROM QUICKRULES_ENTITY_VERSION "
		+ "WHERE DATA_ID = ?";

	public static final String VERSION_INFO_TABLE_EXISTS = "VERSION_INFO_TABLE_EXISTS";
	public static final String versionInfoTableExistsQuery = "SELECT ENTITY_ID"
		+ " FROM QUICKRULES_ENTITY_VERSION_META "
		+ "WHERE VERSION_ID = ?";		
	
	public static final String GET_ENTITY_BYTES = "GET_ENTITY_BYTES";
	/**
	 * Joins metadata to bytes on DATA_ID, so it finds a version's bytes from the entity id and
	 * version number without a separate lookup of the data id.
	 */
	public static final String getEntityBytesQuery = "SELECT B.DATA_ID , B.ENTITY_BYTES"
		+ " FROM QUICKRULES_ENTITY_VERSION B , QUICKRULES_ENTITY_VERSION_META V "
		+ "WHERE V.ENTITY_ID = ? AND V.VERSION_NUMB = ? AND V.DATA_ID = B.DATA_ID";

	public static final String UPDATE_ENTITY_INFO = "UPDATE_ENTITY_INFO";
	
	/**
	 * Also matching on the old LATEST_VERSION makes this a compare-and-set: moving from 2 to 3
	 * binds (3, path, id, 2), and if another writer already moved it on, zero rows are updated.
	 */
	public static final String updateEntityInfoQuery = 
			" UPDATE QUICKRULES_ENTITY_VERSION_MAP "
			+ "SET LATEST_VERSION = ? "
			+ "WHERE ENTITY_PATH = ? AND ENTITY_ID = ? AND LATEST_VERSION= ? ";
	
	public static final String ADD_VERSION_METADATA = "ADD_VERSION_METADATA";
	/**
	 * Placeholders follow the same order as versionInfoTableColumns: version id, entity id,
	 * number, comments, author, date, data id.
	 */
	public static final String addVersionMetadataQuery = "INSERT INTO QUICKRULES_ENTITY_VERSION_META "
					+"( VERSION_ID , ENTITY_ID , VERSION_NUMB , COMMENTS , MODIFIED_BY , MODIFIED_DATE , DATA_ID) "
					+"VALUES ( ? , ?,  ?, ? ,?, ?, ?)";

	public static final String ADD_ENTITY_BYTES = "ADD_ENTITY_BYTES";
	public static final String addEntityBytesQuery = "INSERT INTO QUICKRULES_ENTITY_VERSION"
				+" ( DATA_ID ,ENTITY_BYTES ) VALUES ( ? , ? )";
	
	public static final String ADD_ENTITY_INFO = "ADD_ENTITY_INFO";
	/**
	 * Unlike most statements here it is not final, but the map keeps the string it held when the
	 * class loaded, so a later reassignment does not reach getQuery.
	 */
	public static String addEntityInfoQuery =
		"INSERT INTO QUICKRULES_ENTITY_VERSION_MAP "
		+ "( ENTITY_PATH , ENTITY_ID , ENTITY_DETAILS , MODULE_NAME , LATEST_VERSION )"
		+ " VALUES ( ? ,? ,? ,? ,? ) ";

	public static final String LOAD_ENTITY = "LOAD_ENTITY";
	/**
	 * Returns metadata and entity details for one path and version number but not the bytes; those
	 * are fetched separately with LOAD_ENTITY_BYTES using the returned DATA_ID.
	 */
	public static String loadEntityQuery = 
		"SELECT V.VERSION_ID , V.ENTITY_ID , V.COMMENTS , "
		+"V.MODIFIED_BY , V.MODIFIED_DATE , "
		+"V.DATA_ID , E.ENTITY_DETAILS , E.MODULE_NAME , "
		+"E.LATEST_VERSION FROM QUICKRULES_ENTITY_VERSION_META V , QUICKRULES_ENTITY_VERSION_MAP E "
		+"WHERE E.ENTITY_PATH = ? AND V.VERSION_NUMB = ? AND E.ENTITY_ID = V.ENTITY_ID";
		
	public static final String LOAD_ENTITY_BYTES = "LOAD_ENTITY_BYTES";
	public static final String loadEntityBytesQuery = 
		"SELECT ENTITY_BYTES FROM QUICKRULES_ENTITY_VERSION"
		+" WHERE DATA_ID = ? ";
	
	public static final String GET_ALL_VERSIONS_BY_PATH = "GET_ALL_VERSIONS_BY_PATH";
	/**
	 * DISTINCT collapses repeated version numbers; the author and date variants below lack it and
	 * can return the same number more than once.
	 */
	public static final String getAllVersionsByPathQuery =
		"SELECT DISTINCT V.VERSION_NUMB FROM "
		+"QUICKRULES_ENTITY_VERSION_META V , QUICKRULES_ENTITY_VERSION_MAP E "
		+"WHERE E.ENTITY_PATH = ? AND "
		+" E.ENTITY_ID = V.ENTITY_ID";
	
	public static final String GET_ALL_VERSIONS_BY_PATH_AND_AUTHOR = "GET_ALL_VERSIONS_BY_PATH_AND_AUTHOR";
	public static final String getAllVersionsByPathAndAuthorQuery =
		"SELECT V.VERSION_NUMB FROM QUICKRULES_ENTITY_VERSION_META V , QUICKRULES_ENTITY_VERSION_MAP E "
		+"WHERE E.ENTITY_PATH = ? AND V.MODIFIED_BY = ? AND "
		+" E.ENTITY_ID = V.ENTITY_ID";

	public static final String GET_ALL_VERSIONS_BY_PATH_START_AND_END_DATES = "GET_ALL_VERSIONS_BY_PATH_START_AND_END_DATES";
	/**
	 * Both date bounds are inclusive, and the comparison happens on the bound parameter values.
	 */
	public static final String getAllVersionsByPathStartAndEndDatesQuery = 
		"SELECT V.VERSION_NUMB FROM QUICKRULES_ENTITY_VERSION_META V , QUICKRULES_ENTITY_VERSION_MAP E WHERE "
		+ "E.ENTITY_PATH = ? AND V.MODIFIED_DATE >= ? AND V.MODIFIED_DATE <= ?"
		+" AND "
		+" E.ENTITY_ID = V.ENTITY_ID";

	public static final String VERSION_EXISTS = "VERSION_EXISTS";
	public static final String versionExistsQuery = "SELECT V.VERSION_ID FROM QUICKRULES_ENTITY_VERSION_META V , QUICKRULES_ENTITY_VERSION_MAP E "
		+"WHERE E.ENTITY_PATH = ? AND "
		+" V.VERSION_NUMB = ? AND E.ENTITY_ID = V.ENTITY_ID";
	
	public static final String GET_ALL_ENTITIES_OF_MODULE = "GET_ALL_ENTITIES_OF_MODULE";
	public static final String getAllEntitiesOfModuleQuery = 
		"SELECT ENTITY_PATH , LATEST_VERSION"
		+" FROM QUICKRULES_ENTITY_VERSION_MAP WHERE"
		+" MODULE_NAME = ? ";


	public static final String GET_ALL_RENAMED_VERSIONS_BY_PATH = "GET_ALL_RENAMED_VERSIONS_BY_PATH";
	/**
	 * Goes from one path to the entity id and back, returning every path and latest version
	 * recorded for that same entity.
	 */
	public static final String getAllRenamedVersionsByPathQuery = 
		"SELECT ENTITY_PATH , LATEST_VERSION"
		+" FROM QUICKRULES_ENTITY_VERSION_MAP WHERE"
		+" ENTITY_ID = ( "
			+ "SELECT DISTINCT ENTITY_ID FROM "
			+"QUICKRULES_ENTITY_VERSION_MAP WHERE"
			+" ENTITY_PATH = ?"
		+" )";
	

	static {
		// A capacity of 21 for 16 entries becomes 32 buckets with a resize threshold of 24 at the
		// default 0.75 load factor, so filling the map never triggers a resize.
		mapOfQuerys = new HashMap(21);
		mapOfQuerys.put(ENTITY_EXISTS, existsQuery);
		mapOfQuerys.put(GET_ENTITY_BYTES, getEntityBytesQuery);
		mapOfQuerys.put(UPDATE_ENTITY_INFO, updateEntityInfoQuery);
		mapOfQuerys.put(ADD_VERSION_METADATA, addVersionMetadataQuery);
		mapOfQuerys.put(ADD_ENTITY_BYTES, addEntityBytesQuery);
		mapOfQuerys.put(ADD_ENTITY_INFO , addEntityInfoQuery);
		mapOfQuerys.put(LOAD_ENTITY , loadEntityQuery);
		mapOfQuerys.put(LOAD_ENTITY_BYTES , loadEntityBytesQuery);
		mapOfQuerys.put(GET_ALL_VERSIONS_BY_PATH , getAllVersionsByPathQuery);
		mapOfQuerys.put(GET_ALL_VERSIONS_BY_PATH_AND_AUTHOR , getAllVersionsByPathAndAuthorQuery);
		mapOfQuerys.put(GET_ALL_VERSIONS_BY_PATH_START_AND_END_DATES , getAllVersionsByPathStartAndEndDatesQuery);
		mapOfQuerys.put(VERSION_EXISTS , versionExistsQuery);
		mapOfQuerys.put(GET_ALL_ENTITIES_OF_MODULE , getAllEntitiesOfModuleQuery);
		mapOfQuerys.put(GET_ALL_RENAMED_VERSIONS_BY_PATH , getAllRenamedVersionsByPathQuery);
		mapOfQuerys.put(BYTES_TABLE_EXISTS , bytesTableExistsQuery);
		mapOfQuerys.put(VERSION_INFO_TABLE_EXISTS , versionInfoTableExistsQuery);
		
	}

	/**
	 * Returns null when the code has no registered statement.
	 */
	public static String getQuery(String operationCode) {
		return (String) mapOfQuerys.get(operationCode);
	}

	
	
	
}
