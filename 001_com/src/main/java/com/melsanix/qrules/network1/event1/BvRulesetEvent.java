/*
 * Marks a ruleset invocation. reset overwrites both inherited names for reuse, and toString
 * renders them as [project:ruleset], printing null for a missing name.
 */
package com.melsanix.qrules.network1.event1;

public class BvRulesetEvent extends BvAbstractEngineEvent {

  public BvRulesetEvent(String projectName, String rulesetName) {
    super(projectName, rulesetName);
  }

  public void reset(String projectName, String rulesetName) {
    this.projectName = projectName;
    this.rulesetName = rulesetName;
  }

  public String toString() {
    return new StringBuffer("[").append(projectName).append(":").append(
        rulesetName).append("]").toString();
  }
}
