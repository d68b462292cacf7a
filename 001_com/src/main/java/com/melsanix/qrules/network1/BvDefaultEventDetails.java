/*
 * Collects rule engine events into the inherited message and detail lists. It listens for
 * conditions and actions, and receives whole decision table results through
 * decisionTableEvaluated. Each event kind has a collect flag and an as-string flag: when both are
 * true the event's text message is stored, and when only the collect flag is true an event detail
 * object is stored instead. Condition and action details can also carry the business objects
 * involved, found by walking the rule element with ClassNameCollector and resolving each class
 * name to a fact through the evaluation context. That context comes from setReteContext and must
 * be set before business objects are collected, because the static helpers call resolveFact on it.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.engine.EventDetails;
import com.melsanix.qrules.eventdetails.ActionEventDetail;
import com.melsanix.qrules.eventdetails.ConditionEventDetail;
import com.melsanix.qrules.network1.event1.BvActionEvent;
import com.melsanix.qrules.network1.event1.BvActionListener;
import com.melsanix.qrules.network1.event1.BvConditionEvent;
import com.melsanix.qrules.network1.event1.BvConditionListener;
import com.melsanix.qrules.network1.event1.BvDecisionTableEvents;
import com.melsanix.qrules.networkcommon.DefaultConditionEventDetail;
import com.melsanix.qrules.networkcommon.DefaultDTEventDetail;
import com.melsanix.qrules.networkcommon.DefaultEvaluateActionEventDetail;
import com.melsanix.qrules.rom.AbstractRecursiveOperation;
import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.Fact;
import com.melsanix.qrules.rom.Reference;
import com.melsanix.qrules.rom.SimpleFact;
import com.melsanix.qrules.rom.Variable;
import com.melsanix.qrules.rom.VariableReference;
import com.melsanix.qrules.rom.XmlAction;
import com.melsanix.qrules.rom.XmlReference;

import java.util.ArrayList;
import java.util.List;

/**
 * It collects the Condition, Action and Decision Table events.
 * 
 * It provides both String based messages for these events
 * as well as object based details for these events.
 * 
 * Which events are collected, and whether they are collected as
 * String messages or as object based details, is specified in the
 * constructor. By default the 'collectBusinessObjectsInEvents' flag is false,
 * so that the business objects are not collected in the event details.
 * 
 * If you are interested in collecting the business objects in the events
 * (condition/action events) then, you can specify so in the constructor.
 */
public class BvDefaultEventDetails extends EventDetails
        implements BvConditionListener , BvActionListener
{
    
    
    /**
     * Context used to resolve class names to facts when business objects are collected; it stays
     * null until setReteContext is called.
     */
    private RuleEvaluationContext reteContext;
    
    /**
     * The arguments turn every collect flag off and every as-string flag on, so an instance built
     * this way collects no events and leaves business objects out.
     */
    public BvDefaultEventDetails() {
        this(false, true, false, true, false, true, false, true, false);
    }
    
	/**
	 * Flags go to the superclass in the same order; each as-string flag only matters when its
	 * matching collect flag is true.
	 */
	public BvDefaultEventDetails(
	        boolean collectSatisfiedConditionEvent,
		    boolean collectSatisfiedConditionEventsAsString,
		    boolean collectFailedConditionEvent,
		    boolean collectFailedConditionEventsAsString,
		    boolean collectEvaluateActionEvents,
		    boolean collectEvaluateActionEventsAsString,
		    boolean collectDecisionTableEvents,
		    boolean collectDecisionTableEventsAsString,
		    boolean collectBusinessObjectsInEvents)
	{
	    super(collectSatisfiedConditionEvent, collectSatisfiedConditionEventsAsString,
	            collectFailedConditionEvent, collectFailedConditionEventsAsString,
	            collectEvaluateActionEvents, collectEvaluateActionEventsAsString,
	            collectDecisionTableEvents, collectDecisionTableEventsAsString,
	            collectBusinessObjectsInEvents);
	}
	

	/** 
	 * Action is fired completely. Only actions of type 1 and XML actions
	 * are collected.
	 */
    public void afterFiringAction(BvActionEvent event)
    {
        // The action may be a rule object model Action or an XmlAction; any other object, null
        // included, is ignored below.
        Object acto = event.getAction();
        
        if (acto instanceof Action) {
            
	        Action act = (Action) acto;
	    	int type = act.getType();
	    
	    	// Only evaluate actions are collected; an Action of any other type, such as an
	    	// assignment, is dropped here.
	    	if (type != Action.EVALUATE) {
			    return ;
		    }
        }
        else if (acto instanceof XmlAction) {
            // XmlAction events go on to collection without a type check.
            ;
        } else {
            return;
        }
	    
		if (this.collectEvaluateActionEvents) {
	      
		    if (this.collectEvaluateActionEventsAsString) {
			    this.evaluateActionEventMessages.add(event.getActionEventMessage());
		    }
		    else {
		        // The detail may come back null, so it is added only when present.
		        ActionEventDetail aed = getActionEventDetail(event,
		                this.collectBusinessObjectsInEvents, this.reteContext);
		        if (aed != null)
		            this.evaluateActionEventDetail.add(aed);
		    }
		} 
	}

	public void beforeFiringAction(BvActionEvent event) {

	}

	public void conditionNotSatisfied(BvConditionEvent event) {
	    
        // Events coming from the anti network are never recorded, whatever the flags say.
        if (event.isFromAntiNetwork()) {
            return; 
        }

		if (this.collectFailedConditionEvent) {
	       
		   if (this.collectFailedConditionEventsAsString) { 
		       this.conditionFailedEventMessages.add(event.getConditionEventMessage());
		   }
		    else {
		        ConditionEventDetail ced = getConditionEventDetail(event,
		                this.collectBusinessObjectsInEvents, this.reteContext);
		        if (ced != null)
		            this.conditionFailedEventsDetail.add(ced);
		    }
		}
	}

	public void conditionSatisfied(BvConditionEvent event) {
	    
        if (event.isFromAntiNetwork()) {
            return; 
        }

	    if (this.collectSatisfiedConditionEvent) {
	       
		   if (this.collectSatisfiedConditionEventsAsString) {
		       String message = event.getConditionEventMessage();
		       this.conditionSatisfiedEventMessages.add(message);
		   }
		   else {
		       ConditionEventDetail ced = getConditionEventDetail(event,
		               this.collectBusinessObjectsInEvents, this.reteContext);
		       if (ced != null)
		           this.conditionSatisfiedEventsDetail.add(ced);
		   }
		}
	}
	
	public void decisionTableEvaluated(
	        BvDecisionTableEvents dtEvents)
	{
	    if (this.collectDecisionTableEvents) {
	        
	        // In string mode the satisfied condition messages are appended first, then the action
	        // messages, all into one flat list with no marker between tables.
	        if (this.collectDecisionTableEventsAsString) {
	           this.decisionTableEventMessages.addAll(dtEvents.getSatisfiedConditionEventMessages());
		   this.decisionTableEventMessages.addAll(dtEvents.getActionEventMessages());
	        }
	        else {
	           // One detail per decision table evaluation, with its satisfied conditions and
	           // its fired actions.
	           DefaultDTEventDetail dted = new DefaultDTEventDetail(dtEvents.getProjectName(),
	                   dtEvents.getRulesetName(), dtEvents.getDecisionTableName(), dtEvents.getRuleName());
	           dted.addAllSatisfiedConditionEventDetailFromList(dtEvents.getSatisfiedConditionEvents());
	           dted.addAllFiredActionEventDetailFromList(dtEvents.getActionEvents());
	           this.decisionTableEvents.add(dted);
	        }
	    }
	}
    
    
    /**
     * Starts from the detail the event already carries. Only for an evaluate action with business
     * object collection on is that detail filled with the facts behind the action's classes;
     * assign actions and any other type get the carried detail back untouched. When it is filled,
     * the detail must be a DefaultEvaluateActionEventDetail, since it is cast to one.
     */
    public static ActionEventDetail getActionEventDetail(
            BvActionEvent event, boolean collectBusObjInEvents, RuleEvaluationContext reteContext)
    {
        ActionEventDetail aed = event.getActionEventDetail();
        
        int type = event.getActionType();
        Object action = event.getAction();
        
	    switch (type)
        {
	    case BvActionEvent.EVALUATE:
	        
	        if (collectBusObjInEvents) {
	            // Walks the action tree to gather its distinct class names in first-seen order;
	            // for example, two references to the same class yield that class name once.
	            ClassNameCollector classesUsed = new ClassNameCollector(action, reteContext);
	            String[] classes = classesUsed.getClassNames();
	            List objectsList = new ArrayList(classes.length);
	                        
	        
	            for (int i = 0; i < classes.length; i++) {
	                
	                // Names with no matching fact in the context are skipped, so the object list
	                // may be shorter than the name array, or empty.
	                BvReteFact rFact = reteContext.resolveFact(classes[i]);
		            
	                if (rFact != null)
	            	    objectsList.add(rFact.getFact());
	            }

	            ((DefaultEvaluateActionEventDetail) aed).setActionObjects(objectsList);
	            
	            return aed;
	        }
	        
	        break;
	    case BvActionEvent.ASSIGN:
	        
	        break;
	    }
        
        return aed; 
    } 
    
    /**
     * Works the same way for conditions: the detail carried by the event is returned, and when
     * business objects are requested it is first given the facts for every class named in the
     * condition's simple fact. In that case the detail must be a DefaultConditionEventDetail.
     */
    public static ConditionEventDetail getConditionEventDetail(
            BvConditionEvent event, boolean collectBusObjInEvents,
            RuleEvaluationContext reteContext)
    {
        ConditionEventDetail dCed = event.getConditionEventDetail();
       
       
        
        if (collectBusObjInEvents) {
            SimpleFact sFact = event.getSimpleFact();
            ClassNameCollector classesUsed = new ClassNameCollector(sFact, reteContext);
            String[] classes = classesUsed.getClassNames();
            List objectsList = new ArrayList(classes.length);

            for (int i = 0; i < classes.length; i++) {
                        
                BvReteFact rFact = reteContext.resolveFact(classes[i]);
		
	        if (rFact != null)
	            objectsList.add(rFact.getFact());
            }

            ((DefaultConditionEventDetail) dCed).setBusinessObjectsInvolvedInCondition(objectsList);
	    
            return dCed;
        }
        
        return dCed;
    } 
    
    public boolean isCollectBusinessObjectsInEvents() {
        return collectBusinessObjectsInEvents;
    }
    
    
    public boolean isCollectDecisionTableEvents() {
    	return collectDecisionTableEvents;
    }
    
    
    public boolean isCollectDecisionTableEventsAsString() {
    	return collectDecisionTableEventsAsString;
    }
    
    
    public boolean isCollectEvaluateActionEvents() {
    	return collectEvaluateActionEvents;
    }

    public boolean isCollectEvaluateActionEventsAsString() {
        return collectEvaluateActionEventsAsString;
    }
    
    
    public boolean isCollectFailedConditionEvent() {
    	return collectFailedConditionEvent;
    }


	public boolean isCollectFailedConditionEventsAsString() {
		return collectFailedConditionEventsAsString;
	}
	
	
	public boolean isCollectSatisfiedConditionEvent() {
		return collectSatisfiedConditionEvent;
	}
	
	
	public boolean isCollectSatisfiedConditionEventsAsString() {
		return collectSatisfiedConditionEventsAsString;
	}

    public void setReteContext(RuleEvaluationContext context)
    {
        this.reteContext = context;
    }
    
    /**
     * Recursive operation that, driven by a fact's or action's doRecursive call, gathers distinct
     * non-empty class names, XML kinds and schema names, each in the order first met. The whole
     * traversal runs in the constructor, so the getters can be read straight after construction.
     */
    public static class ClassNameCollector extends AbstractRecursiveOperation
    {
        private List classNames = new ArrayList(5);
        private List xmlKinds = new ArrayList(10);
        private List schemaNames = new ArrayList(10);
        private RuleEvaluationContext reteContext;
        
        /**
         * The context is stored before traversal starts because operateOnVariableReference needs
         * it during the walk.
         */
        public ClassNameCollector(Fact fact, RuleEvaluationContext reteContext)
        { 
            this.reteContext = reteContext;
            fact.doRecursive(this);
        }
        
        
        /**
         * Objects that are neither an Action nor an XmlAction are not traversed, which leaves all
         * three lists empty.
         */
        public ClassNameCollector(Object act, RuleEvaluationContext reteContext)
        {
            this.reteContext = reteContext;
            
            if (act instanceof Action) {
                
                ((Action) act).doRecursive(this);
            }
            else if (act instanceof XmlAction) {
                ((XmlAction) act).doRecursive(this);
            }
        }
        

        /**
         * Empty names are ignored and repeats are dropped, so each name appears once.
         */
        protected void addClassName(String className) {

            if ("".equals(className))
                return;

            if (!classNames.contains(className))
                classNames.add(className);
        }

        protected void addSchemaName(String schema) {

            if ("".equals(schema))
                return;

            if (!schemaNames.contains(schema))
                schemaNames.add(schema);
        }
        
        protected void addXmlKind(String xmlKind) {

            if ("".equals(xmlKind))
                return;

            if (!xmlKinds.contains(xmlKind))
                xmlKinds.add(xmlKind);
        }

        /**
         * Returns a new array filled from the list, in insertion order.
         */
        public String[] getClassNames() {
            return (String[]) classNames.toArray(new String[0]);
        }
        
        public String[] getSchemaNames() {
            return (String[]) schemaNames.toArray(new String[0]);
        }
        
        public String[] getXmlKinds() {
            return (String[]) xmlKinds.toArray(new String[0]);
        }
        
        
        public void operateOnAction(Action act) {
            
            // Null and empty are checked here because addClassName itself only filters the empty
            // string.
            if (act.getClassName() != null &&
                !act.getClassName().equals(""))
                addClassName(act.getClassName());
        }

        public void operateOnReference(Reference ref) {
            addClassName(ref.getClassName());
        }

        /**
         * Follows a variable reference into the variable's own definition, so classes used inside
         * the variable count as used by the referencing element; unknown variable names add
         * nothing.
         */
        public void operateOnVariableReference(VariableReference varRef) {
            
            Variable var = this.reteContext.getVariable(varRef.getVarName());
            if (var != null)
                var.doRecursive(this);
        }
        
        public void operateOnXmlReference(XmlReference ref) {
            
            addXmlKind(ref.getKind());
            addSchemaName(ref.getSchemaName());
            
            // An isParentOf reference also records the child element as a kind built from schema
            // and property; for example, schema "order" with property "item" gives "order:item".
            if ("isParentOf".equals(ref.getMethodName())) {
                addXmlKind(new StringBuffer(String.valueOf(ref.getSchemaName())).
                    append(":").append(ref.getPropName()).toString());
            }
        }

    } // End of ClassNameCollector inner class
}
