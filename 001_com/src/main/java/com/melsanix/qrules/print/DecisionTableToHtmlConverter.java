/*
 * Renders one decision table of a ruleset as a standalone HTML page, wrapping the inherited table
 * printer in html tags and showing display names in place of hyperlinks.
 */
package com.melsanix.qrules.print;

import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.rom.DecisionTable;
import com.melsanix.qrules.rom.Ruleset;

import java.io.PrintWriter;

public class DecisionTableToHtmlConverter extends RulesetToHtmlConverter {
	private DecisionTable dTable;

	public DecisionTableToHtmlConverter(Ruleset ruleSet, AliasSet[] aicSets,
			DecisionTable dTable) {
		super(ruleSet, aicSets);
		this.dTable = dTable;
	}

	protected String hyperLink(String displayname, String link) {
		return displayname; //no need to have links so give plain display name
	}

	public void print(PrintWriter out, String locale) {
		// With no table nothing is written, and the writer is not stored in the inherited field.
		if (dTable == null)
			return;
		this.out = out;
		out.println("<html>");
		printDecisionTable(dTable);
		out.println("</html>");
	}

}
