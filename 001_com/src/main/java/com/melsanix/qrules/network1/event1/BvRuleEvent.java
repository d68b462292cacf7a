/*
 * Names the rule an event concerns within its project and ruleset. reset swaps only the rule name
 * so the event can be reused, and toString returns that name, or null if none was given.
 */
package com.melsanix.qrules.network1.event1;

public class BvRuleEvent extends BvAbstractEngineEvent {

  protected String ruleName;

  public BvRuleEvent(String projectName, String rulesetName) {
    super(projectName, rulesetName);
  }

  public BvRuleEvent(String projectName, String rulesetName, String ruleName) {
    this(projectName, rulesetName);
    this.ruleName = ruleName;
  }

  public String getRuleName() {
    return (ruleName);
  }

  public void reset(String ruleName) {
    this.ruleName = ruleName;

  }

  public String toString() {
    return (ruleName);
  }
}
