/*
 * Compares two rulesets held side by side and reports, for each kind of element (flows, tasks,
 * decisions, action rules, mutexes, variables and decision tables), which ones were added, deleted
 * or modified relative to the other. Each public getAdded, getDeleted and getModified method
 * passes a fixed state string to one private worker per kind. That worker picks which ruleset is
 * the subject and which is the reference, then matches elements by name or GUID and, for modified,
 * adds a content check. The two rulesets are set once at construction and no method here reassigns
 * them. isModified() combines scalar property checks from valueOfProperty with the emptiness of
 * the per-kind lists to give one yes or no answer.
 */
package com.melsanix.qrules.diff;

import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.Decision;
import com.melsanix.qrules.rom.DecisionTable;
import com.melsanix.qrules.rom.Fact;
import com.melsanix.qrules.rom.Flow;
import com.melsanix.qrules.rom.MutexRule;
import com.melsanix.qrules.rom.Precondition;
import com.melsanix.qrules.rom.RefAction;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.Task;
import com.melsanix.qrules.rom.Variable;
import com.melsanix.qrules.rom.XmlAction;
import com.melsanix.qrules.romoperations.DecisionTableOperationsHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RulesetDiff {
    /**
     * State keys passed to the getChanged workers. They are compared with equals, so any other
     * string falls through to each worker's invalid-state branch.
     */
    private static final String ADDED = "added";
    private static final String CHANGED = "changed";
    private static final String DELETED = "deleted";

    /**
     * Every rulesetPosition argument indexes this array and names the subject ruleset. Added at
     * position 0 means present in ruleset 0 and absent from ruleset 1, and added at position 1
     * means the reverse.
     */
    private Ruleset [] rulesets = new Ruleset[2];

    /**
     * Either argument may be null here, but every worker dereferences the ruleset it selects. A
     * null ruleset therefore makes the list queries throw NullPointerException, while
     * valueOfProperty returns "Not Specified" for it.
     */
    public RulesetDiff(Ruleset ruleset1, Ruleset ruleset2) {
        rulesets[0] = ruleset1;
        rulesets[1] = ruleset2;
    }

    /**
     * Two mutexes are equal if their higher and lower rules are equal.
     * @param mutex1
     * @param mutex2
     * @return boolean
     */
    private boolean areMutexEqual (MutexRule mutex1, MutexRule mutex2) {
        // Only the higher and lower rule values decide equality, using their equals; the mutex
        // names play no part. A null higher or lower rule on mutex1 throws NullPointerException.
        if ( (mutex1.getRulehigher().equals(mutex2.getRulehigher())) &&
             (mutex1.getRulelower().equals(mutex2.getRulelower()))
            )
            return true;
        else
            return false;
    }

    /**
    * Two action rules are equal if:
    * 1. Names are equal
    * 2. Priorities are equal
    * 3. Sub-Priorities are equal
    * 4. Effective date and time equals
    * 5. histories are equal
    * 6. preconditions are equal
    * 7. LHS lists are equal
    * 8. RHS lists are equal
    *
    * It is assumed that the rules are linked to the right guid. This method
    * does not verify that.
    * @param rule1
    * @param rule2
    * @return boolean
    */
    private boolean areRuleEqual (ActionRule rule1, ActionRule rule2) {
        List vec1, vec2;

        // A missing rule on either side counts as unequal instead of throwing, so getChangedRules
        // can pass a lookup result straight in.
        if (rule1 == null || rule2 == null) {
            System.out.println("it is null");
            return false;
        }
        // 1
        if (!rule1.getName().equals(rule2.getName())) {
            System.out.println("name is not equal");
            return false;
        }
        // 2
        if (rule1.getPriority() != rule2.getPriority())
            return false;
        // 3
        if (rule1.getSubPriority() != rule2.getSubPriority())
            return false;
        // 4
        if (!rule1.getEffectiveDateAndTime().equals(rule2.getEffectiveDateAndTime()))
            return false;
        // 5
        if (!rule1.getHistory().equals(rule2.getHistory()))
            return false;
        // 6
        vec1 = rule1.getPreconditions();
        vec2 = rule2.getPreconditions();
        // Preconditions, LHS facts and RHS actions are compared pairwise in list order, so the
        // same elements in a different order make the rules unequal. A size mismatch returns false
        // before any element is read, and a null list throws NullPointerException inside
        // isVectorSizeEqual.
        if  (isVectorSizeEqual(vec1,vec2) ) {
            Precondition precon1, precon2;
            Iterator it2 = vec2.iterator();
            for (Iterator it1 = vec1.iterator();  it1.hasNext(); ) {
                precon1 = (Precondition) it1.next();
                precon2 = (Precondition) it2.next(); // not checking since the vector lengths are equal
                if (!precon1.equals(precon2))
                    return false;
            }
        } else
            return false;
        // 7
        vec1 = rule1.getLHS();
        vec2 = rule2.getLHS();
        if  (isVectorSizeEqual(vec1,vec2) ) {
            Fact f1, f2;
            Iterator it2 = vec2.iterator();
            for (Iterator it1 = vec1.iterator();  it1.hasNext(); ) {
                f1 = (Fact) it1.next();
                f2 = (Fact) it2.next(); // not checking since the vector lengths are equal
                if (!f1.equals(f2))
                    return false;
            }
        } else
            return false;
        // 8
        vec1 = rule1.getRHS();
        vec2 = rule2.getRHS();
        if  (isVectorSizeEqual(vec1,vec2) ) {
            // RHS entries are untyped Objects. Each pair must be of a matching kind among Action,
            // XmlAction and RefAction, and it is then compared with that kind's equals.
            Iterator lowerLevelType2 = vec2.iterator();
            for (Iterator lowerLevelType1 = vec1.iterator(); lowerLevelType1.hasNext();) {
                boolean processed = false;
                Object obj1 = lowerLevelType1.next();
                Object obj2 = lowerLevelType2.next();
                // The three type tests are separate ifs, not else-ifs, so a pair that passes more
                // than one test is compared under each of them. processed records whether any test
                // matched at all.
                if (obj1 instanceof Action && obj2 instanceof Action) {
                    processed = true;
                    Action objAct1 = (Action)obj1;
                    Action objAct2 = (Action)obj2;
                    if (!objAct1.equals(objAct2)) {
                        return false;
                    }
                } if (obj1 instanceof XmlAction && obj2 instanceof XmlAction) {
                    processed = true;
                    XmlAction objAct1 = (XmlAction)obj1;
                    XmlAction objAct2 = (XmlAction)obj2;
                    if (!objAct1.equals(objAct2)) {
                        return false;
                    }
                } if (obj1 instanceof RefAction && obj2 instanceof RefAction) {
                    processed = true;
                    RefAction objAct1 = (RefAction)obj1;
                    RefAction objAct2 = (RefAction)obj2;
                    if (!objAct1.equals(objAct2)) {
                        return false;
                    }
                }
                // If the pair is not both Action, both XmlAction or both RefAction, processed
                // stays false and the rules are unequal, even though no equals was called.
                if (!processed)
                    return false;
            }
        } else
            return false;
        // Reached only when all eight checks pass for every element in all three lists.
        return true;
    }

    /**
    * Returns the list of decisionTables which were added in the ruleset
    * represented at the position rulesetPosition
    * @param rulesetPosition
    * @return List
    */
   public List getAddedDecisionTables(int rulesetPosition) {
        // Delegates with ADDED: tables in the ruleset at rulesetPosition whose GUID the other
        // ruleset cannot resolve. A position other than 0 or 1 gives null.
        return getChangedTables(rulesetPosition, ADDED);
    }

    /**
     * Returns the decisions added in the ruleset at the
     * given position.
     * @param rulesetPosition
     * @return List
     */
    public List getAddedDecisions (int rulesetPosition) {
        // Delegates with ADDED, so matching is by decision name value only. A position other than
        // 0 or 1 throws IllegalArgumentException.
        return getChangedDecisions(rulesetPosition, ADDED);
    }

    /**
     * @param rulesetPosition
     * @return List of new added flow object.
     */
    public List getAddedFlows (int rulesetPosition) {
        return getChangedFlows(rulesetPosition, ADDED);
    }

    /**
     * Returns a list of added mutexes in the ruleset at the
     * position rulesetPosition.
     * @param rulesetPosition
     * @return List
     */
    public List getAddedMutexes(int rulesetPosition) {
        return getChangedMutexes(rulesetPosition, ADDED);
    }

    /**
     * Returns a list of added rules in the ruleset at the
     * position rulesetPosition. The rules are added only if the guid
     * of the rule is not found in the second ruleset. The contents
     * are not verified.
     * @param rulesetPosition
     * @return A list of added rules
     */
    public List getAddedRules(int rulesetPosition) {
        // For position 1 the other ruleset is ruleset 0, so the GUID test then runs against the
        // first ruleset.
        return getChangedRules(rulesetPosition, ADDED);
    }

    /**
     * @param rulesetPosition
     * @return List of new tasks added to the ruleset.
     */
    public List getAddedTasks (int rulesetPosition) {
        return getChangedTasks(rulesetPosition, ADDED);
    }

    /**
     * Returns the new variables added in the ruleset at the given position.
     *
     * @param rulesetPos
     * @return List
     */
    public List getAddedVariables (int rulesetPos) {
        return getChangedVariables (rulesetPos, ADDED);
    }

    /**
     * Returns the decisions added/deleted/modified in the ruleset at the
     * given position. The parameter state should be set to one
     * of the valid states: added/deleted/changed.
     *
     * @param rulesetPosition
     * @param state
     * @return List, or null for an unknown state
     */
    private List getChangedDecisions (int rulesetPosition, String state) {
        List changedDecisions = new ArrayList();
        Ruleset toCompare = null;
        Ruleset compareAgainst = null;

        // Position picks the subject (toCompare) and the reference (compareAgainst). Any value
        // other than 0 or 1 throws IllegalArgumentException here and in the flow and task workers,
        // whereas the mutex, rule, table and variable workers return null.
        if (rulesetPosition == 0) {
            toCompare = rulesets[0];
            compareAgainst = rulesets[1];
        } else
            if (rulesetPosition == 1) {
                toCompare = rulesets[1];
                compareAgainst = rulesets[0];
            } else
                throw new IllegalArgumentException("rulesetPos "+rulesetPosition +" is wrong.");

        // Added lists each subject decision whose name value appears in no reference decision. The
        // inner loop is a linear scan, so the cost grows with the product of the two list sizes.
        if (state.equals(ADDED)) {
            Decision decisionToCompare;
            for (Iterator it1 = toCompare.getDecisions().iterator(); it1.hasNext();) {
                decisionToCompare = (Decision)it1.next();
                boolean isChanged = true;
                Decision decisionCompareAgainst;
                for (Iterator it2 = compareAgainst.getDecisions().iterator(); it2.hasNext();) {
                    decisionCompareAgainst = (Decision)it2.next();
                    // Matching uses getName().getValue(), so two decisions with equal names count
                    // as the same element even if everything else differs. A null name value on
                    // the reference side throws NullPointerException.
                    if (decisionCompareAgainst.getName().getValue().equals(decisionToCompare.getName().getValue())) {
                        isChanged = false;
                        break;
                    }
                }
                if (isChanged) {
                    changedDecisions.add(decisionToCompare);
                }
            }
            return changedDecisions;
        } else
            if (state.equals(DELETED)) {
                Decision decisionToCompare;
                for (Iterator it2 = compareAgainst.getDecisions().iterator(); it2.hasNext();) {
                    decisionToCompare = (Decision)it2.next();
                    boolean isChanged = true;
                    Decision decisionCompareAgainst;
                    for (Iterator it1 = toCompare.getDecisions().iterator(); it1.hasNext();) {
                        decisionCompareAgainst = (Decision)it1.next();
                        if (decisionCompareAgainst.getName().getValue().equals(decisionToCompare.getName().getValue())) {
                            isChanged = false;
                            break;
                        }
                    }
                    if (isChanged) {
                        changedDecisions.add(decisionToCompare);
                    }
                }
                return changedDecisions;
            } else
                if (state.equals(CHANGED)) {
                    Decision decisionToCompare;
                    for (Iterator it1 = toCompare.getDecisions().iterator(); it1.hasNext();) {
                        decisionToCompare = (Decision)it1.next();
                        boolean isChanged = true;
                        boolean isPresent = false;
                        Decision decisionCompareAgainst;
                        for (Iterator it2 = compareAgainst.getDecisions().iterator(); it2.hasNext();) {
                            decisionCompareAgainst = (Decision)it2.next();
                            if (decisionCompareAgainst.getName().getValue().equals(decisionToCompare.getName().getValue())) {
                                isPresent = true;
                                break;
                            }
                        }
                        // Decisions present only in the subject belong to the added list and are
                        // never reported as changed here.
                        if (isPresent) {
                            for (Iterator it2 = compareAgainst.getDecisions().iterator(); it2.hasNext();) {
                                if (decisionToCompare.toString().equals(((Decision)it2.next()).toString())) {
                                    isChanged = false;
                                    break;
                                }
                            }
                            if (isChanged) {
                                changedDecisions.add(decisionToCompare);
                            }
                        }
                    }
                    return changedDecisions;
                } else {
                    /* Invalid state arguement */
                    return null;
                }
    }

    /**
     * Returns flows that were added/deleted/modified in the given ruleset.
     *
     * @param rulesetPosition
     * @param state
     * @return List of flows that were added/deleted/modified
     */
    private List getChangedFlows (int rulesetPosition, String state) {
        List changedFlows = new ArrayList();
        Ruleset toCompare = null;
        Ruleset compareAgainst = null;

        if (rulesetPosition == 0) {
            toCompare = rulesets[0];
            compareAgainst = rulesets[1];
        } else
            if (rulesetPosition == 1) {
                toCompare = rulesets[1];
                compareAgainst = rulesets[0];
            } else
                throw new IllegalArgumentException("rulesetPos "+rulesetPosition +" is wrong.");

        // Same scheme as getChangedDecisions, applied to getFlows(): added and deleted are decided
        // by name value, and changed by name presence plus a toString comparison.
        if (state.equals(ADDED)) {
            Flow flowToCompare;
            for (Iterator it1 = toCompare.getFlows().iterator(); it1.hasNext();) {
                flowToCompare = (Flow)it1.next();
                boolean isChanged = true;
                Flow flowCompareAgainst;
                for (Iterator it2 = compareAgainst.getFlows().iterator(); it2.hasNext();) {
                    flowCompareAgainst = (Flow)it2.next();
                    if (flowCompareAgainst.getName().getValue().equals(flowToCompare.getName().getValue())) {
                        isChanged = false;
                        break;
                    }
                }
                if (isChanged) {
                    changedFlows.add(flowToCompare);
                }
            }
            return changedFlows;
        } else
            if (state.equals(DELETED)) {
                Flow flowToCompare;
                for (Iterator it2 = compareAgainst.getFlows().iterator(); it2.hasNext();) {
                    flowToCompare = (Flow)it2.next();
                    boolean isChanged = true;
                    Flow flowCompareAgainst;
                    for (Iterator it1 = toCompare.getFlows().iterator(); it1.hasNext();) {
                        flowCompareAgainst = (Flow)it1.next();
                        if (flowCompareAgainst.getName().getValue().equals(flowToCompare.getName().getValue())) {
                            isChanged = false;
                            break;
                        }
                    }
                    if (isChanged) {
                        changedFlows.add(flowToCompare);
                    }
                }
                return changedFlows;
            } else
                if (state.equals(CHANGED)) {
                    Flow flowToCompare;
                    for (Iterator it1 = toCompare.getFlows().iterator(); it1.hasNext();) {
                        flowToCompare = (Flow)it1.next();
                        boolean isChanged = true;
                        boolean isPresent = false;
                        Flow flowCompareAgainst;
                        for (Iterator it2 = compareAgainst.getFlows().iterator(); it2.hasNext();) {
                            flowCompareAgainst = (Flow)it2.next();
                            if (flowCompareAgainst.getName().getValue().equals(flowToCompare.getName().getValue())) {
                                isPresent = true;
                                break;
                            }
                        }
                        if (isPresent) {
                            // Any reference flow with identical toString text clears the change,
                            // not only the flow with the same name.
                            for (Iterator it2 = compareAgainst.getFlows().iterator(); it2.hasNext();) {
                                if (flowToCompare.toString().equals(((Flow)it2.next()).toString())) {
                                    isChanged = false;
                                    break;
                                }
                            }
                            if (isChanged) {
                                changedFlows.add(flowToCompare);
                            }
                        }
                    }
                    return changedFlows;
                } else {
                    /* Invalid state arguement */
                    return null;
                }
    }

    /**
     * Returns the mutexes added/deleted/modified in the given ruleset.
     * @param rulesetPosition
     * @param state
     * @return List of mutexes, or null for an invalid position or state
     */
    private List getChangedMutexes (int rulesetPosition, String state) {
        List changedMutexes = new ArrayList();
        Ruleset toCompare = null;
        Ruleset compareAgainst = null;

        // An invalid position returns null here instead of throwing, so callers of the public
        // mutex methods must check for null before using the list.
        if (rulesetPosition == 0) {
            toCompare = rulesets[0];
            compareAgainst = rulesets[1];
        } else
            if (rulesetPosition == 1) {
                toCompare = rulesets[1];
                compareAgainst = rulesets[0];
            } else
                return null;

        if (state.equals(ADDED)) {
            MutexRule mutexToCompare;
            // getMutexRules() is iterated directly. Each inner scan calls it anew for every outer
            // element rather than reusing one iterator, because an iterator that has reached its
            // end cannot restart.
            for (Iterator it1 = toCompare.getMutexRules(); it1.hasNext();) {
                mutexToCompare = (MutexRule)it1.next();
                boolean isChanged = true;
                MutexRule mutexCompareAgainst;
                for (Iterator it2 = compareAgainst.getMutexRules(); it2.hasNext();) {
                    mutexCompareAgainst = (MutexRule)it2.next();
                    // Mutexes are matched with getName().equals on the name itself, not through
                    // getValue() as flows, tasks and decisions are.
                    if (mutexCompareAgainst.getName().equals(mutexToCompare.getName())) {
                        isChanged = false;
                        break;
                    }
                }
                if (isChanged) {
                    changedMutexes.add(mutexToCompare);
                }
            }
            return changedMutexes;
        } else
            if (state.equals(DELETED)) {
                MutexRule mutexToCompare;
                for (Iterator it2 = compareAgainst.getMutexRules(); it2.hasNext();) {
                    mutexToCompare = (MutexRule)it2.next();
                    boolean isChanged = true;
                    MutexRule mutexCompareAgainst;
                    for (Iterator it1 = toCompare.getMutexRules(); it1.hasNext();) {
                        mutexCompareAgainst = (MutexRule)it1.next();
                        if (mutexCompareAgainst.getName().equals(mutexToCompare.getName())) {
                            isChanged = false;
                            break;
                        }
                    }
                    if (isChanged) {
                        changedMutexes.add(mutexToCompare);
                    }
                }
                return changedMutexes;
            } else
                if (state.equals(CHANGED)) {
                    MutexRule mutexToCompare;
                    for (Iterator it1 = toCompare.getMutexRules(); it1.hasNext();) {
                        mutexToCompare = (MutexRule)it1.next();
                        boolean isChanged = true;
                        boolean isPresent = false;
                        MutexRule mutexCompareAgainst;
                        for (Iterator it2 = compareAgainst.getMutexRules(); it2.hasNext();) {
                            mutexCompareAgainst = (MutexRule)it2.next();
                            if (mutexToCompare.getName().equals(mutexCompareAgainst.getName())) {
                                isPresent = true;
                                break;
                            }
                        }
                        if (isPresent) {
                            for (Iterator it2 = compareAgainst.getMutexRules(); it2.hasNext();) {
                                // The content check runs areMutexEqual against every reference
                                // mutex, not only the one with the same name. A mutex elsewhere
                                // with the same higher and lower rules therefore also counts as
                                // unchanged.
                                if (areMutexEqual(mutexToCompare, (MutexRule)it2.next())) {
                                    isChanged = false;
                                    break;
                                }
                            }
                            if (isChanged) {
                                changedMutexes.add(mutexToCompare);
                            }
                        }
                    }
                    return changedMutexes;
                } else {
                    /* Invalid state arguement */
                    return null;
                }
    }

    /**
     * Returns the rules added/deleted/modified in a given ruleset.
     *
     * @param rulesetPosition
     * @param state
     * @return A List of ActionRule
     */
    public List getChangedRules(int rulesetPosition, String state) {
        // Public, unlike the other workers, so callers can pass a state directly. It must be
        // "added", "deleted" or "changed" to get a list; any other state, or a position other than
        // 0 or 1, gives null.
        List changedRules = new ArrayList();
        Ruleset toCompare = null;
        Ruleset compareAgainst = null;

        if (rulesetPosition == 0) {
            toCompare = rulesets[0];
            compareAgainst = rulesets[1];
        } else
            if (rulesetPosition == 1) {
                toCompare = rulesets[1];
                compareAgainst = rulesets[0];
            } else
                return null;

        // Added rules are found by a GUID lookup in the reference ruleset rather than by a nested
        // scan, and the rule body is not inspected.
        if (state.equals(ADDED)) {
            ActionRule ruleToCompare;
            for (Iterator it1 = toCompare.getActionRules(); it1.hasNext();) {
                ruleToCompare = (ActionRule)it1.next();
                boolean isChanged = false;
                String ruleToCompareByGuid = ruleToCompare.getGUID();
                ActionRule ruleAdded = (ActionRule)compareAgainst.getActionRuleByGUID(ruleToCompareByGuid);
                if (ruleAdded == null) {
                    isChanged = true;
                }
                if (isChanged) {
                    changedRules.add(ruleToCompare);
                }
            }
            return changedRules;
        } else
            if (state.equals(DELETED)) {
                ActionRule ruleCompareAgainst;
                // Deleted lists reference rules whose GUID the subject cannot resolve, so the
                // returned rules belong to the other ruleset.
                for (Iterator it2 = compareAgainst.getActionRules(); it2.hasNext();) {
                    boolean isChanged = false;
                    ruleCompareAgainst = (ActionRule)it2.next();
                    String ruleCompareAgainstGuid = ruleCompareAgainst.getGUID();
                    ActionRule ruleDeleted = (ActionRule)toCompare.getActionRuleByGUID(ruleCompareAgainstGuid);
                    if (ruleDeleted == null) {
                        isChanged = true;
                    }
                    if (isChanged) {
                        changedRules.add(ruleCompareAgainst);
                    }
                }
                return changedRules;
            } else
                if (state.equals(CHANGED)) {
                    ActionRule ruleToCompare;
                    for (Iterator it1 = toCompare.getActionRules(); it1.hasNext();) {
                        ruleToCompare = (ActionRule)it1.next();
                        boolean isChanged = false;
                        boolean isPresent = false;
                        String ruleToCompareGuid = ruleToCompare.getGUID();
                        // Changed needs the GUID on both sides. areRuleEqual then compares name,
                        // priorities, effective date, history, preconditions, LHS and RHS. A rule
                        // renamed under the same GUID is therefore reported as changed, not as
                        // added plus deleted.
                        ActionRule rule = (ActionRule)compareAgainst.getActionRuleByGUID(ruleToCompareGuid);
                        if (rule != null) {
                            isPresent = true;
                        }
                        if (isPresent && (! areRuleEqual(ruleToCompare,rule))) {
                            isChanged = true;
                        }
                        if (isChanged) {
                            changedRules.add(ruleToCompare);
                        }
                    }
                    return changedRules;
                } else {
                    /* Invalid state arguement */
                    return null;
                }
    }

    /**
     * Decision tables that were added/deleted/modified in the given ruleset.
     *
     * @param rulesetPosition
     * @param state
     * @return List of decision tables that were added/deleted/modified
     */
    private List getChangedTables (int rulesetPosition, String state) {
        // The capacity of 2 is only a sizing hint, and the list grows as needed.
        List changedTables = new ArrayList(2);
        Ruleset toCompare = null;
        Ruleset compareAgainst = null;

        if (rulesetPosition == 0) {
            toCompare = rulesets[0];
            compareAgainst = rulesets[1];
        } else
            if (rulesetPosition == 1) {
                toCompare = rulesets[1];
                compareAgainst = rulesets[0];
            } else
                return null;

        // Tables are matched by a getGuid() lookup in the other ruleset, not by name.
        if (state.equals(ADDED)) {
            List dtables = toCompare.getDecisionTableList();
            for (int i = 0; i < dtables.size(); i++) {
                DecisionTable dTable = (DecisionTable) dtables.get(i);
                String guid = dTable.getGuid();
                if (compareAgainst.getDecisionTableByGuid(guid) == null)
                    changedTables.add(dTable);
            }
            return changedTables;
        } else
            if (state.equals(DELETED)) {
                // Deleted walks the reference list, so the returned tables come from the other
                // ruleset.
                List dtables = compareAgainst.getDecisionTableList();
                for (int i = 0; i < dtables.size(); i++) {
                    DecisionTable dTable = (DecisionTable) dtables.get(i);
                    String guid = dTable.getGuid();
                    if (toCompare.getDecisionTableByGuid(guid) == null)
                        changedTables.add(dTable);
                }
                return changedTables;
            } else
                if (state.equals(CHANGED)) {
                    List dtables = toCompare.getDecisionTableList();
                    for (int i = 0; i < dtables.size(); i++) {
                        DecisionTable dTable = (DecisionTable) dtables.get(i);
                        String guid = dTable.getGuid();
                        DecisionTable other = compareAgainst.getDecisionTableByGuid(guid);
                        // Changed needs the GUID on both sides and leaves the content comparison
                        // to DecisionTableOperationsHelper.isIdentical.
                        if (other != null &&
                            (!DecisionTableOperationsHelper.isIdentical(dTable, other)))
                            changedTables.add(dTable);
                    }
                    // Unlike the other workers, an unknown state falls through to the final else
                    // and returns the empty list instead of null.
                    return changedTables;
                }  else
                    return changedTables;

    }

    /**
     * Returns the tasks that were added/deleted/modified in the given ruleset.
     *
     * @param rulesetPosition
     * @param state
     * @return List of tasks that were added/deleted/modified
     */
    private List getChangedTasks (int rulesetPosition, String state) {
        List changedTasks = new ArrayList();
        Ruleset toCompare = null;
        Ruleset compareAgainst = null;

        if (rulesetPosition == 0) {
            toCompare = rulesets[0];
            compareAgainst = rulesets[1];
        } else
            if (rulesetPosition == 1) {
                toCompare = rulesets[1];
                compareAgainst = rulesets[0];
            } else
                throw new IllegalArgumentException("rulesetPos "+rulesetPosition +" is wrong.");

        // Tasks follow the decision scheme: matching by getName().getValue() for added and
        // deleted, and an invalid position throws IllegalArgumentException.
        if (state.equals(ADDED)) {
            Task taskToCompare;
            for (Iterator it1 = toCompare.getTasks().iterator(); it1.hasNext();) {
                taskToCompare = (Task)it1.next();
                boolean isChanged = true;
                Task taskCompareAgainst;
                for (Iterator it2 = compareAgainst.getTasks().iterator(); it2.hasNext();) {
                    taskCompareAgainst = (Task)it2.next();
                    if (taskCompareAgainst.getName().getValue().equals(taskToCompare.getName().getValue())) {
                        isChanged = false;
                        break;
                    }
                }
                if (isChanged) {
                    changedTasks.add(taskToCompare);
                }
            }
            return changedTasks;
        } else
            if (state.equals(DELETED)) {
                Task taskToCompare;
                for (Iterator it2 = compareAgainst.getTasks().iterator(); it2.hasNext();) {
                    taskToCompare = (Task)it2.next();
                    boolean isChanged = true;
                    Task taskCompareAgainst;
                    for (Iterator it1 = toCompare.getTasks().iterator(); it1.hasNext();) {
                        taskCompareAgainst = (Task)it1.next();
                        if (taskCompareAgainst.getName().getValue().equals(taskToCompare.getName().getValue())) {
                            isChanged = false;
                            break;
                        }
                    }
                    if (isChanged) {
                        changedTasks.add(taskToCompare);
                    }
                }
                return changedTasks;
            } else
                if (state.equals(CHANGED)) {
                    Task taskToCompare;
                    for (Iterator it1 = toCompare.getTasks().iterator(); it1.hasNext();) {
                        taskToCompare = (Task)it1.next();
                        boolean isChanged = true;
                        boolean isPresent = false;
                        Task taskCompareAgainst;
                        for (Iterator it2 = compareAgainst.getTasks().iterator(); it2.hasNext();) {
                            taskCompareAgainst = (Task)it2.next();
                            if (taskCompareAgainst.getName().getValue().equals(taskToCompare.getName().getValue())) {
                                isPresent = true;
                                break;
                            }
                        }
                        if (isPresent) {
                            // A task whose name exists on both sides is changed only when no
                            // reference task has the same toString text.
                            for (Iterator it2 = compareAgainst.getTasks().iterator(); it2.hasNext();) {
                                if (taskToCompare.toString().equals(((Task)it2.next()).toString())) {
                                    isChanged = false;
                                    break;
                                }
                            }
                            if (isChanged) {
                                changedTasks.add(taskToCompare);
                            }
                        }
                    }
                    return changedTasks;
                } else {
                    /* Invalid state arguement */
                    return null;
                }
    }

    /**
     * Returns the variables added/deleted/modified in the given ruleset.
     * @param rulesetPosition
     * @param state
     * @return List of variables that were added/deleted/modified
     */
    private List getChangedVariables (int rulesetPosition, String state) {
        // An invalid position returns null, as in the mutex and rule workers.
        List changedVariables = new ArrayList();
        Ruleset toCompare = null;
        Ruleset compareAgainst = null;

        if (rulesetPosition == 0) {
            toCompare = rulesets[0];
            compareAgainst = rulesets[1];
        } else
            if (rulesetPosition == 1) {
                toCompare = rulesets[1];
                compareAgainst = rulesets[0];
            } else
                return null;

        if (state.equals(ADDED)) {
            Variable variableToCompare;
            for (Iterator it1 = toCompare.getVariables(); it1.hasNext();) {
                variableToCompare = (Variable)it1.next();
                boolean isChanged = true;
                Variable variableCompareAgainst;
                for (Iterator it2 = compareAgainst.getVariables(); it2.hasNext();) {
                    variableCompareAgainst = (Variable)it2.next();
                    // Variables are matched by getName().equals directly, like mutexes.
                    if (variableCompareAgainst.getName().equals(variableToCompare.getName())) {
                        isChanged = false;
                        break;
                    }
                }
                if (isChanged) {
                    changedVariables.add(variableToCompare);
                }
            }
            return changedVariables;
        } else
            if (state.equals(DELETED)) {
                Variable variableToCompare;
                for (Iterator it2 = compareAgainst.getVariables(); it2.hasNext();) {
                    variableToCompare = (Variable)it2.next();
                    boolean isChanged = true;
                    Variable variableCompareAgainst;
                    for (Iterator it1 = toCompare.getVariables(); it1.hasNext();) {
                        variableCompareAgainst = (Variable)it1.next();
                        if (variableCompareAgainst.getName().equals(variableToCompare.getName())) {
                            isChanged = false;
                            break;
                        }
                    }
                    if (isChanged) {
                        changedVariables.add(variableToCompare);
                    }
                }
                return changedVariables;
            } else
                if (state.equals(CHANGED)) {
                    Variable variableToCompare;
                    for (Iterator it1 = toCompare.getVariables(); it1.hasNext();) {
                        variableToCompare = (Variable)it1.next();
                        boolean isChanged = true;
                        boolean isPresent = false;
                        Variable variableCompareAgainst;
                        for (Iterator it2 = compareAgainst.getVariables(); it2.hasNext();) {
                            variableCompareAgainst = (Variable)it2.next();
                            if (variableToCompare.getName().equals(variableCompareAgainst.getName())) {
                                isPresent = true;
                                break;
                            }
                        }
                        if (isPresent) {
                            for (Iterator it2 = compareAgainst.getVariables(); it2.hasNext();) {
                                // The content check compares toString text against every reference
                                // variable. Example: variable x rendered as "x=1" in the subject
                                // and "x=2" in the reference is listed as changed.
                                if (variableToCompare.toString().equals(((Variable)it2.next()).toString())) {
                                    isChanged = false;
                                    break;
                                }
                            }
                            if (isChanged) {
                                changedVariables.add(variableToCompare);
                            }
                        }
                    }
                    return changedVariables;
                } else {
                    /* Invalid state arguement */
                    return null;
                }
    }

    /**
     * Returns the decision tables deleted in the ruleset at the given position
     * @param rulesetPosition
     * @return List of deleted decision tables from the ruleset
     */
    public List getDeletedDecisionTables(int rulesetPosition) {
        // Tables present in the other ruleset whose GUID is missing from the ruleset at
        // rulesetPosition.
        return getChangedTables(rulesetPosition, DELETED);
    }

    /**
     * @param rulesetPosition
     * @return List of decisions deleted from the ruleset.
     */
    public List getDeletedDecisions (int rulesetPosition) {
        return getChangedDecisions(rulesetPosition, DELETED);
    }

    /**
     * @param rulesetPosition
     * @return List of newly deleted flow object.
     */
    public List getDeletedFlows (int rulesetPosition) {
        return getChangedFlows(rulesetPosition, DELETED);
    }

    /**
     * Returns a list of deleted mutexes in the ruleset at the
     * position rulesetPosition.
     * @param rulesetPosition
     * @return List
     */
    public List getDeletedMutexes(int rulesetPosition) {
        return getChangedMutexes(rulesetPosition, DELETED);
    }

    /**
     * Returns the rules whose guid is not found in the ruleset at the given position.
     * @param rulesetPosition
     * @return List
     */
    public List getDeletedRules(int rulesetPosition) {
        // Comes from the GUID branch of getChangedRules, so an invalid position gives null rather
        // than an exception.
        return getChangedRules(rulesetPosition, DELETED);
    }

    /**
     * @param rulesetPosition
     * @return List of deleted tasks in the ruleset.
     */
    public List getDeletedTasks (int rulesetPosition) {
        return getChangedTasks(rulesetPosition, DELETED);
    }

    /**
     * Returns the variables deleted from the ruleset at the given position.
     *
     * @param rulesetPosition
     * @return List
     */
    public List getDeletedVariables (int rulesetPosition) {
        return getChangedVariables (rulesetPosition, DELETED);
    }

    /**
     * Returns the decisiontables modified in the ruleset at the given position
     * @param rulesetPosition
     * @return List
     */
    public List getModifiedDecisionTables(int rulesetPosition) {
        return getChangedTables(rulesetPosition, CHANGED);
    }

    /**
     * @param rulesetPosition
     * @return List of modified Decisions
     */
    public List getModifiedDecisions (int rulesetPosition) {
        return getChangedDecisions(rulesetPosition, CHANGED);
    }

    /**
     * @param rulesetPosition
     * @return List of newly modified flow object.
     */
    public List getModifiedFlows (int rulesetPosition) {
        return getChangedFlows(rulesetPosition, CHANGED);
    }

    /**
     * Returns a list of modified mutexes in the ruleset at the
     * position rulesetPosition.
     * @param rulesetPosition
     * @return List
     */
    public List getModifiedMutexes(int rulesetPosition) {
        return getChangedMutexes(rulesetPosition, CHANGED);
    }

    /**
     * @param rulesetPosition
     * @return List
     */
    public List getModifiedRules(int rulesetPosition) {
        // Rules whose GUID exists in both rulesets but for which areRuleEqual reports a
        // difference.
        return getChangedRules(rulesetPosition, CHANGED);
    }

    /**
     * @param rulesetPosition
     * @return List of modified tasks in the ruleset.
     */
    public List getModifiedTasks (int rulesetPosition) {
        return getChangedTasks(rulesetPosition, CHANGED);
    }

    /**
     * Returns the variables modified in the ruleset at the given position.
     *
     * @param rulesetPosition
     * @return List
     */
    public List getModifiedVariables (int rulesetPosition) {
        return getChangedVariables (rulesetPosition, CHANGED);
    }

    /**
     * Only position 0 is queried. The deleted lists at position 0 hold ruleset 1 elements missing
     * from ruleset 0, so added plus deleted at one position cover both directions, and the
     * modified lists come from ruleset 0's side. Scalar property checks run before the list scans,
     * and the first difference returns true without running the rest.
     */
    public boolean isModified () {
        // Each label must match a string in valueOfProperty exactly. A label that matches none
        // yields "Not Specified" for both rulesets, which compares as unmodified.
        if (isModified("Grouping Reason"))
            return true;
        if (isModified("No. of Flows"))
            return true;
        if (isModified("No. of Tasks"))
            return true;
        if (isModified("No. of Decisions"))
            return true;
        if (isModified("No. of Rules"))
            return true;
        if (isModified("No. of mutexes"))
            return true;
        if (isModified("Re-valuate Conditions after firing actions"))
            return true;
        if (isModified("No. of variables"))
            return true;
        if (isModified("Effective"))
            return true;
        // Position 0 and the fixed states are always valid here, so none of these lists is null. A
        // null ruleset still throws NullPointerException inside the workers.
        if (getAddedFlows(0).size() > 0)
            return true;
        if (getDeletedFlows(0).size() > 0)
            return true;
        if (getModifiedFlows(0).size() > 0)
            return true;
        if (getAddedTasks(0).size() > 0)
            return true;
        if (getDeletedTasks(0).size() > 0)
            return true;
        if (getModifiedTasks(0).size() > 0)
            return true;
        if (getAddedDecisions(0).size() > 0)
            return true;
        if (getDeletedDecisions(0).size() > 0)
            return true;
        if (getModifiedDecisions(0).size() > 0)
            return true;
        if (getAddedRules(0).size() > 0)
            return true;
        if (getDeletedRules(0).size() > 0)
            return true;
        if (getModifiedRules(0).size() > 0)
            return true;
        if (getAddedMutexes(0).size() > 0)
            return true;
        if (getDeletedMutexes(0).size() > 0)
            return true;
        if (getModifiedMutexes(0).size() > 0)
            return true;
        if (getAddedVariables(0).size() > 0)
            return true;
        if (getDeletedVariables(0).size() > 0)
            return true;
        if (getModifiedVariables(0).size() > 0)
            return true;
        if (getAddedDecisionTables(0).size() > 0)
            return true;
        if (getDeletedDecisionTables(0).size() > 0)
            return true;
        if (getModifiedDecisionTables(0).size() > 0)
            return true;

        // Reached only when all nine properties match and all twenty-one lists are empty.
        return false;
    }

    public boolean isModified (String property) {
        String prop1 = valueOfProperty (property, 0);
        String prop2 = valueOfProperty (property, 1);

        // Reference equality is tested first. Both values null, or both the same String object
        // such as the shared "Not Specified" literal, counts as unmodified.
        if (prop1 == prop2)
            return false;

        // Exactly one null, for example a grouping reason set in only one ruleset, counts as a
        // modification. Otherwise the text is compared with equals, so "3" against "4" for "No. of
        // Rules" is a change.
        if (prop1 == null || prop2 == null)
            return true;
        else
            return !prop1.equals(prop2);
    }

    /**
     * Returns true if both lists have the same number of elements.
     * @param vector1
     * @param vector2
     * @return boolean
     */
    private boolean isVectorSizeEqual(List vector1, List vector2) {
        // A null list makes size() throw NullPointerException.
        if (vector1.size() != vector2.size())
            return false;
        else
            return true;
    }

    /**
     * Returns the value of the selected property of the ruleset at the given
     * position as a string. Only properties of the ruleset object are supported.
     * If the property is not known or the ruleset is null, "Not Specified" is
     * returned.
     * @param property
     * @param rulesetPos
     * @return String
     */
    public String valueOfProperty (String property, int rulesetPos) {
        // rulesetPos must be 0 or 1. Any other value throws ArrayIndexOutOfBoundsException at the
        // array access, before the null check runs.
        Ruleset rs = rulesets[rulesetPos];
        if (rs != null) {
            // Properties are matched by exact, case-sensitive equality with the labels below.
            // getGroupingreason may return null, which isModified(String) handles separately.
            if (property.equals("Grouping Reason"))
                return rs.getGroupingreason();
            else
            if (property.equals("Effective")) {
                // These two branches call toString on a returned object. A null from
                // getEffectiveDateAndTime or getFlow therefore throws NullPointerException instead
                // of giving "Not Specified".
                return rs.getEffectiveDateAndTime().toString();
            }
            else
            if (property.equals("Main Flow")) {
                return String.valueOf(rs.getFlow(rs.getMainFlowName()).toString());
            }
            else
            if (property.equals("No. of Flows")) {
                // Counts are rendered as decimal text, so isModified compares them as strings: 10
                // against 10 matches, and 10 against 9 does not.
                return String.valueOf(rs.getFlows().size());
            }
            else
            if (property.equals("No. of Tasks")) {
                return String.valueOf(rs.getTasks().size());
            }
            else
            if (property.equals("No. of Decisions")) {
                return String.valueOf(rs.getDecisions().size());
            }
            else
            if (property.equals("No. of Rules")) {
                return String.valueOf(rs.getNumberOfActionRules());
            }
            else
            if (property.equals("No. of mutexes")) {
                return String.valueOf(rs.getNumberOfMutexes());
            }
            else
            if (property.equals("No. of variables")) {
                return String.valueOf(rs.getNumberOfVariables());
            }
            else
            if (property.equals("Re-valuate Conditions after firing actions")) {
                // The boolean from isPersistent becomes "true" or "false" before it is compared.
                return String.valueOf(rs.isPersistent());
            }
        }
        // Reached for a null ruleset or an unknown property. Both sides then return this same
        // literal object.
        return "Not Specified";
    }

}
