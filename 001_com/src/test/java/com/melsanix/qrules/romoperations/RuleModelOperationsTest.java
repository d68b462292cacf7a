/*
 * Exercises the rule model editing helpers on a ruleset and alias set parsed afresh in setUp
 * before each test, so one test's edits do not reach another. One test builds a decision table
 * from aliases, edits its rows and writes it out and back; two check refused and same-value cell
 * edits; the last searches and replaces aliases, primitives and table references through
 * doRecursive visitors. rows() renders a table as one string of "condition -> action value" rows
 * so that whole tables can be compared, and names() turns search results into name lists.
 */
package com.melsanix.qrules.romoperations;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;

import com.melsanix.qrules.aliases.Alias;
import com.melsanix.qrules.aliases.AliasHelper;
import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.parser.AliasParserMain;
import com.melsanix.qrules.parser.NewParserMain;
import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.ActionStub;
import com.melsanix.qrules.rom.ActionValue;
import com.melsanix.qrules.rom.ConditionStub;
import com.melsanix.qrules.rom.ConditionStubLayout;
import com.melsanix.qrules.rom.ConditionValue;
import com.melsanix.qrules.rom.Decision;
import com.melsanix.qrules.rom.DecisionTable;
import com.melsanix.qrules.rom.Primitive;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.SimpleExp;
import com.melsanix.qrules.rom.SimpleFact;
import com.melsanix.qrules.rom.Task;

public class RuleModelOperationsTest extends TestCase {

    private Ruleset ruleset;
    private AliasSet aliasSet;

    protected void setUp() throws Exception {
        InputStream in = getClass().getResourceAsStream("/com/melsanix/qrules/aliases/Pricing.xml");
        ruleset = (Ruleset) NewParserMain.loadRuleset(in);
        in.close();
        in = getClass().getResourceAsStream("/com/melsanix/qrules/aliases/PricingAliases.xml");
        aliasSet = (AliasSet) AliasParserMain.loadAliasSet(in);
        in.close();
    }

    /** Each row of a table with one vertical stub and one action stub, as "condition -> action value". */
    private static String rows(DecisionTable table) {
        // The first vertical layout's cells are the rows in display order, each cell pointing by
        // id to a ConditionValue of its stub; -1 and null go into getActionValueKey as in the
        // setActionCellValue calls below.
        ConditionStubLayout layout = table.getTableLayout().getVerticalConditionStubLayoutAt(0);
        ConditionStub stub = table.getConditionStub(layout.getConditionStubId());
        List rows = new ArrayList();
        for (int row = 0; row < layout.getCellCount(); row++) {
            ActionValue value = table.getActionStubAt(0).getActionValue(
                    DecisionTableOperationsHelper.getActionValueKey(table, -1, row, null));
            // A row with no action value prints "null", as in "[> 1000 -> null]".
            rows.add(stub.getConditionValue(layout.getCell(row).getRefId()) + " -> " + value);
        }
        return rows.toString();
    }

    /**
     * Decision and Task names are objects read through getValue(); anything that is not an
     * ActionRule, DecisionTable or Decision is cast to Task, so any other type throws
     * ClassCastException.
     */
    private static List names(List found) {
        List names = new ArrayList();
        for (int i = 0; i < found.size(); i++) {
            Object item = found.get(i);
            if (item instanceof ActionRule) {
                names.add(((ActionRule) item).getName());
            } else if (item instanceof DecisionTable) {
                names.add(((DecisionTable) item).getName());
            } else if (item instanceof Decision) {
                names.add(((Decision) item).getName().getValue());
            } else {
                names.add(((Task) item).getName().getValue());
            }
        }
        return names;
    }

    public void testDecisionTableRowsAreAddedAndChanged() throws Exception {
        Alias total = aliasSet.getAlias("order total", "en_US");
        // The stub takes its type from the alias: "order total" gives "double".
        ConditionStub stub = DecisionTableOperationsHelper.createConditionStub(total, "total");
        assertEquals("double", stub.getType());
        stub.addConditionValue(DecisionTableOperationsHelper.createConditionValue("> 1000", stub.getType()));
        ActionStub grant = DecisionTableOperationsHelper.createEmptyActionStub(aliasSet.getAlias("grant {pct} percent off", "en_US"));
        // The new table has one row per condition value of its stub, and its action cells start
        // empty.
        DecisionTable table = DecisionTableOperationsHelper.createDecisionTable("Tiers",
                Collections.singletonList(stub), Collections.singletonList(grant));
        assertEquals("[> 1000 -> null]", rows(table));

        StringBuffer message = new StringBuffer();
        // Splitting row 0 adds the new condition as a row right after it; the two action cells are
        // then set to 10 and 0.
        assertTrue(DecisionTableOperationsHelper.splitVCell(table, 0, 0, "<= 1000", message));
        DecisionTableOperationsHelper.setActionCellValue(table, grant, -1, 0, "10");
        DecisionTableOperationsHelper.setActionCellValue(table, grant, -1, 1, "0");
        assertEquals("[> 1000 -> 10, <= 1000 -> 0]", rows(table));
        // the same value twice in one column is refused
        assertFalse(DecisionTableOperationsHelper.splitVCell(table, 0, 1, "> 1000", message));
        assertTrue(message.toString(), message.toString().indexOf("already exists") > 0);

        // a changed condition keeps its row's action value; a new row starts from the row it was split off
        message = new StringBuffer();
        // Row 0 becomes "Between 1000 and 5000", written back with a lower-case "and"; splitting
        // it again puts "> 5000" second with row 0's value 10, pushing "<= 1000" to third.
        assertTrue(DecisionTableOperationsHelper.setVConditionCellValue(table, 0, 0, "Between 1000 And 5000", message));
        assertTrue(DecisionTableOperationsHelper.splitVCell(table, 0, 0, "> 5000", message));
        assertEquals("[Between 1000 and 5000 -> 10, > 5000 -> 10, <= 1000 -> 0]", rows(table));

        // the edited table is written and read back with its stub name and rows
        ruleset.addDecisionTable(table);
        // writeXml and loadRuleset make a full round trip, so the compared rows come from the
        // parsed copy.
        Ruleset again = (Ruleset) NewParserMain.loadRuleset(NewParserMain.writeXml(ruleset));
        DecisionTable read = again.getDecisionTableByName("Tiers");
        assertEquals("total", read.getConditionStubAt(0).getName());
        assertEquals(rows(table), rows(read));
        assertEquals("grant 0 percent off", AliasHelper.getAliasedString(
                (Action) read.getActionStubAt(0).getAction(), new AliasSet[] {aliasSet}, "en_US"));
    }

    public void testMalformedConditionValueIsRefusedAndLeavesTheTableAlone() {
        // DiscountTable from the resource starts with two rows.
        DecisionTable table = ruleset.getDecisionTableByName("DiscountTable");
        String before = rows(table);
        assertEquals("[> 1000 -> 10, <= 1000 -> 0]", before);
        // Each refused edit below writes exactly this type's message, which includes the example
        // "BETWEEN 1 AND 5".
        String expected = DecisionTableOperationsHelper.getParseExceptionMessage("double");
        assertTrue(expected, expected.indexOf("BETWEEN 1 AND 5") > 0);

        StringBuffer message = new StringBuffer();
        assertFalse(DecisionTableOperationsHelper.splitVCell(table, 0, 0, "lots", message));
        assertEquals(expected, message.toString());
        message = new StringBuffer();
        assertFalse(DecisionTableOperationsHelper.setVConditionCellValue(table, 0, 1, "Between 5 And", message));
        assertEquals(expected, message.toString());
        // Both refused edits leave the rows as they were and add no value to the stub, which still
        // has 2.
        assertEquals(before, rows(table));
        assertEquals(2, table.getConditionStubAt(0).getConditionValueCount());
    }

    public void testConditionExpressionSetToTheSameValueIsAccepted() {
        DecisionTable table = ruleset.getDecisionTableByName("DiscountTable");
        ConditionStubLayout layout = table.getTableLayout().getVerticalConditionStubLayoutAt(0);
        ConditionValue same = table.getConditionStub(layout.getConditionStubId())
                .getConditionValue(layout.getCell(0).getRefId());
        StringBuffer message = new StringBuffer();
        // Giving row 0 its own expression and comparator is accepted, not refused as a value
        // already in the column, and the rows stay the same.
        assertTrue(message.toString(), DecisionTableOperationsHelper.setVConditionCellValue(
                table, 0, 0, same.getExpression(), same.getComparator(), message));
        assertEquals("[> 1000 -> 10, <= 1000 -> 0]", rows(table));
    }

    public void testSearchFindsTheUsesOfAnAliasAndReplaceChangesThem() {
        Alias total = aliasSet.getAlias("order total", "en_US");
        Alias net = aliasSet.getAlias("net total", "en_US");
        // While doRecursive walks the ruleset, the visitor collects the rules, decision tables and
        // decisions that use the alias, each in its own list.
        SearchForAlias search = new SearchForAlias(total);
        ruleset.doRecursive(search);
        assertEquals("[BigOrder, SmallOrder]", names(search.getRules()).toString());
        assertEquals("[DiscountTable]", names(search.getDecisionTables()).toString());
        assertEquals("[IsBig]", names(search.getDecisions()).toString());
        search = new SearchForAlias(aliasSet.getAlias("the limit", "en_US"));
        ruleset.doRecursive(search);
        assertEquals("[BigOrder]", names(search.getRules()).toString());

        // After the replace, a search for "order total" finds nothing anywhere, and "net total" is
        // found in both rules that used it.
        ruleset.doRecursive(new ReplaceAlias(total, net));
        SimpleFact big = (SimpleFact) ruleset.getActionRule("BigOrder").getLHS().get(0);
        assertEquals("net total", AliasHelper.getAliasedString(big.getLValue(), new AliasSet[] {aliasSet}, "en_US"));
        search = new SearchForAlias(total);
        ruleset.doRecursive(search);
        assertEquals(0, search.getRules().size() + search.getDecisionTables().size() + search.getDecisions().size());
        search = new SearchForAlias(net);
        ruleset.doRecursive(search);
        assertEquals("[BigOrder, SmallOrder]", names(search.getRules()).toString());

        // The literal "1000" appears only in DiscountTable; replacing it turns its first condition
        // value "> 1000" into "> 1500".
        SearchForPrimitive primitive = new SearchForPrimitive("1000");
        ruleset.doRecursive(primitive);
        assertEquals("[DiscountTable]", names(primitive.getDecisionTables()).toString());
        ruleset.doRecursive(new ReplacePrimitive("1000", "1500"));
        assertEquals("> 1500", ruleset.getDecisionTableAt(0).getConditionStubAt(0).getConditionValueAt(0).toString());
        // a case-sensitive replace leaves other cases alone; otherwise every case is replaced
        Primitive text = new Primitive("Gold or gold");
        new SimpleExp(text).doRecursive(new ReplacePrimitive("gold", "silver", true));
        assertEquals("Gold or silver", text.getValue());
        new SimpleExp(text).doRecursive(new ReplacePrimitive("GOLD", "bronze", false, true));
        assertEquals("bronze or silver", text.getValue());

        // The visitor takes a table id and collects the tasks that refer to it, here only "Price".
        SearchForDecisionTable tableUse = new SearchForDecisionTable("DT-1");
        ruleset.doRecursive(tableUse);
        assertEquals("[Price]", names(tableUse.getTasks()).toString());
        List rules = new ArrayList(ruleset.getActionRuleList());
        // Ascending priority puts SmallOrder before BigOrder.
        Collections.sort(rules, new RulesetComparator(RulesetComparator.SORT_RULE_BY_PRIORITY_ASCENDING));
        assertEquals("[SmallOrder, BigOrder]", names(rules).toString());
        // The alias "the limit" becomes a variable reference to "limit"; getSimpleExp returns null
        // for "lots" as an int instead of throwing as createConditionValue does.
        assertEquals("limit", ExpressionHelper.getSimpleExp(aliasSet.getAlias("the limit", "en_US"), null)
                .getVariableReferenceValue().getVarName());
        assertNull(ExpressionHelper.getSimpleExp("lots", "int", ""));
    }
}
