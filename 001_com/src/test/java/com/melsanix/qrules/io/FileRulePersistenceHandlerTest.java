/*
 * Checks FileRulePersistenceHandler on a temporary directory. setUp turns a temporary file into an
 * empty directory and parses the Discounts sample, and tearDown deletes the whole tree. The tests
 * check the files written for a project and a ruleset, that reading them back gives the same
 * ruleset XML, and that a project file without line breaks loads. They also check that a missing
 * directory, a duplicate ruleset, a missing ruleset and a name reaching outside the directory are
 * refused.
 */
package com.melsanix.qrules.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

import junit.framework.TestCase;

import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.engine.DuplicateRulesetNameException;
import com.melsanix.qrules.engine.NoSuchRuleException;
import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.parser.NewParserMain;
import com.melsanix.qrules.rom.Project;
import com.melsanix.qrules.rom.Ruleset;

public class FileRulePersistenceHandlerTest extends TestCase {

    private File dir;
    private FileRulePersistenceHandler handler;
    private Ruleset ruleset;

    protected void setUp() throws Exception {
        // createTempFile reserves a unique name; deleting the file and making a directory reuses
        // that name for an empty directory.
        dir = File.createTempFile("rules", "");
        dir.delete();
        dir.mkdir();
        handler = new FileRulePersistenceHandler(dir.getPath());
        // The resource name has no leading slash, so it is resolved in NewParserMain's package.
        InputStream in = NewParserMain.class.getResourceAsStream("Discounts.xml");
        ruleset = (Ruleset) NewParserMain.loadRuleset(in);
        in.close();
    }

    protected void tearDown() {
        delete(dir);
    }

    /**
     * Deletes depth first, because File.delete fails on a non-empty directory; listFiles returns
     * null for a plain file, which ends the recursion.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    public void testProjectAndRulesetAreStoredAndLoadedAgain() throws Exception {
        Project project = new Project();
        project.setName("Shop");
        project.setGUID("PR-1");
        project.addRuleset("Discounts", "RS-1");
        handler.addProject(project);
        handler.addRuleset(ruleset);
        // The project is stored as "<project>.prj" at the top level and its rulesets under
        // "<project>/data/<ruleset>.xml".
        assertTrue(new File(dir, "Shop.prj").isFile());
        assertTrue(new File(dir, "Shop/data/Discounts.xml").isFile());

        AliasSet aliasSet = new AliasSet();
        // The alias set name joins the project name, "aliases" and the default language code.
        aliasSet.setName("Shop" + "aliases" + AliasSet.DEFAULT_LANGUAGE_CODE);
        aliasSet.setGUID("AS-1");
        aliasSet.setProjectName("Shop");
        handler.addAliasSetOfProject(project, aliasSet);

        Project loaded = (Project) handler.getProject("Shop");
        assertEquals("PR-1", loaded.getGUID());
        assertEquals("RS-1", loaded.getRulesetNameVsGuid().get("Discounts"));
        Ruleset loadedRuleset = (Ruleset) handler.getRuleset("Shop", "Discounts");
        // Compares the two rulesets by their serialized XML text, so any lost or altered element
        // shows up as a string difference.
        assertEquals(new String(NewParserMain.writeXml(ruleset), "UTF-8"),
                new String(NewParserMain.writeXml(loadedRuleset), "UTF-8"));
        assertEquals("AS-1", handler.getAliasSetOfProject("Shop").getGUID());
    }

    public void testProjectWrittenWithoutLineBreaksIsLoaded() throws Exception {
        FileOutputStream out = new FileOutputStream(new File(dir, "Shop.prj"));
        out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<!DOCTYPE project SYSTEM \"classpath:/qrulesproject3.0.dtd\">"
                + "<project><prj-name>Shop</prj-name><prj-guid>PR-1</prj-guid><prj-version>3.0</prj-version>"
                + "<ruleset><ruleset-name>Discounts</ruleset-name><ruleset-guid>RS-1</ruleset-guid></ruleset>"
                + "</project>").getBytes("UTF-8"));
        out.close();

        Project loaded = (Project) handler.getProject("Shop");
        assertEquals("PR-1", loaded.getGUID());
        assertEquals("RS-1", loaded.getRulesetNameVsGuid().get("Discounts"));
    }

    public void testMissingDuplicateAndOutsideEntriesAreRefused() throws Exception {
        try {
            new FileRulePersistenceHandler(new File(dir, "none").getPath());
            fail("a missing directory was accepted");
        } catch (FileNotFoundException expected) {
        }
        // The first add succeeds, so the second add of the same ruleset must fail with
        // DuplicateRulesetNameException.
        handler.addRuleset(ruleset);
        try {
            handler.addRuleset(ruleset);
            fail("a ruleset was added twice");
        } catch (DuplicateRulesetNameException expected) {
        }
        try {
            handler.getRuleset("Shop", "Missing");
            fail("a missing ruleset was found");
        } catch (NoSuchRuleException expected) {
        }
        try {
            // A name containing "../" must be refused with a RuleException instead of being read
            // from the parent directory.
            handler.getRuleset("Shop", "../Discounts");
            fail("a ruleset outside the directory was looked up");
        } catch (RuleException expected) {
        }
    }
}
