package com.melsanix.qrules.engine;

import java.io.Serializable;

/**
 * The InvocationListener interface can be implemented by users.
 * Listeners can be registered with ProjectContext objects using
 * the setInvocationListener() method.  When so registered, these listeners
 * are notified just prior to and also just after executing a ruleset.
 *
 */
public interface InvocationListener extends Serializable {

    /**
     * This method is automatically called after a ruleset finishes
     * its invocation during rule execution.
     *
     * @param rulesetName The name of the ruleset that was invoked.
     * @param context The ProjectContext object.
     */
    public void afterInvokingRuleset(String rulesetName, ProjectContext context);

    /**
     * This method is called automatically before a ruleset is actually invoked.
     *
     * @param rulesetName The name of the ruleset that is about to be invoked.
     * @param context The ProjectContext object.
     *
     * @return  boolean indicating whether or not to proceed with this
     *          ruleset's invocation.
     *          <p>
     *          If true, the invocation will continue as if this method was
     *          not called.
     *          If false, the ruleset will not be invoked.
     */
    public boolean beforeInvokingRuleset(String rulesetName, ProjectContext context);
}
