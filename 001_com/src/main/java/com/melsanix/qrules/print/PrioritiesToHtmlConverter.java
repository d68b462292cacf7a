/*
 * Renders a ruleset's mutexes followed by its priorities as one HTML page, showing display names
 * without links and omitting the link back to the top.
 */
package com.melsanix.qrules.print;

import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.rom.Ruleset;

import java.io.PrintWriter;

public class PrioritiesToHtmlConverter extends RulesetToHtmlConverter {

	public PrioritiesToHtmlConverter(Ruleset ruleset, AliasSet[] aliasSets) {
		super(ruleset, aliasSets);
	}

	protected String hyperLink(String displayName, String link) {
		return displayName; //No need for links
	}

	public void print(PrintWriter out, String localeCode) {
		// Mutexes always print before priorities, and the locale argument is not used.
		this.out = out;
		out.println("<html>");
		printMutexes();
		printPriorities();
		out.println("</html>");

	}

	protected void printLinkToTop() {
		//Do not print any link.
	}

}
