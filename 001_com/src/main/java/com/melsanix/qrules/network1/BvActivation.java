/*
 * Holds one rule match that is ready to run. setup stores the rule, its token, the per-action
 * executors and the kinds its actions touch. fire then runs the executors in order, with the scope
 * pushed and the rule bracketed on the ReteContext. After the actions, if the context is still
 * running, bindFacts finds a fact for each action kind and adds it back to the context. The
 * finally blocks end the rule, pop the scope and clear it even when an action throws.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.network.InsufficientDataForEvaluationException;
import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.ActionRule;

import java.util.List;

public class BvActivation
{
/* package */

	ActionRule rule;


	BvReteToken[] tokens;

	private XmlEvaluationContext scope;	

	List executors;

	ReteContext reteContext;

/* package */

	String[] actionKinds;

	//=====================================================================
	// Constructors
	//=====================================================================

	public BvActivation(ReteContext reteContext)
	{
		if (reteContext == null)
		{
			throw new IllegalArgumentException("reteContext must not be null");
		}
		this.reteContext = reteContext;
		this.scope = new XmlEvaluationContext();
		// Only one slot is used; setup writes each new token into this same array that was handed
		// to the scope here.
		tokens = new BvReteToken[1];
		scope.setTokens(tokens);
	}

	public void assignAction(ActionExecutor executor, Action action) throws RuleException,
																			InsufficientDataForEvaluationException
	{
		// Evaluates the executor the same way executeAction does; the action argument is not used
		// here.
		executor.evaluate();
	}

	public void clear()
	{
		tokens[0] = null;
	}

	public void executeAction(ActionExecutor executor, Action action) throws RuleException,
																			 InsufficientDataForEvaluationException
	{
		executor.evaluate();
	}

	public void fire() throws RuleException, InsufficientDataForEvaluationException
	{
		reteContext.beginFiring();

		try
		{
			reteContext.pushScope(scope);
			this.reteContext.beginRule(this.rule);

			// Executors are matched by position with the rule's RHS actions, so the RHS must hold
			// at least as many entries as the executor list.
			int count = executors.size();

			List ruleActions = rule.getRHS();

			for (int i = 0; i < count; i++)
			{
				ActionExecutor executor = (ActionExecutor )executors.get(i);
				Object action = ruleActions.get(i);

				reteContext.enterAction(action);
				try
				{
					// An evaluate action goes through executeAction, which the eventing
					// activations override to report it.
					if (action instanceof Action && ((Action)action).getType() == Action.EVALUATE)
						executeAction(executor, (Action)action);
					else
						executor.evaluate();
				}
				finally
				{
					reteContext.exitAction(action);
				}
			}
			// Facts are only bound while the context reports it is running; actionKinds is only
			// filled in that case.
			if (reteContext.isRunning())
			{
				bindFacts();
			}
		}
		finally
		{
			this.reteContext.endRule(this.rule);
			reteContext.popScope();
			scope.clearElements();
		}
	}

	public ActionRule getRule()
	{
		return this.rule;
	}

	public BvReteToken getToken()
	{
		return this.tokens[0];
	}

	protected void bindFact(BvReteFact rf) throws RuleException
	{
		if (rf != null)
		{
			rf.clearCachedValues();
			this.reteContext.addFact(rf);
		}
	}

	protected void bindFacts() throws RuleException
	{
		// The activating flag brackets the whole binding pass and is cleared in the finally block
		// even if addFact throws.
		this.reteContext.setActivating(true);
		try
		{
		 for (int i = 0; i < actionKinds.length; i++)
		 {
		 	String aKind = actionKinds[i];
		 	BvReteFact rf = null;
		 	// The first token that carries a fact of the kind wins; if none does, the context is
		 	// asked to resolve one, and a null result is skipped by bindFact.
		 	for (int j = 0; j < tokens.length; j++)
		 	{
		 	if ((rf = tokens[j].getFact(aKind)) != null)
		 	{
		 		break;
		 	}
		 	}
		    if (rf == null)
			{
			rf = this.reteContext.resolveFact(aKind);
			}
		 	bindFact(rf);
		 }
		 }
		 finally
		{
		 this.reteContext.setActivating(false);
		}
	}

	void setup(ActionRule rule, BvReteToken token, List executors, String[] actionKinds)
	{
		this.rule = rule;
		// Overwrites the single token slot, so a reused activation carries only the most recent
		// token.
		tokens[0] = token;
		this.executors = executors;
		this.actionKinds = actionKinds;
	}
}
