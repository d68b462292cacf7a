/*
 * Drives MigrationUtilityForFiles.main with scripted answers on standard input, then checks both
 * what it prints and the files it writes. setUp copies the "oldshop" resource into a temporary
 * folder, uses its "projects" folder as the source and an empty "target" folder as the
 * destination, and sends standard output and error to one buffer. run clears that buffer and the
 * static reader field before each call, so one test can call main several times. Migrated files
 * are read back with FileRulePersistenceHandler. tearDown restores the streams and deletes the
 * copy and "migrate_err.txt" in the working directory.
 */
package com.melsanix.qrules.migrate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import junit.framework.TestCase;

import com.melsanix.commons.io.IOUtils;
import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.aliases.ComparatorAlias;
import com.melsanix.qrules.io.FileRulePersistenceHandler;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.Project;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.SimpleFact;

/**
 * The interactive migration of "oldshop" (a project file in "projects", its 1.0 ruleset and old
 * alias set in the sibling "rules") into the current layout.
 */
public class MigrationUtilityForFilesTest extends TestCase {

    private File dir;
    private File source;
    private File target;
    private InputStream in;
    private PrintStream out;
    private PrintStream err;
    /**
     * Receives both standard output and error; run resets it, so the text it returns belongs to a
     * single call.
     */
    private ByteArrayOutputStream printed;

    protected void setUp() throws Exception {
        in = System.in;
        out = System.out;
        err = System.err;
        dir = File.createTempFile("migrate", "");
        dir.delete();
        dir.mkdir();
        IOUtils.copy(new File(getClass().getResource("oldshop").toURI()), dir, true);
        source = new File(dir, "projects");
        target = new File(dir, "target");
        target.mkdir();
        printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        // Errors go into the same buffer, so assertions on refusal messages can see them.
        System.setErr(new PrintStream(printed, true));
    }

    protected void tearDown() {
        System.setIn(in);
        System.setOut(out);
        System.setErr(err);
        IOUtils.deleteDirectory(dir, true);
        // The file is deleted from the working directory, not from the temporary folder.
        new File("migrate_err.txt").delete();
    }

    /**
     * Runs the program with the given answers on standard input; its reader is made afresh.
     */
    private String run(String answers) throws Exception {
        System.setIn(new ByteArrayInputStream(answers.getBytes()));
        // The static field buf is set to null so the next call to main works with the input just
        // set.
        Field reader = MigrationUtilityForFiles.class.getDeclaredField("buf");
        reader.setAccessible(true);
        reader.set(null, null);
        printed.reset();
        MigrationUtilityForFiles.main(new String[0]);
        return printed.toString();
    }

    public void testOldProjectIsMigratedAndReadsBack() throws Exception {
        // The answers in order are the source folder, the project name and the target folder.
        String output = run(source + "\nShop\n" + target + "\n");
        assertTrue(output, output.indexOf(" Migrated Project Shop") > 0);
        assertTrue(output, output.indexOf("from the folder " + target) > 0);

        FileRulePersistenceHandler handler = new FileRulePersistenceHandler(target.getPath());
        Project project = (Project) handler.getProject("Shop");
        // The migrated project reports version "3.0".
        assertEquals("3.0", project.getVersionNumber());
        Ruleset ruleset = (Ruleset) handler.getRuleset("Shop", "Discounts");
        // The project's ruleset-name-to-GUID entry must match the GUID of the migrated ruleset.
        assertEquals(ruleset.getGUID(), project.getRulesetNameVsGuid().get("Discounts"));
        assertEquals(2, ruleset.getVersion());
        ActionRule rule = ruleset.getActionRule("GoldCustomer");
        // The migrated rule must carry a non-empty GUID.
        assertTrue(rule.getGUID().length() > 0);
        assertEquals("In", ((SimpleFact) rule.getLHS().get(0)).getComparator());
        // The action list prints as a single setDiscount call with argument 10.
        assertEquals("[demo.Order.setDiscount( 10 )]", rule.getRHS().toString());

        AliasSet aliases = (AliasSet) handler.getAliasSetOfProject("Shop");
        assertEquals("In", ((ComparatorAlias) aliases.getAllComparatorAliases().get(0)).getComparatorName());
        assertEquals("Shop", ((AliasSet) handler.getAliasSetOfRuleset("Shop", "Discounts")).getProjectName());
        // Both the project's permission set (project name plus "qrpermissions") and the global one
        // must be written.
        assertNotNull(handler.getPermissionSetPersistenceHandler().getPermissionSet("Shopqrpermissions"));
        assertNotNull(handler.getPermissionSetPersistenceHandler().getPermissionSet("Global_PermissionSetqrpermissions"));
    }

    public void testMissingFoldersAndCurrentProjectsAreRefused() throws Exception {
        File none = new File(dir, "none");
        // A folder that does not exist is refused first as the source, then as the target after a
        // valid source and project.
        assertTrue(run(none + "\n").indexOf(none + " is not a valid directory") > 0);
        assertTrue(run(source + "\nShop\n" + none + "\n").indexOf(none + " is not a valid directory") > 0);
        // The refused runs must leave the target empty.
        assertEquals(0, target.list().length);

        File current = new File(dir, "current");
        current.mkdir();
        // A project already in the current layout is copied into "current" to test refusal.
        IOUtils.copy(new File(getClass().getResource("inshop").toURI()), current, true);
        String output = run(current + "\nShop\n");
        // Naming that project reports its version, 2.0.
        assertTrue(output, output.indexOf("The version of the project trying to be migrated is 2.0 .") >= 0);
        // With an empty project answer, the current project is ignored and no Shop.prj appears in
        // the target.
        output = run(current + "\n\n" + target + "\n");
        assertTrue(output, output.indexOf("Ignoring QuickRules 2.0  Project :Shop.") >= 0);
        assertFalse(new File(target, "Shop.prj").exists());
    }
}
