package com.melsanix.qrules.network1;

import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.rete.IReteEvaluationContext;
import com.melsanix.qrules.rom.ActionRule;

import org.w3c.dom.Element;

/**
 * The context that a Rete network presents to its nodes, its agenda and the
 * activations that fire its rules.
 */
public interface ReteContext extends RuleEvaluationContext, IReteEvaluationContext
{
    /**
     * One object serves as both the rule evaluation context and the Rete evaluation context.
     */
    public BvAgenda getAgenda();
    public boolean isRunning();
    public boolean hasPendingChanges();
    /**
     * Marks that facts are being bound again while a rule activation fires.
     */
    public void setActivating(boolean activating);
    public ConditionEvaluator getConditionEvaluator();

    /**
     * Rules are passed as ActionRule, while actions are passed as plain Object.
     */
    public void beginFiring();
    public void beginRule(ActionRule rule);
    public void endRule(ActionRule rule);
    /**
     * Taking Object lets both Action and XmlAction be passed, as createActionDetail accepts.
     */
    public void enterAction(Object action);
    public void exitAction(Object action);

    /**
     * Adds the fact to working memory again, asserting it through the network.
     */
    public void addFact(BvReteFact fact) throws RuleException;
    public void assertXmlElement(Element element) throws RuleException;

    /**
     * Asserting and retracting each have a before and an after event for the same fact.
     */
    public void fireFactAsserting(BvReteFact reteFact);
    public void fireFactAsserted(BvReteFact reteFact);
    public void fireFactRetracting(BvReteFact reteFact);
    public void fireFactRetracted(BvReteFact reteFact);
    public void fireTokenAdded(String ruleName, BvReteToken token);
    public void fireRuleExcluded(String ruleName, String excludingRuleName);

    /**
     * Rule changes are identified by rule name only.
     */
    public void ruleActivated(String ruleName, String activatingRuleName);
    public void ruleDeactivated(String ruleName, String deactivatingRuleName);
    public void ruleTokenRemoved(String ruleName, BvReteToken token);
}
