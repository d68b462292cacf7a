/*
 * Checks how rulesets, alias sets and projects are versioned. EntityVersionHelper builds entity
 * paths and turns entities into bytes and back, VersionAPI stores those bytes as labelled versions
 * under a path, and EntityVersionDatabaseHandler records which label is current for each entity
 * GUID. Each test gets a fresh in-memory H2 database holding the version-control tables, so the
 * tests share no stored rows. The cases trace a save, a change and a revert, a forced check-in of
 * a project, and failures for an unknown or duplicate GUID and for unparsable bytes.
 */
package com.melsanix.qrules.version;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import junit.framework.TestCase;

import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.engine.AbstractAliasSet;
import com.melsanix.qrules.engine.AbstractProject;
import com.melsanix.qrules.rom.Project;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.versioncontrol.VersionAPI;
import com.melsanix.versioncontrol.VersionAPIImpl;
import com.melsanix.versioncontrol.VersionAPIImplTest;
import com.melsanix.versioncontrol.VersionException;
import com.melsanix.versioncontrol.VersionMetadata;

public class RuleVersioningTest extends TestCase {

    /**
     * Appended to the database name. It is static because JUnit makes a new instance for each
     * test, so each test opens a distinct in-memory database.
     */
    private static int dbCount = 0;

    private Connection con;
    private VersionAPI api;
    private Properties props;

    protected void setUp() throws Exception {
        // The in-memory database lives while this connection is open, and tearDown closes it.
        con = DriverManager.getConnection("jdbc:h2:mem:ruleversions" + (dbCount++));
        VersionAPIImplTest.createTables(con, "/sql/versioncontrol.sql");
        api = new VersionAPIImpl(con);
        props = new Properties();
        // Module and user names go with every VersionAPI call through props.
        props.put(VersionAPI.MODULE_NAME, "Sales");
        props.put(VersionAPI.USER_NAME, "ann");
    }

    protected void tearDown() throws Exception {
        con.close();
    }

    public void testRulesetAndAliasSetVersionsAndRevert() throws Exception {
        Ruleset rs = new Ruleset();
        rs.setName("discount");
        rs.setProjectName("Sales");
        rs.setGUID("RS1");
        rs.setGroupingreason("first");
        AliasSet as = new AliasSet();
        as.setName("discount");
        as.setGUID("AS1");
        // The ruleset and its alias set get different paths, yet getRulesetName recovers the same
        // ruleset name from both.
        String rsPath = EntityVersionHelper.getEntityPathForRuleset("Sales", "discount");
        String asPath = EntityVersionHelper.getEntityPathForRsAliasSet("Sales", "discount",
            AbstractAliasSet.DEFAULT_LANGUAGE_CODE);
        assertEquals("discount", EntityVersionHelper.getRulesetName(rsPath));
        assertEquals("discount", EntityVersionHelper.getRulesetName(asPath));

        // A path's first version is added with no base version. The returned label is then
        // recorded as current in the database.
        String v1 = api.addVersion(new VersionMetadata(rsPath), EntityVersionHelper.getRulesetBytes(rs), "new", props);
        api.addVersion(new VersionMetadata(asPath), EntityVersionHelper.getAliasSetBytes(as), "new", props);
        EntityVersionDatabaseHandler.addCurrentVersion(rs.getGUID(), v1, con);
        EntityVersionDatabaseHandler.addCurrentVersion(as.getGUID(), v1, con);

        rs.setGroupingreason("second");
        // Passing v1 as the base makes the new version its successor. The assertion shows the
        // current label moving from 1.0 to 1.1.
        String v2 = api.addVersion(new VersionMetadata(rsPath, v1), EntityVersionHelper.getRulesetBytes(rs), "changed", props);
        EntityVersionDatabaseHandler.updateCurrentVersion(rs.getGUID(), v2, con);
        assertEquals("1.1", EntityVersionDatabaseHandler.getCurrentVersion("RS1", con));

        // Fetching v1 and parsing it gives the ruleset as it was before the change, GUID included.
        Ruleset old = (Ruleset) EntityVersionHelper.parseRuleset(api.getVersion(rsPath, v1, props));
        assertEquals("first", old.getGroupingreason());
        assertEquals("RS1", old.getGUID());
        AbstractAliasSet oldAliases = EntityVersionHelper.parseAliasSet(api.getVersion(asPath, v1, props));
        assertEquals("AS1", oldAliases.getGUID());
        // Reverting only points the current-version record back at v1. Both stored versions stay
        // in the version store.
        EntityVersionDatabaseHandler.updateCurrentVersion(old.getGUID(), v1, con);
        assertEquals("1.0", EntityVersionDatabaseHandler.getCurrentVersion("RS1", con));
    }

    public void testProjectVersion() throws Exception {
        Project pr = new Project();
        pr.setName("Sales");
        pr.setGUID("PR1");
        String prPath = EntityVersionHelper.getEntityPathForPrjFile("Sales");
        assertEquals("Sales", EntityVersionHelper.getProjectName(prPath));
        // The project path also yields the project name back.
        String v1 = api.addVersion(new VersionMetadata(prPath), EntityVersionHelper.getProjectBytes(pr), "new", props);
        EntityVersionDatabaseHandler.addCurrentVersion(pr.getGUID(), v1, con);

        pr.addRuleset("discount", "RS1");
        // The base for the check-in is read from the database record rather than from v1.
        String base = EntityVersionDatabaseHandler.getCurrentVersion(pr.getGUID(), con);
        // forceCheckIn stores the changed project on top of that base.
        String v2 = api.forceCheckIn(new VersionMetadata(prPath, base), EntityVersionHelper.getProjectBytes(pr), "ruleset added", props);
        EntityVersionDatabaseHandler.updateCurrentVersion(pr.getGUID(), v2, con);

        // The current version's project maps the ruleset name to its GUID. The first version
        // predates the mapping, so getRulesetGuid returns null there.
        AbstractProject current = EntityVersionHelper.parseProject(api.getVersion(prPath,
            EntityVersionDatabaseHandler.getCurrentVersion("PR1", con), props));
        assertEquals("RS1", current.getRulesetGuid("discount"));
        assertNull(EntityVersionHelper.parseProject(api.getVersion(prPath, v1, props)).getRulesetGuid("discount"));
    }

    public void testUnknownAndDuplicateEntityIdsAndBadBytes() throws Exception {
        try {
            // An unknown GUID throws VersionException, and its message must name the GUID
            // somewhere after its first character.
            EntityVersionDatabaseHandler.getCurrentVersion("RS9", con);
            fail();
        } catch (VersionException e) {
            assertTrue(e.getMessage().indexOf("RS9") > 0);
        }
        EntityVersionDatabaseHandler.addCurrentVersion("RS1", "1.0", con);
        try {
            // A second add for the same GUID must fail and leave the first record at 1.0.
            EntityVersionDatabaseHandler.addCurrentVersion("RS1", "1.1", con);
            fail();
        } catch (VersionException e) {
            assertEquals("1.0", EntityVersionDatabaseHandler.getCurrentVersion("RS1", con));
        }
        try {
            // Truncated XML must surface as a VersionException.
            EntityVersionHelper.parseRuleset("<ruleset".getBytes());
            fail();
        } catch (VersionException e) {
        }
    }
}
