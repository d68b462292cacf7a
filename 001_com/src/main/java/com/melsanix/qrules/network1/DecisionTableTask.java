package com.melsanix.qrules.network1;

import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.network.InsufficientDataForEvaluationException;
import com.melsanix.qrules.rom.EntityRef;
import com.melsanix.qrules.rom.EvaluateTableTaskAction;

/**
 * Task which evaluates a rule decisiontable.
 */
public class DecisionTableTask extends AbstractTask
{
    /**
     * Resolved once in the constructor; never null afterwards.
     */
    private DecisionTableEvaluator2 table;


    /**
     * sets rule and the task execution context
     * @param evaluationData object that holds dynamic data of the task
     * @param task object that holds static data of the task
     * @throws IllegalArgumentException if the referenced decision table is not found.
     */
    public DecisionTableTask( IFlowEvaluationContext evaluationData , EvaluateTableTaskAction task )
    {
        super( evaluationData , task );
        final EntityRef ref = task.getEntityRef();
        // The table is looked up by both name and guid, but only the name appears in the error
        // message.
        table = evaluationData.getNetwork( ref.getName() , ref.getGuid() );
        if( table==null )
            throw new IllegalArgumentException( "DecisionTable not found: "+ref.getName() );
    }




    /**
     * Executes the task by evaluating the decision table and executing its actions.
     *
     * @exception TaskException The evaluation of the decision table failed.
     */
    protected void doExecute() throws TaskException
    {
        try
        {
            // The table is evaluated before its actions run, so the actions see this evaluation's
            // results.
            table.evaluate();
            table.executeActions();
        }
        catch ( EvaluationException ex )
        {
            // All three checked failure kinds are rethrown as TaskException with the message and
            // cause kept, so callers handle one type.
            throw new TaskException(ex.getMessage(), ex);
        }
        catch ( RuleException ex )
        {
            throw new TaskException(ex.getMessage(), ex);
        }
        catch ( InsufficientDataForEvaluationException ex )
        {
            throw new TaskException(ex.getMessage(), ex);
        }
    }

}
