/*
 * Builds a rule engine from the shared RuleEngineFactory and runs the "SticksRules" ruleset of
 * project "qdemo" once, with one plain Object as its only fact.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.engine.RuleEngine;
import com.melsanix.qrules.engine.RuleEngineFactory;
import com.melsanix.qrules.io.FileRulePersistenceHandler;

import java.util.ArrayList;

public class DemoRunner {


    public static void main(String[] args) throws Exception {
        RuleEngineFactory factory = RuleEngineFactory.getFactory();
        factory.setEngineAdministerable(false);

        // A file-based persistence handler is installed only when none is set yet; its directory
        // is the first argument, or a fixed default path when there are no arguments.
        if(! factory.isPersistenceHandlerSet()){
            FileRulePersistenceHandler persistenceHandler = new FileRulePersistenceHandler(args.length > 0 ? args[0] : "d:/QuickRules2_5/qrules/projects");
            factory.setPersistenceHandler(persistenceHandler);
        }

        RuleEngine engine = factory.getRuleEngine();

        //invoking a ruleset.
        ArrayList facts = new ArrayList();
        facts.add(new Object());
        engine.invokeRuleset("qdemo", "SticksRules", facts);

        System.out.println("Done!");
    }


}
