/*
 * Runs another ruleset as one step of a flow. The constructor builds one parse tree per argument
 * of the action. doExecute evaluates those trees against working memory to collect fact objects,
 * or takes every fact of the context when the action has no arguments. It bundles the facts with
 * the calling ruleset's current variable values into an ExecutionData and passes that to the
 * mediator under the calling ruleset's project name. Afterwards it copies the values read back
 * from that ExecutionData into same-named variables of the calling ruleset.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.engine.NoSuchProjectException;
import com.melsanix.qrules.engine.NoSuchRuleException;
import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.network.InsufficientDataForEvaluationException;
import com.melsanix.qrules.rom.ApplyRulesetTaskAction;
import com.melsanix.qrules.rom.Argument;
import com.melsanix.qrules.rom.Expression;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.Variable;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ApplyRulesetTaskExecutor extends AbstractTask {

    public ApplyRulesetTaskExecutor(IFlowEvaluationContext ec, ApplyRulesetTaskAction action) {
        super(ec, action);

        this.rulesetName = action.getRulesetName();

		List args = action.getArguments();
		// Sized to match the argument list, so argumentNodes[i] always belongs to argument i. The
		// trees are built once here and evaluated again on each execution.
		this.argumentNodes = new PTNode[args.size()];
		for (int i = 0; i < args.size(); ++i) {
			Argument arg = (Argument) args.get(i);
			Expression exp = arg.getValue();

			argumentNodes[i] = ParseTreeBuilder.buildExpression(ec, arg.getType(), exp);
		}
    }

    protected void doExecute() throws TaskException {
		NodeEvaluator ne = this.context.getWorkingMemory();
		try {
		    //
			// Collect all the specified arguments that translate to facts.
			//
			List facts = new ArrayList();
			// An empty node array means the action gave no arguments, so the whole fact set of the
			// context is used in their place.
			if(this.argumentNodes.length != 0) { // args specified
                for (int i = 0; i < this.argumentNodes.length; ++i) {
                    Value argVal = ne.evaluate(this.argumentNodes[i]);
                    // A null result, or a value whose data is null, adds nothing, so the list can
                    // end up shorter than the argument list.
                    if (argVal != null) {
                        Object o = argVal.fData;
                        if (o != null)
                            facts.add(o);
                    }
                }
		    }
			else { // no args specified
			    facts = context.getAllFacts();
			}

			//
			// Get the project-name from the ruleset (the context ruleset).
			//
			Ruleset myRuleset = this.context.getRuleset();
			// The called ruleset is looked up in the same project as the calling one.
			String projectName = myRuleset.getProjectName();


            // collect the current values of this ruleset's variables.
            Map variableValues = new HashMap();
            String[] varNames = myRuleset.getVariableNames();
        	for(int i = 0; i < varNames.length; i++) {
        	    // A variable with no current value is left out of the map rather than stored as
        	    // null.
        	    Value val = context.getVariableValue(varNames[i]);
        	    if(val != null)
        	        variableValues.put(varNames[i], val.fData);
        	}
        	//
    		// Create the execution-data.
    		//
            ExecutionData eData = new ExecutionData(facts, variableValues);

			//
			// Obtain the mediator, and execute the ruleset.
			//
			IRuleEngineMediator mediator = context.getRuleEngineMediator();
			mediator.applyRuleset(projectName, this.rulesetName, eData);

			// upon apply completion, get the values of any/all passed variables.
			// and set the mapped variable values in the calling ruleset. (We
			// pass in the entire ExecutionData when we apply the called
			// ruleset)

			variableValues = eData.getVariableValues();
			Iterator iter = variableValues.entrySet().iterator();
			while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String varName = (String)entry.getKey();
                Object varValue = entry.getValue();
                // Returned names with no matching variable in the calling ruleset are ignored.
                Variable varInCallingRuleset = context.getVariable(varName);
                if(varInCallingRuleset != null) {
                    // The stored value takes its type from the calling variable's declared type,
                    // whatever type the returned object has.
                    int typeAfterApply = BvValueTypes.toValueType(varInCallingRuleset.getType());
                    Value val = new Value(varValue, typeAfterApply);
                    context.setVariable(varName, val, false);
                }
            }
		}
		catch (EvaluationException ex) {
			// Each of the six checked exceptions is rethrown as a TaskException that keeps the
			// original message and cause.
			throw new TaskException(ex.getMessage(), ex);
		} catch (InsufficientDataForEvaluationException ex) {
			throw new TaskException(ex.getMessage(), ex);
		} catch (NoSuchProjectException ex) {
			throw new TaskException(ex.getMessage(), ex);
		} catch (NoSuchRuleException ex) {
			throw new TaskException(ex.getMessage(), ex);
		} catch (RuleException ex) {
			throw new TaskException(ex.getMessage(), ex);
		} catch (RemoteException ex) {
			throw new TaskException(ex.getMessage(), ex);
        }
    }

    /**
     * One parse tree per action argument, in argument order.
     */
    private PTNode[] argumentNodes;
    private String rulesetName;
}
