/*
 * Renders one Ruleset as a single HTML report, written to the PrintWriter passed to print. print
 * sets the shared out and localeCode fields. It then emits, in a fixed order, the header, an
 * overview with section links, lists of flows, tasks and decisions (flow rulesets only), the rule
 * list and the definitions. After those come sections chosen by whether the ruleset is global or a
 * flow ruleset, then the detailed entries and the footer. Small helpers return HTML fragments as
 * strings (fonts, bold, links), while the print* methods write table rows straight to out. Facts,
 * actions and values are turned into text through AliasHelper using aSets and localeCode.
 */
package com.melsanix.qrules.print;

import com.melsanix.qrules.aliases.AliasHelper;
import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.ActionStub;
import com.melsanix.qrules.rom.ActionStubLayout;
import com.melsanix.qrules.rom.ActionValue;
import com.melsanix.qrules.rom.ActionValueKey;
import com.melsanix.qrules.rom.Cell;
import com.melsanix.qrules.rom.ConditionStub;
import com.melsanix.qrules.rom.ConditionStubLayout;
import com.melsanix.qrules.rom.ConditionValue;
import com.melsanix.qrules.rom.Decision;
import com.melsanix.qrules.rom.DecisionTable;
import com.melsanix.qrules.rom.Fact;
import com.melsanix.qrules.rom.Flow;
import com.melsanix.qrules.rom.FlowAction;
import com.melsanix.qrules.rom.I18NString;
import com.melsanix.qrules.rom.LocalVariable;
import com.melsanix.qrules.rom.MutexRule;
import com.melsanix.qrules.rom.NestedFactUtility;
import com.melsanix.qrules.rom.Precondition;
import com.melsanix.qrules.rom.RefAction;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.SimpleFact;
import com.melsanix.qrules.rom.Step;
import com.melsanix.qrules.rom.TableLayout;
import com.melsanix.qrules.rom.Task;
import com.melsanix.qrules.rom.TaskAction;
import com.melsanix.qrules.rom.Variable;
import com.melsanix.qrules.rom.XmlAction;
import com.melsanix.qrules.romoperations.DecisionTableOperationsHelper;
import com.melsanix.qrules.util.LocaleManager;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Converts a ruleset to an html export
 */
public class RulesetToHtmlConverter {

	/**
	 * Non-breaking-space entity. It fills empty cells and separates an operator from the fact text
	 * that follows it.
	 */
	protected static String blank = "&nbsp;";

	/**
	 * Each *_LINK value is a prefix that targetLink joins to an entity name with "+". The matching
	 * header method writes an anchor named without the "#", so "#Rule+R1" lands on the anchor
	 * "Rule+R1".
	 */
	protected static String DECISION_LINK = "#Decision";
	/**
	 * Section titles serve both as heading text and as anchor names. hyperLink(title) links to
	 * "#"+title, which is the anchor that printAnchor(title) writes.
	 */
	protected static final String DECISION_TABLES = "Decision Tables";
	protected static String DECISIONS = "Decisions";
	protected static String DT_LINK = "#DecisionTable";
	protected static String FIXED_DEFINITIONS = "Fixed Definitions";
	protected static String FLOW_LINK = "#Flow";

	protected static String FLOWS = "Flows";
	protected static String LOCAL_VARIABLES = "Local Variables";
	protected static String MUTEX = "Mutual Exclusion Rules";
	protected static String PRIORITY = "Rule Priorities";
	protected static String RULE_LINK = "#Rule";
	protected static String RULES = "Rules";
	protected static String TASK_ACTIONS = "Task Actions";
	protected static String TASK_LINK = "#Task";
	protected static String TASKS = "Tasks";
	protected static String TOP = "Top";
	protected static String VARIABLE_DEFINITIONS = "Variable Definitions";
	/**
	 * Alias sets consulted for every aliased string. getFactString reads element 0 directly, so
	 * the array needs at least one entry whenever facts are printed.
	 */
	protected AliasSet[] aSets;
	/**
	 * Default locale string, replaced by the locale argument of print.
	 */
	protected String localeCode = LocaleManager.DEFAULT_LOCALE.toString();

	/**
	 * Assigned only in print; every row and table helper writes here, so those helpers need print
	 * (or a subclass) to have set it first.
	 */
	protected PrintWriter out;

	/**
	 * Set only by the public constructor. The decision table methods return early when it is null;
	 * the other sections dereference it.
	 */
	private Ruleset rs;

	public RulesetToHtmlConverter(Ruleset rs, AliasSet[] aliasSet) {
		this(aliasSet);
		this.rs = rs;
	}

	/**
	 * Leaves rs unset, for subclasses that supply their own content.
	 */
	protected RulesetToHtmlConverter(AliasSet[] aliasSet) {
		this.aSets = aliasSet;
	}

	/**
	 * Repeats the blank entity count times. A count of 0 or less gives an empty string; blanks(7)
	 * yields seven entities.
	 */
	protected String blanks(int count) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < count; i++) {
			sb.append(blank);
		}

		return sb.toString();
	}

	/**
	 * Wraps the text in the default size-2 font and a bold tag.
	 */
	protected String bold(String stringTobePrinted) {
		return startFont() + "<b>" + stringTobePrinted + "</b>" + endFont();
	}

	/**
	 * Blue, bold, size-2 text with its own font tag, used for entity names in headers.
	 */
	protected String emphasis(String stringToBePrinted) {
		return "<b><font face=\"Verdana, Arial, Helvetica, sans-serif \" size=\"2\" color=\"0000FF\" " + " >" + stringToBePrinted + "</font></b>";
	}

	protected String endFont() {
		return "</font>";
	}

	/**
	 * Closes a row or table; each call must pair with a startRow/startColoredRow or startTable.
	 */
	protected void endRow() {
		out.println("</tr>");
	}

	protected void endTable() {
		out.println("</table>");
	}

	/**
	 * Return the index of the table entry/cell index that each <code>columnNumber</code> is needed.  Note, this is
	 *  for a table entry that resides within an <code>ActionStub</code>.  Returns -1 if there is no horizontal condition stub.
	 *
	 * @param   dt  the <code>DecisionTable</code> to be queried.
	 * @param   rowNum  the row within this <code>DecisionTable</code> to query.
	 * @param   columnNum  the column within this <code>DecisionTable</code> to query.This is different than the actual index of the cell at <code>rowNum</code>.
	 * @return int  The index of the cell entry (ActionValue) at row=<code>rowNum</code> and physical column=<code>columnNumber</code>.
	 */
	private int getCellIndex(DecisionTable dt, int rowNum, int columnNum) {
		TableLayout tLayout = dt.getTableLayout();
		int actionStubLayoutCount = 0;
		int condStubLayoutCount = 0;

		int vcsCount = tLayout.getVerticalConditionStubLayoutCount();
		int asCount = tLayout.getActionStubLayoutCount();

		ConditionStubLayout cLayout = tLayout.getHorizontalConditionStubLayout();
		if (cLayout == null) {
			return -1;
		} else {
			condStubLayoutCount = cLayout.getCellCount();

			// Action stub columns are treated as split evenly among the horizontal condition
			// cells. For example, 6 action stubs under 3 cells gives 2 columns per cell.
			actionStubLayoutCount = asCount / condStubLayoutCount;
			// The vertical condition stub columns come first, so skip them

			int tmp = columnNum - vcsCount;

			// Integer division maps a physical column to its horizontal cell. With 2 vertical
			// stubs and 2 columns per cell, column 5 gives tmp 3 and index 1. rowNum does not
			// enter the result.
			int index =  (tmp / actionStubLayoutCount);

			return index;
		}

	}

	/**
	 * Return the display Name of this <code>ActionStub</code>
	 */
	String getDisplayName(ActionStub aStub) {

		Object actionObj = aStub.getAction();

		// Plain and XML actions are rendered through the alias helper. A RefAction is resolved by
		// GUID to a decision table in rs. Any other type, or a GUID that matches no table, yields
		// an empty string.
		if (actionObj instanceof Action) {

			return AliasHelper.getAliasedString((Action) actionObj, aSets, localeCode);
		} else if (actionObj instanceof XmlAction) {
			return AliasHelper.getAliasedString((XmlAction) actionObj, aSets, localeCode);

		} else if (actionObj instanceof RefAction) {
			RefAction refAction = (RefAction) actionObj;
			DecisionTable dt = rs.getDecisionTableByGuid(refAction.getRefId());
			if (dt != null) {
				// Label is the first RefAction type name, " :: ", then the referenced table name.
				return new StringBuffer(String.valueOf(RefAction.RA_TYPES[0])).append(" :: ").append(dt.getName()).toString();
			}
		}

		return "";

	}

	String getDisplayName(ConditionStub cStub) {

		// A condition stub is labelled by its aliased left-hand value.
		return AliasHelper.getAliasedString(cStub.getLValue(), aSets, localeCode);

	}

	protected String getFactString(SimpleFact simpFact) {
		// Builds "lvalue comparator rvalue" with single spaces around the comparator. With lval
		// "A", comparator long form "B" and rval "C", the result is "A B C".
		String lval = AliasHelper.getAliasedString(simpFact.getLValue(), aSets, localeCode);
		// The comparator comes from the first alias set only, while the two operands are looked up
		// across all of aSets.
		AliasSet aSet = aSets[0];
		String comp = aSet.getAliasedLongForm(simpFact.getComparator(), localeCode);
		comp = new StringBuffer(" ").append(comp).append(" ").toString();

		String rval = AliasHelper.getAliasedString(simpFact.getRValue(), aSets, localeCode);

		return new StringBuffer(String.valueOf(lval)).append(comp).append(rval).toString();
	}

	/**
	 * Insertion sort into descending priority, then descending sub-priority within equal priority.
	 * Each rule skips past entries that rank higher, or that have equal priority and equal or
	 * higher sub-priority, and is inserted at the first entry that fails that test. Ties therefore
	 * keep the iteration order.
	 */
	protected List getOrderedRules() {
		List priorityList = new ArrayList();
		int i = 0;
		for (Iterator it = rs.getActionRules(); it.hasNext();) {
			ActionRule rule = (ActionRule) it.next();
			//Place in descending order
			for (i = 0; i < priorityList.size(); i++) {
				ActionRule thatrule = (ActionRule) priorityList.get(i);
				if (thatrule.getPriority() > rule.getPriority()) {
					continue;
				} else {
					if ((thatrule.getPriority() == rule.getPriority()) && (thatrule.getSubPriority() >= rule.getSubPriority())) {
						continue;
					} else {
						break;
					}
				}

			}
			// i lives outside the loop. When no entry breaks, i equals the list size and the rule
			// is appended at the end.
			priorityList.add(i, rule);
		}
		return priorityList;

	}

	/**
	 * Red, size-3 section heading.
	 */
	protected String heading(String stringToBePrinted) {
		return "<font face=\"Verdana, Arial, Helvetica, sans-serif \" size=\"3\" color=\"FF0000\" >" + stringToBePrinted + "</font>";
	}

	/**
	 * Links to the anchor that printAnchor writes for the same text, as used for the section links
	 * in the overview.
	 */
	protected String hyperLink(String text) {
		return hyperLink(text, new StringBuffer("#").append(text).toString());
	}

	/**
	 * Builds an anchor tag from the text and target exactly as given.
	 */
	protected String hyperLink(String text, String link) {
		return "<a href=\"" + link + "\" >" + text + "</a>";
	}

	public void print(PrintWriter out, String localeCode) {

		// A ruleset counts as global when its trimmed name equals "Global_" followed by its
		// project name. For project "P", a name of " Global_P " qualifies.
		boolean isGlobalRuleset = rs.getName().trim().equals(new StringBuffer("Global_").append(rs.getProjectName()).toString());
		// Static flag on AliasHelper. It is turned on for the duration of the report and turned
		// off again at the end of print, so it also affects any other AliasHelper use in that
		// window.
		AliasHelper.linkDefinitions = true;
		this.localeCode = localeCode;
		this.out = out;
		printHeader();
		printRulesetOverView();
		// Only rulesets whose type is exactly "FlowRuleset" get the flow, task and decision
		// sections.
		boolean isFlowRS = rs.getType().equals("FlowRuleset");
		if (isFlowRS) {
			printFlowsList();
			printTasksList();
			printDecisionsList();
		}
		printRulesList();
		printDefinitions();
		// Global rulesets omit mutexes, decision tables and priorities, and flow rulesets also
		// omit mutexes. printRulesetOverView applies the same tests, so its links only point at
		// sections printed here.
		if (!isGlobalRuleset) {
			if (!isFlowRS) {
				printMutexes();
			}
			printDecisionTablesList();
			printPriorities();
			printDecisionTables();
		}
		if (isFlowRS) {
			printFlows();
			printTasks();
			printDecisions();
		}
		printRules();
		printFooter();
		AliasHelper.linkDefinitions = false;
	}

	protected void printActionRows(ActionRule rule) {

		// Set when any plain Action asks for its asserted object to be added to the list. XML and
		// reference actions never set it.
		boolean addToList = false;
		Object obj;

		Action act;
		XmlAction xmlAct;
		RefAction refAction;
		String row = "";

		java.util.List v = rule.getRHS();
		// Rules with no right-hand side print neither the "Then" row nor the footnote.
		if ((v != null && v.size() > 0)) {
			printTableRow(bold("Then"));
			for (int i = 0; i < v.size(); i++) {
				obj = v.get(i);
				if (obj instanceof Action) {
					act = (Action) obj;

					row = AliasHelper.getAliasedString(act, aSets, localeCode);
					printTableRow(row);
					if (act.shouldAssertedObjectBeAddedToList()) {

						addToList = true;
					}
				}
				else if (obj instanceof XmlAction) {
					xmlAct = (XmlAction) obj;
					row = AliasHelper.getAliasedString(xmlAct, aSets, localeCode);
					printTableRow(row);
				} else if (obj instanceof RefAction) {
					refAction = (RefAction) obj;
					DecisionTable dt = rs.getDecisionTableByGuid(refAction.getRefId());
					// A reference whose GUID matches no decision table prints no row.
					if (dt != null) {
						row = new StringBuffer(String.valueOf(RefAction.RA_TYPES[0])).append(" :: ").append(dt.getName()).toString();
						printTableRow(row);
					}
				}

			}
			// The footnote row is printed once after all actions, however many actions set the
			// flag.
			if (addToList) {
				startRow();
				printTableRow(startFont() + starText + endFont());
				endRow();

			}
		}
	}

	protected void printAnchor(String text) {
		out.println(new StringBuffer("<a name=\"").append(text).append("\"></a>").toString());
	}

	/**
	 * Prints the blank dt grid row
	 */
	private void printBlankRow(DecisionTable dTable) {
		// Writes a spacer row under the horizontal condition header. It mirrors the header's cell
		// layout in white cells holding white "-" text, so the row keeps its height but shows
		// nothing visible.
		TableLayout tLayout = dTable.getTableLayout();

		if (!tLayout.hasHorizontalConditionStub()) {
			return;
		}

		ConditionStubLayout csLayout = tLayout.getHorizontalConditionStubLayout();
		ConditionStub cStub = dTable.getConditionStub(csLayout.getConditionStubId());
		int vcsCount = tLayout.getVerticalConditionStubLayoutCount();
		int vasCount = tLayout.getActionStubLayoutCount();

		out.println("<tr>");

		// first print out the cell spanning the vert cond stubs, if any
		int span = vcsCount;
		int width = 0;

		// The first cell's width is the sum of the vertical stub widths, and its colspan is the
		// number of vertical stubs.
		for (int j = 0; j < vcsCount; j++) {
			ConditionStubLayout vcsLayout = tLayout.getVerticalConditionStubLayoutAt(j);
			width += vcsLayout.getWidth();
		}
		out.print(new StringBuffer("<td bgcolor='#ffffff' color='#ffffff' align='center' colspan='").append(span).toString());
		out.print(new StringBuffer("' width='").append(width).toString());
		out.print("' height='8'>");
		out.print("<font color='#ffffff'>");
		// blank name so we don't see anything in the 'name' cell
		out.print("-");
		out.print("</font>");

		out.print("</td>");

		// Now print out the cells below the Horizontal Condition stub
		int count = csLayout.getCellCount();
		for (int j = 0; j < count; j++) {
			Cell cell = csLayout.getCell(j);
			span = cell.getSpan();
			int aslIndex = csLayout.getSpanAtCellIndex(j);
			width = 0;
			// Width sums the widths of the action stub layouts this cell covers, starting at its
			// span index, and stops at the last action stub.
			for (int k = 0; k < span; k++) {
				if (k + aslIndex < tLayout.getActionStubLayoutCount()) {
					ActionStubLayout asLayout = tLayout.getActionStubLayoutAt(k + aslIndex);
					width += asLayout.getWidth();
				}
			}
			int actionStubLayoutCount = tLayout.getActionStubLayoutCount();
			// The colspan is reset to an even share of the action stubs. With 6 stubs and 3 cells
			// each cell gets colspan 2, whatever the cell's own span is.
			span = actionStubLayoutCount / count;
			out.print(new StringBuffer("<td align='center' bgcolor='#ffffff' colspan='").append(span).append("' width='").append(width).append("'>").toString());
			out.print("<font color='#ffffff'>");
			// blank name so we don't see anything in the 'name' cell
			out.print("-");
			out.print("</font>");
			out.print("</td>");
		}

		out.println("</tr>");

	}

	protected void printBreak() {
		out.println("<br>");
	}

	/**
	 * Create the colored table row from 2 Strings.  the <code>color</code> is what the row is set to.
	 * the <code>divAlign</code> is how the alignment <code>left,center,right</code> of the cells are aligned.
	 */
	protected void printColoredTableRow(String name, String value, String color, String divAlign) {
		// The name cell gets a width of 100 and the given alignment; the value cell uses the
		// default left alignment.
		startColoredRow(color);
		printTableCell(name, "100", divAlign);
		printTableCell(value);
		endRow();
	}

	/**
	 * Create the color table row from an array  of Strings.  the <code>color</code> is what the row is set to.
	 * the <code>divAlign</code> is how the alignment <code>left,center,right</code> of the cells are aligned.
	 */
	protected void printColoredTableRow(String[] arr, String color, String divAlign) {

		// Only the first cell takes the fixed width and the alignment; the others use the
		// defaults.
		startColoredRow(color);
		for (int i = 0; i < arr.length; i++) {
			if (i == 0) {
				printTableCell(arr[i], "100", divAlign);
			} else {
				printTableCell(arr[i]);
			}
		}
		endRow();

	}

	protected void printComments(String comments) {

		// The Comments row is always printed, even when the text is empty.
		printTableRow(bold("Comments"), comments, "left");
	}

	/**
	 * Print out all conditional row/values in this <code>ActionRule</code>
	 */
	protected void printConditionRows(ActionRule rule) {

		if (rule.getLHS() != null && rule.getLHS().size() > 0) {
			java.util.List lhs = rule.getLHS();
			printTableRow(bold("If"));
			{
				// The unwound list alternates facts and operator strings, e.g. fact, "AND", fact,
				// "OR", fact. The inner loop's extra i++ steps over each operator so that the
				// following fact is read at the next index. The list is built and printed once
				// for the whole LHS.
				java.util.List conditions = NestedFactUtility.unwindFacts(rule);
				for (int i = 0; i < conditions.size(); i++) {
					String op = blank;
					if (i == 0) {
						// The unwound list must start with a SimpleFact; the cast would fail on
						// anything else.
						printTableRow(getFactString((SimpleFact) conditions.get(i)));
					} else {

						if (i > 0) {
							op = (String) conditions.get(i++);
						}
						if (op.startsWith("AND") || op.startsWith("OR")) {
							// For [f1, "AND", f2] this prints the row "AND&nbsp;&nbsp;" followed
							// by the text of f2.
							printTableRow(new StringBuffer(String.valueOf(op)).append(blank).append(blank).append(getFactString((SimpleFact) conditions.get(i))).toString());
						} else {
							String row = new StringBuffer(String.valueOf(op)).append(blank).append(blank).append(getFactString((SimpleFact) conditions.get(i))).toString();
							printTableRow(row);
						}
					}
				}
			}

		}
	}

	/**
	 * Print out all conditional row/values in this <code>Fact</code>
	 */
	protected void printConditions(Fact fact) {
		
		// A null fact prints no summary row.
		if (fact != null) {
			// Prints the fact's own toString as a summary row before the "If" block. The block
			// itself needs a non-empty fact vector.
			printTableRow(fact.toString());
		}

		if (fact != null && fact.getFactVector() != null && fact.getFactVector().size() > 0) {
			Vector facts = fact.getFactVector();
			printTableRow(bold("If"));
			{
				// As in printConditionRows, operators sit between facts and the extra i++ skips
				// each one; the full list is printed once for the whole fact vector.
				Vector conditions = NestedFactUtility.unwindFactsFromVector(facts);
				for (int i = 0; i < conditions.size(); i++) {
					String op = blank;
					if (i == 0) {
						printTableRow(getFactString((SimpleFact) conditions.get(i)));
					} else {

						if (i > 0) {
							op = (String) conditions.get(i++);
						}
						if (op.startsWith("AND") || op.startsWith("OR")) {
							printTableRow(new StringBuffer(String.valueOf(op)).append(blank).append(blank).append(getFactString((SimpleFact) conditions.get(i))).toString());
						} else {
							String row = new StringBuffer(String.valueOf(op)).append(blank).append(blank).append(getFactString((SimpleFact) conditions.get(i))).toString();
							printTableRow(row);
						}
					}
				}
			}

		}
	}

	/**
	 * Prints the header, comments, the empty body hook, local variables, conditions, task actions
	 * and a link to top, in that order.
	 */
	protected void printDecision(Decision decision) {
		printDecisionHeader(decision);
		String comment;
		I18NString decisionComment = decision.getComment();
		// A missing comment, or one with a null value, becomes "", so the Comments row is always
		// present.
		if (decisionComment != null) {
			if (decisionComment.getValue() != null) {
				comment = decisionComment.getValue();
			} else {
				comment = "";
			}

		} else {
			comment = "";
		}
		printComments(comment);
		printLineSeperatorBeforeBody();
		printLocalVariables(decision.getLocalVariables());
		printConditions(decision.getFact());
		printTaskActions(decision.getTaskActions());
		printLinkToTop();

	}

	protected void printDecisionHeader(Decision decision) {
		String decisionName = decision.getName().getValue();
		String[] row = new String[2];
		row[0] = bold("DecisionName");
		// The anchor "Decision+name" is the target that printDecisionsList builds with
		// DECISION_LINK.
		row[1] = new StringBuffer(emphasis(decisionName)).append("<a name=\"Decision+").append(decisionName).append("\"></a>").toString();
		printTableRow(row);

	}

	/**
	 * Print out a <code>DecisionTable</code>
	 */
	protected void printDecisionTable(DecisionTable dTable) {

		// The name, its anchor and the comments go in a small borderless table of their own. The
		// grid that follows is a separate bordered table.
		this.startTable();
		this.printBreak();

		out.print(this.emphasis(this.bold("Decision Table Name : ")));

		out.print(this.emphasis(dTable.getName()));
		// The anchor "DecisionTable+name" matches the links built from DT_LINK in
		// printDecisionTablesList.
		out.println(this.emphasis(new StringBuffer("<a name=\"DecisionTable+").append(dTable.getName()).append("\"></a>").toString()));
		this.printComments(dTable.getComments());
		this.printBreak();
		this.printBreak();
		this.endTable();

		TableLayout tLayout = dTable.getTableLayout();
		// A missing layout is reported to stdout and the table grid is skipped.
		if (tLayout == null) {
			System.out.println(new StringBuffer("ERROR: RTHC.printDecisionTable: TableLayout is missing for table: ").append(dTable.getName()).toString());
			return;
		}
		int vcsCount = tLayout.getVerticalConditionStubLayoutCount();
		int vasCount = tLayout.getActionStubLayoutCount();

		// start a decision table grid
		out.println("<table cellspacing='0' cellpadding='0' bordercolor='black' border='1'>");

		// With a horizontal condition stub, the grid begins with a header row and a blank spacer
		// row. Without one, it starts directly with the stub-name row.
		if (tLayout.hasHorizontalConditionStub()) {
			ConditionStubLayout csLayout = tLayout.getHorizontalConditionStubLayout();
			ConditionStub cStub = dTable.getConditionStub(csLayout.getConditionStubId());

			out.println("<tr>");

			// first print out the vert cond stubs, if any
			int span = vcsCount;
			int width = 0;

			for (int j = 0; j < vcsCount; j++) {
				ConditionStubLayout vcsLayout = tLayout.getVerticalConditionStubLayoutAt(j);
				width += vcsLayout.getWidth();
			}
			out.print(new StringBuffer("<td bgcolor='#003399' color='#ffffff' align='center' colspan='").append(span).append("' width='").append(width).append("'>").toString());
			out.print("<font color='#ffffff'>");
			out.print(getDisplayName(cStub));
			out.print("</font>");

			out.print("</td>");

			// Now print out the Horizontal Condition stubs
			int count = csLayout.getCellCount();
			for (int j = 0; j < count; j++) {
				Cell cell = csLayout.getCell(j);
				// Each horizontal cell shows the condition value its refId points to in the
				// horizontal stub.
				ConditionValue cEntry = (ConditionValue) cStub.getConditionValue(cell.getRefId());
				span = cell.getSpan();
				int aslIndex = csLayout.getSpanAtCellIndex(j);
				width = 0;
				for (int k = 0; k < span; k++) {
					if (k + aslIndex < tLayout.getActionStubLayoutCount()) {
						ActionStubLayout asLayout = tLayout.getActionStubLayoutAt(k + aslIndex);
						width += asLayout.getWidth();
					}
				}
				int actionStubLayoutCount = tLayout.getActionStubLayoutCount();
				// As in printBlankRow, the colspan is an even share of the action stubs, so the
				// header lines up with the spacer row.
				span = actionStubLayoutCount / count;
				out.print(new StringBuffer("<td align='center' bgcolor='#88c4ff' colspan='").append(span).append("' width='").append(width).append("'>").toString());
				out.print(cEntry.toString());
				out.print("</td>");

			}
			out.println("</tr>");

			this.printBlankRow(dTable);

		}
		// create the row that shows the vert cond stubs and action stubs
		out.println("<tr>");
		for (int i = 0; i < vcsCount; i++) {

			ConditionStubLayout csLayout = tLayout.getVerticalConditionStubLayoutAt(i);
			ConditionStub cStub = (ConditionStub) dTable.getConditionStub(csLayout.getConditionStubId());
			out.print(new StringBuffer("<td bgcolor='#003399' align='center' colspan='1' width='").append(csLayout.getWidth()).append("'>").toString());
			out.print("<font color='#ffffff'>");
			out.print(getDisplayName(cStub));
			out.print("</font>");
			out.println("</td>");

		}

		for (int i = 0; i < vasCount; i++) {
			ActionStubLayout asLayout = tLayout.getActionStubLayoutAt(i);
			ActionStub aStub = (ActionStub) dTable.getActionStub(asLayout.getActionStubId());
			out.print(new StringBuffer("<td bgcolor='#CEDEFF' align='center' colspan='1' width='").append(asLayout.getWidth()).append("'>").toString());

			out.print(getDisplayName(aStub));
			out.println("</td>");
		}

		out.println("</tr>");

		int count = vcsCount + vasCount;

		// The number of data rows is taken from the first vertical condition stub; a table with
		// no vertical stubs has one row of action values.
		int rowCount = vcsCount > 0 ? tLayout.getVerticalConditionStubLayoutAt(0).getCellCount() : 1;
		for (int row = 0; row < rowCount; row++) {
			out.println("<tr>");

			for (int i = 0; i < count; i++) {
				String value = "", bgcolor = "", align = "";
				int span = 1;
				if (i < vcsCount) {
					ConditionStubLayout csLayout = tLayout.getVerticalConditionStubLayoutAt(i);
					ConditionStub cStub = (ConditionStub) dTable.getConditionStub(csLayout.getConditionStubId());
					Cell cell = csLayout.getCell(row);
					span = cell.getSpan();
					// Cells with a negative span emit no td. Other cells emit a td whose rowspan
					// is the cell's span, so one vertical value can cover several rows.
					if (cell.getSpan() < 0) {
						continue;
					}
					span = cell.getSpan();
					bgcolor = "#88C4FF";
					align = "center";

					ConditionValue cEntry = (ConditionValue) cStub.getConditionValue(cell.getRefId());
					value = cEntry.toString();
				} else {
					ActionStubLayout asLayout = tLayout.getActionStubLayoutAt(i - vcsCount);
					ActionStub aStub = (ActionStub) dTable.getActionStub(asLayout.getActionStubId());
					span = 1;
					bgcolor = "#FFFFFF";

					// The key combines the horizontal cell that owns column i with the row. That
					// cell index is -1 when there is no horizontal stub. An action value that is
					// absent shows as "-".
					ActionValueKey key = DecisionTableOperationsHelper.getActionValueKey(dTable, getCellIndex(dTable, row, i), row, null);
					ActionValue aEntry = (ActionValue) aStub.getActionValue(key);
					if (aEntry != null) {
						value = aEntry.toString();
					} else {
						value = "-";
					}
					align = "left";
				}

				out.print(new StringBuffer("<td align='").append(align).append("' bgcolor='").append(bgcolor).append("' rowspan='").append(span).append("'>").toString());
				out.print(value);
				out.println("</td>");

			}
			out.println("</tr>");
		}

		out.println("</table>");

	}

	/**
	 * Each table is followed by a separator row.
	 */
	protected void printDecisionTables() {
		if (rs == null) {
			return;
		}
		this.startTable();
		this.printBreak();

		this.printLineSeperator();
		int count = rs.getDecisionTableCount();
		for (int i = 0; i < count; i++) {
			DecisionTable dTable = rs.getDecisionTableAt(i);
			printDecisionTable(dTable);
			this.printLineSeperator();

		}
	}

	/**
	 * One link per table, targeting the anchor written in printDecisionTable. With no tables, a
	 * message table appears inside the list instead.
	 */
	protected void printDecisionTablesList() {

		if (rs == null) {
			return;
		}

		int count = rs.getDecisionTableCount();
		this.printBreak();

		// print out heading describing this section
		this.printAnchor(DECISION_TABLES);
		out.println(heading(DECISION_TABLES));

		out.println("<ul>");
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				DecisionTable dTable = rs.getDecisionTableAt(i);
				String html = hyperLink(dTable.getName(), targetLink(DT_LINK, dTable.getName()));
				out.println(new StringBuffer("<li> ").append(html).toString());
			}
		} else {
			this.startTable();
			this.printTableRow("No Decision Tables in this Ruleset.");
			this.endTable();
		}
		out.println("</ul>");
		this.printBreak();
	}

	/**
	 * Each decision is preceded by a blank row and followed by a separator.
	 */
	protected void printDecisions() {
		startTable();
		this.printLineSeperator();
		for (Iterator it = rs.getDecisions().iterator(); it.hasNext();) {
			printTableRow(blank);
			printDecision((Decision) it.next());
			this.printLineSeperator();
		}
		this.endTable();
	}

	/**
	 * Links target the "Decision+name" anchors. With no decisions, a message is printed instead of
	 * the list.
	 */
	protected void printDecisionsList() {
		this.printAnchor(DECISIONS);
		out.println(heading(DECISIONS));
		List decisionList = rs.getDecisions();
		if (decisionList.size() > 0) {
			out.println(new StringBuffer(startFont()).append("<ul>").toString());
			for (Iterator it = decisionList.iterator(); it.hasNext();) {
				Decision decision = (Decision) it.next();
				String html = hyperLink(decision.getName().getValue(), targetLink(DECISION_LINK, decision.getName().getValue()));
				out.println(new StringBuffer("<li> ").append(html).toString());
			}
			out.println(new StringBuffer("</ul>").append(endFont()).toString());
		} else {
			this.startTable();
			this.printTableRow("There are no decisions in this flow ruleset.");
			this.endTable();
			this.printBreak();
		}

	}

	/**
	 * Print the fixed and the variable definitions of the ruleset
	 */
	protected void printDefinitions() {

		// Assignable variables go under Variable Definitions and the rest under Fixed Definitions.
		// Fixed is printed first, and both sections are printed even when empty.
		List fixedVars = new ArrayList();
		List variableVars = new ArrayList();
		for (Iterator it = rs.getVariables(); it.hasNext();) {
			Variable var = (Variable) it.next();
			if (var.isAssignable()) {
				variableVars.add(var);

			} else {
				fixedVars.add(var);

			}

		}
		printDefinitions(fixedVars, true);
		printDefinitions(variableVars, false);

		this.printBreak();

	}

	/**
	 * Print the given fixed or variable definitions
	 */
	protected void printDefinitions(List vars, boolean isFixed) {

		// print out heading describing this section

		if (isFixed) {
			this.printAnchor(FIXED_DEFINITIONS);
			out.println(heading(FIXED_DEFINITIONS));

		} else {
			out.println("<br>");
			this.printAnchor(VARIABLE_DEFINITIONS);
			out.println(heading(VARIABLE_DEFINITIONS));

		}

		if (vars.size() > 0) {

			this.startTable();
			// The three-element array takes printTableRow's three-column layout. The array is
			// reused for each variable, which works because every row is written before it is
			// overwritten.
			String[] row = new String[3];
			row[0] = bold("Name");
			row[1] = bold("Type");
			row[2] = bold("Value");
			if (!isFixed) {
				// Assignable variables show their value as an initial value.
				row[2] = bold("Initial Value");
			}
			this.printTableRow(row);

			for (int i = 0; i < vars.size(); i++) {

				Variable var = (Variable) vars.get(i);
				// Each variable name gets an anchor named after the variable itself.
				row[0] = new StringBuffer(String.valueOf(var.getName())).append("<a name=\"").append(var.getName()).append("\"></a>").toString();
				row[1] = var.getType();

				//This will get all the Aliases(variables, and implicit aliases)
				row[2] = AliasHelper.getAliasedString(var.getValue(), aSets, localeCode);
				this.printTableRow(row);

			}
			this.endTable();
			return;

		} else {
			if (isFixed) {
				this.startTable();
				this.printTableRow("There are no fixed definitions in this ruleset.");
				this.endTable();

			} else {
				this.startTable();
				this.printTableRow("There are no variable definitions in this ruleset.");
				this.endTable();

			}
		}

	}

	protected void printEffective(ActionRule rule) {

		// Uses the effective date's toString, so the format is whatever that type produces.
		String effectivity = rule.getEffectiveDateAndTime().toString();
		printTableRow(bold("Effectivity"), effectivity, "left");

	}

	/**
	 * Same sequence as printDecision, with the flow's steps in place of variables, conditions and
	 * task actions.
	 */
	protected void printFlow(Flow flow) {
		printFlowHeader(flow);
		String comment;
		I18NString flowComment = flow.getComment();
		if (flowComment != null) {
			if (flowComment.getValue() != null) {
				comment = flowComment.getValue();
			} else {
				comment = "";
			}

		} else {
			comment = "";
		}
		printComments(comment);
		printLineSeperatorBeforeBody();
		printSteps(flow);
		printLinkToTop();
	}

	protected void printFlowHeader(Flow flow) {
		String flowName = flow.getName().getValue();
		String[] row = new String[2];
		row[0] = bold("Flow Name");
		// The anchor "Flow+name" is the target of the links built from FLOW_LINK.
		row[1] = new StringBuffer(emphasis(flowName)).append("<a name=\"Flow+").append(flowName).append("\"></a>").toString();
		printTableRow(row);

	}

	/**
	 * Each flow is preceded by a blank row and followed by a separator.
	 */
	protected void printFlows() {
		startTable();
		this.printLineSeperator();
		for (Iterator it = rs.getFlows().iterator(); it.hasNext();) {
			printTableRow(blank);
			printFlow((Flow) it.next());
			this.printLineSeperator();
		}
		this.endTable();

	}

	protected void printFlowsList() {
		this.printAnchor(FLOWS);
		out.println(heading(FLOWS));
		List flowList = rs.getFlows();
		if (flowList.size() > 0) {
			out.println(new StringBuffer(startFont()).append("<ul>").toString());
			for (Iterator it = flowList.iterator(); it.hasNext();) {
				Flow flow = (Flow) it.next();
				String html = hyperLink(flow.getName().getValue(), targetLink(FLOW_LINK, flow.getName().getValue()));
				out.println(new StringBuffer("<li> ").append(html).toString());
			}
			out.println(new StringBuffer("</ul>").append(endFont()).toString());
		} else {
			this.startTable();
			this.printTableRow("There are no flows in this flow ruleset.");
			this.endTable();
			this.printBreak();
		}

	}

	protected void printFooter() {
		out.println("</body>");
		out.println("</html>");
	}

	protected void printHeader() {
		out.println(new StringBuffer("<html><title>Ruleset-").append(rs.getName()).append(" </title>").toString());
		out.println("<body>");

	}

	protected void printLineSeperator() {
		// A separator is 55 underscores plus seven non-breaking spaces in a two-column row.
		printTableRow(new StringBuffer(underScores(55)).append(blanks(7)).toString());
	}

	/**
	 * Intentionally empty hook called between the header rows and the body of each rule, flow,
	 * task and decision; subclasses can override it.
	 */
	protected void printLineSeperatorBeforeBody() {

	}

	protected void printLinkToTop() {
		startRow();
		// Links to the TOP anchor written at the start of printRulesetOverView.
		out.println(new StringBuffer("<td colspan=\"2\" valign=\"top\"><div align=\"right\">").append(startFont()).append(bold(hyperLink(TOP))).append(endFont()).append("</div></td>").toString());

		endRow();

	}

	/**
	 * Print the given local variables
	 */
	protected void printLocalVariables(List localVars) {

		// print out heading describing this section
		this.printAnchor(LOCAL_VARIABLES);
		out.println(heading(LOCAL_VARIABLES));
		if (localVars.size() > 0) {
			this.startTable();
			String[] row = new String[3];
			row[0] = bold("Name");
			row[1] = bold("Type");
			row[2] = bold("Value");
			this.printTableRow(row);

			for (int i = 0; i < localVars.size(); i++) {

				LocalVariable var = (LocalVariable) localVars.get(i);
				row[0] = new StringBuffer(String.valueOf(var.getName())).append("<a name=\"").append(var.getName()).append("\"></a>").toString();
				row[1] = var.getType();
				row[2] = AliasHelper.getAliasedString(var.getInitialValueExpression(), aSets, localeCode);
				this.printTableRow(row);
			}
			this.endTable();
			return;
		}

		this.startTable();
		this.printTableRow("Does not have Local Variable.");
		this.endTable();
	}

	/**
	 * Prints out all of the mutual exclusion rules in the ruleset
	 */
	protected void printMutexes() {
		// print out header
		this.printAnchor(MUTEX);
		// Heading and anchor, then a Name / Higher Rule / Lower Rule table, or a message when
		// there are no mutexes.
		out.println(new StringBuffer(startFont()).append(heading(MUTEX)).append(endFont()).toString());
		this.printBreak();

		if (rs.getNumberOfMutexes() > 0) {

			this.startTable();
			String[] row = new String[3];
			row[0] = bold("Name");
			row[1] = bold("Higher Rule");
			row[2] = bold("Lower Rule");
			this.printTableRow(row);

			for (Iterator it = rs.getMutexRules(); it.hasNext();) {
				MutexRule mutex = (MutexRule) it.next();

				row[0] = mutex.getName();
				String highRule = mutex.getRulehigher();
				row[1] = hyperLink(highRule, targetLink(RULE_LINK, highRule));
				String lowRule = mutex.getRulelower();
				// A lower rule of "*" is printed as plain text; any other name links to that
				// rule's anchor.
				if (lowRule.equals("*")) {
					row[2] = lowRule;
				} else {
					row[2] = hyperLink(lowRule, targetLink(RULE_LINK, lowRule));
				}
				this.printTableRow(row);

			}
			this.endTable();
			this.printBreak();
		} else {
			this.startTable();
			this.printTableRow("No Mutual Exclusion Rules in this Ruleset");
			this.endTable();

		}

	}

	protected void printPreconditionRows(ActionRule rule) {
		String[] row = new String[2];

		Precondition pre;
		java.util.Vector v = rule.getPreconditions();
		// Each precondition becomes a two-cell row: a blank cell, then "Rule X MUST be satisfied",
		// or "MUST NOT" when it is negated.
		if ((v != null && v.size() > 0)) {
			printTableRow(bold("Preconditions"), blank, "left");

			for (int i = 0; i < v.size(); i++) {
				row[0] = blank;
				pre = (Precondition) v.get(i);

				String htmlrule = pre.getRuleName();
				if (pre.isNegated()) {
					row[1] = new StringBuffer("Rule ").append(htmlrule).append(" MUST NOT be satisfied").toString();
				} else {
					row[1] = new StringBuffer("Rule ").append(htmlrule).append(" MUST be satisfied").toString();

				}
				printTableRow(row, "left");

			}

		}
	}

	/**
	 * Lists every rule in getOrderedRules order. The header row is printed even when there are no
	 * rules.
	 */
	protected void printPriorities() {
		// print out header
		this.printAnchor(PRIORITY);

		out.println(new StringBuffer(startFont()).append(heading(PRIORITY)).append(endFont()).toString());

		this.startTable();
		String[] row = new String[3];
		row[0] = bold("Rule Name");
		row[1] = bold("Priority");
		row[2] = bold("Sub-Prioirity");
		this.printTableRow(row);

		List rules = getOrderedRules();
		for (int i = 0; i < rules.size(); i++) {
			ActionRule rule = (ActionRule) rules.get(i);
			row[0] = hyperLink(rule.getName(), targetLink(RULE_LINK, rule.getName()));
			row[1] = rule.getPriorityString();
			row[2] = String.valueOf(rule.getSubPriority());
			this.printTableRow(row);
		}
		this.endTable();

	}

	protected void printPriority(ActionRule rule) {
		// Shows "priority string, sub-priority", for example "High, 3" when the priority string is
		// "High".
		String priority = new StringBuffer(String.valueOf(rule.getPriorityString())).append(", ").append(String.valueOf(rule.getSubPriority())).toString();

		printTableRow(bold("Priority"), priority, "left");

	}

	/**
	 * Prints header, status, effectivity, priority, history as comments, preconditions, the empty
	 * body hook, conditions, actions and the top link, in that order.
	 */
	protected void printRule(ActionRule rule) {
		printRuleHeader(rule);

		printStatus(rule);
		printEffective(rule);
		printPriority(rule);
		printComments(rule.getHistory());
		printPreconditionRows(rule);

		printLineSeperatorBeforeBody();
		printConditionRows(rule);

		printActionRows(rule);
		this.printLinkToTop();

	}

	protected void printRuleHeader(ActionRule rule) {
		String[] row = new String[2];
		row[0] = bold("RuleName");
		// The anchor "Rule+name" is the target of every RULE_LINK link: rule list, priorities and
		// mutexes.
		row[1] = new StringBuffer(emphasis(rule.getName())).append("<a name=\"Rule+").append(rule.getName()).append("\"></a>").toString();
		printTableRow(row);

	}

	/**
	 * Rules appear in the ruleset's own iteration order here, not in priority order.
	 */
	protected void printRules() {
		startTable();
		this.printLineSeperator();
		for (Iterator it = rs.getActionRules(); it.hasNext();) {
			printTableRow(blank);
			printRule((ActionRule) it.next());
			this.printLineSeperator();
		}
		this.endTable();
	}

	protected void printRulesList() {
		this.printAnchor(RULES);
		out.println(heading(RULES));
		if (rs.getNumberOfActionRules() > 0) {
			out.println(new StringBuffer(startFont()).append("<ul>").toString());
			for (Iterator it = rs.getActionRules(); it.hasNext();) {
				ActionRule rul = (ActionRule) it.next();
				String html = hyperLink(rul.getName(), targetLink(RULE_LINK, rul.getName()));
				String status = "active";
				// Only a status of exactly "inactive" adds the red "(Inactive)" marker.
				if (rul.getStatus().equals("inactive")) {
					status = "inactive";
				}
				if (status.equals("inactive")) {
					out.println(new StringBuffer("<li> ").append(html).append("<font color='#ff0000'>").append(blank).append(blank).append("(Inactive)</font>").toString());
				} else {
					out.println(new StringBuffer("<li> ").append(html).toString());
				}
			}
			out.println(new StringBuffer("</ul>").append(endFont()).toString());
		} else {
			this.startTable();
			this.printTableRow("There are no rules in this ruleset.");
			this.endTable();
			this.printBreak();
		}
	}

	protected void printRulesetOverView() {
		boolean isGlobalRuleset = rs.getName().trim().equals(new StringBuffer("Global_").append(rs.getProjectName()).toString());
		// The TOP anchor comes first, so every "Top" link returns to the start of the report.
		this.printAnchor(TOP);

		boolean isFlowRS = rs.getType().equals("FlowRuleset");
		// The current time is embedded, so two reports of the same ruleset differ in this line.
		out.println(new StringBuffer(startFont()).append("Report generated at ").append(new Date()).append(endFont()).toString());
		printBreak();
		if (isFlowRS) {
			out.println(new StringBuffer(startFont("3")).append("<b>Flow Ruleset: ").append(rs.getName()).append(",&nbsp;Project: ").append(rs.getProjectName()).append("</b>").append(endFont()).toString());
			printBreak();
			out.println(new StringBuffer(startFont()).append("Number of Flows : ").append(String.valueOf(rs.getFlows().size())).append(endFont()).toString());
			printBreak();
			out.println(new StringBuffer(startFont()).append("Number of Tasks : ").append(String.valueOf(rs.getTasks().size())).append(endFont()).toString());
			printBreak();
			out.println(new StringBuffer(startFont()).append("Number of Decisions : ").append(String.valueOf(rs.getDecisions().size())).append(endFont()).toString());

		} else {
			out.println(new StringBuffer(startFont("3")).append("<b>Ruleset: ").append(rs.getName()).append(",&nbsp;Project: ").append(rs.getProjectName()).append("</b>").append(endFont()).toString());

		}
		printBreak();
		out.println(new StringBuffer(startFont()).append("Number of Rules : ").append(String.valueOf(rs.getNumberOfActionRules())).append(endFont()).toString());
		printBreak();
		out.println(new StringBuffer(startFont()).append("Re-evaluate Conditions for Changes After Executing Actions : ").append(String.valueOf(rs.isPersistent())).append(endFont()).toString());
		out.println("<ul>");
		out.println(new StringBuffer("<li>").append(bold(hyperLink(RULES))).toString());
		// The link list uses the same global and flow tests as print, keeping each link pointed at
		// a printed section.
		if (!isGlobalRuleset) {
			out.println(new StringBuffer("<li>").append(bold(hyperLink(DECISION_TABLES))).toString());
			if (!isFlowRS) {
				out.println(new StringBuffer("<li>").append(bold(hyperLink(MUTEX))).toString());
			}
		}
		out.println(new StringBuffer("<li>").append(bold(hyperLink(FIXED_DEFINITIONS))).toString());
		out.println(new StringBuffer("<li>").append(bold(hyperLink(VARIABLE_DEFINITIONS))).toString());
		if (!isGlobalRuleset) {
			out.println(new StringBuffer("<li>").append(bold(hyperLink(PRIORITY))).toString());
		}
		out.println(new StringBuffer("</ul>").append(endFont()).toString());

	}

	protected void printStatus(ActionRule rule) {

		String status = rule.getStatus();

		// Only an exact "active" shows as Active; every other status, including unexpected values,
		// shows as Inactive.
		if (status.equals("active"))
			status = "Active";
		else
			status = "Inactive";
		printTableRow(bold("Status"), status, "left");
	}

	/**
	 * The header row is always printed. "Start" and "End" rows wrap the steps only when the flow
	 * has at least one step.
	 */
	protected void printSteps(Flow flow) {
		String[] row = new String[3];
		row[0] = bold("Flow Steps");
		row[1] = bold("Step Name");
		row[2] = bold("Step Details");
		this.startTable();
		this.printTableRow(row);
		if (flow.getStepCount() > 0) {
			List steps = flow.getSteps();
			row[0] = "Start";
			row[1] = blank;
			row[2] = blank;
			this.printTableRow(row);

			for (int i = 0; i < steps.size(); i++) {
				Step step = (Step) steps.get(i);
				int stepNum = step.getStepNumber();

				row[0] = new StringBuffer("Step").append(stepNum).toString();
				row[1] = step.getDisplayName().getValue();
				List faList = step.getFlowActions();
				FlowAction fa;
				StringBuffer sb = new StringBuffer("");
				for (int j = 0; j < faList.size(); j++) {
					fa = (FlowAction) faList.get(j);
					sb.append(fa.toString());
					// Actions are separated by newlines, which HTML renders as ordinary whitespace
					// inside the cell.
					sb.append("\n");
				}
				row[2] = sb.toString();
				this.printTableRow(row);

			}
			row[0] = "End";
			row[1] = blank;
			row[2] = blank;
			this.printTableRow(row);

		}
		this.endTable();
	}

	protected void printTableCell(String text) {

		// Cell with no width and left alignment, in the default font.
		out.println(new StringBuffer("<td valign=\"top\"><div align=\"left\">").append(startFont()).append(text).append(endFont()).append("</div></td>").toString());

	}

	protected void printTableCell(String text, String width) {
		printTableCell(text, width, "left");
	}

	/**
	 * This <code>divAlign</code> can be <code>center, left, right, or justify</code>
	 */
	protected void printTableCell(String text, String width, String divAlign) {

		out.println(new StringBuffer("<td width=\"").append(width).append("\" valign=\"top\"><div align=\"").append(divAlign).append("\">").append(startFont()).append(text).append(endFont()).append("</div></td>").toString());

	}

	protected void printTableRow(String str) {

		this.startRow();
		// A single cell spanning two columns, used for headings, messages and free text.
		out.println(new StringBuffer("<td colspan=\"2\" valign=\"top\"><div align=\"left\">").append(startFont()).append(str).append(endFont()).append("</div></td>").toString());
		this.endRow();
	}

	protected void printTableRow(String str1, String str2) {
		printTableRow(str1, str2, "left");
	}

	/**
	 * The <code>divAlign</code> can have the values:  center, left, right, justify
	 */
	protected void printTableRow(String name, String value, String divAlign) {
		this.startRow();
		this.printTableCell(name, "100", divAlign);
		this.printTableCell(value);
		this.endRow();
	}

	protected void printTableRow(String[] arr) {

		printTableRow(arr, "left");
	}

	protected void printTableRow(String[] arr, String divAlign) {

		this.startRow();

		// A three-element row gets a 10% blank lead cell plus three 30% cells. Any other length
		// gives a width-100 first cell followed by default cells, so a two-element header row
		// gives two cells.
		if (arr.length != 3) {
			for (int i = 0; i < arr.length; i++) {
				if (i == 0) {
					printTableCell(arr[i], "100", divAlign);

				} else {
					printTableCell(arr[i]);

				}
			}
		} else {
			printTableCell(blank, "10%", divAlign);
			printTableCell(arr[0], "30%", divAlign);
			printTableCell(arr[1], "30%", divAlign);
			printTableCell(arr[2], "30%", divAlign);

		}

		this.endRow();

	}

	/**
	 * Same sequence as printDecision, without the conditions.
	 */
	protected void printTask(Task task) {
		printTaskHeader(task);

		String comment;
		I18NString taskComment = task.getComment();
		if (taskComment != null) {
			if (taskComment.getValue() != null) {
				comment = taskComment.getValue();
			} else {
				comment = "";
			}

		} else {
			comment = "";
		}
		printComments(comment);
		printLineSeperatorBeforeBody();
		printLocalVariables(task.getLocalVariables());
		printTaskActions(task.getTaskActions());
		printLinkToTop();

	}

	protected void printTaskActions(List taskActionList) {

		this.printAnchor(TASK_ACTIONS);
		out.println(heading(TASK_ACTIONS));

		if (taskActionList.size() > 0) {
			TaskAction taskAction;
			String taskActionStr;
			int type;
			this.startTable();

			for (int i = 0; i < taskActionList.size(); i++) {
				taskAction = (TaskAction) taskActionList.get(i);

				taskActionStr = taskAction.toString();
				type = taskAction.getTaskActionType();

				// only the known task action types 0..11 are printed
				switch (type) {
					case 0 :
					case 1 :
					case 2 :
					case 3 :
					case 4 :
					case 5 :
					case 6 :
					case 7 :
					case 8 :
					case 9 :
					case 10 :
					case 11 :
						printTableRow(taskActionStr);
						break;
					// Any other type throws, which ends the whole export partway through the page.
					default :
						throw new IllegalArgumentException(new StringBuffer("No such task action type exists ").append(type).toString());

				}
			}
			this.endTable();
		} else {
			// With no task actions, only a message row is printed and no table is opened.
			this.printTableRow(bold("Does not have any Task Action."));
		}

	}

	protected void printTaskHeader(Task task) {
		String taskName = task.getName().getValue();
		String[] row = new String[2];
		row[0] = bold("TaskName");
		// The anchor "Task+name" is the target of the links built from TASK_LINK.
		row[1] = new StringBuffer(emphasis(taskName)).append("<a name=\"Task+").append(taskName).append("\"></a>").toString();
		printTableRow(row);

	}

	/**
	 * Each task is preceded by a blank row and followed by a separator.
	 */
	protected void printTasks() {
		startTable();
		this.printLineSeperator();
		for (Iterator it = rs.getTasks().iterator(); it.hasNext();) {
			printTableRow(blank);
			printTask((Task) it.next());
			this.printLineSeperator();
		}
		this.endTable();
	}

	protected void printTasksList() {
		this.printAnchor(TASKS);
		out.println(heading(TASKS));
		List taskList = rs.getTasks();
		// Links target the "Task+name" anchors. With no tasks, a message is printed instead.
		if (taskList.size() > 0) {
			out.println(new StringBuffer(startFont()).append("<ul>").toString());
			for (Iterator it = taskList.iterator(); it.hasNext();) {
				Task task = (Task) it.next();
				String html = hyperLink(task.getName().getValue(), targetLink(TASK_LINK, task.getName().getValue()));
				out.println(new StringBuffer("<li> ").append(html).toString());
			}
			out.println(new StringBuffer("</ul>").append(endFont()).toString());
		} else {
			this.startTable();
			this.printTableRow("There are no tasks in this flow ruleset.");
			this.endTable();
			this.printBreak();
		}
	}

	/**
	 * Row opener with a background colour, used by printColoredTableRow.
	 */
	protected void startColoredRow(String color) {

		out.println(new StringBuffer("<tr align=\"left\" valign=\"top\" bgcolor=\"").append(color).append("\">").toString());

	}

	/**
	 * Default size-2 font opener; endFont closes it.
	 */
	protected String startFont() {
		return "<font face=\"Verdana, Arial, Helvetica, sans-serif \" size=\"2\">";
	}

	protected String startFont(String size) {
		return new StringBuffer("<font face=\"Verdana, Arial, Helvetica, sans-serif \" size=\"").append(size).append("\">").toString();
	}

	protected void startRow() {

		out.println("<tr align=\"left\" valign=\"top\">");

	}

	protected void startTable() {

		out.println("<table width=\"100%\" border=\"0\">");

	}

	/**
	 * Joins a link prefix and a name with "+", so ("#Flow", "F1") gives "#Flow+F1".
	 */
	protected String targetLink(String entityLink, String rulename) {

		return new StringBuffer(String.valueOf(entityLink)).append("+").append(rulename).toString();
	}

	/**
	 * Builds count underscores one character at a time; 0 gives "".
	 */
	protected String underScores(int count) {
		String temp = "";
		for (int i = 0; i < count; i++) {
			temp = new StringBuffer(temp).append("_").toString();
		}
		return temp;
	}

	/**
	 * Footnote printed after the actions of a rule when any action adds its asserted object to the
	 * return list.
	 */
	private String starText = " * : Added to the Return List";
}
