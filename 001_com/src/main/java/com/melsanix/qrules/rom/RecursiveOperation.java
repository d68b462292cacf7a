/*
 * Callback interface with one method per model element type; an element's doRecursive passes
 * itself to the matching method, as Project calls operateOnProject and RefAction calls
 * operateOnRefAction. A subclass of AbstractRecursiveOperation, such as Ref2XmlRef, overrides only
 * the element types it changes. Adding a new element type means adding a method here, which every
 * concrete implementer must then provide.
 */
package com.melsanix.qrules.rom;

public interface RecursiveOperation {

    /**
     * Project.doRecursive calls this with the project itself and passes nothing else, so the
     * project's rulesets are not handed over by that call.
     */
    public void operateOnProject(Project project);
    public void operateOnRuleset(Ruleset ruleset);
    public void operateOnArgument(Argument arg);
    /**
     * Ref2XmlRef overrides this to swap a reference whose class name holds a colon for an
     * XmlReference.
     */
    public void operateOnSimpleExp(SimpleExp simpleExp);
    public void operateOnSimpleExpList(SimpleExpList simpleExpList);
    public void operateOnReference(Reference reference);
    public void operateOnConditionValue(ConditionValue condValue);
    public void operateOnActionValue(ActionValue actValue);
    public void operateOnCell(Cell cell);
    public void operateOnVariable(Variable var);
    public void operateOnPrimitive(Primitive primitive);
    /**
     * Ref2XmlRef overrides this to rewrite the rule's action list, replacing actions with
     * colon-named classes by XmlAction objects.
     */
    public void operateOnActionRule(ActionRule actionRule);
    public void operateOnMutexRule(MutexRule mutexRule);
    public void operateOnAction(Action action);
    public void operateOnActionStub(ActionStub actionStub);
    public void operateOnActionStubLayout(ActionStubLayout actionStubLayout);
    public void operateOnVariableReference(VariableReference varReference);
    public void operateOnLocalVariable(LocalVariable localVariable);
    public void operateOnConditionStub(ConditionStub conditionStub);
    public void operateOnConditionStubLayout(ConditionStubLayout conditionStubLayout);
    public void operateOnAssignmentValue(AssignmentValue assignmentValue);
    public void operateOnEntityRef(EntityRef entityRef);
    public void operateOnDecision(Decision decision);
    public void operateOnSimpleFact(SimpleFact simpleFact);
    public void operateOnAndFact(AndFact andFact);
    public void operateOnOrFact(OrFact orFact);
    public void operateOnTableLayout(TableLayout tableLayout);
    public void operateOnDecisionTable(DecisionTable decisionTable);
    public void operateOnEffectiveDateAndTime(EffectiveDateAndTime edt);
    /**
     * RefAction.doRecursive calls this with itself; a RefAction holds only an id string and a type
     * index, not the action it refers to.
     */
    public void operateOnRefAction(RefAction refAction);
    public void operateOnPrecondition(Precondition precondition);

	public void operateOnTask(Task task);
	public void operateOnFlow(Flow flow);
	public void operateOnStep(Step step);
	
	public void operateOnExecuteFlowFlowAction(ExecuteFlowFlowAction eff);
	public void operateOnExecuteTaskFlowAction(ExecuteTaskFlowAction etf);
	public void operateOnStartFlowAction(StartFlowAction sfa);
	public void operateOnGotoFlowAction(GotoFlowAction gfa);
	public void operateOnConditionalFlowAction(ConditionalFlowAction cfa);
	public void operateOnAbortFlowAction(AbortFlowAction afa);
	public void operateOnEndFlowAction(EndFlowAction efa);
	public void operateOnIfThenBlockFA(IfThenBlockFA itb);
	
	public void operateOnApplyRuleTaskAction(ApplyRuleTaskAction arta);
	public void operateOnApplyRulesetTaskAction(ApplyRulesetTaskAction arsta);
	public void operateOnAssignTaskAction(AssignTaskAction ata);
	public void operateOnAssertTaskAction(AssertTaskAction asta);
	public void operateOnRetractTaskAction(RetractTaskAction rta);
	public void operateOnEvaluateTableTaskAction(EvaluateTableTaskAction etta);
	public void operateOnForEachTaskAction(ForEachTaskAction fea);
	public void operateOnIfThenBlockTA(IfThenBlockTA itb);
	public void operateOnConditionalTaskAction(ConditionalTaskAction ca);
	public void operateOnWhileTaskAction(WhileTaskAction wta);
	public void operateOnLoopContinueTaskAction(LoopContinueTaskAction lta);
	public void operateOnLoopBreakTaskAction(LoopBreakTaskAction lba);
	public void operateOnExecuteTaskAction(ExecuteTaskAction eta);
	
	/**
	 * XmlAction and XmlReference are the types Ref2XmlRef produces, so operations that handle an
	 * already converted model need these two callbacks.
	 */
	public void operateOnXmlAction(XmlAction action);
	public void operateOnXmlReference(XmlReference ref);
	
}
