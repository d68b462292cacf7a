package com.melsanix.qrules.rom;

import java.util.Iterator;
import java.util.List;

/** This operation will rename an action rule or the references to it in
    mutex rules and execute rule actions. */
public class RenameActionRuleOperation extends AbstractRecursiveOperation {

    private boolean done = false;
    private String oldName;
    private String newName;

    /** Construct a rename action rule rule operation.
        @param oldName The name we want to change.
        @param newName The name we want to change it to. */
    public RenameActionRuleOperation(String oldName, String newName) {
        this.oldName = oldName;
        this.newName = newName;
    }

    /** Will rename an action rule with the specified name to the
        specified new name. */
    public void operateOnActionRule(ActionRule rule) {
        // Only the first action rule with the old name is renamed, so a duplicate name leaves the
        // later rule untouched.
        if (!done && rule.getName().equals(oldName)) {
            rule.setName(newName);
            done = true;
        }
    }

 /** Will set the new name on every rule reference of the action
        that carries the old name. */
   public void operateOnApplyRuleTaskAction(ApplyRuleTaskAction applyRuleTaskAction) {
       List ruleList = applyRuleTaskAction.getRuleReferences();
       Iterator it = ruleList.iterator();
       while(it.hasNext()){
           EntityRef ref =  (EntityRef)it.next();
           if(ref.getName().equals(oldName)){
               ref.setName(newName);

           }
       }
    
    }



    /** Will rename a mutex rule by replacing it's current names with the
        new names for the specified rule. */
    public void operateOnMutexRule(MutexRule rule) {
        // Mutex rules are renamed only after the action rule itself has been renamed. This depends
        // on the traversal visiting the action rule before the mutex rules.
        if (!done) {
            return;
        }

        // If both sides carry the old name, only the higher side is changed.
        if (rule.getRulehigher().equals(oldName)) {
            rule.setRulehigher(newName);
        } else if (rule.getRulelower().equals(oldName)) {
            rule.setRulelower(newName);
        }
    }

    /** Will rename the rule referenced by a precondition. */
    public void operateOnPrecondition(Precondition precondition) {
        if (precondition.getRuleName().equals(oldName)) {
            precondition.setRuleName(newName);
        }
    }

}
