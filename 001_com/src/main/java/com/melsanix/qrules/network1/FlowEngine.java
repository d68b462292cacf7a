/*
 * Runs a flow ruleset. The constructor checks the ruleset and its resource PIN, then builds a
 * RuleEvaluationContext2 that holds facts, variables, listeners and the lookups of flows, tasks
 * and decisions. Callers assert facts, then run (or execute) starts the ruleset's main flow, which
 * walks its steps and sends each flow action to a nested flow, a task, a conditional block or a
 * control action. Goto, end and abort travel as exceptions: executeFlow catches goto and jumps,
 * end is absorbed where the flow was called, and abort unwinds to run, which records it.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.network.ResourcePINHandler;
import com.melsanix.qrules.rom.AbortFlowAction;
import com.melsanix.qrules.rom.ConditionalFlowAction;
import com.melsanix.qrules.rom.EffectiveDateAndTime;
import com.melsanix.qrules.rom.EntityRef;
import com.melsanix.qrules.rom.ExecuteFlowFlowAction;
import com.melsanix.qrules.rom.ExecuteTaskFlowAction;
import com.melsanix.qrules.rom.Flow;
import com.melsanix.qrules.rom.FlowAction;
import com.melsanix.qrules.rom.GotoFlowAction;
import com.melsanix.qrules.rom.IfThenBlockFA;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.Step;
import com.melsanix.qrules.rom.Variable;
import com.melsanix.qrules.util.InfiniteTimeDuration;
import com.melsanix.qrules.util.TimeDuration;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class FlowEngine {
    private Ruleset ruleset;
    private IRuleEngineMediator ruleEngineMediator;

	/**
	 * Every execution and query method shares this context; the constructor creates it once, and
	 * reset clears it rather than replacing it.
	 */
	private RuleEvaluationContext2 context;
	/**
	 * This field and executionAborted are set only in run, when an abort action unwinds to it, and
	 * cleared only by reset, so the last abort stays recorded across later runs until reset is
	 * called.
	 */
	private String abortMessage;
	private boolean executionAborted;
	/**
	 * Comes from the ruleset's EffectiveDateAndTime, or is the infinite duration when the ruleset
	 * has none; it is only stored and returned here, not checked during run.
	 */
	private TimeDuration effectiveDuration;

	public FlowEngine(Ruleset ruleset, IRuleEngineMediator ruleEngineMediator, Ruleset globalRuleset) throws RuleException {
		// The type check comes first, so a ruleset of another type fails with
		// IllegalArgumentException before the mediator or the license is looked at.
		if (!"FlowRuleset".equals(ruleset.getType())) {
			throw new IllegalArgumentException(
					new StringBuffer("Not a FlowRuleset: ").append(ruleset.getName()).toString());
		}
		if (ruleEngineMediator == null) {
			throw new IllegalArgumentException("ruleEngineMediator must not be null");
		}
		this.ruleEngineMediator = ruleEngineMediator;
		this.ruleset = ruleset;
		// A false result means an evaluation license whose expiry time has passed; other license
		// problems throw from checkLicense itself.
		if (!checkLicense(ruleset)) {
			throw new RuleException(new StringBuffer("Evaluation period for Ruleset ")
				.append(ruleset.getName()).append(" in project ").append(ruleset.getProjectName()).append(" has expired")
				.toString());
		}
		// The context is built only after the license check has passed.
		context = new RuleEvaluationContext2(ruleEngineMediator, ruleset, globalRuleset);
		
		EffectiveDateAndTime eff = ruleset.getEffectiveDateAndTime();
		if (eff != null) {
			effectiveDuration = eff.getTimeDuration();
		}
		else {
			effectiveDuration = InfiniteTimeDuration.getInstance();
		}
	}
	
	public void addFlowExecutionListener(IFlowExecutionListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("listener must not be null");
		}
		context.addFlowExecutionListener(listener);
	}

	/**
	 * A fact that is already a BvReteFact is added as it is and its own factId is returned; any
	 * other object goes to the context, which returns the id it assigned.
	 */
	public int assertFact(Object obj) throws RuleException {
		if (obj instanceof BvReteFact) {
			BvReteFact rf = (BvReteFact)obj;
			context.assertFact(rf);
			return rf.factId;
		} else {
			return context.assertObject(obj);
		}
	}
	
	/**
	 * Every fact is asserted before the flow runs, so decisions see the whole collection; an
	 * exception from one assertion stops execution before run is reached.
	 */
	public void execute(Collection facts) throws RuleException {
		Iterator it = facts.iterator();
		while (it.hasNext()) {
			assertFact(it.next());
		}
		run();
	}
	
	private void executeFlow(Flow flow) throws RuleException, ExitFlowException, AbortFlowException, EvaluationException2 {
		context.notifyBeforeExecution(flow);
		try {
			List steps = flow.getSteps();
			int stepCount = steps.size();
			int stepIndex = 0;
			// stepIndex normally moves up by one. A goto replaces it with the index of the target
			// step, so execution can move backward and repeat earlier steps, and the flow ends
			// once the index passes the last step.
			while (stepIndex < stepCount) {
				Step aStep = (Step)steps.get(stepIndex);
				try {
					executeStep(aStep);
					stepIndex++;
				}
				catch (IndexedNodeRef ex) {
					// a goto action was executed. find the step we have to
					// jump, and go there.
					int stepNumber = ex.getOrdinal();
					// Steps are matched by step number, not by list position: with steps numbered
					// 10, 20 and 30, a goto to 20 sets stepIndex to 1. An unknown number leaves -1
					// and throws. A goto inside a nested flow is caught by that flow's own loop,
					// so jumps stay within the innermost running flow.
					stepIndex = -1;
					for (int i = 0; i < stepCount; i++) {
						Step tempStep = (Step)steps.get(i);
						if (tempStep.getStepNumber() == stepNumber) {
							stepIndex = i;
							break;
						}
					}
					if (stepIndex == -1) {
						throw new RuleException(new StringBuffer("Cannot find step: ")
								.append(stepNumber).toString());					
					}
				}
			}
		} finally {
			// Runs even when an end, an abort or an error leaves the flow, so the after
			// notification always pairs with the before notification.
			context.notifyAfterExecution(flow);
		}
	}

	/**
	 * Blocks are tried in order, first the if block and then each else-if block. The first block
	 * whose decision is true runs its actions and ends the search, so later decisions are not
	 * evaluated. The else actions run only when no decision was true; when there are none, nothing
	 * happens.
	 */
	protected void executeConditionalAction(int stepNumber, ConditionalFlowAction flowAction) throws RuleException, EvaluationException2 {
		IfThenBlockFA block = flowAction.getIfThenBlock();
		if (executeIfThenBlock(stepNumber, block)) {
			return;
		}
		
		List elseIfThenBlocks = flowAction.getElseIfThenBlocks();
		for (int i = 0; i < elseIfThenBlocks.size(); i++) {
			block = (IfThenBlockFA)elseIfThenBlocks.get(i);
			if (executeIfThenBlock(stepNumber, block)) {
				return;
			}
		}

		List elseFlowActions = flowAction.getElseFlowActions();
		for (int i = 0; i < elseFlowActions.size(); i++) {
			FlowAction elseFA = (FlowAction)elseFlowActions.get(i);
			executeAction(stepNumber, elseFA);
		}
	}

	/**
	 * The called flow runs to completion inside the current step. An end action in it ends only
	 * that flow, while an abort or an error passes on to the caller.
	 */
	protected void executeFlowAction(int stepNumber, ExecuteFlowFlowAction flowAction) throws RuleException, EvaluationException2 {
		EntityRef ref = flowAction.getEntityRef();
		Flow flow = context.getFlow(ref.getName(), ref.getGuid());
		if (flow == null) {
			throw new ReteRuleException(
					new StringBuffer("Flow not found: ").append(ref.getName()).toString());
		}
		try {
			executeFlow(flow);
		} catch (ExitFlowException exitException) {
			// the nested flow has exited; continue with the calling flow
		}
	}

	/**
	 * The task runner is looked up by name and guid each time the action runs; a task that cannot
	 * be found throws ReteRuleException.
	 */
	protected void executeTaskAction(int stepNumber, ExecuteTaskFlowAction flowAction) throws RuleException, EvaluationException2 {
		EntityRef ref = flowAction.getEntityRef();
		TaskRunner executor = context.getTaskExecutor(ref.getName(), ref.getGuid());
		if (executor == null) {
			throw new ReteRuleException(
					new StringBuffer("Task not found: ").append(ref.getName()).toString());
		}
		executor.execute();
	}

	/**
	 * Flow, task and conditional actions run directly, while abort, end and goto are signalled by
	 * throwing. The finally block still sends the after notification before the exception leaves.
	 * An action type not listed here does nothing.
	 */
	protected void executeAction(int stepNumber, FlowAction flowAction) throws RuleException, EvaluationException2 {
		context.notifyBeforeExecution(flowAction);
		try {
			switch (flowAction.getFlowActionType()) {
			case FlowAction.EXECUTE_FLOW_FA: {
				executeFlowAction(stepNumber, (ExecuteFlowFlowAction)flowAction);
				break;
			}
			case FlowAction.EXECUTE_TASK_FA: {
				executeTaskAction(stepNumber, (ExecuteTaskFlowAction)flowAction);
				break;
			}
			case FlowAction.CONDITIONAL_FA: {
				executeConditionalAction(stepNumber, (ConditionalFlowAction)flowAction);
				break;
			}
			case FlowAction.ABORT_FA: {
				// The exception carries the step number and the abort message, and run stores the
				// message.
				String value = ((AbortFlowAction)flowAction).getMessage().getValue(); 
				throw new AbortFlowException(stepNumber, value);
			}
			case FlowAction.END_FA: {
				throw new ExitFlowException(stepNumber);
			}
			case FlowAction.GOTO_FA: {
				// The exception holds the current step and the goto's target step number, and the
				// enclosing executeFlow catches it.
				throw new IndexedNodeRef(stepNumber, ((GotoFlowAction)flowAction).getTargetStepNumber());
			}
			default:
			}
		} finally {
			context.notifyAfterExecution(flowAction);
		}
	}

	/**
	 * The decision is looked up and evaluated first. Only when it is true are the block's
	 * notifications sent and its actions run. The return value is the decision result, which tells
	 * executeConditionalAction whether to stop. A decision that cannot be found throws
	 * ReteRuleException.
	 */
	protected boolean executeIfThenBlock(int stepNumber, IfThenBlockFA block) throws RuleException, EvaluationException2 {
		EntityRef ref = block.getDecisionEntityRef();
		DecisionRunner executor = context.getDecisionExecutor(
				ref.getName(), ref.getGuid());
		if (executor != null) {
			boolean retVal = executor.evaluate();
			if (retVal) {
				try {
					context.notifyBeforeExecution(block);
					// execute the flow actions
					List nestedFlowActions = block.getFlowActions();
					for (int i = 0; i < nestedFlowActions.size(); i++) {
						FlowAction flowAction = (FlowAction)nestedFlowActions.get(i);
						executeAction(stepNumber, flowAction);
					}
				} finally {
					context.notifyAfterExecution(block);
				}
			}
			return retVal;
		} else {
			throw new ReteRuleException(
					new StringBuffer("Decision not found: ").append(ref.getName()).toString());
		}
	}

	/**
	 * The step's actions run in list order under the step's own number; a goto, end or abort
	 * thrown by one action skips the rest of them.
	 */
	protected void executeStep(Step step) throws RuleException, EvaluationException2 {
		context.notifyBeforeExecution(step);
		try {
			List flowActions = step.getFlowActions();
			int count = flowActions.size();
			for (int i = 0; i < count; i++) {
				FlowAction flowAction = (FlowAction)flowActions.get(i);
				executeAction(step.getStepNumber(), flowAction);
			}
		}
		finally {
			context.notifyAfterExecution(step);
		}
	}
	
	/**
	 * Returns null unless an abort is still recorded.
	 */
	public String getAbortMessage() {
		if (executionAborted) {
			return abortMessage;
		} else {
			return null;
		}
	}
	
	public List getAssertedObjectsToBeReturned() {
		return context.getAssertedObjects();
	}

	public int getFactsCount() {
		return context.getFactCount();
	}
	
	public IFlowEvaluationContext getFlowEvaluationContext() {
		return context;
	}
		
	public BvReteFact getReteFactById(int id) {
		return context.findFactById(id);
	}

	public BvReteFact getReteFactByIndex(int index) {
		return context.getFactAt(index);
	}

	public Ruleset getRuleset() {
		return ruleset;
	}
	
	public TimeDuration getRulesetEffectiveDuration() {
		return effectiveDuration;
	}
	
	/**
	 * Returns the raw data held in the context's Value, or null when the variable has no value.
	 */
	public Object getVariableValue(String variableName) {
		Value value = context.getVariableValue(variableName);
		if (value != null) {
			return value.fData;
		} else {
			return null;
		}
	}
	
	/**
	 * Returns true when the ruleset has no resource PIN or an empty one. Otherwise the decoded PIN
	 * must give exactly four parts, and the first must equal the ruleset's project name; if not,
	 * the problem is logged and a RuleException is thrown. Only an evaluation license has an
	 * expiry, so only then can the result be false.
	 */
	private boolean checkLicense(Ruleset ruleset) throws RuleException {
		// decode the resource pin and find the time until which this ruleset has to run
		String resourcePIN = ruleset.getResourcePIN();
		if (resourcePIN != null && resourcePIN.length() != 0) {
			String[] strArr = null;
			try {
				strArr = ResourcePINHandler.decodeResourcePIN(resourcePIN);
			} catch (Exception e) {
				logInvalidLicense(ruleset.getName(), ruleset.getProjectName());
				throw new RuleException(new StringBuffer("Ruleset ")
						.append(ruleset.getName()).append(" in project ").append(ruleset.getProjectName()).append(" does not contain a valid license")
						.toString());
			}
			if (strArr == null || strArr.length != 4) {
				logInvalidLicense(ruleset.getName(), ruleset.getProjectName());
				throw new RuleException(new StringBuffer("Ruleset ")
						.append(ruleset.getName()).append(" in project ").append(ruleset.getProjectName()).append(" does not contain a valid license. ")
						.append("Unexpected return parameters while validating license.").toString());
			}
			String projectName = strArr[0];
			if (!projectName.equals(ruleset.getProjectName())) {
				logInvalidLicense(ruleset.getName(), ruleset.getProjectName());
				throw new RuleException(new StringBuffer("Ruleset ")
						.append(ruleset.getName()).append(" in project ").append(ruleset.getProjectName()).append(" does not contain a valid license")
						.toString());
			}
			String licenseType = strArr[1];
			// only evaluation licenses carry an expiry time
			if (licenseType.equals("Evaluation") ) {
				String expDate = strArr[2];
				// The third part is read as milliseconds since the epoch and compared with the
				// current time. For example, an expiry of 1000 with a current time of 2000 counts
				// as expired. A part that is not a number throws NumberFormatException.
				long l = Long.parseLong(expDate);				
				if (System.currentTimeMillis() > (l)) {
					logEvaluationExpired(ruleset.getName(), ruleset.getProjectName());
					return false;
				}
				else {
					return true;
				}
			}
		}
		return true; // if resourcePIN is absent, we allow the ruleset to run
	}

	// logs to both stdout and stderr
	private void logEvaluationExpired(String rulesetName, String projectName) {
		System.out.println();
		System.out.println(" ###############################################");
		System.out.println(new StringBuffer(" Evaluation expired for Ruleset '")
			.append(rulesetName).append("' in Project '").append(projectName).append("'- contact sales@vendor.example").toString());
		System.out.println(" ###############################################");
		System.out.println();
		
		System.err.println();
		System.err.println(" ###############################################");
		System.err.println(new StringBuffer(" Evaluation expired for Ruleset '")
			.append(rulesetName).append("' in Project '").append(projectName).append("'- contact sales@vendor.example").toString());
		System.err.println(" ###############################################");
		System.err.println();
	}

	/**
	 * Prints the same framed invalid-license banner to standard output and to standard error.
	 */
	private void logInvalidLicense(String rulesetName, String projectName) {
		System.out.println();
		System.out.println(" ###############################################");
		System.out.println(new StringBuffer(" Invalid license for Ruleset '")
			.append(rulesetName).append("' in Project '").append(projectName).append("'- contact sales@vendor.example").toString());
		System.out.println(" ###############################################");
		System.out.println();
		
		System.err.println();
		System.err.println(" ###############################################");
		System.err.println(new StringBuffer(" Invalid license for Ruleset '")
			.append(rulesetName).append("' in Project '").append(projectName).append("'- contact sales@vendor.example").toString());
		System.err.println(" ###############################################");
		System.err.println();
	}

	public void removeFlowExecutionListener(IFlowExecutionListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("listener must not be null");
		}
		context.removeFlowExecutionListener(listener);
	}
	
	/**
	 * Clears the engine's abort state and leaves the rest of the reset to the context.
	 */
	public void reset() throws RuleException {
		executionAborted = false;
		abortMessage = null;
		context.reset();
	}
	
	public void retractFact(BvReteFact rf) throws ReteRuleException {
		context.retractFact(rf);
	}

	public void retractFactId(int id) throws ReteRuleException {
		context.retractFactById(id);
	}
	
	/**
	 * The main flow is looked up by the ruleset's main flow name and guid before any notification
	 * is sent, so a missing main flow fails without ruleset notifications. An end action in the
	 * main flow counts as normal completion. An abort is recorded rather than thrown, and
	 * EvaluationException2 is wrapped in a RuleException. An abort flag from an earlier run is not
	 * cleared here.
	 */
	public void run() throws RuleException {
		String mainFlowName = ruleset.getMainFlowName();
		String mainFlowGuid = ruleset.getMainFlowGuid();
		Flow mainFlow = context.getFlow(mainFlowName, mainFlowGuid);
		
		if (mainFlow == null) {
			throw new RuleException(
				new StringBuffer("Main flow not found: ").append(mainFlowName).toString());
		}
		context.notifyBeforeExecution(ruleset);
		try {
			executeFlow(mainFlow);
		} catch (ExitFlowException exitException) {
		} catch (AbortFlowException ex) {
			executionAborted = true;
			abortMessage = ex.getAbortMessage();
		} catch (EvaluationException2 ex) {
			throw new RuleException(ex.getMessage(), ex);
		} finally {
			context.notifyAfterExecution(ruleset);
		}
	}
	
	/**
	 * The variable must already exist in the context. The new object is wrapped in a Value whose
	 * type comes from the variable's declared type through BvValueTypes.toValueType.
	 */
	public void setVariableValue(String variableName, Object newValue) throws RuleException {
		Variable variable = context.getVariable(variableName);
		if (variable == null) {
			throw new IllegalArgumentException(
					new StringBuffer("No variable found with name: ").append(variableName).toString());
		}
		int type = BvValueTypes.toValueType(variable.getType());
		Value value = new Value(newValue, type);
		context.setVariable(variableName, value, false);
	}

	public boolean wasExecutionAborted() {
		return executionAborted;
	}
}
