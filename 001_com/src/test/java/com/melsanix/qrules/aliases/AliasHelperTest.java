/*
 * Loads the alias set from PricingAliases.xml before each test and checks how its aliases are
 * used. The tests render the conditions and actions of the Pricing.xml rules as aliased text, and
 * choose aliases with the filter classes and their And and Or combinations. They also generate
 * aliases for rule and ruleset detail properties, and fall back to the default locale when none is
 * given. names() reduces a filter's result to en_US alias names in the set's order, so every
 * expected list also fixes that order.
 */
package com.melsanix.qrules.aliases;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import com.melsanix.qrules.aliases.filters.ActionMethodAliasFilter;
import com.melsanix.qrules.aliases.filters.AndAliasFilter;
import com.melsanix.qrules.aliases.filters.ArgumentTypeAliasFilter;
import com.melsanix.qrules.aliases.filters.NumericReturnTypeAliasFilter;
import com.melsanix.qrules.aliases.filters.OrAliasFilter;
import com.melsanix.qrules.aliases.filters.ReturnTypeAliasFilter;
import com.melsanix.qrules.aliases.filters.VariableAliasFilter;
import com.melsanix.qrules.aliases.filters.VoidReturnTypeAliasFilter;
import com.melsanix.qrules.parser.AliasParserMain;
import com.melsanix.qrules.parser.NewParserMain;
import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.AndFact;
import com.melsanix.qrules.rom.Reference;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.SimpleExp;
import com.melsanix.qrules.rom.SimpleFact;
import com.melsanix.qrules.romoperations.RomFactory;
import com.melsanix.qrules.util.RuleDetailsUtil;

public class AliasHelperTest extends TestCase {

    private AliasSet aliasSet;

    protected void setUp() throws Exception {
        // Looked up relative to this class, so the XML sits beside it in the same package.
        InputStream in = getClass().getResourceAsStream("PricingAliases.xml");
        aliasSet = (AliasSet) AliasParserMain.loadAliasSet(in);
        in.close();
    }

    private List names(AliasFilter filter) {
        List aliases = aliasSet.getAliases("en_US", filter);
        List names = new ArrayList();
        for (int i = 0; i < aliases.size(); i++) {
            names.add(((Alias) aliases.get(i)).getAliasName("en_US"));
        }
        return names;
    }

    public void testRulesReadInTheAliasedBusinessText() throws Exception {
        InputStream in = getClass().getResourceAsStream("Pricing.xml");
        Ruleset ruleset = (Ruleset) NewParserMain.loadRuleset(in);
        in.close();
        // getAliasedString is called below both with this array and with the single set.
        AliasSet[] sets = {aliasSet};

        // The first condition of BigOrder; its left value, comparator and right value are each
        // rendered.
        SimpleFact big = (SimpleFact) ruleset.getActionRule("BigOrder").getLHS().get(0);
        assertEquals("order total", AliasHelper.getAliasedString(big.getLValue(), sets, "en_US"));
        assertEquals("is more than", aliasSet.getAliasedLongForm(big.getComparator(), "en_US"));
        assertEquals("the limit", AliasHelper.getAliasedString(big.getRValue(), aliasSet, "en_US"));
        // a comparator with no alias keeps its own name
        SimpleFact small = (SimpleFact) ((AndFact) ruleset.getActionRule("SmallOrder").getLHS().get(0)).getFactVector().get(0);
        assertEquals("Less Than Equals", aliasSet.getAliasedLongForm(small.getComparator(), "en_US"));
        // the argument takes the place of the alias's named parameter
        Action discount = (Action) ruleset.getActionRule("SmallOrder").getRHS().get(0);
        assertEquals("grant 0 percent off", AliasHelper.getAliasedString(discount, sets, "en_US"));
        // BigOrder's assignment has no alias, so it comes out in a plain operation form.
        assertEquals("Assign :: discount = 10",
                AliasHelper.getAliasedString((Action) ruleset.getActionRule("BigOrder").getRHS().get(0), sets, "en_US"));
    }

    public void testFiltersChooseTheAliasesThatApply() {
        // With the default filter, all four aliases come back in the set's order.
        assertEquals("[order total, net total, grant {pct} percent off, the limit]", names(AliasFilter.DEFAULT_ALIAS_FILTER).toString());
        assertEquals("[grant {pct} percent off]", names(new VoidReturnTypeAliasFilter()).toString());
        assertEquals("[the limit]", names(new VariableAliasFilter()).toString());
        // getters are not offered as actions
        assertEquals("[grant {pct} percent off]", names(new ActionMethodAliasFilter()).toString());
        // aliases with fewer arguments than the index asked for are passed over
        assertEquals("[grant {pct} percent off]", names(new ArgumentTypeAliasFilter("int", 0)).toString());
        assertEquals("[]", names(new ArgumentTypeAliasFilter("int", 1)).toString());

        AndAliasFilter numericMembers = new AndAliasFilter();
        numericMembers.addFilter(new NumericReturnTypeAliasFilter());
        // The not-filter drops matches: "the limit" returns double like the two totals, as the Or
        // filter below shows, but it is a variable, so it is removed.
        numericMembers.addNotFilter(new VariableAliasFilter());
        assertEquals("[order total, net total]", names(numericMembers).toString());
        OrAliasFilter either = new OrAliasFilter();
        either.addFilter(new VoidReturnTypeAliasFilter());
        either.addFilter(new ReturnTypeAliasFilter("double"));
        // An alias passes if any member filter passes it: "grant" is void and the other three
        // return double.
        assertEquals("[order total, net total, grant {pct} percent off, the limit]", names(either).toString());
    }

    public void testRuleAndRulesetDetailsAliasesReachTheirProperties() {
        Map properties = new HashMap();
        properties.put("region", "java.lang.String");
        // One property gives two aliases; the second is the property's getter, named with the
        // getValueOf_ prefix.
        List ruleAliases = RuleDetailsAliasesHelper.generateAliases(properties);
        assertEquals(2, ruleAliases.size());
        Alias region = (Alias) ruleAliases.get(1);
        assertEquals("RuleDetails.getValueOf_region", region.getAliasName("en_US"));
        assertEquals("java.lang.String", region.getReturnType());
        // the expression made from the alias is the one the engines resolve to the rule's property
        Reference reference = ((SimpleExp) RomFactory.createExpression(region)).getReferenceValue();
        assertEquals("ruleutils.RuleDetails", reference.getClassName());
        assertTrue(reference.isItStatic());
        // Turning the method name back into a property name gives "region".
        assertEquals("region", RuleDetailsUtil.getPropertyGivenMethodName(reference.getMethodName()));
        aliasSet.addAlias(region);
        // The rename made after adding the alias still shows in the rendered text.
        region.setAliasName("sales region", "en_US");
        assertEquals("sales region", AliasHelper.getAliasedString(new SimpleExp(reference), new AliasSet[] {aliasSet}, "en_US"));

        List rulesetAliases = RulesetDetailsAliasesHelper.generateAliases(properties);
        assertEquals("RulesetDetails.getRulesetName", ((Alias) rulesetAliases.get(0)).getAliasName("en_US"));
        assertEquals("RulesetDetails.getProjectName", ((Alias) rulesetAliases.get(1)).getAliasName("en_US"));
        // For rulesets, the two fixed aliases come first and the property's alias third; its pair
        // is the class and method joined with a dot.
        assertEquals("ruleutils.RulesetDetails.getValueOf_region", ((Alias) rulesetAliases.get(2)).getPair().toString());
    }

    public void testNullLocaleReadsTheDefaultLocaleAlias() {
        Alias total = (Alias) aliasSet.getAliases("en_US", new NumericReturnTypeAliasFilter()).get(0);
        // The first numeric alias is "order total"; a null locale reads the same name as en_US.
        assertEquals("order total", total.getAliasName(null));
        assertEquals("order total", total.getAliasName("en_US"));
    }
}
