/*
 * Loads the Pricing ruleset and its PricingAliases alias set before each test, renders them to
 * HTML with RulesetToHtmlConverter and with the converters for single parts, and searches the
 * output for expected fragments. html prints into a StringWriter with the locale "en_US", and
 * assertHas shows the whole page when a fragment is missing. Two tests change the input first,
 * splitting a rule's compound condition or editing the XML so a decision table lays out
 * horizontally.
 */
package com.melsanix.qrules.print;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Scanner;
import java.util.Vector;

import junit.framework.TestCase;

import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.parser.AliasParserMain;
import com.melsanix.qrules.parser.NewParserMain;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.Decision;
import com.melsanix.qrules.rom.Fact;
import com.melsanix.qrules.rom.Flow;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.Task;

public class RulesetToHtmlConverterTest extends TestCase {

    private Ruleset ruleset;
    private AliasSet[] aliasSets;

    /**
     * Both resources are reloaded before each test, so the rule that one test rebuilds never
     * affects another.
     */
    protected void setUp() throws Exception {
        InputStream in = getClass().getResourceAsStream("/com/melsanix/qrules/aliases/Pricing.xml");
        ruleset = (Ruleset) NewParserMain.loadRuleset(in);
        in.close();
        in = getClass().getResourceAsStream("/com/melsanix/qrules/aliases/PricingAliases.xml");
        aliasSets = new AliasSet[] {(AliasSet) AliasParserMain.loadAliasSet(in)};
        in.close();
    }

    private static String html(RulesetToHtmlConverter converter) {
        StringWriter text = new StringWriter();
        converter.print(new PrintWriter(text), "en_US");
        return text.toString();
    }

    private static void assertHas(String html, String part) {
        // The failure message carries the whole page, so a mismatch can be read off directly.
        assertTrue(part + " in\n" + html, html.indexOf(part) >= 0);
    }

    public void testRulesetPrintsEverySectionInBusinessText() {
        String page = html(new RulesetToHtmlConverter(ruleset, aliasSets));

        assertHas(page, "<b>Flow Ruleset: Pricing,&nbsp;Project: Shop</b>");
        assertHas(page, "<a href=\"#Rule+BigOrder\" >BigOrder</a>");
        assertHas(page, "<a name=\"Rule+SmallOrder\"></a>");
        // conditions and actions read through the alias set; a variable alias links to its definition
        assertHas(page, "order total is more than <a href=\"#limit\" >the limit</a>");
        assertHas(page, "order total Less Than Equals 100");
        assertHas(page, "and&nbsp;&nbsp;order total is more than 0");
        assertHas(page, "grant 0 percent off");
        assertHas(page, "Assign :: discount = 10");
        // the decision table shows its aliased stubs, both rows and their action values
        assertHas(page, "<font color='#ffffff'>order total</font>");
        // The first '>' closes the td tag; the cell text itself is "> 1000", and the other row's
        // is "<= 1000".
        assertHas(page, "rowspan='1'>> 1000</td>");
        assertHas(page, "rowspan='1'><= 1000</td>");
        assertHas(page, "rowspan='1'>10</td>");
        // definitions, the flow steps and what they run, and the decision
        assertHas(page, "limit<a name=\"limit\"></a>");
        assertHas(page, "execute task \"Price\"");
        assertHas(page, "Price it");
        assertHas(page, "evaluate table \"DiscountTable\"");
        assertHas(page, "<a name=\"Decision+IsBig\"></a>");
        // The page ends with the closing html tag followed by the platform line separator.
        assertTrue(page.endsWith("</html>" + System.getProperty("line.separator")));
    }

    public void testEachPartHasItsOwnConverter() {
        // Printed alone, the rule shows the variable alias "the limit" as plain text, while the
        // full page wraps it in a link.
        assertHas(html(new RuleToHtmlConverter(ruleset, ruleset.getActionRule("BigOrder"), aliasSets)),
                "order total is more than the limit");
        assertHas(html(new DecisionTableToHtmlConverter(ruleset, aliasSets, ruleset.getDecisionTableAt(0))),
                "grant 0 percent off");
        assertHas(html(new DefinitionsToHtmlConverter(ruleset, aliasSets)), "discount<a name=\"discount\"></a>");
        assertHas(html(new FlowToHtmlConverter(ruleset, (Flow) ruleset.getFlows().get(0), aliasSets)), "Finish");
        String priorities = html(new PrioritiesToHtmlConverter(ruleset, aliasSets));
        // BigOrder must come before SmallOrder in the priorities listing.
        assertTrue(priorities, priorities.indexOf("BigOrder") < priorities.indexOf("SmallOrder"));
        assertHas(priorities, "High");
        assertHas(html(new TaskToHtmlConverter(ruleset, (Task) ruleset.getTasks().get(0), aliasSets)),
                "apply rule \"BigOrder\"");
        assertHas(html(new DecisionToHtmlConverter(ruleset, (Decision) ruleset.getDecisions().get(0), aliasSets)),
                "IsBig");
    }

    public void testEachConditionOfARuleIsPrintedOnce() throws Exception {
        // SmallOrder's two conditions as two separate facts of its LHS
        ActionRule rule = ruleset.getActionRule("SmallOrder");
        // The first LHS fact holds both of SmallOrder's conditions; its vector of parts is copied
        // out before the LHS is cleared.
        Vector facts = ((Fact) rule.getLHS().get(0)).getFactVector();
        rule.clearFacts();
        for (int i = 0; i < facts.size(); i++) {
            // Each condition becomes a separate top-level fact of the rule.
            rule.addFact((Fact) facts.get(i));
        }
        String page = html(new RuleToHtmlConverter(ruleset, rule, aliasSets));
        String row = "order total Less Than Equals 100";
        assertHas(page, row);
        // Equal first and last positions mean the row appears exactly once.
        assertEquals(page, page.indexOf(row), page.lastIndexOf(row));
    }

    public void testTableWithOnlyAHorizontalConditionIsPrinted() throws Exception {
        // DiscountTable's stub laid out across, one action column under each of its two values
        InputStream in = getClass().getResourceAsStream("/com/melsanix/qrules/aliases/Pricing.xml");
        // With the start-of-input pattern as delimiter, Scanner returns the whole stream as one
        // token.
        String xml = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        String actionLayout = "<actionstub-layout stub-id=\"AS-1\" width=\"100\"/>";
        // Every "vertical" layout becomes "horizontal", and the action stub layout is doubled so
        // each of the stub's two values gets its own action column.
        xml = xml.replace("type=\"vertical\"", "type=\"horizontal\"").replace(actionLayout, actionLayout + actionLayout);
        Ruleset across = (Ruleset) NewParserMain.loadRuleset(new ByteArrayInputStream(xml.getBytes("UTF-8")));

        String page = html(new RulesetToHtmlConverter(across, aliasSets));
        // The condition value now heads a column instead of a row.
        assertHas(page, "colspan='1' width='100'>> 1000</td>");
        assertHas(page, "rowspan='1'>10</td>");
        // Both action values, 10 and 0, must still be printed.
        assertHas(page, "rowspan='1'>0</td>");
        assertTrue(page.endsWith("</html>" + System.getProperty("line.separator")));
    }
}
