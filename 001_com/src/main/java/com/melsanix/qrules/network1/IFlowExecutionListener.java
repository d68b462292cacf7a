/*
 * Receives a before and an after callback for each executable element kind of a ruleset, and is
 * registered through FlowEngine.addFlowExecutionListener, which rejects null. FlowEngine sends the
 * matching notifications for the ruleset, flows, steps, flow actions and if-then blocks in nested
 * order: an element's before comes ahead of those of the elements it contains, and its after
 * follows theirs, even when a goto, end or abort unwinds execution.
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

public interface IFlowExecutionListener {

	void afterExecute(Action action);
	void afterExecute(ActionRule actionRule);
	void afterExecute(Decision decision);
	void afterExecute(Flow flow);
	void afterExecute(FlowAction flowAction);
	void afterExecute(IfThenBlockFA block);
	void afterExecute(IfThenBlockTA block);
	void afterExecute(RefAction refAction);
	void afterExecute(Ruleset ruleset);
	void afterExecute(Step step);
	void afterExecute(Task task);
	void afterExecute(TaskAction taskAction);
	void afterExecute(XmlAction xmlAction);

	void beforeExecute(Action action);
	void beforeExecute(ActionRule actionRule);
	void beforeExecute(Decision decision);
	void beforeExecute(Flow flow);
	void beforeExecute(FlowAction flowAction);
	void beforeExecute(IfThenBlockFA block);
	void beforeExecute(IfThenBlockTA block);
	void beforeExecute(RefAction refAction);
	void beforeExecute(Ruleset ruleset);
	void beforeExecute(Step step);
	void beforeExecute(Task task);
	void beforeExecute(TaskAction taskAction);
	void beforeExecute(XmlAction xmlAction);
	
}
