/*
 * Checks that RulesetDiff finds the edits between two copies of the Pricing ruleset and that its
 * HTML converters mark them. The first test loads the ruleset twice and edits only the second
 * copy: a rule's priority, an added rule, a removed variable, a decision table cell, a task action
 * and a flow step name. It then queries the diff for each side and reads the marked rows of the
 * rendered pages through changedRows. The second test gives both decisions an AND of two facts
 * that differ only in the second fact, and expects exactly one marked row.
 */
package com.melsanix.qrules.diff;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import junit.framework.TestCase;

import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.parser.AliasParserMain;
import com.melsanix.qrules.parser.NewParserMain;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.AndFact;
import com.melsanix.qrules.rom.Decision;
import com.melsanix.qrules.rom.DecisionTable;
import com.melsanix.qrules.rom.Fact;
import com.melsanix.qrules.rom.Flow;
import com.melsanix.qrules.rom.I18NString;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.Task;
import com.melsanix.qrules.rom.Variable;
import com.melsanix.qrules.romoperations.DecisionTableOperationsHelper;

public class RulesetDiffTest extends TestCase {

    /**
     * Each call parses the resource again, so the two rulesets in a test are separate objects and
     * edits to one never reach the other; the finally closes the stream even when parsing throws.
     */
    private static Ruleset load() throws Exception {
        InputStream in = RulesetDiffTest.class.getResourceAsStream("/com/melsanix/qrules/aliases/Pricing.xml");
        try {
            return (Ruleset) NewParserMain.loadRuleset(in);
        } finally {
            in.close();
        }
    }

    /** The text of the rows marked as changed, one line per row, without markup. */
    private static String changedRows(String html) {
        StringBuffer rows = new StringBuffer();
        // Visits every occurrence of the changed-row marker; searching again from at + 1 moves
        // past the hit just handled.
        for (int at = html.indexOf("bgcolor=\"ff7c7c\">"); at >= 0; at = html.indexOf("bgcolor=\"ff7c7c\">", at + 1)) {
            // A marked row runs from the marker to the next "</tr>", so every marked row must be
            // closed; with no "</tr>" after it, indexOf gives -1 and substring throws.
            String row = html.substring(at, html.indexOf("</tr>", at));
            // Strips tags, the marker and &nbsp;, then collapses whitespace, so cells such as "No.
            // of Rules" and "3" become the line "No. of Rules 3".
            rows.append(row.replaceAll("<[^>]*>|bgcolor=\"ff7c7c\">|&nbsp;", "").replaceAll("\\s+", " ").trim()).append('\n');
        }
        return rows.toString();
    }

    public void testChangesBetweenTwoVersionsAreFoundAndMarked() throws Exception {
        Ruleset before = load();
        Ruleset after = load();
        InputStream in = getClass().getResourceAsStream("/com/melsanix/qrules/aliases/PricingAliases.xml");
        AliasSet[] aliasSets = {(AliasSet) AliasParserMain.loadAliasSet(in)};
        in.close();
        // Two parses of the same file must compare as unmodified, which makes the later
        // differences come only from the edits below.
        assertFalse(new RulesetDiff(before, after).isModified());

        after.getActionRule("BigOrder").setPriority("medium");
        // The clone keeps SmallOrder's content but gets its own name and GUID; the assertions
        // below expect it as the single added rule, not as a modified one.
        ActionRule mid = (ActionRule) after.getActionRule("SmallOrder").clone();
        mid.setName("MidOrder");
        mid.setGUID("AR-3");
        after.addActionRule(mid);
        after.removeVariable("limit");
        DecisionTable table = after.getDecisionTableAt(0);
        // Writes "15" into a cell of the table's first action stub, so the table itself counts as
        // modified.
        DecisionTableOperationsHelper.setActionCellValue(table, table.getActionStubAt(0), -1, 0, "15");
        ((Task) after.getTasks().get(0)).getTaskActions().remove(1);
        ((Flow) after.getFlows().get(0)).getStep(2).setDisplayName(new I18NString("Look up", null));

        RulesetDiff diff = new RulesetDiff(before, after);
        assertTrue(diff.isModified());
        // The int argument selects the side; only BigOrder, whose priority changed, is expected,
        // and the added MidOrder is not counted as modified.
        List modified = diff.getModifiedRules(1);
        assertEquals(1, modified.size());
        assertEquals("BigOrder", ((ActionRule) modified.get(0)).getName());
        List added = diff.getAddedRules(1);
        assertEquals(1, added.size());
        assertSame(mid, added.get(0));
        // The rule added on side 1 is the same list the diff reports as deleted when asked for
        // side 0.
        assertEquals(added, diff.getDeletedRules(0));
        List deleted = diff.getDeletedVariables(1);
        assertEquals(1, deleted.size());
        assertEquals("limit", ((Variable) deleted.get(0)).getName());
        // "limit" exists only on side 0, so it is reported deleted for side 1 and nothing is
        // deleted for side 0.
        assertEquals(0, diff.getDeletedVariables(0).size());
        // assertSame expects the diff to hand back the edited table object itself, not a copy.
        assertSame(table, diff.getModifiedDecisionTables(1).get(0));
        assertEquals(1, diff.getModifiedTasks(1).size());
        assertEquals(1, diff.getModifiedFlows(1).size());
        // No decision was touched, so none may be reported.
        assertEquals(0, diff.getModifiedDecisions(1).size());

        StringWriter page = new StringWriter();
        new RulesetDiffToHtmlConverter(diff, aliasSets, 1).print(new PrintWriter(page), "en_US");
        // Only the rule count row differs on the ruleset page; side 1 shows 3, the two loaded
        // rules plus MidOrder.
        assertEquals("No. of Rules 3\n", changedRows(page.toString()));

        // One RuleDiff is rendered once per side; each page marks only the priority row with that
        // side's value, and the condition text comes through the alias set.
        RuleDiff ruleDiff = new RuleDiff(before.getActionRule("BigOrder"), after.getActionRule("BigOrder"));
        String[] priorities = {"High", "Medium"};
        Ruleset[] sides = {before, after};
        for (int side = 0; side < 2; side++) {
            page = new StringWriter();
            new RuleDiffToHtmlConverter(sides[side], ruleDiff, aliasSets, side).print(new PrintWriter(page), "en_US");
            assertEquals("Priority " + priorities[side] + "\n", changedRows(page.toString()));
            assertTrue(page.toString().indexOf("order total is greater than the limit") > 0);
        }

        TaskDiff taskDiff = new TaskDiff((Task) before.getTasks().get(0), (Task) after.getTasks().get(0));
        page = new StringWriter();
        // Rendered for side 0, the task page marks the action removed from the second copy, which
        // the assertion expects to be the one applying BigOrder.
        new TaskDiffToHtmlConverter(before, taskDiff, 0).print(new PrintWriter(page), "en_US");
        assertEquals("apply rule \"BigOrder\"\n", changedRows(page.toString()));
    }

    public void testChangedSecondConditionOfDecisionIsMarked() throws Exception {
        Ruleset before = load();
        Ruleset after = load();
        InputStream in = getClass().getResourceAsStream("/com/melsanix/qrules/aliases/PricingAliases.xml");
        AliasSet[] aliasSets = {(AliasSet) AliasParserMain.loadAliasSet(in)};
        in.close();
        Ruleset[] sides = {before, after};
        for (int side = 0; side < 2; side++) {
            // SmallOrder's first LHS entry is a fact whose fact vector holds at least two facts,
            // which supply the shared first fact and the side 0 second fact.
            Fact small = (Fact) sides[side].getActionRule("SmallOrder").getLHS().get(0);
            AndFact both = new AndFact();
            both.addFact((Fact) small.getFactVector().get(0));
            // Side 1 takes BigOrder's first condition as its second fact, so the two decisions
            // differ only in that position.
            both.addFact(side == 0 ? (Fact) small.getFactVector().get(1)
                    : (Fact) sides[side].getActionRule("BigOrder").getLHS().get(0));
            ((Decision) sides[side].getDecisions().get(0)).setFact(both);
        }

        DecisionDiff diff = new DecisionDiff((Decision) before.getDecisions().get(0),
                (Decision) after.getDecisions().get(0));
        StringWriter page = new StringWriter();
        new DecisionDiffToHtmlConverter(after, diff, aliasSets, 1).print(new PrintWriter(page), "en_US");
        String changed = changedRows(page.toString());
        // The marked text is the failure message; exactly one line must be marked, and it must be
        // the changed second condition.
        assertEquals(changed, 1, changed.split("\n").length);
        assertTrue(changed, changed.indexOf("greater than the limit") > 0);
    }
}
