/*
 * Creates activations according to the DebugMode property. The default "ruleset" gives a
 * DebuggableActivation linked back to this factory, "project" gives a
 * DebuggableActivationForProject, and any other value makes createActivation return null. All
 * activations share one ReteExpressionEvaluator and the debug context. The factory also holds the
 * nesting-level counter those activations change. Their trace and event text goes to the context's
 * message sender while debugging is enabled; otherwise traces go to the logger and events are
 * dropped. The constructor pushes the debug properties into the static prefixes of both activation
 * classes, so a newer factory changes them for all activations.
 */
package com.melsanix.qrules.network;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;
import com.melsanix.qrules.debug.ReteDebugContext;
import com.melsanix.qrules.rom.RulePriority;

import java.util.Properties;

public class DebuggableActivationFactory implements ActivationFactory {
    private ReteDebugContext debugContext;
    private String debugMode;
    private static final Logger logger = LogManager.getLogger("QUICKRULES_DEBUG");
    private int level;
    private boolean debugEnabled = true;
    private ReteExpressionEvaluator activationEvaluator;

    public DebuggableActivationFactory(ReteDebugContext debugContext) {
        this.debugContext = debugContext;
        level = 0;
        Properties props = debugContext.getDebugProperties();
        DebuggableActivation.setDebugProperties(debugContext.getDebugProperties());
        DebuggableActivationForProject.setDebugProperties(debugContext.getDebugProperties());
        debugMode = props.getProperty("DebugMode", "ruleset");
        // One evaluator instance is passed to every activation this factory creates.
        activationEvaluator = new ReteExpressionEvaluator();

    }

    /**
     * Only logs the ruleset name; no activation state is touched.
     */
    public void clearActivations(String rulesetName) {
        logger.debug("Invoking " + rulesetName + " ------------------------");
    }

    public Activation createActivation(ReteToken rt, String rule, RulePriority priority) {
        Activation activation = null;
        if (debugMode.equals("ruleset")) {
            activation = new DebuggableActivation(this, rt, rule, priority, activationEvaluator);
            ((DebuggableActivation) activation).setDebugContext(debugContext);
        }
        else if (debugMode.equals("project")) {
            activation = new DebuggableActivationForProject(rt, rule, priority, activationEvaluator);
            ((DebuggableActivationForProject) activation).setDebugContext(debugContext);
        }


        return activation;
    }

    public void debugEvent(String message) {
        // Events are dropped when debugging is off or the context has no message sender.
        if (debugEnabled && debugContext.getMessageSender() != null) {
            debugContext.getMessageSender().sendMessage(message);
        }
    }

    public void debugTrace(String message) {
        // While debugging is on, a trace is sent unchanged to the message sender, or dropped when
        // there is none.
        if (debugEnabled) {
            if (debugContext.getMessageSender() != null) {
                debugContext.getMessageSender().sendMessage(message);
            }
        }
        else {
            // Strips the trace prefix and the level from the message before logging it.
            if (message.indexOf(":TRACE7-E/2CE96101ACDC:") != -1) {
                int length = ":TRACE7-E/2CE96101ACDC:".length() + 1;//plus the "\n" at the start.
                message = message.substring(length);
                // The text before the first colon is the level. For "\n" + prefix + "2:FIRING..."
                // this leaves "FIRING...". If the text is not a number, mLevel stays 0 but the
                // text is still removed.
                int index = message.indexOf(":");
                int mLevel = 0;
                if (index != -1) {
                    String levelText = message.substring(0, index);
                    try {
                        mLevel = Integer.parseInt(levelText);
                    }
                    catch (Exception e) {
                    }
                    message = message.substring(index + 1);
                }
                String space = "";
                for (int j = 0; j < mLevel; j++) {
                    space = space + "\t";
                }
            }
            logger.debug(message);
        }
    }

    /**
     * The counter is a plain int shared by every activation this factory creates, and it has no
     * synchronization.
     */
    public void decrementLevel() {
        level--;
    }

    public void incrementLevel() {
        level++;
    }

    /**
     * Passing false routes traces to the logger and drops events.
     */
    public void isBeingDebugged(boolean flag) {
        debugEnabled = flag;
    }

    public int level() {
        return level;
    }

    public void resetLevel() {
        level = 0;
    }
}
