/*
 * Lets one high rule suppress the activations of lower rules: the node is attached as a child of
 * the high terminal node and of each lower terminal node, and reacts to the tokens they send. A
 * token asserted by the high node is stored and makes every permitted lower-rule activation
 * inactive; a token asserted by a lower node is checked against the stored high tokens; retracting
 * a high token reactivates the permitted lower activations. count and counts track the outstanding
 * deactivations, overall and per lower rule.
 */
package com.melsanix.qrules.network;

import com.melsanix.qrules.network.event.MutexEvent;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <code>MutexNode</code> A MutexNode watches
 * for activations on TerminalNodes.
 *
 */
public class MutexNode extends ParentTrackingNode {
    private String highRule;
    private String lowRule;
    private TerminalNode highNode;
    private List lowerNodes;
    private MutexEvent mutexEvent;
    private Map counts;
    private List highTokens;
    /**
     * Total deactivations minus reactivations across all lower rules; counts holds the same per
     * rule name.
     */
    int count;

    /**
     * Constructor for MutexNode
     */
    public MutexNode(TerminalNode high, TerminalNode low) throws ReteException {
        // The delegated constructor attaches this node to the high node, then this one attaches it
        // to the single lower node.
        this(high, low.getRuleName());
        lowerNodes.add(low);
        low.attachChild(this);
    }

    private MutexNode(TerminalNode high, String lowRule) throws ReteException {
        count = 0;
        depth = ReteNode.MUTEX_DEPTH;
        highNode = high;
        highNode.attachChild(this);
        highRule = high.getRuleName();
        this.lowRule = lowRule;
        lowerNodes = new ArrayList();
        counts = new HashMap(21);
        highTokens = new ArrayList();
    }

    public MutexNode(TerminalNode high, Map lower) throws ReteException {
        // The low rule name is recorded as "*" when the lower nodes come from a map.
        this(high, "*");
        addLowerNodes(lower);
    }

    /**
     * Adds a lower terminal node.
     *
     * @param t
     */
    void addLowerNode(TerminalNode t) throws ReteException {
        // The high node and nodes already present are skipped, so no node is attached twice and
        // the high rule never suppresses itself.
        if (t == null || t == highNode)
            return;
        if (!lowerNodes.contains(t)) {
            lowerNodes.add(t);
            t.attachChild(this);
        }
    }

    /**
     * Adds all terminal nodes of the map as lower nodes.
     *
     * @param lower
     */
    void addLowerNodes(Map lower) throws ReteException {
        for (Iterator it = lower.values().iterator(); it.hasNext(); addLowerNode((TerminalNode) it.next()));
    }

    /**
     * Clears the deactivation counts; stored high tokens are cleared only by a CLEAR token in
     * activate.
     */
    public void reset() {
        count = 0;
        counts.clear();
    }

    private void decrementCount(String rule) {
        count--;
        // This local count shadows the field decremented above; it expects an entry for rule,
        // which incrementCount created.
        int count = ((Integer) counts.get(rule)).intValue();
        counts.put(rule, new Integer(--count));
    }

    public boolean activate(ReteToken t)
            throws ReteException {
        // add
        if (t.getTag() == ReteToken.ASSERT) {
            if (t.getSender() == highNode) {
                // A repeated assert of an equal token is stored once.
                if (!highTokens.contains(t))
                    highTokens.add(t);
                Enumeration activations = t.getEngine().getActivations();
                while (activations.hasMoreElements()) {
                    Activation activation = (Activation) activations.nextElement();
                    // Every activation of a lower rule that permits this token is set inactive and
                    // counted.
                    if (isLowerRule(activation.getRule()) && activation.hasPermissionToToggleState(t)) {
                        activation.setInactive(highRule, mutexEvent);
                        incrementCount(activation.getRule());
                    }
                }
                return true;
            } else {
                // Without a stored high token there is nothing to suppress the new lower
                // activation.
                if (highTokens.size() == 0)
                    return false;
                String ruleName = ((TerminalNode) t.getSender()).getRuleName();
                List actives = t.getEngine().getActivations(ruleName, t);
                for (Iterator it = actives.iterator(); it.hasNext();) {
                    Activation activation = (Activation) it.next();
                    // An activation is set inactive and counted once for each stored high token
                    // that permits it, so two such tokens add two to its rule's count.
                    for (int i = 0; i < highTokens.size(); i++) {
                        ReteToken oneToken = (ReteToken) highTokens.get(i);
                        if (!activation.hasPermissionToToggleState(oneToken)) continue;
                        activation.setInactive(highRule, mutexEvent);
                        incrementCount(ruleName);
                    }

                }

                return true;
            }
        }
        // retract
        if (t.getTag() == ReteToken.RETRACT) {
            // Retracts from lower nodes fall through and change nothing here.
            if (t.getSender() == highNode) {
                boolean wasContained = false;
                for (int i = highTokens.size() - 1; i >= 0; i--) {
                    ReteToken oldToken = (ReteToken) highTokens.get(i);
                    if (oldToken.contains(t)) {
                        highTokens.remove(i);
                        wasContained = true;
                    }
                }

                Enumeration activations = t.getEngine().getActivations();
                while (activations.hasMoreElements()) {
                    Activation activation = (Activation) activations.nextElement();
                    boolean reactivated = false;
                    if (isLowerRule(activation.getRule()) && activation.hasPermissionToToggleState(t)) {
                        reactivated = activation.reActivate(highRule, mutexEvent);
                        // Counts fall only when the activation actually reactivates.
                        if (reactivated)
                            decrementCount(activation.getRule());
                    }
                }

            }
        } else if (t.getTag() == ReteToken.CLEAR) {
            // reset
            highTokens.clear();
        }
        return false;
    }

    public boolean equals(Object other) {
        return other == this;
    }

    /**
     * Method getCount.
     *
     * @return int
     */
    public int getCount() {
        return count;
    }

    /**
     * Method getHighRule.
     *
     * @return String
     */
    public String getHighRule() {
        return highRule;
    }

    /**
     * Method getLowRule.
     *
     * @return String
     */
    public String getLowRule() {
        return lowRule;
    }

    /**
     * Method getCounts.
     *
     * @return Map
     */
    public Map getCounts() {
        return counts;
    }

    /**
     * @param rule
     */
    private void incrementCount(String rule) {
        count++;
        Integer lowCount = (Integer) counts.get(rule);
        int count = 0;
        if (lowCount != null)
            count = lowCount.intValue();
        counts.put(rule, new Integer(++count));
    }

    /**
     * @param rule
     */
    private boolean isLowerRule(String rule) {
        for (int i = 0; i < lowerNodes.size(); i++)
            if (((TerminalNode) lowerNodes.get(i)).getRuleName().equals(rule)) return true;

        return false;
    }

    public void setContext(ReteContext context) {
        super.setContext(context);
        String projectName = context.getProjectName();
        String rulesetName = context.getRulesetName();
        // mutexEvent stays null until this runs, so activations before it pass a null event to
        // setInactive and reActivate.
        mutexEvent = new MutexEvent(projectName, rulesetName, highRule, lowRule);
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        String result = " Mutex [ ";
        result += highRule + " higher than " + lowRule;
        result += " ]";
        return result;
    }
}
