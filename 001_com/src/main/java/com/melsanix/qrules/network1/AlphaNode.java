package com.melsanix.qrules.network1;

import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.network.InsufficientDataForEvaluationException;
import com.melsanix.qrules.network.ReteException;
import com.melsanix.qrules.network1.event1.BvConditionEvent;
import com.melsanix.qrules.rom.Fact;
import com.melsanix.qrules.rom.SimpleFact;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Alpha node that tests a fact against tokens coming from one or more parents, and forwards each
 * passing combination as one merged token to its successors.
 */
public class AlphaNode extends AbstractKindComboNode {
	//switches
	protected boolean isAndFact;
	
	//event related
	protected BvConditionEvent[] conditionEvents;
	
	protected NodeEvaluator evaluator;
	protected boolean storeTokens;
	protected int passCount;
	protected int failCount;
	protected ConditionEvaluator conditionEvaluator;
	 
	//tokens
	protected ReteTokenList passedTokens, failedTokens;
	/**
	 * Chosen in prepareNode by parent count; stays null until then, so assertToken and
	 * retractToken must not run before prepareNode.
	 */
	protected TokenMemory TokenMemory;
	
	//facts
	protected SimpleFact[] facts;
	protected Fact fact;
	
	//parse trees
	protected PTNode alphaPTNode;
	protected PTNode secondaryPTNode;
	
	//Counters
	protected int[] matchCounts;
	protected int[] pendingCounts;
	protected List ruleNames;
	
	protected boolean conditionFlag;
	
	protected ReteContext context;
	protected XmlEvaluationContext scope;
	
	//used at reevaluation
	private ReteTokenList newlyPassed, newlyFailed;
	/**
	 * Reused one-slot array that reevaluate fills with each stored token in turn, so no array is
	 * allocated per token.
	 */
	private BvReteToken[] singleTokenArray;
	
	private List ruleList;

	//{{{ AlphaNode(ReteContext, Fact, boolean) constructor
	public AlphaNode(ReteContext context, Fact fact, boolean storeTokens) 
	{
		this.context = context;
		this.fact = fact;
		this.storeTokens = storeTokens;

		// Holds rule names without duplicates, since addRuleName checks contains before adding.
		ruleNames = new ArrayList(20);
		
		passedTokens = new ReteTokenList(true, 20);
		failedTokens = new ReteTokenList(true, 20);
		
		newlyPassed = new ReteTokenList(true, 20);
		newlyFailed = new ReteTokenList(true, 20);
		
		failCount = 0;
		passCount = 0;
		
		singleTokenArray = new BvReteToken[1];
		
		scope = new XmlEvaluationContext();

		// Runs last because it reads the fact set just above; it sizes facts, matchCounts and
		// pendingCounts together.
		initFacts();
	} //}}}

	//{{{ accept(ReteNodeVisitor) method
	/**
	 * Calls the visitor on this node and, if
	 * <i>ReteNodeVisitor.isLeftFirst()</i> returns true,
	 * on its successor nodes.
	 */
	public void accept(ReteNodeVisitor visitor) {
		visitor.visit(this);

		if (visitor.isLeftFirst())
			acceptOnSuccessors(visitor);
	} //}}}
	
	//{{{ addRuleName(String) method
	public void addRuleName(String ruleName) 
	{
		if (!ruleNames.contains(ruleName))
			ruleNames.add(ruleName);
	} //}}}

	//{{{ assertToken(BvReteNode, BvReteToken) method
	public void assertToken(final BvReteNode sender, final BvReteToken token) throws ReteException 
	{
		// Each parent has its own slot in the memory, so the sender's index picks where the token
		// is matched against the other parents' tokens.
		int parentIndex = indexOfParent(sender);
		TokenIterator memoryIterator = TokenMemory.getMatchIterator(parentIndex, token);
		
		// Evaluators are fetched from the context lazily on first use; clearNode nulls the
		// evaluator so it is fetched again later.
		if(evaluator == null)
			evaluator = context.getWorkingMemory();
		
		if(conditionEvaluator == null)
			conditionEvaluator = context.getConditionEvaluator();
		
		// Whatever happens in the loop, the finally block pops the scope pushed here, so the
		// context's scope stack stays balanced.
		try {
			//push scope to evaluation context (scope object is unique to this alpha node)
			context.pushScope(scope);
			
			//iterate across matching tokens and evaluate logic
			int i = 0;
			while (memoryIterator.hasNext()) 
			{
				//get next match
				BvReteToken[] tokens = memoryIterator.getTokens();

				//update scope with the matched tokens
				scope.setTokens(tokens);
				
				//evaluate logic
				boolean evalVal = false;
				if (context instanceof BvReteNetwork && ((BvReteNetwork)context).eventDetails != null)
				{
					// The loop counter i selects the condition event; matches beyond the last
					// entry use the last one, since createConditionEvents sizes it by the
					// number of simple facts.
					evalVal = conditionEvaluator.evaluate(conditionEvents[Math.min(i, conditionEvents.length - 1)], alphaPTNode);
				}
				else
				{
					Value value = evaluator.evaluate(alphaPTNode);
					evalVal = value.booleanValue(); 
				}
				BvReteToken mergedToken = null;
				if (evalVal) 
				{
					++passCount;
					// A single-token match is passed on as the same object; only multi-token
					// matches build a new FactArrayToken.
					mergedToken = mergeTokens(tokens);
					if (storeTokens)
						passedTokens.addToken(mergedToken);
					assertTokenToSuccessors(mergedToken);
				}
				else {
					++failCount;
					// Failed matches are merged and kept only when storing tokens, so reevaluate
					// can later test them again.
					if (storeTokens) {
						mergedToken = mergeTokens(tokens);
						failedTokens.addToken(mergedToken);
					}
				}

				++i;
			} //while ( ...hasNext() )
		}
		catch (InsufficientDataForEvaluationException ex) {
			ex.printStackTrace();
			throw new ReteException("unable to evaluate condition (" + fact + "): " + ex.getMessage(), ex);
		}
		catch (Exception ex) {
			// Any other exception is printed and rethrown as a ReteException; an existing
			// ReteException is rethrown as it is.
			String msg1 = "QuickRules:DEBUG: Exception while evaluating alpha node " + alphaPTNode;
			System.err.println(msg1);
			if(ex instanceof ReteException)
				throw (ReteException)ex;
			else
				throw new ReteException(msg1, ex);
		}
		finally {
			//remove scope from eval context
			context.popScope();

		}
	} //}}}

	//{{{ clearNode() method
	public void clearNode() {
		// clears match & pending counts
		for (int i = 0; i < matchCounts.length; i++)
			matchCounts[i] = 0;
		for (int i = 0; i < pendingCounts.length; i++)
			pendingCounts[i] = 0;

		// clears TokenMemory, passedTokens & failedTokens
		evaluator = null;
		conditionEvaluator = null;
		// The counts and stored token lists are emptied, but the memory object itself is kept; it
		// is rebuilt only by prepareNode.
		TokenMemory.clear();
		passedTokens.clear();
		failedTokens.clear();
	} //}}}
	
	/**
	 * Builds one condition event per simple fact, all sharing the current rule names and condition
	 * flag; call again after those change.
	 */
	public void createConditionEvents()
	{
		String projectName = context.getRuleset().getProjectName();
		String rulesetName = context.getRuleset().getName();
		String[] rules = (String[])ruleNames.toArray(new String[0]);
		int sFactSize = facts.length;
		conditionEvents = new BvConditionEvent[sFactSize];
		for(int i = 0; i < sFactSize; i++)
		{
			conditionEvents[i] = new BvConditionEvent(projectName, rulesetName, rules, facts[i], conditionFlag);
		}
	}

	//{{{ collectSimpleFacts(List, Fact) method

	private void collectSimpleFacts(List collected, Fact fact) 
	{
		// Flattens type 1 and type 2 facts depth first, keeping only type 0 facts in order; any
		// other type adds nothing.
		int factType = fact.getType();
		if (factType == Fact.SIMPLE_FACT)
			collected.add(fact);
		else if (factType == Fact.AND_FACT) 
		{
			Vector andFact = fact.getFactVector();
			for (int i = 0; i < andFact.size(); ++i) 
			{
				Fact fac = (Fact)andFact.get(i);
				collectSimpleFacts(collected, fac);
			}
		}
		else if (factType == Fact.OR_FACT)
		{
			Vector orFact = fact.getFactVector();
			for (int i = 0; i < orFact.size(); i++)
			{
				Fact fac = (Fact)orFact.get(i);
				collectSimpleFacts(collected, fac);
			}
		}
	} //}}}

	/**
	 * Equality depends only on the fact, so two nodes with different parents or settings still
	 * compare equal.
	 */
	public boolean equals(Object node) {
		if (node == this)
			return true;

		if ( node instanceof AlphaNode == false )
			return false;

		AlphaNode alphaN = (AlphaNode) node;

		return alphaN.fact.equals(fact);
	}

	//{{{ getMatchCounts() method
	public int[] getMatchCounts() {
		return matchCounts;
	} //}}}

	//{{{ getPendingCounts() method
	public int[] getPendingCounts() {
		return pendingCounts;
	} //}}}

	//{{{ getFacts() method
	public SimpleFact[] getFacts() {
		return facts;
	} //}}}

	//{{{ initFacts() method
	protected void initFacts() 
	{

		int factType = fact.getType();
		if (factType == Fact.SIMPLE_FACT) 
		{
			matchCounts = new int[1];
			pendingCounts = new int[1];
			facts = new SimpleFact[1];


			matchCounts[0] = 0;
			pendingCounts[0] = 0;
			facts[0] = (SimpleFact) fact;
		}
		else {
			// Type 0 is handled above; here any type other than 1 leaves isAndFact false.
			isAndFact = (factType == Fact.AND_FACT);

			fact.getFactVector();
			
			List simpleFacts = new ArrayList();
			collectSimpleFacts(simpleFacts, fact);
			
			// All three arrays have the same length, one entry per collected simple fact; a
			// compound fact with no simple facts gives length zero.
			matchCounts = new int[simpleFacts.size()];	
			pendingCounts = new int[simpleFacts.size()];
			facts = new SimpleFact[simpleFacts.size()];
			
			for (int i = 0; i < simpleFacts.size(); ++i) 
			{
				SimpleFact sFact = (SimpleFact) simpleFacts.get(i);
				matchCounts[i] = 0;
				pendingCounts[i] = 0;
				facts[i] = sFact;
			}			
		}
	} //}}}


	//{{{ isStoringTokens() method
	boolean isStoringTokens() {
		return storeTokens;
	} //}}}

	/**
	 * Returns true if the given node is an AlphaNode with an equal fact.
	 * @param node node to compare with
	 * @return whether both nodes test the same fact
	 */
	public boolean isSimilarTo(BvReteNode node) 
	{
		//only nodes of same type can be similar
		if ( node instanceof AlphaNode == false )
			return false;

		AlphaNode otherNode = (AlphaNode) node;

		// A null fact is never similar, even to another node whose fact is also null.
		if(fact != null && fact.equals(otherNode.fact))
    		{
			return true;
    		}

		return false;
	}
	
	protected BvReteToken mergeTokens(BvReteToken[] tokens) {
		if(tokens.length == 1)
			return tokens[0];
		
		// The merged token has types.length slots, filled in the order of the tokens and their
		// facts; for example tokens holding 2 and 1 facts fill slots 0 to 2. The total must not
		// exceed types.length.
		FactArrayToken multiFactToken = new FactArrayToken(types.length);
		int factIndex = 0;
		for (int i = 0; i < tokens.length; i++) {
			BvReteToken t = tokens[i];
			int factCount = t.getFactCount();
			for (int j = 0; j < factCount; j++) {
				multiFactToken.facts[factIndex++] = t.getFact(j);
			}
		}
		
		multiFactToken.setFactTypes(types);
		return multiFactToken;
	}


	//{{{ prepareNode() method
	public void prepareNode() throws ReteException 
	{
		super.prepareNode();

		// An alpha node needs at least one parent for its token memory.
		if(parentNodes.length == 0)
			throw new RuntimeException("Alpha node has no parents!");
		
		if(parentNodes.length == 1)
			TokenMemory = new ReteTokenHolder();
		else if(parentNodes.length == 2)
			TokenMemory = new TwoLevelAlphaMemory();			
		else
			TokenMemory = new ReteTokenIndex(parentNodes.length);
			

		// calculate output node kinds
		buildKinds();

		// The rank of kindCombo must equal the number of output fact types, or tokens merged later
		// would not match the declared types.
		if (kindCombo.getRank() != types.length) {
			throw new ReteException("(outputKindCombo.getRank != outputFactTypesArray.length)\nSomething went wrong in network creation!!!");
		}
		
		alphaPTNode = ParseTreeBuilder.buildFact(context, fact);
		if(storeTokens)
		{
			// A second parse tree is built only when tokens are stored; reevaluate uses it and
			// needs storeTokens to be on.
			secondaryPTNode = ParseTreeBuilder.buildFact(context, fact);
		}
		
		if(alphaPTNode == null)
		{
			throw new IllegalStateException("factPTNode is null!");
		}
	} //}}}

	//{{{ retractToken(BvReteNode, BvReteToken) method
	public void retractToken(final BvReteNode sender, final BvReteToken token) throws ReteException 
	{
		int parentIndex = indexOfParent(sender);

		// Only a token the memory actually held is retracted downstream; unknown tokens are
		// ignored.
		boolean removed = TokenMemory.removeToken(parentIndex, token);

		if (removed) {
			if (storeTokens)
			{
				// Stored merged tokens that contain the retracted token are dropped too, so
				// reevaluate does not bring them back.
				passedTokens.removeMatchingSubTokens(token);
				failedTokens.removeMatchingSubTokens(token);
			}
			retractTokenFromSuccessors(token);
		}
	} //}}}
	
	//re-evaluates stored activation/failure tokens
	//if an activation token fails, fire a retraction
	//else if a failed token succeeds (other facts may have been asserted that led to this one suceeding), fire an assertion
	public void reevaluate() throws RuleException
	{
		// Both temporary lists start empty so that only this run's changes are moved and counted
		// below.
		newlyPassed.clear();
		newlyFailed.clear();		
		
		if(evaluator == null)
			evaluator = context.getWorkingMemory();

		try 
		{
			//new scope
			XmlEvaluationContext tempScope = new XmlEvaluationContext();
			context.pushScope(tempScope);
			// The temporary scope always sees singleTokenArray, so changing its only slot is
			// enough for each evaluation.
			tempScope.setTokens(singleTokenArray);
			
			//iterate across previously passed tokens and verify them
			for (int i = passedTokens.count - 1; i >= 0; i--)
			{
				//get next match
				BvReteToken mergedToken = passedTokens.tokens[i];
				singleTokenArray[0] = mergedToken;
								
				boolean evalVal = false;
				// Here too the stored token's index selects the condition event, and an exception
				// from that evaluator is printed and treated as false.
				if (context instanceof BvReteNetwork && ((BvReteNetwork)context).eventDetails != null)
				{
					try
					{
						evalVal = conditionEvaluator.evaluate(conditionEvents[Math.min(i, conditionEvents.length - 1)], secondaryPTNode);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					Value value = evaluator.evaluate(secondaryPTNode);
					evalVal = value.booleanValue(); 
				}
				// Loops run from the end so removeToken(i) does not shift tokens not yet visited.
				if(!evalVal)
				{
					//remove matching token from passed list and append it to newly failed list (don't worry about order)
					passedTokens.removeToken(i);
					// Tokens that changed go to the newly lists first, so the second loop does not
					// retest a token that just moved from passed to failed.
					newlyFailed.addToken(mergedToken);
					
					//retract the token from successor nodes
					retractTokenFromSuccessors(mergedToken);
				}
			}
			
			
			//iterate across previously failed tokens and verify them
			for (int i = failedTokens.count - 1; i >= 0; i--)
			{
				//get next match
				BvReteToken mergedToken = failedTokens.tokens[i];
				singleTokenArray[0] = mergedToken;

				boolean evalVal = false;
				if (context instanceof BvReteNetwork && ((BvReteNetwork)context).eventDetails != null)
				{
					try
					{
						evalVal = conditionEvaluator.evaluate(conditionEvents[Math.min(i, conditionEvents.length - 1)], secondaryPTNode);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					Value value = evaluator.evaluate(secondaryPTNode);
					evalVal = value.booleanValue(); 
				}
				if(evalVal)
				{
					//remove matching token from failed list and append it to newly passed list (don't worry about order)
					failedTokens.removeToken(i);
					newlyPassed.addToken(mergedToken);
					
					//fire this token at successor nodes
					assertTokenToSuccessors(mergedToken);
				}
			}

		} //try
		catch(InsufficientDataForEvaluationException ex)
		{
			throw new ReteException("unable to evaluate condition (" + fact + "): " + ex.getMessage(), ex);
		}
		catch (EvaluationException ex)
		{
			throw new ReteException(ex.getMessage(), ex);
		}
		finally 
		{
			//remove scope from eval context
			context.popScope();
		}
		
		//move all newly passed tokens into passed list
		//move all newly failed tokens into failed list
		for(int i = newlyPassed.count - 1; i >= 0; i--)
		{
			passedTokens.addToken(newlyPassed.tokens[i]);
		}
		for(int i = newlyFailed.count - 1; i >= 0; i--)
		{
			failedTokens.addToken(newlyFailed.tokens[i]);
		}
		
		//update pass and fail counts
		int diff = newlyPassed.count - newlyFailed.count;
		passCount += diff;
		failCount -= diff;
	}

	public void setConditionFlag(boolean conditionFlag) {
		this.conditionFlag = conditionFlag;
	}

	//{{{ toString() method
	public String toString() {
		return "AN" + getNodeId() + ":" + fact;
	} //}}}
	
	public interface TokenIterator {
		BvReteToken[] getTokens();
		boolean hasNext();
	}	

	public interface TokenMemory {
		TokenIterator getTokenIterator(int parentIndex, BvReteToken token);
		TokenIterator getMatchIterator(int parentIndex, BvReteToken token);
		void clear();
		int size();
		boolean removeToken(int parentIndex, BvReteToken token);
	}

}
