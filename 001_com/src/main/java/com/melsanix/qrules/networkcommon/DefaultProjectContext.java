/*
 * Holds per-invocation state for a rule project: its name, a generated id, statistics, the
 * rulesets the project offers and a queue of rulesets still to invoke. Rulesets are queued with
 * addRuleset or addRulesets and taken front first by getRulesetToInvoke, while hasRulesetToInvoke
 * tells whether any remain. setEventFilter reads the filter's collection switches and builds the
 * event-details collector, picking its class by the newNetwork flag. For that reason setNewNetwork
 * must be called before setEventFilter to have an effect.
 */
package com.melsanix.qrules.networkcommon;

import com.melsanix.qrules.engine.EventFilter;
import com.melsanix.qrules.engine.InvocationListener;
import com.melsanix.qrules.engine.ProjectContext;
import com.melsanix.qrules.network.DefaultEventDetails;
import com.melsanix.qrules.network1.BvDefaultEventDetails;
import com.melsanix.util.uid.GUIDGenerator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Concrete implementation of {@link ProjectContext}
 *
 * @see ProjectContext
 */
public class DefaultProjectContext extends ProjectContext implements Serializable {

    /**
     * This shared zero-length array is the starting value of rulesetsInProject, so after the named
     * constructor the getter returns an empty array rather than null.
     */
    private static final String[] EMPTY_STRING_ARRAY = new String[0];
    private String[]              rulesetsInProject;
    private List                  rulesetsToInvoke;
    private boolean               newNetwork = true;

    public DefaultProjectContext() {
    }

    public DefaultProjectContext(String projectName) {
        this.projectName = projectName;
        this.statisticsObject = new DefaultRuleStatistics();
        rulesetsInProject = EMPTY_STRING_ARRAY;
        rulesetsToInvoke = new ArrayList();
        statisticsObject = new DefaultRuleStatistics();
        id = GUIDGenerator.generateGUID("PCTX");
    }

    public void addRuleset(String rulesetName) {
        rulesetsToInvoke.add(rulesetName);
    }

    public void addRulesets(String[] rulesetNames) {

        // Names are appended in array order after any already queued; a null array throws
        // NullPointerException.
        for (int i = 0; i < rulesetNames.length; i++) {
            rulesetsToInvoke.add(rulesetNames[i]);
        }

    }

    public String[] getAvailableRulesetsInProject() {
        return rulesetsInProject;
    }

    public List getFacts() {
        return facts;
    }

    public Calendar getInvocationDate() {
        return calendar;
    }

    public InvocationListener getInvocationListener() {
        return listener;
    }

    /**
     * remove the next ruleset from the list which was registered by 'addRuleset' method
     * 
     * @return the next ruleset to invoke, or null if there is none
     * @see #addRuleset(String)
     */
    public String getRulesetToInvoke() {
        // An empty queue yields null instead of an exception; otherwise the head is removed. Each
        // name is returned once per time it was queued: after addRuleset("a") twice, two calls
        // give "a" and a third gives null.
        if( rulesetsToInvoke.size() ==0)
        {
          return null;
        }
        return (String) rulesetsToInvoke.remove(0);
    }

    
    /**
     * Returns the queue itself, so changes made through it affect what getRulesetToInvoke returns
     * next.
     */
    public List getRulesetsToInvoke() {
        return rulesetsToInvoke;
    }

    public boolean hasRulesetToInvoke() {
        return rulesetsToInvoke.size() > 0;
    }

    public void setAvailableRulesetsInProject(String[] rulesetsInProject) {
        // Null is rejected, so getAvailableRulesetsInProject never returns null after this call;
        // the array is stored as given.
        if (rulesetsInProject == null) {
            throw new IllegalArgumentException("rulesetsInProject cannot be null");
        }
        this.rulesetsInProject = rulesetsInProject;
    }

    public void setEventFilter(EventFilter eventFilter) {
        this.eventFilter = eventFilter;

        boolean satisfiedCond = eventFilter.isCollectionOfConditionSatisfiedEventsEnabled();
        boolean satisfiedCondAsString = eventFilter.isCollectionOfConditionSatisfiedEventsAsStringEnabled();
        boolean failedCond = eventFilter.isCollectionOfConditionFailedEventsEnabled();
        boolean failedCondAsString = eventFilter.isCollectionOfConditionFailedEventsAsStringEnabled();
				boolean dtEvents = eventFilter.isCollectionOfDecisionTableEventsEnabled();
				boolean dtEventsAsString = eventFilter.isCollectionOfDecisionTableEventsAsStringEnabled();
        boolean evalAction = eventFilter.isCollectionOfEvaluateActionEventsEnabled();
        boolean evalActionAsString = eventFilter.isCollectionOfEvaluateActionEventsAsStringEnabled();
        boolean businessObj = eventFilter.isReturningOfBusinessObjectsInEventsEnabled();

        // Both collectors take the same nine flags in the same order. The flag is read only here,
        // so changing it later does not replace a collector already built.
        if (newNetwork) {
            eventDetails = new BvDefaultEventDetails(satisfiedCond, satisfiedCondAsString,
            		failedCond, failedCondAsString,
            		evalAction, evalActionAsString,
            		dtEvents, dtEventsAsString, businessObj);
        } else {
            eventDetails = new DefaultEventDetails(satisfiedCond, satisfiedCondAsString,
            		failedCond, failedCondAsString,
            		evalAction, evalActionAsString,
            		dtEvents, dtEventsAsString, businessObj);
        }
    }

    public void setNewNetwork(boolean newNetwork) {
        this.newNetwork = newNetwork;
    }

    public void setReturnedFacts(List retObjects) {
        returnedFacts = retObjects;
    }
}
