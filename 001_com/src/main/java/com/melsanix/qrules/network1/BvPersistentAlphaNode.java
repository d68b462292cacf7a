/*
 * Evaluates this node's condition over each token set that the parent memory iterator yields for
 * an incoming token, and forwards the merged sets that pass. Passed merged tokens are kept in
 * passedTokens, and failed ones in failedTokens when storeTokens is set. While the context reports
 * pending changes, these memories decide whether a pass is a new assert, a repeat that only
 * reaches persistent alpha successors, or a failure that retracts an earlier pass. Evaluation runs
 * inside this node's scope, which is pushed on the context before the loop and popped in finally.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.network.InsufficientDataForEvaluationException;
import com.melsanix.qrules.network.ReteException;
import com.melsanix.qrules.rom.Fact;

public class BvPersistentAlphaNode extends AlphaNode
{

    public BvPersistentAlphaNode(ReteContext rcontext, Fact fact, boolean storeTokens)
    {
        super(rcontext, fact, storeTokens);
    }

    public void assertToken(BvReteNode sender, BvReteToken token)
        throws ReteException
    {
        // Loop through the token combinations for this parent,
        // evaluate the expression on each and record the merged
        // token as passed or failed

        final int parentIndex = this.indexOfParent(sender);
        BvReteToken mergedToken;
        final TokenIterator memoryIterator;

        // The iterator kind is chosen once per call, so the whole loop below uses either token
        // iteration or match iteration, never a mix.
        if (context.hasPendingChanges()) {
            memoryIterator = TokenMemory.getTokenIterator(parentIndex, token);
        } else {
            memoryIterator = TokenMemory.getMatchIterator(parentIndex, token);
        }

        // The evaluator is taken from the context's working memory on first use and kept in the
        // field for later calls.
        if (evaluator == null) {
            evaluator = context.getWorkingMemory();
        }
        
        try
        {
            // The scope is pushed before any evaluation and popped in finally, so an exception
            // thrown mid-loop still leaves the context's scope stack as it was.
            context.pushScope(scope);
            while (memoryIterator.hasNext()) {
                BvReteToken[] tokens = memoryIterator.getTokens();

                // Set tokens into variable stack for evaluator and evaluate
                scope.setTokens(tokens);

                // evaluate reads the tokens just placed in the scope, so setTokens must run first
                // on every pass of the loop.
                Value value = evaluator.evaluate(alphaPTNode);
                mergedToken = null;

                // Each evaluation bumps passCount or failCount, so a combination already recorded
                // is counted again when it is re-evaluated.
                if (value.booleanValue()) {
                    // if the token has not already been passed, forward it to
                    // all children.
                    ++passCount;
                    mergedToken = mergeTokens(tokens);
                    if (context.hasPendingChanges()) {
                        // The duplicate check passes false, and only a merged token not yet in
                        // passedTokens is recorded and asserted to all successors.
                        if (!passedTokens.containsReteToken(mergedToken, false)) {
                            passedTokens.addToken(mergedToken);
                            if (storeTokens) {
                                // On a new pass failedTokens is queried with true as the second
                                // argument, the same form used on passedTokens just before a
                                // retraction below.
                                failedTokens.containsReteToken(mergedToken, true);
                            }
                            assertTokenToSuccessors(mergedToken);
                        } else { 
                            // Already passed: forward only to persistent
                            // alpha successors
                            propagateToSuccessors(mergedToken);
                        }
                    } else {
                        // no pending changes - always propagate assert
                        passedTokens.addToken(mergedToken);
                        assertTokenToSuccessors(mergedToken);
                    }

                } else {
                    // Test failed. First, check if this token passed previously.
                    // If so, need to retract it.
                    ++failCount;
                    // The merge runs only when it is used: always with pending changes, otherwise
                    // only when storeTokens asks for the failed token to be recorded, so
                    // mergedToken can stay null on this path.
                    if (context.hasPendingChanges()) {
                        mergedToken = mergeTokens(tokens);
                        if (storeTokens) {
                            if (!failedTokens.containsReteToken(mergedToken, false)) {
                                failedTokens.addToken(mergedToken);
                            }
                        }
                        // A hit here means the combination had passed earlier and now fails, so
                        // successors receive a retraction.
                        if (passedTokens.containsReteToken(mergedToken, true)) {
                            retractTokenFromSuccessors(mergedToken);
                        }
                    } else {
                        // no pending changes - only record the failed token
                        if (storeTokens) {
                            mergedToken = mergeTokens(tokens);
                            failedTokens.addToken(mergedToken);
                        }
                    }
                }
            }
        } catch(InsufficientDataForEvaluationException ex) {
            // Rethrow as a ReteException
            throw new ReteException("unable to evaluate condition (" + fact + "): " + ex.getMessage(), ex);
        } catch(RuleException ex) {
            // A ReteException is rethrown as it is so it is not wrapped a second time; any other
            // RuleException is wrapped with its message and cause.
            if (ex instanceof ReteException) {
                throw (ReteException)ex;
            } else {
                throw new ReteException(ex.getMessage(), ex);
            }
        } catch(EvaluationException ex) {
            throw new ReteException(ex.getMessage(), ex);
        } finally
        {
            context.popScope();
        }
    }

    /**
     * Sends an already-passed token again only to successors that are BvPersistentAlphaNode
     * instances; other successors do not see the repeat.
     */
    private void propagateToSuccessors(BvReteToken token)
        throws ReteException
    {
        for (int i = 0; i < successorNodes.length; i++) {
            BvReteNode succNode = successorNodes[i];
            if (succNode instanceof BvPersistentAlphaNode) {
                successorNodes[i].assertToken(this, token);
            }
        }

    }

}
