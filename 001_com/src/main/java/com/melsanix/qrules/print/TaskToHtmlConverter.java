package com.melsanix.qrules.print;

import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.Task;

import java.io.PrintWriter;

/**
 * Prints one task as its own HTML page; links become plain names and the back-to-top link is
 * dropped.
 */
public class TaskToHtmlConverter extends RulesetToHtmlConverter {
	private Task task;
	
	public TaskToHtmlConverter(Ruleset ruleSet, Task task, AliasSet[] aicSets) {
		super(ruleSet, aicSets);
		this.task = task;
	}

	public TaskToHtmlConverter(Task task, AliasSet[] aicSets) {
		super(aicSets);
		this.task = task;
	}

	protected String hyperLink(String displayname, String link) {
		return displayname; //no need to have links so give plain display name
	}

	public void print(PrintWriter out, String locale) {
		this.out = out;
		// The locale is stored before printing so the task body can use it.
		this.localeCode = locale;
		out.println("<html>");
		printTask(task);
		out.println("</html>");
	}

	/**
	 * Routes this separator hook to the plain line separator.
	 */
	protected void printLineSeperatorBeforeBody() {
		printLineSeperator();
	}

	protected void printLinkToTop() {
		//do nothing we dont need to print any links
	}

}
