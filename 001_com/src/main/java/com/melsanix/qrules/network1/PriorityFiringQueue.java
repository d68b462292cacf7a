/*
 * Keeps rule activations (RuleTokenInfo entries) in one RuleTokenList per priority and hands them
 * out highest priority first. New entries come in through addToken, while addTokenWithName and
 * removeTokenWithName switch existing entries of the same rule with a consistent token on or off
 * and report each change to the ReteContext. removeToken unlinks entries whose tokens contain the
 * given token's facts. The highestPriority field marks the top bucket that may still hold an
 * active entry. Within a bucket, the queue type picks which end entries are taken from.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.rom.ActionRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PriorityFiringQueue implements FiringQueue2 {

    /**
     * Either 0 or 1, checked in the constructor, and read by iterator and
     * removeHighestPriorityObject.
     */
    private int queueType;
    /**
     * Indexed by priority, so every priority passed in must lie in 0..distinctPrioritiesCount-1 or
     * the array access throws.
     */
    private RuleTokenList[] priorityBuckets;
    /**
     * Index of the highest bucket that may hold an active entry, or -1 when none is known. Adding
     * or activating entries raises it; only removeHighestPriorityObject lowers it, so it is an
     * upper bound and not an exact value.
     */
    private int highestPriority;
    private ReteContext context;
    /**
     * Indexed by RuleTokenInfo.ruleIndex to look up the rule names passed to the context
     * listeners.
     */
    private ActionRule[] actionRules;

    public PriorityFiringQueue(ReteContext context, ActionRule[] rules, int distinctPrioritiesCount) {
        this(context, rules, distinctPrioritiesCount, 0);
    }

    public PriorityFiringQueue(ReteContext context, ActionRule[] actionRules, int distinctPrioritiesCount, int type) {
        if (context == null) {
            throw new IllegalArgumentException("context should not be null");
        }
        this.context = context;

        if (actionRules == null) {
            throw new IllegalArgumentException("actionRules should not be null");
        }
        this.actionRules = actionRules;

        // Zero passes this check and gives a queue with no buckets.
        if (distinctPrioritiesCount < 0) {
            throw new IllegalArgumentException("distinctPrioritiesCount should be > 0");
        }

        // 0 = depth-first (take from head), 1 = breadth-first (take from tail)
        if (type != 0 &&
            type != 1) {
            throw new IllegalArgumentException(new StringBuffer("Unsupported firing queue type: ").append(type).toString());
        }
        queueType = type;

        priorityBuckets = new RuleTokenList[distinctPrioritiesCount];
        // Starting at -1 makes removeHighestPriorityObject return null at once until an active
        // entry arrives.
        highestPriority = -1;
        for (int i=0; i<distinctPrioritiesCount; i++) {
            priorityBuckets[i] = new RuleTokenList();
        }
    }

    /**
     * Does not insert ruleTokenInfo itself. It only reactivates inactive entries already in the
     * bucket that belong to the same rule and whose tokens are consistent with it. The context is
     * notified only when activate returns true. The return value counts every inactive match that
     * was touched.
     */
    public int addTokenWithName(int priority, RuleTokenInfo ruleTokenInfo, String activatingRuleName) {
        int changedCount = 0;
        int ruleIndex = ruleTokenInfo.ruleIndex;
        BvReteToken ruleToken = ruleTokenInfo.ruleToken;
        RuleTokenList list = priorityBuckets[priority];

        // Buckets are walked from head along prev links, the same direction depth-first removal
        // takes from.
        for (RuleTokenInfo oldInfo=list.head; oldInfo!=null; oldInfo=oldInfo.prev) {
            if (oldInfo.ruleIndex == ruleIndex) {
                if (TokenConsistency.isConsistent(ruleToken, oldInfo.ruleToken)) {
                    if (! oldInfo.isActive()) {
                        // Counted before activation, so an entry that stays inactive still adds to
                        // the result.
                        changedCount++;
                        if (oldInfo.activate(activatingRuleName)) {
                            context.ruleActivated(actionRules[ruleIndex].getName(), activatingRuleName);
                        }
                        // Raised only for an entry that actually became active, keeping
                        // highestPriority tied to active entries.
                        if (oldInfo.isActive() && priority > highestPriority) {
                            highestPriority = priority;
                        }
                    }
                }
            }
        }

        return changedCount;
    }

    /**
     * An inactive entry does not raise highestPriority; if addTokenWithName activates it later,
     * the level is raised then.
     */
    public void addToken(int priority, RuleTokenInfo tokenInfo) {
        priorityBuckets[priority].add(tokenInfo);
        if (priority > highestPriority) {
            if (tokenInfo.isActive()) {
                highestPriority = priority;
            }
        }
    }

    /**
     * Untyped entry point; the cast throws ClassCastException for anything other than a
     * RuleTokenInfo.
     */
    public void add(int priority, Object object) {
        addToken(priority, (RuleTokenInfo)object);
    }

    /**
     * Only the buckets are emptied; highestPriority keeps its value and is lowered later by
     * removeHighestPriorityObject as it finds empty buckets.
     */
    public void clear() {
        for (int i=0; i < priorityBuckets.length; i++) {
            priorityBuckets[i].clear();
        }
    }

    /**
     * Deactivates every consistent entry of the same rule, whether or not it is active now, and
     * counts and reports each one. Deactivated entries stay in the bucket, and highestPriority is
     * left unchanged.
     */
    public int removeTokenWithName(int priority, RuleTokenInfo ruleTokenInfo, String deactivatingRuleName) {
        int changedCount = 0;
        int ruleIndex = ruleTokenInfo.ruleIndex;
        BvReteToken ruleToken = ruleTokenInfo.ruleToken;
        RuleTokenList list = priorityBuckets[priority];

        for (RuleTokenInfo oldInfo=list.head; oldInfo!=null; oldInfo=oldInfo.prev) {
            if (oldInfo.ruleIndex == ruleIndex) {
                if (TokenConsistency.isConsistent(ruleToken, oldInfo.ruleToken)) {
                    oldInfo.deactivate(deactivatingRuleName);
                    changedCount++;
                    context.ruleDeactivated(actionRules[ruleIndex].getName(), deactivatingRuleName);
                }
            }
        }
        return changedCount;
    }

    public int getQueueType() {
        return queueType;
    }

    /**
     * Returns a snapshot list, so the queue can change while a caller iterates. It includes
     * inactive entries. Buckets above highestPriority are not listed, so an inactive entry added
     * at a higher priority stays out.
     */
    public Iterator iterator() {
        List list = new ArrayList();

        for (int i=highestPriority; i>=0; i--) {
            RuleTokenList infoList = priorityBuckets[i];
            if (queueType == 0) {
                for (RuleTokenInfo current=infoList.head; current!=null; current=current.prev){
                    list.add(current);
                }
            }
            else {
                for (RuleTokenInfo current=infoList.tail; current!=null; current=current.next){
                    list.add(current);
                }
            }
        }

        return list.iterator();
    }

    /**
     * Example: highestPriority is 2, bucket 2 holds only inactive entries and bucket 1 holds one
     * active entry. Bucket 2 yields null, the level drops to 1, and bucket 1's entry is returned
     * with highestPriority left at 1.
     */
    public Object removeHighestPriorityObject() {
        if (highestPriority == -1) {
            return null;
        }
        
        RuleTokenInfo retVal = null;
        RuleTokenList tokenInfoList;

        while (highestPriority >= 0) {
            tokenInfoList = priorityBuckets[highestPriority];
            if (tokenInfoList.size > 0) {
                if (queueType == 0) {
                    retVal = tokenInfoList.takeFirstActive();
                }
                else {
                    retVal = tokenInfoList.takeLastActive();
                }
            }
            if (retVal != null) {
                return retVal;
            }
            // Lowered only after a bucket yields nothing, so the level stays put while its bucket
            // still has active entries.
            highestPriority--;
        }
        // Reached with highestPriority at -1, so later calls return at the first check.
        return null;
    }

    /**
     * Removes from the bucket every entry of the same rule whose token holds all facts of the
     * given token, matching each fact by type and fact id. The three branches handle one fact,
     * several facts, and no facts; with no facts, every entry of the rule is removed. The context
     * hears about each removal before the entry is unlinked.
     */
    public void removeToken(int priority, RuleTokenInfo ruleTokenInfo) {
        RuleTokenList list = priorityBuckets[priority];
        BvReteToken subToken = ruleTokenInfo.ruleToken;
        int factCount = subToken.getFactCount();
        int ruleIndex = ruleTokenInfo.ruleIndex;

        RuleTokenInfo oldInfo = list.head;
        if (factCount == 1) {
            final String factType = subToken.getFactTypes()[0];
            BvReteFact tokenFact = subToken.getFact(0);
            while (oldInfo != null) {
                if (oldInfo.ruleIndex == ruleIndex) {
                    if (oldInfo.ruleToken.hasFact(factType, tokenFact.factId) ) {
                        RuleTokenInfo dumpInfo = oldInfo;
                        // Move on before unlinking, so the walk does not follow links from a
                        // removed entry.
                        oldInfo = oldInfo.prev;
                        context.ruleTokenRemoved(actionRules[dumpInfo.ruleIndex].getName(), dumpInfo.ruleToken);
                        list.remove(dumpInfo);
                    }
                    else {
                        oldInfo = oldInfo.prev;
                    }
                }
                else {
                    oldInfo = oldInfo.prev;
                }
            }
            return;
        }

        if(factCount > 1) {
            boolean isSubToken;
            // Tokens with more than one fact must be FactArrayToken instances here, or the cast
            // throws.
            FactArrayToken mrt = (FactArrayToken)subToken;
            while (oldInfo!=null) {
                if (oldInfo.ruleIndex == ruleIndex) {
                    isSubToken = true;
                    BvReteToken aToken = oldInfo.ruleToken;
                    // Example: for a given token with facts A#1 and B#2, an entry holding A#1, B#2
                    // and C#3 is removed, while an entry holding only A#1 is kept.
                    for (int j=mrt.facts.length-1; j>=0; j--) {
                        if (! aToken.hasFact(mrt.factTypes[j], mrt.facts[j].factId)) {
                            isSubToken = false;
                            break;
                        }
                    }
                    if (isSubToken) {
                        RuleTokenInfo dumpInfo = oldInfo;
                        oldInfo = oldInfo.prev;
                        context.ruleTokenRemoved(actionRules[dumpInfo.ruleIndex].getName(), dumpInfo.ruleToken);
                        list.remove(dumpInfo);
                    } else {
                        oldInfo = oldInfo.prev;
                    }
                } else {
                    oldInfo = oldInfo.prev;
                }
            }
            return;
        }

        // token is actually empty token
        while(oldInfo!=null) {
            if (oldInfo.ruleIndex == ruleIndex) {
                RuleTokenInfo dumpInfo = oldInfo;
                oldInfo = oldInfo.prev;
                context.ruleTokenRemoved(actionRules[dumpInfo.ruleIndex].getName(), dumpInfo.ruleToken);
                list.remove(dumpInfo);
            } else {
                oldInfo = oldInfo.prev;
            }
        }
    }

}
