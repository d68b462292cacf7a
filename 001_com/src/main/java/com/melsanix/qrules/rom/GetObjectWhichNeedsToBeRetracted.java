package com.melsanix.qrules.rom;

import com.melsanix.qrules.util.ClassAndMemberPair;
import com.melsanix.qrules.util.PrimitiveUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Collects the non-primitive types referenced by the conditions of the rules of a ruleset,
 * including the rules named by their preconditions.
 */
public class GetObjectWhichNeedsToBeRetracted extends AbstractRecursiveOperation {
    private List kindList = new ArrayList(5);
    private Ruleset ruleset = null;
    private Ruleset fGlobalRuleset = null;

    public GetObjectWhichNeedsToBeRetracted(Ruleset ruleset, Ruleset gRuleset) {
        this.ruleset = ruleset;
        this.fGlobalRuleset = gRuleset;

        Iterator it = ruleset.getActionRules();

        while (it.hasNext()) {
            ActionRule rule = (ActionRule) it.next();

            entityToOperateForRule(rule);
        }
    }

    protected void addToKindList(String className) {
        if (className != null) {
            // Types that can be treated as primitive are left out, along with duplicates.
            boolean isPrimitive = PrimitiveUtil.canBeTreatedAsPrimitive(className, true);

            if ((!isPrimitive) && (!kindList.contains(className))) {
                kindList.add(className);
            }
        }
    }

    private void entityToOperateForRule(ActionRule rule) {
        if (rule == null) {
            return;
        }

        // Add to the list, all references in the LHS...

        Vector conditions = rule.getLHS();

        if (conditions != null) {
            for (int i = 0; i < conditions.size(); i++) {
                ((Fact) conditions.get(i)).doRecursive(this);
            }
        }

        // Add to the list, all references that belong only to preconditions
        // referenced in this rule...

        Vector preconditions = rule.getPreconditions();

        // A rule with no preconditions stops after its conditions have been visited.
        if (preconditions == null) {
            return;
        } else {
            for (int i = 0; i < preconditions.size(); i++) {
                ((Precondition) preconditions.get(i)).doRecursive(this);
            }
        }
    }

    public List getKindList() {
        return kindList;
    }

    public void operateOnPrecondition(Precondition precond) {
        String ruleName = null;
        ActionRule ruleObj = null;

        if (precond != null) {
            ruleName = precond.getRuleName();
            // Precondition rules are looked up in the global ruleset, not in the ruleset being
            // walked. There is no guard against cycles, so rules whose preconditions refer to each
            // other would recurse without end.
            ruleObj = fGlobalRuleset.getActionRule(ruleName);

            if (ruleObj != null) {
                entityToOperateForRule(ruleObj);
            }
        }
    }

    public void operateOnReference(Reference ref) {
        if (!ref.isItStatic()) {
            addToKindList(ref.getClassName());
        }
    }

    public void operateOnVariableReference(VariableReference varRef) {
        ClassAndMemberPair cmp = null;
        String className = null;
        Variable var = null;

        if (varRef == null) {
            return;
        }

        String varName = varRef.getVarName();

        if (varName == null) {
            return;
        }

        // 1.) Find the variable in the ruleset...

        var = (Variable) ruleset.getVariable(varName);

        // 2.) The variable may also exist in the global Ruleset...

        if (var == null) {
            var = (Variable) fGlobalRuleset.getVariable(varName);
        }

        // 3.) Add the variable's type to the list...

        if (var != null) {
            className = var.getType();

            if (className != null) {
                addToKindList(className);
            }

            // Now do the same for all classes that the variables access...

            var.doRecursive(this);
        }
    }
}
