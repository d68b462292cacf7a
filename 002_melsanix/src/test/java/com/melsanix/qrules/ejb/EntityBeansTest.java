/*
 * Tests the project, ruleset and alias-set entity homes that setUp looks up through
 * ContainerBootTest.home. Stored values must be found again by name, by GUID and in the find-all
 * enumerations. Storing a changed ruleset value must give it a later modified time. Duplicate
 * creates and unknown names must raise exceptions. The two tests seed data under different names
 * and GUIDs (Store/E-… and Depot/D-…).
 */
package com.melsanix.qrules.ejb;

import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.engine.DuplicateProjectNameException;
import com.melsanix.qrules.engine.DuplicateRulesetNameException;
import com.melsanix.qrules.rom.Project;
import com.melsanix.qrules.rom.Ruleset;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.ejb.FinderException;
import javax.transaction.UserTransaction;

import junit.framework.TestCase;

public class EntityBeansTest extends TestCase {

	private ProjectHome projects;
	private RuleSetHome rulesets;
	private AliasSetHome aliasSets;

	protected void setUp() throws Exception {
		projects = (ProjectHome) ContainerBootTest.home("Project", ProjectHome.class);
		rulesets = (RuleSetHome) ContainerBootTest.home("RuleSet", RuleSetHome.class);
		aliasSets = (AliasSetHome) ContainerBootTest.home("AliasSet", AliasSetHome.class);
	}

	public void testProjectRulesetAndAliasSetStoredAndFound() throws Exception {
		// The assertions below expect this call to leave project Store with GUID E-PRJ and its
		// ruleset Prices with GUID E-RS, holding a rule named LongName.
		ContainerBootTest.storeProjectAndRuleset("Store", "E-PRJ", "Prices", "E-RS");

		ProjectRemote project = projects.findByName("Store");
		assertEquals("Store", project.getName());
		// The project's value has to be cast to Project, and it maps each of the project's ruleset
		// names to that ruleset's GUID.
		assertEquals("E-RS", ((Project) project.getValue()).getRulesetGuid("Prices"));
		assertEquals(project, projects.findByGUID("E-PRJ"));
		assertTrue(names(projects.findAllProjects()).contains("Store"));

		// A ruleset is found by its project's name together with its own name, so equal ruleset
		// names in two projects stay apart.
		RuleSetRemote ruleset = rulesets.findByName("Store", "Prices");
		assertEquals("Prices", ruleset.getName());
		Ruleset value = ruleset.getValue();
		assertEquals("E-RS", value.getGUID());
		assertNotNull(value.getRule("LongName"));
		assertEquals(ruleset, rulesets.findByGUID("E-RS"));
		assertTrue(names(rulesets.findAllRulesets()).contains("Prices"));

		// a new value is stored with a new modified time, which the engine caches compare
		long before = ruleset.getModifiedTime();
		// Without the pause, the new value could be stored in the same millisecond as the old one,
		// and the strict greater-than check below would fail.
		Thread.sleep(5);
		value.setGroupingreason("changed");
		ruleset.setValue(value);
		// The ruleset is read again through a fresh finder rather than the held remote, so the
		// check sees the stored time.
		assertTrue(rulesets.findByGUID("E-RS").getModifiedTime() > before);
		assertEquals("changed", rulesets.findByName("Store", "Prices").getValue().getGroupingreason());

		AliasSet aliases = new AliasSet();
		// The name is the project name followed by the default language code.
		aliases.setName("Storealiases" + AliasSet.DEFAULT_LANGUAGE_CODE);
		aliases.setGUID("E-AS");
		aliases.setProjectName("Store");
		aliases.setLanguageCode(AliasSet.DEFAULT_LANGUAGE_CODE);
		UserTransaction tx = ContainerBootTest.transaction();
		// The create and setValue below run in one user transaction that is committed before the
		// find.
		tx.begin();
		// create takes the project GUID, the alias-set GUID, the name and the language code, and
		// setValue then stores the full AliasSet.
		aliasSets.create("E-PRJ", "E-AS", aliases.getName(), AliasSet.DEFAULT_LANGUAGE_CODE).setValue(aliases);
		tx.commit();
		AliasSetRemote found = aliasSets.findByGUID("E-AS");
		assertEquals(aliases.getName(), found.getValue().getName());
		assertEquals("E-AS", found.getValue().getGUID());
	}

	public void testDuplicatesAndMissingNames() throws Exception {
		ContainerBootTest.storeProjectAndRuleset("Depot", "D-PRJ", "Fees", "D-RS");
		try {
			// This reuses both the GUID and the name of the stored project, and the test expects
			// the name-duplicate exception.
			projects.create("D-PRJ", "Depot");
			fail("second project with the same GUID created");
		} catch (DuplicateProjectNameException expected) {
		}
		try {
			// The arguments are the project GUID, the ruleset name and the ruleset GUID, all equal
			// to those already stored.
			rulesets.create("D-PRJ", "Fees", "D-RS");
			fail("second ruleset with the same GUID created");
		} catch (DuplicateRulesetNameException expected) {
		}
		try {
			projects.findByName("NoSuchProject");
			fail();
		} catch (FinderException expected) {
		}
		try {
			rulesets.findByName("Depot", "NoSuchRuleset");
			fail();
		} catch (FinderException expected) {
		}
		try {
			aliasSets.findByName("NoSuchAliasSet");
			fail();
		} catch (FinderException expected) {
		}
	}

	/**
	 * Collects the names from an enumeration of ProjectRemote or RuleSetRemote elements; any other
	 * element fails the RuleSetRemote cast, and an empty enumeration gives an empty list.
	 */
	private static List names(Enumeration remotes) throws Exception {
		List names = new ArrayList();
		while (remotes.hasMoreElements()) {
			Object remote = remotes.nextElement();
			names.add(remote instanceof ProjectRemote
				? ((ProjectRemote) remote).getName() : ((RuleSetRemote) remote).getName());
		}
		return names;
	}
}
