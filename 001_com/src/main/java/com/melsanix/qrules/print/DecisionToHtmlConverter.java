/*
 * Renders a single decision as a standalone HTML page, with or without its ruleset, showing plain
 * display names, a separator before the body and no link back to the top.
 */
package com.melsanix.qrules.print;

import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.rom.Decision;
import com.melsanix.qrules.rom.Ruleset;

import java.io.PrintWriter;

public class DecisionToHtmlConverter extends RulesetToHtmlConverter {
	private Decision decision;

	public DecisionToHtmlConverter(Decision decision, AliasSet[] aicSets) {
		super(aicSets);
		this.decision = decision;
	}

	public DecisionToHtmlConverter(Ruleset ruleSet, Decision decision, AliasSet[] aicSets) {
		super(ruleSet, aicSets);
		this.decision = decision;
	}

	protected String hyperLink(String displayname, String link) {
		return displayname; //no need to have links so give plain display name
	}

	public void print(PrintWriter out, String locale) {
		// The writer and locale go into inherited fields before printDecision is called, and its
		// output is wrapped in html tags.
		this.out = out;
		this.localeCode = locale;
		out.println("<html>");
		printDecision(decision);
		out.println("</html>");
	}

	protected void printLineSeperatorBeforeBody() {
		printLineSeperator();
	}

	protected void printLinkToTop() {
		//do nothing
	}

}
