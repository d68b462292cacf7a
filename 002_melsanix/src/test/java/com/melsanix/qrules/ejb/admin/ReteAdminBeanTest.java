/*
 * Runs the ReteAdmin session bean, reached through ContainerBootTest's home lookup, for editing
 * sessions, lookups of missing names, versioned rulesets and permission sets. Unlike the socket
 * client, failures here arrive as their own checked exception types, such as NoSuchRuleException
 * and DuplicateRulesetNameException, rather than inside a RemoteException message. Each test uses
 * project names and GUIDs of its own.
 */
package com.melsanix.qrules.ejb.admin;

import com.melsanix.accesscontrol.acl.PermissionSet;
import com.melsanix.accesscontrol.acl.PrincipalImpl;
import com.melsanix.accesscontrol.permission.NoSuchPermissionSetException;
import com.melsanix.qrules.admin.RuleEditingException;
import com.melsanix.qrules.admin.RuleEditingSession;
import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.ejb.ContainerBootTest;
import com.melsanix.qrules.engine.DuplicateRulesetNameException;
import com.melsanix.qrules.engine.NoSuchRuleException;
import com.melsanix.qrules.rom.Project;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.versioncontrol.VersionAPI;
import com.melsanix.versioncontrol.VersionMetadata;

import java.util.Arrays;
import java.util.Properties;

import junit.framework.TestCase;

public class ReteAdminBeanTest extends TestCase {

	private ReteAdminRemote admin;

	protected void setUp() throws Exception {
		// create() on the home gives a new remote bean for each test.
		admin = ((ReteAdminHome) ContainerBootTest.home("ReteAdmin", ReteAdminHome.class)).create();
	}

	public void testEditingSessionCommitted() throws Exception {
		Project project = ContainerBootTest.project("Mall", "A-PRJ");
		project.addRuleset("Offers", "A-RS");
		// The project listing Offers is stored first; addRuleset then stores Offers under it with
		// the same GUID "A-RS".
		ContainerBootTest.storeProject(project);
		admin.addRuleset(ContainerBootTest.ruleset("Mall", "Offers", "A-RS"));
		assertTrue(Arrays.asList(admin.getProjectNames()).contains("Mall"));

		RuleEditingSession session = admin.getEditingSession("Offers");
		try {
			// While the first session is open, a second one on Offers is refused.
			admin.getEditingSession("Offers");
			fail("second editing session opened on one ruleset");
		} catch (RuleEditingException expected) {
		}
		Ruleset ruleset = (Ruleset) admin.getRuleset("Mall", "Offers");
		// The grouping reason serves as a marker that shows whether the commit took effect.
		ruleset.setGroupingreason("edited");
		session.commitRuleset(ruleset);

		assertEquals("edited", ((Ruleset) admin.getRuleset("Mall", "Offers")).getGroupingreason());
		// names that resolve to nothing are reported as missing
		try {
			admin.getRuleset("Mall", "Deals");
			fail();
		} catch (NoSuchRuleException expected) {
		}
		try {
			admin.getAliasSetOfProject("Mall");
			fail();
		} catch (NoSuchRuleException expected) {
		}
		try {
			admin.getAliasSetOfRuleset("Mall", "Deals");
			fail();
		} catch (NoSuchRuleException expected) {
		}
		try {
			admin.getAliasSetOfRuleset("Mall", "Offers", "fr_FR");
			fail();
		} catch (NoSuchRuleException expected) {
		}
		// the commit ended the session, so the ruleset can be opened again
		admin.getEditingSession("Offers").abandonEditing("Offers");

		try {
			// After the commit, adding Offers again is refused as a duplicate name.
			admin.addRuleset(ContainerBootTest.ruleset("Mall", "Offers", "A-RS"));
			fail("ruleset added twice");
		} catch (DuplicateRulesetNameException expected) {
		}
	}

	public void testRulesetVersionAddedAndUpdated() throws Exception {
		Project project = ContainerBootTest.project("Arcade", "V-PRJ");
		project.addRuleset("Games", "V-RS");
		ContainerBootTest.storeProject(project);
		AliasSet aliases = new AliasSet();
		// The name is the ruleset name, "aliases" and the default language code.
		aliases.setName("Gamesaliases" + AliasSet.DEFAULT_LANGUAGE_CODE);
		aliases.setGUID("V-AS");
		aliases.setProjectName("Arcade");
		aliases.setLanguageCode(AliasSet.DEFAULT_LANGUAGE_CODE);
		Properties props = new Properties();
		// USER_NAME is recorded as the author of each version; MODULE_NAME is set to the project
		// name.
		props.put(VersionAPI.USER_NAME, "ann");
		props.put(VersionAPI.MODULE_NAME, "Arcade");

		// The first version is 1.0, and the update below makes it 1.1.
		admin.addRulesetVersion(ContainerBootTest.ruleset("Arcade", "Games", "V-RS"), aliases, "first", props);
		assertEquals("1.0", admin.getCurrentRulesetVersionNumber("Arcade", "Games", props));
		Ruleset ruleset = (Ruleset) admin.getRuleset("Arcade", "Games");
		ruleset.setGroupingreason("second");
		admin.updateRulesetVersion(ruleset, aliases, "second", props);

		assertEquals("1.1", admin.getCurrentRulesetVersionNumber("Arcade", "Games", props));
		VersionMetadata[] history = admin.getRulesetHistory("Arcade", "Games", props);
		assertEquals(2, history.length);
		assertEquals("ann", history[0].getModifiedBy());
		assertEquals("second", ((Ruleset) admin.getRulesetVersion("Arcade", "Games", "1.1", props)).getGroupingreason());
		// Version 1.0 keeps the grouping reason it had before the update.
		assertFalse("second".equals(((Ruleset) admin.getRulesetVersion("Arcade", "Games", "1.0", props)).getGroupingreason()));
		// The alias set passed with the first version comes back with version 1.0.
		assertEquals("V-AS", admin.getRulesetAliasSetVersion("Arcade", "Games", "1.0", props).getGUID());
	}

	public void testPermissionSetAddedAndFound() throws Exception {
		admin.addPermissionSet(new PermissionSet(new PrincipalImpl("admin"), "mallqrpermissions", "A-PS"));
		PermissionSet found = (PermissionSet) admin.getPermissionSet("mallqrpermissions");
		// The default owner set at creation comes back after lookup.
		assertEquals("admin", found.getDefaultOwner().getName());
		assertTrue(Arrays.asList(admin.getPermissionSetNames()).contains("mallqrpermissions"));
		try {
			// A missing name raises NoSuchPermissionSetException.
			admin.getPermissionSet("noqrpermissions");
			fail();
		} catch (NoSuchPermissionSetException expected) {
		}
	}
}
