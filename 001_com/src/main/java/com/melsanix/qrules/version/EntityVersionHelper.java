/*
 * Converts rulesets, projects and alias sets to XML bytes and back through the engine's parsers,
 * and builds or splits the entity paths under which these items are stored. Each conversion casts
 * between the abstract engine type and its concrete class. Any failure, including a
 * ClassCastException from a wrong subtype, is wrapped in a VersionException with a short prefix.
 * The path builders join a project's ruleset files location with a name, the aliases marker, a
 * locale and a suffix. getRulesetName and getProjectName split those paths back into names.
 */
package com.melsanix.qrules.version;

import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.engine.AbstractAliasSet;
import com.melsanix.qrules.engine.AbstractProject;
import com.melsanix.qrules.engine.AbstractRuleset;
import com.melsanix.qrules.parser.AliasParserMain;
import com.melsanix.qrules.parser.NewParserMain;
import com.melsanix.qrules.parser.NewProjectParserMain;
import com.melsanix.qrules.rom.Project;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.versioncontrol.ModuleItem;
import com.melsanix.versioncontrol.VersionException;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is a Helper class for converting the Rulesets/Projects into bytes and 
 * parse them 
 * And to get Paths associated with Version Control
 */


public class EntityVersionHelper {
	public static String aliasSuffix = "aliases";
	public static String LANGUAGE_CODE = "en_US";
	public static String projectSuffix = ".prj";
	public static  String xmlSuffix = ".xml";
	

	public static byte[] getAliasSetBytes(AbstractAliasSet abstractAliasSet) throws VersionException {
		try {
			return AliasParserMain.writeXml((AliasSet)abstractAliasSet);
		} catch(Exception e) {
			throw new VersionException(new StringBuffer("Exception While getting AliasSet Bytes ")
																										.append(e.getMessage()).toString());
		}
	}

	public static String getEntityPathForPrjAliasSet(String prjName,String locale) {
		return new StringBuffer(String.valueOf(Project.getRulesetFilesLocation(prjName))).append(prjName).append(aliasSuffix)
																					.append(locale).append(xmlSuffix).toString();
	}

	public static String getEntityPathForPrjFile(String prjName) {
		// For project Loans this returns Loans/Loans.prj, which getProjectName turns back into
		// Loans.
		return new StringBuffer(String.valueOf(prjName)).append("/").append(prjName).append(projectSuffix).toString();
	}
	
	/**
	 * For ruleset Credit and locale en_US this returns the project's ruleset files location
	 * followed by Creditaliasesen_US.xml; String.valueOf turns a null location into the text null.
	 */
	public static String getEntityPathForRsAliasSet(String prjName,String rsName,String locale) {
		return new StringBuffer(String.valueOf(Project.getRulesetFilesLocation(prjName))).append(rsName).append(aliasSuffix)
																					.append(locale).append(xmlSuffix).toString();
	}
	
	public static String getEntityPathForRuleset(String prjName, String rsName) {
		return new StringBuffer(String.valueOf(Project.getRulesetFilesLocation(prjName))).append(rsName).append(xmlSuffix).toString();
	}
	
	
	/**
	 * Keys the map by entity path, so when two items share a path the later item's version
	 * replaces the earlier one.
	 */
	public static Map getMapOfEntityPathAndVersionNumber(ModuleItem[] moduleItems) {
		Map map = new HashMap();
		for (int i = 0; i < moduleItems.length; i++) {
			String entityId =  moduleItems[i].getEntityPath();
			String ver = moduleItems[i].getVersionNumber();
			map.put(entityId,ver);
		}
		return map;
	}
	
	
	public static byte[] getProjectBytes(AbstractProject abstractProject) throws VersionException {
		try {
			return NewProjectParserMain.writeXml((Project)abstractProject);
		} catch(Exception e) {
			throw new VersionException(new StringBuffer("Exception While getting Project Bytes ")
																										.append(e.getMessage()).toString());
		}
	}
	
	public static String getProjectName(String prjPath) {
		// Keeps everything before the last '/'. For a path with no '/', lastIndexOf returns -1 and
		// substring throws StringIndexOutOfBoundsException.
		return prjPath.substring(0,prjPath.lastIndexOf('/'));
	}


	public static byte[] getRulesetBytes(AbstractRuleset abstractRuleset) throws VersionException {
		try {
			return NewParserMain.writeXml((Ruleset)abstractRuleset);
		} catch(Exception e) {
			throw new VersionException(new StringBuffer("Exception While getting Ruleset Bytes ")
																										.append(e.getMessage()).toString());
		}
	}

	public static String getRulesetName(String rsEntityId) {
		int index = rsEntityId.lastIndexOf('/');
		// Takes the text after the last '/' up to the first .xml, so dir/Creditaliasesen_US.xml
		// gives Creditaliasesen_US and dir/Credit.xml gives Credit.
		String rsName = rsEntityId.substring(index+1,rsEntityId.indexOf(xmlSuffix));
		// Cutting at the first occurrence of aliases maps an alias-set path back to its ruleset
		// name, Credit in the example above, so both kinds of path return the same name.
		index = rsName.indexOf(aliasSuffix);
		if(index > -1) {
			return rsName.substring(0,index);
		}
		return rsName;
	}

	public static AbstractAliasSet parseAliasSet(byte[] bytes) throws VersionException {
		try {
			return (AbstractAliasSet)AliasParserMain.loadAliasSet(bytes);
		} catch(Exception e) {
			throw new VersionException(new StringBuffer("Exception While Parsing AliasSet ")
																										.append(e.getMessage()).toString());
		}
	}
	
	public static AbstractProject parseProject(byte[] bytes) throws VersionException {
		try {
			return (Project)NewProjectParserMain.loadProject(bytes);
		} catch(Exception e) {
			throw new VersionException(new StringBuffer("EVH:84 Exception While Parsing Project ")
																										.append(e.getMessage()).toString());
		}
	}
	public static AbstractRuleset parseRuleset(byte[] bytes) throws VersionException {
		try {
			return (AbstractRuleset)NewParserMain.loadRuleset(bytes);
		} catch(Exception e) {
			throw new VersionException(new StringBuffer("Exception While Parsing Ruleset ")
																										.append(e.getMessage()).toString());
		}
	}
	

}
