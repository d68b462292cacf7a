package com.melsanix.qrules.network;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;
import com.melsanix.qrules.debug.BreakPoint;
import com.melsanix.qrules.debug.ReteDebugContext;
import com.melsanix.qrules.network.event.MutexEvent;
import com.melsanix.qrules.networkcommon.Location;
import com.melsanix.qrules.networkcommon.RuleActionLocation;
import com.melsanix.qrules.rete.DefaultReteDebugContext;
import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.Rule;
import com.melsanix.qrules.rom.RulePriority;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.Variable;
import com.melsanix.qrules.rom.XmlAction;
import com.melsanix.qrules.util.Value;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * The Class DebuggableActivationForProject. This class is used to generate the
 * debug events and statistics required for debugging.
 */
public class DebuggableActivationForProject extends Activation {

	/** The logger. */
	private static final Logger logger = LogManager
			.getLogger("QUICKRULES_DEBUG");
	/** The ruleset. */
	private Ruleset ruleset;
	/** The debug context. */
	private ReteDebugContext debugContext;
	/** The trace prefix. */
	private static String tracePrefix;
	/** The event prefix. */
	private static String eventPrefix;
	/** The nesting depth. */
	private static int nestingDepth = 0;
	/** The firing rule. */
	private Rule firingRule;
	/** The revaluating. */
	private boolean revaluating = false;

	/**
	 * Instantiates a new debuggable activation.
	 * 
	 * @param rt
	 *            the token that satisfied the rule
	 * @param rule
	 *            the rule name
	 * @param priority
	 *            the rule priority
	 * @param eEval
	 *            the expression evaluator
	 */
	public DebuggableActivationForProject(ReteToken rt, String rule,
			RulePriority priority, ReteExpressionEvaluator eEval) {
		// The superclass must be initialised first because the trace line below reads the token,
		// rule and ruleset through it.
		super(rt, rule, priority, eEval);
		// The ruleset is captured once here and is later used both for trace names and for
		// building breakpoint locations.
		ruleset = rt.getEngine().getRuleset();
		logger.debug(new StringBuffer(getTraceLinePrefix()).append(
				"SATISFIED:Rule:").append(quote(rule)).append(" in ").append(
				quote(getRulesetName())).append(" by :").append(
				quote(rt.displayString())).toString());
	}

	/**
	 * Increase nesting depth.
	 */
	private void increaseNestingDepth() {
		// The nesting depth is static, so it is shared by every activation in the JVM and the
		// trace indent reflects the whole firing, not just this instance.
		nestingDepth++;
	}

	protected void assertReturnedObjects(List returnedObjects)
			throws ReteException {
		// Each returned object is asserted separately, with the depth raised around the assert so
		// that traces caused by it appear one level deeper.
		for (int i = 0; i < returnedObjects.size(); i++) {

			logger.debug(new StringBuffer(getTraceLinePrefix()).append(
					"ASSERTING:Object:").append(
					quote(returnedObjects.get(i).toString())).toString());
			increaseNestingDepth();
			token.getEngine().assertFact(returnedObjects.get(i));
			decreaseNestingDepth();
		}
	}

	/**
	 * Changes the 
	 * variable value.
	 * 
	 * @param action
	 *            the apropos action
	 * @param token
	 *            the apropos reteToken
	 * @return the updated variable
	 * @throws Exception
	 */

	protected Variable changeVariable(Action action, ReteToken token)
			throws Exception {
		// A null result from the superclass means no variable was changed, and then nothing is
		// logged.
		Variable dummy = super.changeVariable(action, token);
		if (dummy != null) {
			logger.debug(new StringBuffer(getTraceLinePrefix())
					.append("ASSIGNED:").append(" Variable :")
					.append(
							quote(dummy.getName())).append(" now has the value : ")
					.append(
							quote(getDisplayStringForValue(dummy
									.getActualValue(), token))).toString());
		}
		return dummy;
	}

	protected void clear() {
		logger.debug(new StringBuffer(getTraceLinePrefix()).append(
				"REMOVED FROM FIRING QUEUE:Rule:").append(quote(rule)).append(
				" in  :").append(quote(getRulesetName())).append(" for :")
				.append(quote(getToken().displayString())).toString());
		super.clear();
	}

	protected void decideCourseOfAction(Action action)
			throws Exception {

		// The location is rebuilt on every action from the project, ruleset, firing rule and
		// current action number, so firingRule must already be set by fire.
		Location loc = RuleActionLocation.createRuleActionLocation(ruleset
				.getProjectName(), ruleset.getName(), firingRule.getName(), actionNumber);
		BreakPoint breakPoint = new BreakPoint(loc);

		if (debugContext.isBreakPoint(breakPoint)) { // break on breakpoint,
			debugContext.setResumed(false);
			System.out.println(new StringBuffer(getEventLinePrefix()).append(
					1016).append(breakPoint)
					.toString());
			// Execution of this thread blocks here until some other party calls notify on the same
			// debug context object.
			synchronized (debugContext) {
				while (!debugContext.isResumed()) debugContext.wait();
			}
		}

		logger.debug(new StringBuffer(getTraceLinePrefix()).append(
				"FIRING ACTION:").append(firingRule.getName()).append(":")
				.append(actionNumber).append(":").append(getRulesetName())
				.toString());
		// The depth is raised only for the duration of the action so that anything triggered by it
		// is traced one level deeper.
		increaseNestingDepth();
		super.decideCourseOfAction(action);
		decreaseNestingDepth();
	}

	protected void decideCourseOfAction(XmlAction xmlAction)
			throws Exception {

		// This mirrors the Action overload; both must stay in step so that breakpoints behave the
		// same for either action kind.
		Location location = RuleActionLocation.createRuleActionLocation(ruleset
				.getProjectName(), ruleset.getName(), firingRule.getName(), actionNumber);
		BreakPoint breakPoint = new BreakPoint(location);

		if (debugContext.isBreakPoint(breakPoint)) { // break on breakpoint,
			debugContext.setResumed(false);
			System.out.println(new StringBuffer(getEventLinePrefix()).append(
					1016).append(breakPoint)
					.toString());
			synchronized (debugContext) {
				while (!debugContext.isResumed()) debugContext.wait();
			}
		}

		logger.debug(new StringBuffer(getTraceLinePrefix()).append(
				"FIRING ACTION:").append(firingRule.getName()).append(":")
				.append(actionNumber).toString());
		increaseNestingDepth();
		super.decideCourseOfAction(xmlAction);
		decreaseNestingDepth();
	}

	/**
	 * Displays the statistics. It logs the consolidated statistics as an
	 * event line.
	 * 
	 */
	protected void displayStatistics() {
		((DefaultReteDebugContext) debugContext).consolidateStatistics();
		logger.debug(new StringBuffer(getEventLinePrefix()).append(
				1021).append(":").append(
				((DefaultReteDebugContext) debugContext).toStringStatistics())
				.toString());
	}

	/**
	 * Fires.
	 * 
	 * @param engine
	 *            the engine
	 * 
	 * @return true, if the rule fires successfully
	 * 
	 * @throws Exception
	 */
	protected boolean fire(Rete engine) throws Exception {
		// The engine must be recorded before any action fires, since breakpoint checks and
		// statistics read it from the context.
		debugContext.setCurrentEngine(engine);

		firingRule = engine.getActionRule(this.rule);
		// The depth is reset before and after firing, so a depth left unbalanced by an exception
		// is cleared at the next fire.
		resetNestingDepth();
		System.out.println(new StringBuffer(getTraceLinePrefix()).append(
				"FIRING:Rule:").append(quote(firingRule.getName())).append(
				"   in :").append(quote(getRulesetName())).append(" for :")
				.append(quote(getToken().displayString())).toString());
		increaseNestingDepth();
		boolean boo = super.fire(engine);
		resetNestingDepth();
		return boo;
	}

	protected String getDisplayStringForValue(Value val, ReteToken token) {

		Rete engine = token.getEngine();
		// For a type other than 3 the plain value text is used.
		int valType = val.getType();
		// only object references are shown through their matching fact
		if (valType != Value.REFERENCE) {
			return val.toString();
		}
		Object obj = val.referenceValue();
		// Facts are compared by identity, so an equal but distinct object is not matched and falls
		// back to the value text.
		Iterator it = engine.facts.iterator();
		for (; it.hasNext();) {
			ReteFact rf = (ReteFact) it.next();
			if (rf.getFact() == obj)
				return rf.displayString();
		}
		return val.toString();

	}

	/**
	 * Gets the event line prefix.
	 * 
	 * @return the event line prefix
	 */
	private String getEventLinePrefix() {

		return new StringBuffer("\n").append(eventPrefix).toString();
	}

	/**
	 * Gets the trace line prefix.
	 * 
	 * @return the trace line prefix
	 */
	private String getTraceLinePrefix() {

		// With depth 2, for example, the prefix is a newline, the trace prefix, then "2:".
		return new StringBuffer("\n").append(tracePrefix).append(nestingDepth)
				.append(":").toString();
	}

	/**
	 * Gets the ruleset name.
	 * 
	 * @return the ruleset name
	 */
	private String getRulesetName() {
		return ruleset.getName();
	}

	/**
	 * Ignores the instance of rule.
	 */
	protected void ignore() {
		// The ignore line is shown one level deeper than the surrounding trace and the depth is
		// restored afterwards.
		increaseNestingDepth();
		logger.debug(new StringBuffer(getTraceLinePrefix()).append(
				"IGNORED:Rule:").append(quote(rule)).append(
				" was ignored as it had a higher priority than that "
						+ " of the last fired rule ").toString());
		decreaseNestingDepth();
	}

	/**
	 * Performs the retract action.
	 * 
	 * @param className
	 *            the classname of the object to be retracted
	 * 
	 * @return the retracted object
	 * 
	 * @throws ReteException
	 */

	protected ReteFact performRetractAction(String className)
			throws ReteException {
		ReteFact rf = super.performRetractAction(className);
		if (rf != null) {
			// A retract made as part of a revaluate is not logged, since the revaluate logs its
			// own line.
			if (!revaluating)
				logger.debug(new StringBuffer(getTraceLinePrefix()).append(
						"RETRACTED:Object:").append(" ").append(
						quote(rf.displayString())).toString());
		}

		return rf;
	}

	protected ReteFact performRevaluateAction(String className)
			throws ReteException {
		// The flag suppresses retract logging during the revaluate; if the superclass throws, it
		// stays true until the next revaluate succeeds.
		revaluating = true;
		ReteFact ff = super.performRevaluateAction(className);
		if (ff != null) {
			logger.debug(new StringBuffer(getTraceLinePrefix()).append(
					"REVALUATED:Object:").append(" ").append(
					quote(ff.displayString())).toString());
		}
		revaluating = false;
		return ff;
	}

	/**
	 * Quotes the string with simple quotes and appends it with a colon.
	 * 
	 * @param s
	 *            the string to quote
	 * 
	 * @return the string
	 */
	protected String quote(String s) {
		// For "a" this gives 'a': with the colon included, so callers do not add their own
		// separator.
		return new StringBuffer("'").append(s).append("'").append(":")
				.toString();
	}

	protected boolean reActivate(String invokingRule, MutexEvent me) {
		if (super.reActivate(invokingRule, me)) {
			logger.debug(new StringBuffer(getTraceLinePrefix()).append(
					"REACTIVATED").append(quote(rule)).append(
					" was reactivated by :").append(quote(invokingRule))
					.toString());
			return true;
		}
		return false;
	}

	/**
	 * Decrease nesting depth.
	 */
	private void decreaseNestingDepth() {
		nestingDepth--;
	}

	/**
	 * Resets the nesting depth.
	 */
	private void resetNestingDepth() {
		nestingDepth = 0;
	}

	/**
	 * Revaluates the condition rules for a ReteFact changed during the Action
	 * firing.
	 * 
	 * @param engine
	 *            the rete engine where this happens
	 * @param rf
	 *            the ReteFact that was changed
	 * 
	 * @throws ReteException
	 *             the rete exception
	 */
	protected void revaluateChangedFact(Rete engine, ReteFact rf)
			throws ReteException {
		logger.debug(new StringBuffer(getTraceLinePrefix()).append(
				"REVALUATING FOR CHANGES:").append(" object:").append(
				quote(rf.displayString())).toString());
		increaseNestingDepth();
		super.revaluateChangedFact(engine, rf);
		decreaseNestingDepth();
	}

	protected void revaluateForDynamicVariable(Variable var)
			throws Exception {
		if (token.getEngine().variableStore.isVariableUsedInConditions(var
				.getName())) {
			logger.debug(new StringBuffer(getTraceLinePrefix()).append(
					"REVALUATING FOR CHANGES:")
					.append(" conditions involving Variable Definition :")
					.append(quote(var.getName())).toString());
		}
		increaseNestingDepth();
		super.revaluateForDynamicVariable(var);
		decreaseNestingDepth();
	}

	/**
	 * Sets the debug context.
	 * 
	 * @param ctxt
	 *            the debug context
	 */
	public void setDebugContext(ReteDebugContext ctxt) {
		debugContext = ctxt;
	}

	/**
	 * Sets the debug properties.
	 * 
	 * @param props
	 *            the properties holding the event and trace prefixes
	 */
	public static void setDebugProperties(Properties props) {
		// A null argument is reported but not stopped, so the following getProperty call is still
		// reached.
		if (props == null)
			System.out.println("ERROR : Debug Properties not set ");
		// The prefixes are static and apply to every instance; without this call they stay null
		// and appear as "null" in lines.
		eventPrefix = props.getProperty("eventprefix",
				":EVENT7-E/2CE96101ACDC:");
		tracePrefix = props.getProperty("traceprefix",
				":TRACE7-E/2CE96101ACDC:");
	}

	protected boolean setInactive(String invokingRule, MutexEvent me) {

		if (super.setInactive(invokingRule, me)) {
			increaseNestingDepth();
			logger.debug(new StringBuffer(getTraceLinePrefix()).append(
					"MUTUAL EXCLUSION:").append(quote(rule)).append(
					" was excluded by:").append(quote(invokingRule))
					.toString());
			decreaseNestingDepth();
			return true;
		} else {
			return false;
		}

	}

}
