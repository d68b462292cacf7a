/*
 * Extends the base activation to trace each firing step through DebuggableActivationFactory:
 * satisfaction, firing, actions, assertions, retractions, re-evaluation, reactivation and mutual
 * exclusion. It also pauses at breakpoints on rule actions. Nesting depth lives in the factory's
 * shared level counter: work nested under a traced step runs between enterLevel and exitLevel, and
 * fire resets the counter before and after. Each trace line starts with a newline, the static
 * trace prefix, the level and a colon. setDebugContext must be called before fire or any
 * decideCourseOfAction, which dereference debugContext. The prefixes come from the static
 * setDebugProperties.
 */
package com.melsanix.qrules.network;

import com.melsanix.qrules.debug.BreakPoint;
import com.melsanix.qrules.debug.ReteDebugContext;
import com.melsanix.qrules.network.event.MutexEvent;
import com.melsanix.qrules.networkcommon.Location;
import com.melsanix.qrules.networkcommon.RuleActionLocation;
import com.melsanix.qrules.rete.DefaultReteDebugContext;
import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.DecisionTable;
import com.melsanix.qrules.rom.RefAction;
import com.melsanix.qrules.rom.Rule;
import com.melsanix.qrules.rom.RulePriority;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.Variable;
import com.melsanix.qrules.rom.XmlAction;
import com.melsanix.qrules.util.Value;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class DebuggableActivation extends Activation {
    /**
     * Used as both the row and the column in the decision-table trace when the table cannot fire
     * its actions.
     */
    private static final Integer UNSET_INDEX = new Integer("-1");

    private DebuggableActivationFactory factory;
    private String projectName;
    private String rulesetName;
    private ReteDebugContext debugContext;
    /**
     * Static, so every instance shares them and the last setDebugProperties call wins. Until that
     * call runs they are null, and concatenation prints the word null.
     */
    private static String tracePrefix;
    private static String eventPrefix;
    /**
     * Set in fire from the engine's rule lookup. The breakpoint location and the FIRING ACTION
     * trace in decideCourseOfAction depend on it, so those calls must come after fire has set it.
     */
    private Rule currentRule;
    /**
     * While true, performRetractAction skips its RETRACTED trace. It is true only during
     * performRevaluateAction.
     */
    private boolean revaluating = false;

    /**
     * The project and ruleset names are cached here for building breakpoint locations. The
     * SATISFIED line is traced at whatever level the factory holds when the activation is created.
     */
    public DebuggableActivation(DebuggableActivationFactory factory, ReteToken rt, String rule, RulePriority priority, ReteExpressionEvaluator eEval) {
        super(rt, rule, priority, eEval);
        this.factory = factory;
        Ruleset ruleset = rt.getEngine().getRuleset();
        projectName = ruleset.getProjectName();
        rulesetName = ruleset.getName();
        factory.debugTrace(newlineTracePrefix() + "SATISFIED:Rule:" + quote(rule) + " by :" + quote(rt.displayString()));

    }

    private void enterLevel() {
        factory.incrementLevel();
    }

    /**
     * Each object is asserted one level deeper, so traces produced by that assertion nest under
     * its ASSERTING line. An empty list traces nothing.
     */
    protected void assertReturnedObjects(List returnedObjects) throws ReteException {
        for (int i = 0; i < returnedObjects.size(); i++) {
            factory.debugTrace(newlineTracePrefix() + "ASSERTING:Object:" + quote(returnedObjects.get(i).toString()));
            enterLevel();
            token.getEngine().assertFact(returnedObjects.get(i));
            exitLevel();
        }
    }

    protected Variable changeVariable(Action action, ReteToken token) throws Exception {
        Variable dummy = super.changeVariable(action, token);
        // A null result from the base call means no variable was changed, so nothing is traced.
        if (dummy != null) {
            factory.debugTrace(newlineTracePrefix() + "ASSIGNED:" + " Variable :" +
                    quote(dummy.getName()) + " now has the value : " +
                    quote(getDisplayStringForValue(dummy.getActualValue(), token)));
        }
        return dummy;
    }

    protected void clear() {
        factory.debugTrace(newlineTracePrefix() + "REMOVED FROM FIRING QUEUE:Rule:" + quote(rule) + " for :" + quote(getToken().displayString()));
        super.clear();
    }

    protected void decideCourseOfAction(Action action) throws Exception {
        String className = action.getClassName();
        // The breakpoint location is project, ruleset, current rule name and the inherited
        // actionNumber. A debugger breakpoint matches it only if isBreakPoint treats the two as
        // equal.
        Location location = RuleActionLocation.createRuleActionLocation(projectName, rulesetName, currentRule.getName(), actionNumber);
        BreakPoint breakPoint = new BreakPoint(location);
        if (debugContext.isBreakPoint(breakPoint)) {
            // resumed is cleared before the breakpoint event is sent, so the wait below blocks
            // until another thread sets it and notifies on debugContext. The loop also guards
            // against wakeups that come before resumed is set.
            debugContext.setResumed(false);
            factory.debugEvent(newlineEventPrefix() + 1016 + breakPoint);
            synchronized (debugContext) {
                while (!debugContext.isResumed()) debugContext.wait();
            }
        }
        // The action runs one level deeper than this line, so its own traces nest beneath it.
        factory.debugTrace(newlineTracePrefix() + "FIRING ACTION:" + currentRule.getName() + ":" + actionNumber + ":" + rulesetName);
        enterLevel();
        super.decideCourseOfAction(action);
        exitLevel();
    }

    /**
     * Uses the same breakpoint wait and level nesting as the Action overload, keyed only by rule
     * and action number.
     */
    protected void decideCourseOfAction(RefAction refAction) throws Exception {
        Location location = RuleActionLocation.createRuleActionLocation(projectName, rulesetName, currentRule.getName(), actionNumber);
        BreakPoint breakPoint = new BreakPoint(location);
        if (debugContext.isBreakPoint(breakPoint)) {
            debugContext.setResumed(false);
            factory.debugEvent(newlineEventPrefix() + 1016 + breakPoint);
            synchronized (debugContext) {
                while (!debugContext.isResumed()) debugContext.wait();
            }
        }
        factory.debugTrace(newlineTracePrefix() + "FIRING ACTION:" + currentRule.getName() + ":" + actionNumber + ":" + rulesetName);
        enterLevel();
        super.decideCourseOfAction(refAction);
        exitLevel();
    }

    /**
     * schemaXpath is not part of the breakpoint location, which is keyed by rule and action number
     * as in the other overloads.
     */
    protected void decideCourseOfAction(XmlAction xmlAction) throws Exception {
        String schema = xmlAction.getSchemaName();
        String xpath = xmlAction.getXpath();
        String schemaXpath = schema + ":" + xpath;
        Location location = RuleActionLocation.createRuleActionLocation(projectName, rulesetName, currentRule.getName(), actionNumber);
        BreakPoint breakPoint = new BreakPoint(location);
        if (debugContext.isBreakPoint(breakPoint)) {
            debugContext.setResumed(false);
            factory.debugEvent(newlineEventPrefix() + 1016 + breakPoint);
            synchronized (debugContext) {
                while (!debugContext.isResumed()) debugContext.wait();
            }
        }
        factory.debugTrace(newlineTracePrefix() + "FIRING ACTION:" + currentRule.getName() + ":" + actionNumber + ":" + rulesetName);
        enterLevel();
        super.decideCourseOfAction(xmlAction);
        exitLevel();
    }

    /**
     * The casts assume the context is a DefaultReteDebugContext; any other implementation raises
     * ClassCastException here.
     */
    protected void displayStatistics() {
        ((DefaultReteDebugContext) debugContext).consolidateStatistics();
        factory.debugEvent(newlineEventPrefix() + 1021 + ":" + ((DefaultReteDebugContext) debugContext).toStringStatistics());
    }

    /**
     * Registering this activation and the engine on the context lets the debugger inspect what is
     * firing. The level is reset so FIRING is traced at 0 and the rule's actions at 1.
     */
    protected boolean fire(Rete engine) throws Exception {
        ((DefaultReteDebugContext) debugContext).setCurrentActivation(this);
        debugContext.setCurrentEngine(engine);
        currentRule = engine.getActionRule(rule);
        resetLevel();
        factory.debugTrace(newlineTracePrefix() + "FIRING:" + "Rule:" + quote(currentRule.getName()) + " for :" + quote(getToken().displayString()));
        enterLevel();
        boolean boo = super.fire(engine);
        // Resetting to 0 after the base fire leaves the counter clean for the next activation,
        // whatever the nested steps did.
        resetLevel();
        return boo;
    }

    /**
     * The row and column are read before the base call fires the actions. When canFireActions is
     * false, the trace shows -1 for both, for example "at row: -1:and col: -1".
     */
    protected void fireTheActionsOfDecisionTable(DecisionTableEngine tableEngine, DecisionTable table, ReteToken token) throws ReteException {
        // Records which cell in the decision table caused the actions to be performed
        String dtName = table.getName();
        int row = tableEngine.getActivationRow();
        int col = tableEngine.getActivationColumn();
        if (tableEngine.canFireActions(table)) {
            factory.debugTrace(newlineTracePrefix() + "DECISION TABLE:" + dtName + ": at  row: " + row + ":and col: " + col);
        }
        else {
            factory.debugTrace(newlineTracePrefix() + "DECISION TABLE:" + dtName + ": at  row: " + UNSET_INDEX.intValue() + ":and col: " + UNSET_INDEX.intValue());
        }
        super.fireTheActionsOfDecisionTable(tableEngine, table, token);
    }

    /**
     * For a reference value, the engine's facts are scanned for the identical object (==), and
     * that fact's display string is used. The cost grows with the number of facts. When nothing
     * matches, or the value is not a reference, val.toString() is returned.
     */
    protected String getDisplayStringForValue(Value val, ReteToken token) {
        Rete engine = token.getEngine();
        // type 3 holds a reference to a fact
        if (val.getType() != Value.REFERENCE) {
            return val.toString();
        }
        Object obj = val.referenceValue();
        Iterator it = engine.facts.iterator();
        while (it.hasNext()) {
            ReteFact rf = (ReteFact) it.next();
            if (rf.getFact() == obj) {
                return rf.displayString();
            }
        }
        return val.toString();
    }

    private String newlineEventPrefix() {
        return "\n" + eventPrefix;
    }

    /**
     * At level 2 this yields a newline, the trace prefix, then "2:".
     */
    private String newlineTracePrefix() {
        return "\n" + tracePrefix + factory.level() + ":";
    }

    /**
     * The IGNORED line is traced one level deeper than the current one, then the level is
     * restored.
     */
    protected void ignore() {
        enterLevel();
        factory.debugTrace(newlineTracePrefix() + "IGNORED:" + "Rule:" + quote(rule) + " was ignored as it had a higher priority than that  of the last fired rule ");
        exitLevel();
    }

    protected ReteFact performRetractAction(String className) throws ReteException {
        ReteFact rf = super.performRetractAction(className);
        if (rf != null && !revaluating) {
            factory.debugTrace(newlineTracePrefix() + "RETRACTED:Object:" + " " + quote(rf.displayString()));
        }
        return rf;
    }

    /**
     * The flag spans only the base call, so retract traces inside the revaluation are suppressed
     * and the REVALUATED line stands for them.
     */
    protected ReteFact performRevaluateAction(String className) throws ReteException {
        revaluating = true;
        ReteFact ff = super.performRevaluateAction(className);
        if (ff != null) {
            factory.debugTrace(newlineTracePrefix() + "REVALUATED:Object:" + " " + quote(ff.displayString()));
        }
        revaluating = false;
        return ff;
    }

    /**
     * For input abc the result is 'abc': with the trailing colon included, so callers do not add
     * their own separator.
     */
    protected String quote(String s) {
        return "'" + s + "'" + ":";
    }

    /**
     * The line is traced only when the base call reports that a reactivation happened.
     */
    protected boolean reActivate(String invokingRule, MutexEvent me) {
        if (super.reActivate(invokingRule, me)) {
            factory.debugTrace(newlineTracePrefix() + "REACTIVATED" + quote(rule) + " was reactivated by :" + quote(invokingRule));
            return true;
        }
        return false;
    }

    private void exitLevel() {
        factory.decrementLevel();
    }

    private void resetLevel() {
        factory.resetLevel();
    }

    protected void revaluateChangedFact(Rete engine, ReteFact rf) throws ReteException {
        factory.debugTrace(newlineTracePrefix() + "REVALUATING FOR CHANGES:" + " object:" + quote(rf.displayString()));
        enterLevel(); // Indent to original fact assert/retract
        super.revaluateChangedFact(engine, rf);
        exitLevel();
    }

    /**
     * The trace appears only when the variable is used in conditions, but the level is raised
     * around the base call in every case.
     */
    protected void revaluateForDynamicVariable(Variable var) throws Exception {
        if (token.getEngine().variableStore.isVariableUsedInConditions(var.getName())) {
            factory.debugTrace(newlineTracePrefix() + "REVALUATING FOR CHANGES:" + " conditions involving Variable Definition :" + quote(var.getName()));
        }
        enterLevel();
        super.revaluateForDynamicVariable(var);
        exitLevel();
    }

    public void setDebugContext(ReteDebugContext ctxt) {
        debugContext = ctxt;
    }

    /**
     * Static, so it changes the prefixes of every existing and future instance. When a key is
     * absent, the built-in default string for that key is used.
     */
    public static void setDebugProperties(Properties props) {
        if (props == null) {
            System.out.println("ERROR : Debug Properties not set ");
        }
        eventPrefix = props.getProperty("eventprefix", ":EVENT7-E/2CE96101ACDC:");
        tracePrefix = props.getProperty("traceprefix", ":TRACE7-E/2CE96101ACDC:");
    }

    /**
     * The exclusion is traced one level deeper, and only when the base call reports that this
     * activation was made inactive.
     */
    protected boolean setInactive(String invokingRule, MutexEvent me) {
        if (super.setInactive(invokingRule, me)) {
            enterLevel();
            factory.debugTrace(newlineTracePrefix() + "MUTUAL EXCLUSION:" + quote(rule) + " was excluded by:" + quote(invokingRule));
            exitLevel();
            return true;
        }
        return false;
    }
}
