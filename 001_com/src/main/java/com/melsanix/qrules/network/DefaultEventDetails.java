package com.melsanix.qrules.network;

import com.melsanix.qrules.engine.EventDetails;
import com.melsanix.qrules.eventdetails.ActionEventDetail;
import com.melsanix.qrules.eventdetails.ConditionEventDetail;
import com.melsanix.qrules.network.event.ActionEvent;
import com.melsanix.qrules.network.event.ActionListener;
import com.melsanix.qrules.network.event.ConditionEvent;
import com.melsanix.qrules.network.event.ConditionListener;
import com.melsanix.qrules.network.event.DecisionTableEvents;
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

/* 
 * This class is created to collect the events of the current execution. The information collected by this 
 * classes instance can be used to list out the events that occured.
 * 
 */
public class DefaultEventDetails extends EventDetails
        implements ConditionListener, ActionListener {
    /**
     * Create an instance of the class with the default information
     * collection settings.
     */
    public DefaultEventDetails() {
        // Positional flags: only the string form of each event kind is on (satisfied conditions,
        // failed conditions, evaluate actions, decision tables); business objects are not
        // collected.
        this(false, true, false, true, false, true, false, true, false);
    }

    /**
     * Create an event listener with the information on what type of event
     * information to collect.
     * 
     * @param collectSatisfiedConditionEvent
     *            - boolean value indicating whether the satisfied condition
     *            event information needs to be collected by this listener.
     * @param collectSatisfiedConditionEventsAsString
     *            - boolean value indicating whether the satisfied condition
     *            events need to be collected as a string or as an
     *            ConditionEventDetail object list.
     * @param collectFailedConditionEvent
     *            - boolean value indicating whether the failed condition event
     *            information needs to be collected by this listener.
     * @param collectFailedConditionEventsAsString
     *            - boolean value indicating whether the failed condition events
     *            need to be collected as a string or as an ConditionEventDetail
     *            object list.
     * @param collectEvaluateActionEvents
     *            - boolean value indicating whether the evaluate action event
     *            information needs to be collected by this listener.
     * @param collectEvaluateActionEventsAsString
     *            - boolean value indicating whether the evaluate action events
     *            need to be collected as a string or as an
     *            EvaluateActionEventDetail object list.
     * @param collectDecisionTableEvents
     *            - boolean value indicating whether the decision table event
     *            information needs to be collected by this listener.
     * @param collectDecisionTableEventsAsString
     *            - boolean value indicating whether the decision table events
     *            need to be collected as a string or as an EventDetail object
     *            list.
     * @param collectBusinessObjectsInEvents
     *            - boolean value indicating if the Business Objects that got
     *            evaluated should be collected or not. Note that this value
     *            affects only the Detail mode. String mode does not collect
     *            Business Objects at all.
     */
    public DefaultEventDetails(boolean collectSatisfiedConditionEvent,
            boolean collectSatisfiedConditionEventsAsString,
            boolean collectFailedConditionEvent,
            boolean collectFailedConditionEventsAsString,
            boolean collectEvaluateActionEvents,
            boolean collectEvaluateActionEventsAsString,
            boolean collectDecisionTableEvents,
            boolean collectDecisionTableEventsAsString,
            boolean collectBusinessObjectsInEvents) {
        // The flags are held by EventDetails; this class only reads them when an event arrives.
        super(collectSatisfiedConditionEvent,
                collectSatisfiedConditionEventsAsString,
                collectFailedConditionEvent,
                collectFailedConditionEventsAsString,
                collectEvaluateActionEvents,
                collectEvaluateActionEventsAsString, collectDecisionTableEvents,
                collectDecisionTableEventsAsString, collectBusinessObjectsInEvents);
    }

    /**
     * Records an evaluate action after it fires. Only Action objects whose type is 1 and any
     * XmlAction get through the filter below; every other action is ignored.
     */
    public void afterFiringAction(ActionEvent event) {
        Object action = event.getAction();
        if (action instanceof Action ) {
            Action act = (Action)action;
            int type = act.getType();
            // Actions of any other type are dropped here, so they never reach the evaluate-action
            // lists.
            if(type != Action.EVALUATE){
                return;
            }
        }else if(!(action instanceof XmlAction)){
            return;
        }
        
        
        if (collectEvaluateActionEvents) {
            if (collectEvaluateActionEventsAsString) {
                evaluateActionEventMessages.add(event
                        .getActionEventMessage());
            } else {
            	// The detail can come back null; in that case nothing is added, so the detail list
            	// may hold fewer entries than there were fired actions.
            	ActionEventDetail aed = getActionEventDetail(event,
            			collectBusinessObjectsInEvents);
            	
                if (aed != null) {
                    evaluateActionEventDetail.add(aed);
                }
            }
        }
    }

    /**
     * Nothing is recorded before an action fires; only afterFiringAction collects.
     */
    public void beforeFiringAction(ActionEvent event) {
    }

    public void conditionNotSatisfied(ConditionEvent event) {
        // Events flagged isFromAntiNetwork are skipped, so they appear in neither the failed nor
        // the satisfied lists.
        if( event.isFromAntiNetwork() ){
            return;
        }
        
        if (collectFailedConditionEvent) {
            
            if( collectFailedConditionEventsAsString ){
                conditionFailedEventMessages.add(event.getConditionEventMessage());
            }else{
                ConditionEventDetail ced = getConditionEventDetail(event,
                        collectBusinessObjectsInEvents);
                
                if (ced != null) {
                    conditionFailedEventsDetail.add(ced);
                }
            }
        }
    }

    public void conditionSatisfied(ConditionEvent event) {
        // Same skip as in conditionNotSatisfied, so anti-network events are never counted as
        // satisfied.
        if( event.isFromAntiNetwork() ){
            return;
        }
        
        if (collectSatisfiedConditionEvent) {
            if( collectSatisfiedConditionEventsAsString ){
                String message = event.getConditionEventMessage();
                conditionSatisfiedEventMessages.add(message);
            }else{
                ConditionEventDetail ced = getConditionEventDetail(event,
                        collectBusinessObjectsInEvents);
                
                if (ced != null) {
                    conditionSatisfiedEventsDetail.add(ced);
                }
            }
        }
    }

    public void decisionTableEvaluated(DecisionTableEvents dtEvents) {
        if (collectDecisionTableEvents) {
            // In string mode the satisfied-condition messages go in first and the action messages
            // after them, both into the one list, so their order reflects that sequence.
            if( collectDecisionTableEventsAsString ){
                decisionTableEventMessages.addAll(dtEvents
                        .getSatisfiedConditionEventMessages());
                decisionTableEventMessages.addAll(dtEvents
                        .getActionEventMessages());
            }else{
                // In detail mode each decision table evaluation becomes one DefaultDTEventDetail
                // carrying both its satisfied conditions and its fired actions.
                DefaultDTEventDetail dted = new DefaultDTEventDetail(dtEvents
                        .getProjectName(), dtEvents.getRulesetName(),
                        dtEvents.getDecisionTableName(), dtEvents.getRuleName());
                
                List conditionEvents = dtEvents.getSatisfiedConditionEvents();
                dted.addAllSatisfiedConditionEventDetailFromList(conditionEvents);
                
                List actionEvents = dtEvents.getActionEvents();
                dted.addAllFiredActionEventDetailFromList(actionEvents);
                
                decisionTableEvents.add(dted);
            }
            
        }
    }

    /**
     * Returns the event's own detail object, filling in its business objects only for type 1
     * actions when a token is present and collection is enabled. For all other types the detail is
     * returned unchanged.
     */
    public static ActionEventDetail getActionEventDetail(ActionEvent event, boolean collectBusObjInEvents) {
        ActionEventDetail aed = event.getActionEventDetail();
        ReteToken token = event.getToken();
        int type = event.getActionType();
        Object action = event.getAction();
        
        switch (type) {
        case ActionEvent.EVALUATE:
            // The collected business objects are read from the token, so without a token nothing
            // can be filled in.
            if ((token != null) && collectBusObjInEvents) {
                ReferenceCollector classesUsed = new ReferenceCollector(action, token);
                String classes[] = classesUsed.getClassNames();
                List onjectsList = new ArrayList(classes.length);
                for (int i = 0; i < classes.length; i++) {
                    // A class with no fact in the token is skipped. The list therefore holds at
                    // most one object per distinct class name and may be shorter than the class
                    // list.
                    ReteFact rFact = token.getFact(classes[i]);
                    
                    if (rFact != null) {
                        onjectsList.add(rFact.getFact());
                    }
                }
                
                ((DefaultEvaluateActionEventDetail) aed)
                        .setActionObjects(onjectsList);
            }
            break;
        case ActionEvent.ASSIGN:
            break;
        default:
            break;
        }
        return aed;
    }

    /**
     * Fills the condition detail with the facts from the token whose classes the condition's
     * SimpleFact refers to. Without a token, or with collection off, the detail is returned as it
     * came.
     */
    public static ConditionEventDetail getConditionEventDetail(ConditionEvent event, boolean collectBusObjInEvents) {
        ConditionEventDetail dCed = event.getConditionEventDetail();
        ReteToken token = event.getToken();
        if ((token != null) && collectBusObjInEvents) {
            SimpleFact sFact = event.getSimpleFact();
            ReferenceCollector classesUsed = new ReferenceCollector(sFact, token);
            String classes[] = classesUsed.getClassNames();
            List objectsList = new ArrayList(classes.length);
            for (int i = 0; i < classes.length; i++) {
                ReteFact rFact = token.getFact(classes[i]);
                
                if (rFact != null) {
                    objectsList.add(rFact.getFact());
                }
            }
            
            ((DefaultConditionEventDetail) dCed)
                    .setBusinessObjectsInvolvedInCondition(objectsList);
        }
        return dCed;
    }
    
    /**
     * Walks a Fact or action tree and gathers the distinct, non-empty class names, XML kinds and
     * schema names it refers to, keeping them in first-seen order.
     */
    public static class ReferenceCollector extends AbstractRecursiveOperation {
        private List classNames = new ArrayList(5);
        private List xmlKinds = new ArrayList(10);
        private List schemaNames = new ArrayList(10);
        private ReteToken token = null;

        /**
         * @param fact
         * @param token - ReteToken to be used to get variable details on Variable reference
         */
        public ReferenceCollector(Fact fact, ReteToken token) {
            // The token must be set before doRecursive runs, because operateOnVariableReference
            // reads it during the walk.
            this.token = token;
            fact.doRecursive(this);
        }
        
        /**
         * Objects that are neither Action nor XmlAction are not walked, so all three lists stay
         * empty.
         */
        public ReferenceCollector(Object act, ReteToken token) {
            this.token = token;
            
            if( act instanceof Action ){
                ((Action) act).doRecursive(this);
            }else if( act instanceof XmlAction ){
                ((XmlAction) act).doRecursive(this);
            }
            
        }
        /**
         * Empty names are dropped and duplicates ignored; lookup is a linear scan, which suits the
         * short lists involved.
         */
        protected void addClassName(String className) {
            if("".equals(className) ){
                return;
            }else if( !classNames.contains(className) ) {
                classNames.add(className);
            }
        }
        protected void addSchemaName(String schema) {
            if("".equals(schema) ){
                return;
            }else if( !schemaNames.contains(schema) ){
                schemaNames.add(schema);
            }
        }
        protected void addXmlKind(String xmlKind) {
            if("".equals(xmlKind) ){
                return;
            }else if( !xmlKinds.contains(xmlKind) ){
                xmlKinds.add(xmlKind);
            }
        }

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
            if(act.getClassName() != null &&
                    !act.getClassName().equals("") ){
                addClassName(act.getClassName());
            }
        }

        public void operateOnReference(Reference ref) {
            addClassName(ref.getClassName());
        }
        
        /**
         * A reference to a variable is followed into that variable's own tree, so the classes it
         * uses are collected too. An unknown variable name is skipped.
         */
        public void operateOnVariableReference(VariableReference varRef) {
            Variable var = token.getEngine().getVariable(varRef.getVarName());
            if(var != null){
                var.doRecursive(this);
            }
        }

        /**
         * For isParentOf a combined kind "schema:prop" is also recorded. For example, schema "po"
         * with prop "item" gives the kind "po:item".
         */
        public void operateOnXmlReference(XmlReference ref) {
            addXmlKind(ref.getKind());
            addSchemaName(ref.getSchemaName());
            if("isParentOf".equals(ref.getMethodName())){
                addXmlKind(""+ref.getSchemaName()+":"+ref.getPropName() );
            }
        }
    }

	public boolean isCollectBusinessObjectsInEvents() {
		return this.collectBusinessObjectsInEvents;
	}

	public boolean isCollectDecisionTableEvents() {
		return this.collectDecisionTableEvents;
	}

	public boolean isCollectDecisionTableEventsAsString() {
		return this.collectDecisionTableEventsAsString;
	}

	public boolean isCollectEvaluateActionEvents() {
		return this.collectEvaluateActionEvents;
	}

	public boolean isCollectEvaluateActionEventsAsString() {
		return this.collectEvaluateActionEventsAsString;
	}

	public boolean isCollectFailedConditionEvent() {
		return this.collectFailedConditionEvent;
	}

	public boolean isCollectFailedConditionEventsAsString() {
		return this.collectFailedConditionEventsAsString;
	}

	public boolean isCollectSatisfiedConditionEvent() {
		return this.collectSatisfiedConditionEvent;
	}

	public boolean isCollectSatisfiedConditionEventsAsString() {
		return this.collectSatisfiedConditionEventsAsString;
	}
}
