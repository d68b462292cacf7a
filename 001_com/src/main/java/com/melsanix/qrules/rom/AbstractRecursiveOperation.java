/*
 * Supplies an empty body for every RecursiveOperation callback, so a subclass overrides only the
 * node kinds it cares about and silently ignores the rest. The walk itself is driven by each ROM
 * object's doRecursive, which calls the matching operateOn method and then passes the same
 * operation down to its children. For example, Action calls its own callback first and then
 * descends, so an override always sees a parent before its parts. Because these bodies do nothing,
 * leaving a method unoverridden never stops the descent into the children.
 */
package com.melsanix.qrules.rom;

/**
 * Default implementation of <code> RecursiveOperation </code>
 * interface. This class adapts the <code>RecursiveOperation</code>
 * interface by creating empty implementation of all of its
 * methods. 
 */
public abstract class AbstractRecursiveOperation implements RecursiveOperation {

    /**
     * AbortFlowAction.doRecursive calls only this method and passes nothing further, so no child
     * callbacks follow it, not even one for the action's message.
     */
    public void operateOnAbortFlowAction(AbortFlowAction action) {
    }

    /**
     * Action.doRecursive calls this before it visits its AssignmentValue or, when that is null,
     * each of its Arguments in order; an override here runs before any of those callbacks.
     */
    public void operateOnAction(Action action) {
    }

    public void operateOnActionRule(ActionRule actionRule) {
    }

    public void operateOnActionStub(ActionStub actionStub) {
    }

    public void operateOnActionStubLayout(ActionStubLayout actionStubLayout) {
    }

    public void operateOnActionValue(ActionValue actionValue) {
    }

    public void operateOnAndFact(AndFact andFact) {
    }

    public void operateOnApplyRuleTaskAction(ApplyRuleTaskAction action) {
    }

    public void operateOnApplyRulesetTaskAction(ApplyRulesetTaskAction action) {
    }

    /**
     * Reached for each Argument of an Action only when that Action's AssignmentValue is null; if
     * an Action holds both, its Arguments are skipped.
     */
    public void operateOnArgument(Argument argument) {
    }

    public void operateOnAssertTaskAction(AssertTaskAction action) {
    }

    public void operateOnAssignTaskAction(AssignTaskAction action) {
    }

    /**
     * Reached from an Action in place of its Argument callbacks whenever the Action has an
     * AssignmentValue set.
     */
    public void operateOnAssignmentValue(AssignmentValue value) {
    }

    public void operateOnCell(Cell cell) {
    }

    public void operateOnConditionStub(ConditionStub conditionStub) {
    }

    public void operateOnConditionStubLayout(ConditionStubLayout conditionStubLayout) {
    }

    public void operateOnConditionValue(ConditionValue value) {
    }

    public void operateOnConditionalFlowAction(ConditionalFlowAction action) {
    }

    public void operateOnConditionalTaskAction(ConditionalTaskAction action) {
    }

    public void operateOnDecision(Decision decision) {
    }

    public void operateOnDecisionTable(DecisionTable dTable) {
    }

    public void operateOnEffectiveDateAndTime(EffectiveDateAndTime dateAndTime) {
    }

    public void operateOnEndFlowAction(EndFlowAction action) {
    }

    public void operateOnEntityRef(EntityRef entityReference) {
    }

    public void operateOnEvaluateTableTaskAction(EvaluateTableTaskAction action) {
    }

    public void operateOnExecuteFlowFlowAction(ExecuteFlowFlowAction action) {
    }

    public void operateOnExecuteTaskAction(ExecuteTaskAction action) {
    }

    public void operateOnExecuteTaskFlowAction(ExecuteTaskFlowAction action) {
    }

    public void operateOnFlow(Flow flow) {
    }

    public void operateOnForEachTaskAction(ForEachTaskAction action) {
    }

    public void operateOnGotoFlowAction(GotoFlowAction action) {
    }

    public void operateOnIfThenBlockFA(IfThenBlockFA ifThenBlock) {
    }

    public void operateOnIfThenBlockTA(IfThenBlockTA ifThenBlock) {
    }

    public void operateOnLocalVariable(LocalVariable localVariable) {
    }

    public void operateOnLoopBreakTaskAction(LoopBreakTaskAction action) {
    }

    public void operateOnLoopContinueTaskAction(LoopContinueTaskAction action) {
    }

    public void operateOnMutexRule(MutexRule mutexRule) {
    }

    public void operateOnOrFact(OrFact orFact) {
    }

    public void operateOnPrecondition(Precondition precondition) {
    }

    public void operateOnPrimitive(Primitive primitive) {
    }

    public void operateOnProject(Project project) {
    }

    public void operateOnRefAction(RefAction refAction) {
    }

    public void operateOnReference(Reference reference) {
    }

    public void operateOnRetractTaskAction(RetractTaskAction action) {
    }

    public void operateOnRuleset(Ruleset ruleset) {
    }

    public void operateOnSimpleExp(SimpleExp simpleExp) {
    }

    public void operateOnSimpleExpList(SimpleExpList simpleExpList) {
    }

    public void operateOnSimpleFact(SimpleFact simpleFact) {
    }

    public void operateOnStartFlowAction(StartFlowAction action) {
    }
    
    public void operateOnStep(Step step) {
    }
    
    public void operateOnTableLayout(TableLayout tableLayout) {
    }

    public void operateOnTask(Task task) {

    }

    public void operateOnVariable(Variable variable) {
    }

    public void operateOnVariableReference(VariableReference variableReference) {
    }

    public void operateOnWhileTaskAction(WhileTaskAction action) {
    }

    public void operateOnXmlAction(XmlAction xmlAction) {
    }

    /**
     * A method added to RecursiveOperation needs an empty body here as well; otherwise every
     * concrete subclass of this adapter must implement it before it will compile.
     */
    public void operateOnXmlReference(XmlReference xmlReference) {
    }

} // abstract class AbstractRecursiveOperation
