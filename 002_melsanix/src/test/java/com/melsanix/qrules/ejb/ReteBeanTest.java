/*
 * Tests the Rete session bean that setUp creates from its home. A ruleset stored through
 * ContainerBootTest is run on a list of facts by project and ruleset name. Project and ruleset
 * lookups must return the stored GUIDs, and unknown names must raise the engine's exceptions.
 */
package com.melsanix.qrules.ejb;

import com.melsanix.qrules.engine.NoSuchProjectException;
import com.melsanix.qrules.engine.NoSuchRuleException;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class ReteBeanTest extends TestCase {

	private ReteRemote engine;

	protected void setUp() throws Exception {
		engine = ((ReteHome) ContainerBootTest.home("Rete", ReteHome.class)).create();
	}

	public void testStoredRulesetRunsThroughReteBean() throws Exception {
		ContainerBootTest.storeProjectAndRuleset("Shop", "R-PRJ", "Discounts", "R-RS");

		List facts = new ArrayList();
		facts.add(new StringBuffer("Bartholomew"));
		facts.add(new StringBuffer("Ann"));
		// The results are expected in input order: the longer name comes back rewritten, and Ann
		// comes back unchanged.
		List result = engine.invokeRuleset("Shop", "Discounts", facts);
		assertEquals(2, result.size());
		assertEquals("Bartholomew has a long name", result.get(0).toString());
		assertEquals("Ann", result.get(1).toString());

		assertEquals("R-PRJ", engine.getProject("Shop").getGUID());
		assertEquals("R-RS", engine.getRuleset("Shop", "Discounts").getGUID());
	}

	public void testUnknownRulesetAndProject() throws Exception {
		try {
			// An unknown ruleset is reported as NoSuchRuleException, while the unknown project
			// below gives NoSuchProjectException.
			engine.invokeRuleset("Shop", "NoSuchRuleset", new ArrayList());
			fail();
		} catch (NoSuchRuleException expected) {
		}
		try {
			engine.getProject("NoSuchProject");
			fail();
		} catch (NoSuchProjectException expected) {
		}
	}
}
