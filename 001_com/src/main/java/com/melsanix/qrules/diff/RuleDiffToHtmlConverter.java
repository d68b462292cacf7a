/*
 * Renders the diff of one rule as an HTML page through a PrintWriter, using the table, row, cell
 * and font helpers inherited from RulesetDiffToHtmlConverter. The rule is fetched from the
 * RuleDiff once, at construction; if it is null, print writes nothing. Otherwise print writes a
 * header, then one table with priority, effective, comments, precondition, condition and action
 * rows, then a footer. Each row is looked up in the RuleDiff by property name or list index, and
 * it gets the inherited colorCode background when the diff reports it modified.
 */
package com.melsanix.qrules.diff;

import com.melsanix.qrules.aliases.AliasHelper;
import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.DecisionTable;
import com.melsanix.qrules.rom.Fact;
import com.melsanix.qrules.rom.NestedFactUtility;
import com.melsanix.qrules.rom.Precondition;
import com.melsanix.qrules.rom.RefAction;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.SimpleFact;
import com.melsanix.qrules.rom.XmlAction;

import java.io.PrintWriter;
import java.util.List;

/**
 *
 * Class to convert a rule diff
 * to HTML.
 */
public class RuleDiffToHtmlConverter extends RulesetDiffToHtmlConverter {

    /**
     * Hides the base class field of the same name; the no-argument super constructor leaves the
     * inherited copy unset, so alias lookups here use this one.
     */
    protected AliasSet[] aSets;
    private RuleDiff differ;
    private ActionRule rule;
    private int rulePos = 0;
    /**
     * Set only by the four-argument constructor; it is what lets a RefAction's guid be shown as a
     * decision table name.
     */
    private Ruleset ruleset;

    /**
     * Footnote row printed under the actions when at least one Action asks for its asserted object
     * to be added to the list.
     */
    private String starText = "#:Added to the Return List";

    public RuleDiffToHtmlConverter(RuleDiff differ,AliasSet[] aSets,int rulepos){
	super();
	this.differ = differ;
	this.aSets = aSets;
	this.rulePos =rulepos;
	rule = differ.getRule(rulePos);
    }

    public RuleDiffToHtmlConverter(Ruleset ruleSet, RuleDiff differ,AliasSet[] aSets,int rulepos){
	this(differ,aSets,rulepos);
	this.ruleset = ruleSet;
    }

    /**
     * Joins the left value, comparator and right value into one line. The comparator is lowercased
     * and padded with spaces, and any comparator other than Equals and Not Equals gets an "is"
     * prefix. So Age, Greater Than, 18 gives "Age is greater than 18", while Equals gives "Age
     * equals 18". Both sides are alias-resolved for localeCode before escaping.
     */
    protected String getFactString(SimpleFact fact){
	String toReturn;
	String displayString = AliasHelper.getAliasedString(fact.getLValue(),aSets,localeCode);
	String lhsString = escapeHtml(displayString);

	String comparatorString = new StringBuffer(" ").append((fact.getComparator()).toLowerCase()).append(" ").toString();
	if (!fact.getComparator().equals("Equals") && !fact.getComparator().equals("Not Equals")) {
	    comparatorString = new StringBuffer(" is").append(comparatorString).toString();
	}

	displayString = AliasHelper.getAliasedString(fact.getRValue(),aSets,localeCode);
	String rhsString = escapeHtml(displayString);

	toReturn = new StringBuffer(String.valueOf(lhsString)).append(comparatorString).append(rhsString).toString();
	return toReturn;
    }

    /**
     * Replaces the five HTML-special characters with entities, so a<b becomes a&lt;b; null comes
     * back as null.
     */
    private static String escapeHtml(String s){
	if (s == null) return s;
	StringBuffer sb = new StringBuffer(s.length());
	for (int k = 0; k < s.length(); k++) {
	    char c = s.charAt(k);
	    switch (c) {
	    case '&': sb.append("&amp;"); break;
	    case '<': sb.append("&lt;"); break;
	    case '>': sb.append("&gt;"); break;
	    case '"': sb.append("&quot;"); break;
	    case '\'': sb.append("&#39;"); break;
	    default: sb.append(c);
	    }
	}
	return sb.toString();
    }

    /**
     * Stores out and localeCode first, because every helper writes to out and alias lookups read
     * localeCode; the shared static link flag is switched off and stays off.
     */
    public void print(PrintWriter out,String localeCode){
	AliasHelper.linkDefinitions = false;
	this.out = out;
	this.localeCode = localeCode;
	if(rule != null){
	    printHeader();
	    startTable();
	    printPriority();
            printEffective();
	    printComments();
	    printPreconditionRows(rule);
	    printConditionRows(rule);
	    printActionRows(rule);
	    endTable();
	    printFooter();
	}
    }

    /**
     * Writes a Then heading, then one row per right-hand-side entry with a blank first cell; the
     * loop index i is what isActionModified is asked about, so colouring follows list position.
     */
    protected void printActionRows(ActionRule aRule){

	boolean addedToReturnList = false;
        String[] actioncompare = new String[2];
        List actions = aRule.getRHS();
        if(actions != null && actions.size() > 0){

	    printTableRow(bold("Then"),blank,"left");

            for(int i = 0;i< actions.size(); i++){
        		Object actionObject =  actions.get(i);
        		actioncompare[0] = blank;
				if (actionObject instanceof Action) {
					Action obj  = (Action) actionObject;
					actioncompare[1] = escapeHtml(AliasHelper.getAliasedString(obj,aSets,localeCode));
					if (obj.shouldAssertedObjectBeAddedToList()) {
						// Add it to the return list
						addedToReturnList = true;
					}
				} else if ( actionObject instanceof XmlAction) {
					XmlAction obj  = (XmlAction) actionObject;
					actioncompare[1] = escapeHtml(AliasHelper.getAliasedString(obj,aSets,localeCode));
				} else if (actionObject instanceof RefAction) {
					RefAction obj  = (RefAction) actionObject;
					String guid = obj.getRefId();
					if(ruleset != null) {
						// With a ruleset, the guid is shown as the referenced table's escaped
						// name; without one, the action's own toString is shown.
						DecisionTable dt = ruleset.getDecisionTableByGuid(guid);
						actioncompare[1] = new StringBuffer("Evaluate Decision Table :").append(escapeHtml(dt.getName())).toString();
					}else
						actioncompare[1] = escapeHtml(obj.toString());
				}

				if(differ.isActionModified(i)){
					printColoredTableRow(actioncompare, colorCode,"left");
				}else
					printTableRow(actioncompare,"left");
            }

	    // Printed once after all actions, spanning both columns, however many actions set the
	    // flag.
	    if (addedToReturnList) {
		startRow();
		out.println(new StringBuffer("<td colspan=\"2\" valign=\"top\"><div align=\"left\">").append(startFont()).append(starText).append(endFont()).append("</div></td>").toString());
		endRow();
	    }
        }
    }

    /**
     * The value is read at rulePos, while the modified check takes only the property name.
     */
    protected void printComments() {

	String commentString = escapeHtml(differ.valueOfProperty("Comments",rulePos));

	if(differ.isModified("Comments"))
	    printColoredTableRow(bold("Comments"),commentString,colorCode,"left");
	else
	    printTableRow(bold("Comments"),commentString,"left");
    }


    /**
     * Walks the unwound list, in which facts sit at even positions and logical operators at the
     * odd positions between them. For example, [f0, "AND", f1] prints f0 with a blank first cell,
     * then an AND row, then f1. The position j of each entry in this list is what isFactModified
     * is asked about.
     */
    protected void printConditionRows(ActionRule aRule){
        String comparestr[] = new String[2];
        List conditions = aRule.getLHS();
        if(conditions != null && conditions.size() > 0){

	    printTableRow(bold("If"),blank,"left");
	    List factList;
	    for(int i =0;i<conditions.size(); i++){
		Fact fact = (Fact) conditions.get(i);
		String longOp;
		// The list is built from the whole rule, so a single pass of the outer loop prints
		// every unwound fact.
		factList = NestedFactUtility.unwindFacts(aRule);
		for(int j = 0; j < factList.size(); j++){
		    longOp = blank;
		    boolean isModifiedOp = false;
		    // after the first fact, entries alternate between a logical operator and a fact
		    if(j > 0){
			// Reads the operator and advances j in one step, so j now points at the following fact
			// and j - 1 is the operator's position; the loop's own j++ then reaches the next
			// operator.
			longOp =  (String) factList.get(j++);
			isModifiedOp = differ.isFactModified(j - 1);
		    }

		    if (longOp.startsWith("AND") || longOp.startsWith("OR")) {

			// AND and OR get a row of their own, coloured by the operator's flag; the fact follows
			// in a separate row coloured by its own flag.
			if (isModifiedOp) {
			    startRow();
			    out.println(new StringBuffer("<td valign=\"top\" bgcolor=\"").append(colorCode).append("\"><div align=\"").append("center").append("\">").append(startFont()).append(longOp ).append(endFont()).append("</div></td>").toString());
			    printTableCell(blank,"left");
			    endRow();
			} else {
			    comparestr[0] = longOp;
			    comparestr[1] = blank;
			    startRow();
			    printTableCell(comparestr[0],"85","center");
			    printTableCell(comparestr[1],"left");
			    endRow();
			}


			comparestr[0] = blank;
			comparestr[1] = getFactString((SimpleFact) factList.get(j));
			boolean isModified = differ.isFactModified(j);
			if (isModified) {
			    startColoredRow(colorCode);
			    printTableCell(comparestr[0],"85","center");
			    printTableCell(comparestr[1],"left");
			    endRow();
			} else {
			    startRow();
			    printTableCell(comparestr[0],"85","center");
			    printTableCell(comparestr[1],"left");
			    endRow();
			}
		    } else {
			// Any other label, including the first fact's blank, shares one row with its fact,
			// coloured when either the fact or the operator is modified.
			comparestr[0]  = longOp;
			comparestr[1]  = getFactString((SimpleFact) factList.get(j));
			boolean isModified = differ.isFactModified(j);
			if (isModified || isModifiedOp) {
			    startColoredRow(colorCode);
			    printTableCell(comparestr[0],"85","center");
			    printTableCell(comparestr[1],"left");
			    endRow();
			} else {
			    startRow();
			    printTableCell(comparestr[0],"85","center");
			    printTableCell(comparestr[1],"left");
			    endRow();
			}
		    }
		}
		break;
	    }
	}
    }

    protected void printEffective() {

	String effectivityString = escapeHtml(differ.valueOfProperty("Effective",rulePos));

	if(differ.isModified("Effective"))
	    printColoredTableRow(bold("Effective"),effectivityString,colorCode,"left");
	else
	    printTableRow(bold("Effective"),effectivityString,"left");
    }

    /**
     * One row per precondition naming the referenced rule, for example "Rule R1 MUST NOT be
     * satisfied" when negated; index i is passed to isPreConditionModified.
     */
    protected void printPreconditionRows(ActionRule aRule) {
        String preConditioncompare[] = new String[2];
        List preConditions = aRule.getPreconditions();
        if(preConditions != null && preConditions.size() > 0){

	    printTableRow(bold("Preconditions"),blank,"left");

            for(int i =0;i<preConditions.size(); i++){
        	preConditioncompare[0] = blank;
        	Precondition preConditionObject = (Precondition) preConditions.get(i);
                String preconditionRule = escapeHtml(preConditionObject.getRuleName());
		if(preConditionObject.isNegated())
		    preConditioncompare[1] = new StringBuffer("Rule ").append(preconditionRule).append(" MUST NOT be satisfied").toString();
		else
		    preConditioncompare[1] = new StringBuffer("Rule ").append(preconditionRule).append(" MUST be satisfied").toString();

		if(differ.isPreConditionModified(i))
		    printColoredTableRow(preConditioncompare,colorCode,"left");
		else
		    printTableRow(preConditioncompare,"left");
		
            }
        }
    }

    protected void printPriority() {

	String priorityString = escapeHtml(differ.valueOfProperty("Priority",rulePos));
	if(differ.isModified("Priority"))
	    printColoredTableRow(bold("Priority"),priorityString,colorCode,"left");
	else
	    printTableRow(bold("Priority"),priorityString,"left");
    }

}
