/*
 * Loads the Discounts.xml resource into a Ruleset through NewParserMain, checks its variables and
 * action rules, writes it back to XML and reads that back again. Further tests edit the raw text
 * first, adding an assignment value or swapping the DOCTYPE, and load the result from a string.
 * load closes its stream even when parsing throws; text reads the resource as UTF-8 for those
 * edits.
 */
package com.melsanix.qrules.parser;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;

import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.Variable;

public class NewParserMainTest extends TestCase {

    private static Ruleset load(InputStream in) throws Exception {
        // The finally block closes the stream whether or not loading succeeds.
        try {
            return (Ruleset) NewParserMain.loadRuleset(in);
        } finally {
            in.close();
        }
    }

    private static String text() throws Exception {
        InputStream in = NewParserMainTest.class.getResourceAsStream("Discounts.xml");
        byte[] buffer = new byte[8192];
        int length = 0;
        // Reading stops at end of stream or when the buffer is full, since read is then asked for
        // zero bytes and returns 0; only the first 8192 bytes can be read.
        for (int n; (n = in.read(buffer, length, buffer.length - length)) > 0; length += n) {
        }
        in.close();
        return new String(buffer, 0, length, "UTF-8");
    }

    public void testRulesetIsWrittenAndReadBackEqual() throws Exception {
        Ruleset ruleset = load(getClass().getResourceAsStream("Discounts.xml"));

        Variable note = (Variable) ruleset.getVariable("note");
        // Ampersand, angle brackets and quotes come back as plain characters after parsing.
        assertEquals("Tom & Jerry <\"VIP\">", note.getValue().toString());
        assertTrue(((Variable) ruleset.getVariable("discount")).isAssignable());
        ActionRule big = ruleset.getActionRule("BigOrder");
        assertEquals(75000, big.getPriority());
        assertEquals(1, big.getLHS().size());
        assertEquals(1, big.getRHS().size());
        assertEquals("inactive", ruleset.getActionRule("SmallOrder").getStatus());

        byte[] written = NewParserMain.writeXml(ruleset);
        String writtenText = new String(written, "UTF-8");
        // The written DOCTYPE names the DTD by an http address; it must read back with no network.
        assertTrue(writtenText, writtenText.indexOf("<!DOCTYPE ruleset PUBLIC 'http://") > 0);
        // The same value is written with entity escapes inside the attribute.
        assertTrue(writtenText, writtenText.indexOf("value=\"Tom &amp; Jerry &lt;&quot;VIP&quot;&gt;\"") > 0);

        // The written bytes are loaded directly, with no stream or file between.
        Ruleset again = (Ruleset) NewParserMain.loadRuleset(written);
        int variables = 0;
        // The counter is increased in the loop header, so it ends as the number of variables
        // compared.
        for (Iterator it = ruleset.getVariables(); it.hasNext(); variables++) {
            Variable variable = (Variable) it.next();
            assertEquals(variable, again.getVariable(variable.getName()));
        }
        assertEquals(2, variables);
        List rules = ruleset.getActionRuleList();
        assertEquals(2, rules.size());
        for (int i = 0; i < rules.size(); i++) {
            ActionRule rule = (ActionRule) rules.get(i);
            ActionRule other = again.getActionRule(rule.getName());
            assertEquals(rule.getPriority(), other.getPriority());
            assertEquals(rule.getStatus(), other.getStatus());
            assertEquals(rule.getLHS(), other.getLHS());
            assertEquals(rule.getRHS(), other.getRHS());
        }
        // Writing the reread ruleset must give the same text, so a second round trip changes
        // nothing.
        assertEquals(writtenText, new String(NewParserMain.writeXml(again), "UTF-8"));
    }

    public void testActionWithArgumentsKeepsItsAssignmentValue() throws Exception {
        // String.replace changes every match; the inserted assignmentvalue follows the argument
        // whose literal is 0.
        String xml = text().replace("<primitive value=\"0\"/></simpleexp></argument>",
                "<primitive value=\"0\"/></simpleexp></argument>"
                + "<assignmentvalue><simpleexp javatype=\"int\"><primitive value=\"5\"/></simpleexp></assignmentvalue>");
        Ruleset ruleset = (Ruleset) NewParserMain.loadRuleset(xml);
        Action action = (Action) ruleset.getActionRule("SmallOrder").getRHS().get(0);
        assertEquals(1, action.getArgumentsList().size());
        assertEquals("5", action.getAssignmentValue().getValue().toString());
    }

    public void testEveryDoctypeFormFindsTheDtdOnTheClasspath() throws Exception {
        String xml = text();
        String doctype = "<!DOCTYPE ruleset SYSTEM \"classpath:/qrules3.0.dtd\">";
        // Without this check a missing DOCTYPE would make each replace a no-op, and the loop would
        // test the same text three times.
        assertTrue(xml.indexOf(doctype) > 0);
        String[] forms = {
            doctype,
            "<!DOCTYPE ruleset PUBLIC 'http://www.dtd-host.example/dtds/qrules3.0.dtd' 'http://www.dtd-host.example/dtds/qrules3.0.dtd'>",
            "<!DOCTYPE ruleset SYSTEM \"qrules1.0.dtd\">",
        };
        for (int i = 0; i < forms.length; i++) {
            // Each form must load and still yield the SmallOrder rule.
            Ruleset ruleset = (Ruleset) NewParserMain.loadRuleset(xml.replace(doctype, forms[i]));
            assertNotNull(forms[i], ruleset.getActionRule("SmallOrder"));
        }
    }
}
