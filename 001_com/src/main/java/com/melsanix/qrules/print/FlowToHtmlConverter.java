package com.melsanix.qrules.print;

import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.rom.Flow;
import com.melsanix.qrules.rom.Ruleset;

import java.io.PrintWriter;

/**
 * Prints one flow as its own HTML page; links become plain names and the back-to-top link is
 * dropped.
 */
public class FlowToHtmlConverter extends RulesetToHtmlConverter {
	protected Flow flow;
	
	public FlowToHtmlConverter(Flow flow, AliasSet[] aliasSets) {
		super(aliasSets);
		this.flow = flow;
	}

	public FlowToHtmlConverter(Ruleset ruleSet, Flow flow, AliasSet[] aicSets) {
		super(ruleSet, aicSets);
		this.flow = flow;
	}

	protected String hyperLink(String displayname, String link) {
		return displayname; //no need to have links so give plain display name
	}

	public void print(PrintWriter out, String locale) {
		this.out = out;
		// The locale is stored before printing so the flow body can use it.
		this.localeCode = locale;
		out.println("<html>");
		printFlow(flow);
		out.println("</html>");
	}


	/**
	 * Routes this separator hook to the plain line separator.
	 */
	protected void printLineSeperatorBeforeBody() {
		printLineSeperator();
	}

	protected void printLinkToTop() {
		//do nothing. We dont need the go to top link.
	}

}
