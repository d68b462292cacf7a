/*
 * Runs MigrationCheck on two test resource folders for project "Shop" and reads its verdict from
 * the last line it prints. A folder that does not exist must raise FileNotFoundException.
 */
package com.melsanix.qrules.migrate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;

import junit.framework.TestCase;

public class MigrationCheckTest extends TestCase {

    /**
     * Captures standard output while main runs and restores it in finally, even when main throws.
     */
    private String check(String resource) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            MigrationCheck.main(new String[] { new File(getClass().getResource(resource).toURI()).getPath(), "Shop" });
        } finally {
            System.setOut(out);
        }
        // Only the last non-blank line is the verdict, for example "true"; earlier lines are
        // ignored.
        String[] lines = printed.toString().trim().split("\n");
        return lines[lines.length - 1].trim();
    }

    public void testOldProjectNeedsMigratingAndCurrentOneDoesNot() throws Exception {
        // The "oldshop/projects" resource holds an older project that needs migrating, and
        // "inshop" holds one in the current layout.
        assertEquals("true", check("oldshop/projects"));
        assertEquals("false", check("inshop"));
    }

    public void testMissingFolderIsRefused() throws Exception {
        try {
            new MigrationCheck(new File("none-such-folder").getPath(), "Shop").isOlderProject();
            fail("a missing folder was accepted");
        } catch (FileNotFoundException expected) {
        }
    }
}
