/*
 * Checks DatabaseRulePersistenceHandler against in-memory H2 databases. Each test opens a new
 * empty database, runs the schema script from the class path on it, and builds a handler on that
 * connection. store() writes a sample project, its ruleset and one alias set each for the project
 * and the ruleset. The tests read these back, rename, update and delete, check the errors for
 * missing rulesets, projects and tables, and finally run the stored ruleset through a Rete engine.
 */
package com.melsanix.qrules.io;

import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.engine.NoSuchProjectException;
import com.melsanix.qrules.engine.NoSuchRuleException;
import com.melsanix.qrules.engine.RuleEngine;
import com.melsanix.qrules.engine.RuleEngineFactory;
import com.melsanix.qrules.engine.RulePersistenceHandler;
import com.melsanix.qrules.parser.NewParserMain;
import com.melsanix.qrules.rete.ReteEngineFactory;
import com.melsanix.qrules.rom.Project;
import com.melsanix.qrules.rom.Ruleset;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

public class DatabaseRulePersistenceHandlerTest extends TestCase {

	/**
	 * JUnit 3 creates a new TestCase instance for each test method, so the counter is static and
	 * each URL it yields names a new, empty in-memory database.
	 */
	private static int databases = 0;

	private Connection con;
	private DatabaseRulePersistenceHandler handler;

	protected void setUp() throws Exception {
		// The schema must exist before the handler is built, because the constructor rejects a
		// database that lacks its tables.
		con = DriverManager.getConnection(newDatabaseUrl(), "sa", "");
		runSchema(con);
		handler = new DatabaseRulePersistenceHandler(con);
	}

	protected void tearDown() throws Exception {
		// Closing the only connection to an H2 in-memory database drops that database by default.
		con.close();
	}

	private static String newDatabaseUrl() {
		return "jdbc:h2:mem:quickrules" + (databases++);
	}

	/**
	 * Runs the statements of the shipped schema, read from the class path.
	 */
	private static void runSchema(Connection c) throws Exception {
		InputStream in = DatabaseRulePersistenceHandlerTest.class.getResourceAsStream("/sql/quickrules.sql");
		assertNotNull("sql/quickrules.sql on the class path", in);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// read returns -1 at the end of the stream, which ends the loop.
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		StringBuffer sql = new StringBuffer();
		// Lines starting with "--" are dropped, so a semicolon inside a comment cannot split a
		// statement.
		String[] lines = out.toString("UTF-8").split("\n");
		for (int i = 0; i < lines.length; i++)
			if (!lines[i].trim().startsWith("--"))
				sql.append(lines[i]).append('\n');
		// The script is split at every ";", so it may contain no semicolon except at the end of a
		// statement.
		String[] statements = sql.toString().split(";");
		Statement st = c.createStatement();
		// Blank pieces, such as the text after the last ";", are skipped instead of being
		// executed.
		for (int i = 0; i < statements.length; i++)
			if (statements[i].trim().length() > 0)
				st.execute(statements[i]);
		st.close();
	}

	private void store() throws Exception {
		// The project is stored first, then the ruleset under it, then one alias set for the
		// project and one for the ruleset.
		Project project = RulesetSamples.project();
		Ruleset ruleset = RulesetSamples.ruleset();
		handler.addProject(project);
		handler.addRuleset(project, ruleset);
		handler.addAliasSetOfProject(project, RulesetSamples.aliasSet(RulesetSamples.PROJECT, "AS-P"));
		handler.addAliasSetOfRuleset(ruleset, RulesetSamples.aliasSet(RulesetSamples.RULESET, "AS-R"));
	}

	public void testProjectRulesetAndAliasSetRoundTrip() throws Exception {
		store();

		Project project = (Project) handler.getProject("Shop");
		assertEquals("PRJ-1", project.getGUID());
		assertEquals("RS-1", project.getRulesetGuid("Discounts"));
		Ruleset ruleset = (Ruleset) handler.getRuleset("Shop", "Discounts");
		assertEquals("RS-1", ruleset.getGUID());
		assertNotNull(ruleset.getRule("BigOrder"));
		assertEquals("AS-P", handler.getAliasSetOfProject("Shop").getGUID());
		assertEquals("AS-R", handler.getAliasSetOfRuleset("Shop", "Discounts").getGUID());
		// The locale overloads are expected to return the same alias sets for "en_US" as the
		// overloads without a locale.
		assertEquals("AS-P", handler.getAliasSetOfProject("Shop", "en_US").getGUID());
		assertEquals("AS-R", handler.getAliasSetOfRuleset("Shop", "Discounts", "en_US").getGUID());
		assertEquals(Arrays.asList(new String[] {"Shop"}), Arrays.asList(handler.listProjectNames()));
		assertEquals(Arrays.asList(new String[] {"Discounts"}), Arrays.asList(handler.listRulesetNames()));
	}

	public void testUpdateAndDelete() throws Exception {
		store();

		Ruleset ruleset = (Ruleset) handler.getRuleset("Shop", "Discounts");
		ruleset.setName("Rebates");
		// The renamed ruleset keeps GUID RS-1 and is then found under its new name.
		handler.updateRuleset(ruleset);
		assertEquals("RS-1", handler.getRuleset("Shop", "Rebates").getGUID());

		Project project = (Project) handler.getProject("Shop");
		project.setProjectComment("updated");
		handler.updateProject(project);
		assertEquals("updated", ((Project) handler.getProject("Shop")).getProjectComment());

		// After the delete, no ruleset names are listed and a lookup under the old name throws
		// NoSuchRuleException.
		handler.deleteRuleset("Shop", "Rebates");
		assertEquals(0, handler.listRulesetNames().length);
		try {
			handler.getRuleset("Shop", "Rebates");
			fail("deleted ruleset still found");
		} catch (NoSuchRuleException expected) {
		}
	}

	public void testUpdateAfterDeletingAMissingRuleset() throws Exception {
		store();
		Ruleset ruleset = (Ruleset) handler.getRuleset("Shop", "Discounts");
		try {
			// A failed delete of an unknown ruleset must leave the handler usable, which the
			// update below checks.
			handler.deleteRuleset("Shop", "Missing");
			fail("missing ruleset deleted");
		} catch (NoSuchRuleException expected) {
		}

		ruleset.setName("Rebates");
		handler.updateRuleset(ruleset);
		assertEquals("RS-1", handler.getRuleset("Shop", "Rebates").getGUID());
	}

	public void testMissingTableReportedAtConstruction() throws Exception {
		try {
			// A fresh counter value gives a database without any schema; the error must name the
			// QUICKRULES_RULESET table.
			new DatabaseRulePersistenceHandler("org.h2.Driver", newDatabaseUrl(), "sa", "");
			fail("empty database accepted");
		} catch (SQLException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().indexOf("QUICKRULES_RULESET") >= 0);
		}

		// Drops only the alias set table from the database built in setUp, so the error must name
		// that table.
		Statement st = con.createStatement();
		st.execute("DROP TABLE QUICKRULES_ALIASSET");
		st.close();
		try {
			new DatabaseRulePersistenceHandler(con);
			fail("database without the alias set table accepted");
		} catch (SQLException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().indexOf("QUICKRULES_ALIASSET") >= 0);
		}
	}

	public void testRulesetThatDoesNotExist() throws Exception {
		store();

		try {
			handler.getRuleset("Shop", "Missing");
			fail("missing ruleset found");
		} catch (NoSuchRuleException expected) {
		}
		try {
			// Lookups are scoped to the project: an existing ruleset name under an unknown project
			// is not found.
			handler.getRuleset("Other", "Discounts");
			fail("ruleset found in the wrong project");
		} catch (NoSuchRuleException expected) {
		}
		try {
			handler.deleteRuleset("Shop", "Missing");
			fail("missing ruleset deleted");
		} catch (NoSuchRuleException expected) {
		}
		try {
			handler.getProject("Missing");
			fail("missing project found");
		} catch (NoSuchProjectException expected) {
		}
	}

	public void testAliasSetOfRulesetComesFromItsOwnProject() throws Exception {
		store();
		// A second project, Depot, holds a ruleset also named Discounts; the XML is rewritten to
		// project Depot and GUID RS-2 so each project owns its own copy.
		Project depot = new Project();
		depot.setName("Depot");
		depot.setGUID("PRJ-2");
		depot.addRuleset(RulesetSamples.RULESET, "RS-2");
		Ruleset ruleset = (Ruleset) NewParserMain.loadRuleset(RulesetSamples.RULESET_XML
				.replaceFirst("projectname=\"Shop\" guid=\"RS-1\"", "projectname=\"Depot\" guid=\"RS-2\""));
		handler.addProject(depot);
		handler.addRuleset(depot, ruleset);
		AliasSet aliasSet = RulesetSamples.aliasSet(RulesetSamples.RULESET, "AS-D");
		aliasSet.setProjectName("Depot");
		handler.addAliasSetOfRuleset(ruleset, aliasSet);

		assertEquals("AS-D", handler.getAliasSetOfRuleset("Depot", "Discounts").getGUID());
		assertEquals("AS-D", handler.getAliasSetOfRuleset("Depot", "Discounts", "en_US").getGUID());
		assertEquals("AS-R", handler.getAliasSetOfRuleset("Shop", "Discounts").getGUID());
	}

	public void testRulesetFromDatabaseRuns() throws Exception {
		store();
		assertDiscountsRun(handler);
	}

	/**
	 * Runs "Discounts" of project "Shop" on two orders through an engine on the given handler.
	 */
	static void assertDiscountsRun(RulePersistenceHandler handler) throws Exception {
		// a factory of its own: the one RuleEngineFactory.getFactory() hands out keeps the first
		// persistence handler set in this JVM
		RuleEngineFactory factory = new ReteEngineFactory();
		// Package-private and static, so it can be called with any RulePersistenceHandler that
		// holds the "Shop" project.
		factory.setEngineAdministerable(false);
		factory.setPersistenceHandler(handler);
		RuleEngine engine;
		try {
			engine = factory.getRuleEngine();
		} finally {
			// the flag is shared by every ReteEngineFactory: give it back its default
			new ReteEngineFactory().setEngineAdministerable(true);
		}
		// An order total of 5000 is expected to get a discount of 10 and a total of 50 no
		// discount.
		Order big = new Order(5000);
		Order small = new Order(50);
		List facts = new ArrayList();
		facts.add(big);
		facts.add(small);
		engine.invokeRuleset("Shop", "Discounts", facts);
		assertEquals(10, big.getDiscount());
		assertEquals(0, small.getDiscount());
	}
}
