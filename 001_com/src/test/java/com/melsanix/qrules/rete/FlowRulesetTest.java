package com.melsanix.qrules.rete;

import com.melsanix.qrules.engine.AbstractRuleset;
import com.melsanix.qrules.engine.RuleEngine;
import com.melsanix.qrules.engine.RulesetContext;
import com.melsanix.qrules.engine.ValueObjectFactory;
import com.melsanix.qrules.io.FileRulePersistenceHandler;
import com.melsanix.qrules.rom.Ruleset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.rules.RuleRuntime;
import javax.rules.RuleServiceProvider;
import javax.rules.RuleServiceProviderManager;
import javax.rules.StatelessRuleSession;
import javax.rules.admin.RuleAdministrator;
import javax.rules.admin.RuleExecutionSet;

import junit.framework.TestCase;

/**
 * The flow ruleset "Checkout" of project "Shop", through the engine on each network and through a
 * JSR-94 session. Its task "Prepare" walks the items: a free one is retracted and skipped, the
 * first one over 1000 ends the walk, the others are summed, sized by the table "Size" (L or S)
 * and marked V. Then the rule "Tag" marks every item still asserted T, the ruleset "Pricing"
 * marks every item P and sets the global "discount" to 10 for an item over 1000, and a Receipt
 * with the total is asserted for the caller. A total of 0 aborts the flow; otherwise it exits
 * before step 30, whose task would mark the first item N.
 */
public class FlowRulesetTest extends TestCase {

	private static final String PROVIDER = "com.melsanix.qrules.QuickRulesRuleServiceProvider";

	public void testCheckoutFlowThroughEngine() throws Exception {
		checkout(ShopProject.engine(false));
		checkout(ShopProject.engine(true));
	}

	/**
	 * Runs once per network; the cached engine is shared, so every call builds its own contexts.
	 */
	private void checkout(RuleEngine engine) throws Exception {
		AbstractRuleset checkout = engine.getRuleset("Shop", "Checkout");
		RulesetContext ctx = engine.createRulesetContext("Shop", "Checkout");
		Item big = new Item(500);
		Item free = new Item(0);
		Item small = new Item(50);
		Item huge = new Item(2000);
		Item late = new Item(70);
		ctx.add(big);
		ctx.add(free);
		ctx.add(small);
		ctx.add(huge);
		ctx.add(late);
		// Discount starts at 0, so the 10 checked after the run can only come from "Pricing"
		// seeing the 2000 item.
		ctx.setValueForDefinition(checkout.getVariable("discount"),
				ValueObjectFactory.getFactory().createValueObject(new Integer(0)));
		engine.invokeRuleset(ctx);

		// Prepare walks 500, 0, 50, 2000, 70. The 500 gets L and V, and the 0 is retracted, so
		// only Pricing's P reaches it. The 50 gets S and V, and the 2000 ends the walk. Tag and
		// Pricing then add T and P, and the 70 is never reached.
		assertEquals("LVTP", big.getTrail());
		assertEquals("P", free.getTrail());
		assertEquals("SVTP", small.getTrail());
		assertEquals("TP", huge.getTrail());
		assertEquals("TP", late.getTrail());
		List returned = ctx.getReturnedFacts();
		// Five items plus the Receipt, which comes last at index 5; its total is 500 + 50 = 550.
		assertEquals(6, returned.size());
		assertEquals(550, ((Receipt) returned.get(5)).getTotal());
		assertEquals(10, ctx.getValueOfVariableDefinition(checkout.getVariable("discount")).numberValue().intValue());
		assertFalse(ctx.wasExecutionAborted());
		assertNull(ctx.getAbortMessage());

		// nothing to sum: the flow aborts with its message
		RulesetContext empty = engine.createRulesetContext("Shop", "Checkout");
		// The lone free item sums to 0. The flow aborts, yet the item still carries Pricing's P.
		free = new Item(0);
		empty.add(free);
		engine.invokeRuleset(empty);
		assertTrue(empty.wasExecutionAborted());
		assertEquals("nothing to pay", empty.getAbortMessage());
		assertEquals("P", free.getTrail());
	}

	public void testFlowWithRuleEvaluatingTableLoads() throws Exception {
		Ruleset checkout = ShopProject.ruleset("Checkout");
		checkout.addActionRule(ShopProject.ruleset("Sizes").getActionRule("Classify"));
		// Stored under a new name so that "Checkout" itself stays as the other tests expect.
		checkout.setName("CheckoutClassify");
		new FileRulePersistenceHandler(ShopProject.directory()).addRuleset(checkout);
		for (int i = 0; i < 2; i++) {
			Item big = new Item(500);
			List facts = new ArrayList();
			facts.add(big);
			// The first pass uses the old network and the second pass the new one.
			ShopProject.engine(i == 1).invokeRuleset("Shop", "CheckoutClassify", facts);
			assertEquals("LVTP", big.getTrail());
		}
	}

	public void testCheckoutFlowThroughJsr94Session() throws Exception {
		// Loading the provider class lets it register with RuleServiceProviderManager before the
		// lookup by name.
		Class.forName(PROVIDER);
		RuleServiceProvider provider = RuleServiceProviderManager.getRuleServiceProvider(PROVIDER);
		RuleAdministrator admin = provider.getRuleAdministrator();
		Map properties = new HashMap();
		properties.put("ProjectsDirectory", ShopProject.directory());
		RuleExecutionSet set = admin.getLocalRuleExecutionSetProvider(null).createRuleExecutionSet(
				ShopProject.class.getResourceAsStream("shop/Checkout.xml"), properties);
		admin.registerRuleExecutionSet("shop/checkout", set, null);
		StatelessRuleSession session = (StatelessRuleSession) provider.getRuleRuntime().createRuleSession(
				"shop/checkout", null, RuleRuntime.STATELESS_SESSION_TYPE);
		// "Pricing" runs on the engine the session builds for it, which must not start an admin server
		new ReteEngineFactory().setEngineAdministerable(false);
		try {
			Item big = new Item(500);
			Item free = new Item(0);
			List facts = new ArrayList();
			facts.add(big);
			facts.add(free);
			List result = session.executeRules(facts);
			assertEquals("LVTP", big.getTrail());
			assertEquals("P", free.getTrail());
			// Two items plus the Receipt. The total is 500 because the free item is retracted
			// before the sum.
			assertEquals(3, result.size());
			assertEquals(500, ((Receipt) result.get(2)).getTotal());
		} finally {
			// Restores the shared flag before the session and the set are released.
			new ReteEngineFactory().setEngineAdministerable(true);
			session.release();
			admin.deregisterRuleExecutionSet("shop/checkout", null);
		}
	}
}
