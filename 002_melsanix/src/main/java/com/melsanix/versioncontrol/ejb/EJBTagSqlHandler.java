/*
 * Files the SQL for the module tag table under operation codes, in the same way as the entity
 * version statements. A tag row ties a module name and tag name to stored module information. The
 * static block fills the map on class load, and getQuery returns null for an unknown code.
 */
package com.melsanix.versioncontrol.ejb;

import java.util.HashMap;
import java.util.Map;

public class EJBTagSqlHandler {

	public static Map mapOfQuerys;

	public static final String tagTable = "QUICKRULES_ENTITY_TAG";

	public static final String[] tagTableColumns = { 
		"MODULE_NAME" , "TAG_NAME" , "MODULE_INFO"
	};

	public static final String MODULE_TAG_EXISTS = "MODULE_TAG_EXISTS";
	public static final String existsQuery = "SELECT MODULE_NAME"
		+ " FROM QUICKRULES_ENTITY_TAG "
		+ "WHERE MODULE_NAME  = ? AND "
		+ "TAG_NAME = ?";


	public static final String TAG_MODULE = "TAG_MODULE";
	/**
	 * Placeholders follow tagTableColumns order: module name, tag name, module info.
	 */
	public static final String tagModuleQuery = "INSERT INTO QUICKRULES_ENTITY_TAG"
				+" ( MODULE_NAME , TAG_NAME , MODULE_INFO ) VALUES ( ? , ? , ? )";

	public static final String GET_ALL_TAGS_OF_MODULE = "GET_ALL_TAGS_OF_MODULE";
	public static final String getAlltagsOfModuleQuery = 
		"SELECT TAG_NAME"
		+" FROM QUICKRULES_ENTITY_TAG WHERE"
		+" MODULE_NAME = ?";

	public static final String LOAD_TAGGED_MODULE = "LOAD_TAGGED_MODULE";
	/**
	 * Fetches the stored info for one exact module and tag pair.
	 */
	public static final String loadTaggedModuleQuery = 
		"SELECT MODULE_INFO"
		+" FROM QUICKRULES_ENTITY_TAG WHERE"
		+" MODULE_NAME = ? AND"
		+" TAG_NAME = ? ";
	
	static {
		mapOfQuerys = new HashMap();

		mapOfQuerys.put(MODULE_TAG_EXISTS, existsQuery);
		mapOfQuerys.put(TAG_MODULE, tagModuleQuery);
		mapOfQuerys.put(GET_ALL_TAGS_OF_MODULE, getAlltagsOfModuleQuery);		
		mapOfQuerys.put(LOAD_TAGGED_MODULE, loadTaggedModuleQuery);
	}

	/**
	 * Returns null when the code has no registered statement.
	 */
	public static String getQuery(String operationCode) {
		return (String) mapOfQuerys.get(operationCode);
	}


}
