package com.melsanix.qrules.rete;

import com.melsanix.qrules.engine.RuleEngine;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

/**
 * The ruleset "Sizes" of project "Shop" on each network: its rule "Classify" evaluates the
 * decision table "Size", whose satisfied row marks an item over 100 L and any other S.
 */
public class DecisionTableRulesetTest extends TestCase {

	public void testSatisfiedRowsFireTheirActions() throws Exception {
		sizes(ShopProject.engine(false));
		sizes(ShopProject.engine(true));
	}

	private void sizes(RuleEngine engine) throws Exception {
		Item big = new Item(500);
		Item small = new Item(50);
		List facts = new ArrayList();
		facts.add(big);
		facts.add(small);
		engine.invokeRuleset("Shop", "Sizes", facts);
		assertEquals("L", big.getTrail());
		assertEquals("S", small.getTrail());
	}
}
