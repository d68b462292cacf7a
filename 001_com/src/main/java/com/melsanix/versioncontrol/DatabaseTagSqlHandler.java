/*
 * Holds the SQL for the module tag table, where each row stores a MODULE_NAME, a TAG_NAME and a
 * MODULE_INFO value. The static initializer registers five query strings in mapOfQuerys under
 * their operation codes, and getQuery returns the SQL for a code. Codes that are not registered
 * return null.
 */
package com.melsanix.versioncontrol;

import java.util.HashMap;
import java.util.Map;

public class DatabaseTagSqlHandler {

	public static final String tagTable = "QUICKRULES_ENTITY_TAG";

	/**
	 * This filters on both module and tag, so a row comes back only for that exact pair;
	 * moduleExistsQuery filters on the module alone.
	 */
	public static final String existsQuery =
		"SELECT MODULE_NAME FROM QUICKRULES_ENTITY_TAG WHERE MODULE_NAME  = ? AND TAG_NAME = ?";

	public static final String GET_ALL_TAGS_OF_MODULE = "GET_ALL_TAGS_OF_MODULE";

	public static final String getAlltagsOfModuleQuery =
		"SELECT TAG_NAME FROM QUICKRULES_ENTITY_TAG WHERE MODULE_NAME = ?";

	public static final String LOAD_TAGGED_MODULE = "LOAD_TAGGED_MODULE";

	public static final String loadTaggedModuleQuery =
		"SELECT MODULE_INFO FROM QUICKRULES_ENTITY_TAG WHERE MODULE_NAME = ? AND TAG_NAME = ? ";

	public static Map mapOfQuerys = null;

	public static final String MODULE_EXISTS = "MODULE_EXISTS";

	public static final String MODULE_TAG_EXISTS = "MODULE_TAG_EXISTS";

	public static final String moduleExistsQuery =
		"SELECT MODULE_NAME FROM QUICKRULES_ENTITY_TAG WHERE MODULE_NAME  = ?";

	public static final String TAG_MODULE = "TAG_MODULE";

	public static final String tagModuleQuery =
		"INSERT INTO QUICKRULES_ENTITY_TAG ( MODULE_NAME , TAG_NAME , MODULE_INFO ) VALUES ( ? , ? , ? )";

	/**
	 * The order matches the placeholders of tagModuleQuery: module, tag, info.
	 */
	public static final String[] tagTableColumns = { "MODULE_NAME" ,

		"TAG_NAME" , "MODULE_INFO" };

	/*
	 * Returns the SQL registered for the given operation code, or null if none is.
	 */
	public static String getQuery(String operationCode){

		// The static initializer has already filled the map by the time this is called.
		return  (String) mapOfQuerys.get(operationCode);

	}

	 static{

		mapOfQuerys = new HashMap ();

		mapOfQuerys.put(MODULE_TAG_EXISTS,existsQuery);

		mapOfQuerys.put(TAG_MODULE,tagModuleQuery);

		mapOfQuerys.put(GET_ALL_TAGS_OF_MODULE,getAlltagsOfModuleQuery);

		mapOfQuerys.put(LOAD_TAGGED_MODULE,loadTaggedModuleQuery);

		mapOfQuerys.put(MODULE_EXISTS,moduleExistsQuery);

	}

}
