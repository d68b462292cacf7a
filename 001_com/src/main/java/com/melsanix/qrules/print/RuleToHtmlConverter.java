/*
 * Renders one action rule as a standalone HTML page, optionally tied to its ruleset, with plain
 * display names instead of links, a separator before the body and no top link.
 */
package com.melsanix.qrules.print;

import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.Ruleset;

import java.io.PrintWriter;

public class RuleToHtmlConverter extends RulesetToHtmlConverter {

	protected ActionRule rule;

	public RuleToHtmlConverter(ActionRule rule, AliasSet[] aicSets) {
		super(aicSets);
		this.rule = rule;
	}

	public RuleToHtmlConverter(Ruleset ruleSet, ActionRule rule, AliasSet[] aicSets) {
		super(ruleSet, aicSets);
		this.rule = rule;
	}

	protected String hyperLink(String displayname, String link) {
		return displayname; //Dont need to pass link as we dont have links for rules
	}

	public void print(PrintWriter out, String locale) {
		// The writer and locale go into inherited fields before printRule is called, and the rule
		// output sits between html tags.
		this.out = out;
		this.localeCode = locale;
		out.println("<html>");
		printRule(rule);
		out.println("</html>");
	}


	protected void printLineSeperatorBeforeBody() {
		printLineSeperator();
	}

	protected void printLinkToTop() {
		//do nothing
	}

}
