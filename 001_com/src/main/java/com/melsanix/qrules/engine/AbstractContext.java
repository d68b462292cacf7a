package com.melsanix.qrules.engine;

import com.melsanix.qrules.util.ClassMatchingUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

/**
 * The RuleContext is a container for storing objects
 * needed when invoking a Ruleset.
 * <p>
 * A typical approach would be to add objects to the RuleContext using the add() method.
 * These objects are converted to facts and then setup for inference.
 * After inference is completed, an internally stored list of results can
 * be retrieved using the getReturnedFacts() method.
 *
 */
public abstract class AbstractContext implements Serializable {

    protected EventDetails eventDetails;
    protected EventFilter eventFilter;

    /**
     * Objects handed in through add and addAll, kept in insertion order. Duplicates and nulls are
     * stored as given.
     */
    protected List facts;
    protected String id;
    protected boolean isNewNetworkImplementationInUse = true;
    /**
     * Result list filled during inference. getReturnedFacts removes excluded kinds from this list
     * itself, not from a copy.
     */
    protected List returnedFacts;

    private boolean collectStatistics = false;
    protected RuleStatistics statisticsObject;

    /**
     * Class names registered by doNotReturnFactsOfKind. The same name can be added twice; the
     * second pass over the results then finds nothing more to remove.
     */
    protected List clazzNameList;
    protected Calendar  calendar;

    /**
     * All three lists start empty, so add, addAll and getReturnedFacts never meet a null list.
     * addAll still throws on a null collection.
     */
    protected AbstractContext() {

        facts = new ArrayList();
        returnedFacts = new ArrayList();
        clazzNameList = new ArrayList();
    }

    /**
     * Adds an object to this RuleContext.
     *
     * @param object the object to add.
     */
    public void add(Object object) {
        facts.add(object);
    }

    /**
     * Adds a collection of objects to this RuleContext.
     * @param objects object collection to add.
     */
    public void addAll(Collection objects) {
        facts.addAll(objects);
    }

    /**
     * Marks facts of a specific type that are NOT to be
     * returned from the rules agent to the Java client application.
     *
     * @param className is a java class name, in canonical form, i.e. com.mycompany.Foo
     */
    public void doNotReturnFactsOfKind( String className ) {
        clazzNameList.add(className);
    }

    /**
     * Returns the EventDetails object that contains details about the events if specific events were enabled.
     *
     * @return A EventDetails object.
     * @see com.melsanix.qrules.engine.EventDetails
     */
    public EventDetails getEventDetails() {
        return eventDetails;
    }

    /**
     * Returns the EventFilter object which stores the types of events that have been enabled for
     * collection and output.
     *
     * @return EventFilter object.
     * @see com.melsanix.qrules.engine.EventFilter
     */
    public EventFilter getEventFilter() {
        return eventFilter;
    }

    /**
     * Returns an id that can be used to uniquely identify this RuleContext.
     *
     * @return a unique id string.
     * <p>
     * This is an optional feature which is used typically when remotely invoking
     * Rulesets.
     */
    public String getId() {
        return id;
    }

    /**
     *  getReturnedFacts
     *
     * Returns the list of returned facts, without the facts of the kinds
     * marked by doNotReturnFactsOfKind.
     *
     * @return List
     */
    public List getReturnedFacts() {

        //Do not return any facts that have been marked to not be returned.
        for ( int i=0; i<clazzNameList.size(); i++ ) {
            // Each excluded name is checked against every returned fact, so the cost grows with
            // the number of names times the number of facts.
            String className = (String) clazzNameList.get(i);
            // Walks backwards so that removing an element does not shift the entries still to be
            // visited.
            for ( int j=returnedFacts.size()-1; j>=0; j-- ) {
                Object factObject = (Object) returnedFacts.get(j);
                // A null fact in the result list would throw here, because getClass is called on
                // it.
                if (ClassMatchingUtil.doesClassMatchType(factObject.getClass(), className)) {
                    // remove(Object) drops the first element that is equal to this one, not
                    // necessarily the one at index j. Equal facts of the same kind are still all
                    // removed, because the loop visits each of them in turn.
                    returnedFacts.remove(factObject);
                }
            }
        }
        // Returns the live list. A caller who changes it changes the context's own results.
        return returnedFacts;
    }

    /**
     * getStatistics
     *
     * Returns a stats object which was collected when executing the ruleset and tracking inferencing.
     *
     * @return RuleStatistics
     */
    public RuleStatistics getStatistics() {
        return statisticsObject;
    }

    /** isNewNetworkImplementationInUse
     *
     *  Returns a flag indicating which version of the network impl is in use during inference.
     *
     *  @return boolean
     */
    public boolean isNewNetworkImplementationInUse() {
        return isNewNetworkImplementationInUse;
    }

    /**
     * isRuleStatisticsCollectionEnabled
     *
     * Returns the current status of collecting internal stats while in the process
     * of executing a set of rules.
     *
     * @return boolean
     */
    public boolean isRuleStatisticsCollectionEnabled() {
        return collectStatistics;
    }

    /**
     * setEventFilter
     *
     * Allows an EventFilter instance to be added to the RuleContext.
     * The EventFilter class tracks to what degree information about
     * the results of the inference cycle will be returned to the Java
     * client application.
     *
     * @param filter EventFilter instance.
     */
    public abstract void setEventFilter( EventFilter filter );

    /**
     * setInvocationDate
     *
     * Sets the invocation date from a Calendar instance.
     *
     * @param currentDate Calendar
     */
    public void setInvocationDate( Calendar currentDate ) {
        // The Calendar is stored as given, so later changes the caller makes to it show through
        // here.
        calendar = currentDate;
    }

    /**
     * Sets a flag which triggers whether to collect basic stats during inferencing
     * to determine which rules were the most active.
     *
     * @param flag boolean
     */
    public void setRuleStatisticsCollectionEnabled( boolean flag ) {
        collectStatistics = flag;
    }
}
