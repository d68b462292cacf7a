/*
 * Holds the SQL for entity versioning across three tables and looks it up by operation code.
 * QUICKRULES_ENTITY_VERSION_MAP links an entity path and module to an ENTITY_ID and its latest
 * version. QUICKRULES_ENTITY_VERSION_META stores one row per version, keyed by ENTITY_ID and
 * VERSION_NUMB, and points to a DATA_ID. QUICKRULES_ENTITY_VERSION stores the bytes for each
 * DATA_ID. The static initializer registers each query string under its D_ code in mapOfQuerys,
 * and getQuery reads that map.
 */
package com.melsanix.versioncontrol;

import java.util.HashMap;
import java.util.Map;

public class DatabaseEntityVersionSqlHandler {

	public static final String entityTable = "QUICKRULES_ENTITY_VERSION_MAP";

	public static final String bytesTable = "QUICKRULES_ENTITY_VERSION";

	public static final String versionInfoTable = "QUICKRULES_ENTITY_VERSION_META";

	/**
	 * Parameter 1 is the DATA_ID and parameter 2 is the entity bytes; the META row written by
	 * addVersionMetadataQuery refers to the same DATA_ID.
	 */
	public static final String addEntityBytesQuery =
		"INSERT INTO QUICKRULES_ENTITY_VERSION ( DATA_ID ,ENTITY_BYTES ) VALUES ( ? , ? )";

	/**
	 * The placeholders follow the order of entityTableColumns: path, id, details, module, latest
	 * version.
	 */
	public static String addEntityInfoQuery =
		"INSERT INTO QUICKRULES_ENTITY_VERSION_MAP ( ENTITY_PATH , ENTITY_ID , ENTITY_DETAILS , MODULE_NAME , LATEST_VERSION ) VALUES ( ? ,? ,? ,? ,? ) ";

	/**
	 * The seven placeholders follow the order of versionInfoTableColumns; the last one, DATA_ID,
	 * links this version to its bytes row.
	 */
	public static final String addVersionMetadataQuery =
		"INSERT INTO QUICKRULES_ENTITY_VERSION_META ( VERSION_ID , ENTITY_ID , VERSION_NUMB , COMMENTS , MODIFIED_BY , MODIFIED_DATE , DATA_ID) VALUES ( ? , ?,  ?, ? ,?, ?, ?)";

	public static final String[] bytesTableColumns = {"DATA_ID", "ENTITY_BYTES" };

	/**
	 * This is an unfiltered SELECT, so it raises an SQL error when the bytes table is absent; the
	 * other two *TableExistsQuery strings work the same way for their tables.
	 */
	public static final String bytesTableExistsQuery =
		"SELECT ENTITY_BYTES  FROM QUICKRULES_ENTITY_VERSION";

	public static final String D_ADD_ENTITY_BYTES = "D_ADD_ENTITY_BYTES";

	public static final String D_ADD_ENTITY_INFO = "D_ADD_ENTITY_INFO";

	public static final String D_ADD_VERSION_METADATA = "D_ADD_VERSION_METADATA";

	public static final String D_BYTES_TABLE_EXISTS = "D_BYTES_TABLE_EXISTS";

	public static final String D_ENTITY_EXISTS = "D_ENTITY_EXISTS";

	public static final String D_ENTITY_TABLE_EXISTS = "D_ENTITY_TABLE_EXISTS";

	public static final String D_GET_ALL_ENTITIES_OF_MODULE =

		"D_GET_ALL_ENTITIES_OF_MODULE";

	public static final String D_GET_ALL_RENAMED_VERSIONS_BY_PATH =

		"D_GET_ALL_RENAMED_VERSIONS_BY_PATH";

	public static final String D_GET_ALL_VERSIONS_BY_PATH =

		"D_GET_ALL_VERSIONS_BY_PATH";

	public static final String D_GET_ALL_VERSIONS_BY_PATH_AND_AUTHOR =

		"D_GET_ALL_VERSIONS_BY_PATH_AND_AUTHOR";

	public static final String D_GET_ALL_VERSIONS_BY_PATH_START_AND_END_DATES =

		"D_GET_ALL_VERSIONS_BY_PATH_START_AND_END_DATES";

	public static final String D_GET_ENTITY_BYTES = "D_GET_ENTITY_BYTES";

	public static final String D_GET_VERSION_BY_PATH = "D_GET_VERSION_BY_PATH";

	public static final String D_LOAD_DATA_ID = "D_LOAD_DATA_ID";

	public static final String D_LOAD_ENTITY = "D_LOAD_ENTITY";

	public static final String D_UPDATE_ENTITY_INFO = "D_UPDATE_ENTITY_INFO";

	public static final String D_VERSION_EXISTS = "D_VERSION_EXISTS";

	public static final String D_VERSION_INFO_TABLE_EXISTS =

		"D_VERSION_INFO_TABLE_EXISTS";

	public static final String[] entityTableColumns = {"ENTITY_PATH","ENTITY_ID",

		"ENTITY_DETAILS","MODULE_NAME", "LATEST_VERSION"};

	public static final String entityTableExistsQuery =
		"SELECT ENTITY_ID , LATEST_VERSION  FROM QUICKRULES_ENTITY_VERSION_MAP";

	/**
	 * The scalar subquery works only when one path and module pair maps to a single ENTITY_ID; the
	 * outer query then returns every map row under that id.
	 */
	public static final String existsQuery =
		"SELECT ENTITY_ID , LATEST_VERSION  FROM QUICKRULES_ENTITY_VERSION_MAP WHERE ENTITY_ID = ( SELECT DISTINCT ENTITY_ID FROM QUICKRULES_ENTITY_VERSION_MAP WHERE ENTITY_PATH = ? AND MODULE_NAME = ?)";

	public static final String getAllEntitiesOfModuleQuery =
		"SELECT ENTITY_PATH , LATEST_VERSION FROM QUICKRULES_ENTITY_VERSION_MAP WHERE MODULE_NAME = ? ";

	/**
	 * A single ENTITY_ID can have several map rows with different paths, so this query returns
	 * every path that shares the given path's id.
	 */
	public static final String getAllRenamedVersionsByPathQuery =
		"SELECT ENTITY_PATH , LATEST_VERSION FROM QUICKRULES_ENTITY_VERSION_MAP WHERE ENTITY_ID = ( SELECT DISTINCT ENTITY_ID FROM QUICKRULES_ENTITY_VERSION_MAP WHERE ENTITY_PATH = ? )";

	public static final String getAllVersionsByPathAndAuthorQuery =
		"SELECT V.VERSION_NUMB , V.COMMENTS , V.MODIFIED_DATE FROM QUICKRULES_ENTITY_VERSION_META V , QUICKRULES_ENTITY_VERSION_MAP E WHERE E.ENTITY_PATH = ? AND V.MODIFIED_BY = ? AND  E.ENTITY_ID = V.ENTITY_ID";

	/**
	 * DISTINCT removes the duplicate version rows that the join produces when the same path
	 * appears in more than one map row with the same ENTITY_ID.
	 */
	public static final String getAllVersionsByPathQuery =
		"SELECT  DISTINCT V.VERSION_NUMB , V.COMMENTS ,V.MODIFIED_BY , V.MODIFIED_DATE FROM QUICKRULES_ENTITY_VERSION_META V , QUICKRULES_ENTITY_VERSION_MAP E WHERE E.ENTITY_PATH = ? AND  E.ENTITY_ID = V.ENTITY_ID";

	/**
	 * Both date bounds are inclusive, so a version modified exactly at the start or end date is
	 * included.
	 */
	public static final String getAllVersionsByPathStartAndEndDatesQuery =
		"SELECT V.VERSION_NUMB , V.COMMENTS , V.MODIFIED_DATE , V.MODIFIED_BY FROM QUICKRULES_ENTITY_VERSION_META V , QUICKRULES_ENTITY_VERSION_MAP E WHERE E.ENTITY_PATH = ? AND V.MODIFIED_DATE >= ? AND V.MODIFIED_DATE <= ? AND  E.ENTITY_ID = V.ENTITY_ID";

	/**
	 * Unlike the path-based lookups, this query is keyed by ENTITY_ID and version number, and it
	 * joins META to bytes through DATA_ID.
	 */
	public static final String getEntityBytesQuery =
		"SELECT B.DATA_ID , B.ENTITY_BYTES FROM QUICKRULES_ENTITY_VERSION B , QUICKRULES_ENTITY_VERSION_META V WHERE V.ENTITY_ID = ? AND V.VERSION_NUMB = ? AND V.DATA_ID = B.DATA_ID";

	public static final String getVersionByPathQuery =
		"SELECT V.COMMENTS , V.MODIFIED_BY , V.MODIFIED_DATE FROM QUICKRULES_ENTITY_VERSION_META V , QUICKRULES_ENTITY_VERSION_MAP E WHERE E.ENTITY_PATH = ? AND  V.VERSION_NUMB = ? AND E.ENTITY_ID = V.ENTITY_ID";

	/**
	 * The join runs path → ENTITY_ID → VERSION_NUMB row → DATA_ID, and loadEntityQuery below
	 * follows the same chain but returns ENTITY_BYTES instead.
	 */
	public static final String loadDataIdQuery =
		"SELECT B.DATA_ID FROM QUICKRULES_ENTITY_VERSION B , QUICKRULES_ENTITY_VERSION_META V , QUICKRULES_ENTITY_VERSION_MAP E WHERE E.ENTITY_PATH = ? AND V.VERSION_NUMB = ? AND E.ENTITY_ID = V.ENTITY_ID AND B.DATA_ID = V.DATA_ID";

	public static final String loadEntityQuery =
		"SELECT B.ENTITY_BYTES FROM QUICKRULES_ENTITY_VERSION B , QUICKRULES_ENTITY_VERSION_META V , QUICKRULES_ENTITY_VERSION_MAP E WHERE E.ENTITY_PATH = ? AND V.VERSION_NUMB = ? AND E.ENTITY_ID = V.ENTITY_ID AND B.DATA_ID = V.DATA_ID";

	/**
	 * This map is filled once by the static initializer; the keys are the D_ operation codes and
	 * the values are SQL strings.
	 */
	public static Map mapOfQuerys = null;

	/**
	 * The update applies only while LATEST_VERSION still equals the expected value in parameter 4,
	 * so it changes 0 rows if that value has already moved.
	 */
	public static final String updateEntityInfoQuery =
		" UPDATE QUICKRULES_ENTITY_VERSION_MAP SET LATEST_VERSION = ? WHERE ENTITY_PATH = ? AND ENTITY_ID = ? AND LATEST_VERSION= ? ";

	/**
	 * This returns a VERSION_ID row only when the given path has the given version number, so an
	 * empty result means that version is missing.
	 */
	public static final String versionExistsQuery =
		"SELECT V.VERSION_ID FROM QUICKRULES_ENTITY_VERSION_META V , QUICKRULES_ENTITY_VERSION_MAP E WHERE E.ENTITY_PATH = ? AND  V.VERSION_NUMB = ? AND E.ENTITY_ID = V.ENTITY_ID";

	public static final String[] versionInfoTableColumns = { "VERSION_ID" ,

		"ENTITY_ID" , "VERSION_NUMB" , "COMMENTS" , 

		"MODIFIED_BY" , "MODIFIED_DATE" , "DATA_ID"};

	public static final String versionInfoTableExistsQuery =
		"SELECT ENTITY_ID FROM QUICKRULES_ENTITY_VERSION_META";

	/*
	 * Returns the SQL registered for the given operation code, or null if none is.
	 */
	public static String getQuery(String operationCode){

		// The static initializer has already run by this call because class initialization comes
		// first; an unregistered code returns null.
		return  (String) mapOfQuerys.get(operationCode);

	}

	static{

		// The table-name constants and column arrays are not registered here, so getQuery serves
		// only the 18 D_ codes put below.
		mapOfQuerys = new HashMap (21);

		mapOfQuerys.put(D_ENTITY_EXISTS,existsQuery);

		mapOfQuerys.put(D_VERSION_EXISTS,versionExistsQuery);

		mapOfQuerys.put(D_ENTITY_TABLE_EXISTS,entityTableExistsQuery);

		mapOfQuerys.put(D_BYTES_TABLE_EXISTS,bytesTableExistsQuery);

		mapOfQuerys.put(D_VERSION_INFO_TABLE_EXISTS,versionInfoTableExistsQuery);

		mapOfQuerys.put(D_GET_VERSION_BY_PATH,getVersionByPathQuery);

		mapOfQuerys.put(D_LOAD_ENTITY,loadEntityQuery);

		mapOfQuerys.put(D_GET_ALL_VERSIONS_BY_PATH,getAllVersionsByPathQuery);

		mapOfQuerys.put(D_GET_ALL_RENAMED_VERSIONS_BY_PATH,getAllRenamedVersionsByPathQuery);

		mapOfQuerys.put(D_GET_ALL_ENTITIES_OF_MODULE,getAllEntitiesOfModuleQuery);

		mapOfQuerys.put(D_GET_ALL_VERSIONS_BY_PATH_AND_AUTHOR,getAllVersionsByPathAndAuthorQuery);

		mapOfQuerys.put(D_GET_ALL_VERSIONS_BY_PATH_START_AND_END_DATES,getAllVersionsByPathStartAndEndDatesQuery);

		mapOfQuerys.put(D_GET_ENTITY_BYTES,getEntityBytesQuery);

		mapOfQuerys.put(D_ADD_VERSION_METADATA,addVersionMetadataQuery);

		mapOfQuerys.put(D_LOAD_DATA_ID,loadDataIdQuery);

		mapOfQuerys.put(D_ADD_ENTITY_BYTES,addEntityBytesQuery);

		mapOfQuerys.put(D_ADD_ENTITY_INFO,addEntityInfoQuery);

		mapOfQuerys.put(D_UPDATE_ENTITY_INFO, updateEntityInfoQuery);

	}

}
