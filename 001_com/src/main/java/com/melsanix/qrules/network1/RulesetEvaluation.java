package com.melsanix.qrules.network1;

import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.network.InsufficientDataForEvaluationException;
import com.melsanix.qrules.rom.DecisionTable;
import com.melsanix.qrules.rom.Ruleset;

import java.util.List;

/**
 * This class provides the implementation for executing a Ruleset.
 */
public class RulesetEvaluation extends RuleAction {

  /** Else action task. */
  private DecisionTableEvaluator2 elseTask;

  private PTNode ptNode;

  private RuleEvaluationContext rulesetContext;

  /**
   * Constructs an instance without an else task.
   * 
   * @param ruleName is the name of the ruleset to which this action belongs.
   * @param rulesetContext is the evaluator context that is used for evaluating the ruleset.
   */
  public RulesetEvaluation(final String ruleName, final RuleEvaluationContext rulesetContext) {
    this(ruleName, rulesetContext, null);
  }

  /**
   * Constructs an instance with the given else task.
   * 
   * @param ruleName is the name of the ruleset to which this action belongs.
   * @param rulesetContext is the evaluator context that is used for evaluating the ruleset.
   * @param elseTask if not <code>null</code>, is evaluated in place of each decision table of the ruleset.
   */
  public RulesetEvaluation(
      final String ruleName,
      final RuleEvaluationContext rulesetContext,
      final DecisionTableEvaluator2 elseTask) {
    super(ruleName, rulesetContext);
    this.elseTask = elseTask;
  }

  /**
   * Evaluates the task represented by this class.
   *
   * @throws RuleException in case of errors raised during rule AST evaluation.
   * @throws InsufficientDataForEvaluationException if sufficient data is not available to evaluate this rule
   */
  public void evaluate() throws RuleException, InsufficientDataForEvaluationException {
    try {
      final Ruleset ruleset = this.context.getRuleset();
      final List dtList = ruleset.getDecisionTableList();
      if (dtList != null) {
        for (int i = 0; i < dtList.size(); i++) {
          final DecisionTable dt = (DecisionTable)dtList.get(i);
          final DecisionTableEvaluator2 dtEval = this.context.getNetwork(dt.getName(), dt.getGuid());
          // The actions run within the firing activation of a Rete context.
          final BvActivation activation = this.context instanceof ReteContext
              ? ((ReteContext)this.context).getAgenda().getActivation() : null;
          // When elseTask is set only its table runs, once; the context gives the evaluator it
          // has active.
          if (this.elseTask != null) {
            final DecisionTableEvaluator2 task = this.context.getNetwork(this.elseTask.getName(), this.elseTask.getGuid());
            task.evaluate();
            task.evaluateDecisionTable(task.decisionTable, activation);
            break;
          } else {
            dtEval.evaluate();
            dtEval.evaluateDecisionTable(dt, activation);
          }
        }
      }
    } catch (EvaluationException ex) {
      // Only EvaluationException is wrapped. InsufficientDataForEvaluationException propagates
      // unchanged.
      throw new RuleException(ex);
    }
  }

}
