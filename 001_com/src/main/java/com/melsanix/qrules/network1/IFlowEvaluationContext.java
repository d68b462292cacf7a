/*
 * Declares the context that FlowEngine drives. It looks up flows, task runners, decision runners
 * and action rule evaluators by name and guid, gives access to facts and to the listener list, and
 * has a before and an after notification method for each executable element kind. FlowEngine calls
 * a notifyBefore method as an element starts and the matching notifyAfter method in a finally
 * block.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.Decision;
import com.melsanix.qrules.rom.Flow;
import com.melsanix.qrules.rom.FlowAction;
import com.melsanix.qrules.rom.IfThenBlockFA;
import com.melsanix.qrules.rom.IfThenBlockTA;
import com.melsanix.qrules.rom.RefAction;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.Step;
import com.melsanix.qrules.rom.Task;
import com.melsanix.qrules.rom.TaskAction;
import com.melsanix.qrules.rom.XmlAction;

import java.util.List;

public interface IFlowEvaluationContext extends RuleEvaluationContext {

	void addFlowExecutionListener(IFlowExecutionListener listener);

	IEvaluationContext.Scope createMemoryScope();

	ActionRuleEvaluator getActionRuleEvaluator(String name, String guid);

	List getAllFacts();

	/**
	 * FlowEngine treats a null result as a missing decision and throws ReteRuleException.
	 */
	DecisionRunner getDecisionExecutor(String name, String guid);
	
	List getFacts(String name);
	
	/**
	 * FlowEngine treats a null result as a missing flow, and both run and nested flow actions
	 * throw on it.
	 */
	Flow getFlow(String name, String guid);

	List getFlowExecutionListeners();

	IRuleEngineMediator getRuleEngineMediator();

	/**
	 * A null result makes FlowEngine throw ReteRuleException naming the task.
	 */
	TaskRunner getTaskExecutor(String name, String guid);

	void notifyAfterExecution(Action action);

	void notifyAfterExecution(ActionRule actionRule);

	void notifyAfterExecution(Decision decision);

	void notifyAfterExecution(Flow flow);

	void notifyAfterExecution(FlowAction flowAction);

	void notifyAfterExecution(IfThenBlockFA block);

	void notifyAfterExecution(IfThenBlockTA block);

	void notifyAfterExecution(RefAction refAction);

	void notifyAfterExecution(Ruleset ruleset);

	void notifyAfterExecution(Step step);

	void notifyAfterExecution(Task task);

	void notifyAfterExecution(TaskAction taskAction);

	void notifyAfterExecution(XmlAction xmlAction);
	
	void notifyBeforeExecution(Action action);

	void notifyBeforeExecution(ActionRule actionRule);

	void notifyBeforeExecution(Decision decision);

	void notifyBeforeExecution(Flow flow);

	void notifyBeforeExecution(FlowAction flowAction);

	void notifyBeforeExecution(IfThenBlockFA block);

	void notifyBeforeExecution(IfThenBlockTA block);

	void notifyBeforeExecution(RefAction refAction);

	void notifyBeforeExecution(Ruleset ruleset);

	void notifyBeforeExecution(Step step);

	void notifyBeforeExecution(Task task);

	void notifyBeforeExecution(TaskAction taskAction);

	void notifyBeforeExecution(XmlAction xmlAction);

	void removeFlowExecutionListener(IFlowExecutionListener listener);
	
	/**
	 * FlowEngine.reset calls this after clearing its own abort state.
	 */
	void reset() throws ReteRuleException;

}
