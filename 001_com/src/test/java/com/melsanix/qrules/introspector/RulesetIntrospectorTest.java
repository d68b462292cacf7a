/*
 * Checks the introspectors that answer questions about a parsed ruleset. They report which rules
 * use a variable in their conditions or actions, the number of conditions and actions in a rule
 * and the operators joining them, and the classes and variables a rule touches. They also cover
 * mutex relations, whether a variable's value depends on other variables, and whether a rule is
 * effective at a given moment. The first test works on the Pricing sample. The second parses a
 * two-rule ruleset built inline, one rule limited to a date range and one to a daily time window.
 */
package com.melsanix.qrules.introspector;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import junit.framework.TestCase;

import com.melsanix.qrules.parser.NewParserMain;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.MutexRule;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.SimpleFact;
import com.melsanix.qrules.rom.Variable;

public class RulesetIntrospectorTest extends TestCase {

    /**
     * List.toString renders {"a", "b"} as "[a, b]" and an empty array as "[]", so results compare
     * as plain strings.
     */
    private static String list(String[] names) {
        return Arrays.asList(names).toString();
    }

    public void testRulesFactsAndVariablesAreDescribed() throws Exception {
        InputStream in = getClass().getResourceAsStream("/com/melsanix/qrules/aliases/Pricing.xml");
        Ruleset ruleset = (Ruleset) NewParserMain.loadRuleset(in);
        in.close();
        ActionRule big = ruleset.getActionRule("BigOrder");
        ActionRule small = ruleset.getActionRule("SmallOrder");
        Variable limit = (Variable) ruleset.getVariable("limit");
        Variable discount = (Variable) ruleset.getVariable("discount");

        // which rules use a definition, and on which side
        assertEquals("[BigOrder]", list(RulesetIntrospector.getRulesWhichUseThisDefinition(ruleset, limit)));
        // discount is used only in BigOrder's actions, and the next line confirms no condition
        // uses it.
        assertEquals("[BigOrder]", list(RulesetIntrospector.getRulesWhichUseThisDefinitionInTheActions(ruleset, discount)));
        assertEquals("[]", list(RulesetIntrospector.getRulesWhichUseThisDefinitionInTheConditions(ruleset, discount)));
        assertEquals("[BigOrder]", list(RulesetIntrospector.getRulesWhichUseThisDefinitionInTheConditions(ruleset, limit)));

        // the facts of a rule and the operators joining them
        assertEquals(2, RuleIntrospector.getConditionCount(small));
        assertEquals(1, RuleIntrospector.getActionCount(small));
        // SmallOrder has two conditions joined by a single "and".
        assertEquals("[and]", list(RuleIntrospector.getAllLogicalOperators(small)));
        // Conditions are counted from 1: the first has no preceding operator, the second is
        // preceded by "and", and index 3 is past the two conditions and gives null.
        assertNull(RuleIntrospector.getOperatorPrecedingCondition(1, small));
        assertEquals("and", RuleIntrospector.getOperatorPrecedingCondition(2, small));
        assertNull(RuleIntrospector.getOperatorPrecedingCondition(3, small));
        assertEquals("[demo.Order]", list(RuleIntrospector.getAllClassesUsedInThisRule(ruleset, small)));
        // SmallOrder's actions call demo.Order on an instance, while BigOrder's actions use no
        // non-static class.
        assertEquals("[demo.Order]", list(RuleIntrospector.getNonStaticClassesUsedInTheActionsOfRule(ruleset, small)));
        assertEquals("[]", list(RuleIntrospector.getNonStaticClassesUsedInTheActionsOfRule(ruleset, big)));
        // BigOrder reads limit in its conditions and uses discount in its actions, so the
        // whole-rule list holds both names.
        assertEquals("[discount, limit]", list(RuleIntrospector.getVariablesUsedInTheRule(ruleset, big)));
        assertEquals("[discount]", list(RuleIntrospector.getVariablesUsedInTheActionsOfRule(ruleset, big)));
        assertEquals("[limit]", list(RuleIntrospector.getVariablesUsedInTheConditionsOfRule(ruleset, big)));
        // BigOrder is expected to be effective at whatever moment the test runs.
        assertTrue(RuleIntrospector.isRuleEffectiveAsOfNow(big));

        // Declares BigOrder as the higher and SmallOrder as the lower rule, so only BigOrder can
        // suppress SmallOrder and only SmallOrder counts as a lower rule.
        MutexRule mutex = new MutexRule();
        mutex.setName("BigFirst");
        mutex.setRulehigher("BigOrder");
        mutex.setRulelower("SmallOrder");
        ruleset.addMutexRule(mutex);
        assertEquals("[BigOrder]", list(RuleIntrospector.getRulesWhichCanSupressThisRule(ruleset, "SmallOrder")));
        assertEquals("[SmallOrder]", list(RuleIntrospector.getRulesWhichThisRuleCanSupress(ruleset, big)));
        assertTrue(RuleIntrospector.isRuleInvolvedAsLowerRuleInMutex(ruleset, small));
        assertFalse(RuleIntrospector.isRuleInvolvedAsLowerRuleInMutex(ruleset, big));

        // a variable whose value is a constant, and one defined through another variable
        assertTrue(VariableIntrospector.isTheValueAStaticValue(ruleset, "limit"));
        // limit holds a constant, so it depends on no other variable.
        assertEquals("[]", list(VariableIntrospector.getOtherVariablesUsedByThisVariable(ruleset, limit)));
        // discount now takes the right-hand value of BigOrder's first condition, which refers to
        // limit, so it stops being static and lists limit as a dependency.
        discount.setValue(((SimpleFact) big.getLHS().get(0)).getRValue());
        assertFalse(VariableIntrospector.isTheValueAStaticValue(discount));
        assertEquals("[limit]", list(VariableIntrospector.getOtherVariablesUsedByThisVariable(ruleset, discount)));
    }

    public void testEffectivityFollowsTheRulesDatesAndTimes() throws Exception {
        // The template takes two %s values, the rule name and the effectivity attributes; each
        // rule compares a total with 0 and evaluates getTotal.
        String rule = "<actionrule name=\"%s\" status=\"active\"><simplefact comparator=\"Greater Than\">"
                + "<lvalue><simpleexp><reference class=\"demo.Order\" method=\"getTotal\"/></simpleexp></lvalue>"
                + "<rvalue><simpleexp><primitive value=\"0\"/></simpleexp></rvalue></simplefact>"
                + "<action type=\"evaluate\" classname=\"demo.Order\" methodname=\"getTotal\"/>"
                + "<effectivedateandtime %s iseffectiveduringperiod=\"true\"/></actionrule>";
        String xml = "<?xml version=\"1.0\"?><!DOCTYPE ruleset SYSTEM \"classpath:/qrules3.0.dtd\"><ruleset name=\"R\">"
                + String.format(rule, "Winter", "mode=\"fixed date\" effectivedate=\"01/12/2030\" expirationdate=\"28/02/2031\"")
                + String.format(rule, "Evening", "mode=\"everyday\" starttime=\"18:00\" endtime=\"22:00\"")
                + "</ruleset>";
        Ruleset ruleset = (Ruleset) NewParserMain.loadRuleset(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        ActionRule winter = ruleset.getActionRule("Winter");
        ActionRule evening = ruleset.getActionRule("Evening");

        // Dates in the XML are day/month/year, so Winter runs from 1 December 2030 to 28 February
        // 2031; 30 November is the day before, 15 January falls inside and 1 March is after the
        // end.
        assertFalse(RuleIntrospector.isRuleEffectiveAsOfCal(winter, new GregorianCalendar(2030, Calendar.NOVEMBER, 30)));
        assertTrue(RuleIntrospector.isRuleEffectiveAsOfCal(winter, new GregorianCalendar(2031, Calendar.JANUARY, 15)));
        assertFalse(RuleIntrospector.isRuleEffectiveAsOfCal(winter, new GregorianCalendar(2031, Calendar.MARCH, 1)));
        // Evening is effective from 18:00 to 22:00 each day: 17:59 is before the window, 20:00
        // inside it and 22:01 after it.
        assertFalse(RuleIntrospector.isRuleEffectiveAsOfCal(evening, new GregorianCalendar(2031, Calendar.JANUARY, 15, 17, 59)));
        assertTrue(RuleIntrospector.isRuleEffectiveAsOfCal(evening, new GregorianCalendar(2031, Calendar.JANUARY, 15, 20, 0)));
        assertFalse(RuleIntrospector.isRuleEffectiveAsOfCal(evening, new GregorianCalendar(2031, Calendar.JANUARY, 15, 22, 1)));
        // The current moment is expected to lie outside Winter's fixed date range.
        assertFalse(RuleIntrospector.isRuleEffectiveAsOfNow(winter));
    }
}
