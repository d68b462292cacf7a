/*
 * Passes the flow engine's before and after callbacks for each ROM element on to a debugger. Every
 * beforeExecute pushes the element onto locationStack and every afterExecute pops it, so the
 * current location follows the element now running. Most callbacks also mark this engine as
 * current in the shared ReteDebugContext and send an "Executing:" trace. The callbacks for the
 * action kinds check for a breakpoint, and on a hit they block the engine thread on the context's
 * monitor until it is resumed. beforeExecute(Ruleset) must run first, because it clears the stack
 * and resets depth and rootFlowPending.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.debug.BreakPoint;
import com.melsanix.qrules.debug.MessageSender;
import com.melsanix.qrules.debug.ReteDebugContext;
import com.melsanix.qrules.networkcommon.DecisionLocation;
import com.melsanix.qrules.networkcommon.FlowLocation;
import com.melsanix.qrules.networkcommon.Location;
import com.melsanix.qrules.networkcommon.LocationSerializer;
import com.melsanix.qrules.networkcommon.ROMLocationFinderStack;
import com.melsanix.qrules.networkcommon.RuleLocation;
import com.melsanix.qrules.networkcommon.TaskLocation;
import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.AssignTaskAction;
import com.melsanix.qrules.rom.Decision;
import com.melsanix.qrules.rom.Flow;
import com.melsanix.qrules.rom.FlowAction;
import com.melsanix.qrules.rom.I18NString;
import com.melsanix.qrules.rom.IfThenBlockFA;
import com.melsanix.qrules.rom.IfThenBlockTA;
import com.melsanix.qrules.rom.LocalVariable;
import com.melsanix.qrules.rom.RefAction;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.Step;
import com.melsanix.qrules.rom.Task;
import com.melsanix.qrules.rom.TaskAction;
import com.melsanix.qrules.rom.Variable;
import com.melsanix.qrules.rom.XmlAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * <p>
 * Flow execution listener which interacts with a
 * {@link ReteDebugContext} and {@link MessageSender}
 * to execute the decisioning engine in debug mode.
 * </p>
 *
 */
public class DebugFlowExecutionListener extends FlowExecutionAdapter {
    
    /**
     * Shared with the debugger side: it holds breakpoints, the mode, the resumed flag and the
     * message sender, and its monitor is what a stopped engine thread waits on.
     */
    private ReteDebugContext debugContext;
    
    private FlowEngine flowEngine;

    /**
     * Mirrors the ROM elements now executing, from the ruleset at the bottom to the innermost
     * action on top; breakpoints, traces and variable scoping all read it.
     */
    private ROMLocationFinderStack locationStack;

    /**
     * Both prefixes are put in front of every outgoing message so the receiver can tell events
     * from traces.
     */
    private String eventPrefix;
    private String tracePrefix;
    /**
     * Nesting level of tasks, decisions and non-root flows, written into every trace; each
     * increment in a beforeExecute is undone in the matching afterExecute.
     */
    private int depth;
    // Run to: step mode resumes once this location has executed
    private Location pendingLocation;
    // Step out: step mode resumes once this enclosing location has executed
    private Location stepLocation;
    /**
     * True until the first flow after a ruleset starts, so that outermost flow leaves depth at 0.
     */
    private boolean rootFlowPending;
    /**
     * Constructor
     */
    public DebugFlowExecutionListener(ReteDebugContext debugContext,
                                      FlowEngine flowEngine) {
        super();
        if (debugContext == null) {
            throw new IllegalArgumentException("debugContext must not be null");
        }
        if (flowEngine == null) {
            throw new IllegalArgumentException("flowEngine must not be null");
        }
        this.flowEngine = flowEngine;
        this.debugContext = debugContext;
        this.locationStack = new ROMLocationFinderStack();
        // The "eventprefix" and "traceprefix" properties, when present, override the built-in
        // prefixes set just below.
        Properties debugProperties = debugContext.getDebugProperties();
        if (debugProperties != null) {
            eventPrefix = debugProperties.getProperty("eventprefix");
            tracePrefix = debugProperties.getProperty("traceprefix");
        }
        if (tracePrefix == null) {
            tracePrefix
                    = ":TRACE7-E/2CE96101ACDC:";
        }

        if (eventPrefix == null) {
            eventPrefix
                    = ":EVENT7-E/2CE96101ACDC:";
        }
        this.rootFlowPending = true;
    }

    public void afterExecute(Action action) {
        this.debugContext.setCurrentEngine(this.flowEngine);
        //check for ASSIGN
        if (action.getType() == Action.ASSIGN) {
            // Only ASSIGN actions that name a variable are traced, and the value is read back from
            // the evaluation context after the assignment, so the trace shows the new value; if
            // the variable has no value, no trace is sent.
            String varName = action.getVarName();
            if (varName != null) {
                IFlowEvaluationContext evalContext
                        = this.flowEngine.getFlowEvaluationContext();
                Value value
                        = evalContext.getVariableValue(varName);
                if (value != null) {
                    String trace
                            = new StringBuffer("ASSIGNED: Variable : \"")
                                    .append(varName).append("\" now has the value: ").append(value.fData).toString();
                    this.sendTrace(trace);
                }
            }
        }
        // handleStepMode runs before popLocation so the current location is still this action and
        // can match a pendingLocation or stepLocation recorded at its breakpoint.
        this.handleStepMode();
        this.popLocation(action);
    }

    public void afterExecute(ActionRule rule) {
        this.debugContext.setCurrentEngine(this.flowEngine);
        this.handleStepMode();
        this.popLocation(rule);
    }
    public void afterExecute(Decision decision) {
        this.debugContext.setCurrentEngine(this.flowEngine);
        this.handleStepMode();
        this.popLocation(decision);
        // Undoes the increment made in beforeExecute(Decision).
        this.depth--;
    }

    public void afterExecute(Flow flow) {
        this.debugContext.setCurrentEngine(this.flowEngine);
        this.handleStepMode();
        this.popLocation(flow);
        // Example: ruleset, then root flow (depth stays 0), then a task (1), then a nested flow
        // (2); when the nested flow ends, depth goes back to 1, and when the root flow ends at 0
        // it is not lowered.
        if (this.depth != 0) {
            // The root flow does not increase the depth
            this.depth--;
        }
    }

    public void afterExecute(FlowAction flowAction) {
        this.debugContext.setCurrentEngine(this.flowEngine);
        this.handleStepMode();
        this.popLocation(flowAction);
    }

    public void afterExecute(IfThenBlockFA ifBlock) {
        this.debugContext.setCurrentEngine(this.flowEngine);
        // If-then blocks only keep the stack balanced; they never trigger a return to step mode.
        this.popLocation(ifBlock);
    }

    public void afterExecute(IfThenBlockTA ifBlock) {
        this.debugContext.setCurrentEngine(this.flowEngine);
        this.popLocation(ifBlock);
    }

    public void afterExecute(RefAction refAction) {
        this.debugContext.setCurrentEngine(this.flowEngine);
        this.handleStepMode();
        this.popLocation(refAction);
    }

    public void afterExecute(Ruleset ruleset) {
        // The current engine is cleared only while it is still this one, so the mark set by
        // another engine that took over is kept.
        this.popLocation(ruleset);
        if(this.debugContext.getCurrentEngine() == this.flowEngine) {
            this.debugContext.setCurrentEngine(null);
        }
    }
    
    public void afterExecute(Step step) {
        this.debugContext.setCurrentEngine(this.flowEngine);
        // Steps, like if-then blocks, take no part in step-mode handling.
        this.popLocation(step);
    }        

    public void afterExecute(Task task) {
        this.debugContext.setCurrentEngine(this.flowEngine);
        this.handleStepMode();
        this.popLocation(task);
        this.depth--;
    }

    public void afterExecute(TaskAction taskAction) {
        this.debugContext.setCurrentEngine(this.flowEngine);
        //check for ASSIGN
        if (taskAction.getTaskActionType() == TaskAction.ASSIGN_TA) { // Assignment
            // Any exception from the cast or the value lookup only stops the trace; execution and
            // the step-mode and pop calls below still go on.
            try {
                AssignTaskAction assign = (AssignTaskAction) taskAction;
                String varName = assign.getVariableName();

                IFlowEvaluationContext evaluationContext
                        = this.flowEngine.getFlowEvaluationContext();
                Value value = evaluationContext.getVariableValue(varName);

                if (value != null) {
                    String trace
                            = new StringBuffer("ASSIGNED: Variable : \"")
                                    .append(varName).append("\" now has the value: ").append(value.fData).toString();
                    this.sendTrace(trace);
                }
            } catch (Exception e) {
                // Ignoring exception.
            }
        }
        this.handleStepMode();
        this.popLocation(taskAction);
    }

    public void afterExecute(XmlAction xmlAction) {
        this.debugContext.setCurrentEngine(this.flowEngine);
        this.handleStepMode();
        this.popLocation(xmlAction);
    }

    public void beforeExecute(Action action) {
        this.debugContext.setCurrentEngine(this.flowEngine);
        // The location is pushed before checkBreakPoint so the breakpoint is matched against this
        // action; checkBreakPoint may block this thread until the debugger resumes it.
        this.pushLocation(action);
        this.checkBreakPoint(true);
        this.logExecuting();
    }

    public void beforeExecute(ActionRule rule) {
        this.debugContext.setCurrentEngine(this.flowEngine);
        this.pushLocation(rule);
        // Rules are pushed and traced but never checked for breakpoints.
        this.logExecuting();
    }
    public void beforeExecute(Decision decision) {
        this.debugContext.setCurrentEngine(this.flowEngine);
        this.pushLocation(decision);
        this.depth++;
        this.logExecuting();
    }

    public void beforeExecute(Flow flow) {
        this.debugContext.setCurrentEngine(this.flowEngine);
        this.pushLocation(flow);
        // The first flow after a ruleset is the root and stays at depth 0; any later flow counts
        // as nested.
        if (this.rootFlowPending) {
            this.rootFlowPending = false;
        } else {
            this.depth++;
        }
        this.logExecuting();
    }

    public void beforeExecute(FlowAction flowAction) {
        this.debugContext.setCurrentEngine(this.flowEngine);
        this.pushLocation(flowAction);
        this.checkBreakPoint(true);
        this.logExecuting();
    }

    public void beforeExecute(IfThenBlockFA ifBlock) {
        this.debugContext.setCurrentEngine(this.flowEngine);
        this.pushLocation(ifBlock);
        this.logExecuting();
    }

    public void beforeExecute(IfThenBlockTA ifBlock) {
        this.debugContext.setCurrentEngine(this.flowEngine);
        this.pushLocation(ifBlock);
        this.logExecuting();
    }

    public void beforeExecute(RefAction refAction) {
        this.debugContext.setCurrentEngine(this.flowEngine);
        this.pushLocation(refAction);
        this.checkBreakPoint(true);
        this.logExecuting();
    }

    public void beforeExecute(Ruleset ruleset) {
        // Clearing here keeps locations left over from an earlier run off the stack.
        this.locationStack.clear();
        this.pushLocation(ruleset);
        Ruleset theRuleset = this.flowEngine.getRuleset();
        // The check runs after the push, so on a name mismatch the ruleset is already on the stack
        // when IllegalStateException is thrown.
        if (!theRuleset.getName().equals(ruleset.getName())) {
            throw new IllegalStateException("ruleset does not belong to my FlowEngine!");
        }

        // Reset for every run so depth counts from the root again.
        this.depth = 0;
        this.rootFlowPending = true;
        this.debugContext.setCurrentEngine(this.flowEngine);
    }
    
    public void beforeExecute(Step step) {
        this.debugContext.setCurrentEngine(this.flowEngine);
        this.pushLocation(step);
        this.logExecuting();
    }
    public void beforeExecute(Task task) {
        this.debugContext.setCurrentEngine(this.flowEngine);
        this.pushLocation(task);
        this.depth++;
        this.logExecuting();
    }

    public void beforeExecute(TaskAction taskAction) {
        this.debugContext.setCurrentEngine(this.flowEngine);
        this.pushLocation(taskAction);
        this.checkBreakPoint(true);
        this.logExecuting();
    }

    public void beforeExecute(XmlAction xmlAction) {
        this.debugContext.setCurrentEngine(this.flowEngine);
        this.pushLocation(xmlAction);
        this.checkBreakPoint(true);
        this.logExecuting();
    }

    private void logExecuting() {
        // add an Executing trace message
        Location location = this.locationStack.getCurrentLocation();
        // Nothing is sent when the stack gives no current location.
        if (location != null) {
            this.sendTrace("Executing:"
                    + LocationSerializer.serialize(location));
        }
    }

    /**
     * Returns the innermost enclosing task, flow, decision or rule location
     */
    private Location findEnclosingLocation() {
        // Walks from the top of the stack, so the innermost match wins; returns null when no such
        // location is on it.
        for (int i = this.locationStack.size() - 1; i >= 0; --i) {
            Location o = this.locationStack.getLocationAt(i);
            if (o instanceof TaskLocation || o instanceof FlowLocation
                    || o instanceof DecisionLocation || o instanceof RuleLocation) {
                return o;
            }
        }

        return null;
    }

    /**
     * <p>
     * Returns a {@link List} of String instances representing the names of
     * the variables in scope in reverse order of traversal, i.e. locals
     * first, globals at the end.
     *
     * @param assignableOnly if <code>true</code>, then only assignable
     * variables are returned.
     * </p>
     */
    public List getVariableNames(boolean assignableOnly) {
        // Example: stack Ruleset R (globals g, x), Flow F, Task T (local t), Decision D (local d);
        // from the top, D adds d and sets locals; T is skipped; F adds nothing; R adds g and x,
        // giving [d, g, x]. A task or decision whose local list is null does not stop the search.
        // Locals are added without a duplicate check, globals only if not yet listed, and
        // assignableOnly filters globals only.
        List variableNames;
        boolean locals;
        int i;
        Iterator iter;
        variableNames = new ArrayList();
        // Collect the local variables
        locals = false;
        // Walks from innermost outward. The local list of the innermost task or decision that has
        // one is used, and outer locals are skipped. Ruleset globals are read whether or not such
        // locals have been found.
        for (i = this.locationStack.size() - 1; i >= 0; --i) {
            Object romObject = this.locationStack.getROMObject(i);
            if (!locals && !(romObject instanceof Ruleset)) {
                List locallist = null;
                if (romObject instanceof Task) {
                    Task theTask = (Task) romObject;
                    locallist = theTask.getLocalVariables();
                } else if (romObject instanceof Decision) {
                    Decision theDecision = (Decision) romObject;
                    locallist = theDecision.getLocalVariables();
                }
                if (locallist != null) {
                    for (iter = locallist.iterator(); iter.hasNext();) {
                        LocalVariable lv
                                = (LocalVariable) iter.next();
                        I18NString i18nname = lv.getName();
                        if (i18nname != null && i18nname.getValue() != null) variableNames.add(i18nname.getValue());
                    }
                    locals = true;
                }
            } else {
                if (romObject instanceof Ruleset) {
                    Ruleset theRuleset = (Ruleset) romObject;
                    List variables = theRuleset.getVariablesList();
                    for (iter = variables.iterator(); iter.hasNext();) {
                        Variable var = (Variable) iter.next();
                        if (assignableOnly && !var.isAssignable()) {
                            continue;
                        }
                        String newName = var.getName();
                        if (!variableNames.contains(newName)) {
                            variableNames.add(newName);
                        }
                    }
                }
            }
        }
        return variableNames;
    }

    private void popLocation(Object obj) {
        if (obj == null) {
            throw new IllegalArgumentException("obj must not be null");
        }
        // Each pop passes the element it ends, which pairs it with the pushLocation call in the
        // matching beforeExecute.
        this.locationStack.pop(obj);
    }

    private void handleStepMode() {
        // come back to Step mode (1)
        if (this.pendingLocation != null
                && this.pendingLocation.equals(this.locationStack.getCurrentLocation())) {
            // Mode 1 is step mode, so the next breakpoint check stops again.
            this.debugContext.setMode(1);
            this.pendingLocation = null;
        } else if (this.stepLocation != null
                && this.stepLocation.equals(this.locationStack.getCurrentLocation())) {
            this.debugContext.setMode(1);
            this.stepLocation = null;
        }
    }

    private void pushLocation(Object romObject) {
        if (romObject == null) {
            throw new IllegalArgumentException("romObject must not be null");
        }
        this.locationStack.push(romObject);
    }

    private void sendEvent(String eventMessage) {
        if (eventMessage == null) {
            throw new IllegalArgumentException("eventMessage must not be null");
        }
        try {
            // A newline and eventPrefix go in front of the message.
            eventMessage = "\n" + this.eventPrefix + eventMessage;
            MessageSender messageSender
                    = this.debugContext.getMessageSender();
            // Without a message sender the event goes to standard output; any exception is
            // printed, not thrown, so sending never stops rule execution.
            if (messageSender != null) {
                messageSender.sendMessage(eventMessage);
            } else {
                System.out.println(eventMessage);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private void sendTrace(String traceMessage) {
        if (traceMessage == null) {
            throw new IllegalArgumentException("traceMessage must not be null");
        }
        try {
            // Example: at depth 2, "Executing:X" goes out as a newline, tracePrefix, then
            // "2:Executing:X".
            traceMessage = "\n" + this.tracePrefix + this.depth + ":" + traceMessage;
            MessageSender messageSender
                    = this.debugContext.getMessageSender();
            if (messageSender != null) {
                messageSender.sendMessage(traceMessage);
            } else {
                System.out.println(traceMessage);
            }           
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Each call in this class passes true as state; the BreakPoint built from the current location
     * is tested against those registered in the debug context.
     */
    private void checkBreakPoint(boolean state) {
        // check for break point
        Location location = this.locationStack.getCurrentLocation();
        if (location == null) {
            return;
        }
        BreakPoint breakPoint = new BreakPoint(location, state);

        if (this.debugContext.isBreakPoint(breakPoint)) {
            // The resumed flag is cleared before the event goes out, so the wait below holds until
            // a new resume arrives.
            this.debugContext.setResumed(false);
            this.sendEvent(String.valueOf(1016)
                    + breakPoint.toString());
            // Both step targets are dropped because execution has stopped here anyway.
            this.pendingLocation = null;
            this.stepLocation = null;
            // Wait for the next command
               synchronized (this.debugContext) {
                try {
                    while (!this.debugContext.isResumed()) this.debugContext.wait();
                } catch (InterruptedException ie) {
                }
            }
            // Handle Run To (3) / Step Out (2)
            if (this.debugContext.getMode() == 3) {
                // Run until the current location has executed
                this.debugContext.setMode(0);
                this.pendingLocation = this.locationStack.getCurrentLocation();
            } else if (this.debugContext.getMode()
                    == 2) {
                // Run until the enclosing location has executed
                this.debugContext.setMode(0);
                this.stepLocation = this.findEnclosingLocation();
            }
        }
    }
}
