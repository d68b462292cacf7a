package com.melsanix.qrules.rom;

import com.melsanix.qrules.engine.AbstractProject;
import com.melsanix.qrules.util.LocaleManager;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Project model holding ruleset names with their comments, guids and types, supported locales and
 * free-form properties. The ruleset maps and lists live in AbstractProject and are shared by the
 * methods below.
 */
public class Project extends AbstractProject {
	private String resourcePIN;
	private String authorName;
	private String rulesetDir;
	private String viewingRuleset;
	/**
	 * Starts as the string form of Locale.US; setViewingLocale only replaces it with a code
	 * LocaleManager accepts.
	 */
	private String viewingLocale = Locale.US.toString();
	private String versionNumber;
	private String projectComment;
	private String projectClasspath;
	private Properties projectProperties = new Properties();

	/**
	 * A null comment is stored as "", so getCommentForRuleset returns null only for names never
	 * added. This does not touch the user order list.
	 */
	public void addCommentForRuleset(String rulesetName, String comment) {
		if (comment == null) {
			comment = "";
		}
		rulesetNameVsComment.put(rulesetName, comment);
	}

	/**
	 * Unsupported codes are reported on standard output and dropped. Duplicates are not checked,
	 * so adding the same locale twice lists it twice.
	 */
	public void addLocale(String localeCode) {
		Locale locale = LocaleManager.getLocale(localeCode);
		if (locale == null) {
			System.out.println("Ignoring unsupported locale: " + localeCode);
			return;
		}
		supportedLocalesList.add(locale);
	}

	public void addLocale(Locale locale) {
		// The locale is looked up again by its string form, so only locales LocaleManager knows
		// are kept.
		Locale supportedLocale = LocaleManager.getLocale(locale.toString());
		if (supportedLocale == null) {
			System.out.println("Ignoring unsupported locale: "
					+ locale.toString());
			return;
		}
		supportedLocalesList.add(supportedLocale);
	}

	public void addRuleset(String rulesetName) {
		// Re-adding an existing name resets its comment to "" but keeps its place in the user
		// order.
		rulesetNameVsComment.put(rulesetName, "");
		if (!rulesetNamesInUserOrder.contains(rulesetName)) {
			rulesetNamesInUserOrder.add(rulesetName);
		}
	}

	public void addRuleset(String rulesetName, String rulesetGuid) {
		// Same as addRuleset(String), and also records or replaces the guid.
		rulesetNameVsComment.put(rulesetName, "");
		if (!rulesetNamesInUserOrder.contains(rulesetName)) {
			rulesetNamesInUserOrder.add(rulesetName);
		}
		this.rulesetNameVsGuid.put(rulesetName, rulesetGuid);
	}

	/**
	 * A null comment becomes "". The name keeps its first position when it is added again.
	 */
	public void addRuleset(String rulesetName, String rulesetGuid,
			String rulesetComment) {
		if (rulesetComment == null) {
			rulesetComment = "";
		}
		rulesetNameVsComment.put(rulesetName, rulesetComment);
		if (!rulesetNamesInUserOrder.contains(rulesetName)) {
			rulesetNamesInUserOrder.add(rulesetName);
		}
		this.rulesetNameVsGuid.put(rulesetName, rulesetGuid);
	}

	/**
	 * Registers the ruleset in all four collections. Only this overload sets the type, which
	 * getFlowRulesetNames depends on.
	 */
	public void addRuleset(String rulesetName, String rulesetGuid,
			String rulesetType, String rulesetComment) {
		if (rulesetComment == null) {
			rulesetComment = "";
		}
		rulesetNameVsComment.put(rulesetName, rulesetComment);
		if (!rulesetNamesInUserOrder.contains(rulesetName)) {
			rulesetNamesInUserOrder.add(rulesetName);
		}
		rulesetNameVsGuid.put(rulesetName, rulesetGuid);
		rulesetNameVsType.put(rulesetName, rulesetType);
	}

	/**
	 * Identical in effect to addCommentForRuleset.
	 */
	public void addRulesetNameAndComment(String rulesetName, String comment) {
		if (comment == null) {
			comment = "";
		}
		rulesetNameVsComment.put(rulesetName, comment);
	}

	public void clearLocales() {
		supportedLocalesList.clear();
	}

	/**
	 * All four ruleset collections are cleared together so that they stay consistent.
	 */
	public void clearRulesets() {
		rulesetNameVsComment.clear();
		rulesetNamesInUserOrder.clear();
		rulesetNameVsGuid.clear();
		rulesetNameVsType.clear();

	}

	/**
	 * Shallow clone: the clone shares the ruleset maps, locale list and properties with this
	 * project, so changing one changes the other.
	 */
	public Object clone() throws CloneNotSupportedException {
		Project prj = (Project) super.clone();
		return prj;
	}

	/**
	 * Membership and count are based on the comment map, not on the user order list or the guid
	 * map.
	 */
	public boolean containsRuleset(String rulesetName) {
		return rulesetNameVsComment.containsKey(rulesetName);
	}

	public void doRecursive(RecursiveOperation operation) {
		operation.operateOnProject(this);
	}

	public String getAuthorName() {
		return authorName;
	}

	public String getCommentForRuleset(String rulesetName) {
		return (String) rulesetNameVsComment.get(rulesetName);
	}

	/**
	 * @return names of the rulesets whose type is "FlowRuleset"
	 */
	public List getFlowRulesetNames() {

		// Order follows rulesetNameVsType's iteration order, not the user order. Rulesets without
		// a type are never included.
		List flowRSNameList = new ArrayList();
		Iterator it = rulesetNameVsType.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String rulesetType = (String) entry.getValue();

			if (rulesetType == null) {

				// no type specified, ignored
			} else if (rulesetType.equals("FlowRuleset")) {
				String frsname = (String) entry.getKey();
				flowRSNameList.add(frsname);

			} else {

				// types other than "FlowRuleset" are ignored
			}

		}

		return flowRSNameList;
	}

	public int getNumberOfRulesets() {
		return rulesetNameVsComment.size();
	}

	/**
	 * @return the classpath of this project.
	 */
	public String getProjectClasspath() {
		return projectClasspath;
	}

	/**
	 * User comment about this project.
	 * 
	 * @return the projectComment.
	 */
	public String getProjectComment() {
		return projectComment;
	}

	/**
	 * @param name
	 * @return The value (String) corresponding to name (key)
	 */
	public String getProperty(String name) {
		return projectProperties.getProperty(name);
	}

	/**
	 * @param name
	 * @param defaultValue
	 * @return The value (String) corresponding to name (key)
	 */
	public String getProperty(String name, String defaultValue) {
		return projectProperties.getProperty(name, defaultValue);
	}

	/**
	 * @return the resource PIN.
	 */
	public String getResourcePIN() {
		return resourcePIN;
	}

	public String getRulesetDir() {
		return rulesetDir;
	}

	/**
	 * Returns the name of the directory holding the ruleset files of the
	 * project.
	 * 
	 * @param projectName
	 *            Name of the project
	 * @return the project name followed by "/data/"
	 */
	public static String getRulesetFilesLocation(String projectName) {
		// Example: "Sales" gives "Sales/data/". There is no check for null or a trailing
		// separator.
		return projectName + "/data/";
	}

	/**
	 * Returns the guids for all the Rulesets in the project.
	 * 
	 * @return list of ruleset guids
	 */
	public List getRulesetGUIDs() {
		// One entry per guid mapping, in map order; null guids are included as given.
		List guidList = new ArrayList(rulesetNameVsGuid.size());

		Iterator it = rulesetNameVsGuid.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String rulesetGuid = (String) entry.getValue();
			guidList.add(rulesetGuid);
		}

		return guidList;
	}

	/**
	 * Returns the live map, not a copy, so caller edits change the project directly.
	 */
	public Map getRulesetNameVsComment() {
		return rulesetNameVsComment;
	}

	/**
	 * @return the rulesetNameVsGuid.
	 */
	public Map getRulesetNameVsGuid() {
		return rulesetNameVsGuid;
	}

	/**
	 * @return the rulesetNameVsType.
	 */
	public Map getRulesetNameVsType() {
		return rulesetNameVsType;
	}

	/**
	 * Live list; duplicates can be present because addLocale does not check for them.
	 */
	public List getSupportedLocalesList() {
		return supportedLocalesList;
	}

	public String getVersionNumber() {
		return versionNumber;
	}

	/**
	 * @return the viewingLocale.
	 */
	public String getViewingLocale() {
		return viewingLocale;
	}

	/**
	 * @return the viewingRuleset.
	 */
	public String getViewingRuleset() {
		return viewingRuleset;
	}

	public Enumeration propertyNames() {
		return projectProperties.propertyNames();
	}

	/**
	 * @param name
	 */
	public void removeProperty(String name) {
		projectProperties.remove(name);
	}

	/**
	 * Removes the name from all four collections; absent names are ignored.
	 */
	public void removeRuleset(String rulesetName) {
		rulesetNameVsComment.remove(rulesetName);
		rulesetNamesInUserOrder.remove(rulesetName);
		rulesetNameVsGuid.remove(rulesetName);
		rulesetNameVsType.remove(rulesetName);
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	/**
	 * Writes the guid field inherited from AbstractProject.
	 */
	public void setGUID(String guid) {
		this.guid = guid;
	}

	/**
	 * @param projectClasspath
	 */
	public void setProjectClasspath(String projectClasspath) {
		this.projectClasspath = projectClasspath;
	}

	/**
	 * User comment about this project.
	 * 
	 * @param projectComment
	 *            the projectComment to set.
	 */
	public void setProjectComment(String projectComment) {
		this.projectComment = projectComment;
	}

	/**
	 * @param name
	 * @param value
	 */
	public void setProperty(String name, String value) {
		projectProperties.setProperty(name, value);
	}

	/**
	 * Sets the resource PIN.
	 * 
	 * @param resourcepin
	 *            must be neither null nor empty
	 */
	public void setResourcePIN(String resourcepin) {
		// Rejects null and "" with IllegalArgumentException, leaving the old PIN unchanged.
		if (resourcepin == null || resourcepin.length() == 0) {
			throw new IllegalArgumentException(
					"Resource PIN string cannot be null or empty");
		}

		this.resourcePIN = resourcepin;
	}

	public void setRulesetDir(String rulesetDir) {
		this.rulesetDir = rulesetDir;
	}

	/**
	 * Sets the guid of the named ruleset.
	 * 
	 * @param rulesetName
	 * 
	 * @param rulesetGuid
	 */
	public void setRulesetGuid(String rulesetName, String rulesetGuid) {
		// Records the guid even if the name was never added as a ruleset, so the guid map can hold
		// names the comment map lacks.
		this.rulesetNameVsGuid.put(rulesetName, rulesetGuid);
	}

	/**
	 * @param userOrederList
	 */
	public void setRulesetNamesInUserOrder(List userOrederList) {
		// Stores the caller's list itself, so later edits to that list show up here. The other
		// ruleset maps are not checked against it.
		rulesetNamesInUserOrder = userOrederList;
	}

	/**
	 * @param rulesetName
	 * @param rulesetType
	 */
	public void setRulesetType(String rulesetName, String rulesetType) {
		rulesetNameVsType.put(rulesetName, rulesetType);
	}

	/**
	 * @param versionNumber
	 */
	public void setVersionNumber(String versionNumber) {
		this.versionNumber = versionNumber;
	}

	/**
	 * @param localeCode
	 *            the viewingLocale to set; unsupported locales are ignored.
	 */
	public void setViewingLocale(String localeCode) {
		// On an unsupported code the current viewing locale is kept and a message is printed. The
		// code is stored as given, not as the normalised Locale.
		Locale locale = LocaleManager.getLocale(localeCode);
		if (locale == null) {
			System.out
					.println("Ignoring unsupported locale in setViewingLocale(): "
							+ localeCode);
			return;
		}
		this.viewingLocale = localeCode;
	}

	/**
	 * @param viewingRuleset
	 *            the viewingRuleset to set.
	 */
	public void setViewingRuleset(String viewingRuleset) {
		this.viewingRuleset = viewingRuleset;
	}

}
