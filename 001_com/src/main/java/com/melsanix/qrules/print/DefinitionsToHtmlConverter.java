/*
 * Renders the ruleset's definitions as a standalone HTML page, with display names in place of
 * hyperlinks and no link back to the top.
 */
package com.melsanix.qrules.print;

import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.rom.Ruleset;

import java.io.PrintWriter;

public class DefinitionsToHtmlConverter extends RulesetToHtmlConverter {

	public DefinitionsToHtmlConverter(Ruleset ruleset, AliasSet[] aliasSets) {
		super(ruleset, aliasSets);
	}

	protected String hyperLink(String displayName, String link) {
		return displayName; //no need to have hyperlinks for definitions
		
	}

	public void print(PrintWriter out, String localeCode) {
		// The locale argument is not stored; only the writer is set before printing.
		this.out = out;
		out.println("<html>");
		printDefinitions();
		out.println("</html>");
	}

	protected void printLinkToTop() {
		//no need to print links
		
	}

}
