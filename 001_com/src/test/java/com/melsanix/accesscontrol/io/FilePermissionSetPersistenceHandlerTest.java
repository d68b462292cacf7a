/*
 * Exercises the permission set handler that FileRulePersistenceHandler supplies, over a fresh
 * temporary directory for each test. Sets are stored as XML files under the qrpermissions
 * subdirectory, each named after its set. The tests add, read back, update and list sets. The
 * static helper holds the duplicate-name and missing-set checks that the database handler test
 * also runs, so both stores are held to the same rules.
 */
package com.melsanix.accesscontrol.io;

import com.melsanix.accesscontrol.acl.ACLEntryImpl;
import com.melsanix.accesscontrol.acl.PermissionImpl;
import com.melsanix.accesscontrol.acl.PermissionSet;
import com.melsanix.accesscontrol.acl.PrincipalImpl;
import com.melsanix.accesscontrol.acl.Resource;
import com.melsanix.accesscontrol.parser.PermissionSetParserTest;
import com.melsanix.accesscontrol.permission.DuplicatePermissionsetNameException;
import com.melsanix.accesscontrol.permission.NoSuchPermissionSetException;
import com.melsanix.accesscontrol.permission.PermissionSetPersistenceHandler;
import com.melsanix.qrules.io.FileRulePersistenceHandler;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import junit.framework.TestCase;

public class FilePermissionSetPersistenceHandlerTest extends TestCase {

    private File dir;

    protected void setUp() throws Exception {
        // createTempFile reserves a unique name; the file is then replaced by a directory of that
        // name.
        dir = File.createTempFile("rules", "");
        dir.delete();
        dir.mkdir();
    }

    protected void tearDown() {
        delete(dir);
    }

    /**
     * Deletes depth first, since File.delete does nothing on a non-empty directory; listFiles
     * gives null for a plain file, which ends the recursion.
     */
    private static void delete(File f) {
        File[] files = f.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        f.delete();
    }

    private PermissionSetPersistenceHandler handler() throws Exception {
        // A new handler on each call, so reading with a second one goes through the files on disk.
        return new FileRulePersistenceHandler(dir.getPath()).getPermissionSetPersistenceHandler();
    }

    public void testFileRuleHandlerAddsUpdatesGetsAndListsPermissionSets() throws Exception {
        PermissionSetPersistenceHandler handler = handler();
        handler.addPermissionSet(PermissionSetParserTest.sampleSet());
        assertTrue(new File(dir, "qrpermissions/Global_PermissionSetqrpermissions.xml").isFile());

        PermissionSet set = (PermissionSet) handler.getPermissionSet("Global_PermissionSetqrpermissions");
        PermissionSetParserTest.assertSampleSet(set);

        Vector perms = new Vector();
        perms.add(new PermissionImpl(new Resource("*", "*", Resource.PROJECT), "Read"));
        // The sample set has two entries; this one grants Read on every project to the guest role
        // id, making three after the reread.
        set.addEntry(set.getDefaultOwner(), new ACLEntryImpl(new PrincipalImpl("role01052002"), perms));
        handler.updatePermissionSet(set);
        PermissionSet updated = (PermissionSet) handler().getPermissionSet("Global_PermissionSetqrpermissions");
        assertEquals(3, PermissionSetParserTest.entries(updated).size());

        // only names ending in "qrpermissions" are listed
        handler.addPermissionSet(new PermissionSet(new PrincipalImpl("admin"), "shopqrpermissions", "PS2"));
        handler.addPermissionSet(new PermissionSet(new PrincipalImpl("admin"), "scratch", "PS3"));
        String[] names = handler.listPermissionSetNames();
        Arrays.sort(names);
        assertEquals(Arrays.asList(new String[] {"Global_PermissionSetqrpermissions", "shopqrpermissions"}),
                Arrays.asList(names));
    }

    public void testDuplicateNameIsRefusedAndMissingSetIsReported() throws Exception {
        assertDuplicateRefusedAndMissingReported(handler());
        // The failed update of a missing set must not have created a file for it.
        assertFalse(new File(dir, "qrpermissions/nosuchqrpermissions.xml").exists());
    }

    /**
     * Adds the sample set, then checks that a second set of its name is refused and that a
     * missing set is neither returned nor updated.
     */
    static void assertDuplicateRefusedAndMissingReported(PermissionSetPersistenceHandler handler) throws Exception {
        // The handler must not hold the sample set yet, or this first add would itself throw the
        // duplicate exception.
        handler.addPermissionSet(PermissionSetParserTest.sampleSet());
        // Same name as the sample but another owner and guid; reading the sample back unchanged
        // shows the refused add stored nothing.
        PermissionSet other = new PermissionSet(new PrincipalImpl("guest"), "Global_PermissionSetqrpermissions", "PS9");
        try {
            handler.addPermissionSet(other);
            fail("duplicate name accepted");
        } catch (DuplicatePermissionsetNameException expected) {
        }
        PermissionSetParserTest.assertSampleSet(
                (PermissionSet) handler.getPermissionSet("Global_PermissionSetqrpermissions"));

        try {
            handler.getPermissionSet("nosuchqrpermissions");
            fail("missing set returned");
        } catch (NoSuchPermissionSetException expected) {
        }
        try {
            // A name never added, so update must report it as missing rather than create it.
            handler.updatePermissionSet(new PermissionSet(new PrincipalImpl("admin"), "nosuchqrpermissions", "PS8"));
            fail("missing set updated");
        } catch (NoSuchPermissionSetException expected) {
        }
    }
}
