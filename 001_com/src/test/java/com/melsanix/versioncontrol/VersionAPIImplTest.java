/*
 * Runs VersionAPIImpl against a new in-memory H2 database for each test, with tables created from
 * the versioncontrol.sql script on the class path. The props give the module and user name that
 * every API call takes. The first test takes one path through added versions, history, diffs,
 * queries by user and by date, a module tag, a forced check-in and a rename. The remaining tests
 * cover missing versions, stale bases, an unknown path, a duplicate tag and an unknown module.
 */
package com.melsanix.versioncontrol;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

import junit.framework.TestCase;

public class VersionAPIImplTest extends TestCase {

    /**
     * Gives each setUp a different database name (versions0, versions1, ...), so no test sees
     * another test's tables or rows.
     */
    private static int dbCount = 0;

    private Connection con;
    private VersionAPI api;
    private Properties props;

    protected void setUp() throws Exception {
        con = DriverManager.getConnection("jdbc:h2:mem:versions" + (dbCount++));
        createTables(con, "/sql/versioncontrol.sql");
        api = new VersionAPIImpl(con);
        props = new Properties();
        props.put(VersionAPI.MODULE_NAME, "sales");
        props.put(VersionAPI.USER_NAME, "ann");
    }

    protected void tearDown() throws Exception {
        con.close();
    }

    /** Runs the statements of a schema file on the class path, split at ';'. */
    public static void createTables(Connection con, String resource) throws Exception {
        InputStream in = VersionAPIImplTest.class.getResourceAsStream(resource);
        assertNotNull(resource, in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        in.close();
        // (?m) makes ^ and $ match at each line, so every line starting with "--" is blanked
        // before the split; a ';' inside such a comment would otherwise cut a statement.
        String text = new String(out.toByteArray(), "UTF-8").replaceAll("(?m)^--.*$", "");
        String[] statements = text.split(";");
        Statement st = con.createStatement();
        for (int i = 0; i < statements.length; i++) {
            // The text after the last ';' is only whitespace, so it is skipped.
            if (statements[i].trim().length() > 0) {
                st.execute(statements[i]);
            }
        }
        st.close();
    }

    public void testVersionsHistoryDiffTagAndRename() throws Exception {
        String path = "sales/discount.xml";
        // Metadata with no base version gives 1.0; metadata based on 1.0 gives 1.1.
        assertEquals("1.0", api.addVersion(new VersionMetadata(path), "one".getBytes(), "first", props));
        assertEquals("1.1", api.addVersion(new VersionMetadata(path, "1.0"), "second".getBytes(), "more", props));
        assertTrue(api.entityExists(path, props));
        assertEquals("1.1", api.getLatestVersionNumber(path, props));

        VersionMetadata[] history = api.getHistory(path, props);
        assertEquals(2, history.length);
        VersionMetadata first = api.getMetadata(path, "1.0", props);
        assertEquals("first", first.getComments());
        assertEquals("ann", first.getModifiedBy());
        // Same length as the upper bound "99991231235959" passed to the date-range query below.
        assertEquals(14, first.getModifiedDate().length());
        assertEquals("one", new String(api.getVersion(path, "1.0", props)));

        // Expected outcomes: 1.0 with its own content "one" gives OLD, 1.1 with different bytes
        // gives LOCAL_MODIFIED, and a path with no versions and a null base gives ADDED_LOCAL.
        assertEquals(VersionAPI.OLD, api.diff(path, "1.0", "one".getBytes(), props));
        assertEquals(VersionAPI.LOCAL_MODIFIED, api.diff(path, "1.1", "secont".getBytes(), props));
        assertEquals(VersionAPI.ADDED_LOCAL, api.diff("sales/new.xml", null, "x".getBytes(), props));

        assertEquals(2, api.getEntityVersionsModifiedBy(path, "ann", props).length);
        assertEquals(0, api.getEntityVersionsModifiedBy(path, "bob", props).length);
        VersionMetadata[] between = api.getEntityVersionsModifiedBetween(path,
            first.getModifiedDate(), "99991231235959", props);
        assertEquals(2, between.length);
        assertEquals("ann", between[0].getModifiedBy());
        // Either order of the two versions is accepted.
        assertTrue("first".equals(between[0].getComments()) || "more".equals(between[0].getComments()));

        // The tag records the module as it is now: the path at 1.1, tagged by ann.
        api.tagModule("release1", props);
        props.put(VersionAPI.USER_NAME, "bob");
        // Unlike addVersion, forceCheckIn accepts the stale base 1.0 and yields 1.2.
        assertEquals("1.2", api.forceCheckIn(new VersionMetadata(path, "1.0"), "third".getBytes(), "forced", props));
        assertEquals(1, api.getEntityVersionsModifiedBy(path, "bob", props).length);
        ModuleInfo tagged = api.checkoutModuleByTagName("release1", props);
        assertEquals("release1", tagged.getTagName());
        assertEquals("ann", tagged.getTagAuthor());
        assertEquals(1, tagged.items().length);
        // The tag still points at 1.1, while checkoutModule gives the latest, 1.2.
        assertEquals(new ModuleItem(path, "1.1"), tagged.items()[0]);
        assertEquals(new ModuleItem(path, "1.2"), api.checkoutModule(props).items()[0]);
        ModuleInfo[] tags = api.getAllTagsOfModule(props);
        assertEquals(1, tags.length);
        assertEquals("release1", tags[0].getTagName());

        String newPath = "sales/rebate.xml";
        // The rename keeps counting at 1.3, and the new path carries the whole history: four
        // versions.
        assertEquals("1.3", api.reNameEntity(new VersionMetadata(path, "1.2"), newPath, "third".getBytes(), "renamed", props));
        assertEquals("1.3", api.getLatestVersionNumber(newPath, props));
        assertEquals(4, api.getHistory(newPath, props).length);
        assertEquals("renamed", api.getMetadata(newPath, "1.3", props).getComments());
        assertEquals("third", new String(api.getVersion(newPath, "1.3", props)));
    }

    public void testMissingAndStaleVersions() throws Exception {
        String path = "sales/discount.xml";
        api.addVersion(new VersionMetadata(path), "one".getBytes(), "first", props);
        api.addVersion(new VersionMetadata(path, "1.0"), "two".getBytes(), "second", props);
        try {
            api.getVersion(path, "1.7", props);
            fail();
        } catch (NoSuchVersionException expected) {
        }
        try {
            api.getMetadata(path, "1.7", props);
            fail();
        } catch (NoSuchVersionException expected) {
        }
        try {
            api.diff(path, "1.7", "one".getBytes(), props);
            fail();
        } catch (NoSuchVersionException expected) {
        }
        // A null base against a path that already has versions gives CONFLICT.
        assertEquals(VersionAPI.CONFLICT, api.diff(path, null, "one".getBytes(), props));
        try {
            // Base 1.0 is stale because 1.1 is the latest, so the add is refused and the latest
            // version stays 1.1.
            api.addVersion(new VersionMetadata(path, "1.0"), "three".getBytes(), "stale", props);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("1.1", api.getLatestVersionNumber(path, props));
        }
        try {
            // A stale rename is refused and creates nothing under the new name.
            api.reNameEntity(new VersionMetadata(path, "1.0"), "sales/other.xml", "two".getBytes(), "stale", props);
            fail();
        } catch (IllegalArgumentException e) {
            assertFalse(api.entityExists("sales/other.xml", props));
        }
    }

    public void testLatestVersionNumberOfUnknownPath() throws Exception {
        try {
            // An unknown path raises VersionException rather than returning a value.
            api.getLatestVersionNumber("sales/none.xml", props);
            fail();
        } catch (VersionException expected) {
        }
    }

    public void testDuplicateTagAndUnknownModule() throws Exception {
        api.addVersion(new VersionMetadata("sales/discount.xml"), "one".getBytes(), "first", props);
        api.tagModule("release1", props);
        try {
            // A second tag of the same name raises DuplicateTagNameException and leaves only one
            // tag.
            api.tagModule("release1", props);
            fail();
        } catch (DuplicateTagNameException expected) {
        }
        assertEquals(1, api.getAllTagsOfModule(props).length);

        Properties other = new Properties();
        other.put(VersionAPI.MODULE_NAME, "unknown");
        // An unknown module gives an empty checkout, null for a tag lookup, and no tags.
        assertEquals(0, api.checkoutModule(other).items().length);
        assertNull(api.checkoutModuleByTagName("release1", other));
        assertEquals(0, api.getAllTagsOfModule(other).length);
    }
}
