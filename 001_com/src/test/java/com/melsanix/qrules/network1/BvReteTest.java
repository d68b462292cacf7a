/*
 * Checks the new network by driving BvRete directly with rulesets from orders-ruleset.xml or from
 * XML built inline. Each test creates a fresh BvRete, loads a Ruleset through NewParserMain,
 * asserts Customer and Order facts and calls fireRules, which returns the number of firings. It
 * then reads per-rule Counter values from getFiringStatistics, variable values and the objects
 * asserted for return. After reset, the same instance must give the same results again for the
 * same facts.
 */
package com.melsanix.qrules.network1;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;

import com.melsanix.qrules.network.ReteException;
import com.melsanix.qrules.parser.NewParserMain;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.util.Counter;

/**
 * Runs orders-ruleset.xml on the new network through BvRete, the way the EJB layer does:
 * new BvRete(), setRuleset, assertFact, fireRules, getAssertedObjectsToBeReturned, reset.
 */
public class BvReteTest extends TestCase {

    /**
     * Joins the lines with '\n' into one String so callers can edit the XML with replaceFirst
     * before parsing; the stream is closed even when reading fails.
     */
    private static String readRuleset() throws Exception {
        InputStream in = BvReteTest.class.getResourceAsStream("orders-ruleset.xml");
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuffer buffer = new StringBuffer();
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                buffer.append(line).append('\n');
            }
            return buffer.toString();
        } finally {
            in.close();
        }
    }

    private static BvRete createRete() throws Exception {
        BvRete rete = new BvRete();
        rete.setRuleset((Ruleset) NewParserMain.loadRuleset(readRuleset()));
        return rete;
    }

    /**
     * get returns null for a name with no entry, and getCount then throws NullPointerException, so
     * the names used must be present in the statistics.
     */
    private static int firings(BvRete rete, String ruleName) {
        return ((Counter) rete.getFiringStatistics().get(ruleName)).getCount();
    }

    /**
     * Asserts two customers and four orders, the cancelled one with a big total.
     * @return the customer "ann"
     */
    private static Customer assertFacts(BvRete rete) throws Exception {
        // Only ann is returned because assertFirstRun checks her level; bob's order of 700 is the
        // cancelled one.
        Customer ann = new Customer("ann", "silver");
        rete.assertFact(ann);
        rete.assertFact(new Customer("bob", "silver"));
        rete.assertFact(new Order("ann", 600, "new"));
        rete.assertFact(new Order("ann", 150, "new"));
        rete.assertFact(new Order("bob", 700, "cancelled"));
        rete.assertFact(new Order("bob", 50, "new"));
        return ann;
    }

    private static void assertFirstRun(BvRete rete, Customer ann, int fired) {
        // Cancel has the highest priority; retracting the cancelled order removes its
        // BigOrder and Large activations
        assertEquals(1, firings(rete, "Cancel"));
        // the first BigOrder firing makes ann gold and revaluates her, which removes her second
        // BigOrder activation
        assertEquals(1, firings(rete, "BigOrder"));
        assertEquals("gold", ann.getLevel());
        assertEquals(1, firings(rete, "GoldBonus"));
        // Large excludes Small for the order of 600
        assertEquals(1, firings(rete, "Large"));
        assertEquals(2, firings(rete, "Small"));
        // effective only in 2000
        assertEquals(0, firings(rete, "Expired"));
        // Six firings in all: Cancel 1 + BigOrder 1 + GoldBonus 1 + Large 1 + Small 2 + Expired 0.
        assertEquals(6, fired);

        assertEquals(new Integer(1), rete.getVariableValue("bigOrders"));

        // The only object returned is the bonus Order for ann; none of the asserted facts is among
        // them.
        List returned = rete.getAssertedObjectsToBeReturned();
        assertEquals(1, returned.size());
        Order bonus = (Order) returned.get(0);
        assertEquals("ann", bonus.getCustomerName());
        assertEquals("bonus", bonus.getStatus());
    }

    public void testRulesetGivesAssertedObjectsVariablesAndFiringCounts() throws Exception {
        BvRete rete = createRete();
        Customer ann = assertFacts(rete);

        assertFirstRun(rete, ann, rete.fireRules());
    }

    /**
     * A listener hears once that a rule starts and once that it finishes, for each firing.
     */
    public void testListenerHearsEachRuleFinishOnce() throws Exception {
        BvRete rete = createRete();
        final List events = new ArrayList();
        // The proxy implements every listener method by recording the method's name, so only the
        // two names counted below matter, each once per firing.
        rete.getReteContext().addReteExecutionListener((IReteExecutionListener) Proxy.newProxyInstance(
                IReteExecutionListener.class.getClassLoader(), new Class[] { IReteExecutionListener.class },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        events.add(method.getName());
                        return null;
                    }
                }));
        assertFacts(rete);
        assertEquals(6, rete.fireRules());
        assertEquals(6, Collections.frequency(events, "onRuleStarted"));
        assertEquals(6, Collections.frequency(events, "onRuleFinished"));
    }

    public void testResetEmptiesWorkingMemoryAndTheNetworkRunsAgain() throws Exception {
        BvRete rete = createRete();
        assertFacts(rete);
        rete.fireRules();

        rete.reset();
        // With working memory empty nothing fires and the Small counter reads 0, so reset also
        // clears the statistics. The variable and the returned objects are cleared too.
        assertEquals(0, rete.fireRules());
        assertEquals(0, firings(rete, "Small"));
        assertTrue(rete.getAssertedObjectsToBeReturned().isEmpty());
        assertNull(rete.getVariableValue("bigOrders"));

        // The same facts must now give exactly the results of a first run.
        Customer ann = assertFacts(rete);
        assertFirstRun(rete, ann, rete.fireRules());
    }

    public void testRuleFiresOnlyWithinItsEffectiveDates() throws Exception {
        BvRete rete = createRete();
        Calendar inEffect = Calendar.getInstance();
        inEffect.set(2000, Calendar.JUNE, 15);
        // A date in June 2000 puts Expired in effect, so the order of 200 fires both Expired and
        // Small.
        rete.setInvocationDate(inEffect);
        rete.assertFact(new Order("carl", 200, "new"));
        rete.fireRules();
        assertEquals(1, firings(rete, "Expired"));
        assertEquals(1, firings(rete, "Small"));

        // After reset the date set above no longer applies: the same order fires Small but not
        // Expired.
        rete.reset();
        rete.assertFact(new Order("carl", 200, "new"));
        rete.fireRules();
        assertEquals(0, firings(rete, "Expired"));
        assertEquals(1, firings(rete, "Small"));
    }

    /**
     * With condition events collected, the join of an order and its customer gives several
     * matches for one asserted customer; the run is the same as without events.
     */
    public void testConditionEventsOfAJoinWithSeveralMatches() throws Exception {
        BvRete rete = createRete();
        // The dispatcher is cleared, the listeners adjusted and the details added before any fact
        // is asserted, so the events of the whole run are collected; the results must still match
        // a plain run.
        BvDefaultEventDetails events = new BvDefaultEventDetails(true, true, true, true, false, true, false, true, false);
        rete.clearDispatcher();
        rete.adjustListeners(events);
        rete.addEventDetails(events);
        Customer ann = assertFacts(rete);

        assertFirstRun(rete, ann, rete.fireRules());
        assertTrue(events.getConditionSatisfiedEventMessages().length > 0);
    }

    /**
     * A rule of priority minimum and sub-priority 1 fires after a rule of priority low.
     */
    public void testLowestPriorityFiresLast() throws Exception {
        // Both rules match ann and each sets her level, so the level left at the end names the
        // rule that fired last.
        String xml = "<ruleset name=\"levels\" projectname=\"shop\" guid=\"levels-guid\" type=\"SimpleRuleset\">"
            + rule("Last", "priority=\"minimum\" subpriority=\"minimum\"", "last")
            + rule("Low", "priority=\"low\"", "low")
            + "</ruleset>";
        BvRete rete = new BvRete();
        rete.setRuleset((Ruleset) NewParserMain.loadRuleset(xml));
        Customer ann = new Customer("ann", "silver");
        rete.assertFact(ann);
        assertEquals(2, rete.fireRules());
        assertEquals("last", ann.getLevel());
    }

    private static String rule(String name, String priority, String level) {
        // Builds an active action rule that matches a Customer named ann and calls setLevel with
        // the given text; the priority attributes are spliced in as raw text.
        return "<actionrule name=\"" + name + "\" status=\"active\" " + priority + " guid=\"" + name + "-guid\">"
            + "<simplefact comparator=\"Equals\">"
            + "<lvalue><simpleexp><reference class=\"com.melsanix.qrules.network1.Customer\" method=\"getName\"/></simpleexp></lvalue>"
            + "<rvalue><simpleexp><primitive value=\"ann\"/></simpleexp></rvalue>"
            + "</simplefact>"
            + "<action type=\"evaluate\" classname=\"com.melsanix.qrules.network1.Customer\" methodname=\"setLevel\">"
            + "<argument name=\"level\" type=\"java.lang.String\"><simpleexp><primitive value=\"" + level + "\"/></simpleexp></argument>"
            + "</action></actionrule>";
    }

    public void testNotEqualsHoldsForAValueAgainstNull() throws Exception {
        // BigOrder joins an order with every customer whose name differs from the order's
        String xml = readRuleset().replaceFirst("comparator=\"Equals\">(\\s*<lvalue><simpleexp><reference class=\"com.melsanix.qrules.network1.Order\" method=\"getCustomerName\")",
                "comparator=\"Not Equals\">$1");
        BvRete rete = new BvRete();
        rete.setRuleset((Ruleset) NewParserMain.loadRuleset(xml));
        // A null name compared Not Equals with "ann" must hold, so BigOrder fires once and the
        // nameless customer becomes gold.
        Customer nameless = new Customer(null, "silver");
        rete.assertFact(nameless);
        rete.assertFact(new Order("ann", 600, "new"));
        rete.fireRules();
        assertEquals(1, firings(rete, "BigOrder"));
        assertEquals("gold", nameless.getLevel());
    }

    private static String fact(String comparator, String lvalue, String rvalue) {
        return "<simplefact comparator=\"" + comparator + "\"><lvalue>" + lvalue + "</lvalue><rvalue>" + rvalue + "</rvalue></simplefact>";
    }

    /**
     * A null operator gives a plain expression; "+" is used to chain the three terms of sum.
     */
    private static String ref(String operator, String className, String method) {
        return "<simpleexp" + (operator == null ? "" : " operator=\"" + operator + "\"") + "><reference class=\"" + className + "\" method=\"" + method + "\"/></simpleexp>";
    }

    /**
     * The receipt and the order-item pair are joined first, giving types in the order receipt,
     * order, item; the or-condition over all three has them in the order order, item, receipt.
     */
    public void testJoinOfParentsSharingTypesInAnotherOrder() throws Exception {
        String order = "com.melsanix.qrules.network1.Order";
        String item = "com.melsanix.qrules.rete.Item";
        String receipt = "com.melsanix.qrules.rete.Receipt";
        // sum is 600 + 100 + 50 = 750, which is greater than the order total of 600, so the first
        // or-branch holds and Trio fires once.
        String sum = ref(null, order, "getTotal") + ref("+", item, "getPrice") + ref("+", receipt, "getTotal");
        String xml = "<ruleset name=\"joins\" projectname=\"shop\" guid=\"joins-guid\" type=\"SimpleRuleset\">"
            + "<actionrule name=\"Trio\" status=\"active\" guid=\"trio-guid\"><andfact>"
            + fact("Greater Than", ref(null, receipt, "getTotal"), "<simpleexp><primitive value=\"0\"/></simpleexp>")
            + fact("Not Equals", ref(null, order, "getStatus"), ref(null, item, "getTrail"))
            + "<orfact>" + fact("Greater Than", sum, ref(null, order, "getTotal"))
            + fact("Less Than", sum, ref(null, order, "getTotal")) + "</orfact>"
            + "</andfact><action type=\"evaluate\" classname=\"" + order + "\" methodname=\"getTotal\"/></actionrule>"
            + "</ruleset>";
        BvRete rete = new BvRete();
        rete.setRuleset((Ruleset) NewParserMain.loadRuleset(xml));
        rete.assertFact(new Order("ann", 600, "new"));
        rete.assertFact(new com.melsanix.qrules.rete.Item(100));
        rete.assertFact(com.melsanix.qrules.rete.Receipt.of(50));
        rete.fireRules();
        assertEquals(1, firings(rete, "Trio"));
    }

    public void testRulesetWithInvalidResourcePinIsRefused() throws Exception {
        // The pin goes before the closing ruleset tag. Parsing keeps it as written, and setRuleset
        // is where the ruleset is refused with a ReteException.
        String xml = readRuleset().replaceFirst("</ruleset>", "<resource-pin>not-a-pin</resource-pin></ruleset>");
        Ruleset ruleset = (Ruleset) NewParserMain.loadRuleset(xml);
        assertEquals("not-a-pin", ruleset.getResourcePIN());
        try {
            new BvRete().setRuleset(ruleset);
            fail("a ruleset with an invalid resource PIN must be refused");
        } catch (ReteException expected) {
        }
    }
}
