/*
 * Orders and fires rule activations. On construction it indexes the ruleset's action rules, turns
 * each raw priority into a dense level, and builds a priority firing queue with that many levels.
 * Callers add or remove RuleTokenInfo entries by rule index, and each entry is queued under its
 * rule's normalized priority. runActivations drains the queue from the highest priority down,
 * reusing one BvActivation for every firing. It counts firings per rule, and on an action error it
 * either stops or prints the error and continues, depending on the StopExecutionOnException
 * property.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.network.ReteException;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.util.Counter;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BvAgenda
{
	private ActionRule[] rules;

	/**
	 * Firings per rule index since construction or the last reset.
	 */
	private int[] firingCounts;

	// firings of each rule until the profiler is cleared; firingCounts holds those of one run
	/* package */
	int[] profiledCounts;

	private int totalFirings;

	// priority of each rule indexed by the rule index
	/* package */
	int[] priorities;

	private List[] actionExecutors;

	/* package */
	int priorityLevelCount;

	private Map ruleNameToIndex;

	private boolean stopOnException;

	private BvActivation activation;

	private FiringQueue2 firingQueue;
    private ReteContext reteContext;

	private RuleTokenInfo currentRuleToken;

	/**
	 * Maps each rule name to the fact kinds found in its actions; it stays null unless the context
	 * was running when the agenda was built.
	 */
	private Map kindsInActions;

	//=====================================================================
	// Constructors
	//=====================================================================
	public BvAgenda(ReteContext reteContext)
	{
		if (reteContext == null)
		{
			throw new IllegalArgumentException("reteContext must not be null");
		}
        this.reteContext = reteContext;
		activation = new BvActivation(reteContext);
		initialize();
	}

	public int activateMatchingRuleTokens(int ruleIndex, BvReteToken token, String activatingRuleName)
	{
		RuleTokenInfo ruleTokenInfo = new RuleTokenInfo(ruleIndex, token);
		int priority = priorities[ruleIndex];
		// Queues the entry under the rule's normalized level and returns whatever count the queue
		// reports.
		return firingQueue.addTokenWithName(priority, ruleTokenInfo, activatingRuleName);
	}

	public void addRuleToken(int ruleIndex, BvReteToken token)
	{
		RuleTokenInfo ruleTokenInfo = new RuleTokenInfo(ruleIndex, token);
		int priority = priorities[ruleIndex];
		firingQueue.addToken(priority, ruleTokenInfo);
	}

	public void addRuleToken(RuleTokenInfo ruleTokenInfo)
	{
		int priority = priorities[ruleTokenInfo.ruleIndex];
		firingQueue.addToken(priority, ruleTokenInfo);
	}

	public int deactivateMatchingRuleTokens(int ruleIndex, BvReteToken token, String deactivatingRuleName)
	{
		RuleTokenInfo ruleTokenInfo = new RuleTokenInfo(ruleIndex, token);
		int priority = priorities[ruleIndex];
		return firingQueue.removeTokenWithName(priority, ruleTokenInfo, deactivatingRuleName);
	}

	BvActivation getActivation()
	{
		return this.activation;
	}

	public RuleTokenInfo getCurrentRuleTokenInfo()
	{
		return this.currentRuleToken;
	}

	public FiringQueue2 getFiringQueue()
	{
		return this.firingQueue;
	}

	public Map getFiringStatistics()
	{
		return getFiringStatistics(firingCounts);
	}

	/* package */
	Map getFiringStatistics(int[] counts)
	{
		Map retVal = new HashMap((int)(rules.length * 1.5));
		// The counts array must be at least as long as rules; if two rules share a name, walking
		// downward leaves the lower index's counter in the map.
		for (int i = rules.length - 1; i >= 0; i--)
		{
			Counter counter = new Counter(counts[i]);
			retVal.put(rules[i].getName(), counter);
		}
		return (retVal);
	}

	public int getNormalizedPriorityOfRule(int ruleIndex)
	{
		return priorities[ruleIndex];
	}

	public int getNormalizedPriorityOfRule(String ruleName)
	{
		// An unknown name throws a RuntimeException from getRuleIndex before the array is read.
		int index = getRuleIndex(ruleName);
		return priorities[index];
	}

	public ActionRule getRuleAtIndex(int ruleIndex)
	{
		return this.rules[ruleIndex];
	}

	public int getRuleIndex(String ruleName)
	{
		Integer intObject = (Integer)this.ruleNameToIndex.get(ruleName);
		if (intObject == null)
		{
			throw new RuntimeException("Unknown rule: " + ruleName);
		}
		return (intObject.intValue());
	}

	/**
	 * Collects every other rule whose level is lower than or equal to this one, using two passes
	 * so the array can be sized exactly. For example, priorities {2,0,2,1} with ruleIndex 0 give
	 * {1,2,3}.
	 */
	public int[] getRuleIndexesWithLowerPriority(int ruleIndex)
	{
		// determine size of array
		int count = 0;
		int higherPriority = priorities[ruleIndex];

		for (int i = 0; i < priorities.length; i++)
		{
			if (priorities[i] <= higherPriority && i != ruleIndex)
			{
				count++;
			}
		}
		int[] retVal = new int[count];
		// now we populate the new array
		for (int i = 0, j = 0; i < priorities.length; i++)
		{
			if ((priorities[i] <= higherPriority) && (i != ruleIndex))
			{
				retVal[j++] = i;
			}
		}
		return retVal;
	}

	public Map getRuleNameVsRuleIndex()
	{
		return this.ruleNameToIndex;
	}

	void onReset()
	{
	}

	private void initialize()
	{
		this.ruleNameToIndex = new HashMap(21);
		int ruleCount = this.reteContext.getRuleset().getNumberOfActionRules();
		rules = new ActionRule[ruleCount];

		firingCounts = new int[ruleCount];
		profiledCounts = new int[ruleCount];
		for (int i = 0; i < ruleCount; i++)
		{
			firingCounts[i] = 0;
		}
		totalFirings = 0;
		priorities = new int[ruleCount];

		Map prioritiesMap = new HashMap(21);
		int ruleIndex = 0;
		Iterator it = this.reteContext.getRuleset().getActionRules();
		while (it.hasNext())
		{
			ActionRule rule = (ActionRule)it.next();
			ruleNameToIndex.put(rule.getName(), new Integer(ruleIndex));
			rules[ruleIndex] = rule;
			// Combines both priorities into one raw number; priority 3 with sub-priority 5 gives
			// 305.
			int priority = rule.getPriority() * 100 + rule.getSubPriority();
			priorities[ruleIndex] = priority;
			// The map is used only as a set of distinct raw priorities; the values are ignored.
			prioritiesMap.put(new Integer(priority), "");
			ruleIndex++;
		}
		// now we must normalize the priorities from 0-high(10) to
		// identical values, but with a range of 0-count(10).
		priorityLevelCount = prioritiesMap.size();
		// Levels are handed out downward from the top. For example, raw {305,100,305,0} gives
		// three levels, and the priorities become {2,1,2,0}.
		int normalizedNextHighestPriority = priorityLevelCount - 1;
		int[] rawPriorities = (int[]) priorities.clone();
		while (prioritiesMap.size() > 0)
		{
			// find the next highest priority in the map
			Iterator iterator = prioritiesMap.keySet().iterator();
			Integer maxPriority = null;
			while (iterator.hasNext())
			{
				Integer priority = (Integer) iterator.next();
				if (maxPriority == null)
				{
					maxPriority = priority;
				}
				else
				{
					// is the current element greater?
					if (priority.intValue() > maxPriority.intValue())
					{
						maxPriority = priority;
					}
				}
			}
			// we know the max priority in the map
			// now remove the priority from the map
			prioritiesMap.remove(maxPriority);
			// now assign Normalized priorities to all matches of the max
			for (int i = 0; i < priorities.length; i++)
			{
				// Raw values are read from a copy, so a normalized value written earlier never
				// matches a smaller raw value.
				if (rawPriorities[i] == maxPriority.intValue())
				{
					priorities[i] = normalizedNextHighestPriority;
				}
			}
			normalizedNextHighestPriority--;
		}
		// if there are none, this will never cause a problem - all loops will be short-cuircuited

		if (this.reteContext.isRunning())
		{
			kindsInActions = new HashMap();
			IdentifyKindsInActionRecursiveOperation identifyKindsOperation =
					new IdentifyKindsInActionRecursiveOperation(this.reteContext.getRuleset());
			Iterator it1 = this.reteContext.getRuleset().getActionRules();
			while (it1.hasNext())
			{
				ActionRule rule = (ActionRule) it1.next();
				// Cleared for each rule so that kinds found in one rule's actions are not added to
				// the next rule's list.
				identifyKindsOperation.reset();
				Iterator actionsIterator = rule.getRHS().iterator();
				while (actionsIterator.hasNext())
				{
					identifyKindsOperation.identifyKindsInAction(actionsIterator.next());
				}
				List identifiedKindsList = identifyKindsOperation.getIdentifiedKinds();
				String[] identifiedKinds = (String[]) identifiedKindsList.toArray(new String[identifiedKindsList.size()]);
				kindsInActions.put(rule.getName(), identifiedKinds);
			}
		}

		// Entries stay null until setRuleActionExecutors fills them by rule index.
		actionExecutors = new List[ruleCount];
		firingQueue = new PriorityFiringQueue(this.reteContext, rules, priorityLevelCount, 0);

		String stopOnExceptionProperty = this.reteContext.getRuleset().getProperty("StopExecutionOnException");
		if (stopOnExceptionProperty == null)
		{
			stopOnExceptionProperty = "no";
		}
		// Only a case-insensitive "yes" turns stopping on; a missing property counts as "no".
		this.stopOnException = "yes".equalsIgnoreCase(stopOnExceptionProperty);

	}

	public void removeMatchingRuleTokens(int ruleIndex, BvReteToken token)
	{
		RuleTokenInfo ruleTokenInfo = new RuleTokenInfo(ruleIndex, token);
		int priority = priorities[ruleIndex];
		firingQueue.removeToken(priority, ruleTokenInfo);
	}

	public void reset()
	{
		// Clears the queue and the per-run counts, but profiledCounts is kept.
		firingQueue.clear();

		for (int i = firingCounts.length - 1; i >= 0; i--)
		{
			firingCounts[i] = 0;
		}
		totalFirings = 0;
	}

	public int runActivations() throws ReteException
	{
		int fireCount = 0;
		while (true)
		{
			// The loop ends when the queue returns null, and a null currentRuleToken then signals
			// that no rule is firing.
			currentRuleToken = (RuleTokenInfo)firingQueue.removeHighestPriorityObject();

			if (currentRuleToken != null)
			{
				String[] kindsInActionsForRule = null;
				if (kindsInActions != null)
				{
					String ruleName = rules[currentRuleToken.ruleIndex].getName();
					kindsInActionsForRule = (String[])kindsInActions.get(ruleName);
				}
				// The single activation is reconfigured for each entry, so nothing from the
				// previous firing survives except what setup leaves untouched.
				activation.setup(rules[currentRuleToken.ruleIndex],
								 currentRuleToken.ruleToken,
								 actionExecutors[currentRuleToken.ruleIndex],
								 kindsInActionsForRule);
				try
				{
					// Counters are incremented before fire, so a firing that throws is still
					// counted.
					fireCount++;
					totalFirings++;
					firingCounts[currentRuleToken.ruleIndex]++;
					profiledCounts[currentRuleToken.ruleIndex]++;
					activation.fire();
					currentRuleToken = null;
					continue;
				}
				catch (ReteException e)
				{
					// ReteException is rethrown as is, ahead of the generic handler, so
					// stopOnException never wraps it.
					throw e;
				}
				catch (Exception e)
				{
					if (this.stopOnException)
					{
						Exception actualException = e;
						// Unwraps reflective invocation failures so the wrapped exception reports
						// the action's own error.
						if (e instanceof InvocationTargetException)
						{
							Throwable t = ((InvocationTargetException) e).getTargetException();
							if (t instanceof Exception)
							{
								actualException = (Exception) t;
							}
						}

						throw new ReteException("Exception in firing rule " + activation.getRule().getName(),
												actualException);
					}
					// With stopping off, the error is printed and the loop moves on to the next
					// queued entry.
					System.err.println("Exception in firing rule " + activation.getRule().getName());
					if (e instanceof InvocationTargetException)
					{
						((InvocationTargetException) e).getTargetException().printStackTrace();
					}
					else
					{
						e.printStackTrace();
					}
					continue;
				}
			}
			break;
		}
		return fireCount;
	}

	public void setActivationStatus(BvActivation activation)
	{
		// Replaces the activation that runActivations sets up and fires for every later entry.
		this.activation = activation;
	}

	public void setRuleActionExecutors(String ruleName, List executors)
	{
		int index = this.getRuleIndex(ruleName);
		if (index == -1)
		{
			throw new IllegalArgumentException("No rule found with name: " + ruleName);
		}
		
		// Stored by rule index; fire reads this list in step with the rule's RHS actions.
		actionExecutors[index] = executors;
	}
}
