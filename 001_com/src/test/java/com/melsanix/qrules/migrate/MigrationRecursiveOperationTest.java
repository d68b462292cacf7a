/*
 * Checks that MigrationRecursiveOperation rewrites "NOT IN" in place in a copy of the "inshop"
 * project. setUp copies the resource into a fresh temporary folder and silences standard error;
 * run feeds answers through standard input and calls main. The copy is then read back with
 * FileRulePersistenceHandler to check the rule condition and the project alias. tearDown restores
 * the streams and deletes the copy.
 */
package com.melsanix.qrules.migrate;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import junit.framework.TestCase;

import com.melsanix.commons.io.IOUtils;
import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.aliases.ComparatorAlias;
import com.melsanix.qrules.io.FileRulePersistenceHandler;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.SimpleFact;

/**
 * Rewrites "NOT IN" in project "inshop/Shop" (its ruleset and project aliases) in place.
 */
public class MigrationRecursiveOperationTest extends TestCase {

    private File dir;
    private InputStream in;
    private PrintStream err;

    protected void setUp() throws Exception {
        in = System.in;
        err = System.err;
        // createTempFile, delete and mkdir together give a unique name, reused as a folder.
        dir = File.createTempFile("projects", "");
        dir.delete();
        dir.mkdir();
        IOUtils.copy(new File(getClass().getResource("inshop").toURI()), dir, true);
        // Error output of the program is sent to a buffer that is never read.
        System.setErr(new PrintStream(new java.io.ByteArrayOutputStream()));
    }

    protected void tearDown() {
        System.setIn(in);
        System.setErr(err);
        IOUtils.deleteDirectory(dir, true);
    }

    private void run(String[] args, String answers) throws Exception {
        System.setIn(new ByteArrayInputStream(answers.getBytes()));
        // main runs more than once in a test, each time with a different System.in, so the static
        // field buf is cleared first.
        Field reader = MigrationRecursiveOperation.class.getDeclaredField("buf");
        reader.setAccessible(true);
        reader.set(null, null);
        MigrationRecursiveOperation.main(args);
    }

    private void assertRewritten() throws Exception {
        FileRulePersistenceHandler handler = new FileRulePersistenceHandler(dir.getPath());
        Ruleset ruleset = (Ruleset) handler.getRuleset("Shop", "Discounts");
        // Checks the first condition on the left-hand side of rule "GoldCustomer".
        assertEquals("Not In", ((SimpleFact) ruleset.getActionRule("GoldCustomer").getLHS().get(0)).getComparator());
        ComparatorAlias alias = (ComparatorAlias) ((AliasSet) handler.getAliasSetOfProject("Shop"))
                .getAllComparatorAliases().get(0);
        assertEquals("Not In", alias.getComparatorName());
        // The alias short form keeps a space on each side of the comparator.
        assertEquals(" Not In ", alias.getComparatorShortForm());
    }

    public void testNamedProjectIsRewrittenInPlace() throws Exception {
        // The folder is passed as an argument, and "Shop" is the one answer read from input.
        run(new String[] { dir.getPath() }, "Shop\n");
        assertRewritten();
    }

    public void testFolderIsAskedForAndMissingFolderIsRefused() throws Exception {
        // With no arguments, the folder comes from input as one of the scripted answers.
        run(new String[0], "\n" + dir + "\n\n");
        assertRewritten();
        try {
            // A subfolder that does not exist, given as an argument, must be refused with
            // FileNotFoundException.
            run(new String[] { new File(dir, "none").getPath() }, "\n");
            fail("a missing folder was accepted");
        } catch (FileNotFoundException expected) {
        }
    }
}
