package com.melsanix.qrules.network1;

import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.rom.Ruleset;

import org.w3c.dom.Element;

/**
 * The interface presented during rule evaluations to objects that will
 * execute in response to events like condition updates.
 */

public interface RuleEvaluationContext extends IEvaluationContext {
  /**
   * Returns an int status from adding rule content read from the given XML element.
   */
  public int addFromXml(Element ruleNode) throws RuleException;
  
  /**
   * Asserts the given fact into working memory.
   * @param fact the object to be asserted to WM.
   */
  public void assertFact(BvReteFact fact) throws RuleException;
  
  /**
   * This method takes a bean or object and asserts it into working memory as a
   * fact.
   *
   * @param anObject a bean to be asserted into WM as an object
   */
  public int assertObject(java.lang.Object anObject) throws RuleException;
  
  /**
   * This method takes any Object and asserts it into working memory as a
   * fact.
   *
   * @param anObject any object to be asserted into WM as an object
   * @param complex indicates whether the specified object is a complex object.
   */
  public int assertObject(java.lang.Object anObject, boolean complex) throws RuleException;
  
  public DecisionTableEvaluator2 getNetwork(String name, String networkType);
  public NodeEvaluator getWorkingMemory();
  public void retractFact(BvReteFact fact) throws RuleException;
  /**
   * reevaluateNetwork selects whether the change also triggers reevaluation of the network.
   */
  public void setVariable(String name, Value value, boolean reevaluateNetwork) throws RuleException;
  public Ruleset getRuleset();  
}
