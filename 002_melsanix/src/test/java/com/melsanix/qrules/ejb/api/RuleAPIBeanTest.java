/*
 * Tests the RuleAPI session bean through the JSR-94 administrator and runtime calls. An execution
 * set is parsed from ruleset XML, registered under a URI, listed in the registrations, run in a
 * stateless session, and then deregistered. Registering a URI a second time, opening a session on
 * an unknown URI or as a stateful session, and running a session whose URI was deregistered must
 * each raise the matching JSR-94 exception.
 */
package com.melsanix.qrules.ejb.api;

import com.melsanix.qrules.ejb.ContainerBootTest;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.rules.InvalidRuleSessionException;
import javax.rules.RuleExecutionSetNotFoundException;
import javax.rules.RuleRuntime;
import javax.rules.RuleSessionTypeUnsupportedException;
import javax.rules.StatelessRuleSession;
import javax.rules.admin.RuleExecutionSet;
import javax.rules.admin.RuleExecutionSetRegisterException;

import junit.framework.TestCase;

public class RuleAPIBeanTest extends TestCase {

	private RuleAPIRemote api;

	protected void setUp() throws Exception {
		api = ((RuleAPIHome) ContainerBootTest.home("RuleAPI", RuleAPIHome.class)).create();
	}

	/**
	 * Gets the XML of a ruleset in project Outlet from ContainerBootTest and parses it through the
	 * local provider with no properties, giving a new set on each call.
	 */
	private RuleExecutionSet executionSet(String rulesetName, String guid) throws Exception {
		String xml = ContainerBootTest.rulesetXml("Outlet", rulesetName, guid);
		return api.getLocalRuleExecutionSetProvider(null).createRuleExecutionSet(new StringReader(xml), null);
	}

	public void testExecutionSetRegisteredAndRun() throws Exception {
		String uri = "urn:outlet/discounts";
		// The URI is the key that sessions are later opened by, and getRegistrations lists the
		// bound URIs.
		api.registerRuleExecutionSet(uri, executionSet("Discounts", "X-RS"), null);
		assertTrue(api.getRegistrations().contains(uri));

		StatelessRuleSession session =
			(StatelessRuleSession) api.createRuleSession(uri, null, RuleRuntime.STATELESS_SESSION_TYPE);
		assertEquals(uri, session.getRuleExecutionSetMetadata().getUri());
		List facts = new ArrayList();
		facts.add(new StringBuffer("Bartholomew"));
		facts.add(new StringBuffer("Ann"));
		// This is the same input and expected output as the Rete bean test, here reached through
		// the JSR-94 session.
		List result = session.executeRules(facts);
		assertEquals(2, result.size());
		assertEquals("Bartholomew has a long name", result.get(0).toString());
		assertEquals("Ann", result.get(1).toString());
		session.release();
	}

	public void testDuplicateUnknownAndDeregisteredUris() throws Exception {
		String uri = "urn:outlet/fees";
		api.registerRuleExecutionSet(uri, executionSet("Fees", "Y-RS"), null);
		try {
			// The second set is built afresh from the same XML, so the refusal rests on the URI
			// already being bound, not on the set object.
			api.registerRuleExecutionSet(uri, executionSet("Fees", "Y-RS"), null);
			fail("uri registered twice");
		} catch (RuleExecutionSetRegisterException expected) {
		}
		try {
			api.createRuleSession("urn:outlet/none", null, RuleRuntime.STATELESS_SESSION_TYPE);
			fail();
		} catch (RuleExecutionSetNotFoundException expected) {
		}
		try {
			// Only stateless sessions are accepted; a stateful request on a bound URI is refused.
			api.createRuleSession(uri, null, RuleRuntime.STATEFUL_SESSION_TYPE);
			fail();
		} catch (RuleSessionTypeUnsupportedException expected) {
		}

		// The session is opened while the URI is still bound.
		StatelessRuleSession session =
			(StatelessRuleSession) api.createRuleSession(uri, null, RuleRuntime.STATELESS_SESSION_TYPE);
		api.deregisterRuleExecutionSet(uri, null);
		assertFalse(api.getRegistrations().contains(uri));
		try {
			// After deregistering, this earlier session must refuse to run instead of using the
			// set it was opened on.
			session.executeRules(new ArrayList());
			fail("rules ran on a deregistered uri");
		} catch (InvalidRuleSessionException expected) {
		}
	}
}
