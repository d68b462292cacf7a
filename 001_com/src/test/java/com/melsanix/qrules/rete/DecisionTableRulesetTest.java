/*
 * Runs the "Sizes" ruleset of the shared ShopProject fixture on engines from
 * ShopProject.engine(false) and engine(true), checking results through the trail each Item
 * records. Two tests first write altered copies of "Sizes" under new names into the project folder
 * with FileRulePersistenceHandler, then invoke those copies by name.
 */
package com.melsanix.qrules.rete;

import com.melsanix.qrules.engine.RuleEngine;
import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.io.FileRulePersistenceHandler;
import com.melsanix.qrules.rom.DecisionTable;
import com.melsanix.qrules.rom.RefAction;
import com.melsanix.qrules.rom.Ruleset;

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

	public void testRuleRunsItsTableOnceAmongTwoTables() throws Exception {
		Ruleset twoTables = ShopProject.ruleset("Sizes");
		// The extra table comes from a second load of "Sizes" and gets its own name and GUID
		// before being added.
		DecisionTable other = ShopProject.ruleset("Sizes").getDecisionTableAt(0);
		other.setName("Other");
		other.setGuid("other-dt");
		twoTables.addDecisionTable(other);
		twoTables.setName("TwoTables");
		new FileRulePersistenceHandler(ShopProject.directory()).addRuleset(twoTables);
		// i == 0 uses engine(false) and i == 1 uses engine(true).
		for (int i = 0; i < 2; i++) {
			Item small = new Item(50);
			List facts = new ArrayList();
			facts.add(small);
			ShopProject.engine(i == 1).invokeRuleset("Shop", "TwoTables", facts);
			// A trail of exactly "S" shows a single marking, so only the table referred to by
			// "Classify" ran, and only once.
			assertEquals("S", small.getTrail());
		}
	}

	public void testUnknownTableGuidReachesCaller() throws Exception {
		// Points the first action of "Classify", a RefAction, at a GUID no table has.
		Ruleset noTable = ShopProject.ruleset("Sizes");
		((RefAction) noTable.getActionRule("Classify").getRHS().get(0)).setRefId("no-such-dt");
		noTable.setName("NoTable");
		new FileRulePersistenceHandler(ShopProject.directory()).addRuleset(noTable);
		try {
			ShopProject.engine(true).invokeRuleset("Shop", "NoTable", new ArrayList());
			fail("no exception");
		} catch (RuleException e) {
			// The engine's message must name the unknown GUID.
			assertTrue(e.getMessage(), e.getMessage().indexOf("No decision table found with guid: no-such-dt") != -1);
		}
	}

	/**
	 * Item 500 must be marked "L" and item 50 "S", as the table's rows decide.
	 */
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
