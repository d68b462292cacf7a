/*
 * Collects the class names of non-static references found in the conditions of every action rule
 * and in every ruleset variable, in first-seen order and without duplicates. All the work happens
 * in the constructor, which visits each LHS fact and then each variable, so getKindList is ready
 * at once.
 */
package com.melsanix.qrules.rom;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class GetObjectWhichNeedsToBeAsserted extends AbstractRecursiveOperation {
    private List kindList = new ArrayList(5);
    private Ruleset ruleset = null;

    public GetObjectWhichNeedsToBeAsserted(Ruleset ruleset) {
        this.ruleset = ruleset;

        Iterator it = ruleset.getActionRules();

        while (it.hasNext()) {
            ActionRule rule = (ActionRule) it.next();

            Vector conditions = rule.getLHS();

            // A rule with no LHS vector contributes nothing.
            if (conditions != null) {
                for (int i = 0; i < conditions.size(); i++) {
                    ((Fact) conditions.get(i)).doRecursive(this);
                }
            }
        }

        Iterator it1 = ruleset.getVariables();

        while (it1.hasNext()) {
            Variable var = (Variable) it1.next();

            if (var != null) {
                var.doRecursive(this);
            }
        }
    }

    protected void addToKindList(String className) {
        if (!kindList.contains(className)) {
            kindList.add(className);
        }
    }

    public List getKindList() {
        return kindList;
    }

    public void operateOnReference(Reference reference) {
        // References marked static are skipped; any other class name, including null, is added
        // once.
        if (!reference.isItStatic()) {
            addToKindList(reference.getClassName());
        }
    }
}
