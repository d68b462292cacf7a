/*
 * Queues rule activations in groups sorted by priority and then subpriority, highest first, and
 * fires them one at a time against the Rete engine. fireAll repeatedly takes the oldest active
 * activation from the first group that has one, records it as the current priority, fires it, and
 * counts the firing per rule. addActivation reads that current priority to decide whether a new
 * activation may be queued while firing is under way. Activations added while rules fire are
 * picked up by the same loop, because every step rescans the groups from the top; reset empties
 * the queue and restores the starting priority.
 */
package com.melsanix.qrules.network;

import com.melsanix.qrules.rom.RulePriority;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.util.Counter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class Agenda {

    private Rete rete;
    /** highest priority we are willing to fire */
    private RulePriority currentPriority;
    /**
     * Rule to Integer firing totals that keep growing across fireAll calls until
     * clearIntFiringCounts is called.
     */
    private Map intFiringCounts;
    /**
     * Rule to Counter firing totals for the current fireAll run only, because fireAll replaces
     * this map at its start.
     */
    private Map firingCounters;

    /**
     * Kept in descending order of (priority, subPriority), so index 0 holds the activations that
     * fire first.
     */
    private List groups; // list of ActivationGroup's

    public Agenda(Rete rete) {
        this.rete = rete;
        groups = new ArrayList(10);
        intFiringCounts = new HashMap(21);
        firingCounters = new HashMap(21);
        currentPriority = new RulePriority();
    }

    public void addActivation(Activation activation) {
        boolean doAdd = false;

        // Admission check: the engine may allow any activation; otherwise a priority of -1 is
        // taken to mean nothing has fired yet. Otherwise only activations no higher than the one
        // now firing are queued. For example, while a priority-5 rule fires, a new priority-3
        // activation is queued and a priority-7 one is ignored.
        if (rete.canActivateHigherPriorityRule()) {
            doAdd = true;
        } else if (currentPriority.getPriority() == -1) { // have not fired
            // anything yet!
            doAdd = true;
        } else if (activation.getRulePriority().getPriority() <= this.currentPriority
            .getPriority()) {
            doAdd = true;
        } else {
            activation.ignore();
            doAdd = false;
        }

        if (doAdd) {
            RulePriority rp = activation.getRulePriority();
            int count = groups.size();
            ActivationGroup aInfo = null;
            int priority = rp.getPriority();
            int subPriority = rp.getSubPriority();

            boolean done = false;
            // Walks the groups from highest to lowest priority. It joins an equal group, or
            // inserts a new group just before the first lower one. Example with groups (7,0),(5,2)
            // and a new (5,4): (7,0) compares 1 and is passed; (5,2) compares -1, so (5,4) is
            // inserted at index 1, ahead of (5,2).
            for (int i = 0; i < count; i++) {
                aInfo = (ActivationGroup) groups.get(i);
                int val = aInfo.comparePriority(priority, subPriority);
                if (val == 0) {
                    aInfo.addActivation(activation);
                    done = true;
                    break;
                } else if (val == -1) {
                    aInfo = new ActivationGroup(priority, subPriority);
                    aInfo.addActivation(activation);
                    groups.add(i, aInfo);
                    done = true;
                    break;
                }
                // else continue
            }
            // Also covers an empty group list, or a priority lower than every existing group.
            if (!done) {
                // none of the existing groups match (or exist!)
                // thus create a new group at the end.
                aInfo = new ActivationGroup(priority, subPriority);
                aInfo.addActivation(activation);
                groups.add(aInfo);
            }
        }
    }

    public void clearIntFiringCounts() {
        intFiringCounts.clear();
    }

    public void clearFiringCounters() {
        firingCounters.clear();
    }

    public List getActivations() {
        // A new flat list in firing order that includes inactive activations still held in their
        // groups.
        List retVal = new Vector(10);
        for (Iterator iterator = groups.iterator(); iterator.hasNext();) {
            ActivationGroup aInfo = (ActivationGroup) iterator.next();
            retVal.addAll(aInfo.getActivations());
        }
        return retVal;
    }

    public List getActivationsFor(String rule, ReteToken token) {
        List retVal = new ArrayList(10);
        int count = groups.size();
        for (int i = 0; i < count; i++) {
            ActivationGroup aInfo = (ActivationGroup) groups.get(i);
            List actList = aInfo.getActivations();
            for (Iterator iterator = actList.iterator(); iterator.hasNext();) {
                Activation act = (Activation) iterator.next();
                // Matches tokens with equals, whereas removeActivations removes any activation
                // whose token contains the given token.
                if (act.getRule().equals(rule) && act.getToken().equals(token)) {
                    retVal.add(act);
                }
            }
        }
        return retVal;
    }

    public Map getIntFiringCounts() {
        return intFiringCounts;
    }

    public Map getFiringCounters() {
        return firingCounters;
    }

    /**
     * Returns and removes the first active activation in priority order, or null when no group
     * holds one. Empty groups are kept and are passed over.
     */
    private Activation nextActivation() {
        Activation retVal = null;
        Iterator iterator = groups.iterator();
        while (iterator.hasNext()) {
            ActivationGroup aInfo = (ActivationGroup) iterator.next();
            retVal = aInfo.nextActivation();
            if (retVal != null) {
                break;
            }
        }
        return retVal;
    }

    public void removeActivations(String rule, ReteToken token) {
        int count = groups.size();
        for (int i = 0; i < count; i++) {
            ActivationGroup aInfo = (ActivationGroup) groups.get(i);
            aInfo.removeActivations(rule, token);
        }
    }

    /**
     * Counters are left as they are; only the queue and current priority are reset.
     */
    public void reset() {
        groups.clear();
        currentPriority = new RulePriority();
    }

    public void fireAll() throws ReteException {
        // re-initialize the counters;
        firingCounters = new HashMap();

        Activation next;
        Activation lastFired = null;

        Ruleset rs = rete.getRuleset();
        String stopOnExceptionProperty = rs
            .getProperty("StopExecutionOnException");
        if (stopOnExceptionProperty == null) {
            stopOnExceptionProperty = "no";
        }
        // A missing StopExecutionOnException property counts as "no"; any case of "yes" makes a
        // failing rule end the run.
        boolean stopOnExceptionFlag = "yes"
            .equalsIgnoreCase(stopOnExceptionProperty);

        while ((next = nextActivation()) != null) {
            // Recorded before firing so that activations added by this rule's actions are checked
            // against its priority.
            currentPriority = next.getRulePriority();

            try {
                next.fire(rete);
                lastFired = next;
            } catch (Exception caught) {
                if (stopOnExceptionFlag) {
                    Exception actualException = caught;
                    // A reflective call wraps the rule's own exception, so the wrapped exception
                    // is reported instead. A wrapped Error stays inside the
                    // InvocationTargetException.
                    if (caught instanceof java.lang.reflect.InvocationTargetException) {
                        Throwable t = ((java.lang.reflect.InvocationTargetException) caught)
                            .getTargetException();
                        if (t instanceof Exception) {
                            actualException = (Exception) t;
                        }
                    }
                    throw new ReteException("Exception in firing rule "
                                            + next.getRule(), actualException);
                }
                System.err.println("Exception in firing rule "
                                   + next.getRule());
                if (caught instanceof java.lang.reflect.InvocationTargetException) {
                    ((java.lang.reflect.InvocationTargetException) caught)
                        .getTargetException().printStackTrace();
                } else {
                    caught.printStackTrace();
                }
            }
            // Counting runs even when the firing threw and execution continues, so failed firings
            // are included in both totals.
            int latestCount = 1;
            Counter latestCountInt = (Counter) firingCounters.get(next
                .getRule());
            if (latestCountInt != null) {
                latestCount = latestCountInt.getCount();
                latestCount++;
            }
            firingCounters.put(next.getRule(), new Counter(latestCount));

            int count = 1;
            Integer countInt = (Integer) intFiringCounts.get(next.getRule());
            if (countInt != null) {
                count = countInt.intValue();
                count++;
            }
            intFiringCounts.put(next.getRule(), new Integer(count));
        }

        // Statistics are shown only for the last activation that fired without throwing.
        if (lastFired != null) {
            lastFired.displayStatistics();
        }
    }

    /**
     * ActivationGroup is a class that has all activations which share the same
     * priority and subpriority.
     */
    private static class ActivationGroup {
        private int priority;
        private int subPriority;

        /**
         * Activations are appended at the end and taken from the front, so equal-priority
         * activations fire in the order they arrived.
         */
        private List activations;
        {
            activations = new LinkedList();
        }

        public ActivationGroup(int priority, int subPriority) {
            this.priority = priority;
            this.subPriority = subPriority;
        }

        /**
         * Add the activation, only if it belongs to this groups. if
         * successfully added, return true. else false.
         */
        public boolean addActivation(Activation activation) {
            RulePriority rp = activation.getRulePriority();

            int val = comparePriority(rp.getPriority(), rp.getSubPriority());
            if (val == 0) {
                activations.add(activation);
                return true;
            }

            return false;
        }

        /**
         * Compares the priorities of this group with given priority params.
         * 
         * @param otherPriority 1st part
         * @param otherSubPriority 2nd part
         * @return -1 - if this.priority < given priority 1 - if this.priority >
         *         given priority 0 - if this.priority = given priority
         */
        public int comparePriority(int otherPriority, int otherSubPriority) {

            // Priority decides first and subpriority breaks ties. For example, this (5,2) against
            // (5,4) gives -1 and against (4,9) gives 1.
            int retVal = -1;
            if (this.priority == otherPriority) { // fail fast
                if (this.subPriority == otherSubPriority) {
                    retVal = 0;
                } else if (this.subPriority < otherSubPriority) {
                    retVal = -1;
                } else {
                    retVal = 1;
                }
            } else if (this.priority < otherPriority) {
                retVal = -1;
            } else {
                retVal = 1;
            }

            return retVal;
        }

        public int size() {
            return activations.size();
        }

        public List getActivations() {
            return this.activations;
        }

        public void removeActivations(String rule, ReteToken token) {
            for (Iterator iterator = activations.iterator(); iterator.hasNext();) {
                Activation act = (Activation) iterator.next();
                if (act.getRule().equals(rule)) {
                    if (act.getToken().contains(token)) {
                        iterator.remove();
                        act.clear();
                    }
                }
            }
        }

        public Activation nextActivation() {
            Activation retVal = null;
            Iterator iterator = activations.iterator();
            while (iterator.hasNext()) {
                Activation act = (Activation) iterator.next();
                // inactive activations are skipped and stay in the group
                if (!act.isInactive()) {
                    retVal = act;
                    iterator.remove();
                    break;
                }
            }
            return retVal;
        }
    }
}
