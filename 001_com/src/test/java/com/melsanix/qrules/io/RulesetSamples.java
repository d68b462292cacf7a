/*
 * Builds the sample project "Shop", its ruleset "Discounts" parsed from inline XML, and alias sets
 * for the persistence handler tests. The GUID "RS-1" appears both in the project's ruleset entry
 * and in the XML, so the two must change together.
 */
package com.melsanix.qrules.io;

import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.parser.NewParserMain;
import com.melsanix.qrules.rom.Project;
import com.melsanix.qrules.rom.Ruleset;

/**
 * Project "Shop" with the ruleset "Discounts": an Order whose total is over 1000 gets a discount
 * of 10.
 */
class RulesetSamples {

	/**
	 * Project name that the project, the ruleset XML's projectname attribute and every alias set
	 * share.
	 */
	static final String PROJECT = "Shop";
	static final String RULESET = "Discounts";

	/**
	 * The one rule compares Order.getTotal with the double 1000 using "Greater Than" and calls
	 * setDiscount(10) on the same Order; class names point at this package's Order, so moving it
	 * means editing the XML.
	 */
	static final String RULESET_XML =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<ruleset name=\"Discounts\" projectname=\"Shop\" guid=\"RS-1\" type=\"SimpleRuleset\">\n"
		+ " <actionrule name=\"BigOrder\" guid=\"AR-1\" priority=\"medium\" status=\"active\">\n"
		+ "  <simplefact comparator=\"Greater Than\">\n"
		+ "   <lvalue><simpleexp><reference class=\"com.melsanix.qrules.io.Order\" method=\"getTotal\" static=\"false\"/></simpleexp></lvalue>\n"
		+ "   <rvalue><simpleexp javatype=\"double\"><primitive value=\"1000\"/></simpleexp></rvalue>\n"
		+ "  </simplefact>\n"
		+ "  <action type=\"evaluate\" classname=\"com.melsanix.qrules.io.Order\" methodname=\"setDiscount\" static=\"false\">\n"
		+ "   <argument name=\"pct\" type=\"int\"><simpleexp javatype=\"int\"><primitive value=\"10\"/></simpleexp></argument>\n"
		+ "  </action>\n"
		+ " </actionrule>\n"
		+ "</ruleset>\n";

	static Project project() {
		Project project = new Project();
		project.setName(PROJECT);
		project.setGUID("PRJ-1");
		// Maps the ruleset name to the same GUID the XML gives the ruleset.
		project.addRuleset(RULESET, "RS-1");
		return project;
	}

	static Ruleset ruleset() throws Exception {
		// The cast is needed because loadRuleset is declared with a broader return type.
		return (Ruleset) NewParserMain.loadRuleset(RULESET_XML);
	}

	/**
	 * Named as the file handler's getters look the set up: owner name, "aliases", language code.
	 */
	static AliasSet aliasSet(String owner, String guid) {
		AliasSet aliasSet = new AliasSet();
		// Owner "Shop" gives the name "Shopaliases" followed by the default language code.
		aliasSet.setName(owner + "aliases" + AliasSet.DEFAULT_LANGUAGE_CODE);
		aliasSet.setGUID(guid);
		aliasSet.setProjectName(PROJECT);
		aliasSet.setLanguageCode(AliasSet.DEFAULT_LANGUAGE_CODE);
		return aliasSet;
	}
}
