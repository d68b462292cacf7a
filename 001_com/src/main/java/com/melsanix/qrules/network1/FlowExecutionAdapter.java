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

/**
 * Listener with empty bodies for every before and after hook, so subclasses override only the
 * events they need.
 */
public abstract class FlowExecutionAdapter implements IFlowExecutionListener {

  public void beforeExecute(Flow flow) {
    // Do nothing
  }
  public void afterExecute(Flow flow) {
    // Do nothing
  }

  public void beforeExecute(Decision decision) {
    // Do nothing
  }

  public void afterExecute(Decision decision) {
    // Do nothing
  }

  public void beforeExecute(IfThenBlockTA ifBlock) {
    // Do nothing
  }

  public void afterExecute(IfThenBlockTA ifBlock) {
    // Do nothing
  }

  public void beforeExecute(IfThenBlockFA ifBlock) {
    // Do nothing
  }

  public void afterExecute(IfThenBlockFA ifBlock) {
    // Do nothing
  }

  public void beforeExecute(Step step) {
    // Do nothing
  }

  public void afterExecute(Step step) {
    // Do nothing
  }

  public void beforeExecute(Task task) {
    // Do nothing
  }

  public void afterExecute(Task task) {
    // Do nothing
  }

  public void beforeExecute(TaskAction taskAction) {
    // Do nothing
  }

  public void afterExecute(TaskAction taskAction) {
    // Do nothing
  }

  public void beforeExecute(FlowAction flowAction) {
    // Do nothing
  }

  public void afterExecute(FlowAction flowAction) {
    // Do nothing
  }

  public void beforeExecute(Ruleset ruleset) {
    // Do nothing
  }

  public void afterExecute(Ruleset ruleset) {
    // Do nothing
  }

  public void beforeExecute(ActionRule ruleAction) {
    // Do nothing
  }

  public void afterExecute(ActionRule ruleAction) {
    // Do nothing
  }

  public void beforeExecute(RefAction actionRef) {
    // Do nothing
  }

  public void afterExecute(RefAction actionRef) {
    // Do nothing
  }

  public void beforeExecute(Action action) {
    // Do nothing
  }

  public void afterExecute(Action action) {
    // Do nothing
  }

  public void beforeExecute(XmlAction action) {
    // Do nothing
  }

  public void afterExecute(XmlAction action) {
    // Do nothing
  }
}
