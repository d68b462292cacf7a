package com.melsanix.qrules.networkcommon;

import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.ConditionalFlowAction;
import com.melsanix.qrules.rom.ConditionalTaskAction;
import com.melsanix.qrules.rom.Decision;
import com.melsanix.qrules.rom.Flow;
import com.melsanix.qrules.rom.FlowAction;
import com.melsanix.qrules.rom.ForEachTaskAction;
import com.melsanix.qrules.rom.IfThenBlockFA;
import com.melsanix.qrules.rom.IfThenBlockTA;
import com.melsanix.qrules.rom.RefAction;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.Step;
import com.melsanix.qrules.rom.Task;
import com.melsanix.qrules.rom.TaskAction;
import com.melsanix.qrules.rom.WhileTaskAction;
import com.melsanix.qrules.rom.XmlAction;

import java.util.List;
import java.util.Stack;

/**
 * This is a helper "Stack" implementation to help find the
 * "current location" during runtime.
 */
public class ROMLocationFinderStack
{

    /**
     * This stack is used to track the "current location".
     * During execution, we need to push/pop ROM objects
     * that result from executing the meta-pattern.
     * Then, we can just consult the stack to find out what is
     * the current location.
     *
     * Ex. if the stack contains:
     *    0.  Ruleset ruleset
     *    1.  Flow flow
     *    2.  Step step
     *
     * Then, we know the current flow is 'flow' and
     *   the current step is step.stepNumber and we can create a
     *   StepLocation.
     *
     * This is a slightly more straight-forward way to track the location
     *   than trying to manipulate the object model itself.
     */
    private Stack actualStack = new Stack();

    /**
     * Empties the stack without the pop checks, so the next push must again start from a Ruleset
     * before any Flow, ActionRule, Decision or Task can find its RulesetLocation.
     */
    public void clear()
    {
        actualStack.clear();
    }

    /**
     * Get the current location (the location that corresponds to the
     *    top of the stack).
     * @return Location
     */
    public Location getCurrentLocation()
    {
        // An empty stack yields null instead of an exception, so callers must handle "no current
        // location".
        if(actualStack.size() == 0)
        {
            return null;
        }

        ROMStackEntry entry = (ROMStackEntry) actualStack.peek();
        return entry.getLocation();
    }

    /**
     * Find the FlowLocation on the stack.
     * @return the FlowLocation that is currently active
     * @throws RuntimeException thrown if unable to find the FlowLocation
     */
    private FlowLocation getFlowLocation()
    {
        // Searches from the top down, so the innermost Flow wins if flows are nested on the stack.
        for(int i=actualStack.size()-1;i>=0;i--)
        {
            ROMStackEntry stackEntry =
                    (ROMStackEntry) actualStack.get(i);
            if(stackEntry.getROMObject() instanceof Flow)
            {
                // found it...
                return (FlowLocation) stackEntry.getLocation();
            }
        }
        // A Step pushed with no Flow below it ends here; pushes must follow the Ruleset, Flow,
        // Step nesting order.
        throw new IllegalStateException(
            "Could not find FlowLocation on the stack: " +
                actualStack);
    }

    /**
     * Return the index of the object in the given list.
     * @param list
     * @param obj
     * @return the index of the object in the given list.  Return -1 if not found.
     */
    private int getIndexOfObjectInList(List list, Object obj)
    {
        if(list == null)
        {
            throw new IllegalArgumentException("list must not be null");
        }
        if(obj == null)
        {
            throw new IllegalArgumentException("obj must not be null");
        }

        // Compares by identity, not equals(), so two equal but distinct ROM objects in a list are
        // told apart and the index of this exact instance is returned.
        for(int i=0;i<list.size();i++)
        {
            if(list.get(i) == obj)
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Get a Location object for the specific level in the stack.
     * @param index the level of the stack to retrieve the ROM for
     */
    public Location getLocationAt(int index)
    {
        // Only the empty case is guarded; an index outside 0..size()-1 on a non-empty stack still
        // throws from Stack.get().
        if(actualStack.size() == 0)
        {
            return null;
        }

        ROMStackEntry entry = (ROMStackEntry) actualStack.get(index);
        return entry.getLocation();
    }

    /**
     * Get the FlowActionLocation for a FlowAction.
     * Note the tricky part is finding the parent location of the
     * FlowAction, then we just use the index to create a
     * FlowActionLocation.
     *
     * @param flowAction
     * @return FlowActionLocation for the specified FlowAction object
     */
    private Location getLocationForFlowAction(FlowAction flowAction)
    {
        if(flowAction == null)
        {
            throw new IllegalArgumentException("flowAction must not be null");
        }

        Location parentLocation = null;
        int flowActionIndex = -1;

        // work our way backwards until we find Step, ConditionalFlowAction or IfThenBlockFA
        for(int i=actualStack.size()-1;i>=0;i--)
        {
            ROMStackEntry entry =
                    (ROMStackEntry) actualStack.get(i);

            Object romObject = entry.getROMObject();
            if(romObject instanceof Step)
            {
                Step step = (Step) romObject;
                List flowActionList = step.getFlowActions();

                flowActionIndex = getIndexOfObjectInList(
                    flowActionList,
                    flowAction);

                if(flowActionIndex == -1)
                {
                    throw new IllegalStateException(
                        "flowAction is not part of the step");
                }

                parentLocation = entry.getLocation();
                return new FlowActionLocation(parentLocation,
                              flowActionIndex);
            }
            else if(romObject instanceof ConditionalFlowAction)
            {
                // On a ConditionalFlowAction entry only the else list is searched; actions inside
                // an if or else-if block are found through the IfThenBlockFA pushed above it.
                ConditionalFlowAction cfa =
                    (ConditionalFlowAction) romObject;
                List flowActionList =
                    cfa.getElseFlowActions();

                flowActionIndex = getIndexOfObjectInList(
                    flowActionList,
                    flowAction);
                if(flowActionIndex == -1)
                {
                    throw new IllegalStateException(
                        "flowAction is not part of the else block of ConditionalFlowAction");
                }

                parentLocation = entry.getLocation();
                return new FlowActionLocation(parentLocation,
                              flowActionIndex);
            }
            else if(romObject instanceof IfThenBlockFA)
            {
                IfThenBlockFA block = (IfThenBlockFA) romObject;
                List flowActionList = block.getFlowActions();

                flowActionIndex = getIndexOfObjectInList(
                    flowActionList,
                    flowAction);
                if(flowActionIndex == -1)
                {
                    throw new IllegalStateException(
                        "flowAction is not part of the IfThenBlockFA");
                }

                parentLocation = entry.getLocation();
                return new FlowActionLocation(parentLocation,
                              flowActionIndex);
            }
            else if(romObject instanceof FlowAction)
            {
                throw new IllegalStateException(
                    "Could not find parent location for FlowAction: " +
                        flowAction.toString() + ":" +
                        actualStack);
            }
        }

        throw new IllegalStateException(
            "Could not find location for FlowAction: " +
                flowAction.toString() + ":" +
                actualStack);
    }

    /**
     * Returns the location for the IfThenBlockFA.
     * Requires that the stack have the parent location
     * to be a ConditionalFlowAction.
     * @param ifThenBlock
     * @return BlockLocation for the specified IfThenBlockFA (if found).
     * @throws IllegalStateException if unable to find the proper location
     */
    private BlockLocation getLocationForIfThenBlockFA(IfThenBlockFA ifThenBlock)
    {
        if(actualStack.size() == 0)
        {
            throw new IllegalStateException(
                "Could not find location for ifThenBlock (stack is empty)");
        }

        ROMStackEntry entry =
                (ROMStackEntry) actualStack.peek();
        // The block must be pushed directly on top of its ConditionalFlowAction; any entry in
        // between makes this lookup fail.
        if(!(entry.getROMObject() instanceof ConditionalFlowAction))
        {
            throw new IllegalStateException(
                "Invalid stack: Expecting ConditionalFlowAction on top: " +
                    actualStack);
        }

        ConditionalFlowAction cfa =
                (ConditionalFlowAction) entry.getROMObject();

        int blockIndex = -1;

        // The if block takes index 0 and else-if blocks follow from 1, e.g. the second else-if
        // block (list index 1) becomes block 2.
        if(cfa.getIfThenBlock() == ifThenBlock)
        {
            blockIndex = 0;
        }
        else
        {

            // check the else blocks
            List blockList = cfa.getElseIfThenBlocks();
            blockIndex = getIndexOfObjectInList(
                blockList,
                ifThenBlock);

            if(blockIndex == -1)
            {
                throw new IllegalStateException(
                    "IfThenBlock is not part of the ConditionalFlowAction: " +
                        actualStack);
            }

            // add 1 for the if block
            blockIndex++;
        }

        if(blockIndex != -1)
        {
            return new BlockLocation(entry.getLocation(),
                                     blockIndex);
        }

        throw new IllegalStateException(
            "Could not find location for IfThenBlockFA: " +
                actualStack);
    }

    /**
     * Returns the location for the IfThenBlockTA.
     * Requires that the stack have the parent location
     * to be a ConditionalTaskAction.
     * @param ifThenBlock
     * @return BlockLocation for the specified ifThenBlock
     */
    private BlockLocation getLocationForIfThenBlockTA(IfThenBlockTA ifThenBlock)
    {
        if(actualStack.size() == 0)
        {
            throw new IllegalStateException(
                "Could not find location for ifThenBlock (stack is empty)");
        }

        ROMStackEntry entry =
                (ROMStackEntry) actualStack.peek();
        // Same layout as the flow-action variant: the ConditionalTaskAction must be directly on
        // top of the stack.
        if(!(entry.getROMObject() instanceof ConditionalTaskAction))
        {
            throw new IllegalStateException(
                "Invalid stack: Expecting ConditionalTaskAction on top: " +
                    actualStack);
        }

        ConditionalTaskAction cfa =
                (ConditionalTaskAction) entry.getROMObject();

        int blockIndex = -1;

        // If block is 0, else-if blocks are list index + 1, e.g. the first else-if block becomes
        // 1.
        if(cfa.getIfThenBlock() == ifThenBlock)
        {
            blockIndex = 0;
        }
        else
        {

            // check the else blocks
            List blockList = cfa.getElseIfThenBlocks();
            blockIndex = getIndexOfObjectInList(
                blockList,
                ifThenBlock);

            if(blockIndex == -1)
            {
                throw new IllegalStateException(
                    "IfThenBlock is not part of the ConditionalTaskAction: " +
                        actualStack);
            }

            // add 1 for the if block
            blockIndex++;
        }

        if(blockIndex != -1)
        {
            return new BlockLocation(entry.getLocation(),
                                     blockIndex);
        }

        throw new IllegalStateException(
            "Could not find location for IfThenBlockTA: " +
                actualStack);
    }

    /**
     * Get a location object for an action.
     * This is basically the RuleLocation + index into actions.
     * @param ruleAction one of Action, XmlAction, RefAction
     * @return Location object for the action
     */
    private Location getLocationForRuleAction(Object ruleAction)
    {
        if(ruleAction == null)
        {
            throw new IllegalArgumentException("ruleAction must not be null");
        }

        if(actualStack.size() != 0)
        {
            ROMStackEntry entry = (ROMStackEntry) actualStack.peek();
            // Only the top entry is checked, so an Action, XmlAction or RefAction must be pushed
            // directly above its ActionRule.
            if(entry.getROMObject() instanceof ActionRule)
            {
                ActionRule actionRule = (ActionRule) entry.getROMObject();
                List actionList = actionRule.getRHS();
                // The action must be in the rule's RHS list by identity; its position there
                // becomes the action index.
                int actionIndex = getIndexOfObjectInList(
                    actionList,
                    ruleAction);
                if(actionIndex == -1)
                {
                    throw new IllegalStateException("ruleAction does not belong to the rule!!!");
                }

                // top of stack is the current location...
                return new RuleActionLocation((RuleLocation) entry.getLocation(), actionIndex);
            }
        }

        throw new IllegalStateException(
            "Could not find location for ruleAction: " +
                actualStack);
    }

    /**
     * Get the TaskActionLocation for a TaskAction.
     * Note the tricky part is finding the parent location of the
     * TaskAction, then we just use the index to create a
     * TaskActionLocation.
     *
     * @param taskAction
     * @return TaskActionLocation for the specified TaskAction object
     * @throws IllegalStateException if we fail to find the parent object
     */
    private Location getLocationForTaskAction(TaskAction taskAction)
    {
        if(taskAction == null)
        {
            throw new IllegalArgumentException("taskAction must not be null");
        }

        Location parentLocation = null;
        int taskActionIndex = -1;

        // work our way backwards until we find the object holding the task action
        for(int i=actualStack.size()-1;i>=0;i--)
        {
            ROMStackEntry entry =
                    (ROMStackEntry) actualStack.get(i);

            Object romObject = entry.getROMObject();

            List taskActionList = null;

            if(romObject instanceof Task)
            {
                taskActionList = ((Task) romObject).getTaskActions();
                taskActionIndex = getIndexOfObjectInList(
                    taskActionList,
                    taskAction);
                if(taskActionIndex == -1)
                {
                    throw new IllegalStateException(
                        "taskAction is not part of the task");
                }

                parentLocation = entry.getLocation();
                return new TaskActionLocation(parentLocation,
                              taskActionIndex);
            }
            else if(romObject instanceof Decision)
            {
                taskActionList = ((Decision) romObject).getTaskActions();
                taskActionIndex = getIndexOfObjectInList(
                    taskActionList,
                    taskAction);
                if(taskActionIndex == -1)
                {
                    throw new IllegalStateException(
                        "taskAction is not part of the decision");
                }

                parentLocation = entry.getLocation();
                return new TaskActionLocation(parentLocation,
                              taskActionIndex);
            }
            else if(romObject instanceof ConditionalTaskAction)
            {
                // Only the else list is searched here; if and else-if bodies are handled through
                // the IfThenBlockTA entry pushed above.
                taskActionList =
                    ((ConditionalTaskAction) romObject).getElseTaskActions();
                taskActionIndex = getIndexOfObjectInList(
                    taskActionList,
                    taskAction);
                if(taskActionIndex == -1)
                {
                    throw new IllegalStateException(
                        "taskAction is not part of the else block of ConditionalTaskAction");
                }

                parentLocation = entry.getLocation();
                return new TaskActionLocation(parentLocation,
                              taskActionIndex);
            }
            else if(romObject instanceof IfThenBlockTA)
            {
                taskActionList =
                    ((IfThenBlockTA) romObject).getTaskActions();
                taskActionIndex = getIndexOfObjectInList(
                    taskActionList,
                    taskAction);
                if(taskActionIndex == -1)
                {
                    throw new IllegalStateException(
                        "taskAction is not part of the IfThenBlockTA");
                }

                parentLocation = entry.getLocation();
                return new TaskActionLocation(parentLocation,
                              taskActionIndex);
            }
            else if(romObject instanceof WhileTaskAction)
            {
                taskActionList =
                    ((WhileTaskAction) romObject).getTaskActions();
                taskActionIndex = getIndexOfObjectInList(
                    taskActionList,
                    taskAction);
                if(taskActionIndex == -1)
                {
                    throw new IllegalStateException(
                        "taskAction is not part of the WhileTaskAction");
                }

                parentLocation = entry.getLocation();
                return new TaskActionLocation(parentLocation,
                              taskActionIndex);
            }
            else if(romObject instanceof ForEachTaskAction)
            {
                taskActionList =
                    ((ForEachTaskAction) romObject).getTaskActions();
                taskActionIndex = getIndexOfObjectInList(
                    taskActionList,
                    taskAction);
                if(taskActionIndex == -1)
                {
                    throw new IllegalStateException(
                        "taskAction is not part of the ForEachTaskAction");
                }

                parentLocation = entry.getLocation();
                return new TaskActionLocation(parentLocation,
                              taskActionIndex);
            }
            else if(romObject instanceof TaskAction)
            {
                throw new IllegalStateException(
                    "Could not find parent location for TaskAction: " +
                        actualStack);
            }
        }

        throw new IllegalStateException(
            "Could not find location for taskAction: " +
                actualStack);
    }

    /**
     *
     * @param index
     * @return the ROMObject at the specified level
     */
    public Object getROMObject(int index)
    {
        // No empty check: an index outside 0..size()-1 throws from Stack.get().
        ROMStackEntry entry = (ROMStackEntry) actualStack.get(index);
        return entry.getROMObject();
    }

    /**
     * Find the Ruleset location by searching the stack
     * @return RulesetLocation for the ruleset
     * @throws RuntimeException if unable to find the RulesetLocation
     */
    private RulesetLocation getRulesetLocation()
    {
        for(int i=actualStack.size()-1;i>=0;i--)
        {
            ROMStackEntry stackEntry =
                    (ROMStackEntry) actualStack.get(i);
            if(stackEntry.getROMObject() instanceof Ruleset)
            {
                // found it...
                return (RulesetLocation) stackEntry.getLocation();
            }
        }
        throw new IllegalStateException(
            "Could not find RulesetLocation on the stack: " +
                actualStack);
    }

    /**
     * Find the StepLocation on the stack.
     * @return the StepLocation that is currently active
     * @throws RuntimeException thrown if unable to find the StepLocation
     */
    private StepLocation getStepLocation()
    {
        for(int i=actualStack.size()-1;i>=0;i--)
        {
            ROMStackEntry stackEntry =
                    (ROMStackEntry) actualStack.get(i);
            if(stackEntry.getROMObject() instanceof Step)
            {
                // found it...
                return (StepLocation) stackEntry.getLocation();
            }
        }
        throw new IllegalStateException(
            "Could not find StepLocation on the stack: " +
                actualStack);
    }

    /**
     * Remove the top object from the stack.
     * The specified romObject must match the top
     * of the stack; otherwise only a warning is printed.
     * @param romObject
     */
    public void pop(Object romObject)
    {
        // Null is rejected, but a mismatch or empty stack only prints a warning, so unbalanced
        // push/pop calls do not stop execution.
        if(romObject == null)
        {
            throw new IllegalArgumentException(
                "romObject must not be null");
        }

        if(actualStack.size() == 0)
        {
            String message = "stack is empty: " + romObject.getClass().getName();
            System.err.println(
                "QR DEBUG ENGINE WARNING: ROMLocationFinderStack.pop(): " +
                    message);
            return;
        }

        ROMStackEntry stackEntry = (ROMStackEntry) actualStack.peek();
        Object stackROMObject = stackEntry.getROMObject();
        // Compares by identity; a mismatch leaves the stack unchanged, so every later location may
        // be one level off.
        if(stackROMObject == romObject)
        {
            // ok, actually pop it.
            actualStack.pop();
        }
        else
        {
            String message = "Found " + stackROMObject.getClass().getName() + ", expecting " +
                romObject.getClass().getName();
            System.err.println(
                "QR DEBUG ENGINE WARNING: ROMLocationFinderStack.pop(): " +
                    message);
        }
    }

    /**
     * Push a new ROM object on the stack.
     * @param romObject
     */
    public void push(Object romObject)
    {
        if(romObject == null)
        {
            throw new IllegalArgumentException(
                "romObject must not be null");
        }

        // The order of these branches matters: a type matching several instanceof checks takes the
        // first, e.g. a container FlowAction resolves through the FlowAction branch.
        Location location = null;
        if(romObject instanceof Ruleset)
        {
            Ruleset ruleset = (Ruleset) romObject;
            location = new RulesetLocation(ruleset.getProjectName(),
                                           ruleset.getName());
        }
        else if(romObject instanceof Flow)
        {
            Flow flow = (Flow) romObject;
            RulesetLocation rulesetLocation = getRulesetLocation();
            // A flow with no Name gets an empty flow name, so all unnamed flows in one ruleset
            // produce equal FlowLocations.
            String flowName = "";
            if(flow.getName() != null)
            {
                // version with Name
                flowName = flow.getName().getValue();
            }

            location = new FlowLocation(rulesetLocation, flowName);
        }
        else if(romObject instanceof Step)
        {
            // The Step's parent is the nearest Flow on the stack, so the Flow must be pushed
            // first.
            FlowLocation flowLocation = getFlowLocation();
            location = new StepLocation(flowLocation, ((Step) romObject).getStepNumber());
        }
        else if(romObject instanceof FlowAction)
        {
            FlowAction flowAction = (FlowAction) romObject;
            location = getLocationForFlowAction(flowAction);
        }
        else if(romObject instanceof ActionRule)
        {
            RulesetLocation rulesetLocation = getRulesetLocation();
            location = new RuleLocation(rulesetLocation,
                                        ((ActionRule) romObject).getName());
        }
        else if(romObject instanceof Action)
        {
            location = getLocationForRuleAction(romObject);
        }
        else if(romObject instanceof XmlAction)
        {
            location = getLocationForRuleAction(romObject);
        }
        else if(romObject instanceof RefAction)
        {
            location = getLocationForRuleAction(romObject);
        }
        else if(romObject instanceof Decision)
        {
            RulesetLocation rulesetLocation = getRulesetLocation();
            Decision decision = (Decision) romObject;
            String decisionName = "";
            if(decision.getName() != null)
            {
                // version with Name
                decisionName = decision.getName().getValue();
            }

            location = new DecisionLocation(rulesetLocation,decisionName);
        }
        else if(romObject instanceof Task)
        {
            RulesetLocation rulesetLocation = getRulesetLocation();
            Task task = (Task) romObject;
            String taskName = "";
            if(task.getName() != null)
            {
                // version with Name
                taskName = task.getName().getValue();
            }

            location = new TaskLocation(rulesetLocation,taskName);
        }
        else if(romObject instanceof TaskAction)
        {
            TaskAction taskAction = (TaskAction) romObject;
            location = getLocationForTaskAction(taskAction);
        }
        else if(romObject instanceof IfThenBlockTA)
        {
            IfThenBlockTA ifThenBlock = (IfThenBlockTA) romObject;
            location = getLocationForIfThenBlockTA(ifThenBlock);
        }
        else if(romObject instanceof IfThenBlockFA)
        {
            IfThenBlockFA ifThenBlock = (IfThenBlockFA) romObject;
            location = getLocationForIfThenBlockFA(ifThenBlock);
        }

        // A type not listed above leaves location null and is rejected here instead of being
        // pushed.
        if(location == null)
        {
            throw new IllegalStateException("Unable to find location for rom object: " +
                romObject.getClass().getName());
        }

        actualStack.push(new ROMStackEntry(romObject, location));
    }

    /**
     * Get the size of the stack
     */
    public int size()
    {
        return actualStack.size();
    }

    /**
     * An entry in the stack.
     */
    class ROMStackEntry
    {

        /**
         * The actual rom objects associated with this location.
         */
        private Object romObject;

        /**
         * The Location for the rom object
         */
        private Location location;

        /**
         * Both fields are required, so every entry on the stack always has a location to report.
         */
        public ROMStackEntry(Object romObject, Location location)
        {
            if(romObject == null)
            {
                throw new IllegalArgumentException(
                    "romObject must not be null");
            }

            if(location == null)
            {
                throw new IllegalArgumentException(
                    "location must not be null");
            }

            this.romObject = romObject;
            this.location = location;
        }

        /**
         * Get the Location
         * @return Location
         */
        public Location getLocation()
        {
            return location;
        }

        /**
         *
         * @return the underlying ROM object for this entry
         */
        public Object getROMObject()
        {
            return romObject;
        }
    }
}
