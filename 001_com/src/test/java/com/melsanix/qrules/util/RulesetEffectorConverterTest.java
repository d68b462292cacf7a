/*
 * Runs RulesetEffectorConverter's command-line entry point on a sample ruleset resource, then
 * reloads the output with NewParserMain.loadRuleset and checks the rule's condition and action
 * strings. A second test starts a separate JVM and checks that a call without file arguments
 * prints a usage line and still exits with status 0.
 */
package com.melsanix.qrules.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import junit.framework.TestCase;

import com.melsanix.qrules.parser.NewParserMain;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.Ruleset;

public class RulesetEffectorConverterTest extends TestCase {

    public void testEffectorBecomesActionAndReadsBack() throws Exception {
        File in = new File(getClass().getResource("EffectorDiscounts.xml").toURI());
        // The temporary output file is deleted in the finally block, so a failed assertion leaves
        // no file behind.
        File out = File.createTempFile("converted", ".xml");
        try {
            RulesetEffectorConverter.main(new String[] { in.getPath(), out.getPath() });

            FileInputStream stream = new FileInputStream(out);
            Ruleset ruleset = (Ruleset) NewParserMain.loadRuleset(stream);
            stream.close();
            ActionRule rule = ruleset.getActionRule("BigOrder");
            // The converted rule must read back as one condition and one action call with its
            // argument.
            assertEquals("[demo.Order.getTotal Greater Than 1000]", rule.getLHS().toString());
            assertEquals("[demo.Order.setDiscount( 10 )]", rule.getRHS().toString());
        } finally {
            out.delete();
        }
    }

    public void testMissingArgumentPrintsUsage() throws Exception {
        // Runs main in a child JVM on the current java.home and class path so its exit status can
        // be checked.
        Process process = new ProcessBuilder(new String[] {
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), RulesetEffectorConverter.class.getName() })
                .redirectErrorStream(true).start();
        // redirectErrorStream merges stderr into this stream, so the usage line is found on
        // whichever stream it is printed.
        BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
        assertEquals("Usage: program input-file output-file", output.readLine());
        assertEquals(0, process.waitFor());
    }
}
