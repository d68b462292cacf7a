package com.melsanix.qrules.rom;

import java.io.ObjectStreamException;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * The <code>ActionRule</code> defines a rule that has a LHS (a series of
 * facts) and a RHS (a series of actions).
 */
public class ActionRule extends Rule {

    /** Default FB priority */
    public static final int DEFAULT_SUB_PRT = 50;
    
    /** Mininum value of sub priority */
    public static final int MIN_SUB_PRT = 1;

    /** Maximum value of sub priority */
    public static final int MAX_SUB_PRT = 100;

    private Vector LHS = null;
    private Vector preconditions = null;
    private List RHS = null;
    
    /* The sub priority of this rule */
    private int subPriority = DEFAULT_SUB_PRT;


    /**
     * Class constructor that initializes the <code>LHS</code>,
     * <code>RHS</code> and <code>preconditions</code> lists.
     */
    public ActionRule() {
        LHS = new Vector();
        // RHS is a ROMObjectList that holds this rule as its parent, so it must be built with the
        // owning rule; clone and readResolve keep that link for copies and deserialized rules.
        RHS = new ROMObjectList(this);
        preconditions = new Vector();
    }


	/**
	 * Add an Action to the <code>RHS</code> of this <code>ActionRule</code>.
	 *
	 * @param action	An <code>Action</code> to add to the <code>RHS</code>
	 *					of this <code>ActionRule</code>.
	 */
	public void addAction(Action action) {
		RHS.add(action);
	}
    

    /**
     * Add a <code>Fact</code> to the <code>LHS</code> of this
     * <code>ActionRule</code>.
     *
     * @param fact	A <code>Fact</code> to add to the <code>LHS</code>
     *					of this <code>ActionRule</code>.
     */
    public void addFact(Fact fact) {
        LHS.add(fact);
    }
    
    
    /**
     * Add a <code>Precondition</code> to the <code>preconditions</code> list of this
     * <code>ActionRule</code>.
     *
     * @param precondition	A <code>Precondition</code> to add
     */
    public void addPrecondition(Precondition precondition) {
        preconditions.add(precondition);
    }

    public void addRefAction(RefAction refAction){
    	RHS.add(refAction);
    }

    public void addXmlAction(XmlAction xmlAction){
    	RHS.add(xmlAction);
    }


    /**
     * Remove all contents of the <code>RHS</code> of this
     * <code>ActionRule</code>.
     */
    public void clearActions() {
        RHS.clear();
    }


    /**
     * Remove all contents of the <code>LHS</code> of this
     * <code>ActionRule</code>.
     */
    public void clearFacts() {
        LHS.clear();
    }


    /**
     * Remove all contents of the <code>preconditions</code> list
     * of this <code>ActionRule</code>.
     */
    public void clearPreconditions() {
        preconditions.clear();
    }


    /**
     * Clear the <code>LHS</code> and <code>RHS</code>
     * of this <code>ActionRule</code>.
     */
    public void clearRule() {
        clearFacts();
        clearActions();
    }


    /**
     * Clones this <code>ActionRule</code> object.  Should be implemented
     * using the <code>Cloneable</code> interface in sub-classes.
     */
    public Object clone() throws CloneNotSupportedException {
        // The shallow super.clone shares every list with the source, so each one is replaced
        // below; leaving one shared would let edits to the copy show up in the original.
        ActionRule ar = (ActionRule)super.clone();

        ar.preconditions = CloneUtil.clonePreconditionVector(preconditions);
    	ar.LHS = CloneUtil.cloneFactVector(LHS);
    	// A new ROMObjectList is made with the copy as parent, rather than a clone of the old
    	// list, so the copied actions belong to the copy and not to this rule.
    	ar.RHS = new ROMObjectList(ar);
        
        for(int i = 0; i < RHS.size(); i++) {
        	IROMObject action = (IROMObject) RHS.get(i);
            // Each RHS entry is cloned one by one as IROMObject, so actions, xml actions and ref
            // actions are all deep-copied the same way.
            action = (IROMObject) action.clone();
            ar.RHS.add(action);
        }

        ar.dateAndTime = CloneUtil.cloneEffectiveDateAndTime(dateAndTime);
        
        // Properties is cloned so property edits on the copy do not reach this rule.
        ar.ruleProperties = (Properties)ruleProperties.clone();
        
        return ar;
    }


    /**
     * Recursively traverses the object hierarchy with the given RecursiveOperation.  
     * The structure of the traversal is predetermined.
     */
    public void doRecursive(RecursiveOperation recursiveOperation) {
        // Traversal order is fixed: the rule itself, then preconditions, facts, actions, and last
        // the date and time; operations that depend on visit order rely on this sequence.
        recursiveOperation.operateOnActionRule(this);

        for (int i=0; i<preconditions.size(); i++) {
            ((Precondition)preconditions.get(i)).doRecursive(recursiveOperation);
        }

        for (int i=0; i<LHS.size(); i++) {
            ((Fact)LHS.get(i)).doRecursive(recursiveOperation);
        }

        for (int i=0; i<RHS.size(); i++) {
        	Object ob = RHS.get(i);
        	// RHS can hold Action, XmlAction or RefAction, and each is dispatched to its own
        	// doRecursive; any other object in the list is skipped without error.
        	if(ob instanceof Action) {
        		Action action = (Action)ob;
        		action.doRecursive(recursiveOperation);
        	} else if(ob instanceof XmlAction) {
        		XmlAction xmlAction = (XmlAction)ob;
        		xmlAction.doRecursive(recursiveOperation);
        	} else if(ob instanceof RefAction) {
        		RefAction refAction = (RefAction)ob;
        		refAction.doRecursive(recursiveOperation);
        	}
            
        }

        // dateAndTime is used without a null check, so a rule must always have one set before
        // traversal.
        dateAndTime.doRecursive(recursiveOperation);
    }


    /**
     * Get the <code>LHS</code> of this <code>ActionRule</code>.
     *
     * @return	<code>Vector</code> containing the <code>Facts</code>
     *			of the <code>LHS</code> of this <code>ActionRule</code>.
     */
    public Vector getLHS() {
        return LHS;
    }


    /**
     * Get the array of names of preconditions of this <code>ActionRule</code>.
     *
     * @return	<code>String</code> array containing the names of the preconditions
     *			of this <code>ActionRule</code>.
     */
    public String[] getPreconditionNames() {
        // Returns an empty array when there are no preconditions; an entry may be null if a
        // precondition has no rule name.
        int preConditionCount = preconditions.size();
        String[] preConditionNames = new String[preConditionCount];
        
        for (int i = 0; i < preConditionCount; i++) {
            Precondition preCond = (Precondition) preconditions.get(i);
            preConditionNames[i] = preCond.getRuleName();
        }
        
        return preConditionNames;
    }

    
    /**
     * Get the <code>preconditions</code> of this <code>ActionRule</code>.
     * 
     * @return	<code>Vector</code> containing the <code>Preconditions</code>
     * 			of this <code>ActionRule</code>.
     */
    public Vector getPreconditions() {
    	return preconditions;
    }
    


    /**
     * Get the <code>RHS</code> of this <code>ActionRule</code>.
     *
     * @return	<code>List</code> containing the <code>Actions</code>
     *			of the <code>RHS</code> of this <code>ActionRule</code>.
     */
    public List getRHS() {
        return RHS;
    }


    /**
     * Get the Sub priority of this rule.
     *
     * @return int		the rule priority
     */
    public int getSubPriority() {
        return subPriority;
    }
    
    public String getSubPriorityString() {
    	return Integer.toString(subPriority);
    }


    /**
     * Returns the <code>Rule</code> type of this object.
     *
     * @return the <code>Rule</code> type
     */
    public int getType() {
        return 1;
    }


    /**
     * Determines whether this <code>ActionRule</code> is dependent on
     * another <code>ActionRule</code> as a precondition.
     *
     * @param  rulename		<code>String</code> representing the name of
     *              		the <code>ActionRule</code> about which dependency is
     *              		being tested.
     * @return boolean      <code>true</code> if this <code>ActionRule</code> is
     *						dependent on the <code>ActionRule</code> that has<code>rulename</code>,
     *						otherwise <code>false</code>.
     */
    public boolean isDependentOn(String rulename) {
    	// A null name matches nothing; without this check a precondition with a null name would
    	// also be compared against it.
    	if(rulename == null)
    		return false;
        for (int i = 0; i < preconditions.size(); i++) {
            Precondition pre = (Precondition) preconditions.get(i);
            // Stops at the first match; a precondition whose rule name is null throws here, unlike
            // isPreconditionNegated, which skips it.
            if ( pre.getRuleName().equals(rulename) ) {
                return true;
            }
        }
        return false;
    }
     

    /**
     * Return whether or not this <code>ActionRule</code> object contains any
     * preconditions, facts, or actions.
     *
     * @return boolean      <code>true</code> if this <code>ActionRule</code>
     *                      is empty.
     */
    public boolean isEmpty() {
        if ((LHS.size() == 0) &&
            (RHS.size() == 0) &&
            (preconditions.size() == 0)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Returns a flag indicating whether this <code>ActionRule</code> is
     * invalid.  <code>ActionRule</code>s are invalid if they lack
     * preconditions and facts.
     *
     * @return <code>true</code> if this <code>ActionRule</code> is invalid.
     */
    public boolean isInvalid() {
        // Actions are not counted: a rule with actions but no facts or preconditions is still
        // invalid.
        if ( (LHS.size() == 0)
             && (preconditions.size() == 0) ) {
            return true;

        } else {
            return false;
        }
    }


    /**
     * Reports whether the <code>Precondition</code> with the given rulename
     * corresponding precondition is negated.
     *
     * @param preConditionName    The name of the <code>Precondition</code>.
     *
     * @return <code>true</code> if the <code>Precondition</code> corresponding
     *      to this <code>preConditionName</code> is negated.
     */
    public boolean isPreconditionNegated(String preConditionName) {
        for (int i = 0; i < preconditions.size(); i++) {
            Precondition preCond = (Precondition) preconditions.get(i);
            String preCondName = preCond.getRuleName();
            // Only the first precondition with a matching name decides the result; an unknown name
            // gives false, the same as a match that is not negated.
            if (preCondName != null && preCondName.equals(preConditionName)) {
                return preCond.isNegated();
            }
        }
        
        return false;
    }


    /**
     * Make this <code>ActionRule</code> a base rule.
     *
     * @param baseRule    The value of baseRule to be set.
     */
    public void makeBaseRule(boolean baseRule) {
        this.baseRule = baseRule;
    }
    
    
	/**
	 * For Java Serialization/Deserialization usage.  This method restores
	 * the parent of the <code>RHS</code> list of a deserialized
	 * <code>ActionRule</code>.
	 * @return this <code>ActionRule</code>
	 * @throws ObjectStreamException
	 */
	private Object readResolve() throws ObjectStreamException {
		((ROMObjectList)RHS).setParent(this);
		return this;
	}


    /**
     * Remove an Action from the <code>RHS</code> of this
     * <code>ActionRule</code>
     *
     * @param action    The <code>Action</code> that should be removed from the
     *                  <code>RHS</code> of this <code>ActionRule</code>.
     */
    public void removeAction(Action action) {
    	RHS.remove(action);
    }


    /**
     * Remove a <code>Fact</code> from the <code>LHS</code> of this
     * <code>ActionRule</code>.
     *
     * @param fact	The <code>Fact</code> that should be removed from the
     *				<code>LHS</code> of this <code>ActionRule</code>.
     */
    public void removeFact(Fact fact) {
        LHS.remove(fact);
    }


    /**
     * Remove a <code>Precondition</code> from the <code>preconditions</code> list.
     *
     * @param precondition    The <code>Precondition</code> that should be removed.
     */
    public void removePrecondition(Precondition precondition) {
        preconditions.remove(precondition);
    }


    /**
     * Remove a property from this <code>ActionRule</code>.
     *
     * @param propertyName    The name of the property to be removed.
     */
    public void removeProperty(String propertyName) {
        ruleProperties.remove(propertyName);
    }

    public void removeRefAction(RefAction refAction){
    	RHS.remove(refAction);
    }

    public void removeXmlAction(XmlAction xmlAction){
    	RHS.remove(xmlAction);
    }

    
    /**
     * Set a property for this <code>Rule</code>.
     *
     * @param name <code>String</code> representing the property's name.
     * @param value <code>String</code> representing the property's value.
     */
    public void setProperty(String name, String value) {
        ruleProperties.setProperty(name, value);
    }


    /**
     * Set the Sub priority for this rule. Negative values are made positive
     * and values above <code>MAX_SUB_PRT</code> are capped to it.
     *
     * @param subPriority   the sub priority of this rule
     */
    public void setSubPriority(int subPriority) {
        // Negatives are turned positive, so -30 becomes 30 and -500 becomes 100 after the cap.
        // Zero is kept, even though MIN_SUB_PRT is 1. Math.abs of Integer.MIN_VALUE stays negative
        // and is kept as is.
        if(subPriority < 0)
            subPriority = Math.abs(subPriority);

        if(subPriority > MAX_SUB_PRT) 
            subPriority = MAX_SUB_PRT;
        
        this.subPriority = subPriority;        
    }


    /**
     * "maximum" and "minimum" are matched without regard to case. Any other text that is not an
     * integer resets to DEFAULT_SUB_PRT, and a null argument throws NullPointerException.
     */
    public void setSubPriority(String subPriorityName) {
        if (subPriorityName.equalsIgnoreCase("maximum")) 
            subPriority = MAX_SUB_PRT;        
        else if (subPriorityName.equalsIgnoreCase("minimum"))
            subPriority = MIN_SUB_PRT;
        else {
            try {
                setSubPriority( Integer.parseInt(subPriorityName) );
            } catch(NumberFormatException e) {
                subPriority = DEFAULT_SUB_PRT;
            }
        }
    }

}
