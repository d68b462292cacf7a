package com.melsanix.qrules.engine;

import com.melsanix.qrules.eventdetails.ActionEventDetail;
import com.melsanix.qrules.eventdetails.ConditionEventDetail;
import com.melsanix.qrules.eventdetails.DTEventDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides details for the event.
 * Objects of this type are set in the RuleContext for user to get results about
 * the inference run that has executed to completion.
 *
 * This class is the abstract class for EventDetails.  Each implementation
 * should extend this class as a rational base.
 */
public abstract class EventDetails implements Serializable {

    /**
     * Each flag comes from the matching EventFilter setting. The AsString variants choose message
     * strings over detail objects.
     */
    protected boolean collectBusinessObjectsInEvents;
    protected boolean collectDecisionTableEvents;
    protected boolean collectDecisionTableEventsAsString;
    protected boolean collectEvaluateActionEvents;
    protected boolean collectEvaluateActionEventsAsString;
    protected boolean collectFailedConditionEvent;
    protected boolean collectFailedConditionEventsAsString;
    protected boolean collectSatisfiedConditionEvent;
    protected boolean collectSatisfiedConditionEventsAsString;

    /**
     * Each event kind has a list of detail objects and a list of message strings. Both are filled
     * by subclasses and emptied together.
     */
    protected List conditionFailedEventMessages;
    protected List conditionFailedEventsDetail;
    protected List conditionSatisfiedEventMessages;
    protected List conditionSatisfiedEventsDetail;

    protected List decisionTableEventMessages;
    protected List decisionTableEvents;

    protected List evaluateActionEventDetail;
    protected List evaluateActionEventMessages;

    /**
     * Constructor
     *
     * Constructor for event details, accepts all of the collection
     * flags for various event types.  These flags are used internally
     * to allow specialized event details to be built from the parent
     * interface.
     *
     * @param collectSatisfiedConditionEvent boolean
     * @param collectSatisfiedConditionEventsAsString boolean
     * @param collectFailedConditionEvent boolean
     * @param collectFailedConditionEventsAsString boolean
     * @param collectEvaluateActionEvents boolean
     * @param collectEvaluateActionEventsAsString boolean
     * @param collectDecisionTableEvents boolean
     * @param collectDecisionTableEventsAsString boolean
     * @param collectBusinessObjectsInEvents boolean
     */
    public EventDetails( boolean collectSatisfiedConditionEvent, boolean collectSatisfiedConditionEventsAsString,
                              boolean collectFailedConditionEvent, boolean collectFailedConditionEventsAsString,
                              boolean collectEvaluateActionEvents, boolean collectEvaluateActionEventsAsString,
                              boolean collectDecisionTableEvents, boolean collectDecisionTableEventsAsString,
                              boolean collectBusinessObjectsInEvents ) {

        // Parameter names hide the fields, so the this. prefix is needed. Without it, each
        // assignment would just write the parameter back to itself.
        this.collectSatisfiedConditionEvent = collectSatisfiedConditionEvent;
        this.collectSatisfiedConditionEventsAsString = collectSatisfiedConditionEventsAsString;
        this.collectFailedConditionEvent = collectFailedConditionEvent;
        this.collectFailedConditionEventsAsString = collectFailedConditionEventsAsString;
        this.collectEvaluateActionEvents = collectEvaluateActionEvents;
        this.collectEvaluateActionEventsAsString = collectEvaluateActionEventsAsString;
        this.collectDecisionTableEvents = collectDecisionTableEvents;
        this.collectDecisionTableEventsAsString = collectDecisionTableEventsAsString;
        this.collectBusinessObjectsInEvents = collectBusinessObjectsInEvents;

        // The lists start empty, so every getter returns an empty array rather than null before
        // any events are collected.
        conditionSatisfiedEventsDetail = new ArrayList();
        conditionFailedEventsDetail = new ArrayList();
        evaluateActionEventDetail = new ArrayList();
        decisionTableEvents = new ArrayList();

        conditionSatisfiedEventMessages = new ArrayList();
        conditionFailedEventMessages = new ArrayList();
        decisionTableEventMessages = new ArrayList();
        evaluateActionEventMessages = new ArrayList();
    }

    /**
     * Clears out any and all contents in this object. This method can be
     * called to empty and reuse an existing EventDetails instance.
     */
    public void clear() {

        // Empties the results but leaves the collection flags as they were. Use reset to change
        // the flags as well.
        conditionSatisfiedEventsDetail.clear();
        conditionFailedEventsDetail.clear();
        evaluateActionEventDetail.clear();
        decisionTableEvents.clear();

        conditionSatisfiedEventMessages.clear();
        conditionFailedEventMessages.clear();
        decisionTableEventMessages.clear();
        evaluateActionEventMessages.clear();
    }

    /**
     * Returns an array of Strings containing the fired events as messages.
     *
     * @return Array of Strings.
     */
    public String[] getConditionFailedEventMessages() {
        // toArray with an empty typed array gives a new, correctly typed array. A non-String
        // element in the list would throw ArrayStoreException.
        return (String[]) conditionFailedEventMessages.toArray(new String[ 0 ]);
    }

    /**
     * Returns an array ConditionEventDetail objects containing details for the fired events.
     *
     * @return Array of ConditionEventDetail objects.
     */
    public ConditionEventDetail[] getConditionFailedEvents() {
        // The array is new, but the detail objects in it are shared with this object.
        return (ConditionEventDetail[]) conditionFailedEventsDetail.toArray(new ConditionEventDetail[ 0 ]);
    }

    /**
     * Returns an array of Strings containing the fired events as messages.
     *
     * @return Array of Strings.
     */
    public String[] getConditionSatisfiedEventMessages() {
        return (String[]) conditionSatisfiedEventMessages.toArray(new String[ 0 ]);
    }

    /**
     * Returns an array ConditionEventDetail objects containing details for the fired events.
     *
     * @return Array of ConditionEventDetail objects.
     */
    public ConditionEventDetail[] getConditionSatisfiedEvents() {
        return (ConditionEventDetail[]) conditionSatisfiedEventsDetail.toArray(new ConditionEventDetail[ 0 ]);
    }

    /**
     * Returns an array of Strings containing the fired events as messages.
     *
     * @return Array of Strings.
     */
    public String[] getDecisionTableEventMessages() {
        return (String[]) decisionTableEventMessages.toArray(new String[ 0 ]);
    }

    /**
     * Returns an array DTEventDetail objects containing details for the fired events.
     *
     * @return Array of DTEventDetail objects.
     */
    public DTEventDetail[] getDecisionTableEvents() {
        return (DTEventDetail[]) decisionTableEvents.toArray(new DTEventDetail[ 0 ]);
    }

    /**
     * Returns an array of Strings containing the fired events as messages.
     *
     * @return Array of Strings.
     */
    public String[] getEvaluateActionEventMessages() {
        return (String[]) evaluateActionEventMessages.toArray(new String[ 0 ]);
    }

    /**
     * Returns an array ActionEventDetail objects containing details for the fired events.
     *
     * @return Array of ActionEventDetail objects.
     */
    public ActionEventDetail[] getEvaluateActionEvents() {
        return (ActionEventDetail[]) evaluateActionEventDetail.toArray(new ActionEventDetail[ 0 ]);
    }

    /**
     * Reset method.
     *
     * Clears all collected events and sets the collection flags anew.
     *
     * @param collectSatisfiedConditionEvent boolean
     * @param collectSatisfiedConditionEventsAsString boolean
     * @param collectFailedConditionEvent boolean
     * @param collectFailedConditionEventsAsString boolean
     * @param collectEvaluateActionEvents boolean
     * @param collectEvaluateActionEventsAsString boolean
     * @param collectDecisionTableEvents boolean
     * @param collectDecisionTableEventsAsString boolean
     * @param collectBusinessObjectsInEvents boolean
     */
    protected void reset( boolean collectSatisfiedConditionEvent, boolean collectSatisfiedConditionEventsAsString,
                                boolean collectFailedConditionEvent, boolean collectFailedConditionEventsAsString,
                                boolean collectEvaluateActionEvents, boolean collectEvaluateActionEventsAsString,
                                boolean collectDecisionTableEvents, boolean collectDecisionTableEventsAsString,
                                boolean collectBusinessObjectsInEvents ) {

        // Results are cleared before the new flags are set, so events collected under the old
        // settings never mix with the new ones.
        conditionSatisfiedEventsDetail.clear();
        conditionFailedEventsDetail.clear();
        evaluateActionEventDetail.clear();
        decisionTableEvents.clear();

        conditionSatisfiedEventMessages.clear();
        conditionFailedEventMessages.clear();
        decisionTableEventMessages.clear();
        evaluateActionEventMessages.clear();

        // The this. prefix is needed for the same reason as in the constructor: the parameters
        // hide the fields.
        this.collectSatisfiedConditionEvent = collectSatisfiedConditionEvent;
        this.collectSatisfiedConditionEventsAsString = collectSatisfiedConditionEventsAsString;
        this.collectFailedConditionEvent = collectFailedConditionEvent;
        this.collectFailedConditionEventsAsString = collectFailedConditionEventsAsString;
        this.collectEvaluateActionEvents = collectEvaluateActionEvents;
        this.collectEvaluateActionEventsAsString = collectEvaluateActionEventsAsString;
        this.collectDecisionTableEvents = collectDecisionTableEvents;
        this.collectDecisionTableEventsAsString = collectDecisionTableEventsAsString;
        this.collectBusinessObjectsInEvents = collectBusinessObjectsInEvents;
    }
}
