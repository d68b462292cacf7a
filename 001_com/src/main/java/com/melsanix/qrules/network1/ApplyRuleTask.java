package com.melsanix.qrules.network1;

import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.network.InsufficientDataForEvaluationException;
import com.melsanix.qrules.rom.ApplyRuleTaskAction;
import com.melsanix.qrules.rom.Argument;
import com.melsanix.qrules.rom.EntityRef;

import java.util.ArrayList;
import java.util.List;

/**
 * Task that applies one or more rules of the ruleset. Without arguments a rule is applied to the
 * facts of the context; with arguments, to the objects they evaluate to. The rules run in the
 * same context, so the variable named by the action is updated by their own actions.
 */
public class ApplyRuleTask extends AbstractTask {

    private List ruleReferences;
    private PTNode[] argumentNodes;

    public ApplyRuleTask(IFlowEvaluationContext context, ApplyRuleTaskAction action) {
        super(context, action);
        // References are resolved by name and guid only when the task runs, so a missing rule
        // shows up then.
        this.ruleReferences = action.getRuleReferences();

        List args = action.getArguments();
        this.argumentNodes = new PTNode[args.size()];
        for (int i = 0; i < args.size(); ++i) {
            Argument arg = (Argument) args.get(i);
            // Arguments are parsed once here and evaluated on every run.
            argumentNodes[i] = ParseTreeBuilder.buildExpression(context, arg.getType(), arg.getValue());
        }
    }

    protected void doExecute() throws TaskException {
        try {
            List objects = null;
            // Without arguments objects stays null and the rules use the context's facts. If every
            // argument evaluates to null, the list is empty and only a rule with no kinds can
            // fire.
            if (argumentNodes.length != 0) {
                NodeEvaluator ne = this.context.getWorkingMemory();
                objects = new ArrayList(argumentNodes.length);
                // Only non-null results are applied.
                for (int i = 0; i < argumentNodes.length; ++i) {
                    Value argVal = ne.evaluate(argumentNodes[i]);
                    if (argVal != null && argVal.fData != null) {
                        objects.add(argVal.fData);
                    }
                }
            }

            // Rules run in reference order; the first rule that is missing or fails stops the
            // rest, and actions of earlier rules are not undone.
            for (int i = 0; i < ruleReferences.size(); i++) {
                EntityRef ref = (EntityRef) ruleReferences.get(i);
                ActionRuleEvaluator evaluator = context.getActionRuleEvaluator(ref.getName(), ref.getGuid());
                if (evaluator == null) {
                    throw new ReteRuleException(
                            new StringBuffer("Rule not found: ").append(ref.getName()).toString());
                }
                // The firing count is not used.
                evaluator.evaluate(objects);
            }
        } catch (EvaluationException ex) {
            // All three failures leave as TaskException with the original as cause.
            throw new TaskException(ex.getMessage(), ex);
        } catch (InsufficientDataForEvaluationException ex) {
            throw new TaskException(ex.getMessage(), ex);
        } catch (RuleException ex) {
            throw new TaskException(ex.getMessage(), ex);
        }
    }
}
