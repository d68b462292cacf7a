/*
 * Renders one side of a DecisionDiff as an HTML table and colours the rows that differ from the
 * other side. The constructor fixes which decision is drawn. print stores the writer and locale in
 * inherited fields, then emits the comments, local variables, task actions and conditions in that
 * order, between the inherited header, table and footer helpers. Every colouring decision is
 * delegated to DecisionDiff, mostly by row index, so the rows printed here must follow the same
 * order that DecisionDiff compares. Facts are turned into text through AliasHelper, using the
 * alias sets supplied to the four-argument constructor.
 */
package com.melsanix.qrules.diff;

import com.melsanix.qrules.aliases.AliasHelper;
import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.rom.ApplyRuleTaskAction;
import com.melsanix.qrules.rom.ApplyRulesetTaskAction;
import com.melsanix.qrules.rom.AssertTaskAction;
import com.melsanix.qrules.rom.AssignTaskAction;
import com.melsanix.qrules.rom.ConditionalTaskAction;
import com.melsanix.qrules.rom.Decision;
import com.melsanix.qrules.rom.EvaluateTableTaskAction;
import com.melsanix.qrules.rom.ExecuteTaskAction;
import com.melsanix.qrules.rom.Fact;
import com.melsanix.qrules.rom.ForEachTaskAction;
import com.melsanix.qrules.rom.LocalVariable;
import com.melsanix.qrules.rom.LoopBreakTaskAction;
import com.melsanix.qrules.rom.LoopContinueTaskAction;
import com.melsanix.qrules.rom.NestedFactUtility;
import com.melsanix.qrules.rom.RetractTaskAction;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.SimpleFact;
import com.melsanix.qrules.rom.TaskAction;
import com.melsanix.qrules.rom.WhileTaskAction;

import java.io.PrintWriter;
import java.util.List;
import java.util.Vector;

/**
 * It helps to identify the difference between the two decisions in a html format
 */
public class DecisionDiffToHtmlConverter extends
        RulesetDiffToHtmlConverter
{

    /**
     * Alias sets used to render fact operands; only the four-argument constructor assigns them, so
     * otherwise AliasHelper receives null.
     */
    protected AliasSet[] aSets;

    private DecisionDiff decDiff;
    private Decision decision;
    /**
     * Which side of the diff is drawn, 0 or 1; it also selects the comment value read from
     * DecisionDiff.
     */
    private int decPos = 0;

    private Ruleset ruleset;
    
    public DecisionDiffToHtmlConverter(DecisionDiff decisionDiff, int decisionPosition)
    {
        decDiff = decisionDiff;
        decPos = decisionPosition;
        // getDecision indexes the diff's array directly, so a position other than 0 or 1 makes
        // this constructor throw.
        decision = decDiff.getDecision(decisionPosition);
    }

    /**
     * @param ruleset
     * @param decisionDiff
     * @param decisionPosition
     */
    public DecisionDiffToHtmlConverter(Ruleset ruleset, DecisionDiff decisionDiff, int decisionPosition)
    {
        this(decisionDiff, decisionPosition);
        this.ruleset = ruleset;
    }

    /**
     * Take an additional set of aliases
     * 
     * @param ruleset
     * @param decisionDiff
     * @param aliases
     * @param decisionPosition
     */
    public DecisionDiffToHtmlConverter(Ruleset ruleset,
            DecisionDiff decisionDiff, AliasSet[] aliases, int decisionPosition)
    {
        this(decisionDiff, decisionPosition);
        this.ruleset = ruleset;
        this.aSets = aliases;
    }

    protected String getFactString(SimpleFact simpFact)
    {
        String lval = AliasHelper.getAliasedString(simpFact.getLValue(),
                aSets, localeCode);
        String comp = " " + simpFact.getComparator().toLowerCase() + " ";
        // Only Equals and Not Equals read without a verb; every other comparator gets "is" in
        // front, so "Less Than" becomes " is less than " while "Equals" becomes " equals ".
        if (!simpFact.getComparator().equals("Equals")
                && !simpFact.getComparator().equals("Not Equals"))
            comp = " is" + comp;
        String rval = AliasHelper.getAliasedString(simpFact.getRValue(), aSets,
                localeCode);
        
        return lval + comp + rval;
    }

    /* (non-Javadoc)
     * @see com.melsanix.qrules.diff.RulesetDiffToHtmlConverter#print(java.io.PrintWriter, java.lang.String)
     */
    public void print(PrintWriter output, String localeCode)
    {
        // Both fields must be set before any helper runs, because getFactString reads localeCode
        // and the row printers write to out.
        this.out = output;
        this.localeCode = localeCode;
        
        // A null decision prints nothing, not even the header or the footer.
        if(null != decision)
        {
            printHeader();

            startTable();
            
            printComments();
            printLocalVar();
            printTaskAction();
            printConditionRows();
            
            endTable();
            
            printFooter();
        }
    }
    
    protected void printComments()
    {
        // The text shown is this side's value, but the colour comes from comparing both sides, so
        // an empty comment on one side and text on the other colours both renderings.
        String comments = decDiff.valueOfProperty(DiffConstants.COMMENTS, decPos);
        
        if(decDiff.isModified(DiffConstants.COMMENTS))
            printColoredTableRow(bold(DiffConstants.COMMENTS), comments, colorCode, "left");
        else
            printTableRow(bold(DiffConstants.COMMENTS), comments, "left");
    }
    
    /**
     * Prints the conditions of the decision, marking modified ones
     */
    protected void printConditionRows()
    {
        String[] row = new String[2];
        Vector factVec = null;
        
        Fact decisionFact = decision.getFact();

        if (null != decisionFact)
        {
            factVec = decisionFact.getFactVector();
        }

        // When the fact has no vector it is treated as a single condition: it is unwound alone,
        // its first entry is cast to SimpleFact, and index 0 is checked for changes.
        if(null == factVec && null != decisionFact)
        {
            // print the single condition of the decision
            {
                Vector singleFactVector = new Vector();
                singleFactVector.add(decisionFact);
                Vector conditions = NestedFactUtility.unwindFactsFromVector(singleFactVector);
    
                printTableRow(bold("Expression"), blank, "left");
                String op = blank;
                // No operator comes before a single condition, so logicalModified stays false and
                // only the fact comparison can colour the row.
                boolean logicalModified = false;
                row[0] = op;
                row[1] = getFactString((SimpleFact) conditions.get(0));
                boolean factModified = decDiff.isSimpleFactModified(0);
    
                if (factModified || logicalModified)
                {
                    startColoredRow(colorCode);
                    printTableCell(row[0], "85", "center");
                    printTableCell(row[1], "left");
                    endRow();
                } 
                else
                {
                    startRow();
                    printTableCell(row[0], "85", "center");
                    printTableCell(row[1], "left");
                    endRow();
                }
            }
        }
        
        if(null != factVec && factVec.size() > 0)
        {
            // Indexes passed to isSimpleFactModified are base plus the position inside this fact's
            // own unwound list.
            printTableRow(bold("If"), blank, "left");
            int factOffset = 0;
            for (int j = 0; j < factVec.size(); j++)
            {
                Fact fact = (Fact) factVec.get(j);
                
                Vector vectorFact0 = new Vector();
                vectorFact0.add(fact);
                // Each top-level fact is unwound separately, so i restarts at 0 for every fact,
                // and base maps it onto the decision's whole unwound root, where one operator
                // entry separates each top-level fact from the next.
                Vector conditions = NestedFactUtility.unwindFactsFromVector(vectorFact0);
                int base = factOffset;
                // The extra 1 reserves the operator slot between top-level facts; for example, a
                // first fact that unwinds to 3 entries places the second fact's entries at index 4
                // onward.
                factOffset += conditions.size() + 1;
    
                // For a fact that unwinds to f0, AND, f1 at base 0: i=0 prints f0 at index 0, then
                // i=1 reads AND and checks index 1, and f1 is printed and checked at index 2.
                for (int i = 0; i < conditions.size(); i++)
                {
                    String op = blank;    
                    boolean logicalModified = false;
                    
                    if (i > 0)
                    {
                        // After the first entry, entries are read in pairs: the post-increment
                        // takes the operator at i and moves i to the fact after it, and the loop's
                        // own increment then steps past that fact.
                        op = (String) conditions.get(i++);
                        
                        // base + i - 1 is the operator's index in the decision-wide flattened
                        // list, so a changed operator is detected separately from its fact.
                        logicalModified = decDiff.isSimpleFactModified(base + i - 1);
                    }
                    
                    // AND and OR get a row of their own before the fact; a changed operator
                    // colours only the operator cell, and the fact row below is coloured by its
                    // own index.
                    if (op.startsWith("AND") || op.startsWith("OR"))
                    {
                        if (logicalModified)
                        {
                            startRow();
                            out.println("<td valign=\"top\" bgcolor=\""
                                    + colorCode
                                    + "\"><div align=\""
                                    + "center" + "\">" + startFont() + op
                                    + endFont() + "</div></td>");
                            printTableCell(blank, "left");
                            endRow();
                        }
                        else
                        {
                            row[0] = op;
                            row[1] = blank;
                            startRow();
                            printTableCell(row[0], "85", "center");
                            printTableCell(row[1], "left");
                            endRow();
                        }
    
                        row[0] = blank;
                        row[1] = getFactString((SimpleFact) conditions.get(i));
                        boolean factModified = decDiff.isSimpleFactModified(base + i);
        
                        if (factModified)
                        {
                            startColoredRow(colorCode);
                            printTableCell(row[0], "85", "center");
                            printTableCell(row[1], "left");
                            endRow();
                        } 
                        else
                        {
                            startRow();
                            printTableCell(row[0], "85", "center");
                            printTableCell(row[1], "left");
                            endRow();
                        }
                    }
                    else
                    {
                        // Any other operator text shares a row with its fact, and the whole row is
                        // coloured if either the operator or the fact changed.
                        row[0] = op;
                        row[1] = getFactString((SimpleFact) conditions.get(i));
                        boolean factModified = decDiff.isSimpleFactModified(base + i);
        
                        if (factModified || logicalModified)
                        {
                            startColoredRow(colorCode);
                            printTableCell(row[0], "85", "center");
                            printTableCell(row[1], "left");
                            endRow();
                        } 
                        else
                        {
                            startRow();
                            printTableCell(row[0], "85", "center");
                            printTableCell(row[1], "left");
                            endRow();
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Prints the local variables of the decision, marking modified ones
     */
    protected void printLocalVar()
    {
        String[] row = new String[3];
        List lvList = decision.getLocalVariables();
        
        // A null or empty list prints no section, not even its heading.
        if(null != lvList && lvList.size() > 0)
        {
            printTableRow(bold("Local Variable"), blank, "left");
            
            for(int i=0;i<lvList.size();i++)
            {
                LocalVariable localVar = (LocalVariable) lvList.get(i);
                
                // The three cells are the name's value, the type, and the short form of the
                // initial value expression.
                row[0] = localVar.getName().getValue();
                row[1] = localVar.getType();
                row[2] = localVar.getInitialValueExpression().toShortString();
                
                // Colouring is by index, as in isLocalVarModified, so a variable inserted early on
                // one side also colours the rows after it whose text no longer matches.
                if(decDiff.isLocalVarModified(i))
                {
                    printColoredTableRow(row, colorCode, "left");
                }
                else
                    printTableRow(row, "left");
            }
        }
    }
    
    protected void printTaskAction()
    {
        boolean addToList = false;
        String[] row = new String[2];
        List taList = decision.getTaskActions();
        
        if (null != taList && taList.size() > 0)
        {
            printTableRow(bold("Task Action"), blank, "left");
            
            for(int i=0; i<taList.size(); i++)
            {
                // The first cell is blank so the action text sits under the heading row's second
                // column.
                row[0] = blank;
                TaskAction taskAction = (TaskAction) taList.get(i);
                int type = taskAction.getTaskActionType();
                
                // Each listed type renders through the action's own toString after a cast; if the
                // type code and the class disagree, the cast throws ClassCastException.
                switch (type)
                {
                case TaskAction.APPLY_RULE_TA:
                {
                    row[1] = ((ApplyRuleTaskAction) taskAction).toString();
                    break;
                }
                case TaskAction.APPLY_RULESET_TA:
                {
                    row[1] = ((ApplyRulesetTaskAction) taskAction).toString();
                    break;
                }
                case TaskAction.EXECUTE_TA:
                {
                    row[1] = ((ExecuteTaskAction) taskAction).toString();
                    break;
                }
                case TaskAction.ASSIGN_TA:
                {
                    row[1] = ((AssignTaskAction) taskAction).toString();
                    break;
                }
                case TaskAction.ASSERT_TA:
                {
                    row[1] = ((AssertTaskAction) taskAction).toString();
                    break;
                }
                case TaskAction.RETRACT_TA:
                {
                    row[1] = ((RetractTaskAction) taskAction).toString();
                    break;
                }
                case TaskAction.CONDITIONAL_TA:
                {
                    row[1] = ((ConditionalTaskAction) taskAction).toString();
                    break;
                }
                case TaskAction.FOREACH_TA:
                {
                    row[1] = ((ForEachTaskAction) taskAction).toString();
                    break;
                }
                case TaskAction.WHILE_TA:
                {
                    row[1] = ((WhileTaskAction) taskAction).toString();
                    break;
                }
                case TaskAction.EVALUATE_TABLE_TA:
                {
                    row[1] = ((EvaluateTableTaskAction) taskAction).toString();
                    break;
                }
                case TaskAction.LOOP_BREAK_TA:
                {
                    LoopBreakTaskAction breakTaskAction = (LoopBreakTaskAction) taskAction;
                    row[1] = breakTaskAction.toString();
                    break;
                }
                case TaskAction.LOOP_CONTINUE_TA:
                {
                    LoopContinueTaskAction continueTaskAction = (LoopContinueTaskAction) taskAction;
                    row[1] = continueTaskAction.toString();
                    break;
                }
                default:
                    new IllegalArgumentException("Illegal task action type "
                            + type);
                }
                
                // Colouring by index follows isTaskActionModified, which compares the toString
                // text at the same position on both sides.
                if(decDiff.isTaskActionModified(i))
                {
                    printColoredTableRow(row, colorCode, "left");
                }
                else
                    printTableRow(row, "left");
            }
        }
    }
}
