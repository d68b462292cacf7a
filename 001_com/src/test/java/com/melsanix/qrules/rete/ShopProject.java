/*
 * Builds, once per run, a temporary project folder holding the "Shop" project and its four
 * rulesets parsed from the shop/ resources, and keeps one rule engine per network over it.
 * engine() calls directory() before building, so the folder exists before any engine reads from
 * it. Both methods are synchronized and cache their results in static fields, so later calls
 * return the same path and the same engine objects. ruleset() reads its resource afresh on each
 * call.
 */
package com.melsanix.qrules.rete;

import com.melsanix.qrules.engine.RuleEngine;
import com.melsanix.qrules.engine.RuleEngineFactory;
import com.melsanix.qrules.io.FileRulePersistenceHandler;
import com.melsanix.qrules.parser.NewParserMain;
import com.melsanix.qrules.rom.Project;
import com.melsanix.qrules.rom.Ruleset;

import java.io.File;
import java.util.Properties;

/**
 * The project "Shop" (resources under shop/) in a project folder, and one engine per network
 * over it for the whole run.
 */
class ShopProject {

	/**
	 * The order of these names gives the ids SH-0 to SH-3 in the project; each name needs a
	 * shop/<name>.xml resource beside this class.
	 */
	private static final String[] RULESETS = { "Global_Shop", "Pricing", "Sizes", "Checkout" };

	private static String directory;
	private static RuleEngine oldNetworkEngine;
	private static RuleEngine newNetworkEngine;

	static synchronized String directory() throws Exception {
		if (directory != null) {
			return directory;
		}
		// createTempFile only reserves a unique name as a plain file; deleting it frees the path
		// so mkdirs can create a directory there, with a qrpermissions subfolder.
		File dir = File.createTempFile("shop", "");
		dir.delete();
		new File(dir, "qrpermissions").mkdirs();
		FileRulePersistenceHandler handler = new FileRulePersistenceHandler(dir.getPath());
		Project project = new Project();
		project.setName("Shop");
		for (int i = 0; i < RULESETS.length; i++) {
			project.addRuleset(RULESETS[i], "SH-" + i);
		}
		handler.addProject(project);
		for (int i = 0; i < RULESETS.length; i++) {
			handler.addRuleset(ruleset(RULESETS[i]));
		}
		// Set only after every ruleset is stored, so a call that throws partway leaves the field
		// null and the next call starts a new folder.
		directory = dir.getPath();
		return directory;
	}

	static Ruleset ruleset(String name) throws Exception {
		return (Ruleset) NewParserMain.loadRuleset(ShopProject.class.getResourceAsStream("shop/" + name + ".xml"));
	}

	static synchronized RuleEngine engine(boolean newNetwork) throws Exception {
		RuleEngine cached = newNetwork ? newNetworkEngine : oldNetworkEngine;
		if (cached != null) {
			return cached;
		}
		ReteEngineFactory factory = new ReteEngineFactory();
		// Off only around the getRuleEngine call below.
		factory.setEngineAdministerable(false);
		Properties props = new Properties();
		// String.valueOf gives "true" or "false", the same values ReteEngineTest passes for this
		// property.
		props.setProperty(RuleEngineFactory.NEW_NETWORK, String.valueOf(newNetwork));
		factory.setProperties(props);
		factory.setPersistenceHandler(new FileRulePersistenceHandler(directory()));
		RuleEngine built = factory.getRuleEngine();
		// the flag is shared by every ReteEngineFactory: give it back its default
		new ReteEngineFactory().setEngineAdministerable(true);
		if (newNetwork) {
			newNetworkEngine = built;
		} else {
			oldNetworkEngine = built;
		}
		return built;
	}
}
