package com.melsanix.qrules.introspector;

import java.io.InputStream;
import java.util.Arrays;

import junit.framework.TestCase;

import com.melsanix.qrules.parser.NewParserMain;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.MutexRule;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.SimpleFact;
import com.melsanix.qrules.rom.Variable;

public class RulesetIntrospectorTest extends TestCase {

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
        assertEquals("[BigOrder]", list(RulesetIntrospector.getRulesWhichUseThisDefinitionInTheActions(ruleset, discount)));
        assertEquals("[]", list(RulesetIntrospector.getRulesWhichUseThisDefinitionInTheConditions(ruleset, discount)));
        assertEquals("[BigOrder]", list(RulesetIntrospector.getRulesWhichUseThisDefinitionInTheConditions(ruleset, limit)));

        // the facts of a rule and the operators joining them
        assertEquals(2, RuleIntrospector.getConditionCount(small));
        assertEquals(1, RuleIntrospector.getActionCount(small));
        assertEquals("[and]", list(RuleIntrospector.getAllLogicalOperators(small)));
        assertNull(RuleIntrospector.getOperatorPrecedingCondition(1, small));
        assertEquals("and", RuleIntrospector.getOperatorPrecedingCondition(2, small));
        assertNull(RuleIntrospector.getOperatorPrecedingCondition(3, small));
        assertEquals("[demo.Order]", list(RuleIntrospector.getAllClassesUsedInThisRule(ruleset, small)));
        assertEquals("[demo.Order]", list(RuleIntrospector.getNonStaticClassesUsedInTheActionsOfRule(ruleset, small)));
        assertEquals("[]", list(RuleIntrospector.getNonStaticClassesUsedInTheActionsOfRule(ruleset, big)));
        assertEquals("[discount, limit]", list(RuleIntrospector.getVariablesUsedInTheRule(ruleset, big)));
        assertEquals("[discount]", list(RuleIntrospector.getVariablesUsedInTheActionsOfRule(ruleset, big)));
        assertEquals("[limit]", list(RuleIntrospector.getVariablesUsedInTheConditionsOfRule(ruleset, big)));
        assertTrue(RuleIntrospector.isRuleEffectiveAsOfNow(big));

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
        assertEquals("[]", list(VariableIntrospector.getOtherVariablesUsedByThisVariable(ruleset, limit)));
        discount.setValue(((SimpleFact) big.getLHS().get(0)).getRValue());
        assertFalse(VariableIntrospector.isTheValueAStaticValue(discount));
        assertEquals("[limit]", list(VariableIntrospector.getOtherVariablesUsedByThisVariable(ruleset, discount)));
    }
}
