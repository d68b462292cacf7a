package com.melsanix.qrules.network1;

import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.network.InsufficientDataForEvaluationException;

/**
 * A rulefact re-evaluation task. Such a task re-evaluates a rulefact, i.e.: the fact will be
 * retracted and asserted again.
 */
public class RevaluateFactTask extends RuleAction
{
    /** The class name of the fact to re-evaluate. This name is interned. */
    private String factClassName;


    /**
     * Creates a new instance of <code>RevaluateFactTask</code>.
     */
    public RevaluateFactTask( String name , RuleEvaluationContext context , String className )
    {
        super( name , context );
        if( className==null )
            throw new IllegalArgumentException( "className cannot be null" );
        // Interned so it matches interned kind names used elsewhere in lookups.
        factClassName = className.intern();
    }


    /**
     * Processes this task by retracting and asserting the fact again.
     */
    public void evaluate() throws RuleException , InsufficientDataForEvaluationException
    {
        BvReteFact fact = context.resolveFact( factClassName );

        if ( fact != null )
        {
            // Cached values are cleared before re-assertion so conditions are re-evaluated against
            // current fact data.
            fact.clearCachedValues();

            // Retraction must come before assertion; asserting first would leave the fact held
            // twice.
            context.retractFact( fact );
            context.assertFact( fact );
        } else
        {
            // A missing fact is not an error; the task only logs and returns.
            System.out.println(
                    "QuickRules INFO: Unable to revaluate (fact not found in token): " + factClassName );
        }
    }
}
