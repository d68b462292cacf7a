package com.melsanix.qrules.engine;

import java.io.Serializable;

/**
 * EventFilter
 *
 * Sets which kinds of events in the inferencing should be collected. Event messages are returned in
 * the ProjectContext or AbstractContext that is used during the ruleset invocation.
 * Event details are returned in the ProjectContext or AbstractContext in different ways:
 * the messages are returned as an array of Strings, and the event details are returned as arrays of
 * event detail objects.
 */
public abstract class EventFilter implements Serializable {

    /**
     * Loaded by name at run time, so renaming or moving this class only shows up as a
     * RuleException from createEventFilter.
     */
    private static String DEFAULT_IMPLEMENTATION_CLASSNAME = "com.melsanix.qrules.networkcommon.DefaultEventFilter";

    protected boolean collectBusinessObjectsInEvents = false;
    protected boolean collectDecisionTableEvents = false;
    /**
     * All event collection is off by default. The AsString flags default to true, so enabling an
     * event kind without choosing a form gives message strings.
     */
    protected boolean collectDecisionTableEventsAsString = true;
    protected boolean collectEvaluateActionEvents = false;
    protected boolean collectEvaluateActionEventsAsString = true;
    protected boolean collectFailedConditionEvent = false;
    protected boolean collectFailedConditionEventsAsString = true;
    protected boolean collectSatisfiedConditionEvent = false;
    protected boolean collectSatisfiedConditionEventsAsString = true;

    /**
     * Cached lookup of RuleEngine, filled on first use. This is not synchronized, so two threads
     * may both load it; both get the same Class.
     */
    static Class ruleEngineClass;

    static Class classForName(String clazzName) {
        try {
            return Class.forName(clazzName);
        } catch (ClassNotFoundException ex) {
            // Turns the checked exception into an Error. createEventFilter catches only Exception,
            // so this Error passes through it unwrapped.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * createEventFilter
     *
     * Factory method, returns a new EventFilter instance of the default implementation class,
     * loaded through the class loader of RuleEngine.
     *
     * @return EventFilter
     * @throws com.melsanix.qrules.engine.RuleException if the implementation cannot be instantiated
     */
    public static EventFilter createEventFilter()
    throws RuleException {

        try {
            String implClassname = DEFAULT_IMPLEMENTATION_CLASSNAME;
            // Using RuleEngine's class loader finds the implementation in the engine's deployment
            // rather than the caller's class loader.
            Class ruleEngineClazz = (ruleEngineClass != null) ? ruleEngineClass : (ruleEngineClass = classForName("com.melsanix.qrules.engine.RuleEngine"));
            ClassLoader loader = ruleEngineClazz.getClassLoader();
            Class eventFiltImpl = loader.loadClass(implClassname);
            // The class needs a public no-argument constructor. A class that is not an EventFilter
            // fails the cast, and the catch below wraps that as a RuleException.
            EventFilter eventFiltInstance = (EventFilter) eventFiltImpl.newInstance();

            return eventFiltInstance;

        } catch( Exception e ) {
            // Every Exception is wrapped with the original as its cause, so the real reason
            // (missing class, bad constructor, wrong type) survives.
            throw new RuleException("Unable to instantiate the EventFilter class", e);
        }
    }

    /**
     * enableCollectionOfConditionFailedEvents
     *
     * A condition element in a ruleset has failed. This implies that the rule did not fire.
     * By default, the collection of these events is disabled. This flag is used to enable the
     * collection of the events that result when a condition fails.
     *
     * If returnEventsAsMessageStrings is set to false, then detailed condition failed
     * events are returned in the ProjectContext or AbstractContext.
     *
     * @param collectFailedConditionEvent boolean
     * @param returnEventsAsMessageStrings boolean
     */
    public  void enableCollectionOfConditionFailedEvents ( boolean collectFailedConditionEvent, boolean returnEventsAsMessageStrings ) {
        // Both flags are set on every call. Passing false for the second one switches this event
        // kind to detail objects even when collection is disabled.
        this.collectFailedConditionEvent = collectFailedConditionEvent;
        this.collectFailedConditionEventsAsString = returnEventsAsMessageStrings;
    }

    /**
     * enableCollectionOfConditionSatisfiedEvents
     *
     * A condition element in a ruleset has succeeded. By default, the collection of these events
     * is disabled. This flag is used to enable the collection of events when a condition succeeds.
     *
     * If collectSatisfiedAsMessageStrings is set to false, then detailed EventDetail objects are returned for fired
     * condition events in the ProjectContext or AbstractContext.
     *
     * @param collectSatisfiedConditionEvent boolean
     * @param collectSatisfiedAsMessageStrings boolean
     */
    public void enableCollectionOfConditionSatisfiedEvents ( boolean collectSatisfiedConditionEvent, boolean collectSatisfiedAsMessageStrings ) {
        // Enabling collection and choosing strings or details are set together. There is no way to
        // change one without also passing the other.
        this.collectSatisfiedConditionEvent = collectSatisfiedConditionEvent;
        this.collectSatisfiedConditionEventsAsString = collectSatisfiedAsMessageStrings;
    }

    /**
     * enableCollectionOfDecisionTableEvents
     *
     * A Decision Table rule has fired. By default, the collection of events for decision tables is disabled.
     * This flag enables the collection of these events.
     *
     * If returnEventsAsMessagesStrings is set to false, then detailed EventDetail objects are returned in the
     * ProjectContext or AbstractContext.
     *
     * @param collectDTEvents boolean
     * @param returnEventsAsMessagesStrings boolean
     */
    public void enableCollectionOfDecisionTableEvents ( boolean collectDTEvents, boolean returnEventsAsMessagesStrings ) {
        this.collectDecisionTableEvents = collectDTEvents;
        this.collectDecisionTableEventsAsString = returnEventsAsMessagesStrings;
    }

    /**
     * enableCollectionOfEvaluateActionEvents
     *
     * An action of the type evaluate (:evaluate) has been executed. By default, the collection
     * of evaluate action events is disabled. Enabling this sets the events to be collected and
     * returned in the ProjectContext or AbstractContext.
     *
     * If returnEventsAsMessageStrings is set to false, then detailed EventDetail objects are returned
     * instead of String messages.
     *
     * @param collectEvaluateActionEvents boolean
     * @param returnEventsAsMessageStrings boolean
     */
    public void enableCollectionOfEvaluateActionEvents ( boolean collectEvaluateActionEvents, boolean returnEventsAsMessageStrings ) {
        this.collectEvaluateActionEvents = collectEvaluateActionEvents;
        this.collectEvaluateActionEventsAsString = returnEventsAsMessageStrings;
    }

    /**
     * enableReturningOfBusinessObjectsInEvents
     *
     * By default, business objects used in inferencing are not returned in the EventDetail objects.
     * This flag enables fact objects to be returned.
     *
     * @param returnBusinessObjectsInEvents boolean
     */
    public void enableReturningOfBusinessObjectsInEvents ( boolean returnBusinessObjectsInEvents ) {
        // Only controls whether fact objects are included. It does not turn on any event kind by
        // itself.
        this.collectBusinessObjectsInEvents = returnBusinessObjectsInEvents;
    }

    /**
     * isCollectionOfConditionFailedEventsAsStringEnabled
     *
     * Returns true if user has elected to collect String messages only for inference events that resulted in
     * condition failures.
     *
     * @return boolean
     */
    public boolean isCollectionOfConditionFailedEventsAsStringEnabled () {
        return collectFailedConditionEventsAsString;
    }

    /**
     * isCollectionOfConditionFailedEventsEnabled
     *
     * Returns true if collection of events that resulted in condition failures has been enabled.
     * Even if this method returns true, it is not guaranteed that events will be returned in every rule invocation because
     * that is dependent on whether any condition failures occurred during that transaction.
     *
     * @return boolean
     */
    public boolean isCollectionOfConditionFailedEventsEnabled () {
        return collectFailedConditionEvent;
    }

    /**
     * isCollectionOfConditionSatisfiedEventsAsStringEnabled
     *
     * Returns true if user has elected to collect messages as String values for inference events that succeeded.
     *
     * @return boolean
     */
    public boolean isCollectionOfConditionSatisfiedEventsAsStringEnabled () {
        return collectSatisfiedConditionEventsAsString;
    }

    /**
     * isCollectionOfConditionSatisfiedEventsEnabled
     *
     * Returns true if collection of events for inference events that succeeded has been enabled.
     * Even if this method returns true, it is not guaranteed that events will be returned in every rule invocation because
     * that is dependent on whether any condition was satisfied during that transaction.
     *
     * @return boolean
     */
    public boolean isCollectionOfConditionSatisfiedEventsEnabled () {
        return collectSatisfiedConditionEvent;
    }

    /**
     * isCollectionOfDecisionTableEventsAsStringEnabled
     *
     * Returns true if user has elected to collect String messages only for inference events that involved decision table rules.
     *
     * @return boolean
     */
    public boolean isCollectionOfDecisionTableEventsAsStringEnabled () {
        return collectDecisionTableEventsAsString;
    }


    /**
     * isCollectionOfDecisionTableEventsEnabled
     *
     * Returns true if collection of events that involved decision table rules has been enabled.
     * Even if this method returns true, it is not guaranteed that events will be returned in every rule invocation because
     * that is dependent on whether any Decision Table firings occurred during that transaction.
     *
     * @return boolean
     */

    public boolean isCollectionOfDecisionTableEventsEnabled () {
        return collectDecisionTableEvents;
    }

    /**
     * isCollectionOfEvaluateActionEventsAsStringEnabled
     *
     * Returns true if user has elected to get messages as String values only for inference events that executed rules with actions of type Evaluate (:evaluate).
     *
     * @return boolean
     */
    public boolean isCollectionOfEvaluateActionEventsAsStringEnabled () {
        return collectEvaluateActionEventsAsString;
    }

    /**
     * isCollectionOfEvaluateActionEventsEnabled
     *
     * Returns true if collection of events that executed rules with actions of type Evaluate (:evaluate) has been enabled.
     * Even if this method returns true, it is not guaranteed that events will be returned in every rule invocation because
     * that is dependent on whether any such firings occurred during that transaction.
     *
     * @return boolean
     */
    public boolean isCollectionOfEvaluateActionEventsEnabled () {
        return collectEvaluateActionEvents;
    }


    /**
     * isReturningOfBusinessObjectsInEventsEnabled
     *
     * Returns true if user has enabled returning of business objects that participated in inferencing.
     *
     * @return boolean
     */
    public boolean isReturningOfBusinessObjectsInEventsEnabled () {
        return collectBusinessObjectsInEvents;
    }

}
