package com.melsanix.qrules.rete;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;
import com.melsanix.qrules.engine.InvocationListener;
import com.melsanix.qrules.engine.ProjectContext;
import com.melsanix.qrules.engine.RulesetContext;
import com.melsanix.qrules.networkcommon.DefaultProjectContext;
import com.melsanix.qrules.networkcommon.DefaultRulesetContext;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.Project;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.Variable;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that bridge project and ruleset contexts to the invocation listener and mark
 * definitions inherited from the global ruleset.
 */
public class ReteEngineHelper { 
    /**
     * Cached class object for the logger; filled lazily by the expression below the first time the
     * logger is set up.
     */
    static Class reteEngineHelperClass;

    /**
     * The logger is looked up through Class.forName, so a missing class surfaces as
     * NoClassDefFoundError at class initialization.
     */
    private static Logger logger = LogManager.getLogger(
		   (reteEngineHelperClass != null ?
		    reteEngineHelperClass :
		    (reteEngineHelperClass =
	(classForName("com.melsanix.qrules.rete.ReteEngineHelper"))))
           );

    /** called after invoking a ruleset
     * @param ctxt - IProjectContext
     * @param rulesetname - name of the ruleset invoked
     */
    public static void afterInvokingRuleset(DefaultProjectContext ctxt,
						String rulesetname) {
	InvocationListener listener = null;
	listener = ctxt.getInvocationListener();
	// With no listener registered, nothing is notified and the call is a no-op.
	if (listener == null) { return; }
	listener.afterInvokingRuleset(rulesetname, ctxt );
    }
    /** called before invoking a ruleset
     * @param ctxt - IProjectContext
     * @param rulesetname - name of the ruleset to be invoked
     * @return false if ruleset should not be invoked
     */
    public static boolean beforeInvokingRuleset(DefaultProjectContext ctxt,
						String rulesetname) {
	boolean status = true;
	InvocationListener listener = null;
	listener = ctxt.getInvocationListener();
	// With no listener, invocation is always allowed (true).
	if (listener == null) { return status; }
	status = listener.beforeInvokingRuleset(rulesetname, ctxt );
	return status;
    }


    static Class classForName(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException exception) {
	    // Rethrown as an Error so the static initializer needs no checked exception handling.
	    throw new NoClassDefFoundError(exception.getMessage());
	}
    }


    /**createProjectContext  method creates project context
     * @param project
     * @return ProjectContext
     **/
    public static ProjectContext createProjectContext(Project project) {
	DefaultProjectContext prjContext = null;
	prjContext = new DefaultProjectContext(project.getName());
	String[] rulesetsName = project.getRulesetNames();
	// The global ruleset is recognised only by this exact name; for project "P" it is "Global_P",
	// and it is never offered as an invocable ruleset.
	String glbRulesetName = new StringBuffer("Global_").
				append(project.getName()).toString();
	List rulesetsNameWithoutGlobalRuleset =
                                         new ArrayList(rulesetsName.length);
	for (int i = 0; i < rulesetsName.length; i++) {
	    if (!(glbRulesetName.equals(rulesetsName[i]))) { // skip Global
		rulesetsNameWithoutGlobalRuleset.add(rulesetsName[i]);
	    }
	}
	// Keeps the original order of the remaining rulesets; an empty project yields an empty array,
	// not null.
	String[] availableRulesets = (String[])
		  rulesetsNameWithoutGlobalRuleset.toArray(new String[0]);
        prjContext.setAvailableRulesetsInProject (availableRulesets);
	return prjContext;
    }
    /**
     * Creates a ruleset context for the project and ruleset specified.
     */
    public static RulesetContext createRulesetContext (String projectName,
                                                        String rulesetName) {
        RulesetContext rulesetContext = new DefaultRulesetContext
                                              (projectName, rulesetName);
        return rulesetContext;
    }

    /**
     * marks the ruleset's variables and rules which come from the
     * global ruleset (base rules) as common definition and base rule
     * respectively.
     */
    public static void markCommonDefinitionsAndBaseRules(Ruleset ruleset,
                                                     Ruleset globalRuleset) {
        // Matching is by name only: a ruleset variable or rule counts as common or base when the
        // global ruleset has one of the same name.
        String[] globalVariableNames = globalRuleset.getVariableNames();
        String[] baseRuleNames       = globalRuleset.getRuleNames();
        for (int i = 0; i < globalVariableNames.length; i++) {
            Variable var = (Variable) ruleset.getVariable
                                                  (globalVariableNames[i]);
            // Names present in the global ruleset but absent from this ruleset are skipped
            // silently.
            if (var != null) {
                var.makeCommonDefinition(true);
            }
        }
        for (int i = 0; i < baseRuleNames.length; i++) {
            ActionRule actionRule =
                       ruleset.getActionRule(baseRuleNames[i]);
            if (actionRule != null) {
                actionRule.makeBaseRule(true);
            }
        }
    }

}
