package com.melsanix.qrules.rete;

import com.melsanix.qrules.engine.AbstractRuleset;
import com.melsanix.qrules.engine.ProjectContext;
import com.melsanix.qrules.engine.RuleEngine;
import com.melsanix.qrules.engine.RuleEngineFactory;
import com.melsanix.qrules.engine.RuleStatistics;
import com.melsanix.qrules.engine.RulesetContext;
import com.melsanix.qrules.engine.ValueObjectFactory;
import com.melsanix.qrules.io.FileRulePersistenceHandler;
import com.melsanix.qrules.network.Rete;
import com.melsanix.qrules.network.ReteException;
import com.melsanix.qrules.parser.NewParserMain;
import com.melsanix.qrules.rom.Project;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.util.RulesetKey;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import junit.framework.TestCase;

/**
 * The engine API over a project folder read by FileRulePersistenceHandler. Project "Desk":
 * "Tickets" marks a ticket and raises the global "level" (from "Global_Desk") to 2 and marks an
 * item with a price, "Escalate" marks tickets while level is 2, and "Rules" holds the priority,
 * mutex, retraction and effective-date cases.
 */
public class ReteEngineTest extends TestCase {

	private static final String[] RULESETS = { "Global_Desk", "Tickets", "Escalate", "Rules" };

	private RuleEngine engine;

	/**
	 * "false" for the old network, "true" for the new one.
	 */
	protected String newNetwork() {
		return "false";
	}

	protected void setUp() throws Exception {
		engine = engine(newNetwork());
	}

	private static RuleEngine oldNetworkEngine;
	private static RuleEngine newNetworkEngine;

	/**
	 * One engine per network for the whole run; the factory that RuleEngineFactory.getFactory()
	 * hands out is one per JVM, so each network gets a factory of its own.
	 */
	private static synchronized RuleEngine engine(String newNetwork) throws Exception {
		boolean isNew = "true".equals(newNetwork);
		RuleEngine cached = isNew ? newNetworkEngine : oldNetworkEngine;
		if (cached != null) {
			return cached;
		}
		File dir = File.createTempFile("desk", "");
		dir.delete();
		new File(dir, "qrpermissions").mkdirs();
		FileRulePersistenceHandler handler = new FileRulePersistenceHandler(dir.getPath());
		Project project = new Project();
		project.setName("Desk");
		for (int i = 0; i < RULESETS.length; i++) {
			project.addRuleset(RULESETS[i], "RS-" + i);
		}
		handler.addProject(project);
		for (int i = 0; i < RULESETS.length; i++) {
			handler.addRuleset((Ruleset) NewParserMain.loadRuleset(
					ReteEngineTest.class.getResourceAsStream(RULESETS[i] + ".xml")));
		}
		ReteEngineFactory factory = new ReteEngineFactory();
		factory.setEngineAdministerable(false);
		Properties props = new Properties();
		props.setProperty(RuleEngineFactory.NEW_NETWORK, newNetwork);
		factory.setProperties(props);
		factory.setPersistenceHandler(handler);
		RuleEngine built = factory.getRuleEngine();
		// the flag is shared by every ReteEngineFactory: give it back its default
		new ReteEngineFactory().setEngineAdministerable(true);
		if (isNew) {
			newNetworkEngine = built;
		} else {
			oldNetworkEngine = built;
		}
		return built;
	}

	public void testInvokeRuleset() throws Exception {
		assertTrue(RuleEngineFactory.getFactory() instanceof ReteEngineFactory);
		Ticket big = new Ticket(500);
		Ticket small = new Ticket(5);
		List facts = list(big, small);
		assertSame(facts, engine.invokeRuleset("Desk", "Tickets", facts));
		assertEquals("UO", big.getTrail());
		assertEquals("O", small.getTrail());
		assertEquals(2, facts.size());
		// the pooled network is clean for the next call
		Ticket again = new Ticket(500);
		engine.invokeRuleset("Desk", "Tickets", list(again, new Ticket(-1)));
		assertEquals("UO", again.getTrail());
	}

	public void testRulesetContext() throws Exception {
		AbstractRuleset escalate = engine.getRuleset("Desk", "Escalate");
		RulesetContext ctx = engine.createRulesetContext("Desk", "Escalate");
		Ticket ticket = new Ticket(7);
		ctx.add(ticket);
		ctx.setValueForDefinition(escalate.getVariable("level"),
				ValueObjectFactory.getFactory().createValueObject(new Integer(2)));
		ctx.setRuleStatisticsCollectionEnabled(true);
		Calendar cal = Calendar.getInstance();
		cal.set(2000, Calendar.JUNE, 15);
		ctx.setInvocationDate(cal);
		engine.invokeRuleset(ctx);
		assertEquals("E", ticket.getTrail());
		assertEquals(list(ticket), ctx.getReturnedFacts());
		assertEquals(2, ctx.getValueOfVariableDefinition(escalate.getVariable("level")).numberValue().intValue());
		RuleStatistics stats = ctx.getStatistics();
		assertEquals(1, stats.getFiredRuleCount("Escalate", "Escalated"));

		RulesetContext unset = engine.createRulesetContext("Desk", "Escalate");
		Ticket quiet = new Ticket(7);
		unset.add(quiet);
		engine.invokeRuleset(unset);
		assertEquals("", quiet.getTrail());
	}

	/**
	 * A context that sets a variable, with facts of one of the ruleset's two classes only.
	 */
	public void testRulesetContextWithOneClassOfFacts() throws Exception {
		RulesetContext ctx = engine.createRulesetContext("Desk", "Tickets");
		Item item = new Item(3);
		ctx.add(item);
		ctx.setValueForDefinition(engine.getRuleset("Desk", "Tickets").getVariable("level"),
				ValueObjectFactory.getFactory().createValueObject(new Integer(1)));
		engine.invokeRuleset(ctx);
		assertEquals("P", item.getTrail());
		assertEquals(list(item), ctx.getReturnedFacts());
	}

	public void testProjectContextCarriesGlobals() throws Exception {
		ProjectContext ctx = engine.createProjectContext("Desk");
		String[] available = ctx.getAvailableRulesetsInProject();
		assertEquals(3, available.length);
		ctx.addRuleset("Tickets");
		ctx.addRuleset("Escalate");
		ctx.setRuleStatisticsCollectionEnabled(true);
		Ticket ticket = new Ticket(300);
		ctx.add(ticket);
		engine.invokeRulesetsOfProject(ctx);
		assertEquals("UOE", ticket.getTrail());
		RuleStatistics stats = ctx.getStatistics();
		assertEquals(1, stats.getFiredRuleCount("Tickets", "Urgent"));
		assertEquals(1, stats.getFiredRuleCount("Escalate", "Escalated"));
	}

	/**
	 * Higher priority fires first; the mutex keeps "Low" from firing after "High".
	 */
	public void testPriorityAndMutex() throws Exception {
		Ticket ticket = new Ticket(1);
		engine.invokeRuleset("Desk", "Rules", list(ticket));
		assertEquals("HM", ticket.getTrail());
	}

	/**
	 * "Drop" retracts the ticket, which takes away the activation of "Negative".
	 */
	public void testRetractionRemovesActivation() throws Exception {
		Ticket ticket = new Ticket(-1);
		engine.invokeRuleset("Desk", "Rules", list(ticket));
		assertEquals("D", ticket.getTrail());
	}

	/**
	 * "Y2000" is effective in 2000 only: it fires with an invocation date in that year, and not
	 * with one outside it, nor on a network that has no invocation date (it checks today).
	 */
	public void testEffectiveDates() throws Exception {
		Calendar in2000 = Calendar.getInstance();
		in2000.set(2000, Calendar.MARCH, 1);
		Calendar in2001 = Calendar.getInstance();
		in2001.set(2001, Calendar.MARCH, 1);
		assertEquals("YHM", runRules(in2000).getTrail());
		assertEquals("HM", runRules(in2001).getTrail());

		ReteEngine reteEngine = (ReteEngine) engine;
		RulesetKey key = new RulesetKey("Desk", "Rules");
		IRete rete = reteEngine.getRete(key);
		Ticket ticket = new Ticket(1);
		try {
			rete.setInvocationDate(null);
			rete.assertFacts(list(ticket));
			rete.fireRules();
		} finally {
			reteEngine.reset(key, rete);
		}
		assertEquals("HM", ticket.getTrail());
	}

	/**
	 * A Rete built from the path of a ruleset file runs "Rules" like the engine does.
	 */
	public void testReteFromRulesetFile() throws Exception {
		File file = File.createTempFile("Rules", ".xml");
		file.deleteOnExit();
		InputStream in = ReteEngineTest.class.getResourceAsStream("Rules.xml");
		OutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[4096];
		for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
		out.close();
		in.close();
		Rete rete = new Rete(file.getPath());
		Ticket ticket = new Ticket(1);
		rete.assertFact(ticket);
		rete.run();
		assertEquals("HM", ticket.getTrail());
		try {
			rete.loadRulesetFile(file.getPath() + ".missing");
			fail();
		} catch (ReteException expected) {
		}
	}

	private Ticket runRules(Calendar invocationDate) throws Exception {
		RulesetContext ctx = engine.createRulesetContext("Desk", "Rules");
		Ticket ticket = new Ticket(1);
		ctx.add(ticket);
		ctx.setInvocationDate(invocationDate);
		engine.invokeRuleset(ctx);
		return ticket;
	}

	private static List list(Object a) {
		List list = new ArrayList();
		list.add(a);
		return list;
	}

	private static List list(Object a, Object b) {
		List list = list(a);
		list.add(b);
		return list;
	}

	/**
	 * Fact class of the "Desk" rulesets: each rule that fires on a ticket adds its letter.
	 */
	public static class Ticket {
		private int amount;
		private StringBuffer trail = new StringBuffer();

		public Ticket(int amount) {
			this.amount = amount;
		}

		public int getAmount() {
			return amount;
		}

		public void mark(String letter) {
			trail.append(letter);
		}

		public String getTrail() {
			return trail.toString();
		}
	}
}
