/*
 * Checks RulesetVersionConverter, which rewrites an older ruleset format into text that
 * NewParserMain.loadRuleset accepts. Its main method is run on a sample resource file, and its
 * convert method on in-memory readers and writers. Each result is judged by reloading it and
 * comparing the rule's LHS and RHS strings. Further cases cover several arguments on one line and
 * input the converter must reject.
 */
package com.melsanix.qrules.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;

import junit.framework.TestCase;

import com.melsanix.qrules.parser.NewParserMain;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.Ruleset;

public class RulesetVersionConverterTest extends TestCase {

    public void testPre10RulesetIsConvertedAndReadsBack() throws Exception {
        File in = new File(getClass().getResource("OldDiscounts.xml").toURI());
        File out = File.createTempFile("converted", ".xml");
        try {
            RulesetVersionConverter.main(new String[] { in.getPath(), out.getPath() });

            // The first line, the XML declaration, is skipped. The second line must be the doctype
            // naming the newer DTD.
            BufferedReader reader = new BufferedReader(new FileReader(out));
            reader.readLine();
            assertEquals("<!DOCTYPE ruleset SYSTEM \"qrules1.0.dtd\">", reader.readLine());
            reader.close();
            FileInputStream stream = new FileInputStream(out);
            Ruleset ruleset = (Ruleset) NewParserMain.loadRuleset(stream);
            stream.close();
            ActionRule rule = ruleset.getActionRule("BigOrder");
            // Both conditions of the old rule must survive, in order, with the comparator written
            // out in words.
            assertEquals("[demo.Order.getTotal Greater Than 1000, demo.Order.getCustomer Equals Tom]",
                    rule.getLHS().toString());
            assertEquals("[demo.Order.setDiscount( 10 )]", rule.getRHS().toString());
        } finally {
            out.delete();
        }
    }

    public void testTwoArgumentsOnOneLineAreEachConvertedOnce() throws Exception {
        // Every argument element sits on the same line as its action element. This checks that
        // each argument is converted exactly once and that their order is kept.
        String old = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<!DOCTYPE ruleset SYSTEM \"qrules.dtd\">\n"
                + "<ruleset name=\"Discounts\" projectname=\"Shop\" guid=\"RS-1\">\n"
                + "  <actionrule name=\"BigOrder\" guid=\"AR-1\" priority=\"high\" status=\"active\">\n"
                + "    <action type=\"evaluate\" classname=\"demo.Order\" methodname=\"setDiscount\">"
                + "<argument name=\"pct\" type=\"int\" value=\"10\" /><argument name=\"cap\" type=\"int\" value=\"50\" />"
                + "</action>\n"
                + "  </actionrule>\n"
                + "</ruleset>\n";
        StringWriter out = new StringWriter();
        // convert works on any Reader and Writer, so no files are needed here.
        RulesetVersionConverter.convert(new StringReader(old), out);
        // The converted text is encoded as UTF-8 bytes because loadRuleset reads from a stream.
        Ruleset ruleset = (Ruleset) NewParserMain.loadRuleset(
                new java.io.ByteArrayInputStream(out.toString().getBytes("UTF-8")));
        // Both values appear once each, in input order. A doubled or missing conversion would
        // change this string.
        assertEquals("[demo.Order.setDiscount( 10 , 50 )]",
                ruleset.getActionRule("BigOrder").getRHS().toString());
    }

    public void testMissingArgumentOrAttributeIsRefused() throws Exception {
        // One file name instead of two must print the usage line, and the process must still exit
        // with status 0.
        Process process = new ProcessBuilder(new String[] {
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), RulesetVersionConverter.class.getName(),
                "only-one-file" }).redirectErrorStream(true).start();
        BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
        assertEquals("Usage: program input-file output-file", output.readLine());
        assertEquals(0, process.waitFor());

        // Each fragment lacks attributes the converter needs; the argument carries only a name.
        // convert must throw IllegalArgumentException for each rather than write partial output.
        String[] broken = {
            "<argument name=\"pct\" />",
            "<simplefact name=\"demo.Order\"> <slot name=\"getTotal\" value=\"1\" /> </simplefact>",
        };
        for (int i = 0; i < broken.length; i++) {
            try {
                RulesetVersionConverter.convert(new StringReader(broken[i]), new StringWriter());
                fail("accepted " + broken[i]);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
